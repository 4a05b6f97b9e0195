/*
 * Declares native getters for HTTP key and IV strings and other codes, loading the QKJni library
 * when the class initializes.
 */
package com.qk.jni;

public class QKJni {

    public native String getKeyOfHttp();

    public native String getIvOfHttp();

    public native int getCodeOfBMP();

    public native String getCodeOfDes();

    static {
        System.loadLibrary("QKJni");
    }

}
