// Stand-in for Google Play services' Task: only already-completed tasks exist here, so a success
// listener added to a successful task is called at once.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;

    private Task(TResult result) {
        this.result = result;
    }

    public static <T> Task<T> completed(T result) {
        return new Task<>(result);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        // Runs inline; Play services posts it to the main thread.
        listener.onSuccess(result);
        return this;
    }
}
