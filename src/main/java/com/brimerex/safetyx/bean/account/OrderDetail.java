/*
 * Mutable holder for one labelled line of detail: a label and value pair with optional description
 * and extra text, an amount, a kind code, a region and a channel. Setters and getters pass values
 * through unchanged.
 */
package com.brimerex.safetyx.bean.account;

public class OrderDetail {

    private String label; //!< 标题
    private String value; //!< 值
    private String description; //!< 描述信息
    private String extra;//!< 额外信息
    /**
     * Kept as a double, so decimal prices are not exact in binary.
     */
    private double amount;//!< 价格
    /**
     * Starts at -1, not 0, so a detail whose kind was never set reads -1 and stays apart from any
     * kind 0.
     */
    private int kind = -1;//!< 明细分类
    private String region;
    private String channel;//<充值接入模式

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
