/*
 * Shows the standard answer, difficulty and knowledge points for one question submission, loaded
 * by its id from the review answer detail endpoint. The response's type code chooses the display:
 * JD shows a fixed hint, PD shows true or false, TK fills a read-only list of blank answers, and
 * XZ joins the chosen options into one line. Every non-empty response also places a read-only
 * knowledge point fragment in the container. List rows choose an image, a web view or plain text
 * based on each answer's content.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.knowledgepoint.AddKnowledgePointDoneListener;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerItem;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.fragments.homework.KnowledgePointsFragment;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.ReviewHomeworkAnswerDetailRequest;
import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;
import com.torlanex.android.zuoyejun.net.model.response.ReviewHomeworkAnswerDetailResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.lm.android.utils.KeyboardUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.HardStarView;

import java.util.ArrayList;
import java.util.List;

public class StudentViewAnswerDetailsActivity extends BaseActivity implements AddKnowledgePointDoneListener {
    private TextView answerText;
    private HardStarView hardStarView;

    private RecyclerView answerList;
    private String submissionId;
    private List<AnswerItem> answers;
    private BaseRecyclerAdapter answerAdapter;

    /**
     * The extra key must match the one read in initData.
     */
    public static void start(Activity activity, String questionSubmissionId) {
        Intent intent = new Intent(activity, StudentViewAnswerDetailsActivity.class);
        intent.putExtra("homeworkQuestionSingleSubmissionId", questionSubmissionId);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_homework_student_view_answer_details;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            submissionId = getIntent().getStringExtra("homeworkQuestionSingleSubmissionId");
        }
        // The list starts empty, so the recycler shows no rows until a TK response replaces it.
        answers = new ArrayList<>();
    }

    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(R.string.homework_student_view_answer_detail_title);
        answerText = (TextView) findViewById(R.id.answer);
        hardStarView = (HardStarView) findViewById(R.id.hardstar);
        answerList = (RecyclerView) findViewById(R.id.answer_list);
        // The adapter must exist before loadAnswerDetail, whose callback calls
        // notifyDataSetChanged on it.
        setupAnswerList();
        loadAnswerDetail();
        KeyboardUtils.hideSoftInput(activity);

    }


    /**
     * Reuses the answer sheet row layout, but hides the formula edit button and disables the
     * input, so every row is read-only.
     */
    private void setupAnswerList() {
        answerAdapter = new BaseRecyclerAdapter() {

            @Override
            protected void onBindView(BaseViewHolder viewHolder, final int position) {
                ImageView editFormulaBtn = viewHolder.getView(R.id.edit_formula);
                TextInputEditText input =viewHolder.getView(R.id.input);
                ImageView imageView = (ImageView) viewHolder.getView(com.shanbay.mock.api.R.id.image);
                WebView webView = viewHolder.getView(R.id.webview);
                webView.getSettings().setJavaScriptEnabled(true);
                // An answer starting with the formula base URL is loaded as an image with Glide;
                // otherwise HTML, as judged by Utils.isHtml, goes to the web view; anything else
                // is shown as text. Each branch sets all three visibilities because RecyclerView
                // reuses rows, and a row may still carry the state of an earlier answer.
                if (!StringUtils.isEmpty(answers.get(position).standardAnswer) && answers.get(position).standardAnswer.startsWith(com.torlanex.android.zuoyejun.net.Urls.FORMULA_BASE_URL_BASE)) {
                    imageView.setVisibility(View.VISIBLE);
                    input.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    Glide.with(activity).load(answers.get(position).standardAnswer).into(imageView);
                }else if (!StringUtils.isEmpty(answers.get(position).standardAnswer) && Utils.isHtml(answers.get(position).standardAnswer)) {
                    imageView.setVisibility(View.GONE);
                    input.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    // A null base URL is passed, and the markup comes from Utils.convertToHtml
                    // rather than the raw answer.
                    webView.loadDataWithBaseURL(null, Utils.convertToHtml(activity, answers.get(position).standardAnswer), "text/html", "utf-8", null);
                } else {
                    imageView.setVisibility(View.GONE);
                    input.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    if (!StringUtils.isEmpty(answers.get(position).standardAnswer)){
                        input.setText(answers.get(position).standardAnswer);
                    } else {
                        // The text is cleared explicitly so that a reused row does not keep an
                        // earlier answer.
                        input.setText("");
                    }
                }
                editFormulaBtn.setVisibility(View.GONE);
                input.setEnabled(false);
            }

            @Override
            protected int getLayoutResId(int position) {
                return R.layout.listitem_setup_answersheet_tk;
            }

            @Override
            public int getItemCount() {
                // The count reads the answers field at call time, so the TK branch can reassign
                // the field and notify the adapter without building a new one.
                return answers.size();
            }
        };
        answerList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        answerList.setAdapter(answerAdapter);
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onNavigateBack() {
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestTag) {
    }

    @Override
    protected void onRequestCancel(int requestTag) {
    }

    private void loadAnswerDetail() {
        showLoading();
        ReviewHomeworkAnswerDetailRequest request = new ReviewHomeworkAnswerDetailRequest();
        request.homeworkQuestionSingleSubmissionId = submissionId;
        httpGet(Urls.reviewHomeworkAnswerDetail, request, new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<List<ReviewHomeworkAnswerDetailResponse>>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onResponse(String response, int requestTag) {
                // knowledge points arrive keyed as "kpId"; map them to "id" before parsing
                super.onResponse(response.replaceAll("kpId", "id"), requestTag);
            }

            @Override
            public void onGetDatas(BaseGetPayloadModel model) {
                dismissLoading();
                // Only the first item of the list is used, and an empty or null list leaves the
                // screen unchanged apart from hiding the loading indicator.
                List<ReviewHomeworkAnswerDetailResponse> items = (List<ReviewHomeworkAnswerDetailResponse>) model.values;
                if (!ListUtils.isEmpty(items)) {
                    ReviewHomeworkAnswerDetailResponse answerDetailResponse = items.get(0);
                    hardStarView.setCurrentStar(answerDetailResponse.hard);
                    // Type codes are compared ignoring case. An unmatched type leaves answerText
                    // untouched but still gets the knowledge point fragment.
                    if (answerDetailResponse.type.equalsIgnoreCase("JD")) {
                        answerText.setText(R.string.homework_view_analysis_tishi);
                    } else if (answerDetailResponse.type.equalsIgnoreCase("PD")) {
                        // Only the first answer is checked. For example, TRUE or true shows the
                        // true text, and any other value shows the false text.
                        if (answerDetailResponse.answers.get(0).standardAnswer.equalsIgnoreCase("true")) {
                            answerText.setText(R.string.text_true);
                        } else {
                            answerText.setText(R.string.text_false);

                        }
                    } else if (answerDetailResponse.type.equalsIgnoreCase("TK")) {
                        // TK replaces the list reference with the response's answers instead of
                        // copying into the old list.
                        answers = answerDetailResponse.answers;
                        answerAdapter.notifyDataSetChanged();
                    } else if (answerDetailResponse.type.equalsIgnoreCase("XZ")) {
                        // The first answer's standard answer is parsed as a JSON array of strings
                        // and joined with single spaces, so ["A","C"] becomes A C. A null or empty
                        // array gives empty text.
                        List<String> selectAnswers = gson.fromJson(answerDetailResponse.answers.get(0).standardAnswer, new TypeToken<List<String>>() {
                        }.getType());
                        StringBuilder answerTextString = new StringBuilder();
                        if (!ListUtils.isEmpty(selectAnswers)) {
                            for (int i = 0; i < selectAnswers.size(); i++) {
                                answerTextString.append(selectAnswers.get(i));
                                if (i < selectAnswers.size() - 1) {
                                    answerTextString.append(" ");
                                }

                            }
                        }
                        answerText.setText(answerTextString.toString());
                    }
                    // The fragment is placed whatever the type is, and it replaces any earlier one
                    // under the knowledge_point tag.
                    FragmentTransaction knowLedgePointTransaction = getSupportFragmentManager().beginTransaction();
                    knowLedgePointTransaction.replace(R.id.container, KnowledgePointsFragment.newInstance(KnowledgePointsFragment.TYPE_SHOW_READ_ONLY_KNOWLEDGE_POINT, answerDetailResponse.kps),"knowledge_point");
                    // commitAllowingStateLoss avoids the IllegalStateException that commit throws
                    // when the response arrives after the activity has saved its state.
                    knowLedgePointTransaction.commitAllowingStateLoss();
                }

            }

            @Override
            public void onRequestFailedOpt() {
                // On failure the loading indicator is hidden and the fields keep their layout
                // defaults.
                dismissLoading();
            }
        });
    }

    @Override
    public void addKnowledgePointDone(List<KnowledgePointItem> items) {

    }
}
