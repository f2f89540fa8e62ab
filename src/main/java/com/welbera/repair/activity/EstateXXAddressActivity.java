/*
 * Lets the user pick a building, then a unit, then a house from drop-down lists filled by three
 * chained GET requests. On save it resolves that address to an xhid on the server and returns it
 * to the caller. xqBranchcode from the launching intent goes into every request URL. Each pick in
 * a popup starts the fetch for the next list, and the three adapters read the shared list fields
 * each time a row is drawn, so a popup shows whatever the latest response stored. Only a save
 * whose response code is 000000 finishes the activity, with result code 123.
 */
package com.welbera.repair.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.welbera.entry.DetailAddressEntry;
import com.welbera.system.Tmessage;
import com.welbera.ui.QueryRoomActivity;
import com.welbera.ui.R;
import com.welbera.ui.SuperTitleBar;
import com.welbera.util.EmptyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstateXXAddressActivity extends Activity implements OnClickListener 
{
	/**
	 * Holds whichever popup was opened last; each click on a field builds a new one and replaces
	 * this reference, so dismissPopWindow closes only the latest.
	 */
	private PopupWindow pop;
	private SelectBuildingAdapter mSelectAdapter;
	private SelectUnitNoAdapter mUintAdapter;
    private SelectHouseAdapter mHouseAdapter;
	private LayoutInflater inflater;
	/**
	 * Building names from the last successful building response; null until one arrives, which the
	 * adapters report as zero rows.
	 */
	private List<String> datas;
	/**
	 * Unit numbers for the building picked last, replaced by a new list on every successful unit
	 * response.
	 */
	private List<String> noDatas;
	private List<String> houseDatas;
	private String xqBranchcode= "";
	private String xhid="";
	/**
	 * Set only by picking from the building popup, never by the text field itself; together with
	 * getunitNo it gates the room query button and fills the unit and house request URLs.
	 */
	private String getbuilde=null;
	private String getunitNo=null;
	private String house="";
	private DetailAddressEntry entry;
	private ListView bulidingListView=null;
	private ListView unitListView=null;
	private ListView houseListView=null;
	
	private TextView mOneText;
	private TextView mTwoText;
	private TextView mThreeText;
	private Button selectNumber;
	
	private String textBuilding;
	private String textUnit;
	private String textHouse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estste_address_layout);
		SuperTitleBar title = new SuperTitleBar(this);
		title.setTitle("设置地址");
		title.setRightBorderText("保存", new OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				saveData();
			}	
		});
		// Every request URL substitutes this value, and String.replace throws a
		// NullPointerException when the replacement is null, so the launching intent must supply
		// this extra.
		xqBranchcode = getIntent().getStringExtra("xqBranchcode_send");

		initView();
		initData();
		// Adapters use inflater only in getView, which runs after a click shows a popup, so
		// assigning it after the first request has started is still in time.
		inflater = LayoutInflater.from(this);
	}
	private void initData()
	{
		getBuildingData();
	}
	private void initView()
	{
		mOneText = (TextView) findViewById(R.id.detail_onetext);
		mTwoText = (TextView) findViewById(R.id.detail_twotext);
		mThreeText = (TextView) findViewById(R.id.detail_threetext);
		selectNumber = (Button) findViewById(R.id.find_numbertext);
		mOneText.setOnClickListener(this);
		mTwoText.setOnClickListener(this);
		mThreeText.setOnClickListener(this);
		selectNumber.setOnClickListener(this);
	}
	/**
	 * Reads the three chosen values and checks them in building, unit, house order, showing a
	 * toast for the first empty one; only when all three are filled does it send the address
	 * lookup.
	 */
	private void saveData()
	{
			textBuilding =  mOneText.getText().toString();
			textUnit = mTwoText.getText().toString();
			textHouse =  mThreeText.getText().toString();
			// Removes every 室 character so only the number is checked and sent, e.g. "1203室"
			// becomes "1203"; toReturn also sends back this stripped value.
			textHouse = textHouse.replace("室", "");
			if(EmptyUtil.isEmpty(textBuilding))
			{
				Toast.makeText(this, "楼栋/弄不能为空", Toast.LENGTH_SHORT).show();
			}
			else if(EmptyUtil.isEmpty(textUnit))
			{
				Toast.makeText(this, "单元/楼号不能为空", Toast.LENGTH_SHORT).show();
			}
			
			else if(EmptyUtil.isEmpty(textHouse))
			{
				Toast.makeText(this, "门牌/房号不能为空", Toast.LENGTH_SHORT).show();
			}
			else
			{
				HttpUtils http=new HttpUtils();
				// Uses the default HttpUtils timeouts, unlike the 3000 ms list requests; each
				// placeholder in the template is replaced with the field text exactly as shown,
				// with no URL encoding.
				http.send(HttpMethod.GET, Tmessage.DETAIL_ADDRESS.replace("{xqBranchcode}", xqBranchcode).replace("{builde}", textBuilding).replace("{UnitNo}", textUnit).replace("{houseNo}", textHouse),
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException exception, String msg) 
							{
								Toast.makeText(EstateXXAddressActivity.this, "操作失败", Toast.LENGTH_SHORT).show();	
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) 
							{
								try
								{
									// A fresh entry is made on each successful response, and only
									// its xhid is filled.
									EstateXXAddressActivity.this.entry = new DetailAddressEntry() ;
									JSONObject jsonObj=new JSONObject(responseInfo.result);
									String code = jsonObj.getString("code");
									String message=jsonObj.getString("message");
									// Any other code shows the server's message and keeps the
									// screen open; malformed JSON is only logged, so the user sees
									// nothing in that case.
									if(code.equals("000000"))
									{
										JSONObject jsonObject = jsonObj.getJSONObject("datas");
										xhid=jsonObject.getString("xhid");
										entry.setXhid(xhid);
										toReturn();
									}
									else
									{
										Toast.makeText(EstateXXAddressActivity.this,message,Toast.LENGTH_SHORT).show();
									}
								} 
								catch (JSONException e) 
								{
									e.printStackTrace();
								}
							}
				      });
			}
	}
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
		case R.id.detail_onetext://楼栋/弄
			// Each click builds a new ListView, adapter and focusable popup as wide as the field,
			// so an opened list always reflects the current datas field.
			bulidingListView = new ListView(this);
			bulidingListView.setDividerHeight(1);
			bulidingListView.setBackgroundResource(R.drawable.button_bg);
			mSelectAdapter = new SelectBuildingAdapter();
			pop = new PopupWindow(bulidingListView,mOneText.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT,true);
			bulidingListView.setAdapter(mSelectAdapter);
			pop.setBackgroundDrawable(new ColorDrawable(0xffffffff));
			pop.showAsDropDown(mOneText, 0, 0);
			bulidingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) 
				{
					// The field receives the bare value, while the popup row showed it with a 号楼
					// suffix.
					mOneText.setText(datas.get(position));
					getbuilde =  datas.get(position);
					if(getbuilde!=null)
					{
						// Picking a building only starts the unit fetch; the unit and house fields
						// and getunitNo keep their earlier values.
						getUnitNumberData();
					}
					dismissPopWindow();
				}
			});
			break;
		case R.id.detail_twotext://单元/楼号
			unitListView = new ListView(this);
			unitListView.setDividerHeight(1);
			unitListView.setBackgroundResource(R.drawable.button_bg);
			mUintAdapter = new SelectUnitNoAdapter();
			pop = new PopupWindow(unitListView,mTwoText.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT,true);
			unitListView.setAdapter(mUintAdapter);
			pop.setBackgroundDrawable(new ColorDrawable(0xffffffff));
			pop.showAsDropDown(mTwoText, 0, 0);
			unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) 
				{
					mTwoText.setText(noDatas.get(position));
					getunitNo =  noDatas.get(position);
					if(getunitNo!=null)
					{
						// Fetches houses for the current getbuilde and the unit just picked.
						getHouseData();
					}
					dismissPopWindow();
				}
			});
			break;
		case R.id.detail_threetext://门牌/房号
			houseListView = new ListView(this);
			houseListView.setDividerHeight(1);
			houseListView.setBackgroundResource(R.drawable.button_bg);
			mHouseAdapter = new SelectHouseAdapter();
			pop = new PopupWindow(houseListView,mThreeText.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT,true);
			houseListView.setAdapter(mHouseAdapter);
			pop.setBackgroundDrawable(new ColorDrawable(0xffffffff));
			pop.showAsDropDown(mThreeText, 0, 0);
			houseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) 
				{
					// Choosing a house only sets the text; no further request follows.
					mThreeText.setText(houseDatas.get(position));
					dismissPopWindow();
				}
			});
			break;
		case R.id.find_numbertext://查询房号
			// Both values come only from popup picks, so a building and a unit must have been
			// chosen on this screen.
			if(getbuilde != null && getunitNo != null)
			{
				Intent intent=new Intent(this,QueryRoomActivity.class);
				intent.putExtra("xqBranchcode", xqBranchcode);
				intent.putExtra("getbuilde", getbuilde);
				intent.putExtra("getunitNo", getunitNo);
				// Hands the house TextView to QueryRoomActivity through its static field before
				// that activity starts.
				QueryRoomActivity.roomNumber = mThreeText;
				startActivity(intent);
			}
			else
			{
				Toast.makeText(this, "请先选择楼号及房间号！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
/**
 * 获取楼栋数据*/
	private void getBuildingData() 
	{
		// Uses a 3000 ms connection timeout; a failed request does nothing, leaving datas as it
		// was.
		HttpUtils http=new HttpUtils(3000);
		// The appended t parameter with the current millis makes every URL distinct; joining it
		// with & requires the template to already contain a query string.
		http.send(HttpMethod.GET, Tmessage.ESTATE_BUILDING.replace("{xqid}", xqBranchcode) + "&t="+ System.currentTimeMillis(),
				new RequestCallBack<String>() 
		{
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) 
					{
						try {
							JSONObject jsonobj=new JSONObject(responseInfo.result);
							JSONArray infoArray=jsonobj.getJSONArray("datas");
							// The list is replaced only after the datas array has been read, so a
							// response without that array leaves the previous list in place.
							datas = new ArrayList<String>();
							
							for(int i=0;i<infoArray.length();i++)
							{
								JSONObject infoObj=infoArray.getJSONObject(i);
								String builde=infoObj.getString("builde");//楼栋
								datas.add(builde);
							}
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException exception, String msg) 
					{
						
					}
		});
	}
	//单元/楼号
	private void getUnitNumberData()
	{
		HttpUtils http=new HttpUtils(3000);
		// Uses the building from the last pick; like the building fetch, a failure leaves noDatas
		// unchanged.
		http.send(HttpMethod.GET, Tmessage.ESTATE_UNIT.replace("{xqid}", xqBranchcode).replace("{buildNo}", getbuilde) + "&t="+ System.currentTimeMillis(),
				new RequestCallBack<String>() 
	    {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) 
					{
						try 
						{
							JSONObject jsonobj=new JSONObject(responseInfo.result);
							JSONArray infoArray=jsonobj.getJSONArray("datas");
							noDatas = new ArrayList<String>();
							for(int i=0;i<infoArray.length();i++)
							{
								JSONObject infoObj=infoArray.getJSONObject(i);
								String unitNo=infoObj.getString("unitNo");
								noDatas.add(unitNo);
							}
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException exception, String msg) 
					{

					}
		  }
		);
	}
	//门牌/房号
	private void getHouseData()
	{
		HttpUtils http=new HttpUtils(3000);
		// Needs both getbuilde and getunitNo, which are already set when the unit pick calls this.
		http.send(HttpMethod.GET, Tmessage.ESTATE_HOUSE.replace("{xqid}", xqBranchcode).replace("{buildNo}", getbuilde).replace("{unitNo}", getunitNo) + "&t="+ System.currentTimeMillis(),
				new RequestCallBack<String>() 
		{
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) 
					{
						try {
							JSONObject jsonobj=new JSONObject(responseInfo.result);
							JSONArray infoArray=jsonobj.getJSONArray("datas");
							houseDatas = new ArrayList<String>();
							for(int i=0;i<infoArray.length();i++)
							{
								JSONObject infoObj=infoArray.getJSONObject(i);
								house=infoObj.getString("house");
								houseDatas.add(house);
							}
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						
					}
		  }
		);
	}
	/**
	 * Closes the latest popup if it is still showing; does nothing when no popup has been opened
	 * yet.
	 */
	public void dismissPopWindow()
	{
		if(pop!=null && pop.isShowing())
		{
			pop.dismiss();
		}
	}
	//返回数据
	private void toReturn()
	{
		// setResult with code 123 delivers this intent to whichever activity started this one; the
		// EstateAddAddress component set on it plays no part in that delivery.
		Intent it = new Intent(this, EstateAddAddress.class);
		it.putExtra("Builde", textBuilding);
		it.putExtra("UnitNo", textUnit);
		it.putExtra("HouseNo", textHouse);
		it.putExtra("xhid", xhid);
		setResult(123, it);
		finish();
	}
	/**
	 * 楼号
	 * */
	class SelectBuildingAdapter extends BaseAdapter
	{
		/**
		 * Rows are read from datas at each call, so a later response changes what a reopened popup
		 * shows; getItemId simply returns the position.
		 */
		@Override
		public int getCount() 
		{
			// A null list, before any successful response, counts as zero rows.
			if(datas!=null && datas.size()>0)
			{
				return datas.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int i) 
		{
			return datas.get(i);
		}

		@Override
		public long getItemId(int i) 
		{
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder = null;
			// Reuses the recycled row and its holder, inflating popupwindow_item only when no row
			// is available to reuse.
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.popupwindow_item, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_text_age);
				convertView.setTag(holder);
			}else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// The suffix is for display only: a datas entry "5" shows as "5号楼", while a pick puts
			// "5" into the field.
			holder.tv_name.setText(datas.get(position)+"号楼");
			return convertView;
		} 
	}
	class ViewHolder
	{
		TextView tv_name;
	}
	/**
	 * 单元
	 * */
	class SelectUnitNoAdapter extends BaseAdapter
	{
		/**
		 * Same pattern as the building adapter but over noDatas, adding a 单元 suffix to each row.
		 */
		@Override
		public int getCount() 
		{
			if(noDatas!=null && noDatas.size()>0)
			{
				return noDatas.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int i) 
		{
			return noDatas.get(i);
		}

		@Override
		public long getItemId(int i) 
		{
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder2 holder2 = null;
			if(convertView == null)
			{
				holder2 = new ViewHolder2();
				convertView = inflater.inflate(R.layout.popupwindow_item, null);
				holder2.tv_name = (TextView) convertView.findViewById(R.id.tv_text_age);
				convertView.setTag(holder2);
			}else
			{
				holder2 = (ViewHolder2) convertView.getTag();
			}
			holder2.tv_name.setText(noDatas.get(position)+"单元");
			return convertView;
		} 
	}
	class ViewHolder2
	{
		TextView tv_name;
	}
	
	/**
	 * 房间号
	 * */
	class SelectHouseAdapter extends BaseAdapter
	{
		/**
		 * Same pattern over houseDatas; only the row text gets the 室 suffix, and the field
		 * receives the bare value when picked.
		 */
		@Override
		public int getCount() 
		{
			if(houseDatas!=null && houseDatas.size()>0)
			{
				return houseDatas.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int i) 
		{
			return houseDatas.get(i);
		}

		@Override
		public long getItemId(int i) 
		{
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder3 holder3 = null;
			if(convertView == null)
			{
				holder3 = new ViewHolder3();
				convertView = inflater.inflate(R.layout.popupwindow_item, null);
				holder3.tv_name = (TextView) convertView.findViewById(R.id.tv_text_age);
				convertView.setTag(holder3);
			}else
			{
				holder3 = (ViewHolder3) convertView.getTag();
			}
			holder3.tv_name.setText(houseDatas.get(position)+"室");
			return convertView;
		} 
	}
	class ViewHolder3
	{
		TextView tv_name;
	}
 }
