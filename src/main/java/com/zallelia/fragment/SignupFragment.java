/*
 * Collects an email and password, checks them on the device, registers the account with the
 * unauthenticated API and, if that succeeds, logs in with the same credentials before opening
 * profile creation. A tap on the sign card or Enter on the password field runs validateUserInput,
 * which calls registerViaEmail for acceptable input; its success callback calls doLogin. doLogin's
 * success stores the returned user fields in UserPreference, passes the id to RetrofitUtils, then
 * opens CreateProfileActivity and finishes the host activity. The pb overlay is shown only on the
 * tap path and is hidden by a validation error or by the signup callbacks.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.zallelia.R;
import com.zallelia.activity.CreateProfileActivity;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.soldalix.db.UserPreference;
import com.soldalix.model.SignupRequest;
import com.soldalix.service.res.RegisterUserResponse;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.ErrorRes;
import com.soldalix.utils.AlertUtils;
import com.soldalix.utils.Syso;
import com.sendbird.android.shadow.com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Uses BaseFragment's hooks: views are found in initUI and listeners are attached in
 * setClickListener, and both read mainView, so they depend on onCreateView having run first.
 */
public class SignupFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener {
    public static final String TAG = "SignupFragment";
    private View mainView;
    private RelativeLayout pb;
    private EditText email, password;
    private CardView sign;
    private TextView title, description, signText;
    /**
     * Copies of the credentials from the last registerViaEmail call; doLogin reads them to fill
     * the bundle it passes to the next screen.
     */
    private String emailStr, passStr;

    /**
     * These initializers run when the fragment is constructed, which is before onCreateView hands
     * a context to RetrofitUtils.
     */
    Retrofit retrofitUtilsNoAuth = RetrofitUtils.getNoAuthInstance();
    AllApi allApiNoAuth = retrofitUtilsNoAuth.create(AllApi.class);
    private CompositeDisposable disposables;

    public SignupFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new CompositeDisposable is created each time the view is created.
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());
        // attachToRoot is false because the fragment manager attaches the view that this method
        // returns.
        mainView = inflater.inflate(R.layout.fragment_signup, container, false);
        return mainView;
    }

    @Override
    public void onClick(View view) {
        // Only the sign card is registered with this listener, in setClickListener.
        switch (view.getId()) {
            case R.id.sign:
                CommonUtility.hideSoftKeyboard(getActivity());
                // The overlay is shown before validation, so every failing branch of
                // validateUserInput hides it again, and the signup callbacks hide it when the call
                // ends.
                pb.setVisibility(View.VISIBLE);
                validateUserInput();
                break;
        }
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        pb = mainView.findViewById(R.id.pb);
        email = mainView.findViewById(R.id.email);
        password = mainView.findViewById(R.id.password);
        sign = mainView.findViewById(R.id.sign);
        signText = mainView.findViewById(R.id.signText);
        title = mainView.findViewById(R.id.title);
        description = mainView.findViewById(R.id.description);

        // Pressing Enter in the password field submits the form, as handled in onKey.
        password.setOnKeyListener(this);

        email.setTypeface(FontUtility.setMontserratLight(getActivity()));
        password.setTypeface(FontUtility.setMontserratLight(getActivity()));
        title.setTypeface(FontUtility.setMontserratBold(getActivity()));
        description.setTypeface(FontUtility.setMontserratRegular(getActivity()));
        signText.setTypeface(FontUtility.setMontserratRegular(getActivity()));
    }

    @Override
    public void setClickListener() {
        sign.setOnClickListener(this);
    }

    @Override
    public void setData(Bundle savedInstanceState) {

    }

    @Override
    public void refreshData(Bundle refreshInstanceState) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Acting only on ACTION_DOWN submits once per key press, not again on the key-up.
        // Returning true consumes Enter, and other keys return false so typing works as normal.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:

                    CommonUtility.hideSoftKeyboard(getActivity());
                    validateUserInput();
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    private void validateUserInput() {

        // Both values are trimmed, so surrounding spaces do not count: a password typed as " abc "
        // has length 3 and fails the minimum-length check.
        String emailSt = email.getText().toString().trim();
        String passwordSt = password.getText().toString().trim();

        // The checks form one else-if chain, so only the first failing field is marked red and
        // toasted. They run in this order: email empty, email format, password empty, then
        // password shorter than 6 (for example "abcde" fails because 5 < 6).
        boolean inputError = false;
        if (emailSt.length() == 0) {
            inputError = true;
            email.requestFocus();
            email.setBackgroundResource(R.drawable.ic_shape_red_16_stroke);
            AlertUtils.showToast(getActivity(), R.string.alert_register_email);
            pb.setVisibility(View.GONE);
        } else if (!CommonUtility.isEmailValid(emailSt)) {
            inputError = true;
            email.requestFocus();
            email.setBackgroundResource(R.drawable.ic_shape_red_16_stroke);
            AlertUtils.showToast(getActivity(), R.string.alert_register_email_verification);
            pb.setVisibility(View.GONE);
        } else if (passwordSt.length() == 0) {
            inputError = true;
            password.requestFocus();
            password.setBackgroundResource(R.drawable.ic_shape_red_16_stroke);
            AlertUtils.showToast(getActivity(), R.string.alert_register_password);
            pb.setVisibility(View.GONE);
        } else if (passwordSt.length() < 6) {
            inputError = true;
            password.requestFocus();
            password.setBackgroundResource(R.drawable.ic_shape_red_16_stroke);
            pb.setVisibility(View.GONE);
            AlertUtils.showToast(getActivity(), R.string.alert_register_password_length);
        }

        if (!inputError) {

            // Both borders are reset to white, which clears any red border left by an earlier
            // failed attempt.
            email.setBackgroundResource(R.drawable.ic_shape_white_16_stroke);
            password.setBackgroundResource(R.drawable.ic_shape_white_16_stroke);
            registerViaEmail(emailSt, passwordSt);

        }
    }

    /**
     * The parameters shadow the EditText fields of the same names. The signup request is sent
     * asynchronously and the result arrives in the callback below.
     */
    private void registerViaEmail(String email,String password) {

        emailStr = email;
        passStr = password;

        SignupRequest signupRequest = new SignupRequest(email,password);
        allApiNoAuth.signUp(signupRequest).enqueue(new Callback<RegisterUserResponse>() {
            @Override
            public void onResponse(Call<RegisterUserResponse> call, Response<RegisterUserResponse> response) {
                pb.setVisibility(View.GONE);
                // A 2xx response leads straight to a login with the same credentials. Any other
                // status goes to showError with its error body and code.
                if (response.isSuccessful())
                {
                    Syso.info("On Sign Up>"+response.body());
                    doLogin(email,password);
                } else {
                    showError(response.errorBody(),response.code());
                }
            }

            @Override
            public void onFailure(Call<RegisterUserResponse> call, Throwable t) {
                pb.setVisibility(View.GONE);
                Log.e("Error!","SignupFragment 2" +t.getLocalizedMessage());
                // Network errors are not HttpExceptions and carry no error body
                ResponseBody body = null;
                // The body extracted here is only printed. The user sees the same generic toast
                // whatever the cause.
                if (t instanceof HttpException && ((HttpException) t).response() != null) {
                    body = ((HttpException) t).response().errorBody();
                }
                System.out.println("on failure");
                System.out.println(body);
                Toast.makeText(mContext, R.string.invalid_response, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the error body as a string, parses it into ErrorRes with Gson and toasts its message.
     * A null body, unreadable JSON or an I/O error is caught and only logged, so no toast appears.
     * An OkHttp ResponseBody can be read only once.
     */
    private void showError(ResponseBody responseBody, int code ) {
        try {
            Gson gson = new Gson();
            String error = responseBody.string();
            ErrorRes errorRes = gson.fromJson(error,ErrorRes.class);
            System.out.println("show error" + code);
            Toast.makeText(mContext, errorRes.getMessage(), Toast.LENGTH_SHORT).show();

        }catch (Exception e)
        {
            Log.e("Retrofit Error","Home Activity"+e.getLocalizedMessage());
        }
    }

    private void doLogin(String email, String password) {
        final Bundle bundle = new Bundle();
        // The bundle takes the email and password from the fields set by registerViaEmail, which
        // match the parameters on this path.
        bundle.putString("email",emailStr);
        bundle.putString("password",passStr);
        // The credential string comes from RetrofitUtils.basicAuth and is sent as the login call's
        // only argument.
        String credential = RetrofitUtils.basicAuth(email, password);
        allApiNoAuth.login(credential).enqueue(new Callback<RegisterUserResponse>() {
            @Override
            public void onResponse(Call<RegisterUserResponse> call, Response<RegisterUserResponse> response) {
                // The body is read before the success check, so a non-2xx response logs "null"
                // here and then nothing else happens.
                RegisterUserResponse registerUserResponse = response.body();
                Syso.info("On Login>"+registerUserResponse);
                if (response.isSuccessful()) {

                    UserPreference.getInstance().setUserID(registerUserResponse.getUserID());
                    UserPreference.getInstance().setEmail(registerUserResponse.getEmail());

                    // The same getId() value is stored both as the access token and as the auth
                    // id.
                    UserPreference.getInstance().setAccessToken(registerUserResponse.getId());
                    UserPreference.getInstance().setUserName(registerUserResponse.getUsername());
                    UserPreference.getInstance().setProfilePic(registerUserResponse.getProfilePic());
                    UserPreference.getInstance().setmUserAuthId(registerUserResponse.getId());

                    Log.e("SignupFragment","user id: "+UserPreference.getInstance().getUserID());
                    Log.e("SignupFragment","user name: "+UserPreference.getInstance().getUserName());
                    Log.e("SignupFragment","user profile: "+UserPreference.getInstance().getProfilePic());

                    // Passes the id to RetrofitUtils so that later Retrofit calls can use it.
                    RetrofitUtils.setAuthID(registerUserResponse.getId());
                    // A screen the user has already left opens nothing.
                    if (!isAdded()) return;
                    // Uses BaseFragment's startActivity(Class, Bundle) helper. Finishing the host
                    // activity removes the signup screen from the back stack.
                    startActivity(CreateProfileActivity.class, bundle);
                    requireActivity().finish();
                }
            }

            @Override
            public void onFailure(Call<RegisterUserResponse> call, Throwable t) {
                // A failed login is only logged; pb was already hidden by the signup callback.
                Log.e("Retrofit Error","SignupFragment 1"+t.getLocalizedMessage());
            }
        });
    }




}
