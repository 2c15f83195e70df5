/*
 * Hosts the discover screen: a horizontal category strip, a paged post feed split into a short top
 * list and a main list, a row of suggested users, and a side drawer with profile, settings links
 * and logout. onCreateView inflates the layout and creates the disposable container. initUI binds
 * views, adapters and the paging scroll listener, then requests categories. setData builds the
 * drawer and starts the first feed page, the trending-users request and the profile refresh. The
 * scroll listener, category taps and feed callbacks share page, loading, feedCall and the two post
 * lists, and loading decides whether another page may be requested.
 */
package com.zallelia.fragment;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.adapter.CategorySearchListAdapter;
import com.zallelia.adapter.FeaturedAdapter;
import com.zallelia.adapter.ZalleliaAdapter;
import com.zallelia.utility.BaseActivityWithVideo;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.zallelia.utility.facebook.FacebookUtility;
import com.zallelia.utility.instagram.InstagramUtility;
import com.soldalix.bean.Zallelia;
import com.soldalix.bean.User;
import com.soldalix.bean.UserInformation;
import com.soldalix.db.UserPreference;
import com.soldalix.model.Category;
import com.soldalix.service.res.FeaturedTabApiRes;
import com.soldalix.service.res.ZalleliaFeedRes;
import com.soldalix.service.res.MyProfileRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.RetrofitResponse;
import com.soldalix.utils.AlertUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.mancj.slideup.SlideUp;
import com.mancj.slideup.SlideUpBuilder;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.thefinestartist.finestwebview.FinestWebView;
import com.thefinestartist.finestwebview.listeners.WebViewListener;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as listener for four sources: view clicks from the drawer and banner, category taps from
 * the strip (onItemClick with a position), share taps from both feed adapters, and the share
 * target picked in the bottom sheet (onItemClick with a name and a post).
 */
public class DiscoverFragment extends BaseFragment implements View.OnClickListener, CategorySearchListAdapter.ClickListener, ZalleliaAdapter.ShareClickListener, ShareBottomSheetFragment.ItemClickListener {

    public static final String TAG = "FragmentInsSec";
    public static int last;

    private View mainView;
    private RecyclerView searchRecyclerView;
    private CategorySearchListAdapter categorySearchAdapter;
    private RecyclerView zalleliaInitialRecyclerView;
    private RecyclerView zalleliaRecyclerView;
    private ZalleliaAdapter initialZalleliaAdapter;
    private ZalleliaAdapter zalleliaAdapter;
    /**
     * Both are created when the fragment object is constructed, which happens before onCreateView
     * passes a context to RetrofitUtils. Every call in this class goes through this one API
     * instance.
     */
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    private NestedScrollView drawer;
    /**
     * Lottie button whose animation progress openMenu and closeMenu drive between 0 and 1 to
     * reflect the drawer state.
     */
    LottieAnimationView drawerBtn;

    InstagramUtility instaUtility;
    private RelativeLayout root;
    private SlideUp slideUp;
    private NestedScrollView nested;
    /**
     * Set true by openMenu and false by closeMenu, so onSlide runs the closing animation only once
     * per slide rather than on every slide step.
     */
    boolean opened = false;
    private FacebookUtility fbUtility;
    private LoginButton fbLoginButton;
    private RelativeLayout search;
    private CircleImageView profile_pic;
    private TextView logout;
    private RecyclerView peopleList;
    /**
     * Trending users minus the signed-in user, in server order; the FeaturedAdapter tap handler
     * indexes into this list by adapter position, so the two must stay in step.
     */
    private List<User> interestList = new ArrayList<>();
    /**
     * Starts true so the scroll listener cannot request a second page before the first answer
     * arrives. A successful feed response sets it false. An empty page, an unsuccessful response
     * or a failure sets it true again, and scroll-driven paging then stays stopped until a
     * category tap sends a new request.
     */
    private boolean loading = true;
    /**
     * One-based feed page. The scroll listener increments it, a category tap resets it to 1, and
     * page 1 is the only page whose posts are split between the two lists.
     */
    private int page = 1;
    // The latest feed request; an answer to any earlier one is dropped.
    private Call<ZalleliaFeedRes> feedCall;
    /**
     * Created in onCreateView; collects the Rx subscriptions started in setData, checkTopics and
     * followTheCategory.
     */
    private CompositeDisposable disposables;

    /**
     * Replaced wholesale by the server list when categories arrive, with a synthetic "All" entry
     * inserted at index 0; the strip adapter and onItemClick both read this same list.
     */
    private List<Category> categories = new ArrayList<Category>();
    /**
     * Backing list of the top feed adapter, holding at most the first two posts of page 1; it is
     * changed in place so the adapter keeps seeing the same list object.
     */
    private ArrayList<Zallelia> initialFlatlays = new ArrayList<Zallelia>();
    /**
     * Backing list of the main feed adapter: the rest of page 1 followed by every later page, in
     * arrival order.
     */
    private ArrayList<Zallelia> flatlays = new ArrayList<Zallelia>();
    /**
     * The last tapped category; null until the first tap, in which case the feed is requested with
     * a single-space category name.
     */
    private Category currentTag;

    private RelativeLayout mLayoutFollowingTag;
    private TextView mCategoryToFollow, mActionFollowing;
    private ImageView mActionCloseFollowing;
    private LinearLayoutManager initialZalleliaLinearLayoutManager = new LinearLayoutManager(mContext);
    private LinearLayoutManager zalleliaLinearLayoutManager = new LinearLayoutManager(mContext);
    /**
     * Interest ids of the signed-in user, as last loaded by checkTopics; followTheCategory appends
     * to this list and sends it whole.
     */
    private ArrayList user_interests = new ArrayList();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The disposable container must exist before setData subscribes to its requests, which is
        // why it is created here alongside the inflation.
        mainView = inflater.inflate(R.layout.fragment_discover, container, false);
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());
        return mainView;
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        // The Facebook login button is tied to this fragment and to the shared callback manager of
        // FacebookUtility; its three callbacks only write a debug log.
        fbUtility = FacebookUtility.getInstance();
        fbUtility.initializeFBFragment(DiscoverFragment.this);
        fbLoginButton = mainView.findViewById(R.id.zallelia_detail_fblogin);
        fbLoginButton.setFragment(this);
        fbLoginButton.setPermissions(Arrays.asList(new String[]{"email", "publish_actions"}));
        fbLoginButton.registerCallback(fbUtility.getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("FragmentInsSec", "RegisterCallBack Success");
            }

            @Override
            public void onCancel() {
                Log.d("FragmentInsSec", "RegisterCallBack Cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("FragmentInsSec", "RegisterCallBack Error");
            }
        });
        instaUtility = InstagramUtility.getInstance();
        drawer = mainView.findViewById(R.id.drawer);
        root = mainView.findViewById(R.id.root);
        drawerBtn = mainView.findViewById(R.id.drawerBtn);
        logout = mainView.findViewById(R.id.logout);
        logout.setTypeface(FontUtility.setMontserratRegular(mContext));
        TextView fullname = mainView.findViewById(R.id.fullname);
        TextView message = mainView.findViewById(R.id.message);
        TextView achi = mainView.findViewById(R.id.achi);
        TextView payment = mainView.findViewById(R.id.payment);
        TextView address = mainView.findViewById(R.id.address);
        TextView friends = mainView.findViewById(R.id.friends);
        searchRecyclerView = mainView.findViewById(R.id.searchRecyclerView);
        mLayoutFollowingTag = mainView.findViewById(R.id.layout_following_tag);
        // The follow banner starts hidden; only checkTopics or a tap on the close icon changes its
        // visibility after this.
        mLayoutFollowingTag.setVisibility(View.GONE);
        mCategoryToFollow = mainView.findViewById(R.id.category_to_follow);
        mCategoryToFollow.setTypeface(FontUtility.setMontserratRegular(mContext));
        mActionFollowing = mainView.findViewById(R.id.action_following);
        mActionFollowing.setTypeface(FontUtility.setMontserratBold(mContext));
        mActionFollowing.setOnClickListener(this);
        mActionCloseFollowing = mainView.findViewById(R.id.close_following);
        mActionCloseFollowing.setOnClickListener(this);
        TextView faq = mainView.findViewById(R.id.faq);
        faq.setOnClickListener(this);
        TextView tnc = mainView.findViewById(R.id.tnc);
        tnc.setOnClickListener(this);
        TextView privacy = mainView.findViewById(R.id.privacy);
        privacy.setOnClickListener(this);
        TextView rate = mainView.findViewById(R.id.rate);
        rate.setOnClickListener(this);
        TextView feedback = mainView.findViewById(R.id.feedback);
        feedback.setOnClickListener(this);
        zalleliaInitialRecyclerView = mainView.findViewById(R.id.zalleliaListInitialRecyclerView);
        zalleliaInitialRecyclerView.setLayoutManager(initialZalleliaLinearLayoutManager);
        // Both feed adapters get this fragment as host and share listener, the same category label
        // and icon, and their own backing list.
        initialZalleliaAdapter = new ZalleliaAdapter(DiscoverFragment.this, initialFlatlays, "Tech", R.drawable.ic_tech);
        zalleliaInitialRecyclerView.setAdapter(initialZalleliaAdapter);
        initialZalleliaAdapter.setOnShareClickListener(this);
        zalleliaRecyclerView = mainView.findViewById(R.id.zalleliaList);
        zalleliaRecyclerView.setLayoutManager(zalleliaLinearLayoutManager);
        zalleliaAdapter = new ZalleliaAdapter(DiscoverFragment.this, flatlays, "Tech", R.drawable.ic_tech);
        zalleliaRecyclerView.setAdapter(zalleliaAdapter);
        zalleliaAdapter.setOnShareClickListener(this);
        TextView forYou = mainView.findViewById(R.id.for_you);

        profile_pic = mainView.findViewById(R.id.profile_pic);
        peopleList = mainView.findViewById(R.id.peopleList);
        search = mainView.findViewById(R.id.search);
        TextView credit = mainView.findViewById(R.id.credit);
        TextView credit1 = mainView.findViewById(R.id.credit1);
        TextView whoToFollow = mainView.findViewById(R.id.who_to_follow);
        fullname.setTypeface(FontUtility.setMontserratBold(mContext));
        message.setTypeface(FontUtility.setMontserratRegular(mContext));
        achi.setTypeface(FontUtility.setMontserratRegular(mContext));
        payment.setTypeface(FontUtility.setMontserratRegular(mContext));
        address.setTypeface(FontUtility.setMontserratRegular(mContext));
        friends.setTypeface(FontUtility.setMontserratRegular(mContext));
        faq.setTypeface(FontUtility.setMontserratLight(mContext));
        tnc.setTypeface(FontUtility.setMontserratLight(mContext));
        privacy.setTypeface(FontUtility.setMontserratLight(mContext));
        rate.setTypeface(FontUtility.setMontserratLight(mContext));
        feedback.setTypeface(FontUtility.setMontserratLight(mContext));
        fullname.setOnClickListener(this);
        message.setOnClickListener(this);
        achi.setOnClickListener(this);
        payment.setOnClickListener(this);
        address.setOnClickListener(this);
        friends.setOnClickListener(this);
        faq.setOnClickListener(this);
        tnc.setOnClickListener(this);
        privacy.setOnClickListener(this);
        rate.setOnClickListener(this);
        feedback.setOnClickListener(this);
        credit1.setTypeface(FontUtility.setMontserratRegular(mContext));
        credit.setTypeface(FontUtility.setMontserratRegular(mContext));
        whoToFollow.setTypeface(FontUtility.setMontserratBold(mContext));
        forYou.setTypeface(FontUtility.setMontserratBold(mContext));
        // The first name is used only when it is non-null, not the literal text "null" and not
        // empty; the last name is then added on a second line under the same three checks. For
        // example first "Ana" and last "null" shows "Ana", while an empty first name shows the
        // username instead.
        if ((UserPreference.getInstance().getFirstName() != null) && (!UserPreference.getInstance().getFirstName().equals("null")) && (!UserPreference.getInstance().getFirstName().equals(""))) {
            fullname.setText(UserPreference.getInstance().getFirstName());
            if ((UserPreference.getInstance().getLastName() != null) && (!UserPreference.getInstance().getLastName().equals("null")) && (!UserPreference.getInstance().getLastName().equals(""))) {
                fullname.append("\n" + UserPreference.getInstance().getLastName());
            }
        } else {
            fullname.setText(UserPreference.getInstance().getUserName());
        }
        // With nested scrolling off, both lists scroll as part of the outer NestedScrollView,
        // whose scroll position is what the paging listener below measures.
        zalleliaRecyclerView.setNestedScrollingEnabled(false);
        zalleliaInitialRecyclerView.setNestedScrollingEnabled(false);
        nested = mainView.findViewById(R.id.nested);
        // Load the next page once the scroll reaches close to the bottom
        nested.getViewTreeObserver()
                .addOnScrollChangedListener(() -> {
                    // diff is the distance from the bottom of the last child to the bottom of the
                    // visible area. Example: child bottom 3000, viewport height 1800, scrollY 1150
                    // gives 3000 − 2950 = 50, under 100, so the next page is requested. The
                    // listener fires on every scroll change, but getZalleliaList sets loading to
                    // true at once, so only one request is sent per page.
                    View view = nested.getChildAt(nested.getChildCount() - 1);
                    int diff = (view.getBottom() - (nested.getHeight() + nested
                            .getScrollY()));
                    if (!loading && diff < 100) {
                        page = page + 1;
                        getZalleliaList();
                    }
                });

        setupSearchRecyclerView();


    }

    /**
     * The strip scrolls horizontally; its adapter is attached only later, when the categories
     * answer arrives.
     */
    private void setupSearchRecyclerView() {

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

        searchRecyclerView.setLayoutManager(layoutManager);
        getCategories();
    }

    /**
     * On a successful answer the server list replaces categories, the "All" entry is put first,
     * and a new adapter is built; an unsuccessful answer or a failure leaves the strip without an
     * adapter.
     */
    private void getCategories() {
        allApi.getCategories().enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                if (response.isSuccessful()) {
                    categories = response.body();
                    // The "All" entry has an empty id and is created selected; being at position
                    // 0, onItemClick treats it as having no banner to show.
                    categories.add(0, new Category("", "All", true));
                    setSearchListAdapter();
                }
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {

            }
        });

    }

    private void setSearchListAdapter() {
        categorySearchAdapter = new CategorySearchListAdapter(mContext, categories, this);
        searchRecyclerView.setAdapter(categorySearchAdapter);
    }

    /**
     * Tap on a category chip. Only entries whose id matches the tapped one are marked selected, so
     * with ids [all, a, b] tapping position 2 leaves just b highlighted. Both feed lists are then
     * emptied and the first page of the new category is requested.
     */
    @Override
    public void onItemClick(int position) {
        currentTag = categories.get(position);
        for (Category category : categories) {
            if (category.getId() == currentTag.getId()) {
                category.setSelected(true);
            } else {
                category.setSelected(false);
            }
        }
        categorySearchAdapter.notifyDataSetChanged();
        // Paging restarts at 1 and both lists are emptied before the fetch, so the response takes
        // the first-page path; a late answer for the previous category is dropped in
        // getZalleliaList, so its posts don't mix in.
        page = 1;
        initialFlatlays.clear();
        flatlays.clear();
        initialZalleliaAdapter.notifyDataSetChanged();
        zalleliaAdapter.notifyDataSetChanged();
        // The banner text is set and the interest check run only for real categories; tapping
        // "All" leaves the banner as it was.
        if (position > 0) {
            String categoryName = currentTag.getName();
            mCategoryToFollow.setText("Interested in #" + categoryName);
            checkTopics();
        }
        getZalleliaList();
    }

    /**
     * Wires the drawer toggle, logout, profile picture and search box to onClick; the other
     * clickable views are wired in initUI.
     */
    @Override
    public void setClickListener() {
        drawerBtn.setOnClickListener(this);
        logout.setOnClickListener(this);
        profile_pic.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    /**
     * Plays the button animation forward over 500 ms and marks the drawer as not opened.
     */
    private void closeMenu() {
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(drawerBtn, "progress", 0, 1);
        mAnimator.setDuration(500);
        mAnimator.start();
        opened = false;
    }

    /**
     * Plays the button animation backward over 500 ms and marks the drawer as opened; it runs when
     * the drawer becomes GONE.
     */
    private void openMenu() {
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(drawerBtn, "progress", 1, 0);
        mAnimator.setDuration(500);
        mAnimator.start();
        opened = true;
    }


    @Override
    public void refreshData(Bundle savedInstanceState) {

    }

    /**
     * Builds the side drawer, starting hidden, sliding in from the start edge and draggable from
     * the root layout. It then starts three independent requests: the first feed page, page "1" of
     * trending users, and the signed-in profile. Their results arrive in any order, on the main
     * thread for the two Rx ones.
     */
    @Override
    public void setData(Bundle savedInstanceState) {
        slideUp = new SlideUpBuilder(drawer)
                .withStartGravity(Gravity.START)
                .withLoggingEnabled(true)
                .withStartState(SlideUp.State.HIDDEN)
                .withSlideFromOtherView(root)
                .withListeners(new SlideUp.Listener.Events() {
                    @Override
                    public void onSlide(float percent) {
                        // Fires while the drawer slides short of fully shown; the opened check
                        // keeps closeMenu from running on every step.
                        if (percent < 100f) {
                            if (opened) {
                                closeMenu();
                            }
                        }
                    }

                    @Override
                    public void onVisibilityChanged(int visibility) {
                        if (visibility == View.GONE) {
                            openMenu();
                        }
                    }
                }).build();
        // At this point currentTag is null and page is 1, so this requests the uncategorised first
        // page and takes the split path in getZalleliaList.
        getZalleliaList();
        Observable<FeaturedTabApiRes> observable = allApi.getUserTrends(String.valueOf(1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable.subscribe(new Consumer<FeaturedTabApiRes>() {
            @Override
            public void accept(FeaturedTabApiRes res) throws Exception {


                // Users are appended to interestList without clearing it first, and any user whose
                // id equals the stored user id is left out.
                List<User> temp = res.getUsers();
                if (temp != null) {
                    for (int i = 0; i < temp.size(); i++) {
                        if (!temp.get(i).getUserID().equals(UserPreference.getInstance().getUserID())) {
                            interestList.add(temp.get(i));
                        }
                    }
                    if (interestList.size() > 0) {
                        // A tap opens the profile of that user through the host HomeActivity,
                        // using id, username and picture taken from interestList at the tapped
                        // position.
                        FeaturedAdapter featuredAdapter = new FeaturedAdapter(mContext, interestList, true, true, new FeaturedAdapter.ListAdapterListener() {
                            @Override
                            public void onTapView(int position) {
                                String userID = interestList.get(position).getUserID();
                                String username = interestList.get(position).getUsername();
                                String profile_pic = interestList.get(position).getProfilePic();
                                ((HomeActivity) mContext).addFragment(new ProfileFragment(true, userID, username, profile_pic));
                            }
                        });
                        peopleList.setAdapter(featuredAdapter);
                        peopleList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                        featuredAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, e -> Log.e("Error!", "DiscoverFragment 1" + e.getLocalizedMessage())));
        // A stored picture containing "http" is used as it is; otherwise it is treated as a
        // relative path and prefixed with the fixed server base before loading, with ic_empty as
        // the placeholder.
        if (!UserPreference.getInstance().getProfilePic().equals("")) {
            CommonUtility.setImage(mContext,UserPreference.getInstance().getProfilePic().contains("http")?  UserPreference.getInstance().getProfilePic() :"http://203.0.113.10:2018/" + UserPreference.getInstance().getProfilePic(), profile_pic, R.drawable.ic_empty);
        }
        Observable<MyProfileRes> observable1 = allApi.getUserProfile(UserPreference.getInstance().getUserID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable1.subscribe(new Consumer<MyProfileRes>() {
            @Override
            public void accept(MyProfileRes res) throws Exception {
                // The profile answer refreshes the stored first name, last name and birthday and
                // reloads the picture. The stored picture is overwritten only when the new value
                // is non-empty and not "null", and it is always stored in absolute form.
                UserInformation userInfo = res.getUserInformation();
                if (userInfo != null) {
                    UserPreference.getInstance().setFirstName(userInfo.getFirstname());
                    UserPreference.getInstance().setLastName(userInfo.getLastname());
                    UserPreference.getInstance().setBirthday(res.getUserInformation().getBirthday());
                    CommonUtility.setImage(mContext,userInfo.getProfile_pic().contains("http")?userInfo.getProfile_pic():"http://203.0.113.10:2018/" + userInfo.getProfile_pic(), profile_pic, R.drawable.ic_empty);
                    if ((userInfo.getProfile_pic() != null) && (!userInfo.getProfile_pic().equals("")) && (!userInfo.getProfile_pic().equals("null"))) {
                        UserPreference.getInstance().setProfilePic(userInfo.getProfile_pic().contains("http") ? userInfo.getProfile_pic() :"http://203.0.113.10:2018/"  + userInfo.getProfile_pic());
                    }
                }
            }
        }, e -> Log.e("Error!", "DiscoverFragment 2" + e.getLocalizedMessage())));
    }

    /**
     * Requests one page of posts for the current category and sorts them into the two lists. Page
     * 1 with 5 posts puts posts 0–1 in the top list and 2–4 in the main list; page 1 with 1 post
     * puts it alone in the top list. Later pages append to the main list. An empty page (including
     * an empty page 1) sets loading to true, which stops further scroll paging.
     */
    private void getZalleliaList() {

        String categoryName = " ";
        // With no category chosen yet the query name is a single space.
        if (currentTag != null && currentTag.getId() != "") {
            categoryName = currentTag.getName();
        }
        // Set before the request is sent so scroll events that arrive while it is in flight do not
        // start a duplicate request.
        loading = true;
        // Replaces the previous call reference; the identity checks in both callbacks use it to
        // ignore answers to earlier requests.
        feedCall = allApi.searchZalleliaByCategoryCall(categoryName, String.valueOf(page));
        feedCall.enqueue(new Callback<ZalleliaFeedRes>() {
                    @Override
                    public void onResponse(Call<ZalleliaFeedRes> call, Response<ZalleliaFeedRes> response) {
                        // A category tapped since then has cleared the lists and sent its own request.
                        if (call != feedCall) return;
                        if (response.isSuccessful()) {
                            List<Zallelia> zalleliaList = response.body().getResults();
                            // Cleared here so the scroll listener can ask for the next page; the
                            // branch below can set it back to true for an empty page.
                            loading = false;
                            // On the first page, up to two posts go to the top list and the rest to the main feed
                            if (page == 1 && zalleliaList.size() > 0) {
                                initialFlatlays.addAll(zalleliaList.subList(0, zalleliaList.size() >= 2 ? 2 : 1));
                                if (zalleliaList.size() > 2) {
                                    flatlays.addAll(zalleliaList.subList(2, zalleliaList.size()));
                                }
                                initialZalleliaAdapter.notifyDataSetChanged();
                                zalleliaAdapter.notifyDataSetChanged();
                            } else {

                                if (zalleliaList.size() == 0) {
                                    loading = true;
                                }
                                flatlays.addAll(zalleliaList);
                                zalleliaAdapter.notifyDataSetChanged();
                            }
                        } else {
                            loading = true;
                        }
                    }

                    @Override
                    public void onFailure(Call<ZalleliaFeedRes> call, Throwable t) {
                        // Failures of a superseded request are also ignored, so no toast appears
                        // for a category the user has already left.
                        if (call != feedCall) return;
                        Log.e("Error!", "DiscoverFragment 2" + t.getLocalizedMessage());
                        loading = true;
                        AlertUtils.showToast(mContext, R.string.invalid_response);
                    }
                });
    }


    /**
     * Rebinds the main feed whenever the fragment is shown or hidden; the top list is not
     * refreshed here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (zalleliaAdapter != null) {
            zalleliaAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Sends a JSON body of the form {"zallelia_Id": id} to the delete endpoint. Posts are removed
     * locally only when the reply message matches the exact success text, and only the main feed
     * list is searched; the top list keeps its items.
     */
    public void removePost(String zalleliaId, String post_time) {
        Map<String, Object> jsonParams = new ArrayMap<>();
        jsonParams.put("zallelia_Id", zalleliaId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (new JSONObject(jsonParams)).toString());
        allApi.deleteZalleliaCall(body).enqueue(new Callback<RetrofitResponse>() {
            @Override
            public void onResponse(Call<RetrofitResponse> call, Response<RetrofitResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getMessage().equals("zallelia Successfully Deleted")) {
                        for (int i = 0; i < flatlays.size(); i++) {
                            if (zalleliaId.equals(flatlays.get(i).getZalleliaID())) {
                                flatlays.remove(i);
                            }
                        }
                        zalleliaAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<RetrofitResponse> call, Throwable t) {
                Log.e("Error!", "DiscoverFragment 6" + t.getLocalizedMessage());
                AlertUtils.showToast(mContext, R.string.invalid_response);
            }
        });
    }

    /**
     * Fetches the profile again to read the interests of the user, stores them in user_interests
     * and shows the follow banner unless they contain the id of currentTag. The comparison uses
     * currentTag as it is when the answer arrives, not when the request was sent.
     */
    private void checkTopics() {
        Observable<MyProfileRes> observable = allApi.getUserProfile(UserPreference.getInstance().getUserID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable.subscribe(new Consumer<MyProfileRes>() {
            @Override
            public void accept(MyProfileRes result) throws Exception {
                user_interests = result.getUserInformation().getInterests();
                if (user_interests != null && user_interests.size() > 0 && user_interests.contains(currentTag.getId())) {
                    mLayoutFollowingTag.setVisibility(View.GONE);
                } else {
                    mLayoutFollowingTag.setVisibility(View.VISIBLE);
                }
            }
        }, e -> {
            Log.e("Error!", "DiscoverFragment 7" + e.getLocalizedMessage());
            AlertUtils.showToast(mContext, R.string.invalid_response);
        }));
    }

    /**
     * Appends the category id to the interests last loaded by checkTopics and sends the whole list
     * as one string under "interests". ArrayList.toString formats ids a and b as "[a, b]", so that
     * text is the value sent. Success hides the banner; errors are only logged, and the id stays
     * in the local list either way.
     */
    private void followTheCategory(Category category) {
        user_interests.add(category.getId());
        Map<String, Object> jsonParams = new ArrayMap<String, Object>();
        jsonParams.put("interests", user_interests.toString());
        System.out.println(user_interests.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (new JSONObject(jsonParams)).toString());
        Observable<RetrofitResponse> observable = allApi.updateInterest(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable.subscribe(new Consumer<RetrofitResponse>() {
            @Override
            public void accept(RetrofitResponse response) throws Exception {
                mLayoutFollowingTag.setVisibility(View.GONE);
            }
        }, e -> {
            Log.e("Error!", "FollowTopicFragment 3" + e.getLocalizedMessage());

        }));
    }

    /**
     * Routes clicks by view id. Drawer entries push a new fragment through the host HomeActivity,
     * the five help links open an in-app web view, and the banner buttons follow or dismiss. After
     * any click other than the drawer button the drawer is hidden if it is visible.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_pic:
            case R.id.fullname:
                ((HomeActivity) mContext).addFragment(new ProfileFragment());
                break;
            case R.id.message:
                ((HomeActivity) mContext).addFragment(new ChatFragment());
                break;
            case R.id.achi:
                ((HomeActivity) mContext).addFragment(new FollowTopicFragment());
                break;
            case R.id.payment:
                ((HomeActivity) mContext).addFragment(new PaymentFragment());
                break;
            case R.id.address:
                ((HomeActivity) mContext).addFragment(new AddressFragment());
                break;
            case R.id.friends:
                ((HomeActivity) mContext).addFragment(new CartFragment());
                break;
            case R.id.drawerBtn:
                // The toggle follows the drawer's actual visibility, not the opened flag.
                if (drawer.getVisibility() == View.VISIBLE) {
                    slideUp.hide();
                } else {
                    slideUp.show();
                }
                break;
            case R.id.search:
                ((HomeActivity) mContext).addFragment(new SearchFragment());
                break;
            case R.id.logout:
                // Logout clears the Facebook session and local preferences, then starts the
                // SendBird connect used to remove push tokens, as the user who logs out (the email
                // is read before the preferences are cleared). The next screen opens and this
                // activity finishes without waiting for that callback.
                String email = UserPreference.getInstance().getEmail();
                LoginManager.getInstance().logOut();
                UserPreference.getInstance().clearAllData();
                SendBird.connect("creator__"+email, new SendBird.ConnectHandler() {
                    @Override
                    public void onConnected(com.sendbird.android.User user, SendBirdException e) {
                        if (e != null) {
                            return;
                        }

                        SendBird.unregisterPushTokenAllForCurrentUser(new SendBird.UnregisterPushTokenHandler() {
                            @Override
                            public void onUnregistered(SendBirdException e) {
                            }
                        });
                    }
                });
                // The next screen is started and the host activity is finished right away, so this
                // fragment does not run again after logout.
                startActivity(BaseActivityWithVideo.class);
                mContext.finish();
                break;
            case R.id.faq:
                System.out.println("asdfghjkl");
                // Each web link uses the same Montserrat font for title, URL and menu; the
                // listener overrides only call through to the base listener.
                new FinestWebView.Builder(mContext).titleFont("Montserrat-Regular.otf").urlFont("Montserrat-Regular.otf").menuTextFont("Montserrat-Regular.otf").setWebViewListener(new WebViewListener() {
                    @Override
                    public void onPageStarted(String progress) {
                        super.onPageStarted(progress);
                    }

                    @Override
                    public void onPageFinished(String progress) {
                        super.onPageFinished(progress);
                    }
                }).show("https://shopfeed.example/");
                break;
            case R.id.tnc:
                new FinestWebView.Builder(mContext).titleFont("Montserrat-Regular.otf").urlFont("Montserrat-Regular.otf").menuTextFont("Montserrat-Regular.otf").setWebViewListener(new WebViewListener() {
                    @Override
                    public void onPageStarted(String progress) {
                        super.onPageStarted(progress);
                    }

                    @Override
                    public void onPageFinished(String progress) {
                        super.onPageFinished(progress);
                    }
                }).show("https://shopfeed.example/terms");
                break;
            case R.id.privacy:
                new FinestWebView.Builder(mContext).titleFont("Montserrat-Regular.otf").urlFont("Montserrat-Regular.otf").menuTextFont("Montserrat-Regular.otf").setWebViewListener(new WebViewListener() {
                    @Override
                    public void onPageStarted(String progress) {
                        super.onPageStarted(progress);
                    }

                    @Override
                    public void onPageFinished(String progress) {
                        super.onPageFinished(progress);
                    }
                }).show("https://shopfeed.example/privacy");
                break;
            case R.id.rate:
                new FinestWebView.Builder(mContext).titleFont("Montserrat-Regular.otf").urlFont("Montserrat-Regular.otf").menuTextFont("Montserrat-Regular.otf").setWebViewListener(new WebViewListener() {
                    @Override
                    public void onPageStarted(String progress) {
                        super.onPageStarted(progress);
                    }

                    @Override
                    public void onPageFinished(String progress) {
                        super.onPageFinished(progress);
                    }
                }).show("https://play.google.com/store/apps/details?id=com.zallelia");
                break;
            case R.id.feedback:
                new FinestWebView.Builder(mContext).titleFont("Montserrat-Regular.otf").urlFont("Montserrat-Regular.otf").menuTextFont("Montserrat-Regular.otf").setWebViewListener(new WebViewListener() {
                    @Override
                    public void onPageStarted(String progress) {
                        super.onPageStarted(progress);
                    }

                    @Override
                    public void onPageFinished(String progress) {
                        super.onPageFinished(progress);
                    }
                }).show("mailto:support@shopfeed.example");
                break;
            // Follows the category from the last tap, the one named in the banner text.
            case R.id.action_following:
                followTheCategory(currentTag);
                break;
            case R.id.close_following:
                // Hides the banner locally only; no request is sent.
                mLayoutFollowingTag.setVisibility(View.GONE);
                break;
        }
        // Clicks on the drawer button are excluded because its own case has already shown or
        // hidden the drawer.
        if (v.getId() != R.id.drawerBtn && drawer.getVisibility() == View.VISIBLE) {
            slideUp.hide();
        }
    }

    @Override
    public void onShareClicked(Zallelia zallelia) {
        ShareBottomSheetFragment b = ShareBottomSheetFragment.newInstance(getResources().getString(R.string.share_media_action_title), zallelia, getResources().getStringArray(R.array.social_media), this);
        b.show(mContext.getSupportFragmentManager(), "ShareBottomSheetFragment");
    }

    @Override
    public void onItemClick(String socialMediaName, Zallelia zallelia) {
        switch (socialMediaName) {
            case "instagram":
                shareOnInstagram(zallelia);
                break;
            case "facebook":
                shareOnFacebook(zallelia);
                break;
            case "copy_link":
                genShare(zallelia);
                break;
        }
    }

    /**
     * The quote is the post description followed by a link built from the post id, and the shared
     * URL is the post image; the share dialog is shown from the host activity.
     */
    private void shareOnFacebook(Zallelia zallelia) {
        Toast.makeText(mContext, "Connecting...", Toast.LENGTH_SHORT).show();
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setQuote(zallelia.getDescription()+"\nCheckout this post on ZALLELIA https://new.shopfeed.example/creator/posts/" + zallelia.getZalleliaID())
                .setContentUrl(Uri.parse(zallelia.getZalleliaImage()))
                .build();
        ShareDialog.show(mContext, content);
    }

    /**
     * Passes the image URL of the post to InstagramUtility together with the context of the root
     * view.
     */
    private void shareOnInstagram(Zallelia zallelia) {
        Toast.makeText(mContext, "Connecting...", Toast.LENGTH_SHORT).show();
        instaUtility.postImageInstagram(mainView.getContext(), zallelia.getZalleliaImage());
    }


    /**
     * Shows the report confirmation dialog; its OK button has an empty handler, so it only closes
     * the dialog.
     */
    private void showMessageDialog() {
        new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.action_report_title))
                .setMessage(getResources().getString(R.string.action_report_message))
                .setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })

                .show();
    }

    /**
     * Reached from the "copy_link" choice: opens the system chooser titled "Share Post" with a
     * plain-text message containing the post link built from its id.
     */
    private void genShare(Zallelia zallelia) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "Checkout this post on ZALLELIA https://new.shopfeed.example/creator/posts/" + zallelia.getZalleliaID());
        startActivity(Intent.createChooser(share, "Share Post"));
    }

}
