/*
 * Builds a dialog in the CustomDialog style from the licensedlg_device_id layout. It puts
 * DeviceInfo.getDeviceId for the builder's context into the text view and makes the close button
 * dismiss the dialog.
 */
package com.melrilin.ui.custom_ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrilin.lib.R;
import com.melrilin.lib.applib.DeviceInfo;

/**
 * Shows this device's id (the one licences are bound to), selectable so that the user can pass it
 * on; OK closes it.
 */
public class DeviceIdDialog extends Dialog {

	public DeviceIdDialog(Context context, int theme) {
		super(context, theme);
	}

	@SuppressLint("InflateParams")
	public static class Builder {
		Context context;

		public Builder(Context context) {
			super();
			this.context = context;
		}

		public DeviceIdDialog create() {
			// Declared final so the click listener below can dismiss this same instance.
			final DeviceIdDialog dialog = new DeviceIdDialog(context, R.style.CustomDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.licensedlg_device_id, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView textDeviceId = (TextView) layout.findViewById(R.id.idLicenseDlgDeviceId);
			// The id is read each time create runs. A null id reaches setText and leaves the view
			// empty.
			textDeviceId.setText(DeviceInfo.getDeviceId(context));

			layout.findViewById(R.id.idLicenseDlgCloseBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return dialog;
		}
	}
}
