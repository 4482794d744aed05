/*
 * Lets a teacher page through the student submissions for one question group, one child page per
 * student. The serialized grading response from the arguments is filtered and ordered into
 * students by refreshPages, which builds a GradingQuestionSingleFragment for each entry and opens
 * the first pending one. A popup menu sorts the same students into two grids by status, and
 * tapping a name moves the pager to that student. The bottom buttons (details, chat, recommend,
 * comments, correction) all act on the student at the pager's current position. In
 * watch-correcting mode the status filters change and the correction button is hidden. When no
 * student qualifies, a placeholder page is shown and, after three seconds, the host activity is
 * asked to move to the next question.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.classes.ChatActivity;
import com.torlanex.android.zuoyejun.activities.homework.HomeworkDetailsActivity;
import com.torlanex.android.zuoyejun.activities.homework.TeacherGradeCommentsActivity;
import com.torlanex.android.zuoyejun.activities.homework.model.UserInfosModel;
import com.torlanex.android.zuoyejun.adapter.FragmentPagerTabAdapter;
import com.torlanex.android.zuoyejun.adapter.StudentListAdapter;
import com.torlanex.android.zuoyejun.fragments.ContentFragment;
import com.torlanex.android.zuoyejun.listeners.AnswerSheetCallback;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.RecommendHomeworkSubmissionRequest;
import com.torlanex.android.zuoyejun.net.model.request.RequireCorrectionRequest;
import com.torlanex.android.zuoyejun.net.model.response.RecommendHomeworkSubmissionResponse;
import com.torlanex.android.zuoyejun.net.model.response.StartGradingHomeworkResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.CustomViewPager;
import com.lm.android.widgets.DividerItemDecoration;
import com.lm.android.widgets.popupmenu.CustomPopupMenu;
import com.lm.android.widgets.popupmenu.PopupMenuShowListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 按题组逐个批阅学生作答的Fragment
 */

public class GradingQuestionGroupFragment extends BaseFragment {
    // 作业部署Id
    private String homeworkDeploymentId;

    /**
     * Shown in the class name label and passed on to the question details screen.
     */
    private String departmentName;

    private String homeworkName;

    /**
     * True after a visible hint has triggered a load; reset when the page is hidden so that state
     * matches the last hint.
     */
    private boolean isDataShown = false;

    /**
     * Set once a visibility hint arrives after the view exists, so onViewCreated does not load a
     * second time for the same display.
     */
    private boolean isVisibilityHinted = false;

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_homework_grading_question_group;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AnswerSheetCallback or this cast throws
        // ClassCastException; the handler uses it to move to the next question.
        gradingCallback = (AnswerSheetCallback) getActivity();
    }

    /**
     * Every value stored here is read back in initData; isWatchCorrecting picks the watch-only
     * filters and hides the correction button.
     */
    public static GradingQuestionGroupFragment newInstance(String homeworkDeploymentId,
                                                           String departmentName, String homeworkName,
                                                           StartGradingHomeworkResponse gradingResponse,
                                                           boolean isWatchCorrecting) {
        GradingQuestionGroupFragment fragment = new GradingQuestionGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putString("homeworkDeploymentId", homeworkDeploymentId);
        bundle.putString("departmentName", departmentName);
        bundle.putString("homeworkName", homeworkName);
        bundle.putSerializable("gradingResponse", gradingResponse);
        bundle.putBoolean("isWatchCorrecting", isWatchCorrecting);
        fragment.setArguments(bundle);
        return fragment;
    }

    // 批阅接口返回的结果
    private StartGradingHomeworkResponse gradingResponse;

    private LinearLayout nameLayout;

    private TextView classNameText;

    private TextView studentNameText;

    private ImageView arrowImage;

    private TextView watchInfoButton;

    private CustomViewPager viewPager;

    private ImageView chartButton;

    private ImageView zanButton;

    private ImageView commentButton;

    private ImageView correctButton;

    private RelativeLayout topLayout;

    private CustomPopupMenu studentPopupMenu;

    private View rootView;

    private FragmentPagerTabAdapter pagerAdapter;

    /**
     * The same list instance is handed to pagerAdapter in initData, and refreshPages clears and
     * refills it in place.
     */
    private List<BaseFragment> pageFragments;

    /**
     * 该题目的学生
     */
    private List<UserInfosModel> students;

    /**
     * 正在批阅的学生
     */
    private List<UserInfosModel> gradingStudents;

    /**
     * 已批阅的学生
     */
    private List<UserInfosModel> gradedStudents;

    // 是只看批改的状态
    private boolean isWatchCorrecting;

    /**
     * Captured in onAttach and used only by the delayed handler message.
     */
    private AnswerSheetCallback gradingCallback;

    @Override
    protected void initData(Bundle savedInstanceState) {
        homeworkDeploymentId = getArguments().getString("homeworkDeploymentId");
        departmentName = getArguments().getString("departmentName");
        homeworkName = getArguments().getString("homeworkName");
        gradingResponse = (StartGradingHomeworkResponse) getArguments().getSerializable("gradingResponse");
        isWatchCorrecting = getArguments().getBoolean("isWatchCorrecting", false);
        // Starts empty; it is filled only by refreshPages, and its order must match pageFragments
        // so that a page index is also a students index.
        students = new ArrayList<>();
        pageFragments = new ArrayList<>();
        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new FragmentPagerTabAdapter(getChildFragmentManager(), pageFragments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on every creation so that a recreated fragment loads its pages again.
        isVisibilityHinted = false;
        isDataShown = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers a fragment that is already visible before any hint arrives, for example one not
        // hosted in a pager, where the hint defaults to true.
        if (!isVisibilityHinted && getUserVisibleHint()) {
            loadOnVisible(true);
            isDataShown = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A null rootView means initView has not run yet; early hints are ignored here and
        // onViewCreated handles them instead.
        if (rootView != null) {
            isVisibilityHinted = true;
            if (isVisibleToUser) {
                loadOnVisible(true);
                isDataShown = true;
            } else if (isDataShown) {
                // A hide only resets the flag, since loadOnVisible does nothing for false; each
                // later show rebuilds all pages from gradingResponse.
                loadOnVisible(false);
                isDataShown = false;
            }
        }
    }

    /**
     * Only a visible call rebuilds the pages, so every return to view resets the pager to its
     * starting student.
     */
    protected void loadOnVisible(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            refreshPages();
        }
    }

    @Override
    protected void initView(View view) {
        // Assigned first because setUserVisibleHint uses a non-null rootView as its sign that the
        // views exist.
        rootView = view;
        // The popup keeps its own two lists; they are rebuilt from students each time it opens, so
        // building it before any students are loaded is harmless.
        initPopupMenu();
        topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
        nameLayout = (LinearLayout) view.findViewById(R.id.layout_name);
        classNameText = (TextView) view.findViewById(R.id.tv_class_name);
        studentNameText = (TextView) view.findViewById(R.id.tv_student_name);
        arrowImage = (ImageView) view.findViewById(R.id.arrow);
        watchInfoButton = (TextView) view.findViewById(R.id.btn_watch_question_info);
        viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
        chartButton = (ImageView) view.findViewById(R.id.btn_chart);
        zanButton = (ImageView) view.findViewById(R.id.btn_zan);
        commentButton = (ImageView) view.findViewById(R.id.btn_pizhu);
        correctButton = (ImageView) view.findViewById(R.id.btn_dingzheng);
        // Watch-only mode has no correction action.
        correctButton.setVisibility(isWatchCorrecting ? View.GONE : View.VISIBLE);

        watchInfoButton.setOnClickListener(clickListener);
        nameLayout.setOnClickListener(clickListener);
        chartButton.setOnClickListener(clickListener);
        zanButton.setOnClickListener(clickListener);
        commentButton.setOnClickListener(clickListener);
        correctButton.setOnClickListener(clickListener);

        classNameText.setText(departmentName);
        // Swiping is off, so the page changes only through setCurrentItem in nextPage,
        // selectStudent and refreshPages.
        viewPager.setCanScroll(false);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the name label in step with the page, which depends on page index equaling
                // students index.
                showCurrentStudentName();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * 初始化学生列表的PopupMenu
     */
    private void initPopupMenu() {
        View menuView = LayoutInflater.from(context).inflate(R.layout.layout_homework_grade_student_name_list,
                null, false);

        // In watch mode the two grids list students who have not yet viewed the correction and
        // those who have, so their titles are swapped.
        if (isWatchCorrecting) {
            // 更换title
            TextView gradingTitle = (TextView) menuView.findViewById(R.id.grading_title);
            gradingTitle.setText(R.string.homework_teacher_watch_correct_not_see);
            TextView gradedTitle = (TextView) menuView.findViewById(R.id.graded_title);
            gradedTitle.setText(R.string.homework_teacher_watch_correct_has_see);
        }

        gradingStudents = new ArrayList<>();
        gradedStudents = new ArrayList<>();
        // Status matching ignores case. In watch mode CORRECTING goes to the first grid and
        // COMPLETED to the second; otherwise GRADING or COMPLETED_TEMP go to the first and
        // COMPLETED or CORRECTING to the second. A status matching none of these appears in
        // neither grid.
        for (UserInfosModel userInfosModel : students) {
            if (isWatchCorrecting) {
                if (userInfosModel.homeworkQuestionSingleSubmissionStatus
                        .equalsIgnoreCase("CORRECTING")) {
                    gradingStudents.add(userInfosModel);
                } else if (userInfosModel.homeworkQuestionSingleSubmissionStatus
                        .equalsIgnoreCase("COMPLETED")) {
                    gradedStudents.add(userInfosModel);
                }
            } else {
                if (userInfosModel.homeworkQuestionSingleSubmissionStatus
                        .equalsIgnoreCase("GRADING")
                        || userInfosModel.homeworkQuestionSingleSubmissionStatus
                        .equalsIgnoreCase("COMPLETED_TEMP")) {
                    gradingStudents.add(userInfosModel);
                } else if (userInfosModel.homeworkQuestionSingleSubmissionStatus
                        .equalsIgnoreCase("COMPLETED")
                        || userInfosModel.homeworkQuestionSingleSubmissionStatus
                        .equalsIgnoreCase("CORRECTING")) {
                    gradedStudents.add(userInfosModel);
                }
            }
        }


        RecyclerView gradingList = (RecyclerView) menuView.findViewById(R.id.student_list_grading);
        final StudentListAdapter gradingAdapter = new StudentListAdapter(gradingStudents);
        // Five names per row in each grid.
        gradingList.setLayoutManager(new GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false));
        gradingList.setAdapter(gradingAdapter);
        gradingList.addItemDecoration(new DividerItemDecoration(context,
                getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_divider),
                1, 0, R.color.white));

        RecyclerView gradedList = (RecyclerView) menuView.findViewById(R.id.student_list_graded);
        final StudentListAdapter gradedAdapter = new StudentListAdapter(gradedStudents);
        gradedList.setLayoutManager(new GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false));
        gradedList.setAdapter(gradedAdapter);
        gradedList.addItemDecoration(new DividerItemDecoration(context,
                getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_divider),
                1, 0, R.color.white));

        gradingAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the popup's own list, so the lookup goes by userId back
                // into students rather than by position.
                selectStudent(gradingStudents.get(position).userId);
            }
        });
        gradedAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectStudent(gradedStudents.get(position).userId);
            }
        });

        // The popup height comes from the shared library's default dimension.
        studentPopupMenu = new CustomPopupMenu(context, menuView,
                context.getResources().getDimensionPixelSize(
                        com.lm.android.utils.R.dimen.popup_menu_default_middle_height));
        studentPopupMenu.setPopupMenuShowListener(new PopupMenuShowListener() {
            @Override
            public void onShow() {
                // The lists are rebuilt on every show because updateSubmissionResult and
                // refreshPages can change statuses after the popup was created; the same list
                // objects are then handed back to the adapters.
                gradingStudents.clear();
                gradedStudents.clear();
                for (UserInfosModel userInfosModel : students) {
                    if (isWatchCorrecting) {
                        if (userInfosModel.homeworkQuestionSingleSubmissionStatus
                                .equalsIgnoreCase("CORRECTING")) {
                            gradingStudents.add(userInfosModel);
                        } else if (userInfosModel.homeworkQuestionSingleSubmissionStatus
                                .equalsIgnoreCase("COMPLETED")) {
                            gradedStudents.add(userInfosModel);
                        }
                    } else {
                        if (userInfosModel.homeworkQuestionSingleSubmissionStatus
                                .equalsIgnoreCase("GRADING")
                                || userInfosModel.homeworkQuestionSingleSubmissionStatus
                                .equalsIgnoreCase("COMPLETED_TEMP")) {
                            gradingStudents.add(userInfosModel);
                        } else if (userInfosModel.homeworkQuestionSingleSubmissionStatus
                                .equalsIgnoreCase("COMPLETED")
                                || userInfosModel.homeworkQuestionSingleSubmissionStatus
                                .equalsIgnoreCase("CORRECTING")) {
                            gradedStudents.add(userInfosModel);
                        }
                    }
                }
                gradingAdapter.setStudents(gradingStudents);
                gradedAdapter.setStudents(gradedStudents);

                // 名字后面图片变成向上
                arrowImage.setImageDrawable(
                        DrawableUtils.getDrawableStateListRes(getResources(),
                                R.mipmap.ic_answer_sheet_up, R.color.btn_normal_selector));
            }
        });


        studentPopupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowImage.setImageDrawable(
                        DrawableUtils.getDrawableStateListRes(getResources(),
                                R.mipmap.ic_answer_sheet_down, R.color.btn_normal_selector));
            }
        });
    }

    /**
     * 显示当前的学生姓名
     */
    private void showCurrentStudentName() {
        // Reads the current page index straight into students, so it is called only when students
        // has entries; the empty case uses clearStudentName.
        studentNameText.setText(students.get(viewPager.getCurrentItem()).name);
    }

    private void clearStudentName() {
        studentNameText.setText("");
    }

    /**
     * 跳转到下一页，给外面提供接口
     */
    public void nextPage() {
        // Stops at the last student instead of wrapping around.
        if (viewPager.getCurrentItem() != (students.size() - 1)) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    /**
     * 选择某个学生
     */
    public void selectStudent(String selectedUserId) {
        // 关闭popupmenu
        studentPopupMenu.dismiss();

        // A null or empty id only closes the menu.
        if (!StringUtils.isEmpty(selectedUserId)) {
            // 选择了学生
            int selectIndex = 0;
            // The loop does not stop at the first match, so if several ids match (ignoring case)
            // the pager ends on the last one.
            for (int i = 0; i < students.size(); i++) {
                if (selectedUserId.equalsIgnoreCase(students.get(i).userId)) {
                    selectIndex = i;
                    viewPager.setCurrentItem(selectIndex);
                }
            }
        }
    }

    /**
     * 当前的下标
     */
    public int getCurrentPosition() {
        // Doubles as the index into students for every per-student action.
        return viewPager.getCurrentItem();
    }

    /**
     * 当前的批阅学生数量
     */
    public int getStudentCount() {
        return students.size();
    }

    @Override
    protected void onViewClickListener(View v) {
        // With the placeholder page shown students is empty, so every button, the name dropdown
        // included, does nothing.
        if (ListUtils.isEmpty(students)) {
            return;
        }
        int selectIndex = getCurrentPosition();
        switch (v.getId()) {
            case R.id.layout_name:
                studentPopupMenu.showAsDropDown(topLayout, 0, 0);
                break;
            case R.id.btn_watch_question_info:
                // The first argument, 2, is passed through unchanged; the question group id comes
                // from the current student's record.
                HomeworkDetailsActivity.startActivity(context, 2,
                        homeworkDeploymentId, homeworkName, departmentName,
                        students.get(selectIndex).homeworkQuestionGroupId);
                break;
            case R.id.btn_chart:
                ChatActivity.startChat(context, students.get(selectIndex).userId, students.get(selectIndex).name);
                break;
            case R.id.btn_zan:
                // Whether this adds or removes the recommendation is decided by the server's
                // reply, not by the button state.
                toggleRecommend();
                break;
            case R.id.btn_pizhu:
                TeacherGradeCommentsActivity.start(context, students.get(selectIndex).homeworkQuestionSingleSubmissionId);
                break;
            case R.id.btn_dingzheng:
                handleCorrectClick();
                break;
            default:
                break;
        }
    }

    // 更新某个提交的批改结果，并把状态置为临时完成
    public void updateSubmissionResult(String homeworkQuestionSingleSubmissionId, int result) {
        // Every record whose submission id matches, ignoring case, is updated. Because students
        // holds the same objects as gradingResponse.userInfos, the new COMPLETED_TEMP status
        // survives the next refreshPages and places the student with the pending group.
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).homeworkQuestionSingleSubmissionId.equalsIgnoreCase(homeworkQuestionSingleSubmissionId)) {
                students.get(i).homeworkQuestionSingleSubmissionResult = result;
                students.get(i).homeworkQuestionSingleSubmissionStatus = "COMPLETED_TEMP";
            }
        }
    }

    @Override
    protected void userReLoginSuccess(int requestCode) {

    }

    @Override
    protected void userReLoginCancel(int requestCode) {

    }

    /**
     * 重置列表List<BaseFragment> pageFragments;
     */
    private void refreshPages() {
        // Both lists are rebuilt from gradingResponse. Finished submissions come first: COMPLETED
        // only in watch mode, or COMPLETED and CORRECTING otherwise.
        pageFragments.clear();
        students.clear();

        // 不显示批阅中的
        for (UserInfosModel userInfosModel : gradingResponse.userInfos) {
            if (isWatchCorrecting) {
                if (userInfosModel.homeworkQuestionSingleSubmissionStatus
                        .equalsIgnoreCase("COMPLETED")) {
                    students.add(userInfosModel);
                }
            } else {
                if (userInfosModel.homeworkQuestionSingleSubmissionStatus
                        .equalsIgnoreCase("COMPLETED")
                        || userInfosModel.homeworkQuestionSingleSubmissionStatus
                        .equalsIgnoreCase("CORRECTING")) {
                    students.add(userInfosModel);
                }
            }
        }

        // firstCount marks where the pending group begins. Example in grading mode: statuses
        // [GRADING, COMPLETED, CORRECTING, COMPLETED_TEMP] give students [COMPLETED, CORRECTING,
        // GRADING, COMPLETED_TEMP] with firstCount 2.
        int firstCount = students.size();
        for (UserInfosModel userInfosModel : gradingResponse.userInfos) {
            if (isWatchCorrecting) {
                // 2. 只看批阅， 后面显示正在批阅的学生
                if (userInfosModel.homeworkQuestionSingleSubmissionStatus
                        .equalsIgnoreCase("CORRECTING")) {
                    students.add(userInfosModel);
                }
            } else {
                // Outside watch mode the pending group is GRADING or COMPLETED_TEMP, so a result
                // saved through updateSubmissionResult keeps the student among the pending ones.
                if (userInfosModel.homeworkQuestionSingleSubmissionStatus
                        .equalsIgnoreCase("GRADING")
                        || userInfosModel.homeworkQuestionSingleSubmissionStatus
                        .equalsIgnoreCase("COMPLETED_TEMP")) {
                    students.add(userInfosModel);
                }
            }
        }

        // One page per student, in the same order, so page index equals students index.
        for (UserInfosModel userInfosModel : students) {
            // 将fragment展现出来
            pageFragments.add(GradingQuestionSingleFragment.newInstance(userInfosModel, isWatchCorrecting));
        }
        if (!ListUtils.isEmpty(pageFragments)) {
            pagerAdapter.setFragments(pageFragments);
            // 第一次加载，第一题开始
            int currentIndex = 0;
            // Opens the first pending student, index 2 in the example above; if nothing is
            // pending, firstCount equals the size and the pager starts at 0.
            if (firstCount < students.size()) {
                // 正在批阅的那个fragment
                currentIndex = firstCount;
            }
            // The limit equals the page count, so no student page is destroyed while the teacher
            // moves through the group.
            viewPager.setOffscreenPageLimit(pageFragments.size());
            viewPager.setCurrentItem(currentIndex);
            showCurrentStudentName();
        } else {
            // 没有学生时显示提示
            pageFragments.add(ContentFragment.newInstance(getResources().getString(R.string.homework_grade_no_student_answered)));
            pagerAdapter.setFragments(pageFragments);
            clearStudentName();
            // 3S
            handler.sendEmptyMessageDelayed(refreshMessage, 3000);
        }
    }

    /**
     * The what code shared by the delayed send in refreshPages and the switch in the handler.
     */
    private final int refreshMessage = 101;

    /**
     * refreshMessage is the only message handled; it asks the hosting activity, captured in
     * onAttach, to go on to the next question.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 重新刷新
                case refreshMessage:
                    if (gradingCallback != null) {
                        gradingCallback.onGotoNextQuestion();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 点赞
     */
    private void toggleRecommend() {
        // No current submission exists while the placeholder page is shown.
        if (students.size() == 0) {
            return;
        }
        showLoadingDialog();

        RecommendHomeworkSubmissionRequest recommendHomeworkSubmissionRequest = new RecommendHomeworkSubmissionRequest();
        // Targets the submission on the current page; the reply's isRecommended drives both the
        // toast and the button state.
        recommendHomeworkSubmissionRequest.homeworkQuestionSingleSubmissionId = students
                .get(viewPager.getCurrentItem()).homeworkQuestionSingleSubmissionId;
        httpPostRequest(Urls.recommendHomeworkSubmission, recommendHomeworkSubmissionRequest, new BasePostResponseCallback(context, new TypeToken<BasePostResponseModel<RecommendHomeworkSubmissionResponse>>() {
        }.getType(), gson, 50002) {
            @Override
            public void onGetDatas(Object data) {
                dismissLoadingDialog();
                RecommendHomeworkSubmissionResponse response = (RecommendHomeworkSubmissionResponse) data;
                boolean recommended = response.isRecommended;
                if (recommended) {
                    ToastUtils.showResToast(context, R.string.homework_grade_zan);
                } else {
                    ToastUtils.showResToast(context, R.string.homework_grade_cancel_zan);
                }
                setZanSelected(recommended);
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * The current student is checked in order: a whole homework with status COMPLETED is ignored;
     * no result yet asks the teacher to grade; a COMPLETED, COMPLETED_TEMP or GRADING status with
     * a score of 100 reports all correct; any other score opens a confirmation; CORRECTING reports
     * that correction is already underway; any other status asks the teacher to grade. Example:
     * result 60 with COMPLETED_TEMP opens the dialog.
     */
    private void handleCorrectClick() {
        if (students.size() == 0) {
            return;
        }

        final UserInfosModel model = students.get(viewPager.getCurrentItem());
        if (model.homeworkSubmissionStatus.equalsIgnoreCase("COMPLETED")) {
            // 作业已完成时不处理
        } else {
            // The result is compared with null, so it is a boxed value; the later comparison with
            // 100 unboxes it only after this check.
            if (model.homeworkQuestionSingleSubmissionResult == null) {
                ToastUtils.showResToast(context, R.string.homework_teacher_correct_please_grade);
            } else {
                // 已有批改结果
                if (model.homeworkQuestionSingleSubmissionStatus.equalsIgnoreCase("COMPLETED")
                        || model.homeworkQuestionSingleSubmissionStatus.equalsIgnoreCase("COMPLETED_TEMP")
                        || model.homeworkQuestionSingleSubmissionStatus.equalsIgnoreCase("GRADING")) {
                    // 完成或者正在批阅中
                    if (model.homeworkQuestionSingleSubmissionResult == 100) {
                        // 答案全对
                        ToastUtils.showResToast(context, R.string.homework_teacher_correct_answer_correct);
                    } else {
                        // Confirming sends the correction request for the captured model;
                        // cancelling just closes the dialog.
                        new MaterialDialog.Builder(context)
                                .content(R.string.homework_teacher_ask_to_correct)
                                .positiveText(com.hyphenate.easeui.R.string.ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                        requireCorrection(model);
                                    }
                                })
                                .negativeText(com.hyphenate.easeui.R.string.cancel)
                                .negativeColor(getResources().getColor(R.color.black))
                                .show();
                    }
                } else if (model.homeworkQuestionSingleSubmissionStatus.equalsIgnoreCase("CORRECTING")) {
                    ToastUtils.showResToast(context, R.string.homework_teacher_correct_student_correcting);
                } else {
                    // uncompleted 。未完成
                    ToastUtils.showResToast(context, R.string.homework_teacher_correct_please_grade);
                }
            }
        }
    }

    /**
     * 要求订正
     */
    private void requireCorrection(UserInfosModel model) {
        // Only notifies the server and shows a toast; the local status of the model is left
        // unchanged.
        showLoadingDialog();
        RequireCorrectionRequest request = new RequireCorrectionRequest();
        request.homeworkQuestionSingleSubmissionId = model.homeworkQuestionSingleSubmissionId;
        httpPostRequest(Urls.requireCorrection, request, new BasePostResponseCallback(context, new TypeToken<BasePostResponseModel<JsonNull>>() {
        }.getType(), gson, 50003) {
            @Override
            public void onGetDatas(Object data) {
                dismissLoadingDialog();
                ToastUtils.showResToast(context, R.string.homework_teacher_correct_has_notify_student);
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Also called by toggleRecommend with the server's answer, so the button shows the
     * recommendation state the server reports.
     */
    public void setZanSelected(boolean zanSelected) {
        zanButton.setSelected(zanSelected);
    }
}
