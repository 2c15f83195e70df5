/*
 * Collects a US address in nine text fields and posts it as JSON to the add-address endpoint.
 * initUI binds the fields, gives them all one shared text watcher and fills the state-name lookup
 * table. Every change in any field then reruns validateAddress, which recomputes the single
 * isValidAddress flag, and tapping Add sends the request only when that flag is true. The request
 * runs on the io scheduler and its result is handled on the main thread: success clears the form,
 * and a failure shows the server's message when an HTTP error body is present.
 */
package com.zallelia.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.sendbird.android.shadow.com.google.gson.Gson;
import com.soldalix.service.res.AddressRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.utils.AlertUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Retrofit;

public class AddAddressFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    private EditText first_name, last_name, line1, line2, city, state, zip, phone, country;
    private ImageView backIcon;
    /**
     * Shown when the add request starts; the result handlers in addNewAddress hide it again.
     */
    private ProgressBar pb;
    private TextView add;
    private CheckBox checkedDefault;
    private View mainView;
    Retrofit retrofitUtils;
    AllApi allApi;
    private CompositeDisposable disposables;
    // Lowercase US state and territory names mapped to their postal codes
    private HashMap<String, String> map = new HashMap<>();
    /**
     * Written only by validateAddress. It starts false, so Add is refused until at least one field
     * has been edited and every field then checks out.
     */
    private boolean isValidAddress = false;

    /**
     * Builds the API proxy from the shared Retrofit instance when the fragment is constructed, so
     * allApi is ready before any view exists.
     */
    public AddAddressFragment() {
        retrofitUtils = RetrofitUtils.getInstance();
        allApi = retrofitUtils.create(AllApi.class);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh CompositeDisposable is made on each view creation, and every request
        // subscription from addNewAddress is added to it so they can be disposed together.
        disposables = new CompositeDisposable();
        // RetrofitUtils gets this fragment's context on each view creation, before any request can
        // be made from this view.
        RetrofitUtils.setContext(getContext());
        // initUI and setClickListener look up every view through mainView, so they only work after
        // this inflation has run.
        mainView = inflater.inflate(R.layout.fragment_add_address, container, false);
        return mainView;
    }

    @Override
    public void initUI(@Nullable Bundle savedInstanceState) {

        pb = mainView.findViewById(R.id.pb);
        checkedDefault = mainView.findViewById(R.id.default_address);
        checkedDefault.setTypeface(FontUtility.setMontserratLight(mContext));
        backIcon = mainView.findViewById(R.id.backIcon);

        backIcon.setOnClickListener(this);

        // One watcher instance serves all nine fields. Because validateAddress always checks every
        // field, it does not need to know which field changed.
        MyTextWatcher2 myTextWatcher = new MyTextWatcher2();

        first_name = mainView.findViewById(R.id.first_name);
        first_name.setTypeface(FontUtility.setMontserratLight(mContext));
        // Each field hides the keyboard when it loses focus, through onFocusChange below.
        first_name.setOnFocusChangeListener(this);
        first_name.addTextChangedListener(myTextWatcher);

        last_name = mainView.findViewById(R.id.last_name);
        last_name.setTypeface(FontUtility.setMontserratLight(mContext));
        last_name.addTextChangedListener(myTextWatcher);
        last_name.setOnFocusChangeListener(this);

        phone = mainView.findViewById(R.id.phone);
        phone.setTypeface(FontUtility.setMontserratLight(mContext));
        phone.addTextChangedListener(myTextWatcher);
        phone.setOnFocusChangeListener(this);

        country = mainView.findViewById(R.id.country);
        country.setTypeface(FontUtility.setMontserratLight(mContext));
        country.addTextChangedListener(myTextWatcher);
        country.setOnFocusChangeListener(this);

        line1 = mainView.findViewById(R.id.line1);
        line1.setTypeface(FontUtility.setMontserratLight(mContext));
        line1.addTextChangedListener(myTextWatcher);
        line1.setOnFocusChangeListener(this);

        line2 = mainView.findViewById(R.id.line2);
        line2.setTypeface(FontUtility.setMontserratLight(mContext));
        line2.addTextChangedListener(myTextWatcher);
        line2.setOnFocusChangeListener(this);

        city = mainView.findViewById(R.id.city);
        city.setTypeface(FontUtility.setMontserratLight(mContext));
        city.addTextChangedListener(myTextWatcher);
        city.setOnFocusChangeListener(this);


        state = mainView.findViewById(R.id.state);
        state.setTypeface(FontUtility.setMontserratLight(mContext));
        state.addTextChangedListener(myTextWatcher);
        state.setOnFocusChangeListener(this);

        zip = mainView.findViewById(R.id.zip);
        zip.setTypeface(FontUtility.setMontserratLight(mContext));
        zip.addTextChangedListener(myTextWatcher);
        zip.setOnFocusChangeListener(this);

        add = mainView.findViewById(R.id.add);
        add.setTypeface(FontUtility.setMontserratRegular(mContext));

        TextView pn = mainView.findViewById(R.id.pn);
        TextView fn = mainView.findViewById(R.id.fn);
        TextView ln = mainView.findViewById(R.id.ln);
        TextView c = mainView.findViewById(R.id.c);
        TextView l1 = mainView.findViewById(R.id.l1);
        TextView l2 = mainView.findViewById(R.id.l2);
        TextView ci = mainView.findViewById(R.id.ci);
        TextView s = mainView.findViewById(R.id.s);
        TextView z = mainView.findViewById(R.id.z);
        TextView address = mainView.findViewById(R.id.address);

        pn.setTypeface(FontUtility.setMontserratRegular(mContext));
        fn.setTypeface(FontUtility.setMontserratRegular(mContext));
        ln.setTypeface(FontUtility.setMontserratRegular(mContext));
        c.setTypeface(FontUtility.setMontserratRegular(mContext));
        l1.setTypeface(FontUtility.setMontserratRegular(mContext));
        l2.setTypeface(FontUtility.setMontserratRegular(mContext));
        ci.setTypeface(FontUtility.setMontserratRegular(mContext));
        s.setTypeface(FontUtility.setMontserratRegular(mContext));
        z.setTypeface(FontUtility.setMontserratRegular(mContext));
        address.setTypeface(FontUtility.setMontserratBold(mContext));

        // Keys must be lowercase, because validateAddress and addNewAddress lowercase the typed
        // state before looking it up. Some keys are short forms that share a code: "north
        // carolina" and "carolina" both give NC, and the singular and plural forms of the Marshall
        // and Virgin Islands names both resolve.
        map.put("alabama", "AL");
        map.put("alaska", "AK");
        map.put("american samoa", "AS");
        map.put("arizona", "AZ");
        map.put("arkansas", "AR");
        map.put("california", "CA");
        map.put("colorado", "CO");
        map.put("connecticut", "CT");
        map.put("delaware", "DE");
        map.put("district of columbia", "DC");
        map.put("columbia", "DC");
        map.put("federated states of micronesia", "FM");
        map.put("micronesia", "FM");
        map.put("florida", "FL");
        map.put("georgia", "GA");
        map.put("guam", "GU");
        map.put("hawaii", "HI");
        map.put("idaho", "ID");
        map.put("illinois", "IL");
        map.put("indiana", "IN");
        map.put("iowa", "IA");
        map.put("kansas", "KS");
        map.put("kentucky", "KY");
        map.put("louisiana", "LA");
        map.put("maine", "ME");
        map.put("marshall island", "MH");
        map.put("marshall islands", "MH");
        map.put("maryland", "MD");
        map.put("massachusetts", "MA");
        map.put("michigan", "MI");
        map.put("minnesota", "MN");
        map.put("mississippi", "MS");
        map.put("missouri", "MO");
        map.put("montana", "MT");
        map.put("nebraska", "NE");
        map.put("nevada", "NV");
        map.put("new hampshire", "NH");
        map.put("new jersey", "NJ");
        map.put("new mexico", "NM");
        map.put("mexico", "NM");
        map.put("new york", "NY");
        map.put("north carolina", "NC");
        map.put("carolina", "NC");
        map.put("north dakota", "ND");
        map.put("dakota", "ND");
        map.put("northern mariana islands", "MP");
        map.put("mariana", "MP");
        map.put("ohio", "OH");
        map.put("oklahoma", "OK");
        map.put("oregon", "OR");
        map.put("palau", "PW");
        map.put("pennsylvania", "PA");
        map.put("puerto rico", "PR");
        map.put("rhode island", "RI");
        map.put("south carolina", "SC");
        map.put("south dakota", "SD");
        map.put("tennessee", "TN");
        map.put("texas", "TX");
        map.put("utah", "UT");
        map.put("vermont", "VT");
        map.put("virginia", "VA");
        map.put("washington", "WA");
        map.put("west virginia", "WV");
        map.put("wisconsin", "WI");
        map.put("wyoming", "WY");
        map.put("virgin islands", "VI");
        map.put("virgin island", "VI");
        map.put("armed forces americas", "AA");
        map.put("armed forces europe", "AE");
        map.put("armed forces pacific", "AP");

    }

    @Override
    public void setClickListener() {
        // Add is wired only here, not in initUI, so taps on it do nothing until this method has
        // run.
        add.setOnClickListener(this);
        backIcon.setOnClickListener(this);
    }

    @Override
    public void setData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                // The flag is not recomputed here; it holds the result of the watcher's last run.
                if (isValidAddress) {
                    validateAddressviaLOB();
                } else {
                    AlertUtils.showToast(mContext, "Enter Valid Information");
                }

                break;

            case R.id.backIcon:
                // Back simply hands off to the host activity's back handling.
                mContext.onBackPressed();
                break;
        }
    }


    /**
     * Sets the flag true, then clears it if any field is blank after trimming, including line2, or
     * if the state is not a key of map. Example: a city of "   " fails.
     */
    private void validateAddress() {
        // Starting from true and only ever clearing it means one failing field is enough, and
        // later fields that pass cannot set it back.
        isValidAddress = true;


        // The "" + prefix turns the Editable into a String so it can be trimmed, so
        // whitespace-only input trims to empty and fails.
        if (!("" + first_name.getText()).trim().isEmpty() && ("" + first_name.getText()).trim().length() > 0) {

        } else {
            isValidAddress = false;
        }
        if (!("" + last_name.getText()).trim().isEmpty() && ("" + last_name.getText()).trim().length() > 0) {

        } else {
            isValidAddress = false;
        }
        if (!("" + line1.getText()).trim().isEmpty() && ("" + line1.getText()).trim().length() > 0) {

        } else {
            isValidAddress = false;
        }

        if (!("" + line2.getText()).trim().isEmpty() && ("" + line2.getText()).trim().length() > 0) {

        } else {
            isValidAddress = false;
        }
        if (!("" + country.getText()).trim().isEmpty() && ("" + country.getText()).trim().length() > 0) {

        } else {
            isValidAddress = false;
        }
        if (!("" + city.getText()).trim().isEmpty() && ("" + city.getText()).trim().length() > 0) {

        } else {
            isValidAddress = false;
        }

        if (!("" + zip.getText()).trim().isEmpty() && ("" + zip.getText()).trim().length() > 0) {

        } else {
            isValidAddress = false;
        }

        // A blank state fails without a lookup. A non-blank one must also be a key, so "TX" fails
        // because "tx" is not a key, while "texas" passes.
        if (!("" + state.getText()).trim().isEmpty() && ("" + state.getText()).trim().length() > 0) {
            // The state is trimmed and lowercased, so "Texas " with a trailing space is found too.
            if (map.containsKey(("" + state.getText()).trim().toLowerCase())) {

            } else {
                isValidAddress = false;
            }

        } else {
            isValidAddress = false;
        }
        if (!("" + phone.getText()).trim().isEmpty() && ("" + phone.getText()).trim().length() > 0) {

        } else {
            isValidAddress = false;
        }

    }


    private void addNewAddress() {
        pb.setVisibility(View.VISIBLE);
        // This local map shadows the state lookup field, which is why the province code below is
        // read through this.map. JSONObject later serializes these key-value pairs as the request
        // body.
        Map map = new ArrayMap();
        // Both province and state carry the raw state text, untrimmed and in the user's case, and
        // only province_code is normalized. So "Texas " is sent as state "Texas " and
        // province_code "TX".
        map.put("province", "" + state.getText());
        map.put("state", "" + state.getText());
        map.put("line2", "" + line2.getText());
        map.put("first_name", "" + first_name.getText());
        map.put("last_name", "" + last_name.getText());
        map.put("city", "" + city.getText());
        map.put("zip", "" + zip.getText());
        map.put("country", "" + country.getText());
        // The country code is always US, whatever the country field holds.
        map.put("country_code", "US");
        // Non-null whenever Add was accepted: the watcher revalidates on every edit, so the
        // current state text, trimmed, is a key of map.
        map.put("province_code", this.map.get(("" + state.getText()).trim().toLowerCase()));
        map.put("line1", "" + line1.getText());
        map.put("phone", "" + phone.getText());
        // main is sent as the number 1 or 0, not as a boolean.
        if (checkedDefault.isChecked()) {
            map.put("main", 1);
        } else {
            map.put("main", 0);
        }

        // The map is rendered as a JSON string and sent with a JSON content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                (new JSONObject(map)).toString());
        // The call runs on the io scheduler and its callbacks on the Android main thread, which
        // the view updates in both callbacks need.
        Observable<AddressRes> observable = allApi.addAddress(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable.subscribe(new Consumer<AddressRes>() {
            @Override
            public void accept(AddressRes response) throws Exception {
                if (response != null) {
                    pb.setVisibility(View.GONE);
                    // Clearing the fields fires the shared watcher, which revalidates and drops
                    // the flag to false, so the same address cannot be sent again without entering
                    // it anew. The country field and the default checkbox are not reset.
                    first_name.setText("");
                    last_name.setText("");
                    line2.setText("");
                    line1.setText("");
                    phone.setText("");
                    city.setText("");
                    zip.setText("");
                    state.setText("");
                    AlertUtils.showToast(mContext, "Address Saved");
                } else {
                    AlertUtils.showToast(mContext, R.string.invalid_response);
                }
            }
        }, throwable -> {
            Log.e("Error!", "AddAddressFragment 1" + throwable.getLocalizedMessage());
            // Only HTTP errors carry an error body; network failures fall through to the generic message
            ResponseBody responseBody = throwable instanceof HttpException
                    ? ((HttpException) throwable).response().errorBody() : null;
            pb.setVisibility(View.GONE);
            if (responseBody != null) {
                // The HTTP error body is parsed as an AddressRes so that the server's own message
                // is shown in the toast.
                AddressRes error = new Gson().fromJson(responseBody.string(), AddressRes.class);
                AlertUtils.showToast(mContext, error.getMessage());
            } else {
                AlertUtils.showToast(mContext, R.string.invalid_response);
            }
        }));
    }


    private void validateAddressviaLOB() {
        // Only delegates, so no further check happens between the flag test in onClick and the
        // request.
        addNewAddress();
    }

    @Override
    public void refreshData(@Nullable Bundle savedInstanceState) {

    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs for every input field, hiding the keyboard when the field loses focus. The cast
        // requires the host activity to be a HomeActivity.
        if (!hasFocus)
            ((HomeActivity) mContext).hideKeyboard(v);
    }

    /**
     * Shared by every input field, and only onTextChanged does anything.
     */
    private class MyTextWatcher2 implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // By the time this callback runs the field already holds the edit, so validateAddress
            // sees the new value.
            validateAddress();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


}
