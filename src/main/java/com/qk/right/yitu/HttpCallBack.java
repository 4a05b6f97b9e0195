package com.qk.right.yitu;

import java.util.List;
import java.util.Map;

public interface HttpCallBack<T> {

    /**
     * This is called when the API call was successful.
     *
     * @param result          The result deserialized into the given Java type
     * @param statusCode      The HTTP status code
     * @param responseHeaders A {@link java.util.Map} of headers returned by the server
     */
    void onSuccess(T result, int statusCode, Map<String, List<String>> responseHeaders);


    /**
     * This is called when the API call fails.
     *
     * @param e               The exception causing the failure
     * @param statusCode      Status code of the response if one exists. 0 otherwise.
     * @param responseHeaders A {@link java.util.Map} of headers returned by the server
     */
    void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders);

}
