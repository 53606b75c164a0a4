/*
 * Robolectric tests for the library's service rules: device-bound settings, ad rotation by ratio,
 * the licence check across the web service, billing and the licence file, and app-info parsing.
 * The licence and simple-service tests use the shared local server started through AppTestSupport.
 * The app-info test runs a second server on its own port over a temporary directory. Two pieces of
 * static state outlive a test, IabHelper.testPurchases and the interstitial ads cache, so tearDown
 * clears both. The helpers at the end build licences, purchases and ad settings, and check drives
 * one licence check to its listener by pumping the main looper.
 */
package com.melrilin.lib;

import static com.melrilin.toeic.learningdaily.AppTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.melrilin.lib.ads.BannerAdsManager;
import com.melrilin.lib.ads.InterstitialAdsManager;
import com.melrilin.lib.ads.banner.AdmobBannerAds;
import com.melrilin.lib.ads.base.AdsSetting;
import com.melrilin.lib.ads.base.MyAdsSetting;
import com.melrilin.lib.ads.interstitial.BaseInterstitialAds;
import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.CheckAppInfoTask;
import com.melrilin.lib.applib.DeviceInfo;
import com.melrilin.lib.billing.AppBilling;
import com.melrilin.lib.billing.IabHelper;
import com.melrilin.lib.billing.Purchase;
import com.melrilin.lib.license.AppLicense;
import com.melrilin.lib.license.LicenceFile;
import com.melrilin.lib.license.LicenseInfo;
import com.melrilin.lib.license.LicensePeriod;
import com.melrilin.lib.location.LastKnownLocation;
import com.melrilin.lib.security.SecurityUtils;
import com.melrilin.lib.security.StringEncryption;
import com.melrilin.lib.webservice.SimpleService;
import com.melrilin.toeic.learningdaily.AppTestSupport;
import com.melrilin.toeic.learningdaily.base.AppSetting;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import server.StubServer;

/** The rules under the service jobs: settings, ads rotation, licence status, the simple service, the app info. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {
	/**
	 * One day in milliseconds (86,400,000), used to place licence start and end times before or
	 * after now.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@After
	public void tearDown() {
		// The purchase list is static, so purchases added by the licence test would otherwise
		// still count in later tests.
		IabHelper.testPurchases.clear();
		// getAds hands back a cached interstitial (asserted in the ads test), so the cache is
		// dropped between tests.
		InterstitialAdsManager.destroyAllAds();
	}

	@Test
	public void appSettingIsEncryptedAndBoundToTheDevice() {
		Context c = RuntimeEnvironment.getApplication();
		// A fresh install reads 5 tip points; adding 37 makes 42.
		assertEquals(5, AppSetting.getTipPoint(c));
		AppSetting.addTipPoints(c, 37);
		AppSetting.setFBShareDay(c, "20260101");
		assertEquals(42, AppSetting.getTipPoint(c));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		// Neither preference holds the plain value followed by "@@", so the stored form is not the
		// value as written.
		assertFalse(prefs.getString("tip_point", "").contains("42@@"));
		assertFalse(prefs.getString("facebook_share_day", "").contains("20260101@@"));

		// the same settings on another device: present but not this device's, so absent (no starting points)
		ShadowBuild.setModel(Build.MODEL + "-other");
		ShadowBuild.setManufacturer(Build.MANUFACTURER + "-other");
		assertEquals(0, AppSetting.getTipPoint(c));
		assertNull(AppSetting.getFBShareDay(c));
		// A plain value written straight into the preference is rejected too and still reads as 0.
		prefs.edit().putString("tip_point", "42").commit();
		assertEquals(0, AppSetting.getTipPoint(c));
	}

	@Test
	public void adsSettingsParseAndRotateByRatio() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout layout = new FrameLayout(act);
		// With nothing saved, the banner manager falls back to an AdMob banner.
		assertTrue(BannerAdsManager.getAds(act, layout) instanceof AdmobBannerAds);
		// A string lacking the fields fromString needs yields null rather than a partial setting.
		assertNull(AdsSetting.fromString("type:1$ratio:2"));

		// The boolean sets both the counter-mode flag and the back flag through the ads helper.
		AdsSetting other = ads("StartApp", 1, false), admob = ads("ADMOB", 2, true);
		AdsSetting.saveBannerAdsSetting(act, Arrays.asList(other, admob));
		// Settings read back in saved order, and the "StartApp" type string maps to STARTAPP.
		List<AdsSetting> saved = AdsSetting.getBannerAdsSetting(act, AdsSetting.ALL);
		assertEquals(AdsSetting.STARTAPP, saved.get(0).getType());
		assertEquals("unit-ADMOB", saved.get(1).getAppId());
		assertTrue(saved.get(1).isShowAdsInCounterMode());
		assertEquals(1, AdsSetting.getBannerAdsSetting(act, AdsSetting.ADMOB).size());
		// slot 0 is the network without a banner here, slots 1 and 2 AdMob's
		assertNull(BannerAdsManager.getAds(act, layout));
		assertNotNull(BannerAdsManager.getAds(act, layout));
		assertNotNull(BannerAdsManager.getAds(act, layout));
		// The fourth call wraps back to slot 0: the cycle length is the sum of the ratios, 1 + 2 =
		// 3.
		assertNull(BannerAdsManager.getAds(act, layout));

		AdsSetting.saveInterstitialAdsSetting(act, Arrays.asList(admob));
		BaseInterstitialAds interstitial = InterstitialAdsManager.getAds(act);
		// The interstitial takes its back flag from the saved AdMob setting, where it was true.
		assertTrue(interstitial.isShowAdsWhenBack());
		assertSame(interstitial, InterstitialAdsManager.getAds(act));
		// With ratio 0 the only network gets no slot; once the cache is destroyed, the next getAds
		// reads this setting and returns null.
		AdsSetting.saveInterstitialAdsSetting(act, Arrays.asList(ads("ADMOB", 0, false)));
		InterstitialAdsManager.destroyAllAds();
		assertNull(InterstitialAdsManager.getAds(act));

		assertNull(MyAdsSetting.getCurrentMyAdsSetting(act));
		// Ratios 2, 1 and 5; the last entry has no package name.
		MyAdsSetting.saveMyAdsSetting(act, Arrays.asList(myAds("a", 2, "Offer: a"), myAds("b", 1, null), myAds(null, 5, null)));
		StringBuilder picks = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			picks.append(MyAdsSetting.getCurrentMyAdsSetting(act).getPackageName());
		}
		// Four picks spell "aaba": "a" for its ratio of 2, "b" once, then "a" again. A null
		// package would have appended "null", so the ratio-5 entry is never picked here.
		assertEquals("aaba", picks.toString());
		assertEquals("Offer: a", MyAdsSetting.getMyAdsSetting(act).get(0).getTitle());

		// the device's last fix, for ads that take the location
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setTime(1000);
		// The shadow's last GPS fix is what LastKnownLocation hands back, identified by its time
		// of 1000.
		shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		assertEquals(1000, LastKnownLocation.getLocation(act).getTime());
	}

	@Test
	public void licenceStatusFromServiceBillingAndFile() throws Exception {
		AppTestSupport.startServer();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// The licence file name comes from an app string resource; the same name, joined with the
		// device id, keys the file's encryption below.
		String fileName = act.getString(com.melrilin.toeic.learningdaily.R.string.app_license_key);
		File file = new File(act.getFilesDir(), fileName);
		AppBilling billing = new AppBilling(act, "key", new ArrayList<String>(Arrays.asList("pro")));
		// Billing starts with no listener, and run(100) gives its setup time to finish before the
		// first check.
		billing.init(null);
		run(100);
		long now = System.currentTimeMillis();

		// online: the web service refuses (and drops its cached answer), billing has no purchase: the file goes
		String day = AppUtils.dayToStr(new Date(now - DAY)), end = AppUtils.dayToStr(new Date(now + 400 * DAY));
		// A cached web licence: start day, end day and the md5 of device id plus both days, joined
		// by "|".
		PreferenceManager.getDefaultSharedPreferences(act).edit().putString("key_melrilin_lic",
				day + "|" + end + "|" + SecurityUtils.md5(DeviceInfo.getDeviceId(act) + day + end)).commit();
		assertTrue(new LicenceFile(fileName).save(act, licence(act, now - DAY, now + 400 * DAY)));
		// Online, the server's refusal wins over a file that is still valid for 400 days: the
		// result is INVALID, and both the file and the cached preference are removed.
		assertEquals(AppLicense.LICENSE_INVALID, check(act, billing));
		assertFalse(file.exists());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(act).contains("key_melrilin_lic"));

		// billing: another device's and a canceled purchase count for nothing; a paid one is saved to the file
		IabHelper.testPurchases.add(purchase(act, "pro", now, "OTHER-DEVICE", 0));
		IabHelper.testPurchases.add(purchase(act, "pro", now, DeviceInfo.getDeviceId(act), 1));
		assertEquals(AppLicense.LICENSE_INVALID, check(act, billing));
		IabHelper.testPurchases.add(purchase(act, "pro", now, DeviceInfo.getDeviceId(act), 0));
		assertEquals(AppLicense.LICENSE_VALID, check(act, billing));
		assertTrue(file.exists());

		// offline: the file decides; a cached web licence counts too
		shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(AppLicense.LICENSE_VALID, check(act, billing));
		// The file now ended a day ago, so offline it reads EXPIRED.
		new LicenceFile(fileName).save(act, licence(act, now - 400 * DAY, now - DAY));
		assertEquals(AppLicense.LICENSE_EXPIRED, check(act, billing));
		// an expired licence made longer by hand fails its hash
		StringEncryption encryption = new StringEncryption(fileName + DeviceInfo.getDeviceId(act));
		String[] items = encryption.decrypt(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).split("\n");
		items[4] = String.valueOf(now + 400 * DAY);
		Files.write(file.toPath(), encryption.encrypt(String.join("\n", items)).getBytes(StandardCharsets.UTF_8));
		// Raising the end time without recomputing the stored hash gives INVALID, not VALID.
		assertEquals(AppLicense.LICENSE_INVALID, check(act, billing));
		new LicenceFile(fileName).save(act, licence(act, now - DAY, now + DAY));
		String deviceId = DeviceInfo.getDeviceId(act);
		// The file was written for the old device id, so under the new identity it reads INVALID.
		ShadowBuild.setModel(Build.MODEL + "-other");
		ShadowBuild.setManufacturer(Build.MANUFACTURER + "-other");
		assertFalse(deviceId.equals(DeviceInfo.getDeviceId(act)));
		assertEquals(AppLicense.LICENSE_INVALID, check(act, billing));
		// A cached web licence hashed with the new device id is accepted offline, giving VALID.
		PreferenceManager.getDefaultSharedPreferences(act).edit().putString("key_melrilin_lic",
				day + "|" + end + "|" + SecurityUtils.md5(DeviceInfo.getDeviceId(act) + day + end)).commit();
		assertEquals(AppLicense.LICENSE_VALID, check(act, billing));
	}

	@Test
	public void licencePeriodsAndDates() {
		Calendar jan31 = Calendar.getInstance();
		jan31.set(2025, Calendar.JANUARY, 31, 12, 0, 0);
		long start = jan31.getTimeInMillis();
		Calendar end = Calendar.getInstance();
		// Period 0 adds one month; from 31 January 2025 the end lands on 28 February, the last day
		// of that month.
		end.setTimeInMillis(new LicensePeriod(0).getEndTime(start));
		assertEquals(Calendar.FEBRUARY, end.get(Calendar.MONTH));
		assertEquals(28, end.get(Calendar.DAY_OF_MONTH));
		// Period 5 ends a hundred years on (2025 to 2125), and period 6 adds nothing, so its end
		// equals the start.
		end.setTimeInMillis(new LicensePeriod(5).getEndTime(start));
		assertEquals(2125, end.get(Calendar.YEAR));
		assertEquals(start, new LicensePeriod(6).getEndTime(start));

		LicenseInfo info = licence(RuntimeEnvironment.getApplication(), start, start);
		// A licence whose end equals its start is not valid; moving the end one millisecond later
		// makes it valid.
		assertFalse(info.isValid());
		info.setEndTime(start + 1);
		assertTrue(info.isValid());
		assertFalse(info.isDateLicense());
	}

	@Test
	public void simpleServiceReadsTheStubServersAnswers() throws Exception {
		AppTestSupport.startServer();
		Context c = RuntimeEnvironment.getApplication();
		// The server refuses: a non-null but invalid licence, both status updates return false and
		// the tip bonus is 0.
		LicenseInfo refused = SimpleService.checkLicense(c);
		assertNotNull(refused);
		assertFalse(refused.isValid());
		assertFalse(SimpleService.updateLicenseStatus(c));
		assertEquals(0, SimpleService.getTipPointBonus(c));
		assertFalse(SimpleService.updateTipPointStatus(c));

		// The server reads this state file; the original bytes are restored in finally so other
		// tests see it unchanged.
		File state = new File("stubs/server/state.properties");
		byte[] original = Files.readAllBytes(state.toPath());
		try {
			Files.write(state.toPath(), ("\nlevel_unlock." + DeviceInfo.getDeviceId(c) + "=3\n").getBytes(StandardCharsets.UTF_8),
					java.nio.file.StandardOpenOption.APPEND);
			assertEquals(3, SimpleService.getLevelUnlock(c));
			// The update consumes the unlock: afterwards the server reports 0, and a second update
			// returns false.
			assertTrue(SimpleService.updateLevelUnlock(c));
			assertEquals(0, SimpleService.getLevelUnlock(c));
			assertFalse(SimpleService.updateLevelUnlock(c));
		} finally {
			Files.write(state.toPath(), original);
		}
	}

	@Test
	public void appInfoComparesVersionsAndParsesItsAdsSections() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// VersionInfo is an inner class, so it is created through a task instance that has a null
		// listener.
		CheckAppInfoTask.VersionInfo version = new CheckAppInfoTask(act, null).new VersionInfo();
		assertFalse(version.hasNewVersion());
		// With only a latest version set, a new version is reported.
		version.setLastestVersion("1.1");
		assertTrue(version.hasNewVersion());
		version.setCurrentVersion("1.0");
		assertTrue(version.hasNewVersion());
		version.setCurrentVersion("1.1");
		assertFalse(version.hasNewVersion());
		version.setCurrentVersion("1.9");
		// "1.10" counts as newer than "1.9", so version parts compare as numbers, not as text.
		version.setLastestVersion("1.10");
		assertTrue(version.hasNewVersion());

		// This interstitial setting is expected to survive the empty ads-interstitial section.
		AdsSetting.saveInterstitialAdsSetting(act, Arrays.asList(ads("ADMOB", 1, false)));
		Path base = Files.createTempDirectory("appinfo");
		// The temporary server's directory needs the key file from the shared server folder.
		Files.copy(new File("stubs/server/soap-keys.properties").toPath(), base.resolve("soap-keys.properties"));
		// Banner entries carry a "50%" ratio and a padded " 3 " ratio; the own-app entries lack a
		// package name or have a non-numeric ratio.
		Files.write(base.resolve("appinfo.xml"), ("<app-info><version><build>9</build></version><ads-banner>"
				+ "<ads><type>admob</type><ratio>50%</ratio></ads>"
				+ "<ads><type>Amazon</type><ratio> 3 </ratio><app-id>u2</app-id><location-support>TRUE</location-support></ads>"
				+ "</ads-banner><ads-interstitial></ads-interstitial><ads-myapp><ads><title>no package</title></ads>"
				+ "<ads><package-name>p.q</package-name><ratio>x</ratio></ads></ads-myapp></app-info>").getBytes(StandardCharsets.UTF_8));
		StubServer server = StubServer.start(18082, base.toFile());
		// A one-element array lets the anonymous listener set the flag.
		final boolean[] done = { false };
		try {
			CheckAppInfoTask.checkAppInfo(act, "http://localhost:18082/appinfo.xml", new CheckAppInfoTask.AppInfoListener() {
				@Override
				public void onFinish() {
					done[0] = true;
				}
			});
			// Up to 50 rounds of 100 ms, stopping as soon as onFinish has run.
			for (int i = 0; i < 50 && !done[0]; i++) run(100);
		} finally {
			server.stop();
			for (File f : base.toFile().listFiles()) f.delete();
			base.toFile().delete();
		}
		assertTrue(done[0]);
		List<AdsSetting> banners = AdsSetting.getBannerAdsSetting(act, AdsSetting.ALL);
		// Only the Amazon entry remains: " 3 " is trimmed to 3 and "TRUE" reads as location
		// supported, while the "50%" entry is dropped.
		assertEquals(1, banners.size());
		assertEquals(AdsSetting.AMAZON, banners.get(0).getType());
		assertEquals(3, banners.get(0).getRatio());
		assertEquals("u2", banners.get(0).getAppId());
		assertTrue(banners.get(0).isLocationSupported());
		assertEquals(1, AdsSetting.getInterstitialAdsSetting(act, AdsSetting.ADMOB).size());
		// Both own-app entries are dropped.
		assertTrue(MyAdsSetting.getMyAdsSetting(act).isEmpty());
		// The check finishes without showing any dialog.
		assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
	}

	// ////////////////////////////////////////////////////////
	// HELPERS

	/** Runs the app's licence check to its listener, as the activities do. */
	private static int check(Activity act, AppBilling billing) throws Exception {
		HashMap<String, LicensePeriod> periods = new HashMap<String, LicensePeriod>();
		// Product "pro" maps to period 5, the hundred-year period.
		periods.put("pro", new LicensePeriod(5));
		AppLicense licence = new AppLicense(periods, act.getString(com.melrilin.toeic.learningdaily.R.string.app_license_key));
		// -1 marks no answer yet; the listener overwrites it.
		final int[] status = { -1 };
		licence.checkLicense(act, billing, new AppLicense.CheckLicenseListener() {
			@Override
			public void onFinished(int s, LicenseInfo info) {
				status[0] = s;
			}
		});
		for (int i = 0; i < 50 && status[0] < 0; i++) run(100);
		// The status given to the listener must also be what getStatus reports afterwards.
		assertEquals(status[0], licence.getStatus(act));
		return status[0];
	}

	private static LicenseInfo licence(Context c, long start, long end) {
		LicenseInfo info = new LicenseInfo();
		info.setOrderId("order");
		info.setPackageName(c.getPackageName());
		info.setProductId("pro");
		info.setStartTime(start);
		info.setEndTime(end);
		// The device id as developer payload binds the licence to this device.
		info.setDeveloperPayload(DeviceInfo.getDeviceId(c));
		return info;
	}

	private static Purchase purchase(Context c, String sku, long time, String payload, int state) throws Exception {
		// The state goes into purchaseState; in these tests 0 counts as paid and 1 counts for
		// nothing.
		return new Purchase("inapp", "{\"orderId\":\"o" + state + "\",\"packageName\":\"" + c.getPackageName() + "\",\"productId\":\""
				+ sku + "\",\"purchaseTime\":" + time + ",\"purchaseState\":" + state + ",\"developerPayload\":\"" + payload + "\"}", "s");
	}

	private static AdsSetting ads(String type, int ratio, boolean flags) {
		AdsSetting ads = new AdsSetting();
		ads.setTypeStr(type);
		ads.setRatio(ratio);
		// The "unit-" prefix is what the ads test checks as the saved app id.
		ads.setAppId("unit-" + type);
		ads.setShowAdsInCounterMode(flags);
		ads.setShowAdsWhenBack(flags);
		return ads;
	}

	private static MyAdsSetting myAds(String packageName, int ratio, String title) {
		MyAdsSetting ads = new MyAdsSetting();
		ads.setPackageName(packageName);
		ads.setRatio(ratio);
		ads.setTitle(title);
		return ads;
	}
}
