/*
 * Shows the current user's repair records for one repair category, picked on the previous screen,
 * in a pull-to-refresh list. onCreate reads the RepairDatasEntry passed under "repair". Its
 * classification and value become query parameters, and its name becomes the title. onCreate then
 * resolves the member id and calls getRepairListData, which parses the JSON reply into mList and
 * binds a RepairListAdapter over it. Tapping a row opens RepairDetailActivity with that record.
 * The add button forwards the same classification and baseType to PublishProcessActivity.
 */
package com.welbera.repair.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.RepairDatasEntry;
import com.welbera.entry.RepairServerEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.ui.R;
import com.welbera.ui.RepairDetailActivity;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.NetWorkUtil;
import com.welbera.view.PullListView;
import com.welbera.widget.RepairListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户维修历史记录
 * 
 */
public class RepairListActivity extends Activity {

	private RepairListAdapter mAdapter;
	private List<RepairServerEntry> mList;
	public static final int SET_NEWSLIST = 0x0;
	private PullListView mListView;
	private TextView mTitleText;
	/**
	 * 标题
	 */
	private String title;
	private ImageView mImageBack;
	private Button addNewButton;
	private String text;
	/**
	 * 维修内容
	 * 
	 */
	private RepairDatasEntry entry;
	private String classification;
	private String baseType;

	/**
	 * Member id put into the request URL; onCreate overwrites it with the stored user's uid when a
	 * user is found, otherwise this initial value is sent.
	 */
	private String memberId = "123";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.repair_list_layout);
		mTitleText=(TextView) findViewById(R.id.textView1);

		mList = new ArrayList<RepairServerEntry>();
		// 初始化组件
		initView();
		// 获取传输数据
		Intent intent = getIntent();
		// Requires the launching intent to carry extras with a RepairDatasEntry under "repair", as
		// RepairServerActivity supplies; the three values read from it must exist before
		// getRepairListData builds the URL.
		entry = (RepairDatasEntry) intent.getExtras().get("repair");
		// 获取两个参数
		classification = entry.getClassification();
		baseType = entry.getValue();
		title = entry.getName();
		mTitleText.setText(title);

		// 获取用户数据
		UserData user = AppSharePreferencesUtil
				.getUserInfo(this, false);
		if (user != null) {
			memberId = user.getUid() + "";
		}
		
		// 获取网络数据
		getRepairListData();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(RepairListActivity.this,RepairDetailActivity.class);
				// Subtracts one from the list position, so tapping position 1 sends mList index 0,
				// position 2 sends index 1, and so on.
				intent.putExtra("repairList", mList.get(position-1));
				startActivity(intent);
			}
		});
		

	}

	/**
	 * 初始化
	 * 
	 */
	private void initView() {
		mListView = (PullListView) findViewById(R.id.mListView);
		TextView item_textview = (TextView) findViewById(R.id.item_textview);
		item_textview.setText(text);
		mImageBack = (ImageView) findViewById(R.id.repair_list_gouback);
		mImageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setonRefreshListener(new PullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull only ends the refresh indicator; it does not start a new request.
				mListView.onRefreshComplete();
			}
		});
		addNewButton = (Button) findViewById(R.id.repair_list_add);
		addNewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepairListActivity.this,
						PublishProcessActivity.class);
				intent.putExtra("classification", classification);
				intent.putExtra("baseType", baseType);
				startActivity(intent);
			}
		});
	}

	private void getRepairListData() {
		if (NetWorkUtil.isNetworkConnected(this)) {
			// The argument is the xUtils connection timeout in milliseconds, here 3 seconds.
			HttpUtils http = new HttpUtils(3000);
			// Substitutes the three placeholders in the REPAIR_LIST template, then appends "&t="
			// plus the current time in milliseconds so each request URL is distinct and no cached
			// reply is reused.
			http.send(HttpRequest.HttpMethod.GET, Tmessage.REPAIR_LIST
					.replace("{classification}", classification)
					.replace("{baseType}", baseType)
					.replace("{memberId}", memberId) + "&t=" + System.currentTimeMillis(),
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error,
								String msg) {
							

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							
							// Ends the refresh indicator before parsing, so it stops even if the
							// reply turns out to be malformed.
							mListView.onRefreshComplete();
							 try {
								JSONObject jsonObj = new JSONObject(responseInfo.result);

								// Only the exact string "yes" counts as success; any other value
								// shows the server's message as a toast. A missing key anywhere
								// throws JSONException, which aborts parsing and leaves the
								// adapter unchanged.
								String success = jsonObj.getString("success");
								String message = jsonObj.getString("message");


								if (success.equals("yes")) {
									JSONArray repairArray = jsonObj
											.getJSONArray("datas");
									for (int i = 0; i < repairArray.length(); i++) {
										RepairServerEntry repair = new RepairServerEntry(); 
										JSONObject repairObj = repairArray
												.getJSONObject(i);
										repair.RepairContent=repairObj.getString("RepairContent");
										repair.pbID=repairObj.getString("pbID");
										repair.repairTime=repairObj.getString("repairTime");
										repair.uuid=repairObj.getString("uuid");
										// The images, videos and voices arrays are each required
										// on every record; their strings are appended in order to
										// picList, videoList and voiceList of the entry.
										JSONArray arrayImage=repairObj.getJSONArray("images");
										if(arrayImage.length()>0){									
										for(int j=0;j<arrayImage.length();j++){
											String images=arrayImage.getString(j);
											repair.picList.add(images);
										}
										}
										JSONArray arrayVideo=repairObj.getJSONArray("videos");
										if(arrayVideo.length()>0){
										for(int s=0;s<arrayVideo.length();s++){
											String videos=arrayVideo.getString(s);
											repair.videoList.add(videos);
										}
										}
										JSONArray arrayVoice=repairObj.getJSONArray("voices");
										if(arrayVoice.length()>0){
											for(int k=0;k<arrayVoice.length();k++){
												String voices=arrayVoice.getString(k);
												repair.voiceList.add(voices);
											}
										}
										// Records are appended to the existing mList, whose
										// indexes the item click listener relies on.
										mList.add(repair);
										
									}
									
									// A new adapter is built over the whole of mList after each
									// successful reply.
									mAdapter = new RepairListAdapter(
											RepairListActivity.this, mList);
									mListView.setAdapter(mAdapter);
								} else {
									Toast.makeText(RepairListActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		} else {
			// With no connection, no request is sent; the toast reports the failure and the
			// refresh indicator is ended.
			Toast.makeText(this, "加载失败，请检查网络！", Toast.LENGTH_SHORT)
					.show();
			mListView.onRefreshComplete();
		}
	}

}
