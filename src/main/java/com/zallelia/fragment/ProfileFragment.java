/*
 * Shows a user's profile screen: name, picture, follower and following counts, and two switchable
 * tabs, a two-column grid of posts and a list of collections, each fetched page by page from the
 * API with RxJava. The no-argument constructor shows the signed-in user, while the four-argument
 * one shows another user by ID. initUI must run before setData and setClickListener, because both
 * use the views it looks up, and every request needs the CompositeDisposable made in onCreateView.
 * isOnFeedPage picks which list is visible and which one the scroll listener pages, and the two
 * loading flags keep one page request per list at a time.
 */
package com.zallelia.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.adapter.CollectionAdapter;
import com.zallelia.adapter.PostAdapter;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.zallelia.utility.PictureUtils;
import com.soldalix.bean.Collection1;
import com.soldalix.bean.Zallelia;
import com.soldalix.bean.UserInformation;
import com.soldalix.db.UserPreference;
import com.soldalix.service.res.CollectionApiRes;
import com.soldalix.service.res.ZalleliaFeedRes;
import com.soldalix.service.res.MyProfileRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.utils.AlertUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

/**
 * Implements ShareBottomSheetFragment.ItemClickListener so the options sheet opened from the
 * settings icon reports the chosen item back through onItemClick.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener, ShareBottomSheetFragment.ItemClickListener{

    private CircleImageView profile_pic;
    private ImageView collec_img, post_img;
    private TextView fullname, following_count, follower_count, post, collec;
    private LinearLayout postLayout, collecLayout, nopost;
    private RecyclerView imagesList, collectionList;
    private View mainView;
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    /**
     * Built from the shared Retrofit instance when the fragment object is created; every request
     * in this class goes through it.
     */
    AllApi allApi = retrofitUtils.create(AllApi.class);
    private PostAdapter postAdapter;
    private CollectionAdapter collectionAdapter;
    /**
     * Every subscription started here is added to this container, so the request methods depend on
     * onCreateView having created it.
     */
    private CompositeDisposable disposables;
    private UserInformation userDetails;
    private NestedScrollView nested;
    private ImageView setting;
    private GridLayoutManager lmPost;
    private LinearLayoutManager lmCollec = new LinearLayoutManager(mContext);
    /**
     * Holds the posts from every page fetched so far. Because it is a field, it outlives a rebuilt
     * view, which is why setData fetches posts only when it is still empty.
     */
    private List<Zallelia> flatlays = new ArrayList<>();
    /**
     * Replaced by each collections response, so it holds just the latest page, not the whole list.
     */
    private List<Collection1> collection1List;
    /**
     * Remembered once the posts list turns out empty, so going back to the posts tab shows the
     * empty message again.
     */
    private boolean noPost = false;
    /**
     * Page numbers start at 1 and are sent to the API as strings; the scroll listener increments
     * them before each fetch.
     */
    private int zalleliaPage = 1;
    private int page2 = 1;
    private int collectionPage = 1;
    /**
     * Both flags start true, so the scroll listener cannot ask for a page before the first
     * response for that list has arrived.
     */
    private boolean coll_loading = true;
    private boolean zallelia_loading = true;
    /**
     * True while the posts tab is selected.
     */
    private boolean isOnFeedPage = true;
    /**
     * Read when the fragment is created, so it defaults to the signed-in user; the four-argument
     * constructor replaces it.
     */
    private String userId = UserPreference.getInstance().getUserID();
    /**
     * Set when showing another user: it blocks opening the follower lists and changes the share
     * text. otherUsername and otherPic fill the header until the profile response arrives.
     */
    private boolean otherFeed=false;
    private String otherUsername="";
    private String otherPic="";

    public ProfileFragment() {
    }

    public ProfileFragment(boolean otherFeed,String userId,String otherUsername,String otherPic) {
        this.otherFeed = otherFeed;
        this.otherUsername = otherUsername;
        this.otherPic = otherPic;
        this.userId = userId;
    }

    /**
     * Compares IDs instead of reading otherFeed, so a fragment built with the signed-in user's own
     * ID still counts as editable.
     */
    public boolean isReadonly(){
        if(!TextUtils.equals(userId, UserPreference.getInstance().getUserID())){
            return true;
        } else{
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mainView = inflater.inflate(R.layout.fragment_profile, container, false);
        Log.e("BaseFragment", "onCreateView: Create" );
        // A new container is made each time the view is created; all later requests add their
        // subscriptions to it.
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("BaseFragment", "onCreateView: Resume" );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIcon:
                mContext.onBackPressed();
                break;
            // Selects the collections tab: the chosen tab gets black content on white and the
            // other turns white on dark grey. The empty-posts message is hidden because it belongs
            // only to the posts tab. Unlike viewCollection, this does not fetch again.
            case R.id.collection_card:
                isOnFeedPage = false;
                post.setTextColor(Color.WHITE);
                collec.setTextColor(Color.BLACK);
                // Tint lists need API 21; on older versions only the text colours change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop
                    post_img.setImageTintList(mContext.getResources().getColorStateList(R.color.white));
                    postLayout.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.dark_grey));
                    collec_img.setImageTintList(mContext.getResources().getColorStateList(R.color.black));
                    collecLayout.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.white));
                }

                nopost.setVisibility(View.GONE);
                collectionList.setVisibility(View.VISIBLE);
                imagesList.setVisibility(View.GONE);
                break;
            // Follower and following lists open only for the signed-in user's own profile; the
            // boolean tells FollowersFragment which of the two to show.
            case R.id.follower_count:
                if(!otherFeed)
                    ((HomeActivity) mContext).addFragment(new FollowersFragment(true));
                break;
            case R.id.following_count:
                if(!otherFeed)
                    ((HomeActivity) mContext).addFragment(new FollowersFragment(false));
                break;

            // Mirrors the collections branch. The empty message comes back only if an earlier
            // fetch found no posts.
            case R.id.post_card:
                isOnFeedPage = true;
                post.setTextColor(Color.BLACK);
                collec.setTextColor(Color.WHITE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop
                    post_img.setImageTintList(mContext.getResources().getColorStateList(R.color.black));
                    postLayout.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.white));
                    collec_img.setImageTintList(mContext.getResources().getColorStateList(R.color.white));
                    collecLayout.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.dark_grey));
                }

                imagesList.setVisibility(View.VISIBLE);
                collectionList.setVisibility(View.GONE);
                if (noPost)
                    nopost.setVisibility(View.VISIBLE);
                break;
            case R.id.setting:
                // These strings must match the cases in onItemClick, which receives them back from
                // the sheet.
                String[] itemNames={"myWishlist","settings","changeProfilePicture"};
                ShareBottomSheetFragment.newInstance(getResources().getString(R.string.title_others),null,
                        itemNames, this)
                        .show(mContext.getSupportFragmentManager(), "ShareBottomSheetFragment");
                break;
            case R.id.share:
                //share profile
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody;
                // For another user the link uses the name passed to the constructor; for the own
                // profile it uses the stored username.
                if(otherFeed)
                    shareBody = "Checkout this user on ZALLELIA https://profiles.example/" + otherUsername;
                else
                    shareBody = "Checkout my profile on ZALLELIA https://profiles.example/" + UserPreference.getInstance().getUserName();

                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share Profile"));
                break;
        }
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setting=mainView.findViewById(R.id.setting);
        // Another user's profile gets no settings menu.
        if(isReadonly())
            setting.setVisibility(View.GONE);

        nopost = mainView.findViewById(R.id.nothing);
        profile_pic = mainView.findViewById(R.id.profile_pic);
        post = mainView.findViewById(R.id.post);
        fullname = mainView.findViewById(R.id.fullname);
        collec = mainView.findViewById(R.id.collection);
        //Setting default color for data
        collec.setTextColor(Color.WHITE);
        post.setTextColor(Color.BLACK);
        imagesList = mainView.findViewById(R.id.imagesList);
        // Posts show in a two-column grid and collections in a single vertical list.
        lmPost = new GridLayoutManager(mContext, 2);
        imagesList.setLayoutManager(lmPost);

        collectionList = mainView.findViewById(R.id.collectionList);
        lmCollec = new LinearLayoutManager(mContext);
        collectionList.setLayoutManager(lmCollec);

        postLayout = mainView.findViewById(R.id.post_card);
        collecLayout = mainView.findViewById(R.id.collection_card);
        collec_img = mainView.findViewById(R.id.collec_img);
        post_img = mainView.findViewById(R.id.post_img);

        following_count = mainView.findViewById(R.id.following_count);
        follower_count = mainView.findViewById(R.id.follower_count);
        fullname.setTypeface(FontUtility.setMontserratBold(mContext));
        post.setTypeface(FontUtility.setMontserratRegular(mContext));
        collec.setTypeface(FontUtility.setMontserratRegular(mContext));
    }

    @Override
    public void setData(Bundle savedInstanceState) {
        // Only builds the request; Retrofit's RxJava observable sends nothing until it is
        // subscribed below.
        Observable<MyProfileRes> observable = allApi.getUserProfile(userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        //Show the locally known name and picture until the api responds
        if(otherFeed) {
            fullname.setText(otherUsername);
            // A value containing "http" is used as it is; anything else is treated as a relative
            // path and prefixed with the image server base.
            if(!otherPic.equals("")){
                CommonUtility.setImage(mContext, otherPic.contains("http") ? otherPic : "http://203.0.113.10:2018/" + otherPic, profile_pic, R.drawable.ic_empty);
            }
        }else {
            // A stored first name counts only if it is non-null, not the text "null" and not
            // empty; a valid last name then goes on a second line. Example: first "A", last "B"
            // shows "A", then "B" below it; first "null" falls back to the username.
            if(UserPreference.getInstance().getFirstName()!=null && !UserPreference.getInstance().getFirstName().equals("null") && !UserPreference.getInstance().getFirstName().equals("")) {
                fullname.setText(UserPreference.getInstance().getFirstName());
                if(UserPreference.getInstance().getLastName()!=null && !UserPreference.getInstance().getLastName().equals("null") && !UserPreference.getInstance().getLastName().equals(""))
                    fullname.append("\n" + UserPreference.getInstance().getLastName());
            }else {
                fullname.setText(UserPreference.getInstance().getUserName());
            }
            if(!UserPreference.getInstance().getProfilePic().equals("")){
                CommonUtility.setImage(mContext, UserPreference.getInstance().getProfilePic().contains("http") ? UserPreference.getInstance().getProfilePic() : "http://203.0.113.10:2018/" + UserPreference.getInstance().getProfilePic(), profile_pic, R.drawable.ic_empty);
            }
        }

        //Here api will fetch the latest details and store it in preference
        disposables.add(observable.subscribe(myprofile -> {
            // observeOn puts this callback on the main thread, so it can update views directly.
            userDetails = myprofile.getUserInformation();
            // Stores the fetched birthday in preferences, only for the user's own profile.
            if(!otherFeed)
                UserPreference.getInstance().setBirthday(myprofile.getUserInformation().getBirthday());//birthday

            // The same name rules as for the cached values, now applied to the response, replacing
            // the placeholder shown earlier.
            if(userDetails.getFirstname()!=null && !userDetails.getFirstname().equals("null") && !userDetails.getFirstname().equals("")) {
                fullname.setText(userDetails.getFirstname());
                if(userDetails.getLastname()!=null && !userDetails.getLastname().equals("null") && !userDetails.getLastname().equals(""))
                    fullname.append("\n" + userDetails.getLastname());
            }else {
                fullname.setText(userDetails.getUsername());
            }

            if(userDetails!=null) {
                Log.e("BaseFragment", "handleOnSuccess: "+userDetails.getProfile_pic());
                CommonUtility.setImage(mContext, userDetails.getProfile_pic().contains("http") ? userDetails.getProfile_pic() : "http://203.0.113.10:2018/" + userDetails.getProfile_pic(), profile_pic, R.drawable.ic_empty);
                // Only the own profile's picture is written back, saved as a full URL so the
                // cached-picture path in setData uses it without adding the prefix.
                if(!otherFeed) {
                    if (userDetails.getProfile_pic() != null && !userDetails.getProfile_pic().equals("") && !userDetails.getProfile_pic().equals("null"))
                        UserPreference.getInstance().setProfilePic(userDetails.getProfile_pic().contains("http") ? userDetails.getProfile_pic() : "http://203.0.113.10:2018/" + userDetails.getProfile_pic());
                }

                // The counts come from the top level of the response, not from the user
                // information object.
                following_count.setText(String.valueOf(myprofile.getNumberFollowing()));
                follower_count .setText(String.valueOf(myprofile.getNumberFollowers()));
            }
        },e-> Log.e("Error!", "ProfileFragment 1" +e.getLocalizedMessage())));

        // Keeps the tab that was selected before the view was rebuilt.
        if(isOnFeedPage) {
            imagesList.setVisibility(View.VISIBLE);
            collectionList.setVisibility(View.GONE);
        }else {
            imagesList.setVisibility(View.GONE);
            collectionList.setVisibility(View.VISIBLE);
        }

        // With nested scrolling off, the lists move together with the header inside the
        // NestedScrollView, so paging relies on the outer scroll listener and not on RecyclerView
        // scroll events.
        imagesList.setNestedScrollingEnabled(false);
        // The adapter gets flatlays itself, which may already hold posts kept from a previous
        // view.
        postAdapter = new PostAdapter(mContext, flatlays);
        imagesList.setAdapter(postAdapter);
        postAdapter.notifyDataSetChanged();

        collectionList.setNestedScrollingEnabled(false);

        nested = mainView.findViewById(R.id.nested);
        // Load the next page when scrolled close to the bottom
        nested.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // Pixels between the visible bottom edge and the end of the scroll content. Example:
            // content bottom 3000, height 1800 and scrollY 1150 give 50, which is under 100, so
            // the next page is requested.
            int diff = (nested.getChildAt(nested.getChildCount() - 1).getBottom() - (nested.getHeight() + nested.getScrollY()));

            // This listener fires on every scroll change, so the loading flag keeps one request at
            // a time. getZalleliaList sets it at once, before its result arrives, so later scroll
            // events don't raise the page again.
            if (isOnFeedPage && !zallelia_loading) {
                if (diff < 100) {
                    zalleliaPage++;
                    getZalleliaList();
                }
            }

            // Collections use the same 100-pixel threshold, gated by their own flag.
            if(!isOnFeedPage && !coll_loading) {
                if (diff < 100) {
                    collectionPage++;
                    getCollectionList();
                }
            }
        });

        // Both lists are fetched at the start so that switching tabs shows data without waiting.
        // A rebuilt view starts the collections again from the first page and keeps the posts
        // already loaded, so it doesn't fetch their current page again.
        collectionPage = 1;
        getCollectionList();
        if (flatlays.isEmpty())
            getZalleliaList();
    }

    @Override
    public void setClickListener() {
        // All of these use this fragment as their listener, so onClick's switch tells them apart
        // by view id.
        postLayout.setOnClickListener(this);
        setting.setOnClickListener(this);
        mainView.findViewById(R.id.share).setOnClickListener(this);
        follower_count.setOnClickListener(this);
        following_count.setOnClickListener(this);
        collecLayout.setOnClickListener(this);
    }

    @Override
    public void refreshData(Bundle savedInstanceState) {

    }

    /**
     * Clears coll_loading, then sets it again for an empty page, so collection paging stops at the
     * first empty page. Example: page 3 returns no items, so the flag stays set and the adapter is
     * left as it is. Page 1 returning no items replaces the adapter with an empty one.
     */
    public void displayCollectionList() {
        coll_loading = false;
        if (collection1List.size() == 0) {
            coll_loading = true;
            // An empty first page means no collections are left: the list is emptied.
            if (collectionPage == 1) {
                collectionAdapter = new CollectionAdapter(mContext, collection1List, userId);
                collectionList.setAdapter(collectionAdapter);
            }
        }else if (collection1List.size() > 0 && collectionPage == 1) {
            // The first page builds a new adapter. Later pages are added to it.
            collectionAdapter = new CollectionAdapter(mContext, collection1List,userId);
            collectionList.setAdapter(collectionAdapter);
        } else if (collectionAdapter != null) {
            // A later page is appended to the adapter built from page 1, so the list grows while
            // collection1List holds only the newest page.
            collectionAdapter.addData(collection1List);
            collectionAdapter.notifyDataSetChanged();
        }
    }

    private void displayZalleliaList() {
        // Clearing this flag is what lets the scroll listener ask for the next page.
        zallelia_loading = false;
        if (postAdapter != null) {
            // Passes the whole accumulated list, not just the page that arrived.
            postAdapter.setData(flatlays);
            postAdapter.notifyDataSetChanged();
        }
    }

    public void getCollectionList() {
        // Set before sending, so scroll events that arrive while this request runs do not raise
        // the page again.
        coll_loading = true;
        Observable<CollectionApiRes> observable =
                allApi.getCollectionList(userId,String.valueOf(collectionPage)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable.subscribe(res -> {
            // collection1List holds only this page. displayCollectionList adds a later page to
            // the adapter built from the first one.
            collection1List = res.getCollections();
            if (collection1List != null) {
                displayCollectionList();
            }
        },e-> {
            Log.e("Error!", "ProfileFragment 2" +e.getLocalizedMessage());
            // Leaves collection paging stopped until a later fetch from viewCollection or setData
            // returns items.
            coll_loading = true;
            AlertUtils.showToast(mContext, R.string.invalid_response);
        }));
    }

    private void getZalleliaList() {
        // Set first so the scroll listener stops paging while this request runs. Only
        // displayZalleliaList clears it, and that runs only when a page returns items. An empty
        // page, the no-list message or an error therefore leaves paging stopped for good.
        zallelia_loading = true;
        Observable<ZalleliaFeedRes> observable = allApi.getUserZallelia(userId,String.valueOf(zalleliaPage)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable.subscribe(feedRes -> {
                    /**updating nopost view*/
                    String message = feedRes.getMessage();
                    // The message is matched exactly. When it matches, nothing is added to the
                    // list and the empty-posts view is not shown.
                    if(message!=null && message.equals("there is no Zallelia list")){
                        zallelia_loading = true;
                    }else if (feedRes.getFlatlays() != null) {
                        // Each page is appended to the list. The empty message depends on the
                        // total, so it appears only when nothing has been loaded at all, for
                        // example when the first page comes back empty.
                        flatlays.addAll(feedRes.getFlatlays());
                        zallelia_loading = true;
                        if (flatlays.size() == 0) {
                            nopost.setVisibility(View.VISIBLE);
                            noPost = true;
                        }
                        if (feedRes.getFlatlays().size() > 0) {
                            displayZalleliaList();
                        }
                    }
                },e-> {
                    Log.e("Error!", "ProfileFragment 3" +e.getLocalizedMessage());
                    zallelia_loading = true;
                    AlertUtils.showToast(mContext, R.string.invalid_response);
                }));
    }

    /**
     * Switches to the collections tab with the same visual changes as a click on its card, but
     * also restarts collections from page 1 and fetches them again. It needs the views found in
     * initUI.
     */
    public void viewCollection(){
        isOnFeedPage = false;
        post.setTextColor(Color.WHITE);
        collec.setTextColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop
            post_img.setImageTintList(mContext.getResources().getColorStateList(R.color.white));
            postLayout.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.dark_grey));
            collec_img.setImageTintList(mContext.getResources().getColorStateList(R.color.black));
            collecLayout.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.white));
        }

        nopost.setVisibility(View.GONE);
        collectionList.setVisibility(View.VISIBLE);
        imagesList.setVisibility(View.GONE);
        collectionPage = 1;
        getCollectionList();
    }

    @Override
    public void onItemClick(String itemName, @Nullable Zallelia item) {
        switch (itemName){
            case "myWishlist":
                ((HomeActivity) mContext).addFragment(new CartFragment());
                break;
            case "settings":
                ((HomeActivity) mContext).addFragment(new SettingsFragment());
                break;
            case "changeProfilePicture":
                PictureUtils.showAddPictureAlert(mContext,null);
                break;
        }
    }
}
