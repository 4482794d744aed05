/*
 * Shows activity_layout_test as a static page: only the home button is turned on, no data, menu or
 * requests are used, and back closes it.
 */
package com.torlanex.android.zuoyejun.activities.test;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;

/**
 * Shows the maker's layout containers that no screen uses yet: MaxHeightView (content taller than
 * its cap scrolls inside it) and SquareRelativeLayout (as tall as it is wide).
 */
public class LayoutTestActivity extends BaseActivity {

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_layout_test;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        enableHomeButton();
    }

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    protected void onRequestSuccess(int netRequestCode) {

    }

    @Override
    protected void onRequestCancel(int netRequestCode) {

    }

    @Override
    protected void onNavigateBack() {
        // Back just finishes the activity; there is no state to keep or return.
        finish();
    }
}
