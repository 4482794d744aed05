/*
 * Resolves each folder in two steps: getStorageDir picks the root and makes sure it exists, then
 * getDir appends a folder name and creates that folder too. Several public getters are aliases for
 * the same folder. For example, getImageCompressDir, getImageCompressDirPath and getCompressDir
 * all return getCompressedImageDir's path, so callers using different names share one folder.
 * Nothing is cached, so every call touches the file system.
 */
package com.torlanex.android.zuoyejun.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's folders, under its external files dir (its files dir when there is no external
 * storage). Each getter creates its folder if it is missing and returns its path.
 */
public class StorageUtils {

    private static final String compressedImageFolderName = "compressedImages";
    private static final String compressOutputFolderName = "compressOutput";
    private static final String otherCacheFolderName = "otherCache";

    public static String getStorageDir() {
        AppAplication application = AppAplication.getInstance();
        File root = application.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available. The internal
        // files dir then takes its place, so the same getter can point to different roots between
        // runs.
        if (root == null)
            root = application.getFilesDir();
        // The result of mkdirs is not checked. It returns false both when the folder already
        // exists and when it cannot be made, and the path is returned either way.
        root.mkdirs();
        return root.getAbsolutePath();
    }

    /**
     * Names are resolved against the root at each call, so a folder follows the root when it
     * changes.
     */
    private static String getDir(String folderName) {
        File dir = new File(getStorageDir(), folderName);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** OkHttp's response cache. */
    public static String getCacheDir() {
        return getDir(Utils.httpCacheFolderName);
    }

    /** Glide's disk cache and downsized pictures. */
    public static String getImageCacheDir() {
        return getDir(Utils.imageCacheFolderName);
    }

    public static String getImageCachePath() {
        return getImageCacheDir();
    }

    /** Pictures compressed before upload. */
    public static String getCompressedImageDir() {
        return getDir(compressedImageFolderName);
    }

    public static String getImageCompressDir() {
        return getCompressedImageDir();
    }

    public static String getImageCompressDirPath() {
        return getCompressedImageDir();
    }

    public static String getCompressDir() {
        return getCompressedImageDir();
    }

    public static String getCompressOutputDir() {
        return getDir(compressOutputFolderName);
    }

    public static String getOtherCacheDir() {
        return getDir(otherCacheFolderName);
    }

    public static String getPdfCacheDir() {
        return getDir(Utils.pdfCacheFolderName);
    }

    /** Photos taken and cropped pictures. */
    public static String getImageDir() {
        return getDir(Utils.imageFolderName);
    }

    public static String getPictureDir() {
        return getImageDir();
    }

    /** Voice recordings. */
    public static String getVoiceDirPath() {
        return getDir(Utils.voiceFolderName);
    }

    public static String getVoiceCacheDir() {
        return getVoiceDirPath();
    }

    public static String getAudioDir() {
        return getVoiceDirPath();
    }

    /** Downloaded knowledge point files. */
    public static String getKpFolderPath() {
        return getDir(Utils.kpsFolderName);
    }

    public static String getKnowledgePointDir() {
        return getKpFolderPath();
    }

    /** Downloaded app updates. */
    public static String getApkDir() {
        return getDir(Utils.apkFolderName);
    }

    /** Weekly copies of the database. */
    public static String getBackupDirPath() {
        return getDir(Utils.dbsFolderName);
    }

    /** The app's SQLite database file itself. */
    public static String getDatabaseFilePath(Context context) {
        // Unlike the others, this neither uses the storage root nor creates anything; the path
        // comes from the platform's database location for databaseName.
        return context.getDatabasePath(Utils.databaseName).getAbsolutePath();
    }
}
