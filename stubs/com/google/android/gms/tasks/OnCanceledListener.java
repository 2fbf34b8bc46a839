// Stand-in for com.google.android.gms.tasks.OnCanceledListener: holds only the members this project calls.
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
