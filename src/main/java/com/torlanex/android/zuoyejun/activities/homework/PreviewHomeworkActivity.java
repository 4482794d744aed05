/*
 * Previews a homework's question groups one page at a time and lets the user delete a group or go
 * on to publishing. `initData` builds one `QuestionDetailsFragment` per group of the
 * `HomeworkReviewModel` from the intent. `initView` puts these in a pager that only moves through
 * the previous and next buttons. `refreshTitle` runs on resume and on every page change and
 * updates the question range in the title, the type label and the button states. Deleting a group
 * posts to the server, then removes it from the model, the page list and the saved group state,
 * and leaving returns the model to `AssignHomeworkActivity` when the screen was opened from there.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.adapter.FragmentStateTabAdapter;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItemNormal;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkReviewItem;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkReviewModel;
import com.torlanex.android.zuoyejun.listeners.AnswerChangeListener;
import com.torlanex.android.zuoyejun.fragments.homework.QuestionDetailsFragment;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.DeleteQuestionRequestModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.ExerciseUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class PreviewHomeworkActivity extends BaseActivity implements AnswerChangeListener
{

    /**
     * Group index i in `homeworkGroups` matches page i and `pageFragments` index i, and
     * `deleteGroup` removes from both so they stay aligned.
     */
    private HomeworkReviewModel reviewModel;

    private ImageView deleteButton;

    private CustomViewPager viewPager;

    private TextView typeView;

    private TextView previousButton, nextButton;

    private RelativeLayout publishButton;

    private List<BaseFragment> pageFragments;

    private FragmentStateTabAdapter pagerAdapter;

    private ExerciseUtils exerciseUtils;

    /**
     * Indexed in parallel with `AssignHomeworkActivity.createMethod`, which `refreshTitle` relies
     * on when it picks the label.
     */
    private String[] typeNames;

    /**
     * Only `FROM_ASSIGN_HOMEWORK` makes `returnToAssign` reopen the assign screen; it is also the
     * default when the extra is missing.
     */
    private int fromWhere;

    public static final int FROM_ASSIGN_HOMEWORK = 1;
    public static final int FROM_EXERCISE_LIST = 2;

    public static void startActivity(final Activity activity, final HomeworkReviewModel reviewModel, final int fromWhere)
    {
        Intent startIntent = new Intent(activity, PreviewHomeworkActivity.class);
        startIntent.putExtra("homeworkReviewModel", reviewModel);
        startIntent.putExtra("fromWhere", fromWhere);
        activity.startActivity(startIntent);
    }

    @Override
    protected int getLayoutRes()
    {
        return R.layout.activity_preview_homework;
    }

    @Override
    protected void initData(final Bundle savedInstanceState)
    {
        exerciseUtils = new ExerciseUtils(activity, this.appPropertyDao, this.application);

        fromWhere=getIntent().getIntExtra("fromWhere", FROM_ASSIGN_HOMEWORK);

        typeNames=getResources().getStringArray(R.array.homework_type);

        reviewModel = (HomeworkReviewModel) getIntent().getSerializableExtra("homeworkReviewModel");
        pageFragments = new ArrayList<>();
        // One page per group, in model order, so page indexes and group indexes coincide.
        for (HomeworkReviewItem item : reviewModel.homeworkGroups)
        {
            Bundle bundle = new Bundle();
            bundle.putSerializable("homeworkReviewItem", item);
            pageFragments.add(QuestionDetailsFragment.newInstance(bundle, 1));
        }
        pagerAdapter = new FragmentStateTabAdapter(getSupportFragmentManager(), pageFragments);
    }

    @Override
    protected int getMenuRes()
    {
        return 0;
    }

    @Override
    protected void initView()
    {
        this.enableHomeButton();
        this.applyTitle(R.string.homework_preview);

        typeView = (TextView) findViewById(R.id.type);
        deleteButton = (ImageView) findViewById(R.id.btn_del);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        previousButton = (TextView) findViewById(R.id.btn_before);
        publishButton = (RelativeLayout) findViewById(R.id.btn_publish);
        nextButton = (TextView) findViewById(R.id.btn_next);

        deleteButton.setImageDrawable(DrawableUtils.getDrawableStateListRes(this.getResources(),
                R.mipmap.ic_homework_del_group,
                R.color.btn_homework_del_answersheet_selector));

        deleteButton.setOnClickListener(clickListener);
        previousButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        publishButton.setOnClickListener(clickListener);

        // Swiping is disabled, so the page only changes through the buttons and `deleteGroup`.
        viewPager.setCanScroll(false);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Keeps the title, type label and button states in step with the page now showing.
                refreshTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The first page appears without a page-change callback, so the title is also built here.
        refreshTitle();
    }

    /**
     * 刷新标题
     */
    private void refreshTitle()
    {
        // Counts questions, not groups: `currentCount` ends as the total across all groups,
        // `beforeCount` is the sum before the current group, and `endCount` is the sum through it,
        // with `afterCount` making the start 1-based. Example: groups of 3, 2 and 4 answers,
        // showing page 1, give (4~5/9).
        int beforeCount = 0, currentCount = 0, endCount = 0, afterCount = 1;
        for (int i = 0; i < reviewModel.homeworkGroups.size(); i++)
        {
            if (viewPager.getCurrentItem() == i)
            {
                endCount = currentCount + reviewModel.homeworkGroups.get(viewPager.getCurrentItem()).homeworkGroupItem.answers.size();
                beforeCount = currentCount;
            }
            currentCount += reviewModel.homeworkGroups.get(i).homeworkGroupItem.answers.size();
        }
        applyTitle(getResources().getString(R.string.homework_preview) + "(" + (beforeCount + afterCount) + "~" + endCount + "/" + currentCount + ")");

        // The label is the type name at the index whose `createMethod` matches, ignoring case; the
        // last match wins, and no match falls back to index 0.
        String type = reviewModel.homeworkGroups.get(viewPager.getCurrentItem()).homeworkGroupItem.createMethod;
        int selectedType=0;
        for (int i = 0; i < AssignHomeworkActivity.createMethod.length; i++)
        {
            if (type.equalsIgnoreCase(AssignHomeworkActivity.createMethod[i]))
            {
                selectedType = i;
            }
        }
        typeView.setText(typeNames[selectedType]);

        updateButtons();
    }

    private void updateButtons()
    {
        // Previous is disabled on the first page and next on the last, so a single group disables
        // both.
        if(viewPager.getCurrentItem()==0)
        {
            previousButton.setEnabled(false);
        }
        else
        {
            previousButton.setEnabled(true);
        }

        if (viewPager.getCurrentItem()>= reviewModel.homeworkGroups.size()-1)
        {
            nextButton.setEnabled(false);
        }
        else
        {
            nextButton.setEnabled(true);
        }
    }

    private void showPrevious()
    {
        // These guards repeat the button states, so a click on an edge page does nothing.
        if (viewPager.getCurrentItem() != 0)
        {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    private void showNext()
    {
        if (viewPager.getCurrentItem() != reviewModel.homeworkGroups.size()-1)
        {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    @Override
    protected void initMenu(final Menu menu)
    {

    }

    @Override
    protected void onViewClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_publish:
                PublishHomeworkActivity.startForHomework(activity, reviewModel.homeworkId, AppPropertyStore.getUserSubject(this.appPropertyDao));
                break;
            case R.id.btn_before:
                showPrevious();
                break;
            case R.id.btn_next:
                showNext();
                break;
            case R.id.btn_del:
                // Deletion needs confirmation, and touches outside the dialog do not dismiss it;
                // confirming deletes the page showing at that moment.
                new MaterialDialog.Builder(activity)
                        .content(R.string.homework_preview_del_homeworkgroup)
                        .positiveText(R.string.del)
                        .positiveColor(getResources().getColor(R.color.colorAccent))
                        .negativeText(com.hyphenate.easeui.R.string.cancel)
                        .negativeColor(getResources().getColor(R.color.black))
                        .onPositive(new MaterialDialog.SingleButtonCallback()
                        {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which)
                            {
                                deleteGroup(viewPager.getCurrentItem());
                            }
                        })
                        .canceledOnTouchOutside(false)
                        .show();
                break;
        }
    }

    @Override
    protected void onNavigateBack()
    {
        // Back goes through `returnToAssign` so the assign screen receives the model, including
        // any deletions.
        returnToAssign();
    }

    @Override
    protected void onRequestSuccess(int requestCode)
    {

    }

    @Override
    protected void onRequestCancel(int requestCode)
    {

    }

    @Override
    public void onAnswerChanged(AnswerSheetItemNormal item)
    {
    }

    //返回作业布置页面
    private void returnToAssign()
    {
        // Any other `fromWhere`, such as `FROM_EXERCISE_LIST`, goes straight to finish.
        switch (this.fromWhere)
        {
            case FROM_ASSIGN_HOMEWORK:
                Intent intent = new Intent(activity,AssignHomeworkActivity.class);
                intent.putExtra("from_preview_homework_activity", true);
                intent.putExtra("homeworkReviewModel",reviewModel);
                // If an assign screen is already in the task, the screens above it are closed
                // rather than stacking another on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        finish();
    }

    private void deleteGroup(final int position)
    {
        if (position > reviewModel.homeworkGroups.size())
        {
            return;
        }
        // Nothing is sent when the current group or the homework has no id; the dialog closes with
        // no change.
        if (StringUtils.isEmpty(reviewModel.homeworkGroups.get(viewPager.getCurrentItem()).homeworkGroupId) ||
                StringUtils.isEmpty(reviewModel.homeworkId))
        {
            return;
        }

        // The server is asked first: the model, the saved state and the pages change only once the
        // delete succeeds, and a failure just hides the loading indicator.
        showLoading();
        DeleteQuestionRequestModel requestModel = new DeleteQuestionRequestModel();
        requestModel.homeworkId = reviewModel.homeworkId;
        requestModel.homeworkQuestionGroupId = reviewModel.homeworkGroups.get(viewPager.getCurrentItem()).homeworkGroupId;
        httpPost(Urls.deleteQuestions, requestModel, new BasePostResponseCallback<String>(activity, new TypeToken<BasePostResponseModel<String>>()
        {
        }.getType(), gson, 50001)
        {
            @Override
            public void onGetDatas(String response)
            {
                dismissLoading();
                // The group is also removed from the exercise list kept by `ExerciseUtils` before
                // it is dropped from the model.
                exerciseUtils.delExerciseFromHomeworkList(null, reviewModel.homeworkGroups.get(position).homeworkGroupId);
                reviewModel.homeworkGroups.remove(position);
                // The remaining groups are saved as JSON. When none remain, the saved value is
                // replaced and the screen leaves through `returnToAssign`, skipping the pager
                // updates below.
                if (!ListUtils.isEmpty(reviewModel.homeworkGroups))
                {
                    AppPropertyStore.setSavedCreateQuestionGroup(appPropertyDao, gson.toJson(reviewModel));
                }
                else
                {
                    AppPropertyStore.setSavedCreateQuestionGroup(appPropertyDao, "");
                    returnToAssign();
                    // 已无题组，页面即将关闭
                    return;
                }

                // The page list and adapter shrink the same way as the model, so page indexes stay
                // aligned with group indexes.
                pageFragments.remove(position);
                pagerAdapter.setFragments(pageFragments);
                // Stays on the same index, which now shows the following group, or moves to the
                // new last page when the last one was deleted: deleting page 2 of 3 selects page
                // 1.
                if (position >= pageFragments.size())
                {
                    viewPager.setCurrentItem(pageFragments.size() - 1);
                }
                else
                {
                    viewPager.setCurrentItem(position);
                }
                // Called directly because selecting the index that is already current does not
                // fire `onPageSelected`.
                refreshTitle();
            }

            @Override
            public void onRequestFailedOpt()
            {
                dismissLoading();
            }
        });
    }

}
