/*
 * Shows each recipient of a sent message as a row with a bold first name, the last name with
 * suffix, and a thumbnail loaded by Universal Image Loader. Rows are recycled through a view
 * holder stored as the row view's tag. Thumbnails show a placeholder while loading, for an empty
 * URI and on failure, and they are cached in memory and on disk. A listener shared by all
 * instances fades an image in only the first time its URI finishes loading.
 */
package com.elrinix.planningcenteronline.people.profile.recentmessages;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.Message;
import com.elrinix.pco.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SentToPeopleListAdapter extends ArrayAdapter<Message> {

    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    private int layoutResId;

    private SentToPeopleListAdapter.AnimateFirstDisplayListener displayListener = new SentToPeopleListAdapter.AnimateFirstDisplayListener();

    public SentToPeopleListAdapter(Context context, int resource, int textViewResourceId, List<Message> messages) {
        super(context, resource, textViewResourceId, messages);
        inflater = LayoutInflater.from(context);
        layoutResId = resource;
        // The fade displayer is built with a duration of 0 ms, and the same placeholder is used
        // for all three image states.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.missing_person_thumbnail_placeholder)
                .showImageForEmptyUri(R.drawable.missing_person_thumbnail_placeholder)
                .showImageOnFail(R.drawable.missing_person_thumbnail_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(0))
                .build();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Reports every row as enabled, so every row can be clicked.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonViewHolder holder;
        // A new row inflates the layout given to the constructor and caches its two views in a
        // holder; a recycled row takes the holder back from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new PersonViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.person_name);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.person_thumbnail);
            convertView.setTag(holder);
        } else {
            holder = (PersonViewHolder) convertView.getTag();
        }
        Message message = getItem(position);
        if (message != null) {
            if (message.getToPerson() != null) {
                // Example: first name "Ann" and last name with suffix "Lee Jr." give "<b>Ann</b>
                // Lee Jr.", which Html.fromHtml shows with only the first name in bold;
                // trimOrEmpty is applied to each part first.
                holder.nameView.setText(Html.fromHtml("<b>" + StringUtils.trimOrEmpty(message.getToPerson().getFirstName()) + "</b> " + StringUtils.trimOrEmpty(message.getToPerson().getLastNameWithSuffix())));

                String photoURL = message.getToPerson().getPhotoThumbnailUrl();
                // Only URLs that start with "https:" are loaded; any other URL goes straight to
                // the placeholder without calling the image loader.
                if (photoURL != null && photoURL.startsWith("https:")) {
                    imageLoader.displayImage(photoURL, holder.thumbnailView, displayOptions, displayListener);
                } else {
                    holder.thumbnailView.setImageResource(R.drawable.missing_person_thumbnail_placeholder);
                }
            }
        }
        return convertView;
    }

    class PersonViewHolder {
        TextView nameView;
        ImageView thumbnailView;
    }


    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so every adapter instance and every image-loading callback
         * shares this one record of URIs that have already been shown.
         */
        static final List<String> displayedImageUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A URI is added only after its first completed load, so later loads of the same
                // image appear without the fade call.
                boolean firstDisplay = !displayedImageUris.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 0);
                    displayedImageUris.add(imageUri);
                }
            }
        }
    }

}
