/*
 * Keeps a keyword and page from searchProduct, then execute posts them as a JSON object, with the
 * stored user id, to the search route. The reply or failure goes to the callback. The request runs
 * on an IO thread and the answer comes back on the main thread. execute reads the stored fields,
 * so searchProduct must be called first.
 */
package com.soldalix.api;

import android.util.ArrayMap;

import com.soldalix.db.UserPreference;
import com.soldalix.service.ServiceCallback;
import com.soldalix.service.ServiceException;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;

import org.json.JSONObject;

import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Product search by keyword, one page at a time; answers with a SearchRes on the main thread.
 */
public class SearchApi
{
    private final ServiceCallback callback;
    /**
     * Kept between searchProduct and execute; a later searchProduct replaces both, so one instance
     * can fetch one page after another.
     */
    private String text, page;

    public SearchApi(ServiceCallback callback) {
        this.callback = callback;
    }

    public void searchProduct(String text, String page) {
        this.text = text;
        this.page = page;
    }

    public void execute() {
        Map<String, String> params = new ArrayMap<>();
        params.put("keyword", text);
        params.put("page", page);
        // getUserID returns "" when no user is stored, so a signed-out search still sends the
        // subID key with an empty value.
        params.put("subID", UserPreference.getInstance().getUserID());
        RetrofitUtils.getInstance().create(AllApi.class)
                .searchProduct("https://search-api.example/v1/search", RetrofitUtils.toRequestBody(new JSONObject(params).toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::handleOnSuccess, e -> callback.handleOnFailure(new ServiceException(e.getMessage(), e), null));
    }
}
