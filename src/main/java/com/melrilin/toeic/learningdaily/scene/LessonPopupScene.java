/*
 * Builds the popup for one lesson: a board with a type icon, name, target and high-score rows, a
 * best-star display and a learn or test button. A friend board sits beside or below it and lets
 * the player connect to Facebook and list friends. That board moves from the connect prompt, to a
 * waiting spinner while GetUserFriendInfoTask runs, then to names from FBManager's cache, or back
 * to the prompt on failure. Both update methods attach children to the sprite they are given.
 */
package com.melrilin.toeic.learningdaily.scene;

import android.os.AsyncTask;

import com.melrilin.lib.fb.FBCore;
import com.melrilin.lib.fb.FbFriendInfo;
import com.melrilin.toeic.learningdaily.MainActivity;
import com.melrilin.toeic.learningdaily.R;
import com.melrilin.toeic.learningdaily.data.LessonInfo;
import com.melrilin.toeic.learningdaily.draw.manager.ResourceManager;
import com.melrilin.toeic.learningdaily.draw.objects.BaseBtn;
import com.melrilin.toeic.learningdaily.draw.objects.LessonBtn;
import com.melrilin.toeic.learningdaily.draw.objects.StarObj;
import com.melrilin.toeic.learningdaily.fb.FBManager;
import com.melrilin.ui.custom_ui.GUIUtils;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.TextureRegion;

public class LessonPopupScene extends PopupScene {
	protected LessonInfo mLessonInfo;
	protected Sprite iconType;
	protected ArrayList<TextInfo> mBoardTexts;
	protected StarObj mStarIcon;
	protected Sprite mFbFriendBoard;

	public LessonPopupScene(MainActivity act, LessonInfo lessonInfo) {
		super(act, null, null);
		
		
		Camera camera = mMainActivity.getCamera();
		float cameraWidth = camera.getWidth();
		float cameraHeight = camera.getHeight();
		ResourceManager res = act.getResourceManager();
		
		mLessonInfo = lessonInfo;
		
		setTitle(lessonInfo.getTitle());

		// A lesson type with no texture gets no icon, and iconType then stays null.
		TextureRegion typeTexureRegion = res.getLessonTypeTexureRegion(lessonInfo.getType());
		if(typeTexureRegion != null) {
			iconType = new Sprite(0, 0, typeTexureRegion, res.getVertexBufferObjectManager());
			iconType.setX(20);
			// Centres the icon vertically on the title text. Example: a title 40 high at y 20 and
			// an icon 30 high give y = 20 + (40 - 30)/2 = 25.
			iconType.setY(mTitleText.getY() + (mTitleText.getHeight() - iconType.getHeight())/2);
			mBoard.attachChild(iconType);
		}
		
		updateBoardInfo(mBoard);
		
		// lesson types 1 and 2 open the learn button, all others the test button
		if(mLessonInfo.getType() != 1 &&
		   mLessonInfo.getType() != 2) {
			final BaseBtn btn = addButton(BTN_TEST_ID, res.getTestBtnTexureRegion());
			btn.putObject(LessonBtn.KEY_LESSON_INFO, mLessonInfo);
		} else {
			final BaseBtn btn = addButton(BTN_LEARN_ID, res.getLearnBtnTexureRegion());
			btn.putObject(LessonBtn.KEY_LESSON_INFO, mLessonInfo);
		}

		// The friend board stands below the lesson board in portrait and to its right in
		// landscape, the two centred together on the camera.
		boolean isLandscape = act.isLandscape();
		mFbFriendBoard = new Sprite(0, 0, res.getFbFriendBoardTexureRegion(isLandscape), res.getVertexBufferObjectManager());
		if(isLandscape) {
			// Example: a camera 800 wide, a board 400 wide, a SPACING of 20 and a friend board 300
			// wide give a board x of (800 - 400 - 20 - 300)/2 = 40. The friend board's x is
			// relative to the board, because it is attached as the board's child.
			mBoard.setX((cameraWidth - mBoard.getWidth() - SPACING - mFbFriendBoard.getWidth())/2);
			mFbFriendBoard.setX(mBoard.getWidth() + SPACING);
		} else {
			mBoard.setY((cameraHeight - mBoard.getHeight() - SPACING - mFbFriendBoard.getHeight())/2);
			mFbFriendBoard.setY(mBoard.getHeight() + SPACING);
		}
		mBoard.attachChild(mFbFriendBoard);
		updateFbFriendBoard(mFbFriendBoard, 2);
	}
	
	
	/**
	 * Safe to call again: earlier rows and stars are disposed and the list cleared before three new
	 * rows are built.
	 */
	public void updateBoardInfo(Sprite board){
		
		if(mBoardTexts != null && mBoardTexts.size() > 0) {
			for(TextInfo info : mBoardTexts) {
				info.detach(board);
				info.dispose();
			}
			
			mBoardTexts.clear();
		}
		
		if(mBoardTexts == null) {
			mBoardTexts = new ArrayList<TextInfo>();
		}
		
		mBoardTexts.add(new TextInfo().createTitle(mMainActivity.getString(R.string.lesson_info_name_title)));
		mBoardTexts.add(new TextInfo().createTitle(mMainActivity.getString(R.string.lesson_info_target_score_title)));
		mBoardTexts.add(new TextInfo().createTitle(mMainActivity.getString(R.string.lesson_info_highscore_title)));
		
		// The description column starts after the widest title plus the margin, and updatePosition
		// right-aligns the titles to it. Example: title widths 80, 120 and 100 give descStartX 130
		// and descriptions at x 140. On a board 400 wide they get a width of 400 - 130 - 20 = 250.
		float descStartX = 0;
		float margin		 = 10;
		for(TextInfo info : mBoardTexts) {
			if(descStartX < info.getTitleWidth()) {
				descStartX = info.getTitleWidth();
			}
		}
		descStartX += margin;
		

		float descWidth = board.getWidth() - descStartX - margin*2;
		mBoardTexts.get(0).createDescription(mLessonInfo.getName(), descWidth);			
		mBoardTexts.get(1).createDescription(mLessonInfo.getTargetScoreStr(), descWidth);

		mBoardTexts.get(2).createDescription("450", descWidth);
		mBoardTexts.get(2).createDescription(mLessonInfo.getHighScoreStr(), descWidth);
		
		
		// Rows start 67 down the board, and each row advances y by its taller text plus the
		// margin, so the star lands just below the last row.
		float offsety = 67;
		
		for(TextInfo info : mBoardTexts) {
			info.updatePosition(board, offsety, descStartX, margin);
			offsety += info.getHeight()+ margin;
		}
		
		
		
		if(mStarIcon != null) {
			mStarIcon.detach();
			mStarIcon.dispose();
		}
		mStarIcon = new StarObj(mMainActivity.getResourceManager(), mLessonInfo.getBestStar());
		mStarIcon.setScale(1.5f);
		
		mStarIcon.setXY((board.getWidth() - mStarIcon.getWidth())/2, offsety);
		mStarIcon.attach(board);
	}
	
	/**
	 * Step 1 draws the waiting state; any other value draws the connect prompt and button. Only
	 * step 1 clears the board first, so a caller using another step must start from an empty
	 * board, as the constructor and onPostExecute do.
	 */
	public void updateFbFriendBoard(Sprite fbFriendBoard, int step) {
		
		float boardWidth = fbFriendBoard.getWidth();
		float boardHeight = fbFriendBoard.getHeight();
		
		ResourceManager res = mMainActivity.getResourceManager();
		boolean isLandcape = mMainActivity.isLandscape();
		float padding = 10;
		
		if(step == 1) {
			fbFriendBoard.detachChildren();
			
			TextureRegion waitingTexureRegion = res.getWaitingTextureRegion();
			Sprite waittingIcon = new Sprite(0, 0, waitingTexureRegion, res.getVertexBufferObjectManager());
			 waittingIcon.setX(boardWidth/2 - waitingTexureRegion.getWidth()/2);
			 waittingIcon.setY(padding);
			 
			 // Spins the waiting icon from 0 to 360 degrees over 3 seconds.
			 RotationModifier roatateModifier = new RotationModifier(3, 0, 360);
			 waittingIcon.registerEntityModifier(roatateModifier);

			 fbFriendBoard.attachChild(waittingIcon);
			 
			 Text title;
			 // In landscape the text wraps to the board width less the padding; in portrait it is
			 // a single line.
			 if(isLandcape) {
				 title = res.createMultiLineText(res.getTextDescriptionFont(), mMainActivity.getString(R.string.facebook_connecting_friend_info),
						 padding, padding, fbFriendBoard.getWidth() - padding*2);
			 } else {
				 title = res.createText(res.getTextDescriptionFont(), mMainActivity.getString(R.string.facebook_connecting_friend_info),
						 padding, padding);
			 }
			 title.setX(boardWidth/2 - title.getWidth()/2);
			 title.setY(waittingIcon.getHeight() + padding);
			 fbFriendBoard.attachChild(title);

			 
		} else {
			Text title;
			 title = res.createMultiLineText(res.getTextDescriptionFont(), mMainActivity.getString(R.string.facebook_connect_friend_info),
					 padding, padding, fbFriendBoard.getWidth() - padding*2);

			 
			 fbFriendBoard.attachChild(title);
			 
			 TextureRegion region = res.getFbConnectBtnTexureRegion();
			 BaseBtn btn = new BaseBtn(BTN_FB_CONNECT_ID, padding, boardHeight - region.getHeight() - padding, region, res.getVertexBufferObjectManager());
			 
			 fbFriendBoard.attachChild(btn);
			 btn.enableClick(this, new BaseBtn.OnClickListener() {
				
				@Override
				public void onClick(BaseBtn btn, int id) {
					FBManager fbManager = FBManager.getInstance(mMainActivity); 
					
					// When not logged in, the friend fetch starts only after a successful login. A
					// failed login posts its toast with runOnUiThread, so it shows on the UI
					// thread whichever thread the callback runs on.
					if(fbManager.isLogin() == false) {
						fbManager.login(new FBCore.FBLoginCallback() {
							
							@Override
							public void onCompleted(int status) {
								if(status == FBCore.FBLoginCallback.OK) {
									GetUserFriendInfoTask task = new GetUserFriendInfoTask();
									task.execute();
								} else {
									mMainActivity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											GUIUtils.showToast(mMainActivity, mMainActivity.getString(R.string.facebook_login_error));
										}
									});
									
								}
							}
						});
					} else {
						GetUserFriendInfoTask task = new GetUserFriendInfoTask();
						task.execute();
					}
				}
			});
		}
	}
	
	/**
	 * onPreExecute switches the friend board to waiting, doInBackground asks FBManager for the
	 * list off the UI thread, and onPostExecute draws the result.
	 */
	public class GetUserFriendInfoTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			updateFbFriendBoard(mFbFriendBoard, 1);
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			FBManager fbManager = FBManager.getInstance(mMainActivity);
			// Only success is returned; FBManager caches the list for getFriendInfosFromCache.
			return fbManager.getFriendInfos() != null;
		}
		
		/**
		 * Clears the board, then shows one friend name a line, as many as fit, or the connect state
		 * again when the fetch failed.
		 */
		@Override
		protected void onPostExecute(Boolean ret) {
			mFbFriendBoard.detachChildren();
			if(!ret) {
				updateFbFriendBoard(mFbFriendBoard, 2);
				return;
			}
			ResourceManager res = mMainActivity.getResourceManager();
			float padding = 10;
			float y = padding;
			// Example: on a board 300 high, with a padding of 10 and names 30 high, nine names fit
			// at y 10 through 250. The tenth, at 280, would end at 310, past 290, so it is
			// disposed and the loop stops.
			for(FbFriendInfo friend : FBManager.getInstance(mMainActivity).getFriendInfosFromCache()) {
				Text name = res.createText(res.getTextDescriptionFont(), friend.getName(), padding, y);
				if(y + name.getHeight() > mFbFriendBoard.getHeight() - padding) {
					name.dispose();
					break;
				}
				mFbFriendBoard.attachChild(name);
				y += name.getHeight();
			}
		}
	}
	
	/**
	 * Holds one title and description row of the lesson board; updateBoardInfo creates, positions
	 * and disposes each row.
	 */
	protected class TextInfo {
		private Text mTitle;
		private Text mDescription;
		
		public TextInfo() {
			
		}
		
		/**
		 * Returns itself so that the row can be created and titled in one expression when it is
		 * added to the list.
		 */
		public TextInfo createTitle(String title) {
			mTitle = mMainActivity.getResourceManager().createText(mMainActivity.getResourceManager().getTextTitleFont(), title, 0, 0);
			return this;
		}
		
		/**
		 * A second call disposes the earlier description, so only the latest text is kept.
		 */
		public void createDescription(String description, float textWidth) {
			if(mDescription != null) {
				mDescription.dispose();
			}
			mDescription = mMainActivity.getResourceManager().createMultiLineText(mMainActivity.getResourceManager().getTextDescriptionFont(), description, 0, 0, textWidth);
		}
		
		public void detach(Sprite board) {
			
		}
		
		/**
		 * The fields are set to null, so a second dispose does nothing and getHeight then returns
		 * 0.
		 */
		public void dispose() {
			if(mTitle != null) {
				mTitle.dispose();
				mTitle = null;
			}
			
			if(mDescription != null) {
				mDescription.dispose();
				mDescription = null;
			}
		}
		
		/**
		 * Titles end at descX and descriptions begin margin past it, both at the same y.
		 */
		public void updatePosition(Sprite board, float y, float descX, float margin) {
			if(mTitle != null) {
				mTitle.setX(descX - mTitle.getWidth());
				mTitle.setY(y);
				board.attachChild(mTitle);
			}
			
			if(mDescription != null) {
				mDescription.setX(descX + margin);
				mDescription.setY(y);
				board.attachChild(mDescription);
			}
		}

		public float getTitleWidth() {
			return mTitle != null ? mTitle.getWidth() : 0;
		}
		
		/**
		 * The row height is the taller of the two texts, or 0 if neither exists.
		 */
		public float getHeight() {
			float height = 0;
			if(mTitle != null && height < mTitle.getHeight()) {
				height = mTitle.getHeight();
			}
			
			if(mDescription != null && height < mDescription.getHeight()) {
				height = mDescription.getHeight();
			}
			
			return height;
		}
	}
}
