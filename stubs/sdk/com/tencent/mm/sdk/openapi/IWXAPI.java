// Stand-in for the WeChat open SDK's IWXAPI (no WeChat here): see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
