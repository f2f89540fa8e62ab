package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for Umeng share's WXCallbackActivity: the WeChat login/share callback screen,
 * here a plain Activity (no Umeng, no WeChat).
 */
public class WXCallbackActivity extends Activity {
}
