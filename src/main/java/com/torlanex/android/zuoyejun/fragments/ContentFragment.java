/*
 * Displays one string passed in at creation: newInstance stores it in the arguments Bundle under
 * "content", and initView reads it back into the TextView with id content.
 */
package com.torlanex.android.zuoyejun.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;

public class ContentFragment extends BaseFragment {

    /**
     * Build instances through this factory; initView reads getArguments() without a null check, so
     * a fragment created without these arguments fails there.
     */
    public static ContentFragment newInstance(String content) {
        ContentFragment fragment = new ContentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_blank;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View view) {
        String content = getArguments().getString("content");
        TextView textView = (TextView) view.findViewById(R.id.content);
        textView.setText(content);
    }

    @Override
    protected void onViewClickListener(View view) {

    }

    @Override
    protected void userReLoginSuccess(int requestCode) {
    }

    @Override
    protected void userReLoginCancel(int requestCode) {

    }

}
