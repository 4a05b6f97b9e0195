/*
 * Holds one name and value; a null name or value becomes the empty string, so the getters never
 * return null.
 */
package com.qk.right.yitu;

/**
 * 一个请求参数（名称与值），用于 Authentication 把认证参数加到查询参数中
 */
public class Pair {

    public final String name;
    public final String value;

    public Pair(String name, String value) {
        this.name = name == null ? "" : name;
        this.value = value == null ? "" : value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
