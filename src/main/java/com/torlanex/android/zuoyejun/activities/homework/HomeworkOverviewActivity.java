/*
 * Shows the summary of one homework deployment and lets the user act on it. Every resume and every
 * new intent calls loadDeployment; its success fills the header through showHomeworkInfo and then
 * starts loadOverviewStats, whose success fills the correct-rate text and card through
 * showOverview. The second request comes after the first because showOverview passes on the
 * homework and department names that showHomeworkInfo stores. Fields set by that first load
 * (names, counts, subject) feed the button handlers, the hurry-up check and the popup menu
 * actions. The popup menu can republish the homework to another class or delete it, and the
 * related-class button reopens this screen for a sibling deployment.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.fragments.homework.AnswerSheetCardFragment;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.DeleteHomeworkDeploymentRequest;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkDeploymentRequest;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkOverviewRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetRelatedHomeworkDeploymentInfoRequest;
import com.torlanex.android.zuoyejun.net.model.request.HurryHomeworkDeploymentRequest;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkListResponse;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkOverviewResponse;
import com.torlanex.android.zuoyejun.net.model.response.GetRelatedHomeworkDeploymentInfoResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.TimeUtils;
import com.lm.android.widgets.CircleTextView;
import com.lm.android.widgets.TagView;
import com.lm.android.widgets.TextProgressBar;
import com.lm.android.widgets.popupmenu.CustomPopupMenu;
import com.lm.android.widgets.popupmenu.CustomPopupMenuItem;
import com.lm.android.widgets.popupmenu.OnCustomPopupMenuClickListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeworkOverviewActivity extends BaseActivity {
    //顶部头panel
    private LinearLayout headerPanel;
    //按钮，点击查看作业详情
    private LinearLayout detailsButton;
    //按钮，查看学生完成情况
    private LinearLayout completeButton;
    //看看其他班
    private LinearLayout watchOthersButton;
    //查看批改
    private LinearLayout watchCorrectButton;
    //难度
    private TextView hardText;
    //正确率
    private TextView correctRateText;
    //催一下
    private TextView hurryUpButton;
    //批改按钮
    private RelativeLayout gradingButton;
    private TextView gradingCountText;
    //菜单
    private CustomPopupMenu popupMenu;
    /**
     * Kept from initMenu so its click listener can open the custom popup menu in place of a
     * standard submenu.
     */
    private MenuItem moreMenuItem;
    //作业布置ID
    private String homeworkDeploymentId;
    private String homeworkName;
    /**
     * Submission counts copied from the last successful deployment load; hurryUp compares them,
     * and both stay 0 until that load succeeds.
     */
    private int submittedAmount;
    private int totalAmount;
    /**
     * Formats the start and deadline times as month-day hour:minute in the device's default
     * locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    /**
     * Replaced on each successful loadOverviewStats with the first element of the returned list.
     */
    private GetHomeworkOverviewResponse overviewResponse;
    /**
     * Holds the result of the last related-deployment request; the selection dialog maps a tapped
     * row back to an entry of this list by index, so its order must match the department names
     * shown.
     */
    private List<GetRelatedHomeworkDeploymentInfoResponse> relatedDeployments;
    /**
     * Together with departmentId and subjectId, set by showHomeworkInfo and passed to the screens
     * the buttons and menu open; they are null (or 0 for subjectId) until the first deployment
     * load succeeds.
     */
    private String departmentName;
    private String departmentId;
    private int subjectId;

    /**
     * Opens this screen for one deployment. The extra keys must match the ones read in initData
     * and onNewIntent, and loadRelatedDepartments builds the same kind of intent by hand.
     */
    public static void start(Activity activity, String homeworkDeploymentId, String homeworkName) {
        Intent intent = new Intent(activity, HomeworkOverviewActivity.class);
        intent.putExtra("homeworkDeploymentId", homeworkDeploymentId);
        intent.putExtra("homeworkName", homeworkName);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_homework_overview;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_single_more_with_icon;
    }

    /**
     * The click handler below dispatches on list position, so the order in which these three items
     * are added decides what positions 0, 1 and 2 do.
     */
    private void initPopupMenu() {
        List<CustomPopupMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new CustomPopupMenuItem(getResources().getString(R.string.homework_send_to_other_class), R.mipmap.ic_send_to_other, R.color.btn_normal_selector));
        menuItems.add(new CustomPopupMenuItem(getResources().getString(R.string.del), R.mipmap.ic_menu_del, R.color.btn_normal_selector));
        menuItems.add(new CustomPopupMenuItem(getResources().getString(R.string.share), R.mipmap.ic_share));
        popupMenu = new CustomPopupMenu(activity, menuItems, new OnCustomPopupMenuClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 2 (share) shows a notice toast and does nothing else.
                if (position == 2) {//分享
                    ToastUtils.showResToast(activity, R.string.function_will_support_later);
                } else if (position == 0) {//发到别的班
                    // Opens the publish screen for this same deployment, using the subject from
                    // the last load, so the homework can be sent to another class.
                    PublishHomeworkActivity.startForDeployment(activity, homeworkDeploymentId, subjectId, true);
                } else if (position == 1) {//删除
                    // Deleting asks for confirmation first; only the positive button calls
                    // deleteHomework, and a tap outside the dialog does not close it.
                    new MaterialDialog.Builder(activity)
                            .content(R.string.homework_del_homework)
                            .positiveText(R.string.del).positiveColor(getResources().getColor(R.color.colorAccent))
                            .negativeText(com.hyphenate.easeui.R.string.cancel).negativeColor(getResources().getColor(R.color.black))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    deleteHomework();
                                }
                            })
                            .canceledOnTouchOutside(false)
                            .show();
                }
                // This runs for every position, so the menu closes whichever item was chosen.
                popupMenu.dismiss();
            }
        }, activity.getResources().getDimensionPixelSize(com.lm.android.utils.R.dimen.popup_menu_default_height));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only the id and the name come from the intent; department, counts and subject are filled
        // in later by showHomeworkInfo.
        if (getIntent() != null) {
            homeworkDeploymentId = getIntent().getStringExtra("homeworkDeploymentId");
            homeworkName = getIntent().getStringExtra("homeworkName");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            homeworkDeploymentId = intent.getStringExtra("homeworkDeploymentId");
            homeworkName = intent.getStringExtra("homeworkName");
            loadDeployment();
        }
    }

    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(R.string.homework_overview);
        initPopupMenu();
        // The header panel is looked up once here; showHomeworkInfo later searches inside it for
        // the individual header views.
        headerPanel = (LinearLayout) findViewById(com.hyphenate.easeui.R.id.topPanel);
        detailsButton = (LinearLayout) findViewById(R.id.btn_homework_details);
        completeButton = (LinearLayout) findViewById(R.id.btn_complete);
        watchOthersButton = (LinearLayout) findViewById(R.id.btn_watch_others);
        watchCorrectButton = (LinearLayout) findViewById(R.id.btn_watch_correct);
        hardText = (TextView) findViewById(R.id.tv_hard);
        correctRateText = (TextView) findViewById(R.id.tv_correct_rate);
        hurryUpButton = (TextView) findViewById(R.id.btn_hurryup);
        gradingButton = (RelativeLayout) findViewById(R.id.btn_grading);
        gradingCountText = (TextView) findViewById(R.id.tv_grading_count);
        detailsButton.setOnClickListener(clickListener);
        completeButton.setOnClickListener(clickListener);
        watchOthersButton.setOnClickListener(clickListener);
        watchCorrectButton.setOnClickListener(clickListener);
        hurryUpButton.setOnClickListener(clickListener);
        gradingButton.setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDeployment();
    }

    //显示顶部作业信息
    private void showHomeworkInfo(GetHomeworkListResponse homeworkListResponse) {
        departmentName = homeworkListResponse.departmentName;
        departmentId = homeworkListResponse.departmentId;
        submittedAmount = homeworkListResponse.studentSubmittedAmount;
        totalAmount = homeworkListResponse.studentTotalAmount;
        subjectId = homeworkListResponse.subjectId;
        TextView typeText = (TextView) headerPanel.findViewById(R.id.tv_title);
        TagView tagview_checking = (TagView) headerPanel.findViewById(R.id.tagview_checking);
        TextView startTimeText = (TextView) headerPanel.findViewById(R.id.tv_time_start);
        TextView contentText = (TextView) headerPanel.findViewById(R.id.tv_content);
        TextView deadLineText = (TextView) headerPanel.findViewById(R.id.tv_time_end);
        TagView tagview_deadline = (TagView) headerPanel.findViewById(R.id.tagview_deadline);
        CircleTextView statusText = (CircleTextView) headerPanel.findViewById(R.id.status);
        TextProgressBar progressBar = (TextProgressBar) headerPanel.findViewById(R.id.progressbar);
        // For example, 12 submitted of 30 gives "12/30" followed by the submitted label, and the
        // bar gets 12 out of 30.
        progressBar.setText(homeworkListResponse.studentSubmittedAmount + "/" + homeworkListResponse.studentTotalAmount + getResources().getString(R.string.homework_list_teacher_has_submit));
        progressBar.setProgress(homeworkListResponse.studentSubmittedAmount, homeworkListResponse.studentTotalAmount);
        typeText.setText(homeworkListResponse.homeworkName);
        // The server's name replaces the one taken from the intent, so the screens opened later
        // get the current name.
        homeworkName = homeworkListResponse.homeworkName;
        tagview_checking.setText(R.string.homework_newslist_daipi);
        tagview_checking.setBackgroundColorTint(R.color.tag_daipi_bg_color_tint_list);
        // The pending-grading tag is hidden again on each call and shown only for GRADING, so a
        // reload after a status change does not leave it visible. An unrecognised status leaves
        // the status circle as it was.
        tagview_checking.setVisibility(View.GONE);
        if (homeworkListResponse.status.equalsIgnoreCase("CREATED")) {
            statusText.setText(R.string.homework_list_not_start);
            statusText.setBackgroundColorTintList(R.color.homework_list_unstart);
        } else if (homeworkListResponse.status.equalsIgnoreCase("PROCESSING")) {
            statusText.setText(R.string.homework_list_processing);
            statusText.setBackgroundColorTintList(R.color.setup_answersheet_jd_type_selected);
        } else if (homeworkListResponse.status.equalsIgnoreCase("GRADING")) {
            statusText.setText(R.string.homework_list_grading);
            statusText.setBackgroundColorTintList(R.color.homework_list_grading);
            tagview_checking.setVisibility(View.VISIBLE);
        } else if (homeworkListResponse.status.equalsIgnoreCase("COMPLETED")) {
            statusText.setText(R.string.homework_list_completed);
            statusText.setBackgroundColorTintList(R.color.homework_list_completed);
        }
        startTimeText.setText(TimeUtils.milliseconds2String(homeworkListResponse.dateFrom, dateFormat) + activity.getResources().getString(R.string.publish));
        // Hurry-up stays disabled while the publish time is still in the future by server time,
        // meaning local time plus the stored server offset. Example: dateFrom 10:05, local time
        // 10:00 and an offset of +2 min give 10:02, which is before 10:05, so the button is
        // disabled.
        if (homeworkListResponse.dateFrom > (System.currentTimeMillis() + AppPropertyStore.getServerTimeDiff(appPropertyDao))) {
            hurryUpButton.setEnabled(false);
        } else {
            hurryUpButton.setEnabled(true);
        }
        contentText.setText(homeworkListResponse.departmentName + " | " + homeworkListResponse.questionTotalAmount + getResources().getString(R.string.homework_list_ti));
        deadLineText.setText(TimeUtils.milliseconds2String(homeworkListResponse.dateThru, dateFormat) + getResources().getString(R.string.homework_list_deadling));
        tagview_deadline.setSelected(false);
        // The deadline tag appears once the device's local time reaches dateThru; this check does
        // not add the server offset.
        if (System.currentTimeMillis() >= homeworkListResponse.dateThru) {
            tagview_deadline.setVisibility(View.VISIBLE);
        } else {
            tagview_deadline.setVisibility(View.GONE);
        }

        if (homeworkListResponse.hard == 0) {  //难度未设置就是0
            hardText.setText(R.string.homework_overview_not_set);
        } else {
            // The "##.#" pattern keeps at most one decimal and drops a trailing zero, so 4.56
            // shows as "4.6" and 3.0 shows as "3".
            hardText.setText(new DecimalFormat("##.#").format(homeworkListResponse.hard));
        }
    }

    //显示概览信息，主要是正确率
    private void showOverview(GetHomeworkOverviewResponse overviewResponse) {
        // The rate shows only once at least one student has been corrected. The percentage uses
        // integer division, which truncates: 7 correct out of 30 students gives 700 / 30 = 23,
        // shown as "23%".
        if (overviewResponse.correctedNum > 0) {
            int rate = overviewResponse.correctNum * 100 / overviewResponse.studentTotalAmount;
            correctRateText.setText(String.format(getResources().getString(R.string.homework_overview_student_correct_rate), rate + "%"));
        } else {
            correctRateText.setText(R.string.homework_overview_not_grade);
        }
        // Replacing the fragment under a fixed tag swaps out the card from an earlier load, so
        // repeated resumes do not stack cards. The card receives the homework and department names
        // that showHomeworkInfo stored.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.question_correct_rate_container,
                AnswerSheetCardFragment.createCorrectRateInstance(
                        3, overviewResponse.correctedNum,
                        overviewResponse.studentTotalAmount, overviewResponse.questionCorrectRates, homeworkDeploymentId, homeworkName, departmentName), "answer_correct_rate_fragment");
        fragmentTransaction.commit();
    }

    @Override
    protected void initMenu(Menu menu) {
        // The "more" item opens the custom popup anchored under the toolbar.
        moreMenuItem = menu.findItem(R.id.more);
        moreMenuItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                popupMenu.showAsDropDown(toolbar, 0, 0);
            }
        });
    }

    @Override
    protected void onViewClick(View view) {
        // Every destination receives the values from the last deployment load. The "watch others"
        // and "hurry up" buttons send a request here instead of opening a screen right away.
        switch (view.getId()) {
            case R.id.btn_grading:
                TeacherGradeOverviewActivity.start(activity, homeworkDeploymentId, homeworkName, departmentName);
                break;
            case R.id.btn_homework_details:
                HomeworkDetailsActivity.startActivity(activity, homeworkDeploymentId, homeworkName, departmentName, submittedAmount);
                break;
            case R.id.btn_complete:
                TeacherGradeStudentCompleteStatusActivity.start(activity, homeworkDeploymentId, homeworkName, departmentName);
                break;
            case R.id.btn_watch_correct:
                TeacherGradeHomeworkActivity.startWatchingCorrections(activity, homeworkDeploymentId, homeworkName, departmentName, submittedAmount, true);
                break;
            case R.id.btn_watch_others:
                loadRelatedDepartments();
                break;
            case R.id.btn_hurryup:
                hurryUp();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNavigateBack() {
        // Back closes an open popup first, and only finishes the screen when no popup is showing.
        if (popupMenu.isShowing()) {
            popupMenu.dismiss();
        } else {
            finish();
        }
    }

    @Override
    protected void onRequestSuccess(int requestCode) {

    }

    @Override
    protected void onRequestCancel(int requestCode) {

    }

    private void loadDeployment() {
        // Only the first element of the returned list is used. The overview request is chained
        // from success, so a failed load leaves the header and card from any earlier load on
        // screen.
        showLoading();
        GetHomeworkDeploymentRequest request = new GetHomeworkDeploymentRequest();
        request.homeworkDeploymentId = homeworkDeploymentId;
        httpGet(Urls.getHomeworkDeployment, request, new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<List<GetHomeworkListResponse>>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel entryPayload) {
                dismissLoading();
                List<GetHomeworkListResponse> homeworkListResponses = (List<GetHomeworkListResponse>) entryPayload.values;
                GetHomeworkListResponse homeworkListResponse = homeworkListResponses.get(0);
                showHomeworkInfo(homeworkListResponse);
                // This must follow showHomeworkInfo, because showOverview reads the names it has
                // just stored.
                loadOverviewStats();
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }

    /**
     * On success it sets the stored homework-list refresh flag, shows a toast and closes this
     * screen. On failure it only hides the loading indicator, and the screen stays.
     */
    private void deleteHomework() {
        showLoading();
        DeleteHomeworkDeploymentRequest request = new DeleteHomeworkDeploymentRequest();
        request.homeworkDeploymentId = homeworkDeploymentId;
        httpPost(Urls.deleteHomeworkDeployment, request, new BasePostResponseCallback(activity, new TypeToken<BasePostResponseModel<JsonNull>>() {
        }.getType(), gson, 50002) {
            @Override
            public void onGetDatas(Object object) {
                dismissLoading();
                AppPropertyStore.setHomeworkListNeedRefresh(appPropertyDao, true);
                ToastUtils.showResToast(activity, R.string.homework_overview_delete_success);
                finish();
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }

    private void loadOverviewStats() {
        // Each request shows its own loading indicator and hides it in both the success and the
        // failure callback.
        showLoading();
        GetHomeworkOverviewRequestModel request = new GetHomeworkOverviewRequestModel();
        request.homeworkDeploymentId = homeworkDeploymentId;
        httpGet(Urls.getHomeworkOverview, request, new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<List<GetHomeworkOverviewResponse>>>() {
        }.getType(), gson, 50003) {
            @Override
            public void onGetDatas(BaseGetPayloadModel entryPayload) {
                dismissLoading();
                List<GetHomeworkOverviewResponse> overviewResponses = (List<GetHomeworkOverviewResponse>) entryPayload.values;
                overviewResponse = overviewResponses.get(0);
                showOverview(overviewResponse);
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }

    private void hurryUp() {
        // The check uses the counts from the last load. Before any load both counts are 0, and 0
        // >= 0, so the "all submitted" toast appears and no request is sent.
        if (submittedAmount >= totalAmount) {
            ToastUtils.showResToast(activity, R.string.homework_overview_all_student_submit);
            return;
        }
        showLoading();
        HurryHomeworkDeploymentRequest request = new HurryHomeworkDeploymentRequest();
        request.homeworkDeploymentId = homeworkDeploymentId;
        httpPost(Urls.hurryupHomeworkDeployment, request, new BasePostResponseCallback(activity, new TypeToken<BasePostResponseModel<JsonObject>>() {
        }.getType(), gson, 50004) {
            @Override
            public void onGetDatas(Object object) {
                dismissLoading();
                ToastUtils.showResToast(activity, R.string.homework_overview_hurryup_success);
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }

    //请求关联作业
    private void loadRelatedDepartments() {
        // Fetches the other deployments of this homework and, if there are any, lets the user pick
        // one by department name.
        showLoading();
        GetRelatedHomeworkDeploymentInfoRequest request = new GetRelatedHomeworkDeploymentInfoRequest();
        request.homeworkDeploymentId = homeworkDeploymentId;
        httpGet(Urls.getRelatedHomeworkDeploymentInfo, request, new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<List<GetRelatedHomeworkDeploymentInfoResponse>>>() {
        }.getType(), gson, 50005) {
            @Override
            public void onGetDatas(BaseGetPayloadModel entryPayload) {
                dismissLoading();
                // The same list object is reused and cleared on each call, so the dialog only ever
                // indexes into the latest result.
                if (relatedDeployments == null) {
                    relatedDeployments = new ArrayList<>();
                }
                relatedDeployments.clear();
                relatedDeployments.addAll((List<GetRelatedHomeworkDeploymentInfoResponse>) entryPayload.values);
                // An empty result shows a toast instead of an empty selection dialog.
                if (ListUtils.isEmpty(relatedDeployments)) {
                    ToastUtils.showResToast(activity, R.string.homework_overview_other_departments_none);
                    return;
                }
                List<String> departments = new ArrayList<>();
                for (GetRelatedHomeworkDeploymentInfoResponse infoResponse : relatedDeployments) {
                    departments.add(infoResponse.departmentName);
                }
                new MaterialDialog.Builder(activity)
                        .title(R.string.homework_overview_other_department_select_depart)
                        .items(departments)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // The rows were built in relatedDeployments order, so the index
                                // which picks the matching deployment. The current homework name
                                // goes along with it.
                                Intent intent = new Intent(activity, HomeworkOverviewActivity.class);
                                intent.putExtra("homeworkDeploymentId", relatedDeployments.get(which).homeworkDeploymentId);
                                intent.putExtra("homeworkName", homeworkName);
                                startActivity(intent);
                            }
                        })
                        .show();
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }

}
