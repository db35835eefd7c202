// Stand-in for the Baidu location SDK's LocationClientOption. Of its settings only the address
// type counts here (the city comes back only with addrType "all"); the others have nothing to
// steer without a device, so they are taken and dropped.
package com.baidu.location;

public class LocationClientOption {

	String addrType;

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void setPoiDistance(int poiDistance) {
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
	}
}
