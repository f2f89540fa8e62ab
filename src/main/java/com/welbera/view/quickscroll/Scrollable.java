package com.welbera.view.quickscroll;

/**
 * Lets a quick-scroll indicator ask a list how positions map to data items and what label to show.
 */
public interface Scrollable {
	/**
	 * Indicate how much data item each item of the list correspond to. Eg, for
	 * the default listview, each list item match to a single data item. For list
	 * with header/headersections items, this method should return the size of
	 * the section.
	 */
	public int getScrollPosition(int childCount, int position);

	/**
	 * Give the str to display at the header.
	 * 
	 **/
	public String getIndicatorForPosition(int position, int offset);

}
