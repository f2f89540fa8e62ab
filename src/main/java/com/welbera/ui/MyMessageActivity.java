/*
 * Lists the MessageEntry rows kept in a local database, reading them through xUtils DbUtils and
 * showing title, time and content through a BaseAdapter with a view holder. onCreate injects views
 * and sets the title. onResume calls initData, which rereads the whole table and replaces the
 * adapter, so rows stored while the screen was away show on return.
 */
package com.welbera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welbera.entry.MessageEntry;
import com.welbera.system.Tmessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息记录
 * 
 */
public class MyMessageActivity extends Activity {

	@ViewInject(R.id.listView)
	private ListView listview;

	/**
	 * Hidden in initView, so this screen shows no back icon in its header.
	 */
	@ViewInject(R.id.gouback)
	private ImageView gouback;

	@ViewInject(R.id.toptitle)
	private TextView toptitle;
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		gouback.setVisibility(View.GONE);
		// Looked up again although injection has already set it; both refer to the same view.
		toptitle = (TextView) findViewById(R.id.toptitle);
		toptitle.setText("我的消息");

	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initData() {
		// Opens "welbera_kkcat.db" in Tmessage.DBDirectory and reads every MessageEntry row.
		DbUtils db = DbUtils.create(MyMessageActivity.this,
				Tmessage.DBDirectory, Tmessage.DBName);
		try {
			List<MessageEntry> messages = db.findAll(MessageEntry.class);
			// findAll may return null instead of an empty list; an empty list keeps getCount from
			// failing.
			if (messages == null) {
				messages = new ArrayList<MessageEntry>();
			}
			adapter = new MessageAdapter(messages);
			listview.setAdapter(adapter);
		} catch (DbException e) {
			e.printStackTrace();
			LogUtils.e("获取收藏数据失败！");
		}
	}

	private class MessageAdapter extends BaseAdapter {

		private List<MessageEntry> messages;

		public MessageAdapter(List<MessageEntry> messages) {
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public MessageEntry getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final MessageEntry entry = messages.get(position);
			MessageHolder holder = null;
			Log.v("索引值适配:====================", messages.size() + "===========" + position);
			if (convertView == null) {
				holder = new MessageHolder();
				convertView = LayoutInflater.from(MyMessageActivity.this)
						.inflate(R.layout.mymessage_item, null);

				holder.text_title = (TextView) convertView
						.findViewById(R.id.text_title);
				holder.addtime = (TextView) convertView
						.findViewById(R.id.addtime);
				holder.message_detail = (TextView) convertView
						.findViewById(R.id.message_detail);
				convertView.setTag(holder);

			} else {
				holder = (MessageHolder) convertView.getTag();
			}
			holder.text_title.setText(entry.title);
			// Dashes in the stored time become slashes, e.g. "a-b-c" shows as "a/b/c"; addtime
			// must not be null.
			holder.addtime.setText(entry.addtime.replace("-", "/"));
			holder.message_detail.setText(entry.content);
			return convertView;
		}

	}

	/**
	 * Holds a row's three text views, saved in the view tag so reused rows skip findViewById.
	 */
	class MessageHolder {
		public TextView text_title;
		public TextView addtime;
		public TextView message_detail;
	}
}
