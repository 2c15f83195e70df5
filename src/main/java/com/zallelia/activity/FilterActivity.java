/*
 * Shows a picture from app storage with a row of filter previews, applies the tapped filter to the
 * full-size picture, and on NEXT writes the result as a JPEG and returns its path. The screen and
 * the saved file both show filteredImage, which starts as the unfiltered picture and changes only
 * in onFilterSelected. The previews come from one 100 by 100 scaled copy run through each filter
 * of the library's pack.
 */
package com.zallelia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.adapter.ThumbnailsAdapter;
import com.zallelia.dialog.ConfirmFilterExitDialog;
import com.zallelia.utility.FontUtility;
import com.soldalix.utils.AlertUtils;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Filters the cropped picture named by the "zallelia" extra (a file in filesDir). NEXT saves the
 * filtered picture and returns its path under "path"; back asks before leaving without one.
 */
public class FilterActivity extends AppCompatActivity implements ThumbnailsAdapter.ThumbnailsAdapterListener {
    private static final String TAG = "FilterActivity";
    /**
     * originalImage is the source each chosen filter runs on; filteredImage holds the picture last
     * shown, which is the one saved.
     */
    private Bitmap originalImage, filteredImage;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        // decodeFile returns null for a missing or undecodable file, which the check below
        // handles.
        originalImage = BitmapFactory.decodeFile(new File(getFilesDir(), getIntent().getStringExtra("zallelia")).getAbsolutePath());
        // With no picture there is nothing to filter, so the screen closes with RESULT_CANCELED
        // and a toast.
        if (originalImage == null) {
            AlertUtils.showToast(this, R.string.No_image_found);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Until a filter is chosen, NEXT saves the unfiltered picture.
        filteredImage = originalImage;
        image = findViewById(R.id.filter_image);
        image.setImageBitmap(originalImage);
        TextView title = findViewById(R.id.filter_title);
        TextView next = findViewById(R.id.filter_next);
        title.setTypeface(FontUtility.setMontserratBold(this));
        next.setTypeface(FontUtility.setMontserratRegular(this));
        next.setOnClickListener(v -> saveAndReturn());

        // The first thumbnail is the picture without a filter, the one the adapter highlights first.
        Bitmap thumb = Bitmap.createScaledBitmap(originalImage, 100, 100, false);
        List<ThumbnailItem> items = new ArrayList<>();
        ThumbnailItem normal = new ThumbnailItem();
        normal.filterName = "Normal";
        normal.image = thumb;
        items.add(normal);
        // Each pack filter gets a preview made from the small copy and keeps its Filter, so a tap
        // can hand that filter back; the list is complete before the adapter receives it.
        for (Filter filter : FilterPack.getFilterPack(this)) {
            ThumbnailItem item = new ThumbnailItem();
            item.filter = filter;
            item.filterName = filter.name;
            item.image = filter.processFilter(thumb);
            items.add(item);
        }
        RecyclerView thumbnails = findViewById(R.id.filter_thumbnails);
        // A horizontal strip; this activity is the listener, so taps arrive in onFilterSelected.
        thumbnails.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbnails.setAdapter(new ThumbnailsAdapter(this, items, this));
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // A null filter shows the plain picture; any other filter runs on the full-size original.
        filteredImage = filter == null ? originalImage : filter.processFilter(originalImage);
        image.setImageBitmap(filteredImage);
    }

    private void saveAndReturn() {
        // The same file name is used each time, so a new save replaces the previous one.
        File file = new File(getFilesDir(), "filtered_image.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting; try-with-resources closes the stream before
            // the path is returned.
            filteredImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "save " + e.getLocalizedMessage());
            AlertUtils.showToast(this, R.string.toast_unexpected_error);
            return;
        }
        Intent data = new Intent();
        data.putExtra("path", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves at once: only the dialog's yes closes with RESULT_CANCELED, and cancel
        // just dismisses the dialog.
        ConfirmFilterExitDialog dialog = new ConfirmFilterExitDialog(this);
        dialog.findViewById(R.id.yes_text).setOnClickListener(v -> {
            dialog.dismiss();
            setResult(RESULT_CANCELED);
            finish();
        });
        dialog.findViewById(R.id.cancel_text).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
