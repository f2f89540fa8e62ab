/*
 * Shows the member's automatic order-grab rules in a pull-to-refresh list and lets each rule be
 * cancelled from its row. showAutoRobData builds the list URL from the stored user's uid, parses
 * the JSON reply into AutoEntry rows and hands them to a fresh AuToRobAdapter. The loading overlay
 * moves between loading, error and hidden states through loadDataView, loadDataEnd and
 * loadDataEndSuess. A row's cancel button sends a second request from the adapter, and a confirmed
 * cancel calls back into showAutoRobData to reload. The add button opens AutoRobAddAcitivity, and
 * onResume reloads the list.
 */
package com.welbera.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.welbera.entry.AuToRobEntry;
import com.welbera.entry.AutoEntry;
import com.welbera.entry.HurryToRobEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.ui.AutoRobAddAcitivity;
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

public class AutoRobFragment extends Fragment implements OnClickListener{

	/**
	 * Uid of the stored user as a string, filled once in onCreateView and substituted for the
	 * {memberId} placeholder of the list URL.
	 */
	private String memberId="";
	
	private PullListView mListView;
	private View mview;
	
	/**
	 * Each reply replaces this with a new list, and a new adapter is built over that list.
	 */
	private List<AutoEntry> dataslist;
	private AuToRobAdapter adapter;
	private Button autoAddButton;
	
	private View loaddata;
	private ImageView img_error;
	private ImageView progressBar1;
	private TextView message;
	private Button referdata;
	
	/**
	 * Taken from progressBar1's background in initView; loadDataView, loadDataEnd and
	 * loadDataEndSuess all use it, so initView must run before any of them.
	 */
	private AnimationDrawable _animaition = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.autorob_fragment_layout, null);
		mview=view;
	    
		mListView=(PullListView) view.findViewById(R.id.auto_listview);//PullListView的实例
		autoAddButton = (Button) view.findViewById(R.id.auto_rob_addButton);
		
		// Without a stored user, memberId stays empty and the list asks for nobody's rules.
		UserData user = AppSharePreferencesUtil.getUserInfo(getActivity(), false);
		if(user!=null){
			memberId = user.getUid()+"";
		}
		
		// initView must run before initData, because initData's loadDataView uses the views and
		// animation that initView looks up.
		initView();
		initData();
		
		autoAddButton.setOnClickListener(this);//添加自动抢单的点击事件
		return view;
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		loadDataView();
		showAutoRobData();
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
				showAutoRobData();
				
			}
		});
		// The cast assumes progressBar1's background is an AnimationDrawable and throws
		// ClassCastException otherwise.
		_animaition=(AnimationDrawable) progressBar1.getBackground();
		// Pull-to-refresh reloads without showing the overlay; each reply path calls
		// onRefreshComplete to end the pull state.
		mListView.setonRefreshListener(new PullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				showAutoRobData();
			}
		});
	}
	
	/**
	 * Loading state: overlay and spinner shown, loading text set, retry button hidden.
	 */
	private void loadDataView(){
		loaddata.setVisibility(View.VISIBLE);
		_animaition.start();
		progressBar1.setVisibility(View.VISIBLE);
		message.setText(getResources().getString(R.string.load_data));
		referdata.setVisibility(View.GONE);
	}
	/**
	 * Error state: the overlay stays visible with the error image, error text and the retry
	 * button, whose click returns to the loading state and fetches again.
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
	 * Success state: hides the whole overlay and stops the animation if it is running.
	 */
	private void loadDataEndSuess(){
		loaddata.setVisibility(View.GONE);
		if (_animaition.isRunning()) {
			_animaition.stop();
		}
	}
	
	/**
	 * 展示自动抢单列表数据
	 */
	private void showAutoRobData(){
		if(!NetWorkUtil.isNetworkConnected(getActivity())){
			loadDataEnd();
		}
		// HttpUtils gets 3000 as its timeout in milliseconds; appending the current time as t
		// makes every request URL distinct.
		HttpUtils http =new HttpUtils(3000);
		http.send(HttpRequest.HttpMethod.GET, Tmessage.AUTO_ROB.replace("{memberId}", memberId)+"&t="+System.currentTimeMillis(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// Replies can arrive after the fragment is detached, when getActivity() is null
				// and getResources() throws, so the callback stops here.
				if (!isAdded()) return;
				mListView.onRefreshComplete();
				
				try {
					AuToRobEntry autoRob=new AuToRobEntry();
					// Created before parsing, so the non-success branch below binds an empty list.
					dataslist=new ArrayList<AutoEntry>();
					
					JSONObject object=new JSONObject(response.result);
					String code =object.getString("code");
					String message=object.getString("message");
					autoRob.setCode(code);
					autoRob.setMessage(message);
				
					// Only the code "000000" counts as success; for example, a reply with two
					// objects in datas yields two AutoEntry rows in that order.
					if(code.equals("000000")){
						
						JSONArray infoArray=object.getJSONArray("datas");
						// getString throws JSONException if any listed key is missing from an
						// element, which sends the whole reply to the catch and keeps the previous
						// adapter.
						for(int i=0;i<infoArray.length();i++){

							AutoEntry datas=new AutoEntry();
							JSONObject infoObj=infoArray.getJSONObject(i);
							String autoID=infoObj.getString("autoID");
							String did=infoObj.getString("did");
							String shopName=infoObj.getString("shopName");
							String status=infoObj.getString("status");
							String xqName=infoObj.getString("xqName");
							String xqid=infoObj.getString("xqid");

							datas.setAutoID(autoID);
							datas.setDid(did);
							datas.setShopName(shopName+"");
							datas.setStatus(status);
							datas.setXqName(xqName);
							datas.setXqid(xqid);

							dataslist.add(datas);
						}
						autoRob.setAutoDatas(dataslist);
						adapter=new AuToRobAdapter(getActivity(), dataslist);
						mListView.setAdapter(adapter);
						loadDataEndSuess();
						loadDataEndSuess();
					}else{
						// Any other code clears the list and shows the server's message as a
						// toast.
						adapter =new AuToRobAdapter(getActivity(), dataslist);
						mListView.setAdapter(adapter);
						loadDataEndSuess();
						Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					// Malformed JSON only hides the overlay; the list keeps whatever adapter it
					// had.
					e.printStackTrace();
					loadDataEndSuess();
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// On a transport failure the error state is shown and the pull indicator is
				// released.
				if (!isAdded()) return;
				loadDataEnd();
				mListView.onRefreshComplete();
			}
		});
	}
	/**
	 * Fetches the list again on every resume, including after the add screen closes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//重新刷新数据
		showAutoRobData();
	}
	@Override
	public void onClick(View v) {
		// Only the add button is registered with this listener; any other id falls through to
		// default.
		switch (v.getId()) {
		case R.id.auto_rob_addButton:
			Intent intent =new Intent(getActivity(), AutoRobAddAcitivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	
	
	/**
	 * An inner class, so its cancel callback can call the fragment's isAdded and showAutoRobData.
	 */
	public class AuToRobAdapter extends BaseAdapter{
		
		/**
		 * Separate from the fragment's memberId; reread from the stored user in each getView call
		 * and used in the cancel URL.
		 */
		private String memberId="";
		/**
		 * Set by a row click just before CancleButton reads it, so the request carries the clicked
		 * row's id.
		 */
		private String autoID;
		
		/**
		 * Opened in onStart of a cancel request and dismissed in both onFailure and onSuccess.
		 */
		ProgressDialog progress;
		
		private List<AutoEntry> gridlist;//解析的AutoEntry集合
		private Context context;
		
		
		public AuToRobAdapter(Context context,List<AutoEntry> datas){
			gridlist=datas;
			this.context=context;
		}
		
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return gridlist == null ? 0 : gridlist.size();
		}
		@Override
		public Object getItem(int position) {
			return gridlist.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in their tag, so findViewById runs once per
			// inflated row.
			View rootView =convertView;
			VeiwHolder veiwholder;
			if(rootView==null){
				rootView=LayoutInflater.from(context).inflate(R.layout.auto_rob_item, null);
				veiwholder =new VeiwHolder();
				
				veiwholder.areaShopName=(TextView) rootView.findViewById(R.id.auto_orderFromPlace);
				veiwholder.areaXqName=(TextView) rootView.findViewById(R.id.auto_orderToPlace);
				veiwholder.btnApply=(Button) rootView.findViewById(R.id.auto_orderState);
				
				rootView.setTag(veiwholder);
			}else{
				veiwholder=(VeiwHolder) rootView.getTag();
			}
			
			final AutoEntry area=gridlist.get(position);
			
			veiwholder.areaXqName.setText(area.getXqName());
			veiwholder.areaShopName.setText(area.getShopName());
			// Every row's button shows the same cancel label.
			veiwholder.btnApply.setText("取消");
			
			UserData user = AppSharePreferencesUtil.getUserInfo(context, false);
			if(user!=null){
				memberId = user.getUid()+"";
			}
			
			// A new listener on each bind makes a recycled button refer to the row now shown at
			// this position.
			veiwholder.btnApply.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					autoID = area.getAutoID();
					
					CancleButton();
					
				}
			});
			
			return rootView;
		}
		
		class VeiwHolder{
			
			TextView areaShopName;
			TextView areaXqName;
			Button btnApply;
			
		}
		
		
		/**
		 * 取消后台自动抢单
		 */
		private void CancleButton(){
			// Without a network nothing is sent and no feedback is shown.
			if(NetWorkUtil.isNetworkConnected(context)){
				HttpUtils http=new HttpUtils(3000);
				http.send(HttpRequest.HttpMethod.GET, Tmessage.AUTO_ROB_CANCLE.replace("{memberId}", memberId).replace("{autoID}", autoID)+"&t="+System.currentTimeMillis(), new RequestCallBack<String>() {
					
					@Override
					public void onStart() {
						super.onStart();
						progress=PayZFBUtil.showProgress(context, null, "正在请求数据中...", false, true);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request shows a fixed toast before closing the dialog.
						Toast.makeText(context, "抢单失败!", Toast.LENGTH_SHORT).show();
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
							
							// Success is judged by the message text rather than the code. Only
							// then is the outer list reloaded through showAutoRobData, while the
							// fragment is still added.
							if(object.getString("message").contains("取消成功")){
								Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
								if (isAdded()) showAutoRobData();
								
							}else{
								Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The dialog is closed after either reply branch and after a JSON parse
						// error caught above.
						if(progress!=null){
							progress.dismiss();
						}
					}
				});
			}
			
		}
	}
}
