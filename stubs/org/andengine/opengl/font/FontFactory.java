// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.opengl.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

public class FontFactory {
	/** Opens the TTF asset; throws when it is missing. */
	public static Font createFromAsset(FontManager fontManager, ITexture texture, AssetManager assetManager, String assetPath,
			float size, boolean antiAlias, int color) {
		return new Font(texture, Typeface.createFromAsset(assetManager, assetPath), size, antiAlias, color);
	}
}
