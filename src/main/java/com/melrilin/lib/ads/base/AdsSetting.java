/*
 * Describes one ad network setting and stores lists of them in the default SharedPreferences, with
 * separate banner and interstitial lists and rotation counters keyed by package name. Each setting
 * serializes through toString as key:value pairs joined by '$', lists join those strings with '#',
 * and fromString plus the list getters reverse it. The managers read a list, pick an entry by
 * ratio and save the advanced counter, so the list and counter of one kind are used together.
 */
package com.melrilin.lib.ads.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melrilin.lib.applib.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AdsSetting {
	/**
	 * ADS_SUPPORT and ALL both equal 0, which the list getters treat as no type filter; the other
	 * values identify networks.
	 */
	public static final int ADS_SUPPORT = 0;
	public static final int ADMOB = 1;
	public static final int STARTAPP = 2;
	public static final int MMEDIA = 3;
	public static final int AMAZON = 4;
	public static final int AIRPUSH = 5;
	public static final int ALL = 0;
	public static final int UNKNOWN = -1;
	/**
	 * Defaults make a bare setting an AdMob entry with weight 1 and all flags off.
	 */
	private int type = ADMOB;
	private int ratio = 1;
	private String accountId;
	private String appId;
	private boolean isLocationSupported = false;
	private boolean isShowAdsWhenBack = false;
	private boolean isShowAdsInCounterMode = false;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setTypeStr(String strType) {
		// Upper-casing makes matching case-insensitive, so "admob" gives ADMOB; an unrecognized
		// name leaves type as UNKNOWN (-1).
		strType = strType.toUpperCase();
		type = UNKNOWN;
		if ("AMAZON".equals(strType)) {
			type = AMAZON;
		} else if ("MMEDIA".equals(strType)) {
			type = MMEDIA;
		} else if ("STARTAPP".equals(strType)) {
			type = STARTAPP;
		} else if ("ADMOB".equals(strType)) {
			type = ADMOB;
		} else if ("AIRPUSH".equals(strType)) {
			type = AIRPUSH;
		}
	}
	public int getRatio() {
		return ratio;
	}
	/**
	 * Weight in the rotation: with ratios 3 and 1, the first setting is picked three times in a
	 * row for each pick of the second.
	 */
	public void setRatio(int ratio) {
		this.ratio = ratio;
	}
	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public boolean isLocationSupported() {
		return isLocationSupported;
	}

	public void setLocationSupported(boolean isLocationSupported) {
		this.isLocationSupported = isLocationSupported;
	}
	public boolean isShowAdsWhenBack() {
		return isShowAdsWhenBack;
	}
	public void setShowAdsWhenBack(boolean isShowAdsWhenBack) {
		this.isShowAdsWhenBack = isShowAdsWhenBack;
	}
	public boolean isShowAdsInCounterMode() {
		return isShowAdsInCounterMode;
	}
	public void setShowAdsInCounterMode(boolean isShowAdsInCounterMode) {
		this.isShowAdsInCounterMode = isShowAdsInCounterMode;
	}
	@Override
	public String toString() {
		// Produces text like type:1$ratio:2$accountId:null$appId:..., the format fromString reads;
		// null fields print as the word null.
		String ret = "";
		ret += "type:" + type;
		ret += "$ratio:" + ratio;
		ret += "$accountId:" + accountId;
		ret += "$appId:" + appId;
		ret += "$isLocationSupported:" + isLocationSupported;
		ret += "$isShowAdsWhenBack:" + isShowAdsWhenBack;
		ret += "$isShowAdsInCounterMode:" + isShowAdsInCounterMode;
		return ret;
	}

	public static AdsSetting fromString(String adsSettingStr) {
		AdsSetting ret = null;
		if (adsSettingStr != null) {
			// '$' is escaped because split takes a regex; text that splits into two or fewer parts
			// yields null rather than a setting.
			String[] arrAdsSettings = adsSettingStr.split("\\$");
			if (arrAdsSettings.length > 2) {
				ret = new AdsSetting();
				for (int i=0; i<arrAdsSettings.length; i++) {
					// Only the text between the first and second ':' is used as the value, and
					// parts without a ':' are skipped.
					String[] vv = arrAdsSettings[i].split(":");
					if (vv.length > 1) {
						try {
							if ("type".equals(vv[0])) {
								ret.setType(Integer.parseInt(vv[1]));
							} else if ("ratio".equals(vv[0])) {
								ret.setRatio(Integer.parseInt(vv[1]));
							} else if ("accountId".equals(vv[0])) {
								ret.setAccountId(vv[1]);
							} else if ("appId".equals(vv[0])) {
								ret.setAppId(vv[1]);
							} else if ("isLocationSupported".equals(vv[0])) {
								ret.setLocationSupported(Boolean.parseBoolean(vv[1]));
							} else if ("isShowAdsWhenBack".equals(vv[0])) {
								ret.setShowAdsWhenBack(Boolean.parseBoolean(vv[1]));
							} else if ("isShowAdsInCounterMode".equals(vv[0])) {
								ret.setShowAdsInCounterMode(Boolean.parseBoolean(vv[1]));
							}
						} catch (Exception e) {
							// A bad number is logged and skipped, leaving that field at its
							// default while the remaining fields still parse.
							LogUtils.logInfo("Unable to parse to AdsSetting", e);
						}
					}
				}
			}
		}
		return ret;
	}

	private static String getBannerAdsSettingKey(Context context) {
		// Stored under the package name plus "_banner_ads"; the counter key adds "_count".
		return context.getPackageName() + "_banner_ads";
	}
	private static String getBannerAdsSettingCountKey(Context context) {
		return context.getPackageName() + "_banner_ads_count";
	}
	/**
	 * Replaces the whole stored banner list; an empty list stores an empty string, which
	 * getBannerAdsSetting reads back as an empty list rather than null.
	 */
	public static boolean saveBannerAdsSetting(Context context, List<AdsSetting> adsSettings) {
		String value = "";
		for (AdsSetting adsSetting : adsSettings) {
			if (value.length() > 0) value += "#";
			value += adsSetting.toString();
		}
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(getBannerAdsSettingKey(context), value);
		editor.commit();
		return true;
	}
	/**
	 * Returns null when nothing was ever saved, otherwise every entry fromString accepts, filtered
	 * to adsType unless it is ADS_SUPPORT; for example, ADMOB keeps only type 1 entries.
	 */
	public static List<AdsSetting> getBannerAdsSetting(Context context, int adsType) {
		List<AdsSetting> ret = null;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String value = sharedPreferences.getString(getBannerAdsSettingKey(context), null);
		if (value != null) {
			ret = new ArrayList<AdsSetting>();
			// An entry that fromString rejects is dropped without affecting the others.
			String[] arrBannerStr = value.split("#");
			for (int i=0; i<arrBannerStr.length; i++) {
				AdsSetting adsSetting = AdsSetting.fromString(arrBannerStr[i]);
				if (adsSetting != null) {
					ret.add(adsSetting);
				}
			}
		}
		if (adsType != ADS_SUPPORT && ret != null) {
			List<AdsSetting> tmp = ret;
			ret = new ArrayList<AdsSetting>();
			for (AdsSetting ads : tmp) {
				if (ads.getType() == adsType) {
					ret.add(ads);
				}
			}
		}
		return ret;
	}

	/**
	 * BannerAdsManager stores (count + 1) modulo the ratio total here.
	 */
	public static boolean saveBannerAdsCount(Context context, int value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(getBannerAdsSettingCountKey(context), value);
		editor.commit();
		return true;
	}
	/**
	 * Defaults to 0, so the first rotation starts at the first setting.
	 */
	public static int getBannerAdsCount(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(getBannerAdsSettingCountKey(context), 0);
	}

	private static String getInterstitialAdsSettingKey(Context context) {
		return context.getPackageName() + "_interstitial_ads";
	}
	private static String getInterstitialAdsSettingCountKey(Context context) {
		return context.getPackageName() + "_interstitial_ads_count";
	}
	/**
	 * Same format and empty-list behaviour as saveBannerAdsSetting, under the "_interstitial_ads"
	 * key.
	 */
	public static boolean saveInterstitialAdsSetting(Context context, List<AdsSetting> adsSettings) {
		String value = "";
		for (AdsSetting adsSetting : adsSettings) {
			if (value.length() > 0) value += "#";
			value += adsSetting.toString();
		}
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(getInterstitialAdsSettingKey(context), value);
		editor.commit();
		return true;
	}
	/**
	 * Mirrors getBannerAdsSetting: null when never saved, all entries for ADS_SUPPORT, otherwise
	 * only entries of that type.
	 */
	public static List<AdsSetting> getInterstitialAdsSetting(Context context, int adsType) {
		List<AdsSetting> ret = null;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String value = sharedPreferences.getString(getInterstitialAdsSettingKey(context), null);
		if (value != null) {
			ret = new ArrayList<AdsSetting>();
			String[] arrAdsStr = value.split("#");
			for (int i=0; i<arrAdsStr.length; i++) {
				AdsSetting adsSetting = AdsSetting.fromString(arrAdsStr[i]);
				if (adsSetting != null) {
					ret.add(adsSetting);
				}
			}
		}
		if (adsType != ADS_SUPPORT && ret != null) {
			List<AdsSetting> tmp = ret;
			ret = new ArrayList<AdsSetting>();
			for (AdsSetting ads : tmp) {
				if (ads.getType() == adsType) {
					ret.add(ads);
				}
			}
		}
		return ret;
	}

	/**
	 * InterstitialAdsManager stores (count + 1) modulo the ratio total here; this counter is
	 * separate from the banner counter.
	 */
	public static boolean saveInterstitialAdsCount(Context context, int value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(getInterstitialAdsSettingCountKey(context), value);
		editor.commit();
		return true;
	}
	/**
	 * Defaults to 0 when no count has been saved.
	 */
	public static int getInterstitialAdsCount(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(getInterstitialAdsSettingCountKey(context), 0);
	}


}
