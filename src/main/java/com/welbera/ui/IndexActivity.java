/*
 * Builds the home screen for one community. It reads the saved community id, then fetches a
 * rotating ad banner and a service menu for it over HTTP, and lays the menu out as swipeable pages
 * of grid cells with indicator dots. When no community is chosen yet, getRequestData finds one
 * near the last location fix or in the saved city, saves it and reloads the home page. The xqid
 * and xqEntry fields are shared by all the asynchronous callbacks. onResume repeats the lookup and
 * the home-page load every time the screen returns, while a location listener keeps saving the
 * current city.
 */
package com.welbera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.custom.ImageCycleView;
import com.welbera.entry.CityEntry;
import com.welbera.entry.ServiceEntry;
import com.welbera.entry.ViewPagerEntry;
import com.welbera.entry.XiaoQuEntry;
import com.welbera.repair.activity.TenementActivity;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.NetWorkUtil;
import com.welbera.widget.IndexGridAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends Activity implements View.OnClickListener{
	private ImageCycleView mAdView;
	private TextView headtitle;// 标题

	private ViewPager viewPager;// 用来放置界面切换
	private ViewGroup group;// 圆点的地方
	private ArrayList<View> pageViews;// 将要被切换的界面放入ArrayList中
	private ImageView[] imageViews = null;// 圆点的数组

	/**
	 * Number of services shown on one grid page; loadView splits gridlist into pages of this size.
	 */
	private int pagemenuSize = 12;
	private View loaddata;
	private ImageView img_error;
	private ImageView progressBar1;// 加载动画
	private TextView message;// 信息提示
	private Button referdata;
	private AnimationDrawable loadingAnimation;

	/**
	 * Replaced with a new list on each successful home-page response, filled by jsonToServiceList,
	 * and read by loadView.
	 */
	private List<ServiceEntry> gridlist = new ArrayList<ServiceEntry>();

	private SystemInfo systeminfo;
	private LocationClient mLocationClient;
	/**
	 * Stays empty until a community is read from preferences or found by a lookup; it is
	 * substituted for the {xqid} placeholder in request URLs.
	 */
	private String xqid = "";

	/**
	 * mImageUrl and mImageName are parallel lists: index i in each belongs to the same banner
	 * entry as viewList index i.
	 */
	private ArrayList<String> mImageUrl = null;
	private ArrayList<String> mImageName = null;
	public ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		systeminfo = (SystemInfo) getApplication();
		setContentView(R.layout.index_layout);

		imageLoader.init(ImageLoaderConfiguration.createDefault(this)); // 初始化图片下载组件

		XiaoQuEntry xiaoqu = AppSharePreferencesUtil.getXQCity(this);
		if (xiaoqu != null) {
			xqid = xiaoqu.xqid;
		}

		getHomePage(xqid);
		getViewPagerData();
		initView();
		initGPSDATA();
	}

	private void initView() {
		loaddata = findViewById(R.id.loaddata);
		img_error = (ImageView) findViewById(R.id.img_error);
		progressBar1 = (ImageView) findViewById(R.id.progressBar1);
		message = (TextView) findViewById(R.id.message);
		referdata = (Button) findViewById(R.id.referdata);
		// The cast needs progressBar1's background in the layout to be an animation drawable, or
		// this line throws.
		loadingAnimation = (AnimationDrawable) progressBar1.getBackground();

		referdata.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry shows the spinner, runs the community lookup again and reloads the home page.
				loadDataInIt();
				getRequestData();
				getHomePage(xqid);
			}
		});

		LinearLayout xiaoqulist = (LinearLayout) findViewById(R.id.xiaoqulist);
		xiaoqulist.setOnClickListener(this);//小区列表
		headtitle = (TextView) findViewById(R.id.headtitle);

		group = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.guidePages);
		mAdView = (ImageCycleView) findViewById(R.id.ad_view);
	}

	/**
	 * Filled in the same order as mImageUrl, so a banner click position can index it directly.
	 */
	private List<ViewPagerEntry> viewList;
	private ViewPagerEntry entry;

	private void getViewPagerData() {
		// The constructor argument is a 3000 ms connection timeout, used for each request in this
		// class.
		HttpUtils http = new HttpUtils(3000);
		// The current time in milliseconds is appended as a parameter, so each request URL is
		// different.
		http.send(HttpRequest.HttpMethod.GET, Tmessage.PICTURE_VIEW.replace("{xqid}", xqid)+"&time="+System.currentTimeMillis(),new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject jsonObj = new JSONObject(response.result);
					String code = jsonObj.getString("code");
					viewList = new ArrayList<ViewPagerEntry>();
					if(code.equals("000000")){
						JSONArray array = jsonObj.getJSONArray("datas");
						if(array!=null){
							// The lists are reused across responses and cleared rather than
							// reallocated.
							if (mImageName == null) {
								mImageName = new ArrayList<String>();
							}else{
								mImageName.clear();
							}
							if (mImageUrl == null) {
								mImageUrl = new ArrayList<String>();
							} else {
								mImageUrl.clear();
							}
						}
						// getJSONArray throws if "datas" is missing, so the parse jumps to the
						// catch and the banner keeps its old images.
						for (int i = 0; i < array.length(); i++) {
							JSONObject objm = array.getJSONObject(i);
							entry = new ViewPagerEntry();
							// Each field is read with getString, which throws if the key is
							// absent, so one incomplete entry stops the whole parse.
							String actionType = objm.getString("actionType");
							String adContent = objm.getString("adContent");
							String description = objm.getString("description");
							String guideAction = objm.getString("guideAction");
							String hacID = objm.getString("hacID");
							String picturePath = objm.getString("picturePath");
							
							entry.actionType = actionType;
							entry.adContent = adContent;
							entry.description = description;
							entry.guideAction = guideAction;
							entry.hacID = hacID;
							entry.picturePath = picturePath;
							
							mImageUrl.add(picturePath);
							mImageName.add(description);
							
							
							viewList.add(entry);
						}
						
						if (mImageUrl != null && mImageName != null) {
							// The three lists and the click listener are handed to the banner
							// together, so that positions reported back line up with viewList.
							mAdView.setImageResources(mImageUrl, mImageName, mAdCycleViewListener);
						}
					}else{
						Toast.makeText(IndexActivity.this, "暂未获得小区商户！", Toast.LENGTH_SHORT).show();
					}
				}  catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	//ad图片点击监听
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		// The position indexes viewList. Type "1" opens a web page whose address is guideAction,
		// passed as the "webview" extra. Type "3" currently does nothing, and any other type is
		// ignored.
		public void onImageClick(int position, View imageView) {
			String type = viewList.get(position).actionType;
			String guideAction = viewList.get(position).guideAction;
			String picturePath = viewList.get(position).picturePath;
			if (type.equals("1")) {// 跳转广告页面
				Intent intent = new Intent(IndexActivity.this,GuideActionActivity.class);
				intent.putExtra("webview", guideAction);
				startActivity(intent);
			} else if (type.equals("3")) {// 跳转到团购详情页面
				
			}
		}

		// Loads each banner URL into its view through the shared ImageLoader singleton that
		// onCreate initialised.
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView);
		}
	};

	private void initGPSDATA() {
		mLocationClient = new LocationClient(getApplicationContext());
		// The client is kept on the application object and stopped when this screen is destroyed. It
		// uses gcj02 coordinates and a fix every 3000 ms, with address data so that getCity() is
		// filled in for the listener.
		systeminfo.mLocationClient = mLocationClient;
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度
		option.setCoorType("gcj02");// 设置返回的定位结果坐标系，
		option.setScanSpan(3000);// 设置发起定位请求的间隔时间为3000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);

		mLocationClient.registerLocationListener(new MyLocationListener());// 注册监听函数
		mLocationClient.start();
	}

	/**
	 * 加载数据初始化
	 */
	private void loadDataInIt() {
		// Shows the loading panel with the spinner running and the retry button hidden.
		// loadDataEnd reverses this, and getHomePage hides the panel on success.
		loaddata.setVisibility(View.VISIBLE);
		img_error.setVisibility(View.GONE);
		loadingAnimation.start();
		progressBar1.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data));
		referdata.setVisibility(View.GONE);
	}

	/**
	 * 加载数据失败
	 */
	private void loadDataEnd() {
		progressBar1.setVisibility(View.GONE);
		img_error.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data_error));
		referdata.setVisibility(View.VISIBLE);

		// The animation is stopped only if it is running, so calling this twice in a row does no
		// harm.
		if (loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}
	}

	@SuppressLint("NewApi")
	private void loadView() {

		// 加载界面集合
		if (group != null) {
			// Old dots and pages are removed so that a second home-page load does not stack views
			// on top of the first.
			group.removeAllViews();
		}
		if (viewPager != null) {
			viewPager.removeAllViews();
		}

		pageViews = new ArrayList<View>();
		// Ceiling division: 25 services give 25/12 = 2 with remainder 1, so there are 3 pages.
		int pagecount = gridlist.size() / pagemenuSize;
		if (gridlist.size() % pagemenuSize != 0) {// 有余数
			pagecount += 1;
		}
		for (int i = 0; i < pagecount; i++) {
			List<ServiceEntry> gridlistpage = new ArrayList<ServiceEntry>();
			for (int j = 0; j < gridlist.size(); j++) {
				// Page i takes the items with index 12i through 12i+11. For 25 items, page 1 gets
				// 12..23 and page 2 gets only 24.
				if (j > pagemenuSize * i - 1 && j < (i + 1) * pagemenuSize) {
					gridlistpage.add(gridlist.get(j));
				}
			}

			// A final reference is needed so the click listener for this page can look up the
			// tapped item.
			final List<ServiceEntry> gridlistpagelast = gridlistpage;
			View itemview = getLayoutInflater().inflate(R.layout.index_gridview,null);

			GridView gridView = (GridView) itemview.findViewById(R.id.MyGridView);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 设置选中为透明色
			IndexGridAdapter adapter = new IndexGridAdapter(this, gridlistpage);
			gridView.setAdapter(adapter);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ServiceEntry entry = gridlistpagelast.get(position);
					// Service ids 15, 16, 17 and 1 open fixed screens. Any other id opens the
					// merchant list using the service's own request URL.
					switch (entry.id) {
					case 15:// 团购
					{
						Intent intent15 = new Intent(IndexActivity.this,GroupBookActivity.class);
						startActivity(intent15);
					}
						break;
					case 16:// 优惠券
					{
						Intent intent16 = new Intent(IndexActivity.this,CouponsCenterActivity.class);
						startActivity(intent16);
					}
						break;
					case 17:// 停车缴费
					{
						Intent intent17 = new Intent(IndexActivity.this,ParkingInfoActivity.class);

						startActivity(intent17);
					}
						break;
					case 1:// 物业报修
					{
						Intent intent1 = new Intent(IndexActivity.this,TenementActivity.class);
						startActivity(intent1);
					}
						break;
					default:
						String serviceName = entry.name;
						Intent intent = new Intent(IndexActivity.this,ShangJiaActivity.class);
						// xqEntry must already be set by the community lookup; its id is appended
						// to the service URL and its name is passed along.
						intent.putExtra("url",gridlistpagelast.get(position).requestURL+ "&xqid=" + xqEntry.xqid);
						intent.putExtra("xqname", xqEntry.xqname);
						intent.putExtra("name", serviceName);
						intent.putExtra("serviceID", entry.id + "");
						startActivity(intent);
						break;
					}
				}
			});
			pageViews.add(itemview);
		}

		imageViews = new ImageView[pageViews.size()];
		int leftsize = 0;
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			// leftsize grows by i*10 on each pass, so the dots get offsets 0, 10, 30, 60 for i =
			// 0..3.
			leftsize += i * 10;
			imageView.setLeft(leftsize);
			imageViews[i] = imageView;

			// Only the first dot starts selected, matching the pager's initial page 0.
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.barselected);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.barunselected);
			}

			group.addView(imageViews[i]);
		}
		// The dot row is shown only when there is more than one page to swipe between.
		if(pageViews.size()>1){
			group.setVisibility(View.VISIBLE);
		}else{
			group.setVisibility(View.GONE);
		}
		// A fresh adapter is set on each rebuild, so the pager reads the new pageViews from the
		// start.
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	private void getRequestData() {
		// Without a network, the panel goes straight to the error state with a retry button.
		if (NetWorkUtil.isNetworkConnected(this)) {
			XiaoQuEntry xqe = AppSharePreferencesUtil.getXQCity(this); // 先读取一个小区。
			// 之前没有小区，或者本地保存的小区与之前的不同，则重新加载
			if (xqEntry == null || (xqe != null && xqEntry != null
					&& !TextUtils.equals(xqEntry.xqname, xqe.xqname) && xqe.requrl != null)) {
				loadDataInIt();
				// A saved community is adopted directly with no network request; the caller's
				// getHomePage then loads its menu.
				if (xqe != null) { // 如果保存在本地的小区有数据。
					xqEntry = xqe;
					headtitle.setText("  | " + xqEntry.xqname+" ▼");
					
				}else {
					// A location fix from MyLocationListener allows a nearby search; without one,
					// the search falls back to the saved city.
					if (systeminfo.location != null) { // 获取附近的小区信息。
						getFuJinData();
					} else { // 本市的小区信息。
						getBenShiData();
					}
				}
			}
		} else {
			loadDataEnd();
		}
	}

	private void getFuJinData() {
		HttpUtils http = new HttpUtils(3000);
		// gotoPage=1 and pageSize=1 ask for only the single nearest community, which jsonToXQData
		// then takes as element 0.
		http.send(HttpRequest.HttpMethod.GET, Tmessage.REQUEST_URL
				+ "&cityName=" + systeminfo.location.getCity() + "&location="
				+ systeminfo.location.getLongitude() + ","
				+ systeminfo.location.getLatitude() + "&gotoPage=1&pageSize=1",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed nearby search falls back to the city-wide search, and so does
						// an empty result below.
						getBenShiData(); // 根据用户所在的城市， 获取本城市内最好的
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// jsonToXQData returns null for an empty list or a parse error, and both
						// cases take the fallback branch.
						xqEntry = jsonToXQData(response.result);
						if (xqEntry != null) { // 小区信息。
							headtitle.setText("  | " + xqEntry.xqname+" ▼");
							// The found community becomes current, its home page is loaded, and it
							// is saved so later launches skip the lookup.
							xqid = xqEntry.xqid;
							getHomePage(xqid);
							saveXQInfo(xqEntry);
						} else {
							getBenShiData();
						}
					}
				});
	}

	// 获取本城市用户最好的小区
	private void getBenShiData() {
		HttpUtils http = new HttpUtils(3000);
		// The city name comes from preferences, where MyLocationListener saves it on each fix.
		http.send(HttpRequest.HttpMethod.GET, Tmessage.REQUEST_URL
				+ "&cityName=" + AppSharePreferencesUtil.getCity(this).name,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure here ends the lookup chain: the panel shows a message, the
						// error image and the retry button.
						message.setText("未获取到小区");
						referdata.setVisibility(View.VISIBLE);
						progressBar1.setVisibility(View.GONE);
						img_error.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						xqEntry = jsonToXQData(response.result);
						if (xqEntry != null) {
							headtitle.setText("  | " + xqEntry.xqname+" ▼");
							xqid = xqEntry.xqid;
							getHomePage(xqid);
							saveXQInfo(xqEntry);
						} else {
							message.setText("未获取到小区");
							referdata.setVisibility(View.VISIBLE);
							progressBar1.setVisibility(View.GONE);
							img_error.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	private void saveXQInfo(XiaoQuEntry entry) {
		AppSharePreferencesUtil.saveXQName(this, entry);
	}

	/**
	 * Appends to gridlist without clearing it; getHomePage swaps in an empty list first, so items
	 * are not duplicated. Items parsed before a JSON error are kept.
	 */
	private void jsonToServiceList(String json) {
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				ServiceEntry entry = new ServiceEntry();
				entry.id = obj.getInt("id");
				entry.name = obj.getString("name");
				entry.imgURL = obj.getString("indeximg");
				entry.requestURL = obj.getString("requrl");
				gridlist.add(entry);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parameter shadows the field, so callers choose which community id is requested.
	 */
	private void getHomePage(String xqid) {
		HttpUtils http = new HttpUtils(3000);
		http.send(HttpRequest.HttpMethod.GET, Tmessage.GET_HOME_PAGE.replace("{xqid}", xqid)+"&time="+System.currentTimeMillis(),
		new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// The list is replaced before parsing, so a repeat response does not add to the
				// previous menu.
				gridlist = new ArrayList<ServiceEntry>();
				jsonToServiceList(response.result);
				if (gridlist.size() > 0) {
					loadView();
					loaddata.setVisibility(View.GONE);
				} else{
					// With an empty menu the loading panel stays visible and shows this message in
					// place of the grid.
					message.setText("附近暂无服务");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loadDataEnd();
			}
		});
	}

	private XiaoQuEntry xqEntry = null;

	/**
	 * Returns only the first element of "buzdata", or null when that array is empty or the JSON
	 * cannot be parsed.
	 */
	private XiaoQuEntry jsonToXQData(String json) {
		XiaoQuEntry entry = null;
		try {
			JSONObject responselist = new JSONObject(json);
			JSONArray array = responselist.getJSONArray("buzdata");
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				entry = new XiaoQuEntry();
				entry.xqid = obj.getString("xqid");
				entry.xqname = obj.getString("xqname");
				entry.pyname = obj.getString("pyname");
				entry.requrl = obj.getString("requrl");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entry;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved community is read again because it may have changed while another screen was
		// open; the home page is then reloaded for it.
		getRequestData();
		XiaoQuEntry xiaoqu = AppSharePreferencesUtil.getXQCity(this);
		if (xiaoqu != null) {
			xqid = xiaoqu.xqid;
		}
		getHomePage(xqid);
		mAdView.startImageCycle();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAdView.stopImageCycle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdView.stopImageCycle();
		// Stops the client started in initGPSDATA, which would otherwise keep taking a fix every
		// 3000 ms.
		mLocationClient.stop();
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes without a city name are ignored. A fix with one is kept on the application
			// object for getFuJinData.
			if (location.getCity() != null) {
				systeminfo.location = location;
				// The title is replaced by the city only while it still holds the placeholder text
				// containing "位置"; a community name set later is not overwritten.
				if (headtitle.getText().toString().contains("位置")) {
					headtitle.setText("  | " + location.getCity());
				}

				CityEntry entry = new CityEntry();
				entry.id = location.getCityCode();
				entry.name = location.getCity();
				// The saved city is the one getBenShiData searches when there is no fix.
				AppSharePreferencesUtil.saveCity(IndexActivity.this, entry);
			}
		}
	}

	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() { // 获得size
			// Returns 0 until loadView has built the first set of pages.
			return pageViews == null ? 0 : pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// The default reports every page as unchanged; loadView sets a new adapter rather than
			// refreshing this one.
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no state for these pages.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Example: selecting page 2 of 3 marks dot 2 as selected and dots 0 and 1 as
			// unselected.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.barselected);

				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.barunselected);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The community-list header is the only view that uses this activity as its click
		// listener.
		switch (v.getId()) {
		case R.id.xiaoqulist:
			Intent intent = new Intent(IndexActivity.this,XiaoQuActivity.class);
			startActivity(intent);
			break;
		}
		
	}
}
