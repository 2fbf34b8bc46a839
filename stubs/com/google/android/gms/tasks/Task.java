// Stand-in for com.google.android.gms.tasks.Task: holds only the members this project calls; a task that has already completed successfully.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    /** A task that has completed successfully. */
    public Task() {
    }

    public boolean isSuccessful() {
        return true;
    }

    /** Never called back: the task was not canceled. */
    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return this;
    }

    /** Never called back: the task did not fail. */
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }

    /** The task is complete, so the listener is called on the main thread. */
    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
