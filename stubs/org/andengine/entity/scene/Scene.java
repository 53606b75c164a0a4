// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.entity.scene;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;

/**
 * The root of an entity tree, with an optional child scene shown over it, a background, touch
 * areas and a touch listener.
 */
public class Scene extends Entity {
	private Scene mChildScene;
	private boolean mChildSceneModal;
	private Background mBackground;
	private boolean mBackgroundEnabled = true;
	private final List<Entity> mTouchAreas = new ArrayList<Entity>();
	private IOnSceneTouchListener mOnSceneTouchListener;

	public void setChildScene(Scene scene) {
		mChildScene = scene;
		mChildSceneModal = false;
	}

	/** A modal child scene keeps every touch from this scene. */
	public void setChildSceneModal(Scene scene) {
		mChildScene = scene;
		mChildSceneModal = true;
	}

	public Scene getChildScene() {
		return mChildScene;
	}

	public void setBackground(Background background) {
		mBackground = background;
	}

	public void setBackgroundEnabled(boolean enabled) {
		mBackgroundEnabled = enabled;
	}

	public void registerTouchArea(Entity area) {
		mTouchAreas.add(area);
	}

	public void unregisterTouchArea(Entity area) {
		while (mTouchAreas.remove(area)) {
		}
	}

	public List<Entity> getTouchAreas() {
		return mTouchAreas;
	}

	public void setOnSceneTouchListener(IOnSceneTouchListener listener) {
		mOnSceneTouchListener = listener;
	}

	@Override
	public void onUpdate(float seconds) {
		super.onUpdate(seconds);
		if (mChildScene != null) {
			mChildScene.onUpdate(seconds);
		}
	}

	/**
	 * Hands a touch (scene coordinates) to the child scene first; if that does not take it and is
	 * not modal, to this scene's touch areas, the last registered first, and then to the touch
	 * listener. Returns true when something handled it.
	 */
	public boolean onSceneTouchEvent(TouchEvent touchEvent) {
		if (mChildScene != null && (mChildScene.onSceneTouchEvent(touchEvent) || mChildSceneModal)) {
			return true;
		}
		for (int i = mTouchAreas.size() - 1; i >= 0; i--) {
			Entity area = mTouchAreas.get(i);
			float[] local = toLocal(area, touchEvent.getX(), touchEvent.getY());
			if (local[0] >= 0 && local[0] <= area.getWidth() && local[1] >= 0 && local[1] <= area.getHeight()
					&& area.onAreaTouched(touchEvent, local[0], local[1])) {
				return true;
			}
		}
		return mOnSceneTouchListener != null && mOnSceneTouchListener.onSceneTouchEvent(this, touchEvent);
	}

	/** Maps a point of the tree's root into the entity, through each parent's position and scale. */
	private static float[] toLocal(Entity entity, float x, float y) {
		if (entity.getParent() != null) {
			float[] p = toLocal(entity.getParent(), x, y);
			x = p[0];
			y = p[1];
		}
		float cx = entity.getWidth() / 2, cy = entity.getHeight() / 2;
		return new float[] { (x - entity.getX() - cx) / entity.getScale() + cx, (y - entity.getY() - cy) / entity.getScale() + cy };
	}
}
