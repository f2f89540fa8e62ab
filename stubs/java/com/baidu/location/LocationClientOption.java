package com.baidu.location;

/**
 * Stand-in for Baidu location's LocationClientOption. Only scanSpan changes what the
 * stand-in LocationClient does; the other settings are kept and not used.
 */
public class LocationClientOption {

	public enum LocationMode {
		/**
		 * Only Hight_Accuracy here; the real enum also has Battery_Saving and Device_Sensors.
		 */
		Hight_Accuracy
	}

	LocationMode locationMode;
	String coorType;
	int scanSpan;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
