// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Changes nothing; only reports start and, after the delay, finish. */
public class DelayModifier extends EntityModifier {
	public DelayModifier(float duration, IEntityModifierListener listener) {
		super(duration, listener);
	}

	@Override
	protected void onSetValue(IEntity item, float progress) {
	}
}
