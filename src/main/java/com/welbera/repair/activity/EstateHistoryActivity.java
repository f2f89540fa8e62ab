/*
 * Shows a user's property-fee history as two swipeable lists: paid bills on page 0 and arrears on
 * page 1. Startup reads the stored user ID, builds the pager and lists, then fetches the user's
 * default address. A successful address response fills the header and, when it carries an hmid,
 * fires the paid query (status 1) and the arrears query (status 2). Both queries share one loading
 * overlay, one retry button that repeats them together, and the fields entry, lishiList, datas and
 * status. Each list's pull-to-refresh reruns only its own query, and returning to the screen
 * refetches the address and so both lists.
 */
package com.welbera.repair.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.EstateLiShiEntry;
import com.welbera.entry.PaymentAddressEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.ui.HistoyAddressListActivity;
import com.welbera.ui.R;
import com.welbera.ui.SuperTitleBar;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.view.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstateHistoryActivity extends Activity implements View.OnClickListener {

	private ViewPager mViewPager;
	private TextView index_my;
	private TextView index_all;
	private View left_line;
	private View right_line;
	private PullListView qianfei_list;
	private PullListView finished_list;
	private TextView address;
	private TextView headinfo;
	private RelativeLayout editAdressView;
	/**
	 * Default address from the last address response; its hmid is the key both bill queries are
	 * built from.
	 */
	private PaymentAddressEntry entry;

	/**
	 * Loading overlay shared by both bill queries; whichever query succeeds first hides it.
	 */
	private View loaddata;
	private ImageView img_error;
	private ImageView progressBar1;
	private TextView message;
	private Button referdata;
	/**
	 * Frame animation taken from progressBar1's background; started in loadDataView and stopped
	 * when a query ends.
	 */
	private AnimationDrawable _animaition;
	private QianFeiAdapter qianAdapter;

	/**
	 * Reassigned by each successful parse, so it holds whichever list was parsed last; each
	 * adapter keeps its own reference to its list.
	 */
	private List<EstateLiShiEntry> lishiList;

	private HaveFinishedAdapter adapter;
	private String userID = "";

	/**
	 * Scratch row used by both parse loops; each iteration assigns a new object before adding it,
	 * so rows never share an instance.
	 */
	private EstateLiShiEntry datas = null;
	/**
	 * Set to 1 or 2 just before a query's URL is built and substituted for {status} in it.
	 */
	private String status = "1";

	/**
	 * The address fetch must come after initView, because its callback writes to the header views
	 * and lists that initView looks up. onResume also calls loadDataAddress, so a fresh launch
	 * sends the address request twice.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estate_history_layout);

		new SuperTitleBar(this).setTitle("物业历史账单");
		// userID stays empty when no stored user is found, so nobody's address is asked for.
		UserData user = AppSharePreferencesUtil.getUserInfo(this, false);
		if (user != null) {
			userID = user.getUid() + "";
		}

		initView();
		loadDataAddress();
	};

	public void initView() {
		mViewPager = (ViewPager) findViewById(R.id.quick_center_viewpager);
		left_line = (View) findViewById(R.id.left_line);
		right_line = (View) findViewById(R.id.right_line);
		index_my = (TextView) findViewById(R.id.center_index_my);
		index_all = (TextView) findViewById(R.id.center_index_all);

		index_my.setText("已交费用");
		index_all.setText("欠费记录");
		index_my.setOnClickListener(this);
		index_all.setOnClickListener(this);

		// Two pages inflated from one layout; page 0 becomes the paid list and page 1 the arrears
		// list, matching the tab indices used in onClick.
		List<View> mListViews = new ArrayList<View>();
		mListViews.add(LayoutInflater.from(this).inflate(
				R.layout.estate_history_list, null));
		mListViews.add(LayoutInflater.from(this).inflate(
				R.layout.estate_history_list, null));

		mViewPager.setAdapter(new MyPagerAdapter(mListViews));
		mViewPager.setCurrentItem(0);
		// Moves the underline under the selected tab: the left line for page 0, the right line for
		// any other page.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		editAdressView = (RelativeLayout) findViewById(R.id.editAdressView);
		editAdressView.setOnClickListener(this);
		headinfo = (TextView) findViewById(R.id.headinfo);
		address = (TextView) findViewById(R.id.address);

		// 初始化加载失败与获取数据失败
		loaddata = (View) findViewById(R.id.loaddata);
		img_error = (ImageView) findViewById(R.id.img_error);
		img_error.setVisibility(View.GONE);
		progressBar1 = (ImageView) findViewById(R.id.progressBar1);
		message = (TextView) findViewById(R.id.message);
		referdata = (Button) findViewById(R.id.referdata);
		// Retry puts the overlay back into its loading state and reissues both bill queries
		// together.
		referdata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDataView();
				getHaveFinishedInfo();
				getQianfeiData();
			}
		});

		// The cast requires progressBar1's background to be an animation-list drawable.
		_animaition = (AnimationDrawable) progressBar1.getBackground();

		// Each page has its own manager_listview, so the lookup runs on the page view rather than
		// on the activity.
		finished_list = (PullListView) mListViews.get(0).findViewById(
				R.id.manager_listview);
		qianfei_list = (PullListView) mListViews.get(1).findViewById(
				R.id.manager_listview);

		// Pull-to-refresh reruns only this page's query; if no address is loaded, the guard inside
		// that query still ends the refresh.
		finished_list.setonRefreshListener(new PullListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getHaveFinishedInfo();
						
					}
				});

		qianfei_list.setonRefreshListener(new PullListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getQianfeiData();
						
					}
				});

		
	}

	/**
	 * Loading state: overlay visible, animation running, loading message shown, retry button
	 * hidden.
	 */
	private void loadDataView() {
		loaddata.setVisibility(View.VISIBLE);
		_animaition.start();
		progressBar1.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data));
		referdata.setVisibility(View.GONE);
	}

	/**
	 * Error state: spinner hidden, error icon and retry shown. It leaves loaddata's own visibility
	 * unchanged, so the error appears only while the overlay is still visible.
	 */
	private void loadDataEnd() {
		progressBar1.setVisibility(View.GONE);
		img_error.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data_error));
		referdata.setVisibility(View.VISIBLE);
		if (_animaition.isRunning()) {
			_animaition.stop();
		}
	}

	/**
	 * Hides the whole overlay. It is also used after a JSON error, so malformed data leaves the
	 * list unchanged and shows no error.
	 */
	private void loadDataEndSuess() {
		loaddata.setVisibility(View.GONE);
		if (_animaition.isRunning()) {
			_animaition.stop();
		}
	}

	// 已完结服务查询
	private void getHaveFinishedInfo() {
		// No address has loaded (or it failed to parse), so there is nothing to query.
		if (entry == null || entry.hmid == null) {
			finished_list.onRefreshComplete();
			return;
		}
		// Example: with hmid H7, {hmid} becomes H7 and {status} becomes 1, followed by &t= and the
		// current time in milliseconds.
		status = "1";
		// xUtils client with a 3000-millisecond connection timeout.
		HttpUtils http = new HttpUtils(3000);
		// The timestamp makes every URL unique, so an earlier response for the same URL is not
		// reused. The template must already hold a query string for the appended & to form a valid
		// parameter.
		http.send(
				HttpRequest.HttpMethod.GET,
				Tmessage.ESTATE_HISTORY.replace("{hmid}", entry.hmid).replace(
						"{status}", status)
						+ "&t="+ System.currentTimeMillis(),
						new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// The refresh header is reset first in both callbacks, so a pull always
						// ends whatever the outcome.
						finished_list.onRefreshComplete();
						loadDataEnd();
						Toast.makeText(EstateHistoryActivity.this,
								"获取订单数据失败！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						finished_list.onRefreshComplete();
						try {
							// A fresh list for each response. If any row lacks one of the keys
							// read below, getString throws, and the catch leaves the previous
							// adapter in place.
							lishiList = new ArrayList<EstateLiShiEntry>();
							JSONObject obj = new JSONObject(
									responseInfo.result);
							JSONArray array = obj.getJSONArray("datas");
							for (int i = 0; i < array.length(); i++) {

								JSONObject obj2 = array.getJSONObject(i);
								datas = new EstateLiShiEntry();
								datas.area = obj2.getString("area");
								datas.cleaningFee = obj2
										.getString("cleaningFee");
								datas.endDate = obj2.getString("endDate");
								datas.getPayCompany = obj2
										.getString("getPayCompany");
								datas.payerName = obj2
										.getString("payerName");
								datas.realFee = obj2.getString("realFee");
								datas.rubbishFee = obj2.getString("rubbishFee");
								datas.safeFee = obj2.getString("safeFee");
								datas.startDate = obj2.getString("startDate");
								datas.userName = obj2.getString("userName");
								datas.wyFee = obj2.getString("wyFee");
								lishiList.add(datas);
							}

							// A new adapter is set for each response instead of updating the old
							// one.
							adapter = new HaveFinishedAdapter(EstateHistoryActivity.this,lishiList);
							finished_list.setAdapter(adapter);
							
							loadDataEndSuess();

						} catch (JSONException e) {
							e.printStackTrace();
							loadDataEndSuess();
						}
					}
				});
	}

	// 欠费记录查询
	private void getQianfeiData() {
		if (entry == null || entry.hmid == null) {
			qianfei_list.onRefreshComplete();
			return;
		}
		status = "2";
		HttpUtils http = new HttpUtils(3000);
		http.send(
				HttpRequest.HttpMethod.GET,
				Tmessage.ESTATE_HISTORY.replace("{hmid}", entry.hmid).replace(
						"{status}", status)
						+ "&t="+ System.currentTimeMillis(),
						new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						qianfei_list.onRefreshComplete();
						loadDataEnd();
						Toast.makeText(EstateHistoryActivity.this,
								"获取订单数据失败！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						qianfei_list.onRefreshComplete();
						try {
							// Same parse as the paid list, except that payerName is not read;
							// QianFeiAdapter hides the payer view.
							lishiList = new ArrayList<EstateLiShiEntry>();
							JSONObject obj = new JSONObject(
									responseInfo.result);
							JSONArray array = obj.getJSONArray("datas");
							for (int i = 0; i < array.length(); i++) {

								JSONObject obj2 = array.getJSONObject(i);
								datas = new EstateLiShiEntry();
								datas.area = obj2.getString("area");
								datas.cleaningFee = obj2
										.getString("cleaningFee");
								datas.endDate = obj2.getString("endDate");
								datas.getPayCompany = obj2
										.getString("getPayCompany");
								datas.realFee = obj2.getString("realFee");
								datas.rubbishFee = obj2.getString("rubbishFee");
								datas.safeFee = obj2.getString("safeFee");
								datas.startDate = obj2.getString("startDate");
								datas.userName = obj2.getString("userName");
								datas.wyFee = obj2.getString("wyFee");
								lishiList.add(datas);
							}
							
							qianAdapter = new QianFeiAdapter(EstateHistoryActivity.this,lishiList);
							qianfei_list.setAdapter(qianAdapter);
							loadDataEndSuess();

						} catch (JSONException e) {
							e.printStackTrace();
							loadDataEndSuess();
						}
					}
				});
	}

	// 获取用户首选的地址
	private void loadDataAddress() {
		HttpUtils http = new HttpUtils();
		// With an empty userID, the placeholder becomes empty and the request is still sent.
		http.send(HttpRequest.HttpMethod.GET,
				Tmessage.DEFAULT_ADDRESS.replace("{memberID}", userID)+"&t="+System.currentTimeMillis(),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(EstateHistoryActivity.this,
								"获取地址列表数据失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject objm = new JSONObject(
									responseInfo.result);
							// entry is replaced before parsing. If a key is missing, the catch
							// leaves this new entry with only the earlier fields set, and the
							// previous address is lost.
							entry = new PaymentAddressEntry();

							// Code 000002 only shows the server's message in a toast. Parsing
							// continues, so the response must still carry every key below or the
							// catch ends the method.
							if (objm.getString("code").equals("000002")) {
								Toast.makeText(EstateHistoryActivity.this,
										objm.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
							entry.UnitNo=objm.getString("UnitNo");
							entry.builde=objm.getString("builde");
							entry.code=objm.getString("code");
							entry.hmid=objm.getString("hmid");
							entry.houseNo=objm.getString("houseNo");
							entry.nickName=objm.getString("nickName");
							entry.wyName=objm.getString("wyName");
							entry.phone=objm.getString("phone");
							entry.xhid=objm.getString("xhid");
							entry.xqName =objm.getString("xqName");
							entry.xqid=objm.getString("xqid");
							entry.wyBranchcode=objm.getString("wyBranchcode");
							
							if (entry != null) {
								editAdressView.setVisibility(View.VISIBLE);
								// Example: nickName A, phone 123 and wyName W give "A    123 W".
								// Below, builde 3, UnitNo 2 and houseNo 501 give the community
								// name, three spaces, then 3楼/栋2单元501号.
								headinfo.setText(entry.nickName + "  " + "  "
										+ entry.phone + " " +entry.wyName);
								address.setText(entry.xqName + "   "
										+ entry.builde + "楼/栋" + entry.UnitNo
										+ "单元" + entry.houseNo + "号");

							}

							// Both queries start only once the address is known, because each URL
							// needs hmid.
							if (entry.hmid != null) {

								getHaveFinishedInfo();
								getQianfeiData();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadDataAddress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editAdressView:
			startActivity(new Intent(EstateHistoryActivity.this,
					HistoyAddressListActivity.class));
			break;
		case R.id.center_index_my:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.center_index_all:
			mViewPager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	/**
	 * Serves a fixed list of pre-inflated page views. The page view itself is the key object
	 * returned by instantiateItem, which is why isViewFromObject compares by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);

			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	// 已缴费用的适配器
	public class HaveFinishedAdapter extends BaseAdapter {

		private List<EstateLiShiEntry> lishiList;
		private Context context;

		public HaveFinishedAdapter(Context context,
				List<EstateLiShiEntry> lishiList) {
			this.lishiList = lishiList;
			this.context = context;
		}

		@Override
		public int getCount() {

			// A null list yields zero rows instead of throwing.
			return lishiList == null ? 0 : lishiList.size();
		}

		@Override
		public Object getItem(int position) {

			return lishiList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Row IDs are positions, so they are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rootView = convertView;
			VeiwHolder veiwholder;
			if (rootView == null) {

				rootView = LayoutInflater.from(context).inflate(
						R.layout.estate_history_listitem, null);

				veiwholder = new VeiwHolder();
				veiwholder.history_compass = (TextView) rootView
						.findViewById(R.id.history_compass);
				veiwholder.history_person = (TextView) rootView
						.findViewById(R.id.history_person);
				veiwholder.history_patDate = (TextView) rootView
						.findViewById(R.id.history_patDate);
				veiwholder.history_totalPrice = (TextView) rootView
						.findViewById(R.id.history_totalPrice);

				veiwholder.payMianji = (TextView) rootView
						.findViewById(R.id.payMianji);
				veiwholder.payUsername = (TextView) rootView
						.findViewById(R.id.payUsername);
				veiwholder.payBaojie = (TextView) rootView
						.findViewById(R.id.payBaojie);
				veiwholder.payZhian = (TextView) rootView
						.findViewById(R.id.payZhian);
				veiwholder.payLaji = (TextView) rootView
						.findViewById(R.id.payLaji);
				veiwholder.payWuye = (TextView) rootView
						.findViewById(R.id.payWuye);

				rootView.setTag(veiwholder);
			} else {
				veiwholder = (VeiwHolder) rootView.getTag();
			}

			EstateLiShiEntry unfinished = lishiList.get(position);

			veiwholder.history_compass.setText(unfinished.getPayCompany);
			veiwholder.history_person.setText(unfinished.payerName);
			// Example: startDate A and endDate B give 缴费账期：A——B. The fee fields below are shown as
			// raw strings with 元 appended.
			veiwholder.history_patDate.setText("缴费账期："
					+ unfinished.startDate + "——" + unfinished.endDate);
			veiwholder.history_totalPrice.setText("缴费金额：" + unfinished.realFee);
			veiwholder.payMianji.setText("房屋面积:" + unfinished.area + "㎡");
			veiwholder.payUsername.setText(unfinished.userName);
			veiwholder.payBaojie.setText(unfinished.cleaningFee + "元");
			veiwholder.payZhian.setText(unfinished.safeFee + "元");
			veiwholder.payLaji.setText(unfinished.rubbishFee + "元");
			veiwholder.payWuye.setText(unfinished.wyFee + "元");

			return rootView;
		}

		/**
		 * Cached child views of one row, stored in that row's tag.
		 */
		class VeiwHolder {
			TextView history_compass;
			TextView history_person;
			TextView history_patDate;
			TextView history_totalPrice;
			TextView payMianji;
			TextView payUsername;
			TextView payBaojie;
			TextView payZhian;
			TextView payLaji;
			TextView payWuye;
		}
	}

	// 当前欠费适配器
	public class QianFeiAdapter extends BaseAdapter {

		private List<EstateLiShiEntry> lishiList;
		private Context context;

		public QianFeiAdapter(Context context,
				List<EstateLiShiEntry> lishiList) {
			this.lishiList = lishiList;
			this.context = context;
		}

		@Override
		public int getCount() {

			return lishiList == null ? 0 : lishiList.size();
		}

		@Override
		public Object getItem(int position) {

			return lishiList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rootView = convertView;
			VeiwHolder veiwholder;
			if (rootView == null) {

				rootView = LayoutInflater
						.from(context)
						.inflate(R.layout.estate_history_listitem, null);

				veiwholder = new VeiwHolder();
				veiwholder.history_compass = (TextView) rootView
						.findViewById(R.id.history_compass);
				veiwholder.history_person = (TextView) rootView
						.findViewById(R.id.history_person);
				veiwholder.history_patDate = (TextView) rootView
						.findViewById(R.id.history_patDate);
				veiwholder.history_totalPrice = (TextView) rootView
						.findViewById(R.id.history_totalPrice);

				veiwholder.payMianji = (TextView) rootView
						.findViewById(R.id.payMianji);
				veiwholder.payUsername = (TextView) rootView
						.findViewById(R.id.payUsername);
				veiwholder.payBaojie = (TextView) rootView
						.findViewById(R.id.payBaojie);
				veiwholder.payZhian = (TextView) rootView
						.findViewById(R.id.payZhian);
				veiwholder.payLaji = (TextView) rootView
						.findViewById(R.id.payLaji);
				veiwholder.payWuye = (TextView) rootView
						.findViewById(R.id.payWuye);

				rootView.setTag(veiwholder);
			} else {
				veiwholder = (VeiwHolder) rootView.getTag();
			}

			EstateLiShiEntry unfinished = lishiList.get(position);

			veiwholder.history_compass.setText(unfinished.getPayCompany);
			// The payer view is hidden each time a row is bound, so rows recycled within this list
			// never show it.
			veiwholder.history_person.setVisibility(View.GONE);
			veiwholder.history_person.setVisibility(View.GONE);
			veiwholder.history_patDate.setText("缴费账期："
					+ unfinished.startDate + "——" + unfinished.endDate);
			veiwholder.history_totalPrice.setText("缴费金额：" + unfinished.realFee);
			veiwholder.payMianji.setText("房屋面积:" + unfinished.area + "㎡");
			veiwholder.payUsername.setText(unfinished.userName);
			veiwholder.payBaojie.setText(unfinished.cleaningFee + "元");
			veiwholder.payZhian.setText(unfinished.safeFee + "元");
			veiwholder.payLaji.setText(unfinished.rubbishFee + "元");
			veiwholder.payWuye.setText(unfinished.wyFee + "元");

			return rootView;
		}

		class VeiwHolder {
			TextView history_compass;
			TextView history_person;
			TextView history_patDate;
			TextView history_totalPrice;
			TextView payMianji;
			TextView payUsername;
			TextView payBaojie;
			TextView payZhian;
			TextView payLaji;
			TextView payWuye;
		}
	}

}
