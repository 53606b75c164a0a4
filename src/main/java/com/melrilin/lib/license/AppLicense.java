/*
 * Decides whether the running app holds a usable license and reports the outcome through
 * CheckLicenseListener. checkLicense answers at once if the in-memory LicenseInfo already passes
 * licenseStatus. Otherwise AppLicenseTask asks the web service when online, or a hashed preference
 * entry when offline. If that fails, the purchase history from AppBilling is tried, and the
 * license file is the last fallback. mLicenseInfo is the shared state that each step replaces or
 * fills, and updateToListener reads it at the end. Purchases are turned into license spans through
 * LicensePeriod tables keyed by sku.
 */
package com.melrilin.lib.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.DeviceInfo;
import com.melrilin.lib.applib.LogUtils;
import com.melrilin.lib.applib.NetworkUtils;
import com.melrilin.lib.billing.AppBilling;
import com.melrilin.lib.billing.Purchase;
import com.melrilin.lib.security.SecurityUtils;
import com.melrilin.lib.webservice.SimpleService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * This class allows checking licensed info of current application.
 */
public class AppLicense {
	public static final boolean MODE_DEBUG = false;

	/**
	 * Main sku-to-period table; a purchase whose sku is in neither this nor the extra table is
	 * skipped by both saveLicense and the billing scan.
	 */
	protected HashMap<String, LicensePeriod> mLicensePeriods;
	protected HashMap<String, LicensePeriod> mExtraLicensePeriods;
	/**
	 * Current license; it starts as an empty LicenseInfo rather than null, and is replaced or
	 * overwritten in place by saveLicense, the background task, the purchase scan and the file
	 * fallback.
	 */
	protected LicenseInfo mLicenseInfo;
	/**
	 * Name handed to LicenceFile for both loading and saving the license file.
	 */
	protected String mHexaKeyFile;

	public AppLicense(HashMap<String, LicensePeriod> licensePeriods,
			String hexaKeyFile) {
		this.mLicensePeriods = licensePeriods;
		this.mExtraLicensePeriods = null;
		this.mLicenseInfo = new LicenseInfo();
		this.mHexaKeyFile = hexaKeyFile;
	}

	// periods looked up when the main periods have no entry for a sku.
	public void setExtraLicensePeriods(
			HashMap<String, LicensePeriod> extraLicensePeriods) {
		this.mExtraLicensePeriods = extraLicensePeriods;
	}

	public LicenseInfo getLicenseInfo() {
		return mLicenseInfo;
	}

	public int getStatus(Context context) {
		return licenseStatus(context, mLicenseInfo);
	}

	public boolean hasLicensed(Context context) {
		return (licenseStatus(context, mLicenseInfo) == LICENSE_VALID);
	}

	public boolean hasAllTime() {
		boolean ret = false;
		if (mLicenseInfo != null) {
			// A span counts as lifetime at 100 years of 365 days; integer division truncates, so a
			// span of 99.9 such years gives 99 and the method returns false.
			long yearTime = 365L * 24 * 3600 * 1000;
			long diffYears = (mLicenseInfo.getEndTime() - mLicenseInfo
					.getStartTime()) / yearTime;
			if (diffYears >= 100) {
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Accepts a purchase only if its sku has a period, its payload matches this device per
	 * DeviceInfo.isValidDeviceId, and the built license passes licenseStatus. Only then is
	 * mLicenseInfo replaced and written to the file, and the result is the file save result, false
	 * in every rejected case.
	 */
	public boolean saveLicense(Context context, Purchase p) {
		boolean ret = false;

		if (p != null) {
			// check purchased item.
			LicensePeriod licensePeriod = getLicensePeriod(p.getSku());
			if (licensePeriod != null) {
				String payLoad = p.getDeveloperPayload();
				if (DeviceInfo.isValidDeviceId(context, payLoad)) {
					LicenseInfo licenseInfo = new LicenseInfo();
					licenseInfo.setOrderId(p.getOrderId());
					licenseInfo.setPackageName(p.getPackageName());
					licenseInfo.setProductId(p.getSku());
					licenseInfo.setStartTime(p.getPurchaseTime());
					// The end time is derived by the period from the purchase time, so an already
					// expired purchase is rejected by the status check below.
					licenseInfo.setEndTime(licensePeriod.getEndTime(p
							.getPurchaseTime()));
					licenseInfo.setDeveloperPayload(p.getDeveloperPayload());

					// An expired purchase, or one issued for another package, leaves the current
					// license untouched.
					if (licenseStatus(context, licenseInfo) == LICENSE_VALID) {
						mLicenseInfo = licenseInfo;
						ret = saveLicenseToFile(context, mHexaKeyFile);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Result codes of licenseStatus, compared by value throughout the class.
	 */
	public static final int LICENSE_INVALID = 0;
	public static final int LICENSE_EXPIRED = 1;
	public static final int LICENSE_VALID = 2;

	/**
	 * Compared against Purchase.getPurchaseState in the billing scan, where only the completed
	 * state grants a license.
	 */
	public static final int PURCHASE_COMPLETED = 0;
	public static final int PURCHASE_CANCELED = 1;
	public static final int PURCHASE_REFUNDED = 2;

	public interface CheckLicenseListener {
		void onFinished(int status, LicenseInfo licenseInfo);
	};

	/**
	 * An already valid license is reported synchronously on the caller's thread; otherwise the
	 * listener fires later, after the task and possibly a billing query.
	 */
	public void checkLicense(final Context context, final AppBilling appBilling,
			final CheckLicenseListener listener) {
		if (licenseStatus(context, mLicenseInfo) == LICENSE_VALID) {
			updateToListener(context, listener);
		} else {
			AppLicenseTask task = new AppLicenseTask(context, appBilling,
					listener);
			task.execute();
		}
	}

	/**
	 * Final check: looks through the purchase history with Google billing,
	 * falling back to the license file.
	 */
	protected void checkLicenseOverGoogleBilling(final Context context,
			final AppBilling appBilling, final CheckLicenseListener listener) {
		// Check with google for history of bought.
		if (appBilling != null && appBilling.isInitial()) {
			// Without a network connection or an initialised billing object, the license file is
			// the only remaining source.
			if (NetworkUtils.hasNetworkConnection(context)) {
				appBilling
						.queryPurchasedItems(new AppBilling.PurchasedProductsListener() {
							@Override
							public void onPurchasedProductFinished(
									boolean queried,
									List<Purchase> listPurchases) {
								if (queried) {
									// Stops at the first purchase that yields a valid, completed
									// license. A valid but canceled or refunded purchase deletes
									// the license file and the scan goes on.
									for (Purchase p : listPurchases) {
										// check payLoad && device id.
										LicensePeriod licensePeriod = getLicensePeriod(p
												.getSku());
										if (licensePeriod == null) {
											continue;
										}

										String payLoad = p
												.getDeveloperPayload();
										if (DeviceInfo.isValidDeviceId(context,
												payLoad)) {
											LogUtils.logError("checkLicense: payLoad is suitable with device id. Check purchaseState.");

											LicenseInfo lic = new LicenseInfo();
											lic.setOrderId(p.getOrderId());
											lic.setPackageName(p
													.getPackageName());
											lic.setProductId(p.getSku());
											lic.setStartTime(p
													.getPurchaseTime());
											lic.setEndTime(licensePeriod
													.getEndTime(p
															.getPurchaseTime()));
											lic.setDeveloperPayload(p
													.getDeveloperPayload());

											if (licenseStatus(context, lic) == LICENSE_VALID) {
												int purchaseState = p
														.getPurchaseState();
												if (purchaseState == PURCHASE_COMPLETED) {
													mLicenseInfo = lic;
													break;
												} else {
													LicenceFile
															.removeLicenseFile(context);
												}
											}
										} else {
											LogUtils.logError("checkLicense: payLoad is not suitable with device id. Check next item.");
										}
									}

									// If no purchase matched, mLicenseInfo keeps its earlier value
									// and is judged here; a valid license is persisted, anything
									// else deletes the file.
									if (mLicenseInfo == null
											|| !mLicenseInfo.isValid()) {
										LicenceFile.removeLicenseFile(context);
									} else {
										saveLicenseToFile(context, mHexaKeyFile);
									}

									updateToListener(context, listener);
								} else {
									// A failed query falls back to the license file, as the
									// offline path does.
									checkLicenseFromFile(context, mHexaKeyFile,
											listener);
								}
							}
						});
			} else {
				checkLicenseFromFile(context, mHexaKeyFile, listener);
			}
		} else {
			checkLicenseFromFile(context, mHexaKeyFile, listener);
		}
	}

	/**
	 * Copies a loaded license into the existing object, so the reference held by earlier callers
	 * of getLicenseInfo sees the change; nothing changes when loading yields null.
	 */
	protected void checkLicenseFromFile(Context context,
			String fileNameHexaMd5, CheckLicenseListener listener) {
		LicenseInfo licenseInfo = loadLicenseFromFile(context, mHexaKeyFile);

		if (licenseInfo != null) {
			mLicenseInfo.copyFrom(licenseInfo);
		}

		updateToListener(context, listener);
	}

	/**
	 * Runs the web-service or preference check off the main thread; onPostExecute then either
	 * reports or continues with the billing check.
	 */
	protected class AppLicenseTask extends AsyncTask<Void, Void, Boolean> {
		private CheckLicenseListener listener;
		private AppBilling appBilling;
		private Context context;

		public AppLicenseTask(Context context, AppBilling appBilling,
				CheckLicenseListener listener) {
			this.context = context;
			this.appBilling = appBilling;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean ret = false;

			// check license with the web service when online, else with the
			// saved preference.
			if (NetworkUtils.hasNetworkConnection(context)) {
				// A null result leaves ret false without clearing the preference, so the billing
				// path runs next.
				LicenseInfo licenseInfo = SimpleService.checkLicense(context);
				if (licenseInfo != null) {
					if (licenseInfo.isValid() && licenseInfo.isDateLicense()) {
						// Caches the service-approved dates in preferences for later offline
						// checks.
						saveRefMelriLinLicense(context, licenseInfo);
						SimpleService.updateLicenseStatus(context);
						mLicenseInfo = licenseInfo;
						ret = true;
					} else {
						clearRefMelriLinLicense(context);
						ret = false;
					}
				}
			} else {
				// Offline, the cached preference entry is the only source this task consults.
				LicenseInfo licenceInfo = checkRefMelriLinLicense(context);
				if (licenceInfo != null) {
					if (licenceInfo.isValid() && licenceInfo.isDateLicense()) {
						mLicenseInfo = licenceInfo;
						ret = true;
					} else {
						clearRefMelriLinLicense(context);
						ret = false;
					}
				}
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Boolean ret) {
			if (ret) {
				updateToListener(context, listener);
			} else {
				checkLicenseOverGoogleBilling(context, appBilling, listener);
			}
		}
	}

	/**
	 * @param context
	 * @return LICENSE_VALID, LICENSE_EXPIRED or LICENSE_INVALID.
	 */
	protected static int licenseStatus(Context context, LicenseInfo licenseInfo) {
		int ret = LICENSE_INVALID;
		if (licenseInfo != null && licenseInfo.isValid()) {
			String packageName = licenseInfo.getPackageName();
			if (!context.getPackageName().equals(packageName)) {
				ret = LICENSE_INVALID;
				return ret;
			}

			if (licenseInfo.isDateLicense()) {
				ret = LICENSE_VALID;
			} else {
				ret = LICENSE_EXPIRED;
			}
		}

		return ret;
	}

	protected void updateToListener(Context context,
			CheckLicenseListener listener) {
		if (listener != null) {
			// Status is recomputed from mLicenseInfo at reporting time, so it reflects whichever
			// step last set it.
			int status = licenseStatus(context, mLicenseInfo);

			listener.onFinished(status, mLicenseInfo);
		}
	}

	/**
	 * For a sku present in both tables, the main table wins.
	 */
	protected LicensePeriod getLicensePeriod(String sku) {
		LicensePeriod ret = null;
		if (mLicensePeriods != null) {
			ret = mLicensePeriods.get(sku);
		}

		if (ret == null && mExtraLicensePeriods != null) {
			ret = mExtraLicensePeriods.get(sku);
		}
		return ret;
	}

	protected LicenseInfo loadLicenseFromFile(Context context,
			String fileNameMd5) {
		LicenceFile licenseFile = new LicenceFile(fileNameMd5);
		return licenseFile.load(context);
	}

	protected boolean saveLicenseToFile(Context context, String fileNameMd5) {
		LicenceFile licenseFile = new LicenceFile(fileNameMd5);
		return licenseFile.save(context, mLicenseInfo);
	}

	protected static final String KEY_MELRILIN_LICENCE = "key_melrilin_lic";

	/**
	 * Reads the preference string "start|end|hash". The hash must equal SecurityUtils.md5 of
	 * device id plus start plus end, so an entry copied from another device or edited fails. For
	 * example, "a|b|h" is accepted only if md5(id + "a" + "b") equals "h". Returns null when the
	 * key is missing, has fewer than three parts, the hash differs or the start date cannot be
	 * parsed.
	 */
	protected static LicenseInfo checkRefMelriLinLicense(Context context) {
		LicenseInfo licenseInfo = null;
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String strLicense = sharedPreferences.getString(
				KEY_MELRILIN_LICENCE, null);
		if (strLicense != null) {
			String lstInfos[] = strLicense.split("\\|");
			if (lstInfos.length >= 3) {
				String strHash = SecurityUtils.md5(new StringBuilder()
						.append(DeviceInfo.getDeviceId(context))
						.append(lstInfos[0]).append(lstInfos[1]).toString());

				// is valid
				if (strHash.equals(lstInfos[2])) {
					Date startDate = AppUtils.strToDay(lstInfos[0]);
					Date endDate = AppUtils.strToDay(lstInfos[1]);

					if (startDate != null) {
						licenseInfo = new LicenseInfo();
						// The preference keeps only dates, so order and product ids are built from
						// the package name, which also makes the package check in licenseStatus
						// pass.
						licenseInfo.setOrderId("melrilin_"
								+ context.getPackageName() + "_order");
						licenseInfo.setPackageName(context.getPackageName());
						licenseInfo.setProductId("melrilin_"
								+ context.getPackageName() + "_id");
						licenseInfo.setStartTime(startDate.getTime());

						if (endDate != null) {
							licenseInfo.setEndTime(endDate.getTime());
						} else {
							// An unparsable end date falls back to AppUtils.getLastCenturyDate as
							// the end.
							licenseInfo.setEndTime(AppUtils
									.getLastCenturyDate().getTime());
						}

						// set original deviceId to a developer payload.
						licenseInfo.setDeveloperPayload(DeviceInfo
								.getDeviceId(context));
					}
				}
			}
		}
		return licenseInfo;
	}

	/**
	 * Writes the format read back by checkRefMelriLinLicense; dates pass through dayToStr, so a
	 * reloaded license keeps only what that day string holds.
	 */
	protected static void saveRefMelriLinLicense(Context context,
			LicenseInfo licenseInfo) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		String strStartDate = AppUtils.dayToStr(new Date(licenseInfo
				.getStartTime()));
		String strEndDate = AppUtils
				.dayToStr(new Date(licenseInfo.getEndTime()));

		String strHash = SecurityUtils.md5(new StringBuilder()
				.append(DeviceInfo.getDeviceId(context)).append(strStartDate)
				.append(strEndDate).toString());
		String strLicenseInfo = new StringBuilder().append(strStartDate)
				.append("|").append(strEndDate).append("|").append(strHash)
				.toString();

		editor.putString(KEY_MELRILIN_LICENCE, strLicenseInfo);
		// commit writes synchronously; it is reached from doInBackground, off the main thread.
		editor.commit();
	}

	/**
	 * Removes only this key, leaving the license file and other preferences in place.
	 */
	protected static void clearRefMelriLinLicense(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(KEY_MELRILIN_LICENCE);
		editor.commit();
	}
}
