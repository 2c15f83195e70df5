/*
 * Collects a payment card on one screen and saves it to a customer through the Stripe API. As the
 * number is typed, a nested TextWatcher regroups it into blocks of four and picks a brand icon.
 * Touching the name or CVV field, or choosing from the month and year spinners, re-runs
 * Luhn.isCardValid, which turns the number field red and shows a toast once per edit. The spinners
 * feed finalMonth and finalYear, which onItemSelected keeps out of the past and copies into the
 * expiry_date text. Tapping add runs validateCard and then addNewCard, which creates a card token
 * and, only after that succeeds, attaches it to the stored customer, with both requests held in a
 * CompositeDisposable that onDestroyView clears.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.zallelia.utility.Luhn;
import com.zallelia.utility.MySpinnerAdapter;
import com.soldalix.bean.StripeCard;
import com.soldalix.db.UserPreference;
import com.soldalix.service.res.StripeRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.utils.AlertUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.HttpException;
import retrofit2.Retrofit;

/**
 * Acts as its own click, focus and spinner-selection listener, so onClick, onFocusChange and
 * onItemSelected tell their sources apart by view ID rather than by separate listener objects.
 */
public class AddPaymentFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {

    private View mainView;
    private EditText card_number, full_name, cvv;
    private TextView payment, add, expiry_date, fn, e, c1, cn;
    private ImageView backIcon, typeImage;
    private CheckBox defaultCard;
    private ProgressBar pb;
    private Spinner expiryMonth, expiryYear;
    /**
     * Index 0 of each list is a placeholder label, so a spinner position maps straight to its list
     * entry and position 0 means nothing chosen.
     */
    private List<String> years = new ArrayList<>();
    private List<String> months = new ArrayList<>();
    /**
     * Chosen expiry month (1 to 12) and four-digit year, or -1 until the matching spinner leaves
     * its placeholder; validateCard refuses either value at or below zero.
     */
    private int finalMonth, finalYear;
    private CompositeDisposable disposables;
    private boolean isValidPayment = false;
    /**
     * Limits the invalid-card toast to once per edit: the format watcher sets it back to true on
     * every text change, and each Luhn check sets it false after showing the toast.
     */
    private boolean showInvalidCardToast = true;
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi  allApi = retrofitUtils.create(AllApi.class);

    /**
     * The card requests in addNewCard go through this client from getNoAuthInstance, with full
     * Stripe URLs passed on each call.
     */
    Retrofit retrofitUtilsNoAuth = RetrofitUtils.getNoAuthInstance();
    AllApi  allApiNoAuth = retrofitUtilsNoAuth.create(AllApi.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_add_payment, container, false);
        // A new container for each view; onDestroyView clears it, so requests started from an
        // earlier view do not outlive that view.
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());
        return mainView;
    }



    @Override
    public void refreshData(Bundle savedData) {

    }

    @Override
    public void setData(Bundle data) {

    }
    /**
     * Keeps the card number as digits in groups of four separated by single spaces, at most
     * sixteen digits, and updates the brand icon on every change.
     */
    public class FourDigitCardFormatWatcher implements TextWatcher {

        private static final char DIVIDER = ' ';
        private static final int DIVIDER_MODULO = 5; // means divider position is every 5th symbol beginning with 1
        private static final int DIVIDER_POSITION = DIVIDER_MODULO - 1; // means divider position is every 4th symbol beginning with 0
        private static final int TOTAL_SYMBOLS = 19; // size of pattern 0000 0000 0000 0000
        private static final int TOTAL_DIGITS = 16; // max numbers of digits in pattern: 0000 x 4

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Spaces are the watcher's own dividers, so they are dropped before the brand patterns
            // are matched against the bare digits.
            String card = s.toString();
            card = card.replaceAll(" ", "");
            // Patterns are tried in order and the first match picks the icon; for example 4111
            // matches the second pattern at any length, while a number starting 34 needs seven
            // digits before the first pattern accepts it, so its icon stays cleared until then.
            if (card.matches("^3[47][0-9]{5,}$")) {
                typeImage.setImageResource(R.drawable.ic_american);
            } else if (card.matches("^4\\d{0,}$")) {
                typeImage.setImageResource(R.drawable.ic_visa);
            } else if (card.matches("^5[1-5]\\d{0,14}$")) {
                typeImage.setImageResource(R.drawable.n_master);
            } else if (card.matches("^(?:5[0678]\\d\\d|6304|6390|67\\d\\d)\\d{8,15}$")) {
                typeImage.setImageResource(R.drawable.ic_maestro);
            } else if (card.matches("^3(?:0[0-5]|[68][0-9])[0-9]{4,}$")) {
                typeImage.setImageResource(R.drawable.ic_dinner);
            } else if (card.matches("^(?:2131|1800|35[0-9]{3})[0-9]{3,}$")) {
                typeImage.setImageResource(R.drawable.ic_jcb);
            } else if (card.matches("^6(?:011|5[0-9]{2})[0-9]{3,}$")) {
                typeImage.setImageResource(R.drawable.ic_discover);
            } else if (card.matches("^62[0-5]\\d{13,16}$")) {   //start with 62
                typeImage.setImageResource(R.drawable.ic_unionpay);
            } else if (card.matches("^22[0-9]{1,14}$")) {
                typeImage.setImageResource(R.drawable.ic_mir);
            } else {
                // Resource 0 clears the icon when no pattern matches, including when the field is
                // empty.
                typeImage.setImageResource(0);
            }
            showInvalidCardToast = true;
            // Each edit returns the field to the grey border, removing any red border from a
            // failed Luhn check until the next check runs.
            card_number.setBackground(getResources().getDrawable(R.drawable.ic_shape_grey_4_stroke));

            // Calling s.replace below fires this watcher again; that second pass finds the rebuilt
            // text correct and leaves it alone, which ends the recursion.
            boolean isInputCorrect = isInputCorrect(s, TOTAL_SYMBOLS, DIVIDER_MODULO, DIVIDER);

            if (!isInputCorrect) {
                // Example: typing 12345 with no space fails the check at index 4, the digits 1 to
                // 5 are pulled out, and the field becomes "1234 5"; digits past the sixteenth are
                // dropped.
                s.replace(0, s.length(), buildCorrectString(getDigitArray(s, TOTAL_DIGITS), DIVIDER_POSITION, DIVIDER));
            }
        }

        /**
         * Accepts at most totalSymbols characters, with the divider in each fifth slot and digits
         * everywhere else; an empty field passes, and once any check fails the &= keeps the result
         * false.
         */
        private boolean isInputCorrect(Editable s, int totalSymbols, int dividerModulo, char divider) {
            boolean isCorrect = s.length() <= totalSymbols; // check size of entered string
            for (int i = 0; i < s.length(); i++) { // check that every element is right
                // With dividerModulo 5 this hits indexes 4, 9 and 14, the slot after each block of
                // four digits.
                if (i > 0 && (i + 1) % dividerModulo == 0) {
                    isCorrect &= divider == s.charAt(i);
                } else {
                    isCorrect &= Character.isDigit(s.charAt(i));
                }
            }
            return isCorrect;
        }

        /**
         * Rebuilds the text, adding a divider after the 4th, 8th and 12th digit but never after
         * the last slot, so sixteen digits give "0000 0000 0000 0000", exactly TOTAL_SYMBOLS long.
         */
        private String buildCorrectString(char[] digits, int dividerPosition, char divider) {
            final StringBuilder formatted = new StringBuilder();

            for (int i = 0; i < digits.length; i++) {
                // Unfilled slots keep the char default 0, so only digits that getDigitArray
                // actually copied are written.
                if (digits[i] != 0) {
                    formatted.append(digits[i]);
                    if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
                        formatted.append(divider);
                    }
                }
            }

            return formatted.toString();
        }

        /**
         * Copies the digits of s in order into a zero-filled array, skipping spaces and any other
         * character and stopping once size digits are held.
         */
        private char[] getDigitArray(final Editable s, final int size) {
            char[] digits = new char[size];
            int index = 0;
            for (int i = 0; i < s.length() && index < size; i++) {
                char current = s.charAt(i);
                if (Character.isDigit(current)) {
                    digits[index] = current;
                    index++;
                }
            }
            return digits;
        }
    }

    @Override
    public void onClick(View view) {
        // Back returns through the host activity; add starts validateCard, which is the only route
        // to addNewCard.
        switch (view.getId()) {
            case R.id.backIcon:
                mContext.onBackPressed();
                break;
            case R.id.add:
                validateCard();
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Hides the keyboard when the card number, name or CVV field loses focus; the cast
        // requires the host activity to be a HomeActivity.
        if (!hasFocus){
            ((HomeActivity)mContext).hideKeyboard(view);
        }
    }

    /**
     * Looks up views in mainView, so it needs onCreateView to have run first; it sets fonts, fills
     * both spinners, resets the chosen expiry to -1 and attaches the watchers and listeners.
     */
    @Override
    public void initUI(Bundle savedData) {


        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        typeImage = mainView.findViewById(R.id.typeImage);
        backIcon = mainView.findViewById(R.id.backIcon);
        pb = mainView.findViewById(R.id.pb);
        add = mainView.findViewById(R.id.add);
        payment = mainView.findViewById(R.id.payment);
        card_number = mainView.findViewById(R.id.card_number);
        full_name = mainView.findViewById(R.id.full_name);
        cvv = mainView.findViewById(R.id.cvv);
        expiryMonth = mainView.findViewById(R.id.expiryMonth);
        expiryYear = mainView.findViewById(R.id.expiryYear);
        expiry_date = mainView.findViewById(R.id.expiry_date);
        fn = mainView.findViewById(R.id.fn);
        cn = mainView.findViewById(R.id.cn);
        e = mainView.findViewById(R.id.e);
        c1 = mainView.findViewById(R.id.c);
        defaultCard = mainView.findViewById(R.id.default_card);

        defaultCard.setTypeface(FontUtility.setMontserratRegular(mContext));
        fn.setTypeface(FontUtility.setMontserratRegular(mContext));
        cn.setTypeface(FontUtility.setMontserratRegular(mContext));
        e.setTypeface(FontUtility.setMontserratRegular(mContext));
        c1.setTypeface(FontUtility.setMontserratRegular(mContext));
        full_name.setTypeface(FontUtility.setMontserratLight(mContext));
        card_number.setTypeface(FontUtility.setMontserratLight(mContext));
        payment.setTypeface(FontUtility.setMontserratBold(mContext));
        add.setTypeface(FontUtility.setMontserratRegular(mContext));
        expiry_date.setTypeface(FontUtility.setMontserratLight(mContext));
        cvv.setTypeface(FontUtility.setMontserratLight(mContext));

        years.add("Exp. YYYY");
        months.add("Exp. MM");
        // Twenty years starting at the current one, so position 1 is this year and position 20 is
        // nineteen years ahead; onItemSelected relies on position 1 being the current year.
        for (int i = 0; i < 20; i++) {
            years.add((year + i) + "");
        }

        // Position i holds month i, which lets onItemSelected select the current month by passing
        // its number as the position.
        for (int i = 1; i <= 12; i++) {
            months.add(i + "");
        }
        finalMonth = -1;
        finalYear = -1;
        MySpinnerAdapter mySpinnerAdapter = new MySpinnerAdapter(mContext, R.layout.layout_spinner_text, months);
        mySpinnerAdapter.setDropDownViewResource(R.layout.layout_spinner_text1);
        expiryMonth.setAdapter(mySpinnerAdapter);

        MySpinnerAdapter mySpinnerAdapter1 = new MySpinnerAdapter(mContext, R.layout.layout_spinner_text, years);
        mySpinnerAdapter1.setDropDownViewResource(R.layout.layout_spinner_text1);
        expiryYear.setAdapter(mySpinnerAdapter1);


        expiryYear.setOnItemSelectedListener(this);
        expiryMonth.setOnItemSelectedListener(this);

        MyTextWatcher2 watcher = new MyTextWatcher2();
        // Only the card number gets the formatting watcher; the name and CVV fields share one
        // MyTextWatcher2 instance.
        card_number.addTextChangedListener(new FourDigitCardFormatWatcher());
        card_number.setOnFocusChangeListener(this);
        full_name.addTextChangedListener(watcher);
        full_name.setOnFocusChangeListener(this);
        cvv.addTextChangedListener(watcher);
        cvv.setOnFocusChangeListener(this);

        // Touching the CVV field checks the number typed so far: an empty number stays grey, while
        // a number failing Luhn.isCardValid turns red, loses its icon and shows the toast once per
        // edit.
        cvv.setOnTouchListener((v, event) -> {
            if (card_number.getText() != null &&
                    card_number.getText().toString().replaceAll(" ", "").length() > 0) {
                if (Luhn.isCardValid(card_number.getText().toString().replaceAll(" ", ""))) {
                    card_number.setBackground(getResources().getDrawable(R.drawable.ic_shape_grey_4_stroke));
                } else {
                    System.out.println(" get text card number: invalid");
                    if (showInvalidCardToast) {
                        Toast.makeText(mContext, "Enter valid card", Toast.LENGTH_SHORT).show();
                        showInvalidCardToast = false;
                    }
                    card_number.setBackground(getResources().getDrawable(R.drawable.ic_shape_red_4_stroke));
                    typeImage.setImageResource(0);
                }
            } else {
                card_number.setBackground(getResources().getDrawable(R.drawable.ic_shape_grey_4_stroke));
            }
            // Returning false leaves the touch unconsumed, so the field still takes focus and
            // places the cursor as usual.
            return false;
        });
        // Runs the same card-number check as the CVV field whenever the name field is touched.
        full_name.setOnTouchListener((v, event) -> {
            if (card_number.getText() != null &&
                    card_number.getText().toString().replaceAll(" ", "").length() > 0) {
                if (Luhn.isCardValid(card_number.getText().toString().replaceAll(" ", ""))) {
                    card_number.setBackground(getResources().getDrawable(R.drawable.ic_shape_grey_4_stroke));
                } else {
                    System.out.println(" get text card number: invalid");
                    if (showInvalidCardToast) {
                        Toast.makeText(mContext, "Enter valid card", Toast.LENGTH_SHORT).show();
                        showInvalidCardToast = false;
                    }
                    card_number.setBackground(getResources().getDrawable(R.drawable.ic_shape_red_4_stroke));
                    typeImage.setImageResource(0);
                }
            } else {
                card_number.setBackground(getResources().getDrawable(R.drawable.ic_shape_grey_4_stroke));
            }
            return false;
        });
    }

    @Override
    public void setClickListener() {
        // Only the back icon and the add button get click listeners, which match the two cases
        // onClick handles.
        backIcon.setOnClickListener(this);
        add.setOnClickListener(this);
    }

    /**
     * Needs a non-blank CVV and name, a non-empty expiry text and both expiry parts chosen before
     * the card number is checked; an incomplete form gets a generic toast, and a number failing
     * the check gets its own message.
     */
    public void validateCard() {

        // The expiry is read from expiry_date text, which onItemSelected fills and clears; it
        // holds -1 for a part not chosen yet, so both parts are checked too.
        if (String.valueOf(cvv.getText()).trim().length() > 0 && String.valueOf(expiry_date.getText()).length() > 0 && finalMonth > 0 && finalYear > 0 && String.valueOf(full_name.getText()).trim().length() > 0) {
            if (Luhn.isCardValid(String.valueOf(card_number.getText()))) {
                // The number is sent as digits, without the spaces the formatter inserts.
                addNewCard(String.valueOf(card_number.getText()).replaceAll(" ", ""), String.valueOf(full_name.getText()), String.valueOf(expiry_date.getText()), String.valueOf(cvv.getText()));
            } else
                Toast.makeText(mContext, getString(R.string.Please_enter_a_valid_card), Toast.LENGTH_SHORT).show();
        } else {
            isValidPayment = false;
            Toast.makeText(mContext, "Enter valid details", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * monthYear arrives as expiry_date text in the form "M / YYYY"; for example, "3 / 2027" loses
     * its spaces to become "3/2027" and splits into month "3" and year "2027" for the token
     * request.
     */
    private void addNewCard(String cardNo, String nameOnCard, String monthYear, String cvvNumber) {
        pb.setVisibility(View.VISIBLE);
        // Without a stored customer ID no request is made and a toast is shown, though the
        // progress bar set visible above stays on.
        if (!UserPreference.getInstance().getCustomerID().equals("")) {
            // Create a Stripe token for the card, then attach it to the customer
            Observable<StripeRes> saveCardServer = allApiNoAuth.createCard("https://api.stripe.com/v1/tokens", cardNo,
                    monthYear.replaceAll(" ", "").split("/")[0],
                    monthYear.replaceAll(" ", "").split("/")[1], cvvNumber, nameOnCard)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            // Both requests run on the io scheduler and report back on the main thread, so their
            // callbacks can update views directly.
            disposables.add(saveCardServer.subscribe(new Consumer<StripeRes>() {
                @Override
                public void accept(StripeRes response) throws Exception {
                    // Starts only once the token exists, sending its ID to the sources URL built
                    // from the stored customer ID.
                    Observable<StripeCard> saveCardServer = allApiNoAuth.saveCard("https://api.stripe.com/v1/customers/" + UserPreference.getInstance().getCustomerID() + "/sources", response.getId())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                    disposables.add(saveCardServer.subscribe(new Consumer<StripeCard>() {
                        @Override
                        public void accept(StripeCard response) throws Exception {
                            // Checkout shows and charges the default card.
                            if (defaultCard.isChecked()) UserPreference.getInstance().setDefaultCard(response);

                            // On success the progress bar hides and the form resets, with both
                            // spinners back at their placeholder position 0.
                            pb.setVisibility(View.GONE);
                            cvv.setText("");
                            card_number.setText("");
                            full_name.setText("");
                            cvv.setText("");
                            expiryMonth.setSelection(0);
                            expiryYear.setSelection(0);
                            AlertUtils.showToast(mContext, getString(R.string.New_Card_added));
                        }
                    }, e -> {
                        // A failure in the attach step logs the error, hides the progress bar and
                        // shows a general toast.
                        Log.e("Error!", e.getLocalizedMessage());
                        pb.setVisibility(View.GONE);
                        AlertUtils.showToast(mContext, "Some issue occurred");
                    }));
                }
            }, e -> {
                // A failure in the token step logs the error, hides the progress bar and shows the
                // same toast; the attach request is never sent.
                Log.e("Error!", e.getLocalizedMessage());
                if (e instanceof HttpException) {
                    ((HttpException) e).response().errorBody();
                }
                pb.setVisibility(View.GONE);
                AlertUtils.showToast(mContext, "Some issue occurred");
            }));
        } else {
            Toast.makeText(mContext, "You don't have any cards saved.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Serves both spinners, telling them apart by view ID; it first re-runs the card-number check
     * the touch listeners use, then stores the chosen month or year.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Log.e("asasdas", "item selected " + position);
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to compare it with the spinner's 1 to 12
        // values.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        if (card_number.getText() != null &&
                card_number.getText().toString().replaceAll(" ", "").length() > 0) {
            if (Luhn.isCardValid(card_number.getText().toString().replaceAll(" ", ""))) {
                card_number.setBackground(getResources().getDrawable(R.drawable.ic_shape_grey_4_stroke));
            } else {
                System.out.println(" get text card number: invalid");
                if (showInvalidCardToast) {
                    Toast.makeText(mContext, "Enter valid card", Toast.LENGTH_SHORT).show();
                    showInvalidCardToast = false;
                }
                card_number.setBackground(getResources().getDrawable(R.drawable.ic_shape_red_4_stroke));
                typeImage.setImageResource(0);
            }
        } else {
            card_number.setBackground(getResources().getDrawable(R.drawable.ic_shape_grey_4_stroke));
        }
        // Position 0 is the placeholder, so choosing it clears the expiry text but leaves
        // finalMonth and finalYear at their last values.
        if (position != 0) {
            if (adapterView.getId() == R.id.expiryMonth) {
                finalMonth = Integer.parseInt(months.get(position));
                // A month earlier than now in the current year is in the past; for example, in
                // June, choosing 3 with this year already set resets to 6 / this year, selects
                // month 6 and year position 1, and turns both spinners red.
                if (finalMonth < currentMonth && finalYear == currentYear) {
                    Toast.makeText(mContext, "Select Valid Date", Toast.LENGTH_SHORT).show();
                    finalMonth = currentMonth;
                    finalYear = currentYear;

                    expiryMonth.setSelection(currentMonth);
                    expiryYear.setSelection(1);

                    expiryMonth.setBackground(getResources().getDrawable(R.drawable.ic_shape_red_4_stroke));
                    expiryYear.setBackground(getResources().getDrawable(R.drawable.ic_shape_red_4_stroke));
                } else {
                    expiryMonth.setBackground(getResources().getDrawable(R.drawable.ic_shape_grey_4_stroke));
                    expiryYear.setBackground(getResources().getDrawable(R.drawable.ic_shape_grey_4_stroke));
                }
                // The text copies the stored values, so a year not yet chosen shows as -1, as in
                // "3 / -1"; validateCard rejects that through its finalYear check.
                expiry_date.setText(finalMonth + " / " + finalYear);
            } else {
                finalYear = Integer.parseInt(years.get(position));
                // Same past-date rule when the year changes; if no month is chosen yet, finalMonth
                // is -1, which is below any current month, so choosing this year also resets to
                // the current month and shows the toast.
                if (finalMonth < currentMonth && finalYear == currentYear) {
                    Toast.makeText(mContext, "Select Valid Date", Toast.LENGTH_SHORT).show();
                    finalMonth = currentMonth;
                    finalYear = currentYear;

                    expiryMonth.setSelection(currentMonth);
                    expiryYear.setSelection(1);

                    expiryMonth.setBackground(getResources().getDrawable(R.drawable.ic_shape_red_4_stroke));
                    expiryYear.setBackground(getResources().getDrawable(R.drawable.ic_shape_red_4_stroke));
                } else {
                    expiryMonth.setBackground(getResources().getDrawable(R.drawable.ic_shape_grey_4_stroke));
                    expiryYear.setBackground(getResources().getDrawable(R.drawable.ic_shape_grey_4_stroke));
                }
                expiry_date.setText(finalMonth + " / " + finalYear);
            }
        } else {
            expiry_date.setText("");
        }
    }

    /**
     * When a spinner reports no selection, the month and year stored last are kept.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onDestroyView() {
        // The card requests end with the view, so their answers no longer touch it or look up
        // strings once the fragment is detached.
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * Shared by the name and CVV fields; its callbacks leave the text unchanged.
     */
    private class MyTextWatcher2 implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
