/*
 * Shows the user's saved addresses in a list and, when one is tapped, applies the campaign given
 * at construction to that address on the server. Construction sets up the window, builds the
 * adapter and starts the address fetch, so the list fills in asynchronously. A tap posts the
 * campaign and address IDs. Success sets the static checkDialog to 1 and closes the dialog;
 * failure sets it to 0 and leaves the dialog open. Both requests run on the IO scheduler, deliver
 * on the main thread, and are kept in one CompositeDisposable.
 */
package com.zallelia.dialog;

import android.app.Dialog;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.adapter.AddressAdapter;
import com.sendbird.android.shadow.com.google.gson.Gson;
import com.soldalix.bean.Address;
import com.soldalix.service.res.AddressRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.RetrofitResponse;
import com.soldalix.utils.AlertUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Retrofit;

public class AddressDialog extends Dialog {
    /**
     * Static, so every instance and any other class share one value. It is 0 until a campaign
     * request succeeds and then 1, and each new dialog resets it to 0 in init.
     */
    public static int checkDialog;
    private final FragmentActivity mContext;
    private AddressDialog addressDialog;
    private AddressAdapter addressAdapter;
    private RecyclerView addresses;
    Retrofit retrofitUtils = RetrofitUtils.getInstance(); AllApi allApi = retrofitUtils.create(AllApi.class);
    private CompositeDisposable disposables;
    private final String campaignID;

    public AddressDialog(FragmentActivity context, String campaignID) {
        super(context, R.style.AdvanceDialogTheme);
        mContext = context;
        this.campaignID = campaignID;
        init();
    }

    private void init() {
        disposables = new CompositeDisposable();
        checkDialog = 0;
        addressDialog = this;
        setContentView(R.layout.dialog_address);

        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);

        addresses = findViewById(R.id.addresses);
        // The adapter starts with an empty list, and rows appear only after getAddressList
        // delivers data. A tapped row goes straight to setAddress, and the delete callback does
        // nothing here.
        addressAdapter = new AddressAdapter(true, mContext, new ArrayList<>(), null, new AddressAdapter.ListAdapterListener() {
            @Override
            public void onTapView(Address model) {
                setAddress(model);
            }

            @Override
            public void onDelete() {
            }
        });
        addresses.setAdapter(addressAdapter);
        addresses.setLayoutManager(new LinearLayoutManager(mContext));
        getAddressList();
    }


    public void getAddressList() {
        // The call runs on an IO thread and its result is observed on the main thread, since the
        // adapter and toasts must be touched from the UI thread.
        Observable<AddressRes> observable = allApi.getAddressList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(observable.subscribe(new Consumer<AddressRes>() {
            @Override
            public void accept(AddressRes addressRes) throws Exception {
                if (addressRes != null) {
                    String message = addressRes.getMessage();
                    // A null message, or any text other than this exact string, is taken as a list
                    // to show. For example, a message of "ok" with two addresses fills two rows,
                    // while the exact no-list message leaves the list empty and shows no toast.
                    if (message == null || !message.equals("there is no Address list")) {
                        addressAdapter.setData(addressRes.getAddress());
                        addressAdapter.notifyDataSetChanged();
                    }
                } else {
                    AlertUtils.showToast(mContext, R.string.invalid_response);
                }
            }
        }, throwable -> {Log.e("Error!","AddressDialog 1"
        +throwable.getLocalizedMessage());
            // Only an HttpException carries a server error body; network or parsing failures give
            // null here and fall back to the generic toast.
            ResponseBody body = throwable instanceof HttpException
                    ? ((HttpException) throwable).response().errorBody() : null;
            if (body != null) {
                // The error body is read as an AddressRes so the server's own message can be
                // shown.
                AddressRes errorRes = new Gson().fromJson(body.string(), AddressRes.class);
                AlertUtils.showToast(mContext, errorRes.getMessage());
            } else {
                AlertUtils.showToast(mContext, R.string.invalid_response);
            }
        }));
    }
    public void setAddress(Address address){

        // With campaignID "c1" and a tapped address whose ID is "a7", the posted JSON object holds
        // campaignID "c1" and addressID "a7".
        Map<String, String> params = new ArrayMap<>();
        params.put("campaignID", campaignID);
        params.put("addressID", address.getAddressID());
        JSONObject jsonObject = new JSONObject(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        Observable<RetrofitResponse> observable = allApi.applyCampaign(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(observable.subscribe(new Consumer<RetrofitResponse>() {
            @Override
            public void accept(RetrofitResponse response) throws Exception {
                // Any emitted response counts as success, without its contents being checked. The
                // flag is set before dismissing so that a dismiss listener already sees 1.
                checkDialog = 1;
                addressDialog.dismiss();
            }
        }, throwable -> {Log.e("Error!","AddressDialog 2"
        +throwable.getLocalizedMessage());
            checkDialog = 0;
        }));

    }

}
