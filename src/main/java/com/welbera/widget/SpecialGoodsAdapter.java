/*
 * Binds group-buy entries into rows that show a name, a unit price, a struck-through market price,
 * the count left, a picture and a countdown to the stop time. Every row's button uses this adapter
 * as its click listener, and onClick passes the view to the Callback given at construction. The
 * button's tag holds the row position so the callback can find the entry. Recycled rows are
 * cleared by resetViewHolder before new data is bound.
 */
package com.welbera.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.welbera.custom.CustomDigitalClock;
import com.welbera.entry.GroupBookEntry;
import com.welbera.ui.R;

import java.util.List;

public class SpecialGoodsAdapter extends BaseAdapter implements View.OnClickListener {
	private List<GroupBookEntry> list;
	private LayoutInflater mInflater;
	private Context mcontext;
	private Callback mCallback;
	public SpecialGoodsAdapter(Context context, List<GroupBookEntry> list,Callback callback) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		mcontext = context;
		mCallback = callback;
		
	}
	
	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setList(List<GroupBookEntry> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows; getItem does no such check.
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
		Log.d("position", "getView " + position + " " + convertView);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_book_item, null);
			viewHolder = new ViewHolder();
			viewHolder.goodName = (TextView) convertView.findViewById(R.id.group_book_name);
			viewHolder.price = (TextView) convertView.findViewById(R.id.group_book_price);
			viewHolder.specialPrice = (TextView) convertView.findViewById(R.id.group_book_reprice);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.group_book_image);
			viewHolder.remaining = (TextView) convertView.findViewById(R.id.group_book_remaining);
			viewHolder.group_book_robbing = (Button)convertView.findViewById(R.id.group_book_robbing);
			viewHolder.remainTime = (CustomDigitalClock)convertView.findViewById(R.id.remainTime);
			// Set once when the row is inflated; the flag stays on the view's paint when the row
			// is recycled.
			viewHolder.specialPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);/* 中划线 */
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Clears the image and the three texts so stale content does not show while the new
			// picture loads; the count and the clock are not cleared here because they are
			// overwritten below.
			resetViewHolder(viewHolder);
		}
		GroupBookEntry book = list.get(position);
		viewHolder.goodName.setText(book.getCpname());
		viewHolder.price.setText("￥"+book.getUnitPirce());
		viewHolder.specialPrice.setText("RMB:"+book.getMarketPrice());
		// Both values come as strings; for example, a top limit of "50" and a now-count of "12"
		// give 38 left, while a non-numeric value throws NumberFormatException.
		int left =Integer.parseInt(book.getTopLimit()) - Integer.parseInt(book.getNowCount());
		viewHolder.remaining.setText("仅剩："+left+"件");
		BitmapUtils bitmapUtils = new BitmapUtils(mcontext);
		bitmapUtils.display(viewHolder.image,book.getCppicture());
		// All buttons share this adapter as their listener, so the position tag is the only thing
		// that tells the rows apart.
		viewHolder.group_book_robbing.setOnClickListener(this);
		viewHolder.group_book_robbing.setTag(position);
		viewHolder.remainTime.setEndTime(book.getStopTime());
		// Setting a new listener replaces the one a recycled clock held before; both callbacks do
		// nothing.
		viewHolder.remainTime.setClockListener(new CustomDigitalClock.ClockListener() {
			
			@Override
			public void timeEnd() {
			}
			@Override
			public void remainFiveMinutes() {
			}
		});	
		return convertView;
	}

	static class ViewHolder {
		LinearLayout showDate_l;
		TextView showDate;
		LinearLayout showTime;
		TextView goodName;
		TextView price;
		TextView specialPrice;
		TextView remaining;
		ImageView image;
		Button group_book_robbing;
		CustomDigitalClock remainTime;
	}
	
	/**
	 * Protected, so a subclass can clear more fields on recycled rows.
	 */
	protected void resetViewHolder(ViewHolder viewHolder) {
		viewHolder.image.setImageBitmap(null);
		viewHolder.goodName.setText("");
		viewHolder.price.setText("");
		viewHolder.specialPrice.setText("");
	}

	/**
	 * mCallback is not null-checked, so the constructor must receive a Callback before any button
	 * is clicked.
	 */
	@Override
	public void onClick(View v) {
		mCallback.click(v);
		
	}
	public interface Callback{
		public void click(View v);
		}
}
