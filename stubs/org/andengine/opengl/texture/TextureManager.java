// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.opengl.texture;

import java.util.HashSet;
import java.util.Set;

/** Keeps the loaded textures (nothing goes to a GPU). */
public class TextureManager {
	private final Set<ITexture> mLoaded = new HashSet<ITexture>();

	/** Returns false when the texture was loaded already. */
	public boolean loadTexture(ITexture texture) {
		return mLoaded.add(texture);
	}
}
