/*
 * Serializable announcement record of five strings: content, id, time, title and announcer. The
 * time stays text and is never parsed here.
 */
package com.welbera.entry;

import java.io.Serializable;

public class AncementDatasEntry implements Serializable {
	/**
	 * A fixed serialVersionUID stops Java serialization from deriving one from the class shape, so
	 * adding methods does not make old streams unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String anContent;
	private String anID;
	private String anTime;
	private String anTitle;
	private String announcer;

	public String getAnContent() {
		return anContent;
	}

	public void setAnContent(String anContent) {
		this.anContent = anContent;
	}

	public String getAnID() {
		return anID;
	}

	public void setAnID(String anID) {
		this.anID = anID;
	}

	public String getAnTime() {
		return anTime;
	}

	public void setAnTime(String anTime) {
		this.anTime = anTime;
	}

	public String getAnTitle() {
		return anTitle;
	}

	public void setAnTitle(String anTitle) {
		this.anTitle = anTitle;
	}

	public String getAnnouncer() {
		return announcer;
	}

	public void setAnnouncer(String announcer) {
		this.announcer = announcer;
	}
}
