/*
 * Hosts a confirmation dialog for the plan URL in the view_plan_url extra and, if the user
 * accepts, opens that URL in another app. The dialog fragment calls back through its listener
 * interface. openPlanInBrowser builds a chooser from the ACTION_VIEW handlers other than this
 * package, and onCancel just closes. Both paths finish the activity.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elrinix.PlanningCenter.R;

import java.util.ArrayList;
import java.util.List;

public class ShowPlanInBrowserConfirmationActivity extends AppCompatActivity implements
        ShowPlanInBrowserConfirmationFragment.ShowPlanInBrowserConfirmationDialogListener
{

    public static final String TAG = "ShowPlanInBrowserConfirmationActivity";

    /*
     * ShowPlanInBrowserConfirmationDialogListener Implementation
     */

    @Override
    public void openPlanInBrowser(String planUrl) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(planUrl));
        // Don't allow user to open this app again
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(browserIntent, 0);
        // This package is left out so the link can't loop back into this app; for example, if two
        // browsers and this app all match, two targeted intents remain.
        String excludedPackageName = getPackageName();
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        for (ResolveInfo resInfo : resInfos) {
            String packageName = resInfo.activityInfo.packageName;
            if (!excludedPackageName.equals(packageName)) {
                Intent targetedShareIntent = new Intent(Intent.ACTION_VIEW);
                targetedShareIntent.setData(Uri.parse(planUrl));
                targetedShareIntent.setPackage(packageName);
                targetedShareIntents.add(targetedShareIntent);
            }
        }
        if (targetedShareIntents.size() > 0)
        {
            // The first targeted intent becomes the chooser's main target and is removed from the
            // list, so the rest go into EXTRA_INITIAL_INTENTS without a duplicate.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Open plan with");
            if (targetedShareIntents.size() > 0)
            {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
            }
            startActivity(chooserIntent);

        } else {
            Toast.makeText(this, "No app found", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    public void onCancel() {
        finish();
    }

    /*
     * Activity Lifecycle methods
     */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_show_plan_in_browser_confirmation);

        String viewPlanUrl = getIntent().getStringExtra("view_plan_url");
        // Without the URL there is nothing to confirm, so the activity closes without showing a
        // dialog.
        if (viewPlanUrl == null) {
            Log.w(TAG,"Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }
        // On recreation the fragment manager restores the dialog already shown, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            ShowPlanInBrowserConfirmationFragment.newInstance(viewPlanUrl).show(getSupportFragmentManager(),ShowPlanInBrowserConfirmationFragment.TAG);
        }
    }
}
