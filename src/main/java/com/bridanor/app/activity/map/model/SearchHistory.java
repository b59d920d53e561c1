/*
 * Holds one searched place as city, district and place-name strings plus its coordinates, read and
 * written only through the getters and setters.
 */
package com.bridanor.app.activity.map.model;

public class SearchHistory {

	private String addrcity;

	private String addrname;

	private String adddistrict;

	/**
	 * Boxed Double, so latitude and longitude stay null until their setters run; code that unboxes
	 * them needs both set first.
	 */
	private Double latitude;

	private Double longitude;

	public String getAddrcity() {
		return addrcity;
	}

	public void setAddrcity(String addrcity) {
		this.addrcity = addrcity;
	}

	public String getAddrname() {
		return addrname;
	}

	public String getAdddistrict() {
		return adddistrict;
	}

	public void setAdddistrict(String adddistrict) {
		this.adddistrict = adddistrict;
	}

	public void setAddrname(String addrname) {
		this.addrname = addrname;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

}
