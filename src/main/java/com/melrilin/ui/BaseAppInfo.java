/*
 * Application base class that lazily creates and holds one AppBilling and one AppLicense for the
 * whole app and answers whether a license is active. Billing product ids and license periods come
 * from initBillingAndLicenseInfo, which each subclass implements and which is called on demand
 * whenever a needed field is still null. Billing and license keys are read from string resources
 * looked up by name. Activities get billing, license and interstitial ads through this object.
 */
package com.melrilin.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.melrilin.lib.ads.InterstitialAdsManager;
import com.melrilin.lib.ads.interstitial.BaseInterstitialAds;
import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.LogUtils;
import com.melrilin.lib.billing.AppBilling;
import com.melrilin.lib.license.AppLicense;
import com.melrilin.lib.license.LicensePeriod;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseAppInfo extends Application {
	protected AppBilling mAppBilling = null;

	protected AppLicense mAppLicense = null;

	protected ArrayList<String> mBillingProductIds;

	protected HashMap<String, LicensePeriod> mLicensePriods;

	protected HashMap<String, LicensePeriod> mExtraLicensePriods;

	/**
	 * Implementations fill mBillingProductIds and mLicensePriods, and optionally
	 * mExtraLicensePriods; leaving either of the first two null turns licensing off.
	 */
	protected abstract void initBillingAndLicenseInfo();

	/**
	 * get package version
	 */
	public String getVersion() {
		// Stays null when the package info lookup fails; the error is logged, not thrown.
		String currentVersion = null;

		try {
			Context context = this.getApplicationContext();
			PackageInfo pInfo = 
				context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			currentVersion = pInfo.versionName;
		} catch (Exception e) {
			LogUtils.logError("Unable to get current verion", e);
		}

		return currentVersion;
	}

	/**
	 * interstitial ads 
	 */
	public BaseInterstitialAds getInterstitialAds(Activity activity) {
		return InterstitialAdsManager.getAds(activity);
	}

	public void destroyInterstitialAds() {
		InterstitialAdsManager.destroyAllAds();
	}

	/**
	 * get google play key 
	 */
	protected String getBillingKey() {
		int resID = AppUtils.getStringResourceID(this.getApplicationContext(), 
				"playstore_billing_product_key");

		// A negative resource id is treated as not found and gives a null key.
		return (resID >= 0) ? this.getString(resID) : null;
	}

	/**
	 * get key app to check license 
	 */
	protected String getLicenseKey() {
		int resID = AppUtils.getStringResourceID(this.getApplicationContext(), 
				"app_license_key");

		return (resID >= 0) ? this.getString(resID) : null;
	}

	public AppBilling getAppBilling(Activity context) {
		if (mAppBilling == null) {
			if (mBillingProductIds == null) {
				initBillingAndLicenseInfo();
			}

			// The activity passed on the first call is the one the shared billing object is built
			// with; later callers get that same instance until disposeAppBilling.
			mAppBilling = new AppBilling(context, getBillingKey(), mBillingProductIds);
		}

		return mAppBilling;
	}

	public void disposeAppBilling() {
		if (mAppBilling != null) {
			mAppBilling.dispose();
			mAppBilling = null;
		}
	}

	public boolean hasLicense() {
		// False when no license object has been created yet, even if a license was saved earlier.
		return ((mAppLicense != null) && mAppLicense.hasLicensed(this.getApplicationContext())); 
	}

	public AppLicense getAppLicense() {
		if (mAppLicense == null) {
			if (mLicensePriods == null) {
				initBillingAndLicenseInfo();
			}

			// Left null when the subclass supplies no license periods, so callers must handle a
			// null result.
			if (mLicensePriods != null) {
				mAppLicense = new AppLicense(mLicensePriods, getLicenseKey());

				if (mExtraLicensePriods != null) {
					mAppLicense.setExtraLicensePeriods(mExtraLicensePriods);
				}
			}
		}

		return mAppLicense;
	}

	public boolean isLicenseSupported() {
		// If the fields are still missing, initBillingAndLicenseInfo runs again on every call.
		if ((mBillingProductIds == null) || (mLicensePriods == null)) {
			initBillingAndLicenseInfo();
		}

		return ((mBillingProductIds != null) && (mLicensePriods != null));
	}
}
