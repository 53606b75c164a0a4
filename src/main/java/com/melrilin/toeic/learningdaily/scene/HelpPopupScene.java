/*
 * Shows a four-page help popup, one title and description pair per page. The player steps through
 * the pages with a Next button and closes the popup with a Finish button on the last page. The
 * constructor loads the page string ids and calls updateInfo, and each Next click calls it again
 * after moving the index.
 */
package com.melrilin.toeic.learningdaily.scene;

import com.melrilin.toeic.learningdaily.MainActivity;
import com.melrilin.toeic.learningdaily.R;
import com.melrilin.toeic.learningdaily.draw.manager.ResourceManager;
import com.melrilin.toeic.learningdaily.draw.objects.BaseBtn;

public class HelpPopupScene extends PopupScene implements BaseBtn.OnClickListener{
	
	private int[] mTitleIds;
	private int[] mDescriptionIds;
	private int mCurrentIndex;

	public HelpPopupScene(MainActivity act) {
		super(act, null, null);
		mDescriptionFontsize = 22;
		mCurrentIndex = 0;
		// Both arrays are indexed by mCurrentIndex, so they must stay the same length.
		mTitleIds = new int[] {R.string.help_title_01, R.string.help_title_02, R.string.help_title_03, R.string.help_title_04};
		mDescriptionIds = new int[] {R.string.help_description_01, R.string.help_description_02, R.string.help_description_03, R.string.help_description_04};
		
		updateInfo();
	}
	
	protected void updateInfo() {
		String title = mMainActivity.getString(mTitleIds[mCurrentIndex]);
		String description = mMainActivity.getString(mDescriptionIds[mCurrentIndex]);
		setTitle(title);
		setDescription(description);
		
		// The old buttons are removed and disposed before one new button is added, so a page never
		// shows both.
		removeAllBtns();
		
		if(mCurrentIndex >= mTitleIds.length - 1) {
			final BaseBtn btn = getFinishBtn();
			addButton(btn);
			btn.enableClick(this, this);
		} else {
			final BaseBtn btn = getNextBtn();
			addButton(btn);
			btn.enableClick(this, this);
		}
	}
	
	protected void removeAllBtns() {
		BaseBtn btn = removeButton(BTN_NEXT_ID);
		if(btn != null) {
			btn.dispose();
		}
		
		btn = removeButton(BTN_FINISH_ID);
		if(btn != null) {
			btn.dispose();
		}
	}

	@Override
	public void onClick(BaseBtn btn, int id) {
		if(id == BTN_FINISH_ID) {
			mMainActivity.backScene();
		} else 
		if(id == BTN_NEXT_ID) {
			// The clamp keeps the index on the last page if Next were clicked there, so the arrays
			// are never read out of range.
			mCurrentIndex++;
			if(mCurrentIndex >= mTitleIds.length) {
				mCurrentIndex = mTitleIds.length - 1;
			}
			
			updateInfo();
		}
	}
	
	private BaseBtn getNextBtn() {
		ResourceManager res = mMainActivity.getResourceManager();

		return new BaseBtn(BTN_NEXT_ID, 0, 0, res.getNextBtnTextureRegion(), res.getVertexBufferObjectManager());
	}

	private BaseBtn getFinishBtn() {
		ResourceManager res = mMainActivity.getResourceManager();
		return new BaseBtn(BTN_FINISH_ID, 0, 0, res.getFinishBtnTextureRegion(), res.getVertexBufferObjectManager());
	}


}
