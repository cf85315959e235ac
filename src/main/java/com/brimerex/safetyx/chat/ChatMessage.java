/*
 * Serializable bean for one chat message, tied by annotations to the esim_message table with one
 * column per field; column names match the field names exactly, including the mixed camelCase and
 * underscore forms. Getters and setters only copy values, so nothing here checks the session id,
 * type or content.
 */
package com.brimerex.safetyx.chat;

import com.elrator.core.annotation.sqlite.Id;
import com.elrator.core.annotation.sqlite.Property;
import com.elrator.core.annotation.sqlite.Table;

import java.io.Serializable;

@Table(name = "esim_message")
public class ChatMessage implements Serializable {

    @Id(column = "messageId")
    private int messageId;
    @Property(column = "senderId")
    private int senderId;
    @Property(column = "sender_name")
    private String sender_name;
    @Property(column = "sender_mobile")
    private String sender_mobile;
    /**
     * Held as an int, whereas ChatSession stores its session id as a String, so joining a message
     * to its session needs a conversion between the two.
     */
    @Property(column = "imSessionId")
    private int imSessionId;
    @Property(column = "messageType")
    private int messageType;
    /**
     * Kept as a separate string next to imContent; nothing in this class decodes imContent with
     * it.
     */
    @Property(column = "imCharset")
    private String imCharset;
    @Property(column = "imContent")
    private String imContent;
    @Property(column = "createtime")
    private String createtime;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public int getImSessionId() {
        return imSessionId;
    }

    public void setImSessionId(int imSessionId) {
        this.imSessionId = imSessionId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getImCharset() {
        return imCharset;
    }

    public void setImCharset(String imCharset) {
        this.imCharset = imCharset;
    }

    public String getImContent() {
        return imContent;
    }

    public void setImContent(String imContent) {
        this.imContent = imContent;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getSender_mobile() {
        return sender_mobile;
    }

    public void setSender_mobile(String sender_mobile) {
        this.sender_mobile = sender_mobile;
    }
}
