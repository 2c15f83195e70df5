package com.soldalix.api;

import com.soldalix.service.ServiceCallback;
import com.soldalix.service.ServiceException;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Looks up products by id; answers with a SearchRes listing them in request order, on the main
 * thread. May be executed again with new ids.
 */
public class ProductInfoAPI
{
    private final ServiceCallback callback;
    private String ids;

    public ProductInfoAPI(ServiceCallback callback) {
        this.callback = callback;
    }

    /**
     * ids is one id or several joined with "\",\"" (a","b), so quoting it in brackets gives the
     * JSON array.
     */
    public void getProductsInfo(String ids) {
        this.ids = ids;
    }

    public void execute() {
        RetrofitUtils.getInstance().create(AllApi.class)
                .searchProduct("https://search-api.example/v1/products", RetrofitUtils.toRequestBody("{\"ids\":[\"" + ids + "\"]}"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::handleOnSuccess, e -> callback.handleOnFailure(new ServiceException(e.getMessage(), e), null));
    }
}
