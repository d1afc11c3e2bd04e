/*
 * Builds RelativeLayout and LinearLayout parameters from design-space values, scaling them through
 * DisplayUtils; both methods apply the same rules. The left margin scales by width and the top
 * margin by height even when uniform is set, and the right and bottom margins are 0.
 */
package app.pay.util;

import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class LayoutParamsFactory {

    public static RelativeLayout.LayoutParams createRelativeParams(int left, int top, int width,
            int height, boolean uniform) {
        int leftMargin = DisplayUtils.scaleWidth(left);
        int topMargin = DisplayUtils.scaleHeight(top);
        // Caller sentinels: -1 means WRAP_CONTENT and -2 means MATCH_PARENT, the reverse of those
        // constants' own values, so passing LayoutParams.MATCH_PARENT (-1) yields wrap content.
        // Any other size is scaled.
        if (width == -1) {
            width = LayoutParams.WRAP_CONTENT;
        } else if (width == -2) {
            width = LayoutParams.MATCH_PARENT;
        } else if (uniform) {
            width = DisplayUtils.scaleMin(width);
        } else {
            width = DisplayUtils.scaleWidth(width);
        }

        if (height == -1) {
            height = LayoutParams.WRAP_CONTENT;
        } else if (height == -2) {
            height = LayoutParams.MATCH_PARENT;
        } else if (uniform) {
            height = DisplayUtils.scaleMin(height);
        } else {
            height = DisplayUtils.scaleHeight(height);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(leftMargin, topMargin, 0, 0);
        return params;
    }

    public static LinearLayout.LayoutParams createLinearParams(int left, int top, int width,
            int height, boolean uniform) {
        int leftMargin = DisplayUtils.scaleWidth(left);
        int topMargin = DisplayUtils.scaleHeight(top);
        // Same sentinel and scaling rules as createRelativeParams.
        if (width == -1) {
            width = LayoutParams.WRAP_CONTENT;
        } else if (width == -2) {
            width = LayoutParams.MATCH_PARENT;
        } else if (uniform) {
            width = DisplayUtils.scaleMin(width);
        } else {
            width = DisplayUtils.scaleWidth(width);
        }
        if (height == -1) {
            height = LayoutParams.WRAP_CONTENT;
        } else if (height == -2) {
            height = LayoutParams.MATCH_PARENT;
        } else if (uniform) {
            height = DisplayUtils.scaleMin(height);
        } else {
            height = DisplayUtils.scaleHeight(height);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(leftMargin, topMargin, 0, 0);
        return params;
    }
}
