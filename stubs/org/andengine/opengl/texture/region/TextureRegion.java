// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

/** A rectangle of a texture. */
public class TextureRegion implements ITextureRegion {
	protected final ITexture mTexture;
	protected final float mX, mY, mWidth, mHeight;

	public TextureRegion(ITexture texture, float x, float y, float width, float height) {
		mTexture = texture;
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;
	}

	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public float getHeight() {
		return mHeight;
	}
}
