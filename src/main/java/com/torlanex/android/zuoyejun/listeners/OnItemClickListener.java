/*
 * Single callback with the adapter position of the tapped row.
 */
package com.torlanex.android.zuoyejun.listeners;

/**
 * A tap on a list row.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
