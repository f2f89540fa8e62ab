package com.welbera.custom;

/**
 * Numeric wheel adapter interface
 */
public interface WheelAdapter {
	
	/**Gets non-empty items count.
	 * <br/>获得不为空的数量
	 * @return the items count
	 */
	public int getItemsCount();
	
	/**
	 * Gets a wheel item by index
	 * <p>通过index获得一个wheel item
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);
	
	/**
	 * Gets maximum item length. It is used to determine the wheel width.
	 * <p> 获得最大的item 长度,这是用来决定 wheel的宽度
	 * 
	 * If -1 is returned there will be used the default wheel width.
	 *如果这里返回-1,那么就设置wheel控件默认的宽度
	 * @return the maximum item length or -1
	 */
	public int getMaximumLength();
	
}
