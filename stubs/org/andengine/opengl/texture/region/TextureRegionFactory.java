// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegionFactory {
	/** A region covering the whole texture. */
	public static TextureRegion extractFromTexture(ITexture texture) {
		return new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
	}
}
