/*
 * Lists users as rows with a name, an avatar, a follow toggle and, when the user has one, a
 * horizontal strip of that user's zallelia items. onBindViewHolder fills each row. Taps on the
 * avatar or name go to ListAdapterListener with the row position. Follow taps flip the user's
 * isFollowed flag, update the button and call followUser or unFollowUser. Taps in the strip fetch
 * the zallelia detail and open ZalleliaDetailFragment on HomeActivity. Every network call is an
 * RxJava Observable that runs on the io scheduler, is observed on the main thread and is added to
 * one CompositeDisposable.
 */
package com.zallelia.adapter;

import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.ZalleliaDetailFragment;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.User1;
import com.soldalix.db.UserPreference;
import com.soldalix.service.res.ZalleliaFeedRes;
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

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolderClass> {

    /**
     * Used in error logs with a suffix 1, 2 or 3 that shows whether the detail fetch, the follow
     * call or the unfollow call failed.
     */
    final String TAG = UserAdapter.class.getSimpleName();
    /**
     * Each adapter instance builds its own API proxy from the shared Retrofit instance when its
     * fields are initialised.
     */
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    /**
     * Must be a HomeActivity for strip taps, which cast it to open the detail fragment.
     */
    final FragmentActivity mContext;
    private List<User1> data;
    private final ListAdapterListener mListener;
    /**
     * Holds every subscription this adapter makes: detail fetches, follows and unfollows.
     */
    private final CompositeDisposable disposables;

    public UserAdapter(FragmentActivity mContext, List<User1> data, ListAdapterListener listener) {
        this.mContext = mContext;
        this.data = data;
        this.mListener = listener;
        this.disposables = new CompositeDisposable();
    }

    /**
     * Only swaps the reference and does not notify the RecyclerView, so the caller must call
     * notifyDataSetChanged or a similar method afterwards.
     */
    public void setData(List<User1> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolderClass onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_featured_user, parent, false);
        return new ViewHolderClass(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolderClass holder, final int position) {
        final User1 user = data.get(position);


        holder.name_text.setTypeface(FontUtility.setMontserratRegular(mContext));
        // A null or empty username is shown as "User".
        String nameMain = user.getUsername();
        if (nameMain != null && nameMain.length() > 0) {
            holder.name_text.setText(nameMain);
        } else {
            holder.name_text.setText("User");
        }

        // With no picture URL, Picasso loads the empty placeholder directly, so a recycled row
        // does not keep the previous user's avatar.
        String profile_pic= user.getProfile_pic();
        if (profile_pic != null  && profile_pic.length()>0) {
            CommonUtility.setImagePlaceholder(mContext, holder.userImage,
                    user.getProfile_pic(), R.drawable.ic_empty);
        } else {
            Picasso.get().load(R.drawable.ic_empty).into(holder.userImage);

        }

        // The position is captured at bind time and passed to the listener as it is.
        holder.userImage.setOnClickListener(view -> {
            mListener.onTapView(position);
        });
        holder.name_text.setOnClickListener(view -> {
            mListener.onTapView(position);
        });


        // Users cannot follow themselves
        if (user.getId().equals(UserPreference.getInstance().getUserID())) {
            holder.follow_icon.setVisibility(View.GONE);
        } else {
            holder.follow_icon.setVisibility(View.VISIBLE);
        }

        // A null value or "0" means not followed; any other value, such as "1", is shown as
        // following. The tap handler below uses the same test.
        if (user.getisFollowed() != null && !user.getisFollowed().equals("0")) {
            holder.follow_icon.setText("Following");
            holder.follow_icon.setTextColor(mContext.getResources().getColor(R.color.teal));
            holder.follow_icon.setBackgroundResource(0);
            holder.follow_icon.setTypeface(FontUtility.setMontserratLight(mContext));

        } else {
            holder.follow_icon.setText("Follow");
            holder.follow_icon.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.follow_icon.setBackground(mContext.getResources().getDrawable(R.drawable.ic_shape_teal_16_fill));
            holder.follow_icon.setTypeface(FontUtility.setMontserratRegular(mContext));

        }
        // The flag is flipped on the model first, the button change is posted to the main thread
        // with runOnUiThread, and then the request is sent. The button changes before the server
        // answers, and a failed request is only logged, so the flag and the button stay flipped.
        holder.follow_icon.setOnClickListener(view -> {
            new Thread(() -> {
                if (user.getisFollowed() == null || user.getisFollowed().equals("0")) {

                    user.setisFollowed("1");

                    mContext.runOnUiThread(() -> {
                        holder.follow_icon.setText("Following");
                        holder.follow_icon.setTextColor(mContext.getResources().getColor(R.color.teal));
                        holder.follow_icon.setBackgroundResource(0);
                        holder.follow_icon.setTypeface(FontUtility.setMontserratLight(mContext));
                    });
                    followUser(user.getId());

                } else {

                    user.setisFollowed("0");
                    mContext.runOnUiThread(() -> {
                        holder.follow_icon.setText("Follow");
                        holder.follow_icon.setTextColor(mContext.getResources().getColor(R.color.black));
                        holder.follow_icon.setBackground(mContext.getResources().getDrawable(R.drawable.ic_shape_teal_16_fill));
                        holder.follow_icon.setTypeface(FontUtility.setMontserratRegular(mContext));

                    });
                    unFollowUser(user.getId());

                }
            }).start();
        });

        // The strip is hidden first so a recycled row never shows the previous user's strip. It is
        // shown only when this user has a zallelia list.
        holder.rec_view.setVisibility(View.GONE);
        if (user.getFlatlays() != null) {
            holder.rec_view.setVisibility(View.VISIBLE);
            // A new strip adapter is built on every bind. Its callback gets the index tapped
            // inside the strip and uses it to look up that item's zallelia ID in this user's list.
            ZalleliaFeaturedAdapter myAdapter = new ZalleliaFeaturedAdapter(mContext, user.getFlatlays(), itemPosition -> {
                Observable<ZalleliaFeedRes> call = allApi.getZalleliaDetail(user.getFlatlays().get(itemPosition).getZalleliaID())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                disposables.add(call.subscribe(new Consumer<ZalleliaFeedRes>() {
                    @Override
                    public void accept(ZalleliaFeedRes zalleliaResponse) throws Exception {
                        // get(0) throws on an empty list, so the response must hold at least one
                        // zallelia. mContext must be a HomeActivity.
                        if (zalleliaResponse.getFlatlays().get(0) != null) {

                            ((HomeActivity) mContext).addFragment(
                                    new ZalleliaDetailFragment(zalleliaResponse.getFlatlays().get(0),
                                            zalleliaResponse.getFlatlays().get(0).getisLiked(), false));

                        }

                    }
                }, throwable -> {
                    // A failed detail fetch is only logged; no fragment opens.
                    Log.e("Error!", TAG + " 1" + throwable.getLocalizedMessage());
                }));
            });

            holder.rec_view.setAdapter(myAdapter);
            // Called right after setAdapter so the strip draws the new user's items.
            myAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Each holder gets its own horizontal LinearLayoutManager, set once when the holder is
     * created, because a LayoutManager can be attached to only one RecyclerView.
     */
    public class ViewHolderClass extends RecyclerView.ViewHolder {

        private final TextView name_text;
        private final CircleImageView userImage;
        private final TextView follow_icon;
        private final RecyclerView rec_view;

        public ViewHolderClass(View itemView) {
            super(itemView);

            name_text = itemView.findViewById(R.id.name_text);
            userImage = itemView.findViewById(R.id.userImage);
            follow_icon = itemView.findViewById(R.id.follow_icon);
            rec_view = itemView.findViewById(R.id.rec_view);
            rec_view.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));

        }
    }

    /**
     * Sends a JSON body holding the single key user_id; for ID "42" the body is {"user_id":"42"}.
     * The response is ignored and only errors are logged, with suffix 2.
     */
    public void followUser(String UserId) {

        Map<String, String> jsonParams = new ArrayMap<>();
        jsonParams.put("user_id", UserId);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, new JSONObject(jsonParams).toString());
        Observable<RetrofitResponse> call = allApi.followUser(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(call.subscribe(new Consumer<RetrofitResponse>() {
            @Override
            public void accept(RetrofitResponse response) throws Exception {

            }
        }, throwable -> {
            Log.e("Error!", TAG + " 2" + throwable.getLocalizedMessage());
        }));
    }

    /**
     * Builds the same body as followUser but sends it to the unfollow endpoint, and logs errors
     * with suffix 3.
     */
    public void unFollowUser(String UserId) {

        Map<String, String> jsonParams = new ArrayMap<>();
        jsonParams.put("user_id", UserId);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, new JSONObject(jsonParams).toString());
        Observable<RetrofitResponse> call = allApi.unfollowUser(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(call.subscribe(new Consumer<RetrofitResponse>() {
            @Override
            public void accept(RetrofitResponse response) throws Exception {

            }
        }, throwable -> {
            Log.e("Error!", TAG + " 3" + throwable.getLocalizedMessage());
        }));
    }

    /**
     * Gets the adapter position of a row whose avatar or name was tapped.
     */
    public interface ListAdapterListener {
        void onTapView(int itemPosition);
    }

}
