/*
 * Reads and maintains the device media library through MediaStore. loadImages and loadVideos query
 * it on a new background thread, newest modified first, and turn each row whose file still exists
 * into a MediaModel. They hand the list to the listener on the UI thread, tagging images with flag
 * 0 and videos with flag 2. The other helpers remove a video row, ask the scanner to index a file,
 * and format durations.
 */
package com.data.rabbit.two.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.data.rabbit.two.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MediaUtils {

    /**
     * Called once per load on the UI thread, with an empty list when nothing matched or the query
     * returned null.
     */
    public interface OnMediaLoadedListener {
        void onLoaded(ArrayList<MediaModel> list);
    }

    /**
     * Removes every video row whose DATA column equals path exactly; an empty path does nothing.
     */
    public static void deleteVideoFromMediaStore(Context context, String path) {
        // 路径判空
        if (TextUtils.isEmpty(path)) return;
        // 视频的路径位置
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // 设置查找条件
        String where = MediaStore.Video.Media.DATA + "=?";
        // 匹配视频文件,并删除
        context.getContentResolver().delete(uri, where, new String[]{path});
    }

    /**
     * Doubles as the selection arguments, so its order and length must match the placeholders that
     * buildMimeTypeSelection produces from it.
     */
    private static final String[] IMAGE_MIME_TYPES = new String[]{
            "image/jpeg",
            "image/png",
            "image/jpg",
            "image/bmp",
            "image/webp"
    };

    /**
     * Emits one "MIME_TYPE=?" per type, joined by " or ", so the five image types give five
     * placeholders, filled in order by the same array. An empty array still yields one
     * placeholder, so at least one type is required.
     */
    private static String buildMimeTypeSelection(String[] imageMimeTypes) {
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append(MediaStore.Images.Media.MIME_TYPE);
        for (int i = 0; i < imageMimeTypes.length - 1; i++) {
            selectionBuilder.append("=? or ").append(MediaStore.Images.Media.MIME_TYPE);
        }
        selectionBuilder.append("=?");
        return selectionBuilder.toString();
    }

    /*** 加载媒体库图片文件 ***/
    public static void loadImages(Activity activity, OnMediaLoadedListener listener) {
        if (activity == null || listener == null) return;
        // The query and file checks run off the UI thread, and the activity stays referenced until
        // the thread finishes.
        new Thread(() -> {
            ArrayList<MediaModel> result = new ArrayList<>();
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projections = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT};
            //sql语句 where中的表达式，指定sql中的？代表的值
            Cursor cursor = activity.getContentResolver().query(mImageUri, projections, buildMimeTypeSelection(IMAGE_MIME_TYPES), IMAGE_MIME_TYPES, MediaStore.MediaColumns.DATE_MODIFIED + " desc");
            // When the query returns null the listener gets an empty list.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File file = new File(path);
                    // Rows whose file has been removed from disk are skipped, so the list can be
                    // shorter than the cursor.
                    if (!file.exists()) {
                        continue;
                    }
                    MediaModel model = new MediaModel();
                    model.setPath(path);
                    model.setName(file.getName());
                    // The length is read twice here, once for the numeric size and once for the
                    // formatted size.
                    model.setSizeV(FileUtils.getFileLength(file));
                    model.setSize(FileUtils.getFormattedFileSize(file));
                    model.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
                    model.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)));
                    model.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
                    model.setFlag(0);
                    result.add(model);
                }
                cursor.close();
            }
            // runOnUiThread switches to the main thread, so the listener may touch views.
            activity.runOnUiThread(() -> listener.onLoaded(result));
        }).start();
    }

    /*** 加载媒体库视频文件 ***/
    public static void loadVideos(Activity activity, OnMediaLoadedListener listener) {
        if (activity == null || listener == null) return;
        new Thread(() -> {
            ArrayList<MediaModel> result = new ArrayList<>();
            Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projections = {
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT};
            // The empty selection with no arguments applies no MIME filter, unlike loadImages.
            // DURATION is read in milliseconds, as formatDuration expects.
            Cursor cursor = activity.getContentResolver().query(mImageUri, projections, "", new String[]{}, MediaStore.Video.Media.DATE_MODIFIED + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    File file = new File(path);
                    if (!file.exists()) {
                        continue;
                    }
                    MediaModel model = new MediaModel();
                    model.setPath(path);
                    model.setName(file.getName());
                    model.setSizeV(FileUtils.getFileLength(file));
                    model.setSize(FileUtils.getFormattedFileSize(file));
                    model.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                    model.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)));
                    model.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH)));
                    model.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT)));
                    model.setFlag(2);
                    result.add(model);
                }
                cursor.close();
            }
            activity.runOnUiThread(() -> listener.onLoaded(result));
        }).start();
    }

    /**
     * Asks the scanner to index one path with no MIME type given, then broadcasts
     * ACTION_MEDIA_SCANNER_SCAN_FILE for the URI it reports; an empty path does nothing.
     */
    public static void scanMediaFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) return;
        MediaScannerConnection.scanFile(context, new String[]{ path }, null, (path1, uri) -> {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            context.sendBroadcast(intent);
        });
    }

    /**
     * Whole seconds are truncated and minutes are not wrapped into hours. For example, 125500 ms
     * gives 125 s, "02:05", and 3725000 ms gives 3725 s = 62 min 5 s, "62:05".
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        String result = String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
        return result;
    }
}
