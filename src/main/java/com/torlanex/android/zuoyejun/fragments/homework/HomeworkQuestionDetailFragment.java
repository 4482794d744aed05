/*
 * Shows one exercise's statement, difficulty, answer and list of solutions in WebViews, and lets
 * the teacher add the exercise to a homework or remove it. ExerciseUtils does the loading and
 * network work. initData registers a listener whose callbacks dismiss the loading dialog, draw the
 * detail, and keep the local homework list, the stored group id and the add/remove icon in step.
 * initView finds the views, sets the icon from the current list state, starts loading the detail
 * and shows the answer expanded. The add button toggles: it deletes the exercise's group when the
 * exercise is already in the list, and publishes it otherwise.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionGroupSolutionItem;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.ExerciseToHomeworkListener;
import com.torlanex.android.zuoyejun.net.model.response.GetExerciseDetailResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.ExerciseUtils;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.DividerItemDecoration;
import com.lm.android.widgets.HardStarView;

import java.util.List;

public class HomeworkQuestionDetailFragment extends BaseFragment {

    /**
     * homeworkQuestionGroupId starts from the arguments and is overwritten with the group id
     * reported by onExerciseAdded. Removal uses it, falling back to the group id recorded for the
     * exercise when it is empty.
     */
    private String homeworkId, exerciseId, homeworkQuestionGroupId;
    private ExerciseUtils exerciseUtils;

    private WebView statementView;
    private HardStarView hardStarView;
    private ImageView addButton;
    private View contentDivider;
    private LinearLayout answerLayout;
    private LinearLayout answerButton;
    private ImageView answerArrow;
    private WebView answerView;
    private View analysisDivider;
    private RecyclerView analysisList;

    /**
     * Solution rows take their title by position modulo the array length. With three titles, the
     * row at position 4 gets the title at index 1.
     */
    private String[] solutionTitles;

    public static HomeworkQuestionDetailFragment newInstance(String homeworkId, String questionId,
                                                             String homeworkQuestionGroupId) {
        HomeworkQuestionDetailFragment fragment = new HomeworkQuestionDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("homeworkId", homeworkId);
        bundle.putString("exerciseId", questionId);
        bundle.putString("homeworkQuestionGroupId", homeworkQuestionGroupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_homework_question_details_tk;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        homeworkId = getArguments().getString("homeworkId");
        exerciseId = getArguments().getString("exerciseId");
        homeworkQuestionGroupId = getArguments().getString("homeworkQuestionGroupId");
        solutionTitles = getResources().getStringArray(R.array.exercise_detail_solutions);

        // All network, cache and list work goes through this helper. Its results arrive only
        // through the listener set just below.
        exerciseUtils = new ExerciseUtils(context, appPropertyDao, appAplication);
        exerciseUtils.setExerciseToHomeworkListener(new ExerciseToHomeworkListener() {
            @Override
            public void onExerciseDetailLoaded(GetExerciseDetailResponse exerciseModel) {
                dismissLoadingDialog();
                if (exerciseModel != null) {
                    showExerciseDetail(exerciseModel);
                }
            }

            @Override
            public void onExerciseDetailFailed() {
                dismissLoadingDialog();
            }

            @Override
            public void onExerciseAdded(String groupId, String questionId) {
                // Order matters. The group is cached and the exercise added to the list first,
                // because refreshAddButton decides the icon from isExerciseInHomeworkList.
                dismissLoadingDialog();
                exerciseUtils.saveExerciseToLocalCache(homeworkId, groupId);
                exerciseUtils.addExerciseToHomeworkList(groupId, questionId);
                // Keeping the new group id lets a later removal use it without falling back to the
                // recorded one.
                homeworkQuestionGroupId = groupId;
                refreshAddButton();
            }

            @Override
            public void onPublishFailed() {
                dismissLoadingDialog();
                ToastUtils.showResToast(context, R.string.assign_homework_save_error);
            }

            @Override
            public void onHomeworkGroupSaveFailed() {
                dismissLoadingDialog();
            }

            @Override
            public void onHomeworkGroupSaved() {
                dismissLoadingDialog();
            }

            @Override
            public void onGroupDeleted(String groupId, String questionId) {
                dismissLoadingDialog();
                // This helper takes the question id first and the group id second, the reverse of
                // addExerciseToHomeworkList.
                exerciseUtils.delExerciseFromHomeworkList(questionId, groupId);
                refreshAddButton();
            }

            @Override
            public void onGroupDeleteFailed() {
                dismissLoadingDialog();
                ToastUtils.showResToast(context, R.string.data_error_please_retry_later);
            }
        });
    }

    /**
     * Shows the delete icon with its selector while the exercise is in the local homework list,
     * and the add icon otherwise. It runs after each add or delete so the button matches the next
     * action a click will take.
     */
    private void refreshAddButton() {
        if (exerciseUtils.isExerciseInHomeworkList(exerciseId)) {
            addButton.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(),
                    R.mipmap.ic_del_answer_sheet,
                    R.color.btn_homework_del_answersheet_selector));
        } else {
            addButton.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(),
                    R.mipmap.ic_add_answer_sheet,
                    R.color.btn_normal_selector));
        }
    }

    @Override
    protected void initView(View rootView) {
        statementView = (WebView) rootView.findViewById(R.id.statement);
        // Returning true consumes the long press, so the WebView's own long-press handling never
        // runs. Every WebView in this screen gets the same listener.
        statementView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        statementView.getSettings().setJavaScriptEnabled(true);
        hardStarView = (HardStarView) rootView.findViewById(R.id.hardstar);
        addButton = (ImageView) rootView.findViewById(R.id.btn_add);
        contentDivider = rootView.findViewById(R.id.divider_content);
        answerLayout = (LinearLayout) rootView.findViewById(R.id.layout_answer_layout);
        answerButton = (LinearLayout) rootView.findViewById(R.id.btn_answer);
        answerArrow = (ImageView) rootView.findViewById(R.id.iv_answer_arrow);
        answerView = (WebView) rootView.findViewById(R.id.answer);
        answerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        answerView.getSettings().setJavaScriptEnabled(true);
        analysisDivider = rootView.findViewById(R.id.divider_analysis);
        analysisList = (RecyclerView) rootView.findViewById(R.id.analysis);

        addButton.setOnClickListener(clickListener);
        answerButton.setOnClickListener(clickListener);

        // Must run after addButton is found. It draws the initial icon from the list state before
        // any detail arrives.
        refreshAddButton();

        // Starts the asynchronous load. showExerciseDetail fills the views later, when the
        // listener receives the model.
        loadExerciseDetail(exerciseId);

        // The answer starts expanded with the up arrow; the answer button collapses it.
        setAnswerVisible(true);
    }

    /**
     * Fills every content view from one loaded model. The HTML for each view comes from
     * ExerciseUtils and is loaded with a null base URL as UTF-8 text/html.
     */
    private void showExerciseDetail(GetExerciseDetailResponse exerciseModel) {
        statementView.loadDataWithBaseURL(null, exerciseUtils.getExerciseStatementContent(exerciseModel),
                "text/html", "utf-8", null);
        hardStarView.setCurrentStar(exerciseUtils.getExerciseDifficulty(exerciseModel.difficulty));
        answerView.loadDataWithBaseURL(null, exerciseUtils.getExerciseAnswerContent(exerciseModel),
                "text/html", "utf-8", null);

        // The adapter reads this captured list for both the count and each bind, so the rows
        // always reflect the model that was just loaded.
        final List<HomeworkQuestionGroupSolutionItem> solutions = exerciseModel.solutions;
        BaseRecyclerAdapter analysisAdapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
                // Each row holds four WebViews filled from the same solution item: analysis,
                // answer, comment and Q&A.
                HomeworkQuestionGroupSolutionItem model = solutions.get(position);

                TextView title = (TextView) holder.getView(com.lm.android.utils.R.id.title);
                title.setText(solutionTitles[position % solutionTitles.length]);

                WebView analysis = holder.getView(R.id.content_analysis);
                analysis.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
                analysis.getSettings().setJavaScriptEnabled(true);
                analysis.loadDataWithBaseURL(null, exerciseUtils.getExerciseSolutionAnalysisContent(model),
                        "text/html", "utf-8", null);
                WebView answer = holder.getView(R.id.content_answer);
                answer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
                answer.getSettings().setJavaScriptEnabled(true);
                answer.loadDataWithBaseURL(null, exerciseUtils.getExerciseSolutionAnswerContent(model),
                        "text/html", "utf-8", null);
                WebView comment = holder.getView(R.id.content_comment);
                comment.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
                comment.getSettings().setJavaScriptEnabled(true);
                comment.loadDataWithBaseURL(null, exerciseUtils.getExerciseSolutionCommentContent(model),
                        "text/html", "utf-8", null);
                WebView qa = holder.getView(R.id.content_qas);
                qa.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
                qa.getSettings().setJavaScriptEnabled(true);
                qa.loadDataWithBaseURL(null, exerciseUtils.getExerciseSolutionQasContent(model),
                        "text/html", "utf-8", null);
            }

            @Override
            protected int getLayoutResId(int viewType) {
                return R.layout.listitem_exercise_solution_layout;
            }

            @Override
            public int getItemCount() {
                return solutions.size();
            }
        };

        // A vertical list with dividers; the divider thickness comes from the homework_divider
        // dimension.
        analysisList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        analysisList.setAdapter(analysisAdapter);
        analysisList.addItemDecoration(new DividerItemDecoration(context, getResources().getDimensionPixelSize(R.dimen.homework_divider),
                1, 0, R.color.color_bg));
    }

    @Override
    protected void onViewClickListener(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                showLoadingDialog();
                // The list state is checked at click time, so a single button serves both adding
                // and removing.
                if (exerciseUtils.isExerciseInHomeworkList(exerciseId)) {
                    String groupId = homeworkQuestionGroupId;
                    // An empty or null stored group id falls back to the id recorded for this
                    // exercise in ExerciseUtils.
                    if (StringUtils.isEmpty(groupId)) {
                        //  没有分组 id 时，使用该题记录的分组 id
                        groupId = exerciseUtils.getExerciseHomeworkGroupId(exerciseId);
                    }
                    exerciseUtils.delExerciseGroupFromHomework(homeworkId, groupId, exerciseId);
                } else {
                    // The outcome of either branch arrives through the listener set in initData,
                    // which also dismisses the dialog shown above.
                    exerciseUtils.publishExercise(homeworkId, exerciseId);
                }
                break;
            case R.id.btn_answer:
                // Toggles the answer: if it is visible it collapses, otherwise it expands.
                setAnswerVisible(answerView.getVisibility() != View.VISIBLE);
                break;
        }
    }

    /**
     * GONE takes the answer out of the layout entirely. The arrow points up while the answer is
     * expanded and down while it is collapsed.
     */
    private void setAnswerVisible(boolean visible) {
        answerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        answerArrow.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(),
                visible ? R.mipmap.ic_arrow_up : R.mipmap.ic_arrow_down, R.color.btn_normal_selector));
    }

    @Override
    protected void userReLoginSuccess(int requestCode) {

    }

    @Override
    protected void userReLoginCancel(int requestCode) {

    }

    /**
     * The dialog shown here is dismissed by onExerciseDetailLoaded or onExerciseDetailFailed in
     * the listener.
     */
    private void loadExerciseDetail(String exerciseId) {
        showLoadingDialog();
        exerciseUtils.getExerciseDetail(exerciseId);
    }
}
