/*
 * Lists orders, each with consignee, phone, total price and two addresses, in a pull-to-refresh
 * list, and lets each one be grabbed from its row. showComeToRobData builds the list URL from the
 * stored user's uid, parses the JSON reply into DatasEntry rows and hands them to a fresh
 * ComeToRobAdapter. A loading overlay moves between loading, error and hidden states through
 * loadDataView, loadDataEnd and loadDataEndSuess. A row's grab button sends a second request from
 * the adapter, and a confirmed grab calls back into showComeToRobData to reload. onResume also
 * reloads the list.
 */
package com.welbera.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.DatasEntry;
import com.welbera.entry.HurryToRobEntry;
import com.welbera.entry.MyFastSingleEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.ui.R;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.NetWorkUtil;
import com.welbera.util.zfb.PayZFBUtil;
import com.welbera.view.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComeRobFragment extends Fragment{

	/**
	 * Uid of the stored user as a string, read once in onCreateView; empty when no user is stored,
	 * and then the list request carries an empty member id.
	 */
	private String memberId="";
	
	private PullListView mListView;
	private View mview;
	
	/**
	 * Replaced by a new list on every reply, with a new adapter built over it each time.
	 */
	private List<DatasEntry> dataslist;
	private ComeToRobAdapter adapter;
	
	private View loaddata;
	private ImageView img_error;
	private ImageView progressBar1;
	private TextView message;
	private Button referdata;
	/**
	 * Taken from progressBar1's background in initView; the cast there throws ClassCastException
	 * if that background is not an AnimationDrawable.
	 */
	private AnimationDrawable _animaition = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable
			Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.all_fastsingle_layout, null);
		mview=view;
		mListView=(PullListView) view.findViewById(R.id.all_fastsingle_listView);//PullListView的实例
		
		UserData user = AppSharePreferencesUtil.getUserInfo(getActivity(), false);
		if(user!=null){
			memberId = user.getUid()+"";
		}
		
		// initView must run first, because initData's loadDataView uses the views and animation it
		// looks up.
		initView();
		initData();
		return view;
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		loadDataView();
		showComeToRobData();
	}
	
	private void initView(){
		loaddata=mview.findViewById(R.id.loaddata);
		img_error=(ImageView) mview.findViewById(R.id.img_error);
		img_error.setVisibility(View.GONE);
		progressBar1=(ImageView) mview.findViewById(R.id.progressBar1);
		message=(TextView) mview.findViewById(R.id.message);
		referdata=(Button) mview.findViewById(R.id.referdata);
		referdata.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadDataView();
				showComeToRobData();
				
			}
		});
		_animaition=(AnimationDrawable) progressBar1.getBackground();
		// Pull-to-refresh reloads without the overlay; each reply path calls onRefreshComplete.
		mListView.setonRefreshListener(new PullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				showComeToRobData();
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
	 * Error state keeps the overlay up with the error image and retry button; the retry click
	 * returns to the loading state and fetches again.
	 */
	private void loadDataEnd(){
		progressBar1.setVisibility(View.GONE);
		img_error.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data_error));
		referdata.setVisibility(View.VISIBLE);
		if (_animaition.isRunning()) {
			_animaition.stop();
		}
	}
	/**
	 * Hides the overlay and stops the animation; the error image is left as it is.
	 */
	private void loadDataEndSuess(){
		loaddata.setVisibility(View.GONE);
		if (_animaition.isRunning()) {
			_animaition.stop();
		}
	}
	
	/**
	 * 展示速单列表数据
	 */
	private void showComeToRobData(){
		//网络判定
		if(!NetWorkUtil.isNetworkConnected(getActivity())){
			loadDataEnd();
		}
		// HttpUtils gets a 3000 ms timeout; appending the current time as t makes each request URL
		// distinct.
		HttpUtils http =new HttpUtils(3000);
		http.send(HttpRequest.HttpMethod.GET, Tmessage.COMETO_SELECT.replace("{memberId}", memberId)+"&t="+System.currentTimeMillis(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// Replies may arrive after the fragment is detached, when getActivity() is null
				// and getResources() throws, so the callback returns early.
				if (!isAdded()) return;
				mListView.onRefreshComplete();
				
				try {
					MyFastSingleEntry fastsingle=new MyFastSingleEntry();
					
					// Created before parsing, so the non-success branch binds an empty list.
					dataslist=new ArrayList<DatasEntry>();
					
					JSONObject object=new JSONObject(response.result);
					
					String code =object.getString("code");
					String message=object.getString("message");
					
					fastsingle.setCode(code);
					fastsingle.setMessage(message);
					
					// Success is judged by the message text, not the code field; the code is only
					// stored in fastsingle.
					if(message.contains("数据返回成功")){
						
						JSONArray infoArray=object.getJSONArray("datas");
						// getString throws JSONException if any listed key is missing from an
						// element, sending the whole reply to the catch with the old adapter kept.
						// For example, three objects in datas give three rows in the same order.
						for(int i=0;i<infoArray.length();i++){
							
							DatasEntry datas=new DatasEntry();
							JSONObject infoObj=infoArray.getJSONObject(i);
							String businessAddress=infoObj.getString("businessAddress");
							String consignee=infoObj.getString("consignee");
							String expressId=infoObj.getString("expressId");
							String goalAddress=infoObj.getString("goalAddress");
							String orderId=infoObj.getString("orderId");
							String phone=infoObj.getString("phone");
							String totalPrice=infoObj.getString("totalPrice");
							
							datas.setBusinessAddress(businessAddress);
							datas.setConsignee(consignee);
							datas.setExpressId(expressId);
							datas.setGoalAddress(goalAddress);
							datas.setOrderId(orderId);
							datas.setPhone(phone);
							datas.setTotalPrice(totalPrice);
							
							dataslist.add(datas);
						}
						fastsingle.setDatas(dataslist);
						adapter=new ComeToRobAdapter(getActivity(), dataslist);
						mListView.setAdapter(adapter);
						loadDataEndSuess();
					}else {
						loadDataEndSuess();
						adapter=new ComeToRobAdapter(getActivity(), dataslist);
						mListView.setAdapter(adapter);
						// The server's message is shown alongside the now-empty list.
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure only hides the overlay.
					loadDataEndSuess();
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isAdded()) return;
				//网络加载失败的页面
				loadDataEnd();
				// Releases the pull indicator on failure as well, so another pull can start.
				mListView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Fetches the list again every time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		//重新刷新数据
		showComeToRobData();
		
	}
	
	/**
	 * An inner class, so the grab callback can use the fragment's isAdded and showComeToRobData.
	 */
	public class ComeToRobAdapter extends BaseAdapter{
		
		/**
		 * Own copy of the member id, reread from the stored user on every getView call and used in
		 * the grab URL.
		 */
		private String memberId="";
		/**
		 * Written by a row click right before RobSelectData builds its URL from it.
		 */
		private String expressId;
		
		/**
		 * Progress dialog opened in onStart and closed in both result callbacks.
		 */
		ProgressDialog progress;
		
		private List<DatasEntry> list;
		private Context context;
		
		
		public ComeToRobAdapter(Context context,List<DatasEntry> datas){
			list=datas;
			this.context=context;
		}
		
		@Override
		public int getCount() {
			// A null list is treated as empty.
			return list == null ? 0 : list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the holder kept in the view's tag, so lookups run once per
			// inflated row.
			View rootView =convertView;
			VeiwHolder veiwholder;
			if(rootView==null){
				rootView=LayoutInflater.from(context).inflate(R.layout.cometo_rob_item, null);
				veiwholder =new VeiwHolder();
				
				veiwholder.orderName=(TextView) rootView.findViewById(R.id.cometorob_orderName);
				veiwholder.orderPhone=(TextView) rootView.findViewById(R.id.cometorob_orderPhone);
				veiwholder.orderPrice=(TextView) rootView.findViewById(R.id.cometorob_orderPrice);
				veiwholder.orderFromPlace=(TextView) rootView.findViewById(R.id.cometorob_FromPlace);
				veiwholder.orderToPlace=(TextView) rootView.findViewById(R.id.cometorob_ToPlace);
				veiwholder.orderState=(Button) rootView.findViewById(R.id.cometorob_button);
				
				rootView.setTag(veiwholder);
			}else{
				veiwholder=(VeiwHolder) rootView.getTag();
			}
			
			final DatasEntry order =list.get(position);
			
			veiwholder.orderName.setText(order.getConsignee());
			veiwholder.orderPhone.setText(order.getPhone());
			// Prefixes the total price with a currency sign; for example, a totalPrice of 12.5
			// shows as ￥12.5.
			veiwholder.orderPrice.setText("￥"+order.getTotalPrice());
			veiwholder.orderFromPlace.setText(order.getBusinessAddress());
			veiwholder.orderToPlace.setText(order.getGoalAddress());
			veiwholder.orderState.setText("抢");
			UserData user = AppSharePreferencesUtil.getUserInfo(context, false);
			if(user!=null){
				memberId = user.getUid()+"";
			}
			
			// A fresh listener per bind ties a recycled button to the order now at this position.
			veiwholder.orderState.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					expressId = order.getExpressId();
					RobSelectData();
				}
			});
			
			return rootView;
		}
		
		class VeiwHolder{
			
			TextView orderName;
			TextView orderPhone;
			TextView orderPrice;
			TextView orderFromPlace;
			TextView orderToPlace;
			Button orderState;
			
		}
		
		private void RobSelectData(){
			// With no network the grab is skipped without any message.
			if(NetWorkUtil.isNetworkConnected(context)){
				HttpUtils http=new HttpUtils(3000);
				http.send(HttpRequest.HttpMethod.GET, Tmessage.COMETO_SELECT_ROB.replace("{memberId}", memberId)
						.replace("{expressId}", expressId)+"&t="+System.currentTimeMillis(), new RequestCallBack<String>() {
					
					@Override
					public void onStart() {
						super.onStart();
						progress=PayZFBUtil.showProgress(context, null, "正在请求数据中...", false, true);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request closes the dialog without showing any message.
						if(progress!=null){
							progress.dismiss();
						}
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						
						try {
							HurryToRobEntry hurryToRob=new HurryToRobEntry();
							
							JSONObject object=new JSONObject(response.result);
							String code = object.getString("code");
							String message = object.getString("message");
							
							hurryToRob.setCode(code);
							hurryToRob.setMessage(message);
							
							// A successful grab reloads the list without a toast, while the
							// fragment is still added. Any other reply shows the server's message
							// and leaves the list as it is.
							if(message.contains("抢单成功")){
								if (isAdded()) showComeToRobData();
							}else{
								Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after both branches and after a parse error, so the dialog is
						// closed once any reply arrives.
						if(progress!=null){
							progress.dismiss();
						}
					}
				});
			}
			
		}
		
	}
}
