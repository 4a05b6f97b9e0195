// Stand-in for the legacy WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq; Maven Central
// serves only the newer com.tencent.mm.opensdk package).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** The command type (1 auth, 2 send message, 5 pay). */
    public abstract int getType();
}
