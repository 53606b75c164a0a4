/*
 * Wraps an AdMob AdView as a BaseBannerAds: init attaches a standard-size banner to the given
 * layout and starts loading a request, and the other methods forward visibility and lifecycle
 * calls to that view. destroy clears the reference, so every later call becomes a no-op.
 */
package com.melrilin.lib.ads.banner;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.melrilin.lib.applib.NetworkUtils;
import com.melrilin.lib.location.LastKnownLocation;

public class AdmobBannerAds implements BaseBannerAds {
	private AdView mAdView = null;

	@Override
	public boolean init(Activity act, String accountId, String appId, ViewGroup layout, boolean isLocationSupported) {
		mAdView = new AdView(act);
		mAdView.setAdSize(AdSize.BANNER);
		// The setting's appId becomes the ad unit id.
		mAdView.setAdUnitId(appId);
		layout.addView(mAdView);
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		// Requests made from an emulator are marked as test traffic.
		adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		if (isLocationSupported) {
			// Location is attached only when enabled and a last known fix is available.
			Location loc = LastKnownLocation.getLocation(act);
			if (loc != null) {
				adRequestBuilder.setLocation(loc);
			}
		}
		AdRequest request = adRequestBuilder.build();
		mAdView.loadAd(request);
		return mAdView != null;
	}

	@Override
	public View getAdsView() {
		return mAdView;
	}

	@Override
	public void showAdsView() {
		if (mAdView != null) {
			mAdView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideAdsView() {
		if (mAdView != null) {
			mAdView.setVisibility(View.GONE);
		}
	}

	public AdView getAdView() {
		return mAdView;
	}

	@Override
	public void resume() {
		if (mAdView != null) {
			mAdView.resume();
			// Hides the banner while offline and shows it again once a connection returns, checked
			// on each resume.
			if (!NetworkUtils.hasNetworkConnection(mAdView.getContext())) {
				hideAdsView();
			} else if (!isAdsVisible()) {
				showAdsView();
			}
		}
	}

	@Override
	public void pause() {
		if (mAdView != null) {
			mAdView.pause();
		}
	}

	@Override
	public void destroy() {
		if (mAdView != null) {
			mAdView.destroy();
			mAdView = null;
		}
	}

	protected boolean isAdsVisible() {
		return mAdView != null && mAdView.getVisibility() == View.VISIBLE;
	}
}
