/*
 * Fills each @BindView field of PlanLiveFragment from the view that ButterKnife.bind passes in
 * from onCreateView, after the base class binding runs. Each lookup is required: a missing id
 * throws an exception naming the field, so a layout without one of these ids fails at bind time
 * instead of on first use.
 */
package com.elrinix.planningcenteronline.plans.live;

import android.view.View;
import android.webkit.WebView;
import android.widget.ToggleButton;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class PlanLiveFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private PlanLiveFragment fragment;

    public PlanLiveFragment_ViewBinding(PlanLiveFragment fragment, View source) {
        super(fragment, source);

        this.fragment = fragment;
        // The typed lookups also check the view class, so a layout whose live_webview is not a
        // WebView, or whose light_dark_toggle is not a ToggleButton, fails here.
        fragment.liveWebView = Utils.findRequiredViewAsType(source, R.id.live_webview, "field 'liveWebView'", WebView.class);
        fragment.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
        fragment.liveTouchOverlay = Utils.findRequiredView(source, R.id.live_touch_overlay, "field 'liveTouchOverlay'");
        fragment.liveToolbar = Utils.findRequiredView(source, R.id.live_toolbar, "field 'liveToolbar'");
        fragment.closeToolbarButton = Utils.findRequiredView(source, R.id.close_toolbar, "field 'closeToolbarButton'");
        fragment.layouts = Utils.findRequiredView(source, R.id.layouts, "field 'layouts'");
        fragment.countdown = Utils.findRequiredView(source, R.id.countdown, "field 'countdown'");
        fragment.lightDarkToggle = Utils.findRequiredViewAsType(source, R.id.light_dark_toggle, "field 'lightDarkToggle'", ToggleButton.class);
        fragment.refresh = Utils.findRequiredView(source, R.id.refresh, "field 'refresh'");
        fragment.refreshing = Utils.findRequiredView(source, R.id.refreshing, "field 'refreshing'");
        fragment.expandToolbar = Utils.findRequiredView(source, R.id.expand_toolbar, "field 'expandToolbar'");
    }
}
