package com.welbera.util.wxpay.util;

import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welbera.system.Tmessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 微信支付: the server prepays the order (wxpay.do), then WeChat pays it; the answer comes back
 * in wxapi.WXPayEntryActivity.
 */
public class WXPay_Util {

	private final Context context;
	private final String outTradeNo, body, totalFee;

	/** totalFee is in fen. */
	public WXPay_Util(Context context, String outTradeNo, String body, String totalFee) {
		this.context = context;
		this.outTradeNo = outTradeNo;
		this.body = body;
		this.totalFee = totalFee;
	}

	public void toPay() {
		String url;
		try {
			url = Tmessage.WEIXIN_URL + "?out_trade_no=" + outTradeNo + "&body=" + URLEncoder.encode(body, "UTF-8")
					+ "&total_fee=" + totalFee;
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					PayReq req = new PayReq();
					req.appId = json.getString("appid");
					req.partnerId = json.getString("partnerid");
					req.prepayId = json.getString("prepayid");
					req.nonceStr = json.getString("noncestr");
					req.timeStamp = json.getString("timestamp");
					req.packageValue = json.getString("package");
					req.sign = json.getString("sign");
					IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId);
					api.registerApp(req.appId);
					api.sendReq(req);
				} catch (JSONException e) {
					Toast.makeText(context, "获取订单失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "获取订单失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
