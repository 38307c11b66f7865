/*
 * Tests the file manager screen, AllFileActivity, against files each test writes into an emptied
 * external storage root. Helpers build the tree, start the screen, lay out its RecyclerView so
 * rows exist, and find rows, popups and dialogs by their text; the tests then tap through listing,
 * sorting, selection, zip and unzip, delete, and the per-item popup, checking the list, the
 * header, toasts and the files on disk. setUp and tearDown wipe the root, and the full-screen ad
 * counter is saved, set to 0 for the test and restored afterwards.
 */
package com.data.rabbit.two;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.data.rabbit.two.activity.AllFileActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/** J10: the file manager on folders and files the test puts in the host's external storage. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    /**
     * One day in milliseconds, used to space modification times in the sort test.
     */
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();
    private ActivityController<AllFileActivity> controller;
    private AllFileActivity activity;
    /**
     * The counter value before the test, put back in tearDown so this class leaves AdConfig as it
     * found it.
     */
    private int fullScreenCounter;

    @Before
    public void setUp() throws Exception {
        root.mkdirs();
        wipe(root); // the storage holds only what each test puts there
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
        wipe(root);
    }

    /** Empties the folder. */
    static void wipe(File folder) throws Exception {
        // Paths are sorted in reverse so each file or child folder comes before its parent, which
        // must be empty before it can be deleted; the root itself is kept.
        try (Stream<Path> all = Files.walk(folder.toPath())) {
            all.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(folder.toPath()))
                    .forEach(p -> p.toFile().delete());
        }
    }

    /** Runs the looper and lays the list out, so its rows are there to read and tap. */
    static RecyclerView laidOut(RecyclerView list) {
        Host.idle();
        // An exact 480x1600 size makes the list create and bind its rows; only rows that fit in
        // 1600 pixels exist to be read.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    static void tap(View view) {
        view.performClick();
        Host.idle();
    }

    /** A file holding its own path. */
    private File file(String path) throws Exception {
        // The file's content is its own relative path, for example "Docs/a.txt", so later checks
        // can tell files apart by reading them.
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), path.getBytes()).toFile();
    }

    private void start() {
        controller = Robolectric.buildActivity(AllFileActivity.class,
                new Intent(app, AllFileActivity.class)).setup();
        activity = controller.get();
    }

    /**
     * Names of the rows as laid out on screen, in display order.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView list = laidOut(activity.findViewById(R.id.recycler_home));
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_home_file_name)).getText().toString());
        }
        return names;
    }

    private View row(String name) {
        // Finds the name's TextView and climbs two parents up to the row view that takes clicks.
        return (View) Host.findText(laidOut(activity.findViewById(R.id.recycler_home)), name).getParent().getParent();
    }

    private String header() {
        return ((TextView) activity.findViewById(R.id.tv_home_folder)).getText().toString();
    }

    /**
     * A long click opens the row's popup window; the item with the given id is then tapped in the
     * most recently shown popup.
     */
    private void popup(String name, int id) {
        row(name).performLongClick();
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id));
    }

    private static EditText edit() {
        return Host.dialog().findViewById(com.qmuiteam.qmui.R.id.qmui_dialog_edit_input);
    }

    private void type(String text) {
        edit().setText(text);
        Host.tapInDialog("确定");
    }

    /**
     * Returns the resource id the row icon's drawable was created from, so icons compare against
     * R.mipmap ids.
     */
    private int icon(String name) {
        ImageView icon = row(name).findViewById(R.id.iv_item_home_file);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheRootOpensAFolderGoesBackAndOpensFiles() throws Exception {
        file("Docs/a.txt");
        file("Docs/b.txt");
        file("c.pdf");
        file("d.mp3");
        // Hidden entries, including the whole .cache folder, and the Android folder must not be
        // listed.
        file(".hidden");
        file(".cache/x.txt");
        file("Android/data/x.txt");
        start();
        assertEquals(root.getAbsolutePath(), header());
        // Names sort without regard to case, so "d.mp3" comes before "Docs" because '.' sorts
        // before 'o'.
        assertEquals(List.of("c.pdf", "d.mp3", "Docs"), names());
        // The folder row describes its two entries as "2项".
        assertEquals("2项", ((TextView) row("Docs").findViewById(R.id.tv_item_home_file_des)).getText().toString());
        assertEquals(R.mipmap.ic_file_folder, icon("Docs"));
        assertEquals(R.mipmap.ic_file_pdf, icon("c.pdf"));
        assertEquals(R.mipmap.ic_file_audio, icon("d.mp3"));

        tap(row("Docs"));
        // Inside a folder the header offers a way back and shows the folder's path.
        assertEquals("返回上一级\n" + root.getAbsolutePath() + "/Docs", header());
        assertEquals(List.of("a.txt", "b.txt"), names());
        tap(activity.findViewById(R.id.tv_home_folder));
        assertEquals(root.getAbsolutePath(), header());
        assertEquals(List.of("c.pdf", "d.mp3", "Docs"), names());
        // the back key goes up a level too; it closes the screen only at the root
        tap(row("Docs"));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(root.getAbsolutePath(), header());
        assertEquals(List.of("c.pdf", "d.mp3", "Docs"), names());

        // Each file opens with ACTION_VIEW, a MIME type chosen from its suffix, and a content Uri
        // from the app's FileProvider authority ending in the file name.
        for (String[] kind : new String[][] {{"c.pdf", "application/pdf"}, {"d.mp3", "audio/*"}}) {
            tap(row(kind[0]));
            Intent view = shadowOf(activity).getNextStartedActivity();
            Uri uri = view.getData(); // its folder part follows the provider's cached roots
            assertEquals(Intent.ACTION_VIEW + " " + kind[1] + " content com.data.rabbit.two.fileprovider " + kind[0],
                    view.getAction() + " " + view.getType() + " " + uri.getScheme() + " " + uri.getAuthority()
                            + " " + uri.getLastPathSegment());
        }
        // Back at the root the back key finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sortsByNameTypeAndTime() throws Exception {
        long day1 = 1577880000000L; // 2020-01-01 12:00 UTC
        file("c.pdf").setLastModified(day1);
        file("a.txt").setLastModified(day1 + 2 * DAY);
        file("B.mp3").setLastModified(day1 + DAY);
        // Set after x.txt is written, since writing into the folder would move its modification
        // time.
        file("d/x.txt").getParentFile().setLastModified(day1 + 3 * DAY);
        start();
        // The default order is by name, ignoring case.
        assertEquals(List.of("a.txt", "B.mp3", "c.pdf", "d"), names());
        String[][] orders = {{"按类型", "d", "c.pdf", "B.mp3", "a.txt"},
                {"按时间", "c.pdf", "B.mp3", "a.txt", "d"}, {"按名称", "a.txt", "B.mp3", "c.pdf", "d"}};
        // Each round opens the sort popup again and picks an order; the time order runs oldest
        // first.
        for (String[] order : orders) {
            tap(activity.findViewById(R.id.rl_home_sort));
            View sort = shadowOf(app).getLatestPopupWindow().getContentView();
            tap(Host.findText(sort, order[0]));
            assertEquals(List.of(order).subList(1, 5), names());
        }
    }

    @Test
    public void zipsTheSelectionAfterTheAdAndUnzipsItBack() throws Exception {
        // Seeded random bytes give the same hard-to-compress data on every run, large enough to
        // check a binary file survives the round trip.
        byte[] deep = new byte[300000];
        new java.util.Random(7).nextBytes(deep);
        Files.write(file("pack/sub/deep.bin").toPath(), deep);
        file("pack/in.txt");
        file("top.txt");
        file("x.rar");
        start();

        tap(row("x.rar"));
        // Answering yes to unzip a .rar only shows a toast, with nothing extracted.
        Host.tapInDialog("是");
        assertEquals("暂不支持此类型解压！", ShadowToast.getTextOfLatestToast());

        TextView check = activity.findViewById(R.id.tv_home_check);
        tap(check);
        // Entering selection mode turns the button into cancel.
        assertEquals("取消", check.getText().toString());
        tap(activity.findViewById(R.id.iv_home_zip));
        // Zipping with nothing selected only toasts.
        assertEquals("您还未选择文件或文件夹！", ShadowToast.getTextOfLatestToast());
        for (String name : new String[] {"pack", "top.txt"}) {
            tap(row(name));
            ImageView box = row(name).findViewById(R.id.iv_item_home_file_check);
            // Drawable level 2 is the box's state after a row is tapped in selection mode.
            assertEquals(2, box.getDrawable().getLevel());
        }
        tap(activity.findViewById(R.id.iv_home_zip));
        Host.waitFor(() -> "压缩成功！".equals(ShadowToast.getTextOfLatestToast()));
        // A successful zip leaves selection mode again.
        assertEquals("选择", check.getText().toString());
        // The zip's name isn't fixed, so it is taken from the refreshed list.
        String zip = names().stream().filter(n -> n.endsWith(".zip")).findFirst().get();
        // an archive from a tool that stores its folders as entries of their own
        try (java.util.zip.ZipOutputStream docs = new java.util.zip.ZipOutputStream(Files.newOutputStream(root.toPath().resolve("docs.zip")))) {
            // The folder entry "docs/" comes before the file inside it, as tools that store
            // folders as entries write it.
            docs.putNextEntry(new java.util.zip.ZipEntry("docs/"));
            docs.putNextEntry(new java.util.zip.ZipEntry("docs/a.txt"));
            docs.write("docs/a.txt".getBytes());
        }

        tap(row(zip));
        assertNotNull(Host.inDialog("是否需要解压此文件？"));
        Host.tapInDialog("是");
        Host.waitFor(() -> "解压成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The archive is extracted into a folder named after it without its four-character ".zip"
        // suffix.
        File out = new File(root, zip.substring(0, zip.length() - 4));
        assertArrayEquals(deep, Files.readAllBytes(new File(out, "pack/sub/deep.bin").toPath()));
        for (String path : new String[] {"pack/in.txt", "top.txt"}) {
            assertEquals(path, new String(Files.readAllBytes(new File(out, path).toPath())));
        }

        // Cleared so the wait below can't match the earlier success toast.
        ShadowToast.reset();
        tap(row("docs.zip"));
        Host.tapInDialog("是");
        Host.waitFor(() -> "解压成功！".equals(ShadowToast.getTextOfLatestToast()));
        // docs.zip unpacks into a "docs" folder, and its "docs/a.txt" entry lands inside that
        // folder.
        assertEquals("docs/a.txt", new String(Files.readAllBytes(new File(root, "docs/docs/a.txt").toPath())));
    }

    @Test
    public void deletesTheSelectedFolderWithItsContentsAndFiles() throws Exception {
        file("full/sub/a.txt");
        file("b.txt");
        file("keep.txt");
        start();
        tap(activity.findViewById(R.id.tv_home_check));
        tap(row("full"));
        tap(row("b.txt"));
        tap(activity.findViewById(R.id.iv_home_delete));
        assertNotNull(Host.inDialog("确定删除选中文件或文件夹（包含文件夹里的内容）吗？"));
        // Confirming removes the selected folder with everything in it and the selected file,
        // leaving only keep.txt.
        Host.tapInDialog("确定");
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(root, "full").exists());
        assertFalse(new File(root, "b.txt").exists());
        assertEquals(List.of("keep.txt"), names());
    }

    @Test
    public void itemPopupRenamesChangesSuffixSharesAndDeletes() throws Exception {
        file("notes.txt");
        file("old.txt");
        file("README");
        file("dir/in.txt");
        start();

        popup("notes.txt", R.id.iv_item_rename);
        // The rename box is filled with the name without its suffix.
        assertEquals("notes", edit().getText().toString());
        // Rename is refused for an empty name, for an unchanged name, and for a name already
        // taken; in each case both files keep their contents.
        type("");
        assertEquals("请输入文件名", ShadowToast.getTextOfLatestToast());
        type("notes");
        assertEquals("没任何做修改！", ShadowToast.getTextOfLatestToast());
        type("old");
        assertEquals("修改失败！", ShadowToast.getTextOfLatestToast());
        for (String name : new String[] {"notes.txt", "old.txt"}) {
            assertEquals(name, new String(Files.readAllBytes(new File(root, name).toPath())));
        }
        popup("notes.txt", R.id.iv_item_rename);
        // Renaming keeps the suffix, so notes.txt becomes memo.txt.
        type("memo");
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "memo.txt").exists());
        assertFalse(new File(root, "notes.txt").exists());

        popup("memo.txt", R.id.iv_item_suffix);
        type("txt");
        assertEquals("没任何做修改！", ShadowToast.getTextOfLatestToast());
        // A new suffix replaces the old one, turning memo.txt into memo.jpg; an unchanged suffix
        // only toasts.
        type("jpg");
        assertTrue(new File(root, "memo.jpg").exists());

        // A file without a suffix is renamed and then gains the suffix md.
        popup("README", R.id.iv_item_rename);
        type("INFO");
        popup("INFO", R.id.iv_item_suffix);
        type("md");
        assertEquals(List.of("dir", "INFO.md", "memo.jpg", "old.txt"), names());

        // A folder's suffix can't be changed; the popup only toasts.
        popup("dir", R.id.iv_item_suffix);
        assertEquals("文件夹无后缀可修改！", ShadowToast.getTextOfLatestToast());

        popup("memo.jpg", R.id.iv_item_share);
        // Sharing starts a chooser that wraps an ACTION_SEND intent carrying the file's type and
        // content Uri.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/jpeg", send.getAction() + " " + send.getType());
        assertEquals("memo.jpg", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        popup("dir", R.id.iv_item_delete);
        // Deleting from the popup asks first; confirming removes the folder and its contents.
        Host.tapInDialog("确定");
        assertFalse(new File(root, "dir").exists());
        assertEquals(List.of("INFO.md", "memo.jpg", "old.txt"), names());
    }
}
