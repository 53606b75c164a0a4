// Stand-in for the Facebook SDK's direct share: posts for a token holding publish_actions and answers its post id.
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
	public static void share(ShareContent shareContent, FacebookCallback<Sharer.Result> callback) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token == null || !token.getPermissions().contains("publish_actions")) {
			callback.onError(new FacebookException("Sharing needs a login with publish_actions"));
		} else if (shareContent == null) {
			callback.onError(new FacebookException("Nothing to share"));
		} else {
			callback.onSuccess(new Sharer.Result(token.getUserId() + "_" + System.currentTimeMillis()));
		}
	}
}
