// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.entity.scene.background;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** A background tiling one image over the given area. */
public class RepeatingSpriteBackground extends Background {
	private final float mWidth, mHeight;
	private final AssetBitmapTextureAtlasSource mSource;

	public RepeatingSpriteBackground(float width, float height, TextureManager textureManager,
			AssetBitmapTextureAtlasSource source, VertexBufferObjectManager vbom) {
		mWidth = width;
		mHeight = height;
		mSource = source;
	}
}
