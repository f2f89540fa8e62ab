package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * Stand-in for Umeng share's UMSocialService, a plain share service: there is no Umeng and no
 * WeChat here. openShare shows a plain share board (a dialog titled with the WeChat content's
 * title, listing WeChat); picking WeChat only says that WeChat is not installed.
 */
public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private WeiXinShareContent weiXinContent;
	private AlertDialog board;

	UMSocialService() {
	}

	public void setShareMedia(UMediaObject media) {
		// Any other media is dropped here, where Umeng's service keeps it as the share content.
		if (media instanceof WeiXinShareContent) {
			weiXinContent = (WeiXinShareContent) media;
		}
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void openShare(final Activity activity, boolean isDirectShare) {
		board = new AlertDialog.Builder(activity)
				.setTitle(weiXinContent == null ? "分享" : weiXinContent.getTitle())
				.setItems(new String[] { "微信" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(activity, "你还没有安装微信", Toast.LENGTH_SHORT).show();
					}
				}).show();
	}

	public void dismissShareBoard() {
		if (board != null) {
			board.dismiss();
		}
	}
}
