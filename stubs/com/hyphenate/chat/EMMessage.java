/*
 * Stand-in for the Hyphenate (Easemob) chat SDK 3.x (com.hyphenate.chat; the served 3.9.2 carries native
 * libraries that cannot load here, and there is no chat server): a text message between two users,
 * with its direction (sent or received), its status and its time.
 */
package com.hyphenate.chat;

import java.util.UUID;

public class EMMessage {

    public enum Direct { SEND, RECEIVE }

    public enum Status { CREATE, INPROGRESS, SUCCESS, FAIL }

    private final String msgId;
    private final EMTextMessageBody body;
    private final Direct direct;
    private final long msgTime;
    private String from;
    private String to;
    private Status status = Status.CREATE;

    private EMMessage(String msgId, Direct direct, EMTextMessageBody body, long msgTime) {
        this.msgId = msgId;
        this.direct = direct;
        this.body = body;
        this.msgTime = msgTime;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage message = new EMMessage(UUID.randomUUID().toString(), Direct.SEND,
                new EMTextMessageBody(content), System.currentTimeMillis());
        message.to = username;
        return message;
    }

    /** The copy that reaches the receiver. */
    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage(msgId, Direct.RECEIVE, body, msgTime);
        copy.from = from;
        copy.to = to;
        copy.status = Status.SUCCESS;
        return copy;
    }

    public String getMsgId() {
        return msgId;
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    public Direct direct() {
        return direct;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public Status status() {
        return status;
    }

    void setStatus(Status status) {
        this.status = status;
    }
}
