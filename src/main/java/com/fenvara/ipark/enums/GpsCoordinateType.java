/*
 * Pairs each coordinate system choice with the type string getType returns.
 */
package com.fenvara.ipark.enums;

public enum GpsCoordinateType {
	Common("gcj02"), Baidu("bd09ll");
	public String getType() {
		return mType;
	}

	String mType;

	private GpsCoordinateType(String coordinateType) {
		mType = coordinateType;
	}

}
