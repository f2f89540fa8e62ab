/*
 * Entry screen of the repair service, listing repair categories loaded from the server. A worker
 * thread checks connectivity, fetches Tmessage.BAOXIU as text and parses it with
 * parseRepairServerJson into mList. It then posts one of three codes to mHandler. On the main
 * thread, mHandler either shows an error toast or binds a RepairServerAdapter over mList. Tapping
 * one of the first four rows opens RepairListActivity with the matching RepairDatasEntry when a
 * user is stored. Otherwise the tap opens the login screen and closes this one.
 */
package com.welbera.repair.activity;

import android.annotation.SuppressLint;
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
import com.welbera.system.Tmessage;
import com.welbera.ui.LoginActivity;
import com.welbera.ui.R;
import com.welbera.ui.SuperTitleBar;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.UsefulUtils;
import com.welbera.widget.RepairServerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报修服务界面顶块
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class RepairServerActivity extends Activity {

	/**
	 * Parsed reply, assigned on the worker thread.
	 */
	private RepairListEntry repairEntry;
	private ListView mListView;

	/**
	 * Written by the worker thread during parsing; read by mHandler after SUCCESS and by the click
	 * listener, which indexes it by row position.
	 */
	private List<RepairDatasEntry> mList;
	/**
	 * Values of Message.what that the worker thread sends to mHandler.
	 */
	private final int NET_ERROR = 0x00;
	private final int RESP_ERROR = 0x01;
	private final int SUCCESS = 0x02;
	/**
	 * Read once in onCreate; a null value makes every handled row click go to the login screen
	 * instead.
	 */
	private UserData user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.repair_question_layout);
		// 报修服务
		SuperTitleBar titleBar = new SuperTitleBar(this);
		titleBar.setTitle("维修服务");
		// 判断是否登陆
		user = AppSharePreferencesUtil.getUserInfo(this, false);

		// 加载网络数据，解析数据
			mListView = (ListView) this.findViewById(R.id.repair_question_listview);
			// A transparent selector, so pressed rows show no highlight.
			mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Network access and parsing run off the main thread; results reach the views only through
		// mHandler, because views must be touched on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (UsefulUtils.isNetAvailable(RepairServerActivity.this)) {
					String jsonStr = UsefulUtils
							.getStringFromUrl(Tmessage.BAOXIU);
					// A blank or whitespace-only reply is reported as a server failure rather than
					// parsed.
					if (jsonStr.trim().equals("")) {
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only positions 0 to 3 react; each case does the same thing with
				// mList.get(position), and any other row does nothing.
				switch (position) {
				case 0:
					if (user == null) {
						Intent intent = new Intent(RepairServerActivity.this,
								LoginActivity.class);
						startActivity(intent);
						// finish removes this screen from the back stack, so going back from the
						// login screen does not return here.
						finish();
					} else {
						Intent repairQuestionIntent = new Intent(
								RepairServerActivity.this,
								RepairListActivity.class);
						repairQuestionIntent.putExtra("repair",
								mList.get(position));
						startActivity(repairQuestionIntent);
					}
					break;
				case 1:
					if (user == null) {
						Intent intent = new Intent(RepairServerActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent repairQuestionIntent = new Intent(
								RepairServerActivity.this,
								RepairListActivity.class);
						repairQuestionIntent.putExtra("repair",
								mList.get(position));
						startActivity(repairQuestionIntent);
					}

					break;
				case 2:
					if (user == null) {
						Intent intent = new Intent(RepairServerActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent repairQuestionIntent = new Intent(
								RepairServerActivity.this,
								RepairListActivity.class);
						repairQuestionIntent.putExtra("repair",
								mList.get(position));
						startActivity(repairQuestionIntent);
					}

					break;
				case 3:
					if (user == null) {
						Intent intent = new Intent(RepairServerActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent repairQuestionIntent = new Intent(
								RepairServerActivity.this,
								RepairListActivity.class);
						repairQuestionIntent.putExtra("repair",
								mList.get(position));
						startActivity(repairQuestionIntent);
					}
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * json解析
	 */
	private RepairListEntry parseRepairServerJson(String strResult) {
		RepairListEntry repair = null;
		try {
			repair = new RepairListEntry();
			// Replaces mList with a fresh list that is also stored in the returned entry, so
			// getDatas hands back this same list.
			mList = new ArrayList<RepairDatasEntry>();
			JSONObject object = new JSONObject(strResult);
			// All keys are required; on a JSONException the entry is still returned, setDatas is
			// skipped, and mList keeps whatever records were parsed before the error.
			String success = object.getString("success");
			String message = object.getString("message");
			repair.setSuccess(success);
			repair.setMessage(message);
			JSONArray infoArray = object.getJSONArray("datas");
			for (int i = 0; i < infoArray.length(); i++) {
				RepairDatasEntry datas = new RepairDatasEntry();
				JSONObject infoObj = infoArray.getJSONObject(i);
				String name = infoObj.getString("name");
				String value = infoObj.getString("value");
				String url = infoObj.getString("url");
				String classification = infoObj.getString("classification");

				datas.setName(name);
				datas.setValue(value);
				datas.setUrl(url);
				datas.setClassification(classification);
				mList.add(datas);
			}
			repair.setDatas(mList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return repair;
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * main thread's looper and may update the list view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_ERROR:
				Toast.makeText(RepairServerActivity.this, "网络无法连接，请检查网络设置！",
						Toast.LENGTH_LONG).show();
				break;
			case RESP_ERROR:
				Toast.makeText(RepairServerActivity.this, "服务器响应失败！",
						Toast.LENGTH_LONG).show();
				break;
			// Builds the adapter over mList, which the worker thread assigned before sending this
			// code.
			case SUCCESS:
				RepairServerAdapter adapter = new RepairServerAdapter(
						RepairServerActivity.this, mList);
				mListView.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
	};

}
