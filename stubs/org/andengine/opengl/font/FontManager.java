// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.opengl.font;

/** Fonts hold no GL objects here, so there is nothing to manage. */
public class FontManager {
}
