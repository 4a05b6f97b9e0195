// Stand-in for the Qiyu customer-service SDK's message service (com.qiyukf.unicorn.api.msg.MessageService).
// Without the Qiyu service no message can be sent.
package com.qiyukf.unicorn.api.msg;

import android.util.Log;

public class MessageService {

    public static boolean sendMessage(UnicornMessage message) {
        Log.i("MessageService", "sendMessage: Qiyu customer service is not available, not sent: "
                + (message == null ? null : message.content));
        return false;
    }
}
