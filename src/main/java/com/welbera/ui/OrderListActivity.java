/*
 * Shows the signed-in user's orders as a paged list fetched by HTTP GET, with pull-down refresh
 * and a bottom stop that loads the next page. Every load goes through ininData, whose type (0
 * first, 1 refresh, 2 more) decides whether pageIndex resets, whether datalist is replaced or
 * appended, and which views change afterwards. The scroll listener reads datalist, allCount,
 * flagLoadMore and loadingMore, and the response callbacks write them. An overlay shows progress,
 * then hides on success or shows an error with a retry button; tapping an order opens a detail
 * screen with that entry.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.welbera.entry.OrderEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;
import com.welbera.view.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 * 
 */
public class OrderListActivity extends Activity {
	/** 数据加载动画 */
	private AnimationDrawable _animaition;
	/**
	 * Holds the datalist reference it was built with, so whenever datalist is replaced a new
	 * adapter must be set or the list keeps showing the old orders.
	 */
	private OrderAdapter adapter;
	private ImageView img_error, progressBar1;
	/**
	 * Adapter position of the last visible order, written in onScroll and compared with the order
	 * count to detect a stop at the bottom.
	 */
	private int lastItem;
	private PullListView listView;
	private View loaddata;
	private TextView message;
	private Button referdata;
	/**
	 * Sent as memberID with each request; stays "-1" until onResume finds a stored user.
	 */
	private String uid = "-1";

	private HttpUtils http = new HttpUtils();
	/** 上拉显示更多布尔值 */
	private boolean flagLoadMore = false;
	/**
	 * Load-more footer whose text and visibility are set by setLaodMore.
	 */
	private View shFootView = null;

	/** 每次加载条数 */
	private int pageSize = 10;
	/** 当前加载页 */
	private int pageIndex = 1;
	/** 总条数 */
	private int allCount = 0;
	private List<OrderEntry> datalist = new ArrayList<OrderEntry>();
	/** A next-page request is on its way; stops at the bottom wait for it. */
	private boolean loadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);

		initView();

		adapter = new OrderAdapter(datalist);
		listView.setAdapter(adapter);
		// This load runs before onResume has read the user, so it sends the default uid.
		ininData(0);

	}

	@Override
	protected void onResume() {
		super.onResume();
		UserData userdata = AppSharePreferencesUtil.getUserInfo(this, false);
		if (userdata != null) {
			shFootView.setVisibility(View.VISIBLE);
			// Runs on every return to the screen, so the list reloads from page 1 with the stored
			// uid each time.
			loadDataView();
			uid = userdata.getUid() + "";
			ininData(0);
		} else {
			Toast.makeText(this, "未登录，请先登录！", Toast.LENGTH_SHORT).show();
		}
	}

	private void initView() {
		loaddata = findViewById(R.id.loaddata);
		img_error = (ImageView) findViewById(R.id.img_error);
		img_error.setVisibility(View.GONE);
		progressBar1 = (ImageView) findViewById(R.id.progressBar1);
		message = (TextView) findViewById(R.id.message);
		referdata = ((Button) findViewById(R.id.referdata));
		// The retry button is shown only by loadDataEnd; it restarts from page 1.
		referdata.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadDataView();
				ininData(0);
			}
		});
		// Casting throws unless the background of progressBar1 is an AnimationDrawable.
		_animaition = (AnimationDrawable) progressBar1.getBackground();

		ImageView gouback = (ImageView) findViewById(R.id.gouback);
		gouback.setVisibility(View.GONE);

		((TextView) findViewById(R.id.toptitle)).setText("订单");

		listView = (PullListView) findViewById(R.id.listView);
		listView.setonRefreshListener(new PullListView.OnRefreshListener() {
			public void onRefresh() {
				ininData(1);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first idle stop at the bottom only sets flagLoadMore when fewer than
				// allCount orders are held. The page request happens on a later stop and clears it;
				// the page sets it again while orders remain, so a stop after the last page, or
				// while the page loads, fetches nothing.
				if (lastItem == adapter.getCount() && scrollState == SCROLL_STATE_IDLE && !loadingMore) {
					if (flagLoadMore) {
						flagLoadMore = false;
						loadingMore = true;
						ininData(2);
					} else {
						if (datalist.size() == allCount) {
							flagLoadMore = false;
						} else {
							flagLoadMore = true;
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Subtracting 2 leaves out the row before the orders and the footer: with 10
				// orders, rows 5 to 11 visible gives 5 - 2 + 7 = 10, equal to getCount.
				lastItem = ((firstVisibleItem - 2) + visibleItemCount);
			}
		});

		shFootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listfooter_more, null);
		listView.addFooterView(shFootView);
		shFootView.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The load-more footer follows the last order and opens nothing.
				if (position > datalist.size()) {
					return;
				}
				Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
				// Order rows start at position 1, so position 1 maps to datalist index 0.
				intent.putExtra("order", datalist.get(position - 1));
				startActivity(intent);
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
		message.setText(getResources().getString(R.string.load_data_error));
		referdata.setVisibility(View.VISIBLE);
		if (_animaition.isRunning()) {
			_animaition.stop();
		}
	}

	private void loadDataEndSuess() {

		loaddata.setVisibility(View.GONE);
		if (_animaition.isRunning()) {
			_animaition.stop();
		}
	}

	/**
	 * @param type 0 首次加载，1 下拉刷新，2 上拉加载更多
	 */
	private void ininData(final int type) {
		// Type 2 keeps the pageIndex already advanced by the previous successful load.
		if (type == 0 || type == 1) {
			pageIndex = 1;
		}

		// The current time makes each URL distinct, so repeated requests for the same page never
		// share one.
		String path = Tmessage.ORDER_DATA + "&memberID=" + uid + "&gotoPage=" + pageIndex + "&pageSize=" + pageSize
				+ "&time=" + System.currentTimeMillis();
		http.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("ORDER_LIST", "订单列表失败！");
				if (type == 2) {
					// Clearing the flag lets a later bottom stop try the page again.
					loadingMore = false;
				}
				loadDataEnd();
				if (type == 1) {
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (type == 2) {
					loadingMore = false;
				}
				try {

					if (type == 0 || type == 1) {
						// Refresh and first load start a new list; the adapter is swapped for it
						// further down.
						datalist = new ArrayList<OrderEntry>();
					}
					Log.e("ORDER_LIST", responseInfo.result);
					JSONObject baseObj = new JSONObject(responseInfo.result);
					allCount = baseObj.getInt("totalRows");
					JSONArray array = baseObj.getJSONArray("datas");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);

						OrderEntry entry = new OrderEntry();
						entry.orderID = obj.getString("orderID");
						entry.shopName = obj.getString("shopname");
						entry.addtime = obj.getString("AddTime");
						entry.price = obj.getDouble("OrderAmount");
						entry.statusName = obj.getString("zwOrderStatus");
						entry.shopImg = obj.getString("shoptubiao");
						entry.sendPirce = obj.getDouble("SendFee");
						entry.Name = obj.getString("Name");
						entry.payMoney = obj.getString("payMoney");
						entry.youhuiMoney = obj.getString("youhuiMoney");
						entry.shopID = obj.getString("did");
						entry.status = obj.getString("OrderStatus");
						String pingjia = obj.getString("pingjia");
						// Only the exact string "true" sets pingjia; any other value leaves the
						// field as OrderEntry initialises it.
						if ("true".equals(pingjia)) {
							entry.pingjia = true;
						}
						entry.payStatusName = obj.getString("payStatusName");
						datalist.add(entry);
					}

					if (type == 2) {
						adapter.notifyDataSetChanged();
						// Rearms the next bottom stop only while fewer than allCount orders are
						// held.
						flagLoadMore = datalist.size() != allCount;
						// Keeps the view where the user was: with 10 orders held and 10 arriving,
						// selection goes to position 10.
						listView.setSelection(datalist.size() - array.length());
					} else {
						// A new adapter is needed because datalist now refers to a different list
						// than the old adapter holds.
						adapter = new OrderAdapter(datalist);
						listView.setAdapter(adapter);
						loadDataEndSuess();
						if (type == 1) {
							listView.onRefreshComplete();
						}
					}

					// Rounds up: allCount 23 with pageSize 10 gives 2 full pages plus one, so
					// allPage is 3.
					int allPage = allCount / pageSize;
					if (allCount % pageSize != 0) {
						allPage++;
					}

					// pageIndex becomes the next page to request and stops at allPage, so after
					// page 3 of 3 it stays 3.
					if (pageIndex != allPage) {
						pageIndex++;
					}
					// With every order held the footer text is empty, which setLaodMore hides.
					if (datalist.size() == allCount) {
						setLaodMore("", allCount);
					} else {
						setLaodMore("上拉加载更多(" + pageIndex + "/" + allPage + ")", allCount);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("ORDER_LIST", "订单列表数据格式异常！");
					loadDataEnd();

					if (type == 1) {
						listView.onRefreshComplete();
					}
				}

			}
		});

	}

	private void setLaodMore(String text, int allCount) {
		TextView textview = (TextView) shFootView.findViewById(R.id.btn_more);
		textview.setText(text);

		// The footer shows only when there are orders at all and a label to show; zero orders or
		// an empty label hide it.
		if (allCount != 0 && !EmptyUtil.isEmpty(text)) {
			shFootView.setVisibility(View.VISIBLE);
		} else {
			shFootView.setVisibility(View.GONE);
		}

	}

	private class OrderAdapter extends BaseAdapter {
		private List<OrderEntry> data;
		private BitmapUtils bitmapUtils;

		public OrderAdapter(List<OrderEntry> datalist) {
			this.data = datalist;
			// Images are cached under the WEBCache directory in an IndexAvtivity subfolder.
			bitmapUtils = new BitmapUtils(OrderListActivity.this, Tmessage.WEBCache + "IndexAvtivity");
			bitmapUtils.configDefaultLoadingImage(R.drawable.main_default);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public OrderEntry getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VeiwHolder veiwholder = null;

			// A recycled row already carries its holder as its tag, so only new rows are inflated
			// and searched for views.
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderListActivity.this).inflate(R.layout.order_list_item, null);

				veiwholder = new VeiwHolder();
				veiwholder.shop_logo = (ImageView) convertView.findViewById(R.id.shop_logo);
				veiwholder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
				veiwholder.order_price = (TextView) convertView.findViewById(R.id.order_price);
				veiwholder.order_date = (TextView) convertView.findViewById(R.id.order_date);
				veiwholder.order_status = (TextView) convertView.findViewById(R.id.order_status);

				convertView.setTag(veiwholder);
			} else {
				veiwholder = (VeiwHolder) convertView.getTag();
			}

			OrderEntry entry = data.get(position);

			veiwholder.shop_name.setText(entry.shopName);
			veiwholder.order_price.setText("¥" + entry.price);
			veiwholder.order_date.setText(entry.addtime);
			veiwholder.order_status.setText(entry.statusName);
			// Until the shop image arrives, the view shows the default loading image set in the
			// constructor.
			bitmapUtils.display(veiwholder.shop_logo, entry.shopImg);

			return convertView;
		}

		class VeiwHolder {
			ImageView shop_logo;
			TextView shop_name, order_date;
			TextView order_price;
			TextView order_status;
		}
	}
}
