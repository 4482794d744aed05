/*
 * Shows how the students answered one homework question, as a header with the pass rate and a list
 * with one row per answer option or result bucket. The submission summary, department name and
 * student count come in through the fragment arguments. initData builds an adapter that reads
 * correctRateItems and totalStudentAmount when each row binds. initView attaches that adapter and
 * then calls bindSummary, which fills the list and both counters by question type. It then
 * refreshes the adapter, so every row's percentage uses the final total. Tapping a row that has
 * students opens a dialog listing them.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.model.CorrectRateItemModel;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkQuestionSingleSubmissionSummaryResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeworkCorrectRateDetailsFragment extends BaseFragment
{

    /**
     * The Bundle keys written here must match those read back in initData, so a renamed key leaves
     * the summary null.
     */
    public static HomeworkCorrectRateDetailsFragment newInstance(GetHomeworkQuestionSingleSubmissionSummaryResponse summaryResponse, int studentTotalAmount, String departmentName)
    {
        HomeworkCorrectRateDetailsFragment fragment = new HomeworkCorrectRateDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("submissionSummary", summaryResponse);
        bundle.putInt("studentTotalAmount", studentTotalAmount);
        bundle.putString("departmentName", departmentName);
        fragment.setArguments(bundle);
        return fragment;
    }

    private TextView classNameView;
    private TextView questionTypeView;
    private TextView overviewView;
    private RecyclerView recyclerView;

    private GetHomeworkQuestionSingleSubmissionSummaryResponse submissionSummary;
    /**
     * Denominator for every row percentage and for the header rate; it starts at 0, and only
     * bindSummary adds to it.
     */
    private int totalStudentAmount;
    /**
     * Filled by bindSummary as a side effect; for choice questions it counts the students whose
     * answer holds exactly the correct options, otherwise the count of the last item marked correct.
     */
    private int correctStudentAmount;
    /**
     * One entry per option for XZ, or per answer bucket for the other types, in the order
     * bindSummary adds them; the adapter indexes it directly by position.
     */
    private List<CorrectRateItemModel> correctRateItems;
    private BaseRecyclerAdapter answerAdapter;
    private int studentTotalAmount;
    private String departmentName;

    @Override
    protected int returnLayoutRes()
    {
        return R.layout.fragment_homework_correct_rate_details;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        studentTotalAmount = getArguments().getInt("studentTotalAmount", 0);
        departmentName = getArguments().getString("departmentName");
        // bindSummary dereferences this summary without a null check, so the argument must be
        // present.
        submissionSummary = (GetHomeworkQuestionSingleSubmissionSummaryResponse) getArguments().getSerializable("submissionSummary");
        correctRateItems = new ArrayList<>();
        // Rows are bound straight from correctRateItems, so the list must be filled and
        // notifyDataSetChanged called before the rows show the real data.
        answerAdapter = new BaseRecyclerAdapter()
        {
            @Override
            protected void onBindView(BaseViewHolder holder, int position)
            {
                TextView tv_key = holder.getView(R.id.tv_key);
                TextView tv_amount = holder.getView(R.id.tv_amount);
                TextView tv_percent = holder.getView(R.id.tv_percent);
                ProgressBar progressbar = holder.getView(R.id.progressbar);

                CorrectRateItemModel itemModel = correctRateItems.get(position);
                tv_key.setText(itemModel.key);
                // Rows flagged isCorrect get the library's primary color; every other row is
                // black.
                tv_key.setTextColor(itemModel.isCorrect ? getResources().getColor(com.lm.android.utils.R.color.colorPrimary) : getResources().getColor(R.color.black));
                tv_amount.setText(String.format(getResources().getString(R.string.homework_teacher_correct_student_amount), itemModel.studentAmount + ""));
                // Integer division truncates the percentage: 3 students out of a total of 8 gives
                // 300 / 8 = 37, shown as "(37%)"; a total of 0 or less shows "(0%)".
                tv_percent.setText(totalStudentAmount <= 0 ? "(0%)" : "(" + itemModel.studentAmount * 100 / totalStudentAmount + "%)");
                // Using the total as the bar's maximum makes the bar length match the percentage
                // text: 3 of 8 fills three eighths.
                progressbar.setMax(totalStudentAmount);
                progressbar.setProgress(itemModel.studentAmount);
            }

            @Override
            protected int getLayoutResId(int position)
            {
                return R.layout.listitem_homework_correct_rate;
            }

            @Override
            public int getItemCount()
            {
                return correctRateItems.size();
            }
        };

        // Rows whose student list is null or empty ignore taps, so no empty dialog opens.
        answerAdapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                List<String> studentList = correctRateItems.get(position).studentList;
                if (!ListUtils.isEmpty(studentList))
                {
                    new MaterialDialog.Builder(context).title(String.format(getResources().getString(R.string.homework_correct_rate_list_dialog_title), correctRateItems.get(position).key)).items(correctRateItems.get(position).studentList).positiveText(android.R.string.ok).show();
                }
            }
        });
    }

    @Override
    protected void initView(View self)
    {
        classNameView = (TextView) self.findViewById(R.id.class_name);
        overviewView = (TextView) self.findViewById(R.id.overview);
        questionTypeView = (TextView) self.findViewById(R.id.question_type);
        recyclerView = (RecyclerView) self.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The adapter is attached before bindSummary runs, so the notifyDataSetChanged at the end
        // of bindSummary reaches this RecyclerView.
        recyclerView.setAdapter(answerAdapter);
        // This must run after the findViewById calls above, because bindSummary writes to those
        // views.
        bindSummary();
    }

    @Override
    protected void onViewClickListener(View v)
    {

    }

    @Override
    protected void userReLoginSuccess(int requestCode)
    {

    }

    @Override
    protected void userReLoginCancel(int requestCode)
    {

    }

    /**
     * Turns submissionSummary into rows and counters, then writes the header texts. For an empty
     * question type, no rows are added and both counters stay 0, so the header shows 0 students
     * and "0%".
     */
    private void bindSummary()
    {
        // This stays empty when the type is empty or is none of XZ, PD, TK and JD, which leaves
        // the question type label blank.
        StringBuffer sb_question_type = new StringBuffer();
        classNameView.setText(departmentName);
        if (!StringUtils.isEmpty(submissionSummary.questionType))
        {
            if (submissionSummary.questionType.equalsIgnoreCase("XZ"))
            {
                sb_question_type.append(getResources().getString(R.string.homework_setup_answersheet_xz));
                // The first standard answer's answerRef is parsed as a JSON list of strings, but
                // only its length is used, because the loop below overwrites every element.
                List<String> answerList = gson.fromJson(submissionSummary.standardAnswerInfoList.get(0).answerRef, new TypeToken<List<String>>(){}.getType());
                for (int i = 0; i < answerList.size(); i++)
                {
                    // Option labels come from Utils.xz_answers_all by position, so the parsed list
                    // of n items becomes the first n labels of that array.
                    answerList.set(i, Utils.xz_answers_all[i]);
                }
                // Both the per-option isCorrect flag and the full-correctness check below test
                // this standard answer with contains().
                String answer = submissionSummary.standardAnswerInfoList.get(0).standardAnswer;
                for (String answerArr : answerList)
                {
                    CorrectRateItemModel itemModel = new CorrectRateItemModel();
                    itemModel.key = answerArr;
                    for(Map.Entry<String, List<String>> entry: submissionSummary.userAnswerInfo.entrySet())
                    {
                        String mapKey = entry.getKey();
                        List<String> mapValue = entry.getValue();
                        // Matching uses contains(), so a key that combines several options counts
                        // toward each of them, and students from every matching key are listed together.
                        if (mapKey.contains(answerArr))
                        {
                            // Each match builds a new list from the earlier matches plus this
                            // bucket, so studentList never aliases a list from the server map.
                            List<String> students = new ArrayList<>();
                            if (itemModel.studentList != null)
                            {
                                students.addAll(itemModel.studentList);
                            }
                            students.addAll(mapValue);
                            itemModel.studentList = students;
                            itemModel.studentAmount = students.size();
                        }
                    }

                    // An option is marked correct when the standard answer string contains its
                    // label; with an empty standard answer, no XZ row is marked correct.
                    if (!StringUtils.isEmpty(answer))
                    {
                        if (answer.contains(answerArr))
                        {
                            itemModel.isCorrect = true;
                        }
                    }
                    correctRateItems.add(itemModel);
                }
                // A bucket counts as correct only when, for every option, the bucket key and the
                // standard answer either both contain the label or both lack it.
                if (!StringUtils.isEmpty(answer))
                {
                    for (Map.Entry<String, List<String>> entry : submissionSummary.userAnswerInfo.entrySet())
                    {
                        boolean fullyCorrect = true;
                        for (String answerArr : answerList)
                        {
                            // With labels A, B and C and a standard answer "AC", the key "AC"
                            // passes, "A" fails on C and "ABC" fails on B.
                            if (entry.getKey().contains(answerArr) != answer.contains(answerArr))
                            {
                                fullyCorrect = false;
                            }
                        }
                        if (fullyCorrect)
                        {
                            correctStudentAmount += entry.getValue().size();
                        }
                    }
                }
            }
            else if (submissionSummary.questionType.equalsIgnoreCase("PD"))
            {
                sb_question_type.append(getResources().getString(R.string.homework_setup_answersheet_pd));
                // Each bucket in userAnswerInfo becomes one row, in the map's iteration order, so
                // the row order follows the map and not any fixed order.
                for(Map.Entry<String, List<String>> entry: submissionSummary.userAnswerInfo.entrySet())
                {
                    CorrectRateItemModel itemModel = new CorrectRateItemModel();
                    String mapKey = entry.getKey();
                    List<String> mapValue = entry.getValue();
                    // The row keeps the server's list object itself, and the dialog shows it as
                    // is.
                    itemModel.studentList = mapValue;
                    itemModel.studentAmount = mapValue.size();
                    // A key containing "100" is labelled with the correct-status string; any other
                    // key gets the error label.
                    if (mapKey.contains("100"))
                    {
                        itemModel.key = getResources().getString(R.string.homework_report_question_status_correct);
                        correctStudentAmount = itemModel.studentAmount;
                    }
                    else
                    {
                        itemModel.key = getResources().getString(R.string.homework_report_question_status_error);
                    }
                    correctRateItems.add(itemModel);
                }
            }
            else
            {
                // TK and JD get their own label. Any other code gets an empty label, but its
                // buckets are still turned into rows below.
                sb_question_type.append(submissionSummary.questionType.equalsIgnoreCase("TK")
                        ? getResources().getString(R.string.homework_setup_answersheet_tk)
                        : submissionSummary.questionType.equalsIgnoreCase("JD")
                        ? getResources().getString(R.string.homework_setup_answersheet_jd) : "");
                for(Map.Entry<String, List<String>> entry: submissionSummary.userAnswerInfo.entrySet())
                {
                    CorrectRateItemModel itemModel = new CorrectRateItemModel();
                    String mapKey = entry.getKey();
                    List<String> mapValue = entry.getValue();
                    itemModel.studentList = mapValue;
                    itemModel.studentAmount = mapValue.size();
                    // "100" is tested before "50", so a key containing both is labelled correct
                    // rather than partly correct.
                    if (mapKey.contains("100"))
                    {
                        itemModel.key = getResources().getString(R.string.homework_report_question_status_correct);
                        correctStudentAmount = itemModel.studentAmount;
                    }
                    else if (mapKey.contains("50"))
                    {
                        itemModel.key = getResources().getString(R.string.homework_report_question_status_bancorrect);
                    }
                    else
                    {
                        itemModel.key = getResources().getString(R.string.homework_report_question_status_error);
                    }
                    correctRateItems.add(itemModel);
                }
            }

            // The total counts the students in the answer buckets, each once also when a choice
            // answer holds several options, not studentTotalAmount, so students with no recorded
            // answer are left out of the percentages.
            if (submissionSummary.questionType.equalsIgnoreCase("XZ"))
            {
                // For buckets "AB" with 2 students and "A" with 1, this gives 3, while summing the
                // rows would count the "AB" students under both A and B and give 5.
                for (List<String> students : submissionSummary.userAnswerInfo.values())
                {
                    totalStudentAmount += students.size();
                }
            }
            else
            {
                // For non-XZ types, each bucket is exactly one row, so summing the rows counts
                // each student once.
                for (CorrectRateItemModel itemModel : correctRateItems)
                {
                    totalStudentAmount += itemModel.studentAmount;
                }
            }
        }

        questionTypeView.setText(sb_question_type.toString());
        // With 2 correct out of a total of 3, the header shows 3 students and 200 / 3 = 66%; a
        // total of 0 shows "0%".
        overviewView.setText(String.format(getResources().getString(R.string.homework_teacher_correct_rate), totalStudentAmount + "", totalStudentAmount <= 0 ? "0%" : correctStudentAmount * 100 / totalStudentAmount + "%"));
        // correctRateItems was filled after the adapter was attached, so without this call the
        // list would stay empty.
        answerAdapter.notifyDataSetChanged();
    }
}
