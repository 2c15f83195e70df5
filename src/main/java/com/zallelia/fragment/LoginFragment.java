/*
 * Runs the login screen. An email and password are checked locally and sent as Basic credentials
 * to a login call; on success the returned user is stored in UserPreference and HomeActivity is
 * opened. The Facebook path starts FacebookActivity for a result, keeps the returned profile in
 * the fb* fields, registers that profile with a sign-up call, and then logs in with the SDK's user
 * id and token. onCreateView must run before initUI and setClickListener, because it creates
 * mainView and the disposables container that they and the Facebook calls use.
 */
package com.zallelia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.facebook.AccessToken;
import com.zallelia.R;
import com.zallelia.activity.FacebookActivity;
import com.zallelia.activity.HomeActivity;
import com.zallelia.utility.BaseActivityWithVideo;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.zallelia.utility.facebook.FacebookUtility;
import com.soldalix.db.UserPreference;
import com.soldalix.service.res.RegisterUserResponse;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.ErrorRes;
import com.soldalix.service.retrofitRes.RetrofitResponse;
import com.soldalix.utils.AlertUtils;
import com.soldalix.utils.StringUtils;
import com.sendbird.android.shadow.com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One onClick switch serves every button, keyed on view id, and onKey catches Enter typed in the
 * password box.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener {
    public static final String TAG = "LoginFragment";
    private final boolean newFbLogin = false;
    public RelativeLayout main;
    public RelativeLayout loading;
    /**
     * The no-auth client carries the login and sign-up calls. The authenticated client is used
     * only by registerDevice, which the email path calls after RetrofitUtils.setAuthID.
     */
    Retrofit retrofitUtilsNoAuth, retrofitUtils;
    AllApi allApiNoAuth, allApi;
    /**
     * Mirrors the password field's current display state. It starts true to match the masked
     * input, and only the passShow branch of onClick flips it.
     */
    boolean passwordMasked = true;
    private View mainView;
    private CardView loginCard, fbLoginCard;
    private TextView signIn, register, fbSignIn;
    private EditText email, password;
    private TextView donthaveaccount;
    private ImageView passShow;
    private TextView forgot;
    private RelativeLayout pb;
    private AnimationDrawable anim;
    private RelativeLayout container;
    /**
     * These fields carry the profile that FacebookActivity returns from onActivityResult into
     * fbLogin, where some of them go into the registration body.
     */
    private String fName;
    private String lName;
    private String fbId;
    private String fbEmail;
    private String fbLocation;
    private String fbProfile_link;
    private String fbProfile_pic;
    private String fbGender;
    private String fbBirthday;
    private String fbAccessToken;
    /**
     * onActivityResult matches on this code to tell the Facebook result apart from other activity
     * results.
     */
    private static final int FB_ACTIVITY_REQUEST_CODE = 0;
    /**
     * Created in onCreateView and holds the Rx subscriptions of both Facebook calls. The email
     * login uses a plain Retrofit Call and is not tracked here.
     */
    private CompositeDisposable disposables;

    /**
     * The API proxies are built once per fragment instance, before any view exists, so the network
     * methods never create clients themselves.
     */
    public LoginFragment() {
        retrofitUtilsNoAuth = RetrofitUtils.getNoAuthInstance();
        retrofitUtils = RetrofitUtils.getInstance();
        allApiNoAuth = retrofitUtilsNoAuth.create(AllApi.class);
        allApi = retrofitUtils.create(AllApi.class);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_login, container, false);
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());
        return mainView;
    }

    /**
     * Fills the view fields from mainView. setUpTextType and setClickListener dereference these
     * fields, so both must run after this method.
     */
    public void initUI(Bundle args) {
        BaseActivityWithVideo.nishantTag = false;
        signIn = mainView.findViewById(R.id.signIn);
        loginCard = mainView.findViewById(R.id.loginCard);
        passShow = mainView.findViewById(R.id.passShow);
        fbLoginCard = mainView.findViewById(R.id.fbLoginCard);
        fbSignIn = mainView.findViewById(R.id.fbSignIn);
        pb = mainView.findViewById(R.id.progressBar);
        forgot = mainView.findViewById(R.id.forgot);
        email = mainView.findViewById(R.id.email);
        password = mainView.findViewById(R.id.password);
        donthaveaccount = mainView.findViewById(R.id.donthaveaccount);
        register = mainView.findViewById(R.id.register);
        container = mainView.findViewById(R.id.container);
        setUpTextType();
        // Clearing the first-time flag here means later reads of getFirstTime see false once the
        // login screen has been set up.
        if (UserPreference.getInstance().getFirstTime()) {
            UserPreference.getInstance().setFirstTime(false);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Guards against a null anim and avoids restarting an animation that is already running.
        if (anim != null && !anim.isRunning())
            anim.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (anim != null && anim.isRunning())
            anim.stop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the overlay that onClick showed before launching FacebookActivity, whatever the
        // outcome, including a cancelled result.
        if (pb != null)
            pb.setVisibility(View.GONE);
        // Only an OK result for the Facebook request reads the extras. A key that FacebookActivity
        // did not put leaves the matching field null.
        if (requestCode == FB_ACTIVITY_REQUEST_CODE)
            if (resultCode == Activity.RESULT_OK) {
                fbId = data.getStringExtra("id");
                fbEmail = data.getStringExtra("email");
                fbGender = data.getStringExtra("gender");
                fName = data.getStringExtra("fname");
                lName = data.getStringExtra("lname");
                fbBirthday = data.getStringExtra("birthday");
                fbProfile_link = data.getStringExtra("profile_link");
                fbLocation = data.getStringExtra("location");
                fbProfile_pic = data.getStringExtra("profile_pic");
                fbAccessToken = data.getStringExtra("access_Token");
                fbLogin();
            }
    }

    /**
     * True whenever the Facebook SDK holds a current access token. The token's expiry is not
     * checked.
     */
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;

    }

    @Override
    public void setData(Bundle args) {
    }

    private void setUpTextType() {
        donthaveaccount.setTypeface(FontUtility.setMontserratLight(getActivity()));
        register.setTypeface(FontUtility.setMontserratLight(getActivity()));
        signIn.setTypeface(FontUtility.setMontserratRegular(getActivity()));
        fbSignIn.setTypeface(FontUtility.setMontserratRegular(getActivity()));
        email.setTypeface(FontUtility.setMontserratLight(getActivity()));
        password.setTypeface(FontUtility.setMontserratLight(getActivity()));
        forgot.setTypeface(FontUtility.setMontserratLight(getActivity()));
    }

    @Override
    public void setClickListener() {
        passShow.setOnClickListener(this);
        fbLoginCard.setOnClickListener(this);
        donthaveaccount.setOnClickListener(this);
        register.setOnClickListener(this);
        forgot.setOnClickListener(this);
        password.setOnKeyListener(this);
        loginCard.setOnClickListener(this);
    }

    /**
     * Does nothing unless FacebookUtility reports a login. The locals fbUserID and fbAccessToken
     * come from the SDK's current token, not from the fields, and the local token shadows the
     * fbAccessToken field. These locals are what fbLoginLogin receives.
     */
    public void fbLogin() {
        FacebookUtility facebookUtility = FacebookUtility.getInstance();
        if (facebookUtility.checkLoginStatus()) {

            Log.d("FB Login", "AccessToken");

            String fbUserID = AccessToken.getCurrentAccessToken().getUserId();
            String fbAccessToken = AccessToken.getCurrentAccessToken().getToken();

            Log.d("FB Login", fbUserID);
            Log.d("fb_login", fbEmail);
            Log.d("fb_login", fbProfile_pic);
            Log.d("fb_login", fbId);

            Map<String, String> jsonParams = new ArrayMap<>();
            jsonParams.put("email", fbEmail);
            jsonParams.put("firstname", fName);
            jsonParams.put("lastname", lName);
            // The birthday comes from the stored month, day and year preferences, not from
            // fbBirthday. If those preferences return 04, 09 and 1990, the value sent is
            // "04/09/1990".
            jsonParams.put("birthday", UserPreference.getInstance().getMM() + "/" + UserPreference.getInstance().getDD() + "/" + UserPreference.getInstance().getYYYY());
            jsonParams.put("profile_pic", fbProfile_pic);
            jsonParams.put("socialregister", "facebook");
            jsonParams.put("facebookid", fbId);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (new JSONObject(jsonParams)).toString());

            // The request runs on the io scheduler and its result is delivered on the main thread,
            // so the consumers below may touch views.
            Observable<RegisterUserResponse> observable = allApiNoAuth.addUser(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            disposables.add(observable.subscribe(new Consumer<RegisterUserResponse>() {
                @Override
                public void accept(RegisterUserResponse userResponse) throws Exception {
                    fbLoginLogin(fbUserID, fbAccessToken);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // A 400 from registration still goes on to the Facebook login
                    if (Objects.requireNonNull(throwable.getLocalizedMessage()).contains("400")) {
                        fbLoginLogin(fbUserID, fbAccessToken);
                    } else {
                        Log.e("Error!", "LoginFragment 2" + throwable.getLocalizedMessage());
                        Toast.makeText(mContext, "FB Login Failed", Toast.LENGTH_SHORT).show();
                    }
                }
            }));
        }
    }

    /**
     * Sends the Facebook user id and token as Basic credentials to the Facebook login call. On
     * success it stores the same user fields as the email path and opens HomeActivity; it does not
     * call setAuthID or registerDevice.
     */
    public void fbLoginLogin(final String fbUserID, final String fbAccessToken) {
        String basic = RetrofitUtils.basicAuth(fbUserID, fbAccessToken);
        Observable<RegisterUserResponse> fbobservable = allApiNoAuth.fbLogin(basic)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(fbobservable.subscribe(new Consumer<RegisterUserResponse>() {
            @Override
            public void accept(RegisterUserResponse user) throws Exception {
                UserPreference.getInstance().setUserID(user.getUserID());
                UserPreference.getInstance().setEmail(user.getEmail());
                // The access token and mUserAuthId are both set from user.getId(), so the two
                // preferences hold the same value after login.
                UserPreference.getInstance().setAccessToken(user.getId());
                UserPreference.getInstance().setUserName(user.getUsername());
                UserPreference.getInstance().setProfilePic(user.getProfilePic());
                UserPreference.getInstance().setmUserAuthId(user.getId());

                Log.e("LoginFragment", "user id: " + UserPreference.getInstance().getUserID());
                Log.e("LoginFragment", "user name: " + UserPreference.getInstance().getUserName());
                Log.e("LoginFragment", "user profile: " + UserPreference.getInstance().getProfilePic());


                Bundle args = new Bundle();
                // The stored deep link is forwarded to HomeActivity under the key campaignID.
                args.putString("campaignID", UserPreference.getInstance().getDeepLink());
                Intent i = new Intent(mContext, HomeActivity.class);
                i.putExtras(args);
                // The activity is started from mContext, and this fragment is neither removed nor
                // finished here.
                mContext.startActivity(i);
                pb.setVisibility(View.GONE);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e("Error!", "LoginFragment 3" + throwable.getLocalizedMessage());
            }
        }));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Both ids fall through to the same sign-up transaction. addToBackStack means Back
            // returns to this login screen.
            case R.id.donthaveaccount:
            case R.id.register:
                CommonUtility.hideSoftKeyboard(getActivity());
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().replace
                        (R.id.baseFrameLayout, new SignupFragment(), null).addToBackStack(null).commit();
                break;
            case R.id.fbLoginCard:
                Intent intent = new Intent(getActivity(), FacebookActivity.class);
                // The result arrives in onActivityResult under FB_ACTIVITY_REQUEST_CODE, which
                // hides the overlay shown on the next line.
                startActivityForResult(intent, FB_ACTIVITY_REQUEST_CODE);
                pb.setVisibility(View.VISIBLE);
                break;

            case R.id.forgot:
                CommonUtility.hideSoftKeyboard(getActivity());
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().replace
                        (R.id.baseFrameLayout, new ForgotPasswordFragment(), null).addToBackStack(null).commit();
                break;
            case R.id.loginCard:
                CommonUtility.hideSoftKeyboard(getActivity());
                // The overlay is shown before validation. Each failing branch of validateUserInput
                // hides it again, and a passing check leaves it up for loginViaEmail.
                pb.setVisibility(View.VISIBLE);
                validateUserInput();
                break;
            case R.id.passShow:
                // The password starts masked, so the first tap reveals it.
                if (passwordMasked) {
                    passShow.setImageDrawable(getResources().getDrawable(R.drawable.ic_eye_open));
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passShow.setImageDrawable(getResources().getDrawable(R.drawable.ic_eye_close));
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordMasked = !passwordMasked;
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty email, then email format, then
     * password length from 6 to 50 after trimming. For example, "  abc12  " trims to 5 characters
     * and fails, while 6 characters pass. The failing field gets the red stroke and the other
     * field the white one.
     */
    private void validateUserInput() {
        String userEmail = email.getText().toString().trim();
        String userPassword = password.getText().toString().trim();
        boolean allValid = true;

        if (userEmail.length() == 0) {
            allValid = false;
            email.setBackgroundResource(R.drawable.ic_shape_red_16_stroke);
            email.requestFocus();
            pb.setVisibility(View.GONE);
            password.setBackgroundResource(R.drawable.ic_shape_white_16_stroke);
            AlertUtils.showToast(getActivity(), R.string.alert_register_email);
            return;
        } else if (!StringUtils.isEmailValid(userEmail)) {
            allValid = false;
            email.requestFocus();
            pb.setVisibility(View.GONE);
            email.setBackgroundResource(R.drawable.ic_shape_red_16_stroke);
            password.setBackgroundResource(R.drawable.ic_shape_white_16_stroke);
            AlertUtils.showToast(getActivity(), R.string.alert_register_email_verification);
            return;
        } else if ((userPassword.length() < 6 || userPassword.length() > 50)) {
            allValid = false;
            password.requestFocus();
            pb.setVisibility(View.GONE);
            email.setBackgroundResource(R.drawable.ic_shape_white_16_stroke);
            password.setBackgroundResource(R.drawable.ic_shape_red_16_stroke);
            AlertUtils.showToast(getActivity(), R.string.alert_register_password);
            return;
        }

        // Reached only when none of the branches above returned, so both fields are reset to the
        // white stroke before the request is sent.
        if (allValid) {
            email.setBackgroundResource(R.drawable.ic_shape_white_16_stroke);
            password.setBackgroundResource(R.drawable.ic_shape_white_16_stroke);
            loginViaEmail(userEmail, userPassword);
        }
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (i) {
                case KeyEvent.KEYCODE_ENTER:
                    CommonUtility.hideSoftKeyboard(getActivity());
                    pb.setVisibility(View.VISIBLE);
                    validateUserInput();
                    return true;
            }
        }
        return false;
    }

    /**
     * Retrofit on Android delivers these callbacks on the main thread, so the views can be updated
     * directly. A 2xx response stores the user and opens HomeActivity; any other status goes to
     * showError; a transport or parse failure shows a generic toast.
     */
    private void loginViaEmail(final String userEmail, final String userPassword) {
        String emailPassword = RetrofitUtils.basicAuth(userEmail, userPassword);
        allApiNoAuth.login(emailPassword).enqueue(new Callback<RegisterUserResponse>() {
            @Override
            public void onResponse(Call<RegisterUserResponse> call, Response<RegisterUserResponse> response) {
                pb.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // The user's fields are read straight from the body of a successful response.
                    RegisterUserResponse user = response.body();
                    UserPreference.getInstance().setUserID(user.getUserID());
                    UserPreference.getInstance().setEmail(user.getEmail());
                    UserPreference.getInstance().setAccessToken(user.getId());
                    UserPreference.getInstance().setUserName(user.getUsername());
                    UserPreference.getInstance().setProfilePic(user.getProfilePic());
                    UserPreference.getInstance().setmUserAuthId(user.getId());

                    Log.e("LoginFragment", "user id: " + UserPreference.getInstance().getUserID());
                    Log.e("LoginFragment", "user name: " + UserPreference.getInstance().getUserName());
                    Log.e("LoginFragment", "user profile: " + UserPreference.getInstance().getProfilePic());


                    Bundle args = new Bundle();
                    args.putString("campaignID", UserPreference.getInstance().getDeepLink());
                    Intent i = new Intent(mContext, HomeActivity.class);
                    i.putExtras(args);
                    mContext.startActivity(i);
                    pb.setVisibility(View.GONE);
                    // The auth id is set before registerDevice runs, so the device call goes out
                    // on the authenticated client after login.
                    RetrofitUtils.setAuthID(user.getId());
                    // The device is registered only when the server reports that it is not already
                    // registered.
                    if (!user.isRegisterDevice()) {
                        registerDevice();
                    }
                } else {
                    showError(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<RegisterUserResponse> call, Throwable t) {
                Log.e("Error!", t.getLocalizedMessage());
                if (t instanceof HttpException) {
                    HttpException error = (HttpException) t;
                    ResponseBody body = Objects.requireNonNull(error.response()).errorBody();
                }
                // Every failure, HTTP or otherwise, ends with the same invalid-response toast.
                pb.setVisibility(View.GONE);
                Toast.makeText(mContext, R.string.invalid_response, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Parses the error body as ErrorRes and toasts its message. ResponseBody.string() consumes the
     * body, so it can be read only once. Any exception, such as a body that is not JSON, is logged
     * and no toast appears.
     */
    private void showError(ResponseBody errorBody) {
        try {
            Gson gson = new Gson();
            ErrorRes er = gson.fromJson(errorBody.string(), ErrorRes.class);
            Toast.makeText(mContext, er.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("Retrofit Error", "Home Activity" + e.getLocalizedMessage());
        }
    }

    @Override
    public void refreshData(Bundle args) {
    }

    /**
     * Builds the device description from the stored first and last names, the secure "android_id"
     * setting and the Build fields. It sends this on the authenticated client, and only a failure
     * is logged.
     */
    private void registerDevice() {
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), "android_id");
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        Map<String, String> jsonParams = new ArrayMap<>();
        jsonParams.put("firstname", UserPreference.getInstance().getFirstName());
        jsonParams.put("lastname", UserPreference.getInstance().getLastName());
        jsonParams.put("clientId", androidId);
        jsonParams.put("appVersion", "1.38");
        jsonParams.put("deviceModel", model);
        jsonParams.put("os", "Android");
        jsonParams.put("osVersion", version);
        jsonParams.put("manufacturer", manufacturer);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (new JSONObject(jsonParams)).toString());
        Call<RetrofitResponse> call = allApi.updateDevice(requestBody);
        call.enqueue(new Callback<RetrofitResponse>() {
            @Override
            public void onResponse(Call<RetrofitResponse> call, Response<RetrofitResponse> response) {
                response.isSuccessful();
            }

            @Override
            public void onFailure(Call<RetrofitResponse> call, Throwable t) {
                Log.e("Error!", t.getLocalizedMessage());
            }
        });
    }

    /**
     * A one-method callback with no arguments and no result, so it can be the target of a lambda.
     */
    public interface Method {
        void execute();

    }
}
