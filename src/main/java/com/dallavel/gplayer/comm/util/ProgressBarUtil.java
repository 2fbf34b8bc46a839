/*
 * Shows long progress values on a ProgressBar, whose range is int, by scaling them down.
 * setProgressWithTotal must run first: it sets max to the scaled total and stores the divisor in
 * the bar's tag for setProgress to reuse, and a bar with no tag ignores setProgress.
 */
package com.dallavel.gplayer.comm.util;

import android.os.Build;
import android.widget.ProgressBar;

public class ProgressBarUtil {
    public static void setProgress(ProgressBar target, long progress) {
        setProgressAnimated(target, progress, true);
    }

    public static void setProgressAnimated(ProgressBar target, long progress, boolean animated) {
        if (target.getTag() == null)
            return;
        // The tag must hold an Integer set by setProgressWithTotal; any other tag type makes this
        // cast throw.
        int progressValue = (int) (progress / (int) target.getTag());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            target.setProgress(progressValue, animated);
        } else {
            target.setProgress(progressValue);
        }
    }

    public static void setProgressWithTotal(ProgressBar target, long value, long total) {
        setProgressWithTotalAnimated(target, value, total, true);
    }

    public static void setProgressWithTotalAnimated(ProgressBar target, long value, long total, boolean animated) {
        int totalValue = scaleToInt(total);
        // A scaled total of 0 gives divisor 1 instead of dividing by zero.
        int progress = (int) ((totalValue == 0) ? 1 : (total / totalValue));
        target.setTag(progress);
        progress = (int) (value / progress);
        target.setMax(totalValue);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            target.setProgress(progress, animated);
        } else {
            target.setProgress(progress);
        }

    }

    /**
     * Divides by 10, then 50, 250 and so on until the value fits. Example: 3,000,000,000 becomes
     * 300,000,000 in one pass, so the divisor stored is 10.
     */
    private static int scaleToInt(long total) {
        if (total <= Integer.MAX_VALUE)
            return (int) total;
        long mtotal = total;
        int scale = 10;
        while (mtotal > Integer.MAX_VALUE) {
            mtotal /= scale;
            scale *= 5;
        }
        return (int) mtotal;

    }
}
