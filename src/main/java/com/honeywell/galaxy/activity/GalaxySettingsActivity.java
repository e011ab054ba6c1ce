package com.honeywell.galaxy.activity;

import android.app.Activity;

/**
 * Settings screen, opened by the side menu's settings row (GalaxySiteFragment.getSettingsView).
 * The menu never adds that row, so nothing reaches this screen, and it has no content.
 */
public class GalaxySettingsActivity extends Activity {
}
