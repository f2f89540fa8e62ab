/*
 * Lists communities from CommunityDatasEntry rows, each with a name, an address and a button
 * labelled with its status, and sends an apply request for the clicked row. getView binds a
 * holder, refreshes memberId from stored user info and sets a listener that stores the row's xqid
 * and calls applyCommunity. applyCommunity fills both values into the COMMUNOTY_BUTTON template
 * and shows a progress dialog during the GET. It toasts the server message and posts 1000 to the
 * owner's Handler only when that message contains a fixed phrase.
 */
package com.welbera.widget;

import android.annotation.SuppressLint;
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
import com.welbera.entry.CommunityDatasEntry;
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

@SuppressLint("ResourceAsColor")
public class CommunityAdapter extends BaseAdapter{
	 
	 /**
	  * Must be non-null: getCount calls size() without a check.
	  */
	 private List<CommunityDatasEntry> gridlist;
	 private Context context;
	 public Handler mHandler;
	 /**
	  * Stays an empty string until a bind finds stored user info.
	  */
	 private String memberId="";
     private String xqid;
     /**
      * Shared dialog field; each callback dismisses the dialog it holds at that moment.
      */
     ProgressDialog progress;
	 public CommunityAdapter(Context context,List<CommunityDatasEntry> gridlist, Handler mHandler) {
        super();
        this.gridlist = gridlist;
        this.context = context;
        this.mHandler = mHandler;
       
	}

	@Override
	public int getCount() {
		return gridlist.size();
	}

	@Override
	public CommunityDatasEntry getItem(int position) {
		return gridlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	VeiwHolder veiwholder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VeiwHolder veiwholder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.community_qiangdan_item, null);
			veiwholder = new VeiwHolder();
			veiwholder.areaPlace = (TextView)convertView.findViewById(R.id.community_plcaetext);
			veiwholder.areaAddress= (TextView)convertView.findViewById(R.id.community_ToPlace);
			veiwholder.btnApply = (Button)convertView.findViewById(R.id.community_btnapply);
		   
			convertView.setTag(veiwholder);
		}else {
		    // A recycled view keeps its holder as a tag, so lookups happen only at inflation.
		    veiwholder = (VeiwHolder) convertView.getTag();
		    
		}
		 final	CommunityDatasEntry area = gridlist.get(position);
	    
       
	    veiwholder.areaPlace.setText(area.getXqname());
	    veiwholder.areaAddress.setText(area.getXqAddress());
	    // The button label is the row's status name, so it reflects server status without local
	    // state.
	    veiwholder.btnApply.setText(area.getSqStatusName());	    
	   
	   
	    // Read on every bind; the most recent bind decides which member ID the next apply uses.
	    UserData user = AppSharePreferencesUtil.getUserInfo(context, false);
	    if(user!=null){
	    	memberId=user.getUid()+"";
	    }
		
		    // Rebound on each bind so a recycled view acts on the row it currently shows.
		    veiwholder.btnApply.setOnClickListener(new View.OnClickListener() {
		    
				@Override
				public void onClick(View v) {
					// xqid must be set before applyCommunity runs, since the URL is built from
					// this shared field.
					xqid=area.getXqid();
					
					applyCommunity();
				}
			});
		
		return convertView;
	}
	
	
	/**
	 * Relies on a prior click having set xqid; String.replace throws NullPointerException for a
	 * null replacement. With no network it does nothing.
	 */
	public void applyCommunity() {
		if (NetWorkUtil.isNetworkConnected(context)) {
			// Default HttpUtils settings, and unlike the cancel request in AuToRobAdapter no
			// timestamp is appended.
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET,
					Tmessage.COMMUNOTY_BUTTON.replace("{memberId}",memberId).replace("{xqid}", xqid),
					new RequestCallBack<String>() {
						
						
						@SuppressWarnings("deprecation")
						@Override
						public void onFailure(HttpException exception, String error) {
							// A failure only closes the dialog; the user gets no message.
							if(progress!=null){
								progress.dismiss();								
							}
						}
						
						@Override
						public void onStart() {
							super.onStart();
							progress=PayZFBUtil.showProgress(context, null, "正在请求数据中...", false, true);
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							try {
								HurryToRobEntry hurryToRob = new HurryToRobEntry();
								JSONObject jsonObject = new JSONObject(response.result);
				                String code=jsonObject.getString("code"); 
				                String message=jsonObject.getString("message");
				                hurryToRob.setCode(code);
				                hurryToRob.setMessage(message);		
				                String msg="";
				                // msg is read again from the same key, so it holds the same text
				                // as message.
				                msg=jsonObject.getString("message");
				          
				                // Only a reply containing the fixed phrase triggers handler
				                // message 1000; every other reply just shows its text.
				                if(msg.contains("审批中")){
						        	Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show(); 					        	
						        	mHandler.sendEmptyMessage(1000);
						        
						        }else{	                	
						        	Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();			        	
						        }
							} catch (JSONException e) {
								e.printStackTrace();								
							}
							// Runs after the try block, so a parse error still closes the dialog.
							if(progress!=null){
								progress.dismiss();
								
							}
						
							
						}
					});
		}
	}
	 

	/**
	 * Caches the three row views of one inflated item.
	 */
	class VeiwHolder {
		TextView areaPlace;
	    TextView areaAddress;
	    Button btnApply;
		
	}	

}
