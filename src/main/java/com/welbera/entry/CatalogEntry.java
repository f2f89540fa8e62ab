/*
 * Serializable category with id, name, an int rightindex and its ProductEntry list.
 */
package com.welbera.entry;

import java.io.Serializable;
import java.util.List;

public class CatalogEntry implements Serializable {
	public String cid;
	public String name;//商品类型名称
	public int rightindex;//商品用来显示,用来滑动点的位置
	public List<ProductEntry> prolist;
	
}
