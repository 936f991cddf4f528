/*
 * Runs one payment as a Runnable: run logs a decoded message, fetches the pay channel from
 * PayController for this controller and context, and hands it the stored context and pay info,
 * catching and logging any exception.
 */
package com.belsanex.cn.ganga.pay;

import android.content.Context;
import android.util.Log;

import com.belsanex.cn.ganga.base.IUtils;
import com.belsanex.cn.ganga.base.PayInfo;
import com.belsanex.cn.ganga.strings.Messages;

/**
 * Starts a payment through the controller's pay channel and logs any failure.
 */
final class PayTask implements Runnable{
	
	private final PayInfo payInfo;
	private final Context context;
	private PayController controller;
	
	PayTask(PayController controller, Context context, PayInfo payInfo) {
		
		this.controller = controller;
		this.context = context;
		this.payInfo = payInfo;
		
	}

	@Override
	public final void run() {
		Log.w(
			controller.TAG, 
			IUtils.bytesToString(Messages.LOG_MESSAGE)
		);
		
		try {
			// The channel is looked up on every run, not kept in a field.
			PayController.getPayChannel(controller, context).pay(this.context, this.payInfo);
			
		} catch (Exception e) {
			Log.w(
					controller.TAG, 
					IUtils.bytesToString(Messages.LOG_MESSAGE) + " e = " + e.toString()
					);
		}
	}
}
