/*
 * Stand-in for the channel SDK's sign-in and exit service, which is not rebuilt here. It holds
 * only what the activity calls, answers init and exit plainly and records every call.
 */
package com.belsanex.cn.ganga.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class SFOnlineHelper {

	/** What init answers: "success", or "fail" when a test sets it. */
	public static String initResponse = "success";

	/** null: no channel exit dialog is provided; a test may set the answer of onSDKExit. */
	public static Boolean sdkExitAnswer = null;

	/** The calls received, by name, oldest first. */
	public static final List<String> calls = new ArrayList<String>();

	private SFOnlineHelper() {
	}

	public static void onCreate(Activity activity, SFOnlineInitListener listener) {
		calls.add("onCreate");
		listener.onResponse(initResponse, "stand-in init " + initResponse);
	}

	public static void exit(Activity activity, SFOnlineExitListener listener) {
		calls.add("exit");
		if (sdkExitAnswer == null) {
			listener.onNoExiterProvide();
		} else {
			listener.onSDKExit(sdkExitAnswer);
		}
	}

	public static void onPause(Activity activity) {
		calls.add("onPause");
	}

	public static void onResume(Activity activity) {
		calls.add("onResume");
	}

	public static void onStop(Activity activity) {
		calls.add("onStop");
	}

	public static void onRestart(Activity activity) {
		calls.add("onRestart");
	}

	public static void onDestroy(Activity activity) {
		calls.add("onDestroy");
	}
}
