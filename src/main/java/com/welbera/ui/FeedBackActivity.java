/*
 * Shows a server-supplied list of feedback categories and opens the matching repair list when the
 * user taps one of the rows. onCreate starts a worker thread that checks the network, downloads
 * JSON from Tmessage.REQUEST, parses it into mList and posts one of three codes to mHandler. The
 * handler runs on the main thread and either shows a toast for a failure or binds mList to the
 * ListView. Tapping one of the first three rows sends a logged-in user to RepairListActivity with
 * the matching entry, and sends a user with no saved login to LoginActivity while closing this
 * screen.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welbera.entry.RepairDatasEntry;
import com.welbera.entry.RepairListEntry;
import com.welbera.entry.UserData;
import com.welbera.repair.activity.RepairListActivity;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.UsefulUtils;
import com.welbera.widget.RepairServerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 问题反馈
 */
public class FeedBackActivity extends Activity {

	private ListView mListView;

	/**
	 * Shared between threads: the worker fills it (both inside parseRepairServerJson and again
	 * from the returned entry), and the main thread reads it once SUCCESS arrives. A row position
	 * is used directly as an index into it.
	 */
	private List<RepairDatasEntry> mList;

	private RepairListEntry repairEntry;

	/**
	 * Values of msg.what, sent by the worker thread and matched by the switch in mHandler.
	 */
	private final int NET_ERROR = 0;
	private final int RESP_ERROR = 1;
	private final int SUCCESS = 2;
	private UserData user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_question_layout);
		SuperTitleBar bar = new SuperTitleBar(this);
		bar.setTitle("问题反馈");

		mListView = (ListView) findViewById(R.id.repair_question_listview);

		// A null result means no saved login, and that decides where a row tap leads.
		user = AppSharePreferencesUtil.getUserInfo(FeedBackActivity.this, false);//用户信息

		// A transparent selector means a pressed row shows no highlight.
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The network call runs off the main thread, and results come back through mHandler
		// because the views may only be touched on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (UsefulUtils.isNetAvailable(FeedBackActivity.this)) {
					String jsonStr = UsefulUtils
							.getStringFromUrl(Tmessage.REQUEST);
					// An empty or all-whitespace body is reported as a server failure and is never
					// parsed.
					if ((jsonStr.trim()).equals("")) {
						mHandler.sendEmptyMessage(RESP_ERROR);
					} else {
						repairEntry = parseRepairServerJson(jsonStr);
						mList = repairEntry.getDatas();
						mHandler.sendEmptyMessage(SUCCESS);
					}
				} else {
					mHandler.sendEmptyMessage(NET_ERROR);
				}
			}
		}).start();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Only positions 0, 1 and 2 are handled, so a tap on a fourth or later row does
				// nothing. Each case is the same apart from its index: for example, case 2 passes
				// mList.get(2).
				switch (position) {
				case 0:
					if (user == null) {
						Intent intent1 = new Intent(FeedBackActivity.this,
								LoginActivity.class);
						startActivity(intent1);
						// Finishing removes this screen from the back stack, so pressing Back from
						// login does not return here.
						finish();
					} else {
						Intent intent = new Intent(FeedBackActivity.this,
								RepairListActivity.class);
						intent.putExtra("repair", mList.get(position));
						startActivity(intent);
					}

					break;
				case 1:
					if (user == null) {
						Intent intent1 = new Intent(FeedBackActivity.this,
								LoginActivity.class);
						startActivity(intent1);
						finish();
					} else {
						Intent intent2 = new Intent(FeedBackActivity.this,
								RepairListActivity.class);
						intent2.putExtra("repair", mList.get(position));
						startActivity(intent2);
					}
					break;
				case 2:
					if (user == null) {
						Intent intent1 = new Intent(FeedBackActivity.this,
								LoginActivity.class);
						startActivity(intent1);
						finish();
					} else {
						Intent intent3 = new Intent(FeedBackActivity.this,
								RepairListActivity.class);
						intent3.putExtra("repair", mList.get(position));
						startActivity(intent3);
					}
					break;
				}
			}
		});
	}

	private Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_ERROR:
				Toast.makeText(FeedBackActivity.this, "网络无法连接，请检查网络设置！",
						Toast.LENGTH_LONG).show();
				break;
			case RESP_ERROR:
				Toast.makeText(FeedBackActivity.this, "服务器响应失败！",
						Toast.LENGTH_LONG).show();
				break;
			// The adapter is created only here, so the list stays empty until a successful
			// download.
			case SUCCESS:
				RepairServerAdapter server = new RepairServerAdapter(
						FeedBackActivity.this, mList);
				mListView.setAdapter(server);
				break;
			}
		};
	};
	/**
	 * 解析服务器端返回的list
	 * 
	 * @param strResult
	 * @return RepairListEntry
	 */
	private RepairListEntry parseRepairServerJson(String strResult) {

		// Builds a new entry and a new list. Each element of "datas" must carry name, url, value
		// and classification. If any key is missing, the JSONException is printed and the entry is
		// returned without setDatas having run.
		RepairListEntry mRepairEntry = null;
		try {
			mRepairEntry = new RepairListEntry();
			// This overwrites the shared mList field itself, not just a local list.
			mList = new ArrayList<RepairDatasEntry>();
			JSONObject object = new JSONObject(strResult);
			
			String message = object.getString("message");//错误信息
			String success = object.getString("success");//状态
			mRepairEntry.setSuccess(success);
			mRepairEntry.setMessage(message);
			
			JSONArray infoArray = object.getJSONArray("datas");

			for (int i = 0; i < infoArray.length(); i++) {
				RepairDatasEntry datasEntry = new RepairDatasEntry();
				JSONObject infoObj = infoArray.getJSONObject(i);
				String name = infoObj.getString("name");
				String url = infoObj.getString("url");
				String value = infoObj.getString("value");
				String classification = infoObj.getString("classification");
				datasEntry.setName(name);
				datasEntry.setUrl(url);
				datasEntry.setValue(value);
				datasEntry.setClassification(classification);
				mList.add(datasEntry);
			}

			mRepairEntry.setDatas(mList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mRepairEntry;
	}

}
