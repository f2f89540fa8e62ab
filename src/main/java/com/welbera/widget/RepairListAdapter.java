package com.welbera.widget;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.welbera.entry.RepairServerEntry;
import com.welbera.ui.R;

import java.util.List;

/**
 * A member's published requests: the content's text, the time, up to three pictures and a mark
 * when a video is attached.
 */
public class RepairListAdapter extends BaseAdapter {
	private List<RepairServerEntry> list;
	private LayoutInflater mLayoutInflater;
	private BitmapUtils bitmapUtils;

	public RepairListAdapter(Context context, List<RepairServerEntry> mList) {
		list = mList;
		mLayoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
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
			convertView = mLayoutInflater.inflate(R.layout.repair_list_item, null);
		}
		RepairServerEntry entry = list.get(position);
		// The content's text without the attachments' placeholders.
		((TextView) convertView.findViewById(R.id.item_title))
				.setText(Html.fromHtml(entry.RepairContent).toString().replace("\uFFFC", "").trim());
		((TextView) convertView.findViewById(R.id.publish_time)).setText(entry.repairTime);
		int[] images = { R.id.item_image_0, R.id.item_image_1, R.id.item_image_2 };
		for (int i = 0; i < images.length; i++) {
			ImageView image = (ImageView) convertView.findViewById(images[i]);
			image.setVisibility(i < entry.picList.size() ? View.VISIBLE : View.GONE);
			if (i < entry.picList.size()) {
				bitmapUtils.display(image, entry.picList.get(i));
			}
		}
		convertView.findViewById(R.id.ic_video).setVisibility(entry.videoList.isEmpty() ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
