/*
 * Lists the member's group-buy orders with status "1" and lets the user pay for those whose stop
 * time has not yet passed. initData shows the loading overlay and sends a request, retry and
 * pull-to-refresh send it again, and onResume sends it once more. Each successful response is
 * parsed into a fresh list of BookOrderEntry and wrapped in a new AllBookAdapter. The adapter
 * draws each order with its prices, picture and status label. For a payable order it opens a
 * dialog, where the chosen payment label decides whether PayZFBUtil or WXPay_Util receives the
 * order.
 */
package com.welbera.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.BookOrderEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.ui.R;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.wxpay.util.WXPay_Util;
import com.welbera.util.zfb.PayZFBUtil;
import com.welbera.view.PullListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 团购fragment-----待付款
 */
public class ObligationsFragment extends Fragment {

	private View mview, loaddata;
	/**
	 * Its refresh listener sends the request again, and both callbacks call onRefreshComplete to
	 * end the pull state.
	 */
	private PullListView mListView; // 列表
	private AllBookAdapter adapter; // 适配器列表
	/**
	 * Rebuilt at the start of every successful response; the adapter keeps its own reference to
	 * the list it was built on.
	 */
	private List<BookOrderEntry> dataslist;

	/**
	 * "" is used as memberId whenever no stored user is found, so nobody's orders are asked for.
	 */
	private String memberId = "";
	private String _orderStatus = "1"; // 待付款订单状态值为1；

	private AnimationDrawable _animaition;
	private ImageView progressBar1, img_error;
	private TextView message;
	private Button referdata;

	/**
	 * Static and not final, so all instances share the one value; it is passed as the last
	 * argument to PayZFBUtil.
	 */
	private static int SEND_FLAG = 789;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.all_fastsingle_layout, null);
		mview = view;
		mListView = (PullListView) view.findViewById(R.id.all_fastsingle_listView);
		// 获取个人信息用户所在个人信息得到uid
		UserData user = AppSharePreferencesUtil
				.getUserInfo(getActivity(), false);

		if (user != null) {
			memberId = user.getUid() + "";
		}

		// initView must run first, because loadDataView in initData uses the overlay fields that
		// initView assigns.
		initView();
		initData();
		return view;
	}

	private void initData() {
		// 初始化所有的订单数据
		loadDataView();
		showAllBookData();

	}

	private void initView() {
		loaddata = mview.findViewById(R.id.loaddata);
		img_error = (ImageView) mview.findViewById(R.id.img_error);
		img_error.setVisibility(View.GONE);
		progressBar1 = (ImageView) mview.findViewById(R.id.progressBar1);
		message = (TextView) mview.findViewById(R.id.message);
		referdata = (Button) mview.findViewById(R.id.referdata);
		referdata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadDataView();
				showAllBookData();
			}
		});
		_animaition = (AnimationDrawable) progressBar1.getBackground();
		// Pull-to-refresh skips loadDataView, so only the list's own refresh indicator shows while
		// the request runs.
		mListView.setonRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				showAllBookData();
			}
		});
	}

	private void loadDataView() {
		loaddata.setVisibility(View.VISIBLE);
		_animaition.start();
		progressBar1.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data));
		referdata.setVisibility(View.GONE);
	}

	private void loadDataEnd() {
		progressBar1.setVisibility(View.GONE);
		img_error.setVisibility(View.VISIBLE);
		// Shown when the HTTP request fails; the overlay stays up with the retry button, whose
		// click restores the loading look and requests again.
		message.setText(getResources().getString(R.string.load_data_error));
		referdata.setVisibility(View.VISIBLE);
		if (_animaition.isRunning())
			_animaition.stop();
	}

	private void loadDataEndSuess() {
		loaddata.setVisibility(View.GONE);
		if (_animaition.isRunning())
			_animaition.stop();
	}

	private void showAllBookData() {
		// 3000 ms timeout. The template gets memberId and the fixed status "1" in its {memberId}
		// and {orderStatus} slots, and no network check is made before sending.
		HttpUtils http = new HttpUtils(3 * 1000);
		http.send(HttpRequest.HttpMethod.GET,
				Tmessage.ALL_BOOK.replace("{memberId}", memberId).replace(
						"{orderStatus}", _orderStatus),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// A detached fragment returns here before touching views or getResources,
						// which would throw IllegalStateException.
						if (!isAdded()) return;
						// The pull indicator is ended before parsing, so it stops even when
						// parsing fails.
						mListView.onRefreshComplete();
						try {
							// If a JSONException stops the loop partway, dataslist keeps the rows
							// parsed so far, but the adapter on screen is still the earlier one
							// built on the earlier list, so those partial rows are not shown.
							dataslist = new ArrayList<BookOrderEntry>();
							JSONObject object = new JSONObject(arg0.result);
							JSONArray infoArray = object.getJSONArray("datas");
							for (int i = 0; i < infoArray.length(); i++) {
								BookOrderEntry booking = new BookOrderEntry();
								JSONObject infoObj = infoArray.getJSONObject(i);
								String ccpo, cpid, cppicture, marketPrice, name, orderStatus, ordertime,
								pname, preCount, stopTime, totalPrice, unitPrice;

								// Each getString throws JSONException for a missing key, so one
								// incomplete order sends the whole response into the catch below.
								ccpo = infoObj.getString("ccpo");
								cpid = infoObj.getString("cpid");
								cppicture = infoObj.getString("cppicture");
								marketPrice = infoObj.getString("marketPrice");
								name = infoObj.getString("name");
								orderStatus = infoObj.getString("orderStatus");
								ordertime = infoObj.getString("ordertime");
								pname = infoObj.getString("pname");
								preCount = infoObj.getString("preCount");
								stopTime = infoObj.getString("stopTime");
								totalPrice = infoObj.getString("totalPrice");
								unitPrice = infoObj.getString("unitPrice");

								booking.ccpo = ccpo;
								booking.cpid = cpid;
								booking.cppicture = cppicture;
								booking.marketPrice = marketPrice;
								booking.name = name;
								booking.orderStatus = orderStatus;
								booking.ordertime = ordertime;
								booking.pname = pname;
								booking.preCount = preCount;
								booking.stopTime = stopTime;
								booking.totalPrice = totalPrice;
								booking.unitPrice = unitPrice;
								dataslist.add(booking);
							}

							// 为ListView设置适配器
							adapter = new AllBookAdapter(getActivity(),
									dataslist);
							mListView.setAdapter(adapter);
							loadDataEndSuess();
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse failure also hides the overlay, which leaves the earlier
							// rows on screen and no retry button.
							loadDataEndSuess();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (!isAdded()) return;
						loadDataEnd();
						mListView.onRefreshComplete();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreateView, so a new
		// fragment requests twice.
		showAllBookData();
	}

	/**
	 * 团购订单适配器
	 */
	@SuppressLint("ResourceAsColor")
	public class AllBookAdapter extends BaseAdapter {

		/**
		 * A null bookList shows as zero rows through getCount.
		 */
		private List<BookOrderEntry> bookList;
		private Context context;
		/**
		 * Shared by every row's dialog. Each dialog resets it to the first label when it opens,
		 * because that item is preselected, and the radio listener overwrites it.
		 */
		private String payType = "";

		public AllBookAdapter(Context context, List<BookOrderEntry> bookList) {
			this.bookList = bookList;
			this.context = context;
		}

		@Override
		public int getCount() {

			return bookList == null ? 0 : bookList.size();
		}

		@Override
		public Object getItem(int position) {

			return bookList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			VeiwHolder veiwholder;
			View rootView = convertView;
			// A row is inflated only when no recycled view is offered. The holder caches the child
			// views, and mPayBackground records the pay button's layout background before any row
			// changes it.
			if (rootView == null) {
				rootView = LayoutInflater.from(context).inflate(
						R.layout.fragment_groupbook_item, null);
				veiwholder = new VeiwHolder();

				veiwholder.mStatus = (TextView) rootView
						.findViewById(R.id.fragment_booking_status);
				veiwholder.mTime = (TextView) rootView
						.findViewById(R.id.fragment_booking_time);
				veiwholder.mName = (TextView) rootView
						.findViewById(R.id.fragment_booking_gname);
				veiwholder.mStyle = (TextView) rootView
						.findViewById(R.id.fragment_booking_gstyle);
				veiwholder.mRePrice = (TextView) rootView
						.findViewById(R.id.fragment_booking_greprice);
				veiwholder.mPrice = (TextView) rootView
						.findViewById(R.id.fragment_booking_gprice);
				veiwholder.mCount = (TextView) rootView
						.findViewById(R.id.fragment_booking_gcount);
				veiwholder.mTotalPrice = (TextView) rootView
						.findViewById(R.id.fragment_booking_price);
				veiwholder.mImageIcon = (ImageView) rootView
						.findViewById(R.id.fragment_booking_imageIcon);
				veiwholder.mPayStatus = (Button) rootView
						.findViewById(R.id.fragment_button_status);
				veiwholder.mPayBackground = veiwholder.mPayStatus.getBackground();
				rootView.setTag(veiwholder);
			} else {
				veiwholder = (VeiwHolder) rootView.getTag();
			}
			final BookOrderEntry booking = bookList.get(position);
			veiwholder.mTime.setText(booking.ordertime);
			veiwholder.mName.setText(booking.name);
			veiwholder.mStyle.setText(booking.pname);
			veiwholder.mRePrice.setText("￥" + booking.marketPrice);
			// marketPrice is drawn struck through beside unitPrice. setFlags replaces the paint's
			// flags with only this one each time, so repeating it on reused rows changes nothing
			// more.
			veiwholder.mRePrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			veiwholder.mPrice.setText("￥" + booking.unitPrice);
			veiwholder.mCount.setText("x" + booking.preCount);
			veiwholder.mTotalPrice.setText("￥" + booking.totalPrice);
			// A new BitmapUtils is created on each bind and loads cppicture into the icon.
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(veiwholder.mImageIcon, booking.cppicture);
			// booktime stays null when stopTime does not match yyyy-MM-dd HH:mm:ss; the parse
			// reads the text in the device's default time zone.
			Long booktime = null;
			try {
				SimpleDateFormat simple = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				booktime = simple.parse(booking.stopTime).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Long nowTime = new Date().getTime();
			// A reused row still shows what its last order set, so its pay button starts again as
			// the layout has it.
			veiwholder.mPayStatus.setOnClickListener(null);
			veiwholder.mPayStatus.setBackground(veiwholder.mPayBackground);
			veiwholder.mPayStatus.setText("去付款");
			veiwholder.mStatus.setText("待付款");
			// The pay listener is attached only for status "1" with a stop time still in the
			// future. Both times are epoch milliseconds, so a stop time equal to now already
			// counts as expired, and so does one that does not parse.
			if (booking.orderStatus.equals("1")) {
				if (booktime == null || booktime - nowTime <= 0) {
					veiwholder.mPayStatus.setBackgroundColor(context
							.getResources().getColor(R.color.bg_Gray));
					veiwholder.mPayStatus.setText("已过期");
					veiwholder.mStatus.setText("已过期");
					// If this view is later reused for a payable row, setOnClickListener there
					// makes the button clickable again.
					veiwholder.mPayStatus.setClickable(false);
				} else {
					veiwholder.mPayStatus.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The dialog uses the adapter's context, which is getActivity() when
							// the fragment builds the adapter.
							AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
							builder.setIcon(R.drawable.new_ic_launcher);
							builder.setTitle("请选择支付方式");
							// 指定下拉列表的显示数据
							final String[] payTypes = { "支付宝", "微信" };
							// 默认选中第一项
							payType = payTypes[0];
							// 设置一个下拉的列表选择项
							builder.setSingleChoiceItems(payTypes, 0,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Each radio tap stores its label and shows it in a
											// toast; nothing is paid until the positive button is
											// pressed.
											payType = payTypes[which];
											Toast.makeText(context,
													"支付方式为：" + payTypes[which],
													Toast.LENGTH_SHORT).show();
										}
									});
							// Confirm reads payType as the last radio tap left it, or as reset
							// when the dialog opened.
							builder.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// payType is compared with the display labels in the
											// payTypes array, so renaming a label means changing these
											// checks too. Both payment paths use "GB" plus ccpo as
											// the order number.
											if (payType.equals("支付宝")) {
												// 支付宝调用
												PayZFBUtil zfb = new PayZFBUtil(
														context, "GB"
																+ booking.ccpo,
														booking.name,
														booking.pname,
														booking.totalPrice,
														SEND_FLAG);
												// name, pname and totalPrice are passed as the
												// response gave them; totalPrice stays a string
												// here, while the other path converts it to fen.
												zfb.startPay();
											} else if (payType.equals("微信")) {
												// 微信调用
												Float floatPrice = Float
														.parseFloat(booking.totalPrice);
												// 金额由元转换为分
												int wxPrice = Math.round(floatPrice * 100);
												// wxPrice is in fen. A totalPrice of "12.50" gives
												// 12.5 * 100 = 1250. Rounding takes up any fraction
												// the float math leaves, and a non-numeric
												// totalPrice makes parseFloat throw
												// NumberFormatException.
												WXPay_Util wxpay = new WXPay_Util(
														context, "GB"
																+ booking.ccpo,
														booking.name, wxPrice
																+ "");
												wxpay.toPay();
											}
										}
									});
							// The cancel listener does nothing; the AlertDialog closes itself when
							// any of its buttons is pressed.
							builder.setNegativeButton(
									"取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});
							builder.show();
						}
					});
				}
			} else if (booking.orderStatus.equals("2")) {
				// Statuses "2" to "6" only relabel the two texts, and the pay button keeps no
				// listener and its layout background. Any other status keeps the "去付款" and "待付款"
				// defaults set above, also with no listener.
				veiwholder.mStatus.setText("已付款");
				veiwholder.mPayStatus.setText("已付款");
			} else if (booking.orderStatus.equals("3")) {
				veiwholder.mStatus.setText("配送中");
				veiwholder.mPayStatus.setText("配送中");
			} else if (booking.orderStatus.equals("4")) {
				veiwholder.mStatus.setText("配送完成");
				veiwholder.mPayStatus.setText("配送完成");
			} else if (booking.orderStatus.equals("5")) {
				veiwholder.mStatus.setText("需退款");
				veiwholder.mPayStatus.setText("需退款");
			} else if (booking.orderStatus.equals("6")) {
				veiwholder.mStatus.setText("退款完成");
				veiwholder.mPayStatus.setText("退款完成");
			}

			return rootView;
		}

		/**
		 * Holds a row's child views so recycled rows skip findViewById; mPayBackground is the pay
		 * button's drawable from inflation, used to undo the gray expired color.
		 */
		class VeiwHolder {
			TextView mStatus, mTime, mName, mStyle, mRePrice, mPrice, mCount,
					mTotalPrice;
			ImageView mImageIcon;
			Button mPayStatus;
			Drawable mPayBackground;

		}

	}
}
