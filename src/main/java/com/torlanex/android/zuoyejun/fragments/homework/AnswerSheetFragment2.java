/*
 * Shows a submission's questions as an answer sheet, one row per entry in the answers list. Each
 * row builds its own nested RecyclerView or button according to the question type ("TK", "XZ",
 * "PD" or "JD"). Every edit lands in the same answers list held by the fragment, whether it comes
 * from a nested adapter, a text watcher or a returned activity result, and the parent reads that
 * list back through getAnswers. correctMode is switched by setCorrectMode and decides whether rows
 * with result 0 or 50 can be edited and whether the details arrow is shown. onActivityResult
 * writes handwriting results (requestCode) and JD results (request code 1) into the list and then
 * rebinds.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.handwriting.HandWritingActivity;
import com.torlanex.android.zuoyejun.activities.homework.JDAnswerActivity;
import com.torlanex.android.zuoyejun.activities.homework.StudentViewAnswerDetailsActivity;
import com.torlanex.android.zuoyejun.activities.homework.model.JDAnswerModel;
import com.torlanex.android.zuoyejun.activities.homework.model.JDAnswerUploadModel;
import com.torlanex.android.zuoyejun.activities.homework.model.MyHomeworkAnswersItem;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter.BaseViewHolder;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.listeners.SafeClickListener;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.response.MyHomeworkAnswersResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.KeyboardUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.DividerItemDecoration;
import com.lm.android.widgets.TagView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学生端查看作业结果，答题卡Fragment
 */
public class AnswerSheetFragment2 extends BaseFragment {
    /**
     * Request code for the handwriting screen; the JD screen uses the literal 1, and
     * onActivityResult tells them apart by comparing with both. Its parameter of the same name
     * hides this field, which is why it reads this.requestCode.
     */
    private final int requestCode = 5001;
    private BaseRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Mutable list shared by every row and every nested adapter, which index into it by row
     * position; rows are bound in its order, so that order must not change while the sheet is
     * shown.
     */
    private ArrayList<MyHomeworkAnswersResponse> answers;
    /**
     * Only passed on to the details screen when the arrow is tapped.
     */
    private String submissionId;
    /**
     * Stays false until the parent calls setCorrectMode(true).
     */
    private boolean correctMode = false;


    /**
     * The cast to Serializable and the later cast back to ArrayList in initData mean callers must
     * pass an ArrayList; any other List type fails with a ClassCastException. The id is stored
     * with putSerializable and read back with getString, which works because the value is a
     * String.
     */
    public static AnswerSheetFragment2 newInstance(List<MyHomeworkAnswersResponse> answers, String submissionId) {
        AnswerSheetFragment2 fragment = new AnswerSheetFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable("answers", (Serializable) answers);
        bundle.putSerializable("homeworkQuestionSingleSubmissionId", submissionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_answer_sheet;
    }

    /**
     * Returns the field itself, so the caller sees every edit made in the sheet, including typed
     * blanks, toggled choices and returned results.
     */
    public ArrayList<MyHomeworkAnswersResponse> getAnswers() {
        return answers;
    }

    /**
     * adapter is created in initData, so this must not be called before that. notifyDataSetChanged
     * rebinds every row, which recomputes show and canEdit and the arrow visibility from the new
     * mode.
     */
    public void setCorrectMode(boolean correctMode) {
        this.correctMode = correctMode;
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Fails unless newInstance received an ArrayList.
        answers = (ArrayList<MyHomeworkAnswersResponse>) getArguments().getSerializable("answers");
        submissionId = getArguments().getString("homeworkQuestionSingleSubmissionId");

        adapter = new BaseRecyclerAdapter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void onBindView(BaseViewHolder holder, final int position) {
                // The row's question; nested code re-reads answers.get(position) instead of this
                // local so that it sees the list as it stands when it runs.
                final MyHomeworkAnswersResponse item = answers.get(position);
                TextView tv_title = holder.getView(R.id.tv_title);
                // Numbering is 1-based: position 0 shows "1.".
                tv_title.setText((position + 1) + ".");
                tv_title.setVisibility(View.VISIBLE);
                ImageView status = holder.getView(R.id.status);
                // Only results 0, 50 and 100 set an image; any other value leaves whatever image
                // the recycled view already had.
                if (item.result == 0) {
                    status.setImageResource(R.drawable.icon_error_pressed);
                } else if (item.result == 50) {
                    status.setImageResource(R.drawable.icon_ban_correct_pressed);
                } else if (item.result == 100) {
                    status.setImageResource(R.drawable.icon_correct_pressed);
                }
                // The result icon is visible only for status CORRECTING or COMPLETED, compared
                // case-insensitively; a null status throws here.
                if (item.status.equalsIgnoreCase("CORRECTING") || item.status.equalsIgnoreCase
                        ("COMPLETED")) {
                    status.setVisibility(View.VISIBLE);
                } else {
                    status.setVisibility(View.GONE);
                }

                // Editable only in correct mode and only for result 0 or 50. For example,
                // correctMode true with result 100 gives false, so that row stays read-only while
                // the others open up.
                final boolean show = (correctMode && (item.result == 0 || item.result == 50));
                ImageView correct_status = holder.getView(R.id.correct_status);
                if (show) {
                    correct_status.setVisibility(View.VISIBLE);
                } else {
                    correct_status.setVisibility(View.GONE);
                }

                ImageView goto_details = holder.getView(R.id.goto_details);
                goto_details.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap
                        .ic_arrow_right, R.color.btn_normal_selector));
                // correctMode is read when the tap happens, not when the row was bound; in correct
                // mode the arrow is also hidden below.
                goto_details.setOnClickListener(new SafeClickListener(TAG) {
                    @Override
                    public void onSafeClick(View v) {
                        if (!correctMode) {
                            StudentViewAnswerDetailsActivity.start(context, submissionId);
                        }
                    }
                });
                if (correctMode) {
                    goto_details.setVisibility(View.GONE);
                } else {
                    goto_details.setVisibility(View.VISIBLE);
                }

                if (item.type.equalsIgnoreCase("TK")) { // 填空题
                    RecyclerView answerSheet = holder.getView(R.id.answer_sheet);
                    // Captured at bind time; a mode change takes effect only after the rebind that
                    // setCorrectMode triggers.
                    final boolean canEdit = show;
                    // A new inner adapter is made on every bind of the row, one item per blank in
                    // item.answers.
                    BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {
                        @Override
                        protected void onBindView(BaseViewHolder holder, final int subPosition) {
                            // Shadows the outer item: this is the blank, not the question.
                            final MyHomeworkAnswersItem item = answers.get(position).answers.get(subPosition);
                            ImageView edit_formula = holder.getView(R.id.edit_formula);
                            edit_formula.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R
                                    .mipmap.ic_answer_edit_formula, R.color.btn_normal_selector));
                            edit_formula.setOnClickListener(new SafeClickListener(TAG) {
                                @Override
                                public void onSafeClick(View v) {
                                    // groupPosition and pt name the row and the blank;
                                    // onActivityResult reads them back from the result intent to
                                    // know which answer to overwrite, so the handwriting screen
                                    // must echo them.
                                    Intent intent = new Intent(context, HandWritingActivity.class);
                                    intent.putExtra("groupPosition", position);
                                    intent.putExtra("pt", subPosition);
                                    startActivityForResult(intent, requestCode);
                                }
                            });
                            final TextInputEditText inputText = holder.getView(R.id.input);
                            // Records which blank this view currently shows; the watcher below
                            // compares against it.
                            inputText.setTag(subPosition);
                            inputText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // The tag check keeps a recycled view from writing into the
                                    // wrong blank. The update happens whenever the text differs
                                    // from item.answer, including when item.answer is null.
                                    if ((Integer) inputText.getTag() == subPosition && s.toString() != null
                                            && !s.toString().equalsIgnoreCase(item.answer)) {
                                        answers.get(position).answers.get(subPosition).answer = s.toString();
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                            ImageView formula_img = holder.getView(com.shanbay.mock.api.R.id.image);
                            // An answer that starts with FORMULA_BASE_URL_BASE is treated as an
                            // image URL: it is loaded with Glide into formula_img and the text
                            // field is hidden. Any other answer is shown as text.
                            if (!StringUtils.isEmpty(item.answer) && item.answer.startsWith(Urls.FORMULA_BASE_URL_BASE)) {
                                formula_img.setVisibility(View.VISIBLE);
                                inputText.setVisibility(View.GONE);
                                Glide.with(context).load(item.answer).into(formula_img);

                            } else {
                                formula_img.setVisibility(View.GONE);
                                inputText.setVisibility(View.VISIBLE);
                                if (!StringUtils.isEmpty(item.answer)) {
                                    // setText fires the watcher added above, but the text then
                                    // equals item.answer, so nothing is written back.
                                    inputText.setText(item.answer);
                                    // Puts the cursor after the last character.
                                    inputText.setSelection(item.answer.length());
                                } else {
                                    // This also fires the watcher: the single space differs from
                                    // the empty or null item.answer, so it is stored as that
                                    // blank's answer.
                                    inputText.setText(" ");
                                }
                            }

                            // Both the handwriting button and the text field follow canEdit, so
                            // outside correct mode a blank can be neither typed nor redrawn.
                            if (canEdit) {
                                edit_formula.setVisibility(View.VISIBLE);
                                inputText.setEnabled(true);
                            } else {
                                edit_formula.setVisibility(View.GONE);
                                inputText.setEnabled(false);
                            }
                        }

                        @Override
                        protected int getLayoutResId(int subPosition) {
                            return R.layout.listitem_setup_answersheet_tk;
                        }

                        @Override
                        public int getItemCount() {
                            // Counts the question's blanks; a null answers list throws here.
                            return item.answers.size();
                        }
                    };
                    answerSheet.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                    answerSheet.setAdapter(adapter);
                } else if (item.type.equalsIgnoreCase("XZ")) { // 选择题
                    // answerRef is a JSON array of option labels. With no answer items, four
                    // default options are used, so the row still shows A to D.
                    String answerRef;
                    if (ListUtils.isEmpty(item.answers)) {
                        String[] answers = {"A", "B", "C", "D"};
                        answerRef = gson.toJson(answers);
                    } else {
                        answerRef = item.answers.get(0).answerRef;
                    }

                    // Only the size of this decoded list is used, to set the option count; labels
                    // come from Utils.xz_answers by index, so the count must not exceed that
                    // array's length.
                    final List<String> xzDatas = (List<String>) gson.fromJson(answerRef, new TypeToken<List<String>>() {
                    }.getType());
                    RecyclerView answerSheet = holder.getView(R.id.answer_sheet);
                    final BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {
                        @SuppressWarnings("unchecked")
                        @Override
                        protected void onBindView(BaseViewHolder holder, final int subPosition) {
                            TagView item = holder.getView(R.id.item);
                            // Views are recycled, so the selection is cleared before being
                            // recomputed.
                            item.setSelected(false);
                            String answer = Utils.xz_answers[subPosition];
                            item.setText(answer);

                            if (!ListUtils.isEmpty(answers.get(position).answers)) {
                                // The stored answer is a JSON list of letters; each one is matched
                                // case-insensitively against this option's label to mark it
                                // selected.
                                List<String> xz_answers = (List<String>) gson.fromJson(answers.get(position)
                                        .answers.get(0).answer, new TypeToken<List<String>>() {
                                }.getType());
                                if (!ListUtils.isEmpty(xz_answers)) {
                                    for (String xz_answer : xz_answers) {
                                        if (xz_answer.equalsIgnoreCase(answer)) {
                                            item.setSelected(true);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        protected int getLayoutResId(int subPosition) {
                            return R.layout.listitem_setup_answersheet_xz_pd_with_divider;
                        }

                        @Override
                        public int getItemCount() {
                            return xzDatas.size();
                        }
                    };
                    final boolean canEdit = show;

                    // Tapping an option toggles its letter in the stored JSON list of the first
                    // answer item.
                    adapter.setOnItemClickListener(new OnItemClickListener() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onItemClick(int index) {
                            // A choice question with no answer items has nowhere to store a
                            // choice, so the tap is ignored.
                            if (ListUtils.isEmpty(answers.get(position).answers)) {
                                return;
                            }
                            List<String> xz_answers = (List<String>) gson.fromJson(answers.get(position)
                                    .answers.get(0).answer, new TypeToken<List<String>>() {
                            }.getType());

                            // Example: stored ["A"]; tapping the option for "C" gives ["A","C"],
                            // and tapping "A" next gives ["C"]. When the decoded list is empty or
                            // null, a fresh list holding only the tapped letter is stored.
                            if (canEdit) {
                                if (!ListUtils.isEmpty(xz_answers)) {
                                    if (xz_answers.contains(Utils.xz_answers[index])) {
                                        xz_answers.remove(Utils.xz_answers[index]);
                                    } else {
                                        xz_answers.add(Utils.xz_answers[index]);
                                    }
                                    answers.get(position).answers.get(0).answer = gson.toJson(xz_answers);
                                } else {
                                    List<String> l = new ArrayList<>();
                                    l.add(Utils.xz_answers[index]);
                                    answers.get(position).answers.get(0).answer = gson.toJson(l);
                                }

                                // Refreshes only this question's options, so the new selection
                                // shows.
                                adapter.notifyDataSetChanged();
                            }
                        }

                    });

                    answerSheet.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    answerSheet.setAdapter(adapter);
                } else if (item.type.equalsIgnoreCase("PD")) {//判断题
                    // Reads answers.get(0) without a size check, so a PD question needs at least
                    // one answer item.
                    RecyclerView answerSheet = holder.getView(R.id.answer_sheet);
                    final BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {
                        @Override
                        protected void onBindView(BaseViewHolder holder, final int subPosition) {
                            TagView item = holder.getView(R.id.item);
                            item.setSelected(false);
                            // Stored as the strings "true" or "false"; anything else leaves both
                            // options unselected.
                            String answer = answers.get(position).answers.get(0).answer;
                            switch (subPosition) {
                                case 0:
                                    if (!StringUtils.isEmpty(answer) && answer.equalsIgnoreCase("true")) {
                                        item.setSelected(true);
                                    }
                                    item.setText(R.string.text_true);
                                    break;
                                case 1:
                                    if (!StringUtils.isEmpty(answer) && answer.equalsIgnoreCase("false")) {
                                        item.setSelected(true);
                                    }
                                    item.setText(R.string.text_false);
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        protected int getLayoutResId(int subPosition) {
                            return R.layout.listitem_setup_answersheet_xz_pd_with_divider;
                        }

                        @Override
                        public int getItemCount() {
                            // Always two options: index 0 for true, index 1 for false.
                            return 2;
                        }
                    };
                    final boolean canEdit = show;

                    adapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int index) {
                            if (canEdit) {
                                switch (index) {
                                    case 0:
                                        // Unlike XZ, a tap replaces the answer instead of toggling
                                        // it, so exactly one value is kept.
                                        answers.get(position).answers.get(0).answer = "true";
                                        break;
                                    case 1:
                                        answers.get(position).answers.get(0).answer = "false";
                                        break;
                                    default:
                                        break;
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });

                    answerSheet.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    answerSheet.setAdapter(adapter);
                } else if (item.type.equalsIgnoreCase("JD")) {//解答题

                    // JD rows use their own layout, with a single button in place of an option
                    // list.
                    LinearLayout jd_type_list = holder.getView(R.id.layout_jd_type_list);
                    TextView btn_input_answer = holder.getView(R.id.btn_input_answer);
                    jd_type_list.setVisibility(View.GONE);
                    btn_input_answer.setVisibility(View.VISIBLE);
                    btn_input_answer.setText(R.string.homework_answer_jd_view_answer);
                    final boolean canEdit = show;
                    btn_input_answer.setOnClickListener(new SafeClickListener(TAG) {
                        @Override
                        public void onSafeClick(View v) {
                            // When editable, the JD screen opens with showType 2 for a result
                            // under request code 1; otherwise it opens with showType 1 through
                            // startActivity, so nothing comes back.
                            if (canEdit) {
                                JDAnswerModel curAnswerModel;
                                if (ListUtils.isEmpty(answers.get(position).answers)) {
                                    curAnswerModel = new JDAnswerModel();
                                } else {
                                    // The first answer item's answer holds a JDAnswerModel
                                    // serialized as JSON.
                                    curAnswerModel = gson.fromJson(answers.get(position)
                                            .answers.get(0).answer, new TypeToken<JDAnswerModel>() {
                                    }.getType());
                                }
                                // answerRef is copied only when an answer item exists.
                                if (!ListUtils.isEmpty(item.answers)) {
                                    // item here is the row's question, captured from the outer
                                    // bind.
                                    curAnswerModel.answerRef = item.answers.get(0).answerRef;
                                }
                                Intent intent = new Intent(context, JDAnswerActivity.class);
                                intent.putExtra("showType", 2);
                                intent.putExtra("answer", curAnswerModel);
                                // Sent so the result can name the row; onActivityResult reads it
                                // back.
                                intent.putExtra("position", position);
                                startActivityForResult(intent, 1);

                            } else {
                                JDAnswerModel curAnswerModel;
                                if (ListUtils.isEmpty(answers.get(position).answers)) {
                                    curAnswerModel = new JDAnswerModel();
                                } else {
                                    curAnswerModel = gson.fromJson(answers.get(position)
                                            .answers.get(0).answer, new TypeToken<JDAnswerModel>() {
                                    }.getType());
                                }
                                Intent intent = new Intent(context, JDAnswerActivity.class);
                                intent.putExtra("showType", 1);
                                intent.putExtra("answer", curAnswerModel);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }

            @Override
            protected int getLayoutResId(int position) {
                // JD rows get their own layout; every other type uses fragment_answer_sheet, in
                // which the TK, XZ and PD branches look up answer_sheet, status and the other
                // views.
                if (answers.get(position).type.equalsIgnoreCase("JD")) {
                    return R.layout.listitem_answersheet_jd_layout;
                }
                return R.layout.fragment_answer_sheet;
            }

            @Override
            public int getItemCount() {
                return answers.size();
            }
        };
    }

    @Override
    protected void initView(View view) {
        // The outer list uses the same view id that the rows use for their nested lists.
        recyclerView = (RecyclerView) view.findViewById(R.id.answer_sheet);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, getResources()
                .getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_answersheet_divider),
                1, 0, R.color.color_light_gray));

        // Hides the soft keyboard once the sheet's view is set up.
        KeyboardUtils.hideSoftInput(context);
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

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled screen leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // -1 marks a missing position and is checked before writing.
                int position = data.getIntExtra("position", -1);
                JDAnswerModel model = (JDAnswerModel) data.getSerializableExtra("answer");
                // Only content, images and voices are copied, so the answerRef set before
                // launching is not stored back into the answer.
                JDAnswerUploadModel uploadModel = new JDAnswerUploadModel();
                uploadModel.content = model.content;
                uploadModel.images = model.images;
                uploadModel.voices = model.voices;

                if (position != -1) {
                    // Overwrites the first answer item, so that item must exist for this row.
                    answers.get(position).answers.get(0).answer = gson.toJson(uploadModel);
                    adapter.notifyDataSetChanged();
                }
            } else if (requestCode == this.requestCode) {
                // Missing extras default to row 0 and blank 0.
                int groupPosition = data.getIntExtra("groupPosition", 0);
                int pt = data.getIntExtra("pt", 0);
                String result = data.getStringExtra("result");
                // The returned string is stored as-is; if it starts with FORMULA_BASE_URL_BASE,
                // the rebind shows it as an image instead of text.
                answers.get(groupPosition).answers.get(pt).answer = result;
                adapter.notifyDataSetChanged();
            }
        }
    }
}
