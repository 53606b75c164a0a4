/*
 * Shows a title and an HTML body taken from the COM_ACT_TITLE and COM_ACT_CONTENT intent extras,
 * with a back button that behaves like the system back action.
 */
package com.melrilin.toeic.learningdaily;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class HTMLInfoActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_html_info);

    Button btnBack = (Button) findViewById(R.id.idButtonBack);
    btnBack.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        HTMLInfoActivity.this.onBackPressed();
      }
    });

    String title = getIntent().getStringExtra(COM_ACT_TITLE);
    String infoData = getIntent().getStringExtra(COM_ACT_CONTENT);

    TextView infoTitle = (TextView) findViewById(R.id.idTextViewHeader);
    infoTitle.setText(title);

    WebView infoView = (WebView) findViewById(R.id.idWebviewInfo);
    // With a null base URL the string is rendered as given, as HTML decoded as UTF-8.
    infoView.loadDataWithBaseURL(null, infoData, "text/html", "UTF-8", null);
  }

  @Override
  protected void onSettingChanged() {
  }
}
