/*
 * Shows one image attachment with pinch-zoom. A loader first converts the attachment into one with
 * a fetchable URL, and the universal image loader then downloads that URL. The image loader
 * reports back through this fragment's ImageLoadingListener methods. The loading flag is set when
 * conversion or download starts and cleared on completion, failure or cancel. onCreateView reads
 * the flag to decide whether the indicator is shown when the view is rebuilt.
 */
package com.elrinix.planningcenteronline.attachments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.attachments.loaders.AttachmentUrlConversionLoader;
import com.elrinix.pco.models.Attachment;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;

import androidx.loader.app.LoaderManager;

import androidx.loader.content.Loader;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.FailReason;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageAttachmentViewerFragment extends PlanningCenterOnlineBaseFragment implements ImageLoadingListener {

    public static final String FRAGMENT_TAG = ImageAttachmentViewerFragment.class.getSimpleName();

    @BindView(R.id.image_view)
    protected ImageView imageView;

    @BindView(R.id.loading_indicator)
    protected View loadingIndicator;

    private Attachment attachment;

    /**
     * True while the URL is being converted or the image downloaded; onCreateView reads it to set
     * the indicator state.
     */
    private boolean loading = false;

    private static final String ARG_ATTACHMENT = "attachment";

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private PhotoViewAttacher photoView;

    /**
     * Keeps the attachment in the arguments bundle, so onCreate can read it again after the
     * fragment is recreated.
     */
    public static ImageAttachmentViewerFragment newInstance(Attachment attachment) {
        ImageAttachmentViewerFragment fragment = new ImageAttachmentViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ATTACHMENT, attachment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachment = getArguments().getParcelable(ARG_ATTACHMENT);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.image_attachment_viewer, container, false);
        ButterKnife.bind(this, view);
        // Adds zoom and pan handling to the bound ImageView; onLoadingComplete refreshes it once
        // the bitmap is set.
        photoView = new PhotoViewAttacher(imageView);
        if (loading) {
            showLoadingIndicator();
        } else {
            hideLoadingIndicator();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses loader id 0 scoped to this fragment. initLoader reuses an existing loader and its
        // result across recreation instead of starting a new conversion.
        LoaderManager.getInstance(this).initLoader(0, null, attachmentLoaderCallbacks);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("loading_image", loading);
    }

    // Image load started
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        loading = true;
        showLoadingIndicator();
    }

    private final LoaderManager.LoaderCallbacks<Attachment> attachmentLoaderCallbacks = new LoaderManager.LoaderCallbacks<Attachment>() {

        @Override
        public Loader<Attachment> onCreateLoader(int i, Bundle bundle) {
            // The indicator is shown here because URL conversion runs before the image loader
            // reports its own start.
            loading = true;
            showLoadingIndicator();
            return new AttachmentUrlConversionLoader(
                    getActivity(),
                    null,
                    attachment,
                    true,
                    false);
        }

        @Override
        public void onLoadFinished(Loader<Attachment> attachmentLoader, Attachment attachment) {
            // A null result, or one without a URL, ends loading here and shows the error toast.
            // Otherwise the image loader takes over, and its listener callbacks clear the flag.
            if (attachment != null && attachment.getUrl() != null) {
                imageLoader.displayImage(attachment.getUrl(), imageView, ImageAttachmentViewerFragment.this);
            } else {
                loading = false;
                hideLoadingIndicator();
                Resources res = getResources();
                String errText = res.getString(R.string.image_viewer_failed_to_image_text);
                Toast t = Toast.makeText(getActivity(), errText, Toast.LENGTH_SHORT);
                t.show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Attachment> loader) {

        }
    };

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        loading = false;
        hideLoadingIndicator();
        // Tells the attacher the drawable changed, so its zoom bounds match the new bitmap.
        photoView.update();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        loading = false;
        hideLoadingIndicator();
        showLoadError();
    }

    // Image load cancelled
    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        loading = false;
        hideLoadingIndicator();
    }

    private void showLoadError() {
        // The failure callback can arrive after the fragment is detached, when getResources would
        // throw, so the toast is shown only while the fragment is added and not being removed.
        if (isAdded() && !isRemoving()) {
            Resources res = getResources();
            String errText = res.getString(R.string.image_viewer_failed_to_image_text);
            Toast t = Toast.makeText(getActivity(), errText, Toast.LENGTH_SHORT);
            t.show();
        }
    }

    private void hideLoadingIndicator() {
        PCOAnimationUtils.hideLoading(loadingIndicator);
    }

    private void showLoadingIndicator() {
        PCOAnimationUtils.showLoading(loadingIndicator);
    }
}
