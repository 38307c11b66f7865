/*
 * Exercises the picture and video compression screens on files it writes into the host's DCIM
 * folder. Each test builds MediaModel lists, starts a screen from the intent the screen's own
 * start helper sends, drives its seek bars and buttons, and then checks toasts, dialogs and the
 * files written to the app's pictures or movies folder. Outputs are read back by decoding their
 * bounds or with the ffprobe and ffmpeg tools, which must be on the path. Storage access is
 * granted per test, so a test that skips grantStorage sees the screens refuse to save.
 */
package com.data.rabbit.two;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.data.rabbit.two.activity.CompressPicActivity;
import com.data.rabbit.two.activity.CompressVidActivity;
import com.data.rabbit.two.ad.AdSdkInitializer;
import com.data.rabbit.two.entity.MediaModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** J13 and J14: compressing pictures and videos. */
@RunWith(RobolectricTestRunner.class)
public class CompressTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File dir;

    @Before
    public void hostData() {
        // the app starts the ad SDK in LauncherActivity before any of these screens
        AdSdkInitializer.initWithCallback(null);
        // Registers MediaTest's media store provider under the "media" authority so the screens'
        // media queries have a provider to reach.
        Robolectric.setupContentProvider(MediaTest.MediaStoreProvider.class, "media");
        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
    }

    private void grantStorage() {
        // Without this grant the save button asks for permission instead of compressing, as the
        // last test shows.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /**
     * Size is stored as the byte count with a "B" suffix, for example "1234B"; width, height and
     * duration come from the caller rather than the file.
     */
    private static MediaModel model(File file, int width, int height, long duration) {
        MediaModel model = new MediaModel();
        model.setPath(file.getPath());
        model.setName(file.getName());
        model.setSize(file.length() + "B");
        model.setWidth(width);
        model.setHeight(height);
        model.setDuration(duration);
        return model;
    }

    /**
     * Writes a blank ARGB_8888 bitmap of the given size at quality 90, so only its dimensions and
     * format matter to the tests.
     */
    private File picture(String name, int width, int height, Bitmap.CompressFormat format) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return file;
    }

    /**
     * Checks the intent really targets the expected screen before building it, then idles so work
     * posted in onCreate has run.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sorted so output lists compare the same whatever order the file system lists them in.
     */
    private static String[] outputs(String folder) {
        String[] names = new File(folder).list();
        Arrays.sort(names);
        return names;
    }

    /** The video stream's (or the container's) entries by ffprobe, comma-separated. */
    private static String probe(File file, String entries) throws Exception {
        // Selects only video streams and prints the chosen entries as bare CSV values, for example
        // "80,60" for stream=width,height; format=... entries come from the container instead.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries",
                entries, "-of", "csv=p=0", file.getPath()).start();
        return new String(probe.getInputStream().readAllBytes()).trim();
    }

    @Test
    public void picturesAreScaledTurnedAndSavedAsWebp() throws Exception {
        grantStorage();
        File wide = picture("wide.png", 200, 100, Bitmap.CompressFormat.PNG);
        File turned = picture("turned.jpg", 100, 60, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(turned.getPath());
        // EXIF orientation 6 marks the picture as turned 90 degrees clockwise, so its 100x60
        // pixels should be saved as 60 wide by 100 high.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        ArrayList<MediaModel> pics = new ArrayList<>(Arrays.asList(model(wide, 200, 100, 0), model(turned, 100, 60, 0)));

        CompressPicActivity.Companion.start(app, pics);
        CompressPicActivity screen = start(CompressPicActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("1/2", text(screen, R.id.tv_compress_pic_index));
        assertTrue(text(screen, R.id.tv_compress_pic_info).startsWith("200x100"));
        // Waits for the first page's ImageView to have a drawable, that is for the picture to have
        // loaded into the pager.
        Host.waitFor(() -> {
            ImageView page = screen.findViewById(R.id.iv_pic);
            return page != null && page.getDrawable() != null;
        });
        ((ViewPager2) screen.findViewById(R.id.vp2_compress_pic)).setCurrentItem(1, false);
        Host.idle();
        assertEquals("2/2", text(screen, R.id.tv_compress_pic_index));

        ((SeekBar) screen.findViewById(R.id.sb_pixel)).setProgress(20);
        // Progress 20 on the pixel bar is shown as 30%, the scale the saved sizes below are
        // checked against.
        assertEquals("30%", text(screen, R.id.tv_pixel));
        // Picks the second format option; the checks below expect every output to be WebP.
        screen.findViewById(R.id.rb_format2).performClick();
        screen.findViewById(R.id.qib_save).performClick();
        Host.waitFor(screen::isFinishing);
        assertEquals("压缩完成~", ShadowToast.getTextOfLatestToast());

        String folder = App.getContext().getPicturesDir();
        ArrayList<String> sizes = new ArrayList<>();
        for (String name : outputs(folder)) {
            assertTrue(name, name.endsWith(".webp"));
            // A WebP file is a RIFF container whose bytes 8 to 11 read "WEBP", so the first 12
            // bytes are enough to tell the format.
            byte[] head = Arrays.copyOf(Files.readAllBytes(new File(folder, name).toPath()), 12);
            assertEquals("WEBP", new String(head, 8, 4, "US-ASCII"));
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Reads only the dimensions, leaving the decoder to allocate no pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(folder, name).getPath(), bounds);
            sizes.add(bounds.outWidth + "x" + bounds.outHeight);
        }
        sizes.sort(null);
        // At 30%, 200x100 becomes 60x30, and the turned 100x60 picture, 60x100 upright, becomes
        // 18x30.
        assertEquals(Arrays.asList("18x30", "60x30"), sizes);
    }

    @Test
    public void videosAreCompressedInTurnPastOneThatFails() throws Exception {
        grantStorage();
        File bad = new File(dir, "bad.mp4");
        // Text bytes named .mp4, so its compression fails and the good video after it must still
        // be handled.
        Files.write(bad.toPath(), "not a video".getBytes());
        File good = new File(dir, "good.mp4");
        // ffmpeg makes a 2-second 160x120 test pattern at 25 frames per second; a non-zero exit
        // code fails the test here.
        Process make = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                "-i", "testsrc2=duration=2:size=160x120:rate=25", good.getPath()).inheritIO().start();
        assertEquals(0, make.waitFor());
        // The bit rate is divided by 1000 as a long, dropping the remainder, then scaled by 0.2 to
        // match the 20% quality set below; 512345 bits per second would ask for 102.4 kb/s.
        double askedKbps = Long.parseLong(probe(good, "format=bit_rate")) / 1000 * 0.2;
        ArrayList<MediaModel> vids = new ArrayList<>(Arrays.asList(model(bad, 160, 120, 1000), model(good, 160, 120, 2000)));

        CompressVidActivity.Launcher.start(app, vids);
        CompressVidActivity screen = start(CompressVidActivity.class, shadowOf(app).getNextStartedActivity());
        // The end time shows the first video's 1000 ms duration as 00:01, the second row 2000 ms
        // as 00:02.
        assertEquals("00:01", text(screen, R.id.tv_video_time_end));
        RecyclerView rows = screen.findViewById(R.id.recycler_compress_vid);
        assertEquals(2, rows.getChildCount());
        assertEquals("00:02", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_item1)).getText().toString());

        VideoView player = screen.findViewById(R.id.video_view);
        // The play button toggles the player: the first tap starts it and the second pauses it.
        screen.findViewById(R.id.qib_play).performClick();
        assertTrue(player.isPlaying());
        screen.findViewById(R.id.qib_play).performClick();
        assertFalse(player.isPlaying());

        ((SeekBar) screen.findViewById(R.id.sb_quality)).setProgress(10);
        assertEquals("20%", text(screen, R.id.tv_quality));
        screen.findViewById(R.id.qib_save).performClick();
        // Back during compression asks first; tapping the cancel button must keep the screen open.
        screen.onBackPressed();
        assertNotNull(Host.inDialog("正在压缩视频，确定要退出吗？"));
        Host.tapInDialog("取消");
        assertFalse(screen.isFinishing());

        // The summary dialog appears only after both videos have been tried, one failing and one
        // succeeding.
        Host.waitFor(() -> Host.inDialog("压缩结束，1个压缩成功，1压缩失败!") != null);
        assertEquals("压缩失败！", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_item2)).getText().toString());
        assertEquals("压缩完成~", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_item2)).getText().toString());
        String[] made = outputs(App.getContext().getMoviesDir());
        assertEquals(1, made.length);
        File out = new File(App.getContext().getMoviesDir(), made[0]);
        // The output is expected at half the input's 160x120.
        assertEquals("80,60", probe(out, "stream=width,height"));
        double kbps = Long.parseLong(probe(out, "stream=bit_rate")) / 1000.0;
        // The measured stream rate must land between 60% and 120% of the asked rate, leaving room
        // for the encoder's rate control.
        assertTrue(kbps + " kb/s for " + askedKbps, kbps > 0.6 * askedKbps && kbps < 1.2 * askedKbps);

        // Once compression is over and the dialog closed, back finishes the screen without asking.
        Host.tapInDialog("确定");
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /**
     * Covers the screens' guards: no picture list, an empty video list, and a save without the
     * storage grant.
     */
    @Test
    public void missingListsAndDeniedStorageStopTheScreens() throws Exception {
        start(CompressPicActivity.class, new Intent(app, CompressPicActivity.class));
        assertEquals("图片错误！", ShadowToast.getTextOfLatestToast());
        Activity vid = start(CompressVidActivity.class,
                new Intent(app, CompressVidActivity.class).putExtra("VIDS", new ArrayList<MediaModel>()));
        assertEquals("视频错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(vid.isFinishing());

        ArrayList<MediaModel> pics = new ArrayList<>(Arrays.asList(model(picture("a.png", 20, 20, Bitmap.CompressFormat.PNG), 20, 20, 0)));
        Activity pic = start(CompressPicActivity.class, new Intent(app, CompressPicActivity.class).putExtra("PICS", pics));
        pic.findViewById(R.id.qib_save).performClick();
        Host.idle();
        assertNotNull(Host.inDialog("未授予相关权限，功能无法正常使用，是否去授权？"));
        assertFalse(pic.isFinishing());
        // Nothing may have been written, since the save stopped at the permission dialog.
        assertArrayEquals(new String[0], outputs(App.getContext().getPicturesDir()));
    }
}
