// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

/** An empty texture of a fixed size that images are placed on. */
public class BitmapTextureAtlas extends Texture {
	public BitmapTextureAtlas(TextureManager textureManager, int width, int height, TextureOptions options) {
		super(textureManager);
		mWidth = width;
		mHeight = height;
	}
}
