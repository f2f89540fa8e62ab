/*
 * Coupon screen that sends the user to either a product page or a shop page, depending on the
 * coupon level. initViews reads the shop id, level, product id, minimum delivery amount and
 * picture path from the Intent. When a product id is present, requireProductList fills desc, name,
 * pid, type and price from the server. The button then routes on yhLevel: 1 opens
 * ProductDetailActivity with the fetched fields, 2 opens ProductActivity with the shop id, and any
 * other value does nothing.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.system.Tmessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取优惠券的界面
 * 
 * 
 */
public class GetCouponsActivity extends Activity {

	private String goodsId,shopid;// 优惠券产品id
	private double price;// 产品价格
	/**
	 * Defaults to 0 when the Intent lacks the extra, and with 0 the button does nothing.
	 */
	private int yhLevel;// YHLevel: 1：商品优惠券 2：店铺优惠券

	private Button coupons_btn;
	/**
	 * Fixed at "1" and passed on unchanged as an extra, as is pd_flag.
	 */
	private String panduan = "1";
	private String pid;// 产品编号
	private String desc, name, type, startSendPrice;
	private String pd_flag = "1";
	private String pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupons_page_layout);

		SuperTitleBar bar = new SuperTitleBar(this);
		bar.setTitle("领取优惠券");
		initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		shopid = intent.getStringExtra("did");//店铺id
		yhLevel = intent.getIntExtra("yhLevel", 0);//优惠券等级
		goodsId = intent.getStringExtra("goodsId");//产品id
		startSendPrice = intent.getStringExtra("startSendPrice");//启送金额
		pic = intent.getStringExtra("pic");//图片的路径
		
		// Without a product id the product fields stay null and price stays 0.0, and a level-1 tap
		// forwards those values.
		if (goodsId != null) {
			requireProductList();
		}

		coupons_btn = (Button) findViewById(R.id.coupons_btn);
		
		coupons_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (yhLevel) {
				case 1:
					// 跳转到产品详情页
					toProductDetail();
					break;
				case 2:
					// 跳转到店铺详情页
					Intent intent = new Intent(GetCouponsActivity.this,
							ProductActivity.class);
					intent.putExtra("pd_flag", pd_flag);
					intent.putExtra("id", shopid);
					intent.putExtra("startSendPrice", startSendPrice);
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
			}
		});
	}

	private void toProductDetail() {
		Intent intent = new Intent(GetCouponsActivity.this,
				ProductDetailActivity.class);
		intent.putExtra("panduan", panduan);
		intent.putExtra("shopid", shopid);//店铺id
		intent.putExtra("desc", desc);//商品详情
		intent.putExtra("proname", name);//产品的名称
		intent.putExtra("proid", pid);//产品id
		intent.putExtra("price", price);//产品的价格
		intent.putExtra("type", type);
		intent.putExtra("pic", pic);
		intent.putExtra("startSendPrice", startSendPrice);
		startActivity(intent);
		finish();
	}

	/**
	 * 向后台请求 产品列表
	 */
	private void requireProductList() {
		// A 3000 ms connection timeout, the same as the other xUtils requests.
		HttpUtils httpUtils = new HttpUtils(3000);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				Tmessage.PRODUCT_LIST.replace("{productID}", goodsId),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONArray array;
						try {
							// The body is a JSON array, and each element overwrites the same
							// fields, so with two elements the second one's values are kept.
							array = new JSONArray(arg0.result);
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								desc = object.getString("desc");
								name = object.getString("name");
								pid = object.getString("pid");
								String _price = object.getString("price");
								type = object.getString("type");
								JSONArray img = object.getJSONArray("imgs");
								if (img.length() > 0) {
									for (int j = 0; j < img.length(); j++) {
										img.getString(j);
									}
								}

								// The price arrives as a string and is parsed here: for example,
								// "12.5" becomes 12.5.
								price = Double.parseDouble(_price);
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so on first start the request is sent twice, and each
		// response writes to the same fields.
		if (goodsId != null) {
			requireProductList();
		}
	}

}
