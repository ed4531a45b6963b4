/*
 * STAND-IN for com.amap.api.services.core.LatLonPoint of the AMap search SDK
 * (com.amap.api:search), which only works against AMap's servers. Only the members the app calls.
 */
package com.amap.api.services.core;

/** A latitude / longitude pair. */
public class LatLonPoint {
	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
