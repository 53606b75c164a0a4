/*
 * Hands out interstitial ads, choosing among stored interstitial settings in weighted round-robin
 * order with the counter persisted through AdsSetting, and keeps one instance per ad type in a
 * static cache. getAds picks a setting, then reuses the cached instance for its type or creates,
 * configures and caches a new one. destroyAllAds destroys every cached instance and empties the
 * cache, so later calls build fresh ones.
 */
package com.melrilin.lib.ads;

import android.app.Activity;
import android.util.SparseArray;

import com.melrilin.lib.ads.base.AdsSetting;
import com.melrilin.lib.ads.interstitial.AdmobInterstitialAds;
import com.melrilin.lib.ads.interstitial.BaseInterstitialAds;
import com.melrilin.lib.applib.AppUtils;

import java.util.List;

public class InterstitialAdsManager {
	/**
	 * Keyed by AdsSetting type and shared by all callers, so a second setting with the same type
	 * gets the instance, ids and flags of the first one cached.
	 */
	protected static final SparseArray<BaseInterstitialAds> mInterstitialAds = new SparseArray<BaseInterstitialAds>();
	public static BaseInterstitialAds getAds(Activity act) {
		BaseInterstitialAds ret = null;
		List<AdsSetting> lstAdsSettings = AdsSetting.getInterstitialAdsSetting(act, AdsSetting.ADS_SUPPORT);
		if (lstAdsSettings == null || lstAdsSettings.size() <= 0) {
			return getDefaultAds(act);
		}

		// Pick ads by ratio
		int adsNum = 0;
		for (AdsSetting adsSetting : lstAdsSettings) {
			adsNum += adsSetting.getRatio();
		}
		// With a ratio total of 0 or less nothing is picked, the counter is not saved and null is
		// returned.
		if (adsNum > 0) {
			int adsCount = AdsSetting.getInterstitialAdsCount(act);
			int adsRatio = 0;
			for (AdsSetting adsSetting : lstAdsSettings) {
				adsRatio += adsSetting.getRatio();
				if (adsCount < adsRatio)  {
					ret = getAds(act, adsSetting);
					break;
				}
			}
			AdsSetting.saveInterstitialAdsCount(act, (adsCount + 1)%adsNum);
			if (ret == null) {
				ret = getAds(act, lstAdsSettings.get(0));
			}
		}
		return ret;
	}

	public static void destroyAllAds() {
		if (mInterstitialAds == null) return;
		int num = mInterstitialAds.size();
		for (int i=0; i<num; i++) {
			BaseInterstitialAds ads = mInterstitialAds.valueAt(i);
			if (ads != null) ads.destroy();
		}
		mInterstitialAds.clear();
	}

	private static BaseInterstitialAds getAds(Activity act, AdsSetting adsSetting) {
		int adsType = adsSetting.getType();
		BaseInterstitialAds ret = mInterstitialAds.get(adsType);
		if (ret == null) {
			if (adsType == AdsSetting.ADMOB) {
				AdmobInterstitialAds tmp = new AdmobInterstitialAds();
				tmp.init(act, adsSetting.getAccountId(), adsSetting.getAppId(), adsSetting.isLocationSupported());
				ret = tmp;
			}
			if (ret != null) {
				ret.setShowAdsWhenBack(adsSetting.isShowAdsWhenBack());
				ret.setShowAdsInCounterMode(adsSetting.isShowAdsInCounterMode());
				mInterstitialAds.put(adsType, ret);
			}
		}
		return ret;
	}

	private static BaseInterstitialAds getDefaultAds(Activity act) {
		AdsSetting adsSetting = new AdsSetting();
		int resId = AppUtils.getStringResourceID(act, "admob_interstitial_app_id");
		// Prefers an interstitial-specific string resource and falls back to admob_app_id when
		// that lookup returns zero or less; the new setting keeps its default ADMOB type.
		if (resId <= 0) {
			resId = AppUtils.getStringResourceID(act, "admob_app_id");
		}
		adsSetting.setAppId(act.getString(resId));
		adsSetting.setLocationSupported(false);
		return getAds(act, adsSetting);
	}

}
