/*
 * Shows one order, passed in under the intent extra "order", on two swipeable pages: a delivery
 * timeline with a bottom action bar, and the ordered items with their totals. Two GET requests
 * feed them: loadOrderStatus fills the timeline, and loadOrderDetail fills the item list, computes
 * amountToPay and redraws the bottom bar through setOrderStatusView. The bar's buttons pay through
 * Alipay or WeChat, cancel, request a refund, confirm receipt or open the review screen. The
 * cancel and refund requests show the shared proDialog and, on success, reload the timeline, whose
 * answer dismisses that dialog. Both loads run again on every onResume.
 */
package com.welbera.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.welbera.entry.OrderEntry;
import com.welbera.system.Tmessage;
import com.welbera.util.EmptyUtil;
import com.welbera.util.wxpay.util.WXPay_Util;
import com.welbera.util.zfb.PayZFBUtil;
import com.welbera.view.PullListView;
import com.welbera.view.PullListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 * 
 */
public class OrderDetailActivity extends Activity implements OnClickListener {
	/**
	 * The order handed in by the caller; its IDs build every request URL, and its fields seed the
	 * views before the detail request answers.
	 */
	private OrderEntry entry;

	private ViewPager vPager;
	private TextView iv_order_status, iv_order_detail;
	private View left_line, right_line;
	private PullListView listView;
	private ListView order_item_list;
	private Button btn_left, btn_right;
	private LinearLayout liner_btns, order_status_bottom;
	private FrameLayout frame_left, frame_right;
	private HttpUtils http = new HttpUtils();
	private TextView textview_msg;
	/**
	 * Passed unchanged to ProductActivity as the pd_flag extra when the sub_order button is
	 * tapped.
	 */
	private String pd_flag = "2";
	/**
	 * Amount handed to the payment tools, in yuan; only the detail response sets it, so it stays 0
	 * until that response arrives.
	 */
	float amountToPay = 0;
	/**
	 * Review flag given to setOrderStatusView by the detail response; the status response writes
	 * entry.pingjia instead and does not touch this.
	 */
	boolean reviewed = false;
	/**
	 * Timeline rows, each map holding title, statusDesc and modtime strings; replaced by a new
	 * list on every status response.
	 */
	private List<Map<String, Object>> list_status = new ArrayList<Map<String, Object>>();
	/**
	 * Item rows holding name, count and price strings, rebuilt by each detail response and shown
	 * by OrderItemAdapter.
	 */
	private List<Map<String, Object>> list_items = new ArrayList<Map<String, Object>>();

	/**
	 * Label of the option picked in the pay dialog; the confirm handler compares it against the
	 * same literals as the payNames array.
	 */
	private String payType = "";
	private RelativeLayout loaddata;
	/**
	 * Shared by the three action requests; each onStart overwrites it, and it is dismissed by a
	 * failure path, by okOrder itself, or by the status reload that a successful cancel or refund
	 * starts.
	 */
	private ProgressDialog proDialog = null;
	/**
	 * Raw "pingjia" string from the detail response; only the exact text "true" turns reviewed on.
	 */
	private String pingjia;
	/**
	 * Parsed from the detail response only when orderAmount is non-empty; otherwise they keep
	 * their previous values.
	 */
	private float orderAmount, payAmount, sendFee, youhuiMoney;
	private String payStatusName, _status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_detail);
		// getExtras() is used without a null check, so the activity must be started with an intent
		// carrying the "order" extra.
		entry = (OrderEntry) this.getIntent().getExtras().get("order");
		SuperTitleBar bar = new SuperTitleBar(OrderDetailActivity.this);
		bar.setTitle(entry.shopName);

		vPager = (ViewPager) findViewById(R.id.vPager);

		// Page 0 is the status timeline and page 1 the order info; every later mListViews.get call
		// relies on these indexes.
		final List<View> mListViews = new ArrayList<View>();
		mListViews.add(LayoutInflater.from(this).inflate(
				R.layout.order_status_list, null));
		mListViews.add(LayoutInflater.from(this).inflate(
				R.layout.order_detail_info, null));

		vPager.setAdapter(new MyPagerAdapter(mListViews));
		vPager.setCurrentItem(0);
		// left_line and right_line are assigned further down, which works because this listener
		// can only fire on a page change after onCreate has found them.
		vPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					left_line.setVisibility(View.VISIBLE);
					right_line.setVisibility(View.INVISIBLE);
				} else {
					left_line.setVisibility(View.INVISIBLE);
					right_line.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		loaddata = (RelativeLayout) findViewById(R.id.loaddata);
		// The loading overlay is hidden at once; nothing in this class shows it again.
		loaddata.setVisibility(View.GONE);
		left_line = findViewById(R.id.left_line);
		right_line = findViewById(R.id.right_line);
		iv_order_status = (TextView) findViewById(R.id.iv_order_status);
		iv_order_status.setOnClickListener(this);
		iv_order_detail = (TextView) findViewById(R.id.iv_order_detail);
		iv_order_detail.setOnClickListener(this);

		// Views inside the pages are looked up through the inflated page views, since the pages
		// are not yet attached to the activity's layout here.
		listView = (PullListView) mListViews.get(0).findViewById(
				R.id.listView);
		order_item_list = (ListView) mListViews.get(1).findViewById(
				R.id.order_item_list);
		ListView order_youhui_list = (ListView) mListViews.get(1).findViewById(
				R.id.youhui_listView);

		// 配送费
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The youhui list gets one fixed row for the delivery fee from the entry; its count of ""
		// is what OrderItemAdapter checks to hide the count column.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", "配送费");
		map.put("count", "");
		map.put("price", "￥" + entry.sendPirce);
		list.add(map);
		OrderItemAdapter youhuiItemAdapter = new OrderItemAdapter(list);
		order_youhui_list.setAdapter(youhuiItemAdapter);

		Button sub_order = (Button) mListViews.get(1).findViewById(
				R.id.sub_order);
		// Opens ProductActivity for this order's shop, passing pd_flag and the shop ID.
		sub_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this,
						ProductActivity.class);
				intent.putExtra("pd_flag", pd_flag);
				intent.putExtra("id", entry.shopID);
				startActivity(intent);

			}
		});

		TextView orderNum = (TextView) mListViews.get(0).findViewById(
				R.id.orderNum);
		orderNum.setText(entry.orderID + "");
		// list_items is only ever assigned new lists, so this check always passes and simply
		// empties it before the first load.
		if (list_items != null) {
			list_items.clear();
		}
		// The request answers asynchronously on the main thread, so its callback, which draws the
		// bottom bar, runs after initFootView below has found the bar's views.
		loadOrderDetail();
		TextView shopname = (TextView) mListViews.get(1).findViewById(
				R.id.shopname);
		shopname.setText(entry.shopName);
		TextView order_price = (TextView) mListViews.get(1).findViewById(
				R.id.order_price);
		// Shows entry.payMoney as given by the caller; the detail response does not update this
		// text.
		order_price.setText(entry.payMoney);
		TextView youhui_price = (TextView) mListViews.get(1).findViewById(
				R.id.youhui_price);
		// Only the exact text "0.0" hides the line; any other non-null value, "0" included, is
		// shown, and null leaves the layout's own visibility.
		if (entry.youhuiMoney != null && !entry.youhuiMoney.equals("0.0")) {
			youhui_price.setVisibility(View.VISIBLE);
			youhui_price.setText("优惠金额：" + entry.youhuiMoney + "元");
		} else if ("0.0".equals(entry.youhuiMoney)) {
			youhui_price.setVisibility(View.GONE);
		}
		TextView fromMesg = (TextView) mListViews.get(1).findViewById(
				R.id.fromMesg);
		fromMesg.setText("本单由" + entry.shopName + "进行配送并提供服务");
		TextView fromContant = (TextView) mListViews.get(1).findViewById(
				R.id.fromContant);
		fromContant.setText("联系人   " + entry.Name);
		initFootView(mListViews.get(0));
		// First draw of the bottom bar from the caller's data; the detail response redraws it with
		// the server's status, pay state and reviewed flag.
		setOrderStatusView(entry.status, entry.payStatusName, entry.pingjia);// 设置底部状态显示

		// 加载订单配送状态详细
		listView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadOrderStatus();
			}
		});
	}

	/**
	 * 加载订单配送状态详细
	 */
	private void loadOrderStatus() {
		Log.e("请求地址===",
				Tmessage.ORDER_STATUS.replace("{orderid}", "" + entry.orderID));
		// The t timestamp gives every request a distinct URL, so no answer cached for an earlier
		// identical URL can be reused; the other requests in this class do the same.
		http.send(HttpMethod.GET, Tmessage.ORDER_STATUS.replace("{orderid}", ""
				+ entry.orderID)
				+ "&t=" + System.currentTimeMillis(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("ORDER_DETAIL", "获取订单状态列表失败！");
						// The pull header is closed on both paths so the list does not stay in its
						// refreshing state.
						listView.onRefreshComplete();
						// Also ends the progress dialog left open by a successful cancel or refund
						// that triggered this reload.
						if (proDialog != null) {
							proDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						listView.onRefreshComplete();
						try {
							Log.e("ORDER_LIST", response.result);
							// A new list rather than clear(): the adapter on screen keeps its own
							// rows, and if parsing fails part way the screen keeps the old rows,
							// because the new adapter is never set.
							list_status = new ArrayList<Map<String, Object>>();
							// 解析JSON
							JSONObject bobj = new JSONObject(response.result);
							// This stores the server's evaluation flag on the entry. The bottom
							// bar, however, is driven by reviewed from loadOrderDetail.
							entry.pingjia = bobj.getBoolean("pingjia");
							// Every element must carry title, Content and infoTime; a missing key
							// throws and jumps to the catch below.
							JSONArray array = bobj.getJSONArray("infos");// 获取对象数组
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("title", obj.getString("title"));
								map.put("statusDesc",
										obj.getString("Content"));
								map.put("modtime",
										obj.getString("infoTime"));
								list_status.add(map);
							}
							// 配送状态列表
							TimelineAdapter timelineAdapter = new TimelineAdapter(
									list_status);
							listView.setAdapter(timelineAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("ORDER_DETAIL", "订单状态列表数据格式异常！");
						}
						if (proDialog != null) {
							proDialog.dismiss();
						}
					}
				});
	}

	/**
	 * 订单详情
	 */
	private void loadOrderDetail() {
		// A fresh list, so the adapter still shown keeps its rows until the new one replaces it.
		if (list_items != null) {
			list_items = new ArrayList<Map<String, Object>>();
		}// end if

		Log.e("请求地址===", Tmessage.ORDER_ITEMS.replace("{orderid}", ""
				+ entry.orderID));
		http.send(HttpMethod.GET, Tmessage.ORDER_ITEMS.replace("{orderid}", ""
				+ entry.orderID)
				+ "&t=" + System.currentTimeMillis(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure nothing is redrawn; the bottom bar keeps its last state and
						// amountToPay its last value.
						Log.e("ORDER_DETAIL", "获取订单详情数据失败！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							Log.e("ORDER_LIST", response.result);
							// 解析JSON
							JSONObject object = new JSONObject(response.result);
							// getString throws JSONException when a key is absent, so each of
							// these keys is required; fields already assigned before such a throw
							// keep their new values.
							String _orderAmount = object
									.getString("orderAmount");
							String _payAmount = object.getString("payAmount");
							String _sendFee = object.getString("sendFee");
							String _youhuiMoney = object
									.getString("youhuiMoney");
							String expire = object.getString("expire");
							String is_ziti = object.getString("is_ziti");
							payStatusName = object.getString("payStatusName");
							_status = object.getString("status");
							pingjia = object.getString("pingjia");

							// reviewed is only ever set to true here. A later "false" leaves the
							// earlier true in place.
							if ("true".equals(pingjia)) {
								reviewed = true;
							}
							// Only _orderAmount is checked; the other three amounts are parsed on
							// the same condition.
							if (_orderAmount != null && !_orderAmount.equals("")) {
								orderAmount = Float.parseFloat(_orderAmount);
								payAmount = Float.parseFloat(_payAmount);
								sendFee = Float.parseFloat(_sendFee);
								youhuiMoney = Float.parseFloat(_youhuiMoney);
							}

							if (!expire.equals("1")) {
								// The payable amount is rebuilt from the order total minus the
								// discount only when expire is not "1". Otherwise amountToPay keeps
								// whatever it already held, which is 0 on the first load. For
								// example, 25.5 - 3.0 gives 22.5.
								amountToPay = orderAmount - youhuiMoney;
							}

							// When is_ziti is "true" the delivery fee also comes off: orderAmount
							// 30.0, youhuiMoney 5.0 and sendFee 4.0 give 30.0 - 5.0 = 25.0, then
							// 25.0 - 4.0 = 21.0.
							if (is_ziti.equals("true")) {
								amountToPay = amountToPay - sendFee;
							}

							// The list is cleared right before refilling, because another load may
							// have filled it since this request was sent.
							if (list_items != null) {
								list_items.clear();
							}// end if

							JSONArray infoArray = object.getJSONArray("items");// 获取对象数组
							for (int i = 0; i < infoArray.length(); i++) {
								JSONObject obj = infoArray.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("name", obj.getString("Name"));
								map.put("count",
										"x" + obj.getString("count"));
								map.put("price",
										"￥" + obj.getString("price"));
								list_items.add(map);
							}
							// A new adapter per response is what puts the refreshed rows on
							// screen; the list is not changed behind an adapter already in use.
							OrderItemAdapter itemAdapter = new OrderItemAdapter(
									list_items);
							order_item_list.setAdapter(itemAdapter);

							// Passes reviewed rather than the parsed string, so the bar follows
							// the flag that stays true once set.
							setOrderStatusView(_status, payStatusName, reviewed);

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("ORDER_DETAIL", "订单详情数据格式异常！");
						}// end try

					}
				});

	}

	@Override
	public void onClick(View v) {
		// The tab labels switch pages; the underline then moves through onPageSelected.
		switch (v.getId()) {
		case R.id.iv_order_status:
			vPager.setCurrentItem(0);
			break;
		case R.id.iv_order_detail:
			vPager.setCurrentItem(1);
			break;
		}

	}

	/**
	 * ViewPager适配器
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {
		/**
		 * The two page views built in onCreate, kept for the activity's lifetime and added back
		 * whenever the pager asks for them.
		 */
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Removes the page's view but keeps it in the list, so instantiateItem can add the same
		 * instance again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Adds the stored view at child index 0 and returns the view itself as the page key, which
		 * isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returning null means the pager saves no adapter state; the pages always come from
		 * mListViews.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	/**
	 * 订单状态
	 * 
	 */
	private class TimelineAdapter extends BaseAdapter {

		/**
		 * The list passed in; if the activity later assigns a new list to its field, this adapter
		 * still shows the old one.
		 */
		private List<Map<String, Object>> list;
		private LayoutInflater inflater;

		public TimelineAdapter(List<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position itself rather than the row map.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder = null;
			// Rows are inflated once and then recycled; the ViewHolder stored as the tag avoids
			// repeated findViewById calls.
			if (convertView == null) {
				inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.order_status_list_item,
						null);

				viewHolder = new ViewHolder();
				viewHolder.status_name = (TextView) convertView
						.findViewById(R.id.status_name);
				viewHolder.order_time = (TextView) convertView
						.findViewById(R.id.order_time);
				viewHolder.order_status_desc = (TextView) convertView
						.findViewById(R.id.order_status_desc);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.view_1 = convertView.findViewById(R.id.view_1);
				viewHolder.view_2 = convertView.findViewById(R.id.view_2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Each row map must hold title, modtime and statusDesc; a missing key gives null and
			// toString throws a NullPointerException.
			String titleStr = list.get(position).get("title").toString();
			viewHolder.status_name.setText(titleStr);
			viewHolder.order_time.setText(list.get(position).get("modtime").toString());
			viewHolder.order_status_desc.setText(list.get(position).get("statusDesc").toString());

			// Row 0 gets order_status_icon1 and every later row order_status_icon2.
			if (position == 0) {
				viewHolder.image.setImageResource(R.drawable.order_status_icon1);
			} else {
				viewHolder.image.setImageResource(R.drawable.order_status_icon2);
			}

			// view_1 is hidden on the first row and view_2 on the last; the middle branch sets
			// both visible, because a recycled row may arrive with one of them hidden.
			if (position == 0) {
				viewHolder.view_1.setVisibility(View.INVISIBLE);
			} else if (position == list.size() - 1) {
				viewHolder.view_2.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.view_1.setVisibility(View.VISIBLE);
				viewHolder.view_2.setVisibility(View.VISIBLE);
			}

			return convertView;

		}// end getView

		class ViewHolder {

			public TextView status_name, order_time, order_status_desc;
			public ImageView image;
			public View view_1, view_2;

		}// end class

	}// end class

	/**
	 * 订单详情 商品列表
	 * 
	 */
	private class OrderItemAdapter extends BaseAdapter {

		/**
		 * Either the item rows from the detail response or the single delivery-fee row from
		 * onCreate.
		 */
		private List<Map<String, Object>> list;
		private LayoutInflater inflater;

		public OrderItemAdapter(List<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(
						R.layout.order_detail_info_item, null);

				viewHolder = new ViewHolder();
				viewHolder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				viewHolder.item_count = (TextView) convertView
						.findViewById(R.id.item_count);
				viewHolder.item_price = (TextView) convertView
						.findViewById(R.id.item_price);

				viewHolder.item_icon = (ImageView) convertView
						.findViewById(R.id.item_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String titleStr = list.get(position).get("name").toString();
			viewHolder.item_name.setText(titleStr);
			String count = list.get(position).get("count").toString();
			// A row whose count is empty, like the delivery-fee row, hides the count column; the
			// else branch restores it on recycled rows.
			if (EmptyUtil.isEmpty(count)) {
				viewHolder.item_count.setVisibility(View.GONE);
			} else {
				viewHolder.item_count.setVisibility(View.VISIBLE);
			}
			viewHolder.item_count.setText(list.get(position).get("count").toString());
			viewHolder.item_price.setText(list.get(position).get("price").toString());

			return convertView;

		}// end getView

		class ViewHolder {

			public TextView item_name, item_count, item_price;
			public ImageView item_icon;

		}// end class
	}

	// 初始化底部状态控件
	private void initFootView(View view) {
		// btn_right is the qxOrder button and btn_left the cuidan button; this must run before
		// setOrderStatusView, which uses every field set here.
		btn_right = (Button) view.findViewById(R.id.qxOrder);
		btn_left = (Button) view.findViewById(R.id.cuidan);
		textview_msg = (TextView) view.findViewById(R.id.textview_msg);
		liner_btns = (LinearLayout) view.findViewById(R.id.liner_btns);
		order_status_bottom = (LinearLayout) view
				.findViewById(R.id.order_status_bottom);
		frame_left = (FrameLayout) view.findViewById(R.id.frame_left);
		frame_right = (FrameLayout) view.findViewById(R.id.frame_right);
	}

	// 订单状态变化各种
	private void setOrderStatusView(String status, String payStatus,
			boolean ispingjia) {

		// Branches are tested in order and the first match wins. Each sets only some of the bar's
		// views, so any view it leaves alone keeps what the layout or an earlier call gave it;
		// frame_right, for one, is never set visible here. This branch matches status "0" with a
		// pay state containing "未付".
		if ("0".equals(status) && (payStatus.indexOf("未付") != -1)) {
			textview_msg.setVisibility(View.GONE);
			liner_btns.setVisibility(View.VISIBLE);
			btn_left.setText("立即支付");
			// setOnClickListener replaces any earlier listener, so after each redraw the button
			// carries only the current action.
			btn_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							OrderDetailActivity.this);
					builder.setIcon(R.drawable.new_ic_launcher);
					builder.setTitle("请选择支付方式");
					final String[] payNames = { "支付宝", "微信" };
					// 默认选中第一项
					payType = payNames[0];
					builder.setSingleChoiceItems(payNames, 0,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									payType = payNames[which];
								}
							});

					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// payType holds the option label itself, so these comparisons
									// must use the exact strings in the payNames array.
									if (payType.equals("支付宝")) {

										// Alipay receives the amount in yuan as text; for example,
										// 21.0 is passed as "21.0".
										PayZFBUtil zfb = new PayZFBUtil(
												OrderDetailActivity.this,
												entry.orderID,
												entry.shopID,
												entry.addtime,
												amountToPay + "");

										zfb.startPay();
									} else if (payType.equals("微信")) {

										// The float goes through a String and back unchanged. For
										// example, 22.47 times 100 is about 2246.9999 in float
										// arithmetic, and rounding gives 2247 fen.
										Float floatPrice = Float
												.parseFloat(amountToPay + "");
										// WeChat takes the amount in fen, so yuan are multiplied
										// by 100 and rounded to the nearest fen.
										int wxPrice = Math.round(floatPrice * 100);

										WXPay_Util wxpay = new WXPay_Util(
												OrderDetailActivity.this,
												entry.orderID, entry.shopName,
												wxPrice + "");

										wxpay.toPay();

									}
								}
							});

					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					// show() returns without waiting for a choice, so the two reloads below start
					// while the dialog is still open.
					builder.show();

					loadOrderStatus();
					// 订单详情
					if (list_items != null) {
						list_items = new ArrayList<Map<String, Object>>();
					}// end if
					loadOrderDetail();// 订单详情

				}

			});
			// For an unpaid order, the cancel button is offered alongside the pay button.
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelOrder(entry.orderID);
				}
			});
			liner_btns.setVisibility(View.VISIBLE);
			order_status_bottom.setVisibility(View.VISIBLE);

		} else if ("0".equals(status) && ("已付款".equals(payStatus))) {

			// Status "0" with the exact pay state "已付款": only the refund action on btn_left, with
			// the right frame hidden.
			textview_msg.setVisibility(View.GONE);
			frame_left.setVisibility(View.VISIBLE);
			btn_left.setText("申请退款");
			frame_right.setVisibility(View.GONE);
			btn_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					tuiKuanOrder(entry.orderID);

				}
			});
			liner_btns.setVisibility(View.VISIBLE);
			order_status_bottom.setVisibility(View.VISIBLE);

		} else if ("0".equals(status) && ("货到付款".equals(payStatus))) {

			// Status "0" with "货到付款": the left frame is hidden and only cancel is offered, on
			// btn_right.
			textview_msg.setVisibility(View.GONE);
			frame_left.setVisibility(View.GONE);
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelOrder(entry.orderID);
				}
			});
			liner_btns.setVisibility(View.VISIBLE);
			order_status_bottom.setVisibility(View.VISIBLE);

		} else if ("7".equals(status) && (!ispingjia)) {

			// Status "7" with no review yet: btn_left opens PingJiaAddActivity with the shop ID as
			// "did" and the order ID as "orderid".
			textview_msg.setVisibility(View.GONE);
			btn_left.setText("去评价");
			btn_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailActivity.this,
							PingJiaAddActivity.class);
					intent.putExtra("did", entry.shopID + "");
					intent.putExtra("orderid", entry.orderID);
					startActivity(intent);
				}
			});
			frame_right.setVisibility(View.GONE);
			order_status_bottom.setVisibility(View.VISIBLE);
			liner_btns.setVisibility(View.VISIBLE);
		} else if ("10".equals(status)) {
			// Status "10" shows a text message instead of buttons.
			textview_msg.setVisibility(View.VISIBLE);
			textview_msg.setText("菜品制作中，请稍后...");
			order_status_bottom.setVisibility(View.VISIBLE);
			liner_btns.setVisibility(View.GONE);
		} else if ("3".equals(status) || "18".equals(status)) {
			// Status "3" or "18": btn_left confirms receipt through okOrder.
			textview_msg.setVisibility(View.GONE);
			btn_left.setText("确认收货");
			btn_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					okOrder(entry.orderID);
				}
			});
			frame_right.setVisibility(View.GONE);
			order_status_bottom.setVisibility(View.VISIBLE);
			liner_btns.setVisibility(View.VISIBLE);
		} else {
			// Any other combination, status "7" once reviewed included, hides the whole bar.
			order_status_bottom.setVisibility(View.GONE);
		}// end if

	}

	/**
	 * 取消订单
	 * 
	 * @param orderid
	 */
	private void cancelOrder(String orderid) {
		// orderid must not be null, because String.replace throws a NullPointerException for a
		// null replacement.
		String req_path = Tmessage.ORDER_CANCEL.replace("{orderid}", orderid)
				+ "&t=" + System.currentTimeMillis();
		// A local HttpUtils, separate from the field; this request does not use the field
		// instance.
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.GET, req_path, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(OrderDetailActivity.this, "取消失败",
						Toast.LENGTH_SHORT).show();
				if (proDialog != null) {
					proDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// An HTTP success whose body lacks code "000000" goes to onFailure, which shows
				// the failure toast and dismisses the dialog; null is passed because no exception
				// occurred.
				if (!succeeded(response)) {
					onFailure(null, response.result);
					return;
				}
				Toast.makeText(OrderDetailActivity.this, "取消成功!",
						Toast.LENGTH_SHORT).show();
				// The progress dialog shown in onStart is dismissed by loadOrderStatus when it
				// answers, not here. loadOrderStatus also does not redraw the bottom bar, so the
				// bar is hidden explicitly.
				loadOrderStatus();
				order_status_bottom.setVisibility(View.GONE);
			}

			@Override
			public void onStart() {
				super.onStart();
				// Overwrites proDialog, so the later reload dismisses this dialog rather than an
				// earlier one.
				proDialog = ProgressDialog.show(OrderDetailActivity.this, "",
						"取消订单中...");
			}
		});
	}

	/**
	 * 退款申请
	 * 
	 * @param orderid
	 */
	private void tuiKuanOrder(String orderid) {
		// Same flow as cancelOrder with the refund URL: onStart shows the dialog, a refused or
		// failed request ends it with a toast, and success reloads the timeline and hides the bar.
		String req_path = Tmessage.ORDER_TUIKUAN.replace("{orderid}", orderid)
				+ "&t=" + System.currentTimeMillis();
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.GET, req_path, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(OrderDetailActivity.this, "申请失败",
						Toast.LENGTH_SHORT).show();
				if (proDialog != null) {
					proDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (!succeeded(response)) {
					onFailure(null, response.result);
					return;
				}
				Toast.makeText(OrderDetailActivity.this, "申请成功!",
						Toast.LENGTH_SHORT).show();
				// As in cancelOrder, the answer to this reload is what dismisses the dialog.
				loadOrderStatus();
				order_status_bottom.setVisibility(View.GONE);
			}

			@Override
			public void onStart() {
				super.onStart();
				proDialog = ProgressDialog.show(OrderDetailActivity.this, "",
						"申请退款中...");
			}
		});
	}

	/** Whether the server's answer carries code "000000"; another code means it refused. */
	private static boolean succeeded(ResponseInfo<String> response) {
		// A body that is not JSON or has no code key counts as refused, so callers take their
		// failure path.
		try {
			return "000000".equals(new JSONObject(response.result).getString("code"));
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * 确认收货
	 * 
	 * @param orderid
	 */
	private void okOrder(String orderid) {
		// Unlike the other two actions, the code check is inline, and this callback dismisses the
		// dialog itself on every path.
		String req_path = Tmessage.ORDER_QUEREN.replace("{orderid}", orderid)
				+ "&t=" + System.currentTimeMillis();
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.GET, req_path, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(OrderDetailActivity.this, "操作失败",
						Toast.LENGTH_SHORT).show();
				if (proDialog != null) {
					proDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject obj = new JSONObject(response.result);
					String code = obj.getString("code");
					if ("000000".equals(code)) {
						Toast.makeText(OrderDetailActivity.this, "操作成功!",
								Toast.LENGTH_SHORT).show();
						loadOrderStatus();
						order_status_bottom.setVisibility(View.GONE);
					} else {
						// A refused code shows a toast but leaves the bar and its button in place.
						Toast.makeText(OrderDetailActivity.this, "操作失败!",
								Toast.LENGTH_SHORT).show();
					}
					if (proDialog != null) {
						proDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderDetailActivity.this, "操作失败!",
							Toast.LENGTH_SHORT).show();
					if (proDialog != null) {
						proDialog.dismiss();
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				proDialog = ProgressDialog.show(OrderDetailActivity.this, "",
						"确认中...");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate on first start too, so both requests are sent twice then; on return
		// from PingJiaAddActivity or ProductActivity this picks up the order's new state.
		loadOrderStatus();
		// 订单详情
		if (list_items != null) {
			list_items = new ArrayList<Map<String, Object>>();
		}
		loadOrderDetail();
	}
}// end class
