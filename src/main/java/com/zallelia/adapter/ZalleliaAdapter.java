/*
 * Binds zallelia rows. Each row shows a category tag, the author, a description, an image, a vote
 * count, a like heart and a share button. Binding records each row's liked state in islikes. A
 * heart tap calls likeZallelia, which reads that state to choose the like or delete-like endpoint,
 * then updates the model, islikes and the row when the server answers. Taps on the tag, author,
 * avatar and image open FeedFragment, ProfileFragment or ZalleliaDetailFragment through
 * HomeActivity. The share button reports the zallelia to an optional ShareClickListener.
 */
package com.zallelia.adapter;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.FeedFragment;
import com.zallelia.fragment.ZalleliaDetailFragment;
import com.zallelia.fragment.ProfileFragment;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Zallelia;
import com.soldalix.service.res.ZalleliaRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.utils.AlertUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;

import xyz.hanks.library.bang.SmallBangView;

/**
 * Shows one row per zallelia: category tag, author, description, image, vote count, like heart and
 * share button. The like state is kept in islikes by zallelia id and toggled on the server through
 * likeZallelia.
 */
public class ZalleliaAdapter extends RecyclerView.Adapter<ZalleliaAdapter.ViewHolderClass> {

    private static final String TAG = "ZalleliaAdapter";
    /**
     * Stored from the constructor but not read anywhere in this class.
     */
    private final String tagname;
    private final int tagicon;
    private ShareClickListener onShareClickListener;

    private List<Zallelia> flatlays;
    /**
     * Taken from fragment.getActivity() when the adapter is built, so the fragment must already be
     * attached; it is cast to HomeActivity on every navigation tap.
     */
    FragmentActivity mContext;
    /**
     * Holds every like and unlike subscription started by likeZallelia.
     */
    private final CompositeDisposable disposables;

    // Liked state per zallelia id, as shown in the list
    private final HashMap<String,Boolean> islikes = new HashMap<>();

    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    /**
     * Built once per adapter from the shared RetrofitUtils instance.
     */
    AllApi allApi = retrofitUtils.create(AllApi.class);

    /**
     * The list is kept as given, not copied, so setData1 appends to the caller's own list.
     */
    public ZalleliaAdapter(Fragment fragment, List<Zallelia> flatlays, String  tagname, int tagicon) {
        this.mContext = fragment.getActivity();
        this.flatlays = flatlays;
        this.tagicon = tagicon;
        this.tagname = tagname;
        this.disposables = new CompositeDisposable();
    }

    /**
     * May stay unset; the share button then does nothing.
     */
    public void setOnShareClickListener(ShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

    @Override
    public ViewHolderClass onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so the row's root layout parameters apply.
        return new ViewHolderClass(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_zallelia, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolderClass holder, final int position) {

        // Captured for this bind; the tag, heart, image and share listeners use this object, while
        // the profile listeners look the row up again.
        final Zallelia zallelia = flatlays.get(position);

        holder.tagtext.setText(zallelia.getCategoryName());
        // Only a null category hides the tag layout; an empty string still shows it. Shown again on
        // every other bind, because holders are recycled.
        if (zallelia.getCategoryName()==null){
            holder.tagLayout.setVisibility(View.GONE);
        } else {
            holder.tagLayout.setVisibility(View.VISIBLE);
        }

        // Reset on every bind because holders are recycled; it is shown again below only when the
        // zallelia has at least one collection tag.
        holder.showProduct.setVisibility(View.GONE);

        holder.mDescription.setText(zallelia.getDescription());

        // Opens a feed filtered by the category name shown in the tag.
        holder.tagtext.setOnClickListener(v -> {
            ((HomeActivity) mContext).addFragment(new FeedFragment(zallelia.getCategoryName()));
        });

        holder.userName.setTypeface(FontUtility.setMontserratRegular(mContext));
        holder.mDescription.setTypeface(FontUtility.setMontserratLight(mContext));
        holder.likeCount.setTypeface(FontUtility.setMontserratRegular(mContext));

        holder.like_heart.setSelected(false);
        // A null tag list and an empty one both leave the product badge hidden.
        if (zallelia.getCollectionTags()!=null && zallelia.getCollectionTags().size()>0){
            holder.showProduct.setVisibility(View.VISIBLE);
        }

        // Reads flatlays.get(position) when tapped, not when bound, so it opens whatever item sits
        // at that position in the list at tap time.
        holder.userImage.setOnClickListener(v -> {
            ((HomeActivity) mContext).addFragment(new ProfileFragment(true, flatlays.get(position).getUserID(), flatlays.get(position).getUsername(), flatlays.get(position).getProfilePic()));
        });
        holder.userName.setOnClickListener(v -> {
            ((HomeActivity) mContext).addFragment(new ProfileFragment(true, flatlays.get(position).getUserID(), flatlays.get(position).getUsername(), flatlays.get(position).getProfilePic()));
        });

        // isLiked "0" means not liked and any other value means liked; getisLiked() must not be
        // null here. The heart's selected state is the inverse: selected means not liked. islikes
        // records the same state so likeZallelia and the detail screen can read it.
        if (zallelia.getisLiked().equals("0")) {
            holder.like_heart.setSelected(true);
            holder.like_detail.setBackground(mContext.getResources().getDrawable(R.drawable.ic_unlike_ellipse));
            holder.like_detail.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_unlike_selector));
            // Written on every bind, so the map always holds the state of the most recently bound
            // copy of each id.
            islikes.put(zallelia.getZalleliaID(),false);
        } else {
            holder.like_heart.setSelected(false);
            holder.like_detail.setBackground(mContext.getResources().getDrawable(R.drawable.ic_like_ellipse));
            holder.like_detail.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_like_selector));
            islikes.put(zallelia.getZalleliaID(),true);
        }


        // A null or empty username both fall back to the text "Unknown".
        if (!TextUtils.isEmpty(zallelia.getUsername())) {
            holder.userName.setText(zallelia.getUsername());
        } else {
            holder.userName.setText("Unknown");
        }

        // getLikeCount() must hold a decimal integer, or parseInt throws. For example "0" and "1"
        // give "0 Vote" and "1 Vote", "5" gives "5 Votes", and "-1" hides the count.
        if (Integer.parseInt(zallelia.getLikeCount()) >= 0) {
            if (Integer.parseInt(zallelia.getLikeCount()) <= 1) {
                holder.likeCount.setText(zallelia.getLikeCount() + " Vote");
            } else {
                holder.likeCount.setText(zallelia.getLikeCount() + " Votes");
            }
            holder.likeCount.setVisibility(View.VISIBLE);
        } else {
            holder.likeCount.setVisibility(View.GONE);
        }

        // The heart is disabled until the server answers so a second tap cannot send a second
        // request; the success and error callbacks enable it again.
        holder.like_heart.setOnClickListener(v -> {
            holder.like_heart.setEnabled(false);
            likeZallelia(zallelia, holder,holder.like_heart);
        });

        // A non-empty URL is loaded with the ic_empty placeholder; a null or empty one loads
        // ic_empty directly, so a recycled row does not keep the previous author's picture.
        if(zallelia.getProfilePic() != null && zallelia.getProfilePic().length() > 0) {
            CommonUtility.setImagePlaceholder(mContext, holder.userImage, zallelia.getProfilePic(), R.drawable.ic_empty);
        } else {
            Picasso.get().load(R.drawable.ic_empty).into(holder.userImage);
        }

        // ic_null is passed as the placeholder for the main image.
        CommonUtility.setImage(mContext, zallelia.getZalleliaImage(), holder.zalleliaImage, R.drawable.ic_null);
        holder.zalleliaImage.setOnClickListener(v -> {
            // The liked state passed to the detail screen is read from islikes when tapped, so it
            // reflects any toggle made since the bind.
            if (zallelia!=null) {
                ((HomeActivity) mContext).addFragment(new ZalleliaDetailFragment(zallelia, islikes.get(zallelia.getZalleliaID()),true));
            }
        });

        holder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is dropped silently when no listener has been set.
                if (onShareClickListener != null) {
                    onShareClickListener.onShareClicked(zallelia);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the current list, which setData may have replaced.
        return flatlays.size();
    }

    /**
     * Replaces the list reference, so later setData1 calls append to this new list; the
     * RecyclerView is not notified here.
     */
    public void setData(List<Zallelia> _flatlays) {
        this.flatlays = _flatlays;
    }

    /**
     * Appends to the current list; the second argument is not used, and the caller must notify the
     * RecyclerView.
     */
    public void setData1(List<Zallelia> flatlays,Integer isCollection) {
        this.flatlays.addAll(flatlays);
    }

    /**
     * Holds the views of adapter_zallelia, looked up once per inflated row.
     */
    public static class ViewHolderClass extends RecyclerView.ViewHolder {
        /**
         * Row container for the category tag; hidden when the category is null.
         */
        private final LinearLayout tagLayout;
        TextView tagtext;
        TextView mDescription;
        /**
         * Badge shown only for zallelias with at least one collection tag.
         */
        RelativeLayout showProduct;
        /**
         * Selected means not liked, the inverse of islikes.
         */
        SmallBangView like_heart;
        /**
         * Second like indicator whose background and image follow the liked state.
         */
        ImageView like_detail;
        ImageView zalleliaImage;
        CircleImageView userImage;
        TextView userName;
        TextView likeCount;
        private final ImageView shareBtn;

        public ViewHolderClass(View itemView) {
            super(itemView);
            tagLayout = itemView.findViewById(R.id.tag_layout);
            tagtext=itemView.findViewById(R.id.tagname);
            mDescription=itemView.findViewById(R.id.description);
            showProduct=itemView.findViewById(R.id.showProduct);
            like_heart = itemView.findViewById(R.id.like_heart);
            like_detail = itemView.findViewById(R.id.like_image_detail);
            zalleliaImage = itemView.findViewById(R.id.zalleliaImage);
            userImage = itemView.findViewById(R.id.userImage);
            userName = itemView.findViewById(R.id.userName);
            likeCount = itemView.findViewById(R.id.likeCount);
            shareBtn = itemView.findViewById(R.id.share);
        }
    }

    public interface ListAdapterListener {
        void onTapView(int position);
    }

    /**
     * Receives the zallelia whose share button was tapped.
     */
    public interface ShareClickListener {
        void onShareClicked(Zallelia zallelia);
    }

    // Toggles the like on the server, then updates the row to match
    private void likeZallelia(Zallelia zallelia,ViewHolderClass viewholder,SmallBangView  like_heart) {
        Observable<ZalleliaRes> zalleliaResObservable;

        // Unboxes the stored Boolean, so the id must have been bound at least once; a true value
        // sends a delete-like, a false value sends a like.
        if(islikes.get(zallelia.getZalleliaID())) {
            Map<String,String> params = new ArrayMap<>();
            params.put("zallelia_Id", zallelia.getZalleliaID());

            // Sends a JSON body such as {"zallelia_Id":"42"}.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),(new JSONObject(params)).toString());

            zalleliaResObservable = allApi.deleteZalleliaLike(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        } else {
            Map<String,String> params = new ArrayMap<>();
            // This body uses the key zalleliaId, while the delete body uses zallelia_Id.
            params.put("zalleliaId", zallelia.getZalleliaID());

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),(new JSONObject(params)).toString());

            zalleliaResObservable = allApi.likeZallelia(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }


        // The success callback reads islikes again. Nothing changes that entry between the tap and
        // this answer, since a rebind writes back the same unchanged model value. So its value
        // still tells which request was sent.
        disposables.add(zalleliaResObservable
                .subscribe(new Consumer<ZalleliaRes>() {
                    @Override
                    public void accept(ZalleliaRes zalleliaRes) throws Exception {

                        like_heart.setEnabled(true);
                        // Not liked before the tap, so the like request succeeded.
                        if(!(islikes.get(zallelia.getZalleliaID())))
                        {
                            viewholder.like_heart.setSelected(false);
                            // Plays the heart animation only when a like is added, not when it is
                            // removed.
                            viewholder.like_heart.likeAnimation();
                            zallelia.setisLiked("1");

                            islikes.put(zallelia.getZalleliaID(),true);

                            // The count goes up by one, for example "7" becomes "8"; parseInt
                            // again needs a numeric string.
                            zallelia.setLikeCount(""+(Integer.parseInt(zallelia.getLikeCount())+1));
                            // Writes " Votes" whatever the number, unlike the bind, which uses "
                            // Vote" for 0 and 1.
                            viewholder.likeCount.setText(zallelia.getLikeCount()+" Votes");
                            viewholder.like_detail.setBackground(mContext.getResources().getDrawable(R.drawable.ic_like_ellipse));
                            viewholder.like_detail.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_like_selector));
                        }
                        else
                        {
                            viewholder.like_heart.setSelected(true);
                            zallelia.setisLiked("0");

                            islikes.put(zallelia.getZalleliaID(),false);
                            // The count goes down by one but not below zero, for example "3"
                            // becomes "2" and "0" stays "0".
                            zallelia.setLikeCount(""+(Math.max(Integer.parseInt(zallelia.getLikeCount()) - 1, 0)));
                            viewholder.likeCount.setText(zallelia.getLikeCount()+" Votes");
                            viewholder.like_detail.setBackground(mContext.getResources().getDrawable(R.drawable.ic_unlike_ellipse));
                            viewholder.like_detail.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_unlike_selector));
                        }
                    }
                }, e -> {
                    Log.e("Error!", "ZalleliaAdapter 1" + e.getLocalizedMessage());
                    // The row keeps its state before the tap; the heart takes taps again.
                    like_heart.setEnabled(true);
                    AlertUtils.showToast(mContext, R.string.invalid_response);
                }));
    }
}
