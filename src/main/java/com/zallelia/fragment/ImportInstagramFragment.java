/*
 * Lets the user pick posts from an outside media service and post them again here. setData loads
 * the service's media list off the main thread into mediaList and the grid; ticks and unticks from
 * the adapter keep selected in step; the import button downloads each ticked picture and sends it
 * with its caption through addZallelia, one at a time. Each request goes into disposables, which
 * onDestroy clears. service() and newAdapter() are protected hooks, so a subclass can point the
 * same flow at another service or adapter.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.adapter.ImportAdapter;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.google.gson.Gson;
import com.soldalix.bean.SocialMedia;
import com.soldalix.service.retrofitRes.InstagramRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.utils.AlertUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Lists the user's Instagram posts; the ticked ones become posts here, picture and caption.
 */
public class ImportInstagramFragment extends BaseFragment implements ImportAdapter.InstagramListener, View.OnClickListener {
    private static final String TAG = "ImportInstagramFragment";
    private View mainView;
    protected TextView title;
    private TextView importButton;
    private View backIcon, loading;
    private RecyclerView importList;
    /**
     * Handed to the adapter in newAdapter and filled by loadMedia, which then notifies the
     * adapter.
     */
    protected final List<SocialMedia> mediaList = new ArrayList<>();
    /**
     * Ticked items, media url to caption, in the order they were ticked.
     */
    protected final Map<String, String> selected = new LinkedHashMap<>();
    /**
     * Built once per fragment from the shared Retrofit instance and used only for addZallelia.
     */
    private final AllApi allApi = RetrofitUtils.getInstance().create(AllApi.class);
    private CompositeDisposable disposables;

    /**
     * The media list of an outside service, as InstagramRes: {data: [SocialMedia]}.
     */
    public static Observable<List<SocialMedia>> getMedia(String service) {
        // For example, service "instagram" gives the base URL plus social/instagram/media; the
        // body is read as UTF-8 JSON and its data list emitted.
        return download(RetrofitUtils.getInstance().baseUrl() + "social/" + service + "/media")
                .map(bytes -> new Gson().fromJson(new String(bytes, "UTF-8"), InstagramRes.class).getData());
    }

    /**
     * GET through the app's Retrofit client, so the server setting applies. Fails on an HTTP error.
     */
    public static Observable<byte[]> download(String url) {
        return Observable.fromCallable(() -> {
            // Runs synchronously on the subscribing thread; both callers here subscribe on the io
            // scheduler.
            Response response = RetrofitUtils.getInstance().callFactory().newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful())
                throw new IOException("HTTP " + response.code());
            // The whole body is read into memory and emitted as a single item.
            return response.body().bytes();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_import_instagram, container, false);
        // Created here and cleared in onDestroy; each request is added so it stops with the
        // fragment.
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());
        return mainView;
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        backIcon = mainView.findViewById(R.id.backIcon);
        title = mainView.findViewById(R.id.title);
        importButton = mainView.findViewById(R.id.import_button);
        loading = mainView.findViewById(R.id.loading);
        importList = mainView.findViewById(R.id.import_list);
        // Three columns of media tiles.
        importList.setLayoutManager(new GridLayoutManager(mContext, 3));
        importList.setAdapter(newAdapter());
        title.setTypeface(FontUtility.setMontserratBold(mContext));
        importButton.setTypeface(FontUtility.setMontserratRegular(mContext));
    }

    protected ImportAdapter newAdapter() {
        return new ImportAdapter(mContext, mediaList, this);
    }

    /**
     * The service name placed in the media URL; a subclass overrides it to read another service.
     */
    protected String service() {
        return "instagram";
    }

    @Override
    public void setClickListener() {
        backIcon.setOnClickListener(this);
        importButton.setOnClickListener(this);
    }

    @Override
    public void setData(Bundle data) {
        // Each call appends to mediaList without clearing it first.
        disposables.add(loadMedia(this, service(), loading, mediaList, importList));
    }

    /** Loads the service's media into the list, with the loading view shown meanwhile. */
    static Disposable loadMedia(BaseFragment fragment, String service, View loading, List<SocialMedia> mediaList,
                                RecyclerView list) {
        // The loading view stays visible until either the list or an error arrives, and both paths
        // hide it.
        loading.setVisibility(View.VISIBLE);
        return getMedia(service)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(media -> {
                    loading.setVisibility(View.GONE);
                    // Results are appended on the main thread and the adapter is told; an empty
                    // result also shows the fragment's no-data view.
                    mediaList.addAll(media);
                    list.getAdapter().notifyDataSetChanged();
                    if (media.isEmpty())
                        fragment.showDataNotFound();
                }, throwable -> {
                    Log.e("Error!", TAG + " 1" + throwable.getLocalizedMessage());
                    loading.setVisibility(View.GONE);
                    // The toast uses the loading view's context, since this static method gets no
                    // context of its own.
                    AlertUtils.showToast(loading.getContext(), R.string.invalid_response);
                });
    }

    @Override
    public void refreshData(Bundle data) {

    }

    @Override
    public void onTicked(String url, String caption) {
        // Ticking the same url again replaces its caption but keeps its first place in the order.
        selected.put(url, caption);
    }

    @Override
    public void onUnticked(String url, String caption) {
        // Entries are keyed by url alone, so the caption is not needed to remove one.
        selected.remove(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIcon:
                mContext.onBackPressed();
                break;
            case R.id.import_button:
                importSelected();
                break;
        }
    }

    /**
     * Posts the ticked items one after another through addZallelia, then shows the profile.
     */
    private void importSelected() {
        // Nothing is sent when nothing is ticked.
        if (selected.isEmpty()) {
            AlertUtils.showToast(mContext, R.string.alert_no_image_selected);
            return;
        }
        loading.setVisibility(View.VISIBLE);
        // The entries are copied into a new list before sending starts; concatMap waits for each
        // download and upload to finish before the next begins, so posts are created in tick
        // order, and toList emits once after all of them succeed.
        disposables.add(Observable.fromIterable(new ArrayList<>(selected.entrySet()))
                .concatMap(item -> download(item.getKey())
                        .flatMap(image -> allApi.addZallelia(RetrofitUtils.toMultiPartFile("image", image),
                                RequestBody.create(MediaType.parse("text/plain"), item.getValue()))))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(posts -> {
                    loading.setVisibility(View.GONE);
                    // posts.size() counts the addZallelia replies, one per ticked item.
                    AlertUtils.showToast(mContext, posts.size() + " posts imported");
                    HomeActivity.mFragmentStack.clear();
                    ((HomeActivity) mContext).addFragment(new ProfileFragment());
                }, throwable -> {
                    // Any failure ends the whole chain: items already sent stay posted, later ones
                    // are skipped, and only the error toast shows.
                    Log.e("Error!", TAG + " 2" + throwable.getLocalizedMessage());
                    loading.setVisibility(View.GONE);
                    AlertUtils.showToast(mContext, R.string.invalid_response);
                }));
    }

    @Override
    public void onDestroy() {
        // clear() disposes every running request, so no callback touches the views after the
        // fragment is destroyed.
        disposables.clear();
        super.onDestroy();
    }
}
