/*
 * Lets a member enter meter readings for each reading type and upload them for a chosen house.
 * Reading types are fetched on every resume and shown one per row, each with six input boxes and a
 * confirm button. A drop-down popup lists building numbers fetched from the server; picking one
 * starts SelectNumActivity for a result that sets send_xhid and the area label. memberId,
 * send_xhid and the picked buidNo are activity state that the adapter's upload reads, so a house
 * should be chosen before confirming. Each network call uses xUtils HttpUtils with a 3000 ms
 * timeout and parses a JSON body with code, message and datas.
 */
package com.welbera.repair.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.BuidNoEntry;
import com.welbera.entry.MeasureEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.ui.R;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.NetWorkUtil;
import com.welbera.widget.PopupWindowAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasureActivity extends Activity {
	
	private ListView mListView ;
	private MeasureAdapter adapter;
	/**
	 * Request code for SelectNumActivity; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int MeasureNum = 1025;
	private PopupWindow popupWindow;
	private PopupWindowAdapter groupAdapter;
	private List<MeasureEntry> mList;
	private BuidNoEntry noEntry;
	private TextView mChooseArea;
	private List<BuidNoEntry> groups;
	private ListView lv_group;
	private MeasureEntry entry;
	/**
	 * memberId and send_xhid start as "" because String.replace throws NullPointerException on a
	 * null replacement. send_xhid is set only in onActivityResult; until a house is picked the
	 * server refuses the reading and its message is shown.
	 */
	private String memberId="", send_xhid="";
	private String buidNo;
	private View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measure_layout);
		UserData user = AppSharePreferencesUtil.getUserInfo(MeasureActivity.this , false);
		if (user != null) {
			// Without a stored user, memberId stays "" and that empty id goes into every request
			// URL.
			memberId = "" + user.getUid();
		}
		initView();
	}
	//初始化控件
	private void initView() {
		mListView  = (ListView)findViewById(R.id.measure_listview);
		mChooseArea = ((TextView)findViewById(R.id.choose_area));
		mChooseArea.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showWindow(v);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from SelectNumActivity, so the type list is
		// fetched again and its adapter replaced each time.
		getMeasureType();//获取计量类型
	}
	//显示弹出框
	private void showWindow(View parent) {
		// The popup and its list view are built on the first open only, so building numbers are
		// fetched once; later opens reuse that list even if the first fetch failed.
		if (popupWindow == null) {
			view = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.title_popup, null);
			lv_group = (ListView) view.findViewById(R.id.title_list);
			getHouseNumber();
			popupWindow = new PopupWindow(view, 200, 250);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touching outside the focusable popup, or pressing
		// Back, dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Offset that centres the 200 px wide popup on the screen width. For example, a 720 px
		// wide display gives 360 - 100 = 260, which is passed to showAsDropDown.
		int xPos = windowManager.getDefaultDisplay().getWidth()/2 - popupWindow.getWidth()/2;
		
		Log.i("coder", "windowManager.getDefaultDisplay().getWidth()/2:"+windowManager.getDefaultDisplay().getWidth()/2);
		Log.i("coder", "popupWindow.getWidth()/2:"+popupWindow.getWidth()/2);
		Log.i("coder", "xPos:"+xPos);
		
		popupWindow.showAsDropDown(parent, xPos, 0);
		//楼号列表点击事件
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (popupWindow != null) {
					Intent intent = new Intent(MeasureActivity.this, SelectNumActivity.class); 
					// The building number is passed under the literal key "groups.get(position)",
					// and SelectNumActivity must read it by that same string.
					intent.putExtra("groups.get(position)", groups.get(position).buidNo);
					startActivityForResult(intent,MeasureNum);
					// Kept so onActivityResult can put the building number into the area label.
					buidNo = groups.get(position).buidNo;
					popupWindow.dismiss();
				}
			}
		});
	}
	
	//获取楼号数据
	private void getHouseNumber() {
		// Without a connection nothing is requested, and the popup list stays without an adapter.
		if (NetWorkUtil.isNetworkConnected(MeasureActivity.this)) {
			HttpUtils http = new HttpUtils(3000);
			http.send(HttpRequest.HttpMethod.GET,Tmessage.MEASURE_MEMBER.replace("{memberId}", memberId),
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							try {
								JSONObject object = new JSONObject(response.result);
								String code = object.getString("code");
								String message = object.getString("message");
								// groups is replaced with a fresh list; item clicks index into it,
								// so it must stay in step with the adapter set just below.
								groups = new ArrayList<BuidNoEntry>();
								JSONArray infoArray = object.getJSONArray("datas");
								for (int i = 0; i < infoArray.length(); i++) {
									noEntry = new BuidNoEntry();
									JSONObject infoObj = infoArray.getJSONObject(i);
									String buidNo = infoObj.getString("buidNo");
									noEntry.buidNo = buidNo;
									groups.add(noEntry);
								}
								groupAdapter = new PopupWindowAdapter (MeasureActivity.this, groups);
								lv_group.setAdapter(groupAdapter);
								// update() refreshes a popup that may already be showing, since
								// this callback can arrive after showAsDropDown.
								popupWindow.update();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Failures are ignored, and the popup list stays empty.
						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		}
	}
	
	//获取计量类型数据
	private void getMeasureType() {
		if(NetWorkUtil.isNetworkConnected(MeasureActivity.this)) {
			HttpUtils http = new HttpUtils(3000);
			http.send(HttpRequest.HttpMethod.GET, 
					Tmessage.MEASURE_URL.replace("{memberId}", memberId ), new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					try {
						JSONObject object = new JSONObject(response.result);
						String code = object.getString("code");
						String message = object.getString("message");
						// Each response rebuilds mList and a new MeasureAdapter from its datas,
						// one row per reading type, with cbtype, cbtypeName, ctid and unit.
						mList = new ArrayList<MeasureEntry>();
						JSONArray infoArray = object.getJSONArray("datas");
						for(int i = 0 ; i < infoArray.length() ; i ++) {
							entry = new MeasureEntry();
							JSONObject infoObj = infoArray.getJSONObject(i);
							String cbtype = infoObj.getString("cbtype");
							String cbtypeName = infoObj.getString("cbtypeName");
							String ctid = infoObj.getString("ctid");
							String unit = infoObj.getString("unit");
							entry.setCbtype(cbtype);
					        entry.setCbtypeName(cbtypeName);
					        entry.setCtid(ctid);
					        entry.setUnit(unit);
					        mList.add(entry);
						}
						adapter = new MeasureAdapter (MeasureActivity.this , mList );
						mListView.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}
	
	/**
	 * 获取返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requestCode and a non-null Intent are checked before send_xhid and the label are
		// overwritten.
		if(MeasureNum == requestCode && data != null) {
			String send_houseNo = data.getStringExtra("send_houseNo");
			String send_unitNo = data.getStringExtra("send_unitNo");
			send_xhid = data.getStringExtra("send_xhid");
			// For example, buidNo "3", unit "2" and house "501" give the label "|  3楼2单元501号".
			mChooseArea.setText("|  "+buidNo+"楼"+send_unitNo+"单元"+send_houseNo+"号");
			popupWindow.dismiss();
		}
		
	}

	//计量Adapter
	public class MeasureAdapter extends BaseAdapter{

		private List<MeasureEntry> measureList;
		private Context context;
		MeasureEntry measure = null;
		/**
		 * Scratch state shared by all rows: onClick fills send_cbtype, value and time just before
		 * recordNum reads them to build the URL, so those steps must stay in that order.
		 */
		private String send_cbtype, cbtype, value, time;
		public  Handler mHandler;
		
		public MeasureAdapter (Context context, List<MeasureEntry> measureList) {
			this.measureList = measureList;
			this.context = context;
		}
 
		@Override
		public int getCount() {
			if(measureList == null) {
				return 0;
			}else {
				return measureList.size();
			}
		} 
		@Override
		public Object getItem(int position) {
			return measureList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VeiwHolder veiwholder = null;
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.measure_item, null);
				veiwholder = new VeiwHolder();
				veiwholder.measureType = (TextView)convertView.findViewById(R.id.measure_type);
				veiwholder.measureTime = (TextView)convertView.findViewById(R.id.measure_time);
				veiwholder.measureUnit = (TextView)convertView.findViewById(R.id.measure_unit);
	    		veiwholder.mValue1 = (EditText)convertView.findViewById(R.id.pay_box1);
	    		veiwholder.mValue2 = (EditText)convertView.findViewById(R.id.pay_box2);
	    		veiwholder.mValue3 = (EditText)convertView.findViewById(R.id.pay_box3);
	    		veiwholder.mValue4 = (EditText)convertView.findViewById(R.id.pay_box4);
	    		veiwholder.mValue5 = (EditText)convertView.findViewById(R.id.pay_box5);
	    		veiwholder.mValue6 = (EditText)convertView.findViewById(R.id.pay_box6);
	    		veiwholder.pay_sure = (Button)convertView.findViewById(R.id.pay_sure);
				convertView.setTag(veiwholder);
			}else {
				veiwholder = (VeiwHolder)convertView.getTag();
			}
			measure = measureList.get(position);
			veiwholder.measureType.setText(measure.getCbtypeName());
			veiwholder.measureUnit.setText(measure.getUnit());
			// cbtype is a shared field; the final copy below pins this row's own type into its
			// click listener.
			cbtype = measure.getCbtype();
			// 本行的计量类型，避免点击时用到最后绑定行的类型
			final String rowCbtype = cbtype;
			final VeiwHolder holder = veiwholder;
			//点击确定按钮
			veiwholder.pay_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//截取输入框的text值组成字符串
	    			String value1 = holder.mValue1.getText().toString();
	    			String value2 = holder.mValue2.getText().toString();
	    			String value3 = holder.mValue3.getText().toString();
	    			String value4 = holder.mValue4.getText().toString();
	    			String value5 = holder.mValue5.getText().toString();
	    			String value6 = holder.mValue6.getText().toString();
	    			// The six boxes are joined in order with no separator, and empty boxes add
	    			// nothing. Boxes holding 0, 0, 1, 2, 3 and 4 give "001234", and a single
	    			// filled box gives just that box's text.
	    			value = value1+value2+value3+value4+value5+value6;
	    			Date date = new Date();
	    			// The reading month comes from the device clock at click time, formatted with
	    			// the pattern yyyy-MM.
	    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
	    			time = sdf.format(date);
	    			send_cbtype = rowCbtype;
	    			// The upload is asynchronous, so the toast below and the clearing of the boxes
	    			// happen before any server reply.
	    			recordNum();
	    			Toast.makeText(context,"类型： "+send_cbtype+" ，"+" value:"+value, Toast.LENGTH_SHORT).show();
	    			//将输入框text置空
	    			holder.mValue1.setText("");
	    			holder.mValue2.setText("");
	    			holder.mValue3.setText("");
	    			holder.mValue4.setText("");
	    			holder.mValue5.setText("");
	    			holder.mValue6.setText("");
				}
			});
			return convertView ;
		}
		
		//点击后上传数据到服务器
		private void recordNum() {
			// With no connection no request is sent and no message is shown, but the caller still
			// clears the boxes.
			if(NetWorkUtil.isNetworkConnected(context)) {
				HttpUtils http = new HttpUtils(3000);
				http.send(HttpRequest.HttpMethod.GET,
						Tmessage.SAVECBYVALUES.replace("{memberId}", memberId ).replace("{xhid}", send_xhid ).
						replace("{cbtype}", send_cbtype ).replace("{month}", time).replace("{value}", value)+ "&t="+System.currentTimeMillis(), 
						new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
						    JSONObject object = new JSONObject(response.result);
						    String code = object.getString("code");
						    String message = object.getString("message");
						    // Whatever message the server returns is shown as it is; code is read
						    // but never acted on.
						    Toast.makeText(context, "  "+message, Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// The boxes were already cleared, so the reading has to be typed again.
						Toast.makeText(context, "抄表失败，请重新输入读数", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		
		class VeiwHolder {
			TextView measureType,measureTime,measureUnit;
			EditText mValue1,mValue2,mValue3,mValue4,mValue5,mValue6;
			Button pay_sure;
		}
	}
}
