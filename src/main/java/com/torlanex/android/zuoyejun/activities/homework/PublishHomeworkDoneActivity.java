/*
 * Confirmation screen shown after a publish succeeds. It displays the start time, deadline and
 * selected class and group names carried in a serialized PublishHomeworkDoneModel. When
 * sendToOther is false, creating it also clears the saved question group and the stored exercise
 * id list. Both the Done menu item and back navigation run goNextPage, which opens the deployment
 * overview or AssignHomeworkActivity and then finishes this screen.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.activities.homework.model.PublishHomeworkDoneModel;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.ExerciseUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.lm.android.utils.StringUtils;
import com.lm.android.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PublishHomeworkDoneActivity extends BaseActivity {

    private TextView publishTimeView;
    private TextView departmentNamesView;
    private TextView deadlineView;

    private MenuItem okMenuItem;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
    private PublishHomeworkDoneModel doneModel;
    private boolean sendToOther;

    /**
     * The model travels as a Serializable extra, and initData reads it back under the same
     * "done_model" key.
     */
    public static void startPublishDone(Activity activity, PublishHomeworkDoneModel model,boolean sendToOther) {
        Intent intent = new Intent(activity, PublishHomeworkDoneActivity.class);
        intent.putExtra("done_model", model);
        intent.putExtra("sendToOther",sendToOther);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_publish_homework_done;
    }

    @Override
    protected int getMenuRes() {
        // Reuses the image-selector menu for its ok item, which initMenu retitles as Done.
        return R.menu.activity_image_selector;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        sendToOther=getIntent().getBooleanExtra("sendToOther",false);
        // Clearing applies only after a first publish; re-sending to other classes keeps the saved
        // draft and the exercise id list.
        if(!sendToOther) {
            AppPropertyStore.setSavedCreateQuestionGroup(appPropertyDao, "");
            ExerciseUtils exerciseUtils = new ExerciseUtils(activity, appPropertyDao, application);
            exerciseUtils.cleanExerciseIdList();
        }
        // doneModel must be present before initView, which reads its fields directly.
        doneModel = (PublishHomeworkDoneModel) getIntent().getSerializableExtra("done_model");
    }

    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(R.string.homework_publish_title);

        publishTimeView = (TextView) findViewById(R.id.tv_publish_time);
        departmentNamesView = (TextView) findViewById(R.id.tv_publish_department_names);
        deadlineView = (TextView) findViewById(R.id.tv_publish_deadline);

        publishTimeView.setText(String.format(getResources().getString(R.string.homework_publish_done_publish_time),
                TimeUtils.milliseconds2String(doneModel.dateFrom, dateFormat)));
        deadlineView.setText(TimeUtils.milliseconds2String(doneModel.dateThru, dateFormat));
        // Joins the class and group names with single spaces.
        departmentNamesView.setText(StringUtils.arrayToString(doneModel.departmentNames, " "));
    }

    @Override
    protected void initMenu(Menu menu) {
        okMenuItem = menu.findItem(R.id.ok);
        okMenuItem.setTitle(R.string.done);
        okMenuItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                goNextPage();
            }
        });
    }

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    protected void onNavigateBack() {
        goNextPage();
    }

    @Override
    protected void onRequestSuccess(int type) {

    }

    @Override
    protected void onRequestCancel(int type) {

    }

    private void goNextPage() {
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing instance of the target in this task is reused
        // and the activities above it are closed. The re-send path returns to the overview of the
        // deployment that was sent, and the first-publish path marks its intent with
        // from_publish_done.
        if(sendToOther) {
            Intent intent = new Intent(activity, HomeworkOverviewActivity.class);
            intent.putExtra("homeworkDeploymentId", doneModel.homeworkDeploymentId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else{
            Intent intent = new Intent(activity, AssignHomeworkActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from_publish_done", true);
            startActivity(intent);
        }
        finish();
    }
}
