// Stand-in for the monitoring host's MsgContent: one message board entry (name, title, text).
package com.adventnet.me.opmanager.message.cache.beans;

public class MsgContent {

    private final String msgName;
    private String msgTitle;
    private String msgContent;

    public MsgContent(String msgName, String msgTitle, String msgContent) {
        this.msgName = msgName;
        this.msgTitle = msgTitle;
        this.msgContent = msgContent;
    }

    public String getMsgName() {
        return msgName;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }
}
