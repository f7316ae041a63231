// Stand-in for com.google.android.play.core.tasks.Task (Play Core), shrunk name d_2: a completed task.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

// Listeners get the result or the failure on the main looper, as Play's tasks deliver them.
public class d_2<TResult> {
    private final TResult result;
    private final Exception exception;

    public d_2(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** addOnSuccessListener */
    public d_2<TResult> a(c<? super TResult> listener) {
        if (exception == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        }
        return this;
    }

    /** addOnFailureListener */
    public d_2<TResult> a(b listener) {
        if (exception != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(exception));
        }
        return this;
    }
}
