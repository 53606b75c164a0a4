// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.audio.sound;

import android.content.Context;

import java.io.IOException;

public class SoundFactory {
	/** Throws when the asset is missing. */
	public static Sound createSoundFromAsset(SoundManager soundManager, Context context, String assetPath) throws IOException {
		context.getAssets().open(assetPath).close();
		return new Sound(assetPath);
	}
}
