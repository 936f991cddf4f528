/* Stand-in for the channel SDK's init listener: the SDK is not rebuilt here. */
package com.belsanex.cn.ganga.helper;

public interface SFOnlineInitListener {

	void onResponse(String response, String msg);
}
