/*
 * Tests LargeFileCleanupActivity against files the test creates in external storage with
 * RandomAccessFile.setLength, which gives each file an exact length without writing its bytes.
 * Each test creates the files first, then starts the screen and waits with Host.waitFor, because
 * the list fills after the screen is up. The first test checks which files are listed, the detail
 * dialog, the selection icons, and deletion after the confirm dialog and ad. The second checks the
 * hint shown without storage permission. AdConfig.fullScreenCounter is zeroed in setUp so the
 * delete path shows its ad, and the old value is put back in tearDown.
 */
package com.data.rabbit.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.data.rabbit.two.FileManagerTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.data.rabbit.two.activity.LargeFileCleanupActivity;
import com.data.rabbit.two.ad.AdConfig;
import com.data.rabbit.two.ad.AdSdkInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J11: the large-file cleanup on big sparse files the test puts in the host's external storage. */
@RunWith(RobolectricTestRunner.class)
public class LargeFileTest {
    /**
     * 20 * 1024 * 1024 bytes; the test files sit at, just below and above this size.
     */
    private static final long MB20 = 20971520L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * Stays null when a test fails before start(), which tearDown checks.
     */
    private ActivityController<LargeFileCleanupActivity> controller;
    private LargeFileCleanupActivity activity;
    /**
     * Holds the counter from before the test so tearDown can restore it.
     */
    private int fullScreenCounter;

    @Before
    public void setUp() {
        AdSdkInitializer.initWithCallback(null); // done by LauncherActivity in the app
        fullScreenCounter = AdConfig.fullScreenCounter;
        AdConfig.fullScreenCounter = 0; // the next full-screen request shows an ad
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        AdConfig.fullScreenCounter = fullScreenCounter;
        // The whole external storage root is passed to FileManagerTest.wipe after each test.
        FileManagerTest.wipe(root);
    }

    /**
     * Parent folders are made first so nested paths such as "a/b/movie.mp4" work. setLength on the
     * new file sets its size to exactly length bytes.
     */
    private File big(String path, long length) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
            sparse.setLength(length);
        }
        return file;
    }

    /**
     * setup() only brings the screen to resumed; callers wait on the list themselves.
     */
    private void start() {
        controller = Robolectric.buildActivity(LargeFileCleanupActivity.class,
                new Intent(app, LargeFileCleanupActivity.class)).setup();
        activity = controller.get();
    }

    private RecyclerView list() {
        return FileManagerTest.laidOut(activity.findViewById(R.id.recycler_large_file));
    }

    /**
     * Joins each visible row's name and size text and sorts the results, so the assertion does not
     * depend on the order the rows are listed.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_item1)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_item2)).getText());
        }
        Collections.sort(rows);
        return rows;
    }

    /**
     * Index 1 of getCompoundDrawables is the top drawable. Comparing the resource it came from
     * tells the ticked and unticked select-all icons apart.
     */
    private int allCheckIcon() {
        TextView all = activity.findViewById(R.id.qtv_all_check);
        return shadowOf(all.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void listsFilesOf20MbAndMoreAndDeletesTheTickedOnesAfterTheAd() throws Exception {
        // MANAGE_EXTERNAL_STORAGE is granted before the screen starts, so it can read the storage.
        shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        // The file of exactly 20 MiB and the nested 30 MiB file should be listed. One byte under
        // the limit, a hidden file and a file inside a hidden folder should not. 20971520 /
        // 1048576 gives the "20.00MB" label.
        File exact = big("exact.bin", MB20);
        File movie = big("a/b/movie.mp4", 30 * 1048576L);
        big("under.bin", MB20 - 1);
        big(".hidden.bin", 30 * 1048576L);
        big(".dir/inner.bin", 30 * 1048576L);
        start();
        Host.waitFor(() -> list().getChildCount() > 0);
        assertEquals(List.of("exact.bin 20.00MB", "movie.mp4 30.00MB"), rows());

        // Deleting with nothing ticked only opens a message dialog.
        tap(activity.findViewById(R.id.qib_delete));
        assertNotNull(Host.inDialog("未选择文件！"));

        RecyclerView list = list();
        // The row order is not known, so the dialog's name picks which file the path must belong
        // to. The path text is a fixed prefix, a newline and the absolute path.
        tap(list.getChildAt(0));
        TextView name = Host.dialog().findViewById(R.id.tv_name);
        TextView path = Host.dialog().findViewById(R.id.tv_path);
        File shown = name.getText().toString().equals("exact.bin") ? exact : movie;
        assertEquals("路径：\n" + shown.getAbsolutePath(), path.getText().toString());
        tap(Host.dialog().findViewById(R.id.tv_know));

        // Ticking one of two rows leaves the select-all icon at _f; ticking both turns it to _t.
        // Tapping select-all then clears it and tapping again selects all, so both rows end
        // ticked.
        tap(list.getChildAt(0).findViewById(R.id.qib_item));
        assertEquals(R.mipmap.ic_all_check_f, allCheckIcon());
        tap(list.getChildAt(1).findViewById(R.id.qib_item));
        assertEquals(R.mipmap.ic_all_check_t, allCheckIcon());
        tap(activity.findViewById(R.id.qtv_all_check));
        assertEquals(R.mipmap.ic_all_check_f, allCheckIcon());
        tap(activity.findViewById(R.id.qtv_all_check));
        assertEquals(R.mipmap.ic_all_check_t, allCheckIcon());

        // The confirm dialog states the count of ticked files, here 2; the waits cover the ad and
        // the deletion after confirming.
        tap(activity.findViewById(R.id.qib_delete));
        Host.waitFor(() -> Host.inDialog("确定删除这2个文件吗？") != null);
        Host.tapInDialog("确定");
        Host.waitFor(() -> !exact.exists() && !movie.exists() && list().getChildCount() == 0);
        // The file just under the limit is never listed, so it must survive the delete.
        assertTrue(new File(root, "under.bin").exists());
        assertNotNull(Host.findText(activity.findViewById(R.id.empty_view), "暂无可清理的大文件"));
    }

    @Test
    public void withoutPermissionShowsTheHintThatOpensTheSettings() throws Exception {
        big("exact.bin", MB20);
        start();
        View hint = activity.findViewById(R.id.empty_view);
        assertNotNull(Host.findText(hint, "未授予访问存储权限，无法访问本地存储！"));
        tap(Host.findText(hint, "去授权"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The button opens the app's details page in system settings, and the list stays empty.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(0, list().getChildCount());
    }
}
