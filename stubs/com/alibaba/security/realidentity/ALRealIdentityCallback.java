// Stand-in for the Alibaba real-person auth SDK's callback (com.alibaba.security.realidentity.ALRealIdentityCallback).
package com.alibaba.security.realidentity;

public interface ALRealIdentityCallback {
    void onAuditResult(ALRealIdentityResult result, String token);
}
