// Stand-in for the Aliyun number-auth SDK's valid-data helper (com.mobile.auth.gatewayauth.utils.ValidDataUtils):
// a fresh random value that ties a pre-login result to this run.
package com.mobile.auth.gatewayauth.utils;

import java.util.UUID;

public class ValidDataUtils {

    public static String getValidData() {
        return UUID.randomUUID().toString();
    }
}
