// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

public interface IOnSceneTouchListener {
	boolean onSceneTouchEvent(Scene scene, TouchEvent sceneTouchEvent);
}
