/*
 * Resets a forgotten password in two stages on one screen. Without a deep link, it asks for an
 * email, checks it, and asks the server to send a reset link. When opened from that link
 * (fromDeepLink with resetUrl), it hides the email step and asks for the new password twice. It
 * then posts the password to a reset endpoint built from the link's id and token. Input errors
 * give the field a red outline and show a toast, and server errors show the message parsed from
 * the JSON error body.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.util.ArrayMap;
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
import com.zallelia.utility.BaseActivityWithVideo;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.soldalix.service.res.RegisterUserResponse;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.utils.AlertUtils;
import com.soldalix.utils.StringUtils;
import com.soldalix.utils.Syso;
import com.sendbird.android.shadow.com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Retrofit;

public class ForgotPasswordFragment extends BaseFragment implements View.OnKeyListener, View.OnClickListener {

    public static final String TAG = "ForgotPasswordFragment";

    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    private View mainView;
    private EditText email, password, new_password;
    private String mail;
    private CompositeDisposable disposables;
    private RelativeLayout progressBar;
    private TextView title, resetText, description, savepass;
    private CardView reset, save;
    /**
     * Boxed flag set by the deep-link constructor. initUI reads it to choose which stage to show.
     */
    private Boolean fromDeepLink = false;
    /**
     * The full reset link as received. savePassword reads the id and the token from its query
     * string.
     */
    private String resetUrl = "";

    public ForgotPasswordFragment() {
    }

    /**
     * Used when the screen opens from the reset link. The default constructor keeps fromDeepLink
     * false and resetUrl empty, which shows the email stage.
     */
    public ForgotPasswordFragment(Boolean fromDeepLink, String resetUrl) {
        this.fromDeepLink = fromDeepLink;
        this.resetUrl = resetUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        return mainView;
    }

    @Override
    public void refreshData(Bundle data) {
    }

    @Override
    public void initUI(Bundle savedInstanceState) {

        // Unlike the list screens, the disposable container and the Retrofit context are set up in
        // initUI rather than in onCreateView.
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());

        progressBar = mainView.findViewById(R.id.progressBar);

        email = mainView.findViewById(R.id.email);
        email.setTypeface(FontUtility.setMontserratLight(getActivity()));
        password = mainView.findViewById(R.id.password);
        password.setTypeface(FontUtility.setMontserratLight(getActivity()));
        new_password = mainView.findViewById(R.id.new_password);
        new_password.setTypeface(FontUtility.setMontserratLight(getActivity()));
        title = mainView.findViewById(R.id.title);
        title.setTypeface(FontUtility.setMontserratBold(getActivity()));
        description = mainView.findViewById(R.id.description);
        description.setTypeface(FontUtility.setMontserratRegular(getActivity()));
        reset = mainView.findViewById(R.id.reset);
        save = mainView.findViewById(R.id.save);
        savepass = mainView.findViewById(R.id.savepass);
        savepass.setTypeface(FontUtility.setMontserratRegular(getActivity()));
        resetText = mainView.findViewById(R.id.resetText);
        resetText.setTypeface(FontUtility.setMontserratRegular(getActivity()));

        // The link stage swaps the email field and reset button for the two password fields and
        // the save button. When the flag is false, the layout's own visibility stands.
        if(fromDeepLink) {
            email.setVisibility(View.GONE);
            reset.setVisibility(View.GONE);

            password.setVisibility(View.VISIBLE);
            new_password.setVisibility(View.VISIBLE);
            save.setVisibility(View.VISIBLE);

            description.setText("Enter New Password");
        }
    }

    @Override
    public void setData(Bundle state) {
    }

    @Override
    public void setClickListener() {
        // Enter on the email field and a tap on reset both lead to validateUserInput, and save
        // leads to savePassword.
        email.setOnKeyListener(this);
        reset.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.reset) {
            CommonUtility.hideSoftKeyboard(getActivity());
            validateUserInput();
        } else if (view.getId() == R.id.save) {
            CommonUtility.hideSoftKeyboard(getActivity());
            savePassword();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter starts validation, so one press sends one request rather than
        // one for down and one for up. Returning true consumes the key, and false leaves every
        // other key to the EditText.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    validateUserInput();
                    return true;
            }
        }
        return false;
    }

    private void savePassword() {
        boolean isValidated = false;
        // Here mail holds the first password field, reusing the field from the email stage.
        mail = password.getText().toString().trim();
        String confirmPassword = new_password.getText().toString().trim();

        // The checks run in order. An empty password stops first, and only a non-empty one is
        // compared with the confirmation, which must match exactly after both are trimmed.
        if (mail.length() == 0) {
            password.requestFocus();
            password.setBackgroundResource(R.drawable.ic_shape_red_16_stroke);
            AlertUtils.showToast(getActivity(), "Please enter password.");
        } else {
            if (confirmPassword == null || !confirmPassword.equals(mail)) {
                new_password.requestFocus();
                new_password.setBackgroundResource(R.drawable.ic_shape_red_16_stroke);
                AlertUtils.showToast(getActivity(), "Please enter password again.");
            } else isValidated = true;
        }

        // Both outlines return to white only after a pass, so a field marked red by a failed try
        // stays red until then.
        if (isValidated) {
            password.setBackgroundResource(R.drawable.ic_shape_white_16_stroke);
            new_password.setBackgroundResource(R.drawable.ic_shape_white_16_stroke);

            try {
                progressBar.setVisibility(View.VISIBLE);

                Map<String, String> param = new ArrayMap<>();
                // Both JSON keys carry the same password, which has already been matched against
                // the confirmation.
                param.put("newPassword", mail);
                param.put("newPasswordConfirm", mail);

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        new JSONObject(param).toString());

                // The reset link carries the user id and the token as its first two query parameters
                String[] resetParams = resetUrl.split("\\?");
                // Example: a link ending in ?id=42&token=abc leaves "id=42&token=abc" after the
                // split, giving resetId "42" and resetToken "abc", and any later parameters are
                // ignored. A link with no "?", with fewer than two parameters, or with a parameter
                // lacking "=" throws ArrayIndexOutOfBoundsException, which the catch below
                // handles.
                String resetQueryParams = resetParams[1].split("&")[0];
                String resetId = resetQueryParams.split("=")[1];
                String resetToken = resetParams[1].split("&")[1].split("=")[1];

                // The id becomes a path segment and the token a query parameter, and the whole URL
                // is passed to the API call.
                String completeUrl = "https://dev.app.example/noauth/user/resetpassword/" + resetId + "?token=" + resetToken;

                Observable<RegisterUserResponse> forgotObservable = allApi.forgotPasswordSave(completeUrl, requestBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

                disposables.add(forgotObservable.subscribe(response -> {
                    Syso.info("In handleOnSuccess>>" + response);
                    progressBar.setVisibility(View.GONE);
                    AlertUtils.showToast(getActivity(), "Password Reset Successful.");

                    startActivity(BaseActivityWithVideo.class);

                }, e -> {
                    progressBar.setVisibility(View.GONE);
                    Log.e("Error!", "ForgotPasswordFragment 2" + e.getLocalizedMessage());

                    // Only an HttpException carries a response body. Network and other failures
                    // give null and show the generic invalid_response toast.
                    ResponseBody errorBody = e instanceof HttpException
                            ? ((HttpException) e).response().errorBody() : null;
                    Syso.info("In handleOnFailure>>" + errorBody);

                    if (errorBody != null) {
                        // The error body is read as a RegisterUserResponse so that its message
                        // field, as sent by the server, can be shown in the toast.
                        RegisterUserResponse apiError = new Gson().fromJson(errorBody.string(), RegisterUserResponse.class);
                        AlertUtils.showToast(getActivity(), apiError.getMessage());
                    } else {
                        AlertUtils.showToast(getActivity(), R.string.invalid_response);
                    }
                }));
            } catch(Exception e) {
                // Reached when the link cannot be split into an id and a token, in which case the
                // request is never sent.
                Toast.makeText(mContext, "Some issue parsing the reset link. Please try again or report this.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void validateUserInput() {
        boolean isValidated = false;
        // mail keeps the trimmed email, and sendResetLink receives it as its argument.
        mail = email.getText().toString().trim();

        // Empty input gets the register-email alert. Non-empty input must still pass
        // StringUtils.isEmailValid before a request is sent.
        if (mail.length() == 0) {
            email.requestFocus();
            email.setBackgroundResource(R.drawable.ic_shape_red_16_stroke);
            AlertUtils.showToast(getActivity(), R.string.alert_register_email);
        } else {
            if (!StringUtils.isEmailValid(mail)) {
                email.requestFocus();
                email.setBackgroundResource(R.drawable.ic_shape_red_16_stroke);
                AlertUtils.showToast(getActivity(), R.string.alert_register_email_verification);
            } else isValidated = true;
        }

        if (isValidated) {
            email.setBackgroundResource(R.drawable.ic_shape_white_16_stroke);
            sendResetLink(mail);
        }
    }

    /*
        API request that sends a password reset link to the given email
     */
    private void sendResetLink(String email) {
        // The progress overlay stays up until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);

        Map<String, String> param = new ArrayMap<>();
        param.put("email", email);
        // The JSON body carries the email together with a fixed base address for the reset link.
        param.put("baseUrl", "https://new.app.example/reset");

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(param).toString());

        Observable<RegisterUserResponse> forgotObservable = allApi.forgotPassword(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(forgotObservable.subscribe(response -> {
            progressBar.setVisibility(View.GONE);
            // On success the email field and reset button are hidden, so the screen shows only the
            // instructions and the user goes on from the emailed link.
            reset.setVisibility(View.GONE);
            this.email.setVisibility(View.GONE);
            Syso.info("In handleOnSuccess>>" + response);
            AlertUtils.showToast(getActivity(), "Email sent for resetting password.");
            description.setText("Reset Link sent on your email. Please click on the link and choose EXAMPLEAPP to open the link.");

        }, e -> {
            progressBar.setVisibility(View.GONE);
            Log.e("Error!", "ForgotPasswordFragment 1" + e.getLocalizedMessage());

            // Handles errors the same way savePassword does: the server's message from the HTTP
            // error body if there is one, and otherwise the generic invalid_response toast.
            ResponseBody errorBody = e instanceof HttpException
                    ? ((HttpException) e).response().errorBody() : null;
            Syso.info("In handleOnFailure>>" + errorBody);

            if (errorBody != null) {
                RegisterUserResponse apiError = new Gson().fromJson(errorBody.string(), RegisterUserResponse.class);
                AlertUtils.showToast(getActivity(), apiError.getMessage());
            } else {
                AlertUtils.showToast(getActivity(), R.string.invalid_response);
            }
        }));
    }
}
