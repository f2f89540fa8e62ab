package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseResp: an answer from WeChat (errCode 0 ok, -1 failed,
 * -2 cancelled; getType() 5 for a payment).
 */
public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}
