// Stand-in for com.google.android.gms.tasks.OnCompleteListener: holds only the members this project calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
