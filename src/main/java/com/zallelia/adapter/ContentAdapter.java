/*
 * Lists the images of one campaign's content items, each with a remove button. Rows are read from
 * the campaign content of the first Content in the list, so that list must hold at least one
 * entry. A remove tap posts the item's campaignContentID as JSON, and on success shows a toast and
 * adds a new CampaignDetailFragment built from the stored bundle instead of changing this list.
 */
package com.zallelia.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.CampaignDetailFragment;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.CampaignContent;
import com.soldalix.bean.Content;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.RetrofitResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;

public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.MyViewHolder>{
    Activity activity;
    List<Content> contents;
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    /**
     * Collects the subscription of each remove request.
     */
    private final CompositeDisposable disposables;
    /**
     * Reused as the arguments of the detail fragment opened after a removal; its "check" boolean
     * goes to that fragment's constructor.
     */
    Bundle bundle;
    public ContentAdapter(Bundle bundle,Activity activity, List<Content> contents) {
        this.bundle = bundle;
        this.activity = activity;
        this.contents = contents;
        this.disposables = new CompositeDisposable();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView remove;
        ImageView image;
        public MyViewHolder(View view) {
            super(view);
            remove = view.findViewById(R.id.remove);
            image = view.findViewById(R.id.image);

        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_content, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Position indexes the first Content's campaign content only; any other Content entries
        // are not shown.
        CampaignContent campaignContent = contents.get(0).getCampaignContent().get(position);
        CommonUtility.setImage(activity,campaignContent.getImage(),holder.image, R.drawable.ic_null);
        holder.remove.setTypeface(FontUtility.setMontserratLight(activity));
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The body is a JSON object with the single key campaignContentID.
                Map<String, Object> postParam = new ArrayMap<>();
                postParam.put("campaignContentID",contents.get(0).getCampaignContent().get(position).getCampaignContentID());
                RequestBody body = RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"),
                        (new JSONObject(postParam)).toString());
                // The request runs on an io thread and its result arrives on the main thread, so
                // the toast and fragment transaction may touch the UI.
                Observable<RetrofitResponse> remove = allApi.removeCampaignContent(body).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

                disposables.add(remove.subscribe(new Consumer<RetrofitResponse>() {
                    @Override
                    public void accept(RetrofitResponse response) throws Exception {
                        Toast.makeText(activity, "Content Deleted", Toast.LENGTH_SHORT).show();
                        // The adapter's list is left as is; the screen moves on by adding a fresh
                        // detail fragment, which requires the activity to be a HomeActivity.
                        CampaignDetailFragment campaignDetailFragment = new CampaignDetailFragment(bundle.getBoolean("check"));
                        campaignDetailFragment.setArguments(bundle);
                        ((HomeActivity) activity).addFragment(campaignDetailFragment);
                    }
                }, e -> Log.e("Error!", "ContentAdapter 1" + e.getLocalizedMessage())));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the first Content's campaign content, so an empty contents list throws here.
        return contents.get(0).getCampaignContent().size();
    }
}
