// Stand-in for the Baidu location SDK's BDLocation: a location result (type code and city).
package com.baidu.location;

public class BDLocation {

	private final int locType;
	private final String city;

	BDLocation(int locType, String city) {
		this.locType = locType;
		this.city = city;
	}

	/** 161: a fix with its address; 62: no fix. */
	public int getLocType() {
		return locType;
	}

	/** The city, e.g. "合肥市"; null without a fix or when the option asked for no address. */
	public String getCity() {
		return city;
	}
}
