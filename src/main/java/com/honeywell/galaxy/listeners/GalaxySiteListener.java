/*
 * Callbacks that receive the affected Site when one is deleted or modified.
 */
package com.honeywell.galaxy.listeners;

import com.honeywell.galaxy.model.Site;

/**
 * Handle site Operations.
 */
public interface GalaxySiteListener {
	public void onDelete(Site site);

	public void onModify(Site site);
}
