/*
 * Shows long totals, such as byte counts, on a ProgressBar whose int max cannot hold them.
 * initProgress must be called first: it shrinks the total with scaleToInt, sets that as the max
 * and keeps the divisor in the view tag for later setProgress calls.
 */
package app.download.controller;

import android.os.Build;
import android.widget.ProgressBar;

public class ProgressBarUtils {
    public static void setProgress(ProgressBar bar, long progress) {
        setProgressAnimated(bar, progress, true);
    }

    public static void setProgressAnimated(ProgressBar bar, long progress, boolean animate) {
        // 未初始化时Tag中没有缩放比例，直接返回
        if (bar.getTag() == null) return;
        int truly = (int) (progress / (int) bar.getTag());
        // The animate flag only exists from API 24, so older devices jump straight to the value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bar.setProgress(truly, animate);
        } else {
            bar.setProgress(truly);
        }
    }

    public static void initProgress(ProgressBar bar, long progress, long total) {
        initProgressAnimated(bar, progress, total, true);
    }

    public static void initProgressAnimated(ProgressBar bar, long progress, long total, boolean animate) {
        // Example: a total of 3,000,000,000 scales to 300,000,000 with ratio 10, so progress
        // 1,500,000,000 shows as 150,000,000.
        int scale = scaleToInt(total);
        // Tag保存总长度与Max值之间的缩放比例
        final int ratio = scale == 0 ? 1 : (int) (total / scale);
        bar.setTag(ratio);
        int truly = (int) (progress / ratio);
        bar.setMax(scale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bar.setProgress(truly, animate);
        } else {
            bar.setProgress(truly);
        }
    }

    public static int percentOf(long consume, long total) {
        int val = (int) (consume * 100 / total);
        return val > 100 ? 100 : val;
    }

    /**
     * Divides the number down until it fits in an int.
     */
    public static int scaleToInt(long num) {
        if (num <= Integer.MAX_VALUE) {
            return (int) num;
        } else {
            // The divisor grows fivefold per pass: 10, then 50, then 250.
            int mod = 10;
            while (Integer.MAX_VALUE < num) {
                num /= mod;
                mod *= 5;
            }
            return (int) num;
        }
    }
}
