/*
 * Screen for posting a new image with a description, adding an image to a campaign, or editing an
 * existing post's description, where the constructor used picks the mode. Tapping post runs
 * validateInput, which either sends the edit through updateDescription or has GetImage turn the
 * bitmap into PNG bytes off the main thread and pass them to uploadZallelia. Every network call is
 * an Rx observable run on an io thread, observed on the main thread and added to one
 * CompositeDisposable that onDestroy clears. The collection picker fills taggedItem, which is sent
 * as a tag request after a successful upload or edit. The share switches set the Facebook and
 * Instagram flags that the upload success handler reads.
 */
package com.zallelia.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.adapter.CollectionUploadAdapter;
import com.zallelia.dialog.ConfirmExitDialog;
import com.zallelia.dialog.RedirectToPlayStore;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.zallelia.utility.PictureUtils;
import com.zallelia.utility.facebook.FacebookUtility;
import com.zallelia.utility.instagram.InstagramUtility;
import com.soldalix.bean.Collection1;
import com.soldalix.bean.Content;
import com.soldalix.bean.Zallelia;
import com.soldalix.bean.TaggedItem;
import com.soldalix.db.UserPreference;
import com.soldalix.service.res.CollectionApiRes;
import com.soldalix.service.res.CommonRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.ZalleliaNodeRes;
import com.soldalix.service.retrofitRes.RetrofitResponse;
import com.soldalix.utils.AlertUtils;
import com.soldalix.utils.Syso;
import com.makeramen.roundedimageview.RoundedImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * Creates zallelia Upload Fragment
 */

public class UploadFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    static final String TAG = "UploadFragment";
    /**
     * Static, so every instance shares these fields; initUI rebinds them to the views of whichever
     * instance built its view last.
     */
    public static SwitchCompat fb_switch, tw_switch, ins_switch, pin_switch;
    public static int isFb = 0, isTw = 0, isIns = 0, isPin = 0;
    private final int sucesssharecount = 0;
    /**
     * Collection tag for the post. initUI empties it, setTagInformation fills it when the picker
     * reports a choice, and uploadZallelia and updateDescription read it after the server replies.
     */
    private final TaggedItem taggedItem = new TaggedItem();
    private EditText description_text, content_text;
    private ImageView backIcon;
    private RoundedImageView zalleliaImage;
    private TextView collections, promote, howitwords, content, share, ins_text, fb_text, pin_text, tw_text, post, collec;

    /**
     * Rxjava
     */
    private CompositeDisposable disposables;

    private LinearLayout loading;

    private View mainView;
    Retrofit retrofitUtils;
    AllApi allApi;
    private RecyclerView collectionsRV;
    private CollectionUploadAdapter collectionUploadAdapter;

    private LoginButton fbLoginButton;
    private FacebookUtility fbUtility;
    private InputMethodManager imm;
    private InstagramUtility instaUtility;
    private String description;
    /**
     * The upload success handler appends the new post id to this field itself and then copies the
     * result into imageUrl.
     */
    private String SHARE_POST_LINK = "https://sharing.example/public/posts/view/";
    private String imageUrl;
    /**
     * Replaced wholesale by getCollectionList's response and handed to the adapter, so picker
     * positions index into this same list.
     */
    private List<Collection1> collectionLists = new ArrayList<>();
    /**
     * Holds "-1" when the picker reports position -1, otherwise the chosen collection's id;
     * setTagInformation copies it into taggedItem.
     */
    private String collectionID;
    private String collectionName;
    /**
     * isContent is set only by the Bundle constructor and sends upload down the campaign branch;
     * isUpdate is set only by the Zallelia constructor and routes validateInput to
     * updateDescription.
     */
    private boolean isContent = false, isUpdate = false;
    /**
     * Seeded from UserPreference in each constructor and changed by onCheckedChanged; the upload
     * success handler reads them to decide which sharing to start.
     */
    private boolean isFBSharePreferred, isInstaSharePreferred;
    /**
     * Source image for new posts and campaign content; no constructor in edit mode sets it.
     */
    private Bitmap bmp;
    private CameraFragment cameraFragment;
    /**
     * Campaign arguments: uploadZallelia reads "id" for the request and "check" for the detail
     * screen it opens next.
     */
    private Bundle bundle;
    private String copyDescription;
    /**
     * Post being edited; update mode reads its image, description and id, so it must be non-null
     * when isUpdate is true.
     */
    private Zallelia zallelia;

    /**
     * Mode-free instance: no bitmap, no image URL and isUpdate false, so validateInput stops at
     * the no-image alert.
     */
    public UploadFragment() {
        allApi = (retrofitUtils = RetrofitUtils.getInstance()).create(AllApi.class);
        isFBSharePreferred = UserPreference.getInstance().getmIsFacebookPreferred();
        isInstaSharePreferred = UserPreference.getInstance().getIsInstaPreferred();
    }

    /**
     * Campaign-content mode: upload sends only the image, keyed by the bundle's "id", and skips
     * the description and tag requests.
     */
    public UploadFragment(Bundle bundle, CameraFragment cameraFragment, Bitmap bmp, String imageUrl, String description) {
        allApi = (retrofitUtils = RetrofitUtils.getInstance()).create(AllApi.class);
        isFBSharePreferred = UserPreference.getInstance().getmIsFacebookPreferred();
        isInstaSharePreferred = UserPreference.getInstance().getIsInstaPreferred();
        this.bmp = bmp;
        this.cameraFragment = cameraFragment;
        this.bundle = bundle;
        isContent = true;
        this.imageUrl = imageUrl;

    }

    /**
     * New-post mode: the bitmap is uploaded together with the typed description, and the post can
     * be tagged and shared.
     */
    public UploadFragment(CameraFragment cameraFragment, Bitmap bmp, String imageUrl, String description) {
        allApi = (retrofitUtils = RetrofitUtils.getInstance()).create(AllApi.class);
        isFBSharePreferred = UserPreference.getInstance().getmIsFacebookPreferred();
        isInstaSharePreferred = UserPreference.getInstance().getIsInstaPreferred();
        this.bmp = bmp;
        this.cameraFragment = cameraFragment;
        isUpdate = false;
        this.imageUrl = imageUrl;
    }

    /**
     * Edit mode: the screen shows the stored post, and post sends only the new description and a
     * tag request.
     */
    public UploadFragment(Zallelia zallelia, boolean isUpdate) {
        allApi = (retrofitUtils = RetrofitUtils.getInstance()).create(AllApi.class);
        isFBSharePreferred = UserPreference.getInstance().getmIsFacebookPreferred();
        isInstaSharePreferred = UserPreference.getInstance().getIsInstaPreferred();
        this.zallelia = zallelia;
        this.isUpdate = isUpdate;

    }

    /**
     * Does nothing unless an activity exists and has a focused view, because the hide call needs
     * that view's window token.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_upload, container, false);

        // Touching any view outside an edit text under the parent layout now hides the keyboard.
        setupUI(mainView.findViewById(R.id.parent));

        // Only the constructors that take a camera fragment set this, so the camera screen that
        // opened this one is stopped here.
        if (cameraFragment != null)
            cameraFragment.onStop();

        return mainView;
    }

    @Override
    public void initUI(Bundle savedData) {
        // Process-wide RxJava hook that logs errors reaching no handler, for example those
        // delivered after disposal, instead of letting them crash the app; it replaces any handler
        // installed earlier.
        RxJavaPlugins.setErrorHandler(e -> Log.e(TAG, e.getLocalizedMessage()));


        /**
         * Facebook section initiate code
         */

        fbUtility = FacebookUtility.getInstance();
        fbUtility.initializeFBFragment(this);
        fbLoginButton = mainView.findViewById(R.id.upload_frag_fblogin);
        fbLoginButton.setFragment(this);
        fbLoginButton.setPermissions(Arrays.asList("email", "publish_actions"));
        // All three callbacks only log; the login result reaches them through onActivityResult
        // forwarding to the same callback manager.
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
            public void onError(FacebookException e) {
                Log.d(TAG, "RegisterCallBack Error");
            }
        });

        instaUtility = InstagramUtility.getInstance();
        // Must exist before getCollectionList runs, since that method adds its subscription here.
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());
        // The adapter it updates is created further down, but the response is observed on the main
        // thread, which is busy running initUI, so it cannot arrive before the adapter is set.
        getCollectionList();

        collectionsRV = mainView.findViewById(R.id.collectionRV);
        LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        collectionsRV.setLayoutManager(llm);
        List<Collection1> data = new ArrayList<>();
        // Starts with an empty list until getCollectionList supplies data. Position -1 stores "-1"
        // as id and name; setTagInformation then makes the selected item "-1", not "", so
        // uploadZallelia still sends a tag request.
        collectionUploadAdapter = new CollectionUploadAdapter(mContext, data, position -> {
            if (position == -1) {
                collectionName = "-1";
                collectionID = "-1";
            } else {
                collectionName = collectionLists.get(position).getCollection().getName();
                collectionID = collectionLists.get(position).getCollectionId();
            }
            setTagInformation();
        });
        collectionsRV.setAdapter(collectionUploadAdapter);

        backIcon = mainView.findViewById(R.id.backIcon);
        zalleliaImage = mainView.findViewById(R.id.zalleliaImage);
        description_text = mainView.findViewById(R.id.description_text);
        collections = mainView.findViewById(R.id.collections);
        promote = mainView.findViewById(R.id.promote);
        howitwords = mainView.findViewById(R.id.howitwords);
        content = mainView.findViewById(R.id.content);
        content_text = mainView.findViewById(R.id.content_text);
        share = mainView.findViewById(R.id.share);
        fb_switch = mainView.findViewById(R.id.fb_switch);
        tw_switch = mainView.findViewById(R.id.tw_switch);
        ins_switch = mainView.findViewById(R.id.ins_switch);
        pin_switch = mainView.findViewById(R.id.pin_switch);
        ins_text = mainView.findViewById(R.id.ins_text);
        fb_text = mainView.findViewById(R.id.fb_text);
        tw_text = mainView.findViewById(R.id.tw_text);
        pin_text = mainView.findViewById(R.id.pin_text);
        post = mainView.findViewById(R.id.post);
        loading = mainView.findViewById(R.id.loading);

        // Empty strings mean no collection is tagged. uploadZallelia skips the tag request while
        // the selected item is "".
        taggedItem.setSelectedItem("");
        taggedItem.setSelectedItemName("");
        taggedItem.setSelectedItemXY("");
        taggedItem.setSelectedItemType("");

        // Set before the listeners are attached below, so restoring saved preferences does not
        // trigger onCheckedChanged.
        fb_switch.setChecked(UserPreference.getInstance().getmIsFacebookPreferred());
        ins_switch.setChecked(UserPreference.getInstance().getIsInstaPreferred());

        fb_switch.setOnCheckedChangeListener(this);
        tw_switch.setOnCheckedChangeListener(this);
        ins_switch.setOnCheckedChangeListener(this);
        pin_switch.setOnCheckedChangeListener(this);

        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        DescriptionTextWatcher descriptionTextWatcher = new DescriptionTextWatcher();

        description_text.addTextChangedListener(descriptionTextWatcher);
        // On focus loss the keyboard is hidden through HomeActivity, so this screen must be hosted
        // by a HomeActivity.
        description_text.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                ((HomeActivity) mContext).hideKeyboard(view);
            }
        });
        description_text.setTypeface(FontUtility.setMontserratRegular(mContext));
        collections.setTypeface(FontUtility.setMontserratBold(mContext));
        promote.setTypeface(FontUtility.setMontserratRegular(mContext));
        howitwords.setTypeface(FontUtility.setMontserratRegular(mContext));
        content.setTypeface(FontUtility.setMontserratBold(mContext));
        content_text.setTypeface(FontUtility.setMontserratRegular(mContext));
        share.setTypeface(FontUtility.setMontserratBold(mContext));
        ins_text.setTypeface(FontUtility.setMontserratRegular(mContext));
        fb_text.setTypeface(FontUtility.setMontserratRegular(mContext));
        tw_text.setTypeface(FontUtility.setMontserratRegular(mContext));
        pin_text.setTypeface(FontUtility.setMontserratRegular(mContext));
        post.setTypeface(FontUtility.setMontserratRegular(mContext));

        // Focuses the field again when it is tapped after losing focus.
        description_text.setOnClickListener(v -> {
            description_text.setFocusable(true);
            description_text.requestFocus();


        });
    }

    @Override
    public void setData(Bundle savedData) {
        // New posts show the bitmap handed in. Update mode needs a non-null zallelia, whose stored
        // image and description fill the screen.
        if (!isUpdate) {
            zalleliaImage.setImageBitmap(bmp);
        } else {
            // Edit mode loads the stored image from the post rather than a bitmap.
            CommonUtility.setImageHigh(mContext, zalleliaImage, zallelia.getZalleliaImage());
            description_text.setText(zallelia.getDescription());
        }

    }

    @Override
    public void refreshData(Bundle savedData) {

    }

    @Override
    public void setClickListener() {

        // Both views route to onClick, which tells them apart by view id.
        backIcon.setOnClickListener(this);
        post.setOnClickListener(this);
        post.setClickable(true);
    }

    /**
     * Hides keyboard when any view other than an edit text is touched
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            // Returning false leaves the touch unconsumed, so buttons and lists under it still get
            // their normal handling.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(mContext);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Walks the tree depth-first, so nested layouts get the same listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Fetches the user's collections, passing the user id and the fixed argument "1". The response
     * always replaces collectionLists, but the adapter is updated only when the list is non-empty,
     * so an empty reply leaves the picker with its earlier data. Errors are only logged.
     */
    public void getCollectionList() {
        Observable<CollectionApiRes> observable = allApi.getCollectionList(UserPreference.getInstance().getUserID(), "1"
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(observable.subscribe(commonRes -> {
                    collectionLists = commonRes.getCollections();

                    if (collectionLists.size() > 0) {


                        collectionUploadAdapter.setData(collectionLists);
                        collectionUploadAdapter.notifyDataSetChanged();


                    }
                }, throwable -> {
                    Log.e("Error!", TAG + " 1" + throwable.getLocalizedMessage());
                }

        ));
    }

    /**
     * The type is always "collection" and the position string is cleared; the tag request later
     * sends a fixed item_xy anyway.
     */
    private void setTagInformation() {
        taggedItem.setSelectedItem(collectionID);
        taggedItem.setSelectedItemName(collectionName);
        taggedItem.setSelectedItemType("collection");
        taggedItem.setSelectedItemXY("");
    }


    /**
     * method check if description having text or not. and describe action accordingly with appropriate message
     */
    private void validateInput() {
        // Trimmed, so whitespace-only input counts as empty. The branches are checked in order: a
        // new post with neither bitmap nor imageUrl gets the no-image alert first; in edit mode "
        // " becomes "" and shows alert_no_description_entered.
        description = description_text.getText().toString().trim();
        if (bmp == null && imageUrl == null && !isUpdate)


        {
            AlertUtils.showToast(mContext, R.string.alert_no_image_selected);
        } else if (TextUtils.isEmpty(description) && isUpdate) {
            AlertUtils.showToast(mContext, R.string.alert_no_description_entered);
        } else if (TextUtils.isEmpty(description)) {
            AlertUtils.showToast(mContext, getString(R.string.Please_enter_description));
        } else if (isUpdate) {
            // loading stays visible until the edit's success or error handler hides it.
            loading.setVisibility(View.VISIBLE);
            updateDescription();
        } else {       // Desription text is present go for image
            CommonUtility.hideSoftKeyboard(mContext);
            Log.w(TAG, "Going in GetImage().execute(); **");
            loading.setVisibility(View.VISIBLE);
            // The task's onPostExecute hands the PNG bytes to uploadZallelia on the main thread.
            new GetImage().execute();
        }
    }

    /**
     * method that gets byte array of image or images and upload zallelia
     *
     * @param image
     */
    private void uploadZallelia(byte[] image) {
        // Two branches. Campaign content sends just the image to the bundle's campaign. A new post
        // sends image and description, then tags, copies and shares it.
        Toast.makeText(mContext, getString(R.string.Uploading), Toast.LENGTH_SHORT).show();
        Log.w(TAG, "uploadZallelia()");

        if (isContent) {
            // The third argument is sent as an empty string. On success the campaign detail screen
            // opens with the same bundle, built with its "check" flag.
            final MultipartBody.Part imagePart = RetrofitUtils.toMultiPartFile("image", image);
            Observable<Content> observable = allApi.addCampaignContent(imagePart, bundle.getString("id"), "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            disposables.add(observable.subscribe(commonRes -> {
                        Log.d("NETWORK", commonRes.toString());
                        CampaignDetailFragment campaignDetailFragment = new CampaignDetailFragment(bundle.getBoolean("check"));
                        campaignDetailFragment.setArguments(bundle);
                        ((HomeActivity) mContext).addFragment(campaignDetailFragment);
                        loading.setVisibility(View.GONE);
                        post.setClickable(true);
                    }, throwable -> {
                        Log.e("Error!", TAG + " 2" + throwable.getLocalizedMessage());

                        loading.setVisibility(View.GONE);
                        AlertUtils.showToast(mContext, R.string.invalid_response);
                    }

            ));
        } else {


            // Needs either the encoded bytes or an image URL; the toast alone leaves the loading
            // view shown by validateInput visible.
            if (image == null && imageUrl == null) {
                AlertUtils.showToast(mContext, getString(R.string.No_image_found));
            } else {
                final MultipartBody.Part imagePart = RetrofitUtils.toMultiPartFile("image", image);
                // Uses the trimmed description that validateInput stored, not a fresh read of the
                // field.
                RequestBody descriptionBody = RequestBody.create(MediaType.parse("text/plain"), description);
                Observable<ZalleliaNodeRes> observable = allApi.addZallelia(imagePart, descriptionBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                disposables.add(observable.subscribe(commonRes -> {
                    Log.d("NETWORK", commonRes.toString());
                    AlertUtils.showToast(mContext, "Zallelia Uploaded");
                    // With a reply id of 42, imageUrl becomes the base link followed by 42.
                    SHARE_POST_LINK = SHARE_POST_LINK + commonRes.getId();
                    imageUrl = SHARE_POST_LINK;
                    sharePost();

                    // Navigation happens before the tag request is sent; that request keeps
                    // running because its subscription is held in this fragment's disposables.
                    HomeActivity.mFragmentStack.clear();
                    ((HomeActivity) mContext).addFragment(new ProfileFragment());
                    loading.setVisibility(View.GONE);
                    post.setClickable(true);
                    // Skipped only while no picker choice has been made, because initUI sets the
                    // selected item to "".
                    if (!taggedItem.getSelectedItem().equals("")) {

                        Map<String, String> jsonParam = new ArrayMap<>();
                        jsonParam.put("item_id", taggedItem.getSelectedItem());
                        jsonParam.put("zallelia_Id", commonRes.getId());
                        jsonParam.put("item_name", taggedItem.getSelectedItemName());
                        jsonParam.put("item_xy", "9090");
                        jsonParam.put("item_type", taggedItem.getSelectedItemType());

                        // The map is serialised through JSONObject, so each value is sent as a
                        // JSON string, including the fixed item_xy.
                        RequestBody body = RequestBody.create((new JSONObject(jsonParam)).toString(), MediaType.parse("application/json; charset=utf-8"));

                        Observable<RetrofitResponse> observable1 = allApi.createTag(body)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());

                        disposables.add(observable1.subscribe(commonRes1 -> {
                        }, throwable -> {
                            Log.e("Error!", TAG + " 3" + throwable.getLocalizedMessage());
                            loading.setVisibility(View.GONE);
                            post.setClickable(true);
                            AlertUtils.showToast(mContext, R.string.invalid_response);
                        }));
                    }

                    // Worked example: description "Sunset", content field "beach", id 42 gives
                    // "Sunset, beach, sharing.example/post/42". An empty description field leaves
                    // the copied text empty, with no link appended.
                    copyDescription = description_text.getText().toString().trim();
                    if (!copyDescription.isEmpty()) {
                        if (!String.valueOf(content_text.getText()).isEmpty()) {
                            copyDescription = description + ", " + content_text.getText();
                        }

                        copyDescription = copyDescription + ", sharing.example/post/" + commonRes.getId();
                    }

                    // Facebook receives a file URI of a PNG copy of bmp written by
                    // getLocalBitmapUri.
                    if (isFBSharePreferred) {
                        fbUtility.postImageFB(mainView.getContext(), fbLoginButton, fb_switch, getLocalBitmapUri(bmp));
                        Toast.makeText(mContext, "Post description copied to clipboard", Toast.LENGTH_SHORT).show();
                    }
                    if (isInstaSharePreferred) {
                        instaUtility.launchIntent(bmp, mainView.getContext());
                        // Sharing to Instagram stores the preference again, undoing a clear made
                        // earlier by unchecking the switch.
                        UserPreference.getInstance().setmIsInstagramPreferred(true);
                        Toast.makeText(mContext, "Post description copied to clipboard", Toast.LENGTH_SHORT).show();
                    }


                    // The clipboard is set after every successful upload, whether or not any
                    // sharing flag is on.
                    ClipboardManager clipboard = (ClipboardManager) mainView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Description", copyDescription);
                    clipboard.setPrimaryClip(clip);


                }, throwable -> {
                    Log.e("Error!", TAG + " 4" + throwable.getLocalizedMessage());
                    loading.setVisibility(View.GONE);
                    AlertUtils.showToast(mContext, R.string.invalid_response);
                }));

                Log.w(TAG, "Image present");
                // Runs straight after subscribing, on the calling thread, while the request is
                // still in flight.
                Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);

            }
        }
    }

    /**
     * Sends the trimmed description with the post id. On success the local post copy and
     * navigation update, then a tag request is sent even when no collection was chosen, carrying
     * the empty strings set by initUI. An exception while building the request is logged only, so
     * the loading view shown by validateInput stays visible.
     */
    private void updateDescription() {

        try {

            Map<String, String> jsonParam = new ArrayMap<>();
            jsonParam.put("description", description_text.getText().toString().trim());
            jsonParam.put("zallelia_Id", zallelia.getZalleliaID());

            RequestBody body = RequestBody.create((new JSONObject(jsonParam)).toString(), MediaType.parse("application/json; charset=utf-8"));
            Observable<CommonRes> observable = allApi.editDescription(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            disposables.add(observable.subscribe(commonRes -> {
                Log.d("NETWORK", commonRes.toString());
                AlertUtils.showToast(mContext, getString(R.string.Post_updated_successfully));
                // The local zallelia takes the new description only after the server accepts the
                // edit.
                zallelia.setDescription(description_text.getText().toString().trim());
                HomeActivity.mFragmentStack.clear();
                ((HomeActivity) mContext).addFragment(new ProfileFragment());
                loading.setVisibility(View.GONE);
                post.setClickable(true);


                Map<String, String> jsonParam1 = new ArrayMap<>();
                jsonParam1.put("item_id", taggedItem.getSelectedItem());
                jsonParam1.put("zallelia_Id", zallelia.getZalleliaID());
                jsonParam1.put("item_name", taggedItem.getSelectedItemName());
                jsonParam1.put("item_xy", "9090");
                jsonParam1.put("item_type", taggedItem.getSelectedItemType());

                RequestBody body1 = RequestBody.create((new JSONObject(jsonParam1)).toString(), MediaType.parse("application/json; charset=utf-8"));

                Observable<RetrofitResponse> observable1 = allApi.createTag(body1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

                disposables.add(observable1.subscribe(commonRes1 -> {
                }, throwable -> {
                    Log.e("Error!", TAG + " 5" + throwable.getLocalizedMessage());
                    loading.setVisibility(View.GONE);
                    post.setClickable(true);
                    AlertUtils.showToast(mContext, R.string.invalid_response);
                }));


            }, throwable -> {
                Log.e("Error!", TAG + " 6" + throwable.getLocalizedMessage());

                loading.setVisibility(View.GONE);
                AlertUtils.showToast(mContext, R.string.invalid_response);

            }));
        } catch (Exception e) {
            Syso.info(e.getMessage());
        }
    }

    /**
     * listens click events of UI elements of this screen
     */
    @Override
    public void onClick(View view) {
        // Back opens the exit confirmation dialog with a transparent window background; post runs
        // validation, and validation starts any request.
        switch (view.getId()) {
            case R.id.backIcon:
                ConfirmExitDialog dialog = new ConfirmExitDialog(mContext);
                dialog.getWindow().setBackgroundDrawableResource(R.color.real_transparent);
                dialog.show();
                // The dismiss listener does nothing, so any navigation after the dialog is left to
                // the dialog itself.
                dialog.setOnDismissListener(dialog1 -> {

                });

                break;
            case R.id.post:
                validateInput();
                break;
            default:
                break;
        }
        Log.d(TAG, "onPostExecute: ");

    }

    /**
     * class to generate byte array from image, performs this in background thread
     */
    private class GetImage extends AsyncTask<Void, Void, byte[]> {

        @Override
        protected void onPreExecute() {
            Log.w(TAG, "GetImage() onPreExecute()");
            super.onPreExecute();
        }

        @Override
        protected byte[] doInBackground(Void... voids) {
            return PictureUtils.getPngByteArray(bmp);
        }

        @Override
        protected void onPostExecute(byte[] image) {
            Log.d(TAG, "onPostExecute From GetImage: ");
            super.onPostExecute(image);
            uploadZallelia(image);
        }
    }

    private void sharePost() {

    }

    private class DescriptionTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file = new File(mContext.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");

            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();

            bmpUri = Uri.fromFile(file);


        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }


    /**
     * Builds an image send intent restricted to the Instagram package and shows it through a
     * chooser, attaching a fresh local PNG of bmp.
     */
    private void postToInstagram() {
        if (isPackageInstalled("com.instagram.android", null)) {


            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.setPackage("com.instagram.android");
            intent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bmp));
            mContext.startActivity(Intent.createChooser(intent, "Share Image"));

        } else {
            Toast.makeText(mContext, "Instagram is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when either argument is null; otherwise asks PackageManager and treats
     * NameNotFoundException as not installed.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        if (context == null || packagename == null) return true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking a switch sets the flag for this post only; unchecking also clears the stored
        // preference. The Twitter switch has a listener but no case, so it changes nothing.
        switch (buttonView.getId()) {

            case R.id.fb_switch:
                if (isChecked) {
                    isFBSharePreferred = true;

                } else {
                    isFBSharePreferred = false;
                    UserPreference.getInstance().setmIsFacebookPreferred(false);
                }

                break;

            case R.id.ins_switch:
                if (isChecked) {
                    isInstaSharePreferred = true;
                } else {
                    isInstaSharePreferred = false;
                    UserPreference.getInstance().setmIsInstagramPreferred(false);
                }

                break;

            // Checks whether the Pinterest app is installed through HomeActivity; if it is
            // missing, the Play Store prompt opens. The switch stays checked either way, since
            // setChecked(true) on a checked switch does not fire again.
            case R.id.pin_switch:
                if (isChecked) {
                    if (((HomeActivity) mContext).appInstalledOrNot("com.pinterest")) {
                        pin_switch.setChecked(true);
                    } else {
                        RedirectToPlayStore redirectToPlayStore = new RedirectToPlayStore(mContext, "pinterest");
                        redirectToPlayStore.show();
                    }
                }
                break;
        }
    }

    private void pintrestsharingimage() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "onactivityresult: ");
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards results to Facebook's callback manager so the login button's registered
        // callback receives the login outcome.
        fbUtility.getCallbackManager().onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onDestroy() {
        // clear() disposes every pending request and keeps the container reusable; responses that
        // come back later are dropped, so their navigation and toasts never run.
        disposables.clear();
        super.onDestroy();
    }
}
