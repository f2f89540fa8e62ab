/*
 * Fills a grid with ServiceEntry cells from mainmenu_itemview, each showing a name and an icon
 * loaded from the entry's imgURL through xUtils BitmapUtils, which shows a default image until the
 * icon arrives.
 */
package com.welbera.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.welbera.entry.ServiceEntry;
import com.welbera.system.Tmessage;
import com.welbera.ui.R;

import java.util.List;

public class IndexGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater = null;

	private List<ServiceEntry> gridlist;
	private BitmapUtils bitmapUtils;

	public IndexGridAdapter(Context context, List<ServiceEntry> gridlist) {
		super();
		this.gridlist = gridlist;
		this.context = context;
		// One BitmapUtils per adapter, caching under Tmessage.WEBCache plus a fixed suffix;
		// main_default is shown while an image loads.
		bitmapUtils = new BitmapUtils(context, Tmessage.WEBCache + "IndexAvtivity");
		bitmapUtils.configDefaultLoadingImage(R.drawable.main_default);
	}

	public int getCount() {
		return gridlist.size();
	}

	/**
	 * Returns the position itself, boxed as an Integer, rather than the ServiceEntry at that
	 * position.
	 */
	public Object getItem(int item) {
		return item;
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		// No holder is kept, so both views are found again on every bind; the inflater is fetched
		// each time a cell is inflated.
		if (convertView == null) {
			mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.mainmenu_itemview, null);
		}
		ImageView menuIconImage = (ImageView) convertView.findViewById(R.id.ItemImageView);
		ServiceEntry service = gridlist.get(pos);
		// display fills the image asynchronously from imgURL using the cache configured in the
		// constructor.
		bitmapUtils.display(menuIconImage, service.imgURL);
		TextView menuIconText = (TextView) convertView.findViewById(R.id.ItemTextView);
		menuIconText.setText(service.name);
		return convertView;
	}
}
