/*
 * The dialog asks the user to confirm deleting a post and, on Yes, sends the post's id as a JSON
 * body to the delete endpoint through an asynchronous Retrofit call. On a successful response it
 * shows a toast and asks the hosting HomeActivity to remove its fragment. An unsuccessful response
 * has its error body parsed into ErrorRes and shown as a toast, while a transport failure is
 * logged and a generic invalid-response toast is shown. The context kept in onAttach is used for
 * the builder, the toasts and the cast to HomeActivity.
 */
package com.zallelia.ui.post;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.soldalix.bean.Zallelia;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.ErrorRes;
import com.soldalix.service.retrofitRes.RetrofitResponse;
import com.soldalix.utils.AlertUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sendbird.android.shadow.com.google.gson.Gson;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Second step of deleting a post. It asks for confirmation, then sends the delete request for the
 * given zallelia.
 */
public class PostDeleteConfirmDialog extends DialogFragment {
    /**
     * Set directly by the one-argument constructor, or restored from the JSON argument in onCreate
     * after the system recreates the dialog.
     */
    private Zallelia zallelia;
    private Context mContext;
    /**
     * Each dialog instance creates its own AllApi proxy from the shared Retrofit instance when its
     * fields are set up, and removePost uses it.
     */
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);

    /**
     * The system calls this constructor when it recreates the fragment, so zallelia starts out
     * null and onCreate has to fill it from the arguments.
     */
    public PostDeleteConfirmDialog() {
    }

    /**
     * The post is kept in the arguments too, so the dialog the system recreates with the
     * no-argument constructor gets it back in onCreate.
     */
    public PostDeleteConfirmDialog(Zallelia zallelia) {
        this.zallelia = zallelia;
        Bundle args = new Bundle();
        // The fully qualified Gson is needed because the imported name Gson refers to the shaded
        // copy that showError uses.
        args.putString("zallelia", new com.google.gson.Gson().toJson(zallelia));
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the post only when the field is empty, which requires the arguments that the
        // one-argument constructor stores.
        if (zallelia == null) zallelia = new com.google.gson.Gson().fromJson(getArguments().getString("zallelia"), Zallelia.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme);
        builder.setTitle(getResources().getString(R.string.delete_confirmed))
                .setMessage(getResources().getString(R.string.Are_you_sure_you_want_to_delete_this_post))
                .setNegativeButton("Cancel", (dialog, which) -> {
                    dismiss();
                })
                .setPositiveButton("Yes", (dialog, which) -> {
                    // The dialog closes before the request starts, so any result appears only as a
                    // toast or as a change in the activity.
                    dismiss();
                    removePost();
                });
        return builder.create();
    }

    public void removePost() {
        Map<String, String> postParam = new ArrayMap<>();
        postParam.put("zallelia_Id", zallelia.getZalleliaID());
        // The body is a single-key JSON object, for example {"zallelia_Id":"123"}.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(postParam).toString());
        // enqueue returns at once, and on Android Retrofit delivers the callbacks on the main
        // thread, so they can touch views and show toasts directly.
        allApi.deleteZalleliaCall(body).enqueue(new Callback<RetrofitResponse>() {
            @Override
            public void onResponse(Call<RetrofitResponse> call, Response<RetrofitResponse> response) {
                // isSuccessful covers HTTP 2xx codes, and the response body is not read in that
                // case.
                if (response.isSuccessful()){
                    dismiss();
                    AlertUtils.showToast(mContext,"Deleting Zallelia");
                    ((HomeActivity) mContext).removeFragmentForDelete();


                } else {
                    // Any non-2xx code, for example 400, is handled here through the server's
                    // error JSON.
                    showError(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<RetrofitResponse> call, Throwable t) {
                // onFailure handles transport errors and conversion errors, for which no HTTP
                // response is available.
                Log.e("Error!", "ConfirmDeleteDialog 2" + t.getLocalizedMessage());
                AlertUtils.showToast(mContext, R.string.invalid_response);
            }
        });
    }

    /**
     * Reads the error body as a string and parses it into ErrorRes to get the message. Any
     * exception is only logged and no toast appears, including an unreadable body, bad JSON or a
     * null body.
     */
    private void showError(ResponseBody body) {
        try {
            ErrorRes errorRes = new Gson().fromJson(body.string(), ErrorRes.class);
            Toast.makeText(mContext, errorRes.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("Retrofit Error", "Home Activity" + e.getLocalizedMessage());
        }
    }

}
