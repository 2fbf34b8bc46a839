// Stand-in for top.jaylin.mvparch.Logger: holds only the members this project calls; each one just prints to the Android log.
package top.jaylin.mvparch;

import android.util.Log;

/**
 * Uses one tag; logError and logThrowable write errors with stack traces, the rest debug lines.
 */
public final class Logger {
    private static final String TAG = "Logger";

    public static boolean isShowF;

    private Logger() {
    }

    public static void log(Object msg) {
        if (msg instanceof Throwable) {
            Log.d(TAG, String.valueOf(msg), (Throwable) msg);
        } else {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logFlag(boolean flag) {
        Log.d(TAG, String.valueOf(flag));
    }

    public static void logError(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logThrowable(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
