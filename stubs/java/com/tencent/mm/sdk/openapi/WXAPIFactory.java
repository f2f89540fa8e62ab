package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory, a billing stand-in: there is no WeChat here, so
 * nothing is ever reported paid by itself. handleIntent delivers a BaseResp only when the
 * intent carries the int extras "_wxapi_command_type" (the resp type, 5 for a payment) and
 * "_wxapi_baseresp_errcode" (-1 when absent), i.e. only a test's own intent can say paid.
 * sendReq of a PayReq answers as WeChat would, by starting the app's wxapi.WXPayEntryActivity with
 * a payment answer: unpaid (-2, cancelled) unless a test has called setPayAnswer.
 */
public class WXAPIFactory {

	private static int payAnswer = -2;

	/** For tests only: the errCode that the next payments answer (0 paid, -1 failed, -2 cancelled). */
	public static void setPayAnswer(int errCode) {
		payAnswer = errCode;
	}

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				// Always true, with no check of the id or of WeChat, where the SDK can return
				// false.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				// The answer is made here at once from payAnswer. In the SDK it comes back from
				// WeChat after the user acts.
				Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
						.putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", payAnswer)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("_wxapi_command_type")) {
					return false;
				}
				final int type = intent.getIntExtra("_wxapi_command_type", 0);
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
