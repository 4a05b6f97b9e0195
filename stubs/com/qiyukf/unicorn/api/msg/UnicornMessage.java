// Stand-in for the Qiyu customer-service SDK's message type (com.qiyukf.unicorn.api.msg.UnicornMessage).
package com.qiyukf.unicorn.api.msg;

public class UnicornMessage {
    public final String sessionId;
    public final String content;

    public UnicornMessage(String sessionId, String content) {
        this.sessionId = sessionId;
        this.content = content;
    }
}
