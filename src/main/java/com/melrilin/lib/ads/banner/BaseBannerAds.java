/*
 * Common contract for banner ads: init builds and loads into a layout, the rest control visibility
 * and lifecycle.
 */
package com.melrilin.lib.ads.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public interface BaseBannerAds {
	boolean init(Activity act, String accountId, String appId, ViewGroup layout, boolean isLocationSupported);
	View getAdsView();
	void showAdsView();
	void hideAdsView();
	void resume();
	void pause();
	void destroy();
}
