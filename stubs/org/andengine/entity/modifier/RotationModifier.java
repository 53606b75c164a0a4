// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Turns the entity linearly from one angle to another, in degrees. */
public class RotationModifier extends EntityModifier {
	private final float mFrom, mTo;

	public RotationModifier(float duration, float fromRotation, float toRotation) {
		super(duration, null);
		mFrom = fromRotation;
		mTo = toRotation;
	}

	@Override
	protected void onSetValue(IEntity item, float progress) {
		item.setRotation(mFrom + (mTo - mFrom) * progress);
	}
}
