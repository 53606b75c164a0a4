// Stand-in for the Facebook SDK's share dialog: starts the share screen for result (SHARE_ACTION) with
// the content; its RESULT_OK reports the post (EXTRA_POST_ID, none without it), RESULT_CANCELED cancels.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public final class ShareDialog {
	public static final String SHARE_ACTION = "com.facebook.SHARE";
	public static final String EXTRA_LINK = "link", EXTRA_TITLE = "title", EXTRA_DESCRIPTION = "description",
			EXTRA_IMAGE = "image", EXTRA_PHOTO_COUNT = "photo_count", EXTRA_POST_ID = "post_id";

	private final Activity activity;
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Says yes to photos too; the SDK allows photo sharing only with the native app installed.
	 */
	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return ShareLinkContent.class.equals(contentType) || SharePhotoContent.class.equals(contentType);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
		// Ignores a null manager; the SDK throws a FacebookException for a manager not from its
		// Factory.
		if (callbackManager == null)
			return;
		((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
				new CallbackManagerImpl.Callback() {
					@Override
					public boolean onActivityResult(int resultCode, Intent data) {
						if (resultCode == Activity.RESULT_CANCELED) {
							callback.onCancel();
						} else if (resultCode != Activity.RESULT_OK) {
							callback.onError(new FacebookException("Share failed with result " + resultCode));
						} else {
							callback.onSuccess(new Sharer.Result(data != null ? data.getStringExtra(EXTRA_POST_ID) : null));
						}
						return true;
					}
				});
	}

	public void show(ShareContent content) {
		Intent intent = new Intent(SHARE_ACTION);
		if (content.getContentUrl() != null)
			intent.putExtra(EXTRA_LINK, content.getContentUrl().toString());
		if (content instanceof ShareLinkContent) {
			ShareLinkContent link = (ShareLinkContent) content;
			intent.putExtra(EXTRA_TITLE, link.getContentTitle());
			intent.putExtra(EXTRA_DESCRIPTION, link.getContentDescription());
			if (link.getImageUrl() != null)
				intent.putExtra(EXTRA_IMAGE, link.getImageUrl().toString());
		} else if (content instanceof SharePhotoContent) {
			// Unlike the SDK, photo content without photos is not rejected here.
			intent.putExtra(EXTRA_PHOTO_COUNT, ((SharePhotoContent) content).getPhotos().size());
		}
		try {
			activity.startActivityForResult(intent, CallbackManagerImpl.SHARE_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			if (callback != null)
				callback.onError(new FacebookException("No share screen: " + e.getMessage()));
		}
	}
}
