/*
 * Sets up a homework draft for the teacher's subject, sends the teacher to screens that add
 * questions, and then to preview or publish. initData either restores a saved HomeworkReviewModel
 * from AppPropertyStore or starts an empty one and calls prepareHomework. prepareHomework fetches
 * the user's subject first when none is stored, then posts createHomework to obtain homeworkId.
 * Every handler shares reviewModel and homeworkId: onNewIntent appends question groups or swaps in
 * another model, onResume shows the group count, and onStop writes the model back to the store
 * while it holds groups. Adding questions needs both a stored subject and a homeworkId, so a tap
 * made before setup finishes retries the setup instead.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionGroupGeneralItem;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionGroupSolutionItem;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkReviewItem;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkReviewModel;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.CreateHomeworkRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.CreateQuestionsRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetUserByLongTickerRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.CreateHomeworkResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.GetUserByLongTickerResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.NextHomeworkQuestionGroupDetailsResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.TabButtonView;

import java.util.ArrayList;
import java.util.List;

public class AssignHomeworkActivity extends BaseActivity {
    private TabButtonView cameraButton;
    private TabButtonView privateButton;
    private TabButtonView paperButton;
    private TabButtonView publicButton;
    private TabButtonView knowledgeButton;
    private TabButtonView bookButton;
    private TabButtonView easyButton;
    private RelativeLayout previewBar;
    private RelativeLayout publishBar;
    private TextView countView;

    /**
     * Draft that is handed to the preview screen and persisted in onStop; its homeworkGroups list
     * drives the counter and the preview and publish checks.
     */
    private HomeworkReviewModel reviewModel;
    /**
     * Server id of the draft. It is empty until createHomework succeeds or a saved model is
     * restored, and the add-question buttons will not open while it is empty.
     */
    private String homeworkId;

    public final static String[] createMethod = {"UNKNOWN", "WZPZYY", "SYTK", "GGTK", "SJ", "ZSD", "JC", "ZN"};

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_assign_homework;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // On the restore path the loading state is dismissed at once; on the fresh path the
        // network callbacks dismiss it.
        showLoading();
        String savedReviewGroups = AppPropertyStore.getSavedCreateQuestionGroup(appPropertyDao);
        // A non-empty saved JSON string is an unfinished draft from an earlier run, so it is
        // restored instead of creating a new homework on the server.
        if (StringUtils.isEmpty(savedReviewGroups)) {
            reviewModel = new HomeworkReviewModel();
            // homeworkGroups must be non-null because onResume, onStop and the click handlers call
            // methods on it.
            reviewModel.homeworkGroups = new ArrayList<>();

            prepareHomework();
        } else {
            dismissLoading();

            reviewModel = gson.fromJson(savedReviewGroups, new TypeToken<HomeworkReviewModel>() {
            }.getType());
            // The restored draft carries its own homeworkId, so no create request is sent.
            homeworkId = reviewModel.homeworkId;
        }
    }

    private void prepareHomework() {
        // A stored subject of 0 means none is known yet; loadUserInfo stores one and then calls
        // createHomework itself.
        if (AppPropertyStore.getUserSubject(appPropertyDao) == 0) {
            loadUserInfo();
        } else {
            createHomework();
        }
    }

    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(getString(R.string.homework_assign_title));

        cameraButton = (TabButtonView) findViewById(R.id.btn_camera);
        cameraButton.setOnClickListener(clickListener);

        privateButton = (TabButtonView) findViewById(R.id.btn_private);
        privateButton.setOnClickListener(clickListener);

        paperButton = (TabButtonView) findViewById(R.id.btn_paper);
        paperButton.setOnClickListener(clickListener);

        publicButton = (TabButtonView) findViewById(R.id.btn_public);
        publicButton.setOnClickListener(clickListener);

        knowledgeButton = (TabButtonView) findViewById(R.id.btn_knowledge);
        knowledgeButton.setOnClickListener(clickListener);

        bookButton = (TabButtonView) findViewById(R.id.btn_book);
        bookButton.setOnClickListener(clickListener);

        easyButton = (TabButtonView) findViewById(R.id.btn_easy);
        easyButton.setOnClickListener(clickListener);

        previewBar = (RelativeLayout) findViewById(R.id.bottom_bar_preview);
        previewBar.setOnClickListener(clickListener);

        publishBar = (RelativeLayout) findViewById(R.id.bottom_bar_publish);
        publishBar.setOnClickListener(clickListener);

        countView = (TextView) findViewById(R.id.tv_count);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so groups added or replaced through onNewIntent
        // show up in the badge; e.g. three groups show 3, and an empty list hides it.
        if (ListUtils.isEmpty(reviewModel.homeworkGroups)) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
            countView.setText(String.valueOf(reviewModel.homeworkGroups.size()));
        }
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_camera:
                // Both checks stop the editor from opening before setup has finished; otherwise
                // setup is retried and the user is asked to try again.
                if (AppPropertyStore.getUserSubject(appPropertyDao) != 0 && !StringUtils.isEmpty(homeworkId)) {
                    AssignHomeworkTextImageVoiceActivity.startActivity(activity, homeworkId);
                } else {
                    showLoading();
                    prepareHomework();
                    ToastUtils.showResToast(activity, R.string.data_error_please_retry_later);
                }
                break;
            // These creation methods only show a toast for now.
            case R.id.btn_private:
            case R.id.btn_paper:
            case R.id.btn_public:
            case R.id.btn_book:
            case R.id.btn_easy:
                ToastUtils.showResToast(activity, R.string.function_will_support_later);
                break;
            case R.id.btn_knowledge:
                if (AppPropertyStore.getUserSubject(appPropertyDao) != 0 && !StringUtils.isEmpty(homeworkId)) {
                    AssignHomeworkZSDActivity.start(activity, homeworkId);
                } else {
                    showLoading();
                    prepareHomework();
                    ToastUtils.showResToast(activity, R.string.data_error_please_retry_later);
                }
                break;
            case R.id.bottom_bar_preview:
                // Preview and publish both require at least one saved group.
                if (ListUtils.isEmpty(reviewModel.homeworkGroups)) {
                    ToastUtils.showResToast(activity, R.string.homework_assign_no_saved_homework);
                } else {
                    // The whole model is passed on; onNewIntent accepts a replacement model when
                    // the from_preview_homework_activity flag is set.
                    PreviewHomeworkActivity.startActivity(activity, reviewModel, 1);
                }
                break;
            case R.id.bottom_bar_publish:
                if (ListUtils.isEmpty(reviewModel.homeworkGroups)) {
                    ToastUtils.showResToast(activity, R.string.homework_assign_no_saved_homework);
                } else {
                    // Only the homework id and subject are passed here, not the groups.
                    PublishHomeworkActivity.startForHomework(activity, homeworkId, AppPropertyStore.getUserSubject(appPropertyDao));
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The flags are tested in order, so only the first true one is handled; an intent with
        // none of them is treated as carrying a newly created question group.
        boolean fromPreviewHomeworkActivity = intent.getBooleanExtra("from_preview_homework_activity", false);
        boolean fromPublishDone = intent.getBooleanExtra("from_publish_done", false);
        boolean fromAssignHomeworkZsd = intent.getBooleanExtra("from_assign_homework_zsd", false);
        if (fromPreviewHomeworkActivity) {
            HomeworkReviewModel reviewModel = (HomeworkReviewModel) intent.getSerializableExtra("homeworkReviewModel");
            if (reviewModel != null) {
                this.reviewModel = reviewModel;
            }
        } else if (fromPublishDone) {
            // The list is emptied before finishing, so onStop will not save this draft again.
            reviewModel.homeworkGroups.clear();
            startActivity(new Intent(activity, HomeworkListActivity.class));
            finish();
        } else if (fromAssignHomeworkZsd) {
            // Reloads the draft from the store after returning from the knowledge-point screen; an
            // empty stored value keeps the current model.
            String savedReviewGroups = AppPropertyStore.getSavedCreateQuestionGroup(appPropertyDao);
            if (!StringUtils.isEmpty(savedReviewGroups)) {
                reviewModel = gson.fromJson(savedReviewGroups, new TypeToken<HomeworkReviewModel>() {
                }.getType());
            }
        } else {
            // Converts the created question into a NextHomeworkQuestionGroupDetailsResponse so it
            // sits in reviewModel beside the other groups. The statement becomes the JSON content,
            // and the analysis becomes a single solution whose general type is JSON.
            String id = intent.getStringExtra("homeworkGroupId");
            CreateQuestionsRequestModel item = (CreateQuestionsRequestModel) intent.getSerializableExtra("homeworkGroupItem");
            NextHomeworkQuestionGroupDetailsResponse detailsItem = new NextHomeworkQuestionGroupDetailsResponse();
            detailsItem.content = gson.toJson(item.statement);
            detailsItem.createMethod = item.createMethod;
            detailsItem.answers = item.answers;
            List<HomeworkQuestionGroupSolutionItem> solutions = new ArrayList<>();
            HomeworkQuestionGroupSolutionItem solutionItem = new HomeworkQuestionGroupSolutionItem();
            solutionItem.general = new HomeworkQuestionGroupGeneralItem();
            solutionItem.general.type = "JSON";
            solutionItem.general.content = gson.toJson(item.analysis);
            solutions.add(solutionItem);
            detailsItem.solutions = solutions;
            // Without a group id the converted item is dropped.
            if (!StringUtils.isEmpty(id)) {
                reviewModel.homeworkGroups.add(new HomeworkReviewItem(id, detailsItem));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only non-empty drafts are written, so an empty draft never overwrites one already
        // stored.
        if (!ListUtils.isEmpty(reviewModel.homeworkGroups)) {
            AppPropertyStore.setSavedCreateQuestionGroup(appPropertyDao, gson.toJson(reviewModel));
        }
    }

    @Override
    protected void onNavigateBack() {
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestId) {

    }

    @Override
    protected void onRequestCancel(int requestId) {

    }

    private void createHomework() {
        // Subjects outside 1 to 9 are rejected before any request; e.g. a stored 0 or 10 ends the
        // loading state with a data error toast.
        if (AppPropertyStore.getUserSubject(appPropertyDao) >= 1 && AppPropertyStore.getUserSubject(appPropertyDao) <= 9) {
            CreateHomeworkRequestModel model = new CreateHomeworkRequestModel();
            model.subjectId = String.valueOf(AppPropertyStore.getUserSubject(appPropertyDao));
            httpPost(Urls.createHomework, model, new BasePostResponseCallback(activity, new TypeToken<BasePostResponseModel<CreateHomeworkResponseModel>>() {
            }.getType(), gson, 50001) {
                @Override
                public void onGetDatas(Object data) {
                    dismissLoading();
                    // Setting the id on the model as well lets it survive serialisation in onStop
                    // and restoration in initData.
                    homeworkId = ((CreateHomeworkResponseModel) data).homeworkId;
                    reviewModel.homeworkId = homeworkId;
                }

                @Override
                public void onRequestFailedOpt() {
                    dismissLoading();
                }
            });
        } else {
            dismissLoading();
            ToastUtils.showResToast(activity, R.string.data_error);
        }
    }

    private void loadUserInfo() {
        GetUserByLongTickerRequestModel model = new GetUserByLongTickerRequestModel();
        httpGet(Urls.getUserByLongTicket, model, new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<List<GetUserByLongTickerResponseModel>>>() {
        }.getType(), gson, 50002) {
            @Override
            public void onGetDatas(BaseGetPayloadModel data) {
                dismissLoading();
                // An empty user list ends setup with an error; homeworkId stays empty, so the next
                // add-question tap retries.
                if (ListUtils.isEmpty((List) data.values)) {
                    ToastUtils.showResToast(activity, R.string.data_error);
                } else {
                    // Only the first returned user is used.
                    GetUserByLongTickerResponseModel user = (GetUserByLongTickerResponseModel) ((List) data.values).get(0);
                    user.setSchoolName();
                    user.setGradeName();
                    // If the user has no subject id, setup stops here with no message and
                    // homeworkId still empty.
                    if (!StringUtils.isEmpty(user.subjectId)) {
                        AppPropertyStore.setUserSubject(appPropertyDao, user.subjectId);
                        createHomework();
                    }
                }
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }
}
