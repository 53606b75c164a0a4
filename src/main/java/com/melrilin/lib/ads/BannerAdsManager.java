/*
 * Builds one banner ad per call, picking among stored banner settings in weighted round-robin
 * order with the position saved through AdsSetting; the chosen setting is turned into a loaded
 * view inside the given layout. With no stored settings it builds an AdMob banner from the
 * admob_app_id string resource.
 */
package com.melrilin.lib.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.melrilin.lib.ads.banner.AdmobBannerAds;
import com.melrilin.lib.ads.banner.BaseBannerAds;
import com.melrilin.lib.ads.base.AdsSetting;
import com.melrilin.lib.applib.AppUtils;

import java.util.List;

public class BannerAdsManager {
	public static BaseBannerAds getAds(Activity act, ViewGroup layout) {
		BaseBannerAds ret = null;
		List<AdsSetting> lstBannerSettings = AdsSetting.getBannerAdsSetting(act, AdsSetting.ADS_SUPPORT);
		if (lstBannerSettings == null || lstBannerSettings.size() <= 0) {
			return getDefaultAds(act, layout);
		}

		// Pick ads by ratio
		int adsNum = 0;
		for (AdsSetting adsSetting : lstBannerSettings) {
			adsNum += adsSetting.getRatio();
		}
		if (adsNum > 0) {
			int adsCount = AdsSetting.getBannerAdsCount(act);
			int adsRatio = 0;
			// The first setting whose running ratio total exceeds the count wins; with ratios 2
			// and 1, counts 0 and 1 pick the first and count 2 picks the second.
			for (AdsSetting adsSetting : lstBannerSettings) {
				adsRatio += adsSetting.getRatio();
				if (adsCount < adsRatio)  {
					ret = getAds(act, layout, adsSetting);
					break;
				}
			}
			AdsSetting.saveBannerAdsCount(act, (adsCount + 1)%adsNum);
			// A saved count at or above the ratio total matches nothing, so the first setting is
			// used.
			if (ret == null) {
				ret = getAds(act, layout, lstBannerSettings.get(0));
			}
		}
		return ret;
	}

	private static BaseBannerAds getAds(Activity act, ViewGroup layout, AdsSetting adsSetting) {
		BaseBannerAds ret = null;
		if (adsSetting.getType() == AdsSetting.ADMOB) {
			AdmobBannerAds tmp = new AdmobBannerAds();
			tmp.init(act, adsSetting.getAccountId(), adsSetting.getAppId(), layout, adsSetting.isLocationSupported());
			ret = tmp;
		}
		return ret;
	}

	private static BaseBannerAds getDefaultAds(Activity act, ViewGroup layout) {
		AdsSetting adsSetting = new AdsSetting();
		int resId = AppUtils.getStringResourceID(act, "admob_app_id");
		adsSetting.setAppId(act.getString(resId));
		adsSetting.setLocationSupported(false);
		return getAds(act, layout, adsSetting);
	}
}
