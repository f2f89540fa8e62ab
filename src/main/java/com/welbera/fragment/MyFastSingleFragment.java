/*
 * Shows the signed-in member's quick orders for one delivery state and reloads them from the
 * server on demand. onCreateView finds the views, initView wires the buttons and the list, and
 * initData shows the loading overlay and sends the first request. onResume sends another request,
 * so a newly created fragment asks twice. Each request fills the URL template from memberId and
 * isSended, and its callback either parses the datas array into a new list and a new adapter and
 * hides the overlay, or on HTTP failure shows the error state with a retry button. Tapping a row
 * opens MyFastSingleDetail for that row's entry.
 */
package com.welbera.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.DatasEntry;
import com.welbera.entry.MyFastSingleEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.ui.MyFastSingleDetail;
import com.welbera.ui.R;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;
import com.welbera.util.NetWorkUtil;
import com.welbera.widget.MyFastSingleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷订单
 */
@SuppressLint("ResourceAsColor")
public class MyFastSingleFragment extends Fragment {

	private ListView mListView; // 列表
	private MyFastSingleAdapter adapter; // 适配器列表
	/**
	 * mview is the inflated root, kept so initView can look up the overlay views; loaddata is that
	 * overlay, shown while a request is pending and after an error.
	 */
	private View mview, loaddata;
	private AnimationDrawable _animaition;
	private ImageView progressBar1, img_error;
	private TextView message;
	private Button referdata;

	private String memberId = "";
	/**
	 * Delivery-state filter for the {isSended} slot of the request URL; the two tab buttons switch
	 * it between "2" and "1", and "2" is also the starting value.
	 */
	private String isSended = "2";
	private Button unfinishedBtn, finishedBtn;
	/**
	 * dataslist is the list the current adapter was built on, and row clicks read from it; datas
	 * is the last entry that the most recent parse created.
	 */
	private List<DatasEntry> dataslist;
	private DatasEntry datas;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_fastsingle_layout, null);
		mview = view;
		mListView = (ListView) view.findViewById(R.id.quick_center_listview);

		unfinishedBtn = (Button) view.findViewById(R.id.btn_unfinished);
		finishedBtn = (Button) view.findViewById(R.id.btn_finished);
		// 获取个人信息用户所在个人信息得到uid
		UserData user = AppSharePreferencesUtil
				.getUserInfo(getActivity(), false);

		if (user != null) {
			// Without a stored user, memberId stays "" and that empty value goes into the URL's
			// {memberId} slot.
			memberId = user.getUid() + "";
		}

		// initView must run first, because initData calls loadDataView, which uses loaddata,
		// _animaition and the other fields that initView assigns.
		initView();
		initData();
		return view;
	}

	private void initData() {
		// 初始化所有的订单数据
		loadDataView();
		showMyFastSingleData();
	}

	private void initView() {
		loaddata = mview.findViewById(R.id.loaddata);
		img_error = (ImageView) mview.findViewById(R.id.img_error);
		img_error.setVisibility(View.GONE);
		progressBar1 = (ImageView) mview.findViewById(R.id.progressBar1);
		message = (TextView) mview.findViewById(R.id.message);
		referdata = (Button) mview.findViewById(R.id.referdata);
		referdata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadDataView();
				showMyFastSingleData();
			}
		});
		// The cast needs progressBar1's background to be an AnimationDrawable; any other drawable
		// makes it throw ClassCastException.
		_animaition = (AnimationDrawable) progressBar1.getBackground();
		unfinishedBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 已送出
				isSended = "2";
				// Tab switches skip loadDataView, so the old rows stay visible with no loading
				// overlay until the response replaces the adapter; the backgrounds mark the chosen
				// tab.
				showMyFastSingleData();

				unfinishedBtn
						.setBackgroundResource(R.drawable.single_button_selected);
				finishedBtn
						.setBackgroundResource(R.drawable.single_button_normal);
			}
		});
		finishedBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 已送达
				isSended = "1";
				showMyFastSingleData();

				finishedBtn
						.setBackgroundResource(R.drawable.single_button_selected);
				unfinishedBtn
						.setBackgroundResource(R.drawable.single_button_normal);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> view, View arg1,
					int position, long arg3) {
				Log.e("MyFastSingleFragment", "position:::" + position);
				Intent intent = new Intent(getActivity(),
						MyFastSingleDetail.class);
				// The extra is added only when EmptyUtil does not report datas as empty; position
				// indexes dataslist, the list behind the current adapter, so the tapped row and
				// its entry match.
				if (!EmptyUtil.isEmpty(datas)) {
					intent.putExtra("fastsingle", dataslist.get(position));
				}

				startActivity(intent);

			}
		});
	}

	private void loadDataView() {
		loaddata.setVisibility(View.VISIBLE);
		_animaition.start();
		progressBar1.setVisibility(View.VISIBLE);
		// Puts the overlay back into its loading look after a possible error: spinner and
		// animation on, loading text, retry button hidden. img_error keeps whatever visibility it
		// had.
		message.setText(getResources().getString(R.string.load_data));
		referdata.setVisibility(View.GONE);
	}

	private void loadDataEnd() {
		progressBar1.setVisibility(View.GONE);
		img_error.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data_error));
		referdata.setVisibility(View.VISIBLE);
		// Keeps the overlay up but switches it to the error image, error text and retry button;
		// the animation is stopped only if it is running, so a second call changes nothing.
		if (_animaition.isRunning()) _animaition.stop();
	}

	private void loadDataEndSuess() {
		loaddata.setVisibility(View.GONE);
		if (_animaition.isRunning()) _animaition.stop();
	}

	private void showMyFastSingleData() {
		// With no network the error state is shown first, and the request below is still sent; its
		// callback then sets the final overlay state.
		if (!NetWorkUtil.isNetworkConnected(getActivity()))
			loadDataEnd();
		// 3 * 1000 = 3000 ms timeout for HttpUtils. As an example, memberId "15" and isSended "1"
		// replace the {memberId} and {isSended} tokens in Tmessage.MY_FASTSINGLE.
		HttpUtils http = new HttpUtils(3 * 1000);
		http.send(
				HttpRequest.HttpMethod.GET,
				Tmessage.MY_FASTSINGLE.replace("{memberId}", memberId).replace(
						"{isSended}", isSended), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The response can arrive after the fragment is detached; returning then
						// avoids touching views and getResources, which throws
						// IllegalStateException on a detached fragment.
						if (!isAdded()) return;
						try {
							MyFastSingleEntry fastsingle = new MyFastSingleEntry();
							// A new list replaces the old one on every response, so rows are never
							// appended across loads. It becomes dataslist only once it is whole,
							// with the adapter built on it.
							List<DatasEntry> list = new ArrayList<DatasEntry>();
							JSONObject object = new JSONObject(arg0.result);
							// getString and getJSONArray throw JSONException when a key is
							// missing, so one absent field in any row abandons the whole response
							// and goes to the catch below.
							String code = object.getString("code");
							String message = object.getString("message");
							fastsingle.setCode(code);
							fastsingle.setMessage(message);
							JSONArray infoArray = object
									.getJSONArray("datas");
							for (int i = 0; i < infoArray.length(); i++) {
								datas = new DatasEntry();
								JSONObject infoObj = infoArray.getJSONObject(i);

								String businessAddress, consignee, expressId, goalAddress, isSendedName, orderId,
								phone, sex, totalPrice;
								businessAddress = infoObj.getString("businessAddress");
								consignee = infoObj.getString("consignee");
								expressId = infoObj.getString("expressId");
								goalAddress = infoObj.getString("goalAddress");
								isSendedName = infoObj.getString("isSendedName");
								orderId = infoObj.getString("orderId");
								phone = infoObj.getString("phone");
								sex = infoObj.getString("sex");
								totalPrice = infoObj.getString("totalPrice");

								datas.setBusinessAddress(businessAddress);
								datas.setConsignee(consignee);
								datas.setExpressId(expressId);
								datas.setGoalAddress(goalAddress);
								datas.setIsSendedName(isSendedName);
								datas.setOrderId(orderId);
								datas.setSex(sex);
								datas.setPhone(phone);
								datas.setTotalPrice(totalPrice);
								list.add(datas);
							}
							fastsingle.setDatas(list);
							dataslist = list;

							// 为ListView设置适配器
							adapter = new MyFastSingleAdapter(getActivity(),
									dataslist);
							mListView.setAdapter(adapter);
							loadDataEndSuess();
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse failure hides the loading overlay just as success does, so
							// the retry button stays hidden and the previous adapter stays on
							// screen with the dataslist it was built on.
							loadDataEndSuess();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (!isAdded()) return;
						loadDataEnd();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreateView, and shows no
		// loading overlay beforehand.
		showMyFastSingleData();
	}

}
