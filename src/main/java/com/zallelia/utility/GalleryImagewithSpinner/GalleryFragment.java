/*
 * Lists the device's picture folders in a spinner and shows the chosen folder's pictures in a
 * three-column grid. Tapping a picture starts the host activity's crop screen; the crop result
 * opens FilterActivity, and its result leads to UploadFragment. onCreateView builds the spinner
 * adapter over categories and checks the read permission. LoadAsyncTask then fills pictureFolders
 * and categories in the background and re-attaches the adapter with GridViewListener. A spinner
 * selection loads that folder's photos into allPhotos and puts a new GalleryAdapter on the grid,
 * so a spinner position is always an index into pictureFolders.
 */
package com.zallelia.utility.GalleryImagewithSpinner;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.CodeBoy.MediaFacer.MediaFacer;
import com.CodeBoy.MediaFacer.mediaHolders.pictureContent;
import com.CodeBoy.MediaFacer.mediaHolders.pictureFolderContent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.zallelia.R;
import com.zallelia.activity.FilterActivity;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.CameraFragment;
import com.zallelia.fragment.DiscoverFragment;
import com.zallelia.fragment.UploadFragment;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.zallelia.utility.GallerychacheKikr.ImageWorker;
import com.soldalix.utils.AlertUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Spinner selections are handled by the inner GridViewListener, which LoadAsyncTask attaches; this
 * class's own onItemSelected and onClick bodies are empty.
 */
public class GalleryFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private static final String LOG_TAG = "GalleryFragment";
    private Bundle bundle;
    /**
     * Passed on to each UploadFragment that goToNext creates.
     */
    private CameraFragment cameraFragment;
    /**
     * Set to a fixed file name after a successful crop; goToNext uses it so that a filter result
     * without a path can still move on.
     */
    private String zalleliaImageUrl;

    /**
     * Folder names kept in the same order as pictureFolders, so spinner position i names
     * pictureFolders.get(i).
     */
    private final List<String> categories = new ArrayList<>();
    private RecyclerView gridView;
    private TextView title;
    private ImageView backIcon;
    private Spinner mstatus;
    private GalleryAdapter imagesAdapter;
    private ArrayAdapter<String> dataAdapter;
    /**
     * Photos of the most recently selected folder; setMediaInFolders replaces it and the grid
     * listener hands it to a new GalleryAdapter.
     */
    private ArrayList<pictureContent> allPhotos;
    private final Map<Integer, String> mFolderBucket = new HashMap<>();
    // Returns 0 instead of null for buckets without a count
    private final Map<Integer, Integer> mFolderBucketCount = new HashMap<Integer, Integer>() {
        @Override
        public Integer get(Object key) {
            Integer value = super.get(key);
            return value == null ? 0 : value;
        }
    };
    private String[] imgDisplayNames;
    private long[] thumbnailIds;
    private Integer[] folderBucketIds;
    private String[] imgSize;
    private String[] arrPath;
    private Bitmap[] thumbnails;
    private int imgCount;
    private int vidCount;
    private final ArrayList<pictureFolderContent> pictureFolders = new ArrayList<>();
    private ContentResolver mContentResolver;
    private static final String IMAGE_CACHE_DIR = "thumbs";
    /**
     * Screen width in pixels, read from the display metrics in onCreateView.
     */
    private int width = 0;
    private ImageWorker imageWorker;

    public GalleryFragment() {
    }

    /**
     * When bundle is non-null, goToNext forwards it to UploadFragment together with
     * cameraFragment.
     */
    public GalleryFragment(Bundle bundle, CameraFragment cameraFragment) {
        this.bundle = bundle;
        this.cameraFragment = cameraFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // categories backs the spinner adapter and, with pictureFolders, is refilled by
        // setUpFolders, so both start empty each time the view is built.
        categories.clear();
        pictureFolders.clear();
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        gridView = view.findViewById(R.id.gridview);
        // Three thumbnails per grid row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        gridView.setLayoutManager(gridLayoutManager);
        mstatus = view.findViewById(R.id.mstatus);
        title = view.findViewById(R.id.title);
        backIcon = view.findViewById(R.id.backIcon);
        title.setTypeface(FontUtility.setMontserratBold(mContext));
        backIcon.setOnClickListener(v -> mContext.onBackPressed());
        mContentResolver = getActivity().getContentResolver();
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;

        // The adapter wraps the categories list itself rather than a copy, so names that
        // setUpFolders adds later appear once the adapter is attached again in onPostExecute.
        dataAdapter = new ArrayAdapter<String>(mContext,
                R.layout.myspinneritem, categories) {
            // An ArrayAdapter built with only a layout id needs that layout's root to be a
            // TextView, which is what makes this cast hold; the closed spinner gets the light
            // font.
            public View getView(int position, View view, ViewGroup parent) {
                View v = super.getView(position, view, parent);
                ((TextView) v).setTypeface(FontUtility.setMontserratLight(mContext));
                return v;
            }

            // Same font for each row of the open drop-down list.
            public View getDropDownView(int position, View view, ViewGroup parent) {
                View v = super.getDropDownView(position, view, parent);
                ((TextView) v).setTypeface(FontUtility.setMontserratLight(mContext));
                return v;
            }
        };

        // Folders load now when the read permission is already held. Otherwise the permission is
        // asked for (after a toast in the rationale branch), and onRequestPermissionsResult loads
        // them once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            } else {
                new LoadAsyncTask(dataAdapter).execute();
            }
        } else {
            new LoadAsyncTask(dataAdapter).execute();
        }
        return view;
    }

    /**
     * True only when READ_EXTERNAL_STORAGE is granted at this moment.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(mContext, READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both branches ask with request code 1, which onRequestPermissionsResult matches; the
     * rationale branch only adds an explaining toast first.
     */
    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, READ_EXTERNAL_STORAGE)) {
            Toast.makeText(mContext, "Permission allows you to select images from your gallery and post.", Toast.LENGTH_LONG).show();
            requestPermissions(new String[]{READ_EXTERNAL_STORAGE}, 1);
        } else {
            requestPermissions(new String[]{READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Just one permission is requested, so only the first result is checked; on denial no
        // folders are loaded and the spinner stays empty.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            new LoadAsyncTask(dataAdapter).execute();
    }

    /**
     * Draws the bitmap onto a new width by heigth canvas, scaled by one side and centred on the
     * other. It writes the result as a JPEG at requiredQuality to the app's files directory and
     * returns that file's Uri, or null after an error.
     */
    public Uri resizeBitmapFitXY(int width, int heigth, Bitmap bitmap, int requiredQuality) {
        try {
            Bitmap background = Bitmap.createBitmap(width, heigth, Bitmap.Config.ARGB_8888);
            float originalWidth = bitmap.getWidth(), originalHeight = bitmap.getHeight();
            Canvas canvas = new Canvas(background);
            float scale, xTranslation = 0.0f, yTranslation = 0.0f;
            // Landscape input is scaled to the target height and centred horizontally. For
            // example, 400x200 into 100x100 gives scale 0.5, a 200x100 image and xTranslation (100
            // - 200) / 2 = -50, so 50 px are cut from each side. Otherwise the scale follows the
            // width and the image is centred vertically.
            if (originalWidth > originalHeight) {
                scale = heigth / originalHeight;
                xTranslation = (width - originalWidth * scale) / 2.0f;
            } else {
                scale = width / originalWidth;
                yTranslation = (heigth - originalHeight * scale) / 2.0f;
            }
            Matrix transformation = new Matrix();
            // preScale after postTranslate leaves the scale to apply first and the translation
            // second, so the offsets are in target pixels.
            transformation.postTranslate(xTranslation, yTranslation);
            transformation.preScale(scale, scale);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, transformation, paint);
            File file = new File(getActivity().getFilesDir(), "Image" + new Random().nextInt() + ".jpeg");
            FileOutputStream fOut;
            // openFileOutput writes into getFilesDir under the bare name, the same place the
            // absolute path built from file points to, so the returned Uri matches the written
            // JPEG.
            fOut = mContext.openFileOutput(file.getName(), Context.MODE_PRIVATE);
            background.compress(Bitmap.CompressFormat.JPEG, requiredQuality, fOut);
            fOut.flush();
            fOut.close();
            String fPath = file.getAbsolutePath();
            return Uri.fromFile(new File(fPath));
        } catch (OutOfMemoryError o) {
            Toast.makeText(mContext, "Out of Memory Error. Please clear RAM.", Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException f) {
            Toast.makeText(mContext, "File not found Error.", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void initUI(Bundle savedInstanceState) {

    }

    @Override
    public void setClickListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setData(Bundle data) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void refreshData(Bundle bundle) {

    }

    /**
     * Called from doInBackground; it appends, so the clearing in onCreateView keeps a rebuilt view
     * from listing folders twice. Names go into categories in the same order as pictureFolders.
     */
    public void setUpFolders() {
        pictureFolders.addAll(MediaFacer.withPictureContex(mContext).getAbsolutePictureFolders());
        for (int i = 0; i < pictureFolders.size(); i++) {
            categories.add(pictureFolders.get(i).getFolderName());
        }
    }


    /**
     * onPreExecute attaches the still empty adapter and listener; onPostExecute attaches them
     * again after setUpFolders has filled categories, so the spinner rebuilds with the folder
     * names.
     */
    public class LoadAsyncTask extends AsyncTask<Void, Void, Void> {
        ArrayAdapter adapter;

        LoadAsyncTask(ArrayAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected Void doInBackground(Void... params) {

            setUpFolders();

            return null;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            adapter.setDropDownViewResource(R.layout.myspinnerdropdown);
            mstatus.setAdapter(adapter);
            mstatus.setOnItemSelectedListener(new GridViewListener());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            adapter.setDropDownViewResource(R.layout.myspinnerdropdown);
            mstatus.setAdapter(adapter);
            mstatus.setOnItemSelectedListener(new GridViewListener());
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Queries that folder's pictures by bucket id on the calling thread and stores them both on
     * the folder and in allPhotos. Each selection queries again and overwrites the earlier list.
     */
    public void setMediaInFolders(int folderPostion) {

        pictureFolders.get(folderPostion).setPhotos(MediaFacer.withPictureContex(mContext).getAllPictureContentByBucket_id(pictureFolders.get(folderPostion).getBucket_id()));
        allPhotos = pictureFolders.get(folderPostion).getPhotos();
    }

    private class GridViewListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            // Position maps straight to pictureFolders because categories was filled in the same
            // order.
            setMediaInFolders(position);
            // A new adapter is built for every selection instead of updating the old one.
            imagesAdapter = new GalleryAdapter(mContext, allPhotos);
            gridView.setAdapter(imagesAdapter);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }


    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.pictureViewHolder> {

        private final Context pictureActivity;
        private final ArrayList<pictureContent> pictureList;

        public GalleryAdapter(Context pictureActivity, ArrayList<pictureContent> pictureList) {
            this.pictureActivity = pictureActivity;
            this.pictureList = pictureList;
        }

        @Override
        public pictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(pictureActivity);
            // Inflated without a parent, so the item root's layout params are not taken from the
            // RecyclerView.
            View view = inflater.inflate(R.layout.adapter_gallery, null, false);
            pictureViewHolder viewHolder = new pictureViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(pictureViewHolder holder, int position) {
            // Bind reads the photo through the stored position, so it has to be set first.
            holder.setPosition(position);
            holder.Bind();
            // The listener captures this bind's position. The tapped picture's Uri goes to
            // HomeActivity.startCropActivity, so the hosting context has to be a HomeActivity or
            // the cast throws. The crop result comes back through onActivityResult.
            holder.picture.setOnClickListener(view -> {
                Uri uri = Uri.parse(pictureList.get(position).getAssertFileStringUri());
                if (uri != null)
                    ((HomeActivity) mContext).startCropActivity(uri);
                onStop();
            });

        }

        @Override
        public int getItemCount() {
            return pictureList.size();
        }

        class pictureViewHolder extends RecyclerView.ViewHolder {
            int position;
            ImageView picture;

            pictureViewHolder(View itemView) {
                super(itemView);
                picture = itemView.findViewById(R.id.thumbnail);
            }

            void setPosition(int position) {
                this.position = position;
            }

            /**
             * Glide loads the picture's Uri, centre-cropped into the thumbnail view.
             */
            void Bind() {
                pictureContent mediaContent = pictureList.get(position);
                Glide.with(pictureActivity)
                        .load(Uri.parse(mediaContent.getAssertFileStringUri()))
                        .apply(new RequestOptions().centerCrop())
                        .into(picture);
            }
        }
    }

    /**
     * Stops with a toast only when neither a returned path nor zalleliaImageUrl is set. With a
     * bundle, the bundle is forwarded to UploadFragment.
     */
    private void goToNext(String imagePath) {
        Log.w("BaseFragment", "gotoNext");
        // After a crop, zalleliaImageUrl is set, so a filter result without a path still reaches
        // UploadFragment.
        if (imagePath == null && zalleliaImageUrl == null) {
            AlertUtils.showToast(mContext, R.string.alert_no_image_selected);
            return;
        }
        // The two branches differ only in whether bundle is passed to UploadFragment.
        if (bundle != null) {
            ((HomeActivity) mContext).addFragment(new UploadFragment(bundle, cameraFragment, BitmapFactory.decodeFile(imagePath), imagePath, String.valueOf(false)));
        } else {
            ((HomeActivity) mContext).addFragment(new UploadFragment(cameraFragment, BitmapFactory.decodeFile(imagePath), imagePath, String.valueOf(false)));
        }
    }

    /**
     * A successful crop opens FilterActivity with request code 2; its result, carrying a "path"
     * extra, leads to goToNext. Request code 1 opens DiscoverFragment whatever its result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("BaseFragment", "onActivityResult: " + requestCode + " -- " + resultCode);
        // For request 2 only the presence of data is checked, not the result code; with no data
        // nothing happens.
        if (requestCode == 2) {
            if (data != null) {
                String imagePath = data.getStringExtra("path");
                if (imagePath != null) {
                    Log.d("BaseFragment", imagePath);
                }
                goToNext(imagePath);
            }
        } else if (requestCode == 1) {
            ((HomeActivity) mContext).addFragment(new DiscoverFragment());
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A fixed file name goes to FilterActivity under the "zallelia" key; setting the
                // field also records that a crop succeeded, which goToNext checks.
                zalleliaImageUrl = "temporary_holder.jpg";
                Intent intent = new Intent(mContext, FilterActivity.class);
                intent.putExtra("zallelia", zalleliaImageUrl);
                startActivityForResult(intent, 2);
            } else {
                Toast.makeText(mContext, "Error Occurred", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
