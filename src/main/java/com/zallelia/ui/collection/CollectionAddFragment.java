/*
 * Creates a new collection or renames an existing one, depending on whether a Collection1 was
 * passed to the constructor. initUI finds the views and wires the back and save clicks, and
 * setData relies on those views to prefill the name when renaming and to recolour the save label.
 * Tapping save builds a JSON body from the name and sends it to addCollection or renameCollection
 * on an io thread, with results delivered on the main thread. On success a toast is shown and
 * HomeActivity gets a fresh CollectionListFragment. Every request is held in a
 * CompositeDisposable, which onCreateView creates and onDestroyView clears.
 */
package com.zallelia.ui.collection;

import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Collection1;
import com.soldalix.service.res.AddCollectionApiRes;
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

public class CollectionAddFragment extends BaseFragment implements View.OnClickListener {
    private View mainView;
    private CompositeDisposable disposables;
    private TextView saveToolbar;
    private ImageView backIcon;
    private EditText nameEdit;

    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    private Collection1 collectionForUpdate;

    public CollectionAddFragment() {
    }

    /**
     * Passing a collection puts the screen in rename mode; the no-argument constructor leaves it
     * null, so save creates a new collection instead.
     */
    public CollectionAddFragment(Collection1 collectionForUpdate) { // for update
        this.collectionForUpdate = collectionForUpdate;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_collection_add, container, false);
        // The container is made with the view, so both save requests need onCreateView to have run
        // before a save click arrives.
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());

        return mainView;
    }

    /**
     * A create or rename still pending when the screen goes is dropped with it.
     */
    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        backIcon = mainView.findViewById(R.id.backIcon);
        saveToolbar = mainView.findViewById(R.id.save_toolbar);
        nameEdit = mainView.findViewById(R.id.name_edit);

        backIcon.setOnClickListener(this);
        saveToolbar.setOnClickListener(this);

        nameEdit.setTypeface(FontUtility.setMontserratBold(mContext));
        saveToolbar.setTypeface(FontUtility.setMontserratRegular(mContext));
    }

    @Override
    public void setData(Bundle savedInstanceState) {
        // In rename mode the field starts with the current name taken from the nested collection
        // object.
        if(collectionForUpdate != null) {
            nameEdit.setText(collectionForUpdate.getCollection().getName());
        }
        // The save colour is only recomputed when the field is tapped or Enter is pressed, so
        // typing alone leaves the previous colour in place.
        nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name greys the button out and any other name makes it teal.
                if(isNameEmpty()) {
                    saveToolbar.setTextColor(getResources().getColor(R.color.fontGrayColor));
                } else {
                    saveToolbar.setTextColor(getResources().getColor(R.color.teal));
                }
            }
        });
        // Returning false leaves the key event unconsumed, so the EditText still handles Enter and
        // centre keys itself.
        nameEdit.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
                if(isNameEmpty()) {
                    saveToolbar.setTextColor(getResources().getColor(R.color.fontGrayColor));
                } else {
                    saveToolbar.setTextColor(getResources().getColor(R.color.teal));
                }
            }
            return false;
        });
    }

    @Override
    public void refreshData(Bundle savedInstanceState) {

    }

    @Override
    public void setClickListener() {

    }

    // True when the name is empty, which greys out the save button
    private boolean isNameEmpty() {
        // Only a zero-length name counts as empty, so a name of a single space turns the save
        // label teal.
        String name = nameEdit.getText().toString();
        return (name == null || name.isEmpty());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIcon: {
                mContext.onBackPressed();
                break;
            }
            case R.id.name: {
                nameEdit.setVisibility(View.VISIBLE);
                saveToolbar.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.save_toolbar: {
                // The grey colour does not block saving: an empty name is still passed on to
                // create or rename.
                String name = String.valueOf(nameEdit.getText());
                if(collectionForUpdate == null) createCollection(name);
                else editCollection(collectionForUpdate.getCollectionId(), name);
                break;
            }
        }
    }

    private void editCollection(String id, String name) {
        // The map becomes a JSON object such as {"description":"desc","collection_name":"Trips"},
        // sent with a UTF-8 JSON media type; the description is always the fixed text desc.
        Map<String, String> data = new ArrayMap<>();
        data.put("description", "desc");
        data.put("collection_name", name);
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(data).toString());

        // The request runs on the io scheduler and its result is observed on the main thread,
        // because the toast and the fragment change must run on the UI thread.
        Observable<RetrofitResponse> observable = allApi.renameCollection(id, jsonBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable
                .subscribe(new Consumer<RetrofitResponse>() {
                    @Override
                    public void accept(RetrofitResponse retrofitResponse) throws Exception {
                        AlertUtils.showToast(mContext, mContext.getString(R.string.Collection_Renamed));
                        ((HomeActivity) mContext).addFragment(new CollectionListFragment());
                    }
                }, error -> {
                    Log.e("Error!", "CollectionFragment 1"+error.getLocalizedMessage());
                    // A failed rename is logged and the user sees the invalid_response toast; the
                    // screen stays open.
                    AlertUtils.showToast(mContext, mContext.getString(R.string.invalid_response));
                }));
    }

    private void createCollection(String name) {
        Map<String, String> data = new ArrayMap<>();
        data.put("description", "desc");
        data.put("collection_name", name);
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(data).toString());

        // Unlike rename, the create call takes no collection id, because the server is asked to
        // make a new collection.
        Observable<AddCollectionApiRes> observable = allApi.addCollection(jsonBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable
                .subscribe(new Consumer<AddCollectionApiRes>() {
                    @Override
                    public void accept(AddCollectionApiRes addCollectionApiRes) throws Exception {
                        addCollectionApiRes.getCollection_id();
                        // The toast is shown only while the fragment is still attached, but the
                        // switch to the collection list below runs either way.
                        if (getActivity() != null && isAdded()) {
                            AlertUtils.showToast(mContext, "Collection Created");
                        }
                        ((HomeActivity) mContext).addFragment(new CollectionListFragment());
                    }
                }, error -> {
                    // A failed create is only logged; the user gets no message and stays on this
                    // screen.
                    Log.e("Error!", "CollectionFragment 2"+error.getLocalizedMessage());
                }));
    }
}
