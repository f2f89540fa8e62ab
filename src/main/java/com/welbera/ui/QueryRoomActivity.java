/*
 * Lets the user pick a room number in one building unit. onCreate reads the estate, building and
 * unit codes, and getHouseData fetches the house list and shows it. Typing in the search box
 * rebuilds a filtered list by substring match against the loaded houses. Tapping a row copies its
 * label into the static roomNumber view and closes the screen. mList holds the full loaded list
 * and newlist the current filter result; each change is shown by building a fresh adapter rather
 * than updating one in place.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.welbera.entry.XhidEntry;
import com.welbera.system.Tmessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryRoomActivity extends Activity{
	
	private EditText edit_search;
	/**
	 * Replaced by the request callback and empty until then, so a search before loading finds
	 * nothing.
	 */
	private List<XhidEntry> mList =new ArrayList<XhidEntry>();
	/**
	 * Reused across searches: onTextChanged clears it before getNewData appends the matches.
	 */
	private List<XhidEntry> newlist = new ArrayList<XhidEntry>();
	private EditTextListViewAdapter adapter;
	private ListView lv;
	private String xqBranchcode="";
	private String getbuilde="";
	private String getunitNo="";
	/**
	 * Must be assigned by another screen before a row is tapped, since onItemClick writes into
	 * roomNumber.
	 */
	public static TextView roomNumber;
	public static TextView send_DID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_fromplace_layout);
		
		Intent intent = getIntent();
		xqBranchcode = intent.getStringExtra("xqBranchcode");
		getbuilde = intent.getStringExtra("getbuilde");
		getunitNo = intent.getStringExtra("getunitNo");
		
		initView();
		getHouseData();
	}
	
	private void initView() {
		edit_search = (EditText) findViewById(R.id.edit_search);
		edit_search.addTextChangedListener(new SearchTextWatcher());
		// This adapter is not attached to lv; the list shows rows only after the request or a
		// search sets one.
		adapter = new EditTextListViewAdapter(this, mList);
		
		lv = (ListView) QueryRoomActivity.this.findViewById(R.id.edittextListview);
		lv.setOnItemClickListener(new RoomClickListener());
	}

	private void getHouseData(){
		HttpUtils http = new HttpUtils(3000);
		
		String url = Tmessage.ESTATE_HOUSE;
		
		// The estate, building and unit codes from the intent fill the ESTATE_HOUSE placeholders.
		url = url.replace("{xqid}", xqBranchcode).replace("{buildNo}", getbuilde).replace("{unitNo}", getunitNo);
		// The timestamp makes each request URL distinct.
		url = url+"&t="+System.currentTimeMillis();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			// A failed request leaves the list without rows and shows no message.
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				
				JSONObject object;
				try {
					object = new JSONObject(response.result);
					JSONArray arr = object.getJSONArray("datas");
					// A fresh list, so earlier results and the adapter built in initView no longer
					// share it.
					mList = new ArrayList<XhidEntry>();
					for (int i = 0; i < arr.length(); i++) {
						XhidEntry entry = new XhidEntry();
							// Only the "house" field of each entry is kept; a missing field
							// throws, and the catch then skips updating the list.
							entry.houseNo = arr.getJSONObject(i).getString("house");
							mList.add(entry);
					}
					
					adapter = new EditTextListViewAdapter(QueryRoomActivity.this, mList);
					lv.setAdapter(adapter);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Appends a copy of every loaded house whose number contains info to newlist and returns that
	 * same list. Callers must clear it first, or earlier matches repeat. E.g. with houses 101, 210
	 * and 305, info "10" yields 101 and 210, and empty info matches all three.
	 */
	private List<XhidEntry> getNewData(String info) {
		for (int i = 0; i < mList.size(); i++) {
			XhidEntry entry = mList.get(i);
			if (entry.houseNo.contains(info)) {
				XhidEntry match = new XhidEntry();
				match.houseNo = entry.houseNo;
				newlist.add(match);
			}
		}
		return newlist;
	}

	//房间号列表适配器
	class EditTextListViewAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<XhidEntry> mList;
		public EditTextListViewAdapter(Context context, List<XhidEntry> list) {
			this.inflater = LayoutInflater.from(context);
			this.mList = list;
		}
		
		@Override
		public int getCount() {
			// A null or empty list reports no rows.
			if (mList != null && mList.size() > 0) {
				return mList.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder3 holder;
			// Recycled rows reuse the holder stored in their tag, skipping the view lookup.
			if (convertView == null) {
				holder = new ViewHolder3();
				convertView = this.inflater.inflate(R.layout.popupwindow_item, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_text_age);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder3) convertView.getTag();
			}
			
			// Appends "室", so a house 101 is shown, and later returned, as "101室".
			holder.tv_name.setText(mList.get(position).houseNo+"室");
			
			return convertView;
		}
	}
	
	class ViewHolder3 {
		TextView tv_name;
	}
	
	class SearchTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Cleared before refiltering so that matches do not pile up across keystrokes.
			newlist.clear();
			if (edit_search.getText()!= null) {
				String newUserString = edit_search.getText().toString();
				newlist = getNewData(newUserString);
				adapter = new EditTextListViewAdapter(QueryRoomActivity.this, newlist);
				lv.setAdapter(adapter);
				
			}
		}

	}

	class RoomClickListener implements android.widget.AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// The text is read from the row view, so roomNumber receives the suffixed label, not
			// the bare house number.
			TextView tv_name = (TextView) view.findViewById(R.id.tv_text_age);
			String text = tv_name.getText().toString();
			roomNumber.setText(text);
			(QueryRoomActivity.this).finish();
		}
	}
}
