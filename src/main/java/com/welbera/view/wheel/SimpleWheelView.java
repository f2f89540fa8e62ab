/*
 * Fills a given WheelView with a list of strings, shows five rows, and draws the selected row
 * larger. init installs a WheelViewDataAdapter, registers a change listener and then sets the
 * starting item. On each change the listener stores the new index and invalidates the adapter, so
 * every row is rebuilt and getItem re-reads the wheel's current item to restyle it.
 */
package com.welbera.view.wheel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbera.ui.R;

import java.util.List;

/**
 * 简单的自定义滚轮控件
 */
public class SimpleWheelView {
    private Context mContext;
    private List<String> mDataList;
    private WheelViewDataAdapter mAdapter;
    private WheelView mWheelView;
    /**
     * The initial 2 is always replaced by the constructor; the three-argument form passes 3.
     */
    private int mCurrentItem = 2;

    public SimpleWheelView(Context context, List<String> dataList,
            WheelView wheelView) {
        this(context, dataList, wheelView, 3);
    }

    /**
     * 构造器
     * 
     * @param dataList
     *            显示的数据
     * @param currentItem
     *            默认选中的条目
     */
    public SimpleWheelView(Context context, List<String> dataList,
            WheelView wheelView, int currentItem) {
        mContext = context;
        mDataList = dataList;
        mWheelView = wheelView;
        mCurrentItem = currentItem;
        init();
    }

    private void init() {
        mWheelView.setVisibleItems(5);
        mAdapter = new WheelViewDataAdapter(mContext, mDataList, mWheelView);
        mWheelView.setViewAdapter(mAdapter);
        mWheelView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mCurrentItem = newValue;
                // Row style depends on the current index, not on the data, so the adapter must be
                // invalidated for rows to restyle.
                mAdapter.forceUpdate();
            }
        });
        // Set after the listener is added, so if setting the item reports a change, mCurrentItem
        // and the row styling follow it.
        mWheelView.setCurrentItem(mCurrentItem);
    }

    class WheelViewDataAdapter extends AbstractWheelTextAdapter {
        private List<String> mDataList;
        private WheelView mWheelView;

        protected WheelViewDataAdapter(Context context, List<String> dataList,
                WheelView wheelView) {
            super(context, R.layout.wheel_view_item, 0);
            mDataList = dataList;
            mWheelView = wheelView;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            TextView displayText = (TextView) view
                    .findViewById(R.id.itemText);
            displayText.setText(mDataList.get(index));
            int currentItem = mWheelView.getCurrentItem();
            // With current item 3, row 3 gets 18 sp text in color_light_text and every other row
            // gets 12 sp.
            if (currentItem == index) {
                displayText.setTextSize(18);
                displayText.setTextColor(displayText.getResources().getColor(R.color.color_light_text));
            } else {
                displayText.setTextSize(12);
            }
            return view;
        }

        @Override
        public int getItemsCount() {
            return mDataList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return mDataList.get(index);
        }

        /** 滚轮滚动时强制刷新重绘 */
        public void forceUpdate() {
            notifyDataInvalidatedEvent();
        }
    }
}
