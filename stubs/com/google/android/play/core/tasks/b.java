// Stand-in for com.google.android.play.core.tasks.OnFailureListener (Play Core), shrunk name b.
package com.google.android.play.core.tasks;

public interface b {
    void onFailure(Exception e);
}
