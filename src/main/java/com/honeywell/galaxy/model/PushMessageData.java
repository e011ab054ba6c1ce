/*
 * A row of the push message list: either a stored message with its id, site name and text, or a
 * header row for which only siteName is shown.
 */
package com.honeywell.galaxy.model;

/**
 * One stored push message, or a site header row in the push message list.
 */
public class PushMessageData {
	private int id;
	private String siteName;
	private String pushMsg;
	/** True for a header row, which shows the site name only. */
	private boolean header;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getPushMsg() {
		return pushMsg;
	}

	public void setPushMsg(String pushMsg) {
		this.pushMsg = pushMsg;
	}

	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}
}
