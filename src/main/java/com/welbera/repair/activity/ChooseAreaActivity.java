/*
 * Lets the user pick a residential area (xq) under a property company (wy) for a fixed city, in
 * two linked lists, and return the choice to the caller. On every resume it clears the static
 * dataList and fetches JSON with a GET request. It builds one TenmentEntry per property, holding
 * its AreaEntry list and the row of its header in the right list, then creates both adapters from
 * dataList. The lists stay in step through fistIndex: a left click scrolls the right list to that
 * header, and a new pinned header at the top moves the left selection. A right-list click stores
 * the four send_ fields, which the title bar's save button returns through sendSelection.
 */
package com.welbera.repair.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.AreaEntry;
import com.welbera.entry.TenmentEntry;
import com.welbera.system.Tmessage;
import com.welbera.ui.R;
import com.welbera.ui.SuperTitleBar;
import com.welbera.util.NetWorkUtil;
import com.welbera.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAreaActivity extends Activity {
	/**
	 * Replaces the {cityName} placeholder in the request URL; nothing in this class changes it.
	 */
	private String cityName = "北京市";
	//ui
	private TextView textView1,textView2,textView3;
	private TextView rowText;
	private ViewPager viewPager;  //对应的viewPager
	
	private View view1;//页卡
	private List<View> views;// Tab页面列表
	
	private ListView leftlist;
	private PinnedSectionListView subListView;
	private LeftAdapter  leftAdapter;
	private SimpleAdapter subAdapter;
	
	//data
	public static int fistIndex=0;
	/**
	 * Static, so the data outlives any one instance and is shared by every instance. Both adapters
	 * read it directly instead of holding copies, so it must be fully built before either adapter
	 * is created.
	 */
	public static List<TenmentEntry>dataList=new ArrayList<TenmentEntry>();
	public static List<AreaEntry> areaList=new ArrayList<AreaEntry>();
	//选择小区结果发送
	public String send_wyName,	send_wyBranchcode,	send_xqname,	send_xqBranchcode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_area_main);
		ViewUtils.inject(this);
		//===================================================================================
		SuperTitleBar titlebar=new SuperTitleBar(this);
		titlebar.setTitle("选择物业小区");
		// Saving only returns a result once a right-list item has set send_xqBranchcode; otherwise
		// sendSelection shows a toast and the activity stays open.
		titlebar.setRightBorderText("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSelection();
			}
		});
		//===================================================================================
		InitViewPager();
	}

	/**
	 * 初始化viewpager
	 */
	private void InitViewPager() {
		// The pager holds one page, view1, so it must be inflated here before initView1 looks up
		// the two list views inside it.
		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.product_shangpin, null);
		
		views.add(view1);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		initView1();
	}

	/**
	 * Wires the three listeners that keep the left property list and the right pinned list in
	 * step. It runs before any data arrives, so subAdapter and leftAdapter are still null when it
	 * returns; the listeners rely on a successful load having created them.
	 */
	private void initView1() {
		leftlist=(ListView)view1.findViewById(R.id.listView);
		//初始化pinned listview
		subListView = (PinnedSectionListView) view1.findViewById(R.id.subListView);
		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mCurIndex is an absolute row in the right list, headers included. Tapping a
				// header sets it, but header rows are never drawn highlighted, and their null
				// proEntry leaves the send_ fields unchanged.
				subAdapter.setmCurIndex(position);
				subAdapter.notifyDataSetChanged();
				Item item = (Item) subListView.getAdapter().getItem(position);
				if (item != null && item.proEntry!= null) {
					send_wyBranchcode=item.proEntry.wyBranchcode;
					send_wyName=item.proEntry.wyName;
					send_xqBranchcode=item.proEntry.xqBranchcode;
					send_xqname=item.proEntry.xqname;
				}
			}
		});
		subListView.setFastScrollEnabled(false);
		// topIndex is the adapter position of the row now at the top of the right list.
		subListView.addTopChangeListener(new PinnedSectionListView.TopChangeListener() {
			@Override
			public void statusEvent(int topIndex) {
				Item item = subAdapter.getItem(topIndex);
				// This only reacts when a different property's header becomes the top row, so the
				// left list is not refreshed on every scroll step.
				if (item.type == Item.SECTION && fistIndex != item.sectionPosition) {
					fistIndex = item.sectionPosition;
					leftAdapter.setSelectedPosition(fistIndex);
					leftAdapter.notifyDataSetInvalidated();
					leftlist.setSelection(fistIndex);
				}
			}

		});
		//第一级listview
		leftlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				leftAdapter.setSelectedPosition(position);
				leftAdapter.notifyDataSetInvalidated();
				fistIndex = position;
				// rightindex is the header row of that property in the right list. For a first
				// property with 2 areas, the second property's header is row 3.
				subListView.setSelection(dataList.get(fistIndex).rightindex);
			}
		});
	}
	
   //取得数据
	private void getRequestData(){
		 // Cleared on every onResume before the network check, so without a connection the list
		 // stays empty. The left list reads dataList directly, so it is told of the clearing.
		 dataList.clear();
		// This is null on the first resume, since the adapter is only built after a successful
		// response.
		if (leftAdapter != null) {
			leftAdapter.notifyDataSetChanged();
		}
		if (NetWorkUtil.isNetworkConnected(ChooseAreaActivity.this)) {
			// HttpUtils is created with 3000 as its timeout in milliseconds.
			HttpUtils http =new HttpUtils(3000);
			http.send(HttpRequest.HttpMethod.GET, Tmessage.CHOOSEAREA.replace("{cityName}", cityName),new RequestCallBack<String>(){
				@Override
				public void onFailure(HttpException arg0, String arg1) {
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					try {
						// Expects an object whose "datas" array holds properties with
						// wyBranchcode, wyName and an "xqitem" array of {xqBranchcode, xqname}. A
						// missing key throws JSONException and shows the toast, leaving dataList
						// holding only the properties parsed so far.
						JSONObject data =new JSONObject(arg0.result);
						JSONArray ary_max= data.getJSONArray("datas");
						int rightindex=0;//右列表下标！
						 for (int i = 0; i < ary_max.length(); i++) {//外循环物业
							 TenmentEntry entry=new  TenmentEntry();//单个对象 
							 JSONObject objm = ary_max.getJSONObject(i);
							String wyBranchcode_max = objm.getString("wyBranchcode");
							String wyName_max = objm.get("wyName").toString(); 
							entry.wyBranchcode=wyBranchcode_max;
							entry.wyName=wyName_max;
							// Records where this property's header will land once generateDataset
							// flattens the data. That function must use the same ordering.
							entry.rightindex=rightindex;//右列表中该物业分组的位置
							//内循环小区
							List<AreaEntry> arealist=new ArrayList<AreaEntry>();//小区列表
							JSONArray ary_sub= objm.getJSONArray("xqitem");	
							for (int j = 0; j < ary_sub.length(); j++) {
								   JSONObject  objitem=ary_sub.getJSONObject(j);
								  AreaEntry areaentry =new AreaEntry();
								  // Each area carries its parent property's code and name, so one
								  // tapped row has all four values that sendSelection needs.
								  areaentry.wyBranchcode=wyBranchcode_max;
								  areaentry.wyName= wyName_max;
								  areaentry.xqBranchcode=objitem.getString("xqBranchcode");
								  areaentry.xqname=objitem.getString("xqname");
								  arealist.add(areaentry);
							}
							//向实体添加小区列表
							entry.arealist=arealist;
							//向最大层添加
							dataList.add(entry);
							//确定列表中的右边顺序；
							rightindex+=1;
							// Skips past this property's header (the +1) and its areas. For
							// properties with 2 and 3 areas, rightindex goes 0, then 3, then 7,
							// which matches the listPosition values generateDataset assigns.
							rightindex+=ary_sub.length();
						}
						// Both adapters are rebuilt after each successful load. The SimpleAdapter
						// constructor flattens dataList at once, so it must run after the loop.
						leftAdapter=new LeftAdapter(getApplicationContext());
						leftlist.setAdapter(leftAdapter);
						// fistIndex is static and not reset, so the left selection made before a
						// resume or in an earlier instance carries over.
						leftAdapter.setSelectedPosition(fistIndex);
				    	leftAdapter.notifyDataSetInvalidated();
						// The layout ids only satisfy ArrayAdapter's constructor; getView inflates
						// its own layouts for both row types.
						subAdapter = new SimpleAdapter(ChooseAreaActivity.this,android.R.layout.simple_list_item_1,android.R.id.text1);
						subListView.setAdapter(subAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ChooseAreaActivity.this, "物业小区列表数据异常", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		getRequestData();
	}
	
	/**
	 * 返回信号
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the screen launched with request code 1000 reports RESULT_OK, this activity also
		// finishes with RESULT_OK, but with an empty intent and no area extras.
		switch (requestCode) {
		//添加地址返回
		case 1000:if (resultCode ==RESULT_OK) {
			Intent it =new Intent();
			setResult(RESULT_OK, it);
			finish();
		}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 数据回传
	 */
	private void sendSelection(){
		Intent it =new Intent(ChooseAreaActivity.this, PaymentAddAddress.class);
		// Only the area code is checked. The other three fields are set together with it in the
		// item click listener.
		if (send_xqBranchcode==null||send_xqBranchcode.equals("")) {
			Toast.makeText(ChooseAreaActivity.this, "请选择物业！",Toast.LENGTH_SHORT).show();
		}else {
			it.putExtra("wyBranchcode", send_wyBranchcode);
			it.putExtra("wyName", send_wyName);
			it.putExtra("xqBranchcode", send_xqBranchcode);
			it.putExtra("xqname", send_xqname);
			// The selection goes back under RESULT_CANCELED, so the caller has to read the four
			// extras rather than check for RESULT_OK.
			setResult(RESULT_CANCELED, it);
			finish();
		}
	}
	
	/**
	 * 左列表adapter
	 */
	class LeftAdapter extends BaseAdapter{
		Context context;
		LayoutInflater inflater;
		int last_item;
		/**
		 * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
		 */
		private int selectedPosition = -1;

		public LeftAdapter(Context context) {
			this.context=context;
			inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return dataList.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the index rather than an entry; the click handlers look properties up in
			// dataList by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// New rows get a ViewHolder stored as the tag, and recycled rows reuse it, which
			// avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.product_leftlist_item, null);
				vh = new ViewHolder();
				vh.textView = (TextView) convertView.findViewById(R.id.textview);
				vh.imageView = (ImageView) convertView.findViewById(R.id.imageview);
				vh.layout = (LinearLayout) convertView.findViewById(R.id.colorlayout);
				convertView.setTag(vh);
			} else  vh = (ViewHolder) convertView.getTag();
			// The colours are set on both branches because recycled rows keep the styling of the
			// row they last showed.
			if (selectedPosition == position) {
				vh.textView.setTextColor(context.getResources().getColor(R.color.mTheme));
				vh.layout.setBackgroundColor(context.getResources().getColor(R.color.mMain_BG));
			} else {
				vh.textView.setTextColor(getResources().getColor(R.color.mFont_black));
				vh.layout.setBackgroundColor(Color.TRANSPARENT);
			}
			TenmentEntry product=dataList.get(position);
			vh.textView.setText(product.wyName);
			return convertView;
		}
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
		class ViewHolder {
			public TextView textView;
			public ImageView imageView;
			public LinearLayout layout;
		}
	}
	
	/**
	 * Flattens dataList into a single list of Items, each property header followed by its areas.
	 * The header rows are the type that PinnedSectionListView pins at the top while scrolling.
	 */
	class SimpleAdapter extends ArrayAdapter<Item> implements
			PinnedSectionListView.PinnedSectionListAdapter {
		private LayoutInflater inflater;
		private Context context;
		private int mCurIndex=0;
		public SimpleAdapter(Context context, int resource,
				int textViewResourceId) {
			super(context, resource, textViewResourceId);
			inflater = LayoutInflater.from(context);
			this.context = context;
			generateDataset();
		}

		public void generateDataset() {
			this.clear();
			final int sectionsNumber = dataList.size();
			prepareSections(sectionsNumber);
			int sectionPosition = 0, listPosition = 0;
			for (int i = 0; i < sectionsNumber; i++) {
				Item section = new Item(Item.SECTION, dataList.get(i).wyName);
				// sectionPosition is the property's index in dataList, which is also its left-list
				// row. listPosition counts every row, headers included.
				section.sectionPosition = sectionPosition;
				section.listPosition = listPosition++;
				onSectionAdded(section, sectionPosition);
				this.add(section);
				List<AreaEntry> threeDatas = dataList.get(i).arealist;
				final int itemsNumber = threeDatas.size();
				for (int j = 0; j < itemsNumber; j++) {
					// Area rows carry the property name as text. The row itself shows
					// proEntry.xqname.
					Item item = new Item(Item.ITEM, threeDatas.get(j).wyName);
					item.sectionPosition = sectionPosition;
					item.listPosition = listPosition++;
					item.proEntry=threeDatas.get(j);
					this.add(item);
				}
				sectionPosition++;
			}
		}

		protected void prepareSections(int sectionsNumber) {

		}

		protected void onSectionAdded(Item section, int sectionPosition) {

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			Item item = getItem(position);
			// The two row types use different layouts. Recycling a view only within its own type
			// relies on getItemViewType below.
			if (item.type == Item.SECTION) {
				if (view == null) {
					view = inflater.inflate(R.layout.product_list_item_top, null);
					view.setTag(position+"");
				} 
				TextView textview= (TextView) view.findViewById(R.id.header);
				textview.setText(item.toString());
			} else {
				if (view == null) {
					view = inflater.inflate(R.layout.product_leftlist_item, null);
					view.setTag(position+"");
				} 
				rowText= (TextView) view.findViewById(R.id.textview);
				//三级list
				AreaEntry  proEntry=item.proEntry;
				// Compares against the absolute position stored by the click listener. After a
				// reload, the old mCurIndex still highlights whatever area row now sits at that
				// position.
				if (position == mCurIndex) {
				   rowText.setTextColor(Color.parseColor("#ee554d"));
                } else {
                 rowText.setTextColor(getResources().getColor(R.color.mFont_black));
                }
				rowText.setText(proEntry.xqname);
			}
			return view;
		}
		
		public void setmCurIndex(int mCurIndex) {
			this.mCurIndex = mCurIndex;
		}

		public int getmCurIndex() {
			return mCurIndex;
		}
		
		@Override
		public int getViewTypeCount() {
			// Must be 2 so that both type values, ITEM 0 and SECTION 1, fall in the range 0 to
			// count-1 that the list view requires.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).type;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// PinnedSectionListView calls this to decide which rows stick to the top. Only headers
			// qualify, so the top-change listener sees property changes.
			return viewType == Item.SECTION;
		}

	}

	/**
	 * Wraps one row of the right list. type picks the layout and pinning, and proEntry is null for
	 * headers and set for area rows.
	 */
	static class Item {
		public static final int ITEM = 0;
		public static final int SECTION = 1;

		public final int type;
		public final String text;
		public int sectionPosition;
		public int listPosition;
		public AreaEntry proEntry;//传值

		public Item(int type, String text) {
			this.type = type;
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}
	/**
	 * 界面切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				textView1.setTextColor(getResources().getColor(R.color.mWhite));
				textView2.setTextColor(getResources().getColor(R.color.mWhite_red));
				textView3.setTextColor(getResources().getColor(R.color.mWhite_red));
				break;
			case 1:
				textView1.setTextColor(getResources().getColor(R.color.mWhite_red));
				textView2.setTextColor(getResources().getColor(R.color.mWhite));
				textView3.setTextColor(getResources().getColor(R.color.mWhite_red));
				break;
			case 2:
				textView1.setTextColor(getResources().getColor(R.color.mWhite_red));
				textView2.setTextColor(getResources().getColor(R.color.mWhite_red));
				textView3.setTextColor(getResources().getColor(R.color.mWhite));
				break;
			default:
				break;
			}
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	}
	/**
	 * 定义adapter
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;
		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page view is added to the container and also returned as the page key, so
			// isViewFromObject can compare by identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	
}
