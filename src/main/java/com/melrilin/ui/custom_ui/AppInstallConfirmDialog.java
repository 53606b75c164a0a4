/*
 * Dialog that offers to open another app's store page, built from a MyAdsSetting. It has an
 * optional "don't show again" checkbox whose state is saved per package in the default
 * SharedPreferences. Builder.create fills the title and message and sets the checkbox's
 * visibility. Both buttons save the checkbox state, dismiss the dialog and call the listener; OK
 * also opens the app through AppUtils.viewApp.
 */
package com.melrilin.ui.custom_ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melrilin.lib.R;
import com.melrilin.lib.ads.base.MyAdsSetting;
import com.melrilin.lib.applib.AppUtils;

public class AppInstallConfirmDialog extends Dialog {

	public interface EventListener {
		public void onCompleted();
	}

	/**
	 * The full key is this prefix plus the package name, e.g.
	 * "dont_show_install_app_com.example.game", so each advertised app has its own flag.
	 */
	private static final String PREF_DONT_SHOW_INSTALL_APP = "dont_show_install_app_";

	public AppInstallConfirmDialog(Context context) {
		super(context);
	}

	public AppInstallConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Writes only when the checkbox exists and is visible; when it is hidden, the stored flag
	 * stays unchanged.
	 */
	public void updateDontShowInstallApp(String packageName) {
		CheckBox checkBox = (CheckBox)this.findViewById(R.id.idCustomDialogDontShowCheck);
		if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
			boolean isDontShow = checkBox.isChecked();
			setDontShowInstallApp(getContext(), packageName, isDontShow);
		}
	}

	public static void setDontShowInstallApp(Context context, String appPackageName, boolean isDontShow) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREF_DONT_SHOW_INSTALL_APP + appPackageName, isDontShow);
		// commit writes synchronously on the calling thread, which is the UI thread for the button
		// clicks.
		editor.commit();
	}

	public static boolean isDontShowInstallApp(Context context, String appPackageName) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false, so a package with no saved flag counts as still allowed to show.
		return sharedPreferences.getBoolean(PREF_DONT_SHOW_INSTALL_APP + appPackageName, false);
	}

	@SuppressLint("InflateParams")
	public static class Builder {
		Context context;

		public Builder(Context context){
			super();
			this.context = context;
		}

		/**
		 * A null title or description in adsSetting falls back to a string resource looked up by
		 * name and formatted with the app name.
		 */
		public AppInstallConfirmDialog create(boolean isAppInit, final MyAdsSetting adsSetting, final EventListener listener){
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final AppInstallConfirmDialog dialog = new AppInstallConfirmDialog(this.context, R.style.CustomDialog);
			View layout = inflater.inflate(R.layout.dialog_app_intall_confirm, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the custom dialog components - title and message
			String title = adsSetting.getTitle();
			if (title == null) {
				int resId = AppUtils.getStringResourceID(context, "myapp_dialog_title");
				String fmtTitle = context.getString(resId);
				title = String.format(fmtTitle, adsSetting.getAppName());
			}
			TextView textViewTitle = (TextView)layout.findViewById(R.id.idDialogCustomTitle);
			textViewTitle.setText(title);

			String message = adsSetting.getDescription();
			if (message == null) {
				int resId = AppUtils.getStringResourceID(context, "myapp_dialog_description");
				String fmtMsg = context.getString(resId);
				message = String.format(fmtMsg, adsSetting.getAppName());
			}
			TextView textViewMessage = (TextView)layout.findViewById(R.id.idCustomDialogMessage);
			textViewMessage.setText(message);
			// Don't show again
			CheckBox checkBox = (CheckBox)layout.findViewById(R.id.idCustomDialogDontShowCheck);
			// The checkbox appears only during app init and only while the user has not opted out;
			// once they opt out it stays hidden, so the saved true value is never overwritten.
			if (isAppInit && !isDontShowInstallApp(context, adsSetting.getPackageName())) {
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkBox.setVisibility(View.GONE);
			}
			// positive button
			Button btnOk = (Button)layout.findViewById(R.id.idCustomDialogPositiveBtn);
			btnOk.setText(R.string.button_ok_title);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox is saved before dismissing, while findViewById can still reach
					// it.
					dialog.updateDontShowInstallApp(adsSetting.getPackageName());
					dialog.dismiss();
					AppUtils.viewApp(context, adsSetting.getPackageName());
					if (listener != null) {
						listener.onCompleted();
					}
				}
			});
			// negative button
			Button btnCancel = (Button)layout.findViewById(R.id.idCustomDialogNegativeBtn);
			btnCancel.setText(R.string.button_cancel_title);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.updateDontShowInstallApp(adsSetting.getPackageName());
					dialog.dismiss();
					if (listener != null) {
						listener.onCompleted();
					}
				}
			});

			return dialog;
		}

	}

}
