/*
 * Wraps one shared FBCore for the activity: it logs in for read access, caches the friend list,
 * and after each successful login runs a background task that logs the user's picture responses.
 * Construction tries a login when a previous login date is stored and the network is up. Login
 * results pass from FBCore through login's wrapper callback to the caller's callback. Friend lists
 * flow from getFriendInfos into the cache that getFriendInfosFromCache returns.
 */
package com.melrilin.toeic.learningdaily.fb;

import android.content.Intent;
import android.os.AsyncTask;

import com.facebook.GraphResponse;
import com.melrilin.lib.applib.LogUtils;
import com.melrilin.lib.applib.NetworkUtils;
import com.melrilin.lib.fb.FBCore;
import com.melrilin.lib.fb.FbFriendInfo;
import com.melrilin.lib.fb.FbUserInfo;
import com.melrilin.toeic.learningdaily.MainActivity;
import com.melrilin.toeic.learningdaily.base.AppSetting;

import java.util.Date;
import java.util.List;

public class FBManager {
	
	protected MainActivity mMainActivity;
	protected FBCore mFbCore = null;
	
	protected List<FbFriendInfo> mFriendInfos;
	
	protected static FBManager mFbManager = null;
	
	/**
	 * Later calls return the first instance, whatever activity they pass.
	 */
	public static FBManager getInstance(MainActivity act) {
		if(mFbManager == null) {
			mFbManager = new FBManager(act);
		}
		
		return mFbManager;
	}
	
	protected FBManager(MainActivity act) {
		mMainActivity = act;
		mFbCore = new FBCore(act);
		
		// The automatic login runs only when a past login was recorded and a connection exists,
		// and its null callback means nobody is told the result.
		if(AppSetting.getLastFbLogin(act) != null) {
			if(NetworkUtils.hasNetworkConnection(act)) {
				login(null);
			}
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(mFbCore != null) {
			mFbCore.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void login(FBCore.FBLoginCallback callback) {
		mFbCore.loginForRead(new FBCore.FBLoginCallback() {
			
			@Override
			public void onCompleted(int status) {
				if(status == FBCore.FBLoginCallback.OK) {
					AppSetting.setLastFbLogin(mMainActivity, new Date());
					PushUserData2ServerTask task = new PushUserData2ServerTask();
					task.execute();
				}
				
				if(callback != null) {
					callback.onCompleted(status);
				}
			}
		});
	}

	public boolean isLogin() {
		return mFbCore != null ? mFbCore.isLogin() : false;
	}
	
	public List<FbFriendInfo> getFriendInfosFromCache() {
		return mFriendInfos;
	}
	
	public List<FbFriendInfo> getFriendInfos() {
		List<FbFriendInfo> ret = null;
		if(mFbCore == null) {
			return null;
		}
		
		ret = mFbCore.getUserFriends();
		// A failed fetch returns null but leaves the previously cached list in place.
		if(ret != null) {
			mFriendInfos = ret;
		}
		
		return ret;
	}
	
	public class PushUserData2ServerTask extends AsyncTask<Void, Void, Boolean> {
		

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Fetches the user info, then asks for the picture twice, once by the user's id and
			// once without it, and logs both responses; the result is always true and
			// onPostExecute ignores it.
			FbUserInfo userInfo = mFbCore.getUserInfo();
			GraphResponse r 		= mFbCore.getUserPicture(userInfo.getId());
			GraphResponse r2 = mFbCore.getUserPicture();
			LogUtils.logError(r.toString());
			LogUtils.logError(r2.toString());
			
			return true;
		}
		@Override
		protected void onPostExecute(Boolean ret) {
		}
	}

}
