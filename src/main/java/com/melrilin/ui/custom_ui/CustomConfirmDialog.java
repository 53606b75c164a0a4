/*
 * Builds a confirm dialog from the lib_dialog_confirm layout. The Builder collects a title, a
 * message, and each button's text id and listener, keeping only the last value given to each
 * setter. create inflates the layout, fills in the texts and wires both buttons through setButton.
 * Each call to create makes a new dialog from the same settings.
 */
package com.melrilin.ui.custom_ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melrilin.lib.R;

/**
 * A dialog with a title, a message and up to two buttons. A button shows only when it has been set;
 * its listener gets DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE and must dismiss the dialog
 * itself.
 */
public class CustomConfirmDialog extends Dialog {

	public CustomConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	@SuppressLint("InflateParams")
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		/**
		 * Zero means the button is not wanted, and setButton then hides it. Android resource ids
		 * are never zero, so any real string id shows the button.
		 */
		private int positiveTextId = 0;
		private int negativeTextId = 0;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * The id is turned into text at once with the builder's context, so the title is fixed
		 * when it is set, not when create runs.
		 */
		public Builder setTitle(int titleId) {
			return setTitle(context.getString(titleId));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(context.getString(messageId));
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			this.positiveTextId = textId;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			this.negativeTextId = textId;
			this.negativeListener = listener;
			return this;
		}

		public CustomConfirmDialog create() {
			LayoutInflater inflater = LayoutInflater.from(context);
			final CustomConfirmDialog dialog = new CustomConfirmDialog(context, R.style.CustomDialog);
			View layout = inflater.inflate(R.layout.lib_dialog_confirm, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			((TextView) layout.findViewById(R.id.idDialogCustomTitle)).setText(title);
			((TextView) layout.findViewById(R.id.idCustomDialogMessage)).setText(message);
			// Both buttons go through the same path and differ only in their view, text, listener
			// and the which value passed to the listener.
			setButton(dialog, (Button) layout.findViewById(R.id.idCustomDialogPositiveBtn),
					positiveTextId, positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.idCustomDialogNegativeBtn),
					negativeTextId, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void setButton(final CustomConfirmDialog dialog, Button btn, int textId,
				final DialogInterface.OnClickListener listener, final int which) {
			// GONE removes the button from the layout entirely, not just from sight.
			if (textId == 0) {
				btn.setVisibility(View.GONE);
				return;
			}
			btn.setText(textId);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A button with a text id but a null listener is still shown, and a tap on it
					// only closes the dialog.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
