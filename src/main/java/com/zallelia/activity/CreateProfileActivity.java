/*
 * Lets a new user pick a lowercase username and a square profile picture, or fill both from a
 * Facebook or Instagram sign-in, and then opens HomeActivity. A typed name goes from the save
 * click to a length check, then a server availability lookup, then addUserName. A social sign-in
 * first stores its token on the server; doRegisterSocial then picks a free name, and
 * SignupSuccessConsumer finishes the signup. Pictures return through onActivityResult, some
 * through a crop screen first, and setNewImage shows and uploads them. Every Rx request joins
 * disposables, which onCreate must create before any request is made and which onDestroy clears.
 */
package com.zallelia.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.zallelia.R;
import com.zallelia.utility.BaseActivity;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.zallelia.utility.PictureUtils;
import com.zallelia.utility.crop.ImageCropActivity;
import com.zallelia.utility.crop.Utils;
import com.soldalix.bean.UserInformation;
import com.soldalix.db.UserPreference;
import com.soldalix.service.res.EditProfileRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.ErrorRes;
import com.soldalix.service.retrofitRes.ProfileImageRes;
import com.soldalix.service.retrofitRes.RetrofitResponse;
import com.sendbird.android.shadow.com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.thefinestartist.finestwebview.FinestWebView;
import com.thefinestartist.finestwebview.listeners.WebViewListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class CreateProfileActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "CreateProfileActivity";
    /**
     * Holds every Rx subscription made here so that onDestroy can cancel those still running; it
     * stays null until onCreate runs.
     */
    private CompositeDisposable disposables;

    /**
     * Request code for FacebookActivity; onActivityResult matches it before it looks at any
     * picture request code.
     */
    private final int REQUEST_CODE_FB_LOGIN = 1000;
    private TextView title, description, saveText;
    private EditText usernameEditText;
    private ImageView user_profile_image;
    private ImageView fbBtn, instaBtn;
    private UserInformation userDetails;
    /**
     * The picture last chosen: the caller stores the full bitmap here before setNewImage, which
     * uploads it and then replaces it with the 100x100 preview.
     */
    private Bitmap mImageBitmap, mBgImageBitmap;

    /**
     * Set from a gallery result; the code-1 branch on releases below LOLLIPOP_MR1 also crops from
     * it.
     */
    private Uri picUri;
    /**
     * Where the crop library writes its output; each call to startCropActivity sets it to the same
     * file again.
     */
    private Uri mDestinationUri;
    /**
     * Request code for ImageCropActivity, which handles profile pictures picked from the gallery.
     */
    private final int CROP_PIC = 1006;
    private CardView save;

    /**
     * Characters the username field refuses when they are entered one at a time.
     */
    private final String blockCharacterSet = "~#^|$%&*!()%,+-?<>;:{}[]|";
    private final boolean username = false;
    private final int index = 0;
    /**
     * Refuses an insertion only when the whole inserted text occurs inside blockCharacterSet.
     * Typing '#' gives "#", which is found, so it becomes nothing. Pasting "a#" is not a
     * substring, so it passes unchanged. Returning null keeps the source as it is.
     */
    private final InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            return null;
        }
    };
    /**
     * Field initialisers run when the object is built, so allApi comes from
     * RetrofitUtils.getInstance() before onCreate calls RetrofitUtils.setContext.
     */
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    /**
     * Says which picture the picker is for. Only "profile" is assigned here, and it sends gallery
     * picks to ImageCropActivity instead of the crop library.
     */
    private String currentSelectedImage = "profile";
    /**
     * Set to true once a picture upload succeeds.
     */
    private boolean profile = false;
    /**
     * The name chosen by doRegisterSocial. It is package-visible so that SignupSuccessConsumer can
     * save it after the signup call succeeds.
     */
    String finalUsername;
    @Override
    protected void onDestroy() {
        // Disposes pending requests so their callbacks cannot touch views or start HomeActivity
        // after the screen is gone. Unlike dispose, clear leaves the container usable.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        CommonUtility.noTitleActivity(context);
        setContentView(R.layout.activity_create_profile);
        // The stored picture id starts empty on a first creation; a re-creation keeps it with the
        // restored preview. Only a successful upload or social signup sets it again.
        if (savedInstanceState == null) UserPreference.getInstance().setProfilePic("");
        // Must exist before any request is made, since every subscribe adds to it.
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getApplicationContext());

    }

    @Override
    public void headerView() {
        hideHeader();
    }

    @Override
    public void setupData() {
    }

    @Override
    public void setUpTextType() {
        // Needs initLayout to have found these views first; until then they are null.
        title.setTypeface(FontUtility.setMontserratBold(context));
        description.setTypeface(FontUtility.setMontserratRegular(context));
        usernameEditText.setTypeface(FontUtility.setMontserratLight(context));
        saveText.setTypeface(FontUtility.setMontserratRegular(context));
    }

    @Override
    public void initLayout() {
        save = findViewById(R.id.save);
        saveText = findViewById(R.id.saveText);
        usernameEditText = findViewById(R.id.usernameEditText);
        user_profile_image = findViewById(R.id.user_profile_image);
        fbBtn = findViewById(R.id.fbBtn);
        instaBtn = findViewById(R.id.instaBtn);
        title = findViewById(R.id.title);
        description = findViewById(R.id.description);

        // setFilters replaces any filters given in the layout, such as a maxLength, with this
        // single character filter.
        usernameEditText.setFilters(new InputFilter[]{filter});
        usernameEditText.addTextChangedListener(new MyTextWatcher());
    }

    @Override
    public void setClickListener() {
        user_profile_image.setOnClickListener(this);
        save.setOnClickListener(this);
        fbBtn.setOnClickListener(this);
        instaBtn.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook branch runs only on RESULT_OK. It reads data and the current AccessToken
        // without null checks, so both must be present.
        if (requestCode == REQUEST_CODE_FB_LOGIN && resultCode == RESULT_OK) {
            String userID = data.getStringExtra("id");
            data.getStringExtra("email");
            String userName = data.getStringExtra("name");
            String profilePic = data.getStringExtra("profile_pic");
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            String facebookToken = accessToken.getToken();
            // The map becomes one flat JSON object holding the name, the id and the token.
            Map<String, String> params1 = new ArrayMap<>();
            params1.put("facebook", userName);
            params1.put("facebookID", userID);
            params1.put("facebookToken", facebookToken);
            JSONObject jsonObject = new JSONObject(params1);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

            // Stores the Facebook link on the server from an io thread. The callbacks run on the
            // main thread, so they can show toasts and start the next request.
            Observable<RetrofitResponse> call = allApi.updateFacebookToken(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            disposables.add(call.subscribe((@NonNull RetrofitResponse retrofitResponse) -> {
                // Only the first word of the display name becomes the candidate username: "Ann
                // Lee" gives "Ann", which doRegisterSocial lowercases to "ann".
                doRegisterSocial(userName.split(" ")[0], profilePic, UserPreference.getInstance().getUserID());
            }, (@NonNull Throwable e) -> {
                Log.e("Error!", TAG + " 2" + e.getLocalizedMessage());
                Toast.makeText(CreateProfileActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
            }));
        } else if (resultCode == RESULT_OK) {
            // Code 1 loads a file from the picture directory whose name is built from the stored
            // chat image value. Below LOLLIPOP_MR1 it crops from picUri instead.
            if (requestCode == 1) {
                File f = new File(PictureUtils.createDirectory(), "pic_temp" + UserPreference.getInstance().getChatImage() + ".png");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                    startCropActivity(picUri);
                } else {
                    Bitmap bitmap = PictureUtils.getBitmap(context, f);
                    // A null bitmap is ignored, so the previous picture stays.
                    if (bitmap != null) {
                        mImageBitmap = bitmap;
                        setNewImage(bitmap);
                    }
                }
            } else if (requestCode == 2) {
                // Code 2 takes the picked content Uri; a result that carries no Uri is ignored.
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    picUri = selectedImageUri;
                    if (currentSelectedImage.equalsIgnoreCase("profile")) {
                        // The source Uri goes into the crop package's static Utils.path as well as
                        // into the Intent extra.
                        Utils.path = picUri;
                        performNewCrop(picUri);
                    } else
                        performCropGallery(picUri);
                }
            } else if (requestCode == CROP_PIC) {
                Bitmap realImage = null;
                // ImageCropActivity returns a path string in the "image-path" extra, which is
                // turned back into a Uri. If the stream cannot be opened, realImage stays null,
                // mImageBitmap is cleared and setNewImage does nothing.
                Uri imageUriNew = Utils.getImageUri(data.getExtras().getString("image-path"));
                try {
                    realImage = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUriNew));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                mImageBitmap = realImage;
                setNewImage(mImageBitmap);
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // startCropActivity's crops come back here with the written output Uri.
                mImageBitmap = PictureUtils.getBitmap(context, new File(CropImage.getActivityResult(data).getUri().getPath()));
                setNewImage(mImageBitmap);
            }
        }
    }

    private void performCropGallery(Uri picUri) {
        startCropActivity(picUri);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG under a random name such as "Image-123.jpeg" in the
     * app's private files directory and returns its file Uri. If any step throws, the error is
     * logged and it returns null. openFileOutput in MODE_PRIVATE writes into getFilesDir, so the
     * returned Uri points at the file just written.
     */
    public Uri bitmapToUriConverter(Bitmap mBitmap) {
        Uri uri = null;
        try {
            File file = this.getFilesDir();
            Bitmap inImage = mBitmap;
            inImage = Bitmap.createScaledBitmap(inImage, mBitmap.getWidth(), mBitmap.getHeight(), true);
            File imageFile = new File(file, "Image" + new Random().nextInt() + ".jpeg");
            FileOutputStream fout = this.openFileOutput(imageFile.getName(), MODE_PRIVATE);
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();
            String imagePath = imageFile.getAbsolutePath();
            uri = Uri.fromFile(new File(imagePath));
        } catch (Exception e) {
            Log.e("Your Error Message", e.getMessage());
        }
        return uri;
    }

    /**
     * Passes the Uri to ImageCropActivity as a Parcelable extra; its answer arrives under
     * CROP_PIC.
     */
    private void performNewCrop(Uri picUri) {

        Intent intent = new Intent(this, ImageCropActivity.class);
        intent.putExtra("imagePath", picUri);
        startActivityForResult(intent, CROP_PIC);

    }

    /**
     * Stops on an empty field only; any other text, even spaces alone, goes on to doRegister's
     * length check.
     */
    private void validateUserInput() {
        if (String.valueOf(usernameEditText.getText()).equals("")) {
            Toast.makeText(this, "Enter Username", Toast.LENGTH_SHORT).show();
        } else {
            doRegister();
        }
    }

    /**
     * Opens HomeActivity flagged as a new user. finish is not called, so this activity stays in
     * the back stack.
     */
    final void startHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("newuser", true);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                validateUserInput();
                break;
            case R.id.user_profile_image:
                currentSelectedImage = "profile";
                // The target is reset to "profile" before the picker opens, so a gallery result
                // takes the ImageCropActivity route.
                PictureUtils.showAddPictureAlert(context, this);
                break;
            case R.id.fbBtn:
                // FacebookActivity is asked for neither the friend list nor the picture; its
                // answer comes back under REQUEST_CODE_FB_LOGIN.
                Intent intent = new Intent(CreateProfileActivity.this, FacebookActivity.class);
                intent.putExtra("getFriendList",false);
                intent.putExtra("getProfilePic",false);

                startActivityForResult(intent,REQUEST_CODE_FB_LOGIN);

                break;
            case R.id.instaBtn:
                // Runs Instagram's implicit sign-in in a web view. The token comes back in the
                // fragment of the redirect URL, so every page start is checked for it.
                new FinestWebView.Builder(CreateProfileActivity.this).titleFont("Montserrat-Regular.otf").urlFont("Montserrat-Regular.otf").menuTextFont("Montserrat-Regular.otf").setWebViewListener(new WebViewListener() {
                    @Override
                    public void onPageStarted(String url) {
                        super.onPageStarted(url);
                        // the fragment may carry the access token, so it is not printed
                        System.out.println(url.split("#")[0]);
                        System.out.println(url.contains("https://app.example/mobile/auth/callback"));
                        System.out.println(url.contains("https://app.example/mobile/auth/callback/#access_token="));
                        // Matches only the callback URL that carries a token fragment; any other
                        // page, including one without a token, is ignored.
                        if (url.contains("https://app.example/mobile/auth/callback/#access_token=")) {
                            RequestQueue requestQueue = Volley.newRequestQueue(CreateProfileActivity.this);
                            // url.split("=")[1] is the text between the first and second '=': for
                            // a callback ending "#access_token=abc" it is "abc". The profile
                            // lookup URL goes through RetrofitUtils.serverUrl before Volley
                            // requests it.
                            final JsonObjectRequest jsonRequest = new JsonObjectRequest
                                    (Request.Method.GET,
                                            RetrofitUtils.serverUrl("https://api.instagram.com/v1/users/self?access_token=" + url.split("=")[1]), null,
                                            new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    System.out.println(response);

                                                    try {
                                                        // Reads id, username and picture link from the
                                                        // "data" object. A missing key throws JSONException,
                                                        // which is only printed, so the flow stops without a
                                                        // toast.
                                                        String id = response.getJSONObject("data").getString("id");
                                                        String name = response.getJSONObject("data").getString("username");
                                                        String profilePic=response.getJSONObject("data").getString("profile_picture");
                                                        Map<String, String> params1 = new ArrayMap<>();
                                                        params1.put("instagram", name);
                                                        params1.put("instagramID", id);
                                                        params1.put("instagramToken", url.split("=")[1]);
                                                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(params1).toString());

                                                        // Stores the Instagram link on the server;
                                                        // doRegisterSocial runs only if this succeeds.
                                                        Observable<RetrofitResponse> call = allApi.updateInstaToken(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                                                        disposables.add(call.subscribe((@NonNull RetrofitResponse retrofitResponse) -> {
                                                            doRegisterSocial(name.split(" ")[0],profilePic,UserPreference.getInstance().getUserID());
                                                        }, (@NonNull Throwable e) -> {
                                                            Log.e("Error!", TAG + " 1" + e.getLocalizedMessage());
                                                            Toast.makeText(CreateProfileActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
                                                        }));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Toast.makeText(CreateProfileActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            requestQueue.add(jsonRequest);

                        }
                    }

                    @Override
                    public void onPageFinished(String url) {
                        super.onPageFinished(url);
                    }
                }).show("https://api.instagram.com/oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID&redirect_uri=https://app.example/mobile/auth/callback&response_type=token");
                break;
        }
    }

    /**
     * Accepts 6 to 50 characters counted on the raw text: "abcde" (5) is refused and "abcdef"
     * passes. Case is kept here, while the lookup and the saved name use the lowercase form.
     */
    private void doRegister() {
        if (String.valueOf(usernameEditText.getText()).length() < 6 || String.valueOf(usernameEditText.getText()).length() > 50) {
            Toast.makeText(this, "Username should have 6-50 characters.", Toast.LENGTH_SHORT).show();
            return;
        }
        checkUserName();
    }

    private void checkUserName() {
        // A Retrofit Call enqueued asynchronously, with callbacks delivered on the Android main
        // thread. It is not held in disposables, so onDestroy does not cancel it.
        Call<EditProfileRes> call = allApi.checkUsernameCall(String.valueOf(usernameEditText.getText()).toLowerCase());
        call.enqueue(new Callback<EditProfileRes>() {
            @Override
            public void onResponse(Call<EditProfileRes> call, retrofit2.Response<EditProfileRes> response) {
                if (response.isSuccessful()) {
                    EditProfileRes retrofitResponse = response.body();
                    Log.d("NETWORK", retrofitResponse.toString());
                    // Only an explicit "yes", in any case, blocks the name; a null or any other
                    // value lets it through to addUserName.
                    if (retrofitResponse.getExist() != null && retrofitResponse.getExist().equalsIgnoreCase("yes")) {
                        Toast.makeText(CreateProfileActivity.this, "Username Already Exists!", Toast.LENGTH_SHORT).show();
                    } else {
                        addUserName();
                    }
                } else {
                    // A non-2xx reply shows the server's message through showError.
                    showError(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<EditProfileRes> call, Throwable t) {
                Log.e("Error!", TAG + " 6" + t.getLocalizedMessage());
                Toast.makeText(CreateProfileActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Saves the lowercase name on the server. On success HomeActivity is started and the name is
     * then cached in UserPreference.
     */
    private void addUserName() {
        Map<String, String> params1 = new ArrayMap<>();
        params1.put("username", String.valueOf(usernameEditText.getText()).toLowerCase());
        RequestBody body = RequestBody.create(new JSONObject(params1).toString(), MediaType.parse("application/json; charset=utf-8"));

        Observable<RetrofitResponse> call = allApi.addUsername(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        disposables.add(call.subscribe((@NonNull RetrofitResponse retrofitResponse) -> {
            Log.d("NETWORK", retrofitResponse.toString());
            startHome();
            UserPreference.getInstance().setUserName(String.valueOf(usernameEditText.getText()).toLowerCase());
        }, (@NonNull Throwable e) -> {
            Log.e("Error!", TAG + " 3" + e.getLocalizedMessage());
            // On failure the typed text is replaced by the cached name, so getUserName must not be
            // null here.
            usernameEditText.setText(UserPreference.getInstance().getUserName().toLowerCase());
            Toast.makeText(CreateProfileActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
        }));
    }

    /**
     * errorBody.string() reads the body once and parses it as ErrorRes JSON for the toast. Any
     * read or parse problem is only logged, so the user sees no message.
     */
    private void showError(ResponseBody errorBody) {
        try {
            ErrorRes errorRes = new Gson().fromJson(errorBody.string(), ErrorRes.class);
            Toast.makeText(CreateProfileActivity.this, errorRes.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("Retrofit Error", "Home Activity" + e.getLocalizedMessage());
        }
    }

    /**
     * Picks a username for a social sign-in and sends it with the picture link. The lowercase
     * first name is tried first. If the server reports it exists, the user id is appended once
     * with no second check, so "ann" taken with id "42" gives "ann42". finalUsername is set before
     * addNameProfile is subscribed, because SignupSuccessConsumer reads it on success.
     */
    private void doRegisterSocial(String userName, String profilePic, String userId) {
            Observable<retrofit2.Response<EditProfileRes>> checkCall = allApi.checkUsername(userName.toLowerCase()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        disposables.add(checkCall.subscribe((retrofit2.Response<EditProfileRes> response) -> {
            EditProfileRes retrofitResponse=response.body();
            Log.d("NETWORK", retrofitResponse.toString());
                    finalUsername = userName.toLowerCase();
                    if (retrofitResponse.getExist().equalsIgnoreCase("yes")) {

                        finalUsername = finalUsername + userId;
                    }
                    Map<String, String> params2 = new ArrayMap<>();
                    // Lowercasing again folds any letters that came from userId.
                    params2.put("username", finalUsername.toLowerCase());
                    params2.put("profilePic", profilePic);
                    RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(params2).toString());

                    Observable<RetrofitResponse> call = allApi.addNameProfile(body2).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            disposables.add(call.subscribe(new SignupSuccessConsumer(this, profilePic), e -> {
                Log.e("Error!", TAG + " 5" + e.getLocalizedMessage());
                usernameEditText.setText(UserPreference.getInstance().getUserName().toLowerCase());
                Toast.makeText(this, "Some error occurred", Toast.LENGTH_SHORT).show();
            }));

        }, (@NonNull Throwable e) -> {
            Log.e("Error!", TAG + " 6" + e.getLocalizedMessage());
            Toast.makeText(CreateProfileActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
        }));
    }


    /**
     * Sends mImageBitmap's bytes as the multipart "image" part. setNewImage calls this before
     * shrinking the picture, so the full picture is sent. On success the returned id, or "" when
     * there is none, becomes the stored picture id.
     */
    private void uploadImage() {
        MultipartBody.Part body = RetrofitUtils.toMultiPartFile("image", PictureUtils.getByteArray(mImageBitmap));
        Observable<ProfileImageRes> call = allApi.uploadProfileImage(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        disposables.add(call.subscribe((@NonNull ProfileImageRes profileImageRes) -> {
            Log.d("NETWORK", profileImageRes.toString());
            profile = true;
            UserPreference.getInstance().setProfilePic(profileImageRes.getID() != null ? profileImageRes.getID() : "");
        }, e -> {
            Log.e("Error!", TAG + " 7" + e.getLocalizedMessage());
            Toast.makeText(CreateProfileActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
        }));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // The preview lives in the view tag so it survives re-creation. A tag that is not a
            // Bitmap throws here; the exception is caught and the name is still saved.
            outState.putParcelable("bitmap", (Bitmap) user_profile_image.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The name is trimmed, so leading and trailing spaces are lost after re-creation.
        outState.putString("user_name", usernameEditText.getText().toString().trim());
    }

    /**
     * Does nothing and does not call super, so the back key cannot leave this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the tag, mImageBitmap and the preview together. No upload starts, so the stored
        // picture id kept by onCreate still belongs to this picture.
        Bitmap bitmap = savedInstanceState.getParcelable("bitmap");
        if (bitmap != null) {
            user_profile_image.setTag(bitmap);
            mImageBitmap = bitmap;
            user_profile_image.setImageBitmap(bitmap);
        }
        String userName = savedInstanceState.getString("user_name");
        // An empty saved name leaves the field as the system restored it.
        if (!TextUtils.isEmpty(userName)) {
            usernameEditText.setText(userName);
        }
    }

    /**
     * Ignores a null bitmap. Otherwise the upload starts from the unscaled picture, and the
     * preview is then scaled to 100x100 without filtering and without keeping the aspect ratio: a
     * 700x700 crop shrinks sevenfold each way. The scaled bitmap goes into mImageBitmap and into
     * the view tag for onSaveInstanceState.
     */
    public void setNewImage(Bitmap mBitmap) {
        if (mBitmap != null) {
            uploadImage();
            Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap, 100, 100, false);
            user_profile_image.setImageBitmap(bitmap);
            mImageBitmap = bitmap;
            user_profile_image.setTag(bitmap);
        }
    }

    /**
     * True only when both storage permissions are granted.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the crop library on the given Uri with a fixed 1:1 frame. RESIZE_INSIDE scales the
     * result to fit 700x700, so a 1400x1400 crop is saved as 700x700. Every call writes to the
     * same external file, and the result returns under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void startCropActivity(Uri uri) {
        mDestinationUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/temporary_holder.jpg"));

        // Runtime permissions are requested only above LOLLIPOP_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!checkIfAlreadyhavePermission()) {
                // Permission answers arrive in onRequestPermissionsResult, so code 1 does not
                // collide with the camera's activity result. One request asks for both, as a second
                // one made while the first is pending is dropped. It returns at once, and the crop
                // starts without waiting for the answer.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
            checkIfAlreadyhavePermission();

        }
        CropImage.activity(uri)
                .setRequestedSize(700, 700, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                .setFixAspectRatio(true)
                .setAspectRatio(1, 1)
                .setOutputUri(mDestinationUri)
                .start(context);

    }

    /**
     * Attached in initLayout; all three callbacks are empty, so typing triggers nothing.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable edt) {
        }
    }
}
