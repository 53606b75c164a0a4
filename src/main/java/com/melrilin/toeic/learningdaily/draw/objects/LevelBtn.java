/*
 * Draws one level tile, whose background texture is picked by the level index at construction, and
 * overlays a status marker three quarters down the tile. The marker follows the lesson tiles'
 * order: locked gives a lock sprite and half alpha for the tile, a star count above zero gives a
 * StarObj row, otherwise an unlock sprite at 0.8 alpha. setLevelInfo only stores data;
 * updateLevelInfo must run to redraw.
 */
package com.melrilin.toeic.learningdaily.draw.objects;

import com.melrilin.toeic.learningdaily.MainActivity;
import com.melrilin.toeic.learningdaily.data.LevelInfo;
import com.melrilin.toeic.learningdaily.draw.manager.ResourceManager;

import org.andengine.entity.sprite.Sprite;

public class LevelBtn extends BaseBtn {
	protected LevelInfo levelInfo;
	/**
	 * Holds either the lock or the unlock sprite, whichever the last update chose.
	 */
	Sprite iconLock;
	StarObj iconStar;

	public LevelBtn(MainActivity act, int ID, LevelInfo levelInfo) {
		super(ID, 0, 0, act.getResourceManager()
				.getLevelTextureRegion(levelInfo.getLevelIndex()), act
				.getVertexBufferObjectManager());
		this.levelInfo = levelInfo;
		updateLevelInfo(act.getResourceManager());
	}

	@Override
	public void dispose() {
		disposeChild();
		super.dispose();
	}

	private void disposeChild() {
		// destroy childs
		if (iconLock != null) {
			super.detachChild(iconLock);
			iconLock.dispose();
			iconLock = null;
		}
		if (iconStar != null) {
			iconStar.detach();
			iconStar.dispose();
			iconStar = null;
		}
	}

	public void updateLevelInfo(ResourceManager res) {
		disposeChild();
		
		float alpha = 1.0f;
		float infoAlpha = 1.0f;
		if (levelInfo.isLocked()) {
			iconLock = new Sprite(0, 0, res.getLockTextureRegion(),
					res.getVertexBufferObjectManager());
			alpha = 0.5f;
			infoAlpha = 0.6f;
		} else if (levelInfo.getStar() > 0) {
			// with star
			iconStar = new StarObj(res, levelInfo.getStar());
		} else {
			iconLock = new Sprite(0, 0, res.getUnlockTextureRegion(),
					res.getVertexBufferObjectManager());
			infoAlpha = 0.8f;
		}
		if (iconStar != null) {
			iconStar.setXY(
					super.getWidth() / 2 - iconStar.getWidth() / 2,
					super.getHeight() * 3 / 4 - 2);
			iconStar.attach(this);
		} else {
			iconLock.setX(super.getWidth() / 2 - iconLock.getWidth() / 2);
			iconLock.setY(super.getHeight() * 3 / 4 - 2);
			iconLock.setAlpha(infoAlpha);
			super.attachChild(iconLock);
		}
		
		// update alpha
		setAlpha(alpha);
	}

	public void setLevelInfo(LevelInfo levelInfo) {
		this.levelInfo = levelInfo;
	}

	public boolean checkLevel(int level) {
		return (levelInfo != null && level == levelInfo.getLevel());
	}
	
	/**
	 * With no info the level counts as locked, while checkLevel returns false in that case.
	 */
	public boolean isLocked() {
		boolean ret = true;
		if(levelInfo != null) {
			ret = levelInfo.isLocked();
		}
		return ret;
	}
}
