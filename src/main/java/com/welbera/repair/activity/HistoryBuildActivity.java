/*
 * Shows the signed-in user's billing history in a pull-to-refresh list, loading it once on start
 * and again on each pull. loadDataList fetches the records for the stored user id, parses each
 * into a HistoryBuildEntry and installs a new adapter over the new list. The adapter binds three
 * fields of each entry to a row.
 */
package com.welbera.repair.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welbera.entry.HistoryBuildEntry;
import com.welbera.system.Tmessage;
import com.welbera.ui.R;
import com.welbera.ui.SuperTitleBar;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.view.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryBuildActivity extends Activity 
{
	/**
	 * Bound by ViewUtils.inject in onCreate, so it stays null until that call.
	 */
	@ViewInject(R.id.history_building_listview)
	private PullListView mListView;
	/**
	 * Overwritten in onCreate with the stored user's uid, which is turned into a string by
	 * concatenation.
	 */
	private String userID = "123";

	private HistoryBuildAdapter mAdapter;
	private List<HistoryBuildEntry> historyList = new ArrayList<HistoryBuildEntry>();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_building_layout);
		// Must run after setContentView so the annotated list view can be found in the layout.
		ViewUtils.inject(this);
		SuperTitleBar superTitleBar = new SuperTitleBar(this);
		superTitleBar.setTitle("历史账单");
		userID = AppSharePreferencesUtil.getUserInfo(this, false).getUid() + "";		
		// Starting the load before initView works because the response callback runs only after
		// onCreate has returned.
		loadDataList();
		initView();
	}

	private void initView() 
	{
		mListView.setonRefreshListener(new PullListView.OnRefreshListener() 
		{
			@Override
			public void onRefresh() 
			{
				loadDataList();
			}
		});
	}

	private void loadDataList() 
	{
		HttpUtils httpUtil = new HttpUtils();
		// Appending the current millis makes every refresh a distinct URL; the & requires the
		// template to already contain a query string.
		httpUtil.send(HttpMethod.GET, Tmessage.HISTORY_BUILDING.replace("{memberID}", userID) + "&t="+ System.currentTimeMillis(),
						new RequestCallBack<String>() 
		{
							@Override
							public void onFailure(HttpException exception, String msg) 
							{
								// Both callbacks end the pull indicator first, so a failed or
								// malformed response still stops the refresh animation.
								mListView.onRefreshComplete();
								Toast.makeText(HistoryBuildActivity.this, "获取账户记录失败!", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) 
							{
								try 
								{
									mListView.onRefreshComplete();
									JSONObject object = new JSONObject(responseInfo.result);
									String codeString = object.getString("code");
									if("000000".equals(codeString))
									{
										// Each success builds a new list and a new adapter rather
										// than appending, so a refresh replaces every row; any
										// code other than 000000 keeps the old rows and shows a
										// toast.
										historyList = new ArrayList<HistoryBuildEntry>();
										JSONArray array = object.getJSONArray("datas");
										for (int i = 0; i < array.length(); i++) 
										{
											JSONObject objm = array.getJSONObject(i);
											HistoryBuildEntry entry = new HistoryBuildEntry();
											entry.AccountTime = objm.getString("AccountTime");
											entry.JFmoney = objm.getString("JFmoney");
											entry.payTime = objm.getString("payTime");
											historyList.add(entry);
										}
										mAdapter = new HistoryBuildAdapter(HistoryBuildActivity.this, historyList);
										mListView.setAdapter(mAdapter);
									}
									else
									{
										Toast.makeText(HistoryBuildActivity.this, "获取账户记录失败!", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) 
								{
									e.printStackTrace();
								}
							}
						});
	}

	public class HistoryBuildAdapter extends BaseAdapter 
	{
		private List<HistoryBuildEntry> bills;// 数据集合
		private Context context;

		public HistoryBuildAdapter(Context context,List<HistoryBuildEntry> bills) 
		{
			this.bills = bills;
			this.context = context;
		}

		@Override
		public int getCount() 
		{
			// No null check is needed: the only list passed in is the one built in loadDataList.
			return bills.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return bills.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			VeiwHolder veiwholder;
			if (convertView == null) 
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.history_building_item, null);
				veiwholder = new VeiwHolder();
				veiwholder.userInfo = (TextView) convertView.findViewById(R.id.history_item_user);
				veiwholder.userTime = (TextView) convertView.findViewById(R.id.history_item_time);
				veiwholder.userMoney = (TextView) convertView.findViewById(R.id.history_item_money);
				convertView.setTag(veiwholder);
			} else 
			{
				veiwholder = (VeiwHolder) convertView.getTag();
			}
			HistoryBuildEntry entry = bills.get(position);
			// The row's userInfo view shows AccountTime, and userTime shows payTime.
			veiwholder.userInfo.setText(entry.AccountTime);
			veiwholder.userTime.setText(entry.payTime);
			// The amount is shown exactly as the server sent it, prefixed with the character
			// escaped as U+FFE5.
			veiwholder.userMoney.setText("\uffe5" + entry.JFmoney);
			return convertView;
		}

		class VeiwHolder 
		{
			TextView userInfo;
			TextView userTime;
			TextView userMoney;
		}
	}
}
