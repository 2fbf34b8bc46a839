// Stand-in for com.appnext.core.callbacks.OnAdLoaded: holds only the members this project calls.
package com.appnext.core.callbacks;

public interface OnAdLoaded {
    void adLoaded(String bannerId);
}
