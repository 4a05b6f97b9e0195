package com.qk.right.yitu;

import java.util.List;
import java.util.Map;

/**
 * HTTP请求时身份认证接口
 */
public interface Authentication {
    /**
     * 把验证过的参数应用到Http请求时
     *
     * @param headerParams 用于Http请求的头部参数
     */
    public void applyToParams(List<Pair> queryParams, Map<String, String> headerParams);
}
