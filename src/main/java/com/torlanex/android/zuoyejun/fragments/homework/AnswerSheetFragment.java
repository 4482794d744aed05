/*
 * Shows a homework answer sheet as a vertical list with one row per question, and builds a nested
 * list inside each row for its question type: fill-in blanks (TK), choices (XZ), true/false (PD)
 * or worked answers (JD). The display mode, read from the arguments, decides which answer field a
 * row reads (standardAnswer or homeworkQuestionSingleSubmissionAnswerId) and whether taps and
 * typing may change it. Every edit is written straight into the shared answerSheets list, and the
 * changed row is then passed to the host activity through AnswerChangeListener. Handwritten
 * formulas and worked answers are edited in other activities, which return through
 * onActivityResult under request codes 5001 and 1. Setup runs in order: initData fills
 * answerSheets, initView finds the list and the child fragment manager, and onViewCreated builds
 * the adapter that uses both.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.handwriting.HandWritingActivity;
import com.torlanex.android.zuoyejun.activities.homework.JDAnswerActivity;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerItemNormal;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItemNormal;
import com.torlanex.android.zuoyejun.activities.homework.model.JDAnswerModel;
import com.torlanex.android.zuoyejun.activities.homework.model.JDAnswerUploadModel;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter.BaseViewHolder;
import com.torlanex.android.zuoyejun.listeners.AnswerChangeListener;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.listeners.SafeClickListener;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.KeyboardUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.DividerItemDecoration;
import com.lm.android.widgets.TagView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment never loads data over the network; it only renders and edits the list it receives
 * in its arguments.
 */
public class AnswerSheetFragment extends BaseFragment {

    /**
     * Mode constants go into the "showType" argument; any missing value defaults to
     * TYPE_TEACHER_REVIEW_ANSWER in initData.
     */
    public static final int TYPE_TEACHER_REVIEW_ANSWER = 1;
    /**
     * In the two grading modes, rows read the student's submission field, hide question numbers,
     * add no divider lines, and allow no edits.
     */
    public static final int TYPE_TEACHER_GRADE_ANSWER = 2;
    /**
     * The only mode in which answers are always editable, with no other condition.
     */
    public static final int TYPE_STUDENT_WRITE_ANSWER = 3;
    /**
     * Editable only while the editable field is true; otherwise read-only, with a details arrow
     * shown.
     */
    public static final int TYPE_STUDENT_REVIEW_ANSWER = 4;
    public static final int TYPE_TEACHER_GRADE_ANSWER_REVIEW = 5; //老师批改结果(已批改,老师看到的状态)

    private RecyclerView recyclerView;

    private int showType;
    private BaseRecyclerAdapter adapter;
    /**
     * Request code for the handwriting activity; onActivityResult checks for the same value (5001)
     * as a literal.
     */
    private final int requestCode = 5001;
    /**
     * The host activity cast to the listener in onAttach, and notified after each change to an
     * answer.
     */
    private AnswerChangeListener answerChangeListener;
    /**
     * Only takes effect in TYPE_STUDENT_REVIEW_ANSWER, where it switches editing and the details
     * arrow; it starts false.
     */
    private boolean editable = false;
    /**
     * The model that every row binds from and every edit writes into; initData makes sure it is
     * never null.
     */
    private ArrayList<AnswerSheetItemNormal> answerSheets;
    /**
     * Cached in initView so that the JD rows can put answer fragments into their own containers.
     */
    private FragmentManager childFragmentManager;

    /**
     * The caller must pass a non-null bundle holding "answer_sheets"; with null, no arguments are
     * set and the mode is never stored.
     */
    public static AnswerSheetFragment newInstance(Bundle bundle, int showType) {
        AnswerSheetFragment fragment = new AnswerSheetFragment();
        if (bundle != null) {
            bundle.putInt("showType", showType);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_answer_sheet;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to implement AnswerChangeListener; any other
        // activity throws ClassCastException here.
        answerChangeListener = ((AnswerChangeListener) getActivity());
    }

    @Override
    protected void initData(Bundle bundle) {
        showType = getArguments().getInt("showType", TYPE_TEACHER_REVIEW_ANSWER);
        // In this mode the stored list is written to JSON and read back, so the entries become
        // AnswerSheetItemNormal objects whatever type they were stored as.
        if (showType == TYPE_TEACHER_REVIEW_ANSWER) {//重新序列化为答题卡列表
            answerSheets = gson.fromJson(gson.toJson(getArguments().getSerializable("answer_sheets")), new TypeToken<ArrayList<AnswerSheetItemNormal>>() {
            }.getType());
        } else {
            // In every other mode the serializable argument is cast directly, so it must already
            // be an ArrayList of AnswerSheetItemNormal.
            answerSheets = (ArrayList<AnswerSheetItemNormal>) getArguments().getSerializable("answer_sheets");
        }
        // A missing or empty list becomes an empty ArrayList, so the adapter shows no rows and
        // nothing reads a null list.
        if (ListUtils.isEmpty(answerSheets)) {
            answerSheets = new ArrayList<>();
        }
    }

    /**
     * Builds the outer adapter. Its onBindView picks a branch by the row's type code and sets up a
     * fresh inner adapter each time the row binds. Inner callbacks capture the outer position and
     * look the row up again in answerSheets, so they always act on the current model.
     */
    private void initAdapter() {
        adapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder holder, final int position) {
                //题号
                TextView mTvTitle = holder.getView(R.id.tv_title);
                // Numbers start at one, so position 0 reads "1.".
                mTvTitle.setText(String.valueOf(position + 1) + ".");
                mTvTitle.setVisibility(View.VISIBLE);
                // The grading modes hide the number; every other mode shows it again, which
                // matters when a recycled view arrives hidden.
                if (showType == TYPE_TEACHER_GRADE_ANSWER || showType == TYPE_TEACHER_GRADE_ANSWER_REVIEW) {
                    mTvTitle.setVisibility(View.GONE);
                } else {//非老师批改题目列表显示题目名称
                    mTvTitle.setVisibility(View.VISIBLE);
                }
                //详情
                ImageView mGoToDetailsImageView = holder.getView(R.id.goto_details);
                // The arrow uses a state-list drawable tinted by the selector color.
                mGoToDetailsImageView.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_arrow_right, R.color.btn_normal_selector));
                mGoToDetailsImageView.setOnClickListener(new SafeClickListener(TAG) {
                    @Override
                    public void onSafeClick(View v) {
                        //习题详情
                        if (showType == TYPE_STUDENT_WRITE_ANSWER) {
                        } else if (showType == TYPE_STUDENT_REVIEW_ANSWER && editable) {
                        }
                    }
                });
                // The arrow shows only when a student views answers without editing.
                if (showType == TYPE_STUDENT_REVIEW_ANSWER && !editable) {//查看习题显示详情
                    mGoToDetailsImageView.setVisibility(View.VISIBLE);
                } else {
                    mGoToDetailsImageView.setVisibility(View.GONE);
                }
                // The row's type code is compared ignoring case, so "tk" and "TK" take the same
                // branch.
                final AnswerSheetItemNormal item = answerSheets.get(position);
                if (item.type.equalsIgnoreCase("TK")) {//填空
                    RecyclerView mAnswerSheetRecyclerView = holder.getView(R.id.answer_sheet);
                    // One inner row per blank. Each binding reads answers.get(pt) of the same
                    // question, and the count is taken from the captured item.
                    BaseRecyclerAdapter mBaseRecyclerAdapter = new BaseRecyclerAdapter() {
                        @Override
                        protected void onBindView(BaseViewHolder holder, final int pt) {
                            final AnswerItemNormal answer = answerSheets.get(position).answers.get(pt);
                            //编辑
                            ImageView mEditFormulaImageView = holder.getView(R.id.edit_formula);
                            mEditFormulaImageView.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_answer_edit_formula, R.color.btn_normal_selector));
                            mEditFormulaImageView.setOnClickListener(new SafeClickListener(TAG) {
                                @Override
                                public void onSafeClick(View v) {
                                    // Sends the question position and blank index along;
                                    // HandWritingActivity is expected to return them with "result"
                                    // so onActivityResult can write into that blank.
                                    Intent intent = new Intent(context, HandWritingActivity.class);
                                    intent.putExtra("groupPosition", position);
                                    intent.putExtra("pt", pt);
                                    startActivityForResult(intent, requestCode);
                                }
                            });
                            //答案
                            final TextInputEditText mInputEditText = holder.getView(R.id.input);
                            // Stores the blank index on the field so the watcher can check that
                            // the view still belongs to this blank before it writes.
                            mInputEditText.setTag(pt);
                            // A new watcher is added on every bind, and rows are recycled, so one
                            // field can end up with several watchers; each checks the tag against
                            // its own pt.
                            mInputEditText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    int tag = (Integer) mInputEditText.getTag();
                                    if (tag == pt) {
                                        // A change counts only when it differs ignoring case: with
                                        // "x" stored, typing "X" writes nothing and fires no
                                        // notification. The captured answer is the same list
                                        // element that gets written, so later comparisons see the
                                        // new value.
                                        if (s.toString() != null && !s.toString().equalsIgnoreCase(answer.standardAnswer)) {
                                            answerSheets.get(position).answers.get(pt).standardAnswer = s.toString();
                                            if (answerChangeListener != null) {
                                                answerChangeListener.onAnswerChanged(answerSheets.get(position));
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            //公式
                            ImageView mImageView = (ImageView) holder.getView(com.shanbay.mock.api.R.id.image);
                            View mPlaceHolderView = holder.getView(R.id.place_holder);
                            // A blank shows as an image when either answer field starts with the
                            // formula base URL, meaning it holds a formula image URL and not text.
                            if (!StringUtils.isEmpty(answer.standardAnswer) && answer.standardAnswer.startsWith(Urls.FORMULA_BASE_URL_BASE)//答案
                                    || !StringUtils.isEmpty(answer.homeworkQuestionSingleSubmissionAnswerId) && answer.homeworkQuestionSingleSubmissionAnswerId.startsWith(Urls.FORMULA_BASE_URL_BASE)//老师评阅
                                    ) {
                                // Grading modes show the student's submission: an image if that
                                // field is a formula URL, otherwise its text in the disabled
                                // field.
                                if (showType == TYPE_TEACHER_GRADE_ANSWER || showType == TYPE_TEACHER_GRADE_ANSWER_REVIEW) {//老师评阅
                                    if (!StringUtils.isEmpty(answer.homeworkQuestionSingleSubmissionAnswerId) && answer.homeworkQuestionSingleSubmissionAnswerId.startsWith(Urls.FORMULA_BASE_URL_BASE)) {
                                        mPlaceHolderView.setVisibility(View.VISIBLE);
                                        mImageView.setVisibility(View.VISIBLE);
                                        mInputEditText.setVisibility(View.GONE);
                                        Glide.with(context).load(answer.homeworkQuestionSingleSubmissionAnswerId).into(mImageView);
                                    } else {
                                        mInputEditText.setVisibility(View.VISIBLE);
                                        mPlaceHolderView.setVisibility(View.GONE);
                                        mImageView.setVisibility(View.GONE);
                                        mInputEditText.setText(answer.homeworkQuestionSingleSubmissionAnswerId);
                                    }
                                } else {
                                    // Other modes show standardAnswer, loaded as an image if it is
                                    // a formula URL, otherwise as text with the cursor placed at
                                    // its end.
                                    if (answer.standardAnswer.startsWith(Urls.FORMULA_BASE_URL_BASE)) {
                                        mPlaceHolderView.setVisibility(View.VISIBLE);
                                        mImageView.setVisibility(View.VISIBLE);
                                        mInputEditText.setVisibility(View.GONE);
                                        Glide.with(context).load(answer.standardAnswer).into(mImageView);
                                    } else {
                                        mInputEditText.setVisibility(View.VISIBLE);
                                        mPlaceHolderView.setVisibility(View.GONE);
                                        mImageView.setVisibility(View.GONE);
                                        mInputEditText.setText(answer.standardAnswer);
                                        mInputEditText.setSelection(answer.standardAnswer.length());
                                    }
                                }
                            } else {
                                // Neither field is a formula URL, so the image and placeholder are
                                // hidden and plain text goes in; an empty value clears the field
                                // so no text from a recycled view remains.
                                mPlaceHolderView.setVisibility(View.GONE);
                                mImageView.setVisibility(View.GONE);
                                mInputEditText.setVisibility(View.VISIBLE);
                                if (showType == TYPE_TEACHER_GRADE_ANSWER || showType == TYPE_TEACHER_GRADE_ANSWER_REVIEW) {
                                    if (!StringUtils.isEmpty(answer.homeworkQuestionSingleSubmissionAnswerId)) {
                                        mInputEditText.setText(answer.homeworkQuestionSingleSubmissionAnswerId);
                                    } else {
                                        mInputEditText.setText("");
                                    }
                                } else {
                                    if (!StringUtils.isEmpty(answer.standardAnswer)) {
                                        mInputEditText.setText(answer.standardAnswer);
                                        mInputEditText.setSelection(answer.standardAnswer.length());
                                    } else {
                                        mInputEditText.setText("");
                                    }
                                }
                            }
                            //展示富文本
                            WebView webView = holder.getView(R.id.webview);
                            // Rich text shows only in teacher review mode, and only when
                            // standardAnswer is detected as HTML; it is wrapped by
                            // Utils.convertToHtml and loaded with no base URL.
                            webView.getSettings().setJavaScriptEnabled(true);
                            if (showType == TYPE_TEACHER_REVIEW_ANSWER) {
                                if (!StringUtils.isEmpty(answer.standardAnswer) && Utils.isHtml(answer.standardAnswer)) {
                                    webView.setVisibility(View.VISIBLE);
                                    webView.loadDataWithBaseURL(null, Utils.convertToHtml(context, answer.standardAnswer), "text/html", "utf-8", null);
                                }
                            } else {
                                webView.setVisibility(View.GONE);
                            }
                            // && binds tighter than ||, so this reads: student writing, or student
                            // review with editable true. Only then are the formula button and text
                            // field enabled.
                            if (showType == TYPE_STUDENT_WRITE_ANSWER || showType == TYPE_STUDENT_REVIEW_ANSWER && editable) {//学生学组装可编辑填空答案,查看待批阅填空题展示图片方程式
                                mEditFormulaImageView.setVisibility(View.VISIBLE);//题目填空
                                mInputEditText.setEnabled(true);
                            } else {
                                mEditFormulaImageView.setVisibility(View.GONE);
                                mInputEditText.setEnabled(false);
                            }
                        }

                        @Override
                        protected int getLayoutResId(int position) {
                            return R.layout.listitem_setup_answersheet_tk;
                        }

                        @Override
                        public int getItemCount() {
                            return item.answers.size();//题目每个空,不是iems.size
                        }
                    };
                    mAnswerSheetRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                    mAnswerSheetRecyclerView.setAdapter(mBaseRecyclerAdapter);
                } else if (item.type.equalsIgnoreCase("XZ")) {//选择
                    if (!ListUtils.isEmpty(item.answers)) {
                        // The question's answerRef holds a JSON list of the options, and its size
                        // sets how many option buttons there are; a question with no answers gets
                        // no option list.
                        final List<String> answerValues = gson.fromJson(item.answers.get(0).answerRef, new TypeToken<List<String>>() {
                        }.getType());
                        RecyclerView mAnswerSheetRecyclerView = holder.getView(R.id.answer_sheet);
                        final BaseRecyclerAdapter optionsAdapter = new BaseRecyclerAdapter() {
                            @Override
                            protected void onBindView(BaseViewHolder holder, int pt) {
                                TagView item = holder.getView(R.id.item);
                                // Every bind clears the selection first, so a recycled button
                                // keeps no state from another question.
                                item.setSelected(false);
                                // Button pt is labelled with entry pt of Utils.xz_answers, so that
                                // table must have at least as many entries as answerRef has
                                // options.
                                String value = Utils.xz_answers[pt];
                                item.setText(value);
                                // Grading modes read selections from the submission field, other
                                // modes from standardAnswer; both are JSON string lists, and a
                                // button is selected when any entry equals its label ignoring
                                // case.
                                if (showType == TYPE_TEACHER_GRADE_ANSWER || showType == TYPE_TEACHER_GRADE_ANSWER_REVIEW) {//查看选择题答案
                                    List<String> answerValues = gson.fromJson(answerSheets.get(position).answers.get(0).homeworkQuestionSingleSubmissionAnswerId, new TypeToken<List<String>>() {
                                    }.getType());
                                    if (!ListUtils.isEmpty(answerValues)) {
                                        for (String v : answerValues) {
                                            if (v.equalsIgnoreCase(value)) {
                                                item.setSelected(true);
                                            }
                                        }
                                    }
                                } else {
                                    List<String> answerValues = gson.fromJson(answerSheets.get(position).answers.get(0).standardAnswer, new TypeToken<List<String>>() {
                                    }.getType());
                                    if (!ListUtils.isEmpty(answerValues)) {
                                        for (String v : answerValues) {
                                            if (v.equalsIgnoreCase(value)) {
                                                item.setSelected(true);
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            protected int getLayoutResId(int position) {
                                return R.layout.listitem_setup_answersheet_xz_pd_with_divider;
                            }

                            @Override
                            public int getItemCount() {
                                return answerValues.size();
                            }
                        };
                        optionsAdapter.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int pt) {
                                // Reads the current selections from standardAnswer again on every
                                // click, so it works on the latest stored value and not a copy
                                // made at bind time.
                                List<String> answerValues = gson.fromJson(answerSheets.get(position).answers.get(0).standardAnswer, new TypeToken<List<String>>() {
                                }.getType());

                                if (showType == TYPE_STUDENT_WRITE_ANSWER
                                        || (showType == TYPE_STUDENT_REVIEW_ANSWER && editable)) { //学生学组装可编辑选择答案,查看待批阅
                                    // Toggles the tapped label. If the list holds it, the label is
                                    // removed; otherwise it is added and the list stored again as
                                    // JSON. Clearing the last choice stores "[]", and the next tap
                                    // goes to the else branch.
                                    if (!ListUtils.isEmpty(answerValues)) {
                                        if (answerValues.contains(Utils.xz_answers[pt])) {
                                            answerValues.remove(Utils.xz_answers[pt]);//删除
                                        } else {
                                            answerValues.add(Utils.xz_answers[pt]);//添加
                                        }
                                        //重新赋值
                                        answerSheets.get(position).answers.get(0).standardAnswer = gson.toJson(answerValues);
                                    } else {
                                        // With no stored list, or an empty one, a new list with
                                        // only the tapped label is stored.
                                        List<String> answerValueses = new ArrayList<>();
                                        answerValueses.add(Utils.xz_answers[pt]);
                                        answerSheets.get(position).answers.get(0).standardAnswer = gson.toJson(answerValueses);
                                    }
                                    // Redraws only this question's option buttons, then passes the
                                    // changed question to the host.
                                    optionsAdapter.notifyDataSetChanged();
                                    if (answerChangeListener != null) {
                                        answerChangeListener.onAnswerChanged(answerSheets.get(position));
                                    }
                                }
                            }
                        });
                        mAnswerSheetRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                        mAnswerSheetRecyclerView.setAdapter(optionsAdapter);
                    }
                } else if (item.type.equalsIgnoreCase("PD")) {//判断
                    RecyclerView mAnswerSheetRecyclerView = holder.getView(R.id.answer_sheet);
                    // A fixed pair of buttons: position 0 means true and position 1 means false,
                    // stored as the strings "true" and "false".
                    final BaseRecyclerAdapter mBaseRecyclerAdapter = new BaseRecyclerAdapter() {
                        @Override
                        protected void onBindView(BaseViewHolder holder, int pt) {
                            TagView item = holder.getView(R.id.item);
                            item.setSelected(false);
                            // Grading modes read the submission field, others standardAnswer; a
                            // value equal to "true" or "false", ignoring case, selects the
                            // matching button, and an empty value selects none.
                            if (showType == TYPE_TEACHER_GRADE_ANSWER || showType == TYPE_TEACHER_GRADE_ANSWER_REVIEW) {//查看判断题答案
                                String homeworkQuestionSingleSubmissionAnswerId = answerSheets.get(position).answers.get(0).homeworkQuestionSingleSubmissionAnswerId;
                                switch (pt) {
                                    case 0://对
                                        if (!StringUtils.isEmpty(homeworkQuestionSingleSubmissionAnswerId) && homeworkQuestionSingleSubmissionAnswerId.equalsIgnoreCase("true")) {
                                            item.setSelected(true);
                                        }
                                        item.setText(R.string.text_true);
                                        break;
                                    case 1://错
                                        if (!StringUtils.isEmpty(homeworkQuestionSingleSubmissionAnswerId) && homeworkQuestionSingleSubmissionAnswerId.equalsIgnoreCase("false")) {
                                            item.setSelected(true);
                                        }
                                        item.setText(R.string.text_false);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                String standardAnswer = answerSheets.get(position).answers.get(0).standardAnswer;
                                switch (pt) {
                                    case 0://对
                                        if (!StringUtils.isEmpty(standardAnswer) && standardAnswer.equalsIgnoreCase("true")) {
                                            item.setSelected(true);
                                        }
                                        item.setText(R.string.text_true);
                                        break;
                                    case 1://错
                                        if (!StringUtils.isEmpty(standardAnswer) && standardAnswer.equalsIgnoreCase("false")) {
                                            item.setSelected(true);
                                        }
                                        item.setText(R.string.text_false);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                        @Override
                        protected int getLayoutResId(int position) {
                            return R.layout.listitem_setup_answersheet_xz_pd_with_divider;
                        }

                        @Override
                        public int getItemCount() {
                            return 2;
                        }
                    };
                    // A tap overwrites the stored value with the tapped button's string, so a
                    // choice can be switched but never cleared; it works only in the same editable
                    // modes as the other question types.
                    mBaseRecyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int pt) {
                            if (showType == TYPE_STUDENT_WRITE_ANSWER || (showType == TYPE_STUDENT_REVIEW_ANSWER && editable)) {//学生学组装可编辑选择答案,查看待批阅
                                switch (pt) {
                                    case 0:
                                        answerSheets.get(position).answers.get(0).standardAnswer = "true";
                                        break;
                                    case 1:
                                        answerSheets.get(position).answers.get(0).standardAnswer = "false";
                                        break;
                                    default:
                                        break;
                                }
                                mBaseRecyclerAdapter.notifyDataSetChanged();
                                if (answerChangeListener != null) {
                                    answerChangeListener.onAnswerChanged(answerSheets.get(position));
                                }
                            }
                        }
                    });
                    mAnswerSheetRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    mAnswerSheetRecyclerView.setAdapter(mBaseRecyclerAdapter);
                } else if (item.type.equalsIgnoreCase("JD")) {//解答
                    // answerRef holds a JSON list of the answer kinds this question allows; the
                    // keys checked below are "text", "voice" and "image".
                    final List<String> answerValues;
                    if (!ListUtils.isEmpty(item.answers)) {
                        answerValues = gson.fromJson(item.answers.get(0).answerRef, new TypeToken<List<String>>() {
                        }.getType());
                    } else {
                        answerValues = new ArrayList<>();
                    }

                    LinearLayout mJdTypeLayout = holder.getView(R.id.layout_jd_type_list);
                    TextView typeBtn = holder.getView(R.id.btn_input_answer);

                    // Teacher review shows one read-only checkbox per kind, checked and tinted
                    // when answerRef lists that kind.
                    if (showType == TYPE_TEACHER_REVIEW_ANSWER) {
                        mJdTypeLayout.setVisibility(View.VISIBLE);
                        typeBtn.setVisibility(View.GONE);
                        final ImageView textCheckBox = holder.getView(R.id.checkbox_text);
                        final ImageView voiceCheckBox = holder.getView(R.id.checkbox_voice);
                        final ImageView imageCheckBox = holder.getView(R.id.checkbox_image);
                        if (!ListUtils.isEmpty(answerValues) && answerValues.contains("text")) {
                            textCheckBox.setImageDrawable(DrawableUtils.getDrawableStateListRes(context.getResources(), R.mipmap.ic_check_box_white_24dp, R.color.btn_normal_selector));
                            textCheckBox.setSelected(true);
                        } else {
                            textCheckBox.setImageDrawable(DrawableUtils.getDrawableStateListRes(context.getResources(), R.mipmap.ic_check_box_outline_blank_white_24dp, R.color.text_normal_selector));
                            textCheckBox.setSelected(false);
                        }
                        if (!ListUtils.isEmpty(answerValues) && answerValues.contains("voice")) {
                            voiceCheckBox.setImageDrawable(DrawableUtils.getDrawableStateListRes(context.getResources(), R.mipmap.ic_check_box_white_24dp, R.color.btn_normal_selector));
                            voiceCheckBox.setSelected(true);
                        } else {
                            voiceCheckBox.setImageDrawable(DrawableUtils.getDrawableStateListRes(context.getResources(), R.mipmap.ic_check_box_outline_blank_white_24dp, R.color.text_normal_selector));
                            voiceCheckBox.setSelected(false);
                        }
                        if (!ListUtils.isEmpty(answerValues) && answerValues.contains("image")) {
                            imageCheckBox.setImageDrawable(DrawableUtils.getDrawableStateListRes(context.getResources(), R.mipmap.ic_check_box_white_24dp, R.color.btn_normal_selector));
                            imageCheckBox.setSelected(true);
                        } else {
                            imageCheckBox.setImageDrawable(DrawableUtils.getDrawableStateListRes(context.getResources(), R.mipmap.ic_check_box_outline_blank_white_24dp, R.color.text_normal_selector));
                            imageCheckBox.setSelected(false);
                        }
                    } else if (showType == TYPE_STUDENT_WRITE_ANSWER) {
                        mJdTypeLayout.setVisibility(View.GONE);
                        typeBtn.setVisibility(View.VISIBLE);
                        typeBtn.setText(R.string.homework_answer_jd_add_answer);

                        // The button reads as "edit" once the first answer has any standardAnswer,
                        // and as "add" otherwise.
                        if (!ListUtils.isEmpty(answerSheets.get(position).answers) &&
                                !StringUtils.isEmpty(answerSheets.get(position).answers.get(0).standardAnswer)) {
                            typeBtn.setText(R.string.homework_answer_jd_add_edit_answer);
                        } else {
                            typeBtn.setText(R.string.homework_answer_jd_add_answer);
                        }

                        typeBtn.setOnClickListener(new SafeClickListener(TAG) {
                            @Override
                            public void onSafeClick(View v) {
                                // standardAnswer holds the JSON saved earlier from
                                // JDAnswerUploadModel; it is parsed into a JDAnswerModel, made new
                                // when empty, and given the question's answerRef so the editor
                                // knows which kinds are allowed.
                                JDAnswerModel answer;
                                if (!ListUtils.isEmpty(answerSheets.get(position).answers)) {
                                    answer = gson.fromJson(answerSheets.get(position).answers.get(0).standardAnswer, new TypeToken<JDAnswerModel>() {
                                    }.getType());
                                    if (answer == null) {
                                        answer = new JDAnswerModel();
                                    }
                                    answer.answerRef = item.answers.get(0).answerRef;
                                } else {
                                    answer = new JDAnswerModel();
                                    answer.answerRef = "";
                                }
                                Intent intent = new Intent(context, JDAnswerActivity.class);
                                intent.putExtra("showType", 2);
                                intent.putExtra("answer", answer);
                                intent.putExtra("position", position);
                                // Request code 1, with "position" included, sends the result back
                                // to onActivityResult, which saves it into this question.
                                startActivityForResult(intent, 1);
                            }
                        });
                    } else if (showType == TYPE_STUDENT_REVIEW_ANSWER || showType == TYPE_TEACHER_GRADE_ANSWER) {

                        // The submission field is parsed as JSON into the model the child fragment
                        // shows; a question with no answers gets an empty model with empty
                        // content.
                        JDAnswerModel answer;
                        if (ListUtils.isEmpty(answerSheets.get(position).answers)) {
                            answer = new JDAnswerModel();
                            answer.content = "";
                        } else {
                            answer = gson.fromJson(answerSheets.get(position).answers.get(0).homeworkQuestionSingleSubmissionAnswerId, new TypeToken<JDAnswerModel>() {
                            }.getType());
                        }
                        // Each bind replaces whatever is in this row's answer container with a fresh
                        // JDAnswerFragment under the same tag. The rows share the layout's container
                        // id, so each row's container first gets an id of its own.
                        View container = holder.getView(R.id.jd_answer_container);
                        // Only a container that still has its layout id is renumbered, so a
                        // recycled holder keeps the id it got the first time.
                        if (container.getId() == R.id.jd_answer_container) {
                            container.setId(View.generateViewId());
                        }
                        FragmentTransaction transaction = childFragmentManager.beginTransaction();
                        // The boolean argument is true only in teacher grading mode, which tells
                        // the child fragment whether grading applies.
                        Fragment jdAnswerFragment = JDAnswerFragment.newInstance(1,
                                answer, showType == TYPE_TEACHER_GRADE_ANSWER, answerSheets.get(position).homeworkQuestionSingleSubmissionId);
                        transaction.replace(container.getId(), jdAnswerFragment, "jdAnswerFragment");
                        transaction.commit();

                    } else if (showType == TYPE_TEACHER_GRADE_ANSWER_REVIEW) {
                        // Graded answers shown to the teacher use a different newInstance
                        // overload, with the flag before the model, and read the submission field
                        // without checking that answers is non-empty.
                        JDAnswerModel answer = gson.fromJson(answerSheets.get(position).answers.get(0).homeworkQuestionSingleSubmissionAnswerId, new TypeToken<JDAnswerModel>() {
                        }.getType());

                        View container = holder.getView(R.id.jd_answer_container);
                        if (container.getId() == R.id.jd_answer_container) {
                            container.setId(View.generateViewId());
                        }
                        FragmentTransaction transaction = childFragmentManager.beginTransaction();
                        Fragment jdAnswerFragment = JDAnswerFragment.newInstance(1,
                                true,
                                answer,
                                answerSheets.get(position).homeworkQuestionSingleSubmissionId);
                        transaction.replace(container.getId(), jdAnswerFragment, "jdAnswerFragment");
                        transaction.commit();
                    }

                }
            }

            @Override
            protected int getLayoutResId(int position) {
                // Called for each position, so the layout depends on the mode and question type
                // together.
                AnswerSheetItemNormal item = answerSheets.get(position);
                if (item.type.equalsIgnoreCase("JD")) {
                    // These modes need the layout that holds jd_answer_container. onBindView
                    // commits a child fragment into that row's container for the same modes.
                    if (showType == TYPE_STUDENT_REVIEW_ANSWER || showType == TYPE_TEACHER_GRADE_ANSWER
                            || showType == TYPE_TEACHER_GRADE_ANSWER_REVIEW) {
                        return R.layout.listitem_answersheet_jd_answer_layout;
                    } else {
                        return R.layout.listitem_answersheet_jd_layout;
                    }
                }
                return R.layout.fragment_answer_sheet;
            }

            @Override
            public int getItemCount() {
                return answerSheets.size();
            }
        };
        // The divider is added once here, outside binding, so it does not stack up as rows rebind.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        //老师批改的时候没有装饰
        if (showType != TYPE_TEACHER_GRADE_ANSWER && showType != TYPE_TEACHER_GRADE_ANSWER_REVIEW) {
            //间隔线
            recyclerView.addItemDecoration(new DividerItemDecoration(context, getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_answersheet_divider), 1, 0, R.color.color_light_gray));
        }
        //隐藏键盘
        KeyboardUtils.hideSoftInput(context);

    }

    @Override
    protected void initView(View view) {
        // Runs before onViewCreated calls initAdapter, which needs both the child fragment manager
        // and the list found here.
        childFragmentManager = getChildFragmentManager();
        recyclerView = (RecyclerView) view.findViewById(R.id.answer_sheet);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Building the adapter here means the view and answerSheets are ready, since it reads
        // both.
        initAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored, so a cancelled editor leaves the answers
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {//保存解答题答案
                // -1 marks a missing position, and then nothing is saved.
                int position = data.getIntExtra("position", -1);
                JDAnswerModel answer = (JDAnswerModel) data.getSerializableExtra("answer");

                // Only content, images and voices are copied into the upload model, so answerRef,
                // set on the way out, is not stored in standardAnswer.
                JDAnswerUploadModel uploadAnswer = new JDAnswerUploadModel();
                uploadAnswer.content = answer.content;
                uploadAnswer.images = answer.images;
                uploadAnswer.voices = answer.voices;

                if (position != -1) {

                    // The first answer item is reused when there is one; otherwise a new list with
                    // a single item is created, the item the JD row and editor read.
                    if (!ListUtils.isEmpty(answerSheets.get(position).answers)) {
                        answerSheets.get(position).answers.get(0).standardAnswer = gson.toJson(uploadAnswer);
                    } else {
                        answerSheets.get(position).answers = new ArrayList<>();
                        AnswerItemNormal answerItem = new AnswerItemNormal();
                        answerItem.standardAnswer = gson.toJson(uploadAnswer);
                        answerSheets.get(position).answers.add(answerItem);
                    }

                    // Redraws the whole list so the JD button label switches from "add" to "edit".
                    adapter.notifyDataSetChanged();
                    if (answerChangeListener != null) {
                        answerChangeListener.onAnswerChanged(answerSheets.get(position));
                    }
                }
            } else if (requestCode == 5001) {//方程式手写板
                // Both indices default to 0 when missing; the handwriting result, usually a
                // formula image URL, replaces the blank's standardAnswer, and the rebind then
                // shows it as an image.
                int counts = data.getIntExtra("groupPosition", 0);
                int pt = data.getIntExtra("pt", 0);
                String result = data.getStringExtra("result");
                answerSheets.get(counts).answers.get(pt).standardAnswer = result;
                adapter.notifyDataSetChanged();
                if (answerChangeListener != null) {
                    answerChangeListener.onAnswerChanged(answerSheets.get(counts));
                }
            }
        }
    }

    @Override
    protected void onViewClickListener(View v) {

    }

    @Override
    protected void userReLoginSuccess(int type) {

    }

    @Override
    protected void userReLoginCancel(int type) {

    }

}
