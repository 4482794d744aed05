/*
 * Only forwards its id and level to LevelItem; no state or behaviour is added.
 */
package com.torlanex.android.zuoyejun.activities.homework.kp;

/**
 * Knowledge point row at tree level 2; its sub-items are Level3Item rows.
 */
public class Level2Item extends LevelItem<Level3Item> {

    public Level2Item(String id, int level) {
        super(id, level);
    }
}
