package com.qk.right.yitu;

public enum OAuthFlow {
    /**
     * Oauth FLOW accessCode
     */
    accessCode,
    /**
     * Oauth flow implicit
     */
    implicit,
    /**
     * Oauth flow password
     */
    password,
    /**
     * Oauth flow application
     */
    application;
}
