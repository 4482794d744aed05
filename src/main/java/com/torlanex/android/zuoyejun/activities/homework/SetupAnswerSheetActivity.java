/*
 * Edits one homework answer-sheet entry and hands it back to the calling activity as a result.
 * start() puts the entry and its list position into the intent. initData unpacks the entry's
 * answers into working state for each type: selectedChoices and choiceCount for XZ, blankAnswers
 * and blankCount for TK, judgeAnswer for PD, and jdTypes for JD. initView builds the three lists
 * and the JD popup from that state and selects the stored type through switchType, so it relies on
 * initData having run first. Click handlers and adapters then edit the working state and set
 * modified, and saveAnswer writes only the current type's state back into answerSheet.answers
 * before returning it with setResult.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.handwriting.HandWritingActivity;
import com.torlanex.android.zuoyejun.activities.homework.knowledgepoint.AddKnowledgePointDoneListener;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerItem;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItem;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.fragments.homework.KnowledgePointsFragment;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.listeners.SafeClickListener;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.DividerItemDecoration;
import com.lm.android.widgets.TagView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the editing screen and as an AddKnowledgePointDoneListener; answerSheet.type decides
 * which adapter rows and buttons are live.
 */
public class SetupAnswerSheetActivity extends BaseActivity implements AddKnowledgePointDoneListener {

    private RecyclerView xzPdRecycler;
    private BaseRecyclerAdapter choiceAdapter;
    private BaseRecyclerAdapter blankAdapter;
    private RecyclerView hardsRecycler;
    private BaseRecyclerAdapter hardAdapter;

    private TagView xzTag;
    private TagView tkTag;
    private TagView jdTag;
    private TagView pdTag;
    private RecyclerView tkRecycler;
    private ImageView addChoiceButton;
    private ImageView delChoiceButton;
    private ImageView knowledgeAddButton;
    private TextView saveButton;
    private TextView nextButton;
    private LinearLayout answerLayout;

    /**
     * Request code for AddKnowledgePointsActivity; onActivityResult matches it to read the "kps"
     * list extra.
     */
    private final int REQUEST_KNOWLEDGE = 301;
    /**
     * Request code for HandWritingActivity, launched from a blank row with that row's position;
     * the result carries "pt" and "result".
     */
    private final int REQUEST_FORMULA = 5001;

    /**
     * These int codes are used only as switchType arguments, while answerSheet.type holds the
     * matching string form ("XZ", "TK", "JD", "PD").
     */
    private final int TYPE_XZ = 1;
    private final int TYPE_TK = 2;
    private final int TYPE_JD = 3;
    private final int TYPE_PD = 4;

    /**
     * Sizes blankAnswers and caps blankCount; while blankCount is below it, the blank list shows
     * one extra add row.
     */
    private final int MAX_BLANK_COUNT = 10;

    private PopupWindow jdTypePopup;
    /**
     * Tracks whether jdTypePopup is open; the layout_answer click toggles it and onDismiss resets
     * it, including after a touch outside the popup.
     */
    private boolean popupShowing = false;
    //XZ
    private int choiceCount = 4;
    /**
     * Holds option strings taken from Utils.xz_answers, in click order; onBindView compares them
     * ignoring case to mark rows selected.
     */
    private List<String> selectedChoices;
    //TK
    private int blankCount;
    //PD
    private String judgeAnswer;
    //JD
    private List<String> jdTypes;
    //是否有修改
    private boolean modified = false;

    /**
     * Stays -1 when the caller passed no position; initView shows the next button only in that
     * case, and saveAnswer returns the value unchanged.
     */
    private int answerSheetPosition = -1;

    /**
     * The entry being edited; its type field picks the adapter content, and saveAnswer rewrites
     * its answers list in place before returning it.
     */
    private AnswerSheetItem answerSheet;
    /**
     * Fixed array of MAX_BLANK_COUNT slots, of which indices below blankCount are live. Each slot
     * holds typed text or, when it starts with Urls.FORMULA_BASE_URL_BASE, an image URL that is
     * shown through Glide.
     */
    private String[] blankAnswers;

    /**
     * Uses the same extra keys that saveAnswer puts into its result, so the caller can read the
     * reply with these keys; a null item makes initData create a fresh XZ entry.
     */
    public static void start(Activity activity, int requestCode, AnswerSheetItem item, int position) {
        Intent starter = new Intent(activity, SetupAnswerSheetActivity.class);
        starter.putExtra("answer_details", item);
        starter.putExtra("answer_sheet_position", position);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_setup_answersheet;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    /**
     * Turns the serialized answers of the incoming entry into the working fields that the adapters
     * read, with defaults for every field the stored type does not fill.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            Intent starter = getIntent();
            answerSheet = (AnswerSheetItem) starter.getSerializableExtra("answer_details");
            answerSheetPosition = starter.getIntExtra("answer_sheet_position", -1);
        }

        // Starts every blank slot as "" so later equalsIgnoreCase and startsWith calls on unused
        // slots never meet null, and a new TK entry shows one blank.
        blankCount = 1;
        blankAnswers = new String[MAX_BLANK_COUNT];
        for (int i = 0; i < MAX_BLANK_COUNT; i++){
            blankAnswers[i] = "";
        }
        if (answerSheet == null) {
            answerSheet = new AnswerSheetItem();
            answerSheet.type = "XZ";
            choiceCount = 4;
            selectedChoices = new ArrayList<>();
            judgeAnswer = "";
            jdTypes = new ArrayList<>();
        } else {
            // For XZ, answerRef is a JSON list of the offered options and standardAnswer is a JSON
            // list of the chosen ones. Only the size of answerRef is kept, because options are
            // always rebuilt from the front of Utils.xz_answers; a three-element answerRef gives
            // choiceCount 3.
            if (answerSheet.type.equalsIgnoreCase("XZ")) {
                List<String> answers = gson.fromJson(answerSheet.answers.get(0).answerRef, new TypeToken<List<String>>() {
                }.getType());
                List<String> stds = gson.fromJson(answerSheet.answers.get(0).standardAnswer, new TypeToken<List<String>>() {
                }.getType());
                if (ListUtils.isEmpty(answers)) {
                    choiceCount = 4;
                    selectedChoices = new ArrayList<>();
                } else {
                    choiceCount = answers.size();
                    if (ListUtils.isEmpty(stds)) {
                        selectedChoices = new ArrayList<>();
                    } else {
                        selectedChoices = stds;
                    }
                }
            } else if (answerSheet.type.equalsIgnoreCase("TK")) {
                if (!ListUtils.isEmpty(answerSheet.answers)) {
                    blankCount = answerSheet.answers.size();
                    for (int i = 0; i < answerSheet.answers.size(); i++){
                        blankAnswers[i] = answerSheet.answers.get(i).standardAnswer;
                    }
                }
            } else if (answerSheet.type.equalsIgnoreCase("PD")) {
                if (!StringUtils.isEmpty(answerSheet.answers.get(0).standardAnswer)) {
                    judgeAnswer = answerSheet.answers.get(0).standardAnswer;
                } else {
                    judgeAnswer = "";
                }
            } else if (answerSheet.type.equalsIgnoreCase("JD")) {
                List<String> answers = gson.fromJson(answerSheet.answers.get(0).answerRef, new TypeToken<List<String>>() {
                }.getType());
                if (!ListUtils.isEmpty(answers)) {
                    jdTypes = answers;
                } else {
                    jdTypes = new ArrayList<>();
                }
            }
            // Passes a new list to the fragment, so the list shown is a separate object from
            // answerSheet.knowledgePoints.
            List<KnowledgePointItem> knowledgePoints = new ArrayList<>();
            knowledgePoints.addAll(answerSheet.knowledgePoints);
            showKnowledgePoints(knowledgePoints);
            // Fills in defaults for the state that the type branch above did not set, so switching
            // to another type later finds usable values.
            if (choiceCount == 0) {
                choiceCount = 4;
            }
            if (selectedChoices == null) {
                selectedChoices = new ArrayList<>();
            }
            if (StringUtils.isEmpty(judgeAnswer)) {
                judgeAnswer = "";
            }
            if (jdTypes == null) {
                jdTypes = new ArrayList<>();
            }
        }
    }

    /**
     * Binds views and listeners, then builds the lists and popup, which read the state prepared by
     * initData.
     */
    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(getString(R.string.homework_setup_answersheet_title));
        xzTag = (TagView) findViewById(R.id.btn_xz);
        xzTag.setOnClickListener(clickListener);
        tkTag = (TagView) findViewById(R.id.btn_tk);
        tkTag.setOnClickListener(clickListener);
        jdTag = (TagView) findViewById(R.id.btn_jd);
        jdTag.setOnClickListener(clickListener);
        pdTag = (TagView) findViewById(R.id.btn_pd);
        pdTag.setOnClickListener(clickListener);
        answerLayout = (LinearLayout) findViewById(R.id.layout_answer);
        answerLayout.setOnClickListener(clickListener);
        ((ImageView) findViewById(R.id.layout_answer_image)).setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_answer_sheet_down, R.color.text_normal_selector));

        addChoiceButton = (ImageView) findViewById(R.id.iv_answer_sheet_add_choice);
        addChoiceButton.setImageDrawable(
                DrawableUtils.getDrawableStateListRes(
                        getResources(),
                        R.mipmap.ic_add_answer_sheet,
                        R.color.btn_normal_selector
                )
        );
        addChoiceButton.setOnClickListener(clickListener);
        delChoiceButton = (ImageView) findViewById(R.id.iv_answer_sheet_del_choice);
        delChoiceButton.setImageDrawable(
                DrawableUtils.getDrawableStateListRes(
                        getResources(),
                        R.mipmap.ic_del_answer_sheet,
                        R.color.btn_homework_del_answersheet_selector
                )
        );
        delChoiceButton.setOnClickListener(clickListener);

        knowledgeAddButton = (ImageView) findViewById(R.id.iv_knowledge_add);
        knowledgeAddButton.setOnClickListener(clickListener);
        knowledgeAddButton.setImageDrawable(
                DrawableUtils.getDrawableStateListRes(
                        getResources(),
                        R.mipmap.ic_add_answer_sheet,
                        R.color.btn_normal_selector
                )
        );
        saveButton = (TextView) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(clickListener);

        nextButton = (TextView) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(clickListener);

        // The next button, which saves with add_next true, is offered only when no position was
        // passed in.
        if (answerSheetPosition == -1) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
        }

        xzPdRecycler = (RecyclerView) findViewById(R.id.recyclerview_answer_xz_pd);
        tkRecycler = (RecyclerView) findViewById(R.id.recyclerview_answer_tk);
        hardsRecycler = (RecyclerView) findViewById(R.id.recyclerview_hards);
        // These need the recycler fields assigned just above; initJdTypePopup also reads jdTypes,
        // so its checkboxes reflect the state at this moment.
        initChoiceList();
        initBlankList();
        initJdTypePopup();
        initHardList();
        // An empty type falls back to XZ, while an unrecognized type selects no tag at all.
        if (StringUtils.isEmpty(answerSheet.type)) {
            switchType(TYPE_XZ);
        } else {
            if (answerSheet.type.equalsIgnoreCase("XZ")) {
                switchType(TYPE_XZ);
            } else if (answerSheet.type.equalsIgnoreCase("TK")) {
                switchType(TYPE_TK);
            } else if (answerSheet.type.equalsIgnoreCase("PD")) {
                switchType(TYPE_PD);
            } else if (answerSheet.type.equalsIgnoreCase("JD")) {
                switchType(TYPE_JD);
            }
        }
    }

    /**
     * One adapter serves both XZ and PD: getItemCount and onBindView branch on answerSheet.type,
     * so after switchType the caller must call notifyDataSetChanged, as onViewClick does for XZ
     * and PD.
     */
    private void initChoiceList() {
        choiceAdapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder holder, final int position) {
                TagView item = holder.getView(R.id.item);
                // Clears the selection first because holders are recycled between positions.
                item.setSelected(false);
                if (answerSheet.type.equalsIgnoreCase("XZ")) {
                    String answer = Utils.xz_answers[position];
                    item.setText(answer);
                    for (String stdAnswer : selectedChoices) {
                        if (stdAnswer.equalsIgnoreCase(answer)) {
                            item.setSelected(true);
                        }
                    }
                    // Runs on each bind, so the add and delete buttons follow choiceCount after
                    // every notify and override the VISIBLE state that switchType sets for XZ.
                    updateChoiceButtons();
                } else if (answerSheet.type.equalsIgnoreCase("PD")) {
                    // For PD, row 0 is the true row and row 1 the false row; a row is selected
                    // when judgeAnswer matches its string ignoring case.
                    switch (position) {
                        case 0:
                            if (!StringUtils.isEmpty(judgeAnswer) && judgeAnswer.equalsIgnoreCase("true")) {
                                item.setSelected(true);
                            }
                            item.setText(R.string.text_true);
                            break;
                        case 1:
                            if (!StringUtils.isEmpty(judgeAnswer) && judgeAnswer.equalsIgnoreCase("false")) {
                                item.setSelected(true);
                            }
                            item.setText(R.string.text_false);
                            break;
                    }
                }
            }

            @Override
            protected int getLayoutResId(int position) {
                return R.layout.listitem_setup_answersheet_xz_pd;
            }

            @Override
            public int getItemCount() {
                // Gives choiceCount rows for XZ, two for PD and none otherwise, which leaves the
                // grid empty for TK and JD.
                return answerSheet.type.equalsIgnoreCase("XZ") ? choiceCount : answerSheet.type.equalsIgnoreCase("PD") ? 2 : 0;
            }
        };
        choiceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // In XZ a click toggles membership, so several options can be chosen; the list
                // keeps click order, and saveAnswer serializes it in that order.
                if (answerSheet.type.equalsIgnoreCase("XZ")) {
                    if (selectedChoices.contains(Utils.xz_answers[position])) {
                        selectedChoices.remove(Utils.xz_answers[position]);
                    } else {
                        selectedChoices.add(Utils.xz_answers[position]);
                    }
                } else if (answerSheet.type.equalsIgnoreCase("PD")) {
                    // PD is single choice: assigning judgeAnswer replaces any earlier pick.
                    switch (position) {
                        case 0:
                            judgeAnswer = "true";
                            break;
                        case 1:
                            judgeAnswer = "false";
                            break;
                    }
                }
                modified = true;
                choiceAdapter.notifyDataSetChanged();
            }
        });
        // Uses four columns, so six options fill one full row and two cells of a second row.
        xzPdRecycler.setLayoutManager(new GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false));
        xzPdRecycler.setAdapter(choiceAdapter);
        xzPdRecycler.addItemDecoration(new DividerItemDecoration(activity,
                getResources().getDimensionPixelSize(R.dimen.homework_setup_answersheet_divider), 0, 0, R.color.white));
        xzPdRecycler.addItemDecoration(new DividerItemDecoration(activity,
                getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_divider), 1, 0, R.color.white));
    }

    /**
     * Rows 0 to blankCount-1 are blank editors, and row blankCount is an add row while blankCount
     * is below MAX_BLANK_COUNT. For example, blankCount 3 gives four rows (editors 0–2, add row
     * 3), while blankCount 10 gives ten editor rows and no add row.
     */
    private void initBlankList() {
        blankAdapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder holder, final int position) {
                if (blankCount < MAX_BLANK_COUNT && position == blankCount) {
                    ImageView add = holder.getView(R.id.add_blank);
                    add.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_answer_add_blank, R.color.btn_normal_selector));
                } else {
                    //编辑公式
                    ImageView addFormula = holder.getView(R.id.edit_formula);
                    addFormula.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_answer_edit_formula, R.color.btn_normal_selector));
                    // Opens the handwriting screen with this row's position; onActivityResult
                    // stores the returned value in the slot named by "pt".
                    addFormula.setOnClickListener(new SafeClickListener(tag) {
                        @Override
                        public void onSafeClick(View v) {
                            HandWritingActivity.startActivity(activity, REQUEST_FORMULA, 0, position);
                        }
                    });

                    //删除空白
                    ImageView delBtn = holder.getView(R.id.del_blank);
                    delBtn.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_del_answer_sheet, R.color.btn_homework_del_answersheet_selector));
                    delBtn.setOnClickListener(new SafeClickListener(tag) {
                        @Override
                        public void onSafeClick(View v) {
                            // Deleting shifts the later answers one slot left and clears the last
                            // live slot. With blankCount 3 and slots [a,b,c], deleting row 0
                            // leaves [b,c,""] and blankCount 2.
                            blankAnswers[position] = "";
                            for (int i = position; i < blankCount - 1; i++){
                                blankAnswers[i] = blankAnswers[i+1];
                            }
                            blankAnswers[blankCount - 1] = "";
                            blankCount--;
                            blankAdapter.notifyDataSetChanged();
                            modified = true;
                        }
                    });
                    // The delete button is hidden when only one blank is left, so a TK entry keeps
                    // at least one blank.
                    if (blankCount <= 1) {
                        delBtn.setVisibility(View.GONE);
                    } else {
                        delBtn.setVisibility(View.VISIBLE);
                    }
                    //答案
                    final TextInputEditText text = holder.getView(R.id.input);
                    // The tag records which position the EditText is currently bound to. A watcher
                    // added by an earlier bind of the recycled view writes only when the tag still
                    // equals its own position: a view bound at 2 and later at 5 has tag 5, so the
                    // position-2 watcher skips.
                    text.setTag(position);
                    text.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Writes only on a real change, compared ignoring case, so setText
                            // during binding with the stored value does not mark the sheet
                            // modified.
                            if ((Integer) text.getTag() == position && s.toString() != null && !blankAnswers[position].equalsIgnoreCase(s.toString())) {
                                blankAnswers[position] = s.toString();
                                modified = true;
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    ImageView image = holder.getView(R.id.image);
                    View placeHolder = holder.getView(R.id.place_holder);
                    // Formula answers are URLs with the formula base prefix and are shown as an
                    // image with the text field hidden; any other value goes into the EditText.
                    if (!StringUtils.isEmpty(blankAnswers[position]) && blankAnswers[position].startsWith(Urls.FORMULA_BASE_URL_BASE)) {
                        placeHolder.setVisibility(View.VISIBLE);
                        image.setVisibility(View.VISIBLE);
                        text.setVisibility(View.GONE);
                        Glide.with(activity).load(blankAnswers[position]).into(image);
                    } else {
                        placeHolder.setVisibility(View.GONE);
                        image.setVisibility(View.GONE);
                        text.setVisibility(View.VISIBLE);
                        if (!StringUtils.isEmpty(blankAnswers[position])) {
                            text.setText(blankAnswers[position]);
                            // Puts the cursor at the end of the restored text.
                            text.setSelection(blankAnswers[position].length());
                        } else {
                            text.setText("");
                        }
                    }
                }
            }

            @Override
            protected int getLayoutResId(int position) {
                // Must match the add-row condition in onBindView, which would otherwise look up
                // views that are not in the inflated layout.
                if (blankCount < MAX_BLANK_COUNT && position == blankCount) {
                    return R.layout.listitem_setup_answersheet_tk_additem;
                }
                return R.layout.listitem_setup_answersheet_tk;
            }

            @Override
            public int getItemCount() {
                return blankCount < MAX_BLANK_COUNT ? blankCount + 1 : blankCount;
            }
        };
        blankAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only the add row reacts to clicks: it opens one new empty slot at index
                // blankCount.
                if (blankCount < MAX_BLANK_COUNT && position == blankCount) {
                    blankAnswers[blankCount] = "";
                    blankCount++;
                    blankAdapter.notifyDataSetChanged();
                    modified = true;
                }
            }
        });
        tkRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        tkRecycler.setAdapter(blankAdapter);
        tkRecycler.addItemDecoration(new DividerItemDecoration(activity,
                getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_divider), 1, 0, R.color.white));
    }

    /**
     * Shows five difficulty cells labelled 1 to 5. answerSheet.hard stores the 1-based value, so
     * clicking position 0 sets hard 1, and a stored value outside 1–5 selects no cell.
     */
    private void initHardList() {
        hardAdapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder holder, int position) {
                TagView item = holder.getView(R.id.item);
                item.setText(String.valueOf((position + 1)));
                if (answerSheet.hard == (position + 1)) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }

            @Override
            protected int getLayoutResId(int position) {
                return R.layout.listitem_setup_answersheet_xz_pd;
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        };
        hardAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                answerSheet.hard = (position + 1);
                hardAdapter.notifyDataSetChanged();
                modified = true;
            }
        });
        hardsRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        hardsRecycler.setAdapter(hardAdapter);
        hardsRecycler.addItemDecoration(new DividerItemDecoration(activity,
                getResources().getDimensionPixelSize(R.dimen.homework_setup_answersheet_divider), 0, 0, R.color.white));
    }

    /**
     * Measures answerLayout with UNSPECIFIED specs to get its width before the layout pass, and
     * uses that width for the popup rows. The three rows have indices 0, 1 and 2, which
     * createJdTypeItem maps to "text", "voice" and "image".
     */
    private void initJdTypePopup() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        answerLayout.measure(w, h);
        int itemWidth = answerLayout.getMeasuredWidth();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.addView(createJdTypeItem(getString(R.string.homework_setup_answersheet_jdtype_text), 0), params);
        layout.addView(createJdTypeItem(getString(R.string.homework_setup_answersheet_jdtype_voice), 1), params);
        layout.addView(createJdTypeItem(getString(R.string.homework_setup_answersheet_jdtype_image), 2), params);
        jdTypePopup = new PopupWindow(layout, params.height, params.height);
        jdTypePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_indicator_square));
        // Touches outside close the popup, and onDismiss then clears popupShowing, deselects
        // answerLayout and restores the down arrow, keeping the toggle in step however the popup
        // closes.
        jdTypePopup.setOutsideTouchable(true);
        jdTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupShowing = false;
                answerLayout.setSelected(false);
                ((ImageView) findViewById(R.id.layout_answer_image)).setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_answer_sheet_down, R.color.text_normal_selector));
            }
        });
    }

    /**
     * The type index picks which string in jdTypes the row toggles. The icon starts from jdTypes
     * at creation time and is then updated directly on click, because these rows are never
     * rebound.
     */
    private View createJdTypeItem(String text, final int type) {
        View jdItem = LayoutInflater.from(activity).inflate(R.layout.listitem_setup_answersheet_jd_type, null, false);
        TextView title = (TextView) jdItem.findViewById(R.id.text);
        final ImageView checkBox = (ImageView) jdItem.findViewById(R.id.checkbox);
        switch (type) {
            case 0:
                if (jdTypes.contains("text")) {
                    checkBox.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_check_box_white_24dp, R.color.setup_answersheet_jd_type_selected));
                } else {
                    checkBox.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_check_box_outline_blank_white_24dp, R.color.setup_answersheet_jd_type_unselected));

                }
                break;
            case 1:
                if (jdTypes.contains("voice")) {
                    checkBox.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_check_box_white_24dp, R.color.setup_answersheet_jd_type_selected));
                } else {
                    checkBox.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_check_box_outline_blank_white_24dp, R.color.setup_answersheet_jd_type_unselected));

                }
                break;
            case 2:
                if (jdTypes.contains("image")) {
                    checkBox.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_check_box_white_24dp, R.color.setup_answersheet_jd_type_selected));
                } else {
                    checkBox.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_check_box_outline_blank_white_24dp, R.color.setup_answersheet_jd_type_unselected));

                }
                break;
        }
        title.setText(text);
        jdItem.setOnClickListener(new SafeClickListener(tag) {
            @Override
            public void onSafeClick(View v) {
                switch (type) {
                    case 0:
                        if (jdTypes.contains("text")) {
                            jdTypes.remove("text");
                            checkBox.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_check_box_outline_blank_white_24dp, R.color.setup_answersheet_jd_type_unselected));
                        } else {
                            jdTypes.add("text");
                            checkBox.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_check_box_white_24dp, R.color.setup_answersheet_jd_type_selected));
                        }
                        break;
                    case 1:
                        if (jdTypes.contains("voice")) {
                            jdTypes.remove("voice");
                            checkBox.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_check_box_outline_blank_white_24dp, R.color.setup_answersheet_jd_type_unselected));
                        } else {
                            jdTypes.add("voice");
                            checkBox.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_check_box_white_24dp, R.color.setup_answersheet_jd_type_selected));
                        }
                        break;
                    case 2:
                        if (jdTypes.contains("image")) {
                            jdTypes.remove("image");
                            checkBox.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_check_box_outline_blank_white_24dp, R.color.setup_answersheet_jd_type_unselected));
                        } else {
                            jdTypes.add("image");
                            checkBox.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_check_box_white_24dp, R.color.setup_answersheet_jd_type_selected));
                        }
                        break;
                }
                // Every toggle marks the sheet modified, even one that undoes an earlier toggle.
                modified = true;
            }
        });
        return jdItem;
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    /**
     * Dispatches clicks by view id; the type tags call switchType and then refresh the adapter
     * that becomes visible.
     */
    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_answer_sheet_add_choice:
                // Has no upper bound here: updateChoiceButtons hides the add button once
                // choiceCount reaches 7.
                choiceCount++;
                choiceAdapter.notifyDataSetChanged();
                modified = true;
                break;
            case R.id.btn_xz:
                switchType(TYPE_XZ);
                choiceAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_tk:
                switchType(TYPE_TK);
                blankAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_jd:
                // JD has no adapter to refresh, because the popup rows keep their own checkbox
                // state.
                switchType(TYPE_JD);
                break;
            case R.id.btn_pd:
                switchType(TYPE_PD);
                choiceAdapter.notifyDataSetChanged();
                break;
            case R.id.layout_answer:
                // Toggles the popup; the dismiss listener handles the reset when it closes.
                if (popupShowing) {
                    popupShowing = false;
                    jdTypePopup.dismiss();
                } else {
                    popupShowing = true;
                    jdTypePopup.showAsDropDown(answerLayout, 0, 0);
                }
                answerLayout.setSelected(popupShowing);
                ((ImageView) findViewById(R.id.layout_answer_image)).setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_answer_sheet_up, R.color.btn_normal_selector));
                break;
            case R.id.iv_answer_sheet_del_choice:
                // Decrements first so choiceCount indexes the removed option. For example, going
                // from 5 to 4 drops Utils.xz_answers[4] from the selection, so no selected value
                // lies outside the remaining options.
                choiceCount--;
                if (selectedChoices.contains(Utils.xz_answers[choiceCount])) {
                    selectedChoices.remove(Utils.xz_answers[choiceCount]);
                }
                choiceAdapter.notifyDataSetChanged();
                modified = true;
                break;
            case R.id.iv_knowledge_add:
                // Opens the knowledge-point picker with the current points; the chosen list
                // returns through REQUEST_KNOWLEDGE.
                AddKnowledgePointsActivity.launch(activity, REQUEST_KNOWLEDGE, answerSheet.knowledgePoints);
                break;
            case R.id.btn_save:
                // Both buttons save the entry; they differ only in the add_next flag sent back to
                // the caller.
                saveAnswer(false);
                break;
            case R.id.btn_next:
                saveAnswer(true);
                break;
        }
    }

    /**
     * INVISIBLE keeps the buttons' space in the layout. Because add is hidden at 7 or more and
     * delete at 2 or fewer, button clicks keep choiceCount between 2 and 7 once it is in that
     * range.
     */
    private void updateChoiceButtons(){
        if (choiceCount >= 7) {
            addChoiceButton.setVisibility(View.INVISIBLE);
        } else {
            addChoiceButton.setVisibility(View.VISIBLE);
        }
        if (choiceCount <= 2) {
            delChoiceButton.setVisibility(View.INVISIBLE);
        } else {
            delChoiceButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the tag selection, the visibility of each section and answerSheet.type, but does not
     * touch the working state of any type. Switching away and back therefore keeps earlier edits,
     * and saveAnswer writes only the type current at save time. Adapters are not notified here.
     */
    private void switchType(int type) {
        switch (type) {
            case TYPE_XZ:
                xzTag.setSelected(true);
                tkTag.setSelected(false);
                jdTag.setSelected(false);
                pdTag.setSelected(false);
                xzPdRecycler.setVisibility(View.VISIBLE);
                tkRecycler.setVisibility(View.GONE);
                addChoiceButton.setVisibility(View.VISIBLE);
                delChoiceButton.setVisibility(View.VISIBLE);
                answerLayout.setVisibility(View.GONE);
                answerSheet.type = "XZ";
                break;
            case TYPE_TK:
                xzTag.setSelected(false);
                tkTag.setSelected(true);
                jdTag.setSelected(false);
                pdTag.setSelected(false);
                xzPdRecycler.setVisibility(View.GONE);
                tkRecycler.setVisibility(View.VISIBLE);
                addChoiceButton.setVisibility(View.GONE);
                delChoiceButton.setVisibility(View.GONE);
                answerLayout.setVisibility(View.GONE);
                answerSheet.type = "TK";
                break;
            case TYPE_JD:
                xzTag.setSelected(false);
                tkTag.setSelected(false);
                jdTag.setSelected(true);
                pdTag.setSelected(false);
                xzPdRecycler.setVisibility(View.GONE);
                tkRecycler.setVisibility(View.GONE);
                addChoiceButton.setVisibility(View.GONE);
                delChoiceButton.setVisibility(View.GONE);
                answerLayout.setVisibility(View.VISIBLE);
                answerSheet.type = "JD";
                break;
            case TYPE_PD:
                xzTag.setSelected(false);
                tkTag.setSelected(false);
                jdTag.setSelected(false);
                pdTag.setSelected(true);
                xzPdRecycler.setVisibility(View.VISIBLE);
                tkRecycler.setVisibility(View.GONE);
                addChoiceButton.setVisibility(View.GONE);
                delChoiceButton.setVisibility(View.GONE);
                answerLayout.setVisibility(View.GONE);
                answerSheet.type = "PD";
                break;
        }
    }

    /**
     * Only RESULT_OK results are handled; a cancelled picker or formula editor leaves the state
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_KNOWLEDGE) {
                List<KnowledgePointItem> knowledgePointItems = (List<KnowledgePointItem>) data.getSerializableExtra("kps");
                // Replaces the list contents in place, so answerSheet keeps the same list object,
                // then shows the new points.
                answerSheet.knowledgePoints.clear();
                answerSheet.knowledgePoints.addAll(knowledgePointItems);
                showKnowledgePoints(knowledgePointItems);
            } else if (requestCode == REQUEST_FORMULA){
                // The "pt" extra picks the blank slot for the returned formula, defaulting to slot
                // 0 when absent.
                int pt = data.getIntExtra("pt", 0);
                String result = data.getStringExtra("result");
                blankAnswers[pt] = result;
                blankAdapter.notifyDataSetChanged();
                modified = true;
            }
        }
    }

    /**
     * Each call builds a new KnowledgePointsFragment and replaces whatever is in the container
     * under the tag "knowledge_point".
     */
    private void showKnowledgePoints(List<KnowledgePointItem> items) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.knowledge_point_container, KnowledgePointsFragment.newInstance(KnowledgePointsFragment.TYPE_SHOW_KNOWLEDGE_POINT, items), "knowledge_point");
        ft.commit();
    }

    /**
     * With unsaved edits, asks whether to save first. The save choice finishes only if saveAnswer
     * accepts the answer, not-save finishes at once, and the neutral button has no callback, so
     * the activity stays open.
     */
    @Override
    protected void onNavigateBack() {
        if (modified) {
            new MaterialDialog.Builder(activity).content(R.string.setup_answersheet_save_this).positiveText(R.string.save).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    saveAnswer(false);
                }
            }).negativeText(R.string.not_save).negativeColor(getResources().getColor(R.color.black)).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    finish();
                }
            }).neutralText(R.string.cancel).neutralColor(getResources().getColor(R.color.black)).show();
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

    /**
     * Rebuilds answerSheet.answers from scratch for the current type, in the same formats that
     * initData parses, then returns the entry only when the type's answer check passes.
     */
    private void saveAnswer(boolean addNext) {
        boolean isAnswerSet = false;
        if (answerSheet.type.equalsIgnoreCase("XZ")) {
            answerSheet.answers.clear();
            answerSheet.answers.add(new AnswerItem());
            answerSheet.answers.get(0).answerRef = "";
            List<String> options = new ArrayList<>();
            for (int i = 0; i < choiceCount; i++) {
                options.add(Utils.xz_answers[i]);
            }
            // answerRef lists the first choiceCount options as JSON, matching how initData
            // rebuilds choiceCount from its size.
            answerSheet.answers.get(0).answerRef = gson.toJson(options);

            // standardAnswer is written only when at least one option is chosen; otherwise it
            // stays at the fresh AnswerItem's default.
            if (!ListUtils.isEmpty(selectedChoices)) {
                answerSheet.answers.get(0).standardAnswer = "";
                answerSheet.answers.get(0).standardAnswer = gson.toJson(selectedChoices);
            }
        } else if (answerSheet.type.equalsIgnoreCase("TK")) {
            answerSheet.answers.clear();
            // Writes one AnswerItem for each live blank; slots at or above blankCount are dropped.
            for (int i = 0; i < blankCount; i++){
                answerSheet.answers.add(new AnswerItem());
                answerSheet.answers.get(i).standardAnswer = blankAnswers[i];
            }
        } else if (answerSheet.type.equalsIgnoreCase("PD")) {
            answerSheet.answers.clear();
            answerSheet.answers.add(new AnswerItem());
            answerSheet.answers.get(0).standardAnswer = judgeAnswer;
        } else if (answerSheet.type.equalsIgnoreCase("JD")) {
            answerSheet.answers.clear();
            // JD always gets one AnswerItem: its answerRef is the JSON list of kinds, or "" when
            // no kind is ticked.
            if (!ListUtils.isEmpty(jdTypes)) {
                answerSheet.answers.add(new AnswerItem());
                answerSheet.answers.get(0).answerRef = "";
                answerSheet.answers.get(0).answerRef = gson.toJson(jdTypes);
            } else {
                answerSheet.answers.add(new AnswerItem());
                answerSheet.answers.get(0).answerRef = "";
            }
        }
        // Decides whether the entry can be returned. JD is always accepted, XZ is checked through
        // answerRef (just set to the options JSON) rather than the chosen options, PD needs a
        // picked judgeAnswer, and TK needs a non-empty answers list.
        if (answerSheet.type.equalsIgnoreCase("JD")) {
            isAnswerSet = true;
        } else if (answerSheet.type.equalsIgnoreCase("XZ")) {
            if (!StringUtils.isEmpty(answerSheet.answers.get(0).answerRef)) {
                isAnswerSet = true;
            }
        } else if (answerSheet.type.equalsIgnoreCase("PD")) {
            if (!StringUtils.isEmpty(answerSheet.answers.get(0).standardAnswer)) {
                isAnswerSet = true;
            }
        } else {
            if (!ListUtils.isEmpty(answerSheet.answers)) {
                isAnswerSet = true;
            }
        }
        // The result reuses the keys from start() and adds add_next, which is true only from the
        // next button; a failed check shows a toast and keeps the screen open.
        if (isAnswerSet) {
            Intent data = new Intent();
            data.putExtra("answer_details", answerSheet);
            data.putExtra("answer_sheet_position", answerSheetPosition);
            data.putExtra("add_next", addNext);
            setResult(RESULT_OK, data);
            finish();
        } else {
            ToastUtils.showResToast(activity, R.string.homework_setup_answersheet_not_set_answer);
        }
    }

    /**
     * Listener callback that replaces the knowledge points in place, like the REQUEST_KNOWLEDGE
     * path, but without refreshing the shown fragment.
     */
    @Override
    public void addKnowledgePointDone(List<KnowledgePointItem> knowledgePointItems) {
        answerSheet.knowledgePoints.clear();
        answerSheet.knowledgePoints.addAll(knowledgePointItems);
    }
}
