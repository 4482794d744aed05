/*
 * Translates school, grade and class scope names between their word form and the codes T1, T2 and
 * T3 inside strings.
 */
package com.torlanex.android.zuoyejun.utils;

public class InfiniteLocalSwitch {

    public static final String ALL_TYPE = "SCHOOL_GRADE_CLASS";

    public static String schoolTypeInfinite = "T1";
    public static String gradeTypeInfinite = "T2";
    public static String classTypeInfinite = "T3";

    public static String schoolTypeLocal = "SCHOOL";
    public static String gradeTypeLocal = "GRADE";
    public static String classTypeLocal = "CLASS";

    /**
     * Replaces every occurrence anywhere in the text; for example "SCHOOL_GRADE_CLASS" becomes
     * "T1_T2_T3".
     */
    public static String Local2Infinite(String local) {
        String resultStr = local;
        resultStr = resultStr.replaceAll(schoolTypeLocal, schoolTypeInfinite);
        resultStr = resultStr.replaceAll(gradeTypeLocal, gradeTypeInfinite);
        resultStr = resultStr.replaceAll(classTypeLocal, classTypeInfinite);
        return resultStr;
    }

    /**
     * Changes only quoted JSON keys; for example "T1": becomes "SCHOOL":, while a bare T1
     * elsewhere in the text stays as it is.
     */
    public static String Infinite2Local(String infinite) {
        String resultStr = infinite;
        resultStr = resultStr.replaceAll("\""+schoolTypeInfinite+"\":", "\""+schoolTypeLocal+"\":");
        resultStr = resultStr.replaceAll("\""+gradeTypeInfinite+"\":", "\""+gradeTypeLocal+"\":");
        resultStr = resultStr.replaceAll("\""+classTypeInfinite+"\":", "\""+classTypeLocal+"\":");
        return resultStr;
    }

}
