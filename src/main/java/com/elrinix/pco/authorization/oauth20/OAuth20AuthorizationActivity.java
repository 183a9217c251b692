package com.elrinix.pco.authorization.oauth20;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.authorization.OAuthHelperFactory;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.login.SavedLoginsDataHelper;
import com.elrinix.pco.content.login.loaders.SaveSavedLoginLoader;
import com.elrinix.pco.fragments.SavedUsersFragment;
import com.elrinix.pco.models.SavedLogin;
import com.elrinix.pco.models.organization.AccessToken;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.people.Person;

import org.json.JSONObject;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;

/**
 * OAuth 2.0 sign-in in a WebView (authorization code flow). The authorization page is loaded into
 * a WebView inside webContainer; when the page redirects to the callback URL, the code is
 * exchanged for a token at the token endpoint, the token is saved, and finishAuthorization()
 * reports the outcome (authFailed tells which). Started with "switching_accounts", it instead asks
 * the API for the token of the linked account "linked_account_user_id" and saves that.
 * Each successful sign-in is kept as a saved login (person, organization and token); where saved
 * logins exist, the sign-in page offers them in SavedUsersFragment, and the one picked signs in
 * with its stored token.
 *
 * Subclasses supply the screen's reactions through the hooks below.
 */
public abstract class OAuth20AuthorizationActivity extends AppCompatActivity
        implements SavedUsersFragment.SelectSavedUserListener {

    private static final String LOG_TAG = OAuth20AuthorizationActivity.class.getSimpleName();

    /**
     * Loader ids of the saved logins; subclasses use 1.
     */
    private static final int SAVED_LOGINS_LOADER = 2;
    private static final int SAVE_LOGIN_LOADER = 3;

    private final SavedLoginsDataHelper savedLoginsDataHelper =
            SharedDataHelperFactory.getInstance().getSavedLoginsDataHelper();

    /**
     * Holds the WebView; subclasses add their own views (e.g. a loading indicator) to it.
     */
    protected ViewGroup webContainer;

    protected WebView webView;

    /**
     * True while the code (or linked account) is being exchanged for a token.
     */
    protected boolean authorizing;

    /**
     * Set when the last exchange did not produce a token.
     */
    protected boolean authFailed;

    // ---------------------------------------------------------------------------------------
    // Hooks
    // ---------------------------------------------------------------------------------------

    /**
     * Window and theme setup, before any content is set.
     */
    public abstract void initPreferences();

    public abstract void configureWebView(WebView view);

    /**
     * Called right before the authorization page is requested.
     */
    public abstract void loadAuthorizationPage();

    /**
     * The previous web session is cleared before the page loads.
     */
    public abstract void clearWebSession();

    public abstract void onPageProgress(WebView view, int progress);

    /**
     * A page started loading.
     */
    public abstract void showProgress();

    /**
     * Loading progressed.
     */
    public abstract void updateProgress();

    /**
     * The page finished loading or failed.
     */
    public abstract void dismissProgress();

    /**
     * The token exchange started.
     */
    public abstract void showLoadingState();

    public abstract void onTokenSaved();

    /**
     * The token exchange ended; authFailed tells whether a token was saved.
     */
    public abstract void finishAuthorization();

    /**
     * The toolbar's up button.
     */
    public void onUpNavigation() {
        finish();
    }

    /**
     * The user left the sign-in without a token.
     */
    public void onLoginCanceled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    // ---------------------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPreferences();

        webContainer = new FrameLayout(this);
        setContentView(webContainer);

        if (getIntent().getBooleanExtra("switching_accounts", false)) {
            switchToLinkedAccount(getIntent().getIntExtra("linked_account_user_id", -1));
            return;
        }

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new AuthorizationWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                onPageProgress(view, newProgress);
                updateProgress();
            }
        });
        webContainer.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        configureWebView(webView);

        CookieManager.getInstance().removeAllCookies(null);
        clearWebSession();

        loadAuthorizationPage();
        webView.loadUrl(OAuth20Constants.getAuthorizationUrl());
        LoaderManager.getInstance(this).initLoader(SAVED_LOGINS_LOADER, null, savedLoginsCallbacks);
    }

    /**
     * Offers the saved logins, when there are any, over the sign-in page.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> savedLoginsCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return savedLoginsDataHelper.createAllLoginsLoader(OAuth20AuthorizationActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            boolean any = cursor != null && cursor.getCount() > 0;
            LoaderManager.getInstance(OAuth20AuthorizationActivity.this).destroyLoader(SAVED_LOGINS_LOADER);
            if (any && getSupportFragmentManager().findFragmentByTag(SavedUsersFragment.TAG) == null) {
                new SavedUsersFragment().show(getSupportFragmentManager(), SavedUsersFragment.TAG);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * A saved login was picked: its stored token becomes the current one.
     */
    @Override
    public void onUserSelected(SavedLogin savedLogin) {
        webView.stopLoading();
        authorizing = true;
        authFailed = false;
        showLoadingState();
        final Context appContext = getApplicationContext();
        final Token token = new Token(savedLogin.getOauthToken(), savedLogin.getOauthTokenSecret(),
                savedLogin.getOauthTokenRawResponse());
        new Thread(() -> {
            OAuthHelperFactory.getInstance().getAccessTokenController().saveToken(appContext, token);
            postResult(true, loadSavedLogin(appContext));
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onUpNavigation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (!authorizing) {
            onLoginCanceled();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    // ---------------------------------------------------------------------------------------
    // Code flow
    // ---------------------------------------------------------------------------------------

    /**
     * Returns true when the URL is the redirect back to the app, which is handled here instead of
     * being loaded.
     */
    private boolean handleRedirect(String url) {
        String callbackUrl = OAuth20Constants.getRedirectUri();
        if (url == null || callbackUrl == null || !url.startsWith(callbackUrl)) {
            return false;
        }
        if (authorizing) {
            // the redirect was already taken up
            return true;
        }
        Uri uri = Uri.parse(url);
        String code = uri.getQueryParameter("code");
        if (TextUtils.isEmpty(code)) {
            // access denied or any other error from the authorization page
            onLoginCanceled();
        } else {
            exchangeCodeForToken(code);
        }
        return true;
    }

    private void exchangeCodeForToken(final String code) {
        authorizing = true;
        authFailed = false;
        showLoadingState();
        final Context appContext = getApplicationContext();
        new Thread(() -> {
            boolean saved = false;
            SavedLogin login = null;
            try {
                saved = exchangeCode(appContext, code);
                if (saved) {
                    login = loadSavedLogin(appContext);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error exchanging the authorization code: " + e.getMessage());
            }
            postResult(saved, login);
        }).start();
    }

    /**
     * Trades the authorization code for a token at the token endpoint and keeps it as the current
     * token; false when the endpoint gives none. Blocks: call off the main thread.
     */
    static boolean exchangeCode(Context context, String code) throws Exception {
        OAuthRequest request = new OAuthRequest(Verb.POST, OAuth20Constants.getAccessTokenEndpoint());
        request.addPayload(String.format(OAuth20Constants.getAccessTokenBodyFormat(), Uri.encode(code)));
        Response response = request.send();
        return response != null && response.getCode() == 200 && saveRawToken(context, response.getBody());
    }

    /**
     * Stores a raw token response ({"access_token", "refresh_token", ...}) as the current token.
     */
    private static boolean saveRawToken(Context context, String rawResponse) throws Exception {
        String accessToken = new JSONObject(rawResponse).optString("access_token", null);
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }
        OAuthHelperFactory.getInstance().getAccessTokenController()
                .saveToken(context, new Token(accessToken, "", rawResponse));
        return true;
    }

    /**
     * Account switch: the API hands out a token for the linked account of the signed-in user.
     */
    private void switchToLinkedAccount(final int linkedAccountUserId) {
        authorizing = true;
        authFailed = false;
        showLoadingState();
        final Context appContext = getApplicationContext();
        new Thread(() -> {
            boolean saved = false;
            SavedLogin login = null;
            try {
                AccessToken accessToken = ApiFactory.getInstance().getOrganizationApi()
                        .getLinkedAccountAccessToken(appContext, linkedAccountUserId);
                if (accessToken != null) {
                    saved = saveRawToken(appContext, accessToken.generateRawTokenJson());
                    if (saved) {
                        login = loadSavedLogin(appContext);
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error switching to the linked account: " + e.getMessage());
            }
            postResult(saved, login);
        }).start();
    }

    /**
     * The saved login of the person signed in with the current token: the person and the
     * organization are asked of the API. Null when either cannot be fetched. Blocks: call off the
     * main thread.
     */
    private SavedLogin loadSavedLogin(Context context) {
        Organization organization = ApiFactory.getInstance().getOrganizationApi().getOrganization(context, false);
        Person me = ApiFactory.getInstance().getPeopleApi().getCurrentPerson(context);
        if (organization == null || me == null) {
            return null;
        }
        // the token is read after the requests, which may have refreshed it
        SavedLogin login = new SavedLogin();
        login.update(me, organization, OAuthHelperFactory.getInstance().getAccessTokenController().loadToken(context));
        return login;
    }

    /**
     * Keeps the login with SaveSavedLoginLoader.
     */
    private void saveLogin(final SavedLogin login) {
        LoaderManager.getInstance(this).restartLoader(SAVE_LOGIN_LOADER, null, new LoaderManager.LoaderCallbacks<Boolean>() {
            @Override
            public Loader<Boolean> onCreateLoader(int id, Bundle args) {
                return new SaveSavedLoginLoader(OAuth20AuthorizationActivity.this, login, savedLoginsDataHelper);
            }

            @Override
            public void onLoadFinished(Loader<Boolean> loader, Boolean saved) {
            }

            @Override
            public void onLoaderReset(Loader<Boolean> loader) {
            }
        });
    }

    private void postResult(final boolean saved, final SavedLogin login) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isDestroyed()) {
                return;
            }
            authorizing = false;
            authFailed = !saved;
            if (login != null) {
                saveLogin(login);
            }
            if (saved) {
                onTokenSaved();
            }
            finishAuthorization();
        });
    }

    private class AuthorizationWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleRedirect(request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleRedirect(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (handleRedirect(url)) {
                view.stopLoading();
                return;
            }
            super.onPageStarted(view, url, favicon);
            showProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgress();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
                dismissProgress();
            }
        }
    }
}
