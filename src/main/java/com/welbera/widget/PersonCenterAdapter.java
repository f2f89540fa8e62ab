/*
 * Fills person_center_item rows with an icon and a label from PersonCenterEntity entries, reusing
 * views through a holder tagged on each inflated row.
 */
package com.welbera.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbera.entry.PersonCenterEntity;
import com.welbera.ui.R;

import java.util.List;

public class PersonCenterAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater = null;

	/**
	 * Must be non-null; getCount and getItem use it without a check.
	 */
	private List<PersonCenterEntity> gridlist;
	public PersonCenterAdapter(Context context, List<PersonCenterEntity> gridlist) {
		super();
		this.gridlist = gridlist;
		this.context = context;
	}

	public int getCount() {
		return gridlist.size();
	}

	public Object getItem(int item) {
		return gridlist.get(item);
	}

	public long getItemId(int id) {
		return id;
	}

	
	public View getView(int pos, View convertView, ViewGroup parent) {
		VeiwHolder veiwholder;
        // Lookups run only when a row is inflated; recycled rows take their holder from the tag.
        if (convertView == null) {
        	
            convertView = LayoutInflater.from(context).inflate(R.layout.person_center_item, null);               		
    		veiwholder = new VeiwHolder();
            veiwholder.image=(ImageView)convertView.findViewById(R.id.person_center_itemimage);
            veiwholder.name=(TextView)convertView.findViewById(R.id.person_center_itemtext);
			convertView.setTag(veiwholder);
        } else {
        	veiwholder = (VeiwHolder) convertView.getTag();  
        }
        
        PersonCenterEntity  person=gridlist.get(pos);
        // getImage supplies a drawable resource id, not a URL or bitmap.
        veiwholder.image.setImageResource(person.getImage());  
        veiwholder.name.setText(person.getItem());
        
        return convertView;
	}
	
	
	/**
	 * Holds one row's icon and label.
	 */
	class VeiwHolder {
		
        ImageView image;
        TextView name;		
	}	
	
}
