// Stand-in for com.appnext.core.callbacks.OnVideoEnded: holds only the members this project calls.
package com.appnext.core.callbacks;

public interface OnVideoEnded {
    void videoEnded();
}
