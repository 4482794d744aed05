/*
 * Shows one homework deployment as a pager of StudentHomeworkFragment pages and lets the teacher
 * save the current page's question group into a locally stored publish list. In details mode, the
 * group ids are fetched from the review endpoint and each id becomes a page reached through the
 * previous and next buttons. In origin-question mode, one page for the given group id is shown,
 * with the top panel instead of the bottom one. The menu's save item runs a chain of requests:
 * fetch the subject if it is not cached, create a homework summary, create questions from the
 * group, fetch that group's details, then merge the result into JSON kept by AppPropertyStore.
 * homeworkQuestionGroupIds and fragments are kept in step, and both feed the title counter and the
 * button limits.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItemNormal;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkReviewItem;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkReviewModel;
import com.torlanex.android.zuoyejun.adapter.FragmentPagerTabAdapter;
import com.torlanex.android.zuoyejun.fragments.homework.StudentHomeworkFragment;
import com.torlanex.android.zuoyejun.listeners.AnswerChangeListener;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.listeners.QuestionTypeListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.CreateHomeworkRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.CreateQuestionsToUploadRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetUserByLongTickerRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.NextHomeworkQuestionGroupDetailsRequest;
import com.torlanex.android.zuoyejun.net.model.request.ReviewHomeworkRequest;
import com.torlanex.android.zuoyejun.net.model.response.CreateHomeworkResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.CreateQuestionsResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.GetUserByLongTickerResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.NextHomeworkQuestionGroupDetailsResponse;
import com.torlanex.android.zuoyejun.net.model.response.ReviewHomeworkResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.CustomViewPager;
import com.lm.android.widgets.popupmenu.CustomPopupMenu;
import com.lm.android.widgets.popupmenu.CustomPopupMenuItem;
import com.lm.android.widgets.popupmenu.OnCustomPopupMenuClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业详情
 */
public class HomeworkDetailsActivity extends BaseActivity implements QuestionTypeListener, AnswerChangeListener {
    /**
     * Mode values carried in the showType extra. The first startActivity overload sets no mode, so
     * it falls back to TYPE_HOMEWORK_DETAILS.
     */
    public static final int TYPE_HOMEWORK_DETAILS = 1;
    public static final int TYPE_VIEW_ORIGIN_QUESTION = 2;

    private String homeworkDeploymentId;
    private String homeworkName;
    private String departmentName;
    /**
     * Only the first overload sets this. It stays 0 in origin-question mode and decides whether
     * the grading button opens the overview.
     */
    private int studentSubmittedAmount;
    /**
     * Read only in the non-details branch of initView, where it picks the single page shown.
     */
    private String homeworkQuestionGroupId;

    /**
     * Filled from the review response, so index i matches fragments[i] and pager position i. It
     * stays empty until that response arrives and is never filled in origin-question mode, so the
     * counter title only appears in details mode.
     */
    private List<String> homeworkQuestionGroupIds;

    private List<BaseFragment> fragments;

    private FragmentPagerTabAdapter pagerAdapter;
    private CustomViewPager viewPager;

    private TextView prevButton;
    private TextView gradingButton;
    private TextView nextButton;
    private LinearLayout bottomPanel;

    private TextView questionTypeView;
    private LinearLayout topPanel;

    private int showType;

    /**
     * Labels indexed in parallel with AssignHomeworkActivity.createMethod; onGetQuestionType uses
     * the matching index to choose one.
     */
    private String[] homeworkTypes;

    public static void startActivity(Activity activity, String homeworkDeploymentId, String homeworkName, String departmentName, int studentSubmittedAmount) {
        Intent intent = new Intent(activity, HomeworkDetailsActivity.class);
        intent.putExtra("homeworkDeploymentId", homeworkDeploymentId);
        intent.putExtra("homeworkName", homeworkName);
        intent.putExtra("departmentName", departmentName);
        intent.putExtra("studentSubmittedAmount", studentSubmittedAmount);

        activity.startActivity(intent);
    }

    /**
     * Overload for viewing a single question group. It leaves out studentSubmittedAmount, which
     * therefore reads back as 0.
     */
    public static void startActivity(Activity activity, int type, String homeworkDeploymentId, String homeworkName, String departmentName, String homeworkQuestionGroupId) {
        Intent intent = new Intent(activity, HomeworkDetailsActivity.class);
        intent.putExtra("showType", type);
        intent.putExtra("homeworkDeploymentId", homeworkDeploymentId);
        intent.putExtra("homeworkName", homeworkName);
        intent.putExtra("departmentName", departmentName);
        intent.putExtra("homeworkQuestionGroupId", homeworkQuestionGroupId);

        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_homework_details;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_single_more_with_icon;
    }

    /**
     * Built by initPopupMenu and shown as a drop-down under the toolbar when the menu item is
     * tapped.
     */
    private CustomPopupMenu moreMenu;
    private MenuItem moreMenuItem;

    private void initPopupMenu() {
        List<CustomPopupMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new CustomPopupMenuItem(getResources().getString(R.string.favorite), R.mipmap.ic_fav));
        menuItems.add(new CustomPopupMenuItem(getResources().getString(R.string.share), R.mipmap.ic_share));
        menuItems.add(new CustomPopupMenuItem(getResources().getString(R.string.homework_question_save_to_publish), R.mipmap.ic_save, R.color.btn_normal_selector));

        moreMenu = new CustomPopupMenu(activity, menuItems, new OnCustomPopupMenuClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions follow the order of menuItems. 0 (favorite) and 1 (share) only show a
                // "later" toast, and 2 saves the current page's group. The menu is dismissed after
                // any tap.
                switch (position) {
                    case 0:
                    case 1: {
                        ToastUtils.showResToast(activity, R.string.function_will_support_later);
                        break;
                    }
                    case 2: {
                        addCurrentToPublish();
                        break;
                    }
                }

                moreMenu.dismiss();
            }
        }, activity.getResources().getDimensionPixelSize(com.lm.android.utils.R.dimen.popup_menu_default_height));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        homeworkTypes = getResources().getStringArray(R.array.homework_type);
        if (getIntent() != null) {
            // A missing extra yields TYPE_HOMEWORK_DETAILS, which is how the first startActivity
            // overload ends up in details mode.
            showType = getIntent().getIntExtra("showType", TYPE_HOMEWORK_DETAILS);
            homeworkDeploymentId = getIntent().getStringExtra("homeworkDeploymentId");
            homeworkName = getIntent().getStringExtra("homeworkName");
            departmentName = getIntent().getStringExtra("departmentName");
            studentSubmittedAmount = getIntent().getIntExtra("studentSubmittedAmount", 0);
            homeworkQuestionGroupId = getIntent().getStringExtra("homeworkQuestionGroupId");
        }

        // Both lists are created before initView builds the adapter over fragments. Each later
        // clear or add on fragments is followed by notifyDataSetChanged.
        homeworkQuestionGroupIds = new ArrayList<>();
        fragments = new ArrayList<>();
    }

    @Override
    protected void initView() {
        enableHomeButton();

        initPopupMenu();

        prevButton = (TextView) findViewById(R.id.btn_before);
        gradingButton = (TextView) findViewById(R.id.btn_grading);
        nextButton = (TextView) findViewById(R.id.btn_next);
        bottomPanel = (LinearLayout) findViewById(R.id.bottomPanel);

        questionTypeView = (TextView) findViewById(R.id.type);
        topPanel = (LinearLayout) findViewById(com.hyphenate.easeui.R.id.topPanel);

        prevButton.setOnClickListener(clickListener);
        gradingButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setCanScroll(false);
        pagerAdapter = new FragmentPagerTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updatePageTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Details mode has no pages until the network reply arrives. The other mode builds its one
        // page immediately.
        if (showType == TYPE_HOMEWORK_DETAILS) {
            topPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.VISIBLE);
            loadReviewHomework();
        } else {
            topPanel.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.GONE);
            fragments.clear();
            // Exactly one page is added, and homeworkQuestionGroupIds stays empty, so the nav
            // buttons and counter are not used in this mode.
            fragments.add(StudentHomeworkFragment.newInstance(5, homeworkQuestionGroupId, homeworkDeploymentId));
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The counter title is only written once group pages exist. Before the review reply, or in
        // the other mode, the plain homework name is shown.
        if (showType == TYPE_HOMEWORK_DETAILS && homeworkQuestionGroupIds.size() > 0) {
            updatePageTitle();
        } else {
            applyTitle(homeworkName);
        }
    }

    private void updatePageTitle() {
        // The counter is 1-based: index 1 of 4 groups reads "name(2/4)".
        applyTitle(homeworkName + "(" + (viewPager.getCurrentItem() + 1) + "/" + homeworkQuestionGroupIds.size() + ")");
        updateNavButtons();
    }

    private void updateNavButtons() {
        // Prev is off on index 0, and next is off from size - 1 onward. Both are off while no
        // groups are loaded, for example before the review reply.
        if (homeworkQuestionGroupIds.size() > 0) {
            if (viewPager.getCurrentItem() == 0) {
                prevButton.setEnabled(false);
            } else {
                prevButton.setEnabled(true);
            }

            if (viewPager.getCurrentItem() >= homeworkQuestionGroupIds.size() - 1) {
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
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    private void goNext() {
        // Advances only when the current index is not the last group index, size - 1.
        if (viewPager.getCurrentItem() != homeworkQuestionGroupIds.size() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    @Override
    protected void initMenu(Menu menu) {
        moreMenuItem = menu.findItem(R.id.more);
        moreMenuItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem menuItem) {
                // Anchors the custom popup under the inherited toolbar view rather than using a
                // system overflow menu.
                moreMenu.showAsDropDown(toolbar, 0, 0);
            }
        });
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_before: {
                goPrevious();
                break;
            }
            case R.id.btn_grading: {
                // Grading opens only when at least one student has submitted; otherwise a toast
                // explains that there is nothing to grade.
                if (studentSubmittedAmount > 0) {
                    TeacherGradeOverviewActivity.start(activity, homeworkDeploymentId, homeworkName, departmentName);
                } else {
                    ToastUtils.showResToast(activity, R.string.homework_overview_no_homework_for_grading);
                }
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

    private void loadReviewHomework() {
        // The loading shown here is dismissed either on success or in onRequestFailedOpt.
        showLoading();
        ReviewHomeworkRequest request = new ReviewHomeworkRequest();
        request.homeworkDeploymentId = homeworkDeploymentId;

        httpGet(Urls.reviewHomework, request, new BaseGetResponseCallback<List<ReviewHomeworkResponse>>(activity,
                new TypeToken<BaseGetResponseModel<List<ReviewHomeworkResponse>>>() {
                }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel<List<ReviewHomeworkResponse>> responseModel) {
                dismissLoading();
                // Ids and pages are cleared together so a repeated load cannot leave them
                // misaligned.
                homeworkQuestionGroupIds.clear();
                fragments.clear();
                // Only the first element of the response list is read, and its group ids become
                // the pages in the same order.
                ReviewHomeworkResponse response = responseModel.values.get(0);
                homeworkQuestionGroupIds.addAll(response.homeworkQuestionGroupIds);

                // With no ids, no page is added and the title is not rewritten, so the plain name
                // from onResume stays.
                if (!ListUtils.isEmpty(homeworkQuestionGroupIds)) {
                    for (int index = 0; index < homeworkQuestionGroupIds.size(); index++) {
                        fragments.add(StudentHomeworkFragment.newInstance(1,
                                homeworkQuestionGroupIds.get(index),
                                homeworkDeploymentId));
                    }

                    pagerAdapter.notifyDataSetChanged();

                    updatePageTitle();
                }
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }

    @Override
    public void onGetQuestionType(String questionType) {
        // Empty types leave the view unchanged. Otherwise each createMethod entry is compared
        // ignoring case, and the last match sets the index, which falls back to 0 when nothing
        // matches. That index then selects the homeworkTypes label.
        if (!StringUtils.isEmpty(questionType)) {
            int typeIndex = 0;
            for (int index = 0; index < AssignHomeworkActivity.createMethod.length; index++) {
                if (questionType.equalsIgnoreCase(AssignHomeworkActivity.createMethod[index])) {
                    typeIndex = index;
                }
            }

            questionTypeView.setText(homeworkTypes[typeIndex]);
        }
    }

    @Override
    public void onAnswerChanged(AnswerSheetItemNormal itemNormal) {

    }

    /**
     * 点击保存到出题卡片
     */
    private void addCurrentToPublish() {
        // Saving needs at least one page to take a group id from.
        if (fragments.isEmpty()) {
            return;
        }
        // The current pager position selects the fragment, which supplies its group id. Both modes
        // fill fragments only with StudentHomeworkFragment, so the cast matches what is stored.
        String homeworkQuestionGroupId = ((StudentHomeworkFragment) fragments.get(viewPager.getCurrentItem())).getHomeworkQuestionGroupId();

        // Holds the stored JSON of a HomeworkReviewModel. When present, its homeworkId is reused
        // and only the questions step runs. When empty, a new homework summary is created first.
        String createQuestionGroup = AppPropertyStore.getSavedCreateQuestionGroup(appPropertyDao);

        if (StringUtils.isEmpty(createQuestionGroup)) {
            prepareSave(homeworkQuestionGroupId);
        } else {
            HomeworkReviewModel reviewModel = gson.fromJson(createQuestionGroup, new TypeToken<HomeworkReviewModel>() {
            }.getType());
            createQuestions(reviewModel.homeworkId, homeworkQuestionGroupId);
        }
    }

    /**
     * 准备创建summary
     */
    private void prepareSave(String homeworkQuestionGroupId) {
        showLoading();

        // A stored subject of 0 is taken to mean none is cached yet, so it is fetched before
        // creating the homework.
        if (AppPropertyStore.getUserSubject(appPropertyDao) == 0) {
            loadUserSubject(homeworkQuestionGroupId);
        } else {
            createHomework(homeworkQuestionGroupId);
        }
    }

    /**
     * 创建作业Summary信息
     */
    private void createHomework(final String homeworkQuestionGroupId) {
        // Only subject ids 1 to 9 are accepted; otherwise the loading shown in prepareSave is
        // dismissed.
        if (AppPropertyStore.getUserSubject(appPropertyDao) < 1 || AppPropertyStore.getUserSubject(appPropertyDao) > 9) {
            dismissLoading();
            ToastUtils.showResToast(activity, R.string.data_error);
            return;
        }

        CreateHomeworkRequestModel requestModel = new CreateHomeworkRequestModel();
        // After the range check above, this is a subject id from 1 to 9 sent as text.
        requestModel.subjectId = String.valueOf(AppPropertyStore.getUserSubject(appPropertyDao));

        httpPost(Urls.createHomework, requestModel, new BasePostResponseCallback<CreateHomeworkResponseModel>(activity,
                new TypeToken<BasePostResponseModel<CreateHomeworkResponseModel>>() {
                }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(CreateHomeworkResponseModel responseModel) {
                // The new summary's id carries the chain forward into createQuestions, along with
                // the group id captured from addCurrentToPublish.
                String homeworkId = responseModel.homeworkId;
                createQuestions(homeworkId, homeworkQuestionGroupId);
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }

    /**
     * 获取用户学科信息
     */
    private void loadUserSubject(final String homeworkQuestionGroupId) {
        GetUserByLongTickerRequestModel requestModel = new GetUserByLongTickerRequestModel();

        httpGet(Urls.getUserByLongTicket, requestModel, new BaseGetResponseCallback<List<GetUserByLongTickerResponseModel>>(activity,
                new TypeToken<BaseGetResponseModel<List<GetUserByLongTickerResponseModel>>>() {
                }.getType(), gson, 50002) {
            @Override
            public void onGetDatas(BaseGetPayloadModel<List<GetUserByLongTickerResponseModel>> responseModel) {
                // An empty result shows a data error and ends the chain at this point.
                if (ListUtils.isEmpty(responseModel.values)) {
                    ToastUtils.showResToast(activity, R.string.data_error);
                } else {
                    GetUserByLongTickerResponseModel item = responseModel.values.get(0);
                    item.setSchoolName();
                    item.setGradeName();

                    // The subject is cached, and creation continues, only when the reply carries a
                    // subject id. With an empty one, nothing further runs.
                    if (!StringUtils.isEmpty(item.subjectId)) {
                        AppPropertyStore.setUserSubject(appPropertyDao, item.subjectId);
                        createHomework(homeworkQuestionGroupId);
                    }
                }
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }

    /**
     * 创建题目
     */
    private void createQuestions(final String homeworkId, final String groupId) {
        // Loading is shown again here because addCurrentToPublish can call this step directly,
        // skipping prepareSave.
        showLoading();
        CreateQuestionsToUploadRequestModel requestModel = new CreateQuestionsToUploadRequestModel();
        requestModel.homeworkId = homeworkId;
        requestModel.homeworkQuestionGroupId = groupId;
        requestModel.createMethod = "HOMEWORK";

        httpPost(Urls.createQuestions, requestModel, new BasePostResponseCallback<CreateQuestionsResponseModel>(activity,
                new TypeToken<BasePostResponseModel<CreateQuestionsResponseModel>>() {
                }.getType(), gson, 50003) {
            @Override
            public void onGetDatas(CreateQuestionsResponseModel responseModel) {
                // Dismissed before the next step shows its own loading indicator.
                dismissLoading();
                String homeworkGroupId = responseModel.homeworkGroupId;
                addHomeworkGroupToPublish(homeworkId, homeworkGroupId);
            }

            @Override
            public void onGetDatasFailed(String recode, String message) {
                // Keeps the base failure handling and adds a toast saying the save failed.
                super.onGetDatasFailed(recode, message);
                ToastUtils.showResToast(activity, R.string.assign_homework_save_error);
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }

    /**
     * 加入到列表中
     */
    private void addHomeworkGroupToPublish(final String homeworkId, final String homeworkGroupId) {
        showLoading();
        NextHomeworkQuestionGroupDetailsRequest requestModel = new NextHomeworkQuestionGroupDetailsRequest();
        requestModel.homeworkQuestionGroupId = homeworkGroupId;

        httpGet(Urls.nextHomeworkQuestionGroupDetail, requestModel, new BaseGetResponseCallback<List<NextHomeworkQuestionGroupDetailsResponse>>(activity,
                new TypeToken<BaseGetResponseModel<List<NextHomeworkQuestionGroupDetailsResponse>>>() {
                }.getType(), gson, 50004) {
            @Override
            public void onGetDatas(BaseGetPayloadModel<List<NextHomeworkQuestionGroupDetailsResponse>> responseModel) {
                dismissLoading();

                // Only the first element of the details list is stored with the group.
                NextHomeworkQuestionGroupDetailsResponse itemData = responseModel.values.get(0);

                String savedHomework = AppPropertyStore.getSavedCreateQuestionGroup(appPropertyDao);
                HomeworkReviewModel reviewModel = null;
                // Starts a new model with an empty group list when nothing is saved; otherwise it
                // appends to the saved model. For example, a saved model with 2 groups holds 3
                // after this, and its homeworkId is set to the one used in this chain.
                if (StringUtils.isEmpty(savedHomework)) {
                    reviewModel = new HomeworkReviewModel();
                    reviewModel.homeworkGroups = new ArrayList<>();
                } else {
                    reviewModel = gson.fromJson(savedHomework, new TypeToken<HomeworkReviewModel>() {
                    }.getType());
                }

                reviewModel.homeworkId = homeworkId;
                reviewModel.homeworkGroups.add(new HomeworkReviewItem(homeworkGroupId, itemData));

                // The whole model is written back as JSON, which addCurrentToPublish reads on the
                // next save to reuse homeworkId.
                AppPropertyStore.setSavedCreateQuestionGroup(appPropertyDao, gson.toJson(reviewModel));

                ToastUtils.showResToast(activity, R.string.homework_grade_add_to_publish_list);
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }
}
