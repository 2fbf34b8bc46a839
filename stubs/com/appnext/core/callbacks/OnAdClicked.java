// Stand-in for com.appnext.core.callbacks.OnAdClicked: holds only the members this project calls.
package com.appnext.core.callbacks;

public interface OnAdClicked {
    void adClicked();
}
