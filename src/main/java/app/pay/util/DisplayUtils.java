/*
 * Scales sizes from the 1920×1080 design layout to the real screen. The screen dimensions are
 * static and stay 0 until initScreenSize runs, so every scale result is 0 before that call.
 */
package app.pay.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public static int screenWidth;
    public static int screenHeight;
    
    public static int scaleWidth(int value) {
        // Integer math truncates: on a 1280-wide screen, scaleWidth(100) = 128000 / 1920 = 66.
        return value * screenWidth / ApiUrls.designWidth;
    }

    public static void initScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Reported heights of 672 and 1008 are snapped to 720 and 1080 before any scaling.
        if (screenHeight == 672) {
            screenHeight = 720;
        } else if (screenHeight == 1008) {
            screenHeight = 1080;
        }
    }

    public static int scaleHeight(int value) {
        return value * screenHeight / ApiUrls.designHeight;
    }

    public static int scaleMin(int value) {
        int min = Math.min(screenWidth, screenHeight);
        return value * min / Math.min(ApiUrls.designWidth, ApiUrls.designHeight);
    }
}
