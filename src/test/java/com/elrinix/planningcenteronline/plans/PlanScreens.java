package com.elrinix.planningcenteronline.plans;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import com.elrinix.planningcenteronline.App;
import com.google.android.material.navigation.NavigationBarView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Test hands for the plans screens: tabs, the plan actions popup, text dialogs. */
public final class PlanScreens {

    private PlanScreens() {
    }

    /** Taps a bottom tab of the home screen (0 My Schedule, 1 Plans, ...). */
    public static List<String> showTab(Activity home, int index) {
        NavigationBarView nav = App.findView(home.getWindow().getDecorView(), NavigationBarView.class);
        try {
            App.waitFor("the home screen's tabs", 15_000, () -> nav.getMenu().size() > index);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; the screen shows " + App.texts(home));
        }
        nav.setSelectedItemId(nav.getMenu().getItem(index).getItemId());
        App.idle();
        return App.settle(home, 15_000);
    }

    /** Plans tab, then the service type, then the plan, as a user taps them. */
    public static List<String> openPlan(Activity home, String serviceType, String planTitle) {
        showTab(home, 1);
        App.tapText(home, serviceType);
        App.settle(home, 15_000);
        App.tapText(home, planTitle);
        return App.settle(home, 15_000);
    }

    /** Picks the titled entry of the popup menu that is showing (appcompat's PopupMenu). */
    public static void choosePopupItem(String title) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup menu is showing", popup != null && popup.isShowing());
        ListView list = App.findView(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MenuItem && title.contentEquals(((MenuItem) item).getTitle())) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                App.idle();
                return;
            }
        }
        throw new AssertionError("\"" + title + "\" is not in the popup: " + App.texts(popup.getContentView()));
    }

    /** Types into the text field of the dialog on top and presses its button. */
    public static void answerDialog(String text, int whichButton) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog is showing", dialog != null && dialog.isShowing());
        if (text != null) {
            App.findView(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        }
        App.tap(((AlertDialog) dialog).getButton(whichButton));
        App.idle();
    }
}
