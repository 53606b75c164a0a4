// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.audio.music;

/** A music track from an asset; no device plays it here. */
public class Music {
	private final String mAssetPath;

	Music(String assetPath) {
		mAssetPath = assetPath;
	}
}
