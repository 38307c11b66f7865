/*
 * Static helpers for local files: human-readable sizes, directory creation and recursive deletion,
 * timestamped names, renaming, and sharing through the system chooser. getFormattedFileSize chains
 * getFileLength into formatFileSize, and deleteDirectory walks the tree depth-first, using
 * deleteFile for plain files.
 */
package com.data.rabbit.two.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class FileUtils {
    /**
     * Divides by powers of 1024 and always prints two decimals. For example, 500 gives "500.00B",
     * 1536 gives 1536 / 1024 = 1.5, "1.50KB", and 3145728 / 0x100000 (1024 * 1024) gives "3.00MB".
     * Only zero returns the literal "0B".
     */
    public static String formatFileSize(long size) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String sizeFormat = "0B";
        if (size == 0) {
            return sizeFormat;
        }
        if (size < 1024) {
            sizeFormat = decimalFormat.format((double) size) + "B";
        } else if (size < 0x100000) {
            sizeFormat = decimalFormat.format((double) size / 1024) + "KB";
        } else if (size < 0x40000000) {
            sizeFormat = decimalFormat.format((double) size / 0x100000) + "MB";
        } else {
            sizeFormat = decimalFormat.format((double) size / 0x40000000) + "GB";
        }
        return sizeFormat;
    }

    public static boolean createDirectory(String dirName) {
        File folder = new File(dirName);
        if (!folder.exists()) {
            return folder.mkdirs();
        } else if (folder.isFile()) {
            return folder.mkdirs();
        }
        return false;
    }

    /**
     * An empty name or a file that does not exist counts as success; only a failed File.delete
     * returns false.
     */
    public static boolean deleteFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return true;
        }

        File f = new File(fileName);
        if (f.exists()) {
            return f.delete();
        }

        return true;
    }

    // 删除文件夹
    public static boolean deleteDirectory(String sPath) {
        boolean flag = true;
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            System.out.println("删除目录失败：" + sPath + "不存在！");
            return false;
        } else {
            // 获取指定目录下所有的文件（包括子目录）
            File[] files = dirFile.listFiles();
            if (files != null && files.length > 0) {
                // Stops at the first child that cannot be removed, leaving the remaining entries
                // and the directory in place. The directory itself is deleted last because
                // File.delete only removes empty directories.
                for (File file : files) {
                    if (file.isFile()) {
                        flag = deleteFile(file.getAbsolutePath());
                        if (!flag) {
                            break;
                        }
                    } else if (file.isDirectory()) {
                        flag = deleteDirectory(file.getAbsolutePath());
                        if (!flag) {
                            break;
                        }
                    }

                }
            }
            if (!flag) {
                return false;
            }
            return dirFile.delete();
        }
    }

    /**
     * Returns 0 for a missing file.
     */
    public static long getFileLength(File file) {
        long len = 0L;
        try {
            if (file.exists()) {
                len = file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return len;
    }

    public static String getFormattedFileSize(File file) {
        return formatFileSize(getFileLength(file));
    }

    public static String generateDefaultName() {
        return generateUniqueName("yyyyMMdd_HHmmss");
    }

    /**
     * Appends "_" and a random number to the current time formatted with dateFormat (yyyyMMdd when
     * empty). Because nextDouble() * 90000 + 10000 lies in [10000, 100000), the cast gives 10000
     * to 99999. Names made within the same formatted time differ only by that number.
     */
    public static String generateUniqueName(String dateFormat) {
        String formatStr = (TextUtils.isEmpty(dateFormat)) ? "yyyyMMdd" : dateFormat;
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.CHINA);
        Date date = Calendar.getInstance().getTime();
        String tag = sdf.format(date);
        String code = "_" + ((int) (new Random().nextDouble() * 90000 + 10000));
        return tag + code;
    }

    /**
     * Returns null when either name is empty, when newName already exists, or when renameTo fails;
     * otherwise it returns the File for newName.
     */
    public static File renameFile(String fileName, String newName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        if (TextUtils.isEmpty(newName)) {
            return null;
        }

        File fileDest = new File(newName);
        File fileSource = new File(fileName);
        if (fileDest.exists()) {
            return null;
        }
        boolean result = fileSource.renameTo(fileDest);

        return (result) ? fileDest : null;
    }

    public static void shareFile(Context context, String pathFile) {
        File file = new File(pathFile);
        if (!file.exists()) {
            Toast.makeText(context, "分享文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is a fixed string here, whereas FileOpenUtils builds it from the
            // package name; the two agree only while the package is com.data.rabbit.two.
            Uri uri = FileProvider.getUriForFile(context, "com.data.rabbit.two.fileprovider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Uri uri = Uri.fromFile(file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        // The type comes from the extension through the system's MIME map, else any type.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                pathFile.substring(pathFile.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        // For example, "clip.MP4" is looked up as "mp4". With no dot, lastIndexOf gives -1 and
        // substring(0) passes the whole path.
        intent.setType(type != null ? type : "*/*");
        // setFlags replaces every flag set so far, including the read grant added on API 24 and
        // up, which is why the grant is added again on the next line.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "分享文件"));
    }
}
