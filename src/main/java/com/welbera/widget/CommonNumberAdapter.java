package com.welbera.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbera.entry.CommonNumberDatas;
import com.welbera.ui.R;

import java.util.List;

/**
 * Community phone numbers: name, number, and a button that opens the dialler with the number.
 */
public class CommonNumberAdapter extends BaseAdapter {
	private List<CommonNumberDatas> list;
	private LayoutInflater mLayoutInflater;
	private Context mContext;

	public CommonNumberAdapter(Context context, List<CommonNumberDatas> mList) {
		list = mList;
		mContext = context;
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
			convertView = mLayoutInflater.inflate(R.layout.common_number_item, null);
		}
		final CommonNumberDatas entry = list.get(position);
		((TextView) convertView.findViewById(R.id.common_number_contentName)).setText(entry.getPhoneName());
		((TextView) convertView.findViewById(R.id.common_number_Phone)).setText(entry.getPhone());
		convertView.findViewById(R.id.common_number__btnapply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + entry.getPhone()));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
