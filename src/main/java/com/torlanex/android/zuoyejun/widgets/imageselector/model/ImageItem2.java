/*
 * Serializable wrapper around one image file path, fixed at construction because there is no
 * setter.
 */
package com.torlanex.android.zuoyejun.widgets.imageselector.model;

import java.io.Serializable;

public class ImageItem2 implements Serializable {
    private String path;

    public ImageItem2(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
