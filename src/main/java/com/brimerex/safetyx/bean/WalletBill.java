/*
 * Mutable holder for one wallet log line, read and written only through plain getters and setters.
 * The Javadoc lists the field types, but lgAddTimeBack is outside that list, and no code here
 * derives it from lgAddTime or ties the two together.
 */
package com.brimerex.safetyx.bean;

/**
 * lgDesc ：日志描述；string
 * lgAddTime ：操作时间；string
 * lgAvAmount ：可用金额；float
 * lgFreezeAmount ：冻结金额；string
 * lgType ：类别；string
 * lgUserId ：操作人ID；int
 * lgUserName ：操作人名称；string
 * orderSn ：交易号；string
 *
 */
public class WalletBill {
    private String lgAddTimeBack;
    private String lgDesc;
    private String orderSn;
    private String lgUserName;
    /**
     * Only the available amount is numeric, as a float; the frozen amount and type are strings, so
     * comparing or summing amounts means parsing lgFreezeAmount first. A float keeps only about
     * seven significant digits, so larger values lose their low digits.
     */
    private float lgAvAmount;
    private String lgType;
    private String lgAddTime;
    private String lgFreezeAmount;
    /**
     * Stays 0 until setLgUserId is called, as no default is assigned.
     */
    private int lgUserId;
    public String getLgAddTimeBack() {
        return lgAddTimeBack;
    }

    public void setLgAddTimeBack(String lgAddTimeBack) {
        this.lgAddTimeBack = lgAddTimeBack;
    }

    public String getLgFreezeAmount() {
        return lgFreezeAmount;
    }

    public void setLgFreezeAmount(String lgFreezeAmount) {
        this.lgFreezeAmount = lgFreezeAmount;
    }

    public int getLgUserId() {
        return lgUserId;
    }

    public void setLgUserId(int lgUserId) {
        this.lgUserId = lgUserId;
    }

    public String getLgDesc() {
        return lgDesc;
    }

    public void setLgDesc(String lgDesc) {
        this.lgDesc = lgDesc;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public String getLgUserName() {
        return lgUserName;
    }

    public void setLgUserName(String lgUserName) {
        this.lgUserName = lgUserName;
    }

    public float getLgAvAmount() {
        return lgAvAmount;
    }

    public void setLgAvAmount(float lgAvAmount) {
        this.lgAvAmount = lgAvAmount;
    }

    public String getLgType() {
        return lgType;
    }

    public void setLgType(String lgType) {
        this.lgType = lgType;
    }

    public String getLgAddTime() {
        return lgAddTime;
    }

    public void setLgAddTime(String lgAddTime) {
        this.lgAddTime = lgAddTime;
    }

}
