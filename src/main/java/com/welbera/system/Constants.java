/*
 * Holds the integer request codes and message-type codes shared across the app; each value is
 * distinct.
 */
package com.welbera.system;

public class Constants {
	
	public static final int MAININTENT_REQUESTCODE_ORDER = 1000;
	/** 抢单**/
	public static final int MESSAGE_QIANGDAN = 1002;
	/** 普通提示信息**/
	public static final int MESSAGE_NOMAL = 1003;
	/** 更新订单**/
	public static final int MESSAGE_DINGDAN = 1004;
	
	public static final int MARKREQUESTCODE = 1001;
	
}
