/*
 * Builds long-duration toasts whose text is a default message, optionally followed by a custom
 * detail, and shows them either at the default position or at a given gravity.
 */
package com.elrinix.pco.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Utils for showing simple toast alerts
 */
public class UserAlertUtils {

    private static Toast makeToast(Context ctx, String defaultMsg, String customMsg) {
        StringBuilder sb = new StringBuilder();
        sb.append(defaultMsg);
        // Text becomes "Upload failed: timeout" for those two parts. A null custom message leaves
        // only the default.
        if (customMsg != null) sb.append(": " + customMsg);
        return Toast.makeText(ctx, sb.toString(), Toast.LENGTH_LONG);
    }

    public static void showAlert(Context ctx, String defaultMsg, String customMsg) {
        makeToast(ctx, defaultMsg, customMsg).show();
    }

    /**
     * Gravity and the two offsets are applied before show().
     */
    public static void showAlertWithGravity(Context ctx, String defaultMsg, String customMsg, int gravity, int horizontalOffset, int verticleOffset) {
        Toast toast = makeToast(ctx, defaultMsg, customMsg);
        toast.setGravity(gravity, horizontalOffset, verticleOffset);
        toast.show();
    }
}
