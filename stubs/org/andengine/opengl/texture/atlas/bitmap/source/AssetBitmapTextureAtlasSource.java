// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.content.res.AssetManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/** A PNG asset and its size, read from the PNG header. */
public class AssetBitmapTextureAtlasSource {
	private final String mAssetPath;
	private final int mWidth, mHeight;

	private AssetBitmapTextureAtlasSource(String assetPath, int width, int height) {
		mAssetPath = assetPath;
		mWidth = width;
		mHeight = height;
	}

	/** Throws IllegalArgumentException when the asset is missing or not a PNG image. */
	public static AssetBitmapTextureAtlasSource create(AssetManager assetManager, String assetPath) {
		byte[] head = new byte[24];
		try (InputStream in = assetManager.open(assetPath)) {
			new DataInputStream(in).readFully(head);
		} catch (IOException e) {
			throw new IllegalArgumentException("Unable to read asset '" + assetPath + "'", e);
		}
		// PNG signature, then the IHDR chunk: width and height as big-endian ints at 16 and 20.
		ByteBuffer buf = ByteBuffer.wrap(head);
		if (buf.getLong(0) != 0x89504E470D0A1A0AL || buf.getInt(12) != 0x49484452) {
			throw new IllegalArgumentException("Asset '" + assetPath + "' is not a PNG image");
		}
		return new AssetBitmapTextureAtlasSource(assetPath, buf.getInt(16), buf.getInt(20));
	}

	public int getTextureWidth() {
		return mWidth;
	}

	public int getTextureHeight() {
		return mHeight;
	}
}
