// Stand-in for the Baidu location SDK's BDLocationListener: where LocationClient answers.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
