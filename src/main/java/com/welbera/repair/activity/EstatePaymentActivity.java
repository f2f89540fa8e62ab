/*
 * Shows a member's property bill and starts payment of it. onCreate reads the stored user id, then
 * starts two independent asynchronous GETs: getPayTypes fills payTypes for PayTypeAdapter, and
 * showMoney stores the bill fields and writes them into the views. The list, the adapter and
 * paytype share one selection: tapping a row marks it and copies its Payid into paytype. The
 * submit button calls comitOrder, which needs carid from the bill response. It requests an order,
 * then passes the returned id and totalMoney to PayZFBUtil when paytype is "1" or to WXPay_Util
 * when it is "2".
 */
package com.welbera.repair.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.PayEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.ui.R;
import com.welbera.ui.SuperTitleBar;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;
import com.welbera.util.wxpay.util.WXPay_Util;
import com.welbera.util.zfb.PayZFBUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴费信息填写
 */
public class EstatePaymentActivity extends Activity implements View.OnClickListener {

	 /**
	  * Passed unchanged as the last PayZFBUtil constructor argument.
	  */
	 private static int SEND_FLAG = 0x36;
	 
	private Button btn_submit;

	private ListView mPaylistView;

	/**
	 * Shared by the adapter, the item click listener and getPayTypes. It only grows, and only with
	 * entries whose Payname is not 货到付款.
	 */
	private List<PayEntry> payTypes = new ArrayList<PayEntry>();

	private PayTypeAdapter payAdapter;

	private TextView mShowMoney; //显示缴费金额
	private LinearLayout wuye_payment;   //缴费项目容器
	
	private TextView payMianji;		//房屋面积
	private TextView payUsername;		//业主姓名
	private TextView payBaojie;		//保洁费
	private TextView payZhian;		//治安费
	private TextView payLaji;		//垃圾费
	private TextView payWuye;		//物业费
	private TextView payStartTime;		//起始账期
	private TextView payEndTime;		//结束账期

	/**
	 * Stays null until a successful bill response, so comitOrder uses it to tell whether the bill
	 * has loaded.
	 */
	private String carid;	//缴费记录
	private String area;
	private String cleaningFee;
	private String houserName;
	private String rubbishFee;
	private String safeFee;
	/**
	 * Server string used both for the displayed total and as the payment amount. The WXPay_Util
	 * branch parses it as a float.
	 */
	private String totalMoney;
	private String wyFee;
	private String startDate;
	private String endDate;

	private String userID = "";

	/**
	 * Starts as the first payment method returned, then follows taps. comitOrder acts only on "1"
	 * and "2"; any other value sends the order request and starts no payment.
	 */
	private String paytype = "";    // 支付方式

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.estate_payment_info);

		SuperTitleBar bar = new SuperTitleBar(this);
		bar.setTitle("缴费信息");
		bar.setRightBorderText("历史账单", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing here means going back from the history screen does not return to this
				// bill.
				Intent intent = new Intent(EstatePaymentActivity.this,EstateHistoryActivity.class);
				startActivity(intent);
				finish();
			}
		});

		UserData user = AppSharePreferencesUtil
				.getUserInfo(EstatePaymentActivity.this, false);

		// Without a stored user, userID stays empty and both bill requests ask for nobody's bills.
		if (user != null) {
			userID = user.getUid() + "";
		}

		// Both requests are asynchronous. Their callbacks use payAdapter and the views, which
		// initView binds before any response is handled.
		getPayTypes();

		initView();

		showMoney();

	}

	private void initView() {

		wuye_payment = (LinearLayout) findViewById(R.id.wuye_payment);
		
		payMianji = (TextView) findViewById(R.id.payMianji);
		
		payUsername = (TextView) findViewById(R.id.payUsername);
		
		payBaojie = (TextView) findViewById(R.id.payBaojie);
		
		payZhian = (TextView) findViewById(R.id.payZhian);
		
		payLaji = (TextView) findViewById(R.id.payLaji);
		
		payWuye = (TextView) findViewById(R.id.payWuyeA);
		
		payStartTime = (TextView) findViewById(R.id.payStartTime);
		
		payEndTime = (TextView) findViewById(R.id.payEndTime);

		mPaylistView = (ListView) findViewById(R.id.payment_paylistView);

		mShowMoney = (TextView) findViewById(R.id.payment_info_money);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		payAdapter = new PayTypeAdapter();

		mPaylistView.setAdapter(payAdapter);

		mPaylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clears every flag except the tapped one, so at most one row shows as checked and
				// paytype matches that row.
				for (int i = 0; i < payTypes.size(); i++) {
					if (i == position) {
						payTypes.get(i).isFlag = true;  
						paytype = payTypes.get(i).Payid; //支付方式
					} else {
						payTypes.get(i).isFlag = false;
					}
				}
				// Redraws the rows so the checkbox images follow the new flags.
				payAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * 展示缴费金额
	 */

	private void showMoney() {

		HttpUtils http = new HttpUtils();

		// Appending the current time makes each request URL unique.
		http.send(
				HttpRequest.HttpMethod.GET,
				Tmessage.ESTATE_PAYMENT_INFO.replace("{memberId}", userID)
						+ "&t=" + System.currentTimeMillis(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(EstatePaymentActivity.this, "展示数据操作失败",
								Toast.LENGTH_SHORT).show();
					}

					@SuppressLint("ResourceAsColor")
					@Override
					public void onSuccess(ResponseInfo<String> response) {

						try {
							JSONObject jsonObj = new JSONObject(response.result);
							String code = jsonObj.getString("code");
							String message = jsonObj.getString("message");

							// "000000" is the success code; any other code shows the server's
							// message instead.
							if (code.equals("000000")) {
								JSONObject object = jsonObj.getJSONObject("datas");
								area = object.getString("area");
								carid = object.getString("carid");
								cleaningFee = object.getString("cleaningFee");
								houserName = object.getString("houserName");
								rubbishFee = object.getString("rubbishFee");
								safeFee = object.getString("safeFee");
								totalMoney = object.getString("totalMoney");
								wyFee = object.getString("wyFee");
								startDate = object.getString("startDate");
								endDate = object.getString("endDate");

								// The fee container stays hidden unless a bill loads, so a failed
								// or rejected request leaves the screen without fee rows.
								wuye_payment.setVisibility(View.VISIBLE); //设置缴费项目容器显示
								payMianji.setVisibility(View.VISIBLE);
								mShowMoney.setText("缴费金额：" + totalMoney + "元");
								payMianji.setText("房屋面积:" + area + "㎡");
								payUsername.setText(houserName);
								payBaojie.setText(cleaningFee + "元");
								payZhian.setText(safeFee + "元");
								payLaji.setText(rubbishFee + "元");
								payStartTime.setText("起始账期："+startDate);
								payEndTime.setText("结束账期："+endDate);
								// wyFee is a per-square-metre monthly rate, unlike the flat
								// amounts above.
								payWuye.setText(wyFee + "元/㎡  （每月）");

							} else {
								Toast.makeText(EstatePaymentActivity.this, message,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * 提交订单
	 */

	private void comitOrder() {

		// 缴费信息尚未加载时不提交
		if (carid == null) {
			return;
		}

		HttpUtils http = new HttpUtils();

		// Both the member and the bill record are substituted into the URL, so an empty userID
		// sends an empty member id.
		http.send(
				HttpRequest.HttpMethod.GET,
				Tmessage.ESTATE_PAYMENT.replace("{memberId}", userID).replace(
						"{carid}", carid), new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(EstatePaymentActivity.this, "展示数据操作失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						try {
							JSONObject jsonObj = new JSONObject(response.result);

							if (jsonObj.getString("code").equals("000000")) {

									// The order number given to either payment util is "WYF"
									// followed by this id, for example wyfid 57 becomes "WYF57".
									String wyfid = jsonObj.getString("wyfid");
								if ("1".equals(paytype)) {
									PayZFBUtil zfb = new PayZFBUtil(
											EstatePaymentActivity.this, "WYF"+wyfid, houserName, "物业缴费账单", totalMoney,SEND_FLAG);
									zfb.startPay();								
								} else if ("2".equals(paytype)) {
									Float floatPrice = Float.parseFloat(totalMoney);
									// Converts yuan to whole fen, rounded to the nearest, so
									// "12.5" is sent as "1250".
									int wxPrice = Math.round(floatPrice * 100);
									WXPay_Util wxpay = new WXPay_Util(
											EstatePaymentActivity.this, "WYF"+wyfid, "物业缴费账单",wxPrice+"");
									wxpay.toPay();
								}

							} else {
								Toast.makeText(EstatePaymentActivity.this, jsonObj.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Only the submit button is registered with this listener.
		case R.id.btn_submit:   //提交订单
			comitOrder();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取交款方式
	 */

	public void getPayTypes() {

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.GET,
				Tmessage.PAYMENT_TYPE, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(EstatePaymentActivity.this,
								"获取支付方式数据失败", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						try {
							// The response must be a top-level JSON array; a JSON object or a
							// missing field lands in the catch below.
							JSONArray array = new JSONArray(response.result);
							for (int i = 0; i < array.length(); i++) {
								JSONObject objm = array.getJSONObject(i);
								PayEntry entry = new PayEntry();
								entry.Paydesc = objm.getString("Paydesc");
								entry.Payid = objm.getString("Payid");
								entry.Payname = objm.getString("Payname");
								entry.Paystrategy = objm.getString("Paystrategy");
								// The selection comes from the first element in the response,
								// checked before the 货到付款 filter below.
								if (i == 0) {
									entry.isFlag = true; //第一项被选上
									paytype = entry.Payid;  //支付方式为其ID
								}

								if (!entry.Payname.equals("货到付款")) {
									payTypes.add(entry);
								}

							}

							// Rows must exist before the height loop below, which asks the adapter
							// for every row.
							payAdapter.notifyDataSetChanged();
							// 动态调整listview高度
							int totalHeight = 0;
							// Sums each row's natural height so the list can be sized to show all
							// rows at once. For example, three rows of 100px with a 2px divider
							// give 300 + 2×2 = 304px.
							for (int i = 0; i < payAdapter.getCount(); i++) {
								// 获取listview的每一个item
								View listItem = payAdapter.getView(i, null,
										mPaylistView);
								// A spec of 0 is MeasureSpec.UNSPECIFIED, so each row reports its
								// natural size.
								listItem.measure(0, 0);
								// 获取item的高度和
								totalHeight += listItem.getMeasuredHeight();
							}
							// 获取listview的布局参数
							ViewGroup.LayoutParams params = mPaylistView
									.getLayoutParams();
							// 设置高度
							params.height = totalHeight
									+ (mPaylistView.getDividerHeight() * (payAdapter
											.getCount() - 1));
							// 设置参数
							mPaylistView.setLayoutParams(params);

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(EstatePaymentActivity.this,
									"支付方式数据异常", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Reads payTypes directly, so the item click listener and getPayTypes must call
	 * notifyDataSetChanged after changing it. Item ids are simply positions.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHoler veiwholder = null;

			// Inflates a row only when there is no recycled view, and caches its subviews in the
			// tag so later calls skip findViewById.
			if (convertView == null) {

				convertView = LayoutInflater.from(EstatePaymentActivity.this)
						.inflate(R.layout.order_submit_payitem, null);

				veiwholder = new ViewHoler();

				veiwholder.headinfo = (TextView) convertView
						.findViewById(R.id.headinfo);
				veiwholder.msg_more = (TextView) convertView
						.findViewById(R.id.msg_more);
				veiwholder.checkflag = (ImageView) convertView
						.findViewById(R.id.checkflag);

				convertView.setTag(veiwholder);

			} else {
				veiwholder = (ViewHoler) convertView.getTag();
			}

			PayEntry entry = payTypes.get(position);

			// Every call sets both images, so a recycled row never keeps the previous entry's
			// check state.
			if (entry.isFlag) {
				veiwholder.checkflag
						.setImageResource(R.drawable.lbspay_bg_custom_checkbox_on);
			} else {
				veiwholder.checkflag
						.setImageResource(R.drawable.lbspay_bg_custom_checkbox_off);
			}

			veiwholder.headinfo.setText(entry.Payname);

			// A row with an empty description shows only its name and checkbox.
			if (!EmptyUtil.isEmpty(entry.Paydesc)) {
				veiwholder.msg_more.setText(entry.Paydesc);
				veiwholder.msg_more.setVisibility(View.VISIBLE);
			} else {
				veiwholder.msg_more.setVisibility(View.GONE);
			}

			// Compares the displayed name with 货到付款, hides the whole row's content and turns off
			// clicking on the list itself.
			if (veiwholder.headinfo.getText().equals("货到付款")) {
				veiwholder.headinfo.setVisibility(View.GONE);

				veiwholder.msg_more.setVisibility(View.GONE);
				veiwholder.checkflag.setVisibility(View.GONE);
				mPaylistView.setClickable(false);
			}

			return convertView;

		}

		/**
		 * Holds the three subviews of one inflated row; getView stores it as that row's tag.
		 */
		class ViewHoler {

			public TextView headinfo;

			public TextView msg_more;

			public ImageView checkflag;

		}

	}

}
