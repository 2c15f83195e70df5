/*
 * Lists users with an avatar, a username and a follow toggle in a RecyclerView hosted by
 * HomeActivity. Binding reads each User1's isFollowed flag to style the toggle. A tap flips that
 * flag on a new thread, restyles the row on the UI thread, then calls followUser or unFollowUser.
 * Those two post a JSON body through the Retrofit API and keep their subscriptions in one
 * CompositeDisposable. Tapping the name or avatar opens a ProfileFragment for the signed-in user
 * or for the tapped one. The list given to the constructor is kept and grown in place by setData.
 */
package com.zallelia.adapter;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.ProfileFragment;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.User1;
import com.soldalix.db.UserPreference;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.RetrofitResponse;
import com.soldalix.utils.AlertUtils;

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

public class FollowerAdapter extends RecyclerView.Adapter<FollowerAdapter.ViewHolderClass> {

    private static final String TAG = "FollowerAdapter";
    /**
     * The caller's list itself, not a copy, so later changes by the caller or by setData show up
     * in getItemCount and binding.
     */
    private final List<User1> userList;
    private final FragmentActivity context;
    private final LayoutInflater mInflater;
    /**
     * Holds every follow and unfollow subscription this adapter starts.
     */
    private final CompositeDisposable disposables;

    /**
     * The API proxy is created once per adapter from the shared Retrofit instance and used by both
     * network methods.
     */
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);

    public FollowerAdapter(FragmentActivity context, List<User1> users, boolean is) {
        this.userList = users;
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        disposables = new CompositeDisposable();
    }

    /**
     * Appends to the existing list and does not notify the RecyclerView, so the caller must call a
     * notify method afterwards for the new rows to appear.
     */
    public void setData(List<User1> users, int is) {
        this.userList.addAll(users);
    }

    @Override
    public ViewHolderClass onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row's root layout parameters are not resolved
        // against the RecyclerView.
        return new ViewHolderClass(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_follower, null, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolderClass holder, final int position) {
        final User1 user = userList.get(position);


        // Loads the avatar from the profile picture URL, with ic_empty as the placeholder.
        CommonUtility.setImagePlaceholder(context, holder.user_image, user.getProfile_pic(), R.drawable.ic_empty);

        holder.follow_icon.setTypeface(FontUtility.setMontserratRegular(context));
        holder.user_name.setTypeface(FontUtility.setMontserratRegular(context));

        holder.user_name.setText(user.getUsername());

        // The context is cast to HomeActivity, so this adapter must be hosted by that activity or
        // the tap throws ClassCastException.
        holder.user_name.setOnClickListener(v -> {
            // user.getId() must not be null here. A match with the stored user ID opens the
            // no-argument ProfileFragment; any other user opens one built from that user's id,
            // name and picture.
            if (user.getId().equals(UserPreference.getInstance().getUserID())) {
                ((HomeActivity) context).addFragment(new ProfileFragment());
            } else {
                ((HomeActivity) context).addFragment(new ProfileFragment(true, user.getId(), user.getUsername(), user.getProfile_pic()));
            }
        });
        holder.user_image.setOnClickListener(v -> {
            if (user.getId().equals(UserPreference.getInstance().getUserID())) {
                ((HomeActivity) context).addFragment(new ProfileFragment());
            } else {
                ((HomeActivity) context).addFragment(new ProfileFragment(true, user.getId(), user.getUsername(), user.getProfile_pic()));
            }
        });

        // A null flag counts as not followed, the same as "0"; any other value shows the Following
        // style.
        if (user.getisFollowed()==null || user.getisFollowed().equals("0")) {
            holder.follow_icon.setText("Follow");
            holder.follow_icon.setTextColor(context.getResources().getColor(R.color.black));
            holder.follow_icon.setBackground(context.getResources().getDrawable(R.drawable.ic_shape_teal_16_fill));
            holder.follow_icon.setTypeface(FontUtility.setMontserratRegular(context));
        } else {
            holder.follow_icon.setText("Following");
            holder.follow_icon.setTextColor(context.getResources().getColor(R.color.teal));
            // Resource 0 removes the background, so Following shows as plain teal text while
            // Follow keeps the filled teal shape.
            holder.follow_icon.setBackgroundResource(0);
            holder.follow_icon.setTypeface(FontUtility.setMontserratLight(context));
        }

        holder.follow_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap work runs on a new background thread; every view change is therefore
                // posted back with runOnUiThread, because views may only be touched on the main
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The decision reads the model's current flag, not the label, so repeated
                        // taps alternate between follow and unfollow.
                        if(user.getisFollowed()==null || user.getisFollowed().equals("0")) {
                            // The model is flipped before the request is sent, so a rebind of this
                            // row shows the new state at once, whatever the server later answers.
                            user.setisFollowed("1");
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    holder.follow_icon.setText("Following");
                                    holder.follow_icon.setTextColor(context.getResources().getColor(R.color.teal));
                                    holder.follow_icon.setBackgroundResource(0);
                                    holder.follow_icon.setTypeface(FontUtility.setMontserratLight(context));
                                }
                            });

                            // Called from the background thread; the request itself still runs on
                            // the io scheduler and reports on the main thread.
                            followUser(user.getId());
                        } else {
                            user.setisFollowed("0");
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    holder.follow_icon.setText("Follow");
                                    holder.follow_icon.setTextColor(context.getResources().getColor(R.color.black));
                                    holder.follow_icon.setBackground(context.getResources().getDrawable(R.drawable.ic_shape_teal_16_fill));
                                    holder.follow_icon.setTypeface(FontUtility.setMontserratRegular(context));
                                }
                            });
                            unFollowUser(user.getId());
                        }
                    }
                }).start();
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts whatever the shared list holds at that moment, including rows appended by
        // setData.
        return userList.size();
    }

    /**
     * Caches the three views of adapter_follower once per inflated row.
     */
    public class ViewHolderClass extends RecyclerView.ViewHolder {
        CircleImageView user_image;
        TextView user_name;
        TextView follow_icon;

        public ViewHolderClass(View itemView) {
            super(itemView);
            user_image = itemView.findViewById(R.id.user_image);
            user_name = itemView.findViewById(R.id.user_name);
            follow_icon = itemView.findViewById(R.id.follow_icon);
        }
    }

    /**
     * Sends a JSON body such as {"user_id":"42"}; ArrayMap keeps the single pair, and JSONObject
     * turns it into text.
     */
    public void followUser(String user_id) {
        Map<String, String> params = new ArrayMap<>();
        params.put("user_id", user_id);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),(new JSONObject(params)).toString());

        // The call runs on the io scheduler and its result or error is delivered on the main
        // thread.
        Observable<RetrofitResponse> responseObservable = allApi.followUser(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // A success needs no further work because the row was already restyled before the request;
        // a failure is only logged.
        disposables.add(responseObservable
                .subscribe(new Consumer<RetrofitResponse>() {
                    @Override
                    public void accept(RetrofitResponse retrofitResponse) throws Exception {

                    }
                }, e -> Log.e("Error!", "FollowerAdapter 1" + e.getLocalizedMessage())));
    }

    /**
     * Same request shape as followUser, sent to the unfollow endpoint.
     */
    public void unFollowUser(String user_id) {
        Map<String, String> params = new ArrayMap<>();
        params.put("user_id", user_id);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),(new JSONObject(params)).toString());

        Observable<RetrofitResponse> responseObservable = allApi.unfollowUser(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(responseObservable
                .subscribe(new Consumer<RetrofitResponse>() {
                    @Override
                    public void accept(RetrofitResponse retrofitResponse) throws Exception {

                    }
                }, e -> {
                    Log.e("Error!", "FollowerAdapter 2" + e.getLocalizedMessage());
                    // The error toast can use the context directly because observeOn delivers this
                    // callback on the main thread.
                    AlertUtils.showToast(context, R.string.invalid_response);
                }));
    }
}
