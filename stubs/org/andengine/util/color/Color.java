// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.util.color;

/** An RGB colour, 0-255 per channel. */
public class Color {
	private final int mRed, mGreen, mBlue;

	public Color(int red, int green, int blue) {
		mRed = red;
		mGreen = green;
		mBlue = blue;
	}
}
