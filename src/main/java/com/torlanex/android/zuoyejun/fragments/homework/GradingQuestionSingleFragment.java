/*
 * Loads one student's answer to one question, for grading or for reviewing a correction, and shows
 * it as an answer sheet inside a parent fragment. Loading happens only while the page is visible
 * to the user. onViewCreated covers a page that is already visible when its view is built,
 * setUserVisibleHint covers later changes, and userHintSet and dataRequested stop the two paths
 * from both loading. fetchGradingData picks the endpoint and request by isWatchCorrecting. On
 * success it reports the recommend flag and the built sheet to the host activity, labels the
 * question type, and swaps an AnswerSheetFragment into the child container.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerItemNormal;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItemNormal;
import com.torlanex.android.zuoyejun.activities.homework.model.GradingHomeworkAnswerItem;
import com.torlanex.android.zuoyejun.activities.homework.model.UserInfosModel;
import com.torlanex.android.zuoyejun.listeners.AnswerSheetCallback;
import com.torlanex.android.zuoyejun.listeners.GradingPageListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GradingHomeworkRequest;
import com.torlanex.android.zuoyejun.net.model.request.ReviewHomeworkCorrectionRequest;
import com.torlanex.android.zuoyejun.net.model.response.GradingHomeworkResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class GradingQuestionSingleFragment extends BaseFragment {

    /**
     * Read from the arguments in initData. True selects the review-correction endpoint and
     * answer-sheet mode 5; false selects the grading endpoint and mode 2.
     */
    private boolean isWatchCorrecting;

    private TextView typeText;
    private View rootView;
    private ArrayList<AnswerSheetItemNormal> answerSheets;
    private AnswerSheetItemNormal answerSheet;
    private GradingPageListener recommendListener;
    private UserInfosModel userInfo;
    private AnswerSheetCallback gradingListener;
    /**
     * Becomes true once setUserVisibleHint runs after the view exists; from then on onViewCreated
     * leaves loading to the hint callback.
     */
    private boolean userHintSet = false;
    /**
     * True after a load was started for the visible page. Only then does hiding the page call
     * loadData(false), which clears this flag and starts nothing.
     */
    private boolean dataRequested = false;

    /**
     * The user info travels as a Serializable argument, and fetchGradingData reads it back from
     * the arguments on every fetch.
     */
    public static GradingQuestionSingleFragment newInstance(UserInfosModel userInfo, boolean isWatchCorrecting) {
        GradingQuestionSingleFragment fragment = new GradingQuestionSingleFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo", userInfo);
        bundle.putBoolean("isWatchCorrecting", isWatchCorrecting);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_homework_grading_question_single;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts target the host, so a host that does not implement GradingPageListener and
        // AnswerSheetCallback makes onAttach throw ClassCastException.
        recommendListener = (GradingPageListener) context;
        gradingListener = (AnswerSheetCallback) getActivity();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        cancelRequestOnStop = false;
        isWatchCorrecting = getArguments().getBoolean("isWatchCorrecting", false);
        answerSheets = new ArrayList<>();
    }

    @Override
    protected void initView(View rootView) {
        this.rootView = rootView;
        typeText = (TextView) rootView.findViewById(R.id.type);
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags start false for each new instance, so onViewCreated can trigger the first
        // load.
        userHintSet = false;
        dataRequested = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setUserVisibleHint skips loading while rootView is null, so a page visible at creation
        // would never load without this branch.
        if (!userHintSet) {
            if (getUserVisibleHint()) {
                loadData(true);
                dataRequested = true;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before initView only updates the base state; the load then happens
        // in onViewCreated.
        if (rootView != null) {
            userHintSet = true;

            if (isVisibleToUser) {
                loadData(true);
                dataRequested = true;
            } else {
                if (dataRequested) {
                    loadData(false);
                    dataRequested = false;
                }
            }
        }
    }

    /**
     * Only true has an effect: it cancels this fragment's pending requests by TAG, then fetches
     * again.
     */
    protected void loadData(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            //  滚动到此页时加载数据
            OkHttpUtils.getInstance().cancelTag(TAG);
            fetchGradingData();
        }
    }

    @Override
    protected void onViewClickListener(View v) {

    }

    @Override
    protected void userReLoginSuccess(int requestCode) {

    }

    @Override
    protected void userReLoginCancel(int requestCode) {

    }

    /**
     * Each call builds a fresh answerSheet, so a late reply to an older request cannot change the
     * sheet passed on by a newer one.
     */
    private void fetchGradingData() {
        userInfo = (UserInfosModel) getArguments().getSerializable("userInfo");
        answerSheet = new AnswerSheetItemNormal();
        showLoadingDialog();
        OkHttpUtils.getInstance().cancelTag(TAG);
        GradingHomeworkRequest request = new GradingHomeworkRequest();
        request.homeworkQuestionSingleSubmissionId = userInfo.homeworkQuestionSingleSubmissionId;
        ReviewHomeworkCorrectionRequest reviewRequest = new ReviewHomeworkCorrectionRequest();
        reviewRequest.homeworkSubmissionId = userInfo.homeworkSubmissionId;
        reviewRequest.homeworkQuestionSingleSubmissionId = userInfo.homeworkQuestionSingleSubmissionId;
        // Both request objects are built, but only the one matching isWatchCorrecting is sent, to
        // its endpoint. The reply is parsed as a list of GradingHomeworkResponse.
        httpGetRequest(isWatchCorrecting ? Urls.reviewHomeworkCorrection : Urls.gradingHomework,
                isWatchCorrecting ? reviewRequest : request,
                new BaseGetResponseCallback(context,
                        new TypeToken<BaseGetResponseModel<List<GradingHomeworkResponse>>>() {
                        }.getType(), gson,
                        50001, false) {
                    @Override
                    public void onGetDatas(BaseGetPayloadModel model) {
                        dismissLoadingDialog();
                        // An answer that comes back after its page stopped being the shown one
                        // (cancelTag came too late) must not set the shown question's buttons.
                        if (!getUserVisibleHint() || !getParentFragment().getUserVisibleHint()) {
                            return;
                        }
                        // Expects at least one element in the list and uses only the first.
                        GradingHomeworkResponse data = (GradingHomeworkResponse) ((List) model.values).get(0);
                        if (recommendListener != null) {
                            recommendListener.onZanSelected(data.submissionIsRecommended);
                        }
                        // Type codes match case-insensitively; a code other than these four leaves
                        // the label text unchanged.
                        if (data.type.equalsIgnoreCase("XZ")) {
                            typeText.setText(R.string.homework_setup_answersheet_xz);
                        } else if (data.type.equalsIgnoreCase("TK")) {
                            typeText.setText(R.string.homework_setup_answersheet_tk);
                        } else if (data.type.equalsIgnoreCase("PD")) {
                            typeText.setText(R.string.homework_setup_answersheet_pd);
                        } else if (data.type.equalsIgnoreCase("JD")) {
                            typeText.setText(R.string.homework_setup_answersheet_jd);
                        }

                        Bundle args = new Bundle();
                        // Clearing first makes a reload replace the single sheet instead of
                        // appending a second one.
                        answerSheets.clear();
                        answerSheet.type = data.type;
                        answerSheet.homeworkQuestionSingleSubmissionId = userInfo.homeworkQuestionSingleSubmissionId;

                        List<AnswerItemNormal> answerItems = new ArrayList<>();
                        //  初始化每个答案选项
                        for (GradingHomeworkAnswerItem subAnswer : data.answerInfo) {
                            AnswerItemNormal item = new AnswerItemNormal();
                            item.standardAnswer = subAnswer.standardAnswer;
                            item.answerRef = subAnswer.answerRef;
                            // The answer item's submission-answer id comes from the reply's answer
                            // field.
                            item.homeworkQuestionSingleSubmissionAnswerId = subAnswer.answer;
                            answerItems.add(item);
                        }
                        answerSheet.answers = answerItems;
                        answerSheets.add(answerSheet);

                        if (gradingListener != null) {
                            gradingListener.onStudentAnswerSelected(userInfo, answerSheet);
                        }

                        args.putSerializable("answer_sheets", answerSheets);
                        // Mode 5 is passed when reviewing corrections and mode 2 when grading,
                        // matching the endpoint chosen above.
                        AnswerSheetFragment fragment = AnswerSheetFragment.newInstance(args,
                                isWatchCorrecting ? 5 : 2);
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.replace(R.id.container, fragment, "answerSheetFragment");
                        // Replacing under one tag keeps a single answer sheet in the container.
                        // Allowing state loss lets a reply that arrives after the state was saved
                        // still commit instead of throwing.
                        ft.commitAllowingStateLoss();
                    }

                    @Override
                    public void onRequestFailedOpt() {
                        dismissLoadingDialog();
                    }
                });
    }
}
