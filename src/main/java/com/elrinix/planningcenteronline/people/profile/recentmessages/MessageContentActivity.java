package com.elrinix.planningcenteronline.people.profile.recentmessages;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.utils.UserAlertUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.people.loaders.GetMessageContentHtmlLoader;
import com.elrinix.pco.content.people.loaders.UpdateMessageReadStatusLoader;
import com.elrinix.pco.models.people.Message;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.animation.AnimationFactory;

/**
 * Shows one message's HTML body. When message actions are enabled, it lets the user toggle read
 * status and opens links externally. Loader 0 fetches content; loader 1 sends the read-status
 * update.
 */
public class MessageContentActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    @BindView(R.id.message_content) protected WebView messageContent;
    @BindView(R.id.loading_indicator) protected View loadingIndicator;

    protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected MessagesDataHelper messagesDataHelper = PeopleDataHelperFactory.getInstance().getMessagesDataHelper();

    private boolean updatingReadStatus = false;
    private Message message;
    private int personId;

    /**
     * Also decides whether opening an unread message marks it read and whether tapped links open
     * at all.
     */
    private boolean showMessageActions;

    public static Intent createIntent(Context context, String title, Message message, boolean showMessageActions) {
        Intent i = new Intent(context, MessageContentActivity.class);
        i.putExtra("title", title);
        i.putExtra("message", message);
        i.putExtra("show_message_actions", showMessageActions);
        return i;
    }

    private final LoaderManager.LoaderCallbacks<String > contentLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            return new GetMessageContentHtmlLoader(MessageContentActivity.this, message.getId(), peopleApi);
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String contentHtml) {
            // A null result means the fetch failed; an inline error page is shown instead of a
            // blank view. Its colours are set explicitly.
            String html = contentHtml;
            if(contentHtml == null) {
                html = "<html><body style='background: white;'><p style='color: black;'>" +
                        getResources().getString(R.string.person_message_content_error_message) +
                        "</p></body></html>";
            }
            // Loaded with a base URL so the page has a fixed origin for relative references; no
            // history URL is kept.
            messageContent.loadDataWithBaseURL("http://bogus.base.url",
                    html, "text/html; charset=utf-8", "UTF-8", null);
            AnimationFactory.fadeIn(messageContent, 100, 0);
            AnimationFactory.fadeOut(loadingIndicator, 100, 0);
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {

        }
    };

    /**
     * Each run flips the current read flag, so one loader serves both mark read and mark unread.
     */
    private final LoaderManager.LoaderCallbacks<Integer> readStatusLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<Integer>() {
        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            // Runs only when a new loader is created. Reattaching after rotation does not call it,
            // which is why the flag is restored from saved state.
            setUpdatingStatus(true);
            return new UpdateMessageReadStatusLoader(MessageContentActivity.this,
                    personId, message.getId(), !message.isRead(),
                    MessageContentActivity.this.peopleApi,
                    MessageContentActivity.this.messagesDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer statusCode) {
            setUpdatingStatus(false);
            // A null code leaves the flag unchanged and shows no error.
            if (statusCode != null) {
                if (ApiUtils.getInstance().isSuccessCode(statusCode)) {
                    // The local copy is flipped only after the server accepts, so the menu never
                    // shows a state the server rejected.
                    message.setMessageReadStatus(!message.isRead());
                } else {
                    // show the error and stay the course
                    UserAlertUtils.showAlert(MessageContentActivity.this, getString(R.string.person_message_update_status_error), null);
                }
            }
            // Destroyed after delivery so the finished result is not redelivered and toggled again
            // when the activity is recreated.
            LoaderManager.getInstance(MessageContentActivity.this).destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {

        }
    };

    @Override
    protected void onInitContent(Bundle savedInstanceState) {
        // The saved copy replaces this later on recreation, because read status may have changed
        // since the intent was built.
        message =getIntent().getParcelableExtra("message");
        showMessageActions = getIntent().getBooleanExtra("show_message_actions", false);
        setContentView(R.layout.message_content);
        ButterKnife.bind(this);
        setupWebView();
        messageContent.setVisibility(View.INVISIBLE);
        loadingIndicator.setVisibility(View.VISIBLE);
        setToolbarTitle(getIntent().getStringExtra("title"));
        LoaderManager.getInstance(this).initLoader(0, null, contentLoaderCallbacks);
        // Must be set before loader 1 is started; that loader's creation reads personId.
        personId = peopleDataHelper.getCurrentPersonId(this);
        if (savedInstanceState == null) {
            // Opening an unread message with actions enabled marks it read once. Skipped on
            // recreation so it does not toggle back.
            if(showMessageActions && !message.isRead()) {
                LoaderManager.getInstance(this).initLoader(1, null, readStatusLoaderCallbacks);
            }
        } else {
            updatingReadStatus = savedInstanceState.getBoolean("saved_updating_message_read_status");
            message = savedInstanceState.getParcelable("saved_message");
            // An update was in flight at save time. initLoader reconnects to the running loader
            // instead of starting a second toggle.
            if (updatingReadStatus) {
                LoaderManager.getInstance(this).initLoader(1, null, readStatusLoaderCallbacks);
            }
        }
        getScopedBus().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(showMessageActions) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.message_content, menu);
        }
        return true;
    }

    /**
     * Shows exactly one of: the updating indicator while a request runs, otherwise mark-unread for
     * read messages or mark-read for unread ones.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (updatingReadStatus) {
            menu.removeItem(R.id.message_mark_read);
            menu.removeItem(R.id.message_mark_unread);
        } else {
            menu.removeItem(R.id.message_updating_status);
            if (message.isRead()) {
                menu.removeItem(R.id.message_mark_read);
            } else {
                menu.removeItem(R.id.message_mark_unread);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.message_mark_read:
                markMessageRead();
                return true;
            case R.id.message_mark_unread:
                markMessageUnread();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("saved_message", message);
        // Keeps the possibly toggled message and the in-flight flag across recreation;
        // onInitContent reads both back.
        outState.putBoolean("saved_updating_message_read_status", updatingReadStatus);;
    }

    /**
     * Invalidating the menu re-runs onPrepareOptionsMenu so the visible action matches the new
     * state.
     */
    protected void setUpdatingStatus(boolean updatingReadStatus) {
        this.updatingReadStatus = updatingReadStatus;
        supportInvalidateOptionsMenu();
    }

    /**
     * Restart, not init, so a finished or destroyed loader 1 runs again with the current read
     * flag.
     */
    private void markMessageRead() {
        LoaderManager.getInstance(this).restartLoader(1, null, readStatusLoaderCallbacks);
    }

    private void markMessageUnread() {
        LoaderManager.getInstance(this).restartLoader(1, null, readStatusLoaderCallbacks);
    }

    @TargetApi(11)
    private void setupWebView() {
        // Pinch zoom stays enabled; from Honeycomb on, the on-screen zoom buttons are hidden.
        messageContent.getSettings().setBuiltInZoomControls(true);
        if (AndroidRuntimeUtils.isHoneycombOrLater()) {
            messageContent.getSettings().setDisplayZoomControls(false);
        }
        messageContent.setWebViewClient(new WebViewClient() {
            // Every navigation is consumed, so the WebView never leaves the message page. Links
            // open in another app only when message actions are shown; otherwise taps do nothing.
            private boolean openUrlExternally(Uri uri) {
                if(showMessageActions) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openUrlExternally(Uri.parse(url));
            }

            // From Android N the request-based overload is called; the string overload covers
            // older versions.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openUrlExternally(request.getUrl());
            }

        });
    }

}
