package com.qk.right.yitu;

/**
 * 分发与全局配置
 *
 */
public class Configuration {

    /**
     * 默认API接口
     *
     */
    public static ApiClient defaultApiClient = new ApiClient();

    /**
     * @return the defaultApiClient
     */
    public static ApiClient getDefaultApiClient() {
        return defaultApiClient;
    }

    /**
     * @param defaultApiClient the defaultApiClient to set
     */
    public static void setDefaultApiClient(ApiClient defaultApiClient) {
        Configuration.defaultApiClient = defaultApiClient;
    }

}
