/*
 * Shows the signed-in member's collected shops as a paged list loaded with HTTP GET. onResume and
 * the retry button request page one as type 0, pull-to-refresh requests type 1, and an idle stop
 * at the list bottom can request the next page as type 2. Each response's buzdata array becomes
 * ShangJiaEntry objects. Types 0 and 1 start a new datalist and a new adapter, while type 2
 * appends to the list the adapter already holds. The scroll listener and the callbacks share
 * pageIndex, allCount, flagLoadMore and loadingMore, which decide when the next page is fetched.
 * Tapping a row opens ProductActivity for that shop.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.ShangJiaEntry;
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

public class ShouCangActivity extends Activity {
	/**
	 * Sent as memberId on every request. It holds "-1" until onResume finds a stored user.
	 */
	private String uid = "-1";
	/**
	 * Passed to ProductActivity unchanged as the pd_flag extra.
	 */
	private String pd_flag = "55";
	/**
	 * A single HttpUtils sends every request from this screen.
	 */
	private HttpUtils http = new HttpUtils();
	/**
	 * Replaced after each successful type 0 or 1 load. The listeners read it through this field,
	 * so they always use the current adapter.
	 */
	private ShopAdapter adapter;
	/**
	 * Set by an idle stop at the bottom when rows are still missing. A type 2 success does not
	 * clear it, so each later stop fetches a page until datalist holds allCount rows.
	 */
	private boolean flagLoadMore = false;
	/** A next-page request is on its way; stops at the bottom wait for it. */
	private boolean loadingMore = false;
	private int lastItem;
	private PullListView listView;
	private View shFootView = null;
	private View loaddata;
	private ImageView img_error;
	private ImageView progressBar1;
	private AnimationDrawable _animaition;
	private TextView message;
	private Button referdata;
	/**
	 * 当前页的大小,默认为10
	 */
	private int pageSize = 10;
	/**
	 * 当前页面的索引,默认为1
	 */
	private int pageIndex = 1;
	/**
	 * 总的记录数
	 */
	private int allCount = 0;
	/**
	 * Replaced, not cleared, when a type 0 or 1 response arrives. Type 2 appends to the same
	 * object the adapter holds.
	 */
	private List<ShangJiaEntry> datalist = new ArrayList<ShangJiaEntry>();

	/**
	 * The adapter is built over the empty list here because the scroll and click listeners call
	 * adapter.getCount() before any response arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);
		initView();
		adapter = new ShopAdapter(datalist);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the activity comes to the front, so the list reloads from page one each
		// time. Without a stored user, only a toast is shown and the list is left as it was.
		UserData userdata = AppSharePreferencesUtil.getUserInfo(this, false);
		if (userdata != null) {
			// 加载数据中..
			loadDataView();
			// uid must be set before ininData, because ininData builds the request path from it.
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
		referdata = (Button) findViewById(R.id.referdata);
		// Retry puts the panel back into its loading state and requests page one again.
		referdata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDataView();
				ininData(0);
			}
		});
		// The cast requires progressBar1's background in the layout to be an AnimationDrawable;
		// otherwise initView throws ClassCastException.
		_animaition = (AnimationDrawable) progressBar1.getBackground();

		ImageView gouback = (ImageView) findViewById(R.id.gouback);
		gouback.setVisibility(View.GONE);
		TextView toptitle = (TextView) findViewById(R.id.toptitle);
		toptitle.setText("收藏");

		// 商家列表
		listView = (PullListView) findViewById(R.id.listView);
		// Refresh restarts at page one. onRefreshComplete is called on failure, on success and on
		// a JSON error.
		listView.setonRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				ininData(1);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load-more takes two idle stops at the bottom. The first only sets flagLoadMore
				// when fewer than allCount rows are held; the next stop requests the following
				// page. A stop while that page loads fetches nothing.
				if (lastItem == adapter.getCount()
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loadingMore) {
					if (flagLoadMore) {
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
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with firstVisibleItem 3 and visibleItemCount 9, lastItem is 10. That
				// equals getCount() for ten rows, which counts as being at the bottom.
				lastItem = firstVisibleItem - 2 + visibleItemCount;
			}
		});
		// Inflated with no parent and hidden until setLaodMore gives it text.
		shFootView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.listfooter_more, null);
		listView.addFooterView(shFootView);
		shFootView.setVisibility(View.GONE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is not a data row, so data index is position - 1. The load-more
				// footer after the rows is no shop.
				if (position > adapter.getCount()) {
					return;
				}
				ShangJiaEntry entry = adapter.getItem(position - 1);

				// Passes the tapped shop's id and startSendPrice, plus pd_flag.
				Intent intent = new Intent(ShouCangActivity.this,
						ProductActivity.class);
				intent.putExtra("pd_flag", pd_flag);
				intent.putExtra("id", entry.id);
				intent.putExtra("startSendPrice", entry.startSendPrice);

				startActivity(intent);
			}
		});
	}

	// /// 加载数据中的时候的处理事件 》》》》》》》》》》
	private void loadDataView() {
		// Shows the spinner and loading text and hides retry. It runs before each type 0 request.
		loaddata.setVisibility(View.VISIBLE); // 显示加载页面
		_animaition.start();
		progressBar1.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data));
		referdata.setVisibility(View.GONE);
	}

	private void loadDataEnd() {
		// Switches the panel to its error state and stops the animation. It does not make loaddata
		// visible, so when a refresh or load-more fails with the panel already hidden, the list
		// stays on screen.
		progressBar1.setVisibility(View.GONE);
		img_error.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data_error));
		referdata.setVisibility(View.VISIBLE);
		if (_animaition.isRunning()) {
			_animaition.stop();
		}
	}

	private void loadDataEndSuess() {
		// Hides the whole panel, whatever state its children are in.
		loaddata.setVisibility(View.GONE); // 隐藏加载页面
		if (_animaition.isRunning()) {
			_animaition.stop();
		}
	}

	// 加载数据中的处理时间《《《《《《《《《《《《

	private void ininData(final int type) {
		// Type 2 keeps pageIndex as the previous success advanced it.
		if (type == 0 || type == 1) {
			pageIndex = 1;
		}
		// The time parameter is the current milliseconds, so each URL differs from the one before.
		String path = new StringBuilder(Tmessage.MY_COLLECTION)
				.append("&memberId=").append(uid).append("&gotoPage=")
				.append(pageIndex).append("&pageSize=").append(pageSize)
				.append("&time=")
				.append(System.currentTimeMillis()).toString();
		http.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("ORDER_LIST", "订单列表失败！");
				// Cleared on failure as well, so a later stop at the bottom can try again.
				if (type == 2) {
					loadingMore = false;
				}
				loadDataEnd();
				if (type == 1) {
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Cleared before parsing, so a JSON error below still allows another load-more.
				if (type == 2) {
					loadingMore = false;
				}
				try {
					if (type == 0 || type == 1) {
						// The old list stays with the current adapter until the new adapter is set
						// below.
						datalist = new ArrayList<ShangJiaEntry>();
					}
					Log.e("ORDER_LIST", responseInfo.result);
					JSONObject baseObj = new JSONObject(responseInfo.result);
					// A missing totalcount or buzdata key throws JSONException, which abandons the
					// whole response.
					allCount = baseObj.getInt("totalcount");
					JSONArray array = baseObj.getJSONArray("buzdata");

					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						ShangJiaEntry entry = new ShangJiaEntry();
						// name, did, indeximg, desc, soldcount, evaluate, status and yhdetail are
						// required; a missing one aborts the page. Only sendCount, startSendPrice
						// and sendPrice are guarded one by one.
						entry.name = obj.getString("name");

						// Each flag is set only when the key is present, not null, and its text is
						// "true" in any case, such as "TRUE".
						if (!obj.isNull("isFu") && "true".equalsIgnoreCase(obj.getString("isFu"))) {
							entry.isOnLineFu = true;
						}
						if (!obj.isNull("isFa")
								&& "true".equalsIgnoreCase(obj.getString("isFa"))) {
							entry.isFaPiao = true;
						}
						if (!obj.isNull("peisong")
								&& "true".equalsIgnoreCase(obj.getString("peisong"))) {
							entry.m_360PeiSong = true;
						}
						entry.id = obj.getString("did");
						entry.indeximg = obj.getString("indeximg");
						entry.desc = obj.getString("desc");
						entry.soldcount = obj.getString("soldcount");
						try{
							// The value is read as text first. "12" parses, while "12.0" throws
							// NumberFormatException, which is logged and leaves sendCount unset.
							entry.sendCount = Integer.parseInt(obj.getString("sendCount"));
						}catch(Exception e){
							Log.e("数据格式异常", "配送数量数据错误");
						}
						try {
							entry.startSendPrice = obj.getDouble("startSendPrice");
						} catch (Exception e) {
							Log.e("数据格式异常", "起送价格错误");
						}
						entry.evaluate = obj.getDouble("evaluate");
						try {
							entry.sendPrice = obj.getDouble("sendPrice");
						} catch (Exception e) {
							Log.e("数据格式异常", "配送价格错误");
						}
						entry.status = obj.getString("status");
						entry.yhdetail = obj.getJSONArray("yhdetail");
						
						
						datalist.add(entry);
					}
					if (type == 2) {
						// The adapter already holds datalist, so a notify is enough. Example: 10
						// old rows plus 10 new gives size 20, and the selection moves to 20 - 10 =
						// 10, the first new row.
						adapter.notifyDataSetChanged();
						listView.setSelection(datalist.size() - array.length());// 设置选中项
					} else {
						// A new adapter is needed because datalist is a new object for types 0 and
						// 1.
						adapter = new ShopAdapter(datalist);
						listView.setAdapter(adapter); // 初始化listview
						loadDataEndSuess();
						if (type == 1) {
							listView.onRefreshComplete();
						}
					}

					// Rounds up. Example: allCount 23 with pageSize 10 gives 2, plus 1 for the
					// remainder, so allPage is 3.
					int allPage = allCount / pageSize;
					if (allCount % pageSize != 0) {
						allPage++;
					}
					// pageIndex now names the next page to request. It stays put once the last
					// page is reached.
					if (pageIndex != allPage) {
						pageIndex++;
					}
					if (datalist.size() == allCount) {
						// Every record is in, so stopping at the bottom again loads nothing.
						flagLoadMore = false;
						setLaodMore("", allCount);
					} else {
						// Example: after page 1 of 3, the footer reads "(2/3)".
						setLaodMore("上拉加载更多(" + pageIndex + "/" + allPage + ")",
								allCount);
					}
					// Together these leave the panel hidden and the animation stopped.
					loadDataEnd();
					loadDataEndSuess();
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("ORDER_LIST", "订单列表数据格式异常！");
					// A malformed response hides the panel the same way a good one does.
					loadDataEnd();
					loadDataEndSuess();
					if (type == 1) {
						listView.onRefreshComplete();
					}
				}
			}
		});
	}

	/**
	 * 设置上拉加载数据
	 * 
	 * @param textString
	 *            footer text
	 * @param allCount
	 *            total record count
	 */
	private void setLaodMore(String textString, int allCount) {
		// The footer is hidden when allCount is 0 or the text is empty by EmptyUtil, as when all
		// records are in. Otherwise it is shown with the text.
		TextView textview = (TextView) shFootView.findViewById(R.id.btn_more);
		textview.setText(textString);
		if (allCount == 0 || EmptyUtil.isEmpty(textString)) {
			shFootView.setVisibility(View.GONE);
		} else {
			shFootView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads rows from the list given to its constructor. Each instance makes its own BitmapUtils,
	 * with a disk cache under WEBCache + "IndexAvtivity" and main_default shown while an image
	 * loads.
	 */
	private class ShopAdapter extends BaseAdapter {
		private BitmapUtils bitmapUtils;
		private List<ShangJiaEntry> data;

		public ShopAdapter(List<ShangJiaEntry> datalist) {
			data = datalist;
			bitmapUtils = new BitmapUtils(ShouCangActivity.this,
					Tmessage.WEBCache + "IndexAvtivity");
			bitmapUtils.configDefaultLoadingImage(R.drawable.main_default);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public ShangJiaEntry getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final VeiwHolder holder;
			// A row is inflated only when no recycled view is offered. Its child lookups are kept
			// in the tag and reused on later binds.
			if (convertView == null) {
				holder = new VeiwHolder();
				convertView = LayoutInflater.from(ShouCangActivity.this)
						.inflate(R.layout.shangjia_item, null);
				holder.shop_img = (ImageView) convertView
						.findViewById(R.id.shop_img);
				holder.peisong_img = (ImageView) convertView
						.findViewById(R.id.peisong_img);
				holder.piao_img = (ImageView) convertView
						.findViewById(R.id.piao_img);
				holder.fu_img = (ImageView) convertView
						.findViewById(R.id.fu_img);

				holder.xing_img1 = (ImageView) convertView
						.findViewById(R.id.xing_img1);
				holder.xing_img2 = (ImageView) convertView
						.findViewById(R.id.xing_img2);
				holder.xing_img3 = (ImageView) convertView
						.findViewById(R.id.xing_img3);
				holder.xing_img4 = (ImageView) convertView
						.findViewById(R.id.xing_img4);
				holder.xing_img5 = (ImageView) convertView
						.findViewById(R.id.xing_img5);

				holder.text_name = (TextView) convertView
						.findViewById(R.id.text_name);
				holder.yue_count = (TextView) convertView
						.findViewById(R.id.yue_count);
				holder.message_detail = (TextView) convertView
						.findViewById(R.id.message_detail);
				holder.youhui_detail = (TextView) convertView
						.findViewById(R.id.youhui_detail);

				
				
				holder.youhui_layoutTop = (LinearLayout) convertView
						.findViewById(R.id.youhui_layoutTop);
				holder.youhui_layout_imgs = (LinearLayout) convertView
						.findViewById(R.id.youhui_layout_imgs);
				

				holder.youhuixiangqing_left = (LinearLayout) convertView
						.findViewById(R.id.youhuixiangqing_left);  
				holder.youhuixiangqing = (RelativeLayout) convertView
						.findViewById(R.id.youhuixiangqing);
		 
				convertView.setTag(holder);
			} else {
				holder = (VeiwHolder) convertView.getTag();
			}
			final  VeiwHolder mholder = holder;
			// Listeners are set again on each bind, so they act on this row's holder. The summary
			// tap swaps in the details panel, and the details tap swaps back.
			holder.youhui_layoutTop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						mholder.youhui_layoutTop.setVisibility(View.GONE);
						mholder.youhuixiangqing.setVisibility(View.VISIBLE);
 				}
			});
			holder.youhuixiangqing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						mholder.youhui_layoutTop.setVisibility(View.VISIBLE);
						mholder.youhuixiangqing.setVisibility(View.GONE);

				}
			});
			// Rows are read from the adapter's own list, the one getCount counts.
			ShangJiaEntry entry = data.get(position);
			holder.text_name.setText(entry.name);
			holder.yue_count.setText("已售" + entry.soldcount + "份");

			// The prices are doubles. Example: 20 and 5 render as "起送价¥20.0|配送费¥5.0|60分钟到达".
			holder.message_detail.setText("起送价¥" + entry.startSendPrice + "|配送费¥"
					+ entry.sendPrice + "|60分钟到达");

			// Each badge is set both ways, so a recycled row does not keep the previous shop's
			// badges.
			if (entry.isOnLineFu) {
				holder.fu_img.setVisibility(View.VISIBLE);
			} else {
				holder.fu_img.setVisibility(View.GONE);
			}
			if (entry.isFaPiao) {
				holder.piao_img.setVisibility(View.VISIBLE);
			} else {
				holder.piao_img.setVisibility(View.GONE);
			}
			if (entry.m_360PeiSong) {
				holder.peisong_img.setVisibility(View.VISIBLE);
			} else {
				holder.peisong_img.setVisibility(View.GONE);
			}
			// 设置图片地址
			bitmapUtils.display(holder.shop_img, entry.indeximg);

			// 设置星星数量
			double xinglevel = entry.evaluate;
			// Star n shows xing02 when evaluate ≥ n, xing01 when n-1 < evaluate < n, and xing03
			// otherwise. Example: 3.5 gives stars 1–3 xing02, star 4 xing01 and star 5 xing03.
			if (xinglevel <= 0) {
				holder.xing_img1.setImageResource(R.drawable.xing03);
			} else if (xinglevel > 0 && xinglevel < 1) {
				holder.xing_img1.setImageResource(R.drawable.xing01);
			} else {
				holder.xing_img1.setImageResource(R.drawable.xing02);
			}
			// Stars 2–5 are reset to xing03 first, and the checks below then raise them.
			holder.xing_img2.setImageResource(R.drawable.xing03);
			holder.xing_img3.setImageResource(R.drawable.xing03);
			holder.xing_img4.setImageResource(R.drawable.xing03);
			holder.xing_img5.setImageResource(R.drawable.xing03);
			if (xinglevel > 1 && xinglevel < 2) {
				holder.xing_img2.setImageResource(R.drawable.xing01);
			} else if (xinglevel >= 2) {
				holder.xing_img2.setImageResource(R.drawable.xing02);
			}

			if (xinglevel > 2 && xinglevel < 3) {
				holder.xing_img3.setImageResource(R.drawable.xing01);
			} else if (xinglevel >= 3) {
				holder.xing_img3.setImageResource(R.drawable.xing02);
			}

			if (xinglevel > 3 && xinglevel < 4) {
				holder.xing_img4.setImageResource(R.drawable.xing01);
			} else if (xinglevel >= 4) {
				holder.xing_img4.setImageResource(R.drawable.xing02);
			}

			if (xinglevel > 4 && xinglevel < 5) {
				holder.xing_img5.setImageResource(R.drawable.xing01);
			} else if (xinglevel >= 5) {
				holder.xing_img5.setImageResource(R.drawable.xing02);
			}

			JSONArray yharray = entry.yhdetail;
			// Old children are removed because a recycled row still holds the previous entry's
			// promo views, and its summary may have been hidden for an entry without promos.
			if (yharray != null && yharray.length() > 0) {
				holder.youhui_layoutTop.setVisibility(View.VISIBLE);
				holder.youhui_layout_imgs.removeAllViews();
				holder.youhuixiangqing_left.removeAllViews();
				for (int i = 0; i < yharray.length(); i++) {
					try {
						JSONObject objm = yharray.getJSONObject(i);
						String textitem = objm.getString("content");
						String iconurl = objm.getString("yhrul");
						ImageView imagview = new ImageView(ShouCangActivity.this);
						// Each promo adds a 45×45 pixel icon to the summary strip and an inflated
						// icon-and-text row to the details panel. A malformed item is skipped, and
						// the rest are still shown.
						imagview.setLayoutParams(new ViewGroup.LayoutParams(45, 45));
						bitmapUtils.display(imagview, iconurl);
						holder.youhui_layout_imgs.addView(imagview);

						View itemview = LayoutInflater.from(ShouCangActivity.this).inflate(R.layout.shangjia_youhui_item, null);
						ImageView imgview = (ImageView) itemview.findViewById(R.id.yh_item_img);
						bitmapUtils.display(imgview, iconurl);
						TextView textview = (TextView) itemview.findViewById(R.id.yh_item_text);
						textview.setText(textitem);// 优惠内容item
						holder.youhuixiangqing_left.addView(itemview);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else {
			 // With no promos only the summary is hidden. The details panel's visibility is left
			 // as it was.
			 holder.youhui_layoutTop.setVisibility(View.GONE); 
			}
			return convertView;
		}

		class VeiwHolder {
			public ImageView shop_img;// 商家照片
			public ImageView peisong_img;// 360配送
			public ImageView piao_img;// 开发票
			public ImageView fu_img;// 在线付
			public ImageView xing_img1, xing_img2, xing_img3, xing_img4,
					xing_img5;
			public TextView text_name;// 商铺名
			public TextView yue_count;// 月销量
			public TextView message_detail;// 起送价，配送费
			public TextView youhui_detail;// 优惠内容
			public LinearLayout youhui_layout_imgs;// 优惠图标
			
			public LinearLayout youhui_layoutTop;// 查看更多 
			
			public RelativeLayout youhuixiangqing;// 详情
			public LinearLayout youhuixiangqing_left;// 详情包含的项

		}
	}
}
