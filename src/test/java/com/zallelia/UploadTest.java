/*
 * Robolectric tests walk HomeActivity's create flow: a picture from the camera, gallery or
 * Instagram goes through the crop screen, the filter screen and the upload screen, and the post is
 * then read back from the HTTP server that AppTest provides. camera() grants the permissions and
 * opens the camera fragment. started() takes the next matching started intent. finish() builds
 * that activity, presses its buttons, waits for it to finish and hands its result back to
 * HomeActivity. crop() and cropAndFilter() chain those two screens in order. The gallery test
 * registers MediaStoreImages so MediaStore queries read one in-memory table.
 */
package com.zallelia;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.zallelia.activity.FilterActivity;
import com.zallelia.activity.HomeActivity;
import com.zallelia.dialog.ConfirmExitDialog;
import com.zallelia.dialog.ConfirmFilterExitDialog;
import com.zallelia.dialog.RedirectToPlayStore;
import com.zallelia.fragment.CameraFragment;
import com.zallelia.fragment.DiscoverFragment;
import com.zallelia.fragment.InstagramFragment;
import com.zallelia.fragment.ProfileFragment;
import com.zallelia.fragment.UploadFragment;
import com.zallelia.fragment.ZalleliaDetailFragment;
import com.zallelia.utility.GalleryImagewithSpinner.GalleryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make bitmaps hold real pixels, which the crop sizes and the getPixel colour
 * checks read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest extends AppTest {

    /**
     * The order matters: the three-element result arrays given to onRequestPermissionsResult line
     * up with these entries.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The device's MediaStore pictures: rows as MediaStore.Images.Media columns, their files opened by Uri. */
    public static class MediaStoreImages extends ContentProvider {
        /**
         * Created in onCreate; the whole provider state lives in this one database.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each registered provider starts empty
            // and its rows last only for that test.
            db = SQLiteDatabase.create(null);
            // The column names are the values of the MediaStore.Images.Media ID, DATA, BUCKET_ID,
            // BUCKET_DISPLAY_NAME and DATE_ADDED constants, so rows inserted through those
            // constants land here.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The uri is ignored, so a collection Uri and a single-item Uri both query the same
            // table, filtered only by where and args.
            return db.query("images", columns, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given Uri; for example, the first insert into
            // EXTERNAL_CONTENT_URI returns that Uri followed by /1.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The row is looked up by the Uri's last segment as its _id, so a Uri ending in /1
            // reads row 1's _data path.
            try (Cursor c = query(uri, new String[]{"_data"}, "_id = ?", new String[]{uri.getLastPathSegment()}, null)) {
                // An unknown id is reported the way a missing file is.
                if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
                // The requested mode is ignored, and the file is always opened read-only.
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is typed as JPEG, which matches the file the gallery test writes.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            // Nothing is deleted, and zero rows are reported.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            // Nothing is updated, and zero rows are reported.
            return 0;
        }
    }

    /** Bottom navigation's Create with the permissions granted. */
    private static CameraFragment camera(HomeActivity home) {
        // The permissions are granted before the click, so HomeActivity's check passes and the
        // camera opens without a request round trip.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        home.findViewById(R.id.navigation_create).performClick();
        return waitForTop(home, CameraFragment.class);
    }

    /** The next activity HomeActivity started, by class name or (no class) package. */
    private static Intent started(HomeActivity home, String name) {
        Intent intent;
        // Non-matching intents are drained and dropped. An explicit intent is matched by component
        // class name; an implicit one, such as the Instagram share, is matched by package.
        do {
            intent = shadowOf(home).getNextStartedActivity();
        } while (intent != null && !name.equals(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getPackage()));
        // If the queue runs dry first, the test fails naming what was expected.
        assertNotNull(name + " started", intent);
        return intent;
    }

    /** Runs the started activity, lets act press its buttons, and hands its result back to HomeActivity. */
    private static <A extends Activity> A finish(HomeActivity home, Class<A> type, Consumer<A> act) {
        Intent intent = started(home, type.getName());
        // setup() runs create, start and resume with the started intent, so its extras reach the
        // activity.
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        act.accept(activity);
        // act's clicks must end the activity; this polls until isFinishing turns true.
        waitFor(type.getSimpleName() + " finished", activity::isFinishing);
        // The result code and data go to HomeActivity's onActivityResult. That is how the cropped
        // or filtered picture moves on to the next step.
        shadowOf(home).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return activity;
    }

    /** Crop with its own button, then the filter screen: the thumbnail at filter (0 is no filter) and NEXT. */
    private static UploadFragment cropAndFilter(HomeActivity home, int filter) {
        crop(home);
        finish(home, FilterActivity.class, screen -> {
            RecyclerView thumbnails = screen.findViewById(R.id.filter_thumbnails);
            // The filter's position must already be laid out, or the view holder lookup returns
            // null.
            thumbnails.findViewHolderForAdapterPosition(filter).itemView.findViewById(R.id.thumbnail).performClick();
            screen.findViewById(R.id.filter_next).performClick();
        });
        return waitForTop(home, UploadFragment.class);
    }

    private static void crop(HomeActivity home) {
        // The crop screen is started after the capture, not during the click, so this waits until
        // an activity is queued.
        waitFor("crop screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        finish(home, CropImageActivity.class, crop -> crop.findViewById(R.id.crop_image_button).performClick());
        // HomeActivity starts the filter screen only after it receives the crop result, so
        // cropAndFilter must wait here before finishing FilterActivity.
        waitFor("filter screen", () -> shadowOf(home).peekNextStartedActivity() != null);
    }

    private static Bitmap shownPicture(UploadFragment upload) {
        ImageView image = upload.getView().findViewById(R.id.zalleliaImage);
        // This gives null when the image holds some other drawable than a RoundedDrawable, such as
        // before the picture is set.
        return image.getDrawable() instanceof RoundedDrawable ? ((RoundedDrawable) image.getDrawable()).getSourceBitmap() : null;
    }

    /** The width of the picture a collection chip shows. */
    private static int chipPicture(RecyclerView.ViewHolder chip) {
        // The width serves as a fingerprint for which picture is bound; the first collection's
        // picture is 64 px wide.
        return ((RoundedDrawable) ((ImageView) chip.itemView.findViewById(R.id.image)).getDrawable()).getSourceBitmap().getWidth();
    }

    /** Camera, capture, crop and no filter: the upload screen. */
    private static UploadFragment upload(HomeActivity home) {
        camera(home).getView().findViewById(R.id.capture).performClick();
        return cropAndFilter(home, 0);
    }

    /** A plain GET to the stand-in server as alice. */
    private JsonObject get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + path).openConnection();
        // The Authorization value "1" selects user 1, the same id newestPost reads.
        c.setRequestProperty("Authorization", "1");
        // getInputStream throws on an error status, so a failed request fails the test instead of
        // parsing an error body.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private JsonObject newestPost() throws Exception {
        // The tests rely on element 0 of flatlays being the post just made.
        return get("zallelia/user/1").getAsJsonArray("flatlays").get(0).getAsJsonObject();
    }

    @Test
    public void createAsksForPermissionsAndOpensTheCamera() throws Exception {
        HomeActivity home = home();
        waitForTop(home, DiscoverFragment.class);
        home.findViewById(R.id.navigation_create).performClick();
        // Create asks for permissions under request code 3 when they are not granted.
        assertEquals(3, shadowOf(home).getLastRequestedPermission().requestCode);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Robolectric does not answer permission requests, so the denial is fed in directly.
        home.onRequestPermissionsResult(3, PERMISSIONS, denied);
        assertEquals("Camera or read/write storage permission was not granted.", toast());
        assertTrue(top(home) instanceof DiscoverFragment);

        // With the permissions granted, the same button now reaches the camera.
        camera(home);
    }

    @Test
    public void takePhotoCropsFiltersAndOpensUpload() throws Exception {
        HomeActivity home = home();
        camera(home).getView().findViewById(R.id.capture).performClick();
        Bitmap picture = shownPicture(cropAndFilter(home, 0));
        // The square crop keeps the shorter side, so a 640x480 frame becomes 480x480.
        assertEquals("the 640x480 frame cropped square", 480, picture.getWidth());
        assertEquals(480, picture.getHeight());
    }

    @Test
    public void filterScreenAppliesAFilterAndAsksBeforeLeaving() throws Exception {
        HomeActivity home = home();
        CameraFragment camera = camera(home);
        camera.getView().findViewById(R.id.capture).performClick();
        crop(home);
        finish(home, FilterActivity.class, screen -> {
            // The first back press only shows the dialog; cancelling it leaves the filter screen
            // open.
            screen.onBackPressed();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask instanceof ConfirmFilterExitDialog && ask.isShowing());
            ask.findViewById(R.id.cancel_text).performClick();
            assertFalse(screen.isFinishing());
            screen.onBackPressed();
            ShadowDialog.getLatestDialog().findViewById(R.id.yes_text).performClick();
        });
        // Confirming the exit returns the result that leaves the camera fragment on top and the
        // picture discarded.
        assertSame(camera, top(home));

        camera.getView().findViewById(R.id.capture).performClick();
        // Filter position 2 is checked to tint the picture, with red exceeding blue by more than
        // 20 at pixel (10, 10).
        int pixel = shownPicture(cropAndFilter(home, 2)).getPixel(10, 10);
        assertTrue("sepia", Color.red(pixel) > Color.blue(pixel) + 20);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void publishPostsThePictureWithTheChosenCollection() throws Exception {
        HomeActivity home = home();
        // A collection with no product is added before the upload screen loads its chips, so the
        // list ends with it.
        HttpURLConnection add = (HttpURLConnection) new URL(server.url() + "/collection/add").openConnection();
        add.setRequestMethod("POST");
        add.setRequestProperty("Authorization", "1");
        add.setDoOutput(true);
        add.getOutputStream().write("{\"collection_name\":\"Empty shelf\"}".getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request; it must succeed before the flow starts.
        assertEquals(200, add.getResponseCode());
        UploadFragment upload = upload(home);
        View screen = upload.getView();
        RecyclerView chips = screen.findViewById(R.id.collectionRV);
        waitFor("collection chips", () -> chips.getAdapter().getItemCount() > 0 && chips.findViewHolderForAdapterPosition(0) != null);
        // The first chip, bound as a recycled chip is to the second collection (its picture still to come)
        // and then to the empty one, shows no picture (Picasso hands pictures over on Robolectric's clock).
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) chips.getAdapter();
        RecyclerView.ViewHolder first = chips.findViewHolderForAdapterPosition(0);
        waitFor("the first picture", () -> {
            // Each poll idles the main looper by 200 ms, so Picasso's deliveries on the main
            // thread get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return chipPicture(first) == 64;
        });
        // The adapter's private pics map is emptied, so the rebinds below fetch their pictures
        // again.
        Map<String, String> pictures = ReflectionHelpers.getField(adapter, "pics");
        pictures.clear();
        // Binding position 1 and then the last position reuses one holder. A late delivery for
        // position 1 must not land on the empty collection's chip.
        adapter.bindViewHolder(first, 1);
        adapter.bindViewHolder(first, adapter.getItemCount() - 1);
        long bound = System.currentTimeMillis();
        waitFor("the second picture", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // It waits until the map is refilled and at least one second has passed, long enough
            // for a stray delivery to arrive.
            return !pictures.isEmpty() && System.currentTimeMillis() > bound + 1000;
        });
        assertNotEquals(64, chipPicture(first));
        // The holder is rebound to position 0, so the chip tapped below shows the first
        // collection.
        adapter.bindViewHolder(first, 0);
        // A collection with no product yet shows as a chip too.
        chips.scrollToPosition(chips.getAdapter().getItemCount() - 1);
        waitFor("the empty collection's chip", () -> findText(chips, "Empty shelf") != null);
        chips.scrollToPosition(0);
        waitFor("the first chip", () -> chips.findViewHolderForAdapterPosition(0) != null);
        chips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root).performClick();
        // Posting without a description is refused with a toast, before any request is made.
        screen.findViewById(R.id.post).performClick();
        assertEquals(home.getString(R.string.Please_enter_description), toast());
        ((EditText) screen.findViewById(R.id.description_text)).setText("Morning light #fashion");
        screen.findViewById(R.id.post).performClick();

        // A successful post switches the home screen to the profile.
        ProfileFragment profile = waitForTop(home, ProfileFragment.class);
        JsonObject post = newestPost();
        assertEquals("Morning light #fashion", post.get("description").getAsString());
        // The collection tag is attached after the post exists, so this polls until the newest
        // post carries one tag.
        waitFor("collection tag", () -> {
            try {
                return newestPost().getAsJsonArray("collectionTags").size() == 1;
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so failures are rethrown unchecked.
                throw new RuntimeException(e);
            }
        });
        // The first chip's collection is the one named here.
        assertEquals("Summer edit", newestPost().getAsJsonArray("collectionTags").get(0).getAsJsonObject().get("name").getAsString());
        try (InputStream in = new URL(post.get("zalleliaImage").getAsString()).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            // The served image is checked to be square, as cropped.
            assertEquals(served.getWidth(), served.getHeight());
        }

        RecyclerView grid = profile.getView().findViewById(R.id.imagesList);
        waitFor("profile posts", () -> grid.findViewHolderForAdapterPosition(1) != null);
        // Tapping the grid item at position 1 opens the detail screen of the new post.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.zalleliaImage).performClick();
        waitForTop(home, ZalleliaDetailFragment.class);
        assertTrue(shows(home, "Morning light #fashion"));

        // A chip tapped again is cleared: the post has no collection and the user is told of no fault.
        View again = upload(home).getView();
        RecyclerView chips2 = again.findViewById(R.id.collectionRV);
        waitFor("collection chips", () -> chips2.findViewHolderForAdapterPosition(0) != null);
        View chip = chips2.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root);
        chip.performClick();
        // A second tap on the same chip clears the selection.
        chip.performClick();
        ((EditText) again.findViewById(R.id.description_text)).setText("Evening walk");
        again.findViewById(R.id.post).performClick();
        waitFor("uploaded", () -> toasted("Zallelia Uploaded"));
        long posted = System.currentTimeMillis();
        // Waiting one more second after the upload toast gives any tag call time to answer before
        // the absence of an error is checked.
        waitFor("the tag call to answer", () -> System.currentTimeMillis() > posted + 1000);
        assertFalse(toasted(home.getString(R.string.invalid_response)));
        assertEquals("Evening walk", newestPost().get("description").getAsString());
        assertEquals(0, newestPost().getAsJsonArray("collectionTags").size());
    }

    @Test
    public void aFailedUploadIsShown() throws Exception {
        HomeActivity home = home();
        View screen = upload(home).getView();
        ((EditText) screen.findViewById(R.id.description_text)).setText("Offline");
        // The server stops after the upload screen has loaded, so only the post itself fails.
        server.stop();
        screen.findViewById(R.id.post).performClick();
        waitFor("the failure shown", () -> toasted(home.getString(R.string.invalid_response))
                && screen.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    @Test
    public void discardAsksThenReturnsToDiscover() throws Exception {
        HomeActivity home = home();
        UploadFragment upload = upload(home);
        // The system back press does not leave the upload screen; it only toasts.
        home.onBackPressed();
        assertEquals("Press cancel to go back.", toast());
        upload.getView().findViewById(R.id.backIcon).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ConfirmExitDialog && ask.isShowing());
        ask.findViewById(R.id.yes_text).performClick();
        waitForTop(home, DiscoverFragment.class);
    }

    @Test
    public void crossPostingSwitchesRunTheirCode() throws Exception {
        HomeActivity home = home();
        UploadFragment upload = upload(home);
        View screen = upload.getView();
        // No Pinterest app is registered in the package manager, so its switch offers the store
        // page instead.
        screen.findViewById(R.id.pin_switch).performClick();
        Dialog store = ShadowDialog.getLatestDialog();
        assertTrue(store instanceof RedirectToPlayStore && store.isShowing());
        store.findViewById(R.id.yes_text).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.pinterest",
                shadowOf(home).getNextStartedActivity().getDataString());

        // A resolvable Instagram share activity is registered, so the Instagram switch finds an
        // app to share to.
        Intent instagramShare = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage("com.instagram.android");
        ResolveInfo instagram = new ResolveInfo();
        instagram.activityInfo = new ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "com.instagram.share.ShareHandlerActivity";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(instagramShare, instagram);
        screen.findViewById(R.id.ins_switch).performClick();
        screen.findViewById(R.id.fb_switch).performClick();
        ((EditText) screen.findViewById(R.id.description_text)).setText("Shared too");
        screen.findViewById(R.id.post).performClick();
        waitForTop(home, ProfileFragment.class);

        Intent shared = started(home, "com.instagram.android");
        // The shared stream must point to a non-empty file holding the picture.
        assertTrue(new File(((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        // The Facebook switch is a static field; the post leaves it unchecked when the user is not
        // signed in.
        assertFalse("not signed in to Facebook: its switch goes off", UploadFragment.fb_switch.isChecked());
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the description, a comma and a link ending in the new post's id.
        assertEquals("Shared too, sharing.example/post/" + newestPost().get("zalleliaID").getAsString(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void galleryPictureGoesThroughCropAndFilterToUpload() throws Exception {
        // The provider is registered under MediaStore's authority, so content resolver calls on
        // MediaStore Uris reach MediaStoreImages.
        Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0001.jpg");
        // This is a solid blue 300x200 JPEG; its colour is checked after crop and filter.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        // Bucket 7 named Camera becomes the gallery's only folder.
        row.put(MediaStore.Images.Media.BUCKET_ID, 7);
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        row.put(MediaStore.Images.Media.DATE_ADDED, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        HomeActivity home = home();
        CameraFragment camera = camera(home);
        // Storage denied once: the gallery explains, asks again and loads once it is granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With storage denied and the rationale flag set, the gallery explains and asks again.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        camera.getView().findViewById(R.id.gallery).performClick();
        GalleryFragment gallery = waitForTop(home, GalleryFragment.class);
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The gallery's own request is answered as granted with the code and permissions it asked
        // with.
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("the Camera folder", () -> shows(home, "Camera"));
        // The view built again lists the folder once.
        home.getSupportFragmentManager().beginTransaction().detach(gallery).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(gallery).commitNow();
        waitFor("the Camera folder again", () -> shows(home, "Camera"));
        // After the rebuild the spinner still lists one folder, not a duplicate.
        assertEquals(1, ((Spinner) gallery.getView().findViewById(R.id.mstatus)).getCount());
        RecyclerView grid = gallery.getView().findViewById(R.id.gridview);
        waitFor("its picture", () -> grid.findViewHolderForAdapterPosition(0) != null);
        // The grid shows the one inserted picture.
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();

        int pixel = shownPicture(cropAndFilter(home, 0)).getPixel(10, 10);
        // With no filter, the picture keeps the inserted blue.
        assertTrue("the gallery's blue picture", Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }

    @Test
    public void instagramPictureGoesThroughCropAndFilterToUpload() throws Exception {
        HomeActivity home = home();
        camera(home).getView().findViewById(R.id.insta).performClick();
        RecyclerView grid = waitForTop(home, InstagramFragment.class).getView().findViewById(R.id.import_list);
        waitFor("Instagram pictures", () -> grid.findViewHolderForAdapterPosition(0) != null);
        // The server's Instagram list has six pictures.
        assertEquals(6, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();

        // The Instagram picture is 64 px wide and already square, so the crop keeps 64.
        assertEquals("the 64 px Instagram picture", 64, shownPicture(cropAndFilter(home, 0)).getWidth());
    }
}
