/*
 * Lists users with a name, an avatar, a Follow/Following toggle and, when present, a horizontal
 * strip of their zallelias. isDiscover picks the row layout and the font used for "Following", and
 * isClickable decides whether avatar and name taps reach the listener. A follow tap flips the
 * user's isFollowed string flag, updates the button on the UI thread, then sends a follow or
 * unfollow request. Tapping an item in the strip fetches its detail by id and opens
 * ZalleliaDetailFragment in HomeActivity. All requests are added to one CompositeDisposable.
 */
package com.zallelia.adapter;

import android.annotation.SuppressLint;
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
import com.soldalix.bean.User;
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

public class FeaturedAdapter extends RecyclerView.Adapter<FeaturedAdapter.ViewHolderClass> {
    final FragmentActivity mContext;
    private List<User> data;
    /**
     * isDiscover picks the row layout and the "Following" font; isClickable gates the avatar and
     * name tap listeners.
     */
    private Boolean isDiscover, isClickable;
    final String TAG = "FeaturedAdapter";
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    /**
     * Called with the row position when the avatar or name is tapped, and only when isClickable is
     * true.
     */
    private final ListAdapterListener mListener;

    /**
     * Holds the follow, unfollow and detail request subscriptions.
     */
    private final CompositeDisposable disposables;

    public FeaturedAdapter(FragmentActivity activity, List<User> data, boolean isDiscover, boolean isClickable, ListAdapterListener mListener) {
        this.mContext = activity;
        this.isDiscover = isDiscover;
        this.isClickable = isClickable;
        this.data = data;
        this.mListener = mListener;
        this.disposables = new CompositeDisposable();
    }

    public void setData(List<User> data) {
        // Only swaps the list reference; the caller must notify the change.
        this.data = data;
    }

    @Override
    public ViewHolderClass onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts need every id looked up in ViewHolderClass, since the holder sets a layout
        // manager on rec_view unconditionally.
        if (isDiscover) {
            return new ViewHolderClass(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_discover_user, parent, false));
        } else {
            return new ViewHolderClass(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_featured_user, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderClass holder, @SuppressLint("RecyclerView") int position) {
        User user = data.get(position);
        System.out.println("FeaturedAdapter");
        holder.name_text.setTypeface(FontUtility.setMontserratRegular(mContext));

        // Load user name
        String username = user.getUsername();
        // A null or empty username shows "User".
        if (username != null && username.length() > 0)
            holder.name_text.setText(username);
        else
            holder.name_text.setText("User");

        // Load user image
        String userProfilePic = user.getProfilePic();
        // With no picture, Picasso loads the placeholder drawable directly rather than going
        // through CommonUtility.
        if (userProfilePic != null && userProfilePic.length() > 0)
            CommonUtility.setImagePlaceholder(mContext, holder.userImage, user.getProfilePic(), R.drawable.ic_empty);
        else
            Picasso.get().load(R.drawable.ic_empty).into(holder.userImage);

        // Make user image click
        if (isClickable) {
            // Avatar and name report the same position.
            holder.userImage.setOnClickListener(view -> mListener.onTapView(position));
            holder.name_text.setOnClickListener(view -> mListener.onTapView(position));
        }

        // Load "Follow" icon
        if (user.getUserID().equals(UserPreference.getInstance().getUserID()))
            holder.follow_icon.setVisibility(View.GONE);
        else
            holder.follow_icon.setVisibility(View.VISIBLE);

        // isFollowed is a string flag: null or "0" means not followed, any other value means
        // followed; e.g. "1" shows "Following".
        if (user.getisFollowed() != null && !user.getisFollowed().equals("0")) {
            holder.follow_icon.setText("Following");
            if (isDiscover)
                holder.follow_icon.setTypeface(FontUtility.setMontserratRegular(mContext));
            else
                holder.follow_icon.setTypeface(FontUtility.setMontserratLight(mContext));
        } else {
            holder.follow_icon.setText("Follow");
            holder.follow_icon.setTypeface(FontUtility.setMontserratRegular(mContext));
        }

        // The flag is flipped before the request is sent, so a second tap sees the new state at
        // once and toggles back. Text changes are posted to the UI thread because this runs on a
        // new thread.
        holder.follow_icon.setOnClickListener(view -> {
            new Thread(() -> {
                if (user.getisFollowed() == null || user.getisFollowed().equals("0")) {
                    user.setisFollowed("1");

                    mContext.runOnUiThread(() -> {
                        holder.follow_icon.setText("Following");
                        if (isDiscover)
                            holder.follow_icon.setTypeface(FontUtility.setMontserratRegular(mContext));
                        else
                            holder.follow_icon.setTypeface(FontUtility.setMontserratLight(mContext));
                    });

                    // followUser subscribes on an io thread, so this thread only starts the
                    // request.
                    followUser(user.getUserID());
                } else {
                    user.setisFollowed("0");

                    mContext.runOnUiThread(() -> {
                        holder.follow_icon.setText("Follow");
                        holder.follow_icon.setTypeface(FontUtility.setMontserratRegular(mContext));
                    });

                    // Mirrors the follow branch with unFollowUser.
                    unFollowUser(user.getUserID());
                }
            }).start();
        });

        // Hidden first so that a recycled row shows no strip when this user has no flatlays.
        holder.rec_view.setVisibility(View.GONE);
        if (user.getFlatlays() != null) {
            holder.rec_view.setVisibility(View.VISIBLE);
            // Tapping a zallelia fetches its full detail by id and opens the first zallelia
            // returned.
            ZalleliaFeaturedAdapter zalleliaAdapter = new ZalleliaFeaturedAdapter(mContext, user.getFlatlays(), position1 -> {
                // position1 is the index within this user's flatlays, not the outer row position.
                Log.d("NETWORK FEATUREDADAPT", user.getFlatlays().get(position1).getZalleliaID());
                Observable<ZalleliaFeedRes> getFlatDetail = allApi.getZalleliaDetail(user.getFlatlays().get(position1).getZalleliaID()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                disposables.add(getFlatDetail.subscribe(zalleliaFeedRes -> {
                    // Opens the detail screen with the first item returned and its liked flag; the
                    // activity must be a HomeActivity.
                    if (zalleliaFeedRes.getFlatlays().get(0) != null) {
                        ((HomeActivity) mContext).addFragment(new ZalleliaDetailFragment(zalleliaFeedRes.getFlatlays().get(0), zalleliaFeedRes.getFlatlays().get(0).getisLiked(), false));
                    }
                }, e -> Log.e("Error!", "FeaturedAdapter 1" + e.getLocalizedMessage())));

            });
            // A new nested adapter is made on each bind, so the strip always reflects the user
            // bound now.
            holder.rec_view.setAdapter(zalleliaAdapter);
            zalleliaAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    //Follow API
    public void followUser(String follow_id) {
        // The body is {"user_id": id}; unFollowUser sends the same shape.
        Map<String, Object> postParam = new ArrayMap<>();
        postParam.put("user_id", follow_id);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                (new JSONObject(postParam)).toString());

        Observable<RetrofitResponse> followUser = allApi.followUser(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // A successful response is ignored, and errors are only logged, so the flag set on tap
        // stays as it is.
        disposables.add(followUser.subscribe(new Consumer<RetrofitResponse>() {
            @Override
            public void accept(RetrofitResponse user) throws Exception {
            }
        }, e -> Log.e("Error!", "FeaturedAdapter 2" + e.getLocalizedMessage())));
    }

    /**
     * Same as followUser but calls the unfollow endpoint.
     */
    public void unFollowUser(String unfollow_id) {
        Map<String, Object> postParam = new ArrayMap<>();
        postParam.put("user_id", unfollow_id);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                (new JSONObject(postParam)).toString());

        Observable<RetrofitResponse> unfollowUser = allApi.unfollowUser(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(unfollowUser.subscribe(new Consumer<RetrofitResponse>() {
            @Override
            public void accept(RetrofitResponse user) throws Exception {
            }
        }, e -> Log.e("Error!", "FeaturedAdapter 3" + e.getLocalizedMessage())));
    }

    public class ViewHolderClass extends RecyclerView.ViewHolder {
        private final CircleImageView userImage;
        private final TextView name_text;
        private final TextView follow_icon;
        private final RecyclerView rec_view;

        public ViewHolderClass(View view) {
            super(view);
            name_text = view.findViewById(R.id.name_text);
            userImage = view.findViewById(R.id.userImage);
            follow_icon = view.findViewById(R.id.follow_icon);
            rec_view = view.findViewById(R.id.rec_view);
            // The horizontal layout manager is set once per holder; the nested adapter is replaced
            // on each bind.
            rec_view.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    public interface ListAdapterListener {
        /**
         * position is the outer row of the tapped user.
         */
        void onTapView(int position);
    }

}
