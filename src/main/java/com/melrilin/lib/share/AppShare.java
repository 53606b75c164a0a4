package com.melrilin.lib.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Shares through the system's share chooser. Subclasses name the app they share to in
 * mAppPackage.
 */
public class AppShare {
	protected String mAppPackage = null;
	protected int mType = 0;

	public boolean isExisted(Context context) {
		return mAppPackage == null || isAppPackageExisted(context, mAppPackage);
	}

	/**
	 * Plain ACTION_SEND text (content, then the link) with a chooser. False when nothing can take it.
	 */
	public boolean shareContent(Context context, String subject, String content, String link) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, link == null ? content : (content == null ? link : content + "\n" + link));
		Intent chooser = Intent.createChooser(intent, subject);
		if (!(context instanceof Activity))
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(chooser);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	public static boolean isAppPackageExisted(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
