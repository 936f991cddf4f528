/*
 * Stand-in for the channel SDK's billing service, which is not rebuilt here. It takes no money:
 * every order stays unpaid, and it logs that, naming the order.
 */
package com.belsanex.cn.ganga.pay;

import android.content.Context;
import android.util.Log;

import com.belsanex.cn.ganga.base.PayInfo;

public final class UnpaidPayChannel implements PayChannel {

	@Override
	public void pay(Context context, PayInfo payInfo) {
		Log.i(PayController.TAG, "Order " + payInfo.getProductName() + " (" + payInfo.getPrice()
				+ " fen) stays unpaid: this billing stand-in takes no money.");
	}
}
