/*
 * Serializable estate record whose five string fields all start empty rather than null, so they
 * can be read without null checks.
 */
package com.welbera.entry;

import java.io.Serializable;

public class XiaoQuEntry implements Serializable {
	public String xqid = "";
	public String xqname = "";
	public String pyname = "";
	public String requrl = "";
	public String shouzimu = "";

}
