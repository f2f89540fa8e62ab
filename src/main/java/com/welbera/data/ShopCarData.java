/*
 * Keeps the shopping cart as mutable static state shared across the process: item maps, an id
 * counter and a running total.
 */
package com.welbera.data;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopCarData {
	
	public static int arrayList_cart_id = 0;
	public static ArrayList<HashMap<String, Object>> arrayList_cart = new ArrayList<HashMap<String, Object>>();// 购物车存放列表
	public static float Allprice_cart = 0; // 购物车的计算总价;
}
