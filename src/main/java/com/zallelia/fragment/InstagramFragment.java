/*
 * Lists the user's Instagram media in a three-column grid and turns a tapped item into a post. A
 * tap downloads the picture into app storage and hands it to HomeActivity's crop. A successful
 * crop opens FilterActivity, and the filtered file's path then opens UploadFragment. The load and
 * the download share one CompositeDisposable, which is created in onCreateView and cleared in
 * onDestroy, so it must exist before setData or onClicked runs.
 */
package com.zallelia.fragment;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.FilterActivity;
import com.zallelia.activity.HomeActivity;
import com.zallelia.adapter.InstagramAdapter;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.SocialMedia;
import com.soldalix.utils.AlertUtils;
import com.theartofdev.edmodo.cropper.CropImage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera's Instagram source: a tapped Instagram picture goes through the same crop, filter and
 * upload steps as a gallery picture.
 */
public class InstagramFragment extends BaseFragment implements InstagramAdapter.InstagramListener {
    private static final String TAG = "InstagramFragment";
    /**
     * When set, UploadFragment gets it as its first argument; null picks UploadFragment's
     * constructor without it.
     */
    private Bundle bundle;
    private CameraFragment cameraFragment;
    /**
     * Set only after a crop returns RESULT_OK; goToNext shows its no-picture toast only while this
     * and the filter's path are both null.
     */
    private String zalleliaImageUrl;
    private View mainView, loading;
    private RecyclerView gridView;
    /**
     * The same list object goes to the grid's adapter and to loadMedia, so both work on one list.
     */
    private final List<SocialMedia> mediaList = new ArrayList<>();
    private CompositeDisposable disposables;

    /**
     * Used when Android recreates the fragment; bundle and cameraFragment then stay null.
     */
    public InstagramFragment() {
    }

    public InstagramFragment(Bundle bundle, CameraFragment cameraFragment) {
        this.bundle = bundle;
        this.cameraFragment = cameraFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_import_instagram, container, false);
        disposables = new CompositeDisposable();
        return mainView;
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        TextView title = mainView.findViewById(R.id.title);
        title.setTypeface(FontUtility.setMontserratBold(mContext));
        // The shared layout's import button is hidden here; a tap on a picture goes straight to
        // onClicked.
        mainView.findViewById(R.id.import_button).setVisibility(View.GONE);
        loading = mainView.findViewById(R.id.loading);
        gridView = mainView.findViewById(R.id.import_list);
        gridView.setLayoutManager(new GridLayoutManager(mContext, 3));
        gridView.setAdapter(new InstagramAdapter(this, mContext, mediaList, this));
    }

    @Override
    public void setClickListener() {
        mainView.findViewById(R.id.backIcon).setOnClickListener(v -> mContext.onBackPressed());
    }

    @Override
    public void setData(Bundle data) {
        // Requests the "instagram" media through ImportInstagramFragment's loader with this grid
        // and loading view; the returned subscription is kept so onDestroy can dispose of it.
        disposables.add(ImportInstagramFragment.loadMedia(this, "instagram", loading, mediaList, gridView));
    }

    /**
     * BaseFragment calls this from onSaveInstanceState; nothing is saved.
     */
    @Override
    public void refreshData(Bundle data) {

    }

    /**
     * The picture is saved in filesDir and handed to HomeActivity's crop, whose result comes back
     * here as 203 like the camera's and the gallery's.
     */
    @Override
    public void onClicked(String url) {
        loading.setVisibility(View.VISIBLE);
        // The download and the file write run on the io scheduler; both callbacks run on the main
        // thread because they touch views.
        disposables.add(ImportInstagramFragment.download(url)
                .map(bytes -> {
                    // Every tap writes the same file name, so a later download overwrites the
                    // earlier picture.
                    File file = new File(mContext.getFilesDir(), "instagram_image.jpg");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(bytes);
                    }
                    return Uri.fromFile(file);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uri -> {
                    loading.setVisibility(View.GONE);
                    ((HomeActivity) mContext).startCropActivity(uri);
                }, throwable -> {
                    Log.e("Error!", TAG + " 2" + throwable.getLocalizedMessage());
                    loading.setVisibility(View.GONE);
                    // Any failure of the download or the write hides the spinner and shows a
                    // toast; nothing is cropped.
                    AlertUtils.showToast(mContext, R.string.invalid_response);
                }));
    }

    private void goToNext(String imagePath) {
        if (imagePath == null && zalleliaImageUrl == null) {
            AlertUtils.showToast(mContext, R.string.alert_no_image_selected);
            return;
        }
        // A non-null bundle picks the UploadFragment constructor that takes it; the bitmap is
        // decoded from the filter's file on the main thread.
        if (bundle != null) {
            ((HomeActivity) mContext).addFragment(new UploadFragment(bundle, cameraFragment, BitmapFactory.decodeFile(imagePath), imagePath, String.valueOf(false)));
        } else {
            ((HomeActivity) mContext).addFragment(new UploadFragment(cameraFragment, BitmapFactory.decodeFile(imagePath), imagePath, String.valueOf(false)));
        }
    }

    /**
     * 203 is the crop HomeActivity forwards; 2 is FilterActivity's result with the "path" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // With no data Intent, nothing happens.
            if (data != null)
                goToNext(data.getStringExtra("path"));
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A fixed name is passed to FilterActivity as the "zallelia" extra; the filtered
                // picture's path comes back with request 2.
                zalleliaImageUrl = "temporary_holder.jpg";
                Intent intent = new Intent(mContext, FilterActivity.class);
                intent.putExtra("zallelia", zalleliaImageUrl);
                startActivityForResult(intent, 2);
            } else {
                Toast.makeText(mContext, "Error Occurred", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Disposes of a pending load or download so their callbacks cannot reach the views of a
        // destroyed fragment.
        disposables.clear();
        super.onDestroy();
    }
}
