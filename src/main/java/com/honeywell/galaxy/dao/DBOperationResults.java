/*
 * Plain holder that a DAO write fills in and returns: the writer sets the inserted flag, and
 * getResult gives the number it chose to report.
 */
package com.honeywell.galaxy.dao;

/**
 * Outcome of a database write: whether the row went in, and a number that the operation
 * reports (for addPushMessage, the unread message count after the attempt).
 */
public class DBOperationResults {
	private boolean inserted;
	private int result;

	public void setInserted(boolean inserted) {
		this.inserted = inserted;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
