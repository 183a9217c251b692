/*
 * Shows one profile picture full screen with pinch zoom. The URL given to newInstance goes through
 * the fragment arguments into pictureUrl in onCreate, and onViewCreated hands it to the shared
 * image loader with this fragment as the listener. The loader callbacks keep the loading flag and
 * the spinner in step, refresh the zoom attacher once a bitmap arrives, and show a toast on
 * failure. The flag outlives the views, so onCreateView rebuilds the attacher and restores the
 * spinner state from it; the callbacks rely on the views and attacher that onCreateView sets up.
 */
package com.elrinix.planningcenteronline.people.profile;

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
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.views.ImageViewAwareFixed;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.FailReason;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ProfilePictureViewerFragment extends PlanningCenterOnlineBaseFragment implements ImageLoadingListener {

    @BindView(R.id.image_view)
    protected ImageView imageView;

    @BindView(R.id.loading_indicator)
    protected View loadingIndicator;

    protected ImageLoader imageLoader;

    private String pictureUrl;

    private uk.co.senab.photoview.PhotoViewAttacher photoViewAttacher;

    /**
     * Set to true in onLoadingStarted and false in each of the other three callbacks; read only in
     * onCreateView to pick the spinner state for a freshly inflated view.
     */
    private boolean loading = false;

    public static final String TAG = "ProfilePictureViewerFragment";

    public ProfilePictureViewerFragment() {
        // ImageLoader.getInstance() returns the process-wide loader, so every instance shares its
        // configuration and cache.
        imageLoader = ImageLoader.getInstance();
    }

    public static ProfilePictureViewerFragment newInstance(String pictureUrl) {
        ProfilePictureViewerFragment fragment = new ProfilePictureViewerFragment();

        Bundle args = new Bundle();
        // This key must match the one read in onCreate; ProfileUtils uses the same literal for the
        // viewer activity's extra.
        args.putString("profile_picture_url", pictureUrl);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Precondition: the fragment was built through newInstance. With no arguments set,
        // getArguments() is null and this line throws a NullPointerException.
        pictureUrl = getArguments().getString("profile_picture_url");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.profile_picture_viewer, container, false);
        ButterKnife.bind(this, view);

        // A new attacher is made on each view creation because it is tied to the imageView
        // instance that ButterKnife just bound.
        photoViewAttacher = new uk.co.senab.photoview.PhotoViewAttacher(imageView);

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

        // Passing this registers the four loading callbacks below for this request.
        imageLoader.displayImage(pictureUrl, new ImageViewAwareFixed(imageView), this);
    }

    private void showLoadingIndicator() {
        PCOAnimationUtils.showLoading(loadingIndicator);
    }

    private void hideLoadingIndicator() {
        PCOAnimationUtils.hideLoading(loadingIndicator);
    }

    // Image loading callbacks
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        loading = true;

        showLoadingIndicator();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        loading = false;

        hideLoadingIndicator();
        showLoadFailedToast();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        loading = false;

        hideLoadingIndicator();
        // update() tells the attacher the drawable has changed, so its zoom and scale limits are
        // worked out again for the loaded bitmap.
        photoViewAttacher.update();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // A cancelled load only hides the spinner; unlike a failure it shows no toast.
        loading = false;

        hideLoadingIndicator();
    }

    private void showLoadFailedToast() {
        // When the fragment is not added, getActivity() is null and getResources() throws, so the
        // toast is skipped then, and also while the fragment is being removed.
        if (isAdded() && !isRemoving()) {
            Toast.makeText(
                    getActivity(),
                    getResources().getString(R.string.image_viewer_failed_to_image_text),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
