/*
 * Robolectric tests of the library's edge cases. They cover what the download and upload helpers
 * return when a server errors or cannot be reached, how store links fall back to web pages, and
 * the size and day text helpers. They also cover which data folder is chosen, and how Facebook and
 * web service calls end without a login, network or SOAP answer. They reuse LibraryJobsTest's
 * serve, url, reply and recorder, and use closedPort for an address where nothing answers.
 */
package com.melrilin.lib;

import static com.melrilin.lib.LibraryJobsTest.recorder;
import static com.melrilin.lib.LibraryJobsTest.reply;
import static com.melrilin.lib.LibraryJobsTest.serve;
import static com.melrilin.lib.LibraryJobsTest.url;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.ExternalStorage;
import com.melrilin.lib.applib.HTTPDownloader;
import com.melrilin.lib.applib.HTTPUploader;
import com.melrilin.lib.applib.NetworkUtils;
import com.melrilin.lib.fb.FBCore;
import com.melrilin.lib.webservice.SoftwareWebService;
import com.melrilin.toeic.learningdaily.AppTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules that the library's jobs rest on: download and upload error paths, store links, size
 * and day text, the data folders, and the Facebook and web service calls that cannot go on.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

	/**
	 * Binds a free port and closes the socket on return, giving a port number the test can use as
	 * an address where nothing answers.
	 */
	private static int closedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void failedDownloadsGiveNullOrAnErrorStatusAndLeaveNoPartialFile() throws Exception {
		// /gone answers 404, /list 200, and any other path 500, each with the JSON array [1, 2] as
		// body.
		HttpServer server = serve(ex -> reply(ex, ex.getRequestURI().getPath().equals("/gone") ? 404
				: ex.getRequestURI().getPath().equals("/list") ? 200 : 500, "[1, 2]".getBytes(UTF_8)));
		String unreachable = "http://localhost:" + closedPort() + "/data";
		try {
			assertNull(NetworkUtils.downloadString(new URL(url(server, "/gone"))));
			// An address where nothing answers gives null, the same as an HTTP error.
			assertNull(NetworkUtils.downloadString(new URL(unreachable)));
			// A 200 answer whose body is an array, not an object, also gives null.
			assertNull("not a JSON object", NetworkUtils.downloadJSON(new URL(url(server, "/list"))));
			assertNull(NetworkUtils.downloadData(url(server, "/broken")));
			// The readDataFromServer pair return an empty string, not null, on failure.
			assertEquals("", NetworkUtils.readDataFromServer(url(server, "/broken")));
			assertEquals("", NetworkUtils.readDataFromServerEx(unreachable));

			List<String> events = new ArrayList<String>();
			assertNull(new HTTPDownloader().downloadData(url(server, "/gone"), recorder(events)));
			// An HTTP error produces only the completion event, with no started or progress
			// events.
			assertEquals("[completed " + HTTPDownloader.STATUS_SERVER_ERROR + "]", events.toString());

			// a failed download keeps the file that was there and leaves no temporary one
			File dir = Files.createTempDirectory("dl").toFile();
			File file = new File(dir, "l01_01_img.dat");
			Files.write(file.toPath(), "old".getBytes(UTF_8));
			// The file form returns a status, not a stream, and takes no listener here.
			assertEquals(HTTPDownloader.STATUS_SERVER_ERROR, new HTTPDownloader().downloadData(url(server, "/broken"), file.getPath(), null));
			assertEquals(HTTPDownloader.STATUS_CONNECTION_ERROR, new HTTPDownloader().downloadData(unreachable, file.getPath(), null));
			assertEquals("old", new String(Files.readAllBytes(file.toPath()), UTF_8));
			// Only the original file is left in the folder, so no temporary download file remains.
			assertEquals(Arrays.asList(file.getName()), Arrays.asList(dir.list()));
			// a folder that cannot be made (its parent is a file)
			assertEquals(HTTPDownloader.STATUS_FILE_ERROR, new HTTPDownloader().downloadData(url(server, "/list"),
					new File(file, "sub/x.dat").getPath(), null));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void uploadIsOkOnlyForASuccessAnswerWithStatus200() throws Exception {
		// /down answers 500 and /no answers 200 with body "1". This upper-case success body and
		// the mixed-case one in LibraryJobsTest both count as success.
		HttpServer server = serve(ex -> reply(ex, ex.getRequestURI().getPath().equals("/down") ? 500 : 200,
				(ex.getRequestURI().getPath().equals("/no") ? "1" : "SUCCESS").getBytes(UTF_8)));
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("devid", "A1B2");
		final List<String> heard = new ArrayList<String>();
		HTTPUploader.HTTPUploaderListener listener = (status, message) -> heard.add(message);
		try {
			assertEquals(HTTPUploader.HTTPUploaderStatus.OK, new HTTPUploader().post(url(server, "/ok"), fields, listener));
			// A 200 with any other body and a non-200 status both give SERVER_ERROR.
			assertEquals(HTTPUploader.HTTPUploaderStatus.SERVER_ERROR, new HTTPUploader().post(url(server, "/no"), fields, listener));
			assertEquals(HTTPUploader.HTTPUploaderStatus.SERVER_ERROR, new HTTPUploader().post(url(server, "/down"), fields, listener));
		} finally {
			server.stop(0);
		}
		// Runs after the server is stopped; an address where nothing answers gives NETWORK_ERROR.
		assertEquals(HTTPUploader.HTTPUploaderStatus.NETWORK_ERROR,
				new HTTPUploader().post("http://localhost:" + closedPort() + "/up", fields, listener));
		// One message per call, in call order, including the failures.
		assertEquals(Arrays.asList("Sucessful", "Server error", "Server error", "Network error"), heard);
	}

	@Test
	public void storeLinksFallBackToTheWebAndSizeAndDayTextRoundTrip() {
		Application app = RuntimeEnvironment.getApplication();
		// no store app: only the web pages open
		shadowOf(app).checkActivities(true);
		String page = AppUtils.getAppLink("com.example.otherapp");
		String others = "https://play.google.com/store/apps/developer?id=" + AppUtils.STORE_PUBLISHER;
		for (String link : new String[] { page, others }) {
			ResolveInfo browser = new ResolveInfo();
			browser.activityInfo = new ActivityInfo();
			browser.activityInfo.packageName = "com.example.browser";
			browser.activityInfo.name = "Browser";
			// Registers a browser for each of the two web links, and only for those.
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
		}
		AppUtils.viewApp(app, "com.example.otherapp");
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(page, opened.getDataString());
		assertTrue("a non-Activity context starts a new task", (opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		AppUtils.viewOtherApps(app);
		assertEquals(others, shadowOf(app).getNextStartedActivity().getDataString());
		// A link nothing resolves starts nothing and does not throw.
		AppUtils.viewLink(app, "https://example.com/unknown");
		assertNull(shadowOf(app).getNextStartedActivity());

		// An unknown resource name gives -1.
		assertEquals(-1, AppUtils.getStringResourceID(app, "no_such_string"));
		// Values below 1024 show as whole bytes. Larger ones get one decimal in the largest unit,
		// for example 1536 / 1024 = 1.5 KB. GB is the top unit, so 2048 GB stays in GB.
		assertEquals("1023 B", AppUtils.getSizeDisplay(1023));
		assertEquals("1.5 KB", AppUtils.getSizeDisplay(1536));
		assertEquals("1.0 MB", AppUtils.getSizeDisplay(1024 * 1024));
		assertEquals("2048.0 GB", AppUtils.getSizeDisplay(2048L << 30));

		// strToDay trims surrounding spaces and accepts a leap day in a leap year; dayToStr gives
		// back the same year-month-day text.
		assertEquals("2024-02-29", AppUtils.dayToStr(AppUtils.strToDay(" 2024-02-29 ")));
		// Parsing is strict: a leap day in a non-leap year, month 13, a different field order,
		// empty text and null all give null.
		for (String bad : new String[] { "2023-02-29", "2024-13-01", "29/02/2024", "", null }) {
			assertNull(bad, AppUtils.strToDay(bad));
		}
		assertEquals("2099-12-31", AppUtils.dayToStr(AppUtils.getLastCenturyDate()));
	}

	@Test
	public void dataFoldersGoExternalFirstAndSkipOnesThatCannotBeMade() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<String> folders = ExternalStorage.getDataFolders(context, "level_01");
		// The external app folder comes first and the internal files folder last, each with the
		// subfolder name appended.
		assertEquals(new File(context.getExternalFilesDir(null), "level_01").getAbsolutePath(), folders.get(0));
		assertEquals(new File(context.getFilesDir(), "level_01").getAbsolutePath(), folders.get(folders.size() - 1));

		File blocker = File.createTempFile("blocker", ".dat");
		String blocked = new File(blocker, "level_01").getPath();
		// A path under a regular file cannot become a directory, so it is skipped and the first
		// path that can be made is returned. The isDirectory check shows that this path is also
		// created.
		assertEquals(folders.get(1), ExternalStorage.getStorageLocation(Arrays.asList(blocked, folders.get(1))));
		assertTrue(new File(folders.get(1)).isDirectory());
		// null when no path can be made, and for a null list.
		assertNull(ExternalStorage.getStorageLocation(Arrays.asList(blocked)));
		assertNull(ExternalStorage.getStorageLocation(null));
	}

	@Test
	public void facebookAndVendorCallsThatCannotGoOnReportErrors() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		FBCore fb = new FBCore(act);
		final List<Object> answers = new ArrayList<Object>();
		// no login yet: no profile to read
		fb.getUserInfo((result, user) -> answers.add("user " + result + " " + user));
		fb.getInvitableFriends(response -> answers.add(response));
		assertNull(fb.getTaggableFriends());
		// offline: the login fails at once with a hint
		shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		fb.loginForRead(result -> answers.add("login " + result));
		AppTestSupport.run(100);
		// Callbacks in call order; the offline login reports 2 without starting any activity.
		assertEquals("[user 1 null, null, login 2]", answers.toString());
		assertEquals(act.getString(R.string.network_no_connection), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivityForResult());

		// an own-app button without a promotion saved is hidden
		Button btn = new Button(act);
		Robolectric.buildActivity(LibraryJobsTest.AdsActivity.class).setup().get().updateMyAppButton(btn);
		assertEquals(View.GONE, btn.getVisibility());

		// the vendor service at an address that answers no SOAP: no token, no response
		AppTestSupport.startServer();
		SoftwareWebService ws = new SoftwareWebService(act, LibraryJobsTest.WS_NAMESPACE, "http://localhost:18080/simple");
		assertNull(ws.login());
		assertFalse(ws.isLogin());
		// The failed login leaves ERROR_NO_RESPONSE as the last error.
		assertEquals(SoftwareWebService.WSResponse.ERROR_NO_RESPONSE, ws.getResponseError());
		assertFalse("no login: no call", ws.updateDevice());
	}
}
