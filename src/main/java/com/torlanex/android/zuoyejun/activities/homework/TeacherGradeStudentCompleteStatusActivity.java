/*
 * Lists every student's review status for one homework deployment and opens a student's report
 * when their row is tapped. initData creates the backing list and an adapter that reads straight
 * from it. initView attaches the adapter and issues the single status request; its response
 * replaces the list contents and notifies the adapter. Status strings are matched without regard
 * to case against four label and colour pairs.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.ReviewHomeworkSubmissionsStatusRequest;
import com.torlanex.android.zuoyejun.net.model.response.ReviewHomeworkSubmissionsStatusResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.lm.android.widgets.DividerItemDecoration;
import com.lm.android.widgets.TagView;

import java.util.ArrayList;
import java.util.List;

public class TeacherGradeStudentCompleteStatusActivity extends BaseActivity {

    /**
     * The id handed to the callback of the only request this screen makes.
     */
    private static final int REQUEST_ID_REVIEW_HOMEWORK_SUBMISSION_STATUS = 50001;

    /**
     * Launches the screen with the deployment id, homework name and class name as string extras,
     * read back in initData under the same keys.
     */
    public static void start(Activity activity, String homeworkDeploymentId,
                             String homeworkName, String departmentName) {
        Intent starter = new Intent(activity, TeacherGradeStudentCompleteStatusActivity.class);
        starter.putExtra("homeworkDeploymentId", homeworkDeploymentId);
        starter.putExtra("homeworkName", homeworkName);
        starter.putExtra("departmentName", departmentName);
        activity.startActivity(starter);
    }

    private String homeworkDeploymentId;
    private String homeworkName;
    private String departmentName;
    /**
     * The adapter has no copy of its own and indexes this list directly, so any change to it must
     * be followed by a notify on statusAdapter.
     */
    private List<ReviewHomeworkSubmissionsStatusResponse> reviewStatuses;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter statusAdapter;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_homework_grade_student_status;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (null != this.getIntent()) {
            this.homeworkDeploymentId = this.getIntent().getStringExtra("homeworkDeploymentId");
            this.homeworkName = this.getIntent().getStringExtra("homeworkName");
            this.departmentName = this.getIntent().getStringExtra("departmentName");
        }
        this.reviewStatuses = new ArrayList<>();
        // getItemCount and onBindView both read reviewStatuses, so the row count and the row
        // contents always come from the same list.
        this.statusAdapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder holder, int position) {
                TextView nameView = holder.getView(R.id.name);
                TagView statusView = holder.getView(R.id.status);
                // Every bind marks the tag selected, so all rows are drawn in the selected style
                // whatever their status.
                statusView.setSelected(true);
                ReviewHomeworkSubmissionsStatusResponse statusResponse = TeacherGradeStudentCompleteStatusActivity.this.reviewStatuses.get(position);
                nameView.setText(statusResponse.name);
                // A status other than these four sets neither text nor tint, so a recycled view
                // keeps what it last showed.
                if (statusResponse.status.equalsIgnoreCase("PROCESSING")) {
                    statusView.setText(R.string.homework_list_processing);
                    statusView.setBackgroundColorTintList(R.color.setup_answersheet_jd_type_selected);
                } else if (statusResponse.status.equalsIgnoreCase("GRADING")) {
                    statusView.setText(R.string.homework_list_grading);
                    statusView.setBackgroundColorTintList(R.color.homework_list_grading);
                } else if (statusResponse.status.equalsIgnoreCase("CORRECTING")) {
                    statusView.setText(R.string.homework_list_correcting);
                    statusView.setBackgroundColorTintList(R.color.homework_list_correcting);
                } else if (statusResponse.status.equalsIgnoreCase("COMPLETED")) {
                    statusView.setText(R.string.homework_list_completed);
                    statusView.setBackgroundColorTintList(R.color.homework_list_completed);
                }
            }

            @Override
            protected int getLayoutResId(int viewType) {
                return R.layout.listitem_homework_teacher_grade_student_status;
            }

            @Override
            public int getItemCount() {
                return TeacherGradeStudentCompleteStatusActivity.this.reviewStatuses.size();
            }
        };
        // A tap opens the report for the row's submission id and passes the student name along;
        // the position indexes the same list the adapter binds from.
        this.statusAdapter.setOnItemClickListener(
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        HomeworkReportActivity.launch(TeacherGradeStudentCompleteStatusActivity.this.activity,
                                TeacherGradeStudentCompleteStatusActivity.this.reviewStatuses.get(position).homeworkSubmissionId,
                                TeacherGradeStudentCompleteStatusActivity.this.reviewStatuses.get(position).name);
                    }
                });
    }

    @Override
    protected void initView() {
        this.enableHomeButton();
        // The class name and homework name are joined with no separator; for example, "Class 3"
        // and "Unit 1" give "Class 3Unit 1".
        this.applyTitle(this.departmentName + this.homeworkName);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false));
        this.recyclerView.setAdapter(this.statusAdapter);
        // Adds a divider between rows, with its size taken from a dimension resource and its
        // colour from color_bg.
        this.recyclerView.addItemDecoration(new DividerItemDecoration(activity,
                this.getResources().getDimensionPixelSize(
                R.dimen.homework_assign_camera_recyclerview_answersheet_divider),
                1, 0, R.color.color_bg));
        // Loaded once here rather than in onResume, so coming back from a report does not refresh
        // the list.
        this.loadSubmissionsStatus();
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onNavigateBack() {
        this.finish();
    }

    @Override
    protected void onRequestSuccess(int requestId) {

    }

    @Override
    protected void onRequestCancel(int requestId) {

    }

    /**
     * Requests the per-student review statuses for the deployment and refills the list the adapter
     * reads.
     */
    private void loadSubmissionsStatus() {
        this.showLoading();
        ReviewHomeworkSubmissionsStatusRequest request = new ReviewHomeworkSubmissionsStatusRequest();
        request.homeworkDeploymentId = this.homeworkDeploymentId;
        this.httpGet(Urls.reviewHomeworkSubmissionsStatus, request,
                new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<List<ReviewHomeworkSubmissionsStatusResponse>>>() {}.getType(),
                        gson, REQUEST_ID_REVIEW_HOMEWORK_SUBMISSION_STATUS) {
                    @Override
                    public void onGetDatas(BaseGetPayloadModel payloadModel) {
                        TeacherGradeStudentCompleteStatusActivity.this.dismissLoading();
                        // Clearing and then adding keeps the same list object that the adapter and
                        // the click listener index into.
                        TeacherGradeStudentCompleteStatusActivity.this.reviewStatuses.clear();
                        TeacherGradeStudentCompleteStatusActivity.this.reviewStatuses.addAll(
                                (List<ReviewHomeworkSubmissionsStatusResponse>) payloadModel.values);
                        // The full refresh lets the adapter pick up both the new row count and the
                        // new contents.
                        TeacherGradeStudentCompleteStatusActivity.this.statusAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onRequestFailedOpt() {
                        // On failure the list and the rows stay as they were before the request.
                        TeacherGradeStudentCompleteStatusActivity.this.dismissLoading();
                    }
                });
    }
}
