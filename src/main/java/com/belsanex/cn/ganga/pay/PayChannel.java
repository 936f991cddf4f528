package com.belsanex.cn.ganga.pay;

import android.content.Context;

import com.belsanex.cn.ganga.base.PayInfo;

/**
 * A channel that takes a payment; the manifest names the one in use.
 */
public interface PayChannel {

	void pay(Context context, PayInfo payInfo);
}
