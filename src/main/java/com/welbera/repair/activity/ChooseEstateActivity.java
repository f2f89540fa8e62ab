/*
 * Shows property companies in a left list and their estates in a pinned-section list on the right,
 * lets the user pick one estate, and hands that choice back to the caller in the activity result.
 * On each onResume, when the network is connected, it fetches the company and estate tree as JSON
 * for a fixed city into the static dataList. It then builds LeftAdapter directly over dataList and
 * SimpleAdapter, which flattens dataList into a header row for each company followed by that
 * company's estate rows. The static fistIndex keeps the two lists in step: tapping a company
 * scrolls the right list to that company's precomputed rightindex, and when a new header reaches
 * the top of the right list, the matching company is highlighted on the left. Tapping an estate
 * stores its codes in the send_ fields, and Save copies those fields into the result Intent.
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

public class ChooseEstateActivity extends Activity {
    private ListView leftlist;
    private PinnedSectionListView subListView;

    /**
     * Null until the first successful fetch builds it; the right list's listeners use it, and they
     * can only fire once that list has this adapter.
     */
    private SimpleAdapter subAdapter;
    private LeftAdapter leftAdapter;
    private TextView rowText;
    /**
     * Index into dataList of the company highlighted on the left. It is static, so it keeps its
     * value across instances of this screen, and it is reapplied to each newly built LeftAdapter.
     */
    public static int fistIndex = 0;
    /**
     * Static list of companies filled by getRequestData. Both adapters read it directly rather
     * than holding copies, so clearing or refilling it changes what they show on their next
     * refresh.
     */
    public static List<TenmentEntry> dataList = new ArrayList<>();
    public static List<AreaEntry> areaList = new ArrayList<>();

    /**
     * Substituted for the {cityName} placeholder in the request URL; it is not reassigned anywhere
     * in this class.
     */
    private String cityName = "北京市";

    /**
     * The current selection, filled by the right list's item click. sendSelection treats a null or
     * empty send_xqBranchcode as nothing chosen.
     */
    public String send_wyBranchcode;
    public String send_wyName;
    public String send_xqBranchcode;
    public String send_xqname;
    
	private ViewPager viewPager;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private List<View> views;
	private View view1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_area_main);
        ViewUtils.inject(this);
		SuperTitleBar mTitleBar = new SuperTitleBar(this);
		mTitleBar.setTitle("选择物业小区");
		mTitleBar.setRightBorderText("保存", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendSelection();
			}
		});
		// The lists are wired up here but only get data in onResume, which runs after onCreate.
		InitViewPager();
	}
	/**
	 * Builds a pager with a single page inflated from product_shangpin, which holds both lists.
	 * initView1 must run after the inflate because it looks the lists up inside view1.
	 */
	private void InitViewPager() {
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

	private void initView1() {
		leftlist = (ListView) view1.findViewById(R.id.listView);
		subListView = (PinnedSectionListView) view1.findViewById(R.id.subListView);
        // Marks the tapped row for the red highlight in SimpleAdapter.getView and records its
        // estate. Header rows have no proEntry, so tapping one moves the highlight but leaves the
        // recorded selection unchanged.
        subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				subAdapter.setmCurIndex(position);
				subAdapter.notifyDataSetChanged();
				Item item = (Item) subListView.getAdapter().getItem(position);
				if (item != null && item.proEntry != null) {
					send_wyBranchcode = item.proEntry.wyBranchcode;
					send_wyName = item.proEntry.wyName;
					send_xqBranchcode = item.proEntry.xqBranchcode;
					send_xqname = item.proEntry.xqname;
				}
			}
		});
        subListView.setFastScrollEnabled(false);
        // Receives the position of the row at the top of the right list. Only header rows change
        // the left highlight, and the fistIndex comparison skips the redraw while the same company
        // stays on top. A header's sectionPosition equals its company's index in dataList, so it
        // doubles as the left list position.
        subListView.addTopChangeListener(new PinnedSectionListView.TopChangeListener(){

			@Override
			public void statusEvent(int topindex) {
				Item item = subAdapter.getItem(topindex);
				if (item.type == Item.SECTION) {
					if (fistIndex != item.sectionPosition) {
						fistIndex = item.sectionPosition;
						leftAdapter.setSelectedPosition(fistIndex);
						leftAdapter.notifyDataSetInvalidated();
						leftlist.setSelection(fistIndex);
					}
				}
			}

        });
        // Jumps the right list to the company's header. With two companies of 2 and 3 estates,
        // rightindex is 0 and 3, so tapping the second company selects row 3, which is its header.
        leftlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				leftAdapter.setSelectedPosition(position);
				leftAdapter.notifyDataSetInvalidated();
				fistIndex = position;
				subListView.setSelection(dataList.get(fistIndex).rightindex);
			}
		});
	}
	

	/**
	 * Fetches the company and estate tree and rebuilds both adapters from it. Without a network
	 * only the clearing happens, and the empty onFailure leaves the lists empty after a failed
	 * request.
	 */
	private void getRequestData() {
		// Runs on every onResume, so the lists are refetched each time the screen comes back to
		// the front. The left list reads dataList directly, so it is told of the clearing.
		dataList.clear();
		if (leftAdapter != null) {
			leftAdapter.notifyDataSetChanged();
		}
		if (NetWorkUtil.isNetworkConnected(this)) {
			// 3000 is the connection timeout in milliseconds passed to HttpUtils.
			HttpUtils http = new HttpUtils(3000);
			http.send(HttpRequest.HttpMethod.GET, Tmessage.CHOOSEAREA.replace("{cityName}", cityName), new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					try {
						JSONObject mserverdata = new JSONObject(arg0.result);
						JSONArray mdatas = mserverdata.getJSONArray("datas");
						// Position in the flattened right list of the next company's header. It
						// has to follow the same row order that SimpleAdapter.generateDataset
						// uses, or the left-list jumps land on the wrong rows.
						int rightindex = 0;
						for (int i = 0; i < mdatas.length(); i++) {
							TenmentEntry entry = new TenmentEntry();
							JSONObject objm = mdatas.getJSONObject(i);
							String wyBranchcode = objm.getString("wyBranchcode");
							// Read with get().toString(), so a non-string JSON value is accepted
							// in its text form.
							String wyName = objm.get("wyName").toString();
							entry.wyBranchcode = wyBranchcode;
							entry.wyName = wyName;
							entry.rightindex = rightindex;
							List<AreaEntry> arealist = new ArrayList<AreaEntry>();
							JSONArray subarray = objm.getJSONArray("xqitem");
							for (int j = 0; j < subarray.length(); j++) {
								JSONObject objitem = subarray.getJSONObject(j);
								AreaEntry areaentry = new AreaEntry();
								areaentry.wyBranchcode = wyBranchcode;
								areaentry.wyName = wyName;
								areaentry.xqBranchcode = objitem.getString("xqBranchcode");
								areaentry.xqname = objitem.getString("xqname");
								arealist.add(areaentry);
							}
							entry.arealist = arealist;
							dataList.add(entry);
							// one row for the section header plus one per estate
							rightindex = rightindex + 1 + subarray.length();
						}
						// The adapters are rebuilt after parsing because SimpleAdapter flattens
						// dataList only in its constructor. If the JSON fails partway, the
						// companies added before the error stay in dataList and the previous
						// adapters remain attached.
						leftAdapter = new LeftAdapter(getApplicationContext());
						leftlist.setAdapter(leftAdapter);
						leftAdapter.setSelectedPosition(fistIndex);
						leftAdapter.notifyDataSetInvalidated();
						subAdapter = new SimpleAdapter(ChooseEstateActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1);
						subListView.setAdapter(subAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ChooseEstateActivity.this, "物业小区列表数据异常", Toast.LENGTH_SHORT).show();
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
	 * When a request with code 1000 returns RESULT_OK, this screen also closes with RESULT_OK and
	 * an Intent carrying no extras.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1000:
			if (resultCode == Activity.RESULT_OK) {
				Intent it = new Intent();
				setResult(Activity.RESULT_OK, it);
				finish();
			}
			break;
		}
	}

	/**
	 * 保存物业小区地址信息，返回创建地址页面
	 */
	private void sendSelection() {
		// The Intent is returned through setResult with RESULT_CANCELED rather than started, so
		// the caller has to read the extras from a cancelled result.
		Intent it = new Intent(ChooseEstateActivity.this, EstateAddAddress.class);
		if (send_xqBranchcode != null && !send_xqBranchcode.equals("")) {
			it.putExtra("wyBranchcode", send_wyBranchcode);
			it.putExtra("wyName", send_wyName);
			it.putExtra("xqBranchcode", send_xqBranchcode);
			it.putExtra("xqname", send_xqname);
	        setResult(Activity.RESULT_CANCELED, it);
	        finish();
		}else{
			Toast.makeText(this, "请选择物业！", Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * One row of the flattened right list: either a SECTION header named after a company, or an
     * ITEM holding one estate in proEntry. type doubles as the view type, so ITEM and SECTION must
     * stay within the range 0 to getViewTypeCount() - 1, which here is 0 to 1.
     */
    static class Item {
        public static final int ITEM = 0;
        public static final int SECTION = 1;

        public final int type;

        public final String text;
        /**
         * Index of the owning company in dataList. listPosition is the row's own index in the
         * adapter.
         */
        public int sectionPosition;
        public int listPosition;
        public AreaEntry proEntry;

        public Item(int type, String text) {
            this.type = type;
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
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
	}

	class SimpleAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {

		private Context context;
		private LayoutInflater inflater;
		private int mCurIndex = 0;

		public SimpleAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			generateDataset();
		}

		/**
		 * Clears the rows and rebuilds them from dataList, adding a header for each company
		 * followed by one row per estate. Two companies with 2 and 1 estates give the rows H0, E,
		 * E, H1, E, with headers at 0 and 3, which matches the rightindex values computed in
		 * getRequestData.
		 */
		public void generateDataset() {

			this.clear();
			final int sectionsNumber = dataList.size();
			prepareSections(sectionsNumber);
			int sectionPosition = 0, listPosition = 0;
			for (int i = 0; i < sectionsNumber; i++) {
				Item section = new Item(Item.SECTION, dataList.get(i).wyName);
				section.sectionPosition = sectionPosition;
				section.listPosition = listPosition++;
				onSectionAdded(section, sectionPosition);
				this.add(section);
				List<AreaEntry> threeDatas = dataList.get(i).arealist;
				final int itemsNumber = threeDatas.size();
				for (int j = 0; j < itemsNumber; j++) {
					// Estate rows carry the company name as text, but getView displays
					// proEntry.xqname, so the text only surfaces through toString.
					Item item = new Item(Item.ITEM, threeDatas.get(j).wyName);
					item.sectionPosition = sectionPosition;
					item.listPosition = listPosition++;
					item.proEntry = threeDatas.get(j);
					this.add(item);
				}
				sectionPosition++;
			}
		}

		/**
		 * Empty hooks called from generateDataset; overriding them lets a subclass act on each
		 * header as it is added.
		 */
		protected void prepareSections(int sectionsNumber) {
		}

		protected void onSectionAdded(Item section, int sectionPosition) {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			Item item = getItem(position);
			if (item.type == Item.SECTION) {
				if (view == null) {
					view = inflater.inflate(R.layout.product_list_item_top, null);
					view.setTag(position + "");
				}
				TextView textview = (TextView) view.findViewById(R.id.header);
				textview.setText(item.text);
			} else {
				if (view == null) {
					view = inflater.inflate(R.layout.product_leftlist_item, null);
					view.setTag(position + "");
				}
				rowText = (TextView) view.findViewById(R.id.textview);
				AreaEntry entry = item.proEntry;
				if (position == mCurIndex) {
					rowText.setTextColor(Color.parseColor("#ee554d"));
				} else {
					rowText.setTextColor(getResources().getColor(R.color.mFont_black));
				}
				rowText.setText(entry.xqname);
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
			return getItem(position).type;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Header rows are the ones PinnedSectionListView keeps pinned at the top of the list.
			return viewType == Item.SECTION;
		}

	}

	/**
	 * One row per company, read straight from dataList. selectedPosition starts at -1, so no row
	 * is highlighted until setSelectedPosition is called.
	 */
	class LeftAdapter extends BaseAdapter {

		LayoutInflater inflater;
		Context context;
		int last_item;
		private int selectedPosition = -1;

		public LeftAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a company; callers index dataList instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.product_leftlist_item, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.textview);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.colorlayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (selectedPosition == position) {
				holder.textView.setTextColor(context.getResources().getColor(R.color.mTheme));
				holder.layout.setBackgroundColor(context.getResources().getColor(R.color.mMain_BG));
            } else {
				holder.textView.setTextColor(getResources().getColor(R.color.mFont_black));
				// A transparent background clears the highlight on recycled rows.
				holder.layout.setBackgroundColor(Color.TRANSPARENT);
			}
			holder.textView.setText(dataList.get(position).wyName);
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
     * ViewPager适配器
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        /**
         * Pages are the prebuilt views in mListViews. instantiateItem returns the same view it
         * adds as the page key, so isViewFromObject can compare by identity.
         */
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
