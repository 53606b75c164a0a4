/*
 * Wraps the Facebook SDK for one Activity: login with read or publish permissions, link and photo
 * sharing through a dialog or a direct API post, and Graph requests for the user, friends and
 * pictures. The constructor builds one login listener and one share listener that turn SDK
 * outcomes into the small int codes of the callback interfaces and record login state and the
 * current profile. The host activity must forward onActivityResult, or those listeners never
 * receive results. fbLoginCallback and fbShareCallback hold only the caller's latest callback, and
 * userProfile is set only by a successful login here, so the profile-based lookups need that login
 * first. Most Graph lookups come as a blocking executeAndWait form and an asynchronous
 * executeAsync form, both parsed by parseUserInfo or parseFriendInfo.
 */
package com.melrilin.lib.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.melrilin.lib.R;
import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.LogUtils;
import com.melrilin.lib.applib.NetworkUtils;
import com.melrilin.ui.custom_ui.GUIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FBCore {
    /**
     * The single permission that sends login to logInWithPublishPermissions and that
     * hasPublishPermission looks for in the current token.
     */
    private static final String PUBLISH_ACTION = "publish_actions";
    private static final String[] PUBLISH_PERMISSIONS_DEFAULT = new String[] {
            PUBLISH_ACTION
    };
    /**
     * Used by loginForRead; none of these equals PUBLISH_ACTION, so they always take the
     * read-permission login path.
     */
    private static final String[] READ_PERMISSIONS_DEFAULT = new String[] {
            "public_profile", "user_friends", "email", "user_birthday"
    };

    public interface FBLoginCallback {
        public static final int OK = 0;
        public static final int CANCEL = 1;
        public static final int ERROR = 2;

        public void onCompleted(int result);
    }

    public interface FBShareCallback {
        public static final int OK = 0;
        public static final int CANCEL = 1;
        public static final int ERROR = 2;

        public void onCompleted(int result);
    }

    /**
     * Unlike the login and share codes, where ERROR is 2, these two interfaces have no CANCEL, so
     * their ERROR is 1.
     */
    public interface FBUserCallback {
        public static final int OK = 0;
        public static final int ERROR = 1;

        public void onCompleted(int result, FbUserInfo userInfo);
    }

    public interface FBFriendCallback {
        public static final int OK = 0;
        public static final int ERROR = 1;

        public void onCompleted(int result, List<FbFriendInfo> lstFriends);
    }

    private Activity mActivity;
    private FacebookCallback<Sharer.Result> shareCallback;
    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> loginCallback;
    /**
     * Starts false and changes only in loginCallback, so isLogin() reflects logins run through
     * this instance, even when getAccessToken() already returns a current token.
     */
    private boolean mIsLogin;
    /**
     * Set from Profile.getCurrentProfile() on login success, which can still give null;
     * getUserInfo and the invitable and taggable lookups return early while it is null.
     */
    private Profile userProfile;
    /**
     * Each share call overwrites this, and all three branches of shareCallback report to it, so a
     * share still pending reports to the newest caller's callback.
     */
    private FBShareCallback fbShareCallback;
    private FBLoginCallback fbLoginCallback;

    public FBCore(Activity act) {
        mActivity = act;
        mIsLogin = false;
        // The SDK is initialized before the CallbackManager is created and before any other SDK
        // call in this class.
        FacebookSdk.sdkInitialize(act.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                LogUtils.logError("Share canceled");
                if (fbShareCallback != null)
                    fbShareCallback.onCompleted(FBShareCallback.CANCEL);
            }

            @Override
            public void onError(FacebookException error) {
                LogUtils.logError(String.format("Error: %s", error.toString()));
                if (fbShareCallback != null)
                    fbShareCallback.onCompleted(FBShareCallback.ERROR);
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                // A success without a post id is reported too, only not logged.
                if (result.getPostId() != null) {
                    LogUtils.logInfo("Post successfully with postId = "
                            + result.getPostId());
                }
                if (fbShareCallback != null)
                    fbShareCallback.onCompleted(FBShareCallback.OK);
            }
        };
        loginCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // State is updated before the caller is notified, so an OK handler already sees
                // isLogin() true and the new getUserProfile().
                mIsLogin = true;

                userProfile = Profile.getCurrentProfile();

                if (fbLoginCallback != null)
                    fbLoginCallback.onCompleted(FBLoginCallback.OK);
            }

            @Override
            public void onCancel() {
                mIsLogin = false;
                if (fbLoginCallback != null)
                    fbLoginCallback.onCompleted(FBLoginCallback.CANCEL);
            }

            @Override
            public void onError(FacebookException exception) {
                mIsLogin = false;
                if (fbLoginCallback != null)
                    fbLoginCallback.onCompleted(FBLoginCallback.ERROR);
            }
        };
    }

    /**
     * Call from the host activity's own onActivityResult; the manager routes login and share
     * dialog results to the constructor's listeners, which otherwise never fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public Context getContext() {
        return mActivity;
    }

    public void login(FBLoginCallback callback, String[] permissions) {
        // Without a connection the caller gets ERROR at once, on the calling thread, and no SDK
        // login starts; only the toast is posted to the UI thread.
        if (!NetworkUtils.hasNetworkConnection(mActivity)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GUIUtils.showToast(mActivity,
                            mActivity.getString(R.string.network_no_connection));
                }
            });
            if (callback != null)
                callback.onCompleted(FBLoginCallback.ERROR);
            return;
        }

        // Stored before the login starts because loginCallback reads this field only when the
        // result arrives.
        fbLoginCallback = callback;
        // Each call replaces the manager that the constructor created, so share dialogs register
        // with a non-null manager before any login too.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);

        // permissions must not be null, as Arrays.asList would throw. Example: loginForShare
        // passes {"publish_actions"} and takes the publish path; loginForRead's four scopes take
        // the read path. Any array that contains publish_actions sends all its entries, read
        // scopes included, to the publish call.
        List<String> lstPermissions = Arrays.asList(permissions);
        if (lstPermissions.contains(PUBLISH_ACTION)) {
            LoginManager.getInstance().logInWithPublishPermissions(mActivity, lstPermissions);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(mActivity, lstPermissions);
        }
    }

    public void loginForShare(FBLoginCallback callback) {
        login(callback, PUBLISH_PERMISSIONS_DEFAULT);
    }

    public void loginForRead(FBLoginCallback callback) {
        login(callback, READ_PERMISSIONS_DEFAULT);
    }

    public void shareApp(String title, String description, String imageUrl,
                         boolean showDialog, FBShareCallback callback) {
        // Set before the share starts, since shareCallback reports to whatever this field holds
        // when the result comes back.
        fbShareCallback = callback;

        // Build the share content for sending to facebook
        ShareLinkContent.Builder linkBuilder = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(AppUtils.getAppLink(mActivity.getPackageName())));
        // The image is optional; a null imageUrl leaves the link content without one.
        if (imageUrl != null)
            linkBuilder.setImageUrl(Uri.parse(imageUrl));
        ShareLinkContent linkContent = linkBuilder.build();

        // The dialog is used when requested and the SDK reports it can show link content;
        // otherwise the link is posted directly only with a publish_actions grant. When neither
        // holds, nothing is shared and the callback is not called.
        if (showDialog == true && ShareDialog.canShow(ShareLinkContent.class)) {
            ShareDialog shareDialog = new ShareDialog(mActivity);
            // Registering with callbackManager is what lets the dialog's result, delivered through
            // onActivityResult, reach shareCallback.
            shareDialog.registerCallback(callbackManager, shareCallback);
            shareDialog.show(linkContent);

        } else if (hasPublishPermission()) {
            ShareApi.share(linkContent, shareCallback);
        }
    }

    /**
     * Follows the same dialog-or-direct-post choice as shareApp, but links to the caller's URL and
     * sets no image.
     */
    public void shareContent(String title, String description, String contentUrl,
                             boolean showDialog, FBShareCallback callback) {
        fbShareCallback = callback;

        // Build the share content
        ShareLinkContent.Builder linkBuilder = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(contentUrl));
        ShareLinkContent linkContent = linkBuilder.build();

        if (showDialog == true && ShareDialog.canShow(ShareLinkContent.class)) {
            ShareDialog shareDialog = new ShareDialog(mActivity);
            shareDialog.registerCallback(callbackManager, shareCallback);
            shareDialog.show(linkContent);

        } else if (hasPublishPermission()) {
            ShareApi.share(linkContent, shareCallback);
        }
    }

    public void shareAppWithPhoto(String title, String description, Bitmap image,
                                  boolean showDialog, FBShareCallback callback) {
        fbShareCallback = callback;

        // Build the share content
        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(image)
                .build();
        ArrayList<SharePhoto> photos = new ArrayList<>();
        photos.add(sharePhoto);

        // A single-photo content whose link is built from the package name right here, not through
        // AppUtils.getAppLink as in shareApp.
        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                .setPhotos(photos)
                .setContentUrl(Uri
                        .parse("https://play.google.com/store/apps/details?id="
                                + mActivity.getPackageName()))
                .build();

        // The check uses SharePhotoContent, because whether a dialog can show depends on the
        // content type.
        if (showDialog == true && ShareDialog.canShow(SharePhotoContent.class)) {
            ShareDialog shareDialog = new ShareDialog(mActivity);
            shareDialog.registerCallback(callbackManager, shareCallback);
            shareDialog.show(sharePhotoContent);

        } else if (hasPublishPermission()) {
            ShareApi.share(sharePhotoContent, shareCallback);
        }
    }

    public boolean isLogin() {
        return mIsLogin;
    }

    public AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    /**
     * True only when a current token exists and includes publish_actions; the share methods use it
     * to decide whether a direct ShareApi post is attempted.
     */
    public boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null &&
                accessToken.getPermissions().contains(PUBLISH_ACTION);
    }

    public Profile getUserProfile() {
        return userProfile;
    }

    /**
     * Blocks on the network through executeAndWait, so keep it off the UI thread. Returns null
     * without a profile; a failed request still yields the profile fields, as parseUserInfo skips
     * a missing JSON body.
     */
    public FbUserInfo getUserInfo() {
        FbUserInfo userInfo = null;

        if (userProfile != null) {
            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/" + userProfile.getId(),
                    null, HttpMethod.GET, null
            );
            GraphResponse response = request.executeAndWait();
            userInfo = parseUserInfo(userProfile, response);
        }
        return userInfo;
    }

    /**
     * callback must not be null. Without a profile it gets ERROR synchronously and no request is
     * sent.
     */
    public void getUserInfo(final FBUserCallback callback) {
        if (userProfile == null) {
            callback.onCompleted(FBUserCallback.ERROR, null);
            return;
        }
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + userProfile.getId(),
                null, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // A failed Graph request reports ERROR, not the profile fields alone.
                        FbUserInfo userInfo = parseUserInfo(userProfile, response);
                        if (userInfo != null && response.getError() == null)
                            callback.onCompleted(FBUserCallback.OK, userInfo);
                        else
                            callback.onCompleted(FBUserCallback.ERROR, null);
                    }
                }
        );
        request.executeAsync();
    }

    public List<FbFriendInfo> getUserFriends() {
        GraphRequest request = new GraphRequest(
                getAccessToken(), "/me/friends",
                null, HttpMethod.GET, null);
        // Blocking, like the other executeAndWait calls. It returns null for a failed response.
        GraphResponse response = request.executeAndWait();
        return parseFriendInfo(response);
    }


    /**
     * parseFriendInfo returns null for a missing body or any parse failure, which is reported as
     * ERROR; an empty friend list is still OK.
     */
    public void getUserFriends(final FBFriendCallback callback) {
        GraphRequest request = new GraphRequest(
                getAccessToken(), "/me/friends",
                null, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        List<FbFriendInfo> userFriends = parseFriendInfo(response);
                        if (userFriends != null)
                            callback.onCompleted(FBFriendCallback.OK, userFriends);
                        else
                            callback.onCompleted(FBFriendCallback.ERROR, null);
                    }
                }
        );
        request.executeAsync();
    }

    /**
     * The callback given to the request also runs during executeAndWait and logs the raw JSON,
     * printing "null" for an empty body; the same response is then returned to the caller. Returns
     * null without a profile.
     */
    public GraphResponse getInvitableFriends() {
        if (userProfile == null)
            return null;
        GraphRequest request = new GraphRequest(getAccessToken(),
                "/" + userProfile.getId() + "/invitable_friends",
                null, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject obj = response.getJSONObject();
                        LogUtils.logError(String.valueOf(obj));
                    }
                }
        );
        GraphResponse response = request.executeAndWait();
        return response;
    }

    /**
     * Without a profile the callback is called at once with a null response, so it must handle
     * null.
     */
    public void getInvitableFriends(GraphRequest.Callback callback) {
        if (userProfile == null) {
            callback.onCompleted(null);
            return;
        }
        GraphRequest request = new GraphRequest(getAccessToken(),
                "/" + userProfile.getId() + "/invitable_friends",
                null, HttpMethod.GET, callback);
        request.executeAsync();
    }

    /**
     * Blocking like the other executeAndWait calls; returns null without a profile, otherwise the
     * raw response, unparsed.
     */
    public GraphResponse getTaggableFriends() {
        if (userProfile == null)
            return null;
        GraphRequest request = new GraphRequest(getAccessToken(),
                "/" + userProfile.getId() + "/taggable_friends",
                null, HttpMethod.GET, null);
        GraphResponse response = request.executeAndWait();
        return response;
    }

    public void getTaggableFriends(GraphRequest.Callback callback) {
        if (userProfile == null) {
            callback.onCompleted(null);
            return;
        }
        GraphRequest request = new GraphRequest(getAccessToken(),
                "/" + userProfile.getId() + "/taggable_friends",
                null, HttpMethod.GET, callback);
        request.executeAsync();
    }

    /**
     * width 100 and redirect false ask the picture endpoint for a JSON description of the image,
     * not the image data itself.
     */
    public GraphResponse getUserPicture(String userId) {
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + userId + "/picture",
                null, HttpMethod.GET, null
        );

        Bundle picParameters = new Bundle();
        picParameters.putString("width", "100");
        picParameters.putString("redirect", "false");

        request.setParameters(picParameters);
        GraphResponse response = request.executeAndWait();

        return response;
    }

    /**
     * Same request as the overload above, but for the current token's own user through /me.
     */
    public GraphResponse getUserPicture() {
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/picture",
                null, HttpMethod.GET, null
        );

        Bundle picParameters = new Bundle();
        picParameters.putString("width", "100");
        picParameters.putString("redirect", "false");

        request.setParameters(picParameters);
        GraphResponse response = request.executeAndWait();

        return response;
    }

    /**
     * Sends no width or redirect parameters, so its response is not shaped like the two blocking
     * forms above.
     */
    public void getUserPicture(String userId, final GraphRequest.Callback callback) {
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + userId + "/picture",
                null, HttpMethod.GET, callback
        );
        request.executeAsync();
    }

    /**
     * The profile fields are always copied; the JSON fields are filled only when present. A null
     * profile gives null even when the response has data.
     */
    private FbUserInfo parseUserInfo(Profile userProfile, GraphResponse response) {
        FbUserInfo userInfo = null;

        if (userProfile == null)
            return null;

        userInfo = new FbUserInfo();
        userInfo.setId(userProfile.getId());
        userInfo.setName(userProfile.getName());
        userInfo.setFirstName(userProfile.getFirstName());
        userInfo.setMiddleName(userProfile.getMiddleName());
        userInfo.setLastName(userProfile.getLastName());
        userInfo.setLinkUri(userProfile.getLinkUri());

        // Optional fields: missing ones are skipped
        if (response != null && response.getJSONObject() != null) {
            JSONObject jsonObj = null;
            jsonObj = response.getJSONObject();
            // getString throws when a key is missing, so each field has its own try. Example: a
            // body with only "email" sets the email and leaves the other five fields at
            // FbUserInfo's defaults.
            try {
                userInfo.setEmail(jsonObj.getString("email"));
            } catch (Exception e) {
            }
            try {
                userInfo.setBirthday(jsonObj.getString("birthday"));
            } catch (Exception e) {
            }
            try {
                userInfo.setGender(jsonObj.getString("gender"));
            } catch (Exception e) {
            }
            try {
                userInfo.setHomeTown(jsonObj.getString("hometown"));
            } catch (Exception e) {
            }
            try {
                userInfo.setLocation(jsonObj.getString("location"));
            } catch (Exception e) {
            }
            try {
                userInfo.setWebsite(jsonObj.getString("website"));
            } catch (Exception e) {
            }
        }
        return userInfo;
    }

    /**
     * All or nothing: any exception during parsing discards the whole list. Example: three entries
     * where the second lacks "name" make getString throw, so ret goes back to null and the caller
     * sees ERROR.
     */
    private List<FbFriendInfo> parseFriendInfo(GraphResponse response) {
        List<FbFriendInfo> ret = null;
        if (response != null && response.getJSONObject() != null) {
            try {
                JSONArray jsArr = response.getJSONObject().getJSONArray("data");
                // An empty "data" array gives an empty list, so a user with no friends is no error.
                if (jsArr != null) {
                    ret = new ArrayList<FbFriendInfo>();
                    int num = jsArr.length();
                    for (int i = 0; i < num; i++) {
                        // Each entry is cast to JSONObject; an entry of another type throws and
                        // fails the whole parse.
                        JSONObject obj = (JSONObject) jsArr.get(i);
                        FbFriendInfo friendInfo = new FbFriendInfo();
                        friendInfo.setId(obj.getString("id"));
                        friendInfo.setName(obj.getString("name"));
                        ret.add(friendInfo);
                    }
                }
            } catch (Exception e) {
                LogUtils.logError("Error when parsing FB Response", e);
                ret = null;
            }
        }
        return ret;
    }
}
