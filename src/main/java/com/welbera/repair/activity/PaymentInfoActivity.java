/*
 * Shows the amount owed for one room and billing period, the property company, and a list of
 * payment methods to pick from. onCreate reads the user id and the two extras, then starts the
 * payment-type request, binds the views and starts the amount request. Both requests are
 * asynchronous GETs whose callbacks fill shared fields: payTypes and paytype for the list, prid,
 * wyName and receiveMoney for the amount. The adapter renders payTypes, and a row click ticks just
 * that row and updates paytype.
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
import com.welbera.util.zfb.PayZFBUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴费信息界面
 */
public class PaymentInfoActivity extends Activity {
	/**
	 * Request code handed to PayZFBUtil by comitOrder.
	 */
	private static int SEND_FLAG = 456;// 发送状态：充值返回码常量
	// 显示缴费的物业公司
	private TextView mDepartment;
	private ListView mPaylistView;// 缴费类型
	private TextView mShowMoney;// 缴费金额
	private Button btn_submit;// 提交业务
	private PayTypeAdapter payAdapter;
	/**
	 * Order id taken from the amount response; comitOrder prefixes it with SH, e.g. 42 becomes
	 * SH42.
	 */
	private int prid;// 交易号订单id
	private String wyName;// 物业公司名字
	private List<PayEntry> payTypes = new ArrayList<PayEntry>();
	private String userID = "123";
	/**
	 * Bill id substituted for {did} in the payment-type request.
	 */
	private String did = "1";// 缴费单ID
	/**
	 * Payid of the ticked row; set to the first returned type on load and changed by each row
	 * click.
	 */
	private String paytype = "";// 当前选择的支付方式
	private double totalPrice = 200.00;// 缴费金额
	private String receiveMoney = "";
	private String xhid = "";
	private String AccountTime = "";

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_info_layout);
		// 设置标题栏
		SuperTitleBar mSuperTitleBar = new SuperTitleBar(PaymentInfoActivity.this);
		mSuperTitleBar.setTitle("缴费信息");
		// Finishing here takes this screen off the back stack, so going back from the history
		// screen does not return to it.
		mSuperTitleBar.setRightBorderText("历史账单", new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//点击，跳转
				Intent intent = new Intent(PaymentInfoActivity.this,HistoryBuildActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// 获得ID
		UserData user = AppSharePreferencesUtil.getUserInfo(
				PaymentInfoActivity.this, false);
		// If no user is stored, the placeholder id stays in userID and is sent as {uid}.
		if (user != null) {
			userID = user.getUid() + "";
		}

		Intent mIntent = getIntent();
		// Both extras go into the amount URL: weelTime replaces {AccountTime} and payXhid replaces
		// {xhid}.
		AccountTime = mIntent.getStringExtra("weelTime");
		xhid = mIntent.getStringExtra("payXhid");
		
		// 获取缴费类型
		getPayTypes();
		initView();
		showMoney();
	}

	private void initView() {
		// 初始化控件
		mDepartment = (TextView) findViewById(R.id.payment_info_who);//物业公司
		mPaylistView = (ListView) findViewById(R.id.payment_paylistView);//缴费方式
		mShowMoney = (TextView) findViewById(R.id.payment_info_money);//缴费金额
		btn_submit = (Button) findViewById(R.id.btn_submit);//提交业务

		payAdapter = new PayTypeAdapter();
		mPaylistView.setAdapter(payAdapter);

		/**
		 * 列表条目的点击事件
		 */
		mPaylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row is set selected and every other row cleared, then the list is
				// redrawn to update the tick images.
				for (int i = 0; i < payTypes.size(); i++) {
					if (i == position) {
						payTypes.get(i).isFlag = true;// 选中
						paytype = payTypes.get(i).Payid;
					} else {
						payTypes.get(i).isFlag = false;// 没选中
					}
				}
				payAdapter.notifyDataSetChanged();
			}
		});

		// 支付按钮的点击事件
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(PaymentInfoActivity.this, "暂无缴费！",
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	// 展示需要缴费的金额
	private void showMoney() {

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET,
				Tmessage.PAY_MONEY.replace("{xhid}", xhid).replace(
						"{AccountTime}", AccountTime),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(PaymentInfoActivity.this, "展示数据操作失败",
								Toast.LENGTH_SHORT).show();
					}

					@SuppressLint("ResourceAsColor")
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(arg0.result);
							// getString and getInt throw JSONException when a key is missing; the
							// catch only logs, so the labels keep their previous text.
							String code = jsonObj.getString("code");
							String JFmoney = jsonObj.getString("JFmoney");
							prid = jsonObj.getInt("prid");

							wyName = jsonObj.getString("wyName");
							// The amount is shown only for code 000000. An empty JFmoney disables
							// the submit button; otherwise, e.g., 120.5 is shown as ￥120.5元 on a
							// highlighted background.
							if (code.equals("000000")) {// 请求成功
								receiveMoney = JFmoney;
								if (receiveMoney == null
										|| receiveMoney.equals("")) {
									mShowMoney.setText("暂时无法获取缴费金额");
									btn_submit.setClickable(false);
								} else {
									mShowMoney.setText("￥" + receiveMoney
											+ "元");
									mDepartment.setText(wyName);
									mShowMoney
											.setBackgroundColor(getResources().getColor(R.color.result_text));
								}
							}
							// The company name is shown whatever the code, as long as every key
							// was parsed.
							mDepartment.setText(wyName);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * 调用支付宝接口
	 */
	private void comitOrder() {
		// The order number depends on prid, so it is only meaningful after showMoney has
		// succeeded.
		PayZFBUtil zfbpay = new PayZFBUtil(PaymentInfoActivity.this, "SH"
				+ prid, "我的钱啊", "这是要干嘛的节奏", "0.01", SEND_FLAG);
		zfbpay.startPay();
	}

	// 获取缴费类型
	public void getPayTypes() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET,
				Tmessage.ORDER_PAY_TYPES.replace("{uid}", userID).replace(
						"{did}", did),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(PaymentInfoActivity.this, "获取支付方式数据失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONArray jsonAry;
						try {
							jsonAry = new JSONArray(arg0.result);
							for (int i = 0; i < jsonAry.length(); i++) {
								JSONObject objm = jsonAry.getJSONObject(i);
								PayEntry pay = new PayEntry();
								pay.Paydesc = objm.getString("Paydesc");
								pay.Payid = objm.getString("Payid");
								pay.Payname = objm.getString("Payname");
								pay.Paystrategy = objm.getString("Paystrategy");
								pay.yhPrice = objm.getDouble("couponMoney");
								pay.couponName = objm.getString("couponName");
								// The first array element is ticked by default before the filter
								// below runs.
								if (i == 0) {// 给默认的一个对象
									pay.isFlag = true;
									paytype = pay.Payid;
								}

								// 去掉货到付款
								if (!pay.Payname.equals("货到付款")) {
									payTypes.add(pay);
								}
							}
							payAdapter.notifyDataSetChanged();
							/**
							 * 重新计算listview的高度
							 */
							int totalHeight = 0;
							for (int i = 0; i < payAdapter.getCount(); i++) {
								View listItem = payAdapter.getView(i, null,
										mPaylistView);
								listItem.measure(0, 0); // 计算子项View 的宽高
								totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
							}

							ViewGroup.LayoutParams params = mPaylistView
									.getLayoutParams();
							// Dividers sit only between rows, hence count - 1; e.g. three 60px
							// rows with a 1px divider give 182.
							params.height = totalHeight
									+ (mPaylistView.getDividerHeight() * (payAdapter
											.getCount() - 1));
							mPaylistView.setLayoutParams(params);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(PaymentInfoActivity.this, "支付方式数据异常",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 支付方式列表adapter
	 */

	private class PayTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return payTypes.size();
		}

		@Override
		public PayEntry getItem(int arg0) {
			return payTypes.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHoler veiwholder;
			// Rows are recycled: a row is inflated and its views cached in a ViewHoler tag only
			// when no old view is passed in.
			if (view == null) {
				// 装载列表项布局
				view = LayoutInflater.from(PaymentInfoActivity.this).inflate(R.layout.order_submit_payitem, null);
				// 将各部件加入VeiwHolder中
				veiwholder = new ViewHoler();
				veiwholder.headinfo = (TextView) view.findViewById(R.id.headinfo);
				veiwholder.msg_more = (TextView) view.findViewById(R.id.msg_more);
				veiwholder.checkflag = (ImageView) view.findViewById(R.id.checkflag);

				view.setTag(veiwholder);

			} else {
				veiwholder = (ViewHoler) view.getTag();
			}

			PayEntry payconfig = payTypes.get(position);
			// The tick image follows isFlag, which the item click listener sets true for the
			// clicked entry only.
			if (payconfig.isFlag) {// 选中
				veiwholder.checkflag
						.setImageResource(R.drawable.lbspay_bg_custom_checkbox_on);

			} else {// 未选
				veiwholder.checkflag
						.setImageResource(R.drawable.lbspay_bg_custom_checkbox_off);

			}
			veiwholder.headinfo.setText(payconfig.Payname);

			// The description line is hidden when Paydesc is empty, so the row shows only the
			// name.
			if (!EmptyUtil.isEmpty(payconfig.Paydesc)) {
				veiwholder.msg_more.setText(payconfig.Paydesc);
				veiwholder.msg_more.setVisibility(View.VISIBLE);
			} else {
				veiwholder.msg_more.setVisibility(View.GONE);
			}

			return view;

		}

		class ViewHoler {
			public TextView headinfo;
			public TextView msg_more;
			public ImageView checkflag;// 是否选中
		}

	}
}
