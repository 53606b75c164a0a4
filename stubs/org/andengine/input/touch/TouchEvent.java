// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.input.touch;

import android.view.MotionEvent;

/** A touch at scene coordinates, with the view's MotionEvent it came from. */
public class TouchEvent {
	// the same values as MotionEvent's actions
	public static final int ACTION_DOWN = 0;
	public static final int ACTION_UP = 1;
	public static final int ACTION_MOVE = 2;
	public static final int ACTION_CANCEL = 3;
	public static final int ACTION_OUTSIDE = 4;

	private final float mX, mY;
	private final int mAction;
	private final MotionEvent mMotionEvent;

	public TouchEvent(float x, float y, int action, MotionEvent motionEvent) {
		mX = x;
		mY = y;
		mAction = action;
		mMotionEvent = motionEvent;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public int getAction() {
		return mAction;
	}

	public MotionEvent getMotionEvent() {
		return mMotionEvent;
	}
}
