/*
 * Supplies rows to an AdapterView that either describe activity on posts (comments, upvotes, new
 * followers) or simply list users, depending on which constructor built the adapter. getView
 * inflates or recycles a row, fills its avatar, icon and text from the chosen list, and rewires
 * the row's click listeners each time so they act on the current position. Clicks open screens
 * through the host HomeActivity: a profile for a user, or, for comment and upvote notifications, a
 * post detail that is first fetched from the server. The network subscriptions started by those
 * clicks are gathered in one CompositeDisposable owned by the adapter.
 */
package com.zallelia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.ZalleliaDetailFragment;
import com.zallelia.fragment.ProfileFragment;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Notifications;
import com.soldalix.bean.User1;
import com.soldalix.db.UserPreference;
import com.soldalix.service.res.ZalleliaFeedRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Retrofit;

public class NotificationAdapter extends BaseAdapter {
    final String TAG = "KikrFollowingAda";
    /**
     * Retrofit service, used here only to load a post's detail when a comment or upvote row is
     * tapped.
     */
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi =  retrofitUtils.create(AllApi.class);
    private List<Notifications> followingList;
    private List<User1> userList;
    private final FragmentActivity context;
    private final LayoutInflater mInflater;
    /**
     * Fixed at construction: true means rows come from userList, false means they come from
     * followingList. Each constructor fills only its own list and leaves the other one null.
     */
    private boolean isFollow = false;
    /**
     * Collects the detail-request subscriptions started from row clicks.
     */
    private final CompositeDisposable disposables;

    public NotificationAdapter(FragmentActivity context, List<Notifications> followingList) {
        this.followingList = followingList;
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        disposables = new CompositeDisposable();
    }

    /**
     * Sets up user-list mode. Pass true here, because with false getCount and getView read
     * followingList, which this constructor leaves null.
     */
    public NotificationAdapter(FragmentActivity context, List<User1> userList, boolean isFollow) {
        this.userList = userList;
        this.isFollow = isFollow;
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        disposables = new CompositeDisposable();
    }

    /**
     * Appends to the existing list instead of replacing it, so repeated calls accumulate rows, and
     * the caller must still notify the adapter for them to show. Requires the notifications
     * constructor, because the list is null otherwise.
     */
    public void setData(List<Notifications> list) {
        this.followingList.addAll(list);
    }

    /**
     * Same append behaviour for the user list; requires the user-list constructor.
     */
    public void setData(List<User1> list, int i) {
        this.userList.addAll(list);
    }

    @Override
    public int getCount() {
        if (isFollow)
            return userList.size();
        else
            return followingList.size();
    }

    @Override
    public Notifications getItem(int position) {
        return followingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means no row is available for reuse, so one is inflated, its children are
        // looked up once and cached in a ViewHolder stored as the view's tag. Recycled rows just
        // read the tag back.
        if (view == null) {
            view = mInflater.inflate(R.layout.adapter_notifications, null);
            viewHolder = new ViewHolder();
            viewHolder.week = view.findViewById(R.id.week);
            viewHolder.user_image = view.findViewById(R.id.user_image);
            viewHolder.type_image = view.findViewById(R.id.type_image);
            viewHolder.follower_user_image = view.findViewById(R.id.follower_user_image);
            viewHolder.followingsubstring = view.findViewById(R.id.followingsubstring);
            viewHolder.f = view.findViewById(R.id.f);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (isFollow) {
            CommonUtility.setImagePlaceholder(context, viewHolder.user_image, userList.get(position).getProfile_pic(), R.drawable.ic_empty);
            viewHolder.followingsubstring.setTypeface(FontUtility.setMontserratLight(context));
            viewHolder.type_image.setImageResource(R.drawable.ic_null);
            viewHolder.followingsubstring.setText(userList.get(position).getUsername());
        } else {
            String title = followingList.get(position).getMeta().getUserName();
            String type = followingList.get(position).getItemType();
            String path = followingList.get(position).getMeta().getProfilePic();
            CommonUtility.setImagePlaceholder(context, viewHolder.user_image, path, R.drawable.ic_empty);
            viewHolder.followingsubstring.setTypeface(FontUtility.setMontserratLight(context));
            // Type matching is exact and case-sensitive: "Comment" starts with a capital while
            // "like" and "followers" are lower case. Any other value sets neither the icon nor the
            // text.
            if (type.equals("Comment")) {
                viewHolder.type_image.setImageResource(R.drawable.ic_message);
                viewHolder.followingsubstring.setText(title + " commented on your post");
            } else if (type.equals("like")) {
                viewHolder.type_image.setImageResource(R.drawable.ic_like);
                viewHolder.followingsubstring.setText(title + " upvoted your post");
            } else if (type.equals("followers")) {
                viewHolder.type_image.setImageResource(R.drawable.ic_null);
                viewHolder.followingsubstring.setText(title + " started to follow you");
            }
        }
        // Listeners are replaced on every bind because the row may be recycled from another
        // position; each listener captures this call's position.
        viewHolder.followingsubstring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "onClick: ");
                if (isFollow) {
                    // Tapping one's own entry opens the profile with no arguments; anyone else's
                    // entry opens it with that user's id, name and picture.
                    if (userList.get(position).getId().equals(UserPreference.getInstance().getUserID()))
                        addFragment(new ProfileFragment());
                    else
                        addFragment(new ProfileFragment(true, userList.get(position).getId(), userList.get(position).getUsername(), userList.get(position).getProfile_pic()));
                } else {
                    if (followingList.get(position).getItemType().equals("Comment") || followingList.get(position).getItemType().equals("like")) {
                        // Comment and upvote rows carry the post id in itemID. The detail is
                        // requested on the IO scheduler and delivered on the main thread, so the
                        // fragment can be added directly from the callback.
                        Observable<ZalleliaFeedRes> zalleliaFeed = allApi.getZalleliaDetail(followingList.get(position).getItemID())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                        disposables.add(zalleliaFeed.subscribe(res -> {
                                    // Only the first zallelia in the response is opened. A null
                                    // first entry opens nothing.
                                    if (res.getFlatlays().get(0) != null) {
                                        addFragment(new ZalleliaDetailFragment(res.getFlatlays().get(0), res.getFlatlays().get(0).getisLiked(), false));
                                    }
                                },
                                throwable -> Log.e("Error!", "NotificationAdapter 1" + throwable.getLocalizedMessage())));

                    } else if (followingList.get(position).getItemType().equals("followers")) {
                        // Follower rows identify the user through the metadata, not through
                        // itemID.
                        if (followingList.get(position).getMeta().getUserID().equals(UserPreference.getInstance().getUserID()))
                            addFragment(new ProfileFragment());
                        else
                            addFragment(new ProfileFragment(true, followingList.get(position).getMeta().getUserID(), followingList.get(position).getMeta().getUserName(), followingList.get(position).getMeta().getProfilePic()));
                    }
                }
            }
        });
        viewHolder.user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFollow) {
                    if (userList.get(position).getId().equals(UserPreference.getInstance().getUserID()))
                        addFragment(new ProfileFragment());
                    else
                        addFragment(new ProfileFragment(true, userList.get(position).getId(), userList.get(position).getUsername(), userList.get(position).getProfile_pic()));
                } else {
                    // In notification mode the avatar leads to the profile of the user in the
                    // metadata, whatever the notification type.
                    if (followingList.get(position).getMeta().getUserID().equals(UserPreference.getInstance().getUserID()))
                        addFragment(new ProfileFragment());
                    else
                        addFragment(new ProfileFragment(true, followingList.get(position).getMeta().getUserID(), followingList.get(position).getMeta().getUserName(), followingList.get(position).getMeta().getProfilePic()));
                }
            }
        });
        viewHolder.f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card responds only in user-list mode; in notification mode this tap does
                // nothing.
                if (isFollow) {
                    if (userList.get(position).getId().equals(UserPreference.getInstance().getUserID()))
                        addFragment(new ProfileFragment());
                    else
                        addFragment(new ProfileFragment(true, userList.get(position).getId(), userList.get(position).getUsername(), userList.get(position).getProfile_pic()));
                }
            }
        });
        return view;
    }

    /**
     * Assumes the adapter was built with a HomeActivity; any other FragmentActivity fails the cast
     * when a row is tapped.
     */
    private void addFragment(Fragment fragment) {
        ((HomeActivity) context).addFragment(fragment);
    }

    /**
     * Caches the row's child views so that recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        ImageView type_image, user_image, follower_user_image;
        CardView f;
        private ImageView imageView_Hotel;
        private TextView week;

        private TextView followingsubstring;
    }
}
