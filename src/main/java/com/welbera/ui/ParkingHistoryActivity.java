/*
 * Shows the member's parking payment history for the current community as a paged pull-to-refresh
 * list, with a collapsible panel above it that lists parking packages. onCreate reads the member
 * and community IDs from stored preferences and sends two independent GET requests.
 * getParkingInfomation fills histoyList and mListView, and getWindowInfo fills windowList and
 * mHisListview. The type argument of getParkingInfomation picks the flow: 0 is the first load or a
 * retry, 1 is a pull refresh, 2 is the next page. The scroll listener and that method share
 * pageIndex, allCount, allPage, flagLoadMore and loadingMore.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welbera.entry.ParkingHistoryEntry;
import com.welbera.entry.UserData;
import com.welbera.entry.XiaoQuEntry;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;
import com.welbera.view.PullListView;
import com.welbera.view.PullListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingHistoryActivity extends Activity implements OnClickListener {
	
	/**
	 * Panel list of package rows, filled by getWindowInfo through ParkingWindowAdapter.
	 */
	@ViewInject(R.id.manager_listview)
	private PullListView mHisListview;
	
	private ParkingWindowAdapter adapter;
	
	/**
	 * Main history list; the paging footer is added to it in initViews.
	 */
	@ViewInject(R.id.history_building_listview)
	private PullListView mListView;
	
	private HistoryParkingAdapter mAdapter;
	
	@ViewInject(R.id.parking_upNumber)
	private ImageView mUpNumber;
	
	@ViewInject(R.id.parking_downNumber)
	private ImageView mDownNumber;
	
	@ViewInject(R.id.parkingLinearLayout)
	private LinearLayout mLinearLayout;

	private ParkingHistoryEntry  historyEntry;

	/**
	 * Stays empty when no community is stored, and is then sent empty in both request URLs.
	 */
	private String xqID = "";

	private String memberID = "";

	/**
	 * Set in onScroll and compared with the adapter count to tell that the list rests at its
	 * bottom.
	 */
	private int lastItem;

	/**
	 * Set by a first idle stop at the bottom or by an arriving page while rows remain, and used up
	 * by the next stop.
	 */
	private boolean flagLoadMore = false;
	/** A next-page request is on its way; stops at the bottom wait for it. */
	private boolean loadingMore = false;

	private View footView = null;
	
	/**
	 * Replaced by a new list on types 0 and 1 and appended to on type 2. The adapter keeps the
	 * reference it was built with, so a replaced list needs a new adapter.
	 */
	private List<ParkingHistoryEntry> histoyList = new ArrayList<ParkingHistoryEntry>();
	
	/**
	 * Rows asked for per request; also the divisor that turns allCount into allPage.
	 */
	private int pageSize = 5;

	/**
	 * One-based page number sent as pageNum.
	 */
	private int pageIndex = 1;

	private int allCount = 0;

	/**
	 * Ceiling of allCount / pageSize; for example, 12 rows at 5 per page gives 2 plus 1 for the
	 * remainder, so 3.
	 */
	private int allPage = 0;

	/**
	 * Overlay that shows a spinner while loading and an error image with a retry button on
	 * failure.
	 */
	private View loaddata;

	private ImageView img_error;

	private ImageView progressBar1;

	private AnimationDrawable _animaition;

	private TextView message;

	private Button referdata;

	private List<ParkingHistoryEntry> windowList = new ArrayList<ParkingHistoryEntry>();


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_parking_layout);
		new SuperTitleBar(this).setTitle("缴费记录");
		initViews();
		getParkingInfomation(0);
		getWindowInfo();
		// Shows the empty list until the type 0 response swaps in a new adapter over the filled
		// list.
		mAdapter = new HistoryParkingAdapter(ParkingHistoryActivity.this, histoyList);
		mListView.setAdapter(mAdapter);
	}
	
	private void initViews() {
		// Fills the @ViewInject fields, so it must run before any of them is used below.
		ViewUtils.inject(this);
		mUpNumber.setOnClickListener(this);
		mDownNumber.setOnClickListener(this);
		
		UserData user = AppSharePreferencesUtil.getUserInfo(
				ParkingHistoryActivity.this, false);
		if (user != null) {
			// With no stored user, memberID stays empty.
			memberID = user.getUid() + "";
		}
		XiaoQuEntry xiaoqu = AppSharePreferencesUtil
				.getXQCity(ParkingHistoryActivity.this);
		if (xiaoqu != null) {
			xqID = xiaoqu.xqid;
		}
		
		loaddata = (View) findViewById(R.id.loaddata);
		img_error = (ImageView) findViewById(R.id.img_error);
		img_error.setVisibility(View.GONE);
		progressBar1 = (ImageView) findViewById(R.id.progressBar1);
		message = (TextView) findViewById(R.id.message);
		referdata = (Button) findViewById(R.id.referdata);
		
		referdata.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadDataView();
				getParkingInfomation(0);
			}
		});
		// The progress image's background must be an AnimationDrawable, or this cast throws.
		_animaition = (AnimationDrawable) progressBar1.getBackground();
		
		footView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.listfooter_more, null);
		// Added before any adapter is set on the list, and kept hidden until setLaodMore has a
		// label to show.
		mListView.addFooterView(footView);
		footView.setVisibility(View.GONE);
		mListView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull refresh reloads from page 1 and replaces the list.
				getParkingInfomation(1);
			}
		});

		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading takes two idle stops at the bottom. The first stop only sets
				// flagLoadMore if fewer than allCount rows are held. The next stop fetches a page
				// and clears it; the page sets it again while rows remain, so once every row is
				// held, or while a page loads, a stop fetches nothing.
				if (lastItem == mAdapter.getCount()
						&& scrollState == OnScrollListener.SCROLL_STATE_IDLE && !loadingMore) {
					if (flagLoadMore) {
						flagLoadMore = false;
						loadingMore = true;
						// pageIndex is not moved past the last page.
						if (pageIndex != allPage) {
							pageIndex = pageIndex + 1;
						}
						getParkingInfomation(2);
					} else {
						if (histoyList.size() == allCount) {
							flagLoadMore = false;
						} else {
							flagLoadMore = true;
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With firstVisibleItem 3 and 6 visible rows, lastItem is 7, which equals a 7-row
				// adapter's count and so counts as the bottom.
				lastItem = firstVisibleItem - 2 + visibleItemCount;
			}
		});
		
	}
	
	/**
	 * Puts the overlay into its loading state and hides the retry button; the retry handler calls
	 * it before reloading page 1.
	 */
	private void loadDataView() {
		loaddata.setVisibility(View.VISIBLE);
		_animaition.start();
		progressBar1.setVisibility(View.VISIBLE);
		message.setText(this.getResources().getString(R.string.load_data));
		referdata.setVisibility(View.GONE);
	}

	/**
	 * Switches the overlay to its error state with the retry button, and leaves loaddata's own
	 * visibility unchanged.
	 */
	private void loadDataEnd() {
		progressBar1.setVisibility(View.GONE);
		img_error.setVisibility(View.VISIBLE);
		message.setText(this.getResources().getString(R.string.load_data_error));
		referdata.setVisibility(View.VISIBLE);
		if (_animaition.isRunning()) {
			_animaition.stop();
		}
	}

	/**
	 * Hides the whole overlay after a successful load.
	 */
	private void loadDataEndSuess() {
		loaddata.setVisibility(View.GONE);
		if (_animaition.isRunning()) {
			_animaition.stop();
		}
	}
	private void getParkingInfomation(final int type) {
		if (type == 0 || type == 1) {
			// A first load or refresh always starts again at page 1; type 2 uses the pageIndex the
			// scroll listener has already advanced.
			pageIndex = 1;
		}
		// The time parameter makes each URL distinct.
		String path = Tmessage.PARKING_HISTORY+ "&memberID="
				+ memberID + "&xqID=" + xqID + "&pageNum="
				+ pageIndex + "&pageSize=" + pageSize + "&time="
				+ System.currentTimeMillis();
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,path,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// Any failed request, including a failed next page, shows the error
						// overlay.
						loadDataEnd();
						if (type==1) {
							mListView.onRefreshComplete();
						}
						if (type == 2) {
							// The page was not loaded, so the next load-more asks for it again.
							pageIndex--;
							loadingMore = false;
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (type == 2) {
							// Cleared before parsing, so a JSON error does not leave loadingMore
							// set and block later stops.
							loadingMore = false;
						}
						try {
							if (type == 0 || type == 1) {
								// A fresh list, so the old adapter still points at the old rows;
								// the else branch below builds a new adapter.
								histoyList = new ArrayList<ParkingHistoryEntry>();
							}
							Log.e("ORDER_LIST", responseInfo.result);
							JSONObject jsonObj = new JSONObject(responseInfo.result);
							// A missing totalRows or datas key throws and goes to the catch block.
							allCount = jsonObj.getInt("totalRows");
							JSONArray infoArray = jsonObj.getJSONArray("datas");
							for (int i = 0; i < infoArray.length(); i++) {
								JSONObject object = infoArray.getJSONObject(i);
								historyEntry = new ParkingHistoryEntry();
								historyEntry.cb_BeginDate = object.getString("cb_BeginDate");
								historyEntry.cb_EndDate = object.getString("cb_EndDate");
								historyEntry.cb_Money = object.getString("cb_Money");
								historyEntry.cb_Pai = object.getString("cb_Pai");
								historyEntry.cb_buyTime = object.getString("cb_buyTime");
								histoyList.add(historyEntry);
							}

							if (type == 2) {
								// Rows were appended to the list the adapter already holds, so
								// notifying is enough.
								mAdapter.notifyDataSetChanged();
								flagLoadMore = histoyList.size() != allCount;
								// Scrolls to the first row of the new page; with 10 rows held
								// after adding 5, that is position 5.
								mListView.setSelection(histoyList.size()
										- infoArray.length());
							} else {
								mAdapter = new HistoryParkingAdapter(
										ParkingHistoryActivity.this, histoyList);
								mListView.setAdapter(mAdapter);
								loadDataEndSuess();
								if (type == 1) {
									mListView.onRefreshComplete();
								}

							}
							allPage = allCount / pageSize;
							if (allCount % pageSize != 0) {
								allPage = allPage + 1;
							}
							// Once every row is held, the footer is hidden; otherwise it reads
							// "pull up to load more (page/pages)", for example (1/3).
							if (histoyList.size() == allCount) {
								setLaodMore("", allCount);
							} else {
								setLaodMore(
										"上拉加载更多(" + pageIndex + "/" + allPage + ")",
										allCount);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							loadDataEndSuess();
							loadDataEnd();
							// Ends the refresh indicator on a parse failure too, so it does not
							// keep spinning.
							if (type==1) {
								mListView.onRefreshComplete();
							}
						}
					}
				});
	}

	/**
	 * Writes the label into the footer's btn_more view and hides the footer when there are no rows
	 * or the label is empty.
	 */
	private void setLaodMore(String text, int allCount) {
		TextView textview = (TextView) footView.findViewById(R.id.btn_more);
		textview.setText(text);
		if (allCount == 0 || EmptyUtil.isEmpty(text)) {
			footView.setVisibility(View.GONE);
		} else {
			footView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Binds each history row to a list item; it reads the list it was given, so appends show after
	 * notifyDataSetChanged.
	 */
	public class HistoryParkingAdapter extends BaseAdapter
	{
		private List<ParkingHistoryEntry> histoyList;
		private Context context;
		public HistoryParkingAdapter(Context context,List<ParkingHistoryEntry> list)
		{
			this.histoyList = list;
			this.context = context;
		}
		
		@Override
		public int getCount() { 
			return histoyList == null?0:histoyList.size();
		}

		@Override
		public Object getItem(int position) {
			return histoyList.get(position);
		}

		@Override
		public long getItemId(int position) { 
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VeiwHolder veiwholder = null;
			// A recycled row already carries its holder in its tag, so the views are looked up
			// only once per inflated row.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.history_parking_item, null);
				veiwholder = new VeiwHolder();
				veiwholder.historyCarNumber = (TextView)convertView.findViewById(R.id.historyCarNumber);
				veiwholder.historyBuyTime = (TextView)convertView.findViewById(R.id.historyBuyTime);
				veiwholder.historyBuyMoney = (TextView)convertView.findViewById(R.id.historyBuyMoney);
				veiwholder.historyStartTime = (TextView)convertView.findViewById(R.id.historyStartTime);
				veiwholder.hstoryEndTime = (TextView)convertView.findViewById(R.id.hstoryEndTime);
				convertView.setTag(veiwholder);
			}else 
			{
				veiwholder = (VeiwHolder) convertView.getTag();
			}
			ParkingHistoryEntry entry = histoyList.get(position);  
			veiwholder.historyCarNumber.setText(entry.cb_Pai);
			// Labels read purchase time, purchase amount, package start date and package end date.
			veiwholder.historyBuyTime.setText("购买时间："+entry.cb_buyTime);
			veiwholder.historyBuyMoney.setText("购买金额："+entry.cb_Money);
			veiwholder.historyStartTime.setText("套餐开始日期："+entry.cb_BeginDate);
			veiwholder.hstoryEndTime.setText("套餐结束日期："+entry.cb_EndDate);
			return convertView;
		}
		class VeiwHolder
		{
			TextView historyCarNumber;
			TextView historyBuyTime;
			TextView historyBuyMoney;
			TextView historyStartTime;
			TextView hstoryEndTime;
		}
		
	}
	
	/**
	 * Panel rows show only the plate and the package end date.
	 */
	public class ParkingWindowAdapter extends BaseAdapter
	{
		private List<ParkingHistoryEntry> histoyList;
		private Context context;
		public ParkingWindowAdapter(Context context,List<ParkingHistoryEntry> list)
		{
			this.histoyList = list;
			this.context = context;
		}
		
		@Override
		public int getCount() { 
			return histoyList == null?0:histoyList.size();
		}

		@Override
		public Object getItem(int position) {
			return histoyList.get(position);
		}

		@Override
		public long getItemId(int position) { 
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VeiwHolder veiwholder = null;
			if(convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.popupwindow_parking_item, null);
				veiwholder = new VeiwHolder();
				veiwholder.historyCarNumber = (TextView)convertView.findViewById(R.id.historyCarNumber);
				// The end date goes into the view whose id is historyBuyTime.
				veiwholder.hstoryEndTime = (TextView)convertView.findViewById(R.id.historyBuyTime);
				convertView.setTag(veiwholder);
			}else 
			{
				veiwholder = (VeiwHolder) convertView.getTag();
			}
			ParkingHistoryEntry entry = histoyList.get(position);  
			veiwholder.historyCarNumber.setText(entry.cb_Pai);
			veiwholder.hstoryEndTime.setText(entry.cb_EndDate);
			return convertView;
		}
		class VeiwHolder
		{
			TextView historyCarNumber;
			TextView hstoryEndTime;
		}
		
	}

	@Override
	public void onClick(View v) {
		// The up image collapses the panel and shows the down image; the down image reverses this.
		switch(v.getId())
		{
		case R.id.parking_upNumber:
			mLinearLayout.setVisibility(View.GONE);
			mUpNumber.setVisibility(View.GONE);
			mDownNumber.setVisibility(View.VISIBLE);
			break;
		case R.id.parking_downNumber:
			mLinearLayout.setVisibility(View.VISIBLE);
			mUpNumber.setVisibility(View.VISIBLE);
			mDownNumber.setVisibility(View.GONE);
			
			break;
		}
	}
	
	private void getWindowInfo() {
		// Cleared first, so each call rebuilds windowList from the response alone.
		if(windowList != null)
			windowList.clear();
		String path = Tmessage.PARKING_ITEM + "&memberID=" + memberID + "&xqID="
				+ xqID + "&time=" + System.currentTimeMillis();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				loadDataEnd();
				mListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObj = new JSONObject(responseInfo.result);
					// Only code "000000" counts as success; any other code hides the panel and
					// both toggle images.
					if(jsonObj.getString("code").equals("000000"))
					{
						JSONArray infoArray = jsonObj.getJSONArray("datas");
						for (int i = 0; i < infoArray.length(); i++) {
							JSONObject object = infoArray.getJSONObject(i);
							historyEntry = new ParkingHistoryEntry();
							historyEntry.cb_BeginDate = object
									.getString("cb_BeginDate");
							historyEntry.cb_EndDate = object
									.getString("cb_EndDate");
							historyEntry.cb_Money = object.getString("cb_Money");
							historyEntry.cb_Pai = object.getString("cb_Pai");
							historyEntry.cb_buyTime = object
									.getString("cb_buyTime");
							windowList.add(historyEntry);
						}
						mLinearLayout.setVisibility(View.VISIBLE);
						mUpNumber.setVisibility(View.VISIBLE);
						mDownNumber.setVisibility(View.GONE);
						// The panel is shown first, then hidden again when the response has no
						// rows.
						if(infoArray == null || infoArray.length() == 0 )
						{
							mLinearLayout.setVisibility(View.GONE);
							mUpNumber.setVisibility(View.GONE);
							mDownNumber.setVisibility(View.GONE);
						}
						
					}else 
					{
						mLinearLayout.setVisibility(View.GONE);
						mUpNumber.setVisibility(View.GONE);
						mDownNumber.setVisibility(View.GONE);
					}
						
					// Set after both branches, so the panel list is rebuilt even when the code was
					// not a success.
					adapter = new ParkingWindowAdapter(ParkingHistoryActivity.this, windowList);
					mHisListview.setAdapter(adapter);

				} catch (JSONException e) {
					e.printStackTrace();
					loadDataEndSuess();
					loadDataEnd();
				}
			}
		});
	}

}
