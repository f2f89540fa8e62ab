package com.welbera.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbera.entry.BuidNoEntry;
import com.welbera.ui.R;

import java.util.List;

/**
 * The building numbers of the meter-reading popup, one row each.
 */
public class PopupWindowAdapter extends BaseAdapter {
	private final Context context;
	private final List<BuidNoEntry> list;

	public PopupWindowAdapter(Context context, List<BuidNoEntry> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_item_view, null);
		}
		((TextView) convertView.findViewById(R.id.groupItem)).setText(list.get(position).buidNo);
		return convertView;
	}
}
