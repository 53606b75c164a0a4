// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.engine.camera;

/** The visible rectangle of the scene, in scene coordinates. */
public class Camera {
	private float mXMin, mYMin;
	private final float mWidth, mHeight;

	public Camera(float x, float y, float width, float height) {
		mXMin = x;
		mYMin = y;
		mWidth = width;
		mHeight = height;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public float getCenterX() {
		return mXMin + mWidth / 2;
	}

	public float getCenterY() {
		return mYMin + mHeight / 2;
	}

	public void setCenter(float centerX, float centerY) {
		mXMin = centerX - mWidth / 2;
		mYMin = centerY - mHeight / 2;
	}
}
