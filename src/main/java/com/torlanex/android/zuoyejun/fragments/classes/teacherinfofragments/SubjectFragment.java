/*
 * Shows one subject string, taken from the fragment arguments under the key "subject", in a single
 * text view; initData must read it before initView sets the text.
 */
package com.torlanex.android.zuoyejun.fragments.classes.teacherinfofragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;

public class SubjectFragment extends BaseFragment {
    private TextView subjectView;
    private String subject;

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_subject;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // If the key is absent the value is null, and a TextView given null shows empty text.
        subject = getArguments().getString("subject");
    }

    @Override
    protected void initView(View view) {
        subjectView = (TextView) view.findViewById(R.id.tv_subject);
        subjectView.setText(subject);
    }

    @Override
    protected void onViewClickListener(View v) {

    }

    @Override
    protected void userReLoginSuccess(int tag) {

    }

    @Override
    protected void userReLoginCancel(int tag) {

    }
}
