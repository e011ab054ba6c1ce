package com.honeywell.galaxy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.honeywell.galaxy.utils.I18nResource;
import com.honeywell.galaxyapp.R;

import java.io.IOException;
import java.io.InputStream;

public class OSSLicenseActivity extends GalaxyBaseActivity {

  WebView webView;
  Button acceptButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_osslicense);

    webView = findViewById(R.id.webview_msg);
    StringBuilder sb = new StringBuilder();

    // Any read failure leaves the page empty instead of stopping the screen.
    try {
      sb.append(readLicenseText());
    } catch (Exception ignored) {
    }

    // The WebView renders HTML, so the text is escaped and each newline becomes <br/> to keep the
    // plain-text line layout. loadData reads its data as a URL, so '%' and '#' are encoded too.
    String message = TextUtils.htmlEncode(sb.toString()).replaceAll("\\n", "<br/>")
        .replace("%", "%25").replace("#", "%23");

    webView.loadData(message, "text/html; charset=utf-8", null);

    acceptButton = findViewById(R.id.button_accept);
    acceptButton.setOnClickListener(this::onAcceptClick);
  }

  private void onAcceptClick(View v) {
    this.finish();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    CreateOptionMenu(I18nResource.getMessage(getApplicationContext(), R.string.oss_license, "OSS License"), false);
    return true;
  }

  /**
   * Returns "" when the asset cannot be opened or read. A failure while closing still propagates
   * as IOException.
   */
  public String readLicenseText() throws IOException {

    String licenseText = "";
    InputStream is = null;
    try {
      // Read the contents of our text document and load them in to a compatible byte array:
      is = getAssets().open("oss_license_4.3.0.txt");
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      licenseText = new String(buffer);

    } catch (IOException e) {
      return "";
    } finally {
      if (is != null) is.close();
    }

    return licenseText;
  }
}
