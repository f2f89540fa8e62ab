/*
 * Lists the signed-in shop's orders and drives two actions on them. loadData fetches the list on
 * every resume, pull-to-refresh or retry tap, replaces datalist and refreshes OrderAdapter. Each
 * row shows a confirm button for 待接单 orders and a send button for 制作中 orders. Confirming calls
 * ORDER_CONFIRM directly. Sending first fetches the shop's delivery types, offers them in a dialog
 * and posts the chosen one. Both actions end in ReloadCallBack, which reloads the list on code
 * 000000, so the buttons follow the order's new status.
 */
package com.welbera.ui.shangjia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.GoodsInfoEntry;
import com.welbera.entry.ManagerOrderEntry;
import com.welbera.entry.SendTypeEntry;
import com.welbera.entry.UserManagerData;
import com.welbera.system.Tmessage;
import com.welbera.ui.R;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.view.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家订单管理: the shop's orders with their goods; confirm a new order, then choose how it is sent.
 */
public class ManagerOrederActivity extends Activity {

	/**
	 * One client serves the list, confirm, delivery-type and send-type requests.
	 */
	private HttpUtils http = new HttpUtils();
	private PullListView listView;
	private View loaddata;
	private TextView message;
	private Button referdata;
	/**
	 * The shop id sent as did; it stays "" when no manager is stored, and the requests then go out
	 * with an empty did.
	 */
	private String did = "";
	/**
	 * Replaced wholesale by a successful load and read by the adapter.
	 */
	private List<ManagerOrderEntry> datalist = new ArrayList<ManagerOrderEntry>();
	/**
	 * Created with the field, so it already exists when onCreate hands it to the list view.
	 */
	private OrderAdapter adapter = new OrderAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_order_layout);
		findViewById(R.id.gouback).setVisibility(View.GONE);
		((TextView) findViewById(R.id.toptitle)).setText("订单管理");

		// did is read only here in onCreate; later reloads reuse the same value.
		UserManagerData manager = AppSharePreferencesUtil.getManagerInfo(this, false);
		if (manager != null) {
			did = manager.getUid() + "";
		}
		loaddata = findViewById(R.id.loaddata);
		message = (TextView) findViewById(R.id.message);
		referdata = (Button) findViewById(R.id.referdata);
		// The retry button and the pull gesture both just call loadData, as does every onResume
		// below.
		referdata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		listView = (PullListView) findViewById(R.id.manager_listview);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here fetches the list on first show, after onCreate's setup, and again
		// whenever the screen returns to the front.
		loadData();
	}

	/** 加载商家订单 */
	private void loadData() {
		// The t parameter makes each URL differ, so no earlier reply for the same address is
		// reused.
		http.send(HttpRequest.HttpMethod.GET, Tmessage.MANAGER_ORDER + "&did=" + did + "&t=" + System.currentTimeMillis(),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The pull header is reset on both outcomes so it never stays spinning.
						listView.onRefreshComplete();
						// On failure the list keeps its old rows, and the panel shows the error
						// text and the retry button.
						loaddata.setVisibility(View.VISIBLE);
						message.setText(R.string.load_data_error);
						referdata.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						listView.onRefreshComplete();
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// Any code other than 000000 only shows the server's message; the
							// current rows stay as they are.
							if (!"000000".equals(obj.getString("code"))) {
								Toast.makeText(ManagerOrederActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
								return;
							}
							// Cleared only after the code check passes, so a rejected or failed
							// load leaves the previous orders visible.
							datalist.clear();
							JSONArray array = obj.getJSONArray("datas");
							for (int i = 0; i < array.length(); i++) {
								JSONObject objm = array.getJSONObject(i);
								ManagerOrderEntry entry = new ManagerOrderEntry();
								// Every key read below must be present, or parsing jumps to the
								// catch at the end.
								entry.orderId = objm.getString("orderId");
								// have_kuaiDiYuan is the one boolean field; every other value is
								// kept as the server's string.
								entry.have_kuaiDiYuan = objm.getBoolean("have_kuaiDiYuan");
								entry.orderAmount = objm.getString("orderAmount");
								entry.payAmount = objm.getString("payAmount");
								entry.youhuiMoney = objm.getString("youhuiMoney");
								entry.sendFee = objm.getString("sendFee");
								entry.orderTime = objm.getString("orderTime");
								entry.senderName = objm.getString("senderName");
								entry.xqLocation = objm.getString("xqLocation");
								entry.didLocation = objm.getString("didLocation");
								entry.telphone = objm.getString("telphone");
								entry.memberPhone = objm.getString("memberPhone");
								entry.memberID = objm.getString("memberID");
								entry.name = objm.getString("name");
								entry.sex = objm.getString("sex");
								entry.address = objm.getString("address");
								entry.typeName = objm.getString("typeName");
								entry.number = objm.getString("number");
								entry.statusName = objm.getString("statusName");
								// Each order carries its own goods list, rebuilt from its
								// goodsInfo array.
								List<GoodsInfoEntry> goods = new ArrayList<GoodsInfoEntry>();
								JSONArray goodsArray = objm.getJSONArray("goodsInfo");
								for (int j = 0; j < goodsArray.length(); j++) {
									JSONObject objg = goodsArray.getJSONObject(j);
									GoodsInfoEntry goodsEntry = new GoodsInfoEntry();
									goodsEntry.goodsName = objg.getString("goodsName");
									goodsEntry.price = objg.getString("price");
									goodsEntry.totalPrice = objg.getString("totalPrice");
									goodsEntry.count = objg.getString("count");
									goods.add(goodsEntry);
								}
								entry.setGoodsInfo(goods);
								datalist.add(entry);
							}
							adapter.notifyDataSetChanged();
							// An empty result shows the panel with the no-data text instead of the
							// list.
							if (datalist.size() == 0) {
								loaddata.setVisibility(View.VISIBLE);
								message.setText(R.string.load_data_nodata);
							} else {
								loaddata.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							// A malformed reply leaves the panel as it was and only shows a toast.
							e.printStackTrace();
							Toast.makeText(ManagerOrederActivity.this, "订单数据异常", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/** 确认接单 */
	private void confirmOrder(String orderId) {
		// Placeholders are replaced by exact text, so {orderid} here must match the ORDER_CONFIRM
		// template's spelling.
		http.send(HttpRequest.HttpMethod.GET, Tmessage.ORDER_CONFIRM.replace("{orderid}", orderId) + "&t=" + System.currentTimeMillis(),
				new ReloadCallBack());
	}

	/** 选择配送方式 */
	private void chooseSender(final String orderId) {
		// Asks the server which delivery types this shop can use for this order; unlike the other
		// requests, this URL has no t parameter.
		http.send(HttpRequest.HttpMethod.GET, Tmessage.SHANGJIA_TYPE.replace("{did}", did).replace("{orderId}", orderId),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ManagerOrederActivity.this, "获取配送方式失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							if (!"000000".equals(obj.getString("code"))) {
								Toast.makeText(ManagerOrederActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
								return;
							}
							// types and names are filled in the same loop, so the index the dialog
							// passes as which picks the matching sendValue.
							final List<SendTypeEntry> types = new ArrayList<SendTypeEntry>();
							List<String> names = new ArrayList<String>();
							JSONArray array = obj.getJSONArray("datas");
							for (int i = 0; i < array.length(); i++) {
								SendTypeEntry entry = new SendTypeEntry();
								entry.sendValue = array.getJSONObject(i).getString("sendValue");
								entry.sendName = array.getJSONObject(i).getString("sendName");
								types.add(entry);
								names.add(entry.sendName);
							}
							// The dialog lists the sendName values, and an empty datas array opens
							// it with no rows. A tap sends SEND_TYPE with that entry's sendValue
							// and the order id, and the reply goes to ReloadCallBack.
							new AlertDialog.Builder(ManagerOrederActivity.this).setTitle("选择配送方式")
									.setAdapter(new ArrayAdapter<String>(ManagerOrederActivity.this, R.layout.manager_sender_layout,
											R.id.manager_sendername, names), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													http.send(HttpRequest.HttpMethod.GET, Tmessage.SEND_TYPE.replace("{orderId}", orderId)
															.replace("{sendType}", types.get(which).sendValue), new ReloadCallBack());
												}
											}).show();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ManagerOrederActivity.this, "配送方式数据异常", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/** Shows the server's message and reloads the orders when it succeeded. */
	private class ReloadCallBack extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			// A network failure gets a fixed toast and no reload.
			Toast.makeText(ManagerOrederActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try {
				JSONObject obj = new JSONObject(responseInfo.result);
				Toast.makeText(ManagerOrederActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
				// Only code 000000 reloads, so the row's buttons change only after the server has
				// changed the status.
				if ("000000".equals(obj.getString("code"))) {
					loadData();
				}
			} catch (JSONException e) {
				// A malformed reply is only logged, with no toast and no reload.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adapter over datalist; a row's position doubles as its id.
	 */
	private class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public ManagerOrderEntry getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every text, the goods list, both button visibilities and both
			// listeners are reset on each call. Leaving one out would show the previous order's
			// value.
			if (convertView == null) {
				convertView = LayoutInflater.from(ManagerOrederActivity.this).inflate(R.layout.sjmanager_unfinished_item, null);
			}
			final ManagerOrderEntry entry = datalist.get(position);
			// Example: number "12" gives "#12", and sendFee "3" gives "配送费：¥3".
			text(convertView, R.id.sjmangager_unifinished_hao, "#" + entry.number);
			text(convertView, R.id.shopname_orderid, "订单号：" + entry.orderId);
			text(convertView, R.id.sjmangager_unifinished_status, entry.statusName);
			text(convertView, R.id.sjmangager_unifinished_time, "下单时间：" + entry.orderTime);
			text(convertView, R.id.sjmangager_unifinished_who, entry.typeName + "  " + entry.senderName);
			text(convertView, R.id.sjmangager_unifinished_uname, entry.name);
			text(convertView, R.id.sjmangager_unifinished_usex, entry.sex);
			text(convertView, R.id.sjmangager_unifinished_uphone, entry.telphone);
			text(convertView, R.id.sjmangager_unifinished_uaddress, entry.xqLocation + "  " + entry.address);
			text(convertView, R.id.sjmanager_sendfee, "配送费：¥" + entry.sendFee);
			text(convertView, R.id.sjmanager_youhuimoney, "优惠：¥" + entry.youhuiMoney);
			text(convertView, R.id.sjmanager_mtotalprice, "实付：¥" + entry.payAmount);

			LinearLayout goodsView = (LinearLayout) convertView.findViewById(R.id.sjmangager_goods);
			// Emptied first, because a recycled row still holds the goods views of the order it
			// last showed.
			goodsView.removeAllViews();
			for (GoodsInfoEntry goods : entry.getGoodsInfo()) {
				// Inflating with the parent but without attaching lets the item's layout params
				// apply before addView.
				View item = LayoutInflater.from(ManagerOrederActivity.this).inflate(R.layout.manager_goodsinfo_item, goodsView, false);
				text(item, R.id.goods_item_name, goods.goodsName);
				text(item, R.id.goods_item_count, "x" + goods.count);
				text(item, R.id.goods_item_price, "¥" + goods.totalPrice);
				goodsView.addView(item);
			}

			Button confirm = (Button) convertView.findViewById(R.id.sjmangager_unifinished_confirm);
			// Confirm appears only for status 待接单, and send only for 制作中; any other status shows
			// neither button.
			confirm.setVisibility("待接单".equals(entry.statusName) ? View.VISIBLE : View.GONE);
			// Each click uses the final entry bound at this call, replacing the listener left from
			// the row's previous use.
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmOrder(entry.orderId);
				}
			});
			Button send = (Button) convertView.findViewById(R.id.sjmangager_unifinished_send);
			send.setVisibility("制作中".equals(entry.statusName) ? View.VISIBLE : View.GONE);
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseSender(entry.orderId);
				}
			});
			return convertView;
		}

		/**
		 * Sets the text of the TextView with this id under view.
		 */
		private void text(View view, int id, String text) {
			((TextView) view.findViewById(id)).setText(text);
		}
	}
}
