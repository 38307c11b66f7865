/*
 * Checks that App is the running application and that its download, pictures and movies getters
 * each return a folder named after the app under the matching public storage folder, creating it.
 * It also checks that showToast called from a worker thread only shows its toast once the main
 * looper runs.
 */
package com.data.rabbit.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J22: App.onCreate has run; the folder getters make their folders; showToast from a worker. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Compares the returned path with the expected absolute path and then requires the folder to
     * exist as a directory.
     */
    private static void assertFolder(String path, String type, String name) {
        File expected = new File(Environment.getExternalStoragePublicDirectory(type), name);
        assertEquals(expected.getAbsolutePath(), path);
        assertTrue(path, expected.isDirectory());
    }

    @Test
    public void foldersAndToastFromAWorker() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // App.getContext must hand back the very application instance Robolectric created.
        assertSame(app, App.getContext());
        String name = app.getString(R.string.app_name);
        assertFolder(app.getDownloadDir(), Environment.DIRECTORY_DOWNLOADS, name);
        assertFolder(app.getPicturesDir(), Environment.DIRECTORY_PICTURES, name);
        assertFolder(app.getMoviesDir(), Environment.DIRECTORY_MOVIES, name);
        // a second call finds the folder there and returns it all the same
        assertFolder(app.getDownloadDir(), Environment.DIRECTORY_DOWNLOADS, name);

        // The worker calls showToast and ends before anything is checked; join makes sure the call
        // has returned.
        Thread worker = new Thread(() -> app.showToast("已保存"));
        worker.start();
        worker.join();
        // No toast yet: the call from the worker only posts the work to the main looper, which
        // runs it in Host.idle.
        assertNull(ShadowToast.getLatestToast());
        Host.idle();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }
}
