/*
 * Opens a local file in another app through an ACTION_VIEW intent typed with a MIME type. From API
 * 24 (N) the file is wrapped in a FileProvider content URI under the authority packageName +
 * ".fileprovider", and read access is granted to each matching app through grantUriPermissions;
 * older versions pass a plain file URI. Most openers delegate to openFileWithMimeType with a fixed
 * type and CATEGORY_DEFAULT, while openAudio and openVideo build their own intent.
 */
package com.data.rabbit.two.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class FileOpenUtils {

    /**
     * Grants read on the URI to every app that can handle the intent, because the chooser may
     * pick any of them.
     */
    private static void grantUriPermissions(Context context, Uri u, Intent i) {
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits results to activities accepting CATEGORY_DEFAULT, the same set
        // startActivity resolves an implicit intent against.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfoList) {
            String packageName = ri.activityInfo.packageName;
            context.grantUriPermission(packageName, u, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Uses the wildcard type and a null category, so no category is added to the intent.
     */
    public static void openFile(Context context, File file) {
        openFileWithMimeType(context,file,"*/*",null);
    }

    /**
     * Unlike openFileWithMimeType, this sets FLAG_ACTIVITY_CLEAR_TOP instead of
     * FLAG_ACTIVITY_NEW_TASK and adds the oneshot and configchange extras set to 0. The intent
     * carries no grant flag, so on API 24 and up read access comes only from grantUriPermissions.
     */
    public static void openAudio(Context context, File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, "audio/*");
            // The grant must follow setDataAndType, because grantUriPermissions resolves handlers
            // for this exact intent, data and type included.
            grantUriPermissions(context, uri, intent);
        } else intent.setDataAndType(Uri.fromFile(file), "audio/*");
        context.startActivity(intent);
    }

    public static void openExcel(Context context, File file) {
        openFileWithMimeType(context,file,"application/vnd.ms-excel", Intent.CATEGORY_DEFAULT);
    }

    /**
     * Adds the category only when it is non-empty; if no app handles the intent, startActivity
     * throws ActivityNotFoundException, which is not caught here.
     */
    private static void openFileWithMimeType(Context context, File file, String mimeType, String category) {
        Intent intent = new Intent();
        // NEW_TASK lets the call work from a non-Activity context such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(category)) {
            intent.addCategory(category);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",file);
            intent.setDataAndType(uri, mimeType);
            grantUriPermissions(context, uri, intent);
        } else intent.setDataAndType(Uri.fromFile(file), mimeType);
        context.startActivity(intent);
    }

    public static void openImage(Context context, File file) {
        openFileWithMimeType(context,file,"image/*", Intent.CATEGORY_DEFAULT);
    }

    public static void openPdf(Context context, File file) {
        openFileWithMimeType(context,file,"application/pdf", Intent.CATEGORY_DEFAULT);
    }

    public static void openPowerPoint(Context context, File file) {
        openFileWithMimeType(context,file,"application/vnd.ms-powerpoint", Intent.CATEGORY_DEFAULT);
    }

    public static void openText(Context context, File file) {
        openFileWithMimeType(context,file,"text/plain", Intent.CATEGORY_DEFAULT);
    }

    public static void openVideo(Context context, File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",file);
            intent.setDataAndType(uri, "video/*");
            grantUriPermissions(context, uri, intent);
        } else intent.setDataAndType(Uri.fromFile(file), "video/*");
        context.startActivity(intent);
    }

    public static void openWord(Context context, File file) {
        openFileWithMimeType(context,file,"application/msword", Intent.CATEGORY_DEFAULT);
    }

}
