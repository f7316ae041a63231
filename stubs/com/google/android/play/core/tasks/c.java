// Stand-in for com.google.android.play.core.tasks.OnSuccessListener (Play Core), shrunk name c.
package com.google.android.play.core.tasks;

public interface c<TResult> {
    void onSuccess(TResult result);
}
