/*
 * Shows one post in full on an Android screen and handles liking, commenting, sharing, deleting
 * and navigating to profiles from it. The post arrives through a constructor, or from the JSON
 * that refreshData saves when the system recreates the fragment. initUI finds views and starts the
 * trending and external-URL requests, and setData fills the views and loads featured users,
 * comments and tagged products. post_id and post_user_id are set in setData, and the profile taps,
 * liking, commenting and deleting all read them. Every request is an RxJava Observable run on the
 * io scheduler and observed on the main thread, and all of them go into one CompositeDisposable
 * that onDestroy clears.
 */
package com.zallelia.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.adapter.FeaturedAdapter;
import com.zallelia.adapter.ZalleliaAdapter;
import com.zallelia.adapter.ProductAdapter;
import com.zallelia.dialog.DeleteCommentDialog;
import com.zallelia.ui.CommentUI;
import com.zallelia.ui.post.PostDialogFragment;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.zallelia.utility.facebook.FacebookUtility;
import com.zallelia.utility.instagram.InstagramUtility;
import com.soldalix.api.ProductInfoAPI;
import com.soldalix.bean.Comment;
import com.soldalix.bean.Zallelia;
import com.soldalix.bean.Product1;
import com.soldalix.bean.User;
import com.soldalix.db.UserPreference;
import com.soldalix.service.ServiceCallback;
import com.soldalix.service.ServiceException;
import com.soldalix.service.res.CommentRes;
import com.soldalix.service.res.FeaturedTabApiRes;
import com.soldalix.service.res.ZalleliaFeedRes;
import com.soldalix.service.res.ZalleliaRes;
import com.soldalix.service.res.SearchRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.RetrofitResponse;
import com.soldalix.utils.AlertUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.mancj.slideup.SlideUp;
import com.mancj.slideup.SlideUpBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;

import xyz.hanks.library.bang.SmallBangView;

/**
 * Detail screen for one zallelia post. It shows the post and its like state, comments, tagged
 * products, trending flatlays and featured users, and it handles liking, commenting, sharing and
 * deleting. mContext must be a HomeActivity, because navigation and keyboard hiding cast it.
 */
public class ZalleliaDetailFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, ShareBottomSheetFragment.ItemClickListener {

    private static final String TAG = "ZalleliaDetailFragment";

    /**
     * Every request in this fragment goes through the AllApi proxy built from this shared Retrofit
     * instance. Each call returns an Observable that the caller schedules itself.
     */
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    /**
     * Filled from the first result of the detail call in initUI. The externalview icon is shown
     * only once this is non-empty, and tapping it opens the URL.
     */
    String externalurl = "";

    /**
     * Copied from zallelia in setData. The click handlers and request methods read these copies
     * rather than the bean.
     */
    private String post_id, post_user_id, post_desc, post_image;

    private Zallelia zallelia;

    /**
     * isLike is true when the current user has liked the post. likeImage uses the opposite
     * selection: it is selected when the post is not liked.
     */
    private boolean isLike, commentEmpty;
    private RecyclerView zalleliaList, productsLayout, peopleList;

    private ImageView cancel, backIcon, delete, commentIcon, externalview,shareMenu;

    private LoginButton fbLoginButton;

    private PhotoView zalleliaImage;

    private CircleImageView userImage;
    private ImageView likeImageDetail;

    private SlideUp slideup;
    private LinearLayout collectionContainer, commentCard, commentList;
    private CompositeDisposable disposables;

    private SmallBangView likeImage;
    private TextView commentBtn, commentText, description, userName, time, likeCount, collection_text;
    EditText commentEditText;
    private View mainView;
    /**
     * Holds this fragment so that code inside anonymous classes, such as the comment consumer in
     * getComments, can pass the fragment to CommentUI and DeleteCommentDialog.
     */
    private ZalleliaDetailFragment zalleliaDetailFragment;
    private FacebookUtility fbUtility;
    InstagramUtility instaUtility;

    private static final String SOCIAL_NETWORK_TAG = "SocialIntegrationMain.SOCIAL_NETWORK_TAG";

    /**
     * commentBoxShown tracks the comment box: 0 means hidden and 1 means shown. commentValid and
     * commentEmpty are set by validateUserInput (commentEmpty also on scroll); commentEmpty is true
     * only when the box was empty.
     */
    private int commentValid = 0, commentBoxShown = 0, page = 1;
    private NestedScrollView scrollView;
    /**
     * The trending list is the same object the ZalleliaAdapter holds, so appending to it and
     * notifying is enough to refresh the list.
     */
    private List<Zallelia> zallelia_list = new ArrayList<>();
    private List<User> user_list = new ArrayList<>();
    /**
     * Cleared and refilled on each getComments response. The CommentUI tap callback indexes into
     * this list by position, so its order must match the rows shown.
     */
    private List<Comment> comment_list = new ArrayList<>();
    private ZalleliaAdapter zalleliaAdapter;

    /**
     * Used when the system recreates the fragment. onCreateView then restores zallelia and isLike
     * from the saved bundle.
     */
    public ZalleliaDetailFragment() {
    }

    /**
     * A null, empty or "0" isLike string means not liked, and any other value, such as "1", means
     * liked. The third argument is not stored.
     */
    public ZalleliaDetailFragment(Zallelia zallelia, String isLike, boolean b) {
        this.zallelia = zallelia;
        this.isLike = isLike != null && !isLike.equals("") && !isLike.equals("0");
    }

    public ZalleliaDetailFragment(Zallelia zallelia, boolean isLike, boolean b) {
        this.zallelia = zallelia;
        this.isLike = isLike;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout without attaching it. The views are looked up later from mainView in
        // initUI.
        mainView = inflater.inflate(R.layout.fragment_zallelia_detail, container, false);
        // Recreated by the system with the no-argument constructor: the post and its like state
        // come back from the state saved in refreshData.
        if (zallelia == null && savedInstanceState != null) {
            zallelia = new Gson().fromJson(savedInstanceState.getString("zallelia"), Zallelia.class);
            isLike = savedInstanceState.getBoolean("isLike");
        }
        disposables = new CompositeDisposable();
        // Gives RetrofitUtils the application context, which outlives this fragment, rather than
        // the activity.
        RetrofitUtils.setContext(getActivity().getApplicationContext());

        zalleliaDetailFragment = this;

        return mainView;
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        // The login button and onActivityResult share fbUtility's callback manager. Registering
        // here is what lets the results forwarded in onActivityResult reach the callback below,
        // whose three branches only log.
        fbUtility = FacebookUtility.getInstance();
        fbUtility.initializeFBFragment(ZalleliaDetailFragment.this);
        fbLoginButton = mainView.findViewById(R.id.zallelia_detail_fblogin);
        fbLoginButton.setFragment(this);
        fbLoginButton.setPermissions(Arrays.asList("email", "publish_actions"));

        fbLoginButton.registerCallback(fbUtility.getCallbackManager(), new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "RegisterCallBack Success");
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "RegisterCallBack Cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "RegisterCallBack Error");
            }
        });

        instaUtility = InstagramUtility.getInstance();
        peopleList = mainView.findViewById(R.id.peopleList);
        cancel = mainView.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        externalview = mainView.findViewById(R.id.externalview);
        externalview.setOnClickListener(this);

        commentIcon = mainView.findViewById(R.id.commentIcon);
        commentIcon.setOnClickListener(this);

        View view = mainView.findViewById(R.id.slideup);

        // The comment panel starts hidden at the bottom and slides relative to the root view.
        // commentIcon shows it and cancel hides it.
        slideup = new SlideUpBuilder(view)
                .withStartGravity(Gravity.BOTTOM)
                .withLoggingEnabled(true)
                .withStartState(SlideUp.State.HIDDEN)
                .withSlideFromOtherView(mainView.findViewById(R.id.root))
                .build();

        zalleliaList = mainView.findViewById(R.id.zalleliaList);
        // The adapter wraps zallelia_list directly. getTrending appends to that same list and then
        // notifies the adapter.
        zalleliaAdapter = new ZalleliaAdapter(this, zallelia_list, "Tech", R.drawable.ic_tech);
        zalleliaList.setAdapter(zalleliaAdapter);
        zalleliaList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        zalleliaAdapter.notifyDataSetChanged();

        // The request starts only after the adapter is attached to zallelia_list, so the response
        // always has an adapter to notify.
        getTrending();

        commentText = mainView.findViewById(R.id.commentText);
        commentCard = mainView.findViewById(R.id.commentCard);
        backIcon = mainView.findViewById(R.id.backIcon);
        delete = mainView.findViewById(R.id.delete);
        likeImage = mainView.findViewById(R.id.likeImage);
        likeImageDetail = mainView.findViewById(R.id.like_image_detail);
        zalleliaImage = mainView.findViewById(R.id.zalleliaImage);

        likeCount = mainView.findViewById(R.id.likeCount);
        description = mainView.findViewById(R.id.description);
        description.setOnClickListener(this);
        time = mainView.findViewById(R.id.time);
        commentList = mainView.findViewById(R.id.commentList);
        commentList.setFocusable(false);
        collectionContainer = mainView.findViewById(R.id.collections);
        commentBtn = mainView.findViewById(R.id.commentBtn);
        commentEditText = mainView.findViewById(R.id.commentEditText);
        userImage = mainView.findViewById(R.id.userImage);
        userName = mainView.findViewById(R.id.userName);
        shareMenu = mainView.findViewById(R.id.shareMenu);

        TextView more_like_username = mainView.findViewById(R.id.more_like_username);
        TextView trending = mainView.findViewById(R.id.trending);
        collection_text = mainView.findViewById(R.id.collection_text);
        collection_text.setTypeface(FontUtility.setMontserratBold(mContext));
        userName.setTypeface(FontUtility.setMontserratRegular(mContext));
        description.setTypeface(FontUtility.setMontserratLight(mContext));
        time.setTypeface(FontUtility.setMontserratLight(mContext));
        commentText.setTypeface(FontUtility.setMontserratBold(mContext));
        likeCount.setTypeface(FontUtility.setMontserratRegular(mContext));
        more_like_username.setTypeface(FontUtility.setMontserratBold(mContext));
        trending.setTypeface(FontUtility.setMontserratBold(mContext));

        // The detail call is used only to read the external URL of the first returned zallelia.
        Observable<ZalleliaFeedRes> observable = allApi.getZalleliaDetail(zallelia.getZalleliaID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(observable.subscribe(res -> {
            // The first flatlay's external URL controls the link icon. If the list is empty,
            // get(0) throws inside the consumer, and RxJava's lambda observer passes that to the
            // error consumer below, which only logs.
            if (res.getFlatlays().get(0) != null) {
                externalurl = res.getFlatlays().get(0).getExternalUrl();
                if (!externalurl.isEmpty()) {
                    externalview.setVisibility(View.VISIBLE);
                }
            }
        }, throwable -> {
            Log.e("Error!", "FeaturedAdapter 1" + throwable.getLocalizedMessage());
        }));


        // Tapping another user's name opens their profile with the id, name and picture from the
        // post. On the user's own post it opens the plain ProfileFragment. post_user_id is set in
        // setData.
        userName.setOnClickListener(v -> {
            if (!post_user_id.equals(UserPreference.getInstance().getUserID())) {
                ((HomeActivity) mContext).addFragment(new ProfileFragment(true, post_user_id, zallelia.getUsername(), zallelia.getProfilePic()));
            } else {
                ((HomeActivity) mContext).addFragment(new ProfileFragment());
            }
        });

        // The avatar tap makes the same own-or-other profile choice as the name tap.
        userImage.setOnClickListener(v -> {
            if (!post_user_id.equals(UserPreference.getInstance().getUserID())) {
                ((HomeActivity) mContext).addFragment(new ProfileFragment(true, post_user_id, zallelia.getUsername(), zallelia.getProfilePic()));
            } else {
                ((HomeActivity) mContext).addFragment(new ProfileFragment());
            }
        });

        // The watcher recolors the comment button as text comes and goes. The focus listener hides
        // the keyboard when the box loses focus.
        commentEditText.addTextChangedListener(new CommentTextWatcher());
        commentEditText.setOnFocusChangeListener(this);

        productsLayout = mainView.findViewById(R.id.productsLayout);
        productsLayout.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        scrollView = mainView.findViewById(R.id.scroll);

        // View.setOnScrollChangeListener exists only from API 23. On older devices scrolling never
        // collapses the comment box, and only the comment button does.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // commentEmpty is set here from the box's text, as validateUserInput would, without
                // posting it: only the comment button posts. Scrolling collapses the box only when
                // it is open and empty.
                commentEmpty = TextUtils.isEmpty(commentEditText.getText().toString().trim());
                if (commentBoxShown == 1 && commentEmpty) {
                    commentBoxShown = 0;
                    // The collapse slides the box 50 pixels right and fades it from opaque to
                    // clear over 350 ms, both together. The view is set to GONE only when the set
                    // ends, so it keeps its space until it has faded.
                    ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(commentEditText, "translationX", 0, 50f);
                    translationAnimator.setDuration(350).setInterpolator(new AccelerateDecelerateInterpolator());

                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(commentEditText, "alpha", 1f, 0f);
                    alphaAnimator.setDuration(350).setInterpolator(new AccelerateDecelerateInterpolator());

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(translationAnimator, alphaAnimator);
                    animatorSet.start();
                    // The listener is added after start(), but the end callback still fires,
                    // because the 350 ms set finishes on a later frame.
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            commentEditText.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }

            });
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to super first, then to the Facebook callback manager, so the login
        // button's flow can complete.
        Log.d(TAG, "onactivityresult: ");
        super.onActivityResult(requestCode, resultCode, data);
        fbUtility.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setClickListener() {
        // Wires the remaining clickable views to onClick. cancel, externalview, commentIcon and
        // description were wired in initUI.
        commentBtn.setOnClickListener(this);
        likeImage.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        delete.setOnClickListener(this);
        shareMenu.setOnClickListener(this);
    }

    /**
     * Deletes the current post. The body key is "zallelia_Id", which is what the delete endpoints
     * use here.
     */
    public void removePost() {
        // The map becomes a JSON body like {"zallelia_Id":"42"}, sent as application/json with
        // UTF-8.
        Map<String, String> params = new ArrayMap<>();
        params.put("zallelia_Id", post_id);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(params).toString());
        Observable<RetrofitResponse> observable = allApi.deleteZallelia(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(observable.subscribe(new Consumer<RetrofitResponse>() {
            @Override
            public void accept(RetrofitResponse res) throws Exception {
                // Success is judged only by this exact message text. Any other message leaves the
                // screen as it is, without a toast. On a match, LatestFragment is added, the
                // activity's static fragment stack is cleared, and DiscoverFragment is added.
                if (res.getMessage().equals("zallelia Successfully Deleted")) {
                    addFragment(new LatestFragment());
                    HomeActivity.mFragmentStack.clear();
                    ((HomeActivity) mContext).addFragment(new DiscoverFragment());
                }

            }
        }, throwable -> {
            Log.e("Error!", "ZalleliaDetailFragment 1" + throwable.getLocalizedMessage());
            AlertUtils.showToast(mContext, R.string.invalid_response);
        }));
    }

    @Override
    public void setData(Bundle savedInstanceState) {
        //Getting featured users from the server
        Observable<FeaturedTabApiRes> observable = allApi.getUserTrends(String.valueOf(1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(observable.subscribe(new Consumer<FeaturedTabApiRes>() {
            @Override
            public void accept(FeaturedTabApiRes res) throws Exception {
                List<User> users = res.getUsers();
                if (users != null) {
                    for (int i = 0; i < users.size(); i++) {
                        // Drops the current user from the featured list. For example, five users
                        // with one matching the stored user ID leave four cards. The adapter is
                        // attached only if at least one user remains.
                        if (!users.get(i).getUserID().equals(UserPreference.getInstance().getUserID())) {
                            user_list.add(users.get(i));
                        }
                    }
                    if (user_list.size()>0) {
                        // The tap callback looks up the user by adapter position in user_list, so
                        // that list must not change order while the adapter shows it.
                        FeaturedAdapter adapter = new FeaturedAdapter(mContext, user_list, true, true, position -> {
                            String userID = user_list.get(position).getUserID();
                            String username = user_list.get(position).getUsername();
                            String profilePic = user_list.get(position).getProfilePic();
                            ((HomeActivity) mContext).addFragment(new ProfileFragment(true, userID, username, profilePic));
                        });

                        peopleList.setAdapter(adapter);
                        peopleList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, throwable -> {
            Log.e("Error!", "ZalleliaDetailFragment 2" +throwable.getLocalizedMessage());

        }));

        //Comments
        post_id = zallelia.getZalleliaID();
        // post_id must be set before this call. postComment, likeZallelia and removeComment also
        // read it.
        getComments(post_id);
        // Only the post's owner sees the delete icon. For anyone else it is hidden here, once.
        post_user_id = zallelia.getUserID();
        if (!(post_user_id.equals(UserPreference.getInstance().getUserID()))) {
            delete.setVisibility(View.GONE);
        }
        post_image = zallelia.getZalleliaImage();
        post_desc = zallelia.getDescription();
        CommonUtility.setImage(mContext, zallelia.getProfilePic(), userImage, R.drawable.ic_empty);
        userName.setText(zallelia.getUsername());
        // The description is Java-unescaped before display. A stored backslash-n sequence becomes
        // a real line break, and a backslash-u sequence becomes its character. postComment applies
        // the reverse escaping to comments it sends.
        description.setText(StringEscapeUtils.unescapeJava(post_desc));

        // The collection section is shown only when the post has at least one collection tag. The
        // product request below uses only the first tag's products.
        if ((zallelia.getCollectionTags() != null) && (!(zallelia.getCollectionTags().size() == 0))) {
            collectionContainer.setVisibility(View.VISIBLE);
        }

        CommonUtility.setImage(mContext, post_image, zalleliaImage, R.drawable.ic_null);
        commentEditText.setOnFocusChangeListener(this);
        commentEditText.setTypeface(FontUtility.setMontserratRegular(mContext));
        // The like count is held as a string on the bean. onClick parses and rewrites it when the
        // user likes or unlikes.
        likeCount.setText(zallelia.getLikeCount());

        if (zallelia.getCollectionTags() != null && zallelia.getCollectionTags().size() > 0) {
            StringBuilder products = new StringBuilder();
            List<Product1> list = zallelia.getCollectionTags().get(0).getProducts();
            int count = list.size();
            // Joins product IDs with a quote-comma-quote separator and adds no outer quotes. For
            // example, IDs 11, 12 and 13 give 11","12","13, and a single ID 7 gives 7.
            for (int i = 0; i < count; i++) {
                if (i != count - 1) {
                    products.append(list.get(i).getProductID());
                    products.append("\",\"");
                } else {
                    products.append(list.get(i).getProductID());
                }
            }
            ProductInfoAPI productInfoAPI = new ProductInfoAPI(new ServiceCallback() {
                @Override
                public void handleOnSuccess(Object response) {
                    SearchRes searchRes = (SearchRes) response;
                    // Matches response products to tag products by index, not by ID. The i-th
                    // affiliate product supplies the name, first image source and price for the
                    // i-th tagged product, and the loop runs count times over the response list.
                    for (int i = 0; i < count; i++) {

                        list.get(i).setName(searchRes.getAffiliateProduct().get(i).getName());
                        list.get(i).setImage(searchRes.getAffiliateProduct().get(i).getImage().get(0).getSrc());
                        list.get(i).setPrice(searchRes.getAffiliateProduct().get(i).getPrice());
                    }

                    ProductAdapter productAdapter = new ProductAdapter(mContext, list, true);
                    productsLayout.setAdapter(productAdapter);
                    productAdapter.notifyDataSetChanged();
                }

                @Override
                public void handleOnFailure(ServiceException exception, Object request) {
                }
            });

            // A single product with a null ID appends the text "null". That case and the empty
            // case skip the request, so the products row stays without an adapter.
            if (!products.toString().equals("null") && !products.toString().equals("")) {
                productInfoAPI.getProductsInfo(products.toString());
                productInfoAPI.execute();
            }
        }

        // Not liked shows the selected likeImage with the unlike drawables, and liked shows the
        // unselected likeImage with the like drawables. onClick and likeZallelia keep the same
        // pairing later.
        if (!isLike) {
            likeImage.setSelected(true);
            likeImageDetail.setBackground(getResources().getDrawable(R.drawable.ic_unlike_ellipse));
            likeImageDetail.setImageDrawable(getResources().getDrawable(R.drawable.ic_unlike_selector));
        } else {
            likeImage.setSelected(false);
            likeImageDetail.setBackground(getResources().getDrawable(R.drawable.ic_like_ellipse));
            likeImageDetail.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_selector));
        }


    }

    /**
     * Fetches page 1 of trending posts. A null message in the body means data came back, and a
     * non-null message shows the "No post found!" toast instead.
     */
    private void getTrending() {
        //Getting trending flatlays from the server
        Observable<Response<ZalleliaFeedRes>> observable = allApi.getZalleliaTrends("1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(observable.subscribe(new Consumer<Response<ZalleliaFeedRes>>() {
            @Override
            public void accept(Response<ZalleliaFeedRes> res) throws Exception {
                ZalleliaFeedRes zalleliaFeedRes = res.body();
                if (zalleliaFeedRes.getMessage() == null) {
                    List<Zallelia> returned_list = zalleliaFeedRes.getFlatlays();
                    // Appends to the list the adapter already holds. showDataNotFound runs only
                    // when the list is still empty after the append.
                    zallelia_list.addAll(returned_list);
                    if (zallelia_list.size() == 0) {
                        showDataNotFound();
                    }
                    zalleliaAdapter.setData(zallelia_list);
                    zalleliaAdapter.notifyDataSetChanged();

                } else {
                    AlertUtils.showToast(mContext, "No post found!");
                }
            }
        }, throwable -> {
            Log.e("Error!", "ZalleliaDetailFragment 3" + throwable.getLocalizedMessage());
        }));
    }

    /**
     * Runs the request only for a non-null post_id. The clearing after the if block runs in both
     * cases and runs before the response arrives, so the list always empties first and fills again
     * later.
     */
    private void getComments(String post_id) {
        if (post_id != null) {
            Observable<ZalleliaRes> observable = allApi.getZalleliaComments(post_id, String.valueOf(page))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            disposables.add(observable.subscribe(new Consumer<ZalleliaRes>() {
                @Override
                public void accept(ZalleliaRes res) throws Exception {
                    // Re-enables the comment button that postComment disabled. This runs for every
                    // response, including the first load.
                    commentBtn.setEnabled(true);
                    comment_list.clear();
                    if (res != null) {
                        comment_list.addAll(res.getComments());
                        commentList.removeAllViews();
                        if(comment_list.size()>0) {
                            // The header shows the count, for example "3 Comments" for three
                            // entries. The CommentUI view holding all comments is inserted at
                            // index 0 after the old views are removed. An empty response shows "No
                            // comments yet".
                            commentText.setText(comment_list.size() + " Comments");
                            commentList.addView(new CommentUI(mContext, comment_list, zalleliaDetailFragment, position -> {
                                ((HomeActivity) mContext).addFragment(new ProfileFragment(true,
                                        comment_list.get(position).getUserID(),
                                        comment_list.get(position).getUsername(),
                                        comment_list.get(position).getProfilePic()));
                            }).getView(), 0);
                        }else {
                            commentText.setText("No comments yet");

                        }

                    }

                }
            }, throwable -> {
                Log.e("Error!", "ZalleliaDetailFragment 4" +throwable.getLocalizedMessage());
                AlertUtils.showToast(mContext, R.string.invalid_response);
            }));

        }
        // Until the reload arrives the list is empty, and so is the view that reads it.
        comment_list.clear();
        commentList.removeAllViews();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus hides the keyboard through HomeActivity. This relies on mContext being that
        // activity.
        if (!hasFocus) {
            ((HomeActivity) mContext).hideKeyboard(v);
        }
    }

    /**
     * Builds a Facebook link share. The quote is the description followed by a post link line, and
     * the content URL is the post image. ShareDialog.show opens it from the activity.
     */
    private void shareOnFacebook(){
        Toast.makeText(mContext, "Connecting...", Toast.LENGTH_SHORT).show();
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setQuote(zallelia.getDescription()+"\nCheckout this post on ZALLELIA https://app.example/creator/posts/" + zallelia.getZalleliaID())
                .setContentUrl(Uri.parse(zallelia.getZalleliaImage()))
                .build();
        ShareDialog.show(mContext, content);
    }

    /**
     * Hands the post image URL to InstagramUtility, which does the posting.
     */
    private void shareOnInstagram(){
        Toast.makeText(mContext, "Connecting...", Toast.LENGTH_SHORT).show();
        instaUtility.postImageInstagram(mainView.getContext(), post_image);
    }

    private void shareOnCopyLink(){

    }

    private void shareOnPinterest(){

    }

    private void shareOnYoutube(){

    }

    private void shareOnSnapchat(){

    }

    /**
     * Opens the system chooser with a plain-text message holding the post link. onItemClick uses
     * it for the copy_link item.
     */
    private void genShare(){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Checkout this post on ZALLELIA https://app.example/creator/posts/" + zallelia.getZalleliaID());
        startActivity(Intent.createChooser(sharingIntent, "Share Post"));
    }

    /**
     * Handles every click registered in initUI and setClickListener, switching on the view ID.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIcon:
                mContext.onBackPressed();
                break;

            case R.id.shareMenu:
                String title= getResources().getString(R.string.share_media_title);
                String[] items = getResources().getStringArray(R.array.social_media);

                // Opens the share sheet with the title, the social_media string array and this
                // fragment as listener. The chosen item comes back through onItemClick.
                ShareBottomSheetFragment shareBottomSheetFragment = ShareBottomSheetFragment.newInstance(title, zallelia, items, ZalleliaDetailFragment.this);
                shareBottomSheetFragment.show(mContext.getSupportFragmentManager(), "ShareBottomSheetFragment");

            case R.id.cancel:
                slideup.hide();
                break;

            case R.id.commentBtn:
                // Hides the keyboard, then validateUserInput either posts the text or marks the
                // box empty. The branches below read commentEmpty as validateUserInput just set
                // it.
                CommonUtility.hideSoftKeyboard(mContext);
                validateUserInput();
                System.out.println(commentBoxShown);
                System.out.println(commentEmpty);
                // The first tap on an empty box reveals it and the next tap hides it. With text
                // typed, validateUserInput posts it and commentEmpty is false, so no animation runs.
                if (commentBoxShown == 0 && commentEmpty) {
                    commentBoxShown = 1;
                    // The box is made visible before the animation starts, so the slide from 50
                    // pixels to 0 and the fade from clear to opaque are both seen.
                    commentEditText.setVisibility(View.VISIBLE);

                    ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(commentEditText, "translationX", 50f, 0);
                    translationAnimator.setDuration(350).setInterpolator(new AccelerateDecelerateInterpolator());

                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(commentEditText, "alpha", 0f, 1f);
                    alphaAnimator.setDuration(350).setInterpolator(new AccelerateDecelerateInterpolator());

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(translationAnimator, alphaAnimator);
                    animatorSet.start();
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            commentEditText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                } else if (commentBoxShown == 1 && commentEmpty) {
                    commentBoxShown = 0;
                    ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(commentEditText, "translationX", 0, 50f);
                    translationAnimator.setDuration(350).setInterpolator(new AccelerateDecelerateInterpolator());

                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(commentEditText, "alpha", 1f, 0f);
                    alphaAnimator.setDuration(350).setInterpolator(new AccelerateDecelerateInterpolator());

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(translationAnimator, alphaAnimator);
                    animatorSet.start();
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            commentEditText.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }

                break;

            case R.id.commentIcon:
                slideup.show();
                break;

            case R.id.likeImage:
                // The button stays disabled until likeZallelia's request succeeds or fails, so a
                // second tap cannot start an overlapping request.
                likeImage.setEnabled(false);
                if (!isLike) {
                    zallelia.setisLiked("1");
                    likeImage.setSelected(false);
                    likeImage.likeAnimation();
                    isLike = true;

                    // Updates the count before the server answers. For example, "12" becomes "13"
                    // on like and "12" on unlike, and an unlike at "0" stays "0" because of the
                    // clamp.
                    zallelia.setLikeCount((Integer.parseInt(zallelia.getLikeCount()) + 1) + "");
                    likeCount.setText(zallelia.getLikeCount());
                } else {
                    likeImage.setSelected(true);
                    zallelia.setisLiked("0");
                    isLike = false;
                    zallelia.setLikeCount((Integer.parseInt(zallelia.getLikeCount()) - 1) >= 0 ? (Integer.parseInt(zallelia.getLikeCount()) - 1) + "" : 0 + "");
                    likeCount.setText(zallelia.getLikeCount());
                }
                // likeZallelia picks the endpoint from isLike, so isLike must already be flipped,
                // as it is above.
                likeZallelia();
                break;

            case R.id.delete:
                // Opens the post dialog for this post.
                PostDialogFragment zalleliaDialogFragment = new PostDialogFragment(zallelia);
                zalleliaDialogFragment.show(mContext.getSupportFragmentManager(), "PostDialog");
                break;

            case R.id.externalview:
                // Opens the external URL from the detail call with any app that handles
                // ACTION_VIEW. The icon is shown only when that URL is non-empty.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(externalurl));
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * Sends a like when isLike is true and removes the like otherwise. On success the detail icon
     * changes to match. On error only the button is re-enabled, and the count and isLike set in
     * onClick are kept.
     */
    private void likeZallelia() {
        if (isLike) {
            Log.d(TAG, "isLike" + post_id);
            Map<String, String> params = new ArrayMap<>();
            // The like endpoint takes "zalleliaId", while unlike takes "zallelia_Id".
            params.put("zalleliaId", post_id);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(params).toString());
            Observable<ZalleliaRes> observable = allApi.likeZallelia(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            disposables.add(observable.subscribe(new Consumer<ZalleliaRes>() {
                @Override
                public void accept(ZalleliaRes res) throws Exception {
                    likeImage.setEnabled(true);
                    likeImageDetail.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_selector));
                    likeImageDetail.setBackground(getResources().getDrawable(R.drawable.ic_like_ellipse));
                }
            }, throwable -> {
                Log.e("Error!", "ZalleliaDetailFragment 5.1"+ throwable.getLocalizedMessage());
                likeImage.setEnabled(true);
            }));

        } else {
            Log.d(TAG, "!isLike" + post_id);
            Map<String, String> params = new ArrayMap<>();
            params.put("zallelia_Id", post_id);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(params).toString());
            Observable<ZalleliaRes> observable = allApi.deleteZalleliaLike(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            disposables.add(observable.subscribe(new Consumer<ZalleliaRes>() {
                @Override
                public void accept(ZalleliaRes res) throws Exception {
                    likeImage.setEnabled(true);
                    likeImageDetail.setImageDrawable(getResources().getDrawable(R.drawable.ic_unlike_selector));
                    likeImageDetail.setBackground(getResources().getDrawable(R.drawable.ic_unlike_ellipse));
                }
            }, throwable -> {
                Log.e("Error!","ZalleliaDetailFragment 5.2"+ throwable.getLocalizedMessage());
                likeImage.setEnabled(true);
            }));

        }
    }

    /**
     * Posts trimmed non-empty text when the post is loaded. Empty input only focuses the box and
     * sets commentEmpty.
     */
    private void validateUserInput() {
        // Trims before checking, so "  hi  " posts as "hi" and a box holding only spaces counts as
        // empty.
        String text = commentEditText.getText().toString().trim();
        commentValid = 0;
        if (!TextUtils.isEmpty(text)) {
            commentValid = 1;
            commentEmpty = false;
        } else {
            commentValid = 0;
            commentEditText.requestFocus();
            commentEmpty = true;
        }
        // commentValid is set and read within this method. Text is posted only when the post bean
        // is present, and otherwise a wait toast appears.
        if (commentValid == 1) {
            if (zallelia != null) {
                postComment(text);
            } else {
                AlertUtils.showToast(mContext, "Data loading, please wait");
            }
        }
    }

    private void postComment(String text) {
        // Disabled until the comment list reloads in getComments, or the post fails.
        commentBtn.setEnabled(false);
        Map<String, String> params = new ArrayMap<>();
        params.put("zalleliaId", post_id);
        // The comment is Java-escaped before sending, so a typed line break goes out as a
        // backslash followed by n. setData's description display unescapes text in the same
        // format.
        params.put("comment", StringEscapeUtils.escapeJava(text));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(params).toString());
        Observable<CommentRes> observable = allApi.addZalleliaComment(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(observable.subscribe(new Consumer<CommentRes>() {
            @Override
            public void accept(CommentRes res) throws Exception {
                // On success the box is emptied and the comments reload. That reload re-enables
                // the button.
                commentEditText.setText("");
                getComments(post_id);

            }
        }, throwable -> {
            Log.e("Error!","ZalleliaDetailFragment 6"+ throwable.getLocalizedMessage());
            // The text stays in the box, and the button takes a new tap.
            commentBtn.setEnabled(true);
            AlertUtils.showToast(mContext, R.string.invalid_response);
        }));
    }

    /**
     * Deletes the comment with the given ID, sent as {"commentId": id}, then reloads the list for
     * post_id. Errors are only logged.
     */
    public void removeComment(String comment_id) {
        Map<String, String> params = new ArrayMap<>();
        params.put("commentId", comment_id);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(params).toString());
        Observable<RetrofitResponse> observable = allApi.deleteZalleliaComment(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(observable.subscribe(new Consumer<RetrofitResponse>() {
            @Override
            public void accept(RetrofitResponse res) throws Exception {
                getComments(post_id);

            }
        }, throwable -> {
            Log.e("Error!","ZalleliaDetailFragment 7"+ throwable.getLocalizedMessage());
        }));
    }

    /**
     * Shows the delete-comment dialog with this fragment and the comment ID, over a transparent
     * window background. The dismiss listener does nothing.
     */
    public void showRemovePopup(String comment_id) {
        DeleteCommentDialog dialog = new DeleteCommentDialog(mContext, zalleliaDetailFragment, comment_id);
        dialog.getWindow().setBackgroundDrawableResource(R.color.real_transparent);
        dialog.show();
        dialog.setOnDismissListener(dialog1 -> {

        });
    }

    /**
     * Writes the bitmap as a PNG under the app's external Pictures directory, named with the
     * current milliseconds so each call makes a new file. PNG is lossless, so the quality value 90
     * has no effect. Returns null when writing throws an IOException.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Log.d("INSTA", "getLocalBitmapUri:");
        Uri bmpUri = null;
        try {
            File file =  new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;

    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        int position;
        int networkId;

        public DownloadImageTask(int position, int networkId) {
            this.position = position;
            this.networkId = networkId;
        }

        /**
         * Runs on AsyncTask's background thread, so the blocking network read stays off the main
         * thread. Any exception is logged, and null is returned.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            String imageURL = post_image;
            System.out.println(imageURL);
            Bitmap bimg = null;
            try {
                bimg = BitmapFactory.decodeStream(new URL(imageURL).openStream());
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bimg;
        }

    }

    private class CommentTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Checks the raw length, not the trimmed text. A box holding only spaces turns the button
         * teal, but validateUserInput still treats it as empty.
         */
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (commentEditText.getText().toString().length() > 0) {
                commentBtn.setTextColor(Color.argb(255, 98, 228, 204));
            } else {
                commentBtn.setTextColor(getResources().getColor(R.color.fontGrayColor));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    private boolean isPackageInstalled(String packagename, Context context) {
        if(context==null || packagename==null)return true;
        // Uses PackageManager.getPackageInfo as a presence test: it returns normally when the
        // package is installed and throws NameNotFoundException when it is not.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Maps the share sheet's item strings to share actions, and any other item does nothing. The
     * share methods read the field zallelia, not this argument.
     */
    @Override
    public void onItemClick(String item, Zallelia zallelia) {
        switch (item) {
            case "facebook":
                shareOnFacebook();
                break;
            case "instagram":
                shareOnInstagram();
                break;
            case "copy_link":
                genShare();
                break;
        }
    }

    @Override
    public void refreshData(Bundle onSaveInstanceState) {
        // Saves the post as Gson JSON, together with the like state, under the keys that
        // onCreateView reads back. Renaming a key here requires the same change there.
        onSaveInstanceState.putString("zallelia", new Gson().toJson(zallelia));
        onSaveInstanceState.putBoolean("isLike", isLike);
    }

    @Override
    public void onDestroy() {
        // Clearing disposes every pending request, so no consumer touches views or mContext after
        // destruction. Unlike dispose(), clear() leaves the container usable.
        disposables.clear();
        super.onDestroy();
    }
}
