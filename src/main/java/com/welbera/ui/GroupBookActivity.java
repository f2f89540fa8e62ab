/*
 * Shows a pull-to-refresh list of group-buy goods that it fetches as JSON, and opens
 * GroupDetailActivity with the chosen GroupBookEntry when a row is tapped or when the adapter
 * calls back through click(). onCreate reads the stored user id, wires the views, then starts the
 * first fetch, and pull-to-refresh repeats the same fetch. The list field is shared by the fetch
 * callback and both click paths. It stays null until a response parses in full, and each later
 * success replaces it along with a new adapter.
 */
package com.welbera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.GroupBookEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.NetWorkUtil;
import com.welbera.view.PullListView;
import com.welbera.widget.SpecialGoodsAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class GroupBookActivity extends Activity implements SpecialGoodsAdapter.Callback{
	private PullListView mListView;
	private SpecialGoodsAdapter adapter;
	private List<GroupBookEntry> list;
	/**
	 * Stays empty when no stored user info is found; the row-click handler treats null or empty as
	 * not logged in.
	 */
	private String userID = "";
	private TextView mtitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_building_layout);
		UserData userData = AppSharePreferencesUtil.getUserInfo(this, false);
		if (userData!=null) {
			userID = String.valueOf(userData.getUid());
		}
		initView();
		// Runs after initView so the refresh listener and list view exist before the first
		// response arrives.
		getGropBookData();
	}
	
	private void initView() {
		mListView = (PullListView) findViewById(R.id.history_building_listview);
		mtitle = (TextView) findViewById(R.id.history_title);
		mtitle.setText("精美商品疯狂抢购中，再不抢就没了");
		mtitle.setTextColor(R.color.mFont_black);
		ImageView goBack = (ImageView) findViewById(R.id.gouback);
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupBookActivity.this.finish();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (userID == null||userID.equals("")) {
					Toast.makeText(GroupBookActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
				}
				Intent intent = new Intent(GroupBookActivity.this, GroupDetailActivity.class);
				// the list view has a header row, so positions are offset by one
				intent.putExtra("groupbook", list.get(position-1));
				startActivity(intent);
			}
		});
		
		mListView.setonRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getGropBookData();
			}
		});
	}
	
	
	/**
	 * When no network is connected, no request is sent and nothing is shown.
	 */
	private void getGropBookData() {
		if (NetWorkUtil.isNetworkConnected(GroupBookActivity.this)) {
			// The 3000 passed to the xUtils HttpUtils constructor is the connection timeout in
			// milliseconds.
			HttpUtils http = new HttpUtils(3000);
			http.send(HttpRequest.HttpMethod.GET, Tmessage.GROUP_BOOK, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception, String msg) {
							// Ends the pull indicator before the toast so a failed request does
							// not leave the list in the refreshing state.
							mListView.onRefreshComplete();
							Toast.makeText(GroupBookActivity.this, "未获取到数据！", Toast.LENGTH_SHORT).show();
						}
    
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Called before parsing, so the indicator resets even when the catch
							// blocks below swallow a malformed response.
							mListView.onRefreshComplete();
							try {
								// Each response replaces the list rather than appending to it, so
								// a refresh shows only the latest data. It is built apart and kept
								// only once whole, so a response that fails to parse leaves the
								// list that the rows show.
								List<GroupBookEntry> items = new ArrayList<GroupBookEntry>();
								JSONObject jsonObj = new JSONObject(responseInfo.result);
								// Expects a top-level object holding a "datas" array; if the key
								// is missing, the JSONException skips the list swap and the old
								// rows stay.
								JSONArray dataArray = jsonObj.getJSONArray("datas");
								for (int i = 0; i < dataArray.length(); i++) {
									GroupBookEntry entry = new GroupBookEntry();
									JSONObject dataObj = dataArray.getJSONObject(i);
									// Every field is read with getString, so one missing key in
									// any item abandons the whole response, not just that item.
									String cpid = dataObj.getString("cpid");
									String cpname = dataObj.getString("cpname");
									String cppicture = dataObj.getString("cppicture");
									String detailsDes = dataObj.getString("detailsDes");
									String marketPrice = dataObj.getString("marketPrice");
									String nowCount = dataObj.getString("nowCount");
									String stopTime = dataObj.getString("stopTime");
									String topLimit = dataObj.getString("topLimit");
									String unitPirce = dataObj.getString("unitPirce");
									
									// stopTime must match "yyyy-MM-dd HH:mm:ss"; it is read in the
									// device's default time zone and stored as epoch milliseconds,
									// and a mismatch throws ParseException, which drops the
									// response.
									SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									Date d = simpleFormat.parse(stopTime);
									Long timeDate = d.getTime();
									
									entry.setCpid(cpid);
									entry.setCpname(cpname);
									entry.setCppicture(cppicture);
									entry.setDetailsDes(detailsDes);
									entry.setMarketPrice(marketPrice);
									entry.setNowCount(nowCount);
									entry.setStopTime(timeDate);
									entry.setTopLimit(topLimit);
									entry.setUnitPirce(unitPirce);
									items.add(entry);
								}
								list = items;
								// A fresh adapter is built on each success so it holds the new
								// list; passing this activity as the callback routes the adapter's
								// view clicks to click().
								adapter = new SpecialGoodsAdapter(GroupBookActivity.this, list,GroupBookActivity.this);
								mListView.setAdapter(adapter);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	
	@Override
	public void click(View view) {
		Intent intent = new Intent(GroupBookActivity.this, GroupDetailActivity.class);
		intent.putExtra("groupbook", list.get((Integer)view.getTag()));
		startActivity(intent);
	}
}
