package com.melrilin.lib.ads.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One own-app promotion plus its persistence in the default SharedPreferences, in AdsSetting's
 * format: "key:value" fields joined by "$", settings joined by "#", so values must not contain "$"
 * or "#". Null fields are left out so that they read back as null.
 */
public class MyAdsSetting {
	private String appName;
	private String packageName;
	private String mainActivity;
	private int ratio = 1;
	private boolean isHighPriority = false;
	private String title;
	private String description;

	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setMainActivity(String mainActivity) {
		this.mainActivity = mainActivity;
	}
	public void setRatio(int ratio) {
		this.ratio = ratio;
	}
	public boolean isHighPriority() {
		return isHighPriority;
	}
	public void setHighPriority(boolean isHighPriority) {
		this.isHighPriority = isHighPriority;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isAppInstalled(Context context) {
		if (packageName == null) return false;
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Starts the promoted app: its main activity when one is set (a name starting with "." is
	 * relative to the package), else its launcher intent, else its store page.
	 */
	public void openTOEICApp(Activity act) {
		Intent intent = null;
		if (mainActivity != null && mainActivity.length() > 0) {
			String className = mainActivity.startsWith(".") ? packageName + mainActivity : mainActivity;
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName(packageName, className));
		} else {
			intent = act.getPackageManager().getLaunchIntentForPackage(packageName);
		}
		try {
			if (intent == null) throw new IllegalStateException("No launch intent");
			act.startActivity(intent);
		} catch (Exception ex) {
			LogUtils.logError("Unable to open app '" + packageName + "'", ex);
			AppUtils.viewApp(act, packageName);
		}
	}

	@Override
	public String toString() {
		// Must stay in step with fromString.
		StringBuilder ret = new StringBuilder();
		ret.append("ratio:").append(ratio);
		ret.append("$isHighPriority:").append(isHighPriority);
		appendField(ret, "appName", appName);
		appendField(ret, "packageName", packageName);
		appendField(ret, "mainActivity", mainActivity);
		appendField(ret, "title", title);
		appendField(ret, "description", description);
		return ret.toString();
	}

	private static void appendField(StringBuilder builder, String key, String value) {
		if (value != null) builder.append("$").append(key).append(":").append(value);
	}

	/**
	 * Null for null text or one without a package name. A value keeps any ":" it holds.
	 */
	public static MyAdsSetting fromString(String str) {
		if (str == null) return null;
		MyAdsSetting ret = new MyAdsSetting();
		String[] fields = str.split("\\$");
		for (int i = 0; i < fields.length; i++) {
			String[] vv = fields[i].split(":", 2);
			if (vv.length > 1) {
				try {
					if ("ratio".equals(vv[0])) {
						ret.setRatio(Integer.parseInt(vv[1]));
					} else if ("isHighPriority".equals(vv[0])) {
						ret.setHighPriority(Boolean.parseBoolean(vv[1]));
					} else if ("appName".equals(vv[0])) {
						ret.setAppName(vv[1]);
					} else if ("packageName".equals(vv[0])) {
						ret.setPackageName(vv[1]);
					} else if ("mainActivity".equals(vv[0])) {
						ret.setMainActivity(vv[1]);
					} else if ("title".equals(vv[0])) {
						ret.setTitle(vv[1]);
					} else if ("description".equals(vv[0])) {
						ret.setDescription(vv[1]);
					}
				} catch (Exception e) {
					LogUtils.logInfo("Unable to parse to MyAdsSetting", e);
				}
			}
		}
		return (ret.getPackageName() != null) ? ret : null;
	}

	// ////////////////////////////////////////////////////////////////////////
	// Persistence

	private static String getMyAdsSettingKey(Context context) {
		return context.getPackageName() + "_myapp_ads";
	}
	private static String getMyAdsSettingCountKey(Context context) {
		return context.getPackageName() + "_myapp_ads_count";
	}

	public static boolean saveMyAdsSetting(Context context, List<MyAdsSetting> adsSettings) {
		String value = "";
		for (MyAdsSetting adsSetting : adsSettings) {
			if (value.length() > 0) value += "#";
			value += adsSetting.toString();
		}
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(getMyAdsSettingKey(context), value);
		editor.commit();
		return true;
	}

	/**
	 * Null when nothing was ever saved. Entries that fail to parse are dropped.
	 */
	public static List<MyAdsSetting> getMyAdsSetting(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String value = sharedPreferences.getString(getMyAdsSettingKey(context), null);
		if (value == null) return null;
		List<MyAdsSetting> ret = new ArrayList<MyAdsSetting>();
		String[] arr = value.split("#");
		for (int i = 0; i < arr.length; i++) {
			MyAdsSetting adsSetting = MyAdsSetting.fromString(arr[i]);
			if (adsSetting != null) ret.add(adsSetting);
		}
		return ret;
	}

	/**
	 * Picks one saved promotion by weighted rotation, as BannerAdsManager does: ratios 2 and 1 give
	 * the first on two calls of three. Null when none is saved or the ratios add up to zero or less.
	 */
	public static MyAdsSetting getCurrentMyAdsSetting(Context context) {
		List<MyAdsSetting> lst = getMyAdsSetting(context);
		if (lst == null || lst.size() <= 0) return null;

		int adsNum = 0;
		for (MyAdsSetting ads : lst) {
			adsNum += ads.ratio;
		}
		if (adsNum <= 0) return null;

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		int adsCount = sharedPreferences.getInt(getMyAdsSettingCountKey(context), 0);
		MyAdsSetting ret = lst.get(0);
		int adsRatio = 0;
		for (MyAdsSetting ads : lst) {
			adsRatio += ads.ratio;
			if (adsCount < adsRatio) {
				ret = ads;
				break;
			}
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(getMyAdsSettingCountKey(context), (adsCount + 1) % adsNum);
		editor.commit();
		return ret;
	}
}
