/*
 * Describes a file by path, with optional extension and position strings.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

public class FileItem {
    public String path;
    public String ext;
    public String position;

    /**
     * Any field not passed to a constructor stays null, so new FileItem(p) leaves ext and position
     * null.
     */
    public FileItem(String path) {
        this.path = path;
    }

    public FileItem(String path, String ext) {
        this.path = path;
        this.ext = ext;
    }

    public FileItem(String path, String ext, String position) {
        this.path = path;
        this.ext = ext;
        this.position = position;
    }
}
