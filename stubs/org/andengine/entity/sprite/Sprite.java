// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.entity.sprite;

import org.andengine.entity.Entity;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** An entity showing a texture region, sized as the region unless a size is given. */
public class Sprite extends Entity {
	protected final ITextureRegion mTextureRegion;

	public Sprite(float x, float y, ITextureRegion textureRegion, VertexBufferObjectManager vbom) {
		this(x, y, textureRegion.getWidth(), textureRegion.getHeight(), textureRegion, vbom);
	}

	public Sprite(float x, float y, float width, float height, ITextureRegion textureRegion, VertexBufferObjectManager vbom) {
		super(x, y, width, height);
		mTextureRegion = textureRegion;
	}
}
