package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask, a billing stand-in: there is no Alipay here, so a payment
 * answers unpaid (resultStatus 6001, cancelled by the user) unless a test has called setAnswer.
 * pay blocks like the real one, so callers run it off the main thread.
 */
public class PayTask {

	private static String answer = "6001";

	public PayTask(Activity activity) {
	}

	/** For tests only: the resultStatus that the next payments answer ("9000" paid). */
	public static void setAnswer(String resultStatus) {
		answer = resultStatus;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		// Echoes orderInfo as result, where the real SDK returns Alipay's own response.
		return "resultStatus={" + answer + "};memo={};result={" + orderInfo + "}";
	}
}
