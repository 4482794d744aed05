/*
 * Plain holder with two package-visible fields and no behavior.
 */
package com.torlanex.android.zuoyejun.activities.test;

/**
 * What TestActivityDataCallback keeps of each news item: the department id and the homework name.
 */
class MyModel {
    String id;
    String homeworkName;
}
