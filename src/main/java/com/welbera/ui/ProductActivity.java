/*
 * Shows one shop's products, reviews and details on three swipeable pages, keeps the user's cart
 * for that shop in step with the server, and lets the user favourite the shop, call it, or go on
 * to order. Loading runs as a chain of requests started from onResume. The catalog fills the
 * static dataList and builds both category adapters; the shop detail request then fills the third
 * page and starts the review and cart requests. Adding or removing a unit goes to the server
 * through addShopCar, and a cart payload in the reply is parsed by updateShopCarList into the
 * static carShopList. The product rows, the cart panel and the order intent all read that list.
 * onCreate must have found the views before any callback writes into them.
 */
package com.welbera.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.welbera.entry.CatalogEntry;
import com.welbera.entry.PingJiaEntry;
import com.welbera.entry.ProductEntry;
import com.welbera.entry.ShangJiaEntry;
import com.welbera.entry.ShopCarEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;
import com.welbera.util.NetWorkUtil;
import com.welbera.view.PinnedSectionListView;
import com.welbera.view.PinnedSectionListView.PinnedSectionListAdapter;
import com.welbera.view.PinnedSectionListView.TopChangeListener;
import com.welbera.view.wheel.FreeDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivity extends Activity {
	/**
	 * This shop's favourite state, kept in SharedPreferences under a key of its own per shop.
	 */
	private boolean isCollection = false; // 收藏标记
	private TextView textView1, textView2, textView3;
	/**
	 * Position of the selected category in the left list. Being static it outlives this instance,
	 * and getRequestData reapplies it to each new LeftAdapter; if the new catalog is shorter, no
	 * row matches and none is highlighted.
	 */
	public static int fistIndex = 0;
	/**
	 * Catalog shared by LeftAdapter (one row per entry) and SimpleAdapter (a header row plus one
	 * row per product). Each entry's rightindex is the flat position of its header in
	 * SimpleAdapter, e.g. categories of 3 and 2 products get rightindex 0 and 4.
	 */
	public static List<CatalogEntry> dataList = new ArrayList<CatalogEntry>();
	/**
	 * Cart lines for this shop as last parsed by updateShopCarList. SimpleAdapter looks up counts
	 * in it by pid, ShopCarAdapter lists it, and the submit button serializes it into the order
	 * intent.
	 */
	public static ArrayList<ShopCarEntry> carShopList = new ArrayList<ShopCarEntry>();
	private PinnedSectionListView subListView;
	private ListView leftlist, shopcar_listView;
	private SimpleAdapter subAdapter;
	private LeftAdapter leftAdapter;
	private ImageView img_shop;
	private View loaddata;
	private AnimationDrawable _animaition;
	private ImageView img_error, progressBar1, iv_img_shoucang,buyImg;
	private TextView message, sendtime, startPriceView, sendPrice,
			shop_name, open_time, shop_address, all_price, shop_count,
			pingjia_all_score, shop_msg;
	private Button referdata;
	private ImageView imageView, touxiang, call_phone;
	private View view1, view2, view3;
	private ImageView pingjia_startimg1, pingjia_startimg2, pingjia_startimg3,
			pingjia_startimg4, pingjia_startimg5;
	private LinearLayout liner_youhui;
	private int currIndex = 0, offset = 0, bmpW;
	/**
	 * Fills {id} or {did} in every request URL and suffixes the favourite key; "1" stays only when
	 * pd_flag matched none of the handled flags.
	 */
	private String shopid = "1";
	private RelativeLayout shop_car_layout;
	private ShopCarAdapter carAdapter;
	private PingJiaAdapter pingjiaAdapter;
	private ShangJiaEntry mSJEntry;
	/**
	 * startPrice is the minimum order amount from the intent; allPrice is the last positive
	 * totalPrice from a cart response. The submit button compares the two.
	 */
	private double startPrice = 0.0, allPrice = 0.0;
	private LinearLayout shop_null_linear, shop_car_clear;
	private FrameLayout shop_list_img;
	private TextView btn_submit;
	private String pd_flag;
	/**
	 * Passed unchanged as the "panduan" extra to ProductDetailActivity.
	 */
	private String panduan="2";
	private List<PingJiaEntry> pjlist = new ArrayList<PingJiaEntry>();
	private ViewPager viewPager; // 对应的viewPager
	private List<View> views;
	/**
	 * Overlay created afresh by createAnimLayout for each add-to-cart animation.
	 */
	private ViewGroup anim_mask_layout;// 动画层

		
	/**
	 * Reads the extras and the favourite state and builds the views; onResume, which follows it,
	 * does all the loading.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_main);
		ViewUtils.inject(this);

		// The caller must supply pd_flag, since it is dereferenced straight away.
		pd_flag = getIntent().getStringExtra("pd_flag");
		// Flags "2", "123" and "55" read the minimum price as a double extra, defaulting to 0.
		// Flags "1" and "3" read it as a string and parse it. Any other flag keeps shopid "1" and a
		// minimum price of 0.0.
		if (!pd_flag.equals("") && pd_flag.equals("2")) {
			shopid = getIntent().getStringExtra("id");
			startPrice = getIntent().getDoubleExtra("startSendPrice", 0);
		} else if (!pd_flag.equals("") && pd_flag.equals("1")) {
			shopid = getIntent().getStringExtra("id");
			// For flags "1" and "3" the extra must be a numeric string, or parseDouble throws and
			// creation fails.
			startPrice = Double.parseDouble(getIntent().getStringExtra("startSendPrice"));
		} else if (!pd_flag.equals("") && pd_flag.equals("3")) {
			shopid = getIntent().getStringExtra("id");
			startPrice = Double.parseDouble(getIntent().getStringExtra("startSendPrice"));
		} else if (!pd_flag.equals("") && pd_flag.equals("123")) {
			shopid = getIntent().getStringExtra("id");
			startPrice = getIntent().getDoubleExtra("startSendPrice", 0);
		} else if (!pd_flag.equals("") && pd_flag.equals("55")) {
			shopid = getIntent().getStringExtra("id");
			startPrice = getIntent().getDoubleExtra("startSendPrice", 0); 
		}

		// Must follow the shopid assignment, because the preference key ends with shopid.
		getSaveCollection();// 获取状态
		InitView(); // 初始化头部布局
		// Both InitView and InitViewPager must finish before onResume starts loading, since the
		// request callbacks write into the views they find.
		InitViewPager(); // 初始化分页、评价及购物车控件
	}

	/**
	 * Pages are added in the order products, reviews, shop detail, which fixes the indices 0, 1
	 * and 2 used by MyOnClickListener and onPageSelected.
	 */
	private void InitViewPager() {
		ImageView gouback = (ImageView) findViewById(R.id.gouback);
		gouback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();

		view1 = inflater.inflate(R.layout.product_shangpin, null);
		view2 = inflater.inflate(R.layout.product_pingjia, null);
		view3 = inflater.inflate(R.layout.product_detail_info, null); 

		views.add(view1);
		views.add(view2);
		views.add(view3);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		// Page 0 is the product list, so the screen opens on the catalog.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// 评价内容
		pingjia_list = (ListView) view2.findViewById(R.id.pingjia_list);
		// pingjia_list is declared further down; this adapter reads pjlist, which loadPingJiaData
		// fills.
		pingjiaAdapter = new PingJiaAdapter();
		pingjia_list.setAdapter(pingjiaAdapter);
		pingjia_startimg1 = (ImageView) view2.findViewById(R.id.pingjia_xing1);
		pingjia_startimg2 = (ImageView) view2.findViewById(R.id.pingjia_xing2);
		pingjia_startimg3 = (ImageView) view2.findViewById(R.id.pingjia_xing3);
		pingjia_startimg4 = (ImageView) view2.findViewById(R.id.pingjia_xing4);
		pingjia_startimg5 = (ImageView) view2.findViewById(R.id.pingjia_xing5);
		pingjia_all_score = (TextView) view2.findViewById(R.id.all_score);

		// 创建订单信息
		btn_submit = (TextView) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order goes ahead only when the cart total reaches the minimum: with
				// startPrice 20, a total of 15 shows the toast and a total of 20 opens the order
				// screen.
				if (startPrice > allPrice) {
					Toast.makeText(ProductActivity.this, "下单金额不能小于"
							+ startPrice + "元", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(ProductActivity.this,
							Order_SubmitActivity.class);
					intent.putExtra("did", shopid);
					// sendPrice comes from the shop detail response, not from the intent.
					intent.putExtra("sendPrice", mSJEntry.sendPrice);
					try {
						// Each cart line becomes an object of name, price and count; the array
						// travels as a string along with the shop id and the total.
						JSONArray array = new JSONArray();
						for (ShopCarEntry entry : carShopList) {
							JSONObject objm = new JSONObject();
							objm.put("name", entry.name);
							objm.put("price", entry.price);
							objm.put("count", entry.count);
							array.put(objm);
						}
						intent.putExtra("list", array.toString());
						intent.putExtra("allPrice", allPrice);
						startActivity(intent);
					} catch (Exception e) {
						Log.e("ProductActivity", "数据传递异常");
					}
				}
			}
		});

		// 收藏点击
		iv_img_shoucang = (ImageView) findViewById(R.id.iv_img_shoucang); 
		// The icon shows the state that getSaveCollection read for this shop in onCreate.
		if (isCollection) {
			iv_img_shoucang.setImageResource(R.drawable.second_2_collection); 
		} else {
			iv_img_shoucang.setImageResource(R.drawable.second_2);
		}
		iv_img_shoucang.setOnClickListener(new OnClickListener() { 

					@Override
					public void onClick(View v) {
						// Removing asks for confirmation in cancelCollection; adding takes effect
						// at once. In both cases the flag is saved locally however the server
						// request ends, and even when no user is stored.
						if (isCollection) {
							cancelCollection(v); // 取消收藏
						} else {
							isCollection = true; // 赋值为真 收藏
							setSaveCollection(); // 将数据存入SP中
							shouCangClick(v);
							iv_img_shoucang // 设置背景
									.setImageResource(R.drawable.second_2_collection);
						}
					}
				});

		// 购物车底部
		shop_car_layout = (RelativeLayout) findViewById(R.id.shop_car_layout);

		all_price = (TextView) findViewById(R.id.all_price);
		shop_count = (TextView) findViewById(R.id.shop_count);
		shop_null_linear = (LinearLayout) findViewById(R.id.shop_null_linear);
		shop_car_clear = (LinearLayout) findViewById(R.id.shop_car_clear);

		shop_list_img = (FrameLayout) findViewById(R.id.shop_list_img);
		shop_list_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cart icon toggles the cart panel open and closed.
				if (shop_car_layout.getVisibility() == View.VISIBLE) {
					shop_car_layout.setVisibility(View.GONE);
				} else {
					shop_car_layout.setVisibility(View.VISIBLE);
				}
			}
		});

		shop_car_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing true also hides the panel and asks the server to empty the cart.
				clearShopCar(true);
			}
		});

		// 购物车底部
		shopcar_listView = (ListView) findViewById(R.id.shopcar_listView);
		carAdapter = new ShopCarAdapter();
		shopcar_listView.setAdapter(carAdapter);

		TextView startSendPrice = (TextView) findViewById(R.id.startSendPrice);
		// Shows the minimum taken from the intent; the shop detail page later shows the server's
		// startSendPrice separately.
		startSendPrice.setText(startPrice + "元起送");

		// These read views inside the inflated pages, so view1 and view3 must already be set.
		initView1();
		InitView3();
	}

	/**
	 * Resets the cart locally only when a user is stored: the list is emptied, the empty-cart view
	 * shown, the submit button and cart icon hidden, and product rows redrawn with zero counts.
	 * With clear set it also hides the panel and sends SHOP_CLEAR. The server reply is only
	 * logged, so the local reset stands even if that request fails.
	 */
	public void clearShopCar(boolean clear) {
		UserData userda = AppSharePreferencesUtil
				.getUserInfo(ProductActivity.this, true);
		if (userda != null) {
			carShopList.clear();
			shop_null_linear.setVisibility(View.VISIBLE);
			btn_submit.setVisibility(View.GONE);
			shop_list_img.setVisibility(View.GONE);
			all_price.setText("");
			subAdapter.notifyDataSetChanged();

			if (clear) {
				shop_car_layout.setVisibility(View.GONE);
				HttpUtils http = new HttpUtils(3000);
				// The current time in milliseconds is appended as a "time" parameter, so each
				// request URL differs.
				http.send(
						HttpMethod.GET,
						Tmessage.SHOP_CLEAR.replace("{did}", shopid).replace(
								"{uid}", userda.getUid() + "")
								+ "&time=" + System.currentTimeMillis(),
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								Log.e("清空购物车", "清空失败！");
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								Log.e("清空购物车", arg0.result);
							}
						});
			}
		}
	}

	// 更新购物车列表
	public void updateShopCarList(String json) {
		// Rebuilds the cart from a server payload: the list and cart views are reset first, then
		// each element of "xitem" becomes a ShopCarEntry and the goodsNum values are summed for
		// the badge, e.g. lines of 2 and 3 give 5. Views, allPrice and the submit button change
		// only when totalPrice is above zero; at zero the reset state from clearShopCar stays and
		// allPrice keeps its old value.
		carShopList.clear();
		clearShopCar(false);
		try {
			JSONObject obj = new JSONObject(json);
			if (obj != null) { 
				JSONArray xitem = obj.getJSONArray("xitem");
				int count = 0;
				for (int i = 0; i < xitem.length(); i++) {
					JSONObject subobj = xitem.getJSONObject(i);
					ShopCarEntry entry = new ShopCarEntry();
					entry.name = subobj.getString("name");
					entry.pid = subobj.getInt("pid");
					entry.count = subobj.getInt("goodsNum");
					count += entry.count;
					entry.unitprice = subobj.getDouble("unitPrice");
					entry.id = subobj.getInt("carid");
					entry.price = subobj.getDouble("shoppingcarPrice");
					entry.unit = subobj.getString("unit"); // 单位
					// Only the rule name and id are optional; any other missing field throws,
					// leaving the lines parsed so far in carShopList and hiding the panel.
					if (subobj.has("goodsRuleName"))
						entry.goodsRuleName = subobj.getString("goodsRuleName"); // 规格数据
					if (subobj.has("goodsRuleId"))
						entry.goodsRuleId = subobj.getString("goodsRuleId");
					carShopList.add(entry);
				}

				double totalPrice = obj.getDouble("totalPrice");
				if (totalPrice > 0) {
					allPrice = totalPrice;
					all_price.setText("共¥" + totalPrice);
					all_price.setVisibility(View.VISIBLE);
					shop_count.setText(count + "");
					shop_null_linear.setVisibility(View.GONE);
					shop_list_img.setVisibility(View.VISIBLE);

					carAdapter.notifyDataSetInvalidated();
					subAdapter.notifyDataSetChanged();
					// With startPrice 20, a total of 25 shows the submit button and a total of 18
					// hides it.
					if (totalPrice >= startPrice) {
						btn_submit.setVisibility(View.VISIBLE);
					} else {
						btn_submit.setVisibility(View.GONE);
					}
				}

				// An empty "xitem" closes the panel even if it was open.
				if (carShopList.size() == 0) {
					shop_car_layout.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			shop_car_layout.setVisibility(View.GONE);
		}
	}

	private void initView1() {
		leftlist = (ListView) view1.findViewById(R.id.listView);
		subListView = (PinnedSectionListView) view1
				.findViewById(R.id.subListView);

		// Header rows carry no ProductEntry, so tapping a header does nothing.
		subListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						final Item item = (Item) subListView.getAdapter()
								.getItem(position);
						if (item != null) {
							final ProductEntry subentry = item.proEntry;
							if (subentry != null) {
								toProductDetail(subentry);
							}
						}
					}
				});

		subListView.setFastScrollEnabled(false);

		subListView.addTopChangeListener(new TopChangeListener() {
			@Override
			public void statusEvent(final int topIndex) {
				// 同步侧边栏选中项
				final Item item = subAdapter.getItem(topIndex);
				// Fires with the flat position of the row now on top; only a header row whose
				// category differs from fistIndex moves the left-list highlight, so scrolling
				// within one category causes no redraw.
				if (item.type == Item.SECTION
						&& fistIndex != item.sectionPosition) {
					fistIndex = item.sectionPosition;
					leftAdapter.setSelectedPosition(fistIndex);
					leftAdapter.notifyDataSetInvalidated();
					leftlist.setSelection(fistIndex);
				}
			}
		});

		leftlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				leftAdapter.setSelectedPosition(arg2);
				leftAdapter.notifyDataSetInvalidated();
				fistIndex = arg2;
				// Jumps the right list to the header of the tapped category, e.g. the second of
				// two categories holding 3 products each lands on position 4. This holds only
				// while rightindex in getRequestData counts positions the same way as
				// SimpleAdapter.generateDataset.
				subListView.setSelection(dataList.get(fistIndex).rightindex);
			}
		});
	}

	/**
	 * Finds the shop detail page's views; initViewShangJiaView fills them once the detail request
	 * returns.
	 */
	private void InitView3() {
		sendtime = (TextView) view3.findViewById(R.id.time); // 首先设置第3个图层信息
		startPriceView = (TextView) view3.findViewById(R.id.startPrice);
		sendPrice = (TextView) view3.findViewById(R.id.sendPrice);
		shop_name = (TextView) view3.findViewById(R.id.shop_name);
		touxiang = (ImageView) view3.findViewById(R.id.touxiang);
		open_time = (TextView) view3.findViewById(R.id.open_time);
		shop_address = (TextView) view3.findViewById(R.id.shop_address);
		call_phone = (ImageView) view3.findViewById(R.id.call_phone);
		shop_msg = (TextView) view3.findViewById(R.id.shop_msg);
		liner_youhui = (LinearLayout) view3.findViewById(R.id.liner_youhui);
	}

	/**
	 * Hooks up the three tab labels and the cart icon img_shop, which is the animation target in
	 * setAnim and is handed to SimpleAdapter. A tap on shop_car_main closes the cart panel.
	 */
	private void InitView() {
		imageView = (ImageView) findViewById(R.id.cursor);

		textView1 = (TextView) findViewById(R.id.iv_top_shangpin);
		textView2 = (TextView) findViewById(R.id.iv_top_pingjia);
		textView3 = (TextView) findViewById(R.id.iv_top_shangjia);

		textView1.setOnClickListener(new MyOnClickListener(0));
		textView2.setOnClickListener(new MyOnClickListener(1));
		textView3.setOnClickListener(new MyOnClickListener(2));

		img_shop = (ImageView) findViewById(R.id.shop_car);
		View shop_car_main = (View) findViewById(R.id.shop_car_main);
		shop_car_main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				shop_car_layout.setVisibility(View.GONE);
			}
		});
	}

	/** 将收藏状态数据存入SharedPreference中 */
	private void setSaveCollection() {
		// Stored in the "SAVECOLLECTION" file under "isCollection" plus shopid, e.g.
		// "isCollection12" for shop "12"; commit writes synchronously.
		SharedPreferences sp = getSharedPreferences("SAVECOLLECTION",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("isCollection" + shopid, isCollection);
		editor.commit();
	}

	/** 从SharedPreference中读取收藏状态 */
	private void getSaveCollection() {
		// Defaults to false when this shop has no stored value.
		SharedPreferences sp = getSharedPreferences("SAVECOLLECTION",
				Context.MODE_PRIVATE);
		isCollection = sp.getBoolean("isCollection" + shopid, false);
	}

	/** 取消收藏 */
	private void cancelCollection(final View v) {
		// Only the positive button changes anything: the flag, the icon, the server request and
		// the stored value. Cancelling the dialog leaves the shop favourited.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("是否取消收藏");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				isCollection = false; // 变量为false 未收藏
				iv_img_shoucang.setImageResource(R.drawable.second_2); // 显示没有收藏
				shouCangClick(v);
				setSaveCollection();
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.create().show();
	}

	// 收藏商家点击事件
	public void shouCangClick(final View v) {
		// Sends the same SAVE_SHOP request whether the shop is being added or removed, and only
		// when a user is stored. The reply body is not read, so any completed request shows the
		// success toast and only a transport failure shows the error toast.
		UserData userda = AppSharePreferencesUtil
				.getUserInfo(ProductActivity.this, true);
		if (userda != null) {
			HttpUtils http = new HttpUtils(3000);
			http.send(
					HttpMethod.GET,
					Tmessage.SAVE_SHOP.replace("{did}", shopid).replace("{uid}",
							userda.getUid() + ""),
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(ProductActivity.this, "操作失败！",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							Toast.makeText(ProductActivity.this, "收藏成功",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * Puts the screen into its loading state and starts the chain. It is called from onResume and
	 * again by the retry button, which it binds to itself. The views are looked up here, so
	 * loadDataEnd relies on this having run at least once.
	 */
	private void loadDataInIt() { 
		loaddata = (View) findViewById(R.id.loaddata);
		loaddata.setVisibility(View.VISIBLE);
		img_error = (ImageView) findViewById(R.id.img_error);
		img_error.setVisibility(View.GONE);

		progressBar1 = (ImageView) findViewById(R.id.progressBar1);
		message = (TextView) findViewById(R.id.message);

		referdata = (Button) findViewById(R.id.referdata);
		referdata.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDataInIt();
			}
		});

		// progressBar1's background must be an AnimationDrawable, or this cast throws.
		_animaition = (AnimationDrawable) progressBar1.getBackground();
		_animaition.start();

		progressBar1.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data));
		referdata.setVisibility(View.GONE);

		getRequestData();
	}

	/**
	 * First link of the load chain. Success builds both catalog adapters and calls
	 * getShangJiaDetailData; a missing network, a failed request or a parse error shows the error
	 * state through loadDataEnd.
	 */
	private void getRequestData() { 
		// Cleared before the request, so the left and right lists read an empty catalog until the
		// response arrives; the left list is told, so it shows no catalog meanwhile.
		dataList.clear();
		if (leftAdapter != null) {
			leftAdapter.notifyDataSetChanged();
		}
		if (NetWorkUtil.isNetworkConnected(this)) {
			HttpUtils http = new HttpUtils(3000);
			String url = Tmessage.PRODUCT_DATA.replace("{id}", shopid);
			http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							loadDataEnd();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								// Expects a top-level array of categories, each with "cid",
								// "catalog" and an "item" array of products whose fields are all
								// required.
								JSONArray array = new JSONArray(arg0.result);
								int rightindex = 0;
								for (int i = 0; i < array.length(); i++) {
									CatalogEntry entry = new CatalogEntry();
									JSONObject objm = array.getJSONObject(i);
									int cid = objm.getInt("cid");
									String catalog = objm.get("catalog")
											.toString();
									entry.cid = cid + "";
									entry.name = catalog;

									entry.rightindex = rightindex;
									List<ProductEntry> prolist = new ArrayList<ProductEntry>();
									JSONArray subarray = objm
											.getJSONArray("item");
									for (int j = 0; j < subarray.length(); j++) {
										JSONObject objitem = subarray
												.getJSONObject(j);
										ProductEntry proentry = new ProductEntry();
										proentry.cid = cid;
										proentry.catalog = catalog;
										proentry.pid = objitem.getInt("pid");
										proentry.imgurl = objitem
												.getString("imgurl");
										proentry.name = objitem
												.getString("name");
										proentry.sendCount = objitem
												.getString("sendCount");
										proentry.tuijianCount = objitem
												.getString("tuijianCount");
										proentry.price = objitem
												.getDouble("price");
										proentry.kuCunCount = objitem
												.getString("inventory");
										proentry.rule = objitem
												.getJSONArray("rule");
										prolist.add(proentry);
									}
									entry.prolist = prolist;
									dataList.add(entry);
									// Advances past this category's header and its products, e.g.
									// 3 products move the next rightindex from 0 to 4.
									rightindex++;
									rightindex += subarray.length();
								}

								// A new adapter is made on every load, with the previous selection
								// carried over through fistIndex.
								leftAdapter = new LeftAdapter(
										getApplicationContext());
								leftlist.setAdapter(leftAdapter);
								leftAdapter.setSelectedPosition(fistIndex);
								// Invalidating makes the list rebind every row, so the restored
								// highlight shows.
								leftAdapter.notifyDataSetInvalidated();

								// The constructor copies dataList into rows at once, so it must
								// come after dataList is filled. The two resource ids matter only
								// to ArrayAdapter's own getView, which is overridden.
								subAdapter = new SimpleAdapter(
										ProductActivity.this,
										android.R.layout.simple_list_item_1,
										android.R.id.text1, img_shop);
								subListView.setAdapter(subAdapter);

								getShangJiaDetailData();
							} catch (JSONException e) {
								// A bad field stops parsing midway, leaving dataList with the
								// categories read so far and neither adapter rebuilt.
								e.printStackTrace();
								Toast.makeText(ProductActivity.this,
										"商品列表数据异常", Toast.LENGTH_SHORT).show();
								loadDataEnd();
							}
						}
					});
		} else {
			loadDataEnd();
		}
	}

	/**
	 * Second link: parses the shop detail and then, whether or not parsing succeeded, fills the
	 * detail page and starts the review and cart requests.
	 */
	private void getShangJiaDetailData() { 
		if (NetWorkUtil.isNetworkConnected(this)) {
			HttpUtils http = new HttpUtils(3000);
			String url = Tmessage.PRODUCT_SHANGJIA.replace("{id}", shopid);
			http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							loadDataEnd();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								ShangJiaEntry entry = new ShangJiaEntry();
								JSONObject objm = new JSONObject(arg0.result);
								entry.name = objm.getString("shopname");
								entry.indeximg = objm.getString("clientlogo");
								entry.address = objm.getString("companyaddress");
								entry.tel = objm.getString("tel");
								// Each flag is true only for the exact string "true".
								entry.isOnLineFu = "true".equals(objm
										.getString("isFu"));
								entry.isFaPiao = "true".equals(objm
										.getString("isFa"));
								entry.m_360PeiSong = "true".equals(objm
										.getString("peisong"));
								try {
									// Each price sits in its own try, so a missing or malformed
									// price keeps ShangJiaEntry's value and parsing goes on.
									entry.sendPrice = objm
											.getDouble("sendPrice");
								} catch (Exception e) {
									Log.e("商家详情_ProductActivity", "配送价格格式错误");
								}

								try {
									entry.startSendPrice = objm
											.getDouble("startSendPric");
								} catch (Exception e) {
									Log.e("商家详情_ProductActivity", "起送价格格式错误");
								}
								entry.status = objm.getString("status");
								entry.yhdetail = objm.getJSONArray("yhdetail");
								try {
									// "startSendPric" was tried above; when "startSendPrice" also
									// parses, it overwrites that value.
									entry.startSendPrice = objm
											.getDouble("startSendPrice");
								} catch (Exception e) {
									Log.e("商家详情_ProductActivity", "起送价格格式错误");
								}

								// Reached only when every required field parsed; otherwise
								// mSJEntry keeps its previous value, which is null on the first
								// load.
								mSJEntry = entry;
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("ProductActivity", "商家详情数据异常");
							}
							initViewShangJiaView(); // 初始化商家信息 
							loadPingJiaData(); // 加载评价数据
							loadShopCarData(); // 加载购物车
						}
					});
		} else {
			loadDataEnd();
		}
	}

	/**
	 * Does nothing while mSJEntry is null. desc is not read from the response in
	 * getShangJiaDetailData, so shop_msg shows whatever that field holds.
	 */
	private void initViewShangJiaView() { 
		if (mSJEntry != null) {
			startPriceView.setText(mSJEntry.startSendPrice + ""); 
			shop_name.setText(mSJEntry.name);
			shop_address.setText(mSJEntry.address);
			shop_msg.setText(mSJEntry.desc);
			sendPrice.setText(mSJEntry.sendPrice + "");
			// The same BitmapUtils loads the logo and every promotion icon below.
			BitmapUtils bitmapUtils = new BitmapUtils(this,
					Tmessage.WEBCache + "ShangJiaActivity");
			bitmapUtils.display(touxiang, mSJEntry.indeximg);
			// The dial button shows only when a phone number is present.
			if (!EmptyUtil.isEmpty(mSJEntry.tel)) {
				call_phone.setVisibility(View.VISIBLE);
				call_phone.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						callPhone("联系客服", "确定要联系客服吗？", mSJEntry.tel);
					}
				});
			} else {
				call_phone.setVisibility(View.GONE);
			}

			// A promotion entry without "content" or "yhrul" is skipped, and the rest are still
			// added, in place of those of the last load.
			JSONArray array = mSJEntry.yhdetail;
			liner_youhui.removeAllViews();
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject objm = array.getJSONObject(i);
					String textitem = objm.getString("content");
					String iconurl = objm.getString("yhrul");
					View itemview = LayoutInflater.from(this).inflate(
							R.layout.shangjia_youhui_item, null);
					ImageView imgview = (ImageView) itemview
							.findViewById(R.id.yh_item_img);
					bitmapUtils.display(imgview, iconurl);
					TextView textview = (TextView) itemview
							.findViewById(R.id.yh_item_text);
					textview.setText(textitem);
					liner_youhui.addView(itemview);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shows a confirm dialog; OK opens the dialer with the number filled in through ACTION_DIAL,
	 * which places no call by itself.
	 */
	private void callPhone(String title, final String content,
			final String phone) {
		FreeDialog dialog = new FreeDialog(ProductActivity.this,
				R.layout.main_activity_phone_dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				TextView titleText = (TextView) findViewByID(R.id.title);
				titleText.setText(title);

				TextView contentText = (TextView) findViewByID(R.id.content);
				contentText.setText(content);

				findViewByID(R.id.btnCancel).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismiss();
							}
						});

				findViewByID(R.id.btnOk).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismiss();
								Intent intent = new Intent(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:" + phone));
								startActivity(intent);
							}
						});
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Switches the loading overlay to its error state and shows the retry button; the overlay
	 * itself stays visible until a later load hides it.
	 */
	private void loadDataEnd() { 
		progressBar1.setVisibility(View.GONE);
		img_error.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data_error));
		referdata.setVisibility(View.VISIBLE);
		if (_animaition.isRunning()) {
			_animaition.stop();
		}
	}

	@Override
	protected void onResume() { 
		super.onResume();
		// Reloads everything on each resume, so coming back from the detail or order screens
		// refreshes the catalog, shop detail, reviews and cart.
		loadDataInIt();
	}

	/** 列表项 */
	static class Item {
		/**
		 * ITEM and SECTION double as view types for SimpleAdapter, so they must stay below the 2
		 * returned by getViewTypeCount.
		 */
		public static final int ITEM = 0;
		public static final int SECTION = 1;
		public final int type;
		public final String text;
		/**
		 * sectionPosition is the category index, listPosition the flat row index; proEntry stays
		 * null on header rows.
		 */
		public int sectionPosition;
		public int listPosition;
		public ProductEntry proEntry;

		public Item(final int type, final String text) {
			this.type = type;
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Flattens dataList into one list of header and product rows for PinnedSectionListView, which
	 * pins rows of the SECTION type.
	 */
	class SimpleAdapter extends ArrayAdapter<Item> implements
			PinnedSectionListAdapter { 
		private ImageView img_shop;
		private LayoutInflater inflater;
		private Context context;

		public SimpleAdapter(final Context context, final int resource,
				final int textViewResourceId, ImageView img_shop) {
			super(context, resource, textViewResourceId);
			this.inflater = LayoutInflater.from(context);
			this.img_shop = img_shop;
			this.context = context;
			generateDataset();
		}

		/**
		 * Categories A with 2 products and B with 1 give rows A(0), A1(1), A2(2), B(3), B1(4);
		 * sectionPosition is 0 for the first three rows and 1 for the last two.
		 */
		public void generateDataset() {
			clear();
			final int sectionsNumber = dataList.size();
			prepareSections(sectionsNumber);
			int sectionPosition = 0, listPosition = 0;
			for (int i = 0; i < sectionsNumber; i++) {
				final Item section = new Item(Item.SECTION, dataList.get(i).name);
				section.sectionPosition = sectionPosition;
				section.listPosition = listPosition++;
				onSectionAdded(section, sectionPosition);
				add(section);
				final List<ProductEntry> products = dataList.get(i).prolist;
				final int itemsNumber = products.size();
				for (int j = 0; j < itemsNumber; j++) {
					final Item item = new Item(Item.ITEM,
							products.get(j).name);
					item.sectionPosition = sectionPosition;
					item.listPosition = listPosition++;
					item.proEntry = products.get(j);
					add(item);
				}
				sectionPosition++;
			}
		}

		/**
		 * No-op hooks that generateDataset calls before and during row creation.
		 */
		protected void prepareSections(int sectionsNumber) {
		}

		protected void onSectionAdded(Item section, int sectionPosition) {
		}

		/**
		 * With two view types declared, the ListView recycler hands back a convertView of the same
		 * type, so a header layout is not rebound as a product row.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			Item item = getItem(position);
			if (item.type == Item.SECTION) {
				if (view == null) {
					view = (View) inflater.inflate(
							R.layout.product_list_item_top, null);
					view.setTag("" + position);
				}
				final TextView textview = (TextView) view
						.findViewById(R.id.header);
				textview.setText(item.text);
			} else {
				if (view == null) {
					view = (View) inflater.inflate(R.layout.product_list_item,
							null);
					view.setTag("" + position);
				}
				TextView edit_num = (TextView) view.findViewById(R.id.edit_num);
				final ProductEntry entry = item.proEntry;
				TextView textview = (TextView) view.findViewById(R.id.title);
				textview.setText(item.text);

				// A new BitmapUtils is created for every product row bound.
				BitmapUtils bitmapUtils = new BitmapUtils(context);
				ImageView product_icon = (ImageView) view.findViewById(R.id.product_icon);
				bitmapUtils.display(product_icon, entry.imgurl);// 商品图片
				ImageView img_minus = (ImageView) view
						.findViewById(R.id.minus);
				ImageView img_plus = (ImageView) view
						.findViewById(R.id.plus);

				// Uses the first cart line with this product's pid, so a product in the cart under
				// several rules shows the count and rule id of only the first.
				int count = 0;
				String goodsRuleId = "";
				for (int i = 0; i < carShopList.size(); i++) {
					ShopCarEntry subentry = carShopList.get(i);
					if (subentry.pid == entry.pid) {
						count = subentry.count;
						goodsRuleId = subentry.goodsRuleId;
						break; 
					}
				}
				
				final String ruleId = goodsRuleId;
				// The plus button starts the flying animation; the +1 request goes out from
				// setAnim only when the animation ends.
				img_plus.setOnClickListener(new OnClickListener() { //点击商品添加购物车 
							@Override
							public void onClick(View v) {
								int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
								v.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
								buyImg = new ImageView(ProductActivity.this);// buyImg是动画的图片（R.drawable.sign）
								buyImg.setImageResource(R.drawable.sign);// 设置buyImg的图片
								setAnim(buyImg, start_location, entry, ruleId);// 开始执行动画的代码
							}
						});

				// 点击减号减少购物车中的数量
				img_minus.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The minus button sends -1 at once, with the rule id from the cart
						// lookup, or "" when the product is not in the cart.
						addShopCar(entry.pid + "", -1, ruleId);
					}
				});

				TextView yishouCount = (TextView) view
						.findViewById(R.id.yishouCount);
				yishouCount.setText("已售" + entry.sendCount + "份"); // 已售份数

				TextView tuijianCount = (TextView) view
						.findViewById(R.id.tuijianCount);
				tuijianCount.setText("推荐" + entry.tuijianCount); // 推荐份数

				TextView proPrice = (TextView) view
						.findViewById(R.id.proPrice);
				proPrice.setText("¥" + entry.price); // 商品价格

				LinearLayout liner_add = (LinearLayout) view
						.findViewById(R.id.liner_add);
				TextView selGuige = (TextView) view
						.findViewById(R.id.selGuige);
				selGuige.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toProductDetail(entry);
					}
				});

				// A product with rules and none in the cart shows only the spec button, which
				// opens the detail screen; once the cart holds any of it, the plus and minus
				// controls show instead.
				if (entry.rule != null && entry.rule.length() > 0 && count == 0) {
					liner_add.setVisibility(View.GONE);
					selGuige.setVisibility(View.VISIBLE);
				} else {
					liner_add.setVisibility(View.VISIBLE);
					selGuige.setVisibility(View.GONE);
				}

				edit_num.setText(count + "");
			}
			return view;
		}

		/**
		 * Header and product rows use separate layouts, matching the two Item type constants.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).type;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == Item.SECTION;
		}
	}

	/** 跳转商品详情方法 */
	private void toProductDetail(ProductEntry entry) {
		// The result is requested with code 1009, which onActivityResult does not handle; the cart
		// refresh on return comes from onResume. entry.rule is non-null for entries built by
		// getRequestData, where getJSONArray either returns an array or throws.
		Intent intent = new Intent(this, ProductDetailActivity.class);
		intent.putExtra("panduan", panduan);
		intent.putExtra("price", entry.price);
		intent.putExtra("proname", entry.name);
		intent.putExtra("proid", entry.pid);
		intent.putExtra("rule", entry.rule.toString());
		intent.putExtra("shopid", shopid);
		intent.putExtra("productImg", entry.imgurl);
		startActivityForResult(intent, 1009);
	}

	/**
	 * One row per category in dataList; the row at selectedPosition is drawn in the theme colour
	 * on the main background, others in black on transparent, and -1 highlights none.
	 */
	class LeftAdapter extends BaseAdapter {
		int last_item;
		LayoutInflater inflater;
		Context context;
		private int selectedPosition = -1;

		public LeftAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public int getCount() {
			return dataList.size();// 大类目数
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.product_leftlist_item,
						null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.textview);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageview);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.colorlayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (selectedPosition == position) {
				holder.textView
						.setTextColor(context.getResources().getColor(R.color.mTheme));
				holder.layout.setBackgroundColor(context.getResources().getColor(R.color.mMain_BG));
			} else {
				holder.textView
						.setTextColor(getResources().getColor(R.color.mFont_black));
				holder.layout.setBackgroundColor(Color.TRANSPARENT);
			}
			holder.textView.setText(dataList.get(position).name);  
			return convertView;
		}

		class ViewHolder {
			public TextView textView;
			public ImageView imageView;
			public LinearLayout layout;
		}
	}

	/**
	 * Changes one product's quantity on the server by count (callers pass 1 or -1) under the given
	 * rule id, and only when a user is stored. A progress dialog blocks until the reply and is
	 * dismissed on every path. Code "000002" shows the server's message, "000001" does nothing
	 * more, and any other code is treated as a full cart payload for updateShopCarList.
	 */
	public void addShopCar(String pid, int count, String goodsRuleId) {
		UserData userda = AppSharePreferencesUtil
				.getUserInfo(ProductActivity.this, true);
		if (userda != null) {
			final ProgressDialog proDialog = ProgressDialog.show(this, "",
					"数据请求中，请稍后...");
			HttpUtils http = new HttpUtils(3000);
			
			// The logged URL is built separately with its own timestamp, so its time value may
			// differ from the one sent.
			Log.e("购物车操作", "添加请求地址："+Tmessage.SHOP_ADDCAR.replace("{did}", shopid)
					.replace("{pid}", pid + "")
					.replace("{userid}", userda.getUid() + "")
					.replace("{count}", count + "").replace("{rlid}",goodsRuleId)+"&time="+ System.currentTimeMillis());

			
			http.send(HttpMethod.GET, Tmessage.SHOP_ADDCAR.replace("{did}", shopid)
									.replace("{pid}", pid + "")
									.replace("{userid}", userda.getUid() + "")
									.replace("{count}", count + "").replace("{rlid}", goodsRuleId)
									+"&time="+ System.currentTimeMillis(),
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(ProductActivity.this, "操作失败",
									Toast.LENGTH_SHORT).show();
							proDialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							Log.e( " 购物车请求返回数据====", arg0.result);
							 try {
								 // A reply that is not JSON with a "code" field only dismisses the
								 // dialog and leaves the cart as it was.
								 JSONObject object = new JSONObject(arg0.result);
								 String code = object.getString("code");
								 if(code.equals("000002")) {
									    proDialog.dismiss();
										Toast.makeText(ProductActivity.this, object.getString("message"),Toast.LENGTH_SHORT).show();
								 }else if(code.equals("000001")) {
									 proDialog.dismiss();
								 }else {
									 proDialog.dismiss();
									 updateShopCarList(arg0.result);
								 }
							} catch (JSONException e2) {
								e2.printStackTrace();
								proDialog.dismiss();
							}
						}
					});
		}  
	}
 
	/**
	 * Lists carShopList in the cart panel; the plus and minus buttons read the line at click time
	 * and send 1 or -1 through addShopCar.
	 */
	private class ShopCarAdapter extends BaseAdapter {
		public ShopCarAdapter() {
		}

		@Override
		public int getCount() {
			return carShopList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			ViewHolder holder = null; 
			if (view == null) {
				view = LayoutInflater.from(ProductActivity.this).inflate(
						R.layout.product_shop_car_item, null);
				holder = new ViewHolder();
				holder.headName = (TextView) view.findViewById(R.id.headName);
				holder.proPrice = (TextView) view.findViewById(R.id.proPrice);
				holder.edit_num = (TextView) view.findViewById(R.id.edit_num); 
				holder.minus = (ImageView) view.findViewById(R.id.minus);
				holder.plus = (ImageView) view.findViewById(R.id.plus); 
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// A line with a rule shows it in parentheses, e.g. "Tea(Large)".
			if (!EmptyUtil.isEmpty(carShopList.get(position).goodsRuleName))
				holder.headName.setText(carShopList.get(position).name + "("
						+ carShopList.get(position).goodsRuleName + ")"); 
			else
				holder.headName.setText(carShopList.get(position).name); 
				
			holder.proPrice.setText(carShopList.get(position).price + ""); 
			holder.plus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addShopCar(carShopList.get(position).pid + "", 1,
							carShopList.get(position).goodsRuleId);
				}
			}); 
			holder.minus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addShopCar(carShopList.get(position).pid + "", -1,
							carShopList.get(position).goodsRuleId);
				}
			});
			holder.edit_num.setText(carShopList.get(position).count + "");
			return view;
		}

		class ViewHolder {
			TextView headName, proPrice, edit_num;
			ImageView minus, plus;
		}
	};

	/**
	 * Last link of the load chain and the one that hides the loading overlay. With no stored user
	 * the overlay is hidden and no cart loads; otherwise the cart is emptied locally, refetched
	 * and parsed by updateShopCarList. A failed request shows the error state instead.
	 */
	public void loadShopCarData() {
		UserData userda = AppSharePreferencesUtil.getUserInfo(this, false);
		if (userda == null) {
			if (_animaition.isRunning())
				_animaition.stop();
			loaddata.setVisibility(View.GONE);
		} else {
			carShopList.clear();
			carAdapter.notifyDataSetChanged();
			HttpUtils http = new HttpUtils(3000);
			http.send(
					HttpMethod.GET,
					Tmessage.SHOP_CARDATA.replace("{did}", shopid)
							.replace("{userid}", userda.getUid() + "")
							+ "&time=" + System.currentTimeMillis(),
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0,
								String arg1) {
							Toast.makeText(ProductActivity.this,
									"获取购物车列表失败", Toast.LENGTH_SHORT)
									.show();
							loadDataEnd();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) { 
							Log.e("购物车列表",arg0.result);
							// The cart is parsed before the overlay is hidden, so counts and the
							// badge are in place when the screen shows.
							updateShopCarList(arg0.result);
							if (_animaition.isRunning())
								_animaition.stop();
							loaddata.setVisibility(View.GONE);
						}
					});
		}
	}

	/**
	 * Tab label click: switches the pager to the page index it was built with.
	 */
	private class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

			// The selected tab's label turns white and the other two take the mWhite_red colour.
			switch (arg0) {
			case 0:
				textView1.setTextColor(getResources().getColor(R.color.mWhite));
				textView2.setTextColor(getResources().getColor(
						R.color.mWhite_red));
				textView3.setTextColor(getResources().getColor(
						R.color.mWhite_red));
				break;
			case 1:
				textView1.setTextColor(getResources().getColor(
						R.color.mWhite_red));
				textView2.setTextColor(getResources().getColor(R.color.mWhite));
				textView3.setTextColor(getResources().getColor(
						R.color.mWhite_red));
				break;
			case 2:
				textView1.setTextColor(getResources().getColor(
						R.color.mWhite_red));
				textView2.setTextColor(getResources().getColor(
						R.color.mWhite_red));
				textView3.setTextColor(getResources().getColor(R.color.mWhite));
				break;

			}
		}

	}

	/**
	 * Serves the three pre-inflated pages; each page object is the view itself, so
	 * isViewFromObject compares identity and destroyItem only detaches the view, which
	 * instantiateItem adds back later.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	private ListView pingjia_list;

	/**
	 * Fetches up to 50 reviews of type "2" from the first page. The average score sets the header
	 * stars and the score label, and each element of "buzdata" becomes a PingJiaEntry. A transport
	 * failure shows the load error state even when the catalog is loaded, while a parse error is
	 * only printed.
	 */
	public void loadPingJiaData() {
		pjlist.clear();
		pingjiaAdapter.notifyDataSetChanged();
		HttpUtils http = new HttpUtils(3000);
		http.send(HttpMethod.GET,
				Tmessage.PINGJIA_LIST.replace("{did}", shopid).replace("{type}","2") + "&gotoPage=1&pageSize=50&time="+ System.currentTimeMillis(),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ProductActivity.this, "获取评价列表失败",Toast.LENGTH_SHORT).show();
						loadDataEnd();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("评价列表",arg0.result);
						try {
							JSONObject objm = new JSONObject(arg0.result); 
							double xjaverage = objm.getDouble("xjaverage");
							setStarView(xjaverage, pingjia_startimg1,pingjia_startimg2, pingjia_startimg3,
									pingjia_startimg4, pingjia_startimg5);
							pingjia_all_score.setText(xjaverage + ""); //平均分数 
							
							JSONArray array = objm.getJSONArray("buzdata");
							for (int i = 0; i < array.length(); i++) {
								JSONObject objitem = array.getJSONObject(i);
								PingJiaEntry entry = new PingJiaEntry();
								entry.claddtime = objitem.getString("claddtime");
								entry.pingjia = objitem.getString("pingjia");
								entry.starcount = objitem.getString("starcount");
								entry.username = objitem.getString("username");
								entry.ding = objitem.getJSONArray("ding");
								 
								pjlist.add(entry);
							}
							pingjiaAdapter.notifyDataSetChanged();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				});
	}

	/**
	 * Binds each PingJiaEntry to a row: star icons from its star count, then date, text and user
	 * name.
	 */
	private class PingJiaAdapter extends BaseAdapter {

		public PingJiaAdapter() {
		}

		@Override
		public int getCount() {
			return pjlist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder = null;
			PingJiaEntry entry = pjlist.get(position);
			if (view == null) {
				view = LayoutInflater.from(ProductActivity.this).inflate(
						R.layout.pingjia_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.name); 
				holder.tip1 = (TextView) view.findViewById(R.id.tip1);
				holder.add_date = (TextView) view.findViewById(R.id.add_date);
				holder.iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
				holder.star1 = (ImageView) view.findViewById(R.id.star1);
				holder.star2 = (ImageView) view.findViewById(R.id.star2);
				holder.star3 = (ImageView) view.findViewById(R.id.star3);
				holder.star4 = (ImageView) view.findViewById(R.id.star4);
				holder.star5 = (ImageView) view.findViewById(R.id.star5);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag(); 
			}

			setStarView(entry.getStarcount(), holder.star1, holder.star2,
					holder.star3, holder.star4, holder.star5);
			holder.add_date.setText(entry.claddtime);
			holder.tip1.setText(entry.pingjia);
			holder.name.setText(entry.username);
			return view;
		}

		class ViewHolder {
			TextView tip1, add_date, name;
			ImageView iv_pic, star1, star2, star3, star4, star5;
		}
	};

	/**
	 * Each star i from 1 to 5 starts empty, turns half when starCount lies strictly between i-1
	 * and i, and turns full when starCount reaches i. So 3.5 gives three full, one half and one
	 * empty star; 4.0 gives four full stars and no half; 0 or less leaves all five empty.
	 */
	private void setStarView(double starCount, ImageView img1,ImageView img2, ImageView img3,
			ImageView img4, ImageView img5) {
		img1.setImageResource(R.drawable.xing03);
		img2.setImageResource(R.drawable.xing03);
		img3.setImageResource(R.drawable.xing03);
		img4.setImageResource(R.drawable.xing03);
		img5.setImageResource(R.drawable.xing03);

		if (starCount > 0.0 && starCount < 1.0) {
			img1.setImageResource(R.drawable.xing01);
		} else if (starCount >= 1.0) {
			img1.setImageResource(R.drawable.xing02);
		}

		if (starCount > 1.0 && starCount < 2.0) {
			img2.setImageResource(R.drawable.xing01);
		} else if (starCount >= 2.0) {
			img2.setImageResource(R.drawable.xing02);
		}

		if (starCount > 2.0 && starCount < 3.0) {
			img3.setImageResource(R.drawable.xing01);
		} else if (starCount >= 3.0) {
			img3.setImageResource(R.drawable.xing02);
		}

		if (starCount > 3.0 && starCount < 4.0) {
			img4.setImageResource(R.drawable.xing01);
		} else if (starCount >= 4.0) {
			img4.setImageResource(R.drawable.xing02);
		}

		if (starCount > 4.0 && starCount < 5.0) {
			img5.setImageResource(R.drawable.xing01);
		} else if (starCount >= 5.0) {
			img5.setImageResource(R.drawable.xing02);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1000 with RESULT_OK is acted on: this screen reports RESULT_OK to its
		// own caller and closes.
		switch (requestCode) {
		case 1000:
			if (RESULT_OK == resultCode) {
				setResult(RESULT_OK, new Intent());
				finish();
			}
			break;
		}
	}
	
	/** 商品列表加入购物车动画 */
	private void setAnim(final View v, int[] start_location,ProductEntry entry, final String ruleId) {
		// Each call adds a new transparent overlay to the window's decor view and places the ball
		// there at the plus button's window position. The ball then moves sideways at constant
		// speed and downward with acceleration over 800 ms, which traces a curve. The +1 cart
		// request is sent only when the animation ends.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,start_location);
		int[] end_location = new int[2];// 这个是购物车的位置
		img_shop.getLocationInWindow(end_location);// img_shop是购物车图标
		
		// 计算位移
		int endX = 0 - start_location[0] + 40;// 动画位移的X坐标
		// The ball ends 40 px from the window's left edge and at the cart icon's height: starting
		// at (600, 500) with the cart icon at y 1700 gives endX -560 and endY 1200.
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标
		TranslateAnimation translateAnimationX = new TranslateAnimation(0,
				endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);

		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		
		set.setAnimationListener(new AnimationListener() { 
			@Override
			public void onAnimationStart(Animation animation) { 
				v.setVisibility(View.VISIBLE); 
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				// Because the request waits for onAnimationEnd, quick repeated taps each send
				// their own +1, each about 800 ms after its tap.
				addShopCar(entry.pid + "", 1, ruleId);
			}
		});
	}

	/**
	 * @Description: 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// A full-size layout at the decor view's origin, so a child's margins map to window
		// coordinates.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * @Description: 将View添加到动画层
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// Only sets margins that put the view at the given window coordinates; the caller has
		// already added it to the overlay.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
}
