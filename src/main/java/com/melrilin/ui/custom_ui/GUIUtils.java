/*
 * Static helpers that build and show the app's dialogs and toasts. Each dialog method configures
 * one of the custom dialog builders or an AlertDialog and shows the result right away. The confirm
 * and HTML dialogs are returned, and so is the waiting dialog, so callers can dismiss it.
 * Overloads that take resource ids resolve the strings and delegate to the String versions.
 * Shorter overloads fill in a null listener or Toast.LENGTH_LONG.
 */
package com.melrilin.ui.custom_ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.melrilin.lib.R;
import com.melrilin.lib.ads.base.MyAdsSetting;
import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.billing.SkuDetails;

import java.util.ArrayList;

public class GUIUtils {


	/**
	 * Dismisses on any button, then routes by button id: only BUTTON_EXIT reaches the caller's
	 * listener, while the other two buttons open store pages through AppUtils.
	 */
	public static void showCloseAppConfirmDialog(final Context context,
			final DialogInterface.OnClickListener onExitListener) {
		CloseAppConfirmDialog.Builder builder = new CloseAppConfirmDialog.Builder(context);

		builder.setButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == CloseAppConfirmDialog.BUTTON_EXIT) {
					// Do not rate, close now
					if (onExitListener != null) {
						onExitListener.onClick(dialog, which);
					}
				} else if (which == CloseAppConfirmDialog.BUTTON_OTHER_APPS) {
					// choosed view other apps
					AppUtils.viewOtherApps(context);
				} else if (which == CloseAppConfirmDialog.BUTTON_RATE) {
					// Rate my app, recommend me
					AppUtils.rateMyApp(context);
				}
			}
		});

		CloseAppConfirmDialog dialog = builder.create();
		dialog.show();
	}

	public static CustomConfirmDialog showConfirmDialog(Activity parent, String title, String msg,
			final DialogInterface.OnClickListener onOKListenser,
			final DialogInterface.OnClickListener onCancelListenser) {
		CustomConfirmDialog.Builder builder = new CustomConfirmDialog.Builder(parent);

		builder.setTitle(title);
		builder.setMessage(msg);
		// The caller's OK listener receives a dialog that has already been dismissed.
		builder.setPositiveButton(R.string.button_ok_title, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (onOKListenser != null) {
					onOKListenser.onClick(dialog, which);
				}
				dialog.cancel();
			}
		});

		builder.setNegativeButton(R.string.button_cancel_title, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (onCancelListenser != null) {
					onCancelListenser.onClick(dialog, which);
				}
			}
		});

		CustomConfirmDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	public static CustomConfirmDialog showConfirmDialog(Activity parent, String title, String msg,
			DialogInterface.OnClickListener listenser) {
		// With no cancel listener, the Cancel button only dismisses the dialog.
		return showConfirmDialog(parent, title, msg, listenser, null);
	}

	/**
	 * Resolves both strings from the parent's resources, then delegates to the String overload.
	 */
	public static CustomConfirmDialog showConfirmDialog(Activity parent, int titleId, int msgId,
			DialogInterface.OnClickListener okListenser,
			DialogInterface.OnClickListener cancelListener) {
		String title = parent.getString(titleId);
		String message = parent.getString(msgId);
		return showConfirmDialog(parent, title, message, okListenser, cancelListener);
	}

	public static CustomConfirmDialog showConfirmDialog(Activity parent, int titleId, int msgId,
			DialogInterface.OnClickListener okListenser) {
		String title = parent.getString(titleId);
		String message = parent.getString(msgId);
		return showConfirmDialog(parent, title, message, okListenser);
	}

	/**
	 * Only a title and message are set; no button listeners are registered here.
	 */
	public static void showAlertDialog(Context parent, String title, String msg) {
		CustomConfirmDialog.Builder builder = new CustomConfirmDialog.Builder(parent);

		builder.setTitle(title);

		builder.setMessage(msg);
		builder.create().show();
	}

	public static void showAlertDialog(Context parent,int idTitle, int idMesage) {
		CustomConfirmDialog.Builder builder = new CustomConfirmDialog.Builder(parent);

		builder.setTitle(idTitle);
		builder.setMessage(idMesage);
		builder.create().show();
	}

	public static void showToast(Context context, String msg, int time) {
		Toast t = Toast.makeText(context, msg, time);
		t.show();
	}

	public static void showToast(Context context, String msg) {
		// Defaults to Toast.LENGTH_LONG; the int-id overload below does the same.
		showToast(context, msg, Toast.LENGTH_LONG);
	}

	public static void showToast(Context context, int msgId, int time) {
		Toast t = Toast.makeText(context, msgId, time);
		t.show();
	}

	public static void showToast(Context context, int msgId) {
		showToast(context, msgId, Toast.LENGTH_LONG);
	}

	/**
	 * A plain AlertDialog list; the listener's which argument is the index into items.
	 */
	public static void showPopupMenu(Context context, String title, String[] items,
			DialogInterface.OnClickListener listener){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setItems(items, listener);
		alertDialog.show();
	}

	/**
	 * Touching outside does not close it, but setCancelable is not changed, so Back still can;
	 * callers such as the purchase screen dismiss it themselves when their work ends.
	 */
	public static ProgressDialog showWaitingDialog(Context context, String message) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.setMessage(message);
		progressDialog.show();
		return progressDialog;
	}

	public static HTMLDialog showHTMLDialog(Context context, String title, String html) {
		// Delegates with a null WebViewClient.
		return showHTMLDialog(context, title, html, null);
	}

	public static HTMLDialog showHTMLDialog(Context context, String title, String html, WebViewClient webviewClient) {
		HTMLDialog.Builder builder = new HTMLDialog.Builder(context);

		builder.setTitle(title);
		builder.setMessage(html);

		HTMLDialog htmlDialog = builder.create(webviewClient);
		htmlDialog.show();
		return htmlDialog;
	}

	public static void showAppInstallConfirmDialog(Context context, boolean isAppInit, MyAdsSetting adsSetting, AppInstallConfirmDialog.EventListener listener) {
		AppInstallConfirmDialog.Builder builder = new AppInstallConfirmDialog.Builder(context);
		AppInstallConfirmDialog dialog = builder.create(isAppInit, adsSetting, listener);
		// Not cancelable, so the dialog closes only through its two buttons, and both of them call
		// listener.onCompleted.
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void showLicenseProductDialog(Context context, ArrayList<SkuDetails> products, LicenseProductDialog.EventListener listener) {
		LicenseProductDialog.Builder builder = new LicenseProductDialog.Builder(context);
		LicenseProductDialog dialog = builder.create(products, listener);
		// Also made non-cancelable, so Back cannot dismiss it.
		dialog.setCancelable(false);
		dialog.show();
	}


}
