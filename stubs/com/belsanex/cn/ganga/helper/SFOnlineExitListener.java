/* Stand-in for the channel SDK's exit listener: the SDK is not rebuilt here. */
package com.belsanex.cn.ganga.helper;

public interface SFOnlineExitListener {

	void onNoExiterProvide();

	void onSDKExit(boolean callBack);
}
