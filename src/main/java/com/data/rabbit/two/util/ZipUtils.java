/*
 * Compresses files and folders into one archive and extracts an archive into a directory, using
 * the Apache Ant zip classes. zip walks each input with zipRecursive, which writes one entry per
 * regular file under a path relative to the input's parent. unzip recreates the entries under
 * destDir, creating missing folders and copying data in 1 MiB chunks.
 */
package com.data.rabbit.two.util;

import android.util.Log;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Enumeration;

/**
 * 压缩和解压缩工具类
 *
 */
public class ZipUtils {

    /** 解压缩 */
    public static boolean unzip(File zipFile, String destDir) {
        File file = new File(destDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        try (ZipFile zFile = new ZipFile(zipFile)) {
            // The trailing separator keeps a sibling such as destDir + "2" from passing the prefix
            // check as if it were inside destDir.
            String destCanonicalPath = file.getCanonicalPath() + File.separator;
            boolean success = true;
            Enumeration<ZipEntry> entries = zFile.getEntries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEditEntry = entries.nextElement();
                InputStream inputStream = zFile.getInputStream(zipEditEntry);
                String zipEditEntryName = destDir + File.separator + zipEditEntry.getName();
                String s = new String(zipEditEntryName.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
                Log.i("DecompressionUtils", "原文件路径：" + zipFile.getPath());
                zipEditEntryName = s;
                File outFile = new File(zipEditEntryName);
                // 跳过指向目标目录之外的条目
                if (!outFile.getCanonicalPath().startsWith(destCanonicalPath)) {
                    inputStream.close();
                    continue;
                }
                if (zipEditEntry.isDirectory()) {
                    outFile.mkdirs();
                    inputStream.close();
                    continue;
                }
                // An existing file is not recreated; the FileOutputStream below truncates it, so
                // archive data overwrites its contents.
                if (!outFile.exists()) {
                    // getParentFile is non-null here because the path is always destDir, a
                    // separator, then the entry name.
                    File folder = outFile.getParentFile();
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    Log.w("DecompressionUtils", "路径：" + zipEditEntryName);

                    try {
                        outFile.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If creating the file fails, the entry is skipped and the unzip reports
                        // failure.
                        success = false;
                        inputStream.close();
                        continue;
                    }
                }
                if (outFile.exists()) {
                    // Copies until read returns 0 or -1; the 1 MiB buffer is allocated anew for
                    // each entry.
                    try (inputStream; OutputStream os = new FileOutputStream(outFile)) {
                        int len;
                        byte[] buf = new byte[1024 * 1024];
                        while ((len = inputStream.read(buf)) > 0) {
                            os.write(buf, 0, len);
                        }
                    }
                }
                inputStream.close();
            }
            // Entries outside the destination are skipped and still return true; false if a file
            // could not be created or an exception escapes.
            return success;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Joins tempPath and the file name with File.separator, with no leading separator at the top
     * level. For example, zipping folder "photos" holding "a.jpg" gives the entry "photos/a.jpg"
     * on Android. Directories get no entry of their own, so an empty folder leaves nothing in the
     * archive.
     */
    private static void zipRecursive(File file, ZipOutputStream zipOutStream, String tempPath) throws IOException {
        String entryName = tempPath + ((tempPath.trim().length() == 0) ? "" : File.separator) + file.getName();
        entryName = new String(entryName.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        if (!file.isDirectory()) {
            byte[] buf = new byte[1024 * 1024];
            int len;
            FileInputStream inputStream = new FileInputStream(file);
            try (BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 1024 * 1024)) {
                ZipEntry zipEditEntry = new  ZipEntry(entryName);
                // putNextEntry must precede the writes and closeEntry must follow them so the
                // bytes land in this entry.
                zipOutStream.putNextEntry(zipEditEntry);
                while ((len = bufferedInputStream.read(buf)) != -1) {
                    zipOutStream.write(buf, 0, len);
                }
            }
            zipOutStream.flush();
            zipOutStream.closeEntry();
        } else {
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length != 0) {
                for (File f : listFiles) {
                    zipRecursive(f, zipOutStream, entryName);
                }
            }
        }
    }

    /** 压缩文件 */
    public static boolean zip(Collection<File> files, final File outFile) {
        // Opening outFile truncates any existing archive, and inputs are written in the
        // collection's iteration order.
        try (ZipOutputStream zipOutStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outFile), 1024 * 1024))) {
            for (File inputFile : files) {
                zipRecursive(inputFile, zipOutStream, "");
            }
            // On an exception the partial archive stays on disk.
            Log.i("Utils", "zipFile 43");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
