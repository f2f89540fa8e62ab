/*
 * Shows the property announcements for the user's stored community in a list and opens a detail
 * screen for a tapped row. onCreate reads the community id, then showAncementData sends a GET
 * request with that id put into the URL. On success the JSON datas array is parsed into entries
 * that replace mList and feed a new adapter. Tapping a row passes the matching mList entry to the
 * detail screen as an Intent extra.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.AncementDatasEntry;
import com.welbera.entry.AncementEntry;
import com.welbera.entry.XiaoQuEntry;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.NetWorkUtil;
import com.welbera.widget.AncementAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AncementActivity extends Activity {

	private ListView mListView;
	private List<AncementDatasEntry> mList;
	private AncementAdapter adapter;
	/**
	 * anContent and anTitle are overwritten for each parsed item, so after parsing they hold the
	 * last item's values.
	 */
	String anContent;
	String anTitle;
	private String xqid  = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_question_layout);
		new SuperTitleBar(this).setTitle("物业公告");
		mListView = (ListView) findViewById(R.id.repair_question_listview);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		XiaoQuEntry xiaoqu = AppSharePreferencesUtil.getXQCity(this);
		// xqid must be set before showAncementData runs, because it fills the {xqid} placeholder
		// in the request URL.
		xqid = xiaoqu.xqid;
		showAncementData();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AncementActivity.this,AncementDetailActivity.class);
				// The position indexes mList directly, which matches the row because the adapter
				// was built from that same list.
				intent.putExtra("ancement", mList.get(position));
				startActivity(intent);
			}
		});
	}

	
    private void showAncementData(){
        // Without a network connection no request is sent and the list stays empty.
        if(NetWorkUtil.isNetworkConnected(this)){
        // 3000 is the HTTP timeout in milliseconds.
        HttpUtils http = new HttpUtils(3000);
        http.send(HttpRequest.HttpMethod.GET,
        		Tmessage.ANCEMENT.replace("{xqid}",xqid),new RequestCallBack<String>() {
        			
		            @Override
		            public void onFailure(HttpException exception, String arg1) {
		            }
		            @Override
		            public void onSuccess(ResponseInfo<String> responseInfo) {
		            	try {
		     	           AncementEntry ancement = new AncementEntry();
		     	           // A fresh list replaces any earlier one, so mList holds only this
		     	           // response's items.
		     	           mList = new ArrayList<AncementDatasEntry>();
//		     	           由json字符串构建一个JSONObject来获取json数据
		     	           JSONObject object = new JSONObject(responseInfo.result);
		     	           // getString throws JSONException when a key is missing, which skips the
		     	           // whole list.
		     	           String message = object.getString("message");
		     	           String success = object.getString("success");
		     	           ancement.setMessage(message);
		     	           ancement.setSuccess(success);
		     	           JSONArray infoArray = object.getJSONArray("datas");
		     	           for(int i=0;i<infoArray.length();i++){
		     	           AncementDatasEntry datas = new AncementDatasEntry();
		     	           JSONObject infoObj = infoArray.getJSONObject(i);
		     	           anContent = infoObj.getString("anContent");
		     	           String anID = infoObj.getString("anID");
		     	           String anTime = infoObj.getString("anTime");
		     	           anTitle = infoObj.getString("anTitle");
		     	           String announcer = infoObj.getString("announcer");
		     	           datas.setAnContent(anContent);
		     	           datas.setAnID(anID);
		     	           datas.setAnTime(anTime);
		     	           datas.setAnTitle(anTitle);
		     	           datas.setAnnouncer(announcer);
		     	           mList.add(datas);
		     	           }
		     	           ancement.setAncementDatas(mList);
		     	           adapter = new AncementAdapter(AncementActivity.this,mList);
		     	           mListView.setAdapter(adapter);
		     	      } catch (JSONException e) {
		     	          e.printStackTrace();
		     	      }
		            }
		        });
        }
}
}
