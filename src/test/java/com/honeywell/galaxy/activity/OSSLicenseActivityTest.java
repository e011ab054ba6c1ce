/*
 * Opens the open-source licence screen, reads the HTML last loaded into its WebView through the
 * Robolectric shadow, and checks that tapping accept closes the screen.
 */
package com.honeywell.galaxy.activity;

import android.webkit.WebView;

import com.honeywell.galaxy.Screens;
import com.honeywell.galaxyapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OSSLicenseActivityTest {

	@Test
	public void showsTheLicenceTextAndAcceptCloses() {
		OSSLicenseActivity licence = Screens.open(OSSLicenseActivity.class);
		String shown = shadowOf((WebView) licence.findViewById(R.id.webview_msg)).getLastLoadData().data;
		// The loaded text is the assertion message, so a failure prints what was shown; the <br/>
		// check shows the text went in as HTML with its line breaks.
		assertTrue(shown, shown.contains("Retrofit") && shown.contains("<br/>"));

		Screens.click(licence, R.id.button_accept);
		assertTrue(licence.isFinishing());
	}
}
