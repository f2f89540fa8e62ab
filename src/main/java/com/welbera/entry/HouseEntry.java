package com.welbera.entry;

import java.util.List;

/**
 * Unit with its rooms; rightindex locates the unit for scroll jumps.
 */
public class HouseEntry {
	public String unitNo;//单元号码
	public String houseNos;//房间号码
	public int rightindex;//分类商品用于定位跳转到正确位置
	public List<XhidEntry> xhidlist;//房间号集合
}
