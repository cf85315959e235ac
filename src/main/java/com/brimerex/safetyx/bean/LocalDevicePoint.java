package com.brimerex.safetyx.bean;

/**
 * 设备的一个轨迹点 (user/localdevice/pointlist 的 rst.list 项, Gson 按字段名读取):
 * lat/lng 为设备上报的 GPS 坐标, speed 为整数速度。
 */
public class LocalDevicePoint {
	private long id;
	private String lat;
	private String lng;
	/**
	 * Arrives as text, so parse it before comparing or doing arithmetic.
	 */
	private String speed;

	public long getId() {
		return id;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getSpeed() {
		return speed;
	}
}
