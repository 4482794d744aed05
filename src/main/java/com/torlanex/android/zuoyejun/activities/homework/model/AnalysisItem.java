/*
 * Serializable holder pairing analysis text with a list of ImageItem entries.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AnalysisItem implements Serializable {
    public String analysis;
    public ArrayList<ImageItem> images;
}
