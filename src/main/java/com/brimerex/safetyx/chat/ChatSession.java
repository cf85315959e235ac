/*
 * Serializable bean for one chat session, tied by annotations to the esim_session table with one
 * column per field. Accessors pass values through unchanged, with no validation of ids, type or
 * owner.
 */
package com.brimerex.safetyx.chat;

import com.elrator.core.annotation.sqlite.Id;
import com.elrator.core.annotation.sqlite.Property;
import com.elrator.core.annotation.sqlite.Table;

import java.io.Serializable;

@Table(name = "esim_session")
public class ChatSession implements Serializable {

    /**
     * The key is a String here, while ChatMessage keeps its imSessionId as an int.
     */
    @Id(column = "imsessionId")
    private String imsessionId;
    /**
     * imsessionType is an int code; its values are not defined in this class.
     */
    @Property(column = "imsessionType")
    private int imsessionType;
    /**
     * ownerId is an int and reads 0 when never set.
     */
    @Property(column = "ownerId")
    private int ownerId;
    @Property(column = "imsessionMd5")
    private String imsessionMd5;
    @Property(column = "titleCaption")
    private String titleCaption;
    @Property(column = "imDescription")
    private String imDescription;
    @Property(column = "heads")
    private String heads;
    /**
     * createtime is a plain String, as in ChatMessage, so any ordering by time depends on the text
     * format the caller stores.
     */
    @Property(column = "createtime")
    private String createtime;

    public String getImsessionId() {
        return imsessionId;
    }

    public void setImsessionId(String imsessionId) {
        this.imsessionId = imsessionId;
    }

    public int getImsessionType() {
        return imsessionType;
    }

    public void setImsessionType(int imsessionType) {
        this.imsessionType = imsessionType;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getImsessionMd5() {
        return imsessionMd5;
    }

    public void setImsessionMd5(String imsessionMd5) {
        this.imsessionMd5 = imsessionMd5;
    }

    public String getTitleCaption() {
        return titleCaption;
    }

    public void setTitleCaption(String titleCaption) {
        this.titleCaption = titleCaption;
    }

    public String getImDescription() {
        return imDescription;
    }

    public void setImDescription(String imDescription) {
        this.imDescription = imDescription;
    }

    public String getHeads() {
        return heads;
    }

    public void setHeads(String heads) {
        this.heads = heads;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

}
