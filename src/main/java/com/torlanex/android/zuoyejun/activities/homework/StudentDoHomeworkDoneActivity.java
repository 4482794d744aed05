/*
 * Shows the screen reached after a homework submission is done and sends the user back to the
 * homework list, either from its done menu item or from back navigation. The submission id arrives
 * as an intent extra, and on setup the stored property keyed by that id is overwritten with an
 * empty value.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;

public class StudentDoHomeworkDoneActivity extends BaseActivity {
    private MenuItem menuDone;
    private String homeworkSubmissionId;

    /**
     * The extra key written here must match the one read back in initData.
     */
    public static void start(Activity activity, String homeworkSubmissionId) {
        Intent intent = new Intent(activity, StudentDoHomeworkDoneActivity.class);
        intent.putExtra("homeworkSubmissionId", homeworkSubmissionId);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_student_do_homework_done;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.activity_image_selector;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() !=null) {
            homeworkSubmissionId = getIntent().getStringExtra("homeworkSubmissionId");
            // This only runs when an intent is present, and the submission id itself is used as
            // the property key.
            AppPropertyStore.setPropertyValue(appPropertyDao,homeworkSubmissionId,"");
        }
    }

    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(R.string.homework_do_done);
    }

    @Override
    protected void initMenu(Menu menu) {
        // Reuses the image selector menu and retitles its ok item, so that menu resource must
        // contain an item with id ok.
        menuDone = menu.findItem(R.id.ok);
        menuDone.setTitle(R.string.done);
        menuDone.setOnMenuItemClickListener(new MenuItemClickListener(activity,tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                openHomeworkList();
            }
        });
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onNavigateBack() {
        // Back navigation takes the same route as the done item rather than simply finishing.
        openHomeworkList();
    }

    @Override
    protected void onRequestSuccess(int requestTag) {

    }

    @Override
    protected void onRequestCancel(int requestTag) {

    }

    private void openHomeworkList() {
        Intent intent = new Intent(activity, HomeworkListActivity.class);
        // CLEAR_TOP removes activities stacked above an existing HomeworkListActivity, the boolean
        // extra marks where the list was opened from, and finish() then closes this screen too.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from_do_homework_done", true);
        startActivity(intent);
        finish();
    }
}
