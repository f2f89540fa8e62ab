/*
 * Pop-up screen for picking a spec and quantity of the group-buy product held in
 * GroupDetailActivity.entry, then submitting them. onCreate fills price, stock and image from that
 * static entry and loads the spec list, which adds one radio button per spec. desclist and
 * rlidlist grow in step with those buttons, so a checked button maps back to a spec id kept in
 * rlid. The minus and plus controls keep count at 1 or more and stop it once it reaches limit.
 * addShopCar then sends cpid, the member id, count and rlid, and opens GroupOrderActivity when the
 * reply's code matches.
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
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogActivity extends Activity implements View.OnClickListener {
	private LinearLayout liner_guige;
	private LinearLayout liner_desc;
	private RadioGroup radio_group;

	private ImageView pop_icon;
	private ImageView pop_del;
	private List<String> desclist = new ArrayList<String>();
	private List<String> rlidlist = new ArrayList<String>();
	/**
	 * Id of the chosen spec; it stays empty until a spec is chosen and is sent as {pid} by
	 * addShopCar.
	 */
	private String rlid = "";
	private TextView pop_text_price;
	private TextView rule_desc;
	private TextView iv_adapter_remian;
	private String pid = "";
	private String cpid = "";
	private int count = 1;
	private TextView add_car;
	private TextView edit_num;
	/**
	 * Per-person cap on count, taken from the spec reply; it stays 0 until that reply arrives.
	 */
	private int limit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
		rule_desc = (TextView) findViewById(R.id.rule_desc);
		liner_guige = (LinearLayout) findViewById(R.id.liner_guige);
		liner_desc = (LinearLayout) findViewById(R.id.liner_desc);
		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		pop_icon = (ImageView) findViewById(R.id.iv_adapter_grid_pic);
		pop_del = (ImageView) findViewById(R.id.pop_del);
		pop_text_price = (TextView) findViewById(R.id.iv_adapter_price);
		iv_adapter_remian = (TextView) findViewById(R.id.iv_adapter_remian);
		add_car = (TextView) findViewById(R.id.add_car);
		// Stock shown is topLimit minus nowCount, e.g. 50 and 12 give 38; both must parse as ints,
		// or parseInt throws NumberFormatException. GroupDetailActivity.entry must be set before
		// this screen starts.
		int finalCount = Integer
				.parseInt(GroupDetailActivity.entry.getTopLimit())
				- Integer.parseInt(GroupDetailActivity.entry.getNowCount());
		pop_text_price.setText("￥" + GroupDetailActivity.entry.getUnitPirce());
		iv_adapter_remian.setText("库存：" + finalCount);
		// cpid must be set before showSpecData, which puts it in the request URL.
		cpid = GroupDetailActivity.entry.getCpid();
		showSpecData();
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(pop_icon, GroupDetailActivity.entry.getCppicture());
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Button ids are 1000 + row index, so subtracting 1000 recovers the index into
				// desclist and rlidlist. Only a spec with a description shows it.
				int index = checkedId - 1000;
				// Guards against a checked id whose index has no entry in the lists.
				if (desclist.size() > index) {
					rlid = rlidlist.get(index);
				}
				if (desclist.size() > index
						&& !EmptyUtil.isEmpty(desclist.get(index))) {
					liner_desc.setVisibility(View.VISIBLE);
					rule_desc.setText("描述:" + desclist.get(index));
				}
			}

		});
		// desclist is filled only by the asynchronous spec reply, so this check guards against
		// indexing an empty list.
		if (desclist.size() > 0 && !EmptyUtil.isEmpty(desclist.get(0))) {
			liner_desc.setVisibility(View.VISIBLE);
			rule_desc.setText("描述:" + desclist.get(0));
			rlid = rlidlist.get(0);
		}
		ImageView minus = (ImageView) findViewById(R.id.minus);
		ImageView plus = (ImageView) findViewById(R.id.plus);
		minus.setOnClickListener(this);
		plus.setOnClickListener(this);
		add_car.setOnClickListener(this);
		pop_del.setOnClickListener(this);
		TextView add_car = (TextView) findViewById(R.id.add_car);
		add_car.setOnClickListener(this);

		edit_num = (TextView) findViewById(R.id.edit_num);
	}

	/**
	 * 加载商品规格列表
	 */
	private void showSpecData() {
		HttpUtils http = new HttpUtils(3000);
		http.send(HttpRequest.HttpMethod.GET,
				Tmessage.GROUPPRODUCT_INFO.replace("{cpid}", cpid),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONArray infoArray = new JSONObject(arg0.result)
									.getJSONArray("datas");
							for (int i = 0; i < infoArray.length(); i++) {
								JSONObject infoObj = infoArray
										.getJSONObject(i);
								String id = infoObj.getString("id");
								String limitNumber = infoObj
										.getString("limitNumber");
								// Values read and thrown away still throw JSONException if the key
								// is missing, which ends the loop.
								infoObj.getString("mprice");
								String name = infoObj.getString("name");
								infoObj.getString("price");
								String proDetails = infoObj
										.getString("proDetails");
								infoObj.getString("unit");
								ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								RadioButton button = new RadioButton(
										DialogActivity.this);
								button.setLayoutParams(lp);
								button.setId(1000 + i);
								button.setText(name);
								button.setBackground(getResources().getDrawable(
										R.drawable.shop_type_style));
								button.setTextColor(getResources().getColor(
										R.color.mFont_black));
								button.setButtonDrawable(android.R.color.transparent);
								button.setTextSize(14);
								// The first spec starts checked.
								if (i == 0) {
									button.setChecked(true);
								}
								// Overwritten on each pass, so limit ends as the last spec's
								// limitNumber; a non-numeric value throws NumberFormatException,
								// which the JSONException catch does not cover.
								limit = Integer.parseInt(limitNumber);
								// Both lists are appended in button order, so index i in each
								// matches the button added on this pass.
								desclist.add(proDetails);
								rlidlist.add(id);
								radio_group.addView(button);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_del:
			finish();
			break;
		case R.id.minus:
			// count never drops below 1.
			if (count != 1) {
				count--;
				edit_num.setText(count + "");
			}
			break;
		case R.id.plus:
			// Checked before incrementing, so count stops at limit; e.g. with limit 3 and count 3
			// the toast shows and count stays 3.
			if (limit <= count) {
				Toast.makeText(DialogActivity.this, "每人只能选择" + limit + "商品！", Toast.LENGTH_SHORT)
						.show();
			} else {
				count++;
			}
			edit_num.setText(count + "");
			break;
		case R.id.add_car:
			// Sends the current count; the spec comes from the rlid field set by the radio group.
			addShopCar(pid + "", count);
			break;
		}
	}

	/**
	 * 提交所选规格和数量，成功后进入抢购订单页
	 */
	public void addShopCar(String pid, int count) {
		// The user object is used directly, so a null result throws NullPointerException.
		String memberId = AppSharePreferencesUtil.getUserInfo(this, true)
				.getUid() + "";
		// Progress dialog shown for the request and dismissed in both callbacks.
		final ProgressDialog proDialog = ProgressDialog.show(this, "",
				"正在添加到抢购...");
		HttpUtils http = new HttpUtils(3000);
		// The URL gets cpid, memberId, count and rlid as {pid}, and the appended time makes each
		// request URL differ.
		http.send(
				HttpRequest.HttpMethod.GET,
				Tmessage.OPERATENUMBER.replace("{cpid}", cpid)
						.replace("{memberId}", memberId)
						.replace("{count}", count + "").replace("{pid}", rlid)
						+ "&time=" + System.currentTimeMillis(),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(DialogActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
						proDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Only a reply whose code is "000000" opens the order page; any other
						// shows the server's message. Finishing removes this dialog from the back
						// stack.
						proDialog.dismiss();
						try {
							JSONObject object = new JSONObject(arg0.result);
							if (!"000000".equals(object.getString("code"))) {
								Toast.makeText(DialogActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// An unparsable reply gets the same toast as a network failure, and
							// the dialog stays open.
							Toast.makeText(DialogActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(DialogActivity.this,
								GroupOrderActivity.class);
						intent.putExtra("cpid", cpid);
						startActivity(intent);
						finish();

					}
				});
	}
}
