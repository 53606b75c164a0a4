package com.melrilin.lib.ads.interstitial;

/**
 * Base of one interstitial network. showAds shows an ad at once; showAdsCounter does too, unless
 * counter mode is on, where it counts calls and shows one ad on every adsMaxCount-th call.
 */
public abstract class BaseInterstitialAds {
	protected int mAdsMaxCount = 1;
	protected int mAdsCounter = 0;
	protected boolean isShowAdsInCounterMode = false;
	protected boolean isShowAdsWhenBack = false;

	/**
	 * Shows an ad now (or as soon as one is loaded).
	 */
	public abstract void showAds();

	public abstract void destroy();

	public void showAdsCounter() {
		if (!isShowAdsInCounterMode) {
			showAds();
			return;
		}
		mAdsCounter++;
		if (mAdsCounter >= mAdsMaxCount) {
			mAdsCounter = 0;
			showAds();
		}
	}

	/**
	 * Calls of showAdsCounter per ad in counter mode; values below 1 count as 1.
	 */
	public void setAdsMaxCount(int adsMaxCount) {
		mAdsMaxCount = Math.max(1, adsMaxCount);
	}

	public void setShowAdsInCounterMode(boolean isShowAdsInCounterMode) {
		this.isShowAdsInCounterMode = isShowAdsInCounterMode;
	}

	/**
	 * Whether an ad may also show when the user goes back (from the app-info settings).
	 */
	public void setShowAdsWhenBack(boolean isShowAdsWhenBack) {
		this.isShowAdsWhenBack = isShowAdsWhenBack;
	}

	public boolean isShowAdsWhenBack() {
		return isShowAdsWhenBack;
	}
}
