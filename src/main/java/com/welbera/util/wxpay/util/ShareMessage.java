package com.welbera.util.wxpay.util;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 分享: shares a title, a description, a link and a picture to WeChat through Umeng's share board.
 */
public class ShareMessage {

	private final Activity activity;
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	public ShareMessage(Activity activity, String title, String titleDes, String url, String picture) {
		this.activity = activity;
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(title);
		weixinContent.setShareContent(titleDes);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareImage(new UMImage(activity, picture));
		mController.setShareMedia(weixinContent);
	}

	/** Opens the share board. */
	public void start() {
		mController.openShare(activity, false);
	}

	/** Hands a single-sign-on answer back to the platform that asked for it. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/** Back closes the share board. */
	public void onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mController.dismissShareBoard();
		}
	}
}
