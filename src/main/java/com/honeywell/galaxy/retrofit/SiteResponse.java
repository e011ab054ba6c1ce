/*
 * Wraps the reply's single siteList array; getSiteList returns the stored list itself, not a copy.
 */
package com.honeywell.galaxy.retrofit;

import java.util.ArrayList;

/**
 * Reply to the account-list call: {"siteList":[...]} with one entry per panel account.
 */
public class SiteResponse {

	private ArrayList<SiteListResponse> siteList;

	public ArrayList<SiteListResponse> getSiteList() {
		return siteList;
	}
}
