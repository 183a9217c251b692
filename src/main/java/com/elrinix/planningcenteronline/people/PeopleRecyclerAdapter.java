/*
 * Shows paged Person rows, each with a name and a thumbnail. The diff callback matches rows by
 * person id and compares the fields a row displays. Stable ids come from person ids, and unloaded
 * placeholder rows get position-based negative ids. bind puts the sort name in bold, and
 * thumbnails load through the image loader with a fade-in only the first time each URI is shown.
 */
package com.elrinix.planningcenteronline.people;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.Person;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PeopleRecyclerAdapter extends PagedListAdapter<Person, PeopleRecyclerAdapter.PersonViewHolder> {


    private ImageLoader imageLoader = ImageLoader.getInstance();
    private AnimateFirstDisplayListener animationListener = new AnimateFirstDisplayListener();

    /**
     * sortByValue is part of the contents check, so changing the sort rebinds rows and moves the
     * bold text.
     */
    private static final DiffUtil.ItemCallback<Person>
            DIFF_CALLBACK = new DiffUtil.ItemCallback<Person>() {
        @Override
        public boolean areContentsTheSame(@NonNull Person oldPerson, @NonNull Person newPerson) {
            return TextUtils.equals(oldPerson.getFirstName(), newPerson.getFirstName()) &&
                    TextUtils.equals(oldPerson.getLastName(), newPerson.getLastName()) &&
                    TextUtils.equals(oldPerson.getNameSuffix(), newPerson.getNameSuffix()) &&
                    TextUtils.equals(oldPerson.getPhotoThumbnailUrl(), newPerson.getPhotoThumbnailUrl()) &&
                    oldPerson.getSortByValue() == newPerson.getSortByValue();
        }
        @Override
        public boolean areItemsTheSame(@NonNull Person oldPerson, @NonNull Person newPerson) {
            return oldPerson.getId() == newPerson.getId();
        }
    };

    private View.OnClickListener onItemClickListener;
    private final DisplayImageOptions displayOptions;

    public PeopleRecyclerAdapter(@Nullable View.OnClickListener onClickListener, Context context) {
        super(DIFF_CALLBACK);

        onItemClickListener = onClickListener;
        // Loading, empty and failed images all show the same placeholder; the fade-in duration is
        // 0.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.missing_person_thumbnail_placeholder)
                .showImageForEmptyUri(R.drawable.missing_person_thumbnail_placeholder)
                .showImageOnFail(R.drawable.missing_person_thumbnail_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(0))
                .build();
        // Stable ids come from the person id; each null placeholder reports its own negative id
        // derived from its position.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // For example, a null at position 5 gets -7. Starting at -2 keeps these ids clear of
        // RecyclerView.NO_ID, which is -1, and distinct from one another.
        return getItem(position) == null ? -2L - position : getItem(position).getId();
    }

    @Override
    public void submitList(@Nullable PagedList<Person> list) {
        super.submitList(list);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.people_recycler_row, parent, false);
        return new PersonViewHolder(view);
    }



    class PersonViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView thumbnailView;

        public PersonViewHolder (View view) {
            super(view);
            nameView = ((TextView)view.findViewById(R.id.person_name));
            thumbnailView = ((ImageView)(view.findViewById(R.id.person_thumbnail)));
        }

        public void bind (Person person) {


            if (person != null) {



                SpannableStringBuilder nameBSSB = new SpannableStringBuilder();
                person.appendFirstName(nameBSSB);
                // The bold range is taken from the first-name length, skipping one character after
                // it. For example, "Ann" gives spaceCharIndex 4: a sort value of 2 bolds 0 to 3,
                // and any other value bolds from 4 to the end.
                int spaceCharIndex = nameBSSB.length() + 1;
                person.appendLastNameWithSuffix(nameBSSB);
                if (person.getSortByValue() == 2) {
                    nameBSSB.setSpan(new StyleSpan(Typeface.BOLD), 0, spaceCharIndex - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    nameBSSB.setSpan(new StyleSpan(Typeface.BOLD), spaceCharIndex, nameBSSB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                nameView.setText(nameBSSB);

                String thumbUrl = person.getPhotoThumbnailUrl();
                // Only https URLs are loaded; null or any other scheme gets the placeholder.
                if (thumbUrl != null && thumbUrl.startsWith("https:")) {
                    imageLoader.displayImage(thumbUrl, thumbnailView, displayOptions, animationListener);
                } else {
                    thumbnailView.setImageResource(R.drawable.missing_person_thumbnail_placeholder);
                }

                // The tag carries the person to whatever click listener was supplied.
                itemView.setTag(person);
                itemView.setOnClickListener(onItemClickListener);
            } else {

                // Null items are rows not yet loaded. They are blanked and made unclickable so a
                // recycled view shows no stale person.
                nameView.setText("");
                thumbnailView.setImageResource(R.drawable.missing_person_thumbnail_placeholder);
                itemView.setTag(null);
                itemView.setOnClickListener(null);
            }
        }
    }


    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so it is shared by every adapter instance and across
         * image-loader threads. It grows by one entry for each new URI.
         */
        static final List<String> displayedImageUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A URI already in the list gets no fade, so rebinding a row doesn't animate it
                // again.
                boolean newImageLoaded = !displayedImageUris.contains(imageUri);
                if (newImageLoaded) {
                    FadeInBitmapDisplayer.animate(imageView, 0);
                    displayedImageUris.add(imageUri);
                }
            }
        }
    }

}
