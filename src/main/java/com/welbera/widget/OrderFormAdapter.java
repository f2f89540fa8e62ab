/*
 * Renders AllDatasEntry orders in the same quick_center_item layout that MyFastSingleAdapter uses,
 * filling name, phone, price, both addresses and a status label; rows have no click handling.
 */
package com.welbera.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbera.entry.AllDatasEntry;
import com.welbera.ui.R;

import java.util.List;

public class OrderFormAdapter extends BaseAdapter{
	 
	 /**
	  * A null list is reported as empty by getCount.
	  */
	 private List<AllDatasEntry> gridlist;
	 private Context context;
	 public OrderFormAdapter(Context context,List<AllDatasEntry> gridlist) {
         super();
         this.gridlist = gridlist;
         this.context = context;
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
		// Views are looked up only on inflation; recycled views reuse the tagged holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.quick_center_item, null);
			veiwholder = new VeiwHolder();
			veiwholder.orderName = (TextView)convertView.findViewById(R.id.orderform_orderName);
			veiwholder.orderPhone = (TextView)convertView.findViewById(R.id.orderform_orderPhone);
			veiwholder.orderPrice = (TextView)convertView.findViewById(R.id.orderform_orderPrice);
			veiwholder.orderFromPlace = (TextView)convertView.findViewById(R.id.orderform_orderFromPlace);
			veiwholder.orderToPlace = (TextView)convertView.findViewById(R.id.orderform_orderToPlace);
			// MyFastSingleAdapter casts this view to Button; a TextView cast also works, since
			// Button extends TextView.
			veiwholder.orderState = (TextView)convertView.findViewById(R.id.orderform_orderState); 		
			convertView.setTag(veiwholder);
		}else {
		    veiwholder = (VeiwHolder) convertView.getTag();		    
		}
		 final	AllDatasEntry order = gridlist.get(position);
	    veiwholder.orderName.setText(order.getConsignee());
	    veiwholder.orderPhone.setText(order.getPhone());
	    // Total price with a ￥ prefix: 18 shows ￥18.
	    veiwholder.orderPrice.setText("￥"+order.getTotalPrice());
	    veiwholder.orderFromPlace.setText(order.getBusinessAddress());
	    veiwholder.orderToPlace.setText(order.getGoalAddress());
	    // The status text comes from getSendStatusName, and no listener is attached.
	    veiwholder.orderState.setText(order.getSendStatusName());

		return convertView;
	}
	

	 

	/**
	 * Caches the looked-up row views so a recycled item skips findViewById.
	 */
	class VeiwHolder {
		TextView orderType;
        TextView orderCount;
	    TextView orderName;
	    TextView orderPhone;
	    TextView orderPrice;
	    TextView orderFromPlace;
	    TextView orderToPlace;
	    TextView orderState;
		
	}	

}
