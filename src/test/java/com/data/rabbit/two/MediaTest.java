/*
 * Tests PickerMediaActivity against a fake media store. A ContentProvider registered under the
 * "media" authority answers queries from static image and video rows, and the files those rows
 * point at are small PNGs written to the DCIM folder. Tests open the picker, either through
 * Caller's click or with their own intent. They wait until the grid shows the expected cells, then
 * tap cells by position and press the next button found by its text. Then they check the dialogs,
 * whether the picker finishes, and the list it returns under "pickerMedia". A row whose file was
 * never written is absent from the grid, and without storage permission nothing is listed.
 */
package com.data.rabbit.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.data.rabbit.two.activity.PickerMediaActivity;
import com.data.rabbit.two.ad.AdSdkInitializer;
import com.data.rabbit.two.entity.MediaModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** J12: the media picker over the host's media store. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /** The host's media store: one row per file, {_data, mime_type, width, height, duration}. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates sees the rows each test adds;
         * hostData clears both lists first.
         */
        static final List<Object[]> images = new ArrayList<>();
        static final List<Object[]> videos = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows are kept in this fixed column order; each requested column is looked up by its
            // index in it. For example, the projection {"duration", "_data"} yields {row[4],
            // row[0]}, and a column outside these five gives index -1 and throws.
            List<String> columns = List.of("_data", "mime_type", "width", "height", "duration");
            MatrixCursor cursor = new MatrixCursor(projection);
            // URIs with "/video/" in their path are answered from the video rows, and all others
            // from the image rows.
            for (Object[] row : uri.getPath().contains("/video/") ? videos : images) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row[columns.indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A screen of another app part that opens the picker from a click, as MainActivity does. */
    public static class Caller extends ComponentActivity {
        /**
         * The callback given to startPicker appends the chosen items here.
         */
        final ArrayList<MediaModel> picked = new ArrayList<>();
        Button pick;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            pick = new Button(this);
            // Type 1 asks for images. picked::addAll is the callback, which runs once the picker's
            // result is delivered.
            pick.setOnClickListener(v -> PickerMediaActivity.Companion.startPicker(this, 1, picked::addAll));
            setContentView(pick);
        }
    }

    private File dir;

    @Before
    public void hostData() {
        // the app starts the ad SDK in LauncherActivity before any of these screens
        AdSdkInitializer.initWithCallback(null);
        MediaStoreProvider.images.clear();
        MediaStoreProvider.videos.clear();
        // "media" is the MediaStore authority, so the picker's MediaStore queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
    }

    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Writes a real 40x30 PNG so the row's path names an existing, decodable file. The returned
     * path is what the tests store as _data.
     */
    private String file(String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Starts the picker with its intent; returns it once its grid shows count rows. */
    private PickerMediaActivity picker(Intent intent, int count) {
        PickerMediaActivity picker = Robolectric.buildActivity(PickerMediaActivity.class, intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recycler_picker_media);
        Host.waitFor(() -> grid.getAdapter().getItemCount() == count && grid.getChildCount() == count);
        return picker;
    }

    private static void tap(Activity activity, int row) {
        RecyclerView grid = activity.findViewById(R.id.recycler_picker_media);
        // findViewHolderForAdapterPosition gives null for a position not laid out; picker() waits
        // for layout before any tap.
        grid.findViewHolderForAdapterPosition(row).itemView.performClick();
        Host.idle();
    }

    private static void next(Activity activity) {
        // The next button is found by its label; if no view carries it, findText returns null and
        // the click throws.
        Host.findText(activity.getWindow().getDecorView(), "下一步").performClick();
        Host.idle();
    }

    @Test
    public void pickedImageReachesTheCallersCallback() throws IOException {
        grantStorage();
        String a = file("a.png");
        String b = file("b.png");
        MediaStoreProvider.images.add(new Object[]{a, "image/png", 40, 30, null});
        // The middle row points at a file that was never written, so only a.png and b.png appear
        // and b ends up at position 1.
        MediaStoreProvider.images.add(new Object[]{new File(dir, "gone.png").getPath(), "image/png", 40, 30, null});
        MediaStoreProvider.images.add(new Object[]{b, "image/png", 40, 30, null});

        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        caller.pick.performClick();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(PickerMediaActivity.class.getName(), intent.getComponent().getClassName());
        PickerMediaActivity picker = picker(intent, 2);

        // Pressing next with nothing picked shows a dialog and keeps the picker open.
        next(picker);
        assertNotNull(Host.inDialog("请选择图片"));
        tap(picker, 0);
        // With a limit of one image, picking a second cell is refused with a dialog.
        tap(picker, 1);
        assertNotNull(Host.inDialog("最多1张图片！"));
        Host.tapInDialog("确定");
        // Cell 0 is unpicked and cell 1, which was refused, is picked, leaving b as the only
        // choice.
        tap(picker, 0);
        tap(picker, 1);
        next(picker);

        assertTrue(picker.isFinishing());
        // The picker's own result code and intent are handed back to Caller; its callback fills
        // picked.
        shadowOf(caller).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1, caller.picked.size());
        assertEquals(b, caller.picked.get(0).getPath());
        // The width comes from the store row, not from the file.
        assertEquals(40, caller.picked.get(0).getWidth());
    }

    @Test
    public void videosNeedTheMinimumCount() throws IOException {
        grantStorage();
        String[] paths = {file("v1.mp4"), file("v2.mp4")};
        for (String path : paths) {
            MediaStoreProvider.videos.add(new Object[]{path, "video/mp4", 160, 120, 65000L});
        }
        // Type 2 asks for videos, and the extras require between 2 and 3 of them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickerMediaActivity.class)
                .putExtra("type", 2).putExtra("min", 2).putExtra("max", 3);
        PickerMediaActivity picker = picker(intent, 2);
        RecyclerView grid = picker.findViewById(R.id.recycler_picker_media);
        // The 65000 ms duration is shown as 01:05, one minute and five seconds.
        assertEquals("01:05", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_item)).getText().toString());

        tap(picker, 1);
        next(picker);
        // With one of a minimum of two picked, next shows a dialog and the picker does not finish.
        assertNotNull(Host.inDialog("最少2个视频"));
        assertFalse(picker.isFinishing());
        tap(picker, 0);
        next(picker);

        ArrayList<MediaModel> picks = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("pickerMedia");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(2, picks.size());
        // Cell 1 was picked first and comes first, so the result keeps the order of picking.
        assertEquals(paths[1], picks.get(0).getPath());
        assertEquals(65000L, picks.get(1).getDurationV());
    }

    @Test
    public void withoutStorageNothingIsListed() throws IOException {
        // No permission is granted in this test, so the row in the store must not be listed.
        MediaStoreProvider.images.add(new Object[]{file("a.png"), "image/png", 40, 30, null});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickerMediaActivity.class).putExtra("type", 1);
        PickerMediaActivity picker = Robolectric.buildActivity(PickerMediaActivity.class, intent).setup().get();
        Host.idle();
        assertNotNull(Host.findText(picker.getWindow().getDecorView(), "未授予访问存储权限，无法访问本地图片！"));
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.recycler_picker_media)).getAdapter().getItemCount());
    }
}
