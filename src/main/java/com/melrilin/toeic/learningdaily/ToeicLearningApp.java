/*
 * Holds app-wide state for the lesson screens: a lazily built DataManager and AudioManager, the
 * lesson currently open, and a flag that asks for a level refresh. It also sets up the billing
 * product ids with their license periods and tunes the interstitial ads it hands out.
 * clearResources releases the shared services, and the getters rebuild them on their next call.
 * The Facebook share flow stores its share count, share day and tip points through AppSetting,
 * then refreshes the scene and calls the caller's callback.
 */
package com.melrilin.toeic.learningdaily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.melrilin.lib.ads.InterstitialAdsManager;
import com.melrilin.lib.ads.interstitial.BaseInterstitialAds;
import com.melrilin.lib.fb.FBCore;
import com.melrilin.lib.license.LicensePeriod;
import com.melrilin.toeic.learningdaily.base.AppSetting;
import com.melrilin.toeic.learningdaily.data.DataManager;
import com.melrilin.toeic.learningdaily.data.LessonInfo;
import com.melrilin.toeic.learningdaily.scene.SceneManager;
import com.melrilin.ui.BaseAppInfo;
import com.melrilin.ui.custom_ui.GUIUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ToeicLearningApp extends BaseAppInfo {
	/**
	 * Built on the first getDataManager call and set back to null by clearResources, so the next
	 * call builds a new instance.
	 */
	private DataManager dataManager = null;
	private AudioManager mAudioManager = null;
	private LessonInfo mLessonInfo;
	private boolean mIsUpdateLevel = false;
	/**
	 * Calls the getter only to force the DataManager to be built now rather than on first use.
	 */
	public void init() {
		getDataManager();
	}
	public DataManager getDataManager(){
		if(dataManager==null) dataManager = new DataManager(getApplicationContext());
		return dataManager;
	}
	public AudioManager getAudioManager(){
		// Cached after the first lookup. clearResources drops it, so the next call looks the
		// service up again.
		if(mAudioManager==null) mAudioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		return mAudioManager;
	}
	/**
	 * Stores only the reference, so one screen can pick a lesson and another can read it through
	 * getCurrentLessonInfo.
	 */
	public void setCurrentLessonInfo(LessonInfo lessonInfo){
		mLessonInfo = lessonInfo;
	}
	public LessonInfo getCurrentLessonInfo(){
		return mLessonInfo;
	}
	@Override
	protected void initBillingAndLicenseInfo() {
		// Product 00 is the only billing product, with license period 5. Ids 01 to 07 go into the
		// separate extra map, each with the same period.
		mBillingProductIds = new ArrayList<String>();
		mLicensePriods = new HashMap<String, LicensePeriod>();
		String productID = getString(R.string.license_product_id_00);
		mBillingProductIds.add(productID);
		mLicensePriods.put(productID, new LicensePeriod(5));
		
		mExtraLicensePriods = new HashMap<String, LicensePeriod>();
		mExtraLicensePriods.put(getString(R.string.license_product_id_01), new LicensePeriod(5));
		mExtraLicensePriods.put(getString(R.string.license_product_id_02), new LicensePeriod(5));
		mExtraLicensePriods.put(getString(R.string.license_product_id_03), new LicensePeriod(5));
		mExtraLicensePriods.put(getString(R.string.license_product_id_04), new LicensePeriod(5));
		mExtraLicensePriods.put(getString(R.string.license_product_id_05), new LicensePeriod(5));
		mExtraLicensePriods.put(getString(R.string.license_product_id_06), new LicensePeriod(5));
		mExtraLicensePriods.put(getString(R.string.license_product_id_07), new LicensePeriod(5));
	}
	@Override
	public BaseInterstitialAds getInterstitialAds(Activity act) {
		// The ad settings are applied only when the manager returns an instance. A null result is
		// passed straight back to the caller.
		BaseInterstitialAds ads = InterstitialAdsManager.getAds(act);
		if(ads!=null){
			ads.setAdsMaxCount(3);
			ads.setShowAdsInCounterMode(true);
		}
		return ads;
	}
	/**
	 * Only sets the flag. Callers read it with isUpdateLevel and clear it with resetUpdateLevel;
	 * nothing in this class acts on it.
	 */
	public void requestUpdateLevel(){
		mIsUpdateLevel = true;
	}
	public void resetUpdateLevel(){
		mIsUpdateLevel = false;
	}
	public boolean isUpdateLevel(){
		return mIsUpdateLevel;
	}
	/**
	 * Ads are torn down first. The DataManager is destroyed and then nulled, so getDataManager
	 * cannot return the destroyed instance.
	 */
	public void clearResources(){
		destroyInterstitialAds();
		
		if(dataManager!=null){
			dataManager.destroy();
			dataManager = null;
		}
		
		mAudioManager = null;
	}
	public void restartApplication(){
		Intent intent = new Intent(getApplicationContext(),MainActivity.class);
		// NEW_TASK is needed to start an activity from the application context. CLEAR_TOP makes an
		// existing MainActivity come forward with the activities above it removed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(intent);
	}
	
	public void shareFBApp(FBCore fb, String msg, final SceneManager sceneManager, final FBCore.FBShareCallback callback){
		String fbShareTitle 		= getString(R.string.facebook_share_title);
		// A null message falls back to the default share description from resources.
		String fbShareDescription	= msg!=null?msg:getString(R.string.facebook_share_description);
		String fbShareLinkURL		= getString(R.string.facebook_share_image_link);
		// An empty link resource is turned into null, so shareApp gets no link at all.
		if(fbShareLinkURL==null||fbShareLinkURL.length()<=0) fbShareLinkURL = null;
		boolean isShowShareDialog	= true;
		fb.shareApp(fbShareTitle, fbShareDescription, fbShareLinkURL, isShowShareDialog, new FBCore.FBShareCallback() {
			@Override
			public void onCompleted(int errorCode) {
				if(errorCode==FBCore.FBShareCallback.OK){
					Context context = getApplicationContext();
					int tipPoint = AppSetting.getTipPoint(context);
					int fbShareCount = AppSetting.getFBShareCount(context);
					String fbShareDay = AppSetting.getFBShareDay(context);
					String curDay = AppSetting.getCurrentDay();
					// The count is read before this increment, so the very first successful share
					// still sees 0 below.
					AppSetting.setFBShareCount(context, fbShareCount+1);

					// Points are only granted once per day
					boolean isNoAddPoint = fbShareDay!=null&&curDay.compareTo(fbShareDay)<=0?true:false;
					// Day strings are yyyyMMdd, so their string order matches date order. A share
					// on the stored day gives compareTo 0 and earns nothing. A null stored day, as
					// on a first share, or any later day earns points: 5 when the earlier count
					// was 0, otherwise 2.
					if(!isNoAddPoint){
						if(fbShareCount>0) tipPoint+=2;
						else tipPoint+=5;
						
						AppSetting.setTipPoint(context, tipPoint);
						
						if(sceneManager!=null) sceneManager.updateTipPoint();
					}
					// The day is saved even when no points were granted, so further shares on the
					// same day stay unrewarded.
					AppSetting.setFBShareDay(context, curDay);
					
					GUIUtils.showToast(getApplicationContext(), R.string.facebook_share_completed);
				}
				else{
					GUIUtils.showToast(getApplicationContext(), R.string.facebook_share_error);
				}
				
				// The caller's callback runs after the toast, with the same error code, on both
				// success and failure.
				if(callback!=null) callback.onCompleted(errorCode);
			}
		});
	}
}
