// Stand-in for Google Play services Tasks: told when a task completes (stubs/, see README).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}
