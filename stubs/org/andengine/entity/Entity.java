// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.input.touch.TouchEvent;

/**
 * A node of the scene tree: position (top-left, in the parent's coordinates), size, scale (about
 * the centre), alpha, rotation, z-index, children and entity modifiers.
 */
public class Entity implements IEntity {
	protected float mX, mY, mWidth, mHeight;
	protected float mScale = 1, mAlpha = 1, mRotation;
	protected int mZIndex;
	protected Entity mParent;
	protected final List<Entity> mChildren = new ArrayList<Entity>();
	private final List<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();

	public Entity() {
	}

	public Entity(float x, float y, float width, float height) {
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;
	}

	// ////////////////////////////////////////////////////////////
	// State
	// ////////////////////////////////////////////////////////////

	public float getX() {
		return mX;
	}

	public void setX(float x) {
		mX = x;
	}

	public float getY() {
		return mY;
	}

	@Override
	public void setY(float y) {
		mY = y;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public float getScale() {
		return mScale;
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	public float getAlpha() {
		return mAlpha;
	}

	public void setAlpha(float alpha) {
		mAlpha = alpha;
	}

	public float getRotation() {
		return mRotation;
	}

	@Override
	public void setRotation(float rotation) {
		mRotation = rotation;
	}

	public int getZIndex() {
		return mZIndex;
	}

	public void setZIndex(int zIndex) {
		mZIndex = zIndex;
	}

	// ////////////////////////////////////////////////////////////
	// Children
	// ////////////////////////////////////////////////////////////

	public Entity getParent() {
		return mParent;
	}

	/** A child that has a parent is moved here from it. */
	public void attachChild(Entity child) {
		if (child.mParent != null) {
			child.mParent.detachChild(child);
		}
		child.mParent = this;
		mChildren.add(child);
	}

	public boolean detachChild(Entity child) {
		if (!mChildren.remove(child)) {
			return false;
		}
		child.mParent = null;
		return true;
	}

	public void detachChildren() {
		for (Entity child : mChildren) {
			child.mParent = null;
		}
		mChildren.clear();
	}

	public int getChildCount() {
		return mChildren.size();
	}

	public Entity getChildByIndex(int index) {
		return mChildren.get(index);
	}

	// ////////////////////////////////////////////////////////////
	// Update, touch, dispose
	// ////////////////////////////////////////////////////////////

	public void registerEntityModifier(IEntityModifier modifier) {
		mEntityModifiers.add(modifier);
	}

	/** Nothing registers update handlers here, so there are none to clear. */
	public void clearUpdateHandlers() {
	}

	/** One step of the update loop: the modifiers, then the children. */
	public void onUpdate(float seconds) {
		for (IEntityModifier modifier : new ArrayList<IEntityModifier>(mEntityModifiers)) {
			if (modifier.onUpdate(seconds, this)) {
				mEntityModifiers.remove(modifier);
			}
		}
		for (Entity child : new ArrayList<Entity>(mChildren)) {
			child.onUpdate(seconds);
		}
	}

	/** Called for a registered touch area hit by a touch; returns true when it handled it. */
	public boolean onAreaTouched(TouchEvent touchEvent, float localX, float localY) {
		return false;
	}

	/** Stops the modifiers; nothing else is held. */
	public void dispose() {
		mEntityModifiers.clear();
	}
}
