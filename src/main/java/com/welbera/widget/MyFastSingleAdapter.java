/*
 * Binds DatasEntry orders into quick_center_item rows showing consignee, phone, price, both
 * addresses and a status button; tapping the button shows a long toast with that status name.
 * Views are cached in a holder tagged on each inflated row, and the click listener is set again on
 * every bind so it follows the row now shown.
 */
package com.welbera.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welbera.entry.DatasEntry;
import com.welbera.ui.R;

import java.util.List;

public class MyFastSingleAdapter extends BaseAdapter{
   /**
    * A null list is reported as empty by getCount.
    */
   private List<DatasEntry> list;
   private Context context;
  

	public MyFastSingleAdapter(Context context,List<DatasEntry> list) {
        super();
        this.list = list;
        this.context = context;
    
	}

	@Override
	public int getCount() {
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
		VeiwHolder veiwholder = null;
		// Lookups happen only on inflation; recycled views reuse the tagged holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.quick_center_item, null);
			veiwholder = new VeiwHolder();
			veiwholder.orderName = (TextView)convertView.findViewById(R.id.orderform_orderName);
			veiwholder.orderPhone = (TextView)convertView.findViewById(R.id.orderform_orderPhone);
			veiwholder.orderPrice = (TextView)convertView.findViewById(R.id.orderform_orderPrice);
			veiwholder.orderFromPlace = (TextView)convertView.findViewById(R.id.orderform_orderFromPlace);
			veiwholder.orderToPlace = (TextView)convertView.findViewById(R.id.orderform_orderToPlace);
			veiwholder.orderState = (Button)convertView.findViewById(R.id.orderform_orderState); 		
			convertView.setTag(veiwholder);
		}else {
		    veiwholder = (VeiwHolder) convertView.getTag();		    
		}
		 final	DatasEntry order = list.get(position);
	    veiwholder.orderName.setText(order.getConsignee());
	    veiwholder.orderPhone.setText(order.getPhone());
	    // Total price with a ￥ prefix: a total of 30 shows ￥30.
	    veiwholder.orderPrice.setText("￥"+order.getTotalPrice());
	    veiwholder.orderFromPlace.setText(order.getBusinessAddress());
	    veiwholder.orderToPlace.setText(order.getGoalAddress());
	    veiwholder.orderState.setText(order.getIsSendedName());
	    // The listener captures order, so the toast names the status of the row last bound to this
	    // view.
	    veiwholder.orderState.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "name:::"+order.getIsSendedName(), Toast.LENGTH_LONG).show();		
			}
		});
		return convertView;
	}
	

	 

	/**
	 * Holds the six row views of one inflated item.
	 */
	class VeiwHolder {
	    TextView orderName;
	    TextView orderPhone;
	    TextView orderPrice;
	    TextView orderFromPlace;
	    TextView orderToPlace;
	    Button orderState;
		
	}	

}
