/*
 * Shows a repair order's status timeline and its detail page as two pages of a ViewPager. onCreate
 * takes the order id from either a RepairServerEntry extra or a plain string extra, builds both
 * pages up front, and links the two header tabs and the page-change callback so the underline
 * follows the current page. Each onResume fetches the status list over HTTP with that id. The
 * callback turns the JSON array into maps and hands them to RepairStateAdapter, which draws each
 * entry as a timeline row. The fetch relies on pbID and listView, which onCreate sets before
 * onResume runs.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.RepairServerEntry;
import com.welbera.system.Tmessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 
 * @note 维修详情
 *         
 */
public class RepairDetailActivity extends Activity implements View.OnClickListener{
	
	private ViewPager vPager;
	private ListView listView;
	private View left_line,right_line;
    /**
     * Replaced with a new list on each successful fetch; the adapter built from it holds that same
     * list object.
     */
    private List<Map<String, Object>> list_status;
    private TextView iv_order_status,iv_order_detail;
    private TextView orderNum; // 编号
    private ListView order_item_list;
    private RelativeLayout loaddata;
    /**
     * One client reused for every status fetch this activity makes.
     */
    private HttpUtils http = new HttpUtils();
    private RepairServerEntry entry;
    /**
     * Order id put into the status URL and the number label; onCreate sets it from the launching
     * intent's extras.
     */
    private String pbID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_detail);
		new SuperTitleBar(this);
		
		// 获取维修单编号
		Intent intent = this.getIntent();
		// A serialized entry under "repairList" takes precedence and its pbID is used; otherwise
		// the id comes from the "pbId" string extra.
		if(intent.getExtras().get("repairList") != null){
    		entry = (RepairServerEntry) intent.getExtras().get("repairList");
    		pbID = entry.pbID;
    	}else{
    		pbID = intent.getStringExtra("pbId");
    	}

		// viewpager
		vPager = (ViewPager) this.findViewById(R.id.vPager);
		// Page 0 is the status timeline and page 1 the detail info; these indices match the tab
		// handling in onClick and the underline choice in onPageSelected.
		List<View> mListViews = new ArrayList<View>();
		mListViews.add(LayoutInflater.from(this).inflate(R.layout.repair_detail_list, null));
		mListViews.add(LayoutInflater.from(this).inflate(R.layout.order_detail_info, null));
		vPager.setAdapter(new MyPagerAdapter(mListViews));
		vPager.setCurrentItem(0);
		// The listener uses left_line and right_line, which are assigned further down; it only
		// fires on a page change after onCreate has finished, so both are set by then.
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		loaddata = (RelativeLayout) this.findViewById(R.id.loaddata);
		loaddata.setVisibility(View.GONE);
		
		left_line = (View) this.findViewById(R.id.left_line);
		right_line = (View) this.findViewById(R.id.right_line);

		iv_order_status = (TextView) this.findViewById(R.id.iv_order_status);
		iv_order_status.setOnClickListener(this);
		iv_order_status.setText("维修状态");

		iv_order_detail = (TextView) this.findViewById(R.id.iv_order_detail);
		iv_order_detail.setOnClickListener(this);
		iv_order_detail.setText("维修详情");

		// 维修状态
		listView = (ListView) mListViews.get(0).findViewById(R.id.repair_detail_listView);
		orderNum =  (TextView) mListViews.get(0).findViewById(R.id.repair_detail_number);
		orderNum.setText("编号："+pbID);
	}
	
    /**
     * <pre>
     * @note
     *  加载订单状态列表
     * </pre>
     */
    private void loadOrderStatus() {
        // The {pbID} placeholder in the REPAIR_STATE template is replaced by the order id. The
        // request is asynchronous, and its callback fills the list on success.
        http.send(HttpRequest.HttpMethod.GET, Tmessage.REPAIR_STATE.replace("{pbID}", pbID),
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A failure is only logged; the list view keeps whatever adapter it had
                        // from an earlier fetch.
                        Log.e("ORDER_DETAIL", "获取订单状态列表失败！");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            Log.e("ORDER_LIST", responseInfo.result);
                            JSONArray jsonArr = new JSONArray(responseInfo.result);
                            // A fresh list on every success means repeated onResume fetches
                            // replace the rows rather than append to them.
                            list_status = new ArrayList<Map<String, Object>>();
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject json = jsonArr.getJSONObject(i);
                                Map<String, Object> map = new HashMap<String, Object>();
                                // The response's pbID is shown as the status text, content as the
                                // title and statusTime as the time. getString throws JSONException
                                // on a missing key, which abandons the whole list.
                                map.put("statusDesc", json.getString("pbID"));
                                map.put("title", json.getString("content"));
                                map.put("modtime", json.getString("statusTime"));
                                list_status.add(map);
                            }
                            // A new adapter is set on each success, so the view redraws from the
                            // new list.
                            RepairStateAdapter timelineAdapter = new RepairStateAdapter(list_status);
                            listView.setAdapter(timelineAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("ORDER_DETAIL", "维修状态列表数据格式异常！");
                        }
                    }
                });
    }

	
	@Override
	public void onClick(View v) {
		// Tab ids map to pages 0 and 1; setCurrentItem triggers onPageSelected, which moves the
		// underline.
		switch(v.getId()){
			case R.id.iv_order_status: 
				vPager.setCurrentItem(0);
				break;
			case R.id.iv_order_detail:
				vPager.setCurrentItem(1);
				break;
		}
	}
	
	@Override
	protected void onResume() {
		// Fetching here rather than in onCreate refreshes the timeline every time the activity
		// comes back to the foreground.
		super.onResume();
		// 加载维修状态
		loadOrderStatus();
	}
	 /**
     * <pre>
     * @note
     *  定义适配器
     * </pre>
     *
     */
    private class RepairStateAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Map<String, Object>> list;

        public RepairStateAdapter(
                List<Map<String, Object>> list) {
            super();
            this.list = list;
        }

        @Override
        public int getCount() {
            // One row per status map; an empty response array gives an empty timeline.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the map; nothing shown reads items through this.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are reused through the ViewHolder kept in the view's tag, so the child views
            // are looked up only once per inflated row.
            if (convertView == null) {
                inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.repair_detail_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.status_name = (TextView) convertView.findViewById(R.id.repair_status_name);
                viewHolder.order_time = (TextView) convertView.findViewById(R.id.repair_time);
                viewHolder.order_status_desc = (TextView) convertView.findViewById(R.id.repair_status_desc);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.repair_image);
                viewHolder.view_1 = convertView.findViewById(R.id.repair_view_1);
                viewHolder.view_2 = convertView.findViewById(R.id.repair_view_2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.status_name.setText(list.get(position).get("title").toString());
            viewHolder.order_time.setText(list.get(position).get("modtime").toString());
            viewHolder.order_status_desc.setText(list.get(position).get("statusDesc").toString());
            // The first row gets icon1 and every later row gets icon2.
            if (position == 0) {
                viewHolder.image.setImageResource(R.drawable.order_status_icon1);
            } else {
                viewHolder.image.setImageResource(R.drawable.order_status_icon2);
            }
            // view的状态设置
            if (position == 0) {
                // The three branches each cover a case. Row 0 hides view_1, the last row hides
                // view_2, and middle rows show both. For example, with 3 rows, row 0 hides view_1,
                // row 2 hides view_2 and row 1 shows both. With a single row, the position 0
                // branch wins and view_2 is left as it is.
                viewHolder.view_1.setVisibility(View.INVISIBLE);
            } else if (position == list.size() - 1) {
                viewHolder.view_2.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.view_1.setVisibility(View.VISIBLE);
                viewHolder.view_2.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView status_name;
            public TextView order_time;
            public TextView order_status_desc;
            public ImageView image;
            public View view_1, view_2;
        }
    }

	/**
	 * 导航页面适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {
		/**
		 * Pages are inflated once in onCreate and kept here, so a page that is removed and added
		 * again reuses the same view and its state.
		 */
		public List<View> mListViews;
		
		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Removes the exact view that instantiateItem added for this position.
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
		 * Adds the pre-inflated view and returns the view itself as the page key, which
		 * isViewFromObject then matches by identity.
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
		 * No pager state is saved, so restoreState has nothing to read back.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

}
