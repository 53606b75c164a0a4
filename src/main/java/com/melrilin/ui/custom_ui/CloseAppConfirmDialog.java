/*
 * Builds the exit prompt as a Dialog in the CustomDialog style from the lib_dialog_close_app
 * layout. Its three buttons report to one listener by their position.
 */
package com.melrilin.ui.custom_ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrilin.lib.R;

/**
 * The exit prompt: Exit, Rate and Other apps buttons, reported to the button listener as which = 0,
 * 1 and 2.
 */
public class CloseAppConfirmDialog extends Dialog {
	public static final int BUTTON_EXIT = 0;
	public static final int BUTTON_RATE = 1;
	public static final int BUTTON_OTHER_APPS = 2;

	public CloseAppConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	@SuppressLint("InflateParams")
	public static class Builder {
		private Context context;
		private DialogInterface.OnClickListener buttonListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setButtonListener(DialogInterface.OnClickListener listener) {
			this.buttonListener = listener;
			return this;
		}

		public CloseAppConfirmDialog create() {
			final CloseAppConfirmDialog dialog = new CloseAppConfirmDialog(context, R.style.CustomDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.lib_dialog_close_app, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// The array order decides the which value, so it must match the BUTTON_ constants:
			// index 0 is exit, 1 is rate and 2 is other apps. Reordering the array changes what
			// the listener receives.
			int[] buttonIds = { R.id.idCloseAppExitBtn, R.id.idCloseAppRateBtn, R.id.idCloseAppOtherAppsBtn };
			for (int i = 0; i < buttonIds.length; i++) {
				// Each anonymous listener captures its own final copy of the index, not the shared
				// loop counter.
				final int which = i;
				layout.findViewById(buttonIds[i]).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When a listener is set, the dialog stays open unless the listener
						// dismisses it. When none is set, every button just closes the dialog.
						if (buttonListener != null) {
							buttonListener.onClick(dialog, which);
						} else {
							dialog.dismiss();
						}
					}
				});
			}
			return dialog;
		}
	}
}
