package com.belsanex.cn.ganga.pay;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.belsanex.cn.ganga.base.PayInfo;

/**
 * Takes the game's payment requests and runs each as a PayTask on the main thread.
 */
public final class PayController {

	static final String TAG = "PayController";

	/** The application meta-data entry that names the pay channel's class. */
	static final String PAY_CHANNEL = "com.belsanex.cn.ganga.pay.channel";

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void pay(Context context, PayInfo payInfo) {
		handler.post(new PayTask(this, context, payInfo));
	}

	static PayChannel getPayChannel(PayController controller, Context context) throws Exception {
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(
				context.getPackageName(), PackageManager.GET_META_DATA);
		return (PayChannel) Class.forName(info.metaData.getString(PAY_CHANNEL))
				.getDeclaredConstructor().newInstance();
	}
}
