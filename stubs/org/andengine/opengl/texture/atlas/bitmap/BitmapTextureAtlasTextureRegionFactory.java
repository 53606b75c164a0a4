// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;

import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {
	/**
	 * Places the asset image at x, y on the atlas and cuts it into cols x rows tiles. Throws when
	 * the asset is missing or does not fit.
	 */
	public static TiledTextureRegion createTiledFromAsset(BitmapTextureAtlas atlas, Context context, String assetPath,
			int x, int y, int tileCols, int tileRows) {
		AssetBitmapTextureAtlasSource source = AssetBitmapTextureAtlasSource.create(context.getAssets(), assetPath);
		int width = source.getTextureWidth(), height = source.getTextureHeight();
		if (x + width > atlas.getWidth() || y + height > atlas.getHeight()) {
			throw new IllegalArgumentException("'" + assetPath + "' does not fit the atlas");
		}
		return new TiledTextureRegion(atlas, x, y, width / tileCols, height / tileRows, tileCols, tileRows);
	}
}
