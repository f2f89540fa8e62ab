package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseReq: a request from WeChat. The stand-in never makes one.
 */
public abstract class BaseReq {
}
