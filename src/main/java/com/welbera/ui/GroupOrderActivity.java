/*
 * Shows one group-buy order for the item whose cpid arrives in the launching Intent, loads the
 * user's delivery address and the payment methods, and submits the order. Each server call goes
 * through xUtils HttpUtils and fills the views in its callback. The fields userID, addressID and
 * paytype carry state between calls: showOrderData sets userID before the address and submit URLs
 * are built. loadDataAddress sets addressID, and the pay list's clicks set paytype. The submit
 * step needs a non-empty addressID and, once the server accepts the order, hands it to Alipay or
 * WeChat payment according to paytype.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.AddressEntry;
import com.welbera.entry.PayEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;
import com.welbera.util.wxpay.util.WXPay_Util;
import com.welbera.util.zfb.PayZFBUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks itself, and only btn_submit is registered with this listener.
 */
public class GroupOrderActivity extends Activity implements OnClickListener{

	private ListView mPaylistViews;
	private ImageView mImageIcon;
	private TextView mTextTitle;
	private TextView mTextDesc;
	private TextView mTextPrice;
	private TextView mTextRePrice;
	private TextView mTextCount;
	private TextView all_price;
	private TextView group_order_time;
	private PayTypeAdapter payAdapter;
	private RelativeLayout addAdressView;
	private RelativeLayout editAdressView;
	private RelativeLayout btn_submit;
	
	private TextView headinfo;
	private TextView address;
	private static int SEND_FLAG=123;
	/**
	 * initView must run before any request, because every callback writes to views it looks up.
	 * showOrderData sets userID synchronously before loadDataAddress puts it into its URL.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_submit);
		SuperTitleBar titleBar = new SuperTitleBar(this);
		titleBar.setTitle("订单详情");
		SystemInfo.getInstance();
		// Fills the {cpid} placeholder in both the order-detail and commit URLs. It is null if the
		// Intent has no "cpid" extra.
		cpid = getIntent().getStringExtra("cpid");
		initView();
		showOrderData();
		loadDataAddress();
		getPayTypes();
	}
	private String cpid = "";
	private void initView() {
		mPaylistViews = (ListView) findViewById(R.id.group_paylistView);
		payAdapter = new PayTypeAdapter();
		mPaylistViews.setAdapter(payAdapter);
		mImageIcon = (ImageView) findViewById(R.id.group_order_icon);
		mTextTitle = (TextView) findViewById(R.id.group_order_title);
		mTextDesc = (TextView) findViewById(R.id.group_order_desc);
		mTextRePrice = (TextView) findViewById(R.id.group_order_greprice);
		mTextPrice = (TextView) findViewById(R.id.group_order_gprice);
		mTextCount = (TextView) findViewById(R.id.group_order_gcount);
		all_price = (TextView) findViewById(R.id.all_price);
		group_order_time = (TextView) findViewById(R.id.group_order_time);
		btn_submit = (RelativeLayout) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		addAdressView = (RelativeLayout) findViewById(R.id.addAdressView);
		addAdressView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent=new Intent(GroupOrderActivity.this, OrderAddAddress.class);
					startActivity(intent);			
			}
		});
		editAdressView = (RelativeLayout) findViewById(R.id.editAdressView);
		editAdressView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					startActivity(new Intent(GroupOrderActivity.this, MyAddressActivity.class));
			}
		});
		headinfo= (TextView) findViewById(R.id.headinfo);
		address= (TextView) findViewById(R.id.address);
		// Single selection: the tapped row gets isFlag true and every other row false. paytype
		// takes that row's Payid, and the list redraws to move the checkbox image.
		mPaylistViews.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				for(int i=0;i<payTypes.size();i++){
			        if(i==position){
			        	payTypes.get(i).isFlag=true;			  
				            paytype = payTypes.get(i).Payid;
			        }else{
			        	payTypes.get(i).isFlag=false;	
			        }
			    }
				payAdapter.notifyDataSetChanged();
				
			}
		});
	}
    
	/**
	 * Shared by the pay-type, address and commit requests.
	 */
	private HttpUtils http=new HttpUtils();
	private String userID = "";
	private String cpname;
	private String cppicture;
	private String mprice;
	private String pname;
	private String pprice;
	private String preCount;
	private String totalPrice;
	/**
	 * Fetches the order detail and fills the header views. It also keeps cpname, pname and
	 * totalPrice for the payment step in comitOrder, which reads them only after the server
	 * accepts the order.
	 */
	private void showOrderData(){

		UserData user=AppSharePreferencesUtil.getUserInfo(GroupOrderActivity.this, false);
		if(user!=null){
			// With no stored user, userID keeps its initial "" for every request, which asks for nobody.
			userID=user.getUid()+"";
		}
		// A separate HttpUtils built with 3000, unlike the shared field used by the other
		// requests.
		HttpUtils http = new HttpUtils(3000);
		http.send(HttpRequest.HttpMethod.GET, 
				  Tmessage.GROUPORDER.replace("{memberId}", userID).replace("{cpid}", cpid),
		   new RequestCallBack<String>(){

		    @Override
		    public void onFailure(HttpException error, String msg) {
		        Toast.makeText(GroupOrderActivity.this, "未获取到数据！", Toast.LENGTH_SHORT).show();
		    }

		    @Override
		    public void onSuccess(ResponseInfo<String> resInfo) {
		    	
				JSONObject obj;
				try {
					obj = new JSONObject(resInfo.result);
					// Any missing key makes getString throw JSONException, and then the catch
					// below leaves every view unchanged.
					JSONObject infoObj=obj.getJSONObject("datas");
					String cpid= infoObj.getString("cpid");
					cpname= infoObj.getString("cpname");
					cppicture= infoObj.getString("cppicture");
					mprice= infoObj.getString("mprice");
					pname= infoObj.getString("pname");
					pprice= infoObj.getString("pprice");
					preCount= infoObj.getString("preCount");
					String punit= infoObj.getString("punit");
					String stopTime= infoObj.getString("stopTime");
					totalPrice= infoObj.getString("totalPrice");

					mTextTitle.setText(cpname);
					mTextDesc.setText("种类："+pname);
					mTextRePrice.setText("￥"+pprice);
					mTextPrice.setText("￥"+mprice);
					mTextCount.setText("x"+preCount);
					all_price.setText("共："+totalPrice+"元");
					group_order_time.setText("截止时间："+stopTime);
					// mprice is shown struck through beside pprice.
					mTextPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					BitmapUtils bitmapUtils = new BitmapUtils(GroupOrderActivity.this);
					bitmapUtils.display( mImageIcon, cppicture);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		});
	}
	/**
	 * Reads payTypes directly, so notifyDataSetChanged is needed after each change to that list or
	 * to an entry's isFlag.
	 */
	private class PayTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return payTypes.size();
		}

		@Override
		public PayEntry getItem(int position) {
			return payTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoler veiwholder;
			// Rows are inflated once and then reused. The holder kept in the tag saves repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(GroupOrderActivity.this).inflate(
						R.layout.order_submit_payitem, null);
				veiwholder = new ViewHoler();
				veiwholder.headinfo = (TextView) convertView.findViewById(R.id.headinfo);
				veiwholder.msg_more = (TextView) convertView.findViewById(R.id.msg_more);
				veiwholder.checkflag = (ImageView) convertView.findViewById(R.id.checkflag);
				
				convertView.setTag(veiwholder);
			} else {
				veiwholder = (ViewHoler) convertView.getTag();
			}
			PayEntry entry = payTypes.get(position);
			if(entry.isFlag){
				veiwholder.checkflag.setImageResource(R.drawable.lbspay_bg_custom_checkbox_on);
			}else{
				veiwholder.checkflag.setImageResource(R.drawable.lbspay_bg_custom_checkbox_off);
			}
			veiwholder.headinfo.setText(entry.Payname);
			if(!EmptyUtil.isEmpty(entry.Paydesc)){
				veiwholder.msg_more.setText(entry.Paydesc);
				veiwholder.msg_more.setVisibility(View.VISIBLE);
			}else{
				veiwholder.msg_more.setVisibility(View.GONE);
			}
			// A row named "货到付款" is hidden: its name, description and checkbox are set to GONE,
			// but it still counts in getCount and its position can still be tapped.
			if(veiwholder.headinfo.getText().equals("货到付款")){
				veiwholder.headinfo.setVisibility(View.GONE);
				veiwholder.msg_more.setVisibility(View.GONE);
				veiwholder.checkflag.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHoler {
			public TextView headinfo;
			public TextView msg_more;
			public ImageView checkflag;
		}
	}
	/**
	 * Payid of the selected row. It stays "" until the pay list loads, and comitOrder starts a
	 * payment only for "1" or "2".
	 */
	private String paytype="";
	List<PayEntry> payTypes=new ArrayList<PayEntry>();
	/**
	 * Appends every entry of the returned JSON array to payTypes and preselects the first one. It
	 * then sizes the ListView so all rows show at once.
	 */
	public void getPayTypes(){	
		  http.send(HttpRequest.HttpMethod.GET, 
				  Tmessage.PAYMENT_TYPE,
		   new RequestCallBack<String>(){

		    @Override
		    public void onFailure(HttpException error, String msg) {
		        Toast.makeText(GroupOrderActivity.this, "获取支付方式数据失败", Toast.LENGTH_SHORT).show();
		    }

		    @Override
		    public void onSuccess(ResponseInfo<String> resInfo) {
				try {
					JSONArray array = new JSONArray(resInfo.result);				
					for (int i = 0; i < array.length(); i++) {				
						JSONObject objm = array.getJSONObject(i);	
						PayEntry entry=new PayEntry();
						entry.Paydesc=objm.getString("Paydesc");
						entry.Payid=objm.getString("Payid");
						entry.Payname=objm.getString("Payname");
						entry.Paystrategy=objm.getString("Paystrategy");
						// Makes index 0 the default choice, so paytype is set even if the user
						// never taps a row.
						if(i==0){
							entry.isFlag=true;
				            paytype=entry.Payid;
						}
						payTypes.add(entry);
					}
					payAdapter.notifyDataSetChanged();
					// Measures each row with unspecified size and sums their heights, then adds
					// one divider per gap. For example, 3 rows of 60 px with a 1 px divider give
					// 180 + 2 = 182 px.
					int totalHeight = 0;
					for (int i = 0, len = payAdapter.getCount(); i < len; i++) {
					    View listItem = payAdapter.getView(i, null, mPaylistViews);
					    listItem.measure(0, 0);
					    totalHeight += listItem.getMeasuredHeight();
					}
					ViewGroup.LayoutParams params = mPaylistViews.getLayoutParams();
					params.height = totalHeight + (mPaylistViews.getDividerHeight() * (payAdapter.getCount() - 1));
					mPaylistViews.setLayoutParams(params);
				} catch (JSONException e) {
					e.printStackTrace();
			}
		 }
		});
	}

    /**
     * Rebuilt from scratch on each successful address load.
     */
    private List<AddressEntry> addressList=null;
	/**
	 * Picks one address to show and stores its ID for submission. If the server code is not
	 * "000000", it clears the display and shows the add-address prompt instead.
	 */
	private void loadDataAddress(){	
		  http.send(HttpRequest.HttpMethod.GET, 
				  Tmessage.ORDER_ADDRESS.replace("{userid}", userID)+ "&t="+System.currentTimeMillis(),
		   new RequestCallBack<String>(){

		    @Override
		    public void onFailure(HttpException error, String msg) {
		        Toast.makeText(GroupOrderActivity.this, "获取地址列表数据失败", Toast.LENGTH_SHORT).show();
		    }

		    @Override
		    public void onSuccess(ResponseInfo<String> resInfo) {
		    	 try {
					JSONObject obj=new JSONObject(resInfo.result);	
					String code=obj.getString("code");				
					if("000000".equals(code)){
						AddressEntry nentry=null;
						JSONArray array=obj.getJSONArray("datas");
						addressList=new ArrayList<AddressEntry>();
						for(int i=0;i<array.length();i++){
							JSONObject objm = array.getJSONObject(i);	
							AddressEntry entry=new AddressEntry();
							entry.address=objm.getString("address");
							entry.xqName=objm.getString("xqName");
							entry.ID=objm.getString("ID");
							entry.isDefault=objm.getString("isDefault");
							entry.memberID=objm.getString("memberID");
							entry.name=objm.getString("name");
							entry.phone=objm.getString("phone");
							entry.sex=objm.getString("sex");	
							// If several addresses are marked "Y", the last one wins, since each
							// match overwrites nentry.
							if("Y".equals(entry.isDefault)){
								nentry=entry;
							}
							addressList.add(entry);
						}
						// With no default, the first address is used. With an empty list, nothing
						// is chosen, and the views and addressID keep their previous state.
						if(nentry==null&&addressList.size()>0){
							nentry= addressList.get(0);
						}
						if(nentry!=null){
							addAdressView.setVisibility(View.GONE);
							editAdressView.setVisibility(View.VISIBLE);
							headinfo.setText(nentry.name+"  "+nentry.sex+"     "+nentry.phone);
							address.setText(nentry.address+"  "+nentry.xqName);
							// Stored for comitOrder, whose empty check blocks submission until
							// some address has been loaded.
							addressID=nentry.ID;
						}
					}else{
						headinfo.setText("");
						address.setText("");
						addAdressView.setVisibility(View.VISIBLE);
						editAdressView.setVisibility(View.GONE);
						Toast.makeText(GroupOrderActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(GroupOrderActivity.this, "地址数据异常", Toast.LENGTH_SHORT).show();
				}
		    }
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		loadDataAddress();
		showOrderData();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_submit:
			comitOrder();
			break;
		default:
			break;
		}
	}
	
	private String orderId;	
	private String addressID="";
	
	/**
	 * Builds the commit URL from userID, cpid and addressID. On success it starts the payment
	 * chosen by paytype, and on each failure path it enables the button again.
	 */
	private void comitOrder(){
		if(EmptyUtil.isEmpty(addressID)){
			Toast.makeText(GroupOrderActivity.this, "请先添加地址！", Toast.LENGTH_SHORT).show();
		}else{
			  // Disabled while the order is committed, so a second tap sends no second order.
			  btn_submit.setEnabled(false);
			  http.send(HttpRequest.HttpMethod.GET, 
					  Tmessage.COMMIT_GROUPORDER.replace("{memberId}", 
							  userID).replace("{cpid}", 
									   cpid).replace("{addressId}", addressID)+ "&t="+System.currentTimeMillis(),
			   new RequestCallBack<String>(){

			    @Override
			    public void onFailure(HttpException error, String msg) {
			        Toast.makeText(GroupOrderActivity.this, "订购失败,请稍后重试！", Toast.LENGTH_SHORT).show();
			        btn_submit.setEnabled(true);
			    }

			    @Override
			    public void onSuccess(ResponseInfo<String> resInfo) {
			    	
					try {
						JSONObject obj=new JSONObject(resInfo.result);					
						// The success path does not enable the button again, so the order cannot
						// be submitted twice from this screen.
						if("000000".equals(obj.getString("code"))){
			    			if("1".equals(paytype)){//支付宝
			    				orderId=obj.getString("orderId");
			    				// The order id goes to the payment helpers with a "GB" prefix.
			    				// Both helpers get the same prefixed id.
			    				PayZFBUtil zfb = new PayZFBUtil(GroupOrderActivity.this, "GB"+orderId, cpname, pname, 
			    						totalPrice,SEND_FLAG);
						    	zfb.startPay();	
			    			}else if("2".equals(paytype)){//微信
			    				orderId=obj.getString("orderId");
			    				// The total arrives in yuan as a string and is sent to the WeChat
			    				// payment in whole hundredths, e.g. "12.50" becomes 1250.0 and
			    				// then 1250. Rounding takes up any fraction the float multiply
			    				// leaves.
			    				Float floatPrice=Float.parseFloat(totalPrice)*100;
			    				int wxPrice=Math.round(floatPrice);
			    				WXPay_Util wxpay = new WXPay_Util(GroupOrderActivity.this, "GB"+orderId, cpname, wxPrice+"");
			    				wxpay.toPay();
			    			}
						}else{
							Toast.makeText(GroupOrderActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
					        btn_submit.setEnabled(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("Order_Submit", "返回数据格式不正确");
						Toast.makeText(GroupOrderActivity.this, "返回数据异常", Toast.LENGTH_SHORT).show();
				        btn_submit.setEnabled(true);
					}
			    }
			});
		}

		
	}
}
