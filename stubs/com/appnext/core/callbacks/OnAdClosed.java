// Stand-in for com.appnext.core.callbacks.OnAdClosed: holds only the members this project calls.
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
