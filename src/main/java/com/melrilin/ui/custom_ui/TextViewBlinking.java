package com.melrilin.ui.custom_ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Makes a TextView blink by switching its text colour between two colours while started.
 * stop() leaves the colour as it is, so a caller may set its own before or after.
 */
public class TextViewBlinking {
	private static final long BLINK_INTERVAL = 500;

	private final TextView mTextView;
	private final int[] mColors;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mIndex = 0;
	private boolean mRunning = false;

	private final Runnable mBlink = new Runnable() {
		@Override
		public void run() {
			if (mRunning) {
				mIndex = 1 - mIndex;
				mTextView.setTextColor(mColors[mIndex]);
				mHandler.postDelayed(this, BLINK_INTERVAL);
			}
		}
	};

	public TextViewBlinking(TextView textView, int color1, int color2) {
		mTextView = textView;
		mColors = new int[] { color1, color2 };
	}

	public void start() {
		if (!mRunning) {
			mRunning = true;
			mHandler.postDelayed(mBlink, BLINK_INTERVAL);
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mBlink);
	}
}
