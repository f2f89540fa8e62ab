/*
 * Builds the order confirmation screen from what the starting Intent carries: a JSON cart list,
 * the goods total, the delivery fee and the shop id "did". Separate asynchronous GET requests then
 * fetch payment types, coupons, remark tags, delivery times and the user's addresses, and each
 * callback fills its list or fields. The price state lives in totalPrice, yhhPrice and zfbPrice:
 * initView seeds them, coupon picks go through setPrice, and the self-pickup switch recomputes
 * them without the delivery fee. On submit, comitOrder checks the address and time, sends every
 * choice in one query string, then hands the server's order id and zfbPrice to the chosen payment
 * helper or returns to MainActivity.
 */
package com.welbera.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.AddressEntry;
import com.welbera.entry.ChooseEntry;
import com.welbera.entry.PayEntry;
import com.welbera.entry.SendTimeEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Constants;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.DimenUtil;
import com.welbera.util.EmptyUtil;
import com.welbera.util.wxpay.util.WXPay_Util;
import com.welbera.util.zfb.PayZFBUtil;
import com.welbera.view.SlidButton;
import com.welbera.view.wheel.SimpleWheelViewDialog;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单
 */
public class Order_SubmitActivity extends Activity implements View.OnClickListener {

	/**
	 * One client is shared by every request below. Callbacks arrive later, so a URL takes field
	 * values as they stand when its request is sent.
	 */
	private HttpUtils http = new HttpUtils();
	
	/**
	 * Stays empty when no stored user is found, and every URL built with it then carries an empty
	 * id.
	 */
	private String userID = "";
	/**
	 * Shop id read from the starting Intent and substituted into every request URL except the
	 * address list.
	 */
	private String did = "";
	/**
	 * Value sent as {sendtime}: the picked wheel text for delivery, or "zt" for self-pickup, which
	 * comitOrder sets just before sending.
	 */
	private String sendTime = "";
	/**
	 * Amount passed to the payment helpers as text. setPrice and the self-pickup switch store it
	 * rounded to two decimals; initView stores the plain sum.
	 */
	private String zfbPrice = "";
	/**
	 * Payment options from the server. After a load or a click exactly one carries isFlag, and its
	 * Payid is copied into paytype.
	 */
	List<PayEntry> payTypes = new ArrayList<PayEntry>();
	private PayTypeAdapter payAdapter;
	
	/**
	 * Coupons offered for this order. The flagged one's yhCode is copied into couponCode.
	 */
	List<ChooseEntry> chooseTypes = new ArrayList<ChooseEntry>();
	private CouponsAdapter couponsAdapter;
	
	/**
	 * orderName gets the first cart item's name and orderDesc gets every name followed by a comma,
	 * e.g. "Tea,Cake,". Both go to the payment helpers.
	 */
	String orderName = "";
	String orderDesc = "";
	
	//订单备注
	private RelativeLayout sendBeizhuView;
	private RelativeLayout mIsFaPiaoView;
	private View m_fapiaoLine;
	private EditText edit_text_fapiao;
	/**
	 * Invoice switch: while on, it shows the invoice title row and its divider.
	 */
	private SlidButton mSlidButton;
    /**
     * Self-pickup switch. When on, it hides the delivery time and fee rows, and comitOrder skips
     * its address and time checks.
     */
    private SlidButton mZitiSlidButton;
	private TextView beizhutext;
	/**
	 * Text returned by OrderAddBeiZhu. It is passed back when that screen opens again, so editing
	 * starts from the current remark.
	 */
	private String remark = "";
	//提交按钮
	private RelativeLayout btn_submit;
	
	private RelativeLayout sendTimeView;
	private TextView sendTimetext;
	private TextView select_type;
	/**
	 * Rebuilt when the delivery-time list arrives, because the wheel's data is copied from
	 * timeList when an instance is constructed.
	 */
	private DateTypeDialog mDateTypeDialog;
	
	private ListView order_item_list;
	private ListView selectlistView;
	private ListView mPaylistView;
	private ListView youhui_listView;
	private TextView all_price;
	private TextView yh_price;
	private RelativeLayout addAdressView;
	private RelativeLayout editAdressView;
	private TextView headinfo;
	private TextView address;
	/**
	 * Base that coupon discounts are taken from: goods plus delivery fee, or goods only while
	 * self-pickup is on.
	 */
	private double totalPrice;
	/**
	 * Last non-zero coupon discount applied by setPrice. The self-pickup switch subtracts it again
	 * in both branches.
	 */
	private double yhhPrice;
	
	private SystemInfo sytemInfo;
	private ProgressDialog dialog;
	
	private List<AddressEntry> addressList = new ArrayList<AddressEntry>();
	/**
	 * ID of the address shown on screen. It is cleared on every resume and stays empty until the
	 * address list returns an entry.
	 */
	private String addressID = "";
	/**
	 * Payid of the flagged payment option. "1" and "2" select the two payment helpers in
	 * comitOrder.
	 */
	private String paytype = "";
	/**
	 * Stays empty when no coupon was loaded or clicked, and is sent as {yhCode} as it stands.
	 */
	private String couponCode = "";
	
	/**
	 * Filled by loadDataTimes. Wheel position i maps to timeList.get(i).
	 */
	private List<SendTimeEntry> timeList = new ArrayList<SendTimeEntry>();
	/**
	 * Remark tags from the shop, handed to OrderAddBeiZhu as its list.
	 */
	private ArrayList<String> markList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_submit);
		
		// Shared instance whose action field is set before returning to MainActivity after an
		// offline-pay order.
		sytemInfo = SystemInfo.getInstance();
		
		new SuperTitleBar(this).setTitle("提交订单");
		did = this.getIntent().getStringExtra("did");
		
		// initView sends no request, so it can run before userID is read. The four loads below
		// need both userID and did set.
		initView();
		//获取用户信息
		UserData user = AppSharePreferencesUtil.getUserInfo(this, false);
		if(user != null) {
			userID = user.getUid()+"";
		}
		
		
		// The four requests run side by side and finish in any order. The coupon callback prices
		// with whatever totalPrice holds when it arrives, which initView has already seeded.
		getPayTypes();
		loadCoupons();//选择优惠券
		loadDataBiaoQian();
		loadDataTimes();
	}
	
	
	/**
	 * Finds views, wires listeners and fills the two static lists from the Intent. The price
	 * fields are seeded last, after all_price is found.
	 */
	private void initView() {
		//加载支付方式
		mPaylistView = (ListView) findViewById(R.id.paylistView);
		payAdapter = new PayTypeAdapter();
		mPaylistView.setAdapter(payAdapter);
		yh_price = (TextView) findViewById(R.id.yh_price);
		// Flags only the clicked row and copies its Payid. The radio-style look comes from the
		// adapter re-reading isFlag on refresh.
		mPaylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				for(int i=0;i<payTypes.size();i++) {
					if(i == position) {
						payTypes.get(i).isFlag = true;
						paytype = payTypes.get(i).Payid;
					} else {
						payTypes.get(i).isFlag = false;
					}
				}
				payAdapter.notifyDataSetChanged();
			}
		});
		
		//选择优惠券
		selectlistView = (ListView) findViewById(R.id.selectlistView);
		couponsAdapter = new CouponsAdapter();
		selectlistView.setAdapter(couponsAdapter);
		// Picking a coupon reprices from totalPrice rather than from the amount shown, so
		// switching coupons never stacks discounts. A click always leaves exactly one coupon
		// flagged.
		selectlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				for(int i=0;i<chooseTypes.size();i++) {
					if(i == position) {
						chooseTypes.get(i).isFlag = true;
						couponCode = chooseTypes.get(i).yhCode;
						setPrice(chooseTypes.get(i).ysMoney,totalPrice);
					} else {
						chooseTypes.get(i).isFlag = false;
					}
				}
				couponsAdapter.notifyDataSetChanged();
			}
		});
		

	    mIsFaPiaoView = (RelativeLayout) findViewById(R.id.isFaPiaoView);
	    m_fapiaoLine = findViewById(R.id.m_fapiaoLine);
	    
		mSlidButton = (SlidButton) findViewById(R.id.slidButton);
		mSlidButton.SetOnChangedListener(new SlidButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				if (checkState) {
					mIsFaPiaoView.setVisibility(View.VISIBLE);
					m_fapiaoLine.setVisibility(View.VISIBLE);
				} else {
					mIsFaPiaoView.setVisibility(View.GONE);
					m_fapiaoLine.setVisibility(View.GONE);
				}
			}
		});
		
		// Starts switched off, so the invoice row begins hidden.
		mSlidButton.setChecked(false);
		
		order_item_list = (ListView) findViewById(R.id.order_item_list);
		youhui_listView = (ListView) findViewById(R.id.youhui_listView);
		
		//自提
        mZitiSlidButton = (SlidButton) findViewById(R.id.ziti_slidButton);
        mZitiSlidButton.SetOnChangedListener(new SlidButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean checkState) {
                if (checkState) {
                    sendTimetext.setVisibility(View.GONE);
                    sendTimeView.setVisibility(View.GONE);
                    youhui_listView.setVisibility(View.GONE);
                    // Self-pickup uses the goods total without delivery fee, minus the last
                    // discount, clamped at 0. Example: goods 30 and discount 10 give 20.0;
                    // discount 40 gives 0.0.
                    totalPrice = getIntent().getDoubleExtra("allPrice", 0);
            		double zitiPrice = totalPrice-yhhPrice;
            		if(zitiPrice < 0) {
            			zitiPrice = 0;
            			zfbPrice = zitiPrice+"";
            		} else {
            			zfbPrice = zitiPrice+"";
            		}
					// BigDecimal rounds half up to two places, e.g. 20.125 becomes 20.13. The
					// result is turned back into text for zfbPrice.
					double d =  new BigDecimal(Double.parseDouble(zfbPrice)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					zfbPrice = d+"";
            		
            		all_price.setText("共¥"+zfbPrice);
                    // comitOrder overwrites sendTime before sending, so this value is not the one
                    // submitted.
                    sendTime = "zs";
                } else {
                    sendTimetext.setVisibility(View.VISIBLE);
                    sendTimeView.setVisibility(View.VISIBLE);
                    youhui_listView.setVisibility(View.VISIBLE);
                    // Switching back off subtracts the last discount from totalPrice, which the on
                    // branch left at goods only. It clamps a negative result to 0, then adds the
                    // delivery fee. Example: goods 30, fee 5, discount 10 give 25.0.
                    double noziti = totalPrice-yhhPrice;
            		if(noziti < 0) {
            			noziti = 0;
            			zfbPrice = noziti+getIntent().getDoubleExtra("sendPrice", 0)+"";
            		} else {
            			zfbPrice = noziti+getIntent().getDoubleExtra("sendPrice", 0)+"";
            		}
		    		double d =  new BigDecimal(Double.parseDouble(zfbPrice)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		    		zfbPrice = d+"";
		    		all_price.setText("共¥"+zfbPrice);
		    		// The total holds the delivery fee again, as initView set it, for a coupon chosen next.
		    		totalPrice = getIntent().getDoubleExtra("allPrice", 0)+getIntent().getDoubleExtra("sendPrice", 0);
                }
            }
        });
        mZitiSlidButton.setChecked(false);

		// One fixed row shows the delivery fee. Its empty count makes OrderItemAdapter hide the
		// count view.
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("name", "配送费");
		map.put("count", "");
		map.put("price", "￥"+getIntent().getDoubleExtra("sendPrice", 0));
		list.add(map);
		OrderItemAdapter youhuiItemAdapter = new OrderItemAdapter(list);
		youhui_listView.setAdapter(youhuiItemAdapter);
		
		List<Map<String,Object>> carItem = new ArrayList<Map<String,Object>>();
		try {
			// Any failure here, including a missing or malformed "list" extra, is swallowed. The
			// rows and names collected before it are kept.
			JSONArray array = new JSONArray(this.getIntent().getStringExtra("list"));
			for(int i=0;i<array.length();i++) {
				JSONObject objm = array.getJSONObject(i);
				Map<String,Object> mapitem = new HashMap<String,Object>();
				mapitem.put("name", objm.getString("name"));
				mapitem.put("count", "X"+objm.getString("count"));
				mapitem.put("price", "￥"+objm.getDouble("price"));
				carItem.add(mapitem);
				orderDesc += mapitem.get("name").toString()+",";
				if(i==0) {
					orderName = mapitem.get("name").toString();
				}
			}
		} catch (Exception e) {
		}
		
		//加载购物车列表
		OrderItemAdapter orderItemAdapter = new OrderItemAdapter(carItem);
		order_item_list.setAdapter(orderItemAdapter);
		
		
		// Measures every row and sets the list height to their sum plus the dividers between them,
		// so the whole list shows at full height in the page. Example: 3 rows of 60 px with 1 px
		// dividers give 182 px.
		int totalHeight = 0;
        for (int i = 0; i < orderItemAdapter.getCount(); i++) {
            View listItem = orderItemAdapter.getView(i, null, order_item_list);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        
        ViewGroup.LayoutParams params = order_item_list.getLayoutParams();
        params.height = totalHeight + (order_item_list.getDividerHeight() * (orderItemAdapter.getCount() - 1));
        order_item_list.setLayoutParams(params);
		
        
        //配送费列表
        int totalHeightyh = 0;
        for (int i = 0; i < youhuiItemAdapter.getCount(); i++) {
            View listItem = youhuiItemAdapter.getView(i, null, youhui_listView);
            listItem.measure(0, 0);
            totalHeightyh += listItem.getMeasuredHeight();
        }
        
        ViewGroup.LayoutParams paramsyh = youhui_listView.getLayoutParams();
        paramsyh.height = totalHeightyh + (youhui_listView.getDividerHeight() * (youhuiItemAdapter.getCount() - 1));
        youhui_listView.setLayoutParams(paramsyh);
        
		
		//选择送达时间
		sendTimeView = (RelativeLayout) findViewById(R.id.sendTimeView);
		// Does nothing while mDateTypeDialog is null. Otherwise it shows whichever instance is
		// current, including the one rebuilt when the times arrive.
		sendTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Order_SubmitActivity.this.mDateTypeDialog != null) {
					Order_SubmitActivity.this.mDateTypeDialog.show();
				}
			}
		});
		//添加地址
		addAdressView = (RelativeLayout) findViewById(R.id.addAdressView);
		// The address screens open without expecting a result. onResume reloads the address list
		// when the user comes back.
		addAdressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Order_SubmitActivity.this,OrderAddAddress.class);
				Order_SubmitActivity.this.startActivity(intent);
			}
		});
		
		//编辑地址
		editAdressView = (RelativeLayout) findViewById(R.id.editAdressView);
		editAdressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Order_SubmitActivity.this.startActivity(new Intent(Order_SubmitActivity.this,MyAddressActivity.class));
			}
		});
		
		headinfo = (TextView) findViewById(R.id.headinfo);
		address = (TextView) findViewById(R.id.address);
		btn_submit = (RelativeLayout) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comitOrder();
			}
		});
		
		sendTimetext = (TextView) findViewById(R.id.sendTimetext);
		select_type = (TextView) findViewById(R.id.select_type);
		
		//订单备注
		sendBeizhuView = (RelativeLayout) findViewById(R.id.sendBeizhuView);
		// The remark row is handled by this activity's onClick switch.
		sendBeizhuView.setOnClickListener(this);
		edit_text_fapiao = (EditText)findViewById(R.id.edit_text_fapiao);
		// Built here with the still-empty timeList, so the wheel has no entries until
		// loadDataTimes replaces this instance.
		mDateTypeDialog = new DateTypeDialog();
		
		beizhutext = (TextView) findViewById(R.id.beizhutext);
		all_price = (TextView) findViewById(R.id.all_price);
		// Starting total is goods plus delivery fee, e.g. 30 + 5 = 35.0. It is shown unrounded and
		// becomes the base for coupon pricing.
		double _totalPrice = this.getIntent().getDoubleExtra("allPrice", 0)+getIntent().getDoubleExtra("sendPrice", 0);
		all_price.setText("共¥"+_totalPrice);
		zfbPrice = _totalPrice+"";
		totalPrice = _totalPrice;
	}




	@Override
	public void onClick(View v) {
		// Only the remark row is routed here. It opens the remark editor with the shop's tags and
		// the current text, and waits for a result.
		switch(v.getId()) {
			case R.id.sendBeizhuView:
				Intent intent = new Intent(this,OrderAddBeiZhu.class);
				intent.putStringArrayListExtra("list", markList);
				intent.putExtra("msg", remark);
				startActivityForResult(intent, Constants.MARKREQUESTCODE);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result replaces the remark. Cancelling keeps the old text and label.
		if(requestCode == Constants.MARKREQUESTCODE) {
			if(Activity.RESULT_OK == resultCode) {
				remark = data.getStringExtra("data");
				beizhutext.setText(remark);
			}
		}
	}
	
	/**
	 * 加载支付方式
	 */
	public void getPayTypes() {
		// The response is a bare JSON array. The first option is flagged and becomes paytype
		// before any click, so a submit without touching the list still sends a pay type.
		http.send(HttpRequest.HttpMethod.GET, Tmessage.ORDER_PAY_TYPES.replace("{uid}", userID).replace("{did}", did), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(Order_SubmitActivity.this, "获取支付方式数据失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONArray array = new JSONArray(responseInfo.result);
					for(int i=0;i<array.length();i++) {
						JSONObject objm = array.getJSONObject(i);
						PayEntry entry = new PayEntry();
						entry.Paydesc = objm.getString("Paydesc");
						entry.Payid = objm.getString("Payid");
						entry.Payname = objm.getString("Payname");
						entry.Paystrategy = objm.getString("Paystrategy");
						entry.yhPrice = objm.getDouble("couponMoney");
						entry.couponName = objm.getString("couponName");
						if(i==0) {
							entry.isFlag = true;
							paytype = entry.Payid;
						}
						payTypes.add(entry);
					}
					// Refreshing happens only after the whole array parses. On a JSON error the
					// rows added so far are in payTypes but not shown until another refresh.
					payAdapter.notifyDataSetChanged();
					
					// Resizes the payment list to its rows only now, because its height is fixed
					// from the rows present when measured.
					int totalHeight = 0;
			        for (int i = 0; i < payAdapter.getCount(); i++) {
			            View listItem = payAdapter.getView(i, null, mPaylistView);
			            listItem.measure(0, 0);
			            totalHeight += listItem.getMeasuredHeight();
			        }
			        
			        ViewGroup.LayoutParams params = mPaylistView.getLayoutParams();
			        params.height = totalHeight + (mPaylistView.getDividerHeight() * (payAdapter.getCount() - 1));
			        mPaylistView.setLayoutParams(params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 选择可用优惠券
	 */
	public void loadCoupons() {
		// A timestamp parameter makes every coupon request URL distinct. The response is an object
		// whose "datas" array holds the coupons.
		http.send(HttpRequest.HttpMethod.GET, Tmessage.ORDER_COUPONS.replace("{memberId}", userID).replace("{did}", did)+"&time="+System.currentTimeMillis(), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(Order_SubmitActivity.this, "暂未获取到可用优惠券！", Toast.LENGTH_SHORT).show();
				// On a network failure the coupon title is hidden. On success it is shown once the
				// list is sized.
				select_type.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					JSONArray array = obj.getJSONArray("datas");
					for(int i=0;i<array.length();i++) {
						JSONObject coupon = array.getJSONObject(i);
						ChooseEntry entry = new ChooseEntry();
						entry.yhCode = coupon.getString("yhCode");
						entry.yhName = coupon.getString("yhName");
						entry.businessName = coupon.getString("businessName");
						entry.ysMoney = coupon.getDouble("ysMoney");
						entry.startMoney = coupon.getString("startMoney");
						entry.startTime = coupon.getString("startTime");
						entry.endTime = coupon.getString("endTime");
						entry.expiredDay = coupon.getString("expiredDay");
						entry.isExpired = coupon.getString("isExpired");
						entry.ysTypeName = coupon.getString("ysTypeName");
						// The first coupon is preselected and priced at once through setPrice with
						// the current totalPrice.
						if(i==0) {
							entry.isFlag = true;
							couponCode = entry.yhCode;
							setPrice(entry.ysMoney,totalPrice);
						}
						chooseTypes.add(entry);
					}
					couponsAdapter.notifyDataSetChanged();
					
					//调整listview高度
					int totalHeight = 0;
			        for (int i = 0; i < couponsAdapter.getCount(); i++) {
			            View listItem = couponsAdapter.getView(i, null, selectlistView);
			            listItem.measure(0, 0);
			            totalHeight += listItem.getMeasuredHeight();
			        }
			        ViewGroup.LayoutParams params = selectlistView.getLayoutParams();
			        params.height = totalHeight + (selectlistView.getDividerHeight() * (couponsAdapter.getCount() - 1));
			        selectlistView.setLayoutParams(params);
			        select_type.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Subtracts the discount from the passed total, which is the field totalPrice at every call
	 * here. If the discount exceeds it, the result is 0 plus the delivery fee. Otherwise it is the
	 * plain difference, which already includes the fee while totalPrice does. Example: total 35,
	 * fee 5, discount 10 give 25.0; discount 40 gives 5.0.
	 */
	private void setPrice(double yhPrice,double totalPrice) {
		// A zero discount leaves both the discount label and yhhPrice at their previous values.
		if(yhPrice != 0) {
			yh_price.setText("优惠  ¥"+yhPrice);
			yhhPrice = yhPrice;
		}
		//计算实际价格
		double jisuan = totalPrice-yhPrice;
		if(jisuan < 0) {
			jisuan = 0;
			jisuan += getIntent().getDoubleExtra("sendPrice", 0);
			zfbPrice = jisuan+"";
		} else {
			zfbPrice = jisuan+"";
		}
		// Rounds half up to two places; the label and zfbPrice both get the rounded value.
		double d =  new BigDecimal(Double.parseDouble(zfbPrice)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		all_price.setText("共   ¥"+d);
		zfbPrice = d+"";
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so returning from the add or edit address screens shows the
		// current addresses.
		loadDataAddress();
	}
	
	private void loadDataAddress() {
		// Resets to the no-address state first. addressID stays empty if the request fails or
		// returns nothing, which blocks a delivery submit in comitOrder.
		addAdressView.setVisibility(View.VISIBLE);
		editAdressView.setVisibility(View.GONE);
		addressID = "";
		addressList.clear();
		// The "t" timestamp makes each request URL distinct.
		http.send(HttpRequest.HttpMethod.GET, Tmessage.ORDER_ADDRESS.replace("{userid}", userID)+"&t="+System.currentTimeMillis(), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(Order_SubmitActivity.this, "获取地址列表数据失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String code = obj.getString("code");
					// "000000" carries the address list in "datas". The other codes only show a
					// message.
					if("000000".equals(code)) {
						//获取地址列表
						AddressEntry nentry = null;
						JSONArray array = obj.getJSONArray("datas");
						for(int i=0;i<array.length();i++) {
							JSONObject objm = array.getJSONObject(i);
							AddressEntry entry = new AddressEntry();
							entry.address = objm.getString("address");
							entry.xqName = objm.getString("xqName");
							entry.ID = objm.getString("ID");
							entry.isDefault = objm.getString("isDefault");
							entry.memberID = objm.getString("memberID");
							entry.name = objm.getString("name");
							entry.phone = objm.getString("phone");
							entry.sex = objm.getString("sex");
							//判断地址是否默认
							if("Y".equals(entry.isDefault)) {
								nentry = entry;
							}
							addressList.add(entry);
						}
						
						//加载已有地址信息
						if(nentry == null && addressList.size()>0) {
							//取出第一个地址作为默认地址
							nentry = addressList.get(0);
						}
						if(nentry != null) {
							addAdressView.setVisibility(View.GONE);
							editAdressView.setVisibility(View.VISIBLE);
							headinfo.setText(nentry.name+"  "+nentry.sex+"     "+nentry.phone);
							address.setText(nentry.address+"  "+nentry.xqName);
							addressID = nentry.ID;
						}
						
					} else if("000001".equals(code)) {
						Toast.makeText(Order_SubmitActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
					} else if("000002".equals(code)) {
						// Opens LoginActivity without finishing this screen.
						Toast.makeText(Order_SubmitActivity.this, "用户不存在，请先注册！", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(Order_SubmitActivity.this,LoginActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(Order_SubmitActivity.this, "获取地址数据失败!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Order_SubmitActivity.this, "地址数据异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 加载送餐时间列表
	 */
	private void loadDataTimes() {
		// The response is a bare array of start times with their WMID.
		http.send(HttpRequest.HttpMethod.GET, Tmessage.ORDER_TIMELIST.replace("{did}", did), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e("ORDER_SUBMIT", "加载商家送货时间列表失败！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONArray array = new JSONArray(responseInfo.result);
					for(int i=0;i<array.length();i++) {
						SendTimeEntry entry = new SendTimeEntry();
						JSONObject obj = array.getJSONObject(i);
						entry.starttime = obj.getString("starttime");
						entry.WMID = obj.getString("WMID");
						timeList.add(entry);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("ORDER_SUBMIT", "商家送货时间列表数据格式异常！");
				}
				// Rebuilt even after a JSON error, so the wheel offers the times parsed before it.
				// After a network failure the empty instance from initView remains.
				mDateTypeDialog = new DateTypeDialog();
			}
		});
	}
	
	/**
	 * 加载备注列表
	 */
	private void loadDataBiaoQian() {
		// The response is a bare array whose "content" strings become the remark tags. On failure
		// markList stays empty.
		http.send(HttpRequest.HttpMethod.GET, Tmessage.ORDER_MARKLIST.replace("{did}", did), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e("ORDER_SUBMIT", "加载商家备注标签列表失败！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONArray array = new JSONArray(responseInfo.result);
					for(int i=0;i<array.length();i++) {
						JSONObject obj = array.getJSONObject(i);
						markList.add(obj.getString("content"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("ORDER_SUBMIT", "商家备注标签列表数据格式异常！");
				}
			}
		});
	}
	
	
	//提交订单
	private void comitOrder() {
		// Self-pickup skips both checks and sends "zt" as the time.
		if(Order_SubmitActivity.this.mZitiSlidButton.isChecked()) {
		    sendTime = "zt";
		} else {
            if (EmptyUtil.isEmpty(addressID)) {
                Toast.makeText(this, "请填写配送地址", Toast.LENGTH_SHORT).show();
                return;
            }
            // The time is read from the label the wheel fills, not from timeList.
            sendTime = sendTimetext.getText().toString().trim();
            
            // The toast fires when the trimmed label text is empty.
            if ("".equals(sendTime)&&EmptyUtil.isEmpty(sendTime)) {
        		Toast.makeText(this, "请选择配送时间", Toast.LENGTH_SHORT).show();
        		return;
        	}
		}

		// The invoice text and the remark are each URL-encoded twice, so every % from the first
		// pass becomes %25 in the query. For example, a space becomes + and then %2B.
		String fapiao = edit_text_fapiao.getText().toString();
		try {
			fapiao = URLEncoder.encode(fapiao,"utf-8");
			fapiao = URLEncoder.encode(fapiao,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		String remarkLast = remark;
		try {
			remarkLast = URLEncoder.encode(remark,"utf-8");
			remarkLast = URLEncoder.encode(remarkLast,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Disabled against repeat taps. A network failure or an error code turns it back on; a
		// successful order leaves it off while payment or navigation takes over.
		btn_submit.setEnabled(false);
		dialog = PayZFBUtil.showProgress(this, null, "正在提交订单请稍后...", false, true);
		// Every choice goes in one GET. paytype and couponCode are sent as they stand, empty if
		// their lists never loaded.
		http.send(HttpRequest.HttpMethod.GET,
		        Tmessage.ORDER_SUBMIT.replace("{uid}", userID).replace("{did}", did)
		        .replace("{addressID}",addressID).replace("{paytype}",paytype).replace("{sendtime}",sendTime).replace("{yhCode}", couponCode)
		        +"&faPiao="+fapiao+"&remark="+remarkLast,
		        new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(Order_SubmitActivity.this, "订购失败,请稍后重试！", Toast.LENGTH_SHORT).show();
				btn_submit.setEnabled(true);
				if(dialog != null) {
					dialog.dismiss();
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(dialog != null) {
					dialog.dismiss();
				}
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String code = obj.getString("code");
					if ("000000".equals(code)) {
						//支付现金
						if("1".equals(paytype)) {//支付宝
							// The order id from the response and the current zfbPrice go to
							// PayZFBUtil, so the amount paid is whatever the screen last computed.
							PayZFBUtil zfb = new PayZFBUtil(Order_SubmitActivity.this, obj.getString("orderID"), orderName, orderDesc, zfbPrice);
							zfb.startPay();
						} else if("2".equals(paytype)) {//微信支付
							
							// zfbPrice is scaled to hundredths and rounded to an int, e.g. "25.5"
							// becomes 2550.
							Float floatPrice = Float.parseFloat(zfbPrice);
							int wxPrice = Math.round(floatPrice*100);
							
							WXPay_Util wxpay = new WXPay_Util(Order_SubmitActivity.this, obj.getString("orderID"), orderDesc, wxPrice+"");
							wxpay.toPay();
						} else {
							// Any other pay type needs no online payment here. action 2 is set on
							// the shared SystemInfo, and CLEAR_TOP drops the activities above an
							// existing MainActivity, this one included.
							Intent intent = new Intent(Order_SubmitActivity.this,MainActivity.class);
							sytemInfo.action = 2;
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					} else if("000002".equals(obj.getString("code"))) {
						// "000002" shows the server message and closes this screen.
						Toast.makeText(Order_SubmitActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// Other codes show the server's "error" text and allow another attempt.
						Toast.makeText(Order_SubmitActivity.this, obj.getString("error"), Toast.LENGTH_SHORT).show();
						btn_submit.setEnabled(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Order_Submit", "返回数据格式不正确");
					Toast.makeText(Order_SubmitActivity.this, "返回数据异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 支付类型适配器
	 *
	 */
	private class PayTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return payTypes.size();
		}

		@Override
		public PayEntry getItem(int position) {
			return payTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses rows through the holder kept in the view tag. The check icon follows isFlag, and
		 * the description line is hidden when Paydesc is empty.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoler veiwholder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(Order_SubmitActivity.this)
						.inflate(R.layout.order_submit_payitem, null);
				veiwholder = new ViewHoler();
				veiwholder.headinfo = (TextView) convertView
						.findViewById(R.id.headinfo);
				veiwholder.msg_more = (TextView) convertView.findViewById(R.id.msg_more);
				veiwholder.checkflag = (ImageView)convertView.findViewById(R.id.checkflag);
				convertView.setTag(veiwholder);
			} else {
				veiwholder = (ViewHoler) convertView.getTag();
			}
			
			PayEntry entry = payTypes.get(position);
			if(entry.isFlag) {
				veiwholder.checkflag.setImageResource(R.drawable.lbspay_bg_custom_checkbox_on);
			} else {
				veiwholder.checkflag.setImageResource(R.drawable.lbspay_bg_custom_checkbox_off);
			}
			veiwholder.headinfo.setText(entry.Payname);
			if(!EmptyUtil.isEmpty(entry.Paydesc)) {
				veiwholder.msg_more.setText(entry.Paydesc);
				veiwholder.msg_more.setVisibility(View.VISIBLE);
			} else {
				veiwholder.msg_more.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Holds the row's views so a recycled row skips the findViewById lookups.
		 */
		class ViewHoler {
			public TextView headinfo;
			public TextView msg_more;
			public ImageView checkflag;
		}
	}
	
	/**
	 * 优惠卷类型适配器
	 *
	 */
	private class CouponsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return chooseTypes.size();
		}

		@Override
		public ChooseEntry getItem(int position) {
			return chooseTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Same reuse pattern as the payment rows. The text joins name and amount, e.g.
		 * "name--优惠：10.0".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoler veiwholder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(Order_SubmitActivity.this)
						.inflate(R.layout.choose_payitem, null);
				veiwholder = new ViewHoler();
				veiwholder.headinfo = (TextView) convertView
						.findViewById(R.id.headinfo);
				veiwholder.checkflag = (ImageView)convertView.findViewById(R.id.checkflag);
				convertView.setTag(veiwholder);
			} else {
				veiwholder = (ViewHoler) convertView.getTag();
			}
			
			ChooseEntry entry = chooseTypes.get(position);
			if(entry.isFlag) {
				veiwholder.checkflag.setImageResource(R.drawable.lbspay_bg_custom_checkbox_on);
			} else {
				veiwholder.checkflag.setImageResource(R.drawable.lbspay_bg_custom_checkbox_off);
			}
			veiwholder.headinfo.setText(entry.yhName+"--优惠："+entry.ysMoney);
			return convertView;
		}

		class ViewHoler {
			public TextView headinfo;
			public ImageView checkflag;
		}
	}
	
	
	/**
	 * 送餐时间dialog
	 */
	private class DateTypeDialog {
	    /**
	     * Created in the constructor, so it is never null once a DateTypeDialog exists.
	     */
	    private SimpleWheelViewDialog mSimpleWheelViewDialog = null;

	    /**
	     * The wheel gets a new String list copied from timeList, so times added later are not seen
	     * by this instance.
	     */
	    public DateTypeDialog() {
	    	mSimpleWheelViewDialog = new SimpleWheelViewDialog(Order_SubmitActivity.this,
	                addDataList(timeList), 0, DimenUtil.dp2px(150, Order_SubmitActivity.this));
	    }

	    private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
	        @Override
	        public void onWheelViewOk(int currentItem, String content) {
	        	sendTimetext.setText(timeList.get(currentItem).starttime);
	        }
	        @Override
	        public void onWheelViewCancel() {
	        }
	    };

	    /**
	     * Copies each entry's starttime in order.
	     */
	    public List<String> addDataList(List<SendTimeEntry> timeList) {
	        List<String> list = new ArrayList<String>();
	        for(int i=0;i<timeList.size();i++) list.add(timeList.get(i).starttime);
	        return list;
	    }

	    /**
	     * The listener and title are set after show(), on every call.
	     */
	    private void show() {
	    	mSimpleWheelViewDialog.show();
	    	mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
	    	mSimpleWheelViewDialog.setWheelViewTitle("选择送餐时间");
	    }
	}
	
	/**
	 * Rows are maps with "name", "count" and "price" strings, used for both the cart list and the
	 * delivery-fee list.
	 */
	private class OrderItemAdapter extends BaseAdapter{
		private List<Map<String,Object>> list;
		private LayoutInflater inflater;
				
		public OrderItemAdapter(List<Map<String,Object>> list) {
			this.list=list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the map; nothing in this class reads it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			if(convertView==null ){
				inflater=LayoutInflater.from(parent.getContext());
				convertView=inflater.inflate(R.layout.order_detail_info_item, null);
				
				viewHolder=new ViewHolder();
				viewHolder.item_name=(TextView) convertView.findViewById(R.id.item_name);
				
				viewHolder.item_count=(TextView) convertView.findViewById(R.id.item_count);
				viewHolder.item_price=(TextView) convertView.findViewById(R.id.item_price);
				viewHolder.item_icon=(ImageView) convertView.findViewById(R.id.item_icon);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}	
			String titleStr = list.get(position).get("name").toString();
			viewHolder.item_name.setText(titleStr);
			String count = list.get(position).get("count").toString();
			// An empty count hides the count view, as in the delivery-fee row. A recycled row is
			// set visible again when its count is present.
			if(EmptyUtil.isEmpty(count)) {
				viewHolder.item_count.setVisibility(View.GONE);
			} else {
				viewHolder.item_count.setVisibility(View.VISIBLE);
				viewHolder.item_count.setText(list.get(position).get("count").toString());
			}
			viewHolder.item_price.setText(list.get(position).get("price").toString());
			return convertView;
		}
		
		/**
		 * Holds the row's views for reuse.
		 */
		class ViewHolder{
			public TextView item_name,item_count,item_price;
			public ImageView item_icon;
		}
		
	}
}
