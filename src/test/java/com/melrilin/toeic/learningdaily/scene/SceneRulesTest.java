/*
 * Checks the settings rules behind the menu and level screens: which lessons are locked and what
 * config and high score they carry, how stars follow from a high score, how a finished level's
 * stars and score are averaged and saved, how the user level is bounded and raised by unlocking,
 * and how a lesson's result updates the level grid. Settings-only tests call AppSetting on the
 * application context. The others start the app through AppTestSupport, drive it by button ids and
 * feed LessonActivity's result back. The local server is started once, before any test in the
 * class.
 */
package com.melrilin.toeic.learningdaily.scene;

import static com.melrilin.toeic.learningdaily.AppTestSupport.button;
import static com.melrilin.toeic.learningdaily.AppTestSupport.count;
import static com.melrilin.toeic.learningdaily.AppTestSupport.screen;
import static com.melrilin.toeic.learningdaily.AppTestSupport.startApp;
import static com.melrilin.toeic.learningdaily.AppTestSupport.tapButton;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melrilin.toeic.learningdaily.AppTestSupport;
import com.melrilin.toeic.learningdaily.LessonActivity;
import com.melrilin.toeic.learningdaily.MainActivity;
import com.melrilin.toeic.learningdaily.ToeicLearningApp;
import com.melrilin.toeic.learningdaily.base.AppSetting;
import com.melrilin.toeic.learningdaily.data.DataManager;
import com.melrilin.toeic.learningdaily.data.LessonInfo;
import com.melrilin.toeic.learningdaily.data.LevelInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the menu's jobs: lesson locks and configs, stars, level completion and unlocking. */
@RunWith(RobolectricTestRunner.class)
public class SceneRulesTest {

	@BeforeClass
	public static void server() throws Exception {
		AppTestSupport.startServer();
	}

	@Test
	public void lessonsUnlockInOrderUpToTheSavedLessonAndTakeTheirConfig() {
		Context c = RuntimeEnvironment.getApplication();
		DataManager data = ((ToeicLearningApp) c).getDataManager();
		// level 1: grammar, skill, mini test, full test; level 3: grammar, mini test; level 5: grammar, full test
		assertEquals("[false, false, true, true]", locks(AppSetting.getLessonInfos(c, 0, data.getLessonInfos(0))));
		assertEquals("[false, true]", locks(AppSetting.getLessonInfos(c, 2, data.getLessonInfos(2))));
		assertEquals("from level 5 on all are open", "[false, false]", locks(AppSetting.getLessonInfos(c, 4, data.getLessonInfos(4))));
		// Progress 3 opens the first three lessons of level 1.
		AppSetting.setUserLesson(c, 0, 3);
		// The high score saved for lesson number 2 appears on the second entry of the list.
		AppSetting.setLessonHighScore(c, 0, 2, 13);
		List<LessonInfo> lessons = AppSetting.getLessonInfos(c, 0, data.getLessonInfos(0));
		assertEquals("[false, false, false, true]", locks(lessons));
		assertEquals(13, lessons.get(1).getHighScore(), 0);
		// "no#s1#s2#s3#time" of level_info_01, by position
		assertArrayEquals(new float[] {22, 31, 40}, lessons.get(3).getStarScores(), 0);
		// The fifth config field is the time, 10 for this lesson.
		assertEquals(10, lessons.get(3).getTime());
		assertEquals(1, AppSetting.getLessonInfos(c, 1, data.getLessonInfos(1)).get(0).getTime());
		// A null lesson list gives null rather than an empty list.
		assertNull(AppSetting.getLessonInfos(c, 0, null));
	}

	@Test
	public void configAndStarsFromHighScore() {
		LessonInfo info = new LessonInfo();
		// Three star marks and no time field.
		info.updateConfig("1#12#17#22");
		assertEquals("no time given", -1, info.getTime());
		float[] scores = {0, 11.9f, 12, 16.9f, 17, 21.9f, 22, 99};
		int[] stars = {0, 0, 1, 1, 2, 2, 3, 3};
		// Each mark is reached at its exact value: 11.9 gives 0, 12 gives 1, 17 gives 2, and 22
		// and above give 3.
		for (int i = 0; i < scores.length; i++) {
			info.setHighScore(scores[i]);
			assertEquals("score " + scores[i], stars[i], info.getBestStar());
		}
		info.updateConfig("1#5#6");
		assertArrayEquals("too few fields", new float[] {12, 17, 22}, info.getStarScores(), 0);
		// The first mark, 30, is read before the bad field stops parsing. The other marks keep 17
		// and 22, and the time stays -1.
		info.updateConfig("1#30#x#50#7");
		assertArrayEquals("parsed up to the bad field", new float[] {30, 17, 22}, info.getStarScores(), 0);
		assertEquals(-1, info.getTime());
		info.updateConfig("1#0#0#0");
		info.setHighScore(0);
		// With every mark at 0, a score of 0 still earns no star.
		assertEquals("no score, no star", 0, info.getBestStar());
	}

	@Test
	public void finishedLevelAveragesStarsKeepsTheBestAndRaisesTheUserLevel() throws Exception {
		// Star and score are checked right after each visit, so opening the level is what saves
		// its result.
		MainActivity a = startApp();
		// level 1, stars 2,2,2,1: 1.75 gives 2 stars and the scores' mean; level 2 opens for the user
		visit(a, 0, 17, 13, 20, 22);
		assertEquals(2, AppSetting.getLevelStar(a, 0));
		// The saved score is the mean of the lesson scores: (17 + 13 + 20 + 22) / 4 = 18.
		assertEquals(18, AppSetting.getLevelScore(a, 0), 0.01);
		// Finishing level index 0 raises the user level to 1.
		assertEquals(1, AppSetting.getUserLevel(a));
		// stars 3,3,3,2: 2.75 gives 3, and the better result replaces the saved one
		visit(a, 0, 22, 17, 26, 31);
		assertEquals(3, AppSetting.getLevelStar(a, 0));
		// (22 + 17 + 26 + 31) / 4 = 24.
		assertEquals(24, AppSetting.getLevelScore(a, 0), 0.01);
		// level 2, stars 2,2,1: 1.67 gives 1; then 3,3,2: 2.67 gives 2
		visit(a, 1, 17, 10, 4);
		assertEquals(1, AppSetting.getLevelStar(a, 1));
		assertEquals(2, AppSetting.getUserLevel(a));
		visit(a, 1, 22, 13, 6);
		assertEquals(2, AppSetting.getLevelStar(a, 1));
		// a worse result is not saved, and the user level is not lowered
		visit(a, 1, 12, 7, 4);
		assertEquals(2, AppSetting.getLevelStar(a, 1));
		// The saved score stays (22 + 13 + 6) / 3 = 41/3, not the lower (12 + 7 + 4) / 3.
		assertEquals(41 / 3f, AppSetting.getLevelScore(a, 1), 0.01);
		AppSetting.setUserLevel(a, 3);
		visit(a, 1, 22, 17, 8);
		// With the user level already 3, finishing level index 1 leaves it at 3.
		assertEquals(3, AppSetting.getUserLevel(a));
		// a lesson without a star: nothing is saved
		visit(a, 3, 8, 0);
		assertEquals(0, AppSetting.getLevelStar(a, 3));
		assertEquals(3, AppSetting.getUserLevel(a));
	}

	@Test
	public void userLevelIsClampedAndUnlockingOpensLessonsAndLevels() {
		Context c = RuntimeEnvironment.getApplication();
		assertEquals(0, AppSetting.getUserLevel(c));
		AppSetting.setUserLevel(c, 7);
		// Values above 4 are stored as 4, and values below 0 as 0.
		assertEquals(4, AppSetting.getUserLevel(c));
		AppSetting.setUserLevel(c, -2);
		assertEquals(0, AppSetting.getUserLevel(c));
		AppSetting.unlockLevel(c, 2);
		AppSetting.unlockLevel(c, 1);
		assertEquals("never lowered", 2, AppSetting.getUserLevel(c));
		// After unlocking, levels 0 and 2 have progress 20, while level index 3 still has 1.
		assertEquals(20, AppSetting.getUserLesson(c, 0));
		assertEquals(20, AppSetting.getUserLesson(c, 2));
		assertEquals(1, AppSetting.getUserLesson(c, 3));
		// levels 1-4 are always open; the fifth from user level 4, with its saved score and stars
		LevelInfo fourth = level(c, 3), fifth = level(c, 4);
		assertFalse(fourth.isLocked());
		// Level index 4 stays locked while the user level is 2.
		assertTrue(fifth.isLocked());
		AppSetting.unlockLevel(c, 4);
		// Saves score 80.5 and 3 stars for level index 4, which level() reads back through
		// updateLevelInfo.
		AppSetting.saveLevelInfo(c, 4, 80.5f, 0, 3);
		fifth = level(c, 4);
		assertFalse(fifth.isLocked());
		assertEquals(80.5f, fifth.getUserScore(), 0);
		assertEquals(3, fifth.getStar());
	}

	@Test
	public void lessonResultUpdatesItsStarsAndUnlocksTheNext() throws Exception {
		MainActivity a = startApp();
		// Progress 3 leaves the fourth lesson of level 1 locked.
		AppSetting.setUserLesson(a, 0, 3);
		// The taps open level 1 and start a lesson. LessonActivity is launched while the level
		// scene stays on screen.
		tapButton(a, 100);
		tapButton(a, 202);
		tapButton(a, 11);
		assertTrue(screen(a) instanceof LevelScene);
		Intent request = shadowOf(a).getNextStartedActivity();
		assertEquals(LessonActivity.class.getName(), request.getComponent().getClassName());
		// a new high score (2 stars, saved by the lesson): the grid changes only when the result says so
		assertTrue(a.getAppInfo().getCurrentLessonInfo().updateHighScore(a, 20));
		result(a, request, 0, 3, false);
		// With changed false, the grid is not redrawn: the button has no stars, and the next
		// lesson still has no button.
		assertEquals(0, count(button(a, 202), a.getResourceManager().getStarTextureRegion()));
		assertNull(button(a, 203));
		result(a, request, 0, 3, true);
		// With changed true, the grid shows 2 stars and a button for the newly opened lesson.
		assertEquals(2, count(button(a, 202), a.getResourceManager().getStarTextureRegion()));
		assertNotNull(button(a, 203));
		assertFalse(((LevelScene) screen(a)).getLessonInfo(3).isLocked());
		// the last lesson has no next one
		tapButton(a, 203);
		tapButton(a, 11);
		request = shadowOf(a).getNextStartedActivity();
		assertTrue(a.getAppInfo().getCurrentLessonInfo().updateHighScore(a, 40));
		result(a, request, 0, 4, true);
		// 40 gives 3 stars on that lesson's button.
		assertEquals(3, count(button(a, 203), a.getResourceManager().getStarTextureRegion()));
	}

	// ////////////////////////////////////////////////////////
	// Helpers

	private static String locks(List<LessonInfo> lessons) {
		List<Boolean> locks = new ArrayList<Boolean>();
		for (LessonInfo l : lessons) locks.add(l.isLocked());
		return locks.toString();
	}

	private static LevelInfo level(Context c, int level) {
		LevelInfo info = new LevelInfo();
		info.setLevel(level);
		// updateLevelInfo fills in the lock state, saved score and stars from the settings.
		AppSetting.updateLevelInfo(c, info);
		return info;
	}

	/** Saves the lessons' high scores, opens the level from the menu and goes back to it. */
	private static void visit(MainActivity a, int level, float... scores) throws Exception {
		// Lesson numbers start at 1, so scores[0] goes to lesson 1.
		for (int i = 0; i < scores.length; i++) AppSetting.setLessonHighScore(a, level, i + 1, scores[i]);
		// The menu button for a level is 100 plus its index.
		tapButton(a, 100 + level);
		assertTrue(screen(a) instanceof LevelScene);
		// Going back must reach the menu, so each visit ends where the next one starts.
		a.onBackPressed();
		assertTrue(screen(a) instanceof MenuScene);
	}

	/** LessonActivity's answer, as it sets it when it finishes. */
	private static void result(MainActivity a, Intent request, int level, int unit, boolean changed) {
		// The extras carry the level index, the lesson number and whether the high score changed.
		Intent data = new Intent().putExtra("lesson_level", level).putExtra("lesson_unit", unit)
				.putExtra("lesson_highscore_changed", changed);
		// Delivered as RESULT_OK against the request that started LessonActivity.
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
	}
}
