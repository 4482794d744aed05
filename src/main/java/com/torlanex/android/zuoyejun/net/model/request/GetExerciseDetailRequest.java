/*
 * Holds an exercise id in a field named Id.
 */
package com.torlanex.android.zuoyejun.net.model.request;

public class GetExerciseDetailRequest {
    public String Id;
}
