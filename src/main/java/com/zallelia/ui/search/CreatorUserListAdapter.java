/*
 * A RecyclerView adapter shows users as rows, each with an avatar, a name and a follow button.
 * Binding fills each row, hides the button on the row of the logged-in user and sets the button
 * text from the user's isFollowed string. A tap on the button flips that flag on the shared User1
 * object, updates the button on the UI thread and sends a follow or unfollow request through
 * RxJava on the io scheduler. These subscriptions are collected in one CompositeDisposable. Taps
 * on the avatar or the name report the row position to the listener.
 */
package com.zallelia.ui.search;

import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.adapter.UserAdapter;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.User1;
import com.soldalix.db.UserPreference;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.RetrofitResponse;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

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

public class CreatorUserListAdapter extends RecyclerView.Adapter<CreatorUserListAdapter.CreatorUserListViewHolder> {

    final String TAG = "CreatorUserListAdapter";
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    private final FragmentActivity mContext;
    /**
     * Holds every subscription that followUser and unFollowUser create. It is created once, in the
     * constructor.
     */
    private final CompositeDisposable disposables;
    /**
     * Receives the row position for taps on the avatar and the name. Its type is UserAdapter's
     * listener interface.
     */
    private final UserAdapter.ListAdapterListener mListener;
    private List<User1> data;

    public CreatorUserListAdapter(FragmentActivity mContext, List<User1> data, UserAdapter.ListAdapterListener listener) {
        this.mContext = mContext;
        this.data = data;
        this.mListener = listener;
        disposables = new CompositeDisposable();
    }


    /**
     * Only the list reference is replaced here, so the caller has to notify the adapter before the
     * rows show the new data.
     */
    public void setData(List<User1> vData) {
        this.data = vData;

    }


    @NonNull
    @Override
    public CreatorUserListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.creator_user_list_item, parent, false);

        return new CreatorUserListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CreatorUserListViewHolder holder, int position) {
        final User1 user = data.get(position);
        holder.name_text.setTypeface(FontUtility.setMontserratRegular(mContext));
        String name = user.getUsername();
        // A null or empty username falls back to the fixed label "User".
        if (name != null && name.length() > 0) {
            holder.name_text.setText(name);
        } else {
            holder.name_text.setText("User");
        }
        String image = user.getProfile_pic();
        // A non-empty URL loads through CommonUtility with ic_empty as the placeholder. Otherwise
        // Picasso loads the ic_empty drawable directly.
        if (image != null && image.length() > 0) {
            CommonUtility.setImagePlaceholder(mContext, holder.userImage, user.getProfile_pic(), R.drawable.ic_empty);
        } else {
            Picasso.get().load(R.drawable.ic_empty).into(holder.userImage);
        }
        holder.userImage.setOnClickListener(v -> {
            // The lambda captures the position from bind time, not the holder's current adapter
            // position.
            mListener.onTapView(position);
        });
        holder.name_text.setOnClickListener(v -> {
            mListener.onTapView(position);
        });


        String userId= UserPreference.getInstance().getUserID();
        // equals is called on user.getId(), so each user needs a non-null id. The current user's
        // own row hides the button.
        if (user.getId().equals(userId)){
            holder.follow_icon.setVisibility(View.GONE);
        } else {
            holder.follow_icon.setVisibility(View.VISIBLE);
        }

        // A null value or "0" means the user is not followed. Any other value, for example "1",
        // shows Following.
        if (user.getisFollowed() == null || user.getisFollowed().equals("0")) {
            holder.follow_icon.setText("Follow");
            holder.follow_icon.setTextColor(mContext.getResources().getColor(R.color.teal));
            holder.follow_icon.setTypeface(FontUtility.setMontserratRegular(mContext));
        } else {
            holder.follow_icon.setText("Following");
            holder.follow_icon.setTextColor(mContext.getResources().getColor(R.color.fontGrayColor));
            holder.follow_icon.setTypeface(FontUtility.setMontserratLight(mContext));
        }

        // Toggles the follow state and updates the button
        holder.follow_icon.setOnClickListener(v -> {
            // The flag is read and flipped off the main thread. The view changes go through
            // runOnUiThread, and the request is sent after the flip.
            new Thread(() -> {
                if (user.getisFollowed() == null || user.getisFollowed().equals("0")) {
                    // The flag and the button change before the server answers. If the request
                    // fails, the error is only logged and the local state is left as it is.
                    user.setisFollowed("1");
                    mContext.runOnUiThread(() -> {
                        holder.follow_icon.setText("Following");
                        holder.follow_icon.setTextColor(mContext.getResources().getColor(R.color.fontGrayColor));
                        holder.follow_icon.setTypeface(FontUtility.setMontserratLight(mContext));
                    });
                    followUser(user.getId());
                } else {
                    user.setisFollowed("0");
                    mContext.runOnUiThread(() -> {
                        holder.follow_icon.setText("Follow");
                        holder.follow_icon.setTextColor(mContext.getResources().getColor(R.color.teal));
                        holder.follow_icon.setTypeface(FontUtility.setMontserratRegular(mContext));
                    });
                    unFollowUser(user.getId());
                }
            }).start();
        });
    }


    @Override
    public int getItemCount() {
        // The count always comes from the list that is set at that moment.
        return data.size();
    }

    public interface ListAdapterListener {
        void onTapView(int position);
    }

    /**
     * The holder looks up the name, avatar and follow views of creator_user_list_item once, when
     * it is created.
     */
    public class CreatorUserListViewHolder extends RecyclerView.ViewHolder {
        private final TextView name_text;
        private final CircleImageView userImage;
        private final TextView follow_icon;

        public CreatorUserListViewHolder(@NonNull View itemView) {
            super(itemView);
            name_text = itemView.findViewById(R.id.name_text);
            userImage = itemView.findViewById(R.id.userImage);
            follow_icon = itemView.findViewById(R.id.follow_icon);
        }
    }

    /**
     * Sends {"user_id": id} to the follow endpoint, with the work subscribed on io and observed on
     * the main thread. A success is ignored and an error is only logged.
     */
    public void followUser(String id) {
        Map<String, String> postParam = new ArrayMap<>();
        postParam.put("user_id", id);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (new JSONObject(postParam)).toString());
        Observable<RetrofitResponse> observable = allApi.followUser(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        disposables.add(observable.subscribe(new Consumer<RetrofitResponse>() {
            @Override
            public void accept(RetrofitResponse retrofitResponse) throws Exception {

            }
        }, throwable -> {
            Log.e("Error!", "UserAdapter 2" + throwable.getLocalizedMessage());
        }));
    }

    /**
     * Works the same way as followUser but calls the unfollow endpoint. Its log tag text is
     * different.
     */
    public void unFollowUser(String id) {
        Map<String, String> postParam = new ArrayMap<>();
        postParam.put("user_id", id);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (new JSONObject(postParam)).toString());
        Observable<RetrofitResponse> observable = allApi.unfollowUser(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        disposables.add(observable.subscribe(new Consumer<RetrofitResponse>() {
            @Override
            public void accept(RetrofitResponse retrofitResponse) throws Exception {

            }
        }, throwable -> {
            Log.e("Error!", "UserAdapter 3" + throwable.getLocalizedMessage());
        }));
    }

}
