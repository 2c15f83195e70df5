/*
 * Asks the user to confirm deleting a collection and, on yes, posts the collection ID to the
 * delete endpoint. The request runs on an IO thread and reports on the main thread. Success closes
 * the dialog, steps back out of the current screen and shows a removed toast, while any error
 * shows the generic invalid-response toast. The yes tap does not dismiss the dialog itself, so it
 * stays visible until the request completes or cancel is pressed. The context must be a
 * HomeActivity, since the success path casts to it.
 */
package com.zallelia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.ui.collection.CollectionListFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.RetrofitResponse;
import com.soldalix.utils.AlertUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;

public class CollectionDeleteDialog extends Dialog {

    private final String collectionId;
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    private final Context mContext;
    private TextView yes_text, sure_text, cancel_text;
    /**
     * Holds the delete subscription. It is created in init before any click can add to it.
     */
    private CompositeDisposable disposables;

    public CollectionDeleteDialog(Context context, String collectionId) {
        super(context, R.style.AdvanceDialogTheme);
        this.collectionId = collectionId;
        mContext = context;
        init();
    }

    private void init() {
        disposables = new CompositeDisposable();
        setContentView(R.layout.dialog_collection_delete);
        setCancelable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        yes_text = findViewById(R.id.yes_text);
        cancel_text = findViewById(R.id.cancel_text);
        sure_text = findViewById(R.id.sure_text);

        sure_text.setTypeface(FontUtility.setMontserratRegular(mContext));
        cancel_text.setTypeface(FontUtility.setMontserratLight(mContext));
        yes_text.setTypeface(FontUtility.setMontserratLight(mContext));

        yes_text.setOnClickListener(view -> {
            removeCollection(collectionId);
        });
        cancel_text.setOnClickListener(view -> {
            dismiss();
        });

    }

    /**
     * The body is a single-key JSON object, so a collection ID of "42" is sent as
     * {"collection_id":"42"}.
     */
    private void removeCollection(String collectionId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("collection_id", collectionId);

        JSONObject jsonObject = new JSONObject(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        Observable<RetrofitResponse> observable = allApi.deleteCollection(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // Any response counts as success, and its body is not read. The dialog is dismissed before
        // leaving the screen, because the collection shown there no longer exists. Back on the
        // collection tab's list, that list is opened afresh (as after a rename) to drop it.
        disposables.add(observable.subscribe(new Consumer<RetrofitResponse>() {
            @Override
            public void accept(RetrofitResponse response) throws Exception {

                dismiss();
                ((HomeActivity) mContext).onBackPressed();
                // The check runs after onBackPressed, so it looks at whichever fragment tag is now
                // on top of the activity's fragment stack. On any other screen nothing is added.
                if (((HomeActivity) mContext).getSupportFragmentManager().findFragmentByTag(HomeActivity.mFragmentStack.peek()) instanceof CollectionListFragment)
                    ((HomeActivity) mContext).addFragment(new CollectionListFragment());
                AlertUtils.showToast(mContext, mContext.getString(R.string.Collection_Removed));
            }
        }, throwable -> {Log.e("Error!","CollectionDeleteDialog 1"
        +throwable.getLocalizedMessage());
            // Every failure, including an HTTP error that carries a server message, gets the same
            // generic toast. The dialog stays open so yes can be tried again.
            AlertUtils.showToast(mContext, mContext.getString(R.string.invalid_response));

        }));
    }
}
