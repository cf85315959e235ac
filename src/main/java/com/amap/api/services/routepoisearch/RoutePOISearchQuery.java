package com.amap.api.services.routepoisearch;

import com.amap.api.col.ee;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * 沿途搜索条件类
 * 
 */
public class RoutePOISearchQuery implements Cloneable {

	/**
	 * Only the start/end constructor sets mode, from and to. A query built from waypoints keeps
	 * mode 0 and from and to null.
	 */
	private int mode;// 驾车搜索类型
	private LatLonPoint from;// 搜索起点
	private LatLonPoint to; // 搜索终点
	private RoutePOISearch.RoutePOISearchType searchType;// 沿途搜索类型
	private int range; // 沿途搜索半径
	private List<LatLonPoint> polylines;// 途经点

	/**
	 * 根据沿路搜索类型和起点终点坐标生成沿路搜索条件类
	 * 
	 * @param startPoint 搜索起点坐标
	 * @param endPoint 搜索终点坐标
	 * @param mode 驾车算路策略
	 * @param searchType 沿途查询条件类型
	 * @param radius 搜索范围，1-500米，不大于0时取250米
	 */
	public RoutePOISearchQuery(LatLonPoint startPoint, LatLonPoint endPoint,
			int mode, RoutePOISearch.RoutePOISearchType searchType, int radius) {
		this.from = startPoint;
		this.to = endPoint;
		this.mode = mode;
		this.searchType = searchType;
		// Radius is clamped into 1–500 metres: zero or negative becomes 250, anything above 500
		// becomes 500, so 800 gives 500 and 120 stays 120.
		if (radius <= 0) {
			this.range = 250;
		} else if (radius > 500) {
			this.range = 500;
		} else {
			this.range = radius;
		}
	}

	/**
	 * 根据查询条件类型和自定义途经点生成沿路搜索条件类
	 * @param points 途经点集合
	 * @param searchType 查询条件类型
	 * @param radius 搜索范围，1-500米，不大于0时取250米
	 */
	public RoutePOISearchQuery(List<LatLonPoint> points, RoutePOISearch.RoutePOISearchType searchType,
			int radius) {
		// The list reference is stored as given, so later changes the caller makes to it are seen
		// by this query.
		this.polylines = points;
		// This constructor leaves from, to and mode unset, and clone() relies on the waypoint list
		// alone to tell the two forms apart.
		this.searchType = searchType;
		// This is the same clamping as the start/end constructor: 0 or -5 gives 250, and 600 gives
		// 500.
		if (radius <= 0) {
			this.range = 250;
		} else if (radius > 500) {
			this.range = 500;
		} else {
			this.range = radius;
		}
	}

	/**
	 * 获取搜索起点坐标
	 * 
	 * @return 起点坐标
	 */
	public LatLonPoint getFrom() {
		return from;
	}

	/**
	 * 获取搜索终点坐标
	 * 
	 * @return 终点坐标
	 */
	public LatLonPoint getTo() {
		return to;
	}

	/**
	 * 获取驾车算路策略
	 * 
	 * @return 路径规划策略
	 */
	public int getMode() {

		return mode;
	}

	/**
	 * 获取沿线搜索类型
	 * 
	 * @return 搜索类型
	 */
	public RoutePOISearch.RoutePOISearchType getSearchType() {
		return searchType;
	}

	/**
	 * 获取搜索范围
	 * 
	 * @return 搜索范围 ，1-500米
	 */
	public int getRange() {
		return range;
	}

	/**
	 * 获取搜索点列表
	 * 
	 * @return 搜索点列表
	 */
	public List<LatLonPoint> getPolylines() {
		// Returns the stored list itself, so callers share it with the query. It is null for a
		// query built from start and end points.
		return polylines;
	}

    /**
     * 本对象的拷贝方法。
     * 
     * @return 返回一个新的相同对象。
     */
    @Override
    public RoutePOISearchQuery clone() {
		try {
			// The object from super.clone() is discarded. The copy returned below comes from a
			// constructor.
			super.clone();
		} catch (CloneNotSupportedException e) {
			ee.a(e, "RoutePOISearchQuery", "RoutePOISearchQueryclone");
		}
        // A non-empty waypoint list decides which constructor the copy uses; otherwise start, end
        // and driving type are copied instead. The radius is already clamped, so passing it back
        // keeps it unchanged.
        if(polylines!=null&&polylines.size()>0){
            // The copy and this query share one waypoint list, so a change to it shows in both.
            return new RoutePOISearchQuery(polylines, searchType, this.range);
        }else{
            return new RoutePOISearchQuery(from, to, mode, searchType, this.range);
            
        }
    }
}
