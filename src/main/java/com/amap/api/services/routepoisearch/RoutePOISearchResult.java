package com.amap.api.services.routepoisearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 沿途搜索结果类 ，可以获取搜索点列表和搜索的查询条件
 *
 */
public class RoutePOISearchResult {
	private RoutePOISearchQuery query;
	/**
	 * The constructor, the only one, always replaces this initial empty list.
	 */
	private List<RoutePOIItem> routePois = new ArrayList<RoutePOIItem>();

	/**
	 * The list is kept as passed, so later changes by the caller are visible through
	 * getRoutePois().
	 */
	public RoutePOISearchResult(ArrayList<RoutePOIItem> items,
			RoutePOISearchQuery query) {
		// The passed list replaces the initial empty list, so a null argument makes getRoutePois()
		// return null.
		this.routePois = items;
		this.query = query;
	}

	/**
	 * 获取搜索点列表
	 * 
	 * @return 搜索点列表
	 */
	public List<RoutePOIItem> getRoutePois() {
		return routePois;
	}

	/**
	 * 获取搜索条件
	 * 
	 * @return 搜索条件
	 */
	public RoutePOISearchQuery getQuery() {
		return query;
	}

}
