// Stand-in for the Alibaba real-person auth SDK's result (com.alibaba.security.realidentity.ALRealIdentityResult).
package com.alibaba.security.realidentity;

public enum ALRealIdentityResult {
    AUDIT_PASS(1), AUDIT_FAIL(2), AUDIT_NOT(-1);

    public int audit;

    ALRealIdentityResult(int audit) {
        this.audit = audit;
    }
}
