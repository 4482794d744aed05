/*
 * Shows a homework answer sheet as a grid of numbered question cells, in one of five modes chosen
 * by the integer showType. Each static factory packs one mode's data into the arguments bundle,
 * and initData reads the matching keys back, so a factory's key names and the type passed to it
 * must agree with the branch in initData that reads them. In modes 1 and 2, initData also groups
 * the submission infos into question groups, which the click handler later searches for a group
 * index. The adapter's binding, layout choice and item count, the click handler and the grid
 * column count all branch on the same showType.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.activities.homework.HomeworkCorrectRateDetailsActivity;
import com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkActivity;
import com.torlanex.android.zuoyejun.activities.homework.StudentViewAnalysisActivity;
import com.torlanex.android.zuoyejun.activities.homework.TeacherGradeHomeworkActivity;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionGroupItem;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionSingleSubmissionModel;
import com.torlanex.android.zuoyejun.activities.homework.model.QuestionCorrectItem;
import com.torlanex.android.zuoyejun.activities.homework.model.QuestionSubmitRatesItem;
import com.torlanex.android.zuoyejun.activities.homework.model.SubmitHomeworkQuestionAnswerItem;
import com.torlanex.android.zuoyejun.activities.homework.model.SubmitHomeworkQuestionItem;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkQuestionSingleSubmissionsInfoResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.CircleTextView;
import com.lm.android.widgets.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡，查看老师批改回执时的 答题卡 和 作业报告查看时的答题卡
 */
public class AnswerSheetCardFragment extends BaseFragment {

    /**
     * Every branch in initData, the adapter, the click handler and the layout-manager setup tests
     * this value. Any code other than 1–5 gives zero items, a layout id of 0 and no layout
     * manager.
     */
    private int showType; //1 做作业; 2 查看老师批改回执 ;  4查看学生作业报告(学生) ;  3查看作业报告(老师) ; 5老师批改作业;


    /**
     * Filled only in modes 1 and 2, from submissionInfos. Consecutive infos that share a group id
     * become one group.
     */
    private List<HomeworkQuestionGroupItem> questionGroups; //分题组的作业题组
    private List<GetHomeworkQuestionSingleSubmissionsInfoResponse> submissionInfos; //作业所有题组

    /**
     * Inclusive bound that is used only in mode 1. Cells at this index or before it render as done
     * and refuse clicks.
     */
    private int undoStartPosition;  // 未做题的开始位置
    private RecyclerView answerSheetCardView;
    private BaseRecyclerAdapter answerSheetAdapter;
    private List<HomeworkQuestionSingleSubmissionModel> singleSubmissions;// 学生作业报告（学生）
    private String homeworkName;
    private String homeworkSubmissionId;
    private String homeworkStatus;

    //查看作业报告(老师)
    private String homeworkDeploymentId;
    /**
     * Read only in mode 3. The total is forwarded to the correct-rate details screen when a cell
     * is clicked.
     */
    private int studentSubmittedAmount, studentTotalAmount;
    private List<QuestionCorrectItem> questionCorrectItems;
    private String departmentName;


    //老师批改
    private List<QuestionSubmitRatesItem> submittedRateItems;
    /**
     * Read only in mode 5 and forwarded unchanged to the grading screen on click.
     */
    private int studentSubmittedCount;

    //老师批改答题卡
    public static AnswerSheetCardFragment createSubmittedRateInstance(int dataType, List<QuestionSubmitRatesItem> questionSubmitRatesItems, int studentSubmitedAmount, String homeworkDeploymentId
            , String homeworkName, String departmentName) {
        // Mode 5 factory. The key "studentSubmitedAmount" is spelled exactly as initData reads it
        // back, so both spellings must change together.
        AnswerSheetCardFragment fragment = new AnswerSheetCardFragment();
        Bundle args = new Bundle();
        args.putInt("showType", dataType);
        args.putInt("studentSubmitedAmount", studentSubmitedAmount);
        // The cast throws ClassCastException at run time if the list implementation is not
        // Serializable.
        args.putSerializable("submittedList", (Serializable) questionSubmitRatesItems);
        args.putString("homeworkDeploymentId", homeworkDeploymentId);
        args.putString("homeworkName", homeworkName);
        args.putString("departmentName", departmentName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 查看作业报告(老师)
     *
     * @param studentSubmittedAmount 全班已提交作业的人数
     */
    public static AnswerSheetCardFragment createCorrectRateInstance(int dataType, int studentSubmittedAmount, int studentTotalAmount
            , List<QuestionCorrectItem> questionCorrectItems, String homeworkDeploymentId, String homeworkName, String departmentName) {

        // Mode 3 factory. Its keys are read back only when showType is 3, so dataType must be 3
        // for the lists to be filled.
        AnswerSheetCardFragment fragment = new AnswerSheetCardFragment();
        Bundle args = new Bundle();
        args.putInt("showType", dataType);
        args.putInt("studentSubmittedAmount", studentSubmittedAmount);
        args.putInt("studentTotalAmount", studentTotalAmount);
        args.putSerializable("questionCorrectRates", (Serializable) questionCorrectItems);
        args.putString("homeworkDeploymentId", homeworkDeploymentId);
        args.putString("homeworkName", homeworkName);
        args.putString("departmentName", departmentName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 查看作业报告(学生)
     *
     * @param singleSubmissions 学生作业报告答案
     */
    public static AnswerSheetCardFragment createSingleSubmissionInstance(int dataType, List<HomeworkQuestionSingleSubmissionModel> singleSubmissions, String homeworkSubmissionId, String homeworkName, String homeworkStatus) {

        // Mode 4 factory. The homeworkStatus stored here is compared case-insensitively during
        // binding, so it is expected to be set.
        AnswerSheetCardFragment fragment = new AnswerSheetCardFragment();
        Bundle args = new Bundle();
        args.putInt("showType", dataType);
        args.putSerializable("homeworkQuestionSingleSubmissions", (Serializable) singleSubmissions);//学生作业报告
        args.putString("homeworkSubmissionId", homeworkSubmissionId);
        args.putString("homeworkName", homeworkName);
        args.putString("homeworkStatus", homeworkStatus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 做作业 和 查看老师批改回执共用 该方法
     *
     * @param dataType 题卡的页面用途
     */
    public static AnswerSheetCardFragment createDoHomeworkInstance(int dataType, List<SubmitHomeworkQuestionItem> submitHomeworkQuestionItems, List<GetHomeworkQuestionSingleSubmissionsInfoResponse> submissionInfos, int undoStartPosition) {
        // Factory shared by modes 1 and 2. undoStartPosition only changes behaviour when dataType
        // is 1.
        AnswerSheetCardFragment fragment = new AnswerSheetCardFragment();
        Bundle args = new Bundle();
        args.putInt("showType", dataType);
        args.putSerializable("questionGroupAnswer", (Serializable) submitHomeworkQuestionItems);
        args.putSerializable("homeworkSubmissionInfo", (Serializable) submissionInfos);
        args.putInt("undoHomeworkQuestionStartPosition", undoStartPosition);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_answersheet_card;
    }

    /**
     * Answers the student has already entered. During binding they are matched to cells by
     * single-submission id, not by position.
     */
    private List<SubmitHomeworkQuestionItem> submitQuestionItems;

    @Override
    protected void initData(Bundle bundle) {
        // Reads from getArguments() rather than the bundle parameter. A missing type falls back to
        // mode 1.
        showType = getArguments().getInt("showType", 1);
        if (showType == 1 || showType == 2) {
            submitQuestionItems = (List<SubmitHomeworkQuestionItem>) getArguments().getSerializable("questionGroupAnswer");
            submissionInfos = (List<GetHomeworkQuestionSingleSubmissionsInfoResponse>) getArguments().getSerializable("homeworkSubmissionInfo");
            undoStartPosition = getArguments().getInt("undoHomeworkQuestionStartPosition", 0);
            // Must run after submissionInfos is assigned, because it iterates that list.
            buildQuestionGroups();
        } else if (showType == 3) {
            homeworkDeploymentId = getArguments().getString("homeworkDeploymentId");
            homeworkName = getArguments().getString("homeworkName");
            departmentName = getArguments().getString("departmentName");
            studentSubmittedAmount = getArguments().getInt("studentSubmittedAmount", 0);
            studentTotalAmount = getArguments().getInt("studentTotalAmount", 0);
            questionCorrectItems = (List<QuestionCorrectItem>) getArguments().getSerializable("questionCorrectRates");
        } else if (showType == 5) {
            studentSubmittedCount = getArguments().getInt("studentSubmitedAmount", 0);
            submittedRateItems = (List<QuestionSubmitRatesItem>) getArguments().getSerializable("submittedList");
            homeworkDeploymentId = getArguments().getString("homeworkDeploymentId");
            homeworkName = getArguments().getString("homeworkName");
            departmentName = getArguments().getString("departmentName");
        } else if (showType == 4) {
            singleSubmissions = (List<HomeworkQuestionSingleSubmissionModel>) getArguments().getSerializable("homeworkQuestionSingleSubmissions");
            homeworkSubmissionId = getArguments().getString("homeworkSubmissionId");
            homeworkName = getArguments().getString("homeworkName");
            homeworkStatus = getArguments().getString("homeworkStatus");
        }
    }

    /**
     * Walks submissionInfos in order and opens a new group whenever the group id differs from the
     * previous item's id. For example, ids A, A, B give groups [A:{q1,q2}, B:{q3}].
     */
    private void buildQuestionGroups() {
        // A null or empty list is replaced by a new one, and any other list is cleared, so a
        // rebuild never keeps groups from an earlier call.
        if (ListUtils.isEmpty(questionGroups)) {
            questionGroups = new ArrayList<>();
        }
        questionGroups.clear();
        String preGroupId = "";
        for (GetHomeworkQuestionSingleSubmissionsInfoResponse item : submissionInfos) {
            // Only adjacent items are compared, and the comparison ignores case.
            if (preGroupId.equalsIgnoreCase(item.homeworkQuestionGroupId)) {
                //题组 id 相同，将子一道题放入 groupItem 中
                addQuestionToGroup(item);
            } else {
                HomeworkQuestionGroupItem groupItem = new HomeworkQuestionGroupItem();
                groupItem.homeworkQuestionGroupId = item.homeworkQuestionGroupId;
                questionGroups.add(groupItem);
                addQuestionToGroup(item);
            }
            preGroupId = item.homeworkQuestionGroupId;
        }
    }

    /**
     * Scans every group and appends the item to each group whose id matches, ignoring case.
     */
    private void addQuestionToGroup(GetHomeworkQuestionSingleSubmissionsInfoResponse item) {
        for (HomeworkQuestionGroupItem groupItem : questionGroups) {
            if (groupItem.homeworkQuestionGroupId.equalsIgnoreCase(item.homeworkQuestionGroupId)) {
                groupItem.questions.add(item);
            }
        }
    }

    /**
     * Returns the index of the first group that holds this single-submission id. For example, with
     * groups [A:{s1,s2}, B:{s3}], s3 gives 1. When nothing matches it returns 0, the first group.
     */
    private int findGroupIndex(String homeworkQuestionSingleSubmissionId) {
        for (int g = 0; g < questionGroups.size(); g++) {
            for (int s = 0; s < questionGroups.get(g).questions.size(); s++) {
                if (homeworkQuestionSingleSubmissionId.equalsIgnoreCase(questionGroups.get(g).questions.get(s).homeworkQuestionSingleSubmissionId)) {
                    return g;
                }
            }
        }
        return 0;
    }

    @Override
    protected void initView(View contentView) {
        answerSheetCardView = (RecyclerView) contentView.findViewById(R.id.answer_sheet_card);
        // Each of the three overrides picks its data, layout or count from showType, so a new mode
        // needs a branch in all of them.
        answerSheetAdapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder holder, int position) {
                ((TextView) holder.getView(R.id.num)).setText(String.valueOf(position + 1));
                // Modes 1 and 2 use submissionInfos for positions and submitQuestionItems for
                // answers. A cell counts as done when any answer in its matching submit item is
                // non-empty.
                if (showType == 1 || showType == 2) {
                    CircleTextView status = holder.getView(R.id.status);
                    String questionSubmissionId = submissionInfos.get(position).homeworkQuestionSingleSubmissionId;
                    boolean isDone = false;
                    // Every matching item and answer is checked. isDone becomes true at the first
                    // non-empty answer and is never reset.
                    for (SubmitHomeworkQuestionItem item : submitQuestionItems) {
                        if (item.homeworkQuestionSingleSubmissionId.equalsIgnoreCase(questionSubmissionId)) {
                            for (SubmitHomeworkQuestionAnswerItem answerItem : item.answers) {
                                if (!StringUtils.isEmpty(answerItem.answer)) {
                                    isDone = true;
                                }
                            }
                        }
                    }
                    // For example, with undoStartPosition 3, positions 0–3 (labels 1–4) show as
                    // done in mode 1 whatever their answers hold.
                    if (showType == 1 && position <= undoStartPosition) {
                        // 未做题开始位置之前的题目视为已做
                        isDone = true;
                    }
                    if (isDone) {
                        status.setText(R.string.homework_do_student_done);
                        status.setBackgroundColorTintList(R.color.homework_list_grading);
                    } else {
                        status.setText(R.string.homework_do_student_todo);
                        status.setBackgroundColorTintList(R.color.homework_list_unstart);
                    }
                } else if (showType == 3) {
                    QuestionCorrectItem questionCorrectItem = questionCorrectItems.get(position);
                    // Integer percentage that truncates, with 0 when nothing has been corrected.
                    // For example, 7 correct of 9 corrected gives 700 / 9 = 77, shown as "77%".
                    int rate = questionCorrectItem.questionCorrectedAmount == 0 ? 0 : questionCorrectItem.questionCorrectAmount * 100 / questionCorrectItem.questionCorrectedAmount;
                    ((TextView) holder.getView(R.id.rate)).setText(String.valueOf(rate) + "%");
                } else if (showType == 5) {
                    QuestionSubmitRatesItem rateItem = submittedRateItems.get(position);
                    TextView grading = holder.getView(R.id.grading);
                    CircleTextView complete = holder.getView(R.id.complete);
                    // The type codes XZ, PD and TK get the automatic-completion label, and all
                    // other types get the plain completion label. The comparison ignores case.
                    if (rateItem.questionType.equalsIgnoreCase("XZ") || rateItem.questionType.equalsIgnoreCase("PD")
                            || rateItem.questionType.equalsIgnoreCase("TK")) {
                        complete.setText(R.string.homework_grade_complete_auto);
                    } else {
                        complete.setText(R.string.homework_grade_complete);
                    }
                    // The completion badge appears only when at least one student submitted and
                    // every submission is corrected. Otherwise a count such as "3/5" is shown, and
                    // zero submissions show "x/0".
                    if (rateItem.studentSubmittedAmount > 0 && rateItem.questionCorrectedAmount == rateItem.studentSubmittedAmount) {
                        complete.setVisibility(View.VISIBLE);
                        grading.setVisibility(View.GONE);
                    } else {
                        complete.setVisibility(View.GONE);
                        grading.setVisibility(View.VISIBLE);
                        grading.setText(rateItem.questionCorrectedAmount + "/" + rateItem.studentSubmittedAmount);
                    }
                } else if (showType == 4) {
                    CircleTextView status = holder.getView(R.id.status);
                    HomeworkQuestionSingleSubmissionModel item = singleSubmissions.get(position);
                    // A default text tint is set first. The PROCESSING, GRADING and
                    // homework-GRADING branches replace it, and the result branches keep it.
                    status.setTextColorTintList(R.color.tag_homework_text_color_tint_list);
                    // The question's own status is checked before the whole homework's status, and
                    // only after both are result values tested. Only results 100, 0 and 50 set a
                    // label.
                    if (item.status.equalsIgnoreCase("PROCESSING")) {
                        status.setTextColorTintList(R.color.tag_homework_text_color_black_list);
                        status.setText(R.string.homework_report_question_status_undo);
                        status.setBackgroundColorTintList(R.color.homework_list_unstart);
                    } else if (item.status.equalsIgnoreCase("GRADING")) {
                        status.setTextColorTintList(R.color.tag_homework_text_color_black_list);
                        status.setBackgroundColorTintList(R.color.homework_list_unstart);
                        // Inside GRADING, a null result gets the ungraded label and any present
                        // result gets the grading label.
                        if (item.result == null) {
                            status.setText(R.string.homework_report_question_status_ungrade);
                        } else {
                            status.setText(R.string.homework_report_question_status_grading);
                        }
                    } else if (homeworkStatus.equalsIgnoreCase("GRADING")) {
                        status.setTextColorTintList(R.color.tag_homework_text_color_black_list);
                        status.setBackgroundColorTintList(R.color.homework_list_unstart);
                        status.setText(R.string.homework_report_question_status_grading);
                    } else if (item.result == 100) {
                        status.setText(R.string.homework_report_question_status_correct);
                        status.setBackgroundColorTintList(R.color.homework_list_grading);
                    } else if (item.result == 0) {
                        status.setText(R.string.homework_report_question_status_error);
                        status.setBackgroundColorTintList(R.color.homework_list_completed);
                    } else if (item.result == 50) {
                        status.setText(R.string.homework_report_question_status_bancorrect);
                        status.setBackgroundColorTintList(R.color.homework_list_processing);
                    }
                }
            }

            @Override
            protected int getLayoutResId(int viewType) {
                // Modes 1, 2 and 4 share one cell layout. Modes 3 and 5 each have their own.
                if (showType == 1 || showType == 2 || showType == 4)
                    return R.layout.listitem_answer_sheet_card_item;
                if (showType == 3) {
                    return R.layout.listitem_correct_rate_card_item;
                }
                if (showType == 5) {
                    return R.layout.listitem_submitted_rate_card_item;
                }
                return 0;
            }

            @Override
            public int getItemCount() {
                // The count comes from the same list that onBindView indexes for each mode, which
                // keeps positions in range.
                if (showType == 1 || showType == 2) {
                    return submissionInfos.size();
                } else if (showType == 3) {
                    return questionCorrectItems.size();
                } else if (showType == 5) {
                    return submittedRateItems.size();
                } else if (showType == 4) {
                    return singleSubmissions.size();
                }
                return 0;
            }
        };
        // Clicks open a different screen per mode and pass the clicked position so that screen can
        // show the same question.
        answerSheetAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (showType == 1 || showType == 2) {
                    // Mirrors the binding rule: cells up to and including undoStartPosition only
                    // show a toast in mode 1.
                    if (showType == 1 && position <= undoStartPosition) {
                        ToastUtils.showResToast(context, R.string.homework_student_do_homework_question_already_done);
                    } else {
                        // Passes the question's group id and its group index from findGroupIndex.
                        // CLEAR_TOP closes activities above an existing StudentDoHomeworkActivity
                        // in the task, and finish() closes this sheet's own activity.
                        Intent it = new Intent(context, StudentDoHomeworkActivity.class);
                        it.putExtra("homeworkQuestionGroupId", submissionInfos.get(position).homeworkQuestionGroupId);
                        it.putExtra("position", findGroupIndex(submissionInfos.get(position).homeworkQuestionSingleSubmissionId));
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);
                        getActivity().finish();
                    }
                } else if (showType == 3) {
                    //老师查看作业报告，点击题卡

                    HomeworkCorrectRateDetailsActivity.launch(context, homeworkDeploymentId, homeworkName, departmentName, studentTotalAmount, questionCorrectItems, position);
                } else if (showType == 5) {
                    QuestionSubmitRatesItem questionSubmitRatesItem = submittedRateItems.get(position);
                    // The grading screen opens only for questions with at least one submission.
                    // Otherwise a toast explains there is nothing to grade.
                    if (questionSubmitRatesItem.studentSubmittedAmount > 0) {
                        TeacherGradeHomeworkActivity.startWithQuestionPosition(context, homeworkDeploymentId, homeworkName, departmentName, studentSubmittedCount, position);
                    } else {
                        ToastUtils.showResToast(context, R.string.homework_overview_no_homework_for_grading);
                    }
                } else if (showType == 4) {
                    //学生查看作业报告，点击题卡
                    StudentViewAnalysisActivity.startActivity(context, 1, singleSubmissions, homeworkName, homeworkSubmissionId, position, homeworkStatus);
                }
            }
        });
        // The grid has five columns for the status-cell modes (1, 2 and 4) and four for the rate
        // modes (3 and 5).
        if (showType == 1 || showType == 2 || showType == 4) {
            answerSheetCardView.setLayoutManager(new GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false));
        } else if (showType == 3 || showType == 5) {
            answerSheetCardView.setLayoutManager(new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false));
        }
        answerSheetCardView.setAdapter(answerSheetAdapter);
        // Adds white divider spacing whose size comes from a shared dimension resource.
        answerSheetCardView.addItemDecoration(new DividerItemDecoration(context, getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_divider),
                LinearLayoutManager.VERTICAL, 0, R.color.white));

    }

    /**
     * No views in this layout are handled here, so the hook does nothing.
     */
    @Override
    protected void onViewClickListener(View view) {

    }

    /**
     * Re-login success needs no action here, as the fragment keeps only the arguments data it was
     * given.
     */
    @Override
    protected void userReLoginSuccess(int loginType) {

    }

    /**
     * Re-login cancellation is ignored in the same way.
     */
    @Override
    protected void userReLoginCancel(int loginType) {

    }
}
