/*
 * Shows repair entries as list rows, each with a name, a picture loaded from the entry's URL and
 * an add icon that opens PublishProcessActivity with that row's entry attached under "repair_add".
 * Rows reuse inflated views through a ViewHolder kept in the view's tag. The adapter reads the
 * caller's list directly, and the click handler casts the context to Activity, so the context must
 * be an Activity.
 */
package com.welbera.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.welbera.entry.RepairDatasEntry;
import com.welbera.repair.activity.PublishProcessActivity;
import com.welbera.ui.R;

import java.util.List;

public class RepairServerAdapter extends BaseAdapter {
	private List<RepairDatasEntry> list;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private int tempPosition ;
	/**
	 * Stores the list reference itself, so a caller's later changes show up on the next redraw; a
	 * null list makes getCount throw.
	 */
	public RepairServerAdapter(Context context,List<RepairDatasEntry> mList) {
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
		// The row index doubles as the item id, so ids are not stable when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		tempPosition = position;
		View rootView = convertView;
		ViewHolder holder = null;
		// Only a fresh row is inflated and has its views looked up; recycled rows get their holder
		// back from the tag, which skips findViewById.
		if (rootView == null) {
			rootView = mLayoutInflater.inflate(R.layout.repair_question_item,null);
			holder = new ViewHolder();
			holder.mPicImage = (ImageView) rootView.findViewById(R.id.repair_item_icon);
			holder.mTitleText = (TextView) rootView.findViewById(R.id.repair_item_textview);
			holder.mAddButton = (ImageView)rootView.findViewById(R.id.repair_item_add);
			rootView.setTag(holder);
		} else {
			holder = (ViewHolder) rootView.getTag();
		}
		RepairDatasEntry category = list.get(position);
		// 为Item中的控件设置相关数据
		holder.mTitleText.setText(category.getName());
		// Creates a new BitmapUtils on every bind and loads the entry's URL into the icon.
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.display(holder.mPicImage,category.getUrl());
		// the button's tag holds the row position of its item
		holder.mAddButton.setTag(position);
		// A recycled row's button keeps the position stored in its tag, so the new listener and
		// the tag above point at the row now shown.
		holder.mAddButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext,PublishProcessActivity.class);
				// The entry is fetched by the tag's position when clicked, so it is whatever the
				// list holds at that index then.
				mIntent.putExtra("repair_add", list.get((Integer) v.getTag()));
				// Adds NEW_TASK before starting the activity; the cast below throws
				// ClassCastException if the context is not an Activity.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				((Activity)mContext).startActivity(mIntent);
			}
		});
		
		return rootView;
	}

	class ViewHolder {
		ImageView mPicImage;
		TextView mTitleText;
		ImageView mAddButton;
	}

}
