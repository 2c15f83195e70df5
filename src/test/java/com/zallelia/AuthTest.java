/*
 * Drives sign-in, sign-up, profile creation, password reset, logout and the home start through
 * Robolectric activities against the local server that AppTest starts, then checks both the app's
 * stored preferences and the server's record of the user. Most tests begin with loginScreen or
 * createProfile, which fill the host or profileScreen field that later steps act on. The http
 * helper reads the server's test routes, such as test/user and test/resetLink, so assertions do
 * not go through the app. Server answers arrive on background threads, so every step that waits on
 * the server goes through waitFor, started or waitForTop instead of asserting at once.
 */
package com.zallelia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sendbird.android.SendBird;
import com.soldalix.db.UserPreference;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.thefinestartist.finestwebview.FinestWebViewActivity;
import com.zallelia.activity.CreateProfileActivity;
import com.zallelia.activity.FacebookActivity;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.CampaignDetailFragment;
import com.zallelia.fragment.DiscoverFragment;
import com.zallelia.fragment.FollowTopicFragment;
import com.zallelia.fragment.ForgotPasswordFragment;
import com.zallelia.fragment.LoginFragment;
import com.zallelia.fragment.SignupFragment;
import com.zallelia.utility.BaseActivityWithVideo;
import com.zallelia.utility.crop.ImageCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthTest extends AppTest {

    /**
     * The launcher activity that the login and sign-up tests drive; loginScreen and the deep-link
     * test set it, and activities started from it are read from its shadow.
     */
    private BaseActivityWithVideo host;
    /**
     * Kept as a controller, not just the activity, so the picture test can recreate the screen and
     * check that the stored picture survives.
     */
    private ActivityController<CreateProfileActivity> profileScreen;

    private static UserPreference prefs() {
        return UserPreference.getInstance();
    }

    /**
     * Uses the package manager's launch intent for the app's own package, so the activity gets the
     * same intent as a tap on the app icon; setup takes it through create, start and resume.
     */
    private static BaseActivityWithVideo launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(BaseActivityWithVideo.class, launcher).setup().get();
    }

    /** The launcher after the intro has been seen: LoginFragment in baseFrameLayout. */
    private View loginScreen() {
        // Set before launch because the launcher picks its first fragment while it starts; without
        // this the wait below would not find LoginFragment on top.
        prefs().setFirstTime(false);
        host = launch();
        return waitForTop(host, LoginFragment.class).getView();
    }

    /** Types each (field id, text) pair, then clicks the button. */
    private static void submit(View root, int button, Object... fieldsAndTexts) {
        for (int i = 0; i < fieldsAndTexts.length; i += 2) {
            ((EditText) root.findViewById((Integer) fieldsAndTexts[i])).setText((String) fieldsAndTexts[i + 1]);
        }
        root.findViewById(button).performClick();
    }

    /**
     * Calls the server directly, bypassing the app's Retrofit clients, and returns the body parsed
     * as a JSON object; a body that is not a JSON object throws.
     */
    private JsonObject http(String method, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + path).openConnection();
            c.setRequestMethod(method);
            // Only a non-null json enables output and writes the body; GET calls pass null and
            // send none.
            if (json != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            // For a status of 400 or above getInputStream throws, so the error stream is read
            // instead, which lets a refused call still return the server's JSON.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            // Wrapped as unchecked so http can be called inside waitFor conditions, which cannot
            // throw checked exceptions.
            throw new UncheckedIOException(e);
        }
    }

    private String userField(String email, String key) {
        // get returns null for a missing key, so asking for an absent field ends in an exception
        // rather than an empty string.
        return http("GET", "test/user?email=" + email, null).get(key).getAsString();
    }

    /** A user just signed up, on the screen SignupFragment opens. */
    private CreateProfileActivity createProfile() throws Exception {
        // Signs up over HTTP instead of through SignupFragment, so each profile test starts with
        // the account on the server; signIn then fills the preferences as a successful login
        // would.
        http("POST", "noauth/user/signup", "{\"email\":\"new@example.com\",\"password\":\"secret123\"}");
        signIn("new@example.com", "secret123");
        profileScreen = Robolectric.buildActivity(CreateProfileActivity.class).setup();
        return profileScreen.get();
    }

    /** A red 300x200 picture, as the gallery hands it back. */
    private static Uri picked(Activity activity) throws IOException {
        // Written to the activity's cache directory; Uri.fromFile gives the file uri that is
        // passed to the app as the gallery's result data.
        File picked = new File(activity.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(picked);
    }

    /** What FacebookActivity's sign-in leaves besides its extras: the SDK's current token. */
    private static void facebookSignedIn(String fbUserId) {
        // The token text is built from the user id, so each simulated sign-in has its own token;
        // the remaining constructor arguments are left null.
        AccessToken.setCurrentAccessToken(new AccessToken("EAA-" + fbUserId, FacebookSdk.getApplicationId(), fbUserId,
                null, null, null, null, null, null, null));
    }

    @Test
    public void emailLoginOpensHomeWithTheDeepLink() {
        prefs().setFirstTime(false);
        // With first-time off the link's activity shows LoginFragment, and the campaign id from
        // the link is carried through the login to HomeActivity.
        host = (BaseActivityWithVideo) openLink("http://app.example/creator/campaigns/301");
        View login = waitForTop(host, LoginFragment.class).getView();
        submit(login, R.id.loginCard, R.id.email, "alice@example.com", R.id.password, "secret123");

        // started drains any other activities started before HomeActivity, so the extra checked
        // here comes from the home intent itself.
        Intent home = started(HomeActivity.class);
        assertEquals("301", home.getStringExtra("campaignID"));
        // Building HomeActivity from the same intent shows that the campaignID extra opens the
        // campaign detail on top.
        waitForTop(Robolectric.buildActivity(HomeActivity.class, home).setup().get(), CampaignDetailFragment.class);
        assertEquals("1", prefs().getUserID());
        assertEquals("alice.style", prefs().getUserName());
        // Device registration finishes after home opens, so the server's record is polled until
        // its device object holds a clientId.
        waitFor("device registered", () -> http("GET", "test/user?email=alice@example.com", null)
                .getAsJsonObject("device").has("clientId"));
    }

    @Test
    public void loginChecksInputAndShowsServerError() {
        View login = loginScreen();
        // Each row is email, password and expected toast; the toasts are checked at once with no
        // wait, so these checks happen in the app before any request is sent.
        String[][] cases = {{"", "secret123", "Please enter your email"}, {"alice@", "secret123", "Please enter a valid email"},
                {"alice@example.com", " 12345 ", "Please enter your password"}};
        for (String[] c : cases) {
            submit(login, R.id.loginCard, R.id.email, c[0], R.id.password, c[1]);
            assertEquals(c[2], toast());
        }
        // Only the password changes; the email field still holds the seed user's address from the
        // last row, so this request reaches the server and is refused there.
        submit(login, R.id.loginCard, R.id.password, "wrong123");
        waitFor("server error", () -> toasted("Invalid Email or Password"));
        // A refused login must leave the stored user id empty.
        assertEquals("", prefs().getUserID());

        // With the server stopped the request fails to connect, which the app reports with its
        // generic message rather than a server error.
        server.stop();
        submit(login, R.id.loginCard, R.id.password, "secret123");
        waitFor("no connection", () -> toasted("Something went wrong. Please try again."));
    }

    @Test
    public void facebookLoginRegistersNewUserAndSignsInLinkedOne() {
        View login = loginScreen();
        // The Facebook button opens FacebookActivity; its result is delivered by hand below with
        // the extras that activity would return.
        login.findViewById(R.id.fbLoginCard).performClick();
        Intent fb = started(FacebookActivity.class);
        facebookSignedIn("fb-555");
        // The result arrives at the host as FacebookActivity would hand it back; this id is
        // unknown to the server, so a new account is made and signed in.
        shadowOf(host).receiveResult(fb, Activity.RESULT_OK, new Intent().putExtra("id", "fb-555")
                .putExtra("email", "zoe@example.com").putExtra("fname", "Zoe").putExtra("lname", "Ray")
                .putExtra("profile_pic", "media/zoe.png").putExtra("access_Token", "EAA-fb-555"));
        started(HomeActivity.class);
        // The stored user id must be the id the server gave the new account, and the server must
        // record the Facebook id sent in the extras.
        assertEquals(userField("zoe@example.com", "id"), prefs().getUserID());
        assertEquals("fb-555", userField("zoe@example.com", "facebookID"));

        // alice is already registered with Facebook id 10001: the 400 from addUser goes on to the login
        login.findViewById(R.id.fbLoginCard).performClick();
        fb = started(FacebookActivity.class);
        facebookSignedIn("10001");
        shadowOf(host).receiveResult(fb, Activity.RESULT_OK, new Intent().putExtra("id", "10001")
                .putExtra("email", "alice@example.com").putExtra("profile_pic", "").putExtra("access_Token", "EAA-10001"));
        started(HomeActivity.class);
        // The seed user's id on the server is "1", so the linked Facebook id signs into that
        // existing account.
        assertEquals("1", prefs().getUserID());
    }

    @Test
    public void signUpOpensCreateProfile() {
        // The register link is one of two ways into SignupFragment;
        // signUpRejectsShortPasswordAndRegisteredEmail uses the other.
        loginScreen().findViewById(R.id.register).performClick();
        View signup = waitForTop(host, SignupFragment.class).getView();
        submit(signup, R.id.sign, R.id.email, "new@example.com", R.id.password, "secret456");

        started(CreateProfileActivity.class);
        // After opening CreateProfileActivity the launcher finishes, so back from profile creation
        // does not return to the sign-up form.
        assertTrue(host.isFinishing());
        assertEquals(userField("new@example.com", "id"), prefs().getUserID());
        assertEquals("new@example.com", prefs().getEmail());
    }

    @Test
    public void signUpRejectsShortPasswordAndRegisteredEmail() {
        loginScreen().findViewById(R.id.donthaveaccount).performClick();
        View signup = waitForTop(host, SignupFragment.class).getView();
        // A five-character password is refused in the app with an immediate toast; six characters
        // is the shortest this message allows.
        submit(signup, R.id.sign, R.id.email, "new@example.com", R.id.password, "12345");
        assertEquals("Password must be at least 6 characters", toast());

        // A registered email is refused by the server, so its toast only appears after the answer
        // and has to be waited for.
        submit(signup, R.id.sign, R.id.email, "alice@example.com", R.id.password, "secret456");
        waitFor("registered email", () -> toasted("This Email is registered!"));

        server.stop();
        submit(signup, R.id.sign, R.id.email, "other@example.com", R.id.password, "secret456");
        waitFor("no connection", () -> toasted("Something went wrong. Please try again."));
    }

    @Test
    public void signUpLeftBeforeItsLoginOpensNothing() {
        loginScreen().findViewById(R.id.register).performClick();
        View signup = waitForTop(host, SignupFragment.class).getView();
        // The sign-up request is in flight when back is pressed below.
        submit(signup, R.id.sign, R.id.email, "new@example.com", R.id.password, "secret456");
        host.onBackPressed();

        // The sign-in behind the sign-up still completes and stores the user id even though the
        // screen was left.
        waitFor("signed in", () -> !prefs().getUserID().isEmpty());
        waitForTop(host, LoginFragment.class);
        // Because SignupFragment was left before its answer arrived, no activity is started and
        // LoginFragment stays on top.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void usernameSavedOpensHomeAsNewUser() throws Exception {
        CreateProfileActivity profile = createProfile();
        // The username is typed with upper-case letters, digits and an underscore.
        submit(profile.getWindow().getDecorView(), R.id.save, R.id.usernameEditText, "Newbie_01");

        // HomeActivity is started with newuser set, which makes it open topic following first, as
        // homeStartPicksTheFirstScreen shows.
        assertTrue(started(HomeActivity.class).getBooleanExtra("newuser", false));
        // The server stores the username lower-cased: "Newbie_01" becomes "newbie_01".
        assertEquals("newbie_01", userField("new@example.com", "username"));
    }

    @Test
    public void usernameRules() throws Exception {
        CreateProfileActivity profile = createProfile();
        EditText name = profile.findViewById(R.id.usernameEditText);
        // Both cases are refused in the app with an immediate toast: an empty name and a
        // five-character one, below the 6 to 50 range.
        String[][] cases = {{"", "Enter Username"}, {"abcde", "Username should have 6-50 characters."}};
        for (String[] c : cases) {
            name.setText(c[0]);
            profile.findViewById(R.id.save).performClick();
            assertEquals(c[1], toast());
        }
        // The field refuses "!", so the text stays "abcde"; the filter acts while typing, not on
        // save.
        name.append("!");
        assertEquals("abcde", name.getText().toString());

        // The seed user's name is "alice.style"; this differs only in case and is still refused by
        // the server as taken.
        name.setText("Alice.Style");
        profile.findViewById(R.id.save).performClick();
        waitFor("taken name", () -> toasted("Username Already Exists!"));
        // A refused name must leave the server's username empty.
        assertEquals("", userField("new@example.com", "username"));
    }

    @Test
    public void profilePictureIsCroppedUploadedAndServed() throws Exception {
        CreateProfileActivity profile = createProfile();
        profile.findViewById(R.id.user_profile_image).performClick();
        // The chooser's item at index 1 is the gallery, as the GET_CONTENT action checked below
        // shows.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(1);
        Intent gallery = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        // The picked 300x200 picture goes back to the profile screen as the gallery's result,
        // which starts the app's own crop screen.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked(profile)));
        Intent crop = started(ImageCropActivity.class);
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get();
        cropper.findViewById(R.id.crop_done).performClick();
        // The cropper's result code and intent are passed back to the profile screen as the system
        // would after the cropper finishes.
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The upload is done once the stored profile picture path is no longer empty.
        waitFor("picture uploaded", () -> !prefs().getProfilePic().isEmpty());
        HttpURLConnection served = (HttpURLConnection) new URL(server.url() + "/" + prefs().getProfilePic()).openConnection();
        // The cropped picture is written to the external movies folder as "image"; the bytes the
        // server serves at the stored path must equal it exactly.
        byte[] sent = Files.readAllBytes(new File(profile.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "image").toPath());
        try (InputStream in = served.getInputStream()) {
            assertArrayEquals(sent, in.readAllBytes());
        }
        // The server's profilePic ends with the stored path, so the app stores a path relative to
        // the server's address.
        assertTrue(userField("new@example.com", "profilePic").endsWith(prefs().getProfilePic()));

        String picture = prefs().getProfilePic();
        // Recreating the screen must neither clear nor replace the picture that is already stored.
        profileScreen.recreate();
        assertEquals(picture, prefs().getProfilePic());
    }

    @Test
    public void libraryCropAsksBothPermissionsAndUploadsThePicture() throws Exception {
        CreateProfileActivity profile = createProfile();
        // Called directly with the picked picture; the crop library's screen is asked for after
        // requesting write and then read storage permission, in that order.
        profile.startCropActivity(picked(profile));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(profile).getLastRequestedPermission().requestedPermissions);

        // This path opens the library's CropImageActivity, not the app's ImageCropActivity used by
        // the picture test.
        Intent crop = started(CropImageActivity.class);
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.crop_image_button).performClick();
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitFor("picture uploaded", () -> !prefs().getProfilePic().isEmpty());
    }

    @Test
    public void facebookNameRegistersTheUser() throws Exception {
        CreateProfileActivity profile = createProfile();
        profile.findViewById(R.id.fbBtn).performClick();
        Intent fb = started(FacebookActivity.class);
        facebookSignedIn("fb-777");
        // Only an id, an email and a full name are sent; there is no first or last name extra
        // here, unlike the login's Facebook result.
        shadowOf(profile).receiveResult(fb, Activity.RESULT_OK, new Intent().putExtra("id", "fb-777")
                .putExtra("email", "new@example.com").putExtra("name", "Nora Quinn"));

        assertTrue(started(HomeActivity.class).getBooleanExtra("newuser", false));
        assertEquals("Signup Successful", toast());
        // From the name extra "Nora Quinn" the stored username is "nora", its first word
        // lower-cased.
        assertEquals("nora", userField("new@example.com", "username"));
        assertEquals("fb-777", userField("new@example.com", "facebookID"));
    }

    @Test
    public void instagramNameRegistersTheUser() throws Exception {
        CreateProfileActivity profile = createProfile();
        profile.findViewById(R.id.instaBtn).performClick();
        // Tapping Instagram opens a web page; the activity is built from the intent the app
        // started so its WebViewClient is the app's.
        Activity page = Robolectric.buildActivity(FinestWebViewActivity.class, started(FinestWebViewActivity.class)).setup().get();
        // The WebView is the first child of the page's content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Calling onPageStarted with the callback address hands the app the access token from its
        // fragment, as a finished Instagram sign-in would.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://app.example/mobile/auth/callback/#access_token=IGQV-alice-demo", null);

        assertTrue(started(HomeActivity.class).getBooleanExtra("newuser", false));
        // The username comes from the server's account for this token, and the token itself is
        // stored on the server.
        assertEquals("alice.insta", userField("new@example.com", "username"));
        assertEquals("IGQV-alice-demo", userField("new@example.com", "instagramToken"));
    }

    @Test
    public void forgotPasswordSendsLinkOrShowsServerError() {
        loginScreen().findViewById(R.id.forgot).performClick();
        View forgot = waitForTop(host, ForgotPasswordFragment.class).getView();
        submit(forgot, R.id.reset, R.id.email, "nobody@example.com");
        // An unknown email is refused by the server with this message.
        waitFor("server error", () -> toasted("There is no user with this email"));

        submit(forgot, R.id.reset, R.id.email, "alice@example.com");
        // Success is shown as text on the screen rather than as a toast.
        waitFor("link sent", () -> shows(host, "Reset Link sent on your email. Please click on the link and choose EXAMPLEAPP to open the link."));
        // The server's test route returns the link it would have mailed; for the seed user it
        // carries id=1 and a token.
        assertTrue(http("GET", "test/resetLink?email=alice@example.com", null).get("link").getAsString().contains("?id=1&token="));
    }

    @Test
    public void resetLinkSetsTheNewPassword() throws Exception {
        // Asks for a reset over HTTP with a base address for the link, so the test can open the
        // link without the forgot-password screen.
        http("POST", "noauth/user/forgotpassword", "{\"email\":\"alice@example.com\",\"baseUrl\":\"https://new.app.example/reset\"}");
        String link = http("GET", "test/resetLink?email=alice@example.com", null).get("link").getAsString();
        prefs().setFirstTime(false);
        // The link's activity starts HomeActivity, which opens ForgotPasswordFragment in its reset
        // form.
        openLink(link);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup().get();
        View reset = waitForTop(home, ForgotPasswordFragment.class).getView();
        // Different passwords are refused in the app at once with this toast.
        submit(reset, R.id.save, R.id.password, "newpass1", R.id.new_password, "newpass2");
        assertEquals("Please enter password again.", toast());

        // Only the second field changes, so both now hold "newpass1".
        submit(reset, R.id.save, R.id.new_password, "newpass1");
        // After a successful reset the app returns to the launcher.
        started(BaseActivityWithVideo.class);
        assertEquals("Password Reset Successful.", toast());
        // The old password now gets 401 and the new one 200.
        assertEquals(401, loginCode("alice@example.com", "secret123"));
        assertEquals(200, loginCode("alice@example.com", "newpass1"));

        // The same link used a second time must be refused by the server.
        openLink(link);
        reset = waitForTop(Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup().get(),
                ForgotPasswordFragment.class).getView();
        submit(reset, R.id.save, R.id.password, "newpass3", R.id.new_password, "newpass3");
        waitFor("used link refused", () -> toasted("The reset link is invalid or has expired"));
    }

    private static int loginCode(String email, String password) throws IOException {
        // Returns only the HTTP status; unlike signIn it leaves the stored preferences alone.
        return RetrofitUtils.getNoAuthInstance().create(AllApi.class).login(RetrofitUtils.basicAuth(email, password)).execute().code();
    }

    @Test
    public void logoutFromDrawerLeadsToLogin() throws Exception {
        HomeActivity home = home();
        View drawer = waitForTop(home, DiscoverFragment.class).getView();
        // Someone else is connected to chat when alice logs out (the start's own connects are in).
        waitFor("the start's chat connect", () -> "creator__alice@example.com".equals(ReflectionHelpers.getStaticField(SendBird.class, "userId")));
        boolean[] done = {false};
        // Another user is connected to chat just before logout, so the check at the end shows that
        // logout connects as the seed user again.
        SendBird.connect("creator__nobody", (user, e) -> done[0] = true);
        waitFor("the other connect", () -> done[0]);
        drawer.findViewById(R.id.logout).performClick();

        started(BaseActivityWithVideo.class);
        // Logout finishes HomeActivity, starts the launcher and clears the stored user id.
        assertTrue(home.isFinishing());
        assertEquals("", prefs().getUserID());
        // A fresh launch now shows LoginFragment, since nobody is signed in.
        waitForTop(launch(), LoginFragment.class);
        // Logout connects as alice, to remove her push tokens.
        waitFor("alice's chat connect", () -> "creator__alice@example.com".equals(ReflectionHelpers.getStaticField(SendBird.class, "userId")));
    }

    @Test
    public void homeStartPicksTheFirstScreen() throws Exception {
        // With no user signed in, HomeActivity shows LoginFragment itself.
        waitForTop(Robolectric.buildActivity(HomeActivity.class).setup().get(), LoginFragment.class);

        signIn("alice@example.com", "secret123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        // The newuser extra makes FollowTopicFragment the first screen.
        waitForTop(Robolectric.buildActivity(HomeActivity.class, new Intent(intent).putExtra("newuser", true)).setup().get(),
                FollowTopicFragment.class);
        // A stored deep link must be cleared once the campaignID extra has opened the campaign
        // detail.
        prefs().setDeepLink("301");
        waitForTop(Robolectric.buildActivity(HomeActivity.class, new Intent(intent).putExtra("campaignID", "301")).setup().get(),
                CampaignDetailFragment.class);
        assertNull(prefs().getDeepLink());
    }

    @Test
    public void homeStartCreatesTheStripeCustomerOnce() throws Exception {
        home();
        // Waits until the stored customer id is set and equals the server's, so the first start
        // has created and saved it.
        waitFor("customer saved", () -> !prefs().getCustomerID().isEmpty()
                && prefs().getCustomerID().equals(userField("alice@example.com", "customerID")));
        String customer = prefs().getCustomerID();
        // Clearing only the local copy makes the next start find none stored.
        prefs().setCustomerID("");

        // A second start reads the server's customer back instead of creating another, so the
        // server's value stays the same.
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("customer read back", () -> customer.equals(prefs().getCustomerID()));
        assertEquals(customer, userField("alice@example.com", "customerID"));
        // The start must not end on the TikTok token failure toast.
        assertNotEquals("Couldn't update TikTok token", toast());
    }
}
