// Stand-in for the Facebook SDK's photo share content.
package com.facebook.share.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
	private final List<SharePhoto> photos;

	private SharePhotoContent(Builder builder) {
		super(builder.contentUrl);
		photos = Collections.unmodifiableList(new ArrayList<SharePhoto>(builder.photos));
	}

	public List<SharePhoto> getPhotos() {
		return photos;
	}

	public static final class Builder {
		private List<SharePhoto> photos = new ArrayList<SharePhoto>();
		private Uri contentUrl;

		public Builder setPhotos(List<SharePhoto> photos) {
			// Keeps the caller's list until build, unlike the SDK, which copies the photos here.
			this.photos = photos != null ? photos : new ArrayList<SharePhoto>();
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(this);
		}
	}
}
