/*
 * Builds the lesson picker for one level. The constructor loads that level's lessons and lays them
 * out as a grid of buttons under a level title, with a row of utility buttons along the bottom.
 * Lessons beyond the visible columns sit in extra columns to the right and are reached by dragging
 * sideways, which shifts every lesson button together. Clicks go straight to the activity. After a
 * lesson finishes, updateLessonState or updateScene re-save lesson states and refresh the buttons,
 * enabling clicks on lessons that became available.
 */
package com.melrilin.toeic.learningdaily.scene;

import android.content.Context;

import com.melrilin.toeic.learningdaily.MainActivity;
import com.melrilin.toeic.learningdaily.base.AppSetting;
import com.melrilin.toeic.learningdaily.data.DataManager;
import com.melrilin.toeic.learningdaily.data.LessonInfo;
import com.melrilin.toeic.learningdaily.draw.manager.ResourceManager;
import com.melrilin.toeic.learningdaily.draw.objects.BaseBtn;
import com.melrilin.toeic.learningdaily.draw.objects.LessonBtn;
import com.melrilin.toeic.learningdaily.draw.objects.TipPointBtn;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;

public class LevelScene extends BaseScene
	implements IOnSceneTouchListener, BaseBtn.OnClickListener
{
	/**
	 * Holds one button per entry of mLessonInfos, in the same order. updateLessonState relies on
	 * that to reach the following lesson at i + 1.
	 */
	protected LessonBtn[] mLessons;
	protected ArrayList<LessonInfo> mLessonInfos;
	/**
	 * Rest x of the first column and of the last visible column (col - 1). The drag handler stops
	 * moving the grid at these two limits.
	 */
	protected float mLeftLessonX;
	protected float mRightLessonX;
	protected TipPointBtn mBtnTipPoint;

	public LevelScene(MainActivity act, int level)
	{
		super(act, SCENE_LEVEL_ID);

		Camera camera = mMainActivity.getCamera();
		float camera_width = camera.getWidth();
		float camera_height = camera.getHeight();
		boolean isLandscape = mMainActivity.isLandscape();
		ResourceManager res = mMainActivity.getResourceManager();

		// Must run before layout, since the lesson count sets both the array size and the number
		// of grid columns.
		mLessonInfos = getLessonInfos(level);

		RepeatingSpriteBackground background =
			new RepeatingSpriteBackground(
				camera_width,
				camera_height,
				res.getTexureManager(),
				res.getBackgroundAtlasSource(isLandscape),
				mMainActivity.getVertexBufferObjectManager());
		setBackground(background);

		mBtnTipPoint = new TipPointBtn(mMainActivity, BTN_TIP_POINT_ID);
		mBtnTipPoint.setXY(BTN_SPACING, BTN_SPACING);
		mBtnTipPoint.enableClick(this, this);
		attachChild(mBtnTipPoint);

		//text level
		TextureRegion logoTexureRegion = res.getLogoLevelTextTextureRegion(level, isLandscape);
		// Centres the title on screen, then shifts it right by half the tip button's width plus 5
		// so it clears that button in the top-left corner.
		Sprite logo =
			new Sprite(
				5 + mBtnTipPoint.getWidth() / 2 + camera_width / 2 - logoTexureRegion.getWidth() / 2,
				10,
				logoTexureRegion,
				mMainActivity.getVertexBufferObjectManager());
		if (isLandscape)
		{
			logo.setY(logo.getY() + 15);
		}
		attachChild(logo);

		TextureRegion lessonTexureRegion = res.getLessonTextureRegion();
		float lesson_width = lessonTexureRegion.getWidth();
		float lesson_height = lessonTexureRegion.getHeight();
		float spacingx = 0;
		float spacingy = 10;
		int lesson_num = mLessonInfos != null? mLessonInfos.size(): 0;

		int row = 3;
		int col = 3;
		if (isLandscape)
		{
			row = 2;
			col = 5;
		}

		// Counts the columns needed to hold every lesson in row rows, rounded up and never fewer
		// than col; e.g. 10 lessons in 3 portrait rows give 10/3 = 3 remainder 1, so 4 columns,
		// the fourth lying past the right edge.
		int real_col = lesson_num / row;
		if (lesson_num % row != 0) real_col++;
		if (real_col < col) real_col = col;

		// Uses the visible col, not real_col, so the gaps fit exactly col columns across the
		// camera; e.g. width 480 and lesson width 120 give (480 - 360) / 4 = 30, with columns at x
		// 30, 180 and 330.
		spacingx = (camera_width - col * lesson_width) / (col + 1);

		float offsetx = spacingx;
		float offsety = (camera_height / 2 - (row * lesson_height + (row - 1) * spacingy) / 2);
		if (isLandscape)
		{
			offsety += 10;
		}

		mLeftLessonX = offsetx;
		mRightLessonX = (col - 1) * (spacingx + lesson_width) + offsetx;

		mLessons = new LessonBtn[lesson_num];

		for (int i = 0; i < lesson_num; i++)
		{
			LessonInfo lesson_info = mLessonInfos.get(i);
			LessonBtn lesson = new LessonBtn(mMainActivity, BTN_LESSON_ID + i, lesson_info);
			// Fills rows first: with 4 columns, lesson 5 goes to row 1, column 1. Because real_col
			// is at least the rounded-up lesson_num / row, the row index stays below row.
			int r = i / real_col;
			int c = i % real_col;
			lesson.setX(c * (spacingx + lesson_width) + offsetx);
			lesson.setY(r * (spacingy + lesson_height) + offsety);
			if (!lesson_info.isLocked())
			{
				lesson.enableClick(this, this);
			}

			lesson.putObject(LessonBtn.KEY_LESSON_INFO, lesson_info);

			attachChild(lesson);
			mLessons[i] = lesson;
		}

		BaseBtn btnBack = new BaseBtn(BTN_BACK_ID, 0, 0, res.getBackBtnTextureRegion(), mMainActivity.getVertexBufferObjectManager());
		// Each bottom button steps right by the back button's width plus BTN_SPACING, starting
		// BTN_SPACING from the left and bottom edges.
		spacingx = BTN_SPACING + btnBack.getWidth();
		spacingy = BTN_SPACING;
		offsetx = spacingy;
		offsety = camera_height - spacingy - btnBack.getHeight();
		btnBack.setXY(offsetx, offsety);
		btnBack.enableClick(this, this);
		attachChild(btnBack);

		BaseBtn btnRate = new BaseBtn(BTN_RATE_ID, 0, 0, res.getRateBtnTextureRegion(), mMainActivity.getVertexBufferObjectManager());
		offsetx += spacingx;
		btnRate.setXY(offsetx, offsety);
		btnRate.enableClick(this, this);
		attachChild(btnRate);

		BaseBtn btnHelp = new BaseBtn(BTN_HELP_ID, 0, 0, res.getHelpBtnTextureRegion(), mMainActivity.getVertexBufferObjectManager());
		offsetx += spacingx;
		btnHelp.setXY(offsetx, offsety);
		btnHelp.enableClick(this, this);
		attachChild(btnHelp);

		BaseBtn btnInfo = new BaseBtn(BTN_ABOUT_ID, 0, 0, res.getAboutBtnTextureRegion(mMainActivity.getAppInfo().hasLicense()), mMainActivity.getVertexBufferObjectManager());
		offsetx += spacingx;
		btnInfo.setXY(offsetx, offsety);
		btnInfo.enableClick(this, this);
		attachChild(btnInfo);

		BaseBtn btnFB = new BaseBtn(BTN_FACEBOOK_ID, 0, 0, res.getFacebookBtnTextureRegion(), mMainActivity.getVertexBufferObjectManager());
		offsetx = camera_width - spacingy - btnFB.getWidth();
		btnFB.setXY(offsetx, offsety);
		btnFB.enableClick(this, this);
		attachChild(btnFB);

		setOnSceneTouchListener(this);
	}

	/**
	 * Does nothing unless isNewHighscore is true. It finds the finished lesson by level and number
	 * and saves its state and the next lesson's state through AppSetting. The boolean returned for
	 * the next lesson decides whether that button becomes clickable. It then finds the matching
	 * button with checkLesson and refreshes it and the following one. If no lesson matches,
	 * bUpdate stays false.
	 */
	public void updateLessonState(Context context, ResourceManager res, int level, int lesson, boolean isNewHighscore)
	{
		if (isNewHighscore)
		{
			boolean bUpdate = false;

			int lesson_num = mLessonInfos.size();
			//1. Update AppSetting
			LessonInfo lesson_info;
			int i;
			for (i = 0; i < lesson_num; i++)
			{
				lesson_info = mLessonInfos.get(i);
				if (level == lesson_info.getLevel() && lesson == lesson_info.getNo())
				{
					AppSetting.updateLessonState(context, lesson_info);

					if (i + 1 < lesson_num)
					{
						lesson_info = mLessonInfos.get(i + 1);
						bUpdate = AppSetting.updateLessonState(context, lesson_info);
					}

					break;
				}
			}

			//2. Update lesson info btn
			if (mLessons != null)
			{
				for (i = 0; i < mLessons.length; i++)
				{
					LessonBtn lesson_btn = mLessons[i];
					if (lesson_btn != null)
					{
						if (lesson_btn.checkLesson(level, lesson))
						{
							lesson_btn.updateLessonState(res);

							if (i + 1 < mLessons.length)
							{
								mLessons[i + 1].updateLessonInfo(res);

								if (bUpdate)
								{
									mLessons[i + 1].enableClick(this, this);
								}
							}

							break;
						}
					}
				}
			}

		}
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent)
	{
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN)
		{
			mTouchX = pSceneTouchEvent.getMotionEvent().getX();
		}
		else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE)
		{
			float x = pSceneTouchEvent.getMotionEvent().getX();
			mTouchOffsetX = x - mTouchX;
			// Finger moving right: stop once the first lesson is back at its rest column, or when
			// there are no lessons.
			if (mTouchOffsetX > 0)
			{
				if (mLessons.length == 0 || mLessons[0].getX() >= mLeftLessonX)
				{
					return true;
				}
			}
			else
			{
				// Finger moving left: find the rightmost lesson and stop once it has reached the
				// last visible column.
				float max_x = 0;
				for (int i = 0; i < mLessons.length; i++)
				{
					if (max_x < mLessons[i].getX())
					{
						max_x = mLessons[i].getX();
					}
				}

				if (max_x <= mRightLessonX)
				{
					return true;
				}
			}

			for (int i = 0; i < mLessons.length; i++)
			{
				mLessons[i].setX(mLessons[i].getX() + mTouchOffsetX);
			}

			// Moves the anchor so the next move is measured from here and deltas do not pile up.
			mTouchX = x;
		}

		return true;
	}

	//click btn
	@Override
	public void onClick(BaseBtn btn, int id)
	{
		mMainActivity.onClick(btn, id);
	}

	public ArrayList<LessonInfo> getLessonInfos()
	{
		return mLessonInfos;
	}

	/**
	 * Returns null for a null list or an index outside 0..size-1.
	 */
	public LessonInfo getLessonInfo(int index)
	{
		if (mLessonInfos != null)
		{
			if (index >= 0 && index < mLessonInfos.size())
			{
				return mLessonInfos.get(index);
			}
		}

		return null;
	}

	private ArrayList<LessonInfo> getLessonInfos(int level)
	{
		DataManager data_manager = mMainActivity.getAppInfo().getDataManager();
		ArrayList<LessonInfo> lesson_infos = data_manager.getLessonInfos(level);

		return AppSetting.getLessonInfos(mMainActivity, level, lesson_infos);
	}

	@Override
	public void updateScene(int areaId)
	{
		// AREA_TIPPOINT_ID refreshes only the tip button. AREA_LESSON_ID re-saves every lesson
		// through AppSetting, then refreshes every button and enables clicks on those now
		// reporting unlocked. Other ids are ignored.
		if (areaId == AREA_TIPPOINT_ID)
		{
			if (mBtnTipPoint != null)
			{
				mBtnTipPoint.updateTipPoint(getMainActivity().getResourceManager());
			}
		}
		else if (areaId == AREA_LESSON_ID)
		{
			if (mLessonInfos != null && mLessons != null)
			{
				int lesson_num = mLessonInfos.size();
				for (int i = 0; i < lesson_num; i++)
				{
					LessonInfo lesson_info = mLessonInfos.get(i);
					AppSetting.updateLessonState(mMainActivity, lesson_info);
				}

				if (mLessons != null)
				{
					ResourceManager res = getMainActivity().getResourceManager();
					for (int i = 0; i < mLessons.length; i++)
					{
						LessonBtn lesson = mLessons[i];
						lesson.updateLessonState(res);

						if (lesson.isUnlock())
						{
							lesson.enableClick(this, this);
						}
					}
				}
			}
		}
	}
}
