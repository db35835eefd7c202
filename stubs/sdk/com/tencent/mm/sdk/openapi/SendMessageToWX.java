// Stand-in for the WeChat open SDK's SendMessageToWX: the request to share a message.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {

		/** Share to a chat session. */
		public static final int WXSceneSession = 0;
		/** Share to the timeline (moments). */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
