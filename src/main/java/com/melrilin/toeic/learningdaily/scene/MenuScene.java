/*
 * Builds the level menu: DataManager.LEVEL_NUM level buttons in a grid under the logo, with
 * utility buttons along the bottom. Each button gets a LevelInfo built from its index and name and
 * passed through AppSetting, and only levels that are not locked receive clicks. Horizontal drags
 * shift all level buttons together, clamped so they stop exactly at the first and last visible
 * columns. Clicks go to the activity, and updateLevelState or updateScene rebuild LevelInfo
 * objects to show changed state.
 */
package com.melrilin.toeic.learningdaily.scene;

import com.melrilin.toeic.learningdaily.MainActivity;
import com.melrilin.toeic.learningdaily.base.AppSetting;
import com.melrilin.toeic.learningdaily.data.DataManager;
import com.melrilin.toeic.learningdaily.data.LevelInfo;
import com.melrilin.toeic.learningdaily.draw.manager.ResourceManager;
import com.melrilin.toeic.learningdaily.draw.objects.BaseBtn;
import com.melrilin.toeic.learningdaily.draw.objects.LevelBtn;
import com.melrilin.toeic.learningdaily.draw.objects.TipPointBtn;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;

public class MenuScene extends BaseScene
		implements IOnSceneTouchListener, BaseBtn.OnClickListener
{
	protected LevelBtn[] mLevels;
	/**
	 * Rest x of the first column and of the last visible column. The drag handler clamps the grid
	 * between them.
	 */
	protected float mLeftLevelX;
	protected float mRightLevelX;
	protected TipPointBtn mBtnTipPoint;

	public MenuScene(MainActivity act)
	{
		super(act, SCENE_MENU_ID);

		Camera camera = mMainActivity.getCamera();
		float camera_width = camera.getWidth();
		float camera_height = camera.getHeight();
		boolean isLandscape = mMainActivity.isLandscape();
		ResourceManager res = mMainActivity.getResourceManager();
		DataManager dataManager = mMainActivity.getAppInfo().getDataManager();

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

		//logo text
		TextureRegion logoTexureRegion = res.getLogoTextTextureRegion(isLandscape);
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

		TextureRegion levelTexureRegion = res.getLevelTextureRegion(0);
		float level_width = levelTexureRegion.getWidth();
		float level_height = levelTexureRegion.getHeight();
		float spacingx = 0;
		float spacingy = 0;
		int level_num = DataManager.LEVEL_NUM;
		int row = 2;
		int col = 2;
		if (isLandscape)
		{
			row = 1;
			col = 3;
		}

		// Uses the same rounding as a column count: if there were 5 levels in 2 portrait rows, 5/2
		// = 2 remainder 1 gives 3 columns, one beyond the 2 visible.
		int real_col = level_num / row;
		if (level_num % row != 0) real_col++;
		if (real_col < col) real_col = col;

		spacingx = (camera_width - col * level_width) / (col + 1);

		float offsetx = spacingx;
		// The vertical gap between rows reuses spacingx, so rows and columns are separated by the
		// same distance, here and in the y of each button.
		float offsety = (camera_height / 2 - (row * level_height + (row - 1) * spacingx) / 2);

		mLeftLevelX = offsetx;
		mRightLevelX = (col - 1) * (spacingx + level_width) + offsetx;

		mLevels = new LevelBtn[level_num];

		for (int i = 0; i < level_num; i++)
		{
			// The loop index doubles as the level number, so levels are numbered from 0 in button
			// order.
			LevelInfo level_info = getLevelInfo(dataManager, i);
			LevelBtn level = new LevelBtn(mMainActivity, BTN_LEVEL_ID + i, level_info);
			int r = i / real_col;
			int c = i % real_col;
			level.setX(c * (spacingx + level_width) + offsetx);
			level.setY(r * (spacingx + level_height) + offsety);

			if (!level_info.isLocked())
			{
				level.enableClick(this, this);
			}

			attachChild(level);
			mLevels[i] = level;
		}

		BaseBtn btnExit = new BaseBtn(BTN_EXIT_ID, 0, 0, res.getExitBtnTextureRegion(), mMainActivity.getVertexBufferObjectManager());
		// Each bottom button steps right by the exit button's width plus BTN_SPACING, starting
		// BTN_SPACING from the left and bottom edges. The last button is pinned to the
		// bottom-right corner instead.
		spacingx = btnExit.getWidth() + BTN_SPACING;
		spacingy = BTN_SPACING;
		offsetx = spacingy;
		offsety = camera_height - spacingy - btnExit.getHeight();
		btnExit.setXY(offsetx, offsety);
		btnExit.enableClick(this, this);
		attachChild(btnExit);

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
			// Right drags stop once the first level returns to its rest x. Left drags stop once
			// the rightmost level reaches the last visible column. A move never goes past either.
			if (mTouchOffsetX > 0)
			{
				if (mLevels[0].getX() >= mLeftLevelX)
				{
					return true;
				}
				// Trims the delta so the grid lands exactly at rest; e.g. first level at x = -20,
				// mLeftLevelX = 30 and a move of +80 give min(80, 50) = 50.
				mTouchOffsetX = Math.min(mTouchOffsetX, mLeftLevelX - mLevels[0].getX());
			}
			else
			{
				float max_x = 0;
				for (int i = 0; i < mLevels.length; i++)
				{
					if (max_x < mLevels[i].getX())
					{
						max_x = mLevels[i].getX();
					}
				}

				if (max_x <= mRightLevelX)
				{
					return true;
				}
				// Mirrors the right-drag clamp: the negative delta is raised to mRightLevelX -
				// max_x, so the rightmost level stops exactly on the last visible column.
				mTouchOffsetX = Math.max(mTouchOffsetX, mRightLevelX - max_x);
			}

			for (int i = 0; i < mLevels.length; i++)
			{
				mLevels[i].setX(mLevels[i].getX() + mTouchOffsetX);
			}

			mTouchX = x;
		}

		// Every touch is consumed, including those that move nothing.
		return true;
	}

	//click btn
	@Override
	public void onClick(BaseBtn btn, int id)
	{
		mMainActivity.onClick(btn, id);
	}

	//update level state
	public void updateLevelState(int level, ResourceManager res)
	{
		// Finds the first button whose checkLevel matches, rebuilds its LevelInfo, refreshes it
		// and enables clicks if it is no longer locked. A level with no matching button changes
		// nothing.
		for (int i = 0; i < mLevels.length; i++)
		{
			LevelBtn level_btn = mLevels[i];
			if (level_btn.checkLevel(level))
			{
				DataManager db = mMainActivity.getAppInfo().getDataManager();
				level_btn.setLevelInfo(getLevelInfo(db, level));
				level_btn.updateLevelInfo(res);
				if (!level_btn.isLocked()) level_btn.enableClick(this, this);
				break;
			}
		}
	}

	/**
	 * Creates a new LevelInfo on each call, sets the level number and name, and hands it to
	 * AppSetting.updateLevelInfo before returning it. Callers then use its lock state to decide
	 * clickability.
	 */
	private LevelInfo getLevelInfo(DataManager dataManager, int level)
	{
		LevelInfo level_info = new LevelInfo();
		level_info.setLevel(level);
		level_info.setName(dataManager.getName(level));
		AppSetting.updateLevelInfo(mMainActivity, level_info);

		return level_info;
	}

	@Override
	public void updateScene(int areaId)
	{
		// AREA_TIPPOINT_ID refreshes only the tip button. AREA_LEVEL_ID rebuilds every button's
		// LevelInfo by index and enables clicks on unlocked ones. Other ids do nothing.
		if (areaId == AREA_TIPPOINT_ID)
		{
			if (mBtnTipPoint != null)
			{
				mBtnTipPoint.updateTipPoint(getMainActivity().getResourceManager());
			}
		}
		else if (areaId == AREA_LEVEL_ID)
		{
			if (mLevels != null)
			{
				DataManager db = mMainActivity.getAppInfo().getDataManager();
				ResourceManager res = mMainActivity.getResourceManager();
				for (int i = 0; i < mLevels.length; i++)
				{
					LevelBtn level_btn = mLevels[i];
					level_btn.setLevelInfo(getLevelInfo(db, i));
					level_btn.updateLevelInfo(res);

					if (!level_btn.isLocked())
					{
						level_btn.enableClick(this, this);
					}
				}
			}
		}
	}
}
