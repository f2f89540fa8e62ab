/*
 * Holds the app's fixed configuration as static final fields: a server base address, storage paths
 * under external storage, log tags and a long run of service endpoint URLs. Most endpoints are
 * built during class initialization by prefixing getWEBURL(), which picks the public or LAN base
 * from URL_TYPE. WEB_IP, TENEMENT, UPDATEAPPURL, WEIXIN_URL and ZFB_URL are built from WEB_IP or a
 * full literal, so they ignore URL_TYPE. Names in braces such as {xqid} stay as literal text, and
 * nothing in this class replaces them. The class has no instances or mutable state, and the first
 * read of a non-constant field runs every initializer once, including the Environment call for
 * BASEPATH.
 */
package com.welbera.system;

import android.os.Environment;

/**
 * 系统总管理
 * 
 */
public class Tmessage {
	/**
	 * getWEBURL only compares this with 0, so 0 selects WEB_IP and any other value, not only 1,
	 * selects LOCATION_IP. It is a static final int set from a literal, which makes it a
	 * compile-time constant, so the choice is fixed when the code is built and a change needs a
	 * rebuild. Every endpoint built with getWEBURL follows it. The constants built straight from
	 * WEB_IP do not.
	 */
	public final static int URL_TYPE = 0;// 0标示外网,1标示本地

	/**
	 * This is a compile-time String constant, so any class reading it or UPDATEAPPURL, WEIXIN_URL
	 * or ZFB_URL gets the text copied into its own compiled code, and changing it means rebuilding
	 * those classes too. It has no trailing slash, and every path appended to it starts with "/",
	 * so the two join with a single separator.
	 */
	public final static String WEB_IP = "http://www.community-shop.example";// 外网地址

	/**
	 * Returned only when URL_TYPE is not 0. Like WEB_IP it ends without a slash and carries its
	 * own port, so the same "/360duang/..." suffixes produce valid URLs against either base.
	 */
	public final static String LOCATION_IP = "http://192.168.0.102:8080";// 本地地址

	/**
	 * Holds only a file name with no directory part. DBDirectory is a separate constant, and
	 * nothing in this class joins the two.
	 */
	public final static String DBName = "welbera_kkcat.db";

	/**
	 * A full literal URL rather than one built from WEB_IP or getWEBURL, so it points at the same
	 * host whatever URL_TYPE is.
	 */
	public final static String TENEMENT = "http://www.community-shop.example/360duang/360du/wuye_data.json";

	// 路径设置开始
	public final static String BASEPATH = Environment
			.getExternalStorageDirectory() + "/360du/"; // 全路径

	/**
	 * BASEPATH is computed once, at class initialization, from the File returned by
	 * Environment.getExternalStorageDirectory() plus "/360du/", and this adds "dbdata/". For
	 * example, if that directory prints as /storage/emulated/0, this becomes
	 * /storage/emulated/0/360du/dbdata/. Because it is not a compile-time constant, the value is
	 * fixed at first use of the class and does not follow later storage changes. The trailing
	 * slash lets a file name be appended directly.
	 */
	public final static String DBDirectory = BASEPATH + "dbdata/";

	/**
	 * Built the same way as DBDirectory, ending in "webcache/" with a trailing slash. This class
	 * only forms the path string; it never creates the directory.
	 */
	public final static String WEBCache = BASEPATH + "webcache/";

	/**
	 * Another BASEPATH subfolder, "temp/", with the same trailing-slash rule and the same one-time
	 * evaluation at class initialization.
	 */
	public final static String TEMPCache = BASEPATH + "temp/";

	/**
	 * Built from WEB_IP, not getWEBURL, so this is a compile-time constant that always uses the
	 * public address even when URL_TYPE selects the local one.
	 */
	public final static String UPDATEAPPURL = WEB_IP + "/360duang/update_apk.xml";

	// 路径设置结束

	// 模块设置标记TAG开始
	public final static String LOGTAG = "IndexAvtivity";

	/**
	 * These tags are plain fixed strings with no link to URL_TYPE or the storage paths, so
	 * renaming one changes only the text it carries.
	 */
	public final static String XQTAG = "XiaoQuActivity";

	public final static String SHANGJIATAG = "ShangJiaActivity";

	// 模块设置标记结束

	public final static String WEIXIN_URL = WEB_IP + "/360duang/wxpay.do";

	/**
	 * Like WEIXIN_URL, this is concatenated from WEB_IP at compile time, so the payment notify
	 * address stays on the public host whatever URL_TYPE is.
	 */
	public final static String ZFB_URL = WEB_IP + "/360duang/Shop/pay/notify_url.jsp";

	/**
	 * Called from the field initializers below while the class is still being initialized. This
	 * works because URL_TYPE, WEB_IP and LOCATION_IP are constant values that are already in place
	 * before any initializer runs, even though this method is declared after some fields. Each
	 * call returns one of those two strings unchanged, with no trailing slash.
	 */
	public static String getWEBURL() {
		// Only the value 0 is tested, so for example URL_TYPE = 2 falls through to the else branch
		// just as 1 does.
		if (URL_TYPE == 0) {
			// This is the branch taken with the current value of 0, so every getWEBURL-based
			// endpoint starts with the public address.
			return WEB_IP;
		} else {
			// Reached for any non-zero URL_TYPE, which sends every getWEBURL-based endpoint to the
			// LAN address and port. The WEB_IP-based constants above are not affected.
			return LOCATION_IP;
		}
	}

	/** 获取首页数据 */
	public final static String GET_HOME_PAGE = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=HomeService&medthodName=getHomePage&xqid={xqid}";

	/** 获取城市列表 */
	public final static String CITY_LIST = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=findmap&medthodName=findcity";

	/** 获取小区列表 */
	public final static String REQUEST_URL = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=findmap&medthodName=xqlist";

	/** 分类列表 -- 加载第一个左边的数据 */
	public final static String PAIXUURL = getWEBURL()
			+ "/360duang/360du/sort.json";
	/** 分类列表 -- 加载第一个左边的数据 --新的 */
	public final static String FULIXUURL = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=dlshopmag&medthodName=profili";

	/** 分类列表 -- 二级分类 */
	public final static String TWOLEVELTYPE = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=dlshopmag&medthodName=prosc&scname={id}";

	/** 登陆接口 (POST form: MemberCode, Password) */
	public final static String LOGIN_URL = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=WebServiceMag&medthodName=loginjk";

	/** messageService */
	public final static String MESSAGE_USER = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=Push&medthodName=userNameDevice&username={username}&deviceID={deviceID}&deviceType=0";

	/** 注册接口 (POST form: mobile, password, registerCode) */
	public final static String REGIST_URL = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=webService&medthodName=doRegist";

	/** 获取注册码接口 */
	public final static String REGIST_CODE = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=Register&medthodName=saveSecurityCode&phoneCode={phoneCode}&securityCode={securityCode}";

	/** 忘记密码接口 */
	public final static String FORGET_PASSWORD = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=Register&medthodName=lookingYourPasswrod&phone={phone}";

	/** 根据商家的did获得商家的资料 */
	public final static String PRODUCT_DATA = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=dlshopmag&medthodName=dlsprolist&did={id}";

	/** 根据商家的id获得商家的资料 */
	public final static String PRODUCT_SHANGJIA = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=dlshopmag&medthodName=zddlmagTail&DID={id}";

	/** 添加购物车接口 */
	public final static String SHOP_ADDCAR = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=xmlGenerator&medthodName=addShoppingCar&MemberID={userid}&productID={pid}&dID={did}&count={count}&rlid={rlid}";

	/** 清除购物车所有数据 */
	public final static String SHOP_CLEAR = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=xmlGenerator&medthodName=deleteShoppingCar&MemberID={uid}&dID={did}";

	/** 获取购物车内容 */
	public final static String SHOP_CARDATA = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=xmlGenerator&medthodName=goshoppingjiegou&MemberID={userid}&dID={did}";

	/** 添加地址 */
	public final static String ORDER_ADD_ADDRESS = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=MyAccountXmlGenerator&medthodName=addressAddJson";

	/** 获取地址列表 */
	public final static String ORDER_ADDRESS = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=MyAccountXmlGenerator&medthodName=addressJson&MemberID={userid}&gotoPage=1&pageSize=10";

	/** 修改地址 */
	public final static String ORDER_EDIT_ADDRESS = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=MyAccountXmlGenerator&medthodName=addressUpdateJson";

	/** 设置默认地址 */
	public final static String ORDER_ADDRESS_SET_DEFAULT = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=MyAccountXmlGenerator&medthodName=addressSetIsDefault&memberID={uid}&addressId={id}&isDefault=Y";

	/** 删除地址 */
	public final static String ORDER_ADDRESS_DEL = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=MyAccountXmlGenerator&medthodName=addressDelJson&MemberID={uid}&addressID={id}";

	/** 快递通知接口 */
	public final static String KDY_URL = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=WebServiceMag&medthodName=KuaiDiZhangGuiApplication";

	/** 获取订单数据 */
	public final static String ORDER_DATA = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=UGoshoppingcar&medthodName=order";

	/** 支付方式列表加载 */
	public final static String ORDER_PAY_TYPES = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=UGoshoppingcar&medthodName=paymentAndCoupons&memberId={uid}&did={did}";

	/** 提交订单 */
	public final static String ORDER_SUBMIT = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=UGoshoppingcar&medthodName=userorder&memberID={uid}&did={did}&SendEndDate={sendtime}&addressID={addressID}&PaymentType={paytype}&yhCode={yhCode}";

	/** 获取我的快递单 */
	public final static String MY_FASTSINGLE = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CourierService&medthodName=myCourierList&memberId={memberId}&isSended={isSended}";

	/** 获取所有全部快递单列表 */
	public final static String ALL_FASTSINGLE = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CourierService&medthodName=allList";

	/** 获取所有的抢快递列表 */
	public final static String HURRYTOROB = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CourierService&medthodName=timingGrabList&memberId={memberId}&expressId={expressId}";
	/** 获取所有的抢快递列表 */
	public final static String COMETO_SELECT = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CourierService&medthodName=comeOnGrabList&memberId={memberId}";

	/** 抢快递接口 */
	public final static String COMETO_SELECT_ROB = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CourierService&medthodName=comeOnGrabButton&memberId={memberId}&expressId={expressId}";

	/** 顺路代取快递列表获取 */
	public final static String DROP_BY = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CourierService&medthodName=incidentallyList&memberId={memberId}&location={location}";
	/** 顺路代取快递抢接口 */
	public final static String DROP_BY_ROB = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CourierService&medthodName=incidentallyGrabButton&memberId={memberId}&expressId={expressId}";
	/** 自动抢单列表获取 */
	public final static String AUTO_ROB = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CourierService&medthodName=automaticGrabList&memberId={memberId}";
	/** 自动抢单新增接口 */
	public final static String AUTO_ROB_ADD = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CourierService&medthodName=setAutomaticGrab&memberId={memberId}&xqid={xqid}&did={did}";
	/** 自动抢单列表删除接口 */
	public final static String AUTO_ROB_CANCLE = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CourierService&medthodName=cancelAutomaticGrab&memberId={memberId}&autoID={autoID}";
	/** 抢快递小区列表获取 */
	public final static String COMMUNOTY_LIST = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CourierService&medthodName=xqlist&location={location}&memberId={memberId}";
	/** 小区抢单按钮 */
	public final static String COMMUNOTY_BUTTON = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CourierService&medthodName=applicationGrabCommunity&memberId={memberId}&xqid={xqid}";

	/** 获取快递站列表 */
	public final static String ORDER_MARKLIST = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=dlshopmag&medthodName=shopmarklist&did={did}";

	/** 获取配送时间列表 */
	public final static String ORDER_TIMELIST = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=dlshopmag&medthodName=wmtimelist&did={did}";

	/** 我的订单类型状态 */
	public final static String ORDER_STATUS = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=UGoshoppingcar&medthodName=orderInfoStatus&orderID={orderid}";

	/** 订单详情(待收货待支付) */
	public final static String ORDER_ITEMS = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=UGoshoppingcar&medthodName=orderlist&orderid={orderid}";

	/** 某笔订单的取消 */
	public final static String ORDER_CANCEL = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CourierService&medthodName=cancleOrder&orderId={orderid}";

	/** 商家确认订单 */
	public final static String ORDER_CONFIRM = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=BusinessService&medthodName=confireOrder&orderId={orderid}";

	/** 申请退款 */
	public final static String ORDER_TUIKUAN = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CourierService&medthodName=RefundOrder&orderId={orderid}";

	/** 确认完成 */
	public final static String ORDER_QUEREN = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CourierService&medthodName=confirmFinished&orderId={orderid}";

	/** 报修接口地址 */
	public final static String BAOXIU = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PropertyService&medthodName=propertyRepair&classification=1";
	/** 求助接口地址 */
	public final static String REQUEST = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PropertyService&medthodName=propertyRepair&classification=2";
	/** 公共服务就去地址 */
	public final static String LIFEPAYMENT = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PropertyService&medthodName=propertyRepair&classification=3";
	/** 公告地址 */
	public final static String ANCEMENT = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PropertyService&medthodName=announcement&xqid={xqid}";
	/** 常用电话地址 */
	public final static String DAIL_PHONE = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PropertyService&medthodName=commonPhone&xqid={xqid}";

	/** 获取抄表列表 */
	public final static String MEASURE_URL = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CBYReaderService&medthodName=queryCBYTableTypes&memberId={memberId}";

	/** 扫二维码抓取包裹 */
	public final static String CAPTURE_URL = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CourierService&medthodName=scanCodePickup&memberId={memberId}&orderCode={orderCode}";

	/** 确认抓取包裹 */
	public final static String CAPTURE_RESULT = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CourierService&medthodName=confirmGetGoods&orderId={orderId}";

	/** 获取报修列表 */
	public final static String REPAIR_LIST = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PropertyService&medthodName=releaseHistoryList"
			+ "&classification={classification}&baseType={baseType}&memberId={memberId}";

	/** 提交报修接口 */
	public final static String PUBLIC = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PropertyService&medthodName=propertyReleaseInfo&"
			+ "classification={classification}&baseType={baseType}&memberId={memberId}&reservationTime={reservationTime}&uuid={uuid}&"
			+ "xqid={xqid}&repairContent={repairContent}&addressId={addressId}";

	/** 获取我的收藏列表 */
	public final static String MY_COLLECTION = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=dlshopmag&medthodName=userCollectList";

	/** 获取报修后的推送传递信息 */
	public final static String REPAIR_STATE = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PropertyService&medthodName=statusTracking&pbID={pbID}";

	/** 获取我的收藏列表 */
	public final static String SAVE_LIST = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=dlshopmag&medthodName=userCollectList&memberId={uid}&gotoPage={pindex}&pageSize={pnum}";

	/** 进行收藏接口地址 */
	public final static String SAVE_SHOP = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=webService&medthodName=usershoucang&did={did}&uid={uid}";

	/** 进行评价接口地址 */
	public final static String PINGJIA_ADD = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=findmap&medthodName=adduserpl&did={did}&uid={uid}&starcount={count}&pingjia={msg}";

	/** 获取评价列表 */
	public final static String PINGJIA_LIST = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=dlshopmag&medthodName=plList&type={type}&DID={did}";

	/** 小区地址选择 */
	public final static String CHOOSEAREA = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PaymentWater&medthodName=WyXqList&cityName={cityName}";

	/** 房间号详细地址 */
	public final static String DETAIL_ADDRESS = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PaymentWater&medthodName=gethouseNo&xqBranchcode={xqBranchcode}&builde={builde}&UnitNo={UnitNo}&houseNo={houseNo}";

	/** 提交缴费地址和水电信息 */
	public final static String PAYMENTADDRESS = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PaymentWater&medthodName=addWaterAddress";

	/** 进行缴费接口 */
	public final static String PAY_MONEY = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PaymentWater&medthodName=payFee&xhid={xhid}&AccountTime={AccountTime}";

	/** 获取默认地址 */
	public final static String DEFAULT_ADDRESS = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PaymentWater&medthodName=getDefaultAddress&memberID={memberID}";

	/** 缴费地址列表 */
	public final static String MYPAYADDRESS = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PaymentWater&medthodName=addressList&memberID={memberID}";

	/** 设置默认地址 */
	public final static String PAYMENT_ADDRESS_SET_DEFAULT = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PaymentWater&medthodName=addressSetIsDefault&memberID={memberID}&hmid={hmid}&isDefault=y";

	/** 编辑地址 */
	public final static String PAYMENT_EDIT_ADDRESS = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PaymentWater&medthodName=updateAddress";

	/** 删除地址 */
	public final static String PAYMENT_DELETEADDRESS = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PaymentWater&medthodName=delAddress&hmid={hmid}";

	/** 历史缴费房号 */
	public final static String HISTORY_BUILDING = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PaymentWater&medthodName=historyAccountTime&memberID={memberID}";

	/** 图片轮播地址 */
	public final static String PICTURE_VIEW = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=AdvertisingService&medthodName=adBroadcast&xqid={xqid}";

	/** 物业缴费 */
	public final static String TO_ESTATE_PAY = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PropertyCosts&medthodName=addToWYFeeCar&buildNo={buildNo}&unitNo={unitNo}"
			+ "&houseNo={houseNo}&startDate={startDate}&endDate={endDate}&memberId={memberId}&xqid={xqid}&wyBranchCode={wyBranchCode}";

	/** 获取商家订单列表 */
	public final static String MANAGER_ORDER = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=BusinessService&medthodName=orderList";

	/** 商家登录 (POST form: userName, password, memberId) */
	public final static String SHANGJIA_LOGIN = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=BusinessService&medthodName=businessLogin";

	/** 获取配送站 */
	public final static String SHANGJIA_TYPE = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=BusinessService&medthodName=sendBusinessList&did={did}&orderId={orderId}";

	/** 选择配送站 */
	public final static String SEND_TYPE = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=BusinessService&medthodName=sendOrder&orderId={orderId}&sendType={sendType}";

	/** 获取团购列表 */
	public final static String GROUP_BOOK = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CentralPurchService&medthodName=findCentralPurchList";

	/** 获取全部订单 */
	public final static String ALL_BOOK = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CentralPurchService&medthodName=queryOrdersbyDiffType&memberId={memberId}&orderStatus={orderStatus}";

	/** 获取待付款订单 */
	public final static String OBLIGATIONS = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CentralPurchService&medthodName=queryOrdersbyDiffType&memberId={memberId}&orderStatus={orderStatus}";

	/** 获取分享信息 */
	public final static String SHARE_INFO = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CentralPurchService&medthodName=getPurchasingAddress&cpid={cpid}";

	/** 获取团购商品规格 */
	public final static String GROUPPRODUCT_INFO = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CentralPurchService&medthodName=getProductSpecification&cpid={cpid}";

	/** 商品加减 */
	public final static String OPERATENUMBER = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CentralPurchService&medthodName=operateNumber&cpid={cpid}&memberId={memberId}&count={count}&pid={pid}";

	/** 获取商品总价 */
	public final static String GROUPORDER = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CentralPurchService&medthodName=getUserBuyProductData&memberId={memberId}&cpid={cpid}";

	/** 提交订单集合 */
	public final static String COMMIT_GROUPORDER = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CentralPurchService&medthodName=submitShoppingOrder&memberId={memberId}&cpid={cpid}&addressId={addressId}";

	/** 确认收货 */
	public final static String CONFIRM_RECEIVE = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CentralPurchService&medthodName=confirmGetGoods&ccpo={ccpo}";

	/** 获取楼号列表 */
	public final static String ESTATE_BUILDING = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PropertyCosts&medthodName=findBuildByXq&xqid={xqid}";

	/** 获取单元列表 */
	public final static String ESTATE_UNIT = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PropertyCosts&medthodName=findUnitNoByXqBuild&xqid={xqid}&buildNo={buildNo}";

	/** 获取房号列表 */
	public final static String ESTATE_HOUSE = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PropertyCosts&medthodName=findhouseByXqBuildUnitNo&xqid={xqid}&buildNo={buildNo}&unitNo={unitNo}";

	/** 物业船的账户的楼号 */
	public final static String MEASURE_MEMBER = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CBYReaderService&medthodName=queryBuidNoByMemberId&memberId={memberId}";

	/** 提交水电的读数 */
	public final static String SAVECBYVALUES = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CBYReaderService&medthodName=saveCBYValues&memberId={memberId}&xhid={xhid}&cbtype={cbtype}&month={month}&value={value}";

	/** 获取单元号 */
	public final static String QUERYUNIT = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CBYReaderService&medthodName=queryUnit&memberId={memberId}&buidNo={buidNo}";

	/** 物业历史缴费 */
	public final static String ESTATE_HISTORY = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PropertyCosts&medthodName=historyWYFRecord&hmid={hmid}&status={status}";

	/** 获取个人账单信息 */
	public final static String ESTATE_PAYMENT_INFO = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PropertyCosts&medthodName=queryNeedPayInfo&memberId={memberId}";

	/** 提交缴费 */
	public final static String ESTATE_PAYMENT = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=PropertyCosts&medthodName=paymentWyFee&memberId={memberId}&carid={carid}";

	/** 自动抢单列表 */
	public final static String AUTOFROMPLACE = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CourierService&medthodName=automaticGrabBusinessList&memberId={memberId}";

	/** 自动抢单列表 */
	public final static String AUTOTOPLACE = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CourierService&medthodName=automaticGrabCommunityList&memberId={memberId}";

	/** 获取全部优惠券 */
	public final static String GETAllCOUPONS = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CouponService&medthodName=getAllCoupons";

	/** 获取优惠券 */
	public final static String GET_COUPONS = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CouponService&medthodName=receiveCoupon&memberId={memberId}&yhclid={yhclid}&location={location}";

	/** 获取优惠券 */
	public final static String MYCOUPONS = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CouponService&medthodName=mineCoupons&memberId={memberId}&useStatus={useStatus}";

	/** 获取订单的可用优惠券 */
	public final static String ORDER_COUPONS = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CouponService&medthodName=orderCanUserCoupons&memberId={memberId}&did={did}";

	/** 获取花样精品商品列表 */
	public final static String PRODUCT_LIST = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=dlshopmag&medthodName=productlist&productID={productID}";

	/** 会员卡信息查询 */
	public final static String PARKING_NUMBER = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CarPark&medthodName=getPayFeeCard&c_Pai={c_Pai}&xqID={xqID}";

	/** 去支付 */
	public final static String PARKING_URL = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CarPark&medthodName=carParkOrder&id={id}&payTime={payTime}&payTimeType={payTimeType}&memberID={memberID}&xqid={xqid}";

	/** 交费历史 */
	public final static String PARKING_HISTORY = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CarPark&medthodName=payCarPaymentList";

	/** 获取缴费的项目 */
	public final static String PARKING_ITEM = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=CarPark&medthodName=payCarHeaderList";

	/** 提交意见反馈的内容 */
	public final static String MYFEEDBACK_URL = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=FeedBackService&medthodName=submitFeedBackContent&memberId={memberId}&feed_content={feed_content}&feed_contact={feed_contact}";

	/**
	 * The last initializer to run, so by the time any other class can read a field all the
	 * endpoint strings are built. Like its neighbours it is prefixed by getWEBURL() at class
	 * initialization, but it has no brace placeholders, so it can be requested as it stands.
	 */
	public final static String PAYMENT_TYPE = getWEBURL()
			+ "/360duang/serviceServlet?serviceName=dlshopmag&medthodName=zhifufs";

}
