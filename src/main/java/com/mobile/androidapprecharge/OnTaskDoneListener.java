/*
 * Receives a request's outcome: onTaskDone with the response text, or onError.
 */
package com.mobile.androidapprecharge;

public interface OnTaskDoneListener {
    void onTaskDone(String response);

    void onError();
}
