/*
 * Shows ContentEntry orders in grabsingle_area_item rows by copying public fields straight into
 * six text views, held in a holder tagged on each inflated view; rows have no click or network
 * behaviour.
 */
package com.welbera.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbera.entry.ContentEntry;
import com.welbera.ui.R;

import java.util.List;

public class GrabSingleAdapter extends BaseAdapter{
	 
	 /**
	  * Must be non-null; getCount and getView use it without a check.
	  */
	 private List<ContentEntry> gridlist;
	 private Context context;
	 public GrabSingleAdapter(Context context,List<ContentEntry> gridlist) {
         super();
         this.gridlist = gridlist;
         this.context = context;
	}

	@Override
	public int getCount() {
		return gridlist.size();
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
		// Views are looked up only on inflation; a recycled view supplies its tagged holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grabsingle_area_item, null);
			veiwholder = new VeiwHolder();
			veiwholder.singleName = (TextView)convertView.findViewById(R.id.grabsingle_singleName);
			veiwholder.singleType= (TextView)convertView.findViewById(R.id.grabsingle_singleType);
			veiwholder.singlePubName = (TextView)convertView.findViewById(R.id.grabsingle_singlePubName);
	        veiwholder.singlePlace = (TextView)convertView.findViewById(R.id.grabsingle_singlePlace);        
	        veiwholder.singleCount = (TextView)convertView.findViewById(R.id.grabsingle_singleCount);
	        veiwholder.singlePrice = (TextView)convertView.findViewById(R.id.grabsingle_singlePrice);    	
			convertView.setTag(veiwholder);
		
		}else {
		    veiwholder = (VeiwHolder) convertView.getTag();
		    
		}
		
		ContentEntry grab = gridlist.get(position);
		veiwholder.singleName.setText(grab.consignee);
		// expressId goes into the view the holder calls singleType.
		veiwholder.singleType.setText(grab.expressId);
		// Count and price are joined to prefixes by string concatenation: a count of 3 shows x3, a
		// totalPrice of 12.5 shows ￥12.5, and a null field shows as null.
		veiwholder.singleCount.setText("x"+grab.count);
		veiwholder.singlePrice.setText("￥"+grab.totalPrice);
		veiwholder.singlePubName.setText(grab.businessAddress);
		veiwholder.singlePlace.setText(grab.goalAddress);
	
         
		return convertView;
	}
	 

	/**
	 * One instance per inflated row, holding its six text views.
	 */
	class VeiwHolder {
		
		TextView singleName;
		TextView singleType;
		TextView singlePubName;
		TextView singlePlace;
		TextView singleCount;
		TextView singlePrice;
		
	}	

}
