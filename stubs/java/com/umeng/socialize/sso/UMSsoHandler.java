package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for Umeng share's UMSsoHandler (a platform's single sign-on); none exists here.
 */
public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
