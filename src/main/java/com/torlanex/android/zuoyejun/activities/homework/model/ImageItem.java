/*
 * Serializable image reference with url, format, and width and height kept as strings.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String url;
    public String format;
    public String width;
    public String height;

    /**
     * Leaves every field null.
     */
    public ImageItem() {
    }

    public ImageItem(String url) {
        this.url = url;
    }
}
