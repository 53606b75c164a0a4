// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** A sprite meant as a touch area; subclasses handle onAreaTouched. */
public class ButtonSprite extends Sprite {
	public ButtonSprite(float x, float y, ITextureRegion normalTextureRegion, VertexBufferObjectManager vbom) {
		super(x, y, normalTextureRegion, vbom);
	}
}
