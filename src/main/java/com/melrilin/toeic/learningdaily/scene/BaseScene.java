/*
 * Base class for the game's scenes. It holds the owning activity and a scene id, defines shared id
 * constants for scenes, buttons and areas, and can turn finger drags into camera movement.
 * Subclasses pass their id to the constructor, isPopup compares it with the popup id, and
 * updateScene is an empty hook they may override.
 */
package com.melrilin.toeic.learningdaily.scene;

import com.melrilin.toeic.learningdaily.MainActivity;

import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

public abstract class BaseScene extends Scene {
		public static final int SCENE_FLASH_ID = 0;
		public static final int SCENE_MENU_ID = 1;
		public static final int SCENE_LEVEL_ID = 2;
		public static final int SCENE_POPUP_ID = 3;
		
		public static final int BTN_SPACING	= 5;
		
		public static final int BTN_TIP_POINT_ID = 1;
		public static final int BTN_SETTING_ID = 2;
		public static final int BTN_RATE_ID = 3;
		public static final int BTN_HELP_ID = 4;
		public static final int BTN_FACEBOOK_ID = 5;

		public static final int BTN_LEVEL_ID = 100;
		
		public static final int BTN_LESSON_ID = 200;
		
		public static final int AREA_TIPPOINT_ID = 1;
		public static final int AREA_LEVEL_ID = 2;
		public static final int AREA_LESSON_ID = 3;
	
		public static final int BTN_BACK_ID = 6;
		public static final int BTN_EXIT_ID = 7;
		public static final int BTN_CLOSE_ID = 8;
		public static final int BTN_PURCHASE_ID = 9;
		public static final int BTN_LEARN_ID = 10;
		public static final int BTN_TEST_ID = 11;
		public static final int BTN_NEXT_ID = 12;
		public static final int BTN_FINISH_ID = 13;
		
		public static final int BTN_ENGLISH_VOCABULARY_DAILY_ID = 14;

		public static final int BTN_EXIT_APP_ID = 15;
		
		public static final int BTN_FB_CONNECT_ID = 16;
		
		public static final int BTN_SHARE_APP_ID = 17;
		
		public static final int BTN_ABOUT_ID = 18;
		
		protected int mSceneId = SCENE_FLASH_ID;
		
		protected MainActivity mMainActivity;
		
		protected float mTouchOffsetX;
		protected float mTouchOffsetY;
		
		protected float mTouchX;
		protected float mTouchY;

		public BaseScene(MainActivity act, int sceneId) {
			mMainActivity = act;
			mSceneId = sceneId;
		}
		
		public int getSceneId() {
			return mSceneId;
		}
		
		public MainActivity getMainActivity() {
			return mMainActivity;
		}
		
		/**
		 * A touch listener is installed only when at least one axis is enabled; with both false,
		 * the scene's current listener is left as it is.
		 */
		public void enableMoveScene(final boolean xEnabled, final boolean yEnabled) {
			if(xEnabled || yEnabled) {
				setOnSceneTouchListener(new IOnSceneTouchListener() {
					
					@Override
					public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
						
						// A down event only records the start point, so the first move is measured
						// from where the finger landed.
						if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
							mTouchX = pSceneTouchEvent.getMotionEvent().getX();
							mTouchY = pSceneTouchEvent.getMotionEvent().getY();
							
						} else 
						if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE) {

							// A disabled axis keeps its stored value, which gives an offset of
							// zero on that axis. Example: the finger moves in x from 100 to 130
							// with x enabled, giving an offset of 30, and a camera centre x of 400
							// becomes 370. The x offset is subtracted and the y offset added, so
							// the two axes use opposite signs.
							float x = mTouchX, y = mTouchY;
							
							if(xEnabled) x = pSceneTouchEvent.getMotionEvent().getX();
							if(yEnabled) y = pSceneTouchEvent.getMotionEvent().getY();
							
							
							mTouchOffsetX = x - mTouchX;
							mTouchOffsetY = y - mTouchY;
							
							float newX = mMainActivity.getCamera().getCenterX() - mTouchOffsetX;
							float newY = mMainActivity.getCamera().getCenterY() + mTouchOffsetY;

							mMainActivity.getCamera().setCenter(newX, newY);
							
							// Storing the new point makes each move relative to the previous
							// event, not to the down point.
							mTouchX = x;
							mTouchY = y;
						}
						
						// Returning true consumes every touch on the scene, whether or not it was
						// handled.
						return true;
					}
				});
			}
		}

		public boolean isPopup() {
			return mSceneId == SCENE_POPUP_ID;
		}
		

		public void updateScene(int changeEventId) {
			
		}
}
