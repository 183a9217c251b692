/*
 * Shows a plan's live page in a WebView and relays real-time Pusher events into that page.
 * onViewCreated loads a signed login URL with a redirect query from the stored live settings. When
 * AndroidRuntimeUtils reports an unsupported runtime, it also starts a loader for PlanLiveInfo,
 * whose channel names connectPusher subscribes to. Event payloads are turned into JavaScript
 * literals by toJsonLiteral and posted through the handler as javascript: URLs that call functions
 * on the page. The refresh, theme and settings paths all go through reloadLive, and onDestroy
 * unbinds and disconnects Pusher.
 */
package com.elrinix.planningcenteronline.plans.live;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.api.plans.PlansApiConstants;
import com.elrinix.pco.authorization.OAuthHelperFactory;
import com.elrinix.pco.authorization.RequestSigner;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.loaders.PlanLiveInfoLoader;
import com.elrinix.pco.models.plans.PlanLiveInfo;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.activities.ActionBarController;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.animation.AnimationFactory;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.live.events.LiveSettingsChangedEvent;
import com.elrinix.planningcenteronline.plans.live.events.PlanLiveNoPlanItemsEvent;

import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionStateChange;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.squareup.otto.Subscribe;

public class PlanLiveFragment extends PlanningCenterOnlineBaseFragment {

    public static final String TAG = PlanLiveFragment.class.getSimpleName();

    @BindView(R.id.live_webview)
    protected WebView liveWebView;

    @BindView(R.id.loading_indicator)
    protected View loadingIndicator;

    @BindView(R.id.live_touch_overlay)
    protected View liveTouchOverlay;

    @BindView(R.id.live_toolbar)
    protected View liveToolbar;

    @BindView(R.id.close_toolbar)
    protected View closeToolbarButton;

    @BindView(R.id.layouts)
    protected View layouts;

    @BindView(R.id.countdown)
    protected View countdown;

    @BindView(R.id.light_dark_toggle)
    protected ToggleButton lightDarkToggle;

    @BindView(R.id.refresh)
    protected View refresh;

    @BindView(R.id.refreshing)
    protected View refreshing;

    @BindView(R.id.expand_toolbar)
    protected View expandToolbar;

    private int organizationId;

    private int serviceTypeId;

    private int planId;

    /**
     * Set only by the loader when it returns a non-null result, with its chat room already
     * rewritten; connectPusher and disconnectPusher read both channel names from it.
     */
    private PlanLiveInfo planLiveInfo;

    /**
     * Created once by connectPusher; while it is null no connection has been attempted.
     */
    private com.pusher.client.Pusher pusherClient;

    private com.pusher.client.channel.Channel liveChannel;

    private com.pusher.client.channel.Channel chatChannel;

    /**
     * Read in onViewCreated; chat messages whose person_id equals it are not passed to the page.
     */
    private int currentPersonId;

    /**
     * True only after Pusher confirms the live subscription; disconnectPusher unbinds and
     * unsubscribes only when it is set, then clears it.
     */
    private boolean subscribedToLive = false;

    private boolean subscribedToChat = false;

    /**
     * Theme 0 is light and 1 is dark, as used by the toggle and updateBackgroundColor; also builds
     * the redirect query appended to every load.
     */
    private final PlanLiveSettings settings = new SharedPreferencesPlanLiveSettings();

    /**
     * Created with the fragment, so Runnables posted from Pusher callbacks run on that thread's
     * looper, where the WebView calls are made.
     */
    private final Handler handler = new Handler();

    /**
     * Kept on the fragment rather than the view, so onCreateView restores the same toolbar state
     * without animation after the view is recreated.
     */
    private boolean toolbarExpanded = false;

    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();

    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    protected RequestSigner requestSigner = OAuthHelperFactory.getInstance().getRequestSigner();

    /**
     * The three ids travel in the arguments Bundle so they are still there when the system
     * recreates the fragment; onCreate reads them back by the same keys.
     */
    public static PlanLiveFragment newInstance(int organizationId, int serviceTypeId, int planId) {
        PlanLiveFragment fragment = new PlanLiveFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("organization_id", organizationId);
        arguments.putInt("service_type_id", serviceTypeId);
        arguments.putInt("plan_id", planId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), PlanLiveFragment.class, "View Services Live", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments set by newInstance; without them getArguments() returns null and
        // this line throws.
        organizationId = getArguments().getInt("organization_id");
        serviceTypeId = getArguments().getInt("service_type_id");
        planId = getArguments().getInt("plan_id");
        setHasOptionsMenu(true);
        // Registers with the scoped bus so onLiveSettingsChanged receives
        // LiveSettingsChangedEvent.
        getScopedBus().subscribe(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.live, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.plan_live, container, false);
        ButterKnife.bind(this, v);
        // Restores the page and its history; onViewCreated skips the first load in this case, so
        // the restored page is not replaced.
        if (savedInstanceState != null) {
            liveWebView.restoreState(savedInstanceState);
        }
        // Sets the theme color before anything loads, so the empty WebView already matches the
        // theme.
        updateBackgroundColor();
        // JavaScript must be on because every Pusher event reaches the page as a javascript: URL
        // calling a page function.
        liveWebView.getSettings().setJavaScriptEnabled(true);
        // Passing true also deletes the disk cache, so the page is fetched fresh each time the
        // view is created.
        liveWebView.clearCache(true);
        liveWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // While loading is below 100 the refresh button is swapped for the busy indicator;
                // at 100 they swap back and the loading overlay fades out.
                if (newProgress < 100) {
                    refresh.setVisibility(View.INVISIBLE);
                    refreshing.setVisibility(View.VISIBLE);
                    loadingIndicator.setVisibility(View.VISIBLE);
                } else {
                    refreshing.setVisibility(View.INVISIBLE);
                    refresh.setVisibility(View.VISIBLE);
                    AnimationFactory.fadeOut(loadingIndicator, 100, 0);
                }
            }
        });
        liveWebView.setWebViewClient(new MyWebViewClient());
        liveWebView.getSettings().setTextZoom(100);
        // No animation here, because this only restores the state the toolbar had before the view
        // was rebuilt.
        if (toolbarExpanded) {
            showToolbar(false);
        } else {
            hideToolbar(false);
        }
        closeToolbarButton.setOnClickListener(view -> onCloseToolbarClick(view));
        layouts.setOnClickListener(view -> onLayoutsClick(view));
        countdown.setOnClickListener(view -> onCountdownClick(view));
        // Checked means theme 0 (light); onLightDarkToggled keeps the same mapping.
        lightDarkToggle.setChecked(settings.getTheme(getActivity()) == 0);
        lightDarkToggle.setOnCheckedChangeListener((button, checked) -> onLightDarkToggled(button, checked));
        refresh.setOnClickListener(view -> onRefreshClick(view));
        expandToolbar.setOnClickListener(view -> onExpandToolbarClick(view));
        liveTouchOverlay.setOnClickListener(view -> onTouchOverlayClick(view));
        useSoftwareLayer(liveWebView);
        hideUnsupportedControls();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pusher is torn down only when the fragment itself is destroyed, so the connection lasts
        // across view recreation.
        disconnectPusher();
    }

    @Subscribe
    public void onLiveSettingsChanged(LiveSettingsChangedEvent event) {
        reloadLive();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh_live: {
                reloadLive();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.plan_planning_center_live_title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        liveWebView.saveState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before the loader starts, so it is set before any chat event can be filtered
        // against it.
        currentPersonId = peopleDataHelper.getCurrentPersonId(getActivity());
        // Only a fresh view loads the URL; a restored one keeps the state from restoreState.
        if (savedInstanceState == null) {
            try {
                String fullUrl = requestSigner.signUrl(PlansApiConstants.loginUrl(), getActivity()) +
                        settings.buildRedirectQuery(getActivity(), planId);
                liveWebView.loadUrl(fullUrl);
            } catch (Exception e) {
                Log.e(TAG, "Error loading PCO live for plan " + planId);
                // Error code 0 marks a failure to build or sign the URL, as opposed to a WebView
                // error code.
                showErrorPage(liveWebView, 0);
            }
        }
        if (!AndroidRuntimeUtils.isSupportedRuntime()) {
            // Loader id 0; initLoader reuses an existing loader after recreation and may deliver
            // its cached result again, which the null check in connectPusher absorbs.
            LoaderManager.getInstance(this).initLoader(0, null, planLiveInfoCallbacks);
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(TAG, "error code:" + errorCode);
            // showErrorPage calls getResources, which needs the fragment to be attached.
            if (isAdded()) {
                showErrorPage(view, errorCode);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final Uri uri = Uri.parse(url);
            // A page navigation such as ...?native_action=close&native_error=No%20items is not
            // loaded. It posts PlanLiveNoPlanItemsEvent with the decoded text "No items", or null
            // if native_error is absent. Returning false lets the WebView load every other URL
            // itself.
            if ("close".equals(uri.getQueryParameter("native_action"))) {
                String error = uri.getQueryParameter("native_error");
                getScopedBus().post(new PlanLiveNoPlanItemsEvent(error));
                return true;
            }
            return false;
        }
    }

    private final LoaderManager.LoaderCallbacks<PlanLiveInfo> planLiveInfoCallbacks = new LoaderManager.LoaderCallbacks<PlanLiveInfo>() {
        @Override
        public Loader<PlanLiveInfo> onCreateLoader(int i, Bundle bundle) {
            return new PlanLiveInfoLoader(getActivity(), planId, plansApi);
        }

        @Override
        public void onLoadFinished(Loader<PlanLiveInfo> loader, PlanLiveInfo planLiveInfo) {
            // A null result is ignored, so no Pusher connection is made.
            if (planLiveInfo != null) {
                PlanLiveFragment.this.planLiveInfo = planLiveInfo;
                // turn the organization chat room name into its presence channel name
                String chatRoom = PlanLiveFragment.this.planLiveInfo.getChatRoom().replace("organization", "presence-live").replace("_", "-");
                // Stored back so disconnectPusher unsubscribes the same name; for example,
                // organization_12 becomes presence-live_12 after the first replace and
                // presence-live-12 after the second. Every underscore is replaced.
                PlanLiveFragment.this.planLiveInfo.setChatRoom(chatRoom);
                connectPusher();
            }
        }

        @Override
        public void onLoaderReset(Loader<PlanLiveInfo> loader) {

        }
    };

    private void connectPusher() {
        // The null check makes this run once per fragment, even when the loader delivers its
        // result again.
        if (pusherClient == null) {
            com.pusher.client.PusherOptions options = new com.pusher.client.PusherOptions();
            try {
                // If building the authorizer throws, the exception is swallowed and the options
                // carry no authorizer.
                options.setAuthorizer(new LiveChatAuthorizer(serviceTypeId, plansApi, getActivity()));
            } catch (Exception e) {
                // continue without an authorizer
            }
            pusherClient = new com.pusher.client.Pusher("YOUR_PUSHER_APP_KEY", options);
            // ConnectionState.ALL registers the listener for every state change as well as errors.
            pusherClient.connect(pusherConnectionListener, com.pusher.client.connection.ConnectionState.ALL);
            try {
                // The specific live events are bound only after the subscription succeeds, in
                // liveEventListener.onSubscriptionSucceeded.
                liveChannel = pusherClient.subscribe(planLiveInfo.getLive(), liveEventListener);
            } catch (Exception e) {
                Log.e(TAG, "Error encountered while subscribing to PCO Live pusher channel: " + e.getMessage());
            }
            try {
                chatChannel = pusherClient.subscribePresence(planLiveInfo.getChatRoom(), chatEventListener, "message");
            } catch (Exception e) {
                Log.e(TAG, "Error encountered while subscribing to PCO Live chat pusher channel: " + e.getMessage());
            }
        }
    }

    private void disconnectPusher() {
        // Unbinding is skipped unless the subscription was confirmed, because the bindings are
        // made only in onSubscriptionSucceeded.
        if (liveChannel != null && subscribedToLive) {
            liveChannel.unbind("message", liveEventListener);
            liveChannel.unbind("goToPlanItemTime", liveEventListener);
            liveChannel.unbind("setControls", liveEventListener);
            liveChannel.unbind("endPlan", liveEventListener);
        }
        if (chatChannel != null && subscribedToChat) {
            chatChannel.unbind("message", chatEventListener);
        }
        if (pusherClient != null) {
            // The connection listener is removed first, so state changes caused by the disconnect
            // below are not reported.
            pusherClient.getConnection().unbind(com.pusher.client.connection.ConnectionState.ALL, pusherConnectionListener);
            if (subscribedToLive) {
                // Unsubscribing is attempted only while connected; the flag is cleared either way.
                if (pusherClient.getConnection().getState() == com.pusher.client.connection.ConnectionState.CONNECTED) {
                    try {
                        pusherClient.unsubscribe(planLiveInfo.getLive());
                    } catch (Exception e) {
                        Log.e(TAG, "Error unsubscribing from plan live pusher channel: " + e.getMessage());
                    }
                }
                subscribedToLive = false;
            }
            if (subscribedToChat) {
                if (pusherClient.getConnection().getState() == com.pusher.client.connection.ConnectionState.CONNECTED) {
                    try {
                        pusherClient.unsubscribe(planLiveInfo.getChatRoom());
                    } catch (Exception e) {
                        Log.e(TAG, "Error unsubscribing from plan live chat pusher channel: " + e.getMessage());
                    }
                }
                subscribedToChat = false;
            }
            // pusherClient stays assigned afterwards, so connectPusher will not build another
            // client for this fragment.
            pusherClient.disconnect();
        }
    }

    private final ConnectionEventListener pusherConnectionListener = new ConnectionEventListener() {

        @Override
        public void onConnectionStateChange(ConnectionStateChange connectionStateChange) {
        }

        @Override
        public void onError(String message, String code, Exception e) {
            Log.e(TAG, "onError(): message=" + message + ", code=" + code + ", exception=" + e);
        }
    };

    private final com.pusher.client.channel.ChannelEventListener liveEventListener = new com.pusher.client.channel.ChannelEventListener() {

        private void goToPlanItemTime(String eventData) {
            // eventData is spliced in as the function argument, so it must already be a valid
            // JavaScript literal, which toJsonLiteral provides.
            liveWebView.loadUrl("javascript:window.live_main_channel.goToPlanItemTime(" + eventData + ")");
        }

        private void setControls(String controls) {
            liveWebView.loadUrl("javascript:window.live_main_channel.setControls(" + controls + ")");
        }

        private void endPlan(String endPlan) {
            liveWebView.loadUrl("javascript:window.live_main_channel.endPlan(" + endPlan + ")");
        }

        @Override
        public void onSubscriptionSucceeded(String channelName) {
            // Marks the subscription so disconnectPusher knows these bindings exist and must be
            // removed.
            subscribedToLive = true;
            liveChannel.bind("goToPlanItemTime", this);
            liveChannel.bind("setControls", this);
            liveChannel.bind("endPlan", this);
        }

        @Override
        public void onEvent(String channelName, String eventName, final String eventData) {
            // goToPlanItemTime forwards the whole payload, while setControls and endPlan forward
            // only its "data" field. For example, {"data":"{\"a\":1}"} yields {"a":1}. Any other
            // event name is ignored.
            if (eventName.equals("goToPlanItemTime")) {
                // A null payload is skipped here because toJsonLiteral would throw on it.
                if (eventData != null) {
                    try {
                        String planItemTime = toJsonLiteral(eventData);
                        handler.post(() -> goToPlanItemTime(planItemTime));
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            } else if (eventName.equals("setControls")) {
                try {
                    String controls = toJsonLiteral(new JSONObject(eventData).getString("data"));
                    handler.post(() -> setControls(controls));
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            } else if (eventName.equals("endPlan")) {
                try {
                    String endPlan = toJsonLiteral(new JSONObject(eventData).getString("data"));
                    handler.post(() -> endPlan(endPlan));
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    };

    private final PresenceChannelEventListener chatEventListener = new PresenceChannelEventListener() {

        @Override
        public void userSubscribed(String channelName, User member) {

        }

        @Override
        public void userUnsubscribed(String channelName, User member) {

        }

        @Override
        public void onEvent(String channelName, String eventName, final String eventData) {
            // Stays -1 when the payload is not a JSON object or has no integer person_id, and such
            // messages are still forwarded.
            int personId = -1;
            try {
                personId = new JSONObject(eventData).getInt("person_id");
            } catch (JSONException e) {
                // proceed
            }
            // messages sent by the current person are not shown again
            if (personId != currentPersonId) {
                try {
                    String message = toJsonLiteral(eventData);
                    handler.post(() -> chatMessage(message));
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        @Override
        public void onSubscriptionSucceeded(String channelName) {
            // Marks the chat subscription so disconnectPusher unbinds and unsubscribes it.
            subscribedToChat = true;
            chatChannel.bind("message", this);
        }

        @Override
        public void onAuthenticationFailure(String message, Exception exception) {

        }

        @Override
        public void onUsersInformationReceived(String channelName, java.util.Set<User> users) {

        }

        private void chatMessage(String eventData) {
            // The second argument !0 is the JavaScript value true.
            liveWebView.loadUrl("javascript:window.Live.Chat.chatMessage(" + eventData + ", !0)");
        }
    };

    private static String toJsonLiteral(String data) throws JSONException {
        if (data == null) {
            throw new JSONException("No data");
        }
        Object value = new JSONTokener(data).nextValue();
        String literal = value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
        return literal.replace("%", "\\u0025");
    }

    /**
     * Theme 0 picks the light background color and any other value picks the dark one.
     */
    private void updateBackgroundColor() {
        liveWebView.setBackgroundColor(ContextCompat.getColor(getActivity(),
                settings.getTheme(getActivity()) == 0 ?
                        R.color.live_background_light_color : R.color.live_background_dark_color));
    }

    /**
     * setLayerType exists from API 11, which the annotation declares.
     */
    @TargetApi(11)
    private void useSoftwareLayer(WebView liveWebView) {
        liveWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void hideUnsupportedControls() {
        // The same runtime check decides whether onViewCreated starts the PlanLiveInfo loader.
        if (!AndroidRuntimeUtils.isSupportedRuntime()) {
            layouts.setVisibility(View.GONE);
            countdown.setVisibility(View.GONE);
            lightDarkToggle.setVisibility(View.GONE);
        }
    }

    private void showCountdownSelection() {
        LiveCountdownSelectionFragment.newInstance().show(getChildFragmentManager(), LiveCountdownSelectionFragment.TAG);
    }

    /**
     * errorCode is the WebViewClient error code from onReceivedError, or 0 when the URL could not
     * be built.
     */
    private void showErrorPage(WebView view, int errorCode) {
        String errorPage = "<html><body style='background: white;'>" +
                "<p style='color: black;'>" + getResources().getString(R.string.pco_live_error_message) + "</p>" +
                "<p style='color: black;'>Error code: " + errorCode + "</p>" +
                "</body></html>";
        view.loadData(errorPage, "text/html", null);
    }

    private void showLayoutSelection() {
        LiveLayoutSelectionFragment.newInstance().show(getChildFragmentManager(), LiveLayoutSelectionFragment.TAG);

    }

    /**
     * The touch overlay becomes visible, so a tap anywhere outside the toolbar reaches
     * onTouchOverlayClick and collapses it again.
     */
    private void showToolbar(boolean animate) {
        toolbarExpanded = true;
        liveTouchOverlay.setVisibility(View.VISIBLE);
        if (animate) {
            AnimationFactory.fadeOut(expandToolbar, getResources().getInteger(android.R.integer.config_shortAnimTime), 0);
            AnimationFactory.slideInFromTop(liveToolbar, getResources().getInteger(android.R.integer.config_shortAnimTime), getResources().getInteger(android.R.integer.config_shortAnimTime));
            AnimationFactory.fadeIn(closeToolbarButton, getResources().getInteger(android.R.integer.config_shortAnimTime), getResources().getInteger(android.R.integer.config_shortAnimTime));
        } else {
            expandToolbar.setVisibility(View.INVISIBLE);
            liveToolbar.setVisibility(View.VISIBLE);
            closeToolbarButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hiding the overlay lets touches reach the WebView again while the toolbar is collapsed.
     */
    private void hideToolbar(boolean animate) {
        toolbarExpanded = false;
        liveTouchOverlay.setVisibility(View.INVISIBLE);
        if (animate) {
            AnimationFactory.fadeIn(expandToolbar, getResources().getInteger(android.R.integer.config_shortAnimTime), getResources().getInteger(android.R.integer.config_shortAnimTime));
            AnimationFactory.slideOutToTop(liveToolbar, getResources().getInteger(android.R.integer.config_shortAnimTime), 0);
            AnimationFactory.fadeOut(closeToolbarButton, getResources().getInteger(android.R.integer.config_shortAnimTime), 0);
        } else {
            liveToolbar.setVisibility(View.INVISIBLE);
            closeToolbarButton.setVisibility(View.INVISIBLE);
            expandToolbar.setVisibility(View.VISIBLE);
        }
    }

    private void onCloseToolbarClick(View view) {
        hideToolbar(true);
    }

    private void onLayoutsClick(View view) {
        showLayoutSelection();
    }

    private void onCountdownClick(View view) {
        showCountdownSelection();
    }

    private void onLightDarkToggled(CompoundButton buttonView, boolean isChecked) {
        // Checked stores theme 0 (light) and unchecked stores 1 (dark). The background changes at
        // once, and the page is requested again with the settings now stored.
        if (isChecked) {
            settings.setTheme(getActivity(), 0);
        } else {
            settings.setTheme(getActivity(), 1);
        }
        updateBackgroundColor();
        reloadLive();
    }

    private void onRefreshClick(View view) {
        reloadLive();
    }

    private void onExpandToolbarClick(View view) {
        showToolbar(true);
    }

    private void onTouchOverlayClick(View view) {
        hideToolbar(true);
    }

    /**
     * Repeats the initial signed load; on failure it only logs, so whatever page is showing stays,
     * and unlike onViewCreated no error page is loaded.
     */
    public void reloadLive() {
        try {
            String fullUrl = requestSigner.signUrl(PlansApiConstants.loginUrl(), getActivity()) +
                    settings.buildRedirectQuery(getActivity(), planId);
            liveWebView.loadUrl(fullUrl);
        } catch (Exception e) {
            Log.e(TAG, "Error loading PCO live for plan " + planId);
        }
    }
}
