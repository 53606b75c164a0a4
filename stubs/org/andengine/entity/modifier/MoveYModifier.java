// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Moves the entity's y linearly from one value to another. */
public class MoveYModifier extends EntityModifier {
	private final float mFromY, mToY;

	public MoveYModifier(float duration, float fromY, float toY) {
		super(duration, null);
		mFromY = fromY;
		mToY = toY;
	}

	@Override
	protected void onSetValue(IEntity item, float progress) {
		item.setY(mFromY + (mToY - mFromY) * progress);
	}
}
