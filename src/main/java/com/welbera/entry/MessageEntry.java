/*
 * Serializable message record with a numeric id, a title, a body and an added-time string.
 */
package com.welbera.entry;

import java.io.Serializable;

public class MessageEntry implements Serializable {
	public int id;
	public String title;
	public String content;
	public String addtime;
}
