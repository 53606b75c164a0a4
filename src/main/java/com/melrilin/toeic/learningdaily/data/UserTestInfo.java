/*
 * Mutable progress record for one test session (current part, completion and timeout flags, tip
 * visibility, score and a view mode); reset, also run by the constructor, restores everything
 * except modeView.
 */
package com.melrilin.toeic.learningdaily.data;

public class UserTestInfo {
	private int currentPart;
	private boolean isTestCompleted;
	private boolean isTimeout;
	private boolean isShowTip;
	private float userScore;
	private int modeView = 0;

	public UserTestInfo() {
		reset();
	}

	public int getModeView() {
		return modeView;
	}

	public void setModeView(int modeView) {
		this.modeView = modeView;
	}

	public int getCurrentPart() {
		return currentPart;
	}

	/**
	 * Clamps currentPart into 0..numOfParts-1, stores it and returns it; part 7 with 5 parts
	 * becomes 4, and with numOfParts 0 a part of 0 or more becomes -1.
	 */
	public int checkCurrentPart(int numOfParts) {
		if (currentPart < 0) {
			currentPart = 0;
		} else if (currentPart >= numOfParts) {
			currentPart = numOfParts - 1;
		}

		return currentPart;
	}

	public void setCurrentPart(int currentPart) {
		this.currentPart = currentPart;
	}

	public boolean isTestCompleted() {
		return isTestCompleted;
	}

	public void setTestCompleted(boolean isTestCompleted) {
		this.isTestCompleted = isTestCompleted;
	}

	public boolean isShowTip() {
		return isShowTip;
	}

	public void setShowTip(boolean isShowTip) {
		this.isShowTip = isShowTip;
	}

	public float getUserScore() {
		return userScore;
	}

	public void setUserScore(float userScore) {
		this.userScore = userScore;
	}

	public boolean isTimeout() {
		return isTimeout;
	}

	public void setTimeout(boolean isTimeout) {
		this.isTimeout = isTimeout;
	}

	public void reset() {
		currentPart = 0;
		isTestCompleted = false;
		isTimeout = false;
		isShowTip = false;
		userScore = 0;
	}

	/**
	 * Sets both flags, so anything checking isTestCompleted also treats a timed-out test as
	 * finished.
	 */
	public void timeout() {
		this.isTimeout = true;
		this.isTestCompleted = true;
	}
}
