package com.elrinix.planningcenteronline.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.songs.Song;

import java.util.Arrays;
import java.util.List;

public class SongHeaderView extends FrameLayout {


    /**
     * Song from the previous setSongDetails call; its themes string decides whether the chips must
     * be rebuilt.
     */
    private Song song;

    private View topInfoContainer;
    private TextView authorView;
    private TextView ccliView;

    private TextView copyrightView;
    private TextView administrationView;
    private FlowLayout themeContainer;
    private View expandButtonContainer;
    private View expandDownButton;
    private View expandUpButton;

    /**
     * The given layout params are applied to this frame; taps on the expand button reach only the
     * listener, which must call expandDetails or collapseDetails itself.
     */
    public SongHeaderView (Context context, String songName, View.OnClickListener listener, ViewGroup.LayoutParams layoutParams) {
        super(context);
        View.inflate(context, R.layout.song_header, this);
        setLayoutParams(layoutParams);

        TextView titleView = ViewUtils.findView(this, R.id.song_title);
        titleView.setText(songName);

        topInfoContainer = ViewUtils.findView(this, R.id.song_top_info_container);
        authorView = ViewUtils.findView(this, R.id.song_author);
        ccliView = ViewUtils.findView(this, R.id.song_ccli);
        copyrightView = ViewUtils.findView(this, R.id.song_copyright);
        administrationView = ViewUtils.findView(this, R.id.song_administration);
        themeContainer = ViewUtils.findView(this, R.id.song_theme_container);
        expandButtonContainer = ViewUtils.findView(this, R.id.song_details_expand_button_container);
        expandButtonContainer.setOnClickListener(listener);

        expandDownButton = ViewUtils.findView(expandButtonContainer, R.id.song_details_expand_down_button);
        expandUpButton = ViewUtils.findView(expandButtonContainer, R.id.song_details_expand_up_button);
    }

    private void addThemeViews(List<String> themes) {
        themeContainer.removeAllViews();
        // Null or blank entries produce no chip; "Grace, ,Hope" splits into "Grace", "" and "Hope"
        // and gives two chips.
        if(themes.size() > 0) {
            for(String theme : themes) {
                if (theme != null && theme.trim().length() > 0) {
                    View themeView = View.inflate(getContext(), R.layout.song_detail_theme_item, null);
                    FlowLayout.LayoutParams themeViewLayoutParams = new FlowLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    themeView.setLayoutParams(themeViewLayoutParams);
                    TextView themeNameView = ViewUtils.findView(themeView, R.id.song_detail_theme_item_name);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are converted from dp using the system display density: at density
                    // 2.0 they are 16 px right and 8 px bottom.
                    layoutParams.rightMargin = Math.round(8.0f * Resources.getSystem().getDisplayMetrics().density);
                    layoutParams.bottomMargin = Math.round(4.0f * Resources.getSystem().getDisplayMetrics().density);
                    themeNameView.setLayoutParams(layoutParams);
                    themeNameView.setText(theme);
                    themeNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.song_detail_header_text_color));
                    themeNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    themeNameView.setSingleLine(true);
                    themeNameView.setEllipsize(TextUtils.TruncateAt.END);
                    themeContainer.addView(themeView);
                }
            }
        }
    }

    private void clearThemeViews() {
        themeContainer.removeAllViews();
    }

    public void collapseDetails() {
        copyrightView.setVisibility(View.GONE);
        administrationView.setVisibility(View.GONE);
        themeContainer.setVisibility(View.GONE);
        expandDownButton.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the hidden arrow's layout space.
        expandUpButton.setVisibility(View.INVISIBLE);
    }

    public void expandDetails() {
        copyrightView.setVisibility(View.VISIBLE);
        administrationView.setVisibility(View.VISIBLE);
        themeContainer.setVisibility(View.VISIBLE);
        expandDownButton.setVisibility(View.INVISIBLE);
        expandUpButton.setVisibility(View.VISIBLE);
    }

    public void setSongDetails(Song song) {

        // Read before this.song is replaced, for the comparison further down.
        String previousSongThemes = null;
        if(this.song != null) {
            previousSongThemes = this.song.getThemes();
        }

        this.song = song;

        boolean showExpansionButton = false;

        boolean showTopContainer = false;

        // The song must be non-null, since its getters are called without a check.
        if(song.getAuthor() != null && !song.getAuthor().equals("")) {
            authorView.setText(song.getAuthor());
            authorView.setVisibility(View.VISIBLE);
            showTopContainer = true;
        } else {
            authorView.setVisibility(View.GONE);
        }
        // A CCLI id of 0 counts as having no CCLI number.
        if(song.getCcliId() != 0) {
            ccliView.setText(Integer.toString(song.getCcliId()));
            ccliView.setVisibility(View.VISIBLE);
            showTopContainer = true;
        } else {
            ccliView.setVisibility(View.GONE);
        }

        // The top row is hidden when there is neither an author nor a CCLI number.
        if (!showTopContainer) {
            topInfoContainer.setVisibility(View.GONE);
        } else {
            topInfoContainer.setVisibility(View.VISIBLE);
        }

        // Empty values clear the text but leave visibility to expandDetails and collapseDetails.
        if(song.getCopyright() != null && !song.getCopyright().equals("")) {
            copyrightView.setText(song.getCopyright());
            showExpansionButton = true;
        } else {
            copyrightView.setText("");
        }

        if(song.getAdmin() != null && !song.getAdmin().equals("")) {
            administrationView.setText(song.getAdmin());
            showExpansionButton = true;
        } else {
            administrationView.setText("");
        }

        if(song.getThemes() != null && !song.getThemes().equals("")) {
            // Chips are rebuilt only when the themes string differs from the previous song's, or
            // when there are no chips yet; the same string on the next song keeps the existing
            // chips.
            if (!song.getThemes().equals(previousSongThemes) || themeContainer.getChildCount() == 0) {
                // Splits on commas and any spaces around them: "Worship , Praise,Grace" gives
                // "Worship", "Praise" and "Grace".
                List<String> themes = Arrays.asList(song.getThemes().split("\\s*,\\s*"));
                addThemeViews(themes);
            }
            showExpansionButton = true;
        } else {
            clearThemeViews();
        }


        if(showExpansionButton) {
            expandButtonContainer.setVisibility(View.VISIBLE);
        } else {
            expandButtonContainer.setVisibility(View.GONE);
        }

    }


}
