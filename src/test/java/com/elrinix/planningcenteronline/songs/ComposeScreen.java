/*
 * Reads and drives Compose content inside an activity and its showing dialogs. It walks the view
 * tree for ViewRootForTest roots and reads their semantics trees. texts gathers each node's texts
 * and content descriptions from the unmerged tree. tap scans the merged tree for click actions
 * whose labels hold the text and invokes the last match. Both depend on idle, which advances the
 * main looper in 50 ms steps, and waitFor polls a condition with idle for up to 30 seconds.
 */
package com.elrinix.planningcenteronline.songs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.jvm.functions.Function0;

/**
 * Test-side hands and eyes for Compose screens: the texts (and icon descriptions) the screen and
 * its dialogs and sheets show, and a tap on the element that shows a text, through its semantics
 * click action as accessibility services do.
 */
public final class ComposeScreen {

    /**
     * No instances; every member is static.
     */
    private ComposeScreen() {
    }

    /** Runs the main looper with the clock moving, so Compose draws its frames. */
    public static void idle() {
        // idleFor moves Robolectric's clock forward, so delayed tasks such as frame callbacks run,
        // not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, 30 seconds. Each pass idles first so the condition sees
        // the newest frame, checks it, fails through JUnit after the deadline, and sleeps 20 ms
        // between passes.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and polling continues; the deadline still ends
                // the wait.
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void waitForText(Activity activity, String text) {
        waitFor("\"" + text + "\" on the screen", () -> texts(activity).contains(text));
    }

    /**
     * The activity's own window comes first, then each dialog ShadowDialog lists that is still
     * showing; dismissed dialogs are skipped.
     */
    private static List<ViewRootForTest> roots(Activity activity) {
        List<ViewRootForTest> roots = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), roots);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), roots);
            }
        }
        return roots;
    }

    /**
     * Depth-first walk. A root that is found is still descended into, so nested roots are
     * collected too.
     */
    private static void collect(View view, List<ViewRootForTest> out) {
        if (view instanceof ViewRootForTest) {
            out.add((ViewRootForTest) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Text entries come first, then content descriptions; a node with neither gives an empty list.
     */
    private static List<String> labels(SemanticsNode node) {
        List<String> out = new ArrayList<>();
        List<AnnotatedString> text = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        if (text != null) {
            for (AnnotatedString s : text) {
                out.add(s.getText());
            }
        }
        List<String> descriptions = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getContentDescription());
        if (descriptions != null) {
            out.addAll(descriptions);
        }
        return out;
    }

    /** What the screen shows, top to bottom (texts and icon descriptions). */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        for (ViewRootForTest root : roots(activity)) {
            // Merging is off here, so each node's own labels are listed, in tree order.
            for (SemanticsNode node : SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), false, true)) {
                out.addAll(labels(node));
            }
        }
        return out;
    }

    /** Taps the element that shows the text (or icon description); the last one drawn wins. */
    public static void tap(Activity activity, String text) {
        AccessibilityAction<Function0<Boolean>> click = null;
        for (ViewRootForTest root : roots(activity)) {
            // Here merging is on, so a clickable node carries its children's texts, and a row
            // whose child shows the text matches itself. Later matches overwrite earlier ones, so
            // the last node of the last root wins.
            for (SemanticsNode node : SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), true, true)) {
                AccessibilityAction<Function0<Boolean>> action =
                        SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick());
                if (action != null && labels(node).contains(text)) {
                    click = action;
                }
            }
        }
        // With no match, the failure message lists everything the screen shows.
        assertNotNull("\"" + text + "\" cannot be tapped: " + texts(activity), click);
        // invoke runs the node's click lambda as an accessibility service would; idle then lets
        // the screen recompose.
        click.getAction().invoke();
        idle();
    }
}
