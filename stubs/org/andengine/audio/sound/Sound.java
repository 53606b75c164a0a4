// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.audio.sound;

/** A sound from an asset; no device plays it here. */
public class Sound {
	private final String mAssetPath;

	Sound(String assetPath) {
		mAssetPath = assetPath;
	}
}
