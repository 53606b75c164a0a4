// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Runs for a duration from its first update: reports start, sets the value for the elapsed part
 * (0 to 1) on each update, and reports finish once the duration has passed.
 */
public abstract class EntityModifier implements IEntityModifier {
	private final float mDuration;
	private final IEntityModifierListener mListener;
	private float mElapsed;
	private boolean mStarted, mFinished;

	protected EntityModifier(float duration, IEntityModifierListener listener) {
		mDuration = duration;
		mListener = listener;
	}

	@Override
	public boolean onUpdate(float seconds, IEntity item) {
		if (mFinished) {
			return true;
		}
		if (!mStarted) {
			mStarted = true;
			onSetValue(item, 0);
			if (mListener != null) {
				mListener.onModifierStarted(this, item);
			}
		}
		mElapsed = Math.min(mDuration, mElapsed + seconds);
		onSetValue(item, mDuration > 0 ? mElapsed / mDuration : 1);
		if (mElapsed >= mDuration) {
			mFinished = true;
			if (mListener != null) {
				mListener.onModifierFinished(this, item);
			}
		}
		return mFinished;
	}

	protected abstract void onSetValue(IEntity item, float progress);
}
