// Stand-in for com.google.android.gms.tasks.OnFailureListener: holds only the members this project calls.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
