package com.baidu.mapapi.model;

/**
 * Stand-in for the baidu map SDK's coordinate (no registry serves the SDK): a latitude and a
 * longitude.
 */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
