package com.melrilin.lib.applib;

import android.app.Activity;
import android.content.DialogInterface;

import com.melrilin.lib.R;
import com.melrilin.ui.custom_ui.CustomConfirmDialog;

/**
 * The new-version dialog: the version's name and description, with Update (the app's store page)
 * and Cancel.
 */
public class NewVersionInfo {
	private Activity mActivity;
	private CheckAppInfoTask.VersionInfo mVersionInfo;

	public NewVersionInfo(Activity act, CheckAppInfoTask.VersionInfo versionInfo) {
		mActivity = act;
		mVersionInfo = versionInfo;
	}

	/**
	 * Does nothing once the activity is finishing.
	 */
	public void showDialog() {
		if (mActivity == null || mActivity.isFinishing() || mVersionInfo == null) return;

		String title = mVersionInfo.getName();
		if (title == null || title.length() == 0) {
			title = mActivity.getString(R.string.lib_new_version_title);
		}
		String message = mActivity.getString(R.string.lib_new_version_message,
				mVersionInfo.getCurrentVersion(), mVersionInfo.getLastestVersion());
		if (mVersionInfo.getDescription() != null && mVersionInfo.getDescription().length() > 0) {
			message = mVersionInfo.getDescription() + "\n\n" + message;
		}

		CustomConfirmDialog.Builder builder = new CustomConfirmDialog.Builder(mActivity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.lib_new_version_update, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AppUtils.viewApp(mActivity, mActivity.getPackageName());
			}
		});
		builder.setNegativeButton(R.string.button_cancel_title, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
