/*
 * Callback contract for an asynchronous API call: onFailure and onSuccess report the outcome with
 * the response code and headers, while the two progress methods report bytes transferred against
 * the total, with done marking completion.
 */
package com.qk.right.yitu;

import java.util.List;
import java.util.Map;

public interface ApiCallback<T> {

    void onFailure(ApiException exception, int responseCode, Map<String, List<String>> responseHeaders);

    void onSuccess(T result, int responseCode, Map<String, List<String>> responseHeaders);

    void onUploadProgress(long currentSize, long totalSize, boolean done);

    void onDownloadProgress(long currentSize, long totalSize, boolean done);
}
