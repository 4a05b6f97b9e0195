// Stand-in for the GeTui push SDK's notification message (com.igexin.sdk.message.GTNotificationMessage).
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private String appid;
    private String taskId;
    private String messageId;
    private String pkgName;
    private String clientId;
    private String title;
    private String content;

    public GTNotificationMessage(String appid, String taskId, String messageId, String pkgName, String clientId, String title, String content) {
        this.appid = appid;
        this.taskId = taskId;
        this.messageId = messageId;
        this.pkgName = pkgName;
        this.clientId = clientId;
        this.title = title;
        this.content = content;
    }

    public String getAppid() {
        return appid;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
