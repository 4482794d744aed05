/*
 * Checks both directions of InfiniteLocalSwitch. Local2Infinite swaps SCHOOL, GRADE and CLASS for
 * T1, T2 and T3 wherever they appear, even inside CLASSROOM. Infinite2Local renames only quoted
 * keys followed by a colon, so values such as "T1" and "T3:" stay as they are.
 */
package com.torlanex.android.zuoyejun.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InfiniteLocalSwitchTest {

    @Test
    public void local2InfiniteReplacesEveryOccurrence() {
        assertEquals("{\"cascadeTypes\":\"T1_T2_T3\",\"name\":\"T3ROOM\"}",
                InfiniteLocalSwitch.Local2Infinite("{\"cascadeTypes\":\"SCHOOL_GRADE_CLASS\",\"name\":\"CLASSROOM\"}"));
    }

    @Test
    public void infinite2LocalChangesOnlyQuotedKeys() {
        assertEquals("{\"SCHOOL\":[\"T1\"],\"GRADE\":\"T2\",\"CLASS\":1,\"x\":\"T3:\"}",
                InfiniteLocalSwitch.Infinite2Local("{\"T1\":[\"T1\"],\"T2\":\"T2\",\"T3\":1,\"x\":\"T3:\"}"));
    }
}
