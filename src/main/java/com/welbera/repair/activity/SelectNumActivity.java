/*
 * Lets the user pick a house number within a building and hands the choice back to the caller.
 * onResume fetches the building's units and their houses for the buidNo in the Intent and fills
 * the static dataList. It then builds two adapters over that list: LeftAdapter shows one row per
 * unit, and SimpleAdapter flattens every unit into a header row followed by its house rows.
 * Scrolling the right list and tapping the left list keep the two in step through the static
 * fistIndex. Tapping a house stores its unit, house and xhid, and the title bar's save button
 * returns them as Intent extras.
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
import com.welbera.entry.HouseEntry;
import com.welbera.entry.UserData;
import com.welbera.entry.XhidEntry;
import com.welbera.system.Tmessage;
import com.welbera.ui.R;
import com.welbera.ui.SuperTitleBar;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.NetWorkUtil;
import com.welbera.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectNumActivity extends Activity {
	private ViewPager viewPager; // android-support-v4中的滑动组件
	private List<View> views; // 滑动的页面集合
	private View view1;
	private ListView leftlist;
	private PinnedSectionListView subListView;
	private SimpleAdapter subAdapter;
	private LeftAdapter leftAdapter;
	/**
	 * Index of the unit highlighted in the left list. It is static, so it outlives this instance
	 * and is reapplied each time the left adapter is rebuilt.
	 */
	public static int fistIndex = 0;
	/**
	 * Read by both adapters. Each HouseEntry holds one unit, its houses and the position of its
	 * header row in the right list.
	 */
	public static List<HouseEntry> dataList = new ArrayList<HouseEntry>();
	public static List<XhidEntry> areaList = new ArrayList<XhidEntry>();
	private TextView rowText;
	private String buidNo;
	/**
	 * Set only by tapping a house row. sendSelection will not return while no house has been
	 * chosen.
	 */
	public String send_xhid, send_unitNo, send_houseNo; // 发送过去 的小区id单元号和门牌号
	private String userID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_area_main);
		ViewUtils.inject(this);

		SuperTitleBar mSuperTitleBar = new SuperTitleBar(this);
		mSuperTitleBar.setTitle("选择门牌号");
		mSuperTitleBar.setRightBorderText("保存", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发送选择数据
				sendSelection();
			}
		});

		Intent intent = getIntent();
		// The building number arrives under the extra key "groups.get(position)". getExtras()
		// returns null when the Intent has no extras, so the caller has to supply them.
		buidNo = (String) intent.getExtras().get("groups.get(position)");
		// The user id goes into the query URL. Without a stored user it stays an empty string.
		UserData user = AppSharePreferencesUtil.getUserInfo(this, false);
		if (user != null) {
			userID = user.getUid() + "";
		}

		// Only the views are built here. Data loading happens in onResume, so it repeats every
		// time the screen comes back to the foreground.
		InitViewPager();
	}

	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater mLi = getLayoutInflater();
		// The pager holds a single page, the inflated product_shangpin layout, which contains both
		// lists.
		view1 = mLi.inflate(R.layout.product_shangpin, null);
		views.add(view1);

		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		initView1();

	}

	private void initView1() {

		leftlist = (ListView) view1.findViewById(R.id.listView);
		subListView = (PinnedSectionListView) view1
				.findViewById(R.id.subListView);

		// A tap marks the tapped row as current and redraws the list, then copies the house into
		// the send_ fields. Header rows have no proEntry, so tapping one leaves the earlier choice
		// untouched.
		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				subAdapter.setmCurIndex(position);
				subAdapter.notifyDataSetChanged();
				Item item = (Item) subListView.getAdapter().getItem(position);
				if (item != null && item.proEntry != null) {
					send_unitNo = item.proEntry.unitNo;
					send_houseNo = item.proEntry.houseNo;
					send_xhid = item.proEntry.xhid;
				}
			}
		});
		subListView.setFastScrollEnabled(false);

		// Receives the index of the row at the top of the right list. When that row is a header
		// from a different unit, the left list moves its highlight and scroll to that unit. House
		// rows are ignored, so the left list changes only when a header is crossed.
		subListView
				.addTopChangeListener(new PinnedSectionListView.TopChangeListener() {
					public void statusEvent(int topIndex) {

						Item item = subAdapter.getItem(topIndex);
						if (item.type == Item.SECTION
								&& fistIndex != item.sectionPosition) {
							fistIndex = item.sectionPosition;
							leftAdapter.setSelectedPosition(fistIndex);
							leftAdapter.notifyDataSetInvalidated();
							leftlist.setSelection(fistIndex);
						}
					}
				});

		// Tapping a unit jumps the right list to that unit's header row, whose position
		// getRequestData stored as rightindex.
		leftlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				leftAdapter.setSelectedPosition(position);
				leftAdapter.notifyDataSetInvalidated();
				fistIndex = position;
				subListView.setSelection(dataList.get(fistIndex).rightindex);
			}
		});
	}

	/**
	 * One row of the right list: either a unit header (SECTION) or a house (ITEM). sectionPosition
	 * is the unit's index in dataList and listPosition is the row's index in the flattened list.
	 * Only house rows carry a proEntry.
	 */
	static class Item {

		/**
		 * These values double as adapter view types, so they must stay between 0 and
		 * getViewTypeCount() - 1.
		 */
		public static final int ITEM = 0; // 指定是类型1

		public static final int SECTION = 1; // 指定是类型2

		public final int type; // 指定item 类型

		public final String text;

		public int sectionPosition; // Section的位置
		public int listPosition;// 列表的位置

		public XhidEntry proEntry;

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
	 * Reloads the unit list from the server and rebuilds both adapters. With no network connection
	 * nothing is requested and dataList stays empty.
	 */
	private void getRequestData() {
		dataList.clear();
		// The left list reads dataList directly, so it is told of the clearing.
		if (leftAdapter != null) {
			leftAdapter.notifyDataSetChanged();
		}
		if (NetWorkUtil.isNetworkConnected(this)) {
			HttpUtils httpUtils = new HttpUtils(3000);
			// The query URL is the QUERYUNIT template with {memberId} and {buidNo} filled in.
			httpUtils.send(HttpRequest.HttpMethod.GET,
					Tmessage.QUERYUNIT.replace("{memberId}", userID).replace(
							"{buidNo}", buidNo),
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							try {
								JSONObject jsonobj = new JSONObject(
										responseInfo.result);

								// Expects "datas" to be an array of objects, each with "unitNo"
								// and a "houseNos" array of objects holding "houseNo" and "xhid".
								// A missing key throws JSONException and ends in the toast, and
								// any units added before it stay in dataList.
								JSONArray datarray = jsonobj
										.getJSONArray("datas");
								int rightindex = 0;
								for (int i = 0; i < datarray.length(); i++) {
									HouseEntry houseentry = new HouseEntry();
									JSONObject objm = datarray.getJSONObject(i);
									String unitNo = objm.get("unitNo")
											.toString();
									houseentry.unitNo = unitNo;
									houseentry.rightindex = rightindex;
									List<XhidEntry> arealist = new ArrayList<XhidEntry>();
									JSONArray arearray = objm
											.getJSONArray("houseNos");
									for (int j = 0; j < arearray.length(); j++) {
										JSONObject objitem = arearray
												.getJSONObject(j);
										XhidEntry entry = new XhidEntry();
										entry.unitNo = unitNo;
										entry.houseNo = objitem
												.getString("houseNo");
										entry.xhid = objitem.getString("xhid");
										arealist.add(entry);
									}
									houseentry.xhidlist = arealist;
									dataList.add(houseentry);
									// rightindex tracks where each unit's header will land in the
									// flattened right list: one row for the header plus one row
									// per house. With units of 3 and 2 houses, the first header is
									// at 0 and the second at 0 + 1 + 3 = 4.
									rightindex++;
									rightindex += arearray.length();
								}
								// Both adapters are created only after dataList is complete.
								// SimpleAdapter copies the rows into itself when constructed,
								// while LeftAdapter reads dataList on every draw.
								leftAdapter = new LeftAdapter(
										SelectNumActivity.this
												.getApplicationContext());
								leftlist.setAdapter(leftAdapter);
								// Reapplying the saved fistIndex keeps the unit highlight across
								// reloads.
								leftAdapter.setSelectedPosition(fistIndex);
								leftAdapter.notifyDataSetInvalidated();

								subAdapter = new SimpleAdapter(
										SelectNumActivity.this,
										android.R.layout.simple_list_item_1,
										android.R.id.text1);
								subListView.setAdapter(subAdapter);
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(SelectNumActivity.this,
										"物业小区列表数据异常", Toast.LENGTH_SHORT).show();
							}

						}
					});
		}
	}

	/**
	 * Adapter for the right-hand list. It flattens dataList into header and house rows and tells
	 * PinnedSectionListView that header rows stay pinned at the top.
	 */
	class SimpleAdapter extends ArrayAdapter<Item> implements
			PinnedSectionListView.PinnedSectionListAdapter {
		private Context context;

		private LayoutInflater inflater;

		// 当前选中项索引
		private int mCurIndex = 0;

		public SimpleAdapter(Context context, int resource, int textViewResourceId) {

			super(context, resource, textViewResourceId);
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			generateDataset();
		}

		/**
		 * Rebuilds the rows from dataList in order. listPosition counts every row, so for each
		 * unit it equals the rightindex computed in getRequestData.
		 */
		public void generateDataset() {

			// 清空列表数据
			this.clear();
			final int sectionsNumber = dataList.size();
			prepareSections(sectionsNumber);

			int sectionPosition = 0, listPosition = 0;
			for (int i = 0; i < sectionsNumber; i++) {
				Item section = new Item(Item.SECTION,
						(dataList.get(i).unitNo));
				section.sectionPosition = sectionPosition;
				section.listPosition = listPosition++;
				onSectionAdded(section, sectionPosition);
				this.add(section);
				List<XhidEntry> threeDatas = dataList.get(i).xhidlist;
				final int itemsNumber = threeDatas.size();
				for (int j = 0; j < itemsNumber; j++) {
					Item item = new Item(Item.ITEM, threeDatas.get(j).houseNo);
					item.sectionPosition = sectionPosition;
					item.listPosition = listPosition++;
					item.proEntry = threeDatas.get(j);
					this.add(item);
				}

				sectionPosition++;
			}

		}

		/**
		 * These hooks receive the unit count and each new header, and they do nothing here.
		 */
		protected void prepareSections(int sectionsNumber) {

		}

		protected void onSectionAdded(Item section, int sectionPosition) {

		}

		/**
		 * Headers and houses use different layouts. A convertView can be reused safely only
		 * because getItemViewType keeps the two kinds apart. The house row at mCurIndex gets the
		 * highlight colour and all other house rows get mFont_black. mCurIndex starts at 0, which
		 * is a header whenever data exists, so no house is highlighted before a tap.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;

			Item item = this.getItem(position);

			if (item.type == Item.SECTION) {

				if (view == null) {
					view = inflater.inflate(R.layout.product_list_item_top,
							null);
					view.setTag("" + position);
				}

				TextView textview = (TextView) view.findViewById(R.id.header);
				textview.setText(item.text);

			} else {

				if (view == null) {
					view = inflater.inflate(R.layout.product_leftlist_item,
							null);

					view.setTag("" + position);
				}
				
				rowText = (TextView) view.findViewById(R.id.textview);
				

				XhidEntry entry = item.proEntry;

				if(position == mCurIndex) {
					rowText.setTextColor(Color.parseColor("#ee554d"));
				}else {
					rowText.setTextColor(getResources().getColor(R.color.mFont_black));
				}
				
				rowText.setText(entry.houseNo);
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

			return 2;
		}

		@Override
		public int getItemViewType(int position) {

			// Returns Item.ITEM (0) or Item.SECTION (1), matching the two types declared above.
			return this.getItem(position).type;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {

			return viewType == Item.SECTION;
		}

	}

	/**
	 * Adapter for the left-hand list, with one row per unit in dataList. The row at
	 * selectedPosition gets the theme text colour and the main background, and every other row
	 * gets black text on a transparent background.
	 */
	class LeftAdapter extends BaseAdapter {

		/**
		 * -1 means no unit is highlighted until setSelectedPosition is called.
		 */
		private int selectedPosition = -1;

		Context context;
		LayoutInflater inflater;

		public LeftAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself. Row data is looked up in dataList by that index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.product_leftlist_item,
						null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.textview);
				holder.imageView =(ImageView) convertView.findViewById(R.id.imageview);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.colorlayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (selectedPosition == position) {
				holder.textView.setTextColor(context.getResources()
						.getColor(R.color.mTheme));
				holder.layout.setBackgroundColor(context.getResources().getColor(R.color.mMain_BG));
			} else {
				holder.textView.setTextColor(getResources().getColor(
						R.color.mFont_black));
				holder.layout.setBackgroundColor(Color.TRANSPARENT);
			}
			holder.textView.setText(dataList.get(position).unitNo);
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
	 * Reloading here means returning from another screen refreshes the units.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getRequestData();
	}

	/**
	 * When the activity started with request code 1000 reports RESULT_OK, this screen also closes
	 * with RESULT_OK and an empty Intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1000:
			if (resultCode == RESULT_OK) {
				Intent it = new Intent();
				setResult(RESULT_OK, it);
				finish();
			}
			break;
		}
	}

	/**
	 * Returns the chosen unit, house and xhid to the caller under result code 1025. The Intent
	 * serves only as result data, although PaymentAddAddress is set as its component. Without a
	 * tapped house, a toast asks for one and the screen stays open.
	 */
	private void sendSelection() {
		Intent it = new Intent(this, PaymentAddAddress.class);
		if (send_houseNo == null || send_unitNo.equals("")) {
			Toast.makeText(this, "请选择门牌号！", Toast.LENGTH_SHORT).show();
			return;
		}
		it.putExtra("send_houseNo", send_houseNo);
		it.putExtra("send_unitNo", send_unitNo);
		it.putExtra("send_xhid", send_xhid);
		setResult(1025, it);
		finish();
	}

	/**
	 * Pager adapter over a fixed list of views. Each page object is the view itself, added on
	 * instantiate and removed on destroy, so isViewFromObject compares by identity.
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
