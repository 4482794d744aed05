/*
 * Lets the knowledge point list hand taps on a leaf row to its owner, with the adapter position,
 * the tapped Level3Item and the adapter it belongs to.
 */
package com.torlanex.android.zuoyejun.activities.homework.kp;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Taps on a knowledge point leaf row (Level3Item): on the row, or on its icon.
 */
public interface OnKpItemClickListener {
    void onKpItemClick(int position, Level3Item subItem, FlexibleAdapter adapter);

    void onIconClick(int position, Level3Item subItem, FlexibleAdapter adapter);
}
