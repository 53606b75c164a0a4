/*
 * Wraps an AndEngine ButtonSprite with its own tap handling: a press enlarges the sprite to 1.1,
 * and a release that is still over it reports the button's integer id to a listener. enableClick
 * must run before touches arrive, because it both stores the listener and registers the sprite as
 * a scene touch area; disableClick undoes both. A string-keyed map lets callers hang extra objects
 * on a button.
 */
package com.melrilin.toeic.learningdaily.draw.objects;

import java.util.HashMap;
import java.util.Map;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class BaseBtn extends ButtonSprite {

	public interface OnClickListener {
		public void onClick(BaseBtn btn, int buttonId);
	}

	/**
	 * Passed back to the listener on every click; set once by the constructor.
	 */
	protected int id = 0;

	protected boolean isTouchDisable = false;

	protected Map<String, Object> mObjs = new HashMap<String, Object>();

	// track touch event
	private boolean mIsTouchDown = false;
	private boolean mIsTouchMove = false;

	private OnClickListener mOnClickListener = null;

	public BaseBtn(int ID, float x, float y,
			ITextureRegion pNormalTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(x, y, pNormalTextureRegion, pVertexBufferObjectManager);
		this.id = ID;
		super.setZIndex(Constant.ZIndex.BUTTON);
	}

	public void setXY(float x, float y) {
		super.setX(x);
		super.setY(y);
	}

	public void enableClick(Scene scene, OnClickListener listener) {
		mOnClickListener = listener;
		scene.registerTouchArea(this);
	}

	public void disableClick(Scene scene) {
		mOnClickListener = null;
		scene.unregisterTouchArea(this);
	}

	/**
	 * Returns true for every action, so the touch is consumed even while disabled. A click needs a
	 * DOWN on the button and then an UP with the down flag still set.
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pAreaTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// skip processing the touch event if touch is disabled
		if (isTouchDisable)
			return true;

		switch (pAreaTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			mIsTouchDown = true;
			mIsTouchMove = false;
			super.setScale(1.1f);
			break;
		case TouchEvent.ACTION_UP:
			// Without a stored listener a release only resets the scale.
			if (mIsTouchDown && mOnClickListener != null)
				mOnClickListener.onClick(this, id);
			mIsTouchDown = false;
			mIsTouchMove = false;
			super.setScale(1.0f);
			break;
		case TouchEvent.ACTION_MOVE:
			mIsTouchMove = true;
			// Local coordinates run from 0 to width and 0 to height; on a 100x50 button a move to
			// x=120 clears the press, so releasing there does not click.
			if (pTouchAreaLocalX < 0 || pTouchAreaLocalX > this.getWidth()
					|| pTouchAreaLocalY < 0
					|| pTouchAreaLocalY > this.getHeight()) {
				mIsTouchDown = false;
				mIsTouchMove = false;
				super.setScale(1.0f);
			}
			break;
		case TouchEvent.ACTION_CANCEL:
		case TouchEvent.ACTION_OUTSIDE:
			mIsTouchDown = false;
			mIsTouchMove = false;
			super.setScale(1.0f);
			break;
		default:
			break;
		}
		return true;
	}

	public void disableTouch(boolean isDisable) {
		isTouchDisable = isDisable;
	}

	public void putObject(String key, Object obj) {
		if (mObjs == null) {
			mObjs = new HashMap<String, Object>();
		}
		mObjs.put(key, obj);
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	public Object getObject(String key) {
		return mObjs != null ? mObjs.get(key) : null;
	}

}
