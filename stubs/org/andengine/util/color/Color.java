// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.util.color;

/** An RGB colour, 0 to 1 per channel. */
public class Color {
	private final float mRed, mGreen, mBlue;

	public Color(float red, float green, float blue) {
		mRed = red;
		mGreen = green;
		mBlue = blue;
	}
}
