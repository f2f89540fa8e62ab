/*
 * Shows one product with its price, image and selectable specifications, lets the user pick a
 * quantity, and adds that quantity to the cart through a GET request. onCreate reads the launch
 * extras, whose keys depend on the panduan mode. It builds one radio button per specification from
 * a JSON array and keeps each specification's description and rlid in two lists indexed alike. The
 * checked specification sets rlid, and the plus and minus buttons change count; the add button
 * passes both to addShopCar. After a parsed reply, mode "2" closes the screen, while every other
 * mode opens ProductActivity for the same shop.
 */
package com.welbera.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends Activity implements View.OnClickListener{

	/**
	 * Product id put into the cart URL; mode "2" delivers it as an int extra, while modes "1" and
	 * "123" deliver a string that is parsed here.
	 */
	private int proid;
	private double price=0;
	private TextView edit_num;
	private String panduan,proname,guige,startSendPrice;
	private String str_proid;
	private String proImag;
	private LinearLayout liner_guige,liner_desc;
	private TextView rule_desc;
	private RadioGroup radio_group;
	private List<String> desclist=new ArrayList<String>();
	private List<String> rlidlist=new ArrayList<String>();
	private String rlid="";//规则id
	/**
	 * The "0" default is replaced by the "shopid" extra in each of the three known modes.
	 */
	private String shopid="0";
	/**
	 * Never drops below zero: minus does nothing at 0, and add-to-cart refuses to send 0.
	 */
	private int count = 0;//购物车数量
	/**
	 * Always "3" here; it is only forwarded to ProductActivity after a cart reply.
	 */
	private String pd_flag = "3";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		panduan = getIntent().getStringExtra("panduan");
		
		// Each mode reads its own extra keys: "2" takes proid as an int, the image from
		// "productImg" and specs from "rule"; "1" takes specs from "type"; "123" takes them from
		// "rule". Both string modes also read startSendPrice and "pic". Any other mode leaves
		// these fields at their defaults.
		if(panduan.equals("2")){
			proid =getIntent().getIntExtra("proid", 0);
			shopid = getIntent().getStringExtra("shopid");
			proname = getIntent().getStringExtra("proname");
			proImag = getIntent().getStringExtra("productImg");
			guige = getIntent().getStringExtra("rule");
		}else if(panduan.equals("1")){
			str_proid=getIntent().getStringExtra("proid");
			proid =Integer.parseInt(str_proid);
			shopid = getIntent().getStringExtra("shopid");
			proname = getIntent().getStringExtra("proname");
			guige = getIntent().getStringExtra("type");
			startSendPrice = getIntent().getStringExtra("startSendPrice");
			proImag = getIntent().getStringExtra("pic");
		}else if(panduan.equals("123")){
			str_proid=getIntent().getStringExtra("proid");
			proid =Integer.parseInt(str_proid);
			shopid = getIntent().getStringExtra("shopid");
			proname = getIntent().getStringExtra("proname");
			guige = getIntent().getStringExtra("rule");
			startSendPrice = getIntent().getStringExtra("startSendPrice");
			proImag = getIntent().getStringExtra("pic");
		} 
		liner_guige = (LinearLayout) findViewById(R.id.liner_guige);
		liner_desc = (LinearLayout) findViewById(R.id.liner_desc);
		rule_desc = (TextView) findViewById(R.id.rule_desc);
		// The description row stays hidden until a specification with a non-empty desc is
		// selected.
		liner_desc.setVisibility(View.GONE);
		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		SuperTitleBar titleBar = new SuperTitleBar(this);
		titleBar.setTitle(proname);
		// The specs text must be a JSON array of objects with name, desc and rlid; an empty array,
		// a parse error or a missing key hides the specification row.
		if(!EmptyUtil.isEmpty(guige)){
			 JSONArray gugeArray;
			try {
				gugeArray = new JSONArray(guige);
				if(gugeArray!=null&&gugeArray.length()>0){
					for(int i=0;i<gugeArray.length();i++){
						JSONObject obj=gugeArray.getJSONObject(i);
						ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						RadioButton button =new RadioButton(this);
						button.setLayoutParams(params);
						// Ids start at 1000 so the change listener can recover the list index as
						// checkedId - 1000; e.g. the third button gets id 1002, which maps to
						// index 2.
						button.setId(1000+i);
						button.setText(obj.getString("name"));
						
						button.setBackground(getResources().getDrawable(R.drawable.shop_type_style));
						button.setTextColor(getResources().getColor(R.color.mFont_black));
						// A transparent button drawable removes the radio circle, leaving the
						// styled background as the only sign of selection.
						button.setButtonDrawable(android.R.color.transparent);
						button.setTextSize(14);
						if(i==0){
							button.setChecked(true);
						}
						// Both lists are appended in the same iteration, so index i in each
						// matches the button with id 1000 + i.
						desclist.add(obj.getString("desc"));
						rlidlist.add(obj.getString("rlid"));
						radio_group.addView(button);
					}
				}else{
					liner_guige.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				liner_guige.setVisibility(View.GONE);
			}
		}else{
			liner_guige.setVisibility(View.GONE);
		}
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int pos=checkedId-1000;
				// Ignores ids with no entry in the lists.
				if(desclist.size()>pos){
					rlid=rlidlist.get(pos);
					if(!EmptyUtil.isEmpty(desclist.get(pos))){
						liner_desc.setVisibility(View.VISIBLE);
						rule_desc.setText("描述:"+desclist.get(pos));
					}else{
						liner_desc.setVisibility(View.GONE);
					}
				}
			}
		});
		// The listener was attached only after the first button had been checked, so it never ran
		// for that default choice; this block applies the rlid and description of index 0 by hand.
		if(desclist.size()>0){
			rlid=rlidlist.get(0);
			if(!EmptyUtil.isEmpty(desclist.get(0))){
				liner_desc.setVisibility(View.VISIBLE);
				rule_desc.setText("描述:"+desclist.get(0));
			}	
		}
		// Shown in Java's double text form; e.g. 12 appears as "12.0", and a missing extra shows
		// "0.0".
		price=getIntent().getDoubleExtra("price", 0);
		TextView danjia_price=(TextView) findViewById(R.id.danjia_price);
		danjia_price.setText(price+"");
		ImageView product_image=(ImageView)findViewById(R.id.product_image);
		
		BitmapUtils bitmapUtils=new BitmapUtils(this);
		bitmapUtils.display(product_image, proImag);
		ImageView minus=(ImageView) findViewById(R.id.minus);
		ImageView plus=(ImageView) findViewById(R.id.plus);
		minus.setOnClickListener(this);
		plus.setOnClickListener(this);
		TextView add_car=(TextView) findViewById(R.id.add_car);
		add_car.setOnClickListener(this);
		
		edit_num=(TextView) findViewById(R.id.edit_num);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.minus:
			// A minus tap at zero is ignored, keeping count non-negative.
			if(count==0){
			}else
			{
				count--;
				edit_num.setText(count+"");
			}
			break;
			
		case R.id.plus:
			count++;
			edit_num.setText(count+"");
			break;
		
		case R.id.add_car:
			// A cart request is made only for at least one item; otherwise a toast asks for one.
			if(count==0){
				Toast.makeText(this, "至少选择一份", Toast.LENGTH_SHORT).show();
			}else{
				addShopCar(proid+"", count);
			}
			break;
			
		default:
			break;
		}
	}
	/**
	 * 添加商品到购物车
	 * @param pid
	 */
	public void addShopCar(String pid,int count){
		
		// The count parameter shadows the field; from onClick both hold the same value.
		UserData userdata = AppSharePreferencesUtil.getUserInfo(ProductDetailActivity.this, true);
		// Without a stored user the login screen is open, and nothing is sent.
		if(userdata==null){
			return;
		}
		final String userid = userdata.getUid()+"";	
		// The dialog stays up until the failure callback, the success callback or a parse error
		// dismisses it.
		final ProgressDialog proDialog = ProgressDialog.show(this, "", "正在添加到购物车...");
		
		// 3000 is the connection timeout in milliseconds given to xUtils.
		HttpUtils http = new HttpUtils(3000);
		
		String url = Tmessage.SHOP_ADDCAR;
		// Each placeholder in the SHOP_ADDCAR template is replaced in turn; e.g. shopid "5", pid
		// "42", count 3 and rlid "7" give {did}=5, {pid}=42, {count}=3, {rlid}=7.
		url = url.replace("{did}",shopid).replace("{pid}", pid+"").replace("{userid}", userid).replace("{count}", count+"").replace("{rlid}", rlid);
		// The current time in milliseconds makes every request URL distinct.
		url = url+"&time="+System.currentTimeMillis();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ProductDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				proDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				
				JSONObject object;
				try {
					object = new JSONObject(response.result);
					// getString throws if "code" is missing; the catch below then dismisses the
					// dialog and skips navigation.
					String code = object.getString("code");
					proDialog.dismiss();
					// Code 000002 shows the server's message, yet the navigation below still runs
					// for every reply that parsed.
					if(code.equals("000002")){
						proDialog.dismiss();
						Toast.makeText(ProductDetailActivity.this, object.getString("message")+"", Toast.LENGTH_SHORT).show();
					}
					// Mode "2" returns to the previous screen; other modes open ProductActivity
					// with the shop id, pd_flag and startSendPrice.
					if(panduan.equals("2")){
						ProductDetailActivity.this.finish();
					}else{
						Intent intent = new Intent(ProductDetailActivity.this,ProductActivity.class);
						intent.putExtra("pd_flag", pd_flag);
						intent.putExtra("id", shopid);
						intent.putExtra("startSendPrice", startSendPrice);
						startActivity(intent);
					}	
					
				} catch (JSONException e) {
					e.printStackTrace();
					proDialog.dismiss();
				}	
			}
			
			
		});
	}
}
