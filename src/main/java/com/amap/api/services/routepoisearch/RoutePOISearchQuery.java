package com.amap.api.services.routepoisearch;

import com.amap.api.col.ee;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * 沿途搜索条件类
 * 
 */
public class RoutePOISearchQuery implements Cloneable {

	private int c;// 驾车搜索类型
	private LatLonPoint a;// 搜索起点
	private LatLonPoint b; // 搜索终点
	private RoutePOISearch.RoutePOISearchType d;// 沿途搜索类型
	private int e; // 沿途搜索半径
	private List<LatLonPoint> f;// 途经点

	/**
	 * 根据沿路搜索类型和起点终点坐标生成沿路搜索条件类
	 * 
	 * @param startPoint 搜索起点坐标
	 * @param endPoint 搜索终点坐标
	 * @param searchType 驾车算路策略
	 * @param mode 沿途查询条件类型
	 * @param radius 搜索范围，1-500米，不大于0时取250米
	 */
	public RoutePOISearchQuery(LatLonPoint startPoint, LatLonPoint endPoint,
			int searchType, RoutePOISearch.RoutePOISearchType mode, int radius) {
		this.a = startPoint;
		this.b = endPoint;
		this.c = searchType;
		this.d = mode;
		// Radius is clamped into 1–500 metres: zero or negative becomes 250, anything above 500
		// becomes 500, so 800 gives 500 and 120 stays 120.
		if (radius <= 0) {
			this.e = 250;
		} else if (radius > 500) {
			this.e = 500;
		} else {
			this.e = radius;
		}
	}

	/**
	 * 根据查询条件类型和自定义途经点生成沿路搜索条件类
	 * @param points 途经点集合
	 * @param mode 查询条件类型
	 * @param radius 搜索范围，1-500米，不大于0时取250米
	 */
	public RoutePOISearchQuery(List<LatLonPoint> points, RoutePOISearch.RoutePOISearchType mode,
			int radius) {
		// The list reference is stored as given, so later changes the caller makes to it are seen
		// by this query.
		this.f = points;
		this.d = mode;
		if (radius <= 0) {
			this.e = 250;
		} else if (radius > 500) {
			this.e = 500;
		} else {
			this.e = radius;
		}
	}

	/**
	 * 获取搜索起点坐标
	 * 
	 * @return 起点坐标
	 */
	public LatLonPoint getFrom() {
		return a;
	}

	/**
	 * 获取搜索终点坐标
	 * 
	 * @return 终点坐标
	 */
	public LatLonPoint getTo() {
		return b;
	}

	/**
	 * 获取驾车算路策略
	 * 
	 * @return 路径规划策略
	 */
	public int getMode() {

		return c;
	}

	/**
	 * 获取沿线搜索类型
	 * 
	 * @return 搜索类型
	 */
	public RoutePOISearch.RoutePOISearchType getSearchType() {
		return d;
	}

	/**
	 * 获取搜索范围
	 * 
	 * @return 搜索范围 ，1-500米
	 */
	public int getRange() {
		return e;
	}

	/**
	 * 获取搜索点列表
	 * 
	 * @return 搜索点列表
	 */
	public List<LatLonPoint> getPolylines() {
		return f;
	}

    /**
     * 本对象的拷贝方法。
     * 
     * @return 返回一个新的相同对象。
     */
    @Override
    public RoutePOISearchQuery clone() {
		try {
			super.clone();
		} catch (CloneNotSupportedException e) {
			ee.a(e, "RoutePOISearchQuery", "RoutePOISearchQueryclone");
		}
        // A non-empty waypoint list decides which constructor the copy uses; otherwise start, end
        // and driving type are copied instead. The radius is already clamped, so passing it back
        // keeps it unchanged.
        if(f!=null&&f.size()>0){
            return new RoutePOISearchQuery(f, d, this.e);
        }else{
            return new RoutePOISearchQuery(a, b, c, d, this.e);
            
        }
    }
}
