/*
 * Serializable product record; rule holds a JSON array, and the chosen spec id and name start as
 * empty strings rather than null.
 */
package com.welbera.entry;

import java.io.Serializable;

import org.json.JSONArray;

public class ProductEntry implements Serializable {
    public String name;
    public double price;
    public int pid;
    public int cid;    
    public String imgurl;
    public String catalog;
    public String sendCount;
    public String tuijianCount;
    public JSONArray rule;
    public String goodsRuleId ="";
	public String  goodsRuleName = "";
	public String kuCunCount;	
}
