/*
 * Hosts the app's screens in one frame container and switches between them from a bottom
 * navigation bar. A static stack of fragment tags mirrors what the container holds. addFragment
 * pushes a tag and hides the current screen, removeFragment and back presses pop it, and most
 * navigation choices peek at the stack to find the visible fragment. On create it picks the first
 * screen from intent extras and stored user data, refreshes a stored TikTok token, and connects
 * the chat SDK and registers a push token, which onResume repeats. onActivityResult sends camera,
 * gallery and crop results either to a profile picture upload or to the fragment on top of the
 * stack, and Retrofit observables share one CompositeDisposable that is cleared on destroy.
 */
package com.zallelia.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zallelia.R;
import com.zallelia.fragment.AddressFragment;
import com.zallelia.fragment.CameraFragment;
import com.zallelia.fragment.CampaignDetailFragment;
import com.zallelia.fragment.CampaignFragment;
import com.zallelia.fragment.ChatFragment;
import com.zallelia.fragment.CollectionFragment;
import com.zallelia.fragment.DiscoverFragment;
import com.zallelia.fragment.FollowTopicFragment;
import com.zallelia.fragment.ForgotPasswordFragment;
import com.zallelia.fragment.InstagramFragment;
import com.zallelia.fragment.LatestFragment;
import com.zallelia.fragment.LoginFragment;
import com.zallelia.fragment.MessageFragment;
import com.zallelia.fragment.ProductFragment;
import com.zallelia.fragment.ProfileFragment;
import com.zallelia.fragment.SettingsFragment;
import com.zallelia.fragment.UploadFragment;
import com.zallelia.ui.campaign.CampaignListFragment;
import com.zallelia.ui.collection.CollectionListFragment;
import com.zallelia.utility.AppConstants;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.ZalleliaApp;
import com.zallelia.utility.GalleryImagewithSpinner.GalleryFragment;
import com.zallelia.utility.PictureUtils;
import com.zallelia.utility.crop.ImageCropActivity;
import com.zallelia.utility.crop.Utils;
import com.soldalix.db.UserPreference;
import com.soldalix.model.StripeResponse;
import com.soldalix.service.res.MyProfileRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.ErrorRes;
import com.soldalix.service.retrofitRes.ProfileImageRes;
import com.soldalix.service.retrofitRes.RetrofitResponse;
import com.soldalix.utils.AlertUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.User;
import com.sendbird.android.shadow.com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * The activity is its own bottom navigation listener, registered in onCreate, so tab taps and
 * callProfile() both end in onNavigationItemSelected.
 */
public class HomeActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    public static final String TAG = "HomeActivity";
    /**
     * Static, so it outlives a single activity instance and any code can read it as
     * HomeActivity.mFragmentStack. Each entry is a fragment's toString, which is also the tag
     * given to that fragment, so findFragmentByTag(peek()) yields the screen on top. peek() and
     * pop() throw EmptyStackException when the stack is empty.
     */
    public static Stack<String> mFragmentStack = new Stack<>();
    /**
     * Tag looked up in onActivityResult to hand OAuth redirect results to the social login
     * fragment.
     */
    public static final String SOCIAL_NETWORK_TAG = "SocialIntegrationMain.SOCIAL_NETWORK_TAG";
    public static int SHARING_CODE = 64206;
    /**
     * Request code for ImageCropActivity, started by performNewCrop and read back in
     * onActivityResult.
     */
    private final int CROP_PIC = 1006;
    /**
     * Campaign data for the camera screen. checkPermissions(Bundle) sets it and checkPermissions()
     * resets it to null. onRequestPermissionsResult reads it again, so the camera opens with the
     * same data after the permission dialog closes.
     */
    Bundle bundle;
    Boolean fromCampaign = false;
    /**
     * The same object as this, set in onCreate and used for toasts inside callbacks.
     */
    private FragmentActivity context;
    /**
     * For a gallery result (request code 2), "profile" in any letter case sends the image to
     * ImageCropActivity and any other value sends it to the square CropImage cropper. Nothing in
     * this class changes it.
     */
    String currentSelectedImage = "profile";
    /**
     * The last image picked for the profile. After an upload, setNewImage replaces it with a
     * 100x100 copy.
     */
    private Bitmap mImageBitmap;
    /**
     * Output file of the latest crop started by startCropActivity or startCropActivityForMedia.
     */
    private Uri mDestinationUri;

    /**
     * The gallery result URI. The camera path also passes it to the cropper on API levels below
     * 22.
     */
    private Uri picUri;
    private BroadcastReceiver receiver;
    private CompositeDisposable disposables;

    /**
     * These initializers run when the activity object is constructed, before onCreate. allApi
     * carries every request this class sends.
     */
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    Retrofit retrofitUtilsNoAuth = RetrofitUtils.getNoAuthInstance();
    AllApi allApiNoAuth = retrofitUtilsNoAuth.create(AllApi.class);
    private BottomNavigationView navigationView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must exist before setUpStartScreen() runs below, because getCustomerID() adds its
        // subscription to it.
        disposables = new CompositeDisposable();

        // Set before setUpStartScreen below, which can send the profile request through
        // getCustomerID.
        RetrofitUtils.setContext(getApplicationContext());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = HomeActivity.this;

        navigationView = findViewById(R.id.bottom_navigation_view);
        // Tab selections arrive in onNavigationItemSelected.
        navigationView.setOnNavigationItemSelectedListener(this);

        //------------------- Google Analytic----------------
        Tracker tracker = ((ZalleliaApp) getApplication()).getTracker(ZalleliaApp.TrackerName.APP_TRACKER);
        // The screen view is reported under the TAG string.
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Must follow setContentView, because every screen it adds goes into R.id.frame_container.
        setUpStartScreen();

        // Subscribes this device to a messaging topic. The completion listener reads the outcome
        // but takes no action on either result.
        FirebaseMessaging.getInstance().subscribeToTopic("weather")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        task.isSuccessful();
                    }
                });

        updateTikTokToken();
    }

    public void updateTikTokToken() {
        // The stored refresh token is appended as a query parameter. The URL is built even when
        // the check below then skips the request.
        String url = "https://open-api.tiktok.com/oauth/refresh_token/?client_key=YOUR_TIKTOK_CLIENT_KEY&grant_type=refresh_token&refresh_token=" +
                UserPreference.getInstance().getTikTokRToken();

        // With no stored refresh token nothing is sent and the stored TikTok values stay as they
        // are.
        if(!UserPreference.getInstance().getTikTokRToken().isEmpty()) {
            // A new Volley queue is created on each call.
            RequestQueue queue = Volley.newRequestQueue(this);
            // POST with a null JSON body: every parameter travels in the query string. The URL is
            // passed through RetrofitUtils.serverUrl first.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, RetrofitUtils.serverUrl(url), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The refresh counts only when "message" equals "success". The
                                // "data" object then supplies the open ID, the access token and a
                                // new refresh token, and all three replace the stored values, so
                                // the next launch refreshes with the new token.
                                if (response.getString("message").equals("success")) {
                                    String accToken = response.getJSONObject("data").getString("access_token");
                                    String openID = response.getJSONObject("data").getString("open_id");
                                    String tempToken = response.getJSONObject("data").getString("refresh_token");

                                    UserPreference.getInstance().setTikTokID(openID);
                                    UserPreference.getInstance().setTikTokAToken(accToken);
                                    UserPreference.getInstance().setTikTokRToken(tempToken);
                                }
                                else {
                                    // Any other message clears all three values. The empty-token
                                    // check above then skips the refresh on later launches until
                                    // the values are set again.
                                    Toast.makeText(HomeActivity.this, "Couldn't update TikTok token", Toast.LENGTH_SHORT).show();

                                    UserPreference.getInstance().setTikTokID("");
                                    UserPreference.getInstance().setTikTokAToken("");
                                    UserPreference.getInstance().setTikTokRToken("");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP error also clears all three stored values, the same as a
                    // failed message.
                    Toast.makeText(HomeActivity.this, "Couldn't update TikTok token", Toast.LENGTH_SHORT).show();

                    UserPreference.getInstance().setTikTokID("");
                    UserPreference.getInstance().setTikTokAToken("");
                    UserPreference.getInstance().setTikTokRToken("");
                }
            });

            queue.add(jsonObjectRequest);
        }
    }


    public void hideKeyboard(View v) {
        // Hides the soft keyboard for the window that holds v. The view must be attached to get a
        // window token.
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Clears the shared tag stack so the camera screen becomes the only entry. addFragment then
     * uses replace, not hide plus add. The bundle is non-null only when checkPermissions(Bundle)
     * has stored one since the last checkPermissions().
     */
    private void startUploadPostSection(Bundle bundle) {
        mFragmentStack.clear();
        if (bundle != null) {
            addFragment(new CameraFragment(bundle));
        } else {
            addFragment(new CameraFragment());
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_home:
                // peek() throws EmptyStackException when no screen has been added yet. Nothing in
                // this switch catches it.
                Fragment peekedFragment = getSupportFragmentManager().findFragmentByTag(HomeActivity.mFragmentStack.peek());
                // Tapping the tab already on top does nothing. Otherwise clearing the stack makes
                // addFragment take its empty-stack branch, so the new instance replaces the whole
                // container.
                if (!(peekedFragment instanceof DiscoverFragment)) {
                    HomeActivity.mFragmentStack.clear();
                    this.addFragment(new DiscoverFragment());
                }
                break;
            case R.id.navigation_collection:
                // The check is for CollectionListFragment, the list screen this tab opens.
                if (!(getSupportFragmentManager().findFragmentByTag(HomeActivity.mFragmentStack.peek()) instanceof CollectionListFragment)) {
                    HomeActivity.mFragmentStack.clear();
                    this.addFragment(new CollectionListFragment());
                }
                break;
            case R.id.navigation_profile:
                Fragment peekedFragment1 = getSupportFragmentManager().findFragmentByTag(HomeActivity.mFragmentStack.peek());
                if (!(peekedFragment1 instanceof ProfileFragment)) {
                    HomeActivity.mFragmentStack.clear();
                    this.addFragment(new ProfileFragment());
                }
                break;
            case R.id.navigation_campaign:
                Fragment peekedFragment2 = getSupportFragmentManager().findFragmentByTag(HomeActivity.mFragmentStack.peek());
                if (!(peekedFragment2 instanceof CampaignFragment)) {
                    HomeActivity.mFragmentStack.clear();
                    this.addFragment(new CampaignFragment());
                }
                break;
            case R.id.navigation_create:
                // The create tab goes through the permission check with no campaign bundle.
                checkPermissions();
                break;
            default:
                // Returning false for an unknown id leaves the bar's selection where it was.
                return false;
        }

        // true marks the tapped item as selected in the bar.
        return true;
    }


    /**
     * Opens the upload screen once camera, read storage and write storage are all granted. The
     * full set of three is requested only when all three are missing. Otherwise the first missing
     * one is requested on its own, with request code 3. The camera opens with no campaign data.
     */
    public void checkPermissions() {
        // Reset so that a bundle stored by an earlier checkPermissions(Bundle) is not passed on by
        // onRequestPermissionsResult.
        bundle = null;
        // Below API 23 permissions are granted at install time, so the camera opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Example: with camera granted and both storage permissions missing, this test fails
            // because camera is granted, the camera branch is skipped, and read storage is
            // requested alone.
            if ((checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) && (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        3);
            } else if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        3);
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        3);
            } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        3);
            } else {
                startUploadPostSection(bundle);
            }
        } else {
            startUploadPostSection(bundle);
        }
    }

    /**
     * Runs the same permission ladder as checkPermissions(), but keeps the given campaign bundle,
     * which may be null, in the field for onRequestPermissionsResult and sets fromCampaign.
     */
    public void checkPermissions(Bundle bundle) {
        fromCampaign = true;
        this.bundle = bundle;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) && (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        3);
            } else if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        3);
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        3);
            } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        3);
            } else {
                startUploadPostSection(bundle);
            }
        } else {
            startUploadPostSection(bundle);
        }
    }

    public void initialsetupData() {

        // The first matching extra wins. A notification extra adds no screen here, because
        // onResume opens the chat for "sendbird" notifications.
        if (getIntent().getStringExtra("notification") != null) {
            System.out.println(1);
        } else if (getIntent().getStringExtra("campaignID") != null) {
            System.out.println(2);
            // The campaign ID from the intent opens that campaign's detail screen.
            this.addFragment(new CampaignDetailFragment(getIntent().getStringExtra("campaignID")));
            // The stored deep link is cleared once used, so it is not opened again.
            UserPreference.getInstance().setDeepLink(null);
        } else if (getIntent().getBooleanExtra("newuser", false)) {
            System.out.println(3);
            // Passes the extra's value, which is always true inside this branch.
            this.addFragment(new FollowTopicFragment(getIntent().getBooleanExtra("newuser", false)));
        } else {
            System.out.println(4);
            this.addFragment(new DiscoverFragment());
        }
    }

    public void callProfile() {
        // Setting the selected item calls the navigation listener the same way a tap does, so the
        // profile tab logic in onNavigationItemSelected runs.
        navigationView.setSelectedItemId(R.id.navigation_profile);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getSupportFragmentManager().findFragmentByTag(mFragmentStack.peek());
    }

    public void loadFragment(Fragment fragment) {
        // hideAllFragment empties the stack first, so addFragment takes its replace branch and the
        // new fragment becomes the only entry. A null fragment is only logged.
        if (fragment != null) {
            hideAllFragment();
            addFragment(fragment);
        } else
            Log.e(TAG, "Error in creating fragment.");
    }

    /**
     * Handle permission result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 3, used by both checkPermissions methods, is handled here. grantResults has
        // one entry per permission requested, for example 1 for a single permission or 3 for the
        // full set, and every entry must be granted for the camera to open.
        if (requestCode == 3) {
            Log.i("Camera permission", "Received response for Camera permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission has been granted, preview can be displayed
                Log.i("Camera permission", "CAMERA permission has now been granted. Showing preview.");
                // Passes the stored bundle, so a camera opened from a campaign keeps its data
                // across the dialog.
                startUploadPostSection(bundle);
            } else if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startUploadPostSection(bundle);
            } else if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                startUploadPostSection(bundle);
            } else {
                // Reached when any requested permission is denied, or when the request was
                // interrupted and grantResults is empty. Example: with all three requested, camera
                // and read granted and write denied, the three-entry test fails and the toast
                // shows.
                Log.i("Camera permission", "CAMERA permission was not granted.");
                AlertUtils.showToast(HomeActivity.this, "Camera" + " or" + " read/write storage permission was not granted.");
            }
        }
    }

    /**
     * Check if the app is already install or not
     *
     * @param string : The package name of the app
     */
    public boolean appInstalledOrNot(String string) {

        // getPackageInfo throws NameNotFoundException for a package that is not found, and that
        // exception becomes false.
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(string, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Every result is logged with its request and result codes before any branch runs.
        Log.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode);

        if (requestCode == 1000 && resultCode == RESULT_OK) {
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            data.getStringExtra("id");
            data.getStringExtra("email");
            data.getStringExtra("gender");
            data.getStringExtra("name");
            data.getStringExtra("username");
            data.getStringExtra("birthday");
            data.getStringExtra("profile_link");
            data.getStringExtra("location");
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            String.valueOf(data.getLongExtra("id", 0L));
            data.getStringExtra("description");
            data.getStringExtra("language");
            data.getStringExtra("location");
            data.getStringExtra("profile_image_url");
            data.getStringExtra("name");
            data.getStringExtra("screen_name");
            data.getStringExtra("status");
            data.getStringExtra("time_zone");
        } else if (requestCode == 1003) {
        } else if (requestCode == 1004) {
            ArrayList friendList = (ArrayList) data.getSerializableExtra("friend_list");
        } else if (requestCode == 0) {
            // Request code 0 only shows a wait toast, and only when the result is OK.
            if (resultCode == RESULT_OK) {
                AlertUtils.showToast(context, "Please wait...");
            }
        } else if (requestCode == 1005) {
            getSupportFragmentManager().findFragmentByTag(mFragmentStack.peek());
        }

//--------------------Camera-----------------------
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Code 1 is a camera capture. The file name is built from the picture directory
                // and the stored chat image value.
                File f = new File(PictureUtils.createDirectory(), "pic_temp"+UserPreference.getInstance().getChatImage()+".png");

                // Below API 22 the capture goes to the cropper through picUri. From API 22 on, the
                // file is decoded and uploaded straight away without a crop.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                    startCropActivity1(picUri);
                } else {
                    Bitmap bitmap = PictureUtils.getBitmap(this, f);
                    // A missing or unreadable file gives a null bitmap, and then nothing is
                    // uploaded.
                    if (bitmap != null) {
                        mImageBitmap = bitmap;
                        setNewImage(bitmap);
                    }
                }
            } else if (requestCode == 2) {
                // Code 2 is a gallery pick, and getData holds the chosen image's URI. A null URI
                // ends the branch.
                Uri selectedImage = data.getData();

                System.out.println("zwxecrvtbynuim,inubyvtcrxezxcvbnuminbvcxdzs");

                if (selectedImage != null) {
                    picUri = selectedImage;
                    if (currentSelectedImage.equalsIgnoreCase("profile")) {
                        // For the profile image, the URI is stored in the static Utils.path as
                        // well as passed in the crop intent.
                        Utils.path = picUri;
                        performNewCrop(picUri);
                    } else {
                        performCropGallery(picUri);
                    }

                }
            } else if (requestCode == CROP_PIC) {
                // ImageCropActivity returns the cropped file path under "image-path", and it is
                // turned into a URI and decoded.
                String path = data.getExtras().getString("image-path");
                Uri imageUri = Utils.getImageUri(path);
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                mImageBitmap = bitmap;
                setNewImage(bitmap);
            }
        }

        // Success hands the data to whichever picker fragment is on top.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Read before the result code is checked. On the error code a toast is shown.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Log.w(TAG, "Going to handleCropResult2" + result.getUri());
                handleCropResult(data);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                handleCropError2(data);
            }
        }

        if ((requestCode == AppConstants.REQUEST_CODE_INSTAGRAM)) {
            // An Instagram result goes to whichever fragment is on top of the stack, whatever its
            // type.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(mFragmentStack.peek());
            fragment.onActivityResult(requestCode, resultCode, data);

        } else if (requestCode == 140) {
            // A new Twitter auth client is made here, and the result is forwarded only when the
            // client reports this same request code.
            TwitterAuthClient authClient = new TwitterAuthClient();
            if (authClient.getRequestCode() == requestCode) {
                authClient.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            // This chain is separate from the ones above, so results already handled there can
            // reach it too. Example: a gallery result with code 2 carries a content URI, which
            // matches neither marker below and is ignored here.
            if (data != null && data.getData() != null) {
                String uri = data.getData().toString();
                // An OAuth redirect URI goes to the social login fragment, found by its fixed tag
                // rather than by the stack.
                if (uri.contains("oauth://ASNE?oauth_token")) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(SOCIAL_NETWORK_TAG);
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }

                } else if (uri.contains("www.tychotechnologies.in")) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(SOCIAL_NETWORK_TAG);
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }

        }
    }

    public void setNewImage(Bitmap bitmap) {
        // A null bitmap is ignored. Otherwise the full-size bitmap is uploaded first, and only
        // then is the field replaced by a 100x100 copy, which is stretched to that square whatever
        // the original shape.
        if (bitmap != null) {
            uploadImage(bitmap);
            mImageBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
        }
    }

    private void performCropGallery(Uri picUri) {
        // Gallery images for anything other than the profile use the same square crop as the
        // camera path.
        startCropActivity1(picUri);
    }

    private void performNewCrop(Uri picUri) {
        Intent cropIntent = new Intent(this, ImageCropActivity.class);
        // pass the image to crop
        cropIntent.putExtra("imagePath", picUri);
        startActivityForResult(cropIntent, CROP_PIC);
    }

    public void onSavePin(String access_token, String board_name, String description, String imagePath) {
    }

    public void setimage(Bitmap pinterbit) {
    }

    private void uploadImage(Bitmap bitmap) {

        // The bitmap is turned into a byte array and sent as the multipart part named "image".
        MultipartBody.Part body = RetrofitUtils.toMultiPartFile("image", PictureUtils.getByteArray(bitmap));

        // The request runs on the io scheduler and its result is handled on the main thread. The
        // subscription goes into disposables, so it is dropped in onDestroy.
        Observable<ProfileImageRes> observable = allApi.uploadProfileImage(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(observable.subscribe(res -> {
            Log.d("NETWORK", res.toString());

            // The returned ID becomes the stored profile picture, or an empty string when the
            // response has none.
            UserPreference.getInstance().setProfilePic(res.getID() != null ?
                    res.getID() : "");
            Toast.makeText(HomeActivity.this, "Profile Picture Added!", Toast.LENGTH_SHORT).show();

            // A new profile screen is pushed over the current one, hiding it, so it shows the new
            // picture.
            addFragment(new ProfileFragment());

        }, e -> {
            Log.e("Error!", TAG + " 1" + e.getLocalizedMessage());
            Toast.makeText(HomeActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
            // On failure the settings screen is pushed instead.
            addFragment(new SettingsFragment());
        }));

    }

    private boolean checkIfAlreadyhavePermission() {
        // Returns true only when both read and write storage are granted. Camera permission is not
        // checked here.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public void startCropActivity1(Uri picUri) {
        // Each crop writes to the same fixed file at the root of external storage and overwrites
        // the last one.
        Uri destinationUri = Uri.fromFile(new File(
                Environment.getExternalStorageDirectory(), "/temporary_holder.jpg"));

        // API 23 and up. The permission request is asynchronous, so the crop below starts without
        // waiting for the user's answer.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!checkIfAlreadyhavePermission()) {
                // One request asks for both, as a second one made while the first is pending is
                // dropped.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
            checkIfAlreadyhavePermission();
        }

        // Crops to a fixed 1:1 square and resizes the output to fit inside 700x700. start(this)
        // returns the result to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE, and from
        // there handleCropResult passes it on.
        CropImage.activity(picUri).setRequestedSize(700, 700, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                .setFixAspectRatio(true).setAspectRatio(1, 1).setOutputUri(destinationUri).start(this);
    }

    /**
     * Add fragments to stack
     *
     * @param fragment : The fragment to push
     */
    @SuppressLint("CommitTransaction")
    public void addFragment(Fragment fragment) {

        try {
            final FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();

            // With screens on the stack, the new fragment is added and the current one is only
            // hidden, so it keeps its state and appears again on back. With an empty stack,
            // replace clears whatever the container holds.
            if (mFragmentStack.size() > 0) {
                Fragment fragmentVisible = getSupportFragmentManager().findFragmentByTag(mFragmentStack.peek());
                if (fragmentVisible != null) {
                    fragTransaction.hide(fragmentVisible);
                }
                // The same toString value serves as the stack entry, the fragment tag and the back
                // stack name, and that is what lets findFragmentByTag(peek()) find this fragment
                // later.
                mFragmentStack.add(fragment.toString());
                fragTransaction.add(R.id.frame_container, fragment, fragment.toString());
                // Adding to the back stack lets super.onBackPressed undo this transaction and show
                // the hidden screen again. The tag stack is popped separately, by removeFragment.
                fragTransaction.addToBackStack(fragment.toString());
                // commit() is asynchronous, so the new fragment may not be found by its tag until
                // the transaction has run.
                fragTransaction.commit();
            } else {
                mFragmentStack.add(fragment.toString());
                fragTransaction.replace(R.id.frame_container, fragment, fragment.toString());
                fragTransaction.addToBackStack(fragment.toString());
                fragTransaction.commit();
            }

            checkBackButton(fragment);
            checkRightButton(fragment);
        } catch (Exception e) {
            // Any exception, such as a commit after the state is saved, is logged and swallowed.
            e.printStackTrace();
        }
    }

    public void myAddFragment(Fragment fragment) {
        try {
            final FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
            // With an empty stack, peek() throws before the size test and the catch leaves the
            // container unchanged.
            Fragment fragmentVisible = getSupportFragmentManager().findFragmentByTag(mFragmentStack.peek());
            // Unlike addFragment, this never replaces, and when the top screen is a
            // DiscoverFragment it is not hidden, so discover stays under the new fragment.
            if (mFragmentStack.size() > 0 && !(fragmentVisible instanceof DiscoverFragment)) {
                if (fragmentVisible != null) {
                    fragTransaction.hide(fragmentVisible);
                }
                mFragmentStack.add(fragment.toString());
                fragTransaction.add(R.id.frame_container, fragment, fragment.toString());
                fragTransaction.addToBackStack(fragment.toString());
                fragTransaction.commit();
            } else {
                mFragmentStack.add(fragment.toString());
                fragTransaction.add(R.id.frame_container, fragment, fragment.toString());
                fragTransaction.addToBackStack(fragment.toString());
                fragTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pops the screen whose item was deleted. A list, discover or profile screen under it is then
     * rebuilt as a new instance, so it reloads without the deleted item. Any other screen under it
     * is shown again; with none under it, discover is shown.
     */
    public void removeFragmentForDelete() {
        // pop() throws on an empty stack, and nothing here catches it.
        String previousSTack = mFragmentStack.pop();
        // Example: with the stack holding discover and then a post screen, the post tag is popped,
        // discover is on top, and the stack is cleared and rebuilt with a new DiscoverFragment
        // through replace.
        Fragment fragment = mFragmentStack.isEmpty() ? null : getSupportFragmentManager().findFragmentByTag(mFragmentStack.peek());
        if (fragment instanceof LatestFragment) {
            mFragmentStack.clear();
            addFragment(new LatestFragment());
        } else if (fragment instanceof DiscoverFragment || mFragmentStack.isEmpty()) {
            mFragmentStack.clear();
            addFragment(new DiscoverFragment());
        } else if (fragment instanceof ProfileFragment) {
            mFragmentStack.clear();
            addFragment(new ProfileFragment());
        } else {
            // For any other screen below, the fragment manager's back stack is popped, which
            // undoes the add and shows the hidden screen. The tag was already popped above.
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * When user press back button
     */
    @Override
    public void onBackPressed() {
        // The try also covers peek() throwing on an empty stack, which is only logged.
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(mFragmentStack
                    .peek());


            // Back is blocked on the upload screen. backFromPostUpload() is the way out from there.
            if (fragment instanceof UploadFragment) {
                Toast.makeText(context, "Press cancel to go back.", Toast.LENGTH_SHORT).show();
            } else {
                CommonUtility.hideSoftKeyboard(this);
                // With a single screen, back never leaves the activity. Any screen other than
                // discover or login is swapped for discover, and on discover or login back does
                // nothing.
                if (mFragmentStack.size() == 1) {
                    if (!(fragment instanceof DiscoverFragment) && !(fragment instanceof LoginFragment)) {
                        hideAllFragment();
                        addFragment(new DiscoverFragment());
                    }
                } else {
                    // On the login screen the tag stack is not popped, but super.onBackPressed
                    // below still runs.
                    if (!(fragment instanceof LoginFragment)) {

                        // For these three screens the top tag is popped and pushed back to peek at
                        // the screen below, and that screen is told to refresh before it appears:
                        // the profile reopens its collection view, the product shows its dialog
                        // and the chat reloads its channels.
                        if (fragment instanceof CollectionFragment) {
                            String backStack = mFragmentStack.pop();
                            Fragment fragment1 = getSupportFragmentManager().findFragmentByTag(mFragmentStack.peek());

                            mFragmentStack.add(backStack);
                            if (fragment1 instanceof ProfileFragment) {
                                ProfileFragment profileFragment = (ProfileFragment) fragment1;
                                profileFragment.viewCollection();
                            }
                        } else if (fragment instanceof AddressFragment) {
                            String backStack = mFragmentStack.pop();
                            Fragment fragment1 = getSupportFragmentManager().findFragmentByTag(mFragmentStack.peek());
                            mFragmentStack.add(backStack);
                            if (fragment1 instanceof ProductFragment) {
                                ProductFragment productFragment = (ProductFragment) fragment1;
                                productFragment.showDialog();
                            }
                        } else if (fragment instanceof MessageFragment) {
                            String backStack = mFragmentStack.pop();
                            Fragment fragment1 = getSupportFragmentManager().findFragmentByTag(mFragmentStack.peek());
                            mFragmentStack.add(backStack);
                            if (fragment1 instanceof ChatFragment) {
                                ChatFragment chatFragment = (ChatFragment) fragment1;
                                chatFragment.getChannels();
                            }
                        }
                        // removeFragment pops the tag and super.onBackPressed pops the matching
                        // back stack entry, so both stacks shrink by one together.
                        removeFragment();
                    }
                    super.onBackPressed();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void backFromPostUpload() {

        // Leaves the upload screen without the upload check in onBackPressed, popping the tag and
        // then the back stack entry.
        removeFragment();

        super.onBackPressed();
    }

    /**
     * Remove fragments from stack
     */
    public void removeFragment() {

        try {
            // An empty stack throws here and the catch only logs it.
            String previousSTack = mFragmentStack.pop();

            getSupportFragmentManager().findFragmentByTag(previousSTack);

            getSupportFragmentManager().beginTransaction().commit();

            // After the pop, this is the screen now on top.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(mFragmentStack.peek());

            checkBackButton(fragment);
            checkRightButton(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void hideAllFragment() {

        try {

            // Each pass commits its own transaction for the fragment tagged at the top of the
            // stack. The stack is not popped inside the loop, only cleared after it.
            for (int entry = 0; entry < mFragmentStack.size(); entry++) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(mFragmentStack.peek());
                if (fragment != null) {
                    transaction.remove(fragment);
                }
                transaction.commit();
            }
            mFragmentStack.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void checkBackButton(Fragment fragment) {
    }

    private void checkRightButton(Fragment fragment) {
    }

    public TextView getReloadFotter() {
        // Makes the reload view visible with the no-internet text rendered as HTML, and returns
        // the same view.
        TextView footer_view = findViewById(R.id.reloadTextView);
        footer_view.setVisibility(View.VISIBLE);
        footer_view.setText(Html.fromHtml(getResources().getString(R.string.no_internet)));
        return footer_view;
    }


    @Override
    protected void onDestroy() {
        // clear() disposes every pending request, so their callbacks no longer run, while the
        // container stays usable.
        disposables.clear();
        super.onDestroy();

        // Only a receiver that has been set is unregistered, and any exception from unregistering
        // is ignored.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Override
    protected void onResume() {

        // Runs on every resume, and also once from setUpStartScreen() during create. The chat user
        // ID is "creator__" followed by the stored email.
        SendBird.connect("creator__" + UserPreference.getInstance().getEmail(), new SendBird.ConnectHandler() {
            @Override
            public void onConnected(User user, SendBirdException e) {
                if (e != null) {
                    return;
                }
                // The messaging registration token is the one pushes are sent to. All old push
                // tokens are removed before it is registered, so the user keeps exactly one.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                if (task.isSuccessful()) {
                                    String token = task.getResult();
                                    SendBird.unregisterPushTokenAllForCurrentUser(new SendBird.UnregisterPushTokenHandler() {
                                        @Override
                                        public void onUnregistered(SendBirdException e) {
                                            if (e != null) {
                                                return;
                                            }

                                            // unregistered push token from server
                                            SendBird.registerPushTokenForCurrentUser(token, new SendBird.RegisterPushTokenWithStatusHandler() {
                                                @Override
                                                public void onRegistered(SendBird.PushTokenRegistrationStatus status, SendBirdException e) {
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        });
            }
        });

        // A "sendbird" notification opens a chat screen for the channel URL in the intent.
        if (this.getIntent().getStringExtra("notification") != null) {
            Log.e(TAG, "setupData: ");
            String method = this.getIntent().getStringExtra("notification");
            if (method.equals("sendbird")) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("channel_url", this.getIntent().getStringExtra("channel_url"));
                ChatFragment chatFragment = new ChatFragment();
                chatFragment.setArguments(bundle);
                addFragment(chatFragment);
                // The extra is removed after use, so a later resume does not open the chat again.
                this.getIntent().removeExtra("notification");
            }
        }

        super.onResume();
        checkForCrashes();
        checkForUpdates();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void followUser(String user_id) {
        // Example: followUser("42") sends the JSON body {"user_id":"42"}. Success is ignored, and
        // failure logs and shows a toast.
        Map<String, String> keyValue = new ArrayMap<>();
        keyValue.put("user_id", user_id);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                (new JSONObject(keyValue)).toString()
        );

        Observable<RetrofitResponse> observable = allApi.followUser(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(observable.subscribe(res -> {
        }, e -> {
            Log.e("Error!", TAG + " 3" + e.getLocalizedMessage());
            AlertUtils.showToast(context, R.string.invalid_response);
        }));

    }

    public void unFollowUser(String user_id) {
        // Builds the same JSON body as followUser but sends it to the unfollow endpoint, with the
        // same error handling.
        Map<String, String> keyValue = new ArrayMap<>();
        keyValue.put("user_id", user_id);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                (new JSONObject(keyValue)).toString()
        );

        Observable<RetrofitResponse> observable = allApi.unfollowUser(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(observable.subscribe(res -> {
        }, e -> {
            Log.e("Error!", TAG + " 4" + e.getLocalizedMessage());
            AlertUtils.showToast(context, R.string.invalid_response);
        }));
    }

    public void startCropActivity(Uri uri) {
        // Output goes to the app's private files directory, and each call overwrites the same
        // file. The square crop allows rotation and labels its menu button "NEXT".
        mDestinationUri = Uri.fromFile(new File(this.getFilesDir(), "temporary_holder.jpg"));
        CropImage.activity(uri).setCropMenuCropButtonTitle("NEXT").setFixAspectRatio(true)
                .setAspectRatio(1, 1)
                .setAllowCounterRotation(true)
                .setAllowRotation(true)
                .setOutputUri(mDestinationUri)
                .start(this);
    }

    public void startCropActivityForMedia(Uri uri) {
        // The same crop as startCropActivity, except that the output file is at the root of
        // external storage.
        mDestinationUri = Uri.fromFile(new File(
                Environment.getExternalStorageDirectory(), "/temporary_holder.jpg"));
        CropImage.activity(uri).setCropMenuCropButtonTitle("NEXT").setFixAspectRatio(true)
                .setAllowCounterRotation(true)
                .setAllowRotation(true).setAspectRatio(1, 1).setOutputUri(mDestinationUri)
                .start(this);
    }


    /**
     * Handle result of CropActivity
     *
     * @param result : Data
     */
    private void handleCropResult(Intent result) {
        // Null result data shows a toast and nothing is passed on.
        if (result != null) {
            Log.w("handleCropResultHA", "Here");
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(mFragmentStack.peek());
            // Only a camera, gallery or Instagram screen on top gets the crop result. With any
            // other screen on top it is dropped.
            if (fragment instanceof CameraFragment || fragment instanceof GalleryFragment ||
                    fragment instanceof InstagramFragment) {
                Log.w("handleCropResultHA", "Inside");
                fragment.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, RESULT_OK, result);
            }
        } else {
            AlertUtils.showToast(this, R.string.toast_cannot_retrieve_cropped_image);
        }
    }

    private void handleCropError(Intent result) {
    }

    private void handleCropError2(Intent data) {
        // Shows a generic error toast and does not use the error data.
        Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
    }

    private void checkForCrashes() {
    }

    private void checkForUpdates() {
    }


    public void getCustomerID() {
        // Fetches the profile for the stored user ID. The subscription is added to disposables,
        // which onCreate creates before this is called.
        Observable<MyProfileRes> observable = allApi.getUserProfile(UserPreference.getInstance().getUserID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(observable.subscribe(res -> {
            // A response without user information does nothing.
            if (res.getUserInformation() != null) {
                // The customer ID counts as missing when it is null, empty or the literal text
                // "null". Then a new customer is created.
                if (res.getUserInformation().getCustomerID() != null && !res.getUserInformation().getCustomerID().equals("")
                        && !res.getUserInformation().getCustomerID().equals("null")) {
                    UserPreference.getInstance().setCustomerID(res.getUserInformation().getCustomerID());
                } else {
                    createCustomer();
                }
            }
        }, e -> {
            Log.e("Error!", TAG + " 7" + e.getLocalizedMessage());
            AlertUtils.showToast(context, R.string.invalid_response);
        }));

    }

    private void createCustomer() {
        // An enqueued Retrofit call, not an observable, so it is not in disposables and onDestroy
        // does not cancel it.
        Call<StripeResponse> call = allApi.createCustomer();
        call.enqueue(new Callback<StripeResponse>() {
            @Override
            public void onResponse(Call<StripeResponse> call, retrofit2.Response<StripeResponse> response) {
                if (response.isSuccessful()) {
                    StripeResponse customer = response.body();
                    // The new ID is saved locally and then sent to the server.
                    addCustomerIdApi(customer.getCustomerID());

                } else {
                    // An error response shows the server's message through showError.
                    showError(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<StripeResponse> call, Throwable t) {
                Log.e("Error!", TAG + " 6" + t.getLocalizedMessage());
                AlertUtils.showToast(context, R.string.invalid_response);
            }
        });
    }

    private void showError(ResponseBody body) {
        try {
            Gson gson = new Gson();
            // string() reads the error body, which can be read only once. The JSON is mapped to
            // ErrorRes, and any parse failure is only logged.
            ErrorRes errorModel = gson.fromJson(body.string(), ErrorRes.class);
            Toast.makeText(context, errorModel.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("Retrofit Error", "Home Activity" + e.getLocalizedMessage());
        }
    }

    private void addCustomerIdApi(String customerID) {
        // The ID is stored locally before the request, so it stays stored even if the upload
        // fails.
        UserPreference.getInstance().setCustomerID(customerID);
        Map<String, String> keyValue = new ArrayMap<>();
        // The value sent is read back from preferences, under the key "customerID".
        keyValue.put("customerID", UserPreference.getInstance().getCustomerID());

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                (new JSONObject(keyValue)).toString()
        );

        Observable<RetrofitResponse> observable = allApi.addCustomerID(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(observable.subscribe(res -> {
        }, e -> {
            Log.e("Error!", TAG + " 5" + e.getLocalizedMessage());
            AlertUtils.showToast(context, R.string.invalid_response);
        }));
    }

    public void setUpStartScreen() {
        // Precedence: a reset link opens the password screen, an empty stored user ID opens login,
        // and anything else starts a logged-in session.
        if (this.getIntent().getStringExtra("resetUrl") != null) {
            System.out.println("No nothing here 1");
            this.addFragment(new ForgotPasswordFragment(true,this.getIntent().getStringExtra("resetUrl")));
        } else if (UserPreference.getInstance().getUserID().equals("")) {
            System.out.println("No nothing here 2  " + UserPreference.getInstance().getUserID());
            this.addFragment(new LoginFragment());
        }
        else {
            System.out.println("No nothing here 3");
            this.initialsetupData();
            // The first-time flag is cleared on the first logged-in start.
            if (UserPreference.getInstance().getFirstTime()) {
                UserPreference.getInstance().setFirstTime(false);
            }

            // Only a logged-in start looks up or creates the customer ID.
            getCustomerID();

        }
        // A "social" extra pushes settings on top of whichever screen was added above, hiding it.
        if (this.getIntent().getBooleanExtra("social", false)) {
            this.addFragment(new SettingsFragment());
        }

        SendBird.connect("creator__" + UserPreference.getInstance().getEmail(), new SendBird.ConnectHandler() {
            @Override
            public void onConnected(User user, SendBirdException e) {
                if (e != null) {
                    return;
                }
                // The same token steps as in onResume, written with a lambda listener.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        String token = task.getResult();
                        SendBird.unregisterPushTokenAllForCurrentUser(new SendBird.UnregisterPushTokenHandler() {
                            @Override
                            public void onUnregistered(SendBirdException e) {
                                if (e != null) {
                                    return;
                                }

                                // unregistered push token from server
                                SendBird.registerPushTokenForCurrentUser(token, new SendBird.RegisterPushTokenWithStatusHandler() {
                                    @Override
                                    public void onRegistered(SendBird.PushTokenRegistrationStatus status, SendBirdException e) {
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }
}
