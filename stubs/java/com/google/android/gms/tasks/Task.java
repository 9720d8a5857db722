package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' com.google.android.gms.tasks.Task
 * (play-services-tasks; comes with Firebase, whose servers can't be reached here): the result of
 * an asynchronous operation. Listeners run on the main thread, as in the library.
 */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
