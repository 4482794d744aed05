/*
 * Shows a homework home screen with four top tab buttons above an embedded news list, and sends
 * each tab press to a screen chosen by the stored user type. A user type of 1 takes the teacher
 * branch, and any other value takes the student branch. initView binds the buttons, labels them
 * from a per-role string array, and places the news list as a child fragment. For a teacher, the
 * second tab starts two chained GET requests. The earliest-deployment handler fires the
 * latest-deployment request, and only that second handler reads the shared gradingHomeworkList to
 * show either a picker dialog or a toast.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.AssignHomeworkActivity;
import com.torlanex.android.zuoyejun.activities.homework.HomeworkListActivity;
import com.torlanex.android.zuoyejun.activities.homework.StudentStartHomeworkActivity;
import com.torlanex.android.zuoyejun.activities.homework.TeacherGradeOverviewActivity;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.response.HomeworkEarliestLatestResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.TabButtonView;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业Tabfragment
 */
public class HomeworkTabFragment extends BaseFragment {

    /**
     * Arguments are attached only when non-null, so passing null leaves the new fragment with no
     * arguments bundle at all.
     */
    public static HomeworkTabFragment newInstance(Bundle args) {
        HomeworkTabFragment fragment = new HomeworkTabFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Field order does not follow the resource ids: listTab is bound to top_btn3 and analyzeTab to
     * top_btn4.
     */
    private TabButtonView homeworkTab, quickTab, analyzeTab, listTab;

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_homework;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View rootView) {

        homeworkTab = (TabButtonView) rootView.findViewById(R.id.top_btn1);
        homeworkTab.setOnClickListener(clickListener);
        quickTab = (TabButtonView) rootView.findViewById(R.id.top_btn2);
        quickTab.setOnClickListener(clickListener);
        listTab = (TabButtonView) rootView.findViewById(R.id.top_btn3);
        listTab.setOnClickListener(clickListener);
        analyzeTab = (TabButtonView) rootView.findViewById(R.id.top_btn4);
        analyzeTab.setOnClickListener(clickListener);
        // setupTabs writes text and images into the four tab fields, so it must run after they are
        // bound above.
        setupTabs();
        showNewsList();

    }

    private void setupTabs() {

        // The role is read here only for labelling; the click handler reads it again on every
        // press instead of keeping this value.
        int currentUserType = AppPropertyStore.getUserType(appPropertyDao);

        // 1: 老师
        if (currentUserType == 1) {
            // Each role's string array is read at indexes 0 to 3, so it must hold at least four
            // names.
            String[] btnNames = getResources().getStringArray(R.array.homework_top_btn_names_teacher);
            homeworkTab.setupText(btnNames[0], 0, 0);
            homeworkTab.setupImage(R.mipmap.ic_home_homework, R.color.home_top_btn_homework);

            quickTab.setupText(btnNames[1], 0, 0);
            quickTab.setupImage(R.mipmap.ic_home_quick, R.color.home_top_btn_quick_practice);

            listTab.setupText(btnNames[2], 0, 0);
            listTab.setupImage(R.mipmap.ic_home_list, R.color.home_top_btn_list);

            analyzeTab.setupText(btnNames[3], 0, 0);
            analyzeTab.setupImage(R.mipmap.ic_home_analyze, R.color.home_top_btn_analyze);
        } else {
            String[] btnNames = getResources().getStringArray(R.array.homework_top_btn_names_student);
            homeworkTab.setupText(btnNames[0], 0, 0);
            homeworkTab.setupImage(R.mipmap.ic_home_homework, R.color.home_top_btn_homework);

            quickTab.setupText(btnNames[1], 0, 0);
            // In the student layout, the second and third tabs swap icons and colors compared with
            // the teacher layout, matching their swapped meanings in the click handler.
            quickTab.setupImage(R.mipmap.ic_home_list, R.color.home_top_btn_list);

            listTab.setupText(btnNames[2], 0, 0);
            listTab.setupImage(R.mipmap.ic_home_practice, R.color.home_top_btn_quick_practice);

            analyzeTab.setupText(btnNames[3], 0, 0);
            analyzeTab.setupImage(R.mipmap.ic_home_analyze, R.color.home_top_btn_analyze);
        }
    }

    private void showNewsList() {

        // The child fragment manager ties the news list to this fragment's lifecycle, and replace
        // clears whatever already sits in the container, so a repeated initView does not stack
        // copies.
        FragmentManager childManager = getChildFragmentManager();
        FragmentTransaction transaction = childManager.beginTransaction();
        String tag = "news_list";
        Bundle arguments = new Bundle();
        // The news list is configured only through this argument; this screen always passes type
        // 1.
        arguments.putInt("news_list_type", 1);
        Fragment fragment = NewsListFragment.newInstance(arguments);
        transaction.replace(R.id.container, fragment, tag);
        transaction.commit();
    }

    @Override
    protected void onViewClickListener(View view) {
        switch (view.getId()) {
            case R.id.top_btn1:
                // 学生发起作业、老师发布作业
                int currentUserType = AppPropertyStore.getUserType(appPropertyDao);
                if (currentUserType == 1) {
                    Intent intent = new Intent(context, AssignHomeworkActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, StudentStartHomeworkActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.top_btn2:
                // 快速批改、作业列表
                currentUserType = AppPropertyStore.getUserType(appPropertyDao);
                if (currentUserType == 1) {
                    // A teacher's quick-grading tap does not open a screen directly; it first
                    // loads the candidate homework over the network.
                    loadGradingList();
                } else {
                    Intent intent = new Intent(context, HomeworkListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.top_btn3:
                // 作业列表（作业管理）、XX
                currentUserType = AppPropertyStore.getUserType(appPropertyDao);
                if (currentUserType == 1) {
                    Intent intent = new Intent(context, HomeworkListActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showResToast(context, R.string.function_will_support_later);
                }
                break;
            case R.id.top_btn4:
                // 数据分析、XX
                currentUserType = AppPropertyStore.getUserType(appPropertyDao);
                if (currentUserType == 1) {

                }
                // This toast sits after the if block, so it runs for every user type.
                ToastUtils.showResToast(context, R.string.function_will_support_later);
                break;
        }
    }

    /**
     * Filled by the two request callbacks, it holds at most two entries: the earliest deployment
     * first, then the latest. Each is added only when its response's first element has a non-empty
     * homeworkDeploymentId.
     */
    private List<HomeworkEarliestLatestResponse> gradingHomeworkList;

    @Override
    protected void userReLoginSuccess(int taskCode) {

    }

    @Override
    protected void userReLoginCancel(int taskCode) {

    }

    /**
     * The list is created on the first tap and cleared on later taps, so entries from a previous
     * load never add to the new one.
     */
    private void loadGradingList() {

        if (gradingHomeworkList == null) {
            gradingHomeworkList = new ArrayList<>();
        } else {
            gradingHomeworkList.clear();
        }

        requestEarliestDeployment();
    }

    private void requestEarliestDeployment() {

        // The anonymous TypeToken subclass keeps the full generic type, so gson can parse the
        // payload as a list of responses despite type erasure. 50001 is passed as the callback's
        // task code.
        httpGetRequest(Urls.getEarliestHomeworkDeployment, null, new
                BaseGetResponseCallback(context, new TypeToken<BaseGetResponseModel<List<HomeworkEarliestLatestResponse>>>() {
        }.getType(), gson, 50001) {
                    @Override
                    public void onGetDatas(BaseGetPayloadModel response) {

                        // Only the first element is considered; for a response with ids "A" and
                        // "B", just the "A" entry is kept.
                        List<HomeworkEarliestLatestResponse> datas = (List<HomeworkEarliestLatestResponse>) response
                                .values;
                        if (!ListUtils.isEmpty(datas)) {
                            if (!StringUtils.isEmpty(datas.get(0).homeworkDeploymentId)) {
                                gradingHomeworkList.add(datas.get(0));
                            }
                        }
                        // The latest request is started only from here, after the earliest one
                        // succeeds. This keeps the order earliest then latest, and a failed first
                        // request ends the chain with no dialog.
                        requestLatestDeployment();
                    }

                    @Override
                    public void onRequestFailedOpt() {
                        dismissLoadingDialog();
                    }
                });
    }

    private void requestLatestDeployment() {

        httpGetRequest(Urls.getLatestHomeworkDeployment, null, new BaseGetResponseCallback(context, new
                TypeToken<BaseGetResponseModel<List<HomeworkEarliestLatestResponse>>>() {
                }.getType(), gson, 50002) {
            @Override
            public void onGetDatas(BaseGetPayloadModel response) {
                List<HomeworkEarliestLatestResponse> datas = (List<HomeworkEarliestLatestResponse>) response
                        .values;
                if (!ListUtils.isEmpty(datas)) {
                    if (!StringUtils.isEmpty(datas.get(0).homeworkDeploymentId)) {
                        gradingHomeworkList.add(datas.get(0));
                    }
                }
                // At this point both responses have been processed, so the list is final for this
                // tap.
                dismissLoadingDialog();

                // For example, if the earliest response has an empty id and the latest has id "X",
                // the list holds one entry and the dialog is shown.
                if (ListUtils.isEmpty(gradingHomeworkList)) {
                    ToastUtils.showResToast(context, R.string.homework_overview_no_homework_for_grading);
                } else {
                    // The dialog labels come from a fixed resource array, not from the loaded
                    // homework names. The chosen position indexes gradingHomeworkList, so label i
                    // stands for the i-th entry added above.
                    String[] homeworkNameList = getResources().getStringArray(R.array.homework_quick_grade_list);
                    new MaterialDialog.Builder(context).title(R.string.homework_quick_grade_homework_title).items
                            (homeworkNameList).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            // The chosen entry's deployment id, homework name and department name
                            // are handed to the grading overview screen.
                            TeacherGradeOverviewActivity.start(context, gradingHomeworkList.get(i)
                                    .homeworkDeploymentId, gradingHomeworkList.get(i).homeworkName, gradingHomeworkList
                                    .get(i).departmentName);
                        }
                    }).show();
                }
            }

            @Override
            public void onRequestFailedOpt() {
                // A failure here only closes the loading dialog. Any earliest entry already stored
                // stays unused until the next tap clears the list.
                dismissLoadingDialog();
            }
        });
    }
}
