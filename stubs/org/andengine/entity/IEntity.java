// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.entity;

/** What entity modifiers change. */
public interface IEntity {
	void setY(float y);

	void setRotation(float rotation);
}
