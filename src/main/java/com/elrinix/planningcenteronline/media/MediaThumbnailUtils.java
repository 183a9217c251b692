/*
 * Maps media data to thumbnail resources: a background color keyed on the first character of a
 * title hash, and a type icon keyed either on an API media type string or on its display name.
 * Both icon lookups use the same ten type icons and fall back to the image icon.
 */
package com.elrinix.planningcenteronline.media;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.elrinix.PlanningCenter.R;

public class MediaThumbnailUtils {

    /**
     * Each lowercase hex digit, 0 to 9 and a to f, picks its own color. Any other first character,
     * including uppercase A to F, or a null hash, uses media_type_background_color, and a non-null
     * hash must be non-empty because charAt(0) is read. For example, a hash starting with c
     * selects media_no_thumbnail_color_c.
     */
    public static int getThumbnailBackgroundColor(Context context,String titleHash) {
        int thumbnailBackgroundColorRes = R.color.media_type_background_color;
        if (titleHash != null) {
            switch (titleHash.charAt(0)) {
                case '0' : thumbnailBackgroundColorRes = R.color.media_no_thumbnail_color_0;
                    break;
                case '1' : thumbnailBackgroundColorRes = R.color.media_no_thumbnail_color_1;
                    break;
                case '2' : thumbnailBackgroundColorRes = R.color.media_no_thumbnail_color_2;
                    break;
                case '3' : thumbnailBackgroundColorRes = R.color.media_no_thumbnail_color_3;
                    break;
                case '4' : thumbnailBackgroundColorRes = R.color.media_no_thumbnail_color_4;
                    break;
                case '5' : thumbnailBackgroundColorRes = R.color.media_no_thumbnail_color_5;
                    break;
                case '6' : thumbnailBackgroundColorRes = R.color.media_no_thumbnail_color_6;
                    break;
                case '7' : thumbnailBackgroundColorRes = R.color.media_no_thumbnail_color_7;
                    break;
                case '8' : thumbnailBackgroundColorRes = R.color.media_no_thumbnail_color_8;
                    break;
                case '9' : thumbnailBackgroundColorRes = R.color.media_no_thumbnail_color_9;
                    break;
                case 'a' : thumbnailBackgroundColorRes = R.color.media_no_thumbnail_color_a;
                    break;
                case 'b' : thumbnailBackgroundColorRes = R.color.media_no_thumbnail_color_b;
                    break;
                case 'c' : thumbnailBackgroundColorRes = R.color.media_no_thumbnail_color_c;
                    break;
                case 'd' : thumbnailBackgroundColorRes = R.color.media_no_thumbnail_color_d;
                    break;
                case 'e' : thumbnailBackgroundColorRes = R.color.media_no_thumbnail_color_e;
                    break;
                case 'f' : thumbnailBackgroundColorRes = R.color.media_no_thumbnail_color_f;
                    break;
            }

        }
        // Resolves the resource id to a color int through the given context.
        return ContextCompat.getColor(context, thumbnailBackgroundColorRes);
    }

    /**
     * Switching on a String throws NullPointerException for a null mediaType. Any type not listed
     * here, such as image, gets the image icon.
     */
    public static int getMediaTypeIcon(String mediaType) {
        int iconResId;
        switch (mediaType) {
            case "video" :
                iconResId = R.drawable.media_type_video_vector;
                break;
            case "audio" :
                iconResId = R.drawable.media_type_audio_vector;
                break;
            case "song_video" :
                iconResId = R.drawable.media_type_song_video_vector;
                break;
            case "countdown" :
                iconResId = R.drawable.media_type_countdown_vector;
                break;
            case "drama" :
                iconResId = R.drawable.media_type_drama_vector;
                break;
            case "powerpoint" :
                iconResId = R.drawable.media_type_powerpoint_vector;
                break;
            case "document" :
                iconResId = R.drawable.media_type_document_vector;
                break;
            case "background_audio" :
                iconResId = R.drawable.media_type_background_audio_vector;
                break;
            case "background_image" :
                iconResId = R.drawable.media_type_background_image_vector;
                break;
            case "background_video" :
                iconResId = R.drawable.media_type_background_video_vector;
                break;
            default: iconResId = R.drawable.media_type_image_vector;
                break;
        }
        return iconResId;
    }

    /**
     * Same mapping as getMediaTypeIcon, but keyed on title-case display names and matched
     * case-sensitively. So video gets the image icon while Video gets the video icon, and a null
     * name throws NullPointerException.
     */
    public static int getMediaTypeIconByName(String typeName) {
        int iconResId;
        switch (typeName) {
            case "Video" :
                iconResId = R.drawable.media_type_video_vector;
                break;
            case "Audio" :
                iconResId = R.drawable.media_type_audio_vector;
                break;
            case "Song Video" :
                iconResId = R.drawable.media_type_song_video_vector;
                break;
            case "Countdown" :
                iconResId = R.drawable.media_type_countdown_vector;
                break;
            case "Drama" :
                iconResId = R.drawable.media_type_drama_vector;
                break;
            case "Powerpoint" :
                iconResId = R.drawable.media_type_powerpoint_vector;
                break;
            case "Document" :
                iconResId = R.drawable.media_type_document_vector;
                break;
            case "Background Audio" :
                iconResId = R.drawable.media_type_background_audio_vector;
                break;
            case "Background Image" :
                iconResId = R.drawable.media_type_background_image_vector;
                break;
            case "Background Video" :
                iconResId = R.drawable.media_type_background_video_vector;
                break;
            default: iconResId = R.drawable.media_type_image_vector;
                break;
        }
        return iconResId;
    }
}
