/*
 * Hosts a `JDAnswerFragment` that shows or edits a single answer and hands the edited answer back
 * to the caller. `initData` reads the display mode, answer, list position, grading flag and
 * submission id from the intent. `initView` titles the screen by mode and adds the fragment under
 * a tag, and `initMenu` wires a submit item that finds the fragment by that tag. Submitting sets
 * `RESULT_OK` with the answer and the unchanged position, then finishes.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.torlanex.android.zuoyejun.activities.homework.model.JDAnswerModel;
import com.torlanex.android.zuoyejun.fragments.homework.JDAnswerFragment;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;

public class JDAnswerActivity extends BaseActivity
{

    private FragmentManager fragmentManager;

    private MenuItem submitItem;

    /**
     * Mode from the intent, default 1; 2 selects the add-answer title, and 1 hides the submit
     * item.
     */
    private int showType;

    private JDAnswerModel answer;

    /**
     * Echoed back unchanged in the result so the caller can tell which item was edited; -1 when
     * the intent has none.
     */
    private int position;

    public static final int ADD_ANSWER = 1;

    private String homeworkQuestionSingleSubmissionId;

    private boolean teacherGrade;

    @Override
    protected int getLayoutRes()
    {
        return R.layout.activity_homework_jd_answer;
    }

    @Override
    protected int getMenuRes()
    {
        return R.menu.menu_signle_item_with_text;
    }

    @Override
    protected void initData(final Bundle savedInstanceState)
    {
        if (getIntent() != null)
        {
            this.showType = getIntent().getIntExtra("showType",
                    1);
            this.answer = (JDAnswerModel) getIntent().getSerializableExtra("answer");
            this.position = getIntent().getIntExtra("position",
                    -1);
            this.teacherGrade = getIntent().getBooleanExtra("teacherGrade",
                    false);
            this.homeworkQuestionSingleSubmissionId = getIntent().getStringExtra("homeworkQuestionSingleSubmissionId");
        }
        // A missing answer extra yields an empty model, so the fragment always receives a non-null
        // answer.
        if (this.answer == null)
        {
            this.answer = new JDAnswerModel();
        }
    }

    @Override
    protected void initView()
    {
        this.enableHomeButton();
        if (this.showType == 2)
        {
            this.applyTitle(R.string.homework_answer_jd_add_answer);
        }
        else
        {
            this.applyTitle(R.string.homework_answer_jd_view_answer);
        }

        this.fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction t = this.fragmentManager.beginTransaction();
        // The tag must match the one `initMenu` uses to find this fragment on submit.
        t.replace(R.id.container,
                JDAnswerFragment.newInstance(this.showType,
                        this.answer,
                        this.teacherGrade,
                        this.homeworkQuestionSingleSubmissionId),
                "jdAnswerFragment");
        t.commit();
    }

    @Override
    protected void initMenu(final Menu menu)
    {
        this.submitItem = menu.findItem(R.id.sorts);
        this.submitItem.setTitle(R.string.submit);
        this.submitItem.setOnMenuItemClickListener(new MenuItemClickListener(this.activity, this.tag)
        {
            @Override
            public void onMenuItemClicked(MenuItem item)
            {
                // If the fragment is missing or returns no answer, the click does nothing and the
                // screen stays open.
                if (fragmentManager != null)
                {
                    JDAnswerFragment countdownFragment = (JDAnswerFragment) fragmentManager.findFragmentByTag("jdAnswerFragment");
                    if (countdownFragment != null)
                    {
                        JDAnswerModel jdAnswer = countdownFragment.getJDAnswer();
                        if (jdAnswer != null)
                        {
                            Intent intent = new Intent();
                            intent.putExtra("answer", jdAnswer);
                            intent.putExtra("position", position);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            }
        });

        if (this.showType == 1)
        {
            this.submitItem.setVisible(false);
        }
        else
        {
            this.submitItem.setVisible(true);
        }
    }

    @Override
    protected void onViewClick(View view)
    {

    }

    @Override
    protected void onNavigateBack()
    {
        // Finishing without `setResult` gives the caller `RESULT_CANCELED`, so an answer is only
        // returned through the submit item.
        this.finish();
    }

    @Override
    protected void onRequestSuccess(int requestCode)
    {

    }

    @Override
    protected void onRequestCancel(int requestCode)
    {

    }

}
