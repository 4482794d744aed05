/*
 * Seven constants, A to G, each holding the same letter as its string value. Option seq 1 maps to
 * A and seq 7 to G; a seq of 0 or above 7 falls outside values().
 */
package com.torlanex.android.zuoyejun.enums;

public enum ExerciseAnswerOptions
{
    /**
     * The letters of a choice exercise's options, in order: option seq n is values()[n - 1]. Same
     * letters as Utils.xz_answers.
     */
    A("A"),
    B("B"),
    C("C"),
    D("D"),
    E("E"),
    F("F"),
    G("G");

    ExerciseAnswerOptions(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    private String value;
}
