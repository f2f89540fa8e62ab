/*
 * Shows the communities for the city stored in preferences on two ViewPager pages. Page 0 lists
 * rows fetched with the device location, and page 1 lists rows fetched by city name alone, with a
 * letter side bar and a search box that filters a sorted copy. onResume starts both first loads on
 * the first resume and whenever the stored city changes. Pull-to-refresh and stopping at the
 * bottom call the same fetch methods with type 1 and type 2. Each response is parsed by
 * jsonToXQData, which also stores the total. Tapping a row in any list saves it through
 * AppSharePreferencesUtil and closes the activity.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.CityEntry;
import com.welbera.entry.XiaoQuEntry;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.view.sortlistview.CharacterParser;
import com.welbera.util.view.sortlistview.ClearEditText;
import com.welbera.util.view.sortlistview.SideBar;
import com.welbera.util.view.sortlistview.SideBar.OnTouchingLetterChangedListener;
import com.welbera.view.PullListView;
import com.welbera.view.PullListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiaoQuActivity extends Activity implements OnClickListener
{
	private TextView toptitle;
	private PullListView listview_fj, listview_bs;
	/**
	 * City read from preferences in onCreate. onResume compares its name with the stored one to
	 * decide whether both lists must be reloaded.
	 */
	private CityEntry entry = null;
	/**
	 * Copy of benshiList, rebuilt on each city-list success. It feeds the search filter and
	 * SortAdapter, and its entries are the same objects as in benshiList.
	 */
	private List<XiaoQuEntry> datalist = new ArrayList<XiaoQuEntry>();
	/**
	 * fjReferTime holds the millisecond time of the last location-list refresh that was actually
	 * sent, for the one-minute throttle in its onRefresh.
	 */
	private long fjReferTime = 0, bsreferTime = 0;
	/**
	 * Arming flags for load-more: an idle stop at the bottom sets them only while fewer rows are
	 * held than the total, so it takes a second stop to fetch.
	 */
	private boolean fjflagLoadMore = false, bsflagLoadMore;
	/** A next page of the city list is on its way; stops at the bottom wait for it. */
	private boolean bsLoadingMore = false;
	private View loading_view_fj, loading_view_bs;
	private View msel_line_left;
	private View sel_line_right;
	private View bsFootView = null;
	private ViewPager viewpager;
	private XQAdapter xqdapter, bsxqdapter;
	private List<XiaoQuEntry> fuJinList = new ArrayList<XiaoQuEntry>();
	private List<XiaoQuEntry> benshiList = new ArrayList<XiaoQuEntry>();
	/**
	 * Set in onScroll to first visible + visible count - 2, and compared with the adapter count to
	 * tell that the bottom was reached.
	 */
	private int fjlastItem;
	private int bslastItem;
	/**
	 * Totals from the last response's "totalcount", written by jsonToXQData and compared with the
	 * held row counts.
	 */
	private int fjAllCount = 0, bsAllCount = 0;
	/**
	 * Page size for the city-list requests only. The location request always asks for 30 rows.
	 */
	int pageSize = 10;
	private TextView loadmessage_fj, loadmessage_bs;
	private ClearEditText mClearEditText;// 搜索
	private ImageView btn_search;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private TextView dialog;// 侧滑字母弹出文本框
	private SideBar sideBar;// 侧滑字母
	private SortAdapter adapter;// 搜索适配器
	private ListView sortListView;
	private RelativeLayout search_view;
	private SystemInfo syteminfo;
	/**
	 * True until onResume has started the first pair of loads.
	 */
	private boolean loadFist = true;// 第一次加载数据

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoqu_layout);
		// Keeps the soft keyboard hidden when the screen opens, even though page 1 holds a text
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The application object carries the device location that getFuJinData reads before each
		// request.
		syteminfo = (SystemInfo) getApplication();
		// entry must be set before initview, which puts entry.name in the title.
		entry = AppSharePreferencesUtil.getCity(this);
		initview();
	}
	/**
	 * 初始化界面控件
	 */
	private void initview()
	{

		ImageView gouback = (ImageView) findViewById(R.id.gouback);
		gouback.setOnClickListener(this);

		toptitle = (TextView) findViewById(R.id.toptitle);
		toptitle.setText(entry.name);

		TextView btn_text_right = (TextView) findViewById(R.id.btn_text_right);
		btn_text_right.setVisibility(View.VISIBLE);
		btn_text_right.setOnClickListener(this);
		
		TextView miv_top_fujin = (TextView) findViewById(R.id.iv_top_fujin);
		miv_top_fujin.setOnClickListener(this);
		TextView miv_top_benshi = (TextView) findViewById(R.id.iv_top_benshi);
		miv_top_benshi.setOnClickListener(this);
		msel_line_left = findViewById(R.id.sel_line_left);
		sel_line_right = findViewById(R.id.sel_line_right);
		viewpager = (ViewPager) findViewById(R.id.vPager);
		// Both pages inflate the same layout, so every view below is looked up through its page
		// view to pick the right copy of each id.
		ArrayList<View> listviews = new ArrayList<View>();
		listviews.add(LayoutInflater.from(this).inflate(R.layout.xiaoqulist_layout, null));
		listviews.add(LayoutInflater.from(this).inflate(R.layout.xiaoqulist_layout, null));
		viewpager.setOnPageChangeListener(new OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}
			@Override
			public void onPageSelected(int arg0)
			{
				// Keeps the tab underline in step with swipes. onClick does the same for taps on
				// the tab titles.
				if (arg0 == 0)
				{
					msel_line_left.setVisibility(View.VISIBLE);
					sel_line_right.setVisibility(View.INVISIBLE);
				} else
				{
					msel_line_left.setVisibility(View.INVISIBLE);
					sel_line_right.setVisibility(View.VISIBLE);
				}
			}
		});
		viewpager.setAdapter(new MyPagerAdapter(listviews));
		viewpager.setCurrentItem(0);

		loading_view_fj = listviews.get(0).findViewById(R.id.loading_msg);
		// Tapping the message area retries a first load (type 0), which rebuilds the adapter.
		loading_view_fj.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getFuJinData(0);
			}
		});
		loading_view_bs = listviews.get(1).findViewById(R.id.loading_msg);
		loading_view_bs.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getBenShiData(0);
			}
		});

		loadmessage_fj = (TextView) listviews.get(0).findViewById(R.id.loadmessage);
		loadmessage_bs = (TextView) listviews.get(1).findViewById(R.id.loadmessage);

		mClearEditText = (ClearEditText) listviews.get(1).findViewById(R.id.filter_edit);
		sideBar = (SideBar) listviews.get(1).findViewById(R.id.sidrbar);
		btn_search = (ImageView) listviews.get(1).findViewById(R.id.btn_search);
		
		pinyinComparator = new PinyinComparator();
		dialog = (TextView) listviews.get(1).findViewById(R.id.dialog);
		sideBar.setTextView(dialog);// 设置目录滑动按键
		sortListView = (ListView) listviews.get(1).findViewById(R.id.sort_list);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener()
		{

			@Override
			public void onTouchingLetterChanged(String s)
			{
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1)
				{
					// The side bar shows with the city list, so that list scrolls to the same
					// community, one row down for its header.
					listview_bs.setSelection(benshiList.indexOf(adapter.getItem(position)) + 1);
				}

			}
		});

		sortListView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 设置选中小区
				saveXQInfo((XiaoQuEntry) adapter.getItem(position));

			}
		});
		// 排列拼音首字母
		Collections.sort(datalist, pinyinComparator);
		adapter = new SortAdapter(this, datalist);
		sortListView.setAdapter(adapter);
		mClearEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// 当搜索框中的文本内容改变时，根据搜索结果过滤ListView显示的内容
				filterData(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			@Override
			public void afterTextChanged(Editable s)
			{
				// Any text swaps the city list and side bar for the filtered list, and clearing
				// the text swaps them back.
				if (s.toString().length() > 0)
				{
					sortListView.setVisibility(View.VISIBLE);
					listview_bs.setVisibility(View.GONE);
					sideBar.setVisibility(View.GONE);
				} else
				{
					sortListView.setVisibility(View.GONE);
					listview_bs.setVisibility(View.VISIBLE);
					sideBar.setVisibility(View.VISIBLE);
				}
			}
		});

		search_view = (RelativeLayout) listviews.get(1).findViewById(R.id.search_view);

		listview_fj = (PullListView) listviews.get(0).findViewById(R.id.country_lvcountry);
		listview_fj.setonRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				long nowTime = System.currentTimeMillis();
				// Sends a refresh only when more than 60000 ms have passed since the last sent
				// one. A pull 30 s after that one just ends the spinner.
				if (nowTime - fjReferTime > 1000 * 60)
				{
					getFuJinData(1);
					fjReferTime = nowTime;

				} else
					listview_fj.onRefreshComplete();
			}
		});
		listview_fj.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Bottom test: with 30 rows, a stop showing 7 rows from position 25 gives 25 - 2 +
				// 7 = 30, which equals the count.
				if (fjlastItem == xqdapter.getCount() && scrollState == OnScrollListener.SCROLL_STATE_IDLE)
				{
					// The first bottom stop only arms the flag when fuJinList is shorter than
					// fjAllCount. A later bottom stop with the flag set fetches the next page.
					if (fjflagLoadMore)
						getFuJinData(2);
					else
					{
						if (fuJinList.size() == fjAllCount)
							fjflagLoadMore = false;
						else
							fjflagLoadMore = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				fjlastItem = firstVisibleItem - 2 + visibleItemCount;
			}
		});
		listview_fj.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// List positions are one row ahead of fuJinList, so position 1 selects its first
				// entry.
				saveXQInfo(fuJinList.get(position - 1));
			}
		});

		listview_bs = (PullListView) listviews.get(1).findViewById(R.id.country_lvcountry);
		listview_bs.setonRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Unlike the location list, a city-list refresh has no time throttle.
				getBenShiData(1);
			}
		});
		// 绑定加载更多数据
		listview_bs.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Same two-step arming as the nearby list, driven by bsAllCount from the last
				// response. Each page is armed again, and a stop while one loads does nothing.
				if (bslastItem == bsxqdapter.getCount() && scrollState == OnScrollListener.SCROLL_STATE_IDLE && !bsLoadingMore)
				{
					if (bsflagLoadMore)
					{
						bsflagLoadMore = false;
						bsLoadingMore = true;
						getBenShiData(2);
					}
					else
					{
						if (benshiList.size() == bsAllCount)
							bsflagLoadMore = false;
						else
							bsflagLoadMore = true;
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				bslastItem = firstVisibleItem - 2 + visibleItemCount;
			}
		});

		// The footer sits below the city rows. getBenShiData hides it once benshiList holds
		// bsAllCount rows.
		bsFootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listfooter_more, null);
		listview_bs.addFooterView(bsFootView);
		listview_bs.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Same one-row offset as the nearby list, applied to benshiList. The load-more
				// footer below the rows chooses nothing.
				if (position > benshiList.size())
					return;
				saveXQInfo(benshiList.get(position - 1));
			}
		});
	}
	/**
	 * 保存选中小区信息
	 * 
	 * @param entry
	 *            小区实体
	 */
	private void saveXQInfo(XiaoQuEntry entry)
	{
		// Every row tap in the three lists ends here, so choosing a community always closes the
		// screen.
		AppSharePreferencesUtil.saveXQName(this, entry);
		finish();
	}
	/**
	 * 根据输入内容过滤小区列表
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr)
	{
		List<XiaoQuEntry> filterDateList = new ArrayList<XiaoQuEntry>();
		// Empty text shows all of datalist. It passes the same list object, so the sort below
		// reorders datalist itself.
		if (TextUtils.isEmpty(filterStr))
		{
			filterDateList = datalist;
			btn_search.setVisibility(View.VISIBLE);
		} else
		{
			filterDateList.clear();
			for (XiaoQuEntry sortModel : datalist)
			{
				String name = sortModel.xqname;
				// An entry matches when its name contains the text, its name starts with the
				// lowercased text, its whole pinyin equals the text, or its letter equals it (case
				// ignored). "b" matches every entry whose letter is B.
				if (name.indexOf(filterStr) != -1 || sortModel.xqname.startsWith(filterStr.toLowerCase())
						|| sortModel.pyname.equalsIgnoreCase(filterStr) || sortModel.shouzimu.equalsIgnoreCase(filterStr))
				{
					filterDateList.add(sortModel);
				}

			}
			btn_search.setVisibility(View.GONE);
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// The search adapter takes the new list and redraws, whether the matches are all rows,
		// some or none.
		adapter.updateListView(filterDateList);
	}

	private void getBenShiData(final int type)
	{
		// Page numbers start at 1 and follow from how many rows a load-more already holds. A first
		// load or a refresh asks for page 1, and a load-more with 20 rows at 10 per page asks for
		// page 3.
		int held = type == 2 ? benshiList.size() : 0;
		int gotoPage = held / pageSize;
		if (held % pageSize == 0)
			gotoPage += 1;
		// The 3000 passed to HttpUtils is its connection timeout in milliseconds.
		HttpUtils http = new HttpUtils(3000);
		// The city name is read from preferences again here rather than from entry.
		http.send(HttpRequest.HttpMethod.GET, Tmessage.REQUEST_URL + "&cityName=" + AppSharePreferencesUtil.getCity(this).name + "&gotoPage=" + gotoPage
				+ "&pageSize=" + pageSize, new RequestCallBack<String>()
		{

			@Override
			public void onStart()
			{
				super.onStart();
				loadmessage_bs.setText("正在加载本市小区数据...");
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				Log.e("XiaoQuActivity", "获取本市小区数据失败!");
				loadmessage_bs.setText("获取本市小区数据失败!\n 点击屏幕重试");
				// Clears the in-flight flag so a later bottom stop can try the same page again.
				if (type == 2)
					bsLoadingMore = false;
				if (type == 0)
					loading_view_bs.setVisibility(View.VISIBLE);
				if (type == 1)
					listview_bs.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				if (type == 2)
					bsLoadingMore = false;
				// Type 1 makes jsonToXQData store the response total in bsAllCount before the
				// footer check below uses it.
				List<XiaoQuEntry> list = jsonToXQData(responseInfo.result, 1);
				// The type values mean 0 for the first load (new adapter), 1 for pull-to-refresh
				// (replace rows in a new adapter and end the refresh) and 2 for load-more (append rows).
				if (type == 0 || type == 1)
					benshiList = new ArrayList<XiaoQuEntry>();
				benshiList.addAll(list);
				// Filtering sorts datalist, so the copy keeps benshiList in server order. Because
				// the entries are shared, the lowercased pinyin written by updateDataAddShouZM
				// also shows in the city list rows.
				datalist = new ArrayList<XiaoQuEntry>(benshiList);
				updateDataAddShouZM();
				// Re-applies the current search text, so an open search sees the new rows at once.
				filterData(mClearEditText.getText().toString());
				// Only an empty first load shows the retry message. An empty refresh or load-more
				// leaves the list on screen.
				if (list.size() == 0 && type == 0)
				{
					loadmessage_bs.setText("暂时没有本市小区数据哦*^_^*\n 点击屏幕重试");
					loading_view_bs.setVisibility(View.VISIBLE);
				} else
				{
					loading_view_bs.setVisibility(View.GONE);
					search_view.setVisibility(View.VISIBLE);
					sideBar.setVisibility(View.VISIBLE);
					// A first load or a refresh hands the new benshiList to a new adapter, and a
					// load-more tells the adapter of the list it appended to.
					if (type == 0 || type == 1)
					{
						bsxqdapter = new XQAdapter(benshiList);
						listview_bs.setAdapter(bsxqdapter);
					} else
						bsxqdapter.notifyDataSetChanged();
					// With a total of 25 and 20 rows held, the footer stays visible. At 25 of 25
					// it is hidden.
					if (bsAllCount == benshiList.size())
					{
						bsFootView.setVisibility(View.GONE);
					} else
					{
						bsFootView.setVisibility(View.VISIBLE);
					}
					if (type == 1)
						listview_bs.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Builds entries from the "buzdata" array. Type 0 stores "totalcount" in fjAllCount, and any
	 * other type stores it in bsAllCount.
	 */
	private List<XiaoQuEntry> jsonToXQData(String jsonString, int type)
	{
		List<XiaoQuEntry> list = new ArrayList<XiaoQuEntry>();
		try
		{
			JSONObject json = new JSONObject(jsonString);
			JSONArray array = json.getJSONArray("buzdata");
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject obj = array.getJSONObject(i);
				XiaoQuEntry entry = new XiaoQuEntry();
				entry.xqid = obj.getString("xqid");
				entry.xqname = obj.getString("xqname");
				entry.pyname = obj.getString("pyname");
				entry.requrl = obj.getString("requrl");
				list.add(entry);
			}
			// The total is read after the rows. If parsing fails earlier, the rows already parsed
			// are returned and the stored total keeps its old value.
			int allcount = json.getInt("totalcount");
			if (type == 0)
				fjAllCount = allcount;
			else
				bsAllCount = allcount;
		} catch (JSONException e)
		{
			// A JSONException is only printed, so callers get a short or empty list instead of an
			// error.
			e.printStackTrace();
		}
		return list;
	}

	private void getFuJinData(final int type)
	{
		// Without a location in SystemInfo no request is sent. The message tells the user to tap,
		// which retries a first load.
		if (syteminfo.location == null)
		{
			loadmessage_fj.setText("获取当前位置失败!\n 点击屏幕重试");
			return;
		}
		// With 60 rows held, a load-more asks for page 3 (60 / 30 + 1).
		HttpUtils http = new HttpUtils(3000);
		// The nearby request asks for 30 rows: page 1 for a first load or a refresh, and the page
		// after the rows held for a load-more.
		http.send(HttpRequest.HttpMethod.GET, Tmessage.REQUEST_URL + "&cityName=" + AppSharePreferencesUtil.getCity(this).name + "&location="+syteminfo.location.getLongitude()+","+syteminfo.location.getLatitude()+"&gotoPage="+(type == 2 ? fuJinList.size() / 30 + 1 : 1)+"&pageSize=30",
				new RequestCallBack<String>()
				{

					@Override
					public void onStart()
					{
						super.onStart();
						loadmessage_fj.setText("正在加载附近小区数据...");
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						Log.e("XiaoQuActivity", "获取附近小区数据失败!");
						loadmessage_fj.setText("获取附近小区数据失败!\n 点击屏幕重试");
						if (type == 0)
							loading_view_fj.setVisibility(View.VISIBLE);
						if (type == 1)
							listview_fj.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						// The old list is dropped before parsing for a first load or a refresh. A
						// load-more appends to the list that the adapter already holds.
						if (type == 0 || type == 1)
							fuJinList = new ArrayList<XiaoQuEntry>();
						List<XiaoQuEntry> list = jsonToXQData(responseInfo.result, 0);
						fuJinList.addAll(list);
						if (list.size() == 0 && type == 0)
						{
							loadmessage_fj.setText("附近没有小区数据哦*^_^*\n 点击屏幕重试");
							loading_view_fj.setVisibility(View.VISIBLE);
						} else
						{
							loading_view_fj.setVisibility(View.GONE);
							if (type == 0 || type == 1)
							{
								xqdapter = new XQAdapter(fuJinList);
								listview_fj.setAdapter(xqdapter);
							} else
								xqdapter.notifyDataSetChanged();
							if (type == 1)
								listview_fj.onRefreshComplete();
						}
					}
				});
	}

	// 适配器
	private class XQAdapter extends BaseAdapter
	{
		/**
		 * Holds the caller's list by reference, so rows appended to it appear after
		 * notifyDataSetChanged. A replaced list needs a new adapter.
		 */
		private List<XiaoQuEntry> dataList = new ArrayList<XiaoQuEntry>();

		public XQAdapter(List<XiaoQuEntry> list)
		{
			this.dataList = list;
		}

		@Override
		public int getCount()
		{
			return dataList.size();
		}

		@Override
		public XiaoQuEntry getItem(int position)
		{
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			XiaoQuEntry entry = getItem(position);
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so the text views are looked up only
			// once per inflated row.
			if (convertView != null)
			{
				holder = (ViewHolder) convertView.getTag();
			} else
			{
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.newsitem, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.news_title);
				holder.tvFrom = (TextView) convertView.findViewById(R.id.news_from);
				convertView.setTag(holder);
			}
			holder.tvTitle.setText(entry.xqname);
			holder.tvFrom.setText(entry.pyname);
			return convertView;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.gouback:
			finish();
			break;
		case R.id.btn_text_right:
			// CityActivity may change the stored city. On return, onResume sees the new name and
			// reloads both lists.
			Intent intent = new Intent(this, CityActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_top_fujin:
			msel_line_left.setVisibility(View.VISIBLE);
			sel_line_right.setVisibility(View.INVISIBLE);
			viewpager.setCurrentItem(0);
			break;
		case R.id.iv_top_benshi:
			msel_line_left.setVisibility(View.INVISIBLE);
			sel_line_right.setVisibility(View.VISIBLE);
			viewpager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取拼音首字母
	 */
	private void updateDataAddShouZM()
	{
		// For each entry, takes the spelling of xqname and keeps its first character uppercased as
		// the letter when it is A-Z, or "#" otherwise. A spelling starting with a digit gets "#".
		// The spelling must not be empty for substring(0, 1).
		CharacterParser characterParser = CharacterParser.getInstance();
		for (int i = 0; i < datalist.size(); i++)
		{
			String pinyin = characterParser.getSpelling(datalist.get(i).xqname);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]"))
				datalist.get(i).shouzimu = sortString.toUpperCase();
			else
				datalist.get(i).shouzimu = "#";
			// pyname is replaced by the lowercased spelling, so the server's pyname is not used
			// after this.
			datalist.get(i).pyname = pinyin.toLowerCase();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads on the first resume, or when the stored city's name differs from the one held in
		// entry.
		if (entry.name != AppSharePreferencesUtil.getCity(this).name||loadFist)
		{
			entry = AppSharePreferencesUtil.getCity(this);
			// Both lists are emptied for the new city, whose first load asks for page 1.
			fuJinList = new ArrayList<XiaoQuEntry>();
			benshiList = new ArrayList<XiaoQuEntry>();
			toptitle.setText(entry.name);
			getFuJinData(0);
			getBenShiData(0);
			// Cleared after the loads start, so later resumes reload only when the city changes.
			loadFist = false;
		}
	}

	/**
	 * Two text views of the newsitem layout, shared by XQAdapter and SortAdapter.
	 */
	public static class ViewHolder
	{
		TextView tvTitle;
		TextView tvFrom;
	}

	/**
	 * List adapter for search results. Its sections are the character codes of each entry's
	 * letter, which the side bar uses to jump.
	 */
	private class SortAdapter extends BaseAdapter implements SectionIndexer
	{
		private List<XiaoQuEntry> list = null;
		private Context mContext;

		public SortAdapter(Context mContext, List<XiaoQuEntry> list)
		{
			this.mContext = mContext;
			this.list = list;
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 * @param list
		 */
		public void updateListView(List<XiaoQuEntry> list)
		{
			// Swaps in the list by reference. filterData passes either a new match list or
			// datalist itself.
			this.list = list;
			notifyDataSetChanged();
		}

		public int getCount()
		{
			return this.list.size();
		}

		public Object getItem(int position)
		{
			return list.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View view, ViewGroup arg2)
		{
			ViewHolder viewHolder = null;
			if (view == null)
			{
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.newsitem, null);
				viewHolder.tvTitle = (TextView) view.findViewById(R.id.news_title);
				viewHolder.tvFrom = (TextView) view.findViewById(R.id.news_from);
				view.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) view.getTag();
			}
			int section = getSectionForPosition(position);
			viewHolder.tvFrom.setText(this.list.get(position).pyname);
			viewHolder.tvTitle.setText(this.list.get(position).xqname);
			return view;
		}

		@Override
		public Object[] getSections()
		{
			return null;
		}

		@Override
		public int getSectionForPosition(int position)
		{
			// The section is the letter's character code, so an entry with letter "B" is in
			// section 66.
			return this.list.get(position).shouzimu.charAt(0);
		}

		@Override
		public int getPositionForSection(int section)
		{
			// Linear scan for the first entry whose letter equals the section. Since the list is
			// sorted by letter, that is the start of its group, and -1 means no entry has it.
			for (int i = 0; i < getCount(); i++)
			{
				String sortStr = list.get(i).shouzimu;
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section)
				{
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * ViewPager adapter
	 */
	private class MyPagerAdapter extends PagerAdapter
	{
		/**
		 * The two page views are created once in initview. ViewPager adds and removes them here as
		 * pages come into and leave range.
		 */
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews)
		{
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container)
		{
		}

		@Override
		public int getCount()
		{
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// A page view is its own key object, so identity is the whole test.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{
		}

		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View container)
		{
		}
	}

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	public class PinyinComparator implements Comparator<XiaoQuEntry>
	{
		public int compare(XiaoQuEntry o1, XiaoQuEntry o2)
		{
			// Entries with the same letter are equal. Otherwise "@" always sorts first and "#"
			// always sorts last, and other entries order by their letter.
			if (o1.shouzimu.equals(o2.shouzimu))
			{
				return 0;
			} else if ("@".equals(o1.shouzimu) || "#".equals(o2.shouzimu))
			{
				return -1;
			} else if ("#".equals(o1.shouzimu) || "@".equals(o2.shouzimu))
			{
				return 1;
			} else

				return o1.shouzimu.compareTo(o2.shouzimu);
		}
	}
	
}
