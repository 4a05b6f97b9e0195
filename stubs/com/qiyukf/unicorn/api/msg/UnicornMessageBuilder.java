// Stand-in for the Qiyu customer-service SDK's message builder (com.qiyukf.unicorn.api.msg.UnicornMessageBuilder).
// Without the Qiyu service there is no open session, so the session id is empty.
package com.qiyukf.unicorn.api.msg;

public class UnicornMessageBuilder {

    public static String getSessionId() {
        return "";
    }

    public static UnicornMessage buildTextMessage(String sessionId, String text) {
        return new UnicornMessage(sessionId, text);
    }
}
