/*
 * Serializable property record that pairs a branch code and name with a list of AreaEntry records.
 */
package com.welbera.entry;

import java.io.Serializable;
import java.util.List;

/**
 * @类名称：TenmentEntry
 * @类描述：物业小区和楼栋
 * 
 */
public class TenmentEntry implements Serializable
{

	public String		wyBranchcode;// 物业ID
	public String		wyName;		// 物业名称
	public List<AreaEntry> arealist;
	public int			rightindex;
}
