/*
 * Binds AutoEntry rows into auto_rob_item views that show a shop name, a destination name and a
 * cancel button, and sends a cancel request for the clicked row. getView fills a view holder,
 * refreshes the shared memberId from stored user info and wires the button. A click stores that
 * row's autoID in a field and calls cancelAutoRob, which builds the request URL from both fields.
 * While the GET runs a progress dialog is shown; the reply's message is toasted, and a success
 * message also posts 12345 to the owner's Handler.
 */
package com.welbera.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.AutoEntry;
import com.welbera.entry.HurryToRobEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.ui.R;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.NetWorkUtil;
import com.welbera.util.zfb.PayZFBUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuToRobAdapter extends BaseAdapter{
	 
	 /**
	  * Backing rows, held by reference; a null list is reported as empty by getCount.
	  */
	 private List<AutoEntry> gridlist;
	 private Context context;
	 /**
	  * Handler supplied by the owner; it is only notified after a successful cancel, with empty
	  * message 12345.
	  */
	 public Handler mHandler; 
	 /**
	  * Row key for the next cancel, overwritten on each click; because the URL is built when
	  * cancelAutoRob runs, a later click cannot change a request already sent.
	  */
	 private String autoID;
	 /**
	  * Member ID substituted into the cancel URL. getView overwrites it whenever stored user info
	  * exists; otherwise it stays empty and the cancel is sent for nobody.
	  */
	 private String memberId="";
	 /**
	  * A single dialog field shared by all requests: each callback dismisses whatever dialog the
	  * field holds at that moment, so overlapping requests close the most recently shown one.
	  */
	 ProgressDialog progress;
	 public AuToRobAdapter(Context context,List<AutoEntry> gridlist, Handler mHandler) {
        super();
        this.gridlist = gridlist;
        this.context = context;
        this.mHandler = mHandler;
       
	}

	@Override
	public int getCount() {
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
		VeiwHolder veiwholder = null;
		// Lookups run only when a row view is first inflated; a recycled view already carries its
		// holder as a tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.auto_rob_item, null);
			veiwholder = new VeiwHolder();
			veiwholder.areaShopName = (TextView)convertView.findViewById(R.id.auto_orderFromPlace);
	        veiwholder.areaXqName = (TextView)convertView.findViewById(R.id.auto_orderToPlace);
	        veiwholder.btnApply = (Button)convertView.findViewById(R.id.auto_orderState); 
	    
			convertView.setTag(veiwholder);
		}else {
		    veiwholder = (VeiwHolder) convertView.getTag();
		    
		}
		 final	AutoEntry area = gridlist.get(position);
	    veiwholder.areaXqName.setText(area.getXqName());
	    veiwholder.areaShopName.setText(area.getShopName());
	    veiwholder.btnApply.setText("取消");	    
	    
	    // Stored user info is read on every bind, so memberId follows the user saved when the
	    // latest row was drawn, not when the button is pressed.
	    UserData user = AppSharePreferencesUtil.getUserInfo(context, false);
	    if(user!=null){
	    	memberId=user.getUid()+"";
	    }
		    // The listener is replaced on each bind because recycled views move between rows; the
		    // captured final area ties the click to the row this view shows now.
		    veiwholder.btnApply.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View v) {
		    		// autoID must be set before cancelAutoRob runs, because the URL is built from
		    		// this shared field and not from a parameter.
		    		autoID=area.getAutoID();
		    		cancelAutoRob();
		    	}
			});
		
		return convertView;
	}
	
	
	private void cancelAutoRob(){
		// With no network the method returns silently: no request, toast or dialog.
		if (NetWorkUtil.isNetworkConnected(context)) {
			// Uses a 3000 ms connection timeout.
			HttpUtils http = new HttpUtils(3000);
			String servicePath = Tmessage.AUTO_ROB_CANCLE;
			// Both placeholders are filled by plain text replacement; with memberId 42 and autoID
			// 7, {memberId} becomes 42 and {autoID} becomes 7.
			servicePath= servicePath.replace("{memberId}",memberId).replace("{autoID}", autoID);
			   
			// The timestamp is joined with &, so the template must already contain a query string;
			// it makes each request URL distinct.
			http.send(HttpRequest.HttpMethod.GET,servicePath+"&t="+System.currentTimeMillis(),
					new RequestCallBack<String>() {
					    @Override
						public void onStart() {
					    	super.onStart();
					    	progress=PayZFBUtil.showProgress(context, null, "正在请求数据中...", false, true);
						}
						@Override
						public void onFailure(HttpException error, String msg) {
				    		Toast.makeText(context, "抢单失败!", Toast.LENGTH_SHORT).show();
				    		if(progress!=null){
								progress.dismiss();
							}
						}
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							try {
								HurryToRobEntry hurryToRob = new HurryToRobEntry();
								JSONObject jsonObject = new JSONObject(response.result);
				                // getString throws JSONException when code or message is missing;
				                // that skips the toast and handler message but not the dismissal
				                // below.
				                String code=jsonObject.getString("code"); 
				                String message=jsonObject.getString("message");
				                hurryToRob.setCode(code);
				                hurryToRob.setMessage(message);		
								// Success is judged by a fixed phrase inside message, not by code;
								// the server's message is shown in both branches.
								if(jsonObject.getString("message").contains("取消成功")){
						        	Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();    
						        	mHandler.sendEmptyMessage(12345);			        	
						        }else{
						        	Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();	
						        	
						        }
			               
							} catch (JSONException e) {
								e.printStackTrace();	
							}
							// Placed after the try block so the dialog closes whether or not the
							// JSON parsed.
							if(progress!=null){
								progress.dismiss();
								
							}
						
						}
					});
		}
	}
	
	
	
	 

	/**
	 * Holds the three row views for one inflated item, so rebinding needs no lookups.
	 */
	class VeiwHolder {
		TextView areaShopName;
	    TextView areaXqName;
	    Button btnApply;
		
	}	

}
