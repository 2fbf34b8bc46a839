// Stand-in for acr.browser.lightning.b.j: holds only the members this project calls; it does nothing.
package acr.browser.lightning.b;

import android.app.Application;

import stubs.StubContext;

public class j {

    public j() {
    }

    /** No-op. */
    public void a(Application application) {
        StubContext.set(application);
    }
}
