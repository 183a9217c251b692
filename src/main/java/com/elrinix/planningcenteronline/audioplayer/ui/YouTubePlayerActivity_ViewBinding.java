/*
 * Connects the view fields of YouTubePlayerActivity to the views of a layout and clears them
 * again. The constructor looks up each id in the source view and assigns the result, and a lookup
 * throws if a required view is missing or of the wrong type. unbind nulls every bound field and
 * may be called only once per binding.
 */
package com.elrinix.planningcenteronline.audioplayer.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.elrinix.PlanningCenter.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import butterknife.internal.Utils;

public class YouTubePlayerActivity_ViewBinding implements Unbinder {
  private YouTubePlayerActivity target;

  /**
   * The quoted field names appear only in the exception message when a lookup fails.
   */
  public YouTubePlayerActivity_ViewBinding(YouTubePlayerActivity target, View source) {
    this.target = target;

    target.mainContainer = Utils.findRequiredView(source, R.id.main_container, "field 'mainContainer'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.youTubePlayerView = Utils.findRequiredViewAsType(source, R.id.youtube_player_view, "field 'youTubePlayerView'", YouTubePlayerView.class);
    target.fullScreenViewContainer = Utils.findRequiredViewAsType(source, R.id.full_screen_view_container, "field 'fullScreenViewContainer'", FrameLayout.class);
    target.controlSection = Utils.findRequiredView(source, R.id.control_section, "field 'controlSection'");
    target.skipPreviousButton = Utils.findRequiredView(source, R.id.skip_previous, "field 'skipPreviousButton'");
    target.skipNextButton = Utils.findRequiredView(source, R.id.skip_next, "field 'skipNextButton'");
  }

  @Override
  public void unbind() {
    YouTubePlayerActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are, so the guard above catches any later call.
    this.target = null;

    target.mainContainer = null;
    target.title = null;
    target.youTubePlayerView = null;
    target.fullScreenViewContainer = null;
    target.controlSection = null;
    target.skipPreviousButton = null;
    target.skipNextButton = null;
  }
}
