/*
 * Shows the products of one collection in a two-column grid and offers collection actions through
 * ActionBottomSheetFragment. The collection and its product list come in through the constructor,
 * and setData puts the name in the title and builds a CollectionProductListAdapter over the
 * products. The more icon opens the sheet with the collection_actions labels, and the chosen label
 * comes back to onItemClick. That method maps it to rename, adding products, remove mode on the
 * adapter, or a delete dialog. Removing a product calls deleteProductCollection and drops the item
 * from the adapter only after the server confirms.
 */
package com.zallelia.ui.collection;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.dialog.CollectionDeleteDialog;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Collection1;
import com.soldalix.bean.Product;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.RetrofitResponse;
import com.soldalix.utils.AlertUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;

public class CollectionDetailFragment extends BaseFragment implements View.OnClickListener, CollectionProductListAdapter.ListAdapterListener, ActionBottomSheetFragment.ItemClickListener {
    private View mainView;
    private CompositeDisposable disposables;
    private TextView pageTitle;
    private ImageView backIcon, moreAction;
    private RecyclerView recyclerView;
    private CollectionProductListAdapter adapter;

    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    /**
     * Both are fixed for the fragment's lifetime, and there is no no-argument constructor to
     * supply them any other way.
     */
    private final Collection1 collection;
    private final List<Product> products;

    public CollectionDetailFragment(Collection1 c, List<Product> p) {
        this.collection = c;
        this.products = p;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_collection_detail, container, false);
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());

        return mainView;
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        pageTitle = mainView.findViewById(R.id.title);
        backIcon = mainView.findViewById(R.id.backIcon);
        moreAction = mainView.findViewById(R.id.more_action);

        recyclerView = mainView.findViewById(R.id.recyclerView);
        // Two columns, so products appear in pairs per row.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));

        pageTitle.setTypeface(FontUtility.setMontserratBold(mContext));

        backIcon.setOnClickListener(this);
        moreAction.setOnClickListener(this);
    }

    @Override
    public void setData(Bundle savedInstanceState) {
        pageTitle.setText(collection.getCollection().getName());
        adapter = new CollectionProductListAdapter(mContext, products, this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshData(Bundle savedInstanceState) {

    }

    @Override
    public void setClickListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIcon: {
                mContext.onBackPressed();
                break;
            }
            case R.id.more_action: {
                // This fragment is passed as the listener; ActionBottomSheetFragment keeps it
                // until its onDetach, and a chosen label comes back through onItemClick below.
                ActionBottomSheetFragment dialog = ActionBottomSheetFragment.newInstance("Title", getResources().getStringArray(R.array.collection_actions), this);
                dialog.show(mContext.getSupportFragmentManager(), ActionBottomSheetFragment.TAG);
                break;
            }
        }
    }

    @Override
    public void onAdd(String id) {

    }

    private void removeProductInCollection(String id) {
        Map<String, String> data = new ArrayMap<>();
        data.put("product_id", id);
        // The body is {"product_id": id}, while the collection id goes into the request path.
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(data).toString());

        Observable<RetrofitResponse> observable = allApi.deleteProductCollection(collection.getCollectionId(), jsonBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable
                .subscribe(new Consumer<RetrofitResponse>() {
                    @Override
                    public void accept(RetrofitResponse retrofitResponse) throws Exception {
                        AlertUtils.showToast(mContext, mContext.getString(R.string.Product_Removed));
                        // The item leaves the grid only on success; on failure the error is only
                        // logged and the grid is unchanged.
                        adapter.removeItem(id);
                        adapter.notifyDataSetChanged();
                    }
                }, error -> {
                    Log.e("Error!", "CollectionFragment 4"+error.getLocalizedMessage());
                }));
    }

    @Override
    public void onDelete(String id) {
        // The adapter reports a delete through this callback, which starts the server removal for
        // that product id.
        removeProductInCollection(id);
    }

    @Override
    public void onItemClick(String item) {
        // Labels are matched as literal English strings. For example, "Delete collection" gives 3,
        // and any label not listed leaves -1 so no branch below runs.
        int id = -1;
        switch(item) {
            case "Rename collection": id = 0; break;
            case "Add product to collection": id = 1; break;
            case "Remove product from collection": id = 2; break;
            case "Delete collection": id = 3; break;
        }

        switch (id) {
            case 0 : {
                CollectionAddFragment fragment = new CollectionAddFragment(collection);
                ((HomeActivity) mContext).addFragment(fragment);
                break;
            }
            case 1: {
                CollectionProductAddFragment fragment = new CollectionProductAddFragment(collection);
                ((HomeActivity) mContext).addFragment(fragment);
                break;
            }
            case 2: {
                // Switching to remove mode only changes the adapter; the actual removal happens
                // later through onDelete.
                adapter.setRemoveable();
                break;
            }
            case 3: {
                CollectionDeleteDialog dialog = new CollectionDeleteDialog(mContext, collection.getCollectionId());
                // The dialog window is made transparent so only its own layout is drawn;
                // requireNonNull throws if the dialog has no window.
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                break;
            }
        }
    }
}
