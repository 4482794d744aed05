/*
 * Creates the top knowledge point row; id and level pass unchanged to LevelItem.
 */
package com.torlanex.android.zuoyejun.activities.homework.kp;

/**
 * Knowledge point row at tree level 0; its sub-items are Level1Item rows.
 */
public class Level0Item extends LevelItem<Level1Item> {

    public Level0Item(String id, int level) {
        super(id, level);
    }
}
