/*
 * Loads orders from the fixed ALL_FASTSINGLE address, lists them with OrderFormAdapter, and opens
 * MyFastSingleDetail for a tapped row. onCreateView wires the status panel and the list in
 * initView, then starts the first load. The retry button and every onResume refetch. A successful
 * response is parsed into AllDatasEntry objects that become allList, and the item-click handler
 * reads allList by position.
 */
package com.welbera.fragment;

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
import com.welbera.entry.AllDatasEntry;
import com.welbera.entry.AllFastSingleEntry;
import com.welbera.system.Tmessage;
import com.welbera.ui.MyFastSingleDetail;
import com.welbera.ui.R;
import com.welbera.util.EmptyUtil;
import com.welbera.util.NetWorkUtil;
import com.welbera.widget.OrderFormAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllSingleFragment extends Fragment {

	private View mview;

	/**
	 * Found by the same id that AllBookFragment casts to PullListView, but used here through the
	 * plain ListView type.
	 */
	private ListView mListView;

	private OrderFormAdapter adapter;

	/** 分发数据集合 */
	private List<AllDatasEntry> allList;

	/**
	 * Last entry built by the parse loop. The item click checks it to see that at least one row
	 * has been parsed, and it is not cleared between loads.
	 */
	private AllDatasEntry datas;

	private ImageView img_error, progressBar1;
	private TextView message;
	private Button referdata;
	private View loaddata;
	private AnimationDrawable _animaition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.all_fastsingle_layout, null);
		mview = view;
		mListView = (ListView) view.findViewById(R.id.all_fastsingle_listView);
		// initView must run before initData, because loadDataView uses the views and the animation
		// that initView looks up.
		initView();
		initData();
		return view;
	}

	private void initData() {
			loadDataView();
			showAllSingleData();
	}

	private void initView() {
		loaddata = mview.findViewById(R.id.loaddata);
		img_error = (ImageView) mview.findViewById(R.id.img_error);
		img_error.setVisibility(View.GONE);
		progressBar1 = (ImageView) mview.findViewById(R.id.progressBar1);
		message = (TextView) mview.findViewById(R.id.message);
		referdata = (Button) mview.findViewById(R.id.referdata);
		// Retry puts the panel back into its loading state, then refetches.
		referdata.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadDataView();
				showAllSingleData();
			}
		});
		_animaition = (AnimationDrawable) progressBar1.getBackground();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Log.e("MyFastSingleFragment", "position:::" + pos);
				Intent intent = new Intent(getActivity(),
						MyFastSingleDetail.class);
				// The tapped row's entry is attached under "allsingle" only after at least one
				// entry has been parsed. The PullListView's header is position 0, so row pos is
				// entry pos - 1.
				if (!EmptyUtil.isEmpty(datas)) {
					intent.putExtra("allsingle", allList.get(pos - 1));
				}
				startActivity(intent);
			}
		});
	}
	
	private void loadDataView(){
		loaddata.setVisibility(View.VISIBLE);
		_animaition.start();
		progressBar1.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data));
		referdata.setVisibility(View.GONE);
	}
	
	/**
	 * Failure state: the panel stays visible with the error image, the error message and the retry
	 * button.
	 */
	private void loadDataEnd(){
		progressBar1.setVisibility(View.GONE);
		img_error.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data_error));
		referdata.setVisibility(View.VISIBLE);
		if(_animaition.isRunning()){
			_animaition.stop();
		}

	}
	
	private void loadDataEndSuess(){
		loaddata.setVisibility(View.GONE);
		if(_animaition.isRunning()){
			_animaition.stop();
		}

	}

	/**
	 * With no network the error panel is shown at once. The method does not return, though, so the
	 * request is still sent and its callbacks set the final panel.
	 */
	private void showAllSingleData() {
		if (!NetWorkUtil.isNetworkConnected(getActivity())) {
			loadDataEnd();
		}
		// Unlike the order list, this URL has no placeholders and no time parameter.
		HttpUtils http = new HttpUtils(3000);
		http.send(HttpRequest.HttpMethod.GET, Tmessage.ALL_FASTSINGLE,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Returns when the fragment is no longer attached, so getResources and
						// getActivity are not called on a detached fragment.
						if (!isAdded()) return;
						loadDataEnd();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (!isAdded()) return;
						try {
							// allsingle gathers code, message and the list, but nothing outside
							// this callback reads it. The rows are gathered in list, which
							// replaces allList only once it is whole, with the adapter built on it.
							AllFastSingleEntry allsingle = new AllFastSingleEntry();
							List<AllDatasEntry> list = new ArrayList<AllDatasEntry>();
							JSONObject object = new JSONObject(arg0.result);
							// code and message are copied into allsingle but never checked. A
							// missing code, message or datas key throws, and the catch below
							// handles it.
							String code = object.getString("code");
							String message = object.getString("message");
							allsingle.setCode(code);
							allsingle.setMessage(message);
							JSONArray infoArray = object.getJSONArray("datas");
							for (int i = 0; i < infoArray.length(); i++) {
								datas = new AllDatasEntry();
								JSONObject infoObj = infoArray.getJSONObject(i);
								String businessAddress = infoObj
										.getString("businessAddress");
								String consignee = infoObj
										.getString("consignee");
								String expressId = infoObj
										.getString("expressId");
								String goalAddress = infoObj
										.getString("goalAddress");
								String orderId = infoObj.getString("orderId");
								String phone = infoObj.getString("phone");
								String sendStatus = infoObj
										.getString("sendStatus");
								String sendStatusName = infoObj
										.getString("sendStatusName");
								String totalPrice = infoObj
										.getString("totalPrice");
								datas.setBusinessAddress(businessAddress);
								datas.setConsignee(consignee);
								datas.setExpressId(expressId);
								datas.setGoalAddress(goalAddress);
								datas.setOrderId(orderId);
								datas.setPhone(phone);
								datas.setSendStatus(sendStatus);
								datas.setSendStatusName(sendStatusName);
								datas.setTotalPrice(totalPrice);
								list.add(datas);
							}
							allsingle.setList(list);
							allList = list;
							adapter = new OrderFormAdapter(getActivity(),
									allList);
							mListView.setAdapter(adapter);
							loadDataEndSuess();
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse error hides the status panel just as success does, so the
							// list and allList stay as they were.
							loadDataEndSuess();
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreateView, so the first display sends this request as well as the
		// one from initData.
		showAllSingleData();
	}
}
