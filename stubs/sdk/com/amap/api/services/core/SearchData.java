// Part of the stand-in for AMap's search service: the local data (places, road states) that replaces its servers.
package com.amap.api.services.core;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Reads the class path resource /com/amap/api/services/search-data.json once: {"places":[...],"roads":[...]}. */
public final class SearchData {

	private static final String RESOURCE = "/com/amap/api/services/search-data.json";

	/** A place: name, type (e.g. 充电桩, 停车场, 加油站), address, city, position. */
	public static class Place {
		public String name;
		public String type;
		public String address;
		public String city;
		public double lat;
		public double lng;
	}

	/** A road's traffic state: name, adcode, status 0-4, description. */
	public static class Road {
		public String name;
		public String adcode;
		public int status;
		public String description;
	}

	public List<Place> places;
	public List<Road> roads;

	private static SearchData loaded;

	private SearchData() {
	}

	public static synchronized SearchData get() {
		if (loaded == null) {
			InputStream in = SearchData.class.getResourceAsStream(RESOURCE);
			if (in == null) {
				throw new IllegalStateException(RESOURCE + " is not on the class path");
			}
			try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				loaded = new Gson().fromJson(reader, SearchData.class);
			} catch (IOException e) {
				throw new IllegalStateException("cannot read " + RESOURCE, e);
			}
		}
		return loaded;
	}
}
