/*
 * Keeps a list of scenes and creates the menu, splash, level or popup scene lazily on first
 * request, so the getters yield at most one scene per id. init must come before any getter,
 * because new scenes are built with the stored MainActivity. destroy disposes every cached scene
 * and drops that reference. The update methods pass an area id to every cached scene through
 * updateScene.
 */
package com.melrilin.toeic.learningdaily.scene;

import com.melrilin.toeic.learningdaily.MainActivity;

import java.util.ArrayList;

public class SceneManager {
	// ===========================================================
	// Fields
	// ===========================================================

	private MainActivity mMainActivity;
	
	private ArrayList<BaseScene> mScenes = new  ArrayList<BaseScene>();

	public void init(MainActivity act) {
		mMainActivity = act;
	}

	public void destroy() {
		destroyAllScenes();
		mMainActivity = null;
	}

	public BaseScene getMenuScene() {
		// Looks up the cached scene by id and builds one only when none exists, so later calls
		// return the same instance.
		BaseScene menuScene = getScene(BaseScene.SCENE_MENU_ID);
		if (menuScene == null) {
			menuScene = new MenuScene(this.mMainActivity);
			addScene(menuScene);
		}
		return menuScene;
	}

	public BaseScene getSplashScene() {
		BaseScene splashScene = getScene(BaseScene.SCENE_FLASH_ID);
		if (splashScene == null) {
			splashScene = new SplashScene(this.mMainActivity, 1.0f);
			addScene(splashScene);
		}
		return splashScene;
	}

	public BaseScene getLevelScene(int levelId) {
		// levelId is used only when the level scene is first created; a cached level scene is
		// returned as is for any id.
		BaseScene levelScene = getScene(BaseScene.SCENE_LEVEL_ID);
		if (levelScene == null) {
			levelScene = new LevelScene(this.mMainActivity, levelId);
			addScene(levelScene);
		}
		return levelScene;
	}

	public PopupScene getPopupScene() {
		PopupScene popupScene = (PopupScene) getScene(BaseScene.SCENE_POPUP_ID);
		if (popupScene == null) {
			// Created with no title or description; callers fill it afterwards through setTitle
			// and setDescription.
			popupScene = new PopupScene(this.mMainActivity, null, null);
			addScene(popupScene);
		}
		
		return popupScene;
	}
	
	public void destroyAllScenes() {
		if (mScenes != null) {
			for (BaseScene scene : mScenes) {
				if (scene != null) {
					scene.dispose();
				}
			}
			// Each scene is disposed before the list is cleared, so no disposed scene stays
			// reachable through getScene.
			mScenes.clear();
		} 
	}
	
	public void destroyScene(BaseScene scene) {
		if (scene != null && mScenes != null) {
			// Removed from the cache first, so the next getter call for its id builds a fresh
			// scene.
			mScenes.remove(scene);
			scene.dispose();
		}
	}	
	
	protected void addScene(BaseScene scene) {
		if (scene != null) {
			if (mScenes == null) {
				mScenes = new  ArrayList<BaseScene>();
			}
			mScenes.add(scene);
		}
	}

	public BaseScene getScene (int id) {
		if (mScenes != null) {
			for (BaseScene scene : mScenes) {
				if (scene != null && scene.getSceneId() == id) {
					return scene;
				}
			}
		}
		
		return null;
	}
	
	public void updateTipPoint() {
		if (mScenes != null) {
			for (BaseScene scene : mScenes) {
				if (scene != null) {
					scene.updateScene(BaseScene.AREA_TIPPOINT_ID);
				}
			}
		}
	}
	
	public void updateLevel() {
		if (mScenes != null) {
			for (BaseScene scene : mScenes) {
				if (scene != null) {
					scene.updateScene(BaseScene.AREA_LEVEL_ID);
				}
			}
		}		
	}
	
	public void updateLesson() {
		if (mScenes != null) {
			for (BaseScene scene : mScenes) {
				if (scene != null) {
					scene.updateScene(BaseScene.AREA_LESSON_ID);
				}
			}
		}
	}
}
