package com.melrilin.ui.custom_ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melrilin.lib.R;

/**
 * A dialog with a title, a WebView showing the given HTML and an OK button that closes it.
 */
public class HTMLDialog extends Dialog {

	public HTMLDialog(Context context, int theme) {
		super(context, theme);
	}

	@SuppressLint("InflateParams")
	public static class Builder {
		private Context context;
		private String title;
		private String html;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * The HTML page or fragment to show.
		 */
		public Builder setMessage(String html) {
			this.html = html;
			return this;
		}

		/**
		 * webViewClient may be null for the WebView's default handling of links.
		 */
		public HTMLDialog create(WebViewClient webViewClient) {
			final HTMLDialog dialog = new HTMLDialog(context, R.style.CustomDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.lib_dialog_html, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			((TextView) layout.findViewById(R.id.idDialogCustomTitle)).setText(title);
			WebView webView = (WebView) layout.findViewById(R.id.idHTMLDialogWebView);
			if (webViewClient != null) {
				webView.setWebViewClient(webViewClient);
			}
			webView.loadDataWithBaseURL(null, (html != null) ? html : "", "text/html", "UTF-8", null);

			layout.findViewById(R.id.idCustomDialogPositiveBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return dialog;
		}
	}
}
