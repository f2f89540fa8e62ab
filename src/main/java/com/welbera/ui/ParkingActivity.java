/*
 * Lets the user choose how long to pay for a parking space, in months or days, shows the resulting
 * price, and starts a payment for it. Intent extras fill the fields that onCreate reads, and
 * countPrice turns unitprice, num and the unit label into payTimeType and zhifuPrice. The text
 * watcher and both arrow buttons change num and call back into countPrice through
 * onNumChangeListener. getPayTypes fills payTypes for a single-choice list that sets paytype. The
 * submit button sends num, payTimeType and the ids to the server, and the reply's cb_id plus
 * zhifuPrice go to the payment utility that matches paytype.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.welbera.entry.PayEntry;
import com.welbera.entry.UserData;
import com.welbera.entry.XiaoQuEntry;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;
import com.welbera.util.wxpay.util.WXPay_Util;
import com.welbera.util.zfb.PayZFBUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingActivity extends Activity implements View.OnClickListener{
	private ListView mPaylistViews;
	private RelativeLayout btn_submit;
	private PayTypeAdapter payAdapter;
	
	private TextView mCurrentTime;
	private TextView mCarNumber;// 车牌号
	private TextView mCarPlace;// 车位号
	
	private EditText editText;
	private ImageView go_ahead;
	private ImageView go_back;
	private TextView mResultPrice;// 计算出来的费用
	private TextView mTimeDanwei;
	/**
	 * Only one implementation is ever registered, in setViewListener, and it just recomputes the
	 * price; every call shown passes a null view.
	 */
	public interface OnNumChangeListener{
		public void onNumChange(View view, int number);
	}
	
	private OnNumChangeListener onNumChangeListener;
	
	/**
	 * userID and xqid stay empty strings when nothing is stored. paytype always holds the Payid of
	 * the row currently marked with isFlag.
	 */
	private String userID="",paytype="",xqid="";
	private static int  SEND_FLAG=690;
	/**
	 * The first five values come from the starting Intent. payTimeType is set only by countPrice,
	 * so the submit URL uses whatever unit was last priced.
	 */
	private String id="",c_Pai="",pa_Name="",unitprice="",cb_EndDate="",payTimeType="";
	/**
	 * A count in the unit shown by mTimeDanwei, not always months; it starts at 1 month.
	 */
	int num = 1;
	private String zhifuPrice;
	private float  resultPrice;
	/**
	 * Shared by the adapter and the item click handler, and filled once by getPayTypes.
	 */
	List<PayEntry>  payTypes = new ArrayList<PayEntry>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.parking_payinfo_layout);
		SuperTitleBar titleBar = new SuperTitleBar(this);
		titleBar.setTitle("我要停车");
		
		//userID
		UserData userinfo = AppSharePreferencesUtil.getUserInfo(this, false);
		if (userinfo!=null) {
			userID = userinfo.getUid()+"";
		}
		//小区ID
		XiaoQuEntry xqCity = AppSharePreferencesUtil.getXQCity(this);
		if (xqCity!=null) {
			xqid = xqCity.xqid;
		}
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		c_Pai = intent.getStringExtra("c_Pai");
		pa_Name = intent.getStringExtra("pa_Name");
		unitprice = intent.getStringExtra("unitprice");
		cb_EndDate = intent.getStringExtra("cb_EndDate");
		// The extras must be read first, because initViews displays them and countPrice parses
		// unitprice.
		initViews();
		getPayTypes();
	}
	
	private void initViews(){
		mPaylistViews = (ListView)findViewById(R.id.parking_paylistView);
		payAdapter = new PayTypeAdapter();
		mPaylistViews.setAdapter(payAdapter);
		mPaylistViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				//设置支付的type
				for (int i = 0; i < payTypes.size(); i++) {
					if (i==position) {
						payTypes.get(i).isFlag=true;
						paytype = payTypes.get(i).Payid;
					}else {
						payTypes.get(i).isFlag=false;
					}
				}
				payAdapter.notifyDataSetChanged();
			}
		});
		btn_submit = (RelativeLayout)findViewById(R.id.parking_submit);
		btn_submit.setOnClickListener(this);
		mCurrentTime = (TextView)findViewById(R.id.paking_CurrentTime);
		mCurrentTime.setText(cb_EndDate);//当前的时间
		mCarNumber =(TextView)findViewById(R.id.paking_CarNumber);
		mCarPlace = (TextView)findViewById(R.id.parking_ParkPlace);
		mCarNumber.setText(c_Pai);
		mCarPlace.setText(pa_Name);
		mResultPrice = (TextView)findViewById(R.id.parking_resultPrice);
		editText = (EditText)findViewById(R.id.parking_rentDate);
		go_ahead = (ImageView)findViewById(R.id.iv_go_ahead);
		go_back = (ImageView)findViewById(R.id.iv_go_back);
		mTimeDanwei = (TextView)findViewById(R.id.parking_rentdanwei);
		// countPrice reads the unit from this label, so it must be set before the first price is
		// computed.
		mTimeDanwei.setText("月");
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// This is set before setViewListener adds the text watcher, so it fires no callback; that
		// is why countPrice is called directly afterwards.
		editText.setText(String.valueOf(num));
		setViewListener();
		countPrice();
	}

	/** Works out the price of num months or days, as the unit shows, and what is paid. */
	private void countPrice() {
		// If the label is neither 天 nor 月, payTimeType keeps its previous value.
		String dateType = mTimeDanwei.getText().toString();

		if (dateType.equals("天")) {

			payTimeType = "date";
		} else if (dateType.equals("月")) {

			payTimeType = "month";
		}
		// 计算总价格
		resultPrice = Float.parseFloat(unitprice);
		if ("date".equals(payTimeType)) {
			int date = num;
			// A day is priced as one 31st of the monthly unit price: with unitprice "150" and num
			// 10, 150/31*10 ≈ 48.387, which rounds to 48.39.
			resultPrice = (resultPrice / 31) * date;
		} else {
			int month = num;
			resultPrice = resultPrice * month;
		}
		// 将结果四舍五入
		double resultPrice1 = new BigDecimal(
				Double.parseDouble(resultPrice + "")).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		// The string form of a double, e.g. 150 × 2 months gives "300.0"; both payment paths read
		// this value.
		zhifuPrice = resultPrice1 +"";
		mResultPrice.setText(resultPrice1+"元");
	}
	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener){
		this.onNumChangeListener = onNumChangeListener;
	}

	/**
	 * 设置点击和文字改变监听器
	 */
	private void setViewListener() {
		go_ahead.setOnClickListener(new OnButtonClickListener());
		go_back.setOnClickListener(new OnButtonClickListener());
		editText.addTextChangedListener(new OnTextChangeListener());
		setOnNumChangeListener(new OnNumChangeListener() {
			@Override
			public void onNumChange(View view, int number) {
				countPrice();
			}
		});
	}

	//提交生成订单
	private void getParkingInfomation(){
		HttpUtils http=new HttpUtils();
		// Each placeholder is replaced with the current value, so num and payTimeType must already
		// be the ones shown on screen when submitting.
		http.send(HttpRequest.HttpMethod.GET,
				Tmessage.PARKING_URL.replace("{id}",id).replace("{payTime}", num+"").replace("{payTimeType}", payTimeType).replace("{memberID}", userID).replace("{xqid}", xqid),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ParkingActivity.this, "获取停车缴费数据失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObj = new JSONObject(arg0.result);
							String code  = jsonObj.getString("code");
							String message = jsonObj.getString("message");
							// Only this code goes on to payment; any other code shows the server's
							// message instead.
							if (code.equals("000000")) {
								String cb_id = jsonObj.getString("cb_id");
								if ("1".equals(paytype)) { // 1 支付宝  2 微信
									PayZFBUtil zfb = new PayZFBUtil(ParkingActivity.this, "PARK"+cb_id, "停车缴费","此次缴费",zhifuPrice, SEND_FLAG);
									zfb.startPay();
								}
								 
								else if ("2".equals(paytype)) {
								        
								        Float floatPrice = Float.parseFloat(zhifuPrice);
								        // Converts to whole cents: "48.39" gives 4839. Math.round
								        // absorbs float error such as 4838.9999.
								        int wxPrice = Math.round(floatPrice*100);
								        
								        WXPay_Util wxpay = new WXPay_Util(ParkingActivity.this, "PARK"+cb_id, "停车缴费", wxPrice + "");
								        wxpay.toPay();
								}
							}else {
								Toast.makeText(ParkingActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// Malformed JSON is only printed, and the user sees no message.
							e.printStackTrace();
						}
					}
				});
	}
	
		//支付方式
		public void getPayTypes(){
			HttpUtils http=new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET, Tmessage.PAYMENT_TYPE, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(ParkingActivity.this, "获取支付方式数据失败", Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								// Expects an array of objects, each with Paydesc, Payid, Payname
								// and Paystrategy.
								JSONArray array = new JSONArray(arg0.result);
								for (int i=0;i<array.length();i++) {
									JSONObject objm = array.getJSONObject(i);
									PayEntry payentry = new PayEntry();
									payentry.Paydesc = objm.getString("Paydesc");
									payentry.Payid= objm.getString("Payid");
									payentry.Payname = objm.getString("Payname");
									payentry.Paystrategy = objm.getString("Paystrategy");
										if (i==0) {//默认选中第一项
											payentry.isFlag=true;
											// The first entry in the response becomes the default
											// selection.
											paytype = payentry.Payid;
										}
									if (payentry.Payname.equals("货到付款")) {
									}else {
										payTypes.add(payentry);	
									}
								}
								payAdapter.notifyDataSetChanged();
								 // Measures every row and sets the list's height to their total
								 // plus dividers, so the whole list is shown at once instead of
								 // scrolling within itself; for example, two 60px rows with a 1px
								 // divider give 121.
								 int totalHeight = 0;
								    for (int i = 0, len = payAdapter.getCount(); i < len; i++) {  // payAdapter.getCount()返回数据项的数目
								        View listItem = payAdapter.getView(i, null, mPaylistViews);
								        listItem.measure(0, 0);  // 计算子项View 的宽高
								        totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
								    }
								    ViewGroup.LayoutParams params = mPaylistViews.getLayoutParams();
								    params.height = totalHeight + (mPaylistViews.getDividerHeight() * (payAdapter.getCount() - 1));    // listView.getDividerHeight()获取子项间分隔符占用的高度
								
								    // params.height最后得到整个ListView完整显示需要的高度
								    mPaylistViews.setLayoutParams(params);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	/**
	 * 文本变化监听器
	 */
	class OnTextChangeListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			String numString = s.toString();
			// Empty text is treated as a count of zero; anything else is parsed as an integer.
			if (numString != null && !numString.equals("")) {
				int numInt;
				try {
					numInt = Integer.parseInt(numString);
				} catch (NumberFormatException e) {
					// Too long for a count: the last count stays.
					editText.setText(String.valueOf(num));
					return;
				}
					if (numInt < 0) {
						Toast.makeText(ParkingActivity.this, "请输入一个大于0的数字", Toast.LENGTH_SHORT).show();
					} else {
						// 将光标定位到文本的最后一位
						editText.setSelection(editText.getText().toString()
								.length());
						// Stores the typed count and recomputes the price through the listener.
						num = numInt;
						if (onNumChangeListener != null) {
							onNumChangeListener.onNumChange(null, num);
						}
					}

			} else {
				// 文本被删除
				num = 0;
				if (onNumChangeListener != null) {
					onNumChangeListener.onNumChange(null, num);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * 按钮点击监听器
	 * 
	 */
	class OnButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Calls to setText below also trigger OnTextChangeListener, which stores num again and
			// recomputes the price.
			String numString = editText.getText().toString();
			// 判断EditText中是否有数据
			if (numString != null && !numString.equals("")) {
				switch (v.getId()) {
				case R.id.iv_go_ahead:
					// iv_go_ahead lowers the count. Going below 1 month switches to 30 days, and
					// going below 1 day is held at 1.
					num--;
					if (num < 1&&mTimeDanwei.getText().equals("月")) {
						// The unit is changed before setText, so the recompute triggered by the
						// watcher prices 30 days rather than 30 months.
						mTimeDanwei.setText("天");
						num = 30;
						editText.setText(String.valueOf(num));
					}else if (num < 1&&mTimeDanwei.getText().equals("天")) {
						num = 1;
						editText.setText(String.valueOf(num));
						if (onNumChangeListener != null) {
							onNumChangeListener.onNumChange(null, num);
						}
						Toast.makeText(ParkingActivity.this, "您所停车日期不能少于一天！", Toast.LENGTH_SHORT).show();
					}
					 
					 else {
						editText.setText(String.valueOf(num));
						if (onNumChangeListener != null) {
							onNumChangeListener.onNumChange(null, num);
						}
					}
					break;

				case R.id.iv_go_back:
					// iv_go_back raises the count. Passing 30 days switches to 1 month, while
					// months have no upper limit here.
					num++;
					if (num > 30&&mTimeDanwei.getText().equals("天")) {
						mTimeDanwei.setText("月");
						num = 1;
						editText.setText(String.valueOf(num));
						if (onNumChangeListener != null) {
							onNumChangeListener.onNumChange(null, num);
						}
					}  
					else {
						editText.setText(String.valueOf(num));
						if (onNumChangeListener != null) {
							onNumChangeListener.onNumChange(null, num);
						}
					}
					break;

				default:
					break;
				}
			} else {
				// When the field is empty, an arrow press resets to 1 day; the watcher then stores
				// num and prices it.
				num = 1;
				mTimeDanwei.setText("天");
				editText.setText("1");
				
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parking_submit:
			// Places the order with the current count, unit and selected paytype.
			getParkingInfomation();
			break;

		default:
			break;
		}
	}

	private class PayTypeAdapter extends BaseAdapter{
		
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
			// Reuses the holder stored in the tag of a recycled row, so findViewById runs only
			// when a row is inflated.
			ViewHoler veiwholder=null;
			if (convertView==null) {
				convertView = LayoutInflater.from(ParkingActivity.this).inflate(R.layout.order_submit_payitem, null);
				veiwholder=new ViewHoler();
				veiwholder.headinfo= (TextView) convertView.findViewById(R.id.headinfo);
				veiwholder.msg_more = (TextView)convertView.findViewById(R.id.msg_more);
				veiwholder.checkflag = (ImageView) convertView.findViewById(R.id.checkflag);
				
				convertView.setTag(veiwholder);
			}else {
				veiwholder = (ViewHoler) convertView.getTag();
			}
			PayEntry  entry = payTypes.get(position);
			// The checkbox image mirrors isFlag, which the click handler keeps true for only one
			// row.
			if (entry.isFlag) {
				veiwholder.checkflag.setImageResource(R.drawable.lbspay_bg_custom_checkbox_on);
			}else {
				veiwholder.checkflag.setImageResource(R.drawable.lbspay_bg_custom_checkbox_off);
			}
			veiwholder.headinfo.setText(entry.Payname);
			if (!EmptyUtil.isEmpty(entry.Paydesc)) {
				veiwholder.msg_more.setText(entry.Paydesc);
				veiwholder.msg_more.setVisibility(View.VISIBLE);
			}else {
				veiwholder.msg_more.setVisibility(View.GONE);
			}
			// Rows named 货到付款 are drawn with all their views hidden.
			if (veiwholder.headinfo.getText().equals("货到付款")) {
				veiwholder.headinfo.setVisibility(View.GONE);
				veiwholder.msg_more.setVisibility(View.GONE);
				veiwholder.checkflag.setVisibility(View.GONE);
			}
			return convertView;
		}
		class ViewHoler{
			public TextView headinfo;
			public TextView msg_more;
			public ImageView checkflag;
		}
	}
}
