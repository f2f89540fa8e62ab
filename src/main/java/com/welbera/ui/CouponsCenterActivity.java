/*
 * Shows a pull-to-refresh list of coupons fetched from the server and lets the user claim one.
 * onCreate wires the views and starts a fetch, and onResume, the retry button and the pull gesture
 * each start another. Each successful fetch parses the JSON "datas" array into a fresh list and
 * replaces the list adapter, while the loading overlay moves between its spinning, error and
 * hidden states. The inner adapter binds each coupon row. A tap on a row's claim view either opens
 * the login screen or requests that coupon by its pcid, then opens GetCouponsActivity with ids
 * taken from the reply.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.CouponsEntry;
import com.welbera.entry.GetCouponsEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.view.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsCenterActivity extends Activity {

	/**
	 * Replaced by a new list on each successful fetch, and the new adapter is built on that same
	 * list.
	 */
	private List<CouponsEntry> couponsList;
	private PullListView mListView;
	private CouponsCenterAdapter adapter;
	/**
	 * Overlay holding the spinner, message text, error image and retry button; it stays visible
	 * until a fetch succeeds.
	 */
	private View loaddata;
	private ImageView progressBar1;
	private TextView message;
	private Button referdata;
	private ImageView img_error;
	/**
	 * Frame animation taken from progressBar1's background in initView; loadDataView starts it and
	 * either end state stops it.
	 */
	private AnimationDrawable _animaition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupons_list_layout);
		SuperTitleBar title = new SuperTitleBar(this);
		title.setTitle("领劵中心");
		initView();
		// onResume runs right after onCreate, so a first launch sends this request twice.
		getCouponsData();

	}

	private void initView() {
		loaddata = findViewById(R.id.loaddata);
		img_error = (ImageView) findViewById(R.id.img_error);
		// The error image stays hidden until a fetch fails and loadDataEnd shows it.
		img_error.setVisibility(View.GONE);
		progressBar1 = (ImageView) findViewById(R.id.progressBar1);
		message = (TextView) findViewById(R.id.message);
		referdata = (Button) findViewById(R.id.referdata);
		referdata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay is reset to its loading state first, because loadDataEnd left it
				// showing the error image and retry button.
				loadDataView();
				getCouponsData();
			}
		});

		// The cast requires the layout to give progressBar1 an AnimationDrawable background; any
		// other drawable throws ClassCastException here.
		_animaition = (AnimationDrawable) progressBar1.getBackground();
		mListView = (PullListView) findViewById(R.id.coupons_listview);
		// A pull refetches without showing the overlay; onRefreshComplete in onSuccess resets the
		// pull header.
		mListView.setonRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getCouponsData();
			}
		});
	}

	/**
	 * 显示加载中界面
	 */
	private void loadDataView() {
		loaddata.setVisibility(View.VISIBLE);
		_animaition.start();
		progressBar1.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data));
		referdata.setVisibility(View.GONE);
	}

	/**
	 * Failure state: the overlay stays visible with the error image, error text and retry button,
	 * and the spinner is hidden.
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
	 * Success state hides the whole overlay, which also hides the spinner and error views inside
	 * it.
	 */
	private void loadDataEndSuess() {
		loaddata.setVisibility(View.GONE);
		if (_animaition.isRunning()) {
			_animaition.stop();
		}
	}

	private void getCouponsData() {
		// A new HttpUtils with a 3000 ms timeout is created for every fetch.
		HttpUtils http = new HttpUtils(3000);
		http.send(HttpRequest.HttpMethod.GET, Tmessage.GETAllCOUPONS,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadDataEnd();
						Toast.makeText(CouponsCenterActivity.this, "加载失败！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Called before parsing, so the pull header resets even when the JSON
						// turns out to be malformed.
						mListView.onRefreshComplete();
						try {
							couponsList = new ArrayList<CouponsEntry>();
							JSONObject object = new JSONObject(arg0.result);
							JSONArray infoArray = object
									.getJSONArray("datas");
							// A missing key or wrong type in any element throws JSONException and
							// abandons the whole list, leaving the previous adapter on screen.
							for (int i = 0; i < infoArray.length(); i++) {
								JSONObject infoObj = infoArray
										.getJSONObject(i);
								CouponsEntry entry = new CouponsEntry();
								String endTime = infoObj
										.getString("endTime");
								// haveGeted feeds both the row's progress bar and its percentage
								// label, e.g. 40 sets progress 40 and label text ending in 40%.
								int haveGeted = infoObj
										.getInt("haveGeted");
								String pcid = infoObj
										.getString("pcid");
								String photo = infoObj
										.getString("photo");
								String startMoney = infoObj
										.getString("startMoney");
								String startTime = infoObj
										.getString("startTime");
								String userScope = infoObj
										.getString("userScope");
								String yhName = infoObj
										.getString("yhName");
								String ysMoney = infoObj
										.getString("ysMoney");
								entry.setEndTime(endTime);
								entry.setHaveGeted(haveGeted);
								entry.setPcid(pcid);
								entry.setStartMoney(startMoney);
								entry.setPhoto(photo);
								entry.setStartTime(startTime);
								entry.setYhName(yhName);
								entry.setYsMoney(ysMoney);
								entry.setUserScope(userScope);
								couponsList.add(entry);
							}
							// The adapter is rebuilt rather than updated, so every row is bound
							// again from the new list.
							adapter = new CouponsCenterAdapter(
									CouponsCenterActivity.this, couponsList);
							mListView.setAdapter(adapter);
							loadDataEndSuess();
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed reply still hides the overlay, so the user sees the
							// earlier list or an empty one and no error state.
							loadDataEndSuess();
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches each time the screen returns to the front, e.g. after the login or claim
		// screens, so the haveGeted figures are reloaded.
		getCouponsData();
	}

	/**
	 * Binds coupon rows and runs the claim flow. memberId and yhclid carry values from a tap into
	 * receiveCoupons, and did, yhLevel, goodsId, startSendPrice and pic hold the latest claim
	 * reply.
	 */
	public class CouponsCenterAdapter extends BaseAdapter {
		private List<CouponsEntry> couponsList;
		private Context context;
		/**
		 * Fixed value substituted for {location} in the claim URL.
		 */
		private String location = "123,123";
		private String yhclid;
		private String memberId;
		String did = null;
		int yhLevel;
		String goodsId = null;
		String startSendPrice = null;
		String pic = null;

		/**
		 * Gets one entry appended for every claim reply whose code matches in receiveCoupons.
		 */
		List<GetCouponsEntry> getcList = new ArrayList<GetCouponsEntry>();

		public CouponsCenterAdapter(Context context,
				List<CouponsEntry> couponsList) {
			this.couponsList = couponsList;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows instead of throwing.
			return couponsList == null ? 0 : couponsList.size();
		}

		@Override
		public Object getItem(int position) {
			return couponsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VeiwHolder veiwholder;
			if (convertView == null) {
				// View holder pattern: the lookups below run only when a row is first inflated,
				// and recycled rows fetch their holder from the tag. With a null parent, the
				// root's XML layout params are not applied.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.coupons_item_layout, null);
				veiwholder = new VeiwHolder();
				veiwholder.couponsTitle = (TextView) convertView
						.findViewById(R.id.coupons_item_title);
				veiwholder.couponsNumber = (ProgressBar) convertView
						.findViewById(R.id.pb_progressbar);
				veiwholder.pb_progressbartext = (TextView) convertView
						.findViewById(R.id.pb_progressbartext);
				veiwholder.couponsImage = (ImageView) convertView
						.findViewById(R.id.coupons_item_image);
				veiwholder.couponsPrice = (TextView) convertView
						.findViewById(R.id.coupons_item_money);
				veiwholder.couponsCondition = (TextView) convertView
						.findViewById(R.id.coupons_item_keyong);
				veiwholder.couponsInfo = (TextView) convertView
						.findViewById(R.id.coupons_item_information);
				veiwholder.couponsStartTime = (TextView) convertView
						.findViewById(R.id.coupons_item_starttime);
				veiwholder.couponsEndTime = (TextView) convertView
						.findViewById(R.id.coupons_item_endtime);
				veiwholder.couponsGet = (TextView) convertView
						.findViewById(R.id.coupons_item_);
				convertView.setTag(veiwholder);
			} else {
				veiwholder = (VeiwHolder) convertView.getTag();
			}
			// final so the listener below captures this row's coupon; the listener is replaced on
			// every bind, so a recycled view claims the coupon it currently shows.
			final CouponsEntry coupons = couponsList.get(position);
			veiwholder.couponsTitle.setText(coupons.getYhName());
			veiwholder.couponsNumber.setProgress(coupons.getHaveGeted());
			veiwholder.pb_progressbartext.setText("已领取"
					+ coupons.getHaveGeted() + "%");
			veiwholder.couponsPrice.setText(coupons.getYsMoney());
			veiwholder.couponsCondition.setText("满" + coupons.getStartMoney()
					+ "可用");
			veiwholder.couponsStartTime.setText(coupons.getStartTime() + "--");
			veiwholder.couponsEndTime.setText(coupons.getEndTime());
			veiwholder.couponsInfo.setText(coupons.getUserScope());
			// The saved user is read on every bind; memberId is an adapter field, so once set it
			// keeps its value even if a later read returns null.
			UserData user = AppSharePreferencesUtil.getUserInfo(context, false);
			if (user != null) {
				memberId = user.getUid() + "";
			}
			veiwholder.couponsGet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null or empty memberId means no saved user has been read yet, so the tap
					// leads to LoginActivity instead of claiming.
					if (memberId == null || memberId.equals("")) {
						Toast.makeText(CouponsCenterAdapter.this.context,
								"暂未登录，请先登录！", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(
								CouponsCenterAdapter.this.context,
								LoginActivity.class);
						CouponsCenterActivity.this.startActivity(intent);
					} else {
						// receiveCoupons reads the coupon id from this field, so it must be set
						// before the call.
						yhclid = coupons.getPcid();
						receiveCoupons();
					}
				}
			});
			return convertView;
		}

		/**
		 * 领取优惠券
		 */
		private void receiveCoupons() {
			// Placeholders in the URL are replaced with memberId, yhclid and location, and the
			// appended timestamp makes each request URL differ.
			HttpUtils http = new HttpUtils(3000);
			http.send(
					HttpRequest.HttpMethod.GET,
					Tmessage.GET_COUPONS.replace("{memberId}", memberId)
							.replace("{yhclid}", yhclid)
							.replace("{location}", location)
							+ "&t="
							+ System.currentTimeMillis(),
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject object = new JSONObject(arg0.result);
								String code = object
										.getString("code");
								String message = object
										.getString("message");
								// Only a code equal to this literal reads datas and opens
								// GetCouponsActivity; any other code shows the server's message.
								if (code.equals("000000")) {
									JSONObject jsonObj = object
											.getJSONObject("datas");
									GetCouponsEntry entry = new GetCouponsEntry();
									did = jsonObj
											.getString("did");
									yhLevel = jsonObj
											.getInt("yhLevel");
									// goodsId and pic are read only when yhLevel is 1; for other
									// levels they keep whatever an earlier claim left, or null.
									if (yhLevel == 1) {
										goodsId = jsonObj
												.getString("goodsId");
										pic = jsonObj
												.getString("pic");
									}
									startSendPrice = jsonObj
											.getString("startSendPrice");
									entry.did = did;
									entry.goodsId = goodsId;
									entry.pic = pic;
									entry.yhLevel = yhLevel;
									entry.startSendPrice = startSendPrice;
									getcList.add(entry);
									// The extras repeat the values just stored in the entry, with
									// yhLevel passed as an int.
									Intent intent = new Intent(context,
											GetCouponsActivity.class);
									intent.putExtra("did", did);
									intent.putExtra("goodsId", goodsId);
									intent.putExtra("yhLevel", yhLevel);
									intent.putExtra("startSendPrice",
											startSendPrice);
									intent.putExtra("pic", pic);
									CouponsCenterActivity.this
											.startActivity(intent);
								} else {
									Toast.makeText(context, message,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}

		/**
		 * Holds one row's view references, stored as the row's tag by getView.
		 */
		class VeiwHolder {
			TextView couponsTitle;
			ImageView couponsImage;
			ProgressBar couponsNumber;
			TextView pb_progressbartext;
			TextView couponsPrice;
			TextView couponsCondition;
			TextView couponsInfo;
			TextView couponsStartTime;
			TextView couponsEndTime;
			TextView couponsGet;
		}
	}

}
