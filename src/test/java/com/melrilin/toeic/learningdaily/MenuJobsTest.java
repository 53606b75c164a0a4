/*
 * Drives the menu under Robolectric the way a user does, through the AppTestSupport helpers. Each
 * test starts MainActivity and waits out the splash with run. It then taps buttons by id, drags
 * across the engine's view or presses back, and checks which scene is on top and which sprites and
 * texts it holds. Saved progress is written through AppSetting before the tap that builds the
 * scene showing it. oneRegionPerImage is swapped in before the scene under check is built, so that
 * count and art can match that scene's sprites to regions by identity.
 */
package com.melrilin.toeic.learningdaily;

import static com.melrilin.toeic.learningdaily.AppTestSupport.art;
import static com.melrilin.toeic.learningdaily.AppTestSupport.button;
import static com.melrilin.toeic.learningdaily.AppTestSupport.count;
import static com.melrilin.toeic.learningdaily.AppTestSupport.position;
import static com.melrilin.toeic.learningdaily.AppTestSupport.run;
import static com.melrilin.toeic.learningdaily.AppTestSupport.screen;
import static com.melrilin.toeic.learningdaily.AppTestSupport.startApp;
import static com.melrilin.toeic.learningdaily.AppTestSupport.tapButton;
import static com.melrilin.toeic.learningdaily.AppTestSupport.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melrilin.toeic.learningdaily.base.AppSetting;
import com.melrilin.toeic.learningdaily.draw.manager.ResourceManager;
import com.melrilin.toeic.learningdaily.draw.objects.BaseBtn;
import com.melrilin.toeic.learningdaily.scene.HelpPopupScene;
import com.melrilin.toeic.learningdaily.scene.LessonPopupScene;
import com.melrilin.toeic.learningdaily.scene.LevelScene;
import com.melrilin.toeic.learningdaily.scene.MenuScene;
import com.melrilin.toeic.learningdaily.scene.PopupScene;
import com.melrilin.toeic.learningdaily.scene.SplashScene;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The menu's jobs (1, 2, 3, 11, 13, 18), run as the user does: taps, drags and back. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before the first test of the class, so all tests share the stub server it
		// starts.
		AppTestSupport.startServer();
	}

	@Test
	public void startShowsSplashThenMenu() throws Exception {
		// setup() takes the activity through create, start and resume, and the first scene shown
		// is the splash.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(screen(a) instanceof SplashScene);
		// Three seconds of run time is long enough for the splash to hand over to the menu.
		run(3000);
		assertTrue(screen(a) instanceof MenuScene);
		ResourceManager res = a.getResourceManager();
		// Level buttons 100 to 103 each carry one unlock sprite. The fifth level, 104, is not a
		// touch area, so button finds nothing while child still finds its lock.
		for (int i = 0; i < 4; i++) assertEquals(1, count(button(a, 100 + i), res.getUnlockTextureRegion()));
		assertNull(button(a, 104));
		assertEquals(1, count(child(a, 104), res.getLockTextureRegion()));
		// On a fresh start the tip-point button's only text is the count, 5.
		assertEquals("[5]", texts(button(a, 1)).toString());
		for (int id : new int[] {7, 3, 4, 18, 5}) assertNotNull("button " + id, button(a, id));
		// Counts the direct children that are sprites but not buttons, and exactly one is
		// expected.
		int logos = 0;
		for (int i = 0; i < screen(a).getChildCount(); i++) {
			Entity e = screen(a).getChildByIndex(i);
			if (e instanceof Sprite && !(e instanceof BaseBtn)) logos++;
		}
		assertEquals(1, logos);
	}

	@Test
	public void levelGridShowsLessonsLocksStarsAndFinishedLevelUnlocksNext() throws Exception {
		MainActivity a = startApp();
		// the menu's three columns are wider than the screen: a drag scrolls them, up to its ends
		float x0 = button(a, 100).getX(), y = gapBelow(button(a, 100));
		// A drag to the right at the start changes nothing, because the scroll stops at its left
		// end.
		drag(a, 100, 200, y);
		assertEquals("the first column is in view", x0, button(a, 100).getX(), 0.01);
		// at the end the last column stands where the second stood, however far the move
		float end = x0 - (button(a, 102).getX() - button(a, 101).getX());
		// These two drags go 100 and 200 to the left, 300 in all, which is more than one step, yet
		// the first column still stops at end.
		drag(a, 400, 300, y);
		drag(a, 300, 100, y);
		assertEquals(end, button(a, 100).getX(), 0.01);
		// A further 50 to the left at the end leaves the row where it is.
		drag(a, 300, 250, y);
		assertEquals("the last column is in view", end, button(a, 100).getX(), 0.01);
		// A 300 drag to the right brings the first column back to x0.
		drag(a, 100, 400, y);
		assertEquals(x0, button(a, 100).getX(), 0.01);
		// lessons 1 and 2 done (3 and 2 stars): the first test lesson is open, the second not yet
		AppSetting.setLessonHighScore(a, 0, 1, 22);
		AppSetting.setLessonHighScore(a, 0, 2, 13);
		AppSetting.setUserLesson(a, 0, 3);
		// Swapped in before the tap, so the LevelScene built by that tap draws from the new
		// manager.
		ResourceManager res = oneRegionPerImage(a);
		tapButton(a, 100);
		assertTrue(screen(a) instanceof LevelScene);
		String[] titles = {"Lesson 1", "Lesson 2", "Mini Test 1", "Full Test 1"};
		// Tiles 200 to 203 follow lesson order, and the badge's type number is the tile's index
		// plus one, 1 to 4.
		for (int i = 0; i < 4; i++) {
			assertTrue(texts(child(a, 200 + i)).contains(titles[i]));
			assertEquals("type badge", 1, count(child(a, 200 + i), res.getLessonTypeTexureRegion(i + 1)));
		}
		assertEquals(3, count(button(a, 200), res.getStarTextureRegion()));
		assertEquals(2, count(button(a, 201), res.getStarTextureRegion()));
		assertEquals(1, count(button(a, 202), res.getUnlockTextureRegion()));
		// The fourth lesson is not open yet, so it has only a lock and takes no touch.
		assertNull(button(a, 203));
		assertEquals(1, count(child(a, 203), res.getLockTextureRegion()));
		// all four lessons fit the grid's three columns, so a drag leaves them in place
		float lx = button(a, 201).getX();
		drag(a, 400, 100, gapBelow(button(a, 201)));
		assertEquals(lx, button(a, 201).getX(), 0.01);
		// Back returns to the menu, and level 0 still has no star because not every lesson has a
		// score.
		a.onBackPressed();
		assertTrue(screen(a) instanceof MenuScene);
		assertEquals(0, AppSetting.getLevelStar(a, 0));
		// every lesson of the fourth level with a star: back saves it and unlocks the fifth
		AppSetting.setLessonHighScore(a, 3, 1, 8);
		AppSetting.setLessonHighScore(a, 3, 2, 17);
		// Opening and leaving the level is what records it; the two scores alone do not change the
		// menu.
		tapButton(a, 103);
		a.onBackPressed();
		assertEquals(3, count(button(a, 103), res.getStarTextureRegion()));
		assertEquals(12.5f, AppSetting.getLevelScore(a, 3), 0.01);
		assertEquals(4, AppSetting.getUserLevel(a));
		tapButton(a, 104);
		assertTrue("the fifth level opens", screen(a) instanceof LevelScene);
	}

	@Test
	public void lessonPopupShowsLessonAndLearnOrTestButton() throws Exception {
		MainActivity a = startApp();
		// Swapped in before the level and the popup are built, so the art checks below apply to
		// both.
		ResourceManager res = oneRegionPerImage(a);
		// A high score of 17 draws two stars on the popup's board, and lesson 4 of level 0 is
		// opened for the later tap on 203.
		AppSetting.setLessonHighScore(a, 0, 1, 17);
		AppSetting.setUserLesson(a, 0, 4);
		tapButton(a, 100);
		tapButton(a, 200);
		assertTrue(screen(a) instanceof LessonPopupScene);
		// the popup slides in, the board ending where it stands
		float[] board = position(button(a, 8), null);
		((LessonPopupScene) screen(a)).showEffect();
		// Half a second lets the slide effect finish.
		run(500);
		assertArrayEquals(board, position(button(a, 8), null), 0.01f);
		List<String> texts = texts(screen(a));
		for (String s : new String[] {"Lesson 1", "Present Simple Tense", "12", "17"}) assertTrue(s, texts.contains(s));
		// child with -1 gives the board sprite, which holds the stars and the lesson type badge.
		assertEquals(2, count(child(a, -1), res.getStarTextureRegion()));
		assertEquals(1, count(child(a, -1), res.getLessonTypeTexureRegion(1)));
		// A plain lesson's popup shows button 10, and button 11 is absent.
		assertSame(res.getLearnBtnTexureRegion(), art(button(a, 10)));
		assertNull(button(a, 11));
		// Button 8 closes the popup and leaves the level grid on top.
		tapButton(a, 8);
		assertTrue(screen(a) instanceof LevelScene);
		// a test lesson's popup shows the Test button's art
		tapButton(a, 203);
		assertEquals(1, count(child(a, -1), res.getLessonTypeTexureRegion(4)));
		assertSame(res.getTestBtnTexureRegion(), art(button(a, 11)));
		assertNull(button(a, 10));
	}

	@Test
	public void helpWalksFourPagesAndFinishCloses() throws Exception {
		MainActivity a = startApp();
		// Button 4 opens the help popup.
		tapButton(a, 4);
		assertTrue(screen(a) instanceof HelpPopupScene);
		int[] titles = {R.string.help_title_01, R.string.help_title_02, R.string.help_title_03, R.string.help_title_04};
		for (int i = 0; i < 4; i++) {
			assertTrue(texts(screen(a)).contains(a.getString(titles[i])));
			// Pages one to three show Next (12) and the last page shows Finish (13); a page has
			// only one of the two.
			assertEquals(i < 3, button(a, 12) != null);
			assertEquals(i == 3, button(a, 13) != null);
			if (i < 3) tapButton(a, 12);
		}
		tapButton(a, 13);
		assertTrue(screen(a) instanceof MenuScene);
	}

	@Test
	public void rateAndExitPopupOpenStoreOrExit() throws Exception {
		MainActivity a = startApp();
		// Button 3 starts a VIEW intent for the store page, built from the app's own package name.
		tapButton(a, 3);
		Intent rate = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + a.getPackageName(), rate.getDataString());
		// Back on the menu opens the exit popup instead of finishing the activity.
		a.onBackPressed();
		assertTrue(screen(a) instanceof PopupScene);
		assertTrue(texts(screen(a)).contains(a.getString(R.string.exit_app_title)));
		// Button 14 in the exit popup opens the store page of a fixed package.
		tapButton(a, 14);
		assertEquals("market://details?id=com.usoftvn.toeicdaily", shadowOf(a).getNextStartedActivity().getDataString());
		// Back closes the exit popup and leaves the menu on top.
		a.onBackPressed();
		assertTrue(screen(a) instanceof MenuScene);
		tapButton(a, 7);
		assertTrue(screen(a) instanceof PopupScene);
		// Button 7 opens the same exit popup, and its button 15 finishes the activity.
		tapButton(a, 15);
		assertTrue(a.isFinishing());
	}

	@Test
	public void backWalksTheSceneStackAndResumeClosesPopups() throws Exception {
		// The controller is kept so that pause and resume can be driven on the same activity.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = controller.get();
		run(3000);
		tapButton(a, 100);
		tapButton(a, 200);
		// Pausing and resuming with the lesson popup on top leaves that popup in place.
		controller.pause().resume();
		assertTrue("a lesson popup stays", screen(a) instanceof LessonPopupScene);
		a.onBackPressed();
		assertTrue(screen(a) instanceof LevelScene);
		// The help popup opened from the level scene is closed by a pause and resume.
		tapButton(a, 4);
		controller.pause().resume();
		assertTrue("the help popup closes", screen(a) instanceof LevelScene);
		tapButton(a, 1);
		assertTrue(screen(a) instanceof PopupScene);
		a.onBackPressed();
		assertTrue(screen(a) instanceof LevelScene);
		a.onBackPressed();
		assertTrue(screen(a) instanceof MenuScene);
		// Back on the menu opens the exit popup, and a second back only closes it, so the activity
		// keeps running.
		a.onBackPressed();
		assertTrue(screen(a) instanceof PopupScene);
		a.onBackPressed();
		assertTrue(screen(a) instanceof MenuScene);
		assertFalse(a.isFinishing());
	}

	// ////////////////////////////////////////////////////////
	// Reading the screen

	/** Gives one region per image, so that a sprite's art can be told by identity. */
	private static class OneRegionPerImage extends ResourceManager {
		/**
		 * Keyed by path plus asset path. It is made on first use rather than at its declaration,
		 * so it exists whenever loadTextureRegion is first called, even from the superclass
		 * constructor, before field initialisers run.
		 */
		private Map<String, TextureRegion> mRegions;

		OneRegionPerImage(MainActivity a) {
			super(a, "");
			// Loads all regions through the override below, so the cache is full before any scene
			// uses this manager.
			initResources();
		}

		@Override
		protected TextureRegion loadTextureRegion(String path, String assetPath) {
			if (mRegions == null) mRegions = new HashMap<String, TextureRegion>();
			// Only the first load of an image goes to the superclass. Later loads return the same
			// object, so two sprites that show one image share one region.
			if (!mRegions.containsKey(path + assetPath)) mRegions.put(path + assetPath, super.loadTextureRegion(path, assetPath));
			return mRegions.get(path + assetPath);
		}
	}

	/** Puts a OneRegionPerImage in place of the activity's resource manager, for the scenes built from now on. */
	private static ResourceManager oneRegionPerImage(MainActivity a) throws Exception {
		ResourceManager res = new OneRegionPerImage(a);
		// The private field mResourceManager is set through reflection, and scenes built earlier
		// keep their old regions.
		Field field = MainActivity.class.getDeclaredField("mResourceManager");
		field.setAccessible(true);
		field.set(a, res);
		return res;
	}

	/** The screen's child with this button id (also when it takes no touch), or with id -1 its first plain sprite (a popup's board). */
	private static Entity child(MainActivity a, int id) {
		for (int i = 0; i < screen(a).getChildCount(); i++) {
			Entity e = screen(a).getChildByIndex(i);
			// With a negative id this returns the first child that is a Sprite; otherwise it
			// returns the first BaseBtn whose id matches, touchable or not.
			if (id < 0 ? e instanceof Sprite : e instanceof BaseBtn && ((BaseBtn) e).getId() == id) return e;
		}
		// A missing child fails the test at once instead of returning null.
		throw new AssertionError("no child " + id);
	}

	/** A y in the gap under the button's row, where no button takes the touch. */
	private static float gapBelow(BaseBtn btn) {
		// Three units under the bottom edge: a button at y 100 that is 80 high gives 183.
		return btn.getY() + btn.getHeight() + 3;
	}

	/** A finger down, moved sideways and up, through the engine's content view. */
	private static void drag(MainActivity a, float from, float to, float y) throws Exception {
		// The engine's render view is the first child of the activity's content frame.
		View view = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		AppTestSupport.touch(view, MotionEvent.ACTION_DOWN, from, y);
		AppTestSupport.touch(view, MotionEvent.ACTION_MOVE, to, y);
		AppTestSupport.touch(view, MotionEvent.ACTION_UP, to, y);
		// Lets the engine handle the queued touch events before any position is read.
		run(100);
	}
}
