// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.util.modifier;

/** Changes an item over time. */
public interface IModifier<T> {
	/** Advances by the given seconds; returns true once finished. */
	boolean onUpdate(float seconds, T item);
}
