// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.audio.music;

import android.content.Context;

import java.io.IOException;

public class MusicFactory {
	/** Throws when the asset is missing. */
	public static Music createMusicFromAsset(MusicManager musicManager, Context context, String assetPath) throws IOException {
		context.getAssets().open(assetPath).close();
		return new Music(assetPath);
	}
}
