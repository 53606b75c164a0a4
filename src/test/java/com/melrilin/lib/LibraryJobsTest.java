/*
 * Robolectric tests that call the library's public entry points as an app would. They check what
 * reaches the user, the started activities or the network. serve starts a local HttpServer on a
 * free port for the download and upload calls, and each test stops it in a finally block. The web
 * service and ad tests use the server AppTestSupport.startServer starts. Facebook login and share
 * results are fed back through HostActivity via receiveResult. serve, url, reply and recorder are
 * package-visible statics that LibraryRulesTest imports as well.
 */
package com.melrilin.lib;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdView;
import com.melrilin.lib.ads.base.AdsSetting;
import com.melrilin.lib.applib.HTTPDownloader;
import com.melrilin.lib.applib.HTTPUploader;
import com.melrilin.lib.applib.NetworkUtils;
import com.melrilin.lib.fb.FBCore;
import com.melrilin.lib.share.FacebookShare;
import com.melrilin.lib.webservice.SoftwareWebService;
import com.melrilin.toeic.learningdaily.AppTestSupport;
import com.melrilin.ui.BaseAdsActivity;
import com.melrilin.ui.custom_ui.AppInstallConfirmDialog;
import com.melrilin.ui.custom_ui.GUIUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The library's public calls that the app itself does not make (jobs 19-24), each made as a caller
 * of the library makes it, on an Activity that Robolectric builds.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
	/**
	 * Namespace given to SoftwareWebService here and in LibraryRulesTest.
	 */
	static final String WS_NAMESPACE = "http://vendor.example/services/";
	/**
	 * Used only after the test has called AppTestSupport.startServer().
	 */
	static final String WS_URL = "http://localhost:18080/soap";

	/** A host that hands its results on to the library's Facebook objects, as FBCore asks. */
	public static class HostActivity extends Activity {
		FBCore fb;
		FacebookShare share;

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Results go to whichever of the two a test has set. Without this forwarding, the
			// login and share results delivered by receiveResult would reach neither object.
			if (fb != null) fb.onActivityResult(requestCode, resultCode, data);
			if (share != null) share.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** A screen with ads, as the library's users write one. */
	public static class AdsActivity extends BaseAdsActivity {
		@Override
		public void checkAppInfoAndInitAdsBanner(ViewGroup viewGroup) {
			super.checkAppInfoAndInitAdsBanner(viewGroup);
		}
	}

	// ////////////////////////////////////////////////////////
	// A SERVER ON THIS MACHINE (free port), shared with LibraryRulesTest

	static HttpServer serve(HttpHandler handler) throws IOException {
		// Port 0 lets the system choose a free port, so url() must read the real one back from
		// getAddress(). A backlog of 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// One context at the root receives every path, and the handler branches on the path
		// itself.
		server.createContext("/", handler);
		server.start();
		return server;
	}

	static String url(HttpServer server, String path) {
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	static void reply(HttpExchange ex, int status, byte[] body, String... headers) throws IOException {
		// headers alternate name and value; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < headers.length; i += 2) ex.getResponseHeaders().add(headers[i], headers[i + 1]);
		// Sends the exact body length. A zero-length body makes HttpServer use chunked encoding,
		// which still ends at close().
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** The url-encoded form fields of a request body. */
	static Map<String, String> form(String body) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			// The limit of 2 splits on the first '=' only. For example, "a=1&b=x%3D" gives a=1 and
			// b=x=. A pair without '=', or an empty body, throws on kv[1]. A repeated key keeps
			// its last value.
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		return fields;
	}

	/** Records a download's events as text. */
	static HTTPDownloader.HTTPDownloaderListener recorder(final List<String> events) {
		// Each callback appends one line, so a test can compare the whole sequence, such as
		// "started 20000" ... "completed 0".
		return new HTTPDownloader.HTTPDownloaderListener() {
			public void onDownloadStarted(long fileSize) {
				events.add("started " + fileSize);
			}

			public void onDownloading(long downloadedSize) {
				events.add("downloading " + downloadedSize);
			}

			public void onDownloadCompleted(int status) {
				events.add("completed " + status);
			}
		};
	}

	static Activity activity() {
		// setup() takes the activity through create, start and resume, so it can show dialogs and
		// start activities.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	// ////////////////////////////////////////////////////////
	// JOBS

	@Test
	public void softwareWebServiceLogsInUpdatesTheDeviceAndLogsOut() throws Exception {
		AppTestSupport.startServer();
		Activity act = activity();
		SoftwareWebService ws = new SoftwareWebService(act, WS_NAMESPACE, WS_URL);
		// login returns the issued token or null. The response description is used as the
		// assertion message, so a failure prints the service's reason.
		final String issued = ws.login();
		assertNotNull(ws.getResponseDescription(), issued);
		assertTrue(ws.getResponseDescription(), ws.updateDevice());
		assertTrue(ws.logout());
		assertFalse(ws.isLogin());
		// the logged-out token is refused by the service: the error path
		SoftwareWebService stale = new SoftwareWebService(act, WS_NAMESPACE, WS_URL) {
			{
				// The anonymous subclass's instance initializer sets the inherited token field.
				// This gives an instance that acts as logged in with a token the service has
				// already ended.
				token = issued;
			}
		};
		assertFalse(stale.updateDevice());
		assertEquals(SoftwareWebService.WSResponse.ERROR_INVALID_TOKEN, stale.getResponseError());
		assertFalse(stale.logout());
		assertEquals(SoftwareWebService.WSResponse.ERROR_INVALID_TOKEN, stale.getResponseError());
	}

	@Test
	public void facebookShareSharesOnlineAndFallsBackToThePlainShareOffline() {
		HostActivity act = Robolectric.buildActivity(HostActivity.class).setup().get();
		act.share = new FacebookShare();
		// With the dialog option on, shareContent starts Facebook's share activity and does not
		// share silently.
		act.share.setIsShowDialog(true);
		// While online, the first share starts a login that asks for publish permission.
		assertTrue(act.share.shareContent(act, "Subject", "Content", "http://example.com/app"));
		IntentForResult login = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(LoginManager.LOGIN_ACTION, login.intent.getAction());
		assertTrue(login.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS).contains("publish_actions"));
		// Answering the login is what lets the share activity start next.
		shadowOf(act).receiveResult(login.intent, Activity.RESULT_OK, null);
		IntentForResult share = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(ShareDialog.SHARE_ACTION, share.intent.getAction());
		assertEquals("Subject", share.intent.getStringExtra(ShareDialog.EXTRA_TITLE));
		assertEquals("Content", share.intent.getStringExtra(ShareDialog.EXTRA_DESCRIPTION));
		shadowOf(act).receiveResult(share.intent, Activity.RESULT_OK, null);
		assertEquals(act.getString(R.string.facebook_share_completed), ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected active network makes a fresh FacebookShare use the system share chooser.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertTrue(new FacebookShare().shareContent(act, "Subject", "Content", "http://example.com/app"));
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The plain share joins the content and the link with a newline into EXTRA_TEXT.
		assertEquals("Content\nhttp://example.com/app", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void networkUtilsDownloadAndHttpUploaderPostToALocalServer() throws Exception {
		final byte[] bytes = new byte[20000];
		// Each byte differs from its neighbour by 7 mod 256, so a shifted or truncated copy fails
		// assertArrayEquals.
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
		// Concurrent map, because the server handler runs on the server's threads while the test
		// reads.
		final Map<String, String> got = new ConcurrentHashMap<String, String>();
		HttpServer server = serve(ex -> {
			String path = ex.getRequestURI().getPath();
			// Stores the method, the body and any X-App header by path. For example, a bodiless
			// GET records "GET " with a trailing space.
			got.put(path, ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8)
					+ (ex.getRequestHeaders().containsKey("X-App") ? " " + ex.getRequestHeaders().getFirst("X-App") : ""));
			if (path.equals("/text")) {
				// Non-ASCII text with a CRLF tests both the UTF-8 decoding and the line handling.
				reply(ex, 200, "première\r\nligne".getBytes(UTF_8));
			} else if (path.equals("/json")) {
				reply(ex, 200, "{\"points\":5}".getBytes(UTF_8));
			} else if (path.equals("/bytes")) {
				reply(ex, 200, bytes);
			} else if (path.equals("/gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
					out.write("first\nsecond".getBytes(UTF_8));
				}
				// The gzip header tells the client to unzip the body.
				reply(ex, 200, zipped.toByteArray(), "Content-Encoding", "gzip");
			} else {
				reply(ex, 200, "Success".getBytes(UTF_8));
			}
		});
		try {
			// downloadString reads line by line and ends each line with \n. So the CRLF becomes LF
			// and a final newline is added.
			assertEquals("première\nligne\n", NetworkUtils.downloadString(new URL(url(server, "/text"))));
			assertEquals("GET ", got.get("/text"));
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("X-App", "toeic");
			assertEquals("première\nligne\n", NetworkUtils.downloadString(new URL(url(server, "/text")), headers, "a=1"));
			// Adding headers and a body turns the request into a POST that carries both.
			assertEquals("POST a=1 toeic", got.get("/text"));
			assertEquals(5, NetworkUtils.downloadJSON(new URL(url(server, "/json"))).getInt("points"));
			// downloadData returns the body as sent, keeping the CRLF and adding no newline.
			assertEquals("première\r\nligne", NetworkUtils.downloadData(url(server, "/text")));
			// readDataFromServer unzips and joins the lines with nothing between them, so
			// "first\nsecond" comes back as "firstsecond".
			assertEquals("firstsecond", NetworkUtils.readDataFromServer(url(server, "/gzip")));
			assertEquals("{\"points\":5}", NetworkUtils.readDataFromServerEx(url(server, "/json")));

			List<String> events = new ArrayList<String>();
			assertArrayEquals(bytes, new HTTPDownloader().downloadData(url(server, "/bytes"), recorder(events)).toByteArray());
			assertEquals("started 20000", events.get(0));
			// The first event carries the full 20000-byte size. The last two are the final
			// progress count and completion status 0, with any number of progress events before
			// them.
			assertEquals("[downloading 20000, completed 0]", events.subList(events.size() - 2, events.size()).toString());

			HashMap<String, String> fields = new HashMap<String, String>();
			// Non-ASCII characters plus &, /, +, = and % check that every field is URL-encoded so
			// that form() decodes it back equal.
			fields.put("note", "điểm 5/5 & +1=%");
			fields.put("score", "990");
			final String[] heard = new String[1];
			int status = new HTTPUploader().post(url(server, "/upload"), fields, (code, message) -> heard[0] = code + " " + message);
			assertEquals(HTTPUploader.HTTPUploaderStatus.OK, status);
			// The listener receives status code 0 and the library's success message.
			assertEquals("0 Sucessful", heard[0]);
			assertTrue(got.get("/upload").startsWith("POST "));
			// substring(5) drops "POST ". No X-App header was sent, so the rest is the form body
			// alone.
			assertEquals(fields, form(got.get("/upload").substring(5)));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void guiUtilsShowsTheCloseAppHtmlAlertAndMenuDialogs() {
		Activity act = activity();
		// Holds the button index the exit listener last received; -1 means it was not called.
		final int[] which = { -1 };
		DialogInterface.OnClickListener exit = (dialog, w) -> which[0] = w;
		int[] buttons = { R.id.idCloseAppExitBtn, R.id.idCloseAppRateBtn, R.id.idCloseAppOtherAppsBtn };
		// Expected store data string per button, in button order; the exit button opens nothing.
		String[] opened = { null, "market://details?id=" + act.getPackageName(), "market://search?q=pub:Melrilin" };
		for (int i = 0; i < buttons.length; i++) {
			which[0] = -1;
			GUIUtils.showCloseAppConfirmDialog(act, exit);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Every button closes the dialog. Only exit calls the listener, with 0; the other two
			// start a store view instead.
			dialog.findViewById(buttons[i]).performClick();
			assertFalse(dialog.isShowing());
			assertEquals(i == 0 ? 0 : -1, which[0]);
			// getNextStartedActivity removes what it returns, so each loop round sees only its own
			// intent.
			Intent started = shadowOf(act).getNextStartedActivity();
			assertEquals(opened[i], started == null ? null : started.getDataString());
		}

		Dialog html = GUIUtils.showHTMLDialog(act, "Score", "<b>990</b>");
		assertEquals("Score", ((TextView) html.findViewById(R.id.idDialogCustomTitle)).getText().toString());
		// The HTML goes to the WebView through loadDataWithBaseURL unchanged.
		assertEquals("<b>990</b>", shadowOf((WebView) html.findViewById(R.id.idHTMLDialogWebView)).getLastLoadDataWithBaseURL().data);
		html.findViewById(R.id.idCustomDialogPositiveBtn).performClick();
		assertFalse(html.isShowing());

		GUIUtils.showAlertDialog(act, "Note", "Saved");
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("Note", ((TextView) alert.findViewById(R.id.idDialogCustomTitle)).getText().toString());
		assertEquals("Saved", ((TextView) alert.findViewById(R.id.idCustomDialogMessage)).getText().toString());
		// A plain alert has no positive button showing.
		assertEquals(View.GONE, alert.findViewById(R.id.idCustomDialogPositiveBtn).getVisibility());

		GUIUtils.showPopupMenu(act, "Menu", new String[] { "Share", "Purchase" }, exit);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Purchase", shadowOf(menu).getItems()[1].toString());
		// clickOnItem calls the listener with the item index, so which becomes 1.
		shadowOf(menu).clickOnItem(1);
		assertEquals(1, which[0]);
	}

	@Test
	public void adsActivitySetsUpTheBannerFromTheAppInfoAndTheOwnAppButton() throws Exception {
		AppTestSupport.startServer();
		AdsActivity act = Robolectric.buildActivity(AdsActivity.class).setup().get();
		FrameLayout banner = new FrameLayout(act);
		// The banner setup depends on the app info the server started above provides. The checks
		// come after AppTestSupport.run.
		act.checkAppInfoAndInitAdsBanner(banner);
		AppTestSupport.run(3000);
		assertEquals("test-banner-unit", AdsSetting.getBannerAdsSetting(act, AdsSetting.ADS_SUPPORT).get(0).getAppId());
		// Exactly one AdView is added to the given container.
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof AdView);
		// the app info's own-app promotion is not installed: it is offered at start, then on the button
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof AppInstallConfirmDialog);
		// Closing the startup offer lets the next dialog be told apart from it.
		offer.findViewById(R.id.idCustomDialogNegativeBtn).performClick();

		Button btn = new Button(act);
		((ViewGroup) act.findViewById(android.R.id.content)).addView(btn);
		// While the promoted app is missing, a long press gives an install hint and a click opens
		// a new install dialog.
		act.updateMyAppButton(btn);
		btn.performLongClick();
		assertEquals("Tap to install Sample Other App", ShadowToast.getTextOfLatestToast());
		btn.performClick();
		Dialog install = ShadowDialog.getLatestDialog();
		assertTrue(install != offer && install instanceof AppInstallConfirmDialog && install.isShowing());
		assertEquals("Try our other app", ((TextView) install.findViewById(R.id.idDialogCustomTitle)).getText().toString());
		install.findViewById(R.id.idCustomDialogPositiveBtn).performClick();
		// The positive button opens the promoted app's store page.
		assertEquals("market://details?id=com.example.otherapp", shadowOf(act).getNextStartedActivity().getDataString());

		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.otherapp";
		// Installs the package through the shadow PackageManager.
		shadowOf(act.getPackageManager()).installPackage(other);
		// Called again after the install, so the button is rebuilt from the current package state
		// and now launches the app.
		act.updateMyAppButton(btn);
		btn.performLongClick();
		assertEquals("Tap to open Sample Other App", ShadowToast.getTextOfLatestToast());
		btn.performClick();
		assertEquals("com.example.otherapp.MainActivity", shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fbCoreReadsTheUserAndFriendsAndShares() throws Exception {
		HostActivity act = Robolectric.buildActivity(HostActivity.class).setup().get();
		// The same FBCore is stored in the host so that login and share results reach it.
		final FBCore fb = act.fb = new FBCore(act);
		final List<Object> answers = new ArrayList<Object>();
		// a share before any login reports back too, here with no post id
		FBCore.FBShareCallback shared = result -> answers.add("shared " + result);
		fb.shareContent("Lesson 1", "Score 990", "http://example.com/lesson", true, shared);
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals("[shared 0]", answers.toString());
		answers.clear();
		// Read and publish permissions are asked together. The result extras give the user id and
		// name that later checks expect.
		fb.login(result -> answers.add("login " + result), new String[] { "public_profile", "user_friends", "publish_actions" });
		IntentForResult login = shadowOf(act).getNextStartedActivityForResult();
		shadowOf(act).receiveResult(login.intent, Activity.RESULT_OK,
				new Intent().putExtra(LoginManager.EXTRA_USER_ID, "1001").putExtra(LoginManager.EXTRA_USER_NAME, "Lan Pham"));
		// 0 is what a completed login reports; the failure cases later report 1 and 2.
		assertEquals("[login 0]", answers.toString());
		answers.clear();

		// the Graph answers come from its data file, where "/me" is the signed-in user
		JSONObject file = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/facebook/graph.json")), UTF_8));
		// Nothing is added until the main looper is idled below. The callbacks then arrive in the
		// order the requests were made.
		fb.getUserInfo((result, user) -> answers.add("user " + result + " " + user.getId() + " " + user.getName()));
		fb.getUserFriends((result, friends) -> answers.add("friends " + result + " " + friends.size() + " " + friends.get(0).getName()));
		GraphRequest.Callback graph = response -> answers.add(response.getJSONObject().toString());
		fb.getInvitableFriends(graph);
		fb.getTaggableFriends(graph);
		fb.getUserPicture("1001", graph);
		shadowOf(Looper.getMainLooper()).idle();
		// Expected in request order: the user's id and name, then the friend count and the first
		// friend's name. After that come the three Graph responses, compared as JSON text with the
		// data file.
		assertEquals(List.of("user 0 1001 Lan Pham", "friends 0 7 Minh Tran", file.get("/me/invitable_friends").toString(),
				file.get("/me/taggable_friends").toString(), file.get("/me/picture").toString()), answers);
		// The no-argument forms return the same data: the user and friend list as objects, and the
		// three Graph calls as responses.
		assertEquals("lan.pham@example.com", AppTestSupport.getField(fb.getUserInfo(), "email"));
		assertEquals(7, fb.getUserFriends().size());
		assertEquals(file.get("/me/invitable_friends").toString(), fb.getInvitableFriends().getJSONObject().toString());
		assertEquals(file.get("/me/taggable_friends").toString(), fb.getTaggableFriends().getJSONObject().toString());
		assertEquals(file.get("/me/picture").toString(), fb.getUserPicture().getJSONObject().toString());
		answers.clear();

		fb.shareContent("Lesson 1", "Score 990", "http://example.com/lesson", true, shared);
		IntentForResult share = shadowOf(act).getNextStartedActivityForResult();
		assertEquals("http://example.com/lesson", share.intent.getStringExtra(ShareDialog.EXTRA_LINK));
		shadowOf(act).receiveResult(share.intent, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "1001_7"));
		// A photo share with the dialog flag off reports back with no activity result fed in,
		// hence the two answers.
		fb.shareAppWithPhoto("Lesson 1", "Score 990", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), false, shared);
		assertEquals("[shared 0, shared 0]", answers.toString());
		answers.clear();

		// a failed request: user info reports ERROR, the blocking invitable friends its error;
		// a user with no friends gets an empty list
		AccessToken token = AccessToken.getCurrentAccessToken();
		// Without an access token the requests fail. The token is restored right after so the
		// later friends call runs logged in.
		AccessToken.setCurrentAccessToken(null);
		fb.getUserInfo((result, user) -> answers.add("user " + result));
		assertNotNull(fb.getInvitableFriends().getError());
		AccessToken.setCurrentAccessToken(token);
		Path noFriends = Files.createTempFile("graph", ".json");
		Files.write(noFriends, "{\"/me/friends\": {\"data\": []}}".getBytes(UTF_8));
		// The facebook.graph property points the Graph answers at this file. It is cleared in
		// finally so other tests get the default data.
		System.setProperty("facebook.graph", noFriends.toString());
		try {
			fb.getUserFriends((result, friends) -> answers.add("friends " + result + " " + friends.size()));
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.clearProperty("facebook.graph");
		}
		// Failed user info reports 1; no friends reports 0 with an empty list.
		assertEquals("[user 1, friends 0 0]", answers.toString());
	}
}
