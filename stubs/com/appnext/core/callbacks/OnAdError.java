// Stand-in for com.appnext.core.callbacks.OnAdError: holds only the members this project calls.
package com.appnext.core.callbacks;

public interface OnAdError {
    void adError(String error);
}
