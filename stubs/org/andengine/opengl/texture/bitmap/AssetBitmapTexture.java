// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.opengl.texture.bitmap;

import android.content.res.AssetManager;

import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;

/** A texture of one PNG asset, sized as the image. Throws when the asset is missing. */
public class AssetBitmapTexture extends Texture {
	public AssetBitmapTexture(TextureManager textureManager, AssetManager assetManager, String assetPath) {
		super(textureManager);
		AssetBitmapTextureAtlasSource source = AssetBitmapTextureAtlasSource.create(assetManager, assetPath);
		mWidth = source.getTextureWidth();
		mHeight = source.getTextureHeight();
	}
}
