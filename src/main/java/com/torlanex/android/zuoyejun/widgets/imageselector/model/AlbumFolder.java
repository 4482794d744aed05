/*
 * Serializable holder for one album folder. It keeps the folder's name, a cover path, the path
 * that the album list loads as its thumbnail, the folder's images, and a separately stored count.
 */
package com.torlanex.android.zuoyejun.widgets.imageselector.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * album folder
 */
public class AlbumFolder implements Serializable {
    private String name;
    private String coverPath;
    private String path;
    /**
     * Starts as an empty list, so getImages returns an empty list rather than null until setImages
     * replaces it.
     */
    private List<ImageItem2> images = new ArrayList<>();
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ImageItem2> getImages() {
        return images;
    }

    public void setImages(List<ImageItem2> images) {
        this.images = images;
    }
}
