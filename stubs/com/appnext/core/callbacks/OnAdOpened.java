// Stand-in for com.appnext.core.callbacks.OnAdOpened: holds only the members this project calls.
package com.appnext.core.callbacks;

public interface OnAdOpened {
    void adOpened();
}
