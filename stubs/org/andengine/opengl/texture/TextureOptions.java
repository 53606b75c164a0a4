// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.opengl.texture;

/** Texture filtering; nothing is drawn, so the options only name a choice. */
public class TextureOptions {
	public static final TextureOptions DEFAULT = new TextureOptions();
	public static final TextureOptions BILINEAR = new TextureOptions();

	private TextureOptions() {
	}
}
