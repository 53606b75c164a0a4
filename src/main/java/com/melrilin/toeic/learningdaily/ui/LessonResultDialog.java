/*
 * Builds the lesson result dialog from a lesson's info and the user's result. It records a
 * possible new high score, composes a completed or failed message, fills in the target, high and
 * user scores, lights one star image per earned star and wires the buttons. Each of the four
 * buttons reports to the caller's OnClickListener with one of the BTN_ constants, which
 * viewToBtnId maps from the clicked view's id. Tapping the detail text opens the score detail
 * screen instead.
 */
package com.melrilin.toeic.learningdaily.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrilin.toeic.learningdaily.BaseActivity;
import com.melrilin.toeic.learningdaily.R;
import com.melrilin.toeic.learningdaily.data.LessonInfo;
import com.melrilin.toeic.learningdaily.data.LessonResult;

public class LessonResultDialog extends Dialog {
	
	/**
	 * Button ids 1 to 4, reported to OnClickListener for review, retest, done and share.
	 */
	public static final int BTN_REVIEW_ID = 1;
	
	public static final int BTN_RETEST_ID = 2;
	
	public static final int BTN_DONE_ID = 3;
	
	public static final int BTN_SHARE_ID = 4;
		
	@SuppressLint("InflateParams")
	public static class Builder {
		Context context;
		
		public Builder(Context context) {
			this.context = context;
		}
			
		public LessonResultDialog create(final LessonInfo info, final LessonResult userResult, boolean isTimeOut, final OnClickListener listener){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final LessonResultDialog dialog = new LessonResultDialog(context, R.style.CustomDialog);
			
			// save highscore
			float _userScore = userResult.getScore();
			// The high score is updated before the views are filled, so when this result is a new
			// best the high-score text below already shows it.
			boolean bNewHighScore = info.updateHighScore(context, _userScore);
			 
			View layout = inflater.inflate(R.layout.dialog_lesson_result, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			String message = "";
			TextView textViewMessage = (TextView) layout.findViewById(R.id.idDialogLessonMessage);
			String strTotalScore = userResult.getTotalScoreStr();
			
			// set dialog status: success/failed and message
			// is timeout
			if (isTimeOut) {
				message += context.getString(R.string.unit_timeout);
			}
			
			int _userStar = info.getUserStar(_userScore); 
			
			// is completed
			if (_userStar > 0) {
				message += context.getResources().getString(R.string.unit_completed);
				textViewMessage.setTextColor(Color.BLUE);
			}
			// or failed
			else {
				message += context.getResources().getString(R.string.unit_failed);
				textViewMessage.setTextColor(Color.RED);
			}
			
			message = String.format(message, info.getName());
			textViewMessage.setText(message);
			
			// set dialog target score of the lesson
			TextView textViewTargetScore = (TextView) layout.findViewById(R.id.idDialogLessonTargetScore);
			textViewTargetScore.setText(info.getTargetScoreStr() + "/" + userResult.getTotalScoreStr());
			
			// set dialog current high score
			TextView textViewHighScore = (TextView) layout.findViewById(R.id.idDialogLessonHighScore);
			textViewHighScore.setText(info.getHighScoreStr() + "/"+ strTotalScore);
			
			// is highscore new?
			ImageView imageViewHighScore = (ImageView) layout.findViewById(R.id.idDialogHighscoreNew);
			if (!bNewHighScore) {
				imageViewHighScore.setVisibility(View.GONE);
			}
			
			// set dialog score of current user
			TextView textViewScore = (TextView) layout.findViewById(R.id.idDialogLessonScore);
			textViewScore.setText(userResult.getScoreStr() + "/"+ strTotalScore);
			
			// set user rate star
			for (int i = 0; i < _userStar; i++) {
				String resIDString  = "idDialogLessonStar0" + (i + 1);
				int resID = context.getResources().getIdentifier(resIDString, "id", context.getPackageName());
				ImageView imageViewStar = (ImageView) layout.findViewById(resID);
				if (imageViewStar != null) {
					imageViewStar.setImageResource(R.drawable.icon_star);
				}
			}
			
			// event viewing score detail
			TextView detailTextView = (TextView) layout.findViewById(R.id.idDialogLessonViewDetail);
			detailTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseActivity.startScoreDetailActivity(context, info, userResult);
				}
			});
			
			// review dialog button
			final int[] resIdButtons = {
					R.id.idDialogLessonReview, 
					R.id.idDialogLessonRetest, 
					R.id.idDialogLessonDone,
					R.id.idDialogLessonShare};
			
			for (int i = 0; i < resIdButtons.length; i++) {
				Button btnEvent = (Button) layout.findViewById(resIdButtons[i]);
				if (btnEvent != null) {
					btnEvent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The clicked view's id, not the loop index, selects which BTN_
							// constant the listener receives.
							listener.onClick(dialog, viewToBtnId(v));
						}
					});
				}
			}
			
			// Sharing is offered only for a completed result, meaning at least one star.
			if (_userStar <= 0) {
				Button btnEvent = (Button) layout.findViewById(R.id.idDialogLessonShare);
				btnEvent.setVisibility(View.GONE);
			} 
			
			dialog.setContentView(layout);
			
			return dialog;
		}
			
		/**
		 * Any view outside the four buttons maps to 0, since no case matches.
		 */
		final int viewToBtnId(View v) {
			int retBtnId = 0;
			switch(v.getId()) {
				case R.id.idDialogLessonReview:
					retBtnId = BTN_REVIEW_ID;
					break;
				case R.id.idDialogLessonRetest:
					retBtnId = BTN_RETEST_ID;
					break;	
				case R.id.idDialogLessonDone:
					retBtnId = BTN_DONE_ID;
					break;
				case R.id.idDialogLessonShare:
					retBtnId = BTN_SHARE_ID;
					break;
			}
			return retBtnId;
		}
	}
	
	public LessonResultDialog(Context context) {
		super(context);
	}
	
	public LessonResultDialog(Context context, int theme){
		super(context, theme);
	}
	
	
	public static interface OnClickListener {
		public void onClick(LessonResultDialog dialog, int btnId);
	}
}
