package com.welbera.util.zfb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.welbera.system.Tmessage;

/**
 * 支付宝支付: hands the order to Alipay, shows the answer and leaves the paying screen once paid.
 * Alipay tells the server itself through notify_url.
 */
public class PayZFBUtil {

	private final Context context;
	private final String orderInfo;

	public PayZFBUtil(Context context, String outTradeNo, String subject, String body, String price) {
		this(context, outTradeNo, subject, body, price, 0);
	}

	public PayZFBUtil(Context context, String outTradeNo, String subject, String body, String price, int flag) {
		this.context = context;
		orderInfo = "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + price + "\"&notify_url=\"" + Tmessage.ZFB_URL
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
	}

	public void startPay() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask((Activity) context).pay(orderInfo, true);
				final String status = result.substring(result.indexOf("resultStatus={") + 14, result.indexOf("}"));
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						showResult(status);
					}
				});
			}
		}).start();
	}

	private void showResult(String status) {
		if ("9000".equals(status)) {
			Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
			((Activity) context).finish();
		} else if ("8000".equals(status)) {
			Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
		} else if ("6001".equals(status)) {
			Toast.makeText(context, "取消支付", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}
}
