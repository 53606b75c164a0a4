/*
 * Base activity for ad-supported screens: manages one banner ad through the activity lifecycle,
 * shows interstitial ads, and skips or removes ads whenever the application reports a license. It
 * also records the last time the app was used in the default shared preferences, from onCreate,
 * onResume, onPause and onDestroy. License checks can run after billing setup and remove the
 * banner once status 2 is reported. updateMyAppButton wires a button to open or install an
 * advertised app.
 */
package com.melrilin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melrilin.lib.R;
import com.melrilin.lib.ads.BannerAdsManager;
import com.melrilin.lib.ads.banner.BaseBannerAds;
import com.melrilin.lib.ads.base.MyAdsSetting;
import com.melrilin.lib.ads.interstitial.BaseInterstitialAds;
import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.CheckAppInfoTask;
import com.melrilin.lib.applib.NetworkUtils;
import com.melrilin.lib.billing.AppBilling;
import com.melrilin.lib.license.AppLicense;
import com.melrilin.lib.license.LicenseInfo;
import com.melrilin.ui.custom_ui.GUIUtils;

import java.util.Date;

public class BaseAdsActivity extends Activity {
	/**
	 * Preference key for the last-used timestamp in milliseconds.
	 */
	protected static final String KEY_LAST_USED_APP_TIME = "last_used_app_time";

	/**
	 * Null until initAdsBanner creates it, and again after destroyAdsBanner.
	 */
	protected BaseBannerAds mBannerAds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BaseAdsActivity.saveLastUsedAppTime(this);
	}

	@Override
	protected void onResume() {
		if (mBannerAds != null) {
			BaseAppInfo appInfo = getBaseAppInfo();

			// A license gained while paused removes the banner here instead of resuming it.
			if (appInfo.hasLicense()) {
				destroyAdsBanner();
			} else {
				mBannerAds.resume();
			}
		}

		BaseAdsActivity.saveLastUsedAppTime(this);
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mBannerAds != null) {
			mBannerAds.pause();
		}

		BaseAdsActivity.saveLastUsedAppTime(this);
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mBannerAds != null) {
			mBannerAds.destroy();
		}

		BaseAdsActivity.saveLastUsedAppTime(this);
	}

	protected void initAdsBanner(ViewGroup viewGroup) {
		BaseAppInfo appInfo = getBaseAppInfo();

		// No banner for licensed users, and at most one banner per activity: a second call while
		// one exists does nothing.
		if ((appInfo.hasLicense() == false) && (mBannerAds == null)) {
			mBannerAds = BannerAdsManager.getAds(this, viewGroup);
		}
	}

	protected void destroyAdsBanner() {
		if (mBannerAds != null) {
			// The ad view is hidden before destroy so no empty ad area stays on screen.
			mBannerAds.hideAdsView();

			mBannerAds.destroy();
			mBannerAds = null;
		}
	}

	protected void showInterstitialAds() {
		BaseAppInfo appInfo = getBaseAppInfo();

		if (appInfo.hasLicense() == false) {
			BaseInterstitialAds interstitialAds = appInfo.getInterstitialAds(this);

			if (interstitialAds != null) {
				interstitialAds.showAds();
			}
		}
	}

	protected void showInterstitialAdsInThread() {
		BaseAppInfo appInfo = getBaseAppInfo();

		// The license is checked on the calling thread; only the ad lookup and display are posted
		// to the UI thread.
		if (appInfo.hasLicense() == false) {
			this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BaseAppInfo appInfo = getBaseAppInfo();

						BaseInterstitialAds interstitialAds = 
							appInfo.getInterstitialAds(BaseAdsActivity.this);

						if (interstitialAds != null) {
							interstitialAds.showAds();
						}
					}
				});
		}
	}

	/**
	 * Calls showAdsCounter instead of showAds; what the counter does is up to the interstitial ad
	 * class.
	 */
	protected void showInterstitialAdsCounter() {
		BaseAppInfo appInfo = getBaseAppInfo();

		if (appInfo.hasLicense() == false) {
			BaseInterstitialAds interstitialAds = appInfo.getInterstitialAds(this);

			if (interstitialAds != null) {
				interstitialAds.showAdsCounter();
			}
		}
	}

	protected void showInterstitialAdsCounterInThread() {
		BaseAppInfo appInfo = getBaseAppInfo();

		if (appInfo.hasLicense() == false) {
			this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BaseAppInfo appInfo = getBaseAppInfo();

						BaseInterstitialAds interstitialAds = 
							appInfo.getInterstitialAds(BaseAdsActivity.this);

						if (interstitialAds != null) {
							interstitialAds.showAdsCounter();
						}
					}
				});
		}
	}

	protected void checkAppInfo() {
		// Offline, the app-info check is skipped entirely.
		if (NetworkUtils.hasNetworkConnection(this)) {
			int resID = AppUtils.getStringResourceID(this, "app_info_link");
			CheckAppInfoTask.checkAppInfo(this, getString(resID), 1000);
		}
	}

	/**
	 * The banner is always initialised: after the app-info check finishes when online, or at once
	 * when offline.
	 */
	protected void checkAppInfoAndInitAdsBanner(final ViewGroup viewGroup) {
		if (NetworkUtils.hasNetworkConnection(this)) {
			int resID = AppUtils.getStringResourceID(this, "app_info_link");
			CheckAppInfoTask.checkAppInfo(this, getString(resID), 1000, 
				new CheckAppInfoTask.AppInfoListener() {
					@Override
					public void onFinish() {
						initAdsBanner(viewGroup);
					}
				});
		} else {
			initAdsBanner(viewGroup);
		}
	}

	protected void checkLicense() {
		BaseAppInfo appInfo = getBaseAppInfo();

		// Without license support nothing is checked and onLicenseActivated is never called from
		// here.
		if (appInfo.isLicenseSupported()) {
			AppLicense appLicense = appInfo.getAppLicense();

			appLicense.checkLicense(this, appInfo.getAppBilling(this), 
					new AppLicense.CheckLicenseListener() {
						@Override
						public void onFinished(int status, LicenseInfo licenseInfo) {
							// 2: license activated
							if (status == 2) {
								onLicenseActivated();
							}
						}
					});
		}
	}

	/**
	 * If billing is already set up the license is checked at once; otherwise only after setup
	 * finishes, whether or not it succeeded.
	 */
	protected void initAndCheckLicense() {
		BaseAppInfo appInfo = getBaseAppInfo();
		AppBilling appBilling = appInfo.getAppBilling(this);

		if (appBilling.isInitial() == false) {
			appBilling.init(new AppBilling.SetupListener() {
					@Override
					public void onSetupFinished(boolean success) {
						checkLicense();
					}
				});
		} else {
			checkLicense();
		}
	}

	protected void onLicenseActivated() {
		BaseAppInfo appInfo = getBaseAppInfo();
		AppLicense appLicense = appInfo.getAppLicense();

		// The license is checked again before the banner is removed, rather than relying only on
		// the reported status.
		if (appLicense.hasLicensed(this)) {
			destroyAdsBanner();
		}
	}

	public BaseAppInfo getBaseAppInfo() {
		return (BaseAppInfo) this.getApplication();
	}
	
	/**
	 * update for myapp button/advertising
	 */
	public void updateMyAppButton(Button btn) {
		// set for myapp ads
		if (btn != null) {
			// With no current ad setting the button is hidden; otherwise a click installs or opens
			// the advertised app, depending on whether it is installed.
			final MyAdsSetting ads = MyAdsSetting.getCurrentMyAdsSetting(this);

			if (ads != null) {
				if (ads.isAppInstalled(this) == false) {
					btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								GUIUtils.showAppInstallConfirmDialog(BaseAdsActivity.this, 
										false, ads, null);
							}
						});

					btn.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								String fmtMsg = BaseAdsActivity.this.getString(R.string.myapp_install_guide);
								String msg = String.format(fmtMsg, ads.getAppName());
								GUIUtils.showToast(BaseAdsActivity.this, msg);

								// Returning false leaves the long press unconsumed, so the click
								// listener can still run after the toast.
								return false;
							}
						});
				} else {
					btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ads.openTOEICApp(BaseAdsActivity.this);
							}
						});

					btn.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								String fmtMsg = BaseAdsActivity.this.getString(R.string.myapp_open_guide);
								String msg = String.format(fmtMsg, ads.getAppName());
								GUIUtils.showToast(BaseAdsActivity.this, msg);

								return false;
							}
						});
				}
			} else {
				btn.setVisibility(View.GONE);
			}
		}
	}

	protected static void saveLastUsedAppTime(Context context) {
		// The stored time only moves forward: if stored is 1000 and now is 900, nothing is
		// written.
		long time = (new Date()).getTime();
		long saveTime = getLastUsedAppTime(context);

		if (time > saveTime) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(KEY_LAST_USED_APP_TIME, time);
			// commit writes synchronously on the calling thread, which is the UI thread in the
			// lifecycle callbacks.
			editor.commit();
		}
	}

	public static long getLastUsedAppTime(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when no time has been saved yet.
		return sharedPreferences.getLong(KEY_LAST_USED_APP_TIME, 0);
	}
}
