// Plain stand-in for Google Play services' tasks OnCompleteListener, needing no device services.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
