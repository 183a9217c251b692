package com.elrinix.planningcenteronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.drawerlayout.widget.DrawerLayout;

import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineAuthorizationActivity;
import com.elrinix.planningcenteronline.pushnotifications.PlanningCenterOnlineFirebaseMessagingService;
import com.elrinix.stubs.server.StubServerProcess;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test-side hands and eyes: opens activities the way the system does, waits for the app's
 * background work, signs in through the app's own sign-in screen against the stand-in server, and
 * reads what a screen shows (its visible texts).
 */
public final class App {

    private App() {
    }

    /** The intent the home screen launcher sends. */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), PlanningCenterOnlineActivity.class);
    }

    /**
     * Creates the activity; unless it finished in onCreate (as the system would then skip the
     * rest), starts, resumes and shows it.
     */
    public static <T extends Activity> ActivityController<T> open(Class<T> activityClass, Intent intent) {
        startFirebase();
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).create();
        // a new test (a new process) starts with no screens of the previous one
        OPENED.removeIf(c -> c.get().getApplication() != RuntimeEnvironment.getApplication());
        OPENED.add(controller);
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        idle();
        return controller;
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /**
     * On a device Firebase's FirebaseInitProvider (in the manifest) sets up the default FirebaseApp
     * as the process starts; Robolectric creates content providers only when they are asked for.
     */
    public static void startFirebase() {
        if (com.google.firebase.FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            com.google.firebase.FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
    }

    /** Opens the next screen of the given class that was started (screens of other classes started before it are skipped). */
    public static <T extends Activity> ActivityController<T> openStarted(Activity from, Class<T> activityClass) {
        return open(activityClass, nextStarted(from, activityClass.getName()));
    }

    /**
     * The next started screen of the class: Robolectric keeps one list of started screens for all
     * activities, so screens of other classes started before it (a permission prompt...) are skipped.
     */
    public static Intent nextStarted(Activity from, String activityClassName) {
        List<String> seen = new ArrayList<>();
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && activityClassName.equals(next.getComponent().getClassName())) {
                return next;
            }
            seen.add(next.getComponent() != null ? next.getComponent().getClassName() : String.valueOf(next));
        }
        fail(from.getClass().getSimpleName() + " started no " + activityClassName + " (started: " + seen + ")");
        return null;
    }

    /** Waits until a screen of the class is started (by any screen); returns its intent. */
    public static Intent waitForStarted(Activity from, String activityClassName, long timeoutMillis) {
        Intent[] found = new Intent[1];
        waitFor(activityClassName + " to be started", timeoutMillis, () -> {
            found[0] = startedSoFar(from, activityClassName);
            return found[0] != null;
        });
        return found[0];
    }

    /** The first started screen of the class, skipping (and forgetting) the screens of other classes started before it. */
    private static Intent startedSoFar(Activity from, String activityClassName) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && activityClassName.equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** Forgets the screens started so far, so that the next one read is the one the following step starts. */
    public static void forgetStartedScreens() {
        Activity any = null;
        for (ActivityController<?> controller : OPENED) {
            if (controller.get().getApplication() == RuntimeEnvironment.getApplication()) {
                any = controller.get();
            }
        }
        if (any != null) {
            while (shadowOf(any).getNextStartedActivityForResult() != null) {
                // drained
            }
            while (shadowOf(any).getNextStartedActivity() != null) {
                // drained
            }
        }
    }

    /**
     * A test class's rule: before each test the stand-in server runs with its seeded store again
     * ({@link StubServerProcess#reset} starts it if needed); after it every screen opened is closed.
     */
    public static TestRule freshServerAndScreens() {
        return serverAndScreens(true);
    }

    /** The same, but the server only runs (its store keeps what earlier tests wrote). */
    public static TestRule runningServerAndScreens() {
        return serverAndScreens(false);
    }

    private static TestRule serverAndScreens(boolean reset) {
        return new ExternalResource() {
            @Override
            protected void before() {
                if (reset) {
                    StubServerProcess.reset();
                } else {
                    StubServerProcess.ensureRunning();
                }
            }

            @Override
            protected void after() {
                closeAll();
            }
        };
    }

    /** Closes every screen opened so far, newest first, as leaving the app does (their work stops with them). */
    public static void closeAll() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = OPENED.get(i);
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException | Error e) {
                // a screen that never got past onCreate cannot be paused; it is gone either way
                try {
                    controller.destroy();
                } catch (RuntimeException | Error ignored) {
                    // already gone
                }
            }
        }
        OPENED.clear();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's threads and loaders run meanwhile). */
    public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + appErrors());
            }
            sleep(50);
        }
    }

    /** The app's last logged errors (what went wrong in the background), for a failure message. */
    private static String appErrors() {
        List<String> errors = new ArrayList<>();
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            if (item.type >= android.util.Log.ERROR) {
                errors.add(item.tag + ": " + item.msg + (item.throwable != null ? " (" + item.throwable + ")" : ""));
            }
        }
        return errors.isEmpty() ? "" : "; the app logged: " + errors.subList(Math.max(0, errors.size() - 10), errors.size());
    }

    /** Waits until the screen's texts stop changing (the data has arrived), at most timeoutMillis. */
    public static List<String> settle(Activity activity, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        List<String> last = texts(activity);
        long stableSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            sleep(100);
            idle();
            List<String> now = texts(activity);
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 2000) {
                break;
            }
        }
        return last;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Signing in
    // ---------------------------------------------------------------------------------------

    /**
     * What the sign-in WebView does: it requests the page it was told to load; the stand-in
     * server's sign-in page answers with the redirect to the app's callback, which the WebView
     * hands to the screen's WebViewClient. Waits until the sign-in screen opens the home screen
     * and returns the intent it opened it with.
     */
    @SuppressWarnings("deprecation") // the WebView hands a redirect to the client in this form
    public static Intent signInThroughWebView(PlanningCenterOnlineAuthorizationActivity signIn) throws Exception {
        WebView webView = findView(signIn.getWindow().getDecorView(), WebView.class);
        assertNotNull("the sign-in screen shows no web page", webView);
        String page = shadowOf(webView).getLastLoadedUrl();
        assertNotNull("the sign-in screen loaded no page", page);
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals("sign-in page answer", 302, connection.getResponseCode());
        String redirect = connection.getHeaderField("Location");
        connection.disconnect();

        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue("the sign-in screen did not take up the redirect " + redirect,
                client.shouldOverrideUrlLoading(webView, redirect));

        Intent[] home = new Intent[1];
        waitFor("the sign-in screen to open the home screen", 60_000, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) {
                    fail("sign-in failed: " + texts(d.getWindow().getDecorView()));
                }
            }
            home[0] = startedSoFar(signIn, PlanningCenterOnlineActivity.class.getName());
            return home[0] != null;
        });
        return home[0];
    }

    /** Opens the app signed out, signs in and returns the home screen it then shows. */
    public static ActivityController<PlanningCenterOnlineActivity> openSignedIn() throws Exception {
        ActivityController<PlanningCenterOnlineActivity> launcher = open(PlanningCenterOnlineActivity.class, launcherIntent());
        ActivityController<PlanningCenterOnlineAuthorizationActivity> signIn =
                openStarted(launcher.get(), PlanningCenterOnlineAuthorizationActivity.class);
        Intent home = signInThroughWebView(signIn.get());
        ActivityController<PlanningCenterOnlineActivity> main = open(PlanningCenterOnlineActivity.class, home);
        settle(main.get(), 30_000);
        return main;
    }

    // ---------------------------------------------------------------------------------------
    // Using a screen
    // ---------------------------------------------------------------------------------------

    /** Opens the side drawer of a screen that has one, as a swipe from the edge does. */
    public static void openSideMenu(Activity activity) {
        DrawerLayout drawer = findView(activity.getWindow().getDecorView(), DrawerLayout.class);
        assertNotNull(activity.getClass().getSimpleName() + " has no side menu", drawer);
        drawer.openDrawer(Gravity.START, false);
        idle();
    }

    /** Taps the view with the id (in the activity's window). */
    public static void tap(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(viewId), view);
        assertTrue(tap(view));
    }

    /**
     * Taps the view as a finger does: brings it into the window as a user's scroll does, then
     * touches the window at the centre of the view's visible part; fails unless the view (or a view
     * inside it) receives the touch. Returns whether the view that took it has a click listener.
     */
    public static boolean tap(View view) {
        frames(view);
        return touch(view);
    }

    /**
     * Taps the view as {@link #tap} does, but without waiting for the frames first: a finger that
     * taps again and again does not wait for the screen to draw between its taps.
     */
    public static boolean touch(View view) {
        String name = view.getId() != View.NO_ID && (view.getId() >>> 24) != 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
        assertTrue(name + " is not shown", view.isShown());
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            assertTrue(name + " lays out " + v.getWidth() + "x" + v.getHeight() + (v == view ? "" : " (in " + v + ")")
                    + ": a finger cannot reach it", hasSize(v));
        }
        if (view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()))) {
            frames(view);
        }
        Rect visible = new Rect();
        assertTrue(name + " is off the window", view.getGlobalVisibleRect(visible) && !visible.isEmpty());
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, visible.exactCenterX(), visible.exactCenterY(), 0));
        View receiver = touchTarget(root);
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, visible.exactCenterX(), visible.exactCenterY(), 0));
        idle();
        boolean inside = false;
        for (View v = receiver; v != null && !inside; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            inside = v == view;
        }
        assertTrue("a finger on " + name + " reaches " + receiver + " instead", inside);
        return receiver.hasOnClickListeners();
    }

    /** The view that took the touch that is down: the window hands it down the views' touch targets. */
    private static View touchTarget(View root) {
        try {
            java.lang.reflect.Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
            first.setAccessible(true);
            View view = root;
            Object target;
            while (view instanceof ViewGroup && (target = first.get(view)) != null) {
                java.lang.reflect.Field child = target.getClass().getDeclaredField("child");
                child.setAccessible(true);
                view = (View) child.get(target);
            }
            return view;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the frames run that a device draws after a change in the view's window: each frame
     * lays out and draws what changed in the window (layout passes are posted to the next frame;
     * scrolls and animations move as frames draw), until the views stand still, so that they have
     * their sizes and places on screen.
     */
    public static void frames(View view) {
        View root = view.getRootView();
        idle();
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        if (canvasApp != RuntimeEnvironment.getApplication() || canvas.getWidth() != width || canvas.getHeight() != height) {
            canvasApp = RuntimeEnvironment.getApplication();
            canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }
        long last = placement(root);
        for (int i = 0, still = 0; i < 60 && still < 2; i++) {
            if (root.isDirty() || root.isLayoutRequested()) {
                root.draw(canvas);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            long now = placement(root);
            still = root.isLayoutRequested() || now != last ? 0 : still + 1;
            last = now;
        }
    }

    /** The canvas the window is drawn on, one at a time, and the test (the process) it was made in. */
    private static Canvas canvas;
    private static Object canvasApp;

    /** Where the views stand (places, sizes, scrolls and shown children): it changes while anything moves. */
    private static long placement(View view) {
        long h = ((view.getLeft() * 31L + view.getTop()) * 31 + view.getWidth()) * 31 + view.getHeight();
        h = ((h * 31 + view.getScrollX()) * 31 + view.getScrollY()) * 31 + view.getVisibility();
        h = (h * 31 + Float.floatToIntBits(view.getTranslationX())) * 31 + Float.floatToIntBits(view.getTranslationY());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            h = h * 31 + group.getChildCount();
            for (int i = 0; i < group.getChildCount(); i++) {
                h = h * 31 + placement(group.getChildAt(i));
            }
        }
        return h;
    }

    private static boolean hasSize(View view) {
        return view.getWidth() > 0 && view.getHeight() > 0;
    }

    /**
     * Taps the visible text (in the activity's window, or in a dialog over it): the row or button
     * that holds it, as a finger would.
     */
    public static void tapText(Activity activity, String text) {
        View target = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && target == null) {
                frames(dialog.getWindow().getDecorView());
                target = findText(dialog.getWindow().getDecorView(), text);
            }
        }
        if (target == null) {
            frames(activity.getWindow().getDecorView());
            target = findText(activity.getWindow().getDecorView(), text);
        }
        assertNotNull("\"" + text + "\" is not on the screen: " + texts(activity), target);
        View view = target;
        while (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
                int position = list.getFirstVisiblePosition() + list.indexOfChild(view);
                assertTrue(list.performItemClick(view, position, list.getItemIdAtPosition(position)));
                idle();
                return;
            }
            if (view.isClickable()) {
                break;
            }
            view = parent;
        }
        assertTrue("\"" + text + "\" cannot be tapped", view.isClickable());
        touch(view);
    }

    /** Taps the row with the text in the drop-down list that the screen opened last (scrolled to if below). */
    public static void tapInPopup(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no drop-down list is showing", popup != null && popup.isShowing());
        frames(popup.getContentView());
        View row = findText(popup.getContentView(), text);
        ListView list = findView(popup.getContentView(), ListView.class);
        for (int i = 0; row == null && list != null && i < list.getAdapter().getCount(); i++) {
            // a row below the list's visible part: the list scrolls to it and shows it
            list.setSelection(i);
            frames(list);
            row = findText(list, text);
        }
        assertNotNull("\"" + text + "\" is not in the drop-down list", row);
        while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        assertTrue(tap(row));
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || !hasSize(view)) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (group instanceof DrawerLayout && isClosedDrawer((DrawerLayout) group, child)) {
                    continue;
                }
                View found = findText(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the screen that {@code from} started for a result; {@link #returnResult} hands the result back. */
    public static <T extends Activity> ActivityController<T> openStartedForResult(Activity from, Class<T> activityClass) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
        while (next != null && (next.intent.getComponent() == null
                || !activityClass.getName().equals(next.intent.getComponent().getClassName()))) {
            // another screen's request (a permission prompt...) started before it
            shadowOf(from).getNextStartedActivityForResult();
            next = shadowOf(from).peekNextStartedActivityForResult();
        }
        assertNotNull(from.getClass().getSimpleName() + " started no screen", next);
        assertEquals(activityClass.getName(), next.intent.getComponent().getClassName());
        return open(activityClass, next.intent);
    }

    /** The finished screen's result goes back to the screen that started it for a result. */
    public static void returnResult(Activity from, Activity finished) {
        assertTrue(finished.getClass().getSimpleName() + " has not finished", finished.isFinishing());
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** FCM hands the message to the app's messaging service; returns the notifications now shown. */
    public static List<Notification> receivePush(Bundle data) {
        Robolectric.buildService(PlanningCenterOnlineFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        idle();
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    // ---------------------------------------------------------------------------------------
    // Reading the screen
    // ---------------------------------------------------------------------------------------

    /** The visible texts of the activity's window and of any dialog shown over it, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        if (activity.getWindow() != null) {
            frames(activity.getWindow().getDecorView());
            walk(activity.getWindow().getDecorView(), out);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && (dialog.getOwnerActivity() == activity || dialog.getOwnerActivity() == null)) {
                out.add("[dialog]");
                frames(dialog.getWindow().getDecorView());
                walk(dialog.getWindow().getDecorView(), out);
            }
        }
        return out;
    }

    /** The visible texts under the view (a shown row or section); views that lay out 0 px are not seen. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        frames(root);
        walk(root, out);
        return out;
    }

    private static void walk(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            // the host's WebView draws no page and lays out 0 px wherever it stands: its page is read
            out.add("[web page] " + shadowOf((WebView) view).getLastLoadedUrl());
            return;
        }
        if (!hasSize(view)) {
            return;
        }
        if (view instanceof NavigationBarView) {
            // icons with labels; only the selected tab's label is drawn, so the tabs are read from the menu
            Menu menu = ((NavigationBarView) view).getMenu();
            StringBuilder tabs = new StringBuilder("[tabs]");
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) {
                    tabs.append(' ').append(item.getTitle()).append(item.isChecked() ? "*" : "").append(" |");
                }
            }
            out.add(tabs.toString());
            return;
        }
        if (view instanceof ProgressBar && ((ProgressBar) view).isIndeterminate()) {
            out.add("[busy]");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewRootForTest) {
            composeTexts((ViewRootForTest) view, out);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (group instanceof DrawerLayout && isClosedDrawer((DrawerLayout) group, child)) {
                    continue;
                }
                walk(child, out);
            }
        }
    }

    private static boolean isClosedDrawer(DrawerLayout drawerLayout, View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        return params instanceof DrawerLayout.LayoutParams
                && ((DrawerLayout.LayoutParams) params).gravity != Gravity.NO_GRAVITY
                && !drawerLayout.isDrawerVisible(child);
    }

    private static void composeTexts(ViewRootForTest root, List<String> out) {
        for (SemanticsNode node : SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), false, true)) {
            List<AnnotatedString> text = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
            if (text != null) {
                for (AnnotatedString s : text) {
                    out.add(s.getText());
                }
            }
            AnnotatedString editable = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getEditableText());
            if (editable != null && editable.getText().length() > 0) {
                out.add(editable.getText());
            }
        }
    }

    public static <V extends View> V findView(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = findView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints the screen as a user reads it. */
    public static void print(String title, Activity activity) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n==== ").append(title).append(" (").append(activity.getClass().getSimpleName()).append(") ====\n");
        for (String line : texts(activity)) {
            sb.append("  ").append(line.replace("\n", " / ")).append('\n');
        }
        sb.append("====\n");
        System.out.println(sb);
        System.out.flush();
    }
}
