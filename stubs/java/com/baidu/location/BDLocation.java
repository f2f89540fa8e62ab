package com.baidu.location;

/**
 * Stand-in for Baidu location's BDLocation: a location fix. The setters let a run or a test
 * make the fix that LocationClient reports (see LocationClient.setMockLocation).
 */
public class BDLocation {

	private String city;
	private String cityCode;
	private String addrStr;
	private double longitude;
	private double latitude;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
