/*
 * Gives the layout resource id used to draw an item.
 */
package com.torlanex.android.zuoyejun.activities.homework.knowledgepoint;

public interface LayoutItemType {
    public int getLayoutId();

}
