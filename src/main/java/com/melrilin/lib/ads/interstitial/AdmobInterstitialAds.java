package com.melrilin.lib.ads.interstitial;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melrilin.lib.location.LastKnownLocation;

/**
 * AdMob interstitial. An ad is requested at init and again after each one closes; a show asked for
 * before the ad has loaded happens when it loads.
 */
public class AdmobInterstitialAds extends BaseInterstitialAds {
	private InterstitialAd mInterstitialAd = null;
	private Activity mActivity = null;
	private boolean isLocationSupported = false;
	private boolean isShowPending = false;

	public boolean init(Activity act, String accountId, String appId, boolean isLocationSupported) {
		mActivity = act;
		this.isLocationSupported = isLocationSupported;
		mInterstitialAd = new InterstitialAd(act);
		mInterstitialAd.setAdUnitId(appId);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (isShowPending && mInterstitialAd != null) {
					isShowPending = false;
					mInterstitialAd.show();
				}
			}

			@Override
			public void onAdClosed() {
				loadAd();
			}
		});
		loadAd();
		return true;
	}

	@Override
	public void showAds() {
		if (mInterstitialAd == null) return;
		if (mInterstitialAd.isLoaded()) {
			isShowPending = false;
			mInterstitialAd.show();
		} else {
			isShowPending = true;
		}
	}

	@Override
	public void destroy() {
		isShowPending = false;
		mInterstitialAd = null;
		mActivity = null;
	}

	private void loadAd() {
		if (mInterstitialAd == null) return;
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		// Location is attached only when enabled and a last known fix exists.
		if (isLocationSupported) {
			Location loc = LastKnownLocation.getLocation(mActivity);
			if (loc != null) {
				adRequestBuilder.setLocation(loc);
			}
		}
		mInterstitialAd.loadAd(adRequestBuilder.build());
	}
}
