/*
 * Shares a subject, text and link to Facebook when either the main app or the lite app is
 * installed. With no network connection it falls back to the base share. Otherwise a lazily
 * created FBCore logs in first if needed, then posts, and shows a success or error toast from the
 * share callback. The FBCore instance is kept across calls, and so is the dialog flag set through
 * the setter.
 */
package com.melrilin.lib.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melrilin.lib.R;
import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.NetworkUtils;
import com.melrilin.lib.fb.FBCore;
import com.melrilin.ui.custom_ui.GUIUtils;

public class FacebookShare extends AppShare {
	private FBCore mFB = null;
	private boolean mIsShowDialog = false;
	
	public FacebookShare() {
		mAppPackage = "com.facebook.katana";
		mType = 1;
		mIsShowDialog = false;
	}
	
	public boolean isIsShowDialog() {
		return mIsShowDialog;
	}

	public void setIsShowDialog(boolean isShowDialog) {
		this.mIsShowDialog = isShowDialog;
	}

	/** The host hands its results on here, so that the login and share screens reach the share. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mFB != null)
			mFB.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean isExisted(Context context) {
		// Either package counts, so a device with only the lite app still qualifies.
		return (isAppPackageExisted(context, mAppPackage) || isAppPackageExisted(context, "com.facebook.lite"));
	}

	@Override
	public boolean shareContent(Context context, final String subject, final String content, final String link) {
		// On the network path ret stays true, because login and sharing finish later in callbacks;
		// only the offline fallback returns a real result.
		boolean ret = true;
		
		if (!NetworkUtils.hasNetworkConnection(context)) {
			ret = super.shareContent(context, subject, content, link);
		} else {
			if (mFB == null) {
				// The context must be an Activity or this cast throws. The FBCore is built from
				// the first context passed and reused for later shares.
				mFB = new FBCore((Activity)context);
			}
			
			if (!mFB.isLogin()) {
				mFB.loginForShare(new FBCore.FBLoginCallback() {
					@Override
					public void onCompleted(int error) {
						// On a failed login nothing is shared and no toast is shown.
						if (error == FBCore.FBLoginCallback.OK) {
							shareFBApp(mFB, subject, content, link, mIsShowDialog);
						}
					}
				});
			} else {
				shareFBApp(mFB, subject, content, link, mIsShowDialog);
			}
		}
		
		return ret;
	}
	
	/** Shares the link, or the app's store page when there is none. */
	public void shareFBApp(final FBCore fb, String subject, String content, String link, boolean isShowDialog) {
		// A null link is replaced by the store link built from the package name of FBCore's
		// context.
		fb.shareContent(subject, content, link != null ? link : AppUtils.getAppLink(fb.getContext().getPackageName()),
				isShowDialog, new FBCore.FBShareCallback() {					
			@Override
			public void onCompleted(int error) {
				if (error == FBCore.FBShareCallback.OK) {
					GUIUtils.showToast(fb.getContext(), R.string.facebook_share_completed);
				} else {
					GUIUtils.showToast(fb.getContext(), R.string.facebook_share_error);
				}
			}
		});
	}
}
