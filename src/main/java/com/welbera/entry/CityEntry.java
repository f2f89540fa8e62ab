/*
 * Serializable city record with id, name and spelling fields.
 */
package com.welbera.entry;

import java.io.Serializable;

public class CityEntry implements Serializable{
	public String id;//*城市的简拼*****CityId
	public String name;//城市名称*****名字
	public String qpname;//*城市全拼*****市名拼音
	public String pyname;//*第一个字母*****缩写名称
	public String shouzimu;//城市第一个字母
	
	/**
	 * Starts as an empty string rather than null.
	 */
	public String requrl="";//网络请求的地址,没有实际作用,只是用在获取时接口请求网络接口
}
