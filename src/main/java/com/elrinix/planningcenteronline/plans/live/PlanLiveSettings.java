/*
 * Turns stored live-view options into a redirect parameter for one plan's live page. Subclasses
 * supply the storage through the abstract setters and getters. buildRedirectQuery reads the theme,
 * layout and countdown codes, maps each known code to a query pair, and URL-encodes the joined
 * pairs as a single value.
 */
package com.elrinix.planningcenteronline.plans.live;

import android.content.Context;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class PlanLiveSettings {
    public abstract void setCountdown(Context uiContext, int countdown);

    public abstract void setLayout(Context uiContext, int layout);

    public abstract void setTheme(Context uiContext, int theme);

    protected abstract int getCountdown(Context uiContext);

    protected abstract int getLayout(Context uiContext);

    protected abstract int getTheme(Context uiContext);

    protected abstract boolean isLiveSupported(Context uiContext);

    public abstract void setUseNewLive(Context uiContext, boolean useNewLive);

    /**
     * Example: plan 42 with theme 1, layout 1 and countdown 2, when supported, yields
     * &redirect_to=services/live/42? followed by the encoded form of
     * version=3&mobile_app=1&toolbar_enabled=0&theme=dark&layout=countdown&countdown=service&. In
     * that form each = becomes %3D and each & becomes %26, including the trailing one.
     */
    public String buildRedirectQuery(Context uiContext, int planId) {
        StringBuilder sb = new StringBuilder();
        // amps here since we'll be appending to url
        sb.append("&redirect_to=services/live/");
        sb.append(planId);
        sb.append("?");

        // amps here is for the query params we will put in an encoded string
        StringBuilder qsb = new StringBuilder();

        // The version, app and toolbar flags and the theme are sent only when both checks pass;
        // otherwise the query carries only layout and countdown.
        if (isLiveSupported(uiContext) && AndroidRuntimeUtils.isSupportedVersion()) {
            qsb.append("version=3&");
            qsb.append("mobile_app=1&");
            qsb.append("toolbar_enabled=0&");
            // Any theme code other than 1 gives the light theme.
            switch (getTheme(uiContext)) {
                case 0:
                    qsb.append("theme=light&");
                    break;
                case 1:
                    qsb.append("theme=dark&");
                    break;
                default:
                    qsb.append("theme=light&");
            }
        }

        // Codes outside 0 to 4 add no layout pair. Code 0 picks normal on tablets and mobile
        // elsewhere, using the tablet boolean resource. Note that 2 maps to countdown_third and 3
        // to normal_third.
        switch (getLayout(uiContext)) {
            case 0: // device default
                if (uiContext.getResources().getBoolean(R.bool.tablet)) {
                    qsb.append("layout=normal&");
                } else {
                    qsb.append("layout=mobile&");
                }
                break;
            case 1:
                qsb.append("layout=countdown&");
                break;
            case 3:
                qsb.append("layout=normal_third&");
                break;
            case 2:
                qsb.append("layout=countdown_third&");
                break;
            case 4:
                qsb.append("layout=overview&");
                break;
            default: // do nothing
                break;
        }

        // Unknown countdown codes add no pair. If no pair was added anywhere, the result ends
        // right after the question mark.
        switch (getCountdown(uiContext)) {
            case 0:
                qsb.append("countdown=item_end&");
                break;
            case 1:
                qsb.append("countdown=item_adjusted&");
                break;
            case 2:
                qsb.append("countdown=service&");
                break;
            default: // do nothing
                break;
        }

        String encQuery = null;
        try {
            // Encoding the whole string keeps its & and = from being read as separate parameters
            // of the outer URL.
            encQuery = URLEncoder.encode(qsb.toString(), "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            // Should never happen ...
        }

        if (encQuery != null) {
            sb.append(encQuery);
        }

        return sb.toString();
    }
}
