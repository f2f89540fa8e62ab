/*
 * Fetches the life-payment menu from the server on a background thread, parses its JSON into
 * entries and shows them as a list of icons and names. The worker thread only loads and parses; it
 * reports to mHandler with one of three codes, and the handler, running on the main thread, either
 * shows an error toast or attaches the adapter. mList is the shared state: the worker and the
 * parser write it, and the adapter and the click listener read it. Rows 0 and 4 open a payment
 * screen with their entry, or send a logged-out user to login.
 */
package com.welbera.repair.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.welbera.entry.RepairDatasEntry;
import com.welbera.entry.RepairListEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.ui.LoginActivity;
import com.welbera.ui.R;
import com.welbera.ui.SuperTitleBar;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.UsefulUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生活缴费
 *
 */
public class LifePaymentActivity extends Activity {
	
	private ListView mListView;
	private RepairListEntry repairEntry;
	private List<RepairDatasEntry> mList;
	/**
	 * Message codes passed from the loader thread to mHandler; handleMessage switches on these
	 * same values.
	 */
	private final int NET_ERROR = 0;
	private final int RESP_ERROR = 1;
	private final int SUCCESS = 2;
	private UserData user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_question_layout);
		SuperTitleBar mTitle = new SuperTitleBar(this);
		mTitle.setTitle("生活缴费");
		// Read once here; a null user makes the handled rows route to login instead of to a
		// payment screen.
		user = AppSharePreferencesUtil.getUserInfo(LifePaymentActivity.this, false);
		mListView = (ListView)findViewById(R.id.repair_question_listview);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The network request runs off the main thread, and results reach the UI only through
		// mHandler, because views may only be touched on the main thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				if(UsefulUtils.isNetAvailable(LifePaymentActivity.this)) {
					String jsonStr = UsefulUtils.getStringFromUrl(Tmessage.LIFEPAYMENT);
					// A blank or whitespace-only body counts as a server failure, and nothing is
					// parsed.
					if(jsonStr.trim().equals("")){
						mHandler.sendEmptyMessage(RESP_ERROR);
					}else{
						repairEntry = parseReapirServerJson(jsonStr);
						// parseReapirServerJson has already assigned mList; after a successful
						// parse this reads back that same list from the entry.
						mList = repairEntry.getDatas();
						mHandler.sendEmptyMessage(SUCCESS);
					}
				} else {
					mHandler.sendEmptyMessage(NET_ERROR);
				}
			}
		}).start();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// Only positions 0 and 4 react, and the position also indexes mList, so row order
				// must match the order of the server's datas array.
				switch(position) {
					case 0:
						if(user == null) {
							Intent goTologin = new Intent(LifePaymentActivity.this , LoginActivity.class);
							startActivity(goTologin);
							// finish() removes this screen, so Back from the login screen does not
							// return here.
							finish();
						}else{
							Intent toUserPayment = new Intent(LifePaymentActivity.this , UserPaymentActivity.class );
							toUserPayment.putExtra("repair", mList.get(position));
							startActivity(toUserPayment );
						}
						break;
					case 4:
						if(user == null) {//用户未登陆
							Intent goTologin = new Intent(LifePaymentActivity.this , LoginActivity.class);
							startActivity(goTologin);
							finish();
						}else{
							Intent toEstateFee = new Intent (LifePaymentActivity.this , EstateActivity.class);
							toEstateFee.putExtra("repair", mList.get(position));
							startActivity(toEstateFee);
						}
						break;
					default:
						break;
				}

			}
		});
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may set the
	 * adapter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case NET_ERROR:
					Toast.makeText(LifePaymentActivity.this, "网络无法连接，请检查网络设置！", Toast.LENGTH_LONG).show();
					break;
				case RESP_ERROR:
					Toast.makeText(LifePaymentActivity.this , "服务器响应失败！", Toast.LENGTH_LONG).show();
					break;
				case SUCCESS:
					RepairServerAdapter adapter = new RepairServerAdapter (LifePaymentActivity.this , mList );
					mListView.setAdapter(adapter);
					break;
			    default:
				    break;
			}
		};
	};
	
	/**
	 * Builds a RepairListEntry from the top-level success and message strings, plus one
	 * RepairDatasEntry per element of datas, reading name, value, url and classification from
	 * each. It also replaces the mList field with the new list. A missing key throws
	 * JSONException, which is only printed, so the returned entry may lack its datas list.
	 */
	private RepairListEntry parseReapirServerJson(String strResult){
		RepairListEntry repair = null;
		RepairDatasEntry datas = null;
		try {
			repair = new RepairListEntry();
			mList = new ArrayList<RepairDatasEntry>();
			JSONObject object = new JSONObject(strResult);
			String success = object.getString("success");
			String message = object.getString("message");
			repair.setSuccess(success);
			repair.setMessage(message);
			JSONArray infoArray = object.getJSONArray("datas");
			for(int i = 0; i< infoArray.length() ;i ++){
				datas = new RepairDatasEntry();
				// get each item object from the datas array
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
	//adapter
	public class RepairServerAdapter extends BaseAdapter{
		
		private List<RepairDatasEntry> list;
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		
		public RepairServerAdapter(Context context, List<RepairDatasEntry> mList) {
			this.list = mList;
			this.mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and their views cached in a ViewHolder tag; recycled rows
			// reuse the holder and only rebind the text and image.
			if(convertView == null){
				convertView = mLayoutInflater.inflate(R.layout.payment_list_item, null);
				holder = new ViewHolder();
				holder.mPicImage = (ImageView)convertView.findViewById(R.id.repair_item_icon);
				holder.mTitleText = (TextView)convertView.findViewById(R.id.repair_item_textview);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
		
			RepairDatasEntry entry = list.get(position);
			holder.mTitleText.setText(entry.getName());
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			String imageUrl = entry.getUrl();
			// BitmapUtils loads the icon from the entry's url asynchronously into this row's
			// ImageView.
			bitmapUtils.display(holder.mPicImage, imageUrl);
			return convertView;
		}
		
		class ViewHolder{
			ImageView mPicImage;
			TextView  mTitleText;
			ImageView mAddButton;
		}
	}
}
