/*
 * Path-based file helpers that report failure as false, -1 or null and print IOExceptions instead
 * of throwing them. deleteDir and getDirLength recurse through private File overloads; copyFile
 * and writeFileFromString create missing parent folders through createParentDir before opening a
 * stream. Every stream is closed in finally through closeIO, which swallows close errors.
 */
package com.lm.android.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;

/** File and directory helpers working on paths. */
public class FileUtils {

    private FileUtils() {
    }

    /** Whether a file or directory exists at the path. */
    public static boolean isFileExists(String filePath) {
        return filePath != null && new File(filePath).exists();
    }

    /** The last segment of the path (the name with its extension). */
    public static String getFileName(String filePath) {
        if (filePath == null) {
            return null;
        }
        // Splits on the platform separator: "a/b.jpg" gives "b.jpg", a path without a separator
        // comes back whole, and a trailing separator gives an empty name.
        int lastSep = filePath.lastIndexOf(File.separator);
        return lastSep == -1 ? filePath : filePath.substring(lastSep + 1);
    }

    /** Deletes the file; true when it is gone (or never was). A directory is not deleted. */
    public static boolean deleteFile(File file) {
        // && binds before ||: a missing file counts as deleted, a directory gives false and is
        // left untouched, and otherwise delete's result decides.
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }

    /** Deletes the directory with everything in it; true when it is gone (or never was). */
    public static boolean deleteDir(String dirPath) {
        if (dirPath == null) {
            return false;
        }
        return deleteDir(new File(dirPath));
    }

    /**
     * Children go first because File.delete only removes empty directories.
     */
    private static boolean deleteDir(File dir) {
        if (!dir.exists()) {
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        // listFiles gives null on an I/O error; the loop is then skipped and the final delete
        // decides.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // The first failure stops the walk and leaves the rest of the tree in place.
                if (file.isFile() ? !file.delete() : !deleteDir(file)) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /** The total size in bytes of the files in the directory and below it; -1 when it is no directory. */
    public static long getDirLength(String dirPath) {
        if (dirPath == null) {
            return -1;
        }
        File dir = new File(dirPath);
        // A missing path and a plain file both give -1, while an empty directory gives 0.
        return dir.isDirectory() ? getDirLength(dir) : -1;
    }

    private static long getDirLength(File dir) {
        long len = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                len += file.isDirectory() ? getDirLength(file) : file.length();
            }
        }
        return len;
    }

    /** Copies the file to the destination path, creating its folder; false when it is not copied. */
    public static boolean copyFile(String srcFilePath, String destFilePath) {
        if (srcFilePath == null || destFilePath == null) {
            return false;
        }
        File src = new File(srcFilePath);
        File dest = new File(destFilePath);
        // Copying a file onto itself is refused because opening the output would truncate the
        // source before it is read.
        if (!src.isFile() || src.equals(dest)) {
            return false;
        }
        if (!createParentDir(dest)) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file and otherwise the count it filled, so only that part
            // of the buffer is written; an existing destination is overwritten.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeIO(in);
            closeIO(out);
        }
    }

    /** The file's content read in the given charset (the platform's when null); null when it can't be read. */
    public static String readFile2String(String filePath, String charsetName) {
        if (filePath == null || !new File(filePath).isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            InputStream in = new FileInputStream(filePath);
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so the method returns null.
            reader = new BufferedReader(charsetName == null ? new InputStreamReader(in)
                    : new InputStreamReader(in, charsetName));
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[8192];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the reader also closes the FileInputStream beneath it.
            closeIO(reader);
        }
    }

    /** Writes the text to the file, appending or replacing; false when it can't be written. */
    public static boolean writeFileFromString(String filePath, String content, boolean append) {
        if (filePath == null || content == null) {
            return false;
        }
        File file = new File(filePath);
        if (!createParentDir(file)) {
            return false;
        }
        Writer writer = null;
        try {
            // FileWriter encodes with the platform default charset; with append false it truncates
            // the file first.
            writer = new FileWriter(file, append);
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeIO(writer);
        }
    }

    private static boolean createParentDir(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        // getAbsoluteFile gives a bare name like "a.txt" the working directory as its parent; the
        // parent is null only for a root, and mkdirs makes every missing level.
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    private static void closeIO(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
