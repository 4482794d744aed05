/*
 * Pair of int positions, one for a user and one for a question.
 */
package com.torlanex.android.zuoyejun.activities.homework.model;

public class PositionItem {
    public int userPosition;
    public int questionPosition;
}
