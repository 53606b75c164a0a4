// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

/** A grid of equal tiles; its size is one tile's. */
public class TiledTextureRegion extends TextureRegion {
	protected final int mTileCols, mTileRows;

	public TiledTextureRegion(ITexture texture, float x, float y, float tileWidth, float tileHeight, int tileCols, int tileRows) {
		super(texture, x, y, tileWidth, tileHeight);
		mTileCols = tileCols;
		mTileRows = tileRows;
	}
}
