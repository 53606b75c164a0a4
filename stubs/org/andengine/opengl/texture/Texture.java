// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.opengl.texture;

/**
 * Keeps just the manager and a subclass-set size.
 */
public abstract class Texture implements ITexture {
	protected final TextureManager mTextureManager;
	protected int mWidth, mHeight;

	protected Texture(TextureManager textureManager) {
		mTextureManager = textureManager;
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public void load() {
		mTextureManager.loadTexture(this);
	}
}
