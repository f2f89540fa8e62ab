/*
 * Loads the member's saved addresses with a GET request, parses the JSON datas array into mList
 * and shows it in a list whose rows show shop name, address and id. Each change in the search box
 * rebuilds newlist from mList by matching the address text, then swaps in a fresh adapter over the
 * result. A tap reads the row's own text views rather than either list, so selection works the
 * same for the full and the filtered view.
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
import com.welbera.entry.AddFromAddressEntry;
import com.welbera.entry.FromAddressEntry;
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
 * Lets the user pick one of the member's addresses, filtered by typed text. The choice is written
 * into the static placeText and send_DID views, then the activity finishes.
 */
public class AutoFromPlaceActivity extends Activity {

	private ListView lv;
	private EditTextListViewAdapter adapter;
	/**
	 * mList holds every loaded address and is only appended to; it is the source that every filter
	 * pass reads.
	 */
	private List<FromAddressEntry> mList = new ArrayList<FromAddressEntry>();
	private EditText edit_search;
	/**
	 * newlist holds the current filter result; onTextChanged clears it, and getNewData refills and
	 * returns the same object.
	 */
	private List<FromAddressEntry> newlist = new ArrayList<FromAddressEntry>();
	/**
	 * Stays empty when no user info is stored, so the request asks for nobody's addresses.
	 */
	private String memberId = "";
	/**
	 * The caller must assign placeText and send_DID before an item can be tapped, because onItemClick
	 * writes into both.
	 */
	public static EditText placeText;
	public static TextView send_DID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_fromplace_layout);
		init();
		UserData user = AppSharePreferencesUtil.getUserInfo(this, false);
		if (user != null) {
			// Appending an empty string turns the numeric uid into the text used in the URL.
			memberId = user.getUid()+"";
		}
		showFromPlaceData();
	}

	private void init() {
		edit_search = (EditText) findViewById(R.id.edit_search);
		edit_search.addTextChangedListener(new TextWatcher_Enum());
		// This adapter is not attached to lv, so the list shows nothing until a response or a
		// keystroke sets an adapter.
		adapter = new EditTextListViewAdapter(AutoFromPlaceActivity.this, mList);
		lv = (ListView) findViewById(R.id.edittextListview);
		lv.setOnItemClickListener(new onclick());
	}

	private void showFromPlaceData() {
		if (NetWorkUtil.isNetworkConnected(this)) {
			// 3000 is the HTTP timeout in milliseconds; with no network no request is made and the
			// list stays empty.
			HttpUtils http = new HttpUtils(3000);
			http.send(HttpRequest.HttpMethod.GET, Tmessage.AUTOFROMPLACE.replace("{memberId}", memberId),
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
				     	           AddFromAddressEntry fromPlace = new AddFromAddressEntry();
//				     	           由json字符串构建一个JSONObject来获取json数据
				     	           JSONObject object = new JSONObject(arg0.result);
				     	           String code = object.getString("code");
				     	           String message = object.getString("message");
				     	           fromPlace.setCode(code);
				     	           fromPlace.setMessage(message);
				     	           JSONArray infoArray = object.getJSONArray("datas");
				     	           for(int i=0;i<infoArray.length();i++){
				     	           FromAddressEntry datas = new FromAddressEntry();
				     	           JSONObject infoObj = infoArray.getJSONObject(i);
				     	           // getString throws on any missing key, so one incomplete entry
				     	           // stops parsing; entries already added stay in mList, but no
				     	           // adapter is set.
				     	           String DID = infoObj.getString("DID");
				     	           String companyAddress = infoObj.getString("companyAddress");
				     	           String shopName = infoObj.getString("shopName");
				     	           String userName = infoObj.getString("userName");
				     	           datas.setDID(DID);
				     	           datas.setCompanyAddress(companyAddress);
				     	           datas.setShopName(shopName);
				     	           datas.setUserName(userName);
				     	           // Entries are appended rather than replacing the list, so a
				     	           // second response would add to the earlier ones.
				     	           mList.add(datas);
				     	           }
				     	           fromPlace.setAddressDatas(mList);
				     	           adapter = new EditTextListViewAdapter(AutoFromPlaceActivity.this,mList);
				     	           lv.setAdapter(adapter);
				     	      } catch (JSONException e) {
				     	          e.printStackTrace();
				     	      }
						}
					});
		}
	}

	public class EditTextListViewAdapter extends BaseAdapter {
		private List<FromAddressEntry> data;
		private LayoutInflater inflater;

		public EditTextListViewAdapter(Context context, List<FromAddressEntry> data) {
			inflater = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public int getCount() {
			// The count is read from the list each time, so it follows later changes to the list
			// object this adapter was given.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position, not the entry; callers must index the data list
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated only when none is offered, and its three text
			// views are refilled on every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.auto_addplace_item, null);
			}
			TextView textView_title = (TextView) convertView.findViewById(R.id.tvData_title);
			TextView textView = (TextView) convertView.findViewById(R.id.tvData);
			TextView textView_id = (TextView) convertView.findViewById(R.id.tvData_id);
			textView_title.setText(data.get(position).getShopName());
			textView.setText(data.get(position).getCompanyAddress());
			textView_id.setText(data.get(position).getDID());
			return convertView;
		}
	}

	class TextWatcher_Enum implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Clearing first matters because getNewData appends to newlist; without it, typing
			// "Ro" then "Roa" would show the "Ro" matches twice.
			newlist.clear();
			if (edit_search.getText() != null) {
				String input_info = edit_search.getText().toString();
				newlist = getNewData(input_info);
				// A new adapter over newlist replaces whichever adapter is shown, including the
				// one over the full list.
				adapter = new EditTextListViewAdapter(AutoFromPlaceActivity.this, newlist);
				lv.setAdapter(adapter);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Matches entries whose companyAddress contains the input, so empty input matches every entry.
	 * The copies carry the shop name, address and DID that the rows show.
	 */
	private List<FromAddressEntry> getNewData(String input_info) {
		for (int i = 0; i < mList.size(); i++) {
			FromAddressEntry domain = mList.get(i);
			// contains is case-sensitive; for example, the input "Road" matches "5 Ring Road" but
			// "road" does not.
			if (domain.getCompanyAddress().contains(input_info)) {
				// userName is not copied, so filtered entries carry no user name.
				FromAddressEntry match = new FromAddressEntry();
				match.setShopName(domain.getShopName());
				match.setCompanyAddress(domain.getCompanyAddress());
				match.setDID(domain.getDID());
				newlist.add(match);
			}
		}
		return newlist;
	}

	class onclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reading the values from the tapped row's views keeps this correct for both the full
			// and the filtered list, since the adapter in use is never consulted.
			TextView text = (TextView) view.findViewById(R.id.tvData);
			TextView text_id = (TextView) view.findViewById(R.id.tvData_id);
			String address = (String) text.getText();
			String str_id = text_id.getText().toString();
			placeText.setText(address);
			send_DID.setText(str_id);
			// finish returns to the caller, which finds the choice already written into its
			// placeText and send_DID views.
			finish();
		}
	}
}
