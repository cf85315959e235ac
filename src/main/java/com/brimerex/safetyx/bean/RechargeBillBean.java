/*
 * Mutable holder for a log record of an amount, its user, a type, an order id and a time, filled
 * and read back through setters and getters that do no checking or conversion. Unset fields keep
 * Java defaults: ids and amount read 0, strings null.
 */
package com.brimerex.safetyx.bean;

public class RechargeBillBean {
	private String logMsg;
	private int logUser;// 操作人ID；
	private int logId;// 日志ID；
	/**
	 * Held as a binary double, so amounts such as 0.1 are not exact and sums can drift by tiny
	 * fractions.
	 */
	private double logAmount;// 资金；
	private String logTimeBack;// 操作时间；
	private int logType;// 操作类型；
	private int orderId;// 流水号

	public String getLogMsg() {
		return logMsg;
	}

	public void setLogMsg(String logMsg) {
		this.logMsg = logMsg;
	}

	public int getLogUser() {
		return logUser;
	}

	public void setLogUser(int logUser) {
		this.logUser = logUser;
	}

	public int getLogId() {
		return logId;
	}

	public void setLogId(int logId) {
		this.logId = logId;
	}

	/**
	 * 资金
	 */
	public double getLogAmount() {
		return logAmount;
	}

	public void setLogAmount(double logAmount) {
		this.logAmount = logAmount;
	}

	/**
	 * 操作时间
	 */
	public String getLogTimeBack() {
		return logTimeBack;
	}

	public void setLogTimeBack(String logTimeBack) {
		this.logTimeBack = logTimeBack;
	}

	/**
	 * 操作类型
	 */
	public int getLogType() {
		return logType;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

}
