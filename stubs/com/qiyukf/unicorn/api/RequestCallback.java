// Stand-in for the Qiyu customer-service SDK's request callback (com.qiyukf.unicorn.api.RequestCallback).
package com.qiyukf.unicorn.api;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
