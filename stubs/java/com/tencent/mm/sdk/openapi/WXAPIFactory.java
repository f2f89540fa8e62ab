package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory, a billing stand-in: there is no WeChat here, so
 * nothing is ever reported paid by itself. handleIntent delivers a BaseResp only when the
 * intent carries the int extras "_wxapi_command_type" (the resp type, 5 for a payment) and
 * "_wxapi_baseresp_errcode" (-1 when absent), i.e. only a test's own intent can say paid.
 */
public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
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
