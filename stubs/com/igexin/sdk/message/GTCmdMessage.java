// Stand-in for the GeTui push SDK's command result message (com.igexin.sdk.message.GTCmdMessage).
package com.igexin.sdk.message;

public class GTCmdMessage {
    public int action;

    @Override
    public String toString() {
        return "GTCmdMessage{action=" + action + "}";
    }
}
