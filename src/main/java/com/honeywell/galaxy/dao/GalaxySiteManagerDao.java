/*
 * Declares the storage operations the app uses for sites, per-site output icons, panel type and
 * version pairs checked through isAnalyticsDataAdded, and push messages. Sites are keyed by an int
 * id. Output icons are keyed by site id plus the output index as text. Push messages carry a read
 * status, and updatePushMessage and deletePushMessages act on it by value.
 */
package com.honeywell.galaxy.dao;

import com.honeywell.galaxy.model.PushMessageData;
import com.honeywell.galaxy.model.Site;

import java.util.List;

/**
 * Storage of sites, output icons, tracked panel versions and received push messages.
 */
public interface GalaxySiteManagerDao {

	/** Inserts the site and sets its new id; throws SQLiteConstraintException on a duplicate name. */
	void addSite(Site site);

	/** Returns the stored site, or null when there is none with this id. */
	Site getSite(int id);

	List<Site> getAllSites();

	int getSitesCount();

	/** Returns the number of rows updated. */
	int updateSite(Site site);

	boolean deleteSite(int id);

	void updateLastUsedSite(int id);

	/**
	 * resId is the drawable id picked from ImageAdapter's grid; getOutputImageDetails returns it
	 * as text.
	 */
	boolean saveOutputImageDetails(int siteId, String index, int resId);

	/** Returns the stored icon id as text, or "N/A" when none is stored. */
	String getOutputImageDetails(int siteId, String outputIndex);

	boolean deleteOutputImageInfo(int id);

	boolean addPanelInfo(String panelType, String panelVersion);

	boolean isAnalyticsDataAdded(String panelType, String panelVersion);

	/** Stores an unread message; the result holds the unread count afterwards. */
	DBOperationResults addPushMessage(String siteName, String message);

	/** Marks every message with this status as read; returns the number of rows changed. */
	int updatePushMessage(int status);

	boolean deletePushMessages(int status);

	boolean deletePushMessage(int id);

	/** Unread messages, newest first. */
	List<PushMessageData> getAllPushMessages();

	/** All messages, newest first. */
	List<PushMessageData> getPushMessageList();

	/** Number of unread messages. */
	int getPushMessageCount();
}
