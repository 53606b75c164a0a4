/*
 * Checks the app's services end to end under Robolectric: tip points from sharing and buying, the
 * About screen and licence, ads, app info and bonuses from the stub server, and Facebook sign-in
 * with the friend list. Each test starts the stub server and clears statics that would leak from
 * the last one: cached interstitials, the FBManager singleton and the current token. Buying fails
 * while IabHelper.testPurchases holds no matching item and succeeds once one is added, so the list
 * is emptied after each test. Sign-in and share screens are answered by feeding results to the
 * intents they started. Reflection reaches private fields and methods such as the ad's listener
 * and the lesson page's script object.
 */
package com.melrilin.toeic.learningdaily;

import static com.melrilin.toeic.learningdaily.AppTestSupport.button;
import static com.melrilin.toeic.learningdaily.AppTestSupport.getField;
import static com.melrilin.toeic.learningdaily.AppTestSupport.run;
import static com.melrilin.toeic.learningdaily.AppTestSupport.screen;
import static com.melrilin.toeic.learningdaily.AppTestSupport.startApp;
import static com.melrilin.toeic.learningdaily.AppTestSupport.startServer;
import static com.melrilin.toeic.learningdaily.AppTestSupport.tapButton;
import static com.melrilin.toeic.learningdaily.AppTestSupport.text;
import static com.melrilin.toeic.learningdaily.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.melrilin.lib.ads.InterstitialAdsManager;
import com.melrilin.lib.ads.base.AdsSetting;
import com.melrilin.lib.ads.base.MyAdsSetting;
import com.melrilin.lib.ads.interstitial.BaseInterstitialAds;
import com.melrilin.lib.applib.CheckAppInfoTask;
import com.melrilin.lib.applib.DeviceInfo;
import com.melrilin.lib.billing.IabHelper;
import com.melrilin.lib.billing.Purchase;
import com.melrilin.lib.fb.FbFriendInfo;
import com.melrilin.lib.license.AppLicense;
import com.melrilin.toeic.learningdaily.base.AppSetting;
import com.melrilin.toeic.learningdaily.draw.objects.BaseBtn;
import com.melrilin.toeic.learningdaily.fb.FBManager;
import com.melrilin.ui.custom_ui.AppInstallConfirmDialog;
import com.melrilin.ui.custom_ui.DeviceIdDialog;
import com.melrilin.ui.custom_ui.LicenseProductDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The app's service jobs: tip points, About, licence and ads, app info, server bonuses, Facebook. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

	@Before
	public void setUp() throws Exception {
		startServer();
		// state the app keeps in statics outlives a test: cached interstitials, the Facebook singleton
		InterstitialAdsManager.destroyAllAds();
		// The field is static, so null is passed as the target.
		setField(FBManager.class, null, "mFbManager", null);
		AccessToken.setCurrentAccessToken(null);
	}

	@After
	public void tearDown() {
		// Emptied so that a purchase added in one test cannot make a buy in the next test succeed.
		IabHelper.testPurchases.clear();
	}

	// ////////////////////////////////////////////////////////
	// JOBS

	/** Job 10: Share gives 5 points, then none the same day, 2 on a later day; Purchase lists the packs, unpaid then paid. */
	@Test
	public void tipPointsFromShareAndPurchase() throws Exception {
		// The controller is kept so that a resume can refresh the menu after the purchase.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		run(3000);
		MainActivity a = main.get();
		// A fresh start shows 5 tip points.
		assertEquals("5", tipText(a));
		// Button 1 opens the tip-point popup, which has Share (17) and Purchase (9).
		tapButton(a, 1);
		assertNotNull(button(a, 17));
		assertNotNull(button(a, 9));
		shareOnFacebook(a);
		// The first share of the day adds 5, so 5 becomes 10, and a toast reports the share.
		assertEquals("10", tipText(a));
		assertEquals(ShadowToast.getTextOfLatestToast(), a.getString(R.string.facebook_share_completed));
		// A second share on the same day adds nothing and the total stays at 10.
		shareOnFacebook(a);
		assertEquals(10, AppSetting.getTipPoint(a));
		// Storing an earlier share day makes the next share count as a later day, which adds 2, so
		// 10 becomes 12.
		AppSetting.setFBShareDay(a, "20000101");
		shareOnFacebook(a);
		assertEquals(12, AppSetting.getTipPoint(a));

		// Purchase starts TipPointPurchaseActivity, which is then built from that same intent.
		tapButton(a, 9);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(TipPointPurchaseActivity.class.getName(), intent.getComponent().getClassName());
		TipPointPurchaseActivity shop = Robolectric.buildActivity(TipPointPurchaseActivity.class, intent).setup().get();
		run(500);
		ListView list = shop.findViewById(R.id.idListViewPurchaseItems);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("30 Tip Points", ((TextView) row.findViewById(R.id.sectionlist_item_title)).getText().toString());
		// With no purchase recorded, buying the first pack shows the error toast and the total
		// stays at 12.
		row.findViewById(R.id.idBtnBuy).performClick();
		run(500);
		assertEquals(shop.getString(R.string.billing_google_purchase_error), ShadowToast.getTextOfLatestToast());
		assertEquals(12, AppSetting.getTipPoint(a));

		// A recorded purchase of the 60 pack makes the second row's buy succeed.
		IabHelper.testPurchases.add(purchase(a, "toeic_learning_daily_bonus_60", System.currentTimeMillis()));
		list.getAdapter().getView(1, null, list).findViewById(R.id.idBtnBuy).performClick();
		run(500);
		assertEquals(shop.getString(R.string.tip_point_purchase_message, 60), ShadowToast.getTextOfLatestToast());
		// The menu label is refreshed on resume: 12 + 60 = 72.
		main.pause().resume();
		run(500);
		assertEquals("72", tipText(a));
	}

	/** Job 12: About shows version, links, free licence blinking, the licence dialog (unpaid, then paid: pro), the device id. */
	@Test
	public void aboutShowsVersionLinksLicenceAndDeviceId() throws Exception {
		MainActivity main = startApp();
		// Button 18 starts AboutActivity, which is built from the intent that was sent.
		tapButton(main, 18);
		Intent intent = shadowOf(main).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		run(1000);
		assertEquals("Version 1.0", text(about, R.id.idAppVersion));
		about.findViewById(R.id.idAppWebsite).performClick();
		assertEquals(about.getString(R.string.site_home), shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.idAppForum).performClick();
		assertEquals(about.getString(R.string.site_forum_en), shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.idAppContact).performClick();
		assertEquals("mailto:support@example.com", shadowOf(about).getNextStartedActivity().getDataString());

		TextView licence = about.findViewById(R.id.idLicenseInfo);
		assertEquals(about.getString(R.string.app_license_free), licence.getText().toString());
		// While the licence is free its text blinks, so the colour differs after half a second.
		int color = licence.getCurrentTextColor();
		run(500);
		assertNotEquals(color, licence.getCurrentTextColor());

		// opened by the start extra (no licence yet): the product from billing
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof LicenseProductDialog && dialog.isShowing());
		assertEquals("TOEIC Learning Daily Pro", text(dialog, R.id.sectionlist_item_title));
		// Without a recorded purchase the buy fails, and the licence text stays free.
		dialog.findViewById(R.id.idBtnBuy).performClick();
		run(500);
		assertEquals(about.getString(R.string.billing_google_purchase_error), ShadowToast.getTextOfLatestToast());
		assertEquals(about.getString(R.string.app_license_free), licence.getText().toString());

		// After the pro purchase is recorded, tapping the licence text opens the dialog again and
		// this buy succeeds.
		IabHelper.testPurchases.add(purchase(about, "toeic_license_pro", System.currentTimeMillis()));
		licence.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.idBtnBuy).performClick();
		run(1000);
		assertEquals(about.getString(R.string.app_license_pro) + "\n(" + about.getString(R.string.app_license_full) + ")",
				licence.getText().toString());
		// Once the licence is paid the colour holds still, so the blinking has stopped.
		color = licence.getCurrentTextColor();
		run(1000);
		assertEquals(color, licence.getCurrentTextColor());
		// 105 tip points, against the 5 that a fresh start shows.
		assertEquals(105, AppSetting.getTipPoint(about));

		// The device-id button opens a dialog showing the same id that DeviceInfo gives.
		about.findViewById(R.id.idButtonDeviceId).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DeviceIdDialog);
		assertEquals(DeviceInfo.getDeviceId(about), text(ShadowDialog.getLatestDialog(), R.id.idLicenseDlgDeviceId));
	}

	/** Job 14: unlicensed, the lesson screen has a banner and interstitials show once in 3; a paid licence found on resume removes both. */
	@Test
	public void adsShowOnlyWhileUnlicensed() throws Exception {
		MainActivity main = startApp();
		ToeicLearningApp app = main.getAppInfo();
		// The app starts with no licence, and its status reads as invalid.
		assertFalse(app.hasLicense());
		assertEquals(AppLicense.LICENSE_INVALID, app.getAppLicense().getStatus(main));

		// Menu, then the first level, then the first lesson's popup, then Learn (10), which starts
		// LessonActivity.
		tapButton(main, 100);
		tapButton(main, 200);
		tapButton(main, 10);
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<LessonActivity> lessonController = Robolectric.buildActivity(LessonActivity.class, intent).setup();
		run(2000);
		LessonActivity lesson = lessonController.get();
		// Only the direct children of the main layout are searched for the banner.
		AdView banner = banner((ViewGroup) lesson.findViewById(R.id.idMainLayout));
		assertNotNull(banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The returned array is read after each turn, since the wrapped listener raises it in
		// place.
		int[] shows = countShows(app.getInterstitialAds(lesson));
		// The page's script object named mLesson, whose nextPractice is called by reflection as
		// the page would call it.
		Object js = shadowOf((WebView) lesson.findViewById(R.id.idWebviewLesson)).getJavascriptInterface("mLesson");
		// each page the lesson renders shows one; the counter adds one on every third turn
		for (int i = 1; i <= 3; i++) {
			call(js, "nextPractice");
			run(200);
			// Worked through: turn 1 gives 1, turn 2 gives 2, turn 3 gives 3 + 1 = 4.
			assertEquals(i + i / 3, shows[0]);
		}

		// The pro purchase is found when the lesson screen resumes, and the banner is hidden.
		IabHelper.testPurchases.add(purchase(lesson, "toeic_license_pro", System.currentTimeMillis()));
		lessonController.pause().resume();
		run(1000);
		assertTrue(app.hasLicense());
		assertEquals(View.GONE, banner.getVisibility());
		for (int i = 0; i < 3; i++) {
			call(js, "nextPractice");
			run(200);
		}
		// Three more turns leave the count at 4, so no interstitial is shown once the app is
		// licensed.
		assertEquals(4, shows[0]);
	}

	/** Job 15: the app info's ad settings are saved and its own-app promotion opens; a newer version opens its dialog. */
	@Test
	public void appInfoSavesAdsAndOpensDialogs() throws Exception {
		MainActivity main = startApp();
		// These settings come from the app info the stub server sent at start: the banner unit,
		// counter mode for interstitials, and the promoted package.
		List<AdsSetting> banners = AdsSetting.getBannerAdsSetting(main, AdsSetting.ALL);
		assertEquals("test-banner-unit", banners.get(0).getAppId());
		assertTrue(AdsSetting.getInterstitialAdsSetting(main, AdsSetting.ADMOB).get(0).isShowAdsInCounterMode());
		assertEquals("com.example.otherapp", MyAdsSetting.getMyAdsSetting(main).get(0).getPackageName());
		Dialog promotion = ShadowDialog.getLatestDialog();
		assertTrue(promotion instanceof AppInstallConfirmDialog && promotion.isShowing());
		assertEquals("Try our other app", text(promotion, R.id.idDialogCustomTitle));

		// A copy of the server's files in a temp directory, with the latest version raised from
		// 1.0 to 1.1 and served by a second stub server on port 18081.
		Path base = Files.createTempDirectory("appinfo");
		Files.copy(new File("stubs/server/soap-keys.properties").toPath(), base.resolve("soap-keys.properties"));
		String xml = new String(Files.readAllBytes(new File("stubs/server/appinfo.xml").toPath()), StandardCharsets.UTF_8);
		Files.write(base.resolve("appinfo.xml"), xml.replace("<lastest-version>1.0<", "<lastest-version>1.1<")
				.getBytes(StandardCharsets.UTF_8));
		StubServer newer = StubServer.start(18081, base.toFile());
		try {
			CheckAppInfoTask.checkAppInfo(main, "http://localhost:18081/appinfo.xml", 100L);
			// One and a half seconds lets the check task fetch and parse the file and open its
			// dialog.
			run(1500);
		} finally {
			newer.stop();
			for (File f : base.toFile().listFiles()) f.delete();
			base.toFile().delete();
		}
		Dialog update = ShadowDialog.getLatestDialog();
		// A new dialog opens on top of the promotion, titled with the app name, and its message
		// names the new version.
		assertNotEquals(promotion, update);
		assertEquals("TOEIC Learning Daily", text(update, R.id.idDialogCustomTitle));
		assertTrue(text(update, R.id.idCustomDialogMessage).contains("1.1"));
	}

	/** Job 16: a tip-point bonus and a level unlock waiting for this device are applied, cleared on the server, and shown. */
	@Test
	public void serverBonusesAreAppliedAndReported() throws Exception {
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		String id = DeviceInfo.getDeviceId(context);
		Path state = new File("stubs/server/state.properties").toPath();
		// The original bytes are written back in the finally block, so later tests see the server
		// state unchanged.
		byte[] original = Files.readAllBytes(state);
		try {
			String text = new String(original, StandardCharsets.UTF_8);
			// A newline is added first if the file lacks one, so each new key starts its own line:
			// a bonus of 7 points and a level unlock of 5 for this device's id.
			Files.write(state, (text + (text.endsWith("\n") ? "" : "\n") + "point_bonus." + id + "=7\nlevel_unlock." + id
					+ "=5\n").getBytes(StandardCharsets.UTF_8));
			MainActivity main = startApp();
			run(1000);
			// 5 from a fresh start plus the bonus of 7 gives 12.
			assertEquals(12, AppSetting.getTipPoint(main));
			assertEquals("12", tipText(main));
			// Unlock 5 shows as user level index 4, and the fifth level button 104 becomes
			// touchable.
			assertEquals(4, AppSetting.getUserLevel(main));
			assertNotNull(button(main, 104));
			// The server has removed both entries, since no line names this device's id any more.
			assertFalse(new String(Files.readAllBytes(state), StandardCharsets.UTF_8).contains(id));
		} finally {
			Files.write(state, original);
		}
	}

	/** Job 17: no Facebook login without an earlier one; after one, it logs in again and fetches the friend list. */
	@Test
	public void facebookLogsInAgainAndFetchesFriends() throws Exception {
		setField(FBManager.class, null, "mFbManager", null);
		MainActivity main = startApp();
		// With no earlier Facebook login stored, the start opens no login screen.
		assertNull(shadowOf(main).getNextStartedActivity());

		setField(FBManager.class, null, "mFbManager", null);
		// A stored last login makes the next start log in again.
		AppSetting.setLastFbLogin(main, new Date(1000L));
		main = startApp();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginManager.LOGIN_ACTION, login.getAction());
		FBManager fb = FBManager.getInstance(main);
		assertTrue(login.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS).contains("user_friends"));
		assertFalse(fb.isLogin());
		// An OK result completes the login, and the stored last-login time, kept as a number
		// string, moves past 1000.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
		run(500);
		assertTrue(fb.isLogin());
		assertTrue(Long.parseLong(AppSetting.getLastFbLogin(main)) > 1000L);
		List<FbFriendInfo> friends = fb.getFriendInfos();
		// The stub server's friend list has seven entries, and the cache returns an equal list.
		assertEquals(7, friends.size());
		assertEquals("Minh Tran", friends.get(0).getName());
		assertEquals(friends, fb.getFriendInfosFromCache());
	}

	/** Job 17: the lesson popup's friend board: Connect signs in (a cancelled sign-in keeps Connect), then lists the friends that fit. */
	@Test
	public void friendBoardConnectsAndListsFriends() throws Exception {
		setField(FBManager.class, null, "mFbManager", null);
		MainActivity main = startApp();
		tapButton(main, 100);
		tapButton(main, 200);
		// The board is a private field of the popup scene, read through reflection.
		Sprite board = (Sprite) getField(screen(main), "mFbFriendBoard");
		assertEquals(List.of(main.getString(R.string.facebook_connect_friend_info)), texts(board));
		// The bottom of the board stays within the camera's height.
		assertTrue(AppTestSupport.position(board, screen(main))[1] + board.getHeight() <= main.getCamera().getHeight());

		tapButton(main, 16);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginManager.LOGIN_ACTION, login.getAction());
		// A cancelled sign-in shows the login error toast and keeps the Connect button in place.
		shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, new Intent());
		run(300);
		assertEquals(main.getString(R.string.facebook_login_error), ShadowToast.getTextOfLatestToast());
		assertNotNull(button(main, 16));

		tapButton(main, 16);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		run(1000);
		// one name a line (24 high), as many as fit on the 180-high board: six of the file's seven
		assertEquals(List.of("Minh Tran", "Hoa Nguyen", "Kenji Sato", "Mai Le", "Tuan Vo", "Yuki Mori"), texts(board));
		// The sixth line sits at 130, five lines of 24 below the first.
		assertEquals(130f, board.getChildByIndex(5).getY(), 0.01f);

		// a fetch that fails (the token is gone) shows Connect again on the next popup's board
		tapButton(main, 8);
		tapButton(main, 200);
		board = (Sprite) getField(screen(main), "mFbFriendBoard");
		// With the token gone, the fetch after Connect fails, and the board shows the connect text
		// with Connect (16) as its second child.
		AccessToken.setCurrentAccessToken(null);
		tapButton(main, 16);
		assertEquals(List.of(main.getString(R.string.facebook_connect_friend_info)), texts(board));
		assertEquals(16, ((BaseBtn) board.getChildByIndex(1)).getId());
	}

	// ////////////////////////////////////////////////////////
	// HELPERS

	/** Taps the share button of the tip-point popup and answers the Facebook sign-in and share screens with OK. */
	private static void shareOnFacebook(MainActivity a) throws Exception {
		// Share (17) starts a login screen first; only after the login result does the share
		// screen start.
		tapButton(a, 17);
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginManager.LOGIN_ACTION, login.getAction());
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent());
		// Lets the login result reach the share step before the next started intent is read.
		run(200);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareDialog.SHARE_ACTION, share.getAction());
		shadowOf(a).receiveResult(share, Activity.RESULT_OK, new Intent());
		run(200);
	}

	/** The menu's tip-point label (the menu is on screen, or under the popup on screen). */
	private static String tipText(MainActivity a) {
		// When button 1 is not found on screen, this falls back to the touch areas of the scene at
		// the top of mSceneStacks.
		org.andengine.entity.Entity btn = button(a, 1);
		for (org.andengine.entity.Entity area : btn == null ? a.mSceneStacks.peek().getTouchAreas() : List.of(btn)) {
			// The label is button 1's first child, and only when that child is a Text; otherwise
			// the method returns null.
			if (area instanceof BaseBtn && ((BaseBtn) area).getId() == 1 && area.getChildByIndex(0) instanceof Text) {
				return ((Text) area.getChildByIndex(0)).getText().toString();
			}
		}
		return null;
	}

	/** A paid purchase for this device, as the billing service reports it. */
	static Purchase purchase(Context context, String sku, long time) throws Exception {
		// The JSON carries an order id made from the time, so a time of 1000 gives order-1000,
		// with state 0 and this device's id as payload. The signature is a fixed string.
		return new Purchase("inapp", "{\"orderId\":\"order-" + time + "\",\"packageName\":\"" + context.getPackageName()
				+ "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + time + ",\"purchaseState\":0,\"developerPayload\":\""
				+ DeviceInfo.getDeviceId(context) + "\"}", "signature");
	}

	/** Counts the interstitial's shows, keeping its own listener working. */
	private static int[] countShows(BaseInterstitialAds ads) throws Exception {
		// Reads the private ad object and its listener, then puts in a listener that counts opens
		// and passes loaded and closed on to the old one.
		Object ad = getField(ads, "mInterstitialAd");
		final AdListener own = (AdListener) getField(ad, "adListener");
		final int[] shows = { 0 };
		setField(ad.getClass(), ad, "adListener", new AdListener() {
			@Override
			public void onAdLoaded() {
				own.onAdLoaded();
			}

			@Override
			public void onAdOpened() {
				shows[0]++;
			}

			@Override
			public void onAdClosed() {
				own.onAdClosed();
			}
		});
		// A one-element array, so the caller sees the count change after this method has returned.
		return shows;
	}

	private static AdView banner(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			// Returns the first AdView among the group's direct children, or null when there is
			// none.
			if (group.getChildAt(i) instanceof AdView) return (AdView) group.getChildAt(i);
		}
		return null;
	}

	private static void call(Object target, String name) throws Exception {
		// Takes only a no-argument method declared on the target's own class, private ones
		// included.
		Method m = target.getClass().getDeclaredMethod(name);
		m.setAccessible(true);
		m.invoke(target);
	}

	private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
		// The declaring class is passed in, so a static field can be set with a null target, as
		// can a field of a class other than the target's runtime class.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
