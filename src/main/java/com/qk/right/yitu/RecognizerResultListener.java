package com.qk.right.yitu;

/**
 * Result of a speech recognition: onSuccess gets the recognised subtitle segments
 * (a List of unnamed.Segment), onFail is called when the upload or the job fails.
 */
public interface RecognizerResultListener {
    void onSuccess(Object result);

    void onFail();
}
