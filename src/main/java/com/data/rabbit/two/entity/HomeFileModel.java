/*
 * Holds one file-manager row: the name, the File, the containing folder path, display texts for
 * time and count, a numeric kind flag and an icon resource. Every field has a plain getter and
 * setter. setFlagAndIcon derives flag and icon together from fileName, so the name must be set
 * before it is called. It never yields flag 0, the field's default, which the class comment gives
 * to folders.
 */
package com.data.rabbit.two.entity;

import com.data.rabbit.two.R;

import java.io.File;
import java.util.Locale;

/**
 * One row of the file manager. flag 0 is a folder; files get their flag and icon from the
 * extension: 1 zip, 2 pdf, 3 word, 4 ppt, 5 excel, 6 video, 7 audio, 8 text, 9 image, 10 other.
 */
public class HomeFileModel {
    private String fileName;
    private File file;
    private String folderPath;
    private String time;
    private String count;
    private int flag;
    private int icon;

    public void setFlagAndIcon() {
        // Only the text after the last dot counts. For example, "a.tar.gz" gives "gz" and falls to
        // the default. Names with no dot, or ending in a dot, give an empty extension and also
        // land on 10. A null fileName throws here.
        int dot = fileName.lastIndexOf('.');
        // Locale.ROOT keeps lowercasing independent of the device language, so "PHOTO.JPG" always
        // becomes "jpg" and gets flag 9.
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        // Each case sets flag and icon as a pair. A new extension needs both values, and an
        // unlisted one ends in the default branch.
        switch (ext) {
            case "zip": case "rar": case "7z":
                flag = 1; icon = R.mipmap.ic_file_zip; break;
            case "pdf":
                flag = 2; icon = R.mipmap.ic_file_pdf; break;
            case "doc": case "docx":
                flag = 3; icon = R.mipmap.ic_file_word; break;
            case "ppt": case "pptx":
                flag = 4; icon = R.mipmap.ic_file_ppt; break;
            case "xls": case "xlsx":
                flag = 5; icon = R.mipmap.ic_file_excel; break;
            case "mp4": case "3gp": case "avi": case "mkv": case "mov": case "flv": case "wmv":
                flag = 6; icon = R.mipmap.ic_file_video; break;
            case "mp3": case "wav": case "aac": case "flac": case "ogg": case "m4a": case "amr":
                flag = 7; icon = R.mipmap.ic_file_audio; break;
            case "txt": case "log": case "xml": case "json":
                flag = 8; icon = R.mipmap.ic_file_text; break;
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                flag = 9; icon = R.mipmap.ic_file_image; break;
            default:
                flag = 10; icon = R.mipmap.ic_file_other; break;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * setFlag and setIcon are independent setters, so a caller using them directly must keep the
     * pair consistent itself; folders rely on that.
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }
}
