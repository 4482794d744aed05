/*
 * Passes the id and level unchanged to LevelItem and adds nothing of its own.
 */
package com.torlanex.android.zuoyejun.activities.homework.kp;

/**
 * Knowledge point row at tree level 1; its sub-items are Level2Item rows.
 */
public class Level1Item extends LevelItem<Level2Item> {

    public Level1Item(String id, int level) {
        super(id, level);
    }
}
