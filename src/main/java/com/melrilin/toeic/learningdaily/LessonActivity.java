/*
 * Runs one lesson screen. It loads the current lesson's content, renders it as HTML in a WebView
 * either as grammar pages or as a test, and takes the page's actions back through a JavaScript
 * bridge registered as "mLesson". Startup either downloads missing lesson data first or goes
 * straight to updateLessonHTML, which fixes the view type and starts a render task; when the page
 * is loaded the task updates the test clock. Bridge calls change userTestInfo, typeView and the
 * stored answers, then re-render; submitting or timing out computes a LessonResult and shows a
 * result dialog that leads to review, retest or leaving. userTestInfo is the state shared between
 * the bridge thread and the render worker, and its monitor guards their access.
 */
package com.melrilin.toeic.learningdaily;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.HTTPDownloader;
import com.melrilin.lib.applib.LogUtils;
import com.melrilin.lib.applib.NetworkUtils;
import com.melrilin.toeic.learningdaily.base.AppSetting;
import com.melrilin.toeic.learningdaily.base.ClockManager;
import com.melrilin.toeic.learningdaily.base.LessonUtils;
import com.melrilin.toeic.learningdaily.data.GrammarItem;
import com.melrilin.toeic.learningdaily.data.LessonContent;
import com.melrilin.toeic.learningdaily.data.LessonInfo;
import com.melrilin.toeic.learningdaily.data.LessonResult;
import com.melrilin.toeic.learningdaily.data.PracticePartInfo;
import com.melrilin.toeic.learningdaily.data.UserTestInfo;
import com.melrilin.toeic.learningdaily.ui.LessonResultDialog;
import com.melrilin.ui.custom_ui.GUIUtils;
import com.melrilin.ui.popupmenu.ActionItem;
import com.melrilin.ui.popupmenu.QuickAction;

import java.io.File;
import java.util.ArrayList;

/**
 * The caller gets the level, unit number and high-score-changed flag back through finish(), which
 * every way out of this screen goes through.
 */
public class LessonActivity extends BaseActivity {
	protected LessonInfo mLessonInfo;
	/**
	 * Null when dataManager has no content for the lesson; updateLessonHTML, onFinish, onTimeout
	 * and the answer handlers then do nothing.
	 */
	protected LessonContent mLessonContent;
	/**
	 * Set by onFinish or onTimeout and cleared by onLessonRetest; the result dialog and the share
	 * text read it.
	 */
	private LessonResult mLessonResult;

	/**
	 * Holds the view mode, current part, completion, timeout and tip flags for the rendered page,
	 * and also serves as the lock between the bridge and the render task.
	 */
	private UserTestInfo userTestInfo;
	private WebView webView;
	/**
	 * Created lazily by updateClock only for a timed test still in progress, and closed whenever
	 * the test view is left or restarted.
	 */
	private ClockManager mClockManager = null;
	private ClockManager.ClockManagerListener mClockListener = null;
	private Button mBtnClock = null;

	private int typeView = LessonUtils.TYPE_VIEW_AUTO; // 0: not decided yet, 1: grammar, 2: test

	/**
	 * Key of the sound currently loaded in mMediaPlayer, built as level_unitNo_filename; a
	 * different key makes playSound build a new player.
	 */
	private String mOldSoundFile = null;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Handler and runnable that stop playback when a clip's end time is reached.
	 */
	private Handler mMediaHander = null;
	private Runnable mMediaRunnable = null;
	/**
	 * Scratch file that each newly loaded sound is extracted into before the player opens it;
	 * deleted in onDestroy.
	 */
	private File mSoundTempFile = null;

	///////////////////////////////////////////////////////////////////////////
	// Activity Events

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson);

		mLessonInfo = appInfo.getCurrentLessonInfo();
		// Cleared on entry, so finish() reports whatever value the flag holds by the time the
		// screen closes.
		mLessonInfo.setHighScoreChanged(false);
		int level = mLessonInfo.getLevel();

		mLessonContent = dataManager.getLessonContent(mLessonInfo);
		if (mLessonContent != null) {
			mLessonContent.setName(mLessonInfo.getName());
			mLessonContent.swapOptions();
		}
		userTestInfo = new UserTestInfo();
		// Sets the image and sound base links for this level before any HTML is rendered.
		LessonUtils.updateBaseLink(dataManager.getImageBaseLink(level),
				dataManager.getSoundBaseLink(level));

		userTestInfo.setModeView(AppSetting.getLessonViewMode(this));
		// Reset to AUTO so the first updateLessonHTML call picks grammar or test from the content.
		typeView = LessonUtils.TYPE_VIEW_AUTO;

		// WebView
		webView = (WebView) findViewById(R.id.idWebviewLesson);
		// JavaScript must be enabled for the page to reach the bridge object added below.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		LessonJavascriptInterface jsInterface = new LessonJavascriptInterface();
		webView.addJavascriptInterface(jsInterface, "mLesson");

		String[] levelNames = getResources().getStringArray(
				R.array.level_names);
		// The level value indexes the level_names resource array, so it must lie within that
		// array.
		String title = levelNames[mLessonInfo.getLevel()] + ": "
				+ mLessonInfo.getTitle();
		TextView viewTitle = (TextView) findViewById(R.id.idTextViewHeader);
		viewTitle.setText(title);

		Button btnBack = (Button) findViewById(R.id.idButtonBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBtnBack();
			}
		});

		Button btnTestViewMode = (Button) findViewById(R.id.idButtonTestViewMode);
		btnTestViewMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTestViewModeMenu(v);
			}
		});

		// The temp file goes in the app cache directory; if that fails, a plain relative File is
		// used so the field is never null afterwards.
		try {
			mSoundTempFile = File.createTempFile("toeic_learner_temp",
					"mp3", getCacheDir());
		} catch (Exception e) {
			mSoundTempFile = new File("toeic_learner_temp.mp3");
			LogUtils.logError("Unable to create sound temp file", e);
		}
		mSoundTempFile.deleteOnExit();

		// The clock reports expiry through this listener, which routes it to onTimeout.
		mClockListener = new ClockManager.ClockManagerListener() {
            @Override
            public void onTimeout() {
            	LessonActivity.this.onTimeout();
            }
        };
		mBtnClock = (Button) findViewById(R.id.btnClock);
		if (mBtnClock != null) {
			// Hidden at start; updateClock hides it again whenever no timed test is shown.
			mBtnClock.setVisibility(View.GONE);
		}

		initAdsBanner((LinearLayout) findViewById(R.id.idMainLayout));
		showInterstitialAds();

		// Without downloaded data, the download task runs first and renders afterwards, whether
		// the download succeeds or the user declines a retry.
		if (!mLessonInfo.hasDownloadData(this)) {
			downloadLessonData();
		} else {
			updateLessonHTML();
		}
	}

	@Override
	public void onBackPressed() {
		onBtnBack();
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra(COM_LESSON_LEVEL, mLessonInfo.getLevel());
		intent.putExtra(COM_LESSON_UNIT, mLessonInfo.getNo());
		intent.putExtra(COM_LESSON_HIGHSCORE_CHANGED, mLessonInfo.isHighScoreChanged());
		setResult(RESULT_OK, intent);
		super.finish();
	}

	/**
	 * mSoundTempFile is always set by onCreate, so the delete call below does not need a null
	 * check.
	 */
	@Override
	protected void onDestroy() {
		// Releases the player, disposes the lesson content and deletes the sound temp file, all
		// owned by this activity.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		if (mLessonContent != null) {
			mLessonContent.dispose();
			mLessonContent = null;
		}
		mSoundTempFile.delete();

		super.onDestroy();
	}

	@Override
	protected void onSettingChanged() {
		// Reserved
	}

	///////////////////////////////////////////////////////////////////////////
	// User Events

	protected void openTestViewModeMenu(View v) {
		if (mQuickAction != null && mQuickAction.isShow()) {
			mQuickAction.dismiss();
			mQuickAction = null;
			return;
		}

		mQuickAction = new QuickAction(this, QuickAction.VERTICAL);

		Drawable iconSelectData = getResources().getDrawable(
				R.drawable.ic_popupmenu_select);
		Drawable iconNoSelectData = getResources().getDrawable(
				R.drawable.ic_popupmenu_noselect);

		int viewMode = AppSetting.getLessonViewMode(this);

		// View mode 0: all parts, 1: one part at a time
		ActionItem itemShowAllPart = new ActionItem(
				LessonUtils.VIEW_ALL,
				getString(R.string.popupmenu_viewmode_all_part),
				(viewMode != LessonUtils.VIEW_PART ? iconSelectData
						: iconNoSelectData));
		mQuickAction.addActionItem(itemShowAllPart);

		ActionItem itemShowOncePart = new ActionItem(
				LessonUtils.VIEW_PART,
				getString(R.string.popupmenu_viewmode_once_part),
				(viewMode == LessonUtils.VIEW_PART ? iconSelectData
						: iconNoSelectData));
		mQuickAction.addActionItem(itemShowOncePart);

		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						userTestInfo.setModeView(actionId);
						AppSetting.saveLessonViewMode(LessonActivity.this,
								actionId);
						updateLessonHTML();
					}
				});
		mQuickAction.show(v);
	}

	/**
	 * Back works in steps. An unfinished test asks for confirmation. A test with grammar pages
	 * returns to the grammar view. Anything else closes the screen. Cancelling the confirmation
	 * leaves the view, the answers and the running clock unchanged.
	 */
	private void onBtnBack() {
		if (mQuickAction != null) {
			mQuickAction.dismiss();
			mQuickAction = null;
		}
		// The clock is closed only when the test view is left (on confirm, or in the branches
		// below), so a new one is created if the test view is shown again; Cancel keeps it counting.
		if (mClockManager != null && (typeView != LessonUtils.TYPE_VIEW_TEST || userTestInfo.isTestCompleted())) {
			mClockManager.close();
			mClockManager = null;
		}

		if (typeView == LessonUtils.TYPE_VIEW_TEST && !userTestInfo.isTestCompleted()) {
			GUIUtils.showConfirmDialog(this,
					R.string.practice_testing_not_completed_for_back_title,
					R.string.practice_testing_not_completed_for_back_message,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mClockManager != null) {
								mClockManager.close();
								mClockManager = null;
							}
							// On confirmation the screen returns to grammar when the lesson has
							// grammar items, first downloading image or sound readers that are
							// still missing if a network is available; a lesson without grammar
							// closes instead.
							ArrayList<GrammarItem> grammarItems = mLessonContent.getGrammarItems();
							if (typeView == LessonUtils.TYPE_VIEW_TEST
									&& grammarItems != null
									&& grammarItems.size() > 0) {
								typeView = LessonUtils.TYPE_VIEW_GRAMMAR;
								if (NetworkUtils
										.hasNetworkConnection(LessonActivity.this)
										&& (mLessonContent.getImageReader() == null || mLessonContent
												.getSoundReader() == null)) {
									downloadLessonData();
								} else {
									updateLessonHTML();
								}
							} else {
								finish();
							}
						}
					});
			return;
		} else if (typeView == LessonUtils.TYPE_VIEW_TEST
				&& mLessonContent.getGrammarItems() != null
				&& mLessonContent.getGrammarItems().size() > 0) {
			typeView = LessonUtils.TYPE_VIEW_GRAMMAR;
			updateLessonHTML();
		} else {
			finish();
		}
	}

	/**
	 * Stops any sound, refreshes the readers and then renders asynchronously, so the WebView shows
	 * the new page only after the render task completes. Example: when the grammar list is null or
	 * empty, AUTO becomes TEST and the test is shown at once.
	 */
	private void updateLessonHTML() {
		soundStop();
		if (webView == null || mLessonContent == null)
			return;

		if (mLessonContent != null) {
			mLessonContent.updateReader(LessonActivity.this,
					mLessonInfo);
		}
		if (typeView == LessonUtils.TYPE_VIEW_AUTO) {
			ArrayList<GrammarItem> grammarItems = mLessonContent.getGrammarItems();
			if (grammarItems != null
					&& grammarItems.size() > 0) {
				typeView = LessonUtils.TYPE_VIEW_GRAMMAR;
			} else {
				typeView = LessonUtils.TYPE_VIEW_TEST;
			}
		}

		RenderLessonDataTask task = new RenderLessonDataTask();
		task.execute();
	}

	/**
	 * Runs after every render. For a test with a positive time limit that is still open, the clock
	 * is created once and kept across re-renders so it keeps counting. A completed test pauses it.
	 * In every other case it is hidden and closed. Example: getTime() of 0 never shows a clock,
	 * even in the test view.
	 */
	private void updateClock() {
		if (mLessonInfo == null)
			return;
		int timeTest = mLessonInfo.getTime();
		if (timeTest > 0
				&& typeView == LessonUtils.TYPE_VIEW_TEST) {
			if (userTestInfo.isTestCompleted()) {
				if (mClockManager != null) {
					mClockManager.pause();
				}
			} else {
				if (mClockManager == null) {
					mClockManager = new ClockManager(mBtnClock, timeTest, mClockListener);
				}
			}
		} else {
			if (mBtnClock != null) {
				mBtnClock.setVisibility(View.GONE);
			}
			if (mClockManager != null) {
				mClockManager.close();
				mClockManager = null;
			}
		}
	}

	private void downloadLessonData() {
		DownloadLessonDataTask task = new DownloadLessonDataTask();
		task.execute();
	}

	/**
	 * partIdx must index an existing practice part of the content; nothing is recorded when the
	 * content is missing.
	 */
	private void onUserSelect(int partIdx, int questionIdx, int optionIdx) {
		if (mLessonContent != null) {
			PracticePartInfo practicePart = mLessonContent
					.getPracticePart(partIdx);
			practicePart.updateUserAnswerOnlyOnce(questionIdx, optionIdx);
		}
	}

	/**
	 * Sets the checked state of one option, unlike onUserSelect, which passes only the chosen
	 * option index.
	 */
	private void onUserCheck(int partIdx, int questionIdx, int optionIdx,
			boolean checked) {
		if (mLessonContent != null) {
			PracticePartInfo practicePart = mLessonContent
					.getPracticePart(partIdx);
			practicePart.updateUserAnswer(questionIdx, optionIdx, checked);
		}
	}

	/**
	 * Marks the test completed before computing the result, so later renders pause the clock and
	 * Back no longer asks for confirmation. The score is computed from the answers stored in
	 * mLessonContent.
	 */
	private void onFinish() {
		soundStop();
		if (mLessonContent == null
				|| userTestInfo == null
				|| mLessonContent.getPracticeInfos() == null) {
			return;
		}

		userTestInfo.setTestCompleted(true);
		mLessonResult = LessonResult
				.getResult(mLessonContent);

		showUnitResult();
		showInterstitialAdsInThread();
	}

	/**
	 * Reached from the clock listener. It follows the same path as onFinish, but
	 * userTestInfo.timeout() is used instead, and the dialog receives the timeout flag through
	 * isTimeout().
	 */
	private void onTimeout() {
		soundStop();
		if (mLessonContent == null
				|| userTestInfo == null
				|| mLessonContent.getPracticeInfos() == null) {
			return;
		}

		userTestInfo.timeout();
		mLessonResult = LessonResult
				.getResult(mLessonContent);

		showUnitResult();
		showInterstitialAdsInThread();
	}

	/**
	 * Tips for a unit cost one tip point the first time. Once the used-tip flag is saved for this
	 * level and unit, later reviews show tips without asking. Declining the offer still
	 * re-renders, without tips.
	 */
	private void onLessonReview() {
		boolean isUsedTip = AppSetting
				.isUsedTipUserLesson(this,
						mLessonInfo.getLevel(),
						mLessonInfo.getNo());
		if (isUsedTip) {
			userTestInfo.setShowTip(true);
			updateLessonHTML();
		} else {
			String message = String.format(
					getString(R.string.tip_point_using_message),
					AppSetting.getTipPoint(this));
			GUIUtils.showConfirmDialog(this,
					getString(R.string.tip_point_using_title), message,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int tipPoint = AppSetting.getTipPoint(LessonActivity.this);
							// Example: with 3 points, confirming saves 2 and the used flag, then
							// shows tips. With 0 points, a second dialog appears instead, and
							// confirming it opens the about screen.
							if (tipPoint > 0) {
								tipPoint--;
								AppSetting.setUsedTipLesson(
										LessonActivity.this,
										mLessonInfo.getLevel(),
										mLessonInfo.getNo(),
										true);
								AppSetting.setTipPoint(LessonActivity.this,
										tipPoint);
								userTestInfo.setShowTip(true);
								updateLessonHTML();
							} else {
								GUIUtils.showConfirmDialog(LessonActivity.this,
										R.string.tip_point_outof_title,
										R.string.tip_point_outof_message,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												startAboutActivity(LessonActivity.this, true);
											}
										}
								);
							}
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateLessonHTML();
						}
					});
		}
	}

	/**
	 * Clears the answers, the result and the clock, so the next render creates a fresh clock with
	 * the full time limit; typeView stays on the test.
	 */
	private void onLessonRetest() {
		userTestInfo.reset();
		mLessonResult = null;
		if (mClockManager != null) {
			mClockManager.close();
			mClockManager = null;
		}
		updateLessonHTML();
	}

	private void onLessonDone() {
		// Posted to the UI thread because this path can start from a bridge call.
		runOnUiThread(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	/**
	 * The clock stays paused while the dialog is up. The dialog cannot be cancelled, so one of its
	 * buttons must be used, and Share leaves it open.
	 */
	protected void showUnitResult() {
		if (mClockManager != null) {
			mClockManager.pause();
		}

		LessonResultDialog.Builder builder = new LessonResultDialog.Builder(this);
		LessonResultDialog dialog = builder.create(mLessonInfo, mLessonResult, userTestInfo.isTimeout(),
				new LessonResultDialog.OnClickListener() {

			@Override
			public void onClick(LessonResultDialog dlg, int btnId) {
				// 1: review, 2: test again, 3: done, 4: share
				switch (btnId) {
				case LessonResultDialog.BTN_REVIEW_ID:
					dlg.dismiss();
					onLessonReview();
					break;
				case LessonResultDialog.BTN_RETEST_ID:
					dlg.dismiss();
					onLessonRetest();
					break;
				case LessonResultDialog.BTN_DONE_ID:
					dlg.dismiss();
					onLessonDone();
					break;
				case LessonResultDialog.BTN_SHARE_ID:
					String description = getLessonFBDescription();
					shareFB(description);
					break;
				}
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Page script calls these methods by name on "mLesson". WebView invokes them on its own
	 * background thread, which is why changes to the view type and current part are made under the
	 * userTestInfo lock.
	 */
	private class LessonJavascriptInterface {
		@JavascriptInterface
		public void testGrammar() {
			// Switching to the test and resetting the answers happen together under the lock, so a
			// render already running never sees only half of the change.
			synchronized (userTestInfo) {
				typeView = LessonUtils.TYPE_VIEW_TEST;
				userTestInfo.reset();
			}
			if (NetworkUtils.hasNetworkConnection(LessonActivity.this)
					&& (mLessonContent.getImageReader() == null || mLessonContent
							.getSoundReader() == null)) {
				downloadLessonData();
			} else {
				updateLessonHTML();
				showInterstitialAdsInThread();
			}
		}

		@JavascriptInterface
		public void userSelect(int partIdx, int questionIdx, String optionValue) {
			try {
				int optionIdx = Integer.parseInt(optionValue);
				if (optionIdx >= 0) {
					onUserSelect(partIdx, questionIdx, optionIdx);
				}
			} catch (Exception e) {
			}
		}

		@JavascriptInterface
		public void userCheck(int partIdx, int questionIdx, int optionIdx,
				boolean checked) {
			onUserCheck(partIdx, questionIdx, optionIdx, checked);
		}

		/**
		 * Submits the test rather than closing the screen; an already completed test only shows a
		 * toast.
		 */
		@JavascriptInterface
		public void finish() {
			if (userTestInfo.isTestCompleted()) {
				Toast.makeText(LessonActivity.this,
						getString(R.string.practice_testing_completed),
						Toast.LENGTH_LONG).show();
			} else {
				GUIUtils.showConfirmDialog(
						LessonActivity.this,
						R.string.practice_testing_submit_title,
						R.string.practice_testing_submit_message,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								onFinish();
							}
						});
			}
		}

		@JavascriptInterface
		public void reset() {
			GUIUtils.showConfirmDialog(LessonActivity.this,
					R.string.practice_testing_reset_title,
					R.string.practice_testing_reset_message,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onReset();
						}
					});
		}

		@JavascriptInterface
		public void showResult() {
			showUnitResult();
		}

		@JavascriptInterface
		public void userPlaySound(String filename, int start, int end) {
			playSound(filename, start, end);
		}

		@JavascriptInterface
		public void userPauseSound(int partIdx) {
		}

		@JavascriptInterface
		public void userStopSound() {
			soundStop();
		}

		@JavascriptInterface
		public void backPractice() {
			// Clamped at the first part: from part 0 the page stays at 0 but is still re-rendered.
			int currPart = userTestInfo.getCurrentPart();
			if (currPart > 0) {
				currPart--;
			}
			synchronized (userTestInfo) {
				userTestInfo.setCurrentPart(currPart);
			}
			updateLessonHTML();
			showInterstitialAdsCounterInThread();
		}

		@JavascriptInterface
		public void nextPractice() {
			int currPart = userTestInfo.getCurrentPart();
			// The upper bound depends on the view: practice parts in the test, grammar items in
			// the grammar view. Example: with 3 parts, part 2 stays at 2.
			if (typeView == LessonUtils.TYPE_VIEW_TEST) {
				if (currPart < mLessonContent.getPracticeNum() - 1) {
					currPart++;
				}
			} else if (typeView == LessonUtils.TYPE_VIEW_GRAMMAR) {
				if (currPart < mLessonContent.getGrammarNum() - 1) {
					currPart++;
				}
			}
			synchronized (userTestInfo) {
				userTestInfo.setCurrentPart(currPart);
			}
			updateLessonHTML();
			showInterstitialAdsCounterInThread();
		}
	}

	/**
	 * Keeps typeView and leaves the clock running; only the answers are cleared before
	 * re-rendering.
	 */
	private void onReset() {
		userTestInfo.reset();
		updateLessonHTML();
		showInterstitialAdsInThread();
	}

	/**
	 * start and end are in seconds. A player is reused while the same file key is requested;
	 * otherwise it is released and rebuilt from the sound extracted into the temp file. Example:
	 * start 5 and end 12 seeks to 5000 ms and posts a stop 7000 ms later. A negative start becomes
	 * 0, and an end of 0 or less plays to the end of the file.
	 */
	protected void playSound(String filename, int start, int end) {
		soundStop();
		try {
			String newFileName = mLessonInfo.getLevel() + "_"
					+ mLessonInfo.getNoStr() + "_" + filename;
			if (mMediaPlayer != null && (mOldSoundFile != null)
					&& !mOldSoundFile.equalsIgnoreCase(newFileName)) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}

			if (mMediaPlayer == null) {
				File soundFile = LessonUtils.getSoundData(
						mLessonContent.getSoundReader(), filename,
						mSoundTempFile);
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(soundFile.getAbsolutePath());

				mOldSoundFile = newFileName;
			}

			// Prepare and play
			mMediaPlayer.prepare();

			start = (start < 0) ? 0 : start;
			mMediaPlayer.seekTo(start * 1000);
			if (end > 0) {
				if (mMediaRunnable == null) {
					mMediaRunnable = new Runnable() {
						@Override
						public void run() {
							if (mMediaPlayer != null) {
								mMediaPlayer.stop();
							}
						}
					};
				}
				if (mMediaHander == null) {
					mMediaHander = new Handler();
				}
				mMediaHander.postDelayed(mMediaRunnable,
						(end - start) * 1000);
			}
			mMediaPlayer.start();
		} catch (Exception e) {
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayer = null;

			GUIUtils.showToast(this, R.string.lesson_playsound_error);
		}
	}

	protected void soundStop() {
		// The pending timed stop is cancelled together with playback, so it cannot hit a later
		// sound. A sound played to its end is stopped too, so that it can be prepared again.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			if (mMediaHander != null) {
				mMediaHander.removeCallbacks(mMediaRunnable);
			}
		}
	}

	/**
	 * A unit of type 4 uses its name alone, and other units use "title (name)". The level is shown
	 * as "name (description)" from two resource arrays indexed by level, and the score comes from
	 * mLessonResult.
	 */
	protected String getLessonFBDescription() {
		String format = getString(R.string.facebook_share_lesson_description);

		String unitTitle = "";
		if (mLessonInfo.getType() == 4) {
			unitTitle = mLessonInfo.getName();
		} else {
			unitTitle = mLessonInfo.getTitle() + " (" + mLessonInfo.getName() + ")";
		}

		String[] levelNames = getResources().getStringArray(
				R.array.level_names);
		String[] levelDescs = getResources().getStringArray(
				R.array.level_descs);
		String levelTitle = levelNames[mLessonInfo.getLevel()] + " ("
				+ levelDescs[mLessonInfo.getLevel()] + ")";

		String ret = String.format(format,
				unitTitle, levelTitle, mLessonResult.getScoreStr());
		return ret;
	}

	///////////////////////////////////////////////////////////////////////////
	// Inner Classes

	private class DownloadLessonDataTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog mWaitingDialog = null;

		private HTTPDownloader.HTTPDownloaderListener mListener;
		private String mBaseMessage = null;
		/**
		 * mFileCount counts started files and is shown as the current file number. mFileSize is
		 * the current file's size. mOldDownloadSize is the progress value last shown.
		 */
		private int mFileCount = 0;
		private long mFileSize = 0;
		private long mOldDownloadSize = 0;
		private String mDownloadedInfo = null;

		public DownloadLessonDataTask() {
		}

		@Override
		protected void onPreExecute() {
			mBaseMessage = getString(R.string.lesson_loading_data);
			mDownloadedInfo = getString(R.string.lesson_download_data_info);
			mListener = new HTTPDownloader.HTTPDownloaderListener() {
				@Override
				public void onDownloading(long downloadedSize) {
					updateMessage(downloadedSize);
				}

				@Override
				public void onDownloadStarted(long fileSize) {
					// Each new file resets the progress baseline, so its first chunks are measured
					// from zero.
					mFileCount++;
					mFileSize = fileSize;
					mOldDownloadSize = 0;
				}

				@Override
				public void onDownloadCompleted(int status) {
					// Reserved
				}
			};

			mWaitingDialog = GUIUtils.showWaitingDialog(LessonActivity.this,
					mBaseMessage);
			mWaitingDialog.setCancelable(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return LessonUtils.downloadLessonData(LessonActivity.this,
					mLessonInfo, mLessonContent, mListener);
		}

		@Override
		protected void onPostExecute(Boolean isSucessed) {
			if (mWaitingDialog != null) {
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
			}

			if (isSucessed) {
				updateLessonHTML();
				showInterstitialAds();
			} else {
				String title = getString(R.string.practice_testing_redownload_data_title);
				String message = getString(R.string.practice_testing_redownload_data_message);
				GUIUtils.showConfirmDialog(LessonActivity.this, title, message,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								downloadLessonData();
							}
						},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								updateLessonHTML();
								showInterstitialAds();
							}
						});
			}
		}

		/**
		 * May be called off the UI thread, so the dialog text is updated through runOnUiThread.
		 * Updates are throttled to every 20140 downloaded bytes. Example: after 0, a value of
		 * 15000 shows nothing, 25000 updates the text and becomes the baseline, and the next
		 * update needs at least 45140.
		 */
		private void updateMessage(final long downloadedSize) {
			if (mWaitingDialog == null)
				return;

			if (mOldDownloadSize + 20140 <= downloadedSize) {
				mOldDownloadSize = downloadedSize;

				runOnUiThread(new Runnable() {
					public void run() {
						String message = String.format(mDownloadedInfo,
								mFileCount,
								AppUtils.getSizeDisplay(downloadedSize),
								AppUtils.getSizeDisplay(mFileSize));
						message = mBaseMessage + "\n" + message;
						mWaitingDialog.setMessage(message);
					}
				});
			}
		}
	}

	/**
	 * Builds the page HTML on a worker thread behind a waiting dialog, then loads it into the
	 * WebView on the UI thread.
	 */
	private class RenderLessonDataTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog mWaitingDialog = null;

		public RenderLessonDataTask() {
		}

		@Override
		protected void onPreExecute() {
			String message = getString(R.string.lesson_render_data);
			mWaitingDialog = GUIUtils.showWaitingDialog(LessonActivity.this,
					message);
			mWaitingDialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(Void... params) {
			String html;
			// The page's bridge changes the part and view on its own thread; it waits for a
			// render under way, so one page never mixes two states.
			synchronized (userTestInfo) {
				if (typeView == LessonUtils.TYPE_VIEW_GRAMMAR) {
					html = LessonUtils.getGrammarHTML(LessonActivity.this, mLessonInfo,
							mLessonContent, userTestInfo);
				} else {
					html = LessonUtils.getTestHTML(LessonActivity.this, mLessonInfo,
							mLessonContent, userTestInfo);
				}
			}
			return html;
		}

		@Override
		protected void onPostExecute(String dataHTML) {
			webView.loadDataWithBaseURL(null, dataHTML, "text/html", "UTF-8",
					null);
			// The clock is updated only after the new page is handed to the WebView, so it follows
			// the view type that was just rendered.
			updateClock();
			if (mWaitingDialog != null) {
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
			}
			showInterstitialAdsInThread();
		}
	}
}
