/*
 * Draws one lesson tile from a LessonInfo: a status marker two thirds down, an optional
 * lesson-type badge near the top-left corner, and the title centred on one third of the height.
 * The status is chosen in order: locked gives a lock sprite and dims the whole tile to half alpha,
 * a best score above zero gives a StarObj row, otherwise an unlock sprite. updateLessonInfo
 * rebuilds every child, while updateLessonState rebuilds only the marker and the tile alpha.
 * setLessonInfo only stores new data, so one of these updates must follow before the tile changes.
 * All children are detached and disposed before the tile itself is disposed.
 */
package com.melrilin.toeic.learningdaily.draw.objects;

import com.melrilin.toeic.learningdaily.MainActivity;
import com.melrilin.toeic.learningdaily.data.LessonInfo;
import com.melrilin.toeic.learningdaily.draw.manager.ResourceManager;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.TextureRegion;

public class LessonBtn extends BaseBtn {
	/**
	 * Map key for use with putObject and getObject.
	 */
	public static final String KEY_LESSON_INFO = "lesson_info";
	
	Text lessonText;
	protected LessonInfo lessonInfo;
	Sprite iconInfo;
	Sprite iconType;
	StarObj iconStar;

	public LessonBtn(MainActivity act, int ID, LessonInfo lessonInfo) {
		super(ID, 0, 0, act.getResourceManager().getLessonTextureRegion(), act
				.getVertexBufferObjectManager());
		this.lessonInfo = lessonInfo;
		updateLessonInfo(act.getResourceManager());
	}

	@Override
	public void dispose() {
		disposeChild();
		super.dispose();
	}
	
	/**
	 * Each child is detached before disposal and its field set to null, so a repeated call or a
	 * later update finds nothing left to release.
	 */
	private void disposeChild() {
		if (iconInfo != null) {
			super.detachChild(iconInfo);
			iconInfo.dispose();
			iconInfo = null;
		}
		if (iconStar != null) {
			iconStar.detach();
			iconStar.dispose();
			iconStar = null;
		}
		
		if (iconType != null) {
			super.detachChild(iconType);
			iconType.dispose();
			iconType = null;
		}
		
		if (lessonText != null) {
			super.detachChild(lessonText);
			lessonText.dispose();
			lessonText = null;
		}
	}
	
	/**
	 * Keeps the title text and type badge and swaps only the marker; setAlpha at the end resets
	 * the tile to 1.0 unless locked, so unlocking a tile removes the 0.5 dimming.
	 */
	public void updateLessonState(ResourceManager res) {
		float alpha = 1.0f;
		float infoAlpha = 1.0f;
		if (iconInfo != null) {
			super.detachChild(iconInfo);
			iconInfo.dispose();
			iconInfo = null;
		}
		if (iconStar != null) {
			iconStar.detach();
			iconStar.dispose();
			iconStar = null;
		}
		
		if (lessonInfo.isLocked()) {
			iconInfo = new Sprite(0, 0, res.getLockTextureRegion(),
					res.getVertexBufferObjectManager());
			alpha = 0.5f;
			infoAlpha = 0.6f;
		} else if (lessonInfo.getBestStar() > 0) {
			// with star
			iconStar = new StarObj(res, lessonInfo.getBestStar());
		} else {
			iconInfo = new Sprite(0, 0, res.getUnlockTextureRegion(),
					res.getVertexBufferObjectManager());
			infoAlpha = 0.8f;
		}
		if (iconStar != null) {
			// The star row is centred: with a 200-wide tile and a 90-wide row, x = 100 - 45 = 55.
			iconStar.setXY(
					super.getWidth() / 2 - iconStar.getWidth() / 2,
					super.getHeight() * 2 / 3);
			iconStar.attach(this);
		} else {
			iconInfo.setX(super.getWidth() / 2 - iconInfo.getWidth() / 2);
			// The marker sits 7 units off the star row's position and is drawn at 0.8 scale.
			iconInfo.setY(super.getHeight() * 2 / 3 - 7);
			iconInfo.setAlpha(infoAlpha);
			iconInfo.setScale(0.8f);
			super.attachChild(iconInfo);
		}
		
		// update alpha
		setAlpha(alpha);
	}

	public void updateLessonInfo(ResourceManager res) {
		disposeChild();
		
		float alpha = 1.0f;
		float infoAlpha = 1.0f;
		if (lessonInfo.isLocked()) {
			iconInfo = new Sprite(0, 0, res.getLockTextureRegion(),
					res.getVertexBufferObjectManager());
			alpha = 0.5f;
			infoAlpha = 0.6f;
		} else if (lessonInfo.getBestStar() > 0) {
			// with star
			iconStar = new StarObj(res, lessonInfo.getBestStar());
		} else {
			iconInfo = new Sprite(0, 0, res.getUnlockTextureRegion(),
					res.getVertexBufferObjectManager());
			infoAlpha = 0.8f;
		}

		if (iconStar != null) {
			iconStar.setXY(
					super.getWidth() / 2 - iconStar.getWidth() / 2,
					super.getHeight() * 2 / 3);
			iconStar.attach(this);
		} else {
			iconInfo.setX(super.getWidth() / 2 - iconInfo.getWidth() / 2);
			iconInfo.setY(super.getHeight() * 2 / 3 - 7);
			iconInfo.setAlpha(infoAlpha);
			iconInfo.setScale(0.8f);
			super.attachChild(iconInfo);
		}

		TextureRegion typeTexureRegion = res.getLessonTypeTexureRegion(lessonInfo.getType());
		// Only types with a texture get a badge; otherwise iconType stays null.
		if(typeTexureRegion != null) {
			// Offsets are half the badge size minus 6, so a 40x40 badge is placed at (-14, -14).
			iconType = new Sprite(-typeTexureRegion.getWidth()/2 + 6, -typeTexureRegion.getHeight()/2 + 6,
					typeTexureRegion,
					res.getVertexBufferObjectManager());
			super.attachChild(iconType);
		}
		
		lessonText = res.createText(res.getLessonFont(),
				lessonInfo.getTitle(), 0, 0);
		lessonText.setX(super.getWidth() / 2 - lessonText.getWidth() / 2);
		lessonText.setY(super.getHeight() / 3 - lessonText.getHeight() / 2);
		super.attachChild(lessonText);
		
		// update alpha
		setAlpha(alpha);
	}

	public boolean isUnlock() {
		// A missing lessonInfo counts as not unlocked.
		return lessonInfo != null && !lessonInfo.isLocked();
	}

	public boolean checkLesson(int level, int unit) {
		// Matches both level and lesson number; false when no info is set.
		return (lessonInfo != null && level == lessonInfo.getLevel() && unit == lessonInfo
				.getNo());
	}

	public void setLessonInfo(LessonInfo lessonInfo) {
		this.lessonInfo = lessonInfo;
	}
}
