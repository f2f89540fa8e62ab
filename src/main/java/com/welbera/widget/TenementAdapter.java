/*
 * Shows tenement entries as list rows with a picture, a title and a description. Inflated rows are
 * reused through a ViewHolder kept in the view's tag. The adapter reads the list passed to the
 * constructor without copying it, so the caller's changes show up after a redraw.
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
import com.welbera.entry.TenementEntry;
import com.welbera.ui.R;

import java.util.List;

public class TenementAdapter extends BaseAdapter {
	private final String TAG = TenementAdapter.class.getSimpleName();
	private List<TenementEntry> list;
	private LayoutInflater mLayoutInflater;
	private Context mContext;

	public TenementAdapter(Context context,List<TenementEntry> mList) {
		list = mList;
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list has no null check here, so the constructor must get a non-null list.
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

		View rootView = convertView;
		ViewHolder holder = null;
		// A view is inflated and looked up only when no recycled row is passed in; recycled rows
		// get their holder back from the tag.
		if (rootView == null) {
			rootView = mLayoutInflater.inflate(R.layout.tenement_activity_item,null);
			holder = new ViewHolder();
			holder.mPicImage = (ImageView) rootView.findViewById(R.id.tenement_image_icon);
			holder.mTitleText = (TextView) rootView.findViewById(R.id.tenement_item_title);
			holder.mContentText = (TextView) rootView.findViewById(R.id.tenement_item_content);
			rootView.setTag(holder);
		} else {
			holder = (ViewHolder) rootView.getTag();
		}
		TenementEntry tenement = list.get(position);
		// 为Item中的控件设置相关数据
		holder.mTitleText.setText(tenement.getName());
		holder.mContentText.setText(tenement.getDesc());
		// Creates a BitmapUtils for each bind and loads the entry's image URL into the icon.
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.display(holder.mPicImage,tenement.getImg());

		return rootView;
	}

	/**
	 * Caches the three child views of one row so rebinding skips findViewById.
	 */
	class ViewHolder {
		ImageView mPicImage;
		TextView mTitleText;
		TextView mContentText;
	}

}
