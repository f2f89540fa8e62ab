/*
 * Lists the member's destination places, lets the user filter them by address text, and returns
 * the tapped one to the screen that opened it. The caller must set placeText and send_xqId before
 * starting this activity, because the item click writes the tapped row's address and id into them
 * and then finishes. onCreate builds the views, reads the member id, then requests the list, which
 * fills mList and attaches an adapter. Each text change rebuilds newlist from mList by address
 * match and attaches a new adapter over it.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.AddToAddressEntry;
import com.welbera.entry.ToAddressEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动接单目的地列表
 * 
 */
public class AutoToPlaceActivity extends Activity {
	/**
	 * Filter results; cleared and refilled on every text change, then shown through a fresh
	 * adapter.
	 */
	private List<ToAddressEntry> newlist = new ArrayList<ToAddressEntry>();
	/**
	 * Full list from the server and the source for filtering; rows are only added on a successful
	 * response.
	 */
	private List<ToAddressEntry> mList = new ArrayList<ToAddressEntry>();
	public static EditText placeText;
	public static TextView send_xqId;;
	private ListView lv;
	private EditText edit_search;
	private EditTextListViewAdapter adapter;
	/**
	 * Stays empty when no stored user is found, so the request asks for nobody's places.
	 */
	private String memberId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_fromplace_layout);
		init();
		UserData user = AppSharePreferencesUtil.getUserInfo(AutoToPlaceActivity.this, false);
		if (user != null) {
			memberId = user.getUid()+"";
		}
		showToPlaceData();
	}

	/**
	 * 初始化
	 */
	private void init() {
		edit_search = (EditText) findViewById(R.id.edit_search);
		edit_search.addTextChangedListener(new TextWatcher_Enum());
		// This adapter is not attached to the list view, so the list shows nothing until the
		// request succeeds and attaches its own.
		adapter = new EditTextListViewAdapter(AutoToPlaceActivity.this, mList);
		lv = (ListView) findViewById(R.id.edittextListview);
		lv.setOnItemClickListener(new onclick());
	}

	/**
	 * 匹配算法
	 * 
	 * @param input_info
	 *            收货地址
	 * @return 地址中包含输入内容的条目
	 */
	private List<ToAddressEntry> getNewData(String input_info) {
		// Matching is a case-sensitive substring test on the address only; an empty input matches
		// every row, so clearing the box shows the whole list again.
		for (int i = 0; i < mList.size(); i++) {
			ToAddressEntry domain = mList.get(i);
			if (domain.getXqAddress().contains(input_info)) {
				// Name, address and xqId are copied, so filtered rows keep their title; pyName is not.
				ToAddressEntry match = new ToAddressEntry();
				match.setXqName(domain.getXqName());
				match.setXqAddress(domain.getXqAddress());
				match.setXqId(domain.getXqId());
				newlist.add(match);
			}
		}
		// Returns the same newlist it appends to, so the caller must clear it first or earlier
		// matches would repeat; onTextChanged does that.
		return newlist;
	}

	/**
	 * 请求最常用地址
	 */
	private void showToPlaceData() {
		// With no network nothing is requested and the list stays empty; a failed request is
		// ignored the same way.
		if (NetWorkUtil.isNetworkConnected(AutoToPlaceActivity.this)) {
			HttpUtils http = new HttpUtils(3000);
			http.send(HttpRequest.HttpMethod.GET,Tmessage.AUTOTOPLACE.replace("{memberId}", memberId),
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								AddToAddressEntry toPlace = new AddToAddressEntry();
								JSONObject object = new JSONObject(
										responseInfo.result);
								String code = object.getString("code");
								String message = object.getString("message");
								toPlace.setCode(code);
								toPlace.setMessage(message);
								// A missing datas array or a missing field in any row throws
								// JSONException; rows added to mList before that stay, but no
								// adapter is attached.
								JSONArray infoArray = object
										.getJSONArray("datas");
								for (int i = 0; i < infoArray.length(); i++) {
									ToAddressEntry datas = new ToAddressEntry();
									JSONObject infoObj = infoArray
											.getJSONObject(i);
									String pyName = infoObj
											.getString("pyName");
									String xqAddress = infoObj
											.getString("xqAddress");
									String xqId = infoObj
											.getString("xqId");
									String xqName = infoObj
											.getString("xqName");
									datas.setPyName(pyName);
									datas.setXqAddress(xqAddress);
									datas.setXqId(xqId);
									datas.setXqName(xqName);
									mList.add(datas);
								}
								// The AddToAddressEntry is discarded after this; only mList is
								// used.
								toPlace.setAddressDatas(mList);
								adapter = new EditTextListViewAdapter(
										AutoToPlaceActivity.this, mList);
								lv.setAdapter(adapter);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * 输入框
	 * 
	 * 
	 */
	class TextWatcher_Enum implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			newlist.clear();
			if (edit_search.getText() != null) {
				String input_info = edit_search.getText().toString();
				newlist = getNewData(input_info);
				adapter = new EditTextListViewAdapter(AutoToPlaceActivity.this,newlist);
				lv.setAdapter(adapter);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Item单机监听事件
	 * 
	 */
	class onclick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Values come from the tapped row's TextViews, not from a list by position, so they
			// are right whether the filtered or the full list is showing.
			TextView text = (TextView) view.findViewById(R.id.tvData);
			TextView text_id = (TextView) view.findViewById(R.id.tvData_id);
			String str_id = (String) text_id.getText();
			String str = (String) text.getText();
			placeText.setText(str);
			send_xqId.setText(str_id);
			finish();
		}
	}
	
	/**
	 * adapter
	 *
	 */
	public class EditTextListViewAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ToAddressEntry> data;

		public EditTextListViewAdapter(Context context, List<ToAddressEntry> data) {
			inflater = LayoutInflater.from(context);
			this.data = data;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position, not the entry; the click handler does not use it.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when convertView is given, so all three fields are set every time to
			// avoid showing another row's text.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.auto_addplace_item, null);
			}
			TextView textView_title = (TextView) convertView.findViewById(R.id.tvData_title);
			TextView textView = (TextView) convertView.findViewById(R.id.tvData);
			TextView textView_id = (TextView) convertView.findViewById(R.id.tvData_id);
			textView_title.setText(data.get(position).getXqName());
			textView.setText(data.get(position).getXqAddress());
			// tvData_id carries the xqId that the click handler sends back to the caller.
			textView_id.setText(data.get(position).getXqId());
			return convertView;
		}
	}
}
