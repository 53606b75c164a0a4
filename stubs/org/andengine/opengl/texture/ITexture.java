// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.opengl.texture;

public interface ITexture {
	int getWidth();

	int getHeight();

	void load();
}
