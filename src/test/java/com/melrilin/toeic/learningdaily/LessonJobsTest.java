package com.melrilin.toeic.learningdaily;

import static com.melrilin.toeic.learningdaily.AppTestSupport.count;
import static com.melrilin.toeic.learningdaily.AppTestSupport.getField;
import static com.melrilin.toeic.learningdaily.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrilin.lib.security.StringEncryption;
import com.melrilin.toeic.learningdaily.base.AppSetting;
import com.melrilin.toeic.learningdaily.base.LessonUtils;
import com.melrilin.toeic.learningdaily.data.DataEngineDB;
import com.melrilin.toeic.learningdaily.draw.objects.BaseBtn;
import com.melrilin.toeic.learningdaily.ui.LessonResultDialog;
import com.melrilin.ui.custom_ui.CustomConfirmDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/**
 * The lesson screen's jobs, run as its users run them: the menu, a level's grid, the lesson popup's
 * Learn (10) or Test (11) button, then the page's script bridge (mLesson) and the dialogs it opens.
 * Each test starts with no lesson data files, so each lesson downloads them from the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonJobsTest {

	private static final String CONTENT = "stubs/server/content/";

	private MainActivity main;
	private Intent started;
	private LessonActivity lesson;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	/** Job 4: the grammar page from the database with the image data file's picture, view modes, Test. */
	@Test
	public void learnShowsGrammarPartsAndStartsTest() throws Exception {
		open(0, 0, 10);
		String png = Base64.getEncoder().encodeToString(bytes(CONTENT + "l01_01_img.dat/l01_01_routine.png"));
		// one part at a time (the first run's view mode), with the picture as a data: URI
		assertTrue(page().contains("1. Form") && !page().contains("2. Negatives"));
		assertTrue(page().contains("<img src=\"data:image/png;base64," + png + "\"/>"));
		assertTrue(jsPage("nextPractice").contains("Use <b>do / does not</b>") && !page().contains("1. Form"));
		assertTrue(jsPage("backPractice").contains("1. Form") && !page().contains("2. Negatives"));

		lesson.findViewById(R.id.idButtonTestViewMode).performClick();
		ViewGroup items = (ViewGroup) getField(lesson.mQuickAction, "mTracks");
		Object before = web().getLastLoadDataWithBaseURL();
		items.getChildAt(0).performClick();
		assertTrue(newPage(before).contains("1. Form") && page().contains("2. Negatives"));
		assertEquals(0, AppSetting.getLessonViewMode(lesson));

		String test = jsPage("testGrammar");
		assertTrue(test.contains("Ms. Tanaka") && test.contains("mLesson.finish()") && !test.contains("1. Form"));
	}

	/** Job 5: answers through the bridge, Finish and confirm, the result, the saved score and the grid. */
	@Test
	public void testResultIsSavedAndShownInGrid() throws Exception {
		LessonResultDialog result = takeSkillTest();
		assertEquals("Well done! You passed Listening: Photographs.", text(result, R.id.idDialogLessonMessage));
		assertEquals("16/20", text(result, R.id.idDialogLessonScore));
		assertEquals("9/20", text(result, R.id.idDialogLessonTargetScore));
		assertEquals("16/20", text(result, R.id.idDialogLessonHighScore));
		assertEquals(View.VISIBLE, result.findViewById(R.id.idDialogHighscoreNew).getVisibility());
		int[] stars = { R.id.idDialogLessonStar01, R.id.idDialogLessonStar02, R.id.idDialogLessonStar03 };
		for (int i = 0; i < 3; i++) {
			ImageView star = result.findViewById(stars[i]);
			assertEquals(i < 2, star.getDrawable() != null
					&& shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.icon_star);
		}
		assertEquals(15.6f, AppSetting.getLessonHighScore(lesson, 0, 2), 0.01f);
		assertEquals(3, AppSetting.getUserLesson(lesson, 0));

		// done: the result goes back to the grid, which shows the stars and unlocks the mini test
		BaseBtn tile = AppTestSupport.button(main, 201);
		assertEquals(0, count(tile, main.getResourceManager().getStarTextureRegion()));
		assertNull(AppTestSupport.button(main, 202));
		result.findViewById(R.id.idDialogLessonDone).performClick();
		AppTestSupport.run(300);
		assertTrue(lesson.isFinishing());
		Intent back = shadowOf(lesson).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(lesson).getResultCode());
		assertEquals(2, back.getIntExtra("lesson_unit", 0));
		assertTrue(back.getBooleanExtra("lesson_highscore_changed", false));
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, back);
		AppTestSupport.run(300);
		assertEquals(2, count(tile, main.getResourceManager().getStarTextureRegion()));
		assertNotNull(AppTestSupport.button(main, 202));
	}

	/**
	 * Job 6: level 2 lesson 1 (a test only) has a 1-minute limit; the clock counts down, on through
	 * a cancelled Back, and opens the result; Back from the finished test's review closes the screen.
	 */
	@Test
	public void timedTestOpensResultWhenTimeRunsOut() throws Exception {
		open(1, 0, 11);
		Button clock = lesson.findViewById(R.id.btnClock);
		assertEquals(View.VISIBLE, clock.getVisibility());
		assertEquals("00:01:00", clock.getText().toString());
		idle(1);
		assertEquals("00:00:59", clock.getText().toString());
		lesson.findViewById(R.id.idButtonBack).performClick();
		assertEquals(lesson.getString(R.string.practice_testing_not_completed_for_back_title), title(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().findViewById(R.id.idCustomDialogNegativeBtn).performClick();
		idle(1);
		assertEquals("00:00:58", clock.getText().toString());
		idle(59);
		Dialog result = ShadowDialog.getLatestDialog();
		assertTrue(result instanceof LessonResultDialog && result.isShowing());
		assertTrue(text(result, R.id.idDialogLessonMessage).startsWith("Time is up! You have not passed"));
		assertEquals("00:00:00", clock.getText().toString());

		result.findViewById(R.id.idDialogLessonReview).performClick();
		confirm(R.string.tip_point_using_title);
		lesson.findViewById(R.id.idButtonBack).performClick();
		assertTrue(lesson.isFinishing());
	}

	/** Job 7: score detail, Facebook share, review with tips (paid once, or the purchase screen), test again. */
	@Test
	public void resultActions() throws Exception {
		LessonResultDialog result = takeSkillTest();
		result.findViewById(R.id.idDialogLessonViewDetail).performClick();
		Intent detail = shadowOf(lesson).getNextStartedActivity();
		assertEquals(HTMLInfoActivity.class.getName(), detail.getComponent().getClassName());
		String html = detail.getStringExtra(BaseActivity.COM_ACT_CONTENT);
		assertTrue(html.contains("2/2 (100%)") && html.contains("1/2 (50%)") && html.contains("3/4 (75%)")
				&& html.contains("16/20"));

		// share: the Facebook sign-in, then the share screen with the lesson and its score
		result.findViewById(R.id.idDialogLessonShare).performClick();
		Intent login = shadowOf(lesson).getNextStartedActivity();
		assertEquals("com.facebook.LOGIN", login.getAction());
		shadowOf(lesson).receiveResult(login, Activity.RESULT_OK, new Intent());
		Intent share = shadowOf(lesson).getNextStartedActivity();
		assertEquals("com.facebook.SHARE", share.getAction());
		assertTrue(share.getStringExtra("description").contains("Lesson 2 (Listening: Photographs)")
				&& share.getStringExtra("description").contains("16"));

		// review with no tip point left: the purchase (about) screen is offered
		AppSetting.setTipPoint(lesson, 0);
		result.findViewById(R.id.idDialogLessonReview).performClick();
		confirm(R.string.tip_point_using_title);
		confirm(R.string.tip_point_outof_title);
		Intent about = shadowOf(lesson).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		assertTrue(about.getBooleanExtra(AboutActivity.KEY_SHOW_PURCHASED_ITEM, false));

		// with one point: it is spent once, then reviews of this lesson are free
		AppSetting.setTipPoint(lesson, 1);
		for (int i = 0; i < 2; i++) {
			js("showResult");
			Dialog again = ShadowDialog.getLatestDialog();
			Object before = web().getLastLoadDataWithBaseURL();
			again.findViewById(R.id.idDialogLessonReview).performClick();
			if (i == 0) confirm(R.string.tip_point_using_title);
			else assertFalse(ShadowDialog.getLatestDialog() instanceof CustomConfirmDialog);
			assertTrue(newPage(before).contains("<b><u>") && page().contains("listening-block-hint"));
			assertEquals(0, AppSetting.getTipPoint(lesson));
		}

		js("showResult");
		Object before = web().getLastLoadDataWithBaseURL();
		ShadowDialog.getLatestDialog().findViewById(R.id.idDialogLessonRetest).performClick();
		// an open test again (the earlier choices stay selected until changed)
		assertTrue(newPage(before).contains("mLesson.finish()") && !page().contains("return false;")
				&& !page().contains("<b><u>"));
	}

	/** Job 8: Play plays the part's range of the lesson's sound data; Stop stops it. */
	@Test
	public void listeningPlaysAndStopsSoundRange() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		open(0, 1, 10);
		assertTrue(jsPage("testGrammar").contains("mLesson.userPlaySound(\"l01_02.wav\", 0, 6)"));
		js("userPlaySound", "l01_02.wav", 6, 12);
		MediaPlayer player = (MediaPlayer) getField(lesson, "mMediaPlayer");
		File temp = (File) getField(lesson, "mSoundTempFile");
		assertEquals(DataSource.toDataSource(temp.getAbsolutePath()), shadowOf(player).getDataSource());
		assertTrue(Arrays.equals(bytes(CONTENT + "l01_02_snd.dat/l01_02.wav"), Files.readAllBytes(temp.toPath())));
		assertTrue(player.isPlaying());
		assertTrue(player.getCurrentPosition() >= 6000 && player.getCurrentPosition() < 6500);
		js("userStopSound");
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());

		// the range's end stops it on its own
		js("userPlaySound", "l01_02.wav", 0, 6);
		assertTrue(player.isPlaying());
		idle(6);
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());

		// a sound played to its end is prepared and started again, with no error (as on a device)
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		js("userPlaySound", "l01_02.wav", 14, 0);
		idle(7);
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(player).getState());
		js("userPlaySound", "l01_02.wav", 0, 6);
		assertSame(player, getField(lesson, "mMediaPlayer"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Job 9: the data files download with a progress dialog; a failure offers retry or go on. */
	@Test
	public void lessonDataDownloadsOrOffersRetry() throws Exception {
		// level 1's database names a content server that does not answer (a closed port)
		Context app = RuntimeEnvironment.getApplication();
		new DataEngineDB(app, 0).close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("toeic_level_01").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE tbl_data_infos SET value = ? WHERE name IN ('image-base-link', 'sound-base-link')",
				new Object[] { new StringEncryption(new byte[12]).encrypt("http://localhost:1/content") });
		db.close();

		main = AppTestSupport.startApp();
		AppTestSupport.tapButton(main, 100);
		AppTestSupport.tapButton(main, 200);
		AppTestSupport.tapButton(main, 10);
		lesson = Robolectric.buildActivity(LessonActivity.class, shadowOf(main).getNextStartedActivityForResult().intent)
				.setup().get();
		String failed = lesson.getString(R.string.practice_testing_redownload_data_title);
		until(() -> title(ShadowDialog.getLatestDialog()).equals(failed));
		assertEquals(1, downloads());
		confirm(R.string.practice_testing_redownload_data_title);
		until(() -> title(ShadowDialog.getLatestDialog()).equals(failed));
		assertEquals(2, downloads());
		// go on: the page shows without the lesson's pictures
		ShadowDialog.getLatestDialog().findViewById(R.id.idCustomDialogNegativeBtn).performClick();
		until(() -> web().getLastLoadDataWithBaseURL() != null);
		assertTrue(page().contains("1. Form") && !page().contains(
				Base64.getEncoder().encodeToString(bytes(CONTENT + "l01_01_img.dat/l01_01_routine.png"))));
		assertNull(LessonUtils.getDataPath(lesson, 0, "l01_01_img.dat"));

		// the server answers again: Test downloads both files first
		LessonUtils.updateBaseLink("http://localhost:18080/content/images", "http://localhost:18080/content/sounds");
		assertTrue(jsPage("testGrammar").contains("mLesson.finish()"));
		assertEquals(3, downloads());
		for (String name : new String[] { "l01_01_img.dat", "l01_01_snd.dat" }) {
			assertNotNull(LessonUtils.getDataPath(lesson, 0, name));
		}
	}

	// ////////////////////////////////////////////////////////
	// HELPERS
	/** Taps the level, the lesson and the popup's button, then runs the lesson screen that it starts. */
	private void open(int level, int no, int button) throws Exception {
		main = AppTestSupport.startApp();
		AppTestSupport.tapButton(main, 100 + level);
		AppTestSupport.tapButton(main, 200 + no);
		AppTestSupport.tapButton(main, button);
		started = shadowOf(main).getNextStartedActivityForResult().intent;
		lesson = Robolectric.buildActivity(LessonActivity.class, started).setup().get();
		until(() -> web().getLastLoadDataWithBaseURL() != null);
	}

	/** Level 1's skill lesson (picture and question-response parts): 3 of 4 answers right, Finish, confirm. */
	private LessonResultDialog takeSkillTest() throws Exception {
		open(0, 1, 10);
		jsPage("testGrammar");
		js("userSelect", 0, 0, "0");
		js("userCheck", 0, 1, 2, true);
		js("userCheck", 1, 0, 1, true);
		js("userCheck", 1, 1, 2, true);
		js("finish");
		confirm(R.string.practice_testing_submit_title);
		Dialog result = ShadowDialog.getLatestDialog();
		assertTrue(result.isShowing());
		return (LessonResultDialog) result;
	}

	private ShadowWebView web() {
		return shadowOf((WebView) lesson.findViewById(R.id.idWebviewLesson));
	}

	private String page() {
		return web().getLastLoadDataWithBaseURL().data;
	}

	/** Calls the page script's bridge as the page does. */
	private void js(String name, Object... args) throws Exception {
		Object bridge = web().getJavascriptInterface("mLesson");
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				m.invoke(bridge, args);
				AppTestSupport.run(300);
				return;
			}
		}
		throw new AssertionError("no bridge call " + name);
	}

	/** A bridge call that renders the page again; returns the new page. */
	private String jsPage(String name) throws Exception {
		Object before = web().getLastLoadDataWithBaseURL();
		js(name);
		return newPage(before);
	}

	/** Waits for a page other than the one loaded before, and returns it. */
	private String newPage(Object before) throws InterruptedException {
		until(() -> web().getLastLoadDataWithBaseURL() != before);
		return page();
	}

	/** Checks that the latest dialog asks the given question, and answers OK. */
	private void confirm(int titleId) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(lesson.getString(titleId), title(dialog));
		dialog.findViewById(R.id.idCustomDialogPositiveBtn).performClick();
		AppTestSupport.run(300);
	}

	private static String title(Dialog dialog) {
		TextView title = dialog.findViewById(R.id.idDialogCustomTitle);
		return title == null ? "" : title.getText().toString();
	}

	/** The number of download progress dialogs shown so far. */
	private long downloads() {
		String message = lesson.getString(R.string.lesson_loading_data);
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog
				&& shadowOf((ProgressDialog) d).getMessage().toString().startsWith(message)).count();
	}

	private static byte[] bytes(String path) throws Exception {
		return Files.readAllBytes(Paths.get(path));
	}

	/** Runs the main looper's clock on by whole seconds. */
	private static void idle(int seconds) {
		for (int i = 0; i < seconds; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int t = 0; t < 15000 && !done.getAsBoolean(); t += 100) AppTestSupport.run(100);
		assertTrue(done.getAsBoolean());
	}
}
