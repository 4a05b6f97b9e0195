/*
 * Sends the task's greeting text as a text message in the current service session; ConsultCallback
 * runs it two seconds after opening the service screen.
 */
package unnamed;

import com.qiyukf.unicorn.api.msg.MessageService;
import com.qiyukf.unicorn.api.msg.UnicornMessageBuilder;

public class GreetingSender implements Runnable {
    public final ConsultCallback callback;

    public GreetingSender(ConsultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        MessageService.sendMessage(UnicornMessageBuilder.buildTextMessage(
                UnicornMessageBuilder.getSessionId(), callback.task.greetingText));
    }
}
