/*
 * Requests the city list once on creation and fills cityList and the list adapter side by side
 * from the reply's buzdata array. A tap saves the chosen city and closes the screen.
 */
package com.welbera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.CityEntry;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市: a tap saves the city and closes the screen.
 */
public class CityActivity extends Activity {

	/**
	 * Kept in step with adapter: row i of the list is cityList entry i, and the click handler
	 * relies on this.
	 */
	private final List<CityEntry> cityList = new ArrayList<CityEntry>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_layout);
		new SuperTitleBar(this).setTitle("选择城市");
		ListView listView = (ListView) findViewById(R.id.country_lvcountry);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppSharePreferencesUtil.saveCity(CityActivity.this, cityList.get(position));
				finish();
			}
		});
		// The request uses a 3000 ms timeout. A failure only shows a toast and leaves the list
		// empty.
		new HttpUtils(3000).send(HttpRequest.HttpMethod.GET, Tmessage.CITY_LIST, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONArray array = new JSONObject(responseInfo.result).getJSONArray("buzdata");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						CityEntry entry = new CityEntry();
						// getString throws on a missing key, which ends the loop; cities parsed
						// before that one stay listed.
						entry.id = obj.getString("id");
						entry.name = obj.getString("name");
						entry.pyname = obj.getString("pyname");
						entry.qpname = obj.getString("qpname");
						// Each city's request url is REQUEST_URL plus its id; for example, id 12
						// gives REQUEST_URL + "&BranchCode=12".
						entry.requrl = Tmessage.REQUEST_URL + "&BranchCode=" + entry.id;
						cityList.add(entry);
						// Adding to the ArrayAdapter refreshes the list one row at a time.
						adapter.add(entry.name);
					}
				} catch (JSONException e) {
					Toast.makeText(CityActivity.this, "返回数据异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(CityActivity.this, "加载失败，请稍后！", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
