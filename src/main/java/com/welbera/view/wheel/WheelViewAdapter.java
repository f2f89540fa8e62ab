/*
 * Contract a wheel control uses to get its item count and item views, and to register observers
 * for data changes.
 */
package com.welbera.view.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/** 滚轮控件数据适配器 */
public interface WheelViewAdapter {
    /**
     * @return 返回条目数量
     */
    public int getItemsCount();

    /**
     * 获取对应索引的条目视图
     * 
     * @param index
     *            视图索引
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Like getItem but without an index, returning a view for the parent.
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册观察者
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 反注册观察者
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
