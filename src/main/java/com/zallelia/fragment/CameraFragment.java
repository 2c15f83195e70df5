/*
 * Shows a live camera preview with facing and flash toggles, and turns a captured photo into a
 * JPEG in app storage that is sent to cropping through HomeActivity. The gallery and Instagram
 * buttons open picker fragments, passing along the optional campaign bundle and this fragment.
 * Results come back through onActivityResult as a chain: a successful crop starts FilterActivity
 * with request code 2, and the path it returns goes to goToNext, which opens UploadFragment. The
 * camera view needs the start, resume, pause, stop and permission callbacks, so the fragment
 * forwards each of its own.
 */
package com.zallelia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.camerakit.CameraKitView;
import com.zallelia.R;
import com.zallelia.activity.FilterActivity;
import com.zallelia.activity.HomeActivity;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.GalleryImagewithSpinner.GalleryFragment;
import com.soldalix.utils.AlertUtils;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class CameraFragment extends BaseFragment implements View.OnClickListener{
    private View mainView;
    /**
     * The campaign data of this instance, set by the Bundle constructor; null for a plain post.
     */
    private Bundle bundle;
    private CameraKitView mCameraView;
    private ImageView swap, flash, capture, gallery, insta;
    /**
     * Null until a crop succeeds. It then holds a fixed file name that is sent to FilterActivity,
     * and it lets goToNext proceed even without a path.
     */
    private String zalleliaImageUrl;
    /**
     * Set from getActivity in onCreate, so it is null before then. The click handlers cast it to
     * HomeActivity.
     */
    protected FragmentActivity mContext;
    public static final String TAG = "CameraFragment";
    /**
     * The table is indexed as check plus an offset. With check at 0, the flash handler uses
     * entries 1 and 2, and entry 0 is not read in this class.
     */
    private final int[] FLASH_ICONS = new int[]{R.drawable.ic_flash_auto, R.drawable.ic_flash_off, R.drawable.ic_flash_on};
    private final int check = 0;

    public CameraFragment() {
    }
    public CameraFragment(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }
    private ImageView backIcon;

    /**
     * Holds this instance so that lambdas and listeners can pass the fragment itself to the
     * screens they open.
     */
    private CameraFragment cameraFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_camera, container, false);
        cameraFragment = this;
        backIcon = mainView.findViewById(R.id.backIcon);
        mCameraView = mainView.findViewById(R.id.camera);
        swap = mainView.findViewById(R.id.swap);
        flash = mainView.findViewById(R.id.flash);
        capture = mainView.findViewById(R.id.capture);
        swap.setOnClickListener(v->{
            mCameraView.toggleFacing();
        });


        // The preview starts with flash mode 1, which matches the first branch of the toggle
        // below.
        mCameraView.setFlash(1);
        // toggles between flash on (1) and flash off (0)
        flash.setOnClickListener(v->{
            // Mode 1 switches to 0 and shows FLASH_ICONS[1]. Any other mode switches to 1 and
            // shows FLASH_ICONS[2].
            if (mCameraView.getFlash() == 1){
                flash.setImageDrawable(getResources().getDrawable(FLASH_ICONS[check+1]));
                mCameraView.setFlash(0);
            }else{
                flash.setImageDrawable(getResources().getDrawable(FLASH_ICONS[check+2]));
                mCameraView.setFlash(1);
            }
        });
        capture.setOnClickListener(v->{
            System.out.println("clicked");
            // The capture callback delivers the image bytes. Decoding and writing happen off the
            // main thread in ImageAsynctask.
            mCameraView.captureImage((cameraView, bytes) -> {
                System.out.println("clicked1");
                new ImageAsynctask(bytes, cameraView).execute();
            });
        });
        gallery = mainView.findViewById(R.id.gallery);
        insta = mainView.findViewById(R.id.insta);

        gallery.setOnClickListener(this);
        insta.setOnClickListener(this);

        backIcon.setOnClickListener(this);
        return mainView;
    }

    @Override
    public void initUI(Bundle savedInstanceState) {

    }

    @Override
    public void setClickListener() {

    }

    @Override
    public void setData(Bundle data) {

    }

    @Override
    public void refreshData(Bundle data) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera view resumes after super.onResume and pauses before super.onPause, the same
        // order used by onStart and onStop.
        mCameraView.onResume();
    }

    @Override
    public void onPause() {
        mCameraView.onPause();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        mCameraView.onStart();
    }

    @Override
    public void onStop() {
        mCameraView.onStop();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to super and are also forwarded to the camera view.
        mCameraView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * doInBackground decodes the captured bytes, redraws them and saves a JPEG. Then, on the main
     * thread, it passes the file Uri to HomeActivity.startCropActivity, or shows a failure toast
     * when the Uri is null.
     */
    public class ImageAsynctask extends AsyncTask<Void, Void, Uri> {
        CameraKitView camera;
        final byte[] data;
        ImageAsynctask(byte[] bytes, CameraKitView cameraView) {
            this.camera = cameraView;
            this.data = bytes;
        }

        @Override
        protected Uri doInBackground(Void... arg0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            System.out.println("clicked2");
            // The bitmap's own size is passed as the target, so scale is 1 and translation is 0.
            // For a 4000x3000 photo, scale is 3000/3000 = 1 and xTranslation is (4000 - 4000) / 2
            // = 0, so the step re-encodes the image without resizing it.
            return resizeBitmapFitXY(bitmap.getWidth(), bitmap.getHeight(), bitmap);
        }

        @Override
        protected void onPostExecute(Uri cameraImage) {
            System.out.println(cameraImage);
            System.out.println("clicked3");
            if (cameraImage != null) {
                ((HomeActivity) mContext).startCropActivity(cameraImage);
            } else {
                Toast.makeText(mContext, "Process failed", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(cameraImage);
        }
    }

    /**
     * Draws background into a width-by-height ARGB bitmap, scaled to fill it and centred, then
     * writes it as a quality-100 JPEG in the app files directory and returns a file Uri. Any
     * exception yields null.
     */
    private Uri resizeBitmapFitXY(int width, int height, Bitmap background) {
        try {
            Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            float originalWidth = background.getWidth();
            float originalHeight = background.getHeight();
            Canvas canvas = new Canvas(resultBitmap);
            float scale = width / originalWidth;
            float xTranslation = 0.0f;
            float yTranslation  = 0.0f;
            // Landscape sources are scaled to the target height and centred horizontally. Others
            // are scaled to the target width and centred vertically. For a 1000x1000 target and a
            // 2000x1000 source, scale is 1 and xTranslation is -500, so the middle 1000 columns
            // are kept.
            if (originalWidth > originalHeight) {
                scale = height / originalHeight; //rescale
                xTranslation = (width - originalWidth * scale) / 2.0f;
            } else {
                yTranslation = (height - originalHeight * scale) / 2.0f;
            }
            Matrix transformation = new Matrix();
            transformation.postTranslate(xTranslation, yTranslation);
            // Because preScale is applied after postTranslate, the matrix scales first and
            // translates second, so the translation is measured in target pixels.
            transformation.preScale(scale, scale);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(background, transformation, paint);

            Random rnd = new Random();
            // The random int may be negative, which gives names such as Image-7.jpeg.
            // openFileOutput overwrites a file that already has the same name.
            File sdCardDirectory = new File(getActivity().getFilesDir(), "Image" + rnd.nextInt() + ".jpeg");
            FileOutputStream out = null;
            // openFileOutput writes into getFilesDir under the same name, so the absolute path
            // taken from sdCardDirectory below points to this file.
            out = getActivity().openFileOutput(sdCardDirectory.getName(), Context.MODE_PRIVATE);
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            String path = sdCardDirectory.getAbsolutePath();
            File image = new File(path);
            return Uri.fromFile(image);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backIcon:
                mContext.onBackPressed();
                break;
            case R.id.gallery:
                ((HomeActivity)mContext).addFragment(new GalleryFragment(bundle, cameraFragment));
                break;
            case R.id.insta:
                ((HomeActivity)mContext).addFragment(new InstagramFragment(bundle, cameraFragment));
                break;

        }
    }

    /**
     * This is the last step of the chain. path comes from FilterActivity's result and is decoded
     * into a bitmap for UploadFragment, with the string "false" as the last argument.
     */
    private void goToNext(final String path) {
        Log.w(TAG, "gotoNext");
        // A toast is shown only when both path and zalleliaImageUrl are null.
        if (path == null && zalleliaImageUrl == null)
            AlertUtils.showToast(mContext, R.string.alert_no_image_selected);
        else {
            // The campaign bundle decides which UploadFragment constructor is used.
            if (bundle!= null){
                ((HomeActivity)mContext).addFragment(new UploadFragment(bundle, cameraFragment, BitmapFactory.decodeFile(path), path, String.valueOf(false)));
            }else{
                ((HomeActivity)mContext).addFragment(new UploadFragment(cameraFragment, BitmapFactory.decodeFile(path), path, String.valueOf(false)));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: "+requestCode+" -- "+resultCode);
        // Request code 2 is FilterActivity's result, started from the crop branch below. Any
        // resultCode is accepted as long as data is present.
        if(requestCode == 2)
        {
            if (data != null) {
                String outputFilePath = data.getStringExtra("path");
                if (outputFilePath != null)
                {Log.d(TAG,outputFilePath);}
                goToNext(outputFilePath);
            }
        }
        else if (requestCode == 1)
        {
            ((HomeActivity)mContext).addFragment(new DiscoverFragment());
        }
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            // A successful crop stores the fixed file name and hands it to FilterActivity under
            // the key "zallelia", requesting code 2 so that the flow continues in the first
            // branch.
            if (resultCode == Activity.RESULT_OK)
            {
                zalleliaImageUrl = "temporary_holder.jpg";
                Intent intent = new Intent(mContext, FilterActivity.class);
                intent.putExtra("zallelia", zalleliaImageUrl);
                startActivityForResult(intent, 2);
            }
            else
                Toast.makeText(mContext, "Error Occurred", Toast.LENGTH_SHORT).show();
        }
    }
}
