/*
 * Receives WeChat payment callbacks: onCreate and onNewIntent both pass the incoming intent to the
 * IWXAPI, which calls back onResp. A pay response shows a toast, records its code in the shared
 * SystemInfo singleton's wxPayResp, resets that singleton's action to 0 and returns to
 * MainActivity. Every response, paid or not, ends by finishing this activity.
 */
package com.welbera.ui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.welbera.ui.MainActivity;
import com.welbera.ui.R;
import com.welbera.ui.SystemInfo;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.WXPayEntryActivity";

	private IWXAPI api;
	private SystemInfo sytemInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wx_pay_result);

		sytemInfo = SystemInfo.getInstance();

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent pointing at the newest callback rather than the launch intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5: pay-by-WeChat command type
		if (resp.getType() == 5) {
			// Codes other than -1, 0 and -2 show no toast and leave wxPayResp unchanged, but still
			// navigate back.
			if (resp.errCode == -1) {
				Toast.makeText(this, "支付失败", 1).show();
				sytemInfo.wxPayResp = -1;
			} else if (resp.errCode == 0) {
				Toast.makeText(this, "支付成功", 1).show();
				sytemInfo.wxPayResp = 0;
			} else if (resp.errCode == -2) {
				Toast.makeText(this, "取消支付", 1).show();
				sytemInfo.wxPayResp = -2;
			}
			Intent intent = new Intent(this, MainActivity.class);
			SystemInfo.getInstance().action = 0;
			// CLEAR_TOP reuses a MainActivity already in the task and closes the activities above
			// it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}
		finish();
	}
}
