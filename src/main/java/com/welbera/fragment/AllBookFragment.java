/*
 * Shows the stored member's orders in a pull-to-refresh list, loaded as JSON from the ALL_BOOK
 * address, and lets each row start a payment or confirm receipt. onCreateView reads the stored
 * uid, wires the views in initView and then starts the first load. The retry button, a pull and
 * every onResume call showAllBookData again. Each parsed response becomes BookOrderEntry objects
 * handed to a new AllBookAdapter, which sets each row's labels and buttons from orderStatus and
 * stopTime. The adapter's dialog passes an order to WXPay_Util or PayZFBUtil, and confirmOrder
 * sends the receipt call and then reloads the list.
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

public class AllBookFragment extends Fragment {

	/**
	 * Passed to PayZFBUtil as its last argument for every 支付宝 payment started from this list.
	 */
	private static int SEND_FLAG = 789;
	/**
	 * Root view from onCreateView; initView finds every status-panel widget through it, so it must
	 * be set before initView runs.
	 */
	private View mview;
	private PullListView mListView;
	/**
	 * Replaced by a fresh list at the start of each successful response. If parsing then fails, it
	 * keeps the rows parsed so far while the list view keeps its earlier adapter.
	 */
	private List<BookOrderEntry> dataslist;
	private AllBookAdapter adapter;
	/**
	 * Used in the list URL only when no stored user info exists, so the list asks for nobody's
	 * orders. Otherwise onCreateView replaces it with the stored uid.
	 */
	private String memberId = "";
	/**
	 * Fills the {orderStatus} placeholder of the list URL; nothing in this class changes it.
	 */
	private String _orderStatus = "0";
	private ImageView img_error, progressBar1;
	private TextView message;
	private Button referdata;
	/**
	 * Status panel with the spinner, error image, message and retry button. It is shown while
	 * loading or after a failure, and hidden once a response is handled.
	 */
	private View loaddata;
	private AnimationDrawable _animaition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.all_fastsingle_layout, null);
		mview = view;
		mListView = (PullListView) view
				.findViewById(R.id.all_fastsingle_listView);
		UserData userdata = AppSharePreferencesUtil.getUserInfo(getActivity(),
				false);
		if (userdata != null) {
			memberId = userdata.getUid() + "";
		}
		// initView must run before initData, because loadDataView uses the views and the animation
		// that initView looks up.
		initView();
		initData();
		return view;
	}

	private void initData() {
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
		// Retry puts the panel back into its loading state before refetching, since loadDataEnd
		// left the spinner hidden and the button showing.
		referdata.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadDataView();
				showAllBookData();
			}
		});
		// The spinner is the progress image's background animation. loadDataView starts it, and
		// both end methods stop it only while it is running.
		_animaition = (AnimationDrawable) progressBar1.getBackground();

		// A pull refetches without showing the status panel; both response callbacks end the pull
		// with onRefreshComplete.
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

	/**
	 * Failure state: the panel stays visible, but the spinner gives way to the error image and
	 * message, and the retry button appears.
	 */
	private void loadDataEnd() {
		progressBar1.setVisibility(View.GONE);
		img_error.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data_error));
		referdata.setVisibility(View.VISIBLE);
		if (_animaition.isRunning()) {
			_animaition.stop();
		}

	}

	/**
	 * Hides the whole panel. It is called after every parsed or unparseable response, so only a
	 * network failure leaves the panel up.
	 */
	private void loadDataEndSuess() {
		loaddata.setVisibility(View.GONE);
		if (_animaition.isRunning()) {
			_animaition.stop();
		}

	}

	private void showAllBookData() {
		// Fills both placeholders, e.g. memberId "42" and status "0" go into {memberId} and
		// {orderStatus}, then appends the current time as t so each request URL differs. 3000 is
		// passed to HttpUtils as its timeout.
		HttpUtils http = new HttpUtils(3000);
		http.send(HttpRequest.HttpMethod.GET,
				(Tmessage.ALL_BOOK.replace("{memberId}", memberId).replace(
						"{orderStatus}", _orderStatus))
						+ "&t=" + System.currentTimeMillis(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The reply can arrive after the fragment has left its activity; returning
						// then avoids getResources and getActivity calls on a detached fragment.
						if (!isAdded()) return;
						mListView.onRefreshComplete();
						String value = arg0.result;
						try {
							dataslist = new ArrayList<BookOrderEntry>();
							JSONObject object = new JSONObject(value);
							// getJSONArray and each getString throw JSONException when a key is
							// missing, so one incomplete row stops the whole parse and the catch
							// below runs.
							JSONArray infoArray = object.getJSONArray("datas");
							for (int i = 0; i < infoArray.length(); i++) {
								BookOrderEntry data = new BookOrderEntry();
								JSONObject infoObj = infoArray.getJSONObject(i);
								data.ccpo = infoObj.getString("ccpo");
								data.cpid = infoObj.getString("cpid");
								data.cppicture = infoObj
										.getString("cppicture");
								data.marketPrice = infoObj
										.getString("marketPrice");
								data.name = infoObj.getString("name");
								data.orderStatus = infoObj
										.getString("orderStatus");
								data.ordertime = infoObj.getString("ordertime");
								data.pname = infoObj.getString("pname");
								data.preCount = infoObj.getString("preCount");
								data.stopTime = infoObj.getString("stopTime");
								data.totalPrice = infoObj
										.getString("totalPrice");
								data.unitPrice = infoObj.getString("unitPrice");
								dataslist.add(data);
							}
							// A new adapter is built on each load instead of refreshing the old
							// one.
							adapter = new AllBookAdapter(getActivity(),
									dataslist);
							mListView.setAdapter(adapter);
							loadDataEndSuess();
						} catch (JSONException e) {
							e.printStackTrace();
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
		// onResume follows onCreateView, so the first display sends this request as well as the
		// one from initData. Later resumes refetch without showing the loading panel.
		showAllBookData();
	}
	
	/**
	 * Binds each BookOrderEntry to a row and runs the per-order pay and confirm-receipt actions.
	 * It reads bookList but never changes it.
	 */
	@SuppressLint("ResourceAsColor")
	public class AllBookAdapter extends BaseAdapter {
		private Context context;
		private List<BookOrderEntry> bookList;
		/**
		 * Payment method for the pay dialog now open. One field is shared by every row's dialog,
		 * and that dialog's 确定 button reads it.
		 */
		String payType = "";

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

		/**
		 * Holds a row's child views in the row's tag, so reused rows skip the findViewById
		 * lookups.
		 */
		class VeiwHolder {
			TextView mStatus;

			TextView mTime;

			TextView mName;

			TextView mStyle;

			TextView mRePrice;

			TextView mPrice;

			TextView mCount;

			TextView mTotalPrice;

			Button mPayStatus;

			Button mConfirmBtn;

			/**
			 * The pay button's background as first inflated. Each bind restores it, because the
			 * expired branch replaces it.
			 */
			Drawable mPayBackground;

			ImageView mImageIcon;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final VeiwHolder veiwholder;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_groupbook_item, null);
				veiwholder = new VeiwHolder();
				veiwholder.mStatus = (TextView) convertView
						.findViewById(R.id.fragment_booking_status);
				veiwholder.mTime = (TextView) convertView
						.findViewById(R.id.fragment_booking_time);
				veiwholder.mName = (TextView) convertView
						.findViewById(R.id.fragment_booking_gname);
				veiwholder.mStyle = (TextView) convertView
						.findViewById(R.id.fragment_booking_gstyle);
				veiwholder.mRePrice = (TextView) convertView
						.findViewById(R.id.fragment_booking_greprice);
				veiwholder.mPrice = (TextView) convertView
						.findViewById(R.id.fragment_booking_gprice);
				veiwholder.mCount = (TextView) convertView
						.findViewById(R.id.fragment_booking_gcount);
				veiwholder.mTotalPrice = (TextView) convertView
						.findViewById(R.id.fragment_booking_price);
				veiwholder.mImageIcon = (ImageView) convertView
						.findViewById(R.id.fragment_booking_imageIcon);
				veiwholder.mPayStatus = (Button) convertView
						.findViewById(R.id.fragment_button_status);
				veiwholder.mConfirmBtn = (Button) convertView
						.findViewById(R.id.fragment_button_confirm);
				veiwholder.mPayBackground = veiwholder.mPayStatus.getBackground();
				convertView.setTag(veiwholder);
			} else {

				veiwholder = (VeiwHolder) convertView.getTag();
			}
			final BookOrderEntry booking = bookList.get(position);
			veiwholder.mTime.setText(booking.ordertime);
			veiwholder.mName.setText(booking.name);
			veiwholder.mStyle.setText(booking.pname);
			veiwholder.mRePrice.setText("￥" + booking.marketPrice);
			// Sets the strike-through flag on every bind, so the market price is drawn crossed out
			// beside unitPrice.
			veiwholder.mRePrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			veiwholder.mPrice.setText("￥" + booking.unitPrice);
			veiwholder.mCount.setText("x" + booking.preCount);
			veiwholder.mTotalPrice.setText("￥" + booking.totalPrice);
			// A new BitmapUtils is made on each bind to load cppicture into the icon.
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(veiwholder.mImageIcon, booking.cppicture);
			// booktime stays null when stopTime does not match yyyy-MM-dd HH:mm:ss, and the status
			// "1" branch then treats the order as expired.
			Long booktime = null;
			try {
				SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = simple.parse(booking.stopTime);
				booktime = date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Long nowTime = new Date().getTime();

			// A reused row still shows what its last order set, so its buttons start again as
			// the layout has them.
			veiwholder.mPayStatus.setOnClickListener(null);
			veiwholder.mPayStatus.setBackground(veiwholder.mPayBackground);
			veiwholder.mPayStatus.setText("去付款");
			veiwholder.mStatus.setText("待付款");
			veiwholder.mConfirmBtn.setVisibility(View.GONE);
			// Status "1" is checked against stopTime. Once the deadline has passed, or when it
			// does not parse, the row shows 已过期 and the pay button is not clickable. Before it,
			// the pay button opens a payment-method chooser.
			if (booking.orderStatus.equals("1")) {
				if (booktime == null || booktime - nowTime <= 0) {
					veiwholder.mPayStatus.setBackgroundColor(R.color.bg_Gray);
					veiwholder.mPayStatus.setText("已过期");
					veiwholder.mStatus.setText("已过期");
					veiwholder.mPayStatus.setClickable(false);
				} else {
					veiwholder.mPayStatus
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The dialog is built on the adapter's context, which is the
									// activity passed in when the list loaded.
									AlertDialog.Builder builder = new AlertDialog.Builder(
											context);
									builder.setIcon(R.drawable.new_ic_launcher);
									builder.setTitle("请选择支付方式");
									// Index 0 (支付宝) is pre-checked, so each dialog starts payType
									// there too. payType changes only when a choice is tapped.
									final String[] payTypes = { "支付宝", "微信" };
									payType = payTypes[0];
									builder.setSingleChoiceItems(payTypes, 0,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													payType = payTypes[which];
												}
											});
									builder.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Any payType other than 微信 takes the 支付宝 branch,
													// including the pre-checked default.
													if (payType
															.equals("微信")) {
														Float floatPrice = Float
																.parseFloat(booking.totalPrice);
														// Converts yuan to fen by multiplying by 100 and
														// rounding, e.g. "12.5" gives 1250. A non-numeric
														// totalPrice makes parseFloat throw.
														int wxPrice = Math.round(floatPrice * 100);
														// Both payment paths use "GB" plus ccpo as the order
														// number. The 微信 call gets the amount in fen, while
														// the 支付宝 call gets totalPrice as text, unchanged.
														WXPay_Util wxpay = new WXPay_Util(
																context,
																"GB"
																		+ booking.ccpo,
																booking.name,
																wxPrice + "");
														wxpay.toPay();
													} else {
														PayZFBUtil zfb = new PayZFBUtil(
																context,
																"GB"
																		+ booking.ccpo,
																booking.name,
																booking.pname,
																booking.totalPrice,
																SEND_FLAG);
														zfb.startPay();
													}

												}
											});
									// Cancel only closes the dialog; payType keeps the last choice
									// until the next dialog resets it.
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
				veiwholder.mStatus.setText("已付款");
				veiwholder.mPayStatus.setText("已付款");
				veiwholder.mConfirmBtn.setVisibility(View.VISIBLE);
			} else if (booking.orderStatus.equals("3")) {
				veiwholder.mStatus.setText("配送中");
				veiwholder.mPayStatus.setText("配送中");
				veiwholder.mConfirmBtn.setVisibility(View.VISIBLE);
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

			// Set on every row, but after the reset above the button is visible only for statuses
			// "2" and "3".
			veiwholder.mConfirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmOrder(booking.ccpo);
				}
			});

			return convertView;
		}

		/**
		 * Sends the confirm-receipt request for one order, with ccpo filling {ccpo> and a t time
		 * parameter as in the list URL. The server's message is shown in a toast, then the list
		 * reloads through the fragment's showAllBookData. A reply that is not JSON or lacks
		 * message is only logged, and no reload happens.
		 */
		private void confirmOrder(String ccpo) {
			String req_path = Tmessage.CONFIRM_RECEIVE.replace("{ccpo}", ccpo)
					+ "&t=" + System.currentTimeMillis();
			// Built without the 3000 that the list request passes.
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET, req_path,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// Failure only shows a toast; the list is left as it is.
							Toast.makeText(context, "确认收货失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject object = new JSONObject(arg0.result);
								Toast.makeText(context,
										object.getString("message"), Toast.LENGTH_SHORT).show();
								showAllBookData();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		}

	}
	

}
