// Stand-in for the Facebook SDK's share content: the link that a share carries.
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {
	private final Uri contentUrl;

	protected ShareContent(Uri contentUrl) {
		this.contentUrl = contentUrl;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}
}
