/*
 * A trip record with two views of the same route: text columns matching the table, and parsed
 * LatLng points kept beside them. Parcelable, so TravelService can broadcast a whole record to
 * OrbitShow in an intent.
 */
package com.brimerex.safetyx.detect.travelmap;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次保存的旅途 (表 travel_record 的一行)。字段名即列名, Skull.findAllBySql 按字段名填充:
 * stratpoint/endpoint 为 "lat,lng", pathline 为 "lat,lng;lat,lng;...", distance 为米, duration 为秒,
 * averagespeed 为米/秒, date 为 "yyyy-MM-dd HH:mm:ss"。解析出的坐标点另存, 不对应列。
 */
public class PathRecord implements Parcelable {
	/**
	 * Package-private so TravelService can fill the columns directly; the field names must match
	 * the column names for row mapping.
	 */
	int id;
	String stratpoint;
	String endpoint;
	String pathline;
	String distance;
	String duration;
	String averagespeed;
	String city;
	String date;

	/**
	 * Starts as an empty list, so a new record returns an empty path rather than null until
	 * setPathline is called.
	 */
	private List<LatLng> pathlinePoints = new ArrayList<LatLng>();
	private LatLng startLatLng;
	private LatLng endLatLng;

	public PathRecord() {
	}

	/**
	 * Returns the raw "lat,lng;..." text; getPathline returns the parsed points.
	 */
	public String getPathlineString() {
		return pathline;
	}

	public String getStartpointString() {
		return stratpoint;
	}

	public String getEndpointString() {
		return endpoint;
	}

	public String getDistance() {
		return distance;
	}

	public String getDuration() {
		return duration;
	}

	public String getDate() {
		return date;
	}

	public List<LatLng> getPathline() {
		return pathlinePoints;
	}

	public void setPathline(List<LatLng> pathline) {
		this.pathlinePoints = pathline;
	}

	public void setStartpoint(LatLng startpoint) {
		this.startLatLng = startpoint;
	}

	public void setEndpoint(LatLng endpoint) {
		this.endLatLng = endpoint;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that createFromParcel must read back in exactly the
		// same order; adding a field means changing both.
		dest.writeInt(id);
		dest.writeString(stratpoint);
		dest.writeString(endpoint);
		dest.writeString(pathline);
		dest.writeString(distance);
		dest.writeString(duration);
		dest.writeString(averagespeed);
		dest.writeString(city);
		dest.writeString(date);
		// A null list is written as a marker, which createTypedArrayList reads back as null.
		dest.writeTypedList(pathlinePoints);
		dest.writeParcelable(startLatLng, flags);
		dest.writeParcelable(endLatLng, flags);
	}

	public static final Creator<PathRecord> CREATOR = new Creator<PathRecord>() {
		@Override
		public PathRecord createFromParcel(Parcel in) {
			PathRecord record = new PathRecord();
			record.id = in.readInt();
			record.stratpoint = in.readString();
			record.endpoint = in.readString();
			record.pathline = in.readString();
			record.distance = in.readString();
			record.duration = in.readString();
			record.averagespeed = in.readString();
			record.city = in.readString();
			record.date = in.readString();
			record.pathlinePoints = in.createTypedArrayList(LatLng.CREATOR);
			// LatLng comes from the map library, so its class loader is passed to find the class
			// when reading it back.
			record.startLatLng = in.readParcelable(LatLng.class.getClassLoader());
			record.endLatLng = in.readParcelable(LatLng.class.getClassLoader());
			return record;
		}

		@Override
		public PathRecord[] newArray(int size) {
			return new PathRecord[size];
		}
	};
}
