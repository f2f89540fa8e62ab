/*
 * Shows the stored user's orders in a pull-to-refresh list by fetching the ALL_BOOK endpoint for
 * that member with order status "2". onCreateView reads the user id, initView wires the loading
 * panel, retry button and refresh listener, and initData shows the panel and starts the first
 * request. onResume, the retry button and pull-to-refresh all call showAllBookData again, which
 * rebuilds the list and adapter from each successful response. The adapter draws each order by its
 * status code, starts a payment for unpaid orders whose deadline has not passed, and sends a
 * confirm-receipt request that reloads the list.
 */
package com.welbera.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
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

public class ReceiptGoodsFragment extends Fragment {
	private PullListView mListView;
	private View mview;
	private AnimationDrawable _animaition;
	private AllBookAdapter adapter;
	/**
	 * Stays "" when no stored user is found, so nobody's orders are asked for; otherwise replaced
	 * by the user's uid in onCreateView.
	 */
	private String memberId = "";//用户编号
	/**
	 * Substituted into the {orderStatus} placeholder of every list request; no code here changes
	 * it.
	 */
	private String _orderStatus = "2";	//订单状态
	private View loaddata;
	private ImageView progressBar1;
	private TextView message;
	private Button referdata;
	private ImageView img_error;
	private List<BookOrderEntry> dataslist;
	/**
	 * Passed unchanged as the last argument of each PayZFBUtil the adapter creates.
	 */
	private static int SEND_FLAG = 789;
	
	@Override
	public  View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// Inflated without a parent, so the root's layout params are not resolved against the
		// container.
		View view=inflater.inflate(R.layout.all_fastsingle_layout, null);
		this.mview = view;
		this.mListView = (PullListView) view.findViewById(R.id.all_fastsingle_listView);
		UserData user=AppSharePreferencesUtil.getUserInfo(getActivity(), false);
		if (user!=null) {
			// Appending "" turns the uid into the string that replaces {memberId}.
			this.memberId = user.getUid()+"";
		}
		// initView must run before initData, because loadDataView uses loaddata, message,
		// referdata and _animaition, which initView assigns.
		initView();
		initData();
		return view;
		
	}

	/**
	 * 请求数据
	 */
	private void initData() {
		
		loadDataView();
		showAllBookData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		this.loaddata = mview.findViewById(R.id.loaddata);
		this.img_error=(ImageView) mview.findViewById(R.id.img_error);
		this.img_error.setVisibility(View.GONE);
		this.progressBar1 = (ImageView) mview.findViewById(R.id.progressBar1);
		this.message = (TextView) mview.findViewById(R.id.message);
		this.referdata = (Button) mview.findViewById(R.id.referdata);
		this.referdata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDataView();
				showAllBookData();
			}
		});
		
		// The cast needs the layout to give progressBar1 an AnimationDrawable background; the
		// loading panels start and stop this animation.
		_animaition=(AnimationDrawable) progressBar1.getBackground();
		// Pull-to-refresh only re-requests without showing the loading panel; both callbacks end
		// the list's own refresh indicator through onRefreshComplete.
		mListView.setonRefreshListener(new PullListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				showAllBookData();
			}
		});
	}
	//让网络数据view显示
	private void loadDataView(){
		loaddata.setVisibility(View.VISIBLE);
		_animaition.start();
		progressBar1.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data));
		referdata.setVisibility(View.GONE);
	}
	//加载失败，显示错误并停止动画
	private void loadDataEnd(){
		// loaddata stays visible so the error text and retry button remain on screen.
		progressBar1.setVisibility(View.GONE);
		img_error.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data_error));
		referdata.setVisibility(View.VISIBLE);
		if (_animaition.isRunning())
			_animaition.stop();
	}
	//动画正常停止
	private void loadDataEndSuess(){
		// Hides the whole panel, which also hides the retry button and error image inside it.
		loaddata.setVisibility(View.GONE);
		if (_animaition.isRunning())
			_animaition.stop();
	}
	/**
	 * 按会员编号和订单状态请求订单信息
	 */
	private void showAllBookData()  {
		// The 3 * 1000 = 3000 ms timeout applies to list loads only; confirmOrder uses the
		// HttpUtils default.
		HttpUtils http=new HttpUtils(3*1000);
		// Placeholders are filled textually, e.g. uid 42 gives memberId "42" and orderStatus "2"
		// in the URL.
		http.send(HttpRequest.HttpMethod.GET,
				Tmessage.ALL_BOOK.replace("{memberId}", memberId).replace("{orderStatus}", _orderStatus),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// Responses can arrive after the fragment is detached, when getActivity is
						// null and getResources would throw, so they are dropped.
						if (!isAdded()) return;
						mListView.onRefreshComplete();
						try {
							// A fresh list per response replaces the old one entirely instead of
							// appending, so repeated refreshes never duplicate rows.
							dataslist=new ArrayList<BookOrderEntry>();
							JSONObject jsonObj=new JSONObject(response.result);
							// getJSONArray and each getString throw JSONException if a key is
							// missing, aborting the whole parse before the adapter is replaced.
							JSONArray infoArray=jsonObj.getJSONArray("datas");
							for(int i=0;i<infoArray.length();i++){
								BookOrderEntry booking=new BookOrderEntry();
								JSONObject infoObj=infoArray.getJSONObject(i);
								booking.ccpo=infoObj.getString("ccpo");
								booking.cpid=infoObj.getString("cpid");
								booking.cppicture=infoObj.getString("cppicture");
								booking.marketPrice=infoObj.getString("marketPrice");
								booking.name=infoObj.getString("name");
								booking.orderStatus=infoObj.getString("orderStatus");
								booking.ordertime=infoObj.getString("ordertime");
								booking.pname=infoObj.getString("pname");
								booking.stopTime=infoObj.getString("stopTime");
								booking.preCount=infoObj.getString("preCount");
								booking.totalPrice=infoObj.getString("totalPrice");
								booking.unitPrice=infoObj.getString("unitPrice");
								
								dataslist.add(booking);
							}
							// A new adapter per load, rather than notifying the old one, puts the
							// rebuilt list on screen.
							adapter=new AllBookAdapter(getActivity(), dataslist);
							mListView.setAdapter(adapter);
							loadDataEndSuess();
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse failure hides the loading panel like a success, without an
							// error message, and the list keeps its previous adapter.
							loadDataEndSuess();
						}
					}

					@Override
					public void onFailure(HttpException error,String msg) {
						if (!isAdded()) return;
						loadDataEnd();
						mListView.onRefreshComplete();
					}
				});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen, for example after a payment, reloads
		// the orders.
		showAllBookData();
	}
	/**
	 * Non-static so confirmOrder can call the fragment's showAllBookData after a confirmation.
	 */
	@SuppressLint("ResourceAsColor")public class AllBookAdapter extends BaseAdapter {
		private List<BookOrderEntry> bookList;
		private Context context;
		public AllBookAdapter(Context context, List<BookOrderEntry> bookList) {
			this.bookList=bookList;
			this.context=context;
		}

		@Override
		public int getCount() {
			// A null list shows zero rows instead of throwing.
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
			VeiwHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.fragment_groupbook_item, null);
				holder = new VeiwHolder();
				
				holder.mStatus = (TextView) convertView.findViewById(R.id.fragment_booking_status);
				holder.mTime = (TextView) convertView.findViewById(R.id.fragment_booking_time);
				holder.mName = (TextView) convertView.findViewById(R.id.fragment_booking_gname);
				holder.mStyle = (TextView) convertView.findViewById(R.id.fragment_booking_gstyle);
				holder.mRePrice = (TextView) convertView.findViewById(R.id.fragment_booking_greprice);
				holder.mPrice = (TextView) convertView.findViewById(R.id.fragment_booking_gprice);
				holder.mCount = (TextView) convertView.findViewById(R.id.fragment_booking_gcount);
				holder.mTotalPrice = (TextView) convertView.findViewById(R.id.fragment_booking_price);
				holder.mImageIcon = (ImageView) convertView.findViewById(R.id.fragment_booking_imageIcon);
				holder.mPayStatus = (Button) convertView.findViewById(R.id.fragment_button_status);
				holder.mConfirmBtn = (Button) convertView.findViewById(R.id.fragment_button_confirm);
				convertView.setTag(holder);
			} else {
				// Recycled rows reuse the holder stored in the tag, skipping the findViewById
				// calls.
				holder = (VeiwHolder) convertView.getTag();
			}
			final BookOrderEntry booking= bookList.get(position);
			
			holder.mTime.setText(booking.ordertime);
			holder.mName.setText(booking.name);
			holder.mStyle.setText(booking.pname);
			holder.mRePrice.setText("￥" + booking.marketPrice);
			// setFlags replaces every flag on the paint with strike-through alone, crossing out
			// the market price.
			holder.mRePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.mPrice.setText("￥" + booking.unitPrice);
			holder.mCount.setText("x"+booking.preCount);
			holder.mTotalPrice.setText("￥" + booking.totalPrice);
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			// Loads the picture at the cppicture address into the icon.
			bitmapUtils.display(holder.mImageIcon, booking.cppicture);
			Long booktime = null;
			try {
				// stopTime must match this pattern exactly and is read in the device's default
				// time zone.
				SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				booktime = simple.parse(booking.stopTime).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Long nowTime = new Date().getTime();
			// Status codes 1 to 6 choose the labels; any other code leaves the row's labels and
			// buttons as they were.
			if (booking.orderStatus.equals("1")) {
				// 截止时间无法解析时按已过期处理
				if (booktime == null || (booktime-nowTime) <= 0) {
					holder.mPayStatus.setBackgroundColor(R.color.bg_Gray);
					holder.mPayStatus.setText("已过期");
					holder.mStatus.setText("已过期");
					holder.mPayStatus.setClickable(false);
				} else {
					// A deadline still ahead enables payment; for example cpid "105" is sent as
					// order id "GB105" with the order's totalPrice.
					holder.mPayStatus.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							PayZFBUtil zfb = new PayZFBUtil(context, "GB"+booking.cpid, booking.name, booking.pname, booking.totalPrice,SEND_FLAG);
							zfb.startPay();
						}
					});
				}
			} else if (booking.orderStatus.equals("2")) {
				holder.mStatus.setText("已付款");
				holder.mPayStatus.setText("已付款");
				// Orders that are paid (2) or in delivery (3) show the confirm-receipt button.
				holder.mConfirmBtn.setVisibility(View.VISIBLE);
			} else if (booking.orderStatus.equals("3")) {
				holder.mStatus.setText("配送中");
				holder.mPayStatus.setText("配送中");
				holder.mConfirmBtn.setVisibility(View.VISIBLE);
			} else if (booking.orderStatus.equals("4")) {
				holder.mStatus.setText("配送完成");
				holder.mPayStatus.setText("配送完成");
			} else if (booking.orderStatus.equals("5")) {
				holder.mStatus.setText("需退款");
				holder.mPayStatus.setText("需退款");
			} else if (booking.orderStatus.equals("6")) {
				holder.mStatus.setText("退款完成");
				holder.mPayStatus.setText("退款完成");
			}
			// Each bind attaches a listener carrying this row's ccpo, so a recycled view confirms
			// the order it now shows.
			holder.mConfirmBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					confirmOrder(booking.ccpo);
				}
			});
			return convertView;
		}
		private void confirmOrder(String ccpo) {
			// Appending the current millisecond time as t makes each URL unique, so an earlier
			// identical request's response cannot be served again.
			String req_path = Tmessage.CONFIRM_RECEIVE.replace("{ccpo}", ccpo) + "&t="+ System.currentTimeMillis();
			HttpUtils http=new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET, req_path, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(context, "确认收货失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					try {
						JSONObject object = new JSONObject(response.result);
						// The server's "message" is shown, then the list reloads; if the body is
						// not valid JSON with that key, neither happens.
						Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
						showAllBookData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

		/**
		 * Caches the row's views so getView looks them up only once per inflated row.
		 */
		class VeiwHolder {
			TextView mStatus; 		//订单状态
			TextView mTime; 		//订单时间
			TextView mName;			//套餐名称
			TextView mStyle;		//套餐种类
			TextView mRePrice;		//市场价
			TextView mPrice;		//优惠价
			TextView mCount;		//数量
			TextView mTotalPrice;	//总价
			Button mPayStatus;		//付款状态/配送状态 点击为付款
			Button mConfirmBtn;		//确认收货
			ImageView mImageIcon;		//图标
		}
	}
}
