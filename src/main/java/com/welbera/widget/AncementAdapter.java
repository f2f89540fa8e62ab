package com.welbera.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbera.entry.AncementDatasEntry;
import com.welbera.ui.R;

import java.util.List;

/**
 * Announcements: title and the start of the content.
 */
public class AncementAdapter extends BaseAdapter {
	private List<AncementDatasEntry> list;
	private LayoutInflater mLayoutInflater;

	public AncementAdapter(Context context, List<AncementDatasEntry> mList) {
		list = mList;
		mLayoutInflater = LayoutInflater.from(context);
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
			convertView = mLayoutInflater.inflate(R.layout.ancenment_item, null);
		}
		AncementDatasEntry entry = list.get(position);
		((TextView) convertView.findViewById(R.id.ancement_contentName)).setText(entry.getAnTitle());
		((TextView) convertView.findViewById(R.id.ancement_content)).setText(entry.getAnContent());
		return convertView;
	}
}
