// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
	float getWidth();

	float getHeight();
}
