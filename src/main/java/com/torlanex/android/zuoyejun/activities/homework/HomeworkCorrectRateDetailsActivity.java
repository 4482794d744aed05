/*
 * Shows one homework deployment's correct rates as one page per question item, where the items
 * arrive in the launching intent. launch packs the deployment id, homework name, department name,
 * student total, item list and starting index into extras. initData unpacks them and builds one
 * HomeworkCorrectRateFragment per item, and initView then wraps that fragment list in the pager
 * adapter. Pages are changed through the previous and next buttons. Each page change rewrites the
 * title counter and sets whether each button is enabled.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.activities.homework.model.QuestionCorrectItem;
import com.torlanex.android.zuoyejun.adapter.FragmentPagerTabAdapter;
import com.torlanex.android.zuoyejun.fragments.homework.HomeworkCorrectRateFragment;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.widgets.CustomViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 做对率详情
 */
public class HomeworkCorrectRateDetailsActivity extends BaseActivity {
    /**
     * Passed to every page fragment and also to the grading overview screen.
     */
    private String homeworkDeploymentId;
    private String homeworkName;
    private String departmentName;
    /**
     * Defaults to 0 when the extra is absent, and is handed to each fragment along with its item.
     */
    private int studentTotalAmount;

    /**
     * One entry per page. Its size drives the title counter and the button limits, so it has to
     * stay in step with fragments.
     */
    private List<QuestionCorrectItem> questionCorrectRates;
    /**
     * Index of the page to open first; defaults to 0 when the extra is missing.
     */
    private int currentPosition;

    private TextView prevButton;
    private TextView gradingButton;
    private TextView nextButton;
    private CustomViewPager viewPager;
    private List<BaseFragment> fragments;
    private FragmentPagerTabAdapter pagerAdapter;

    public static void launch(Activity activity,
                              String homeworkDeploymentId,
                              String homeworkTitle,
                              String departmentName,
                              int studentTotalAmount,
                              List<QuestionCorrectItem> correctRates,
                              int currentPosition) {
        Intent intent = new Intent(activity, HomeworkCorrectRateDetailsActivity.class);
        intent.putExtra("homeworkDeploymentId", homeworkDeploymentId);
        intent.putExtra("homeworkName", homeworkTitle);
        intent.putExtra("departmentName", departmentName);
        intent.putExtra("studentTotalAmount", studentTotalAmount);
        // The cast means the List passed in must implement Serializable, or the cast throws;
        // initData reads it back with getSerializableExtra.
        intent.putExtra("questionCorrectRates", (Serializable) correctRates);
        intent.putExtra("currentPosition", currentPosition);

        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_homework_correct_rate_details;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            Intent intent = getIntent();
            homeworkDeploymentId = intent.getStringExtra("homeworkDeploymentId");
            homeworkName = intent.getStringExtra("homeworkName");
            departmentName = intent.getStringExtra("departmentName");
            studentTotalAmount = intent.getIntExtra("studentTotalAmount", 0);
            // Unchecked cast back to the list that launch stored.
            questionCorrectRates = (List<QuestionCorrectItem>) intent.getSerializableExtra("questionCorrectRates");
            currentPosition = intent.getIntExtra("currentPosition", 0);
        }

        fragments = new ArrayList<>();

        // Fragments are added in item order, so pager position i shows item i of
        // questionCorrectRates.
        for (QuestionCorrectItem correctItem : questionCorrectRates) {
            fragments.add(HomeworkCorrectRateFragment.newInstance(homeworkDeploymentId, departmentName, correctItem, studentTotalAmount));
        }
    }

    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(homeworkName);

        prevButton = (TextView) findViewById(R.id.btn_before);
        gradingButton = (TextView) findViewById(R.id.btn_grading);
        nextButton = (TextView) findViewById(R.id.btn_next);

        prevButton.setOnClickListener(clickListener);
        gradingButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // With scrolling switched off here, page changes come from the setCurrentItem calls in
        // goPrevious, goNext and the starting position below.
        viewPager.setCanScroll(false);
        pagerAdapter = new FragmentPagerTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A ViewPager does not report onPageSelected when the requested item is already current,
        // as with a start index of 0, so updateTitle is also called directly afterwards.
        viewPager.setCurrentItem(currentPosition);

        updateTitle();
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_before: {
                goPrevious();
                break;
            }
            // Opens the grading overview for the whole deployment, whichever question page is
            // showing.
            case R.id.btn_grading: {
                TeacherGradeOverviewActivity.start(activity, homeworkDeploymentId, homeworkName, departmentName);
                break;
            }
            case R.id.btn_next: {
                goNext();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onNavigateBack() {
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestCode) {

    }

    @Override
    protected void onRequestCancel(int requestCode) {

    }

    private void updateTitle() {
        // The counter is 1-based: index 2 of 5 items gives "name(3/5)".
        applyTitle(homeworkName + "(" + (viewPager.getCurrentItem() + 1) + "/" + questionCorrectRates.size() + ")");
        updateNavButtons();
    }

    private void updateNavButtons() {
        // An empty list disables both buttons. Otherwise prev is off on the first page and next is
        // off on the last, so index 2 of 3 items enables prev and disables next.
        if (questionCorrectRates.size() > 0) {
            if (viewPager.getCurrentItem() == 0) {
                prevButton.setEnabled(false);
            } else {
                prevButton.setEnabled(true);
            }

            // With a single item, 0 >= 0 holds, so next is disabled as well as prev.
            if (viewPager.getCurrentItem() >= questionCorrectRates.size() - 1) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
        } else {
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
    }

    private void goPrevious() {
        // This guard repeats the button limit, so a click at the first page leaves the pager where
        // it is.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    private void goNext() {
        // Advances only when the current index is not the last one, size - 1.
        if (viewPager.getCurrentItem() != questionCorrectRates.size() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }
}
