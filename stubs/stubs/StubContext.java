// Helper shared by the stand-ins in this folder (not a stand-in itself): keeps the application context of the first Context any stand-in receives.
package stubs;

import android.content.Context;

public final class StubContext {
    private static volatile Context appContext;

    private StubContext() {
    }

    /** Keeps the application context of the first non-null context; later calls change nothing. */
    public static void set(Context context) {
        if (appContext == null && context != null) {
            synchronized (StubContext.class) {
                if (appContext == null) {
                    Context app = context.getApplicationContext();
                    appContext = app != null ? app : context;
                }
            }
        }
    }

    /** The kept context, or null while no stand-in has received one. */
    public static Context get() {
        return appContext;
    }
}
