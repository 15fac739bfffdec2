// Stands in for the Tencent XG push SDK's pass-through message.
package com.tencent.android.tpush;

public class XGPushTextMessage {
	private String content;

	public XGPushTextMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
