/*
 * Shows one homework question: its statement, attached images and voice clips, an analysis section
 * and, in teacher preview only, an answer sheet. What gets loaded and shown depends on the
 * showType argument and on which of two createMethod entries the question group matches. initData
 * reads the serialized HomeworkReviewItem from the arguments and parses its JSON content into the
 * statement and analysis fields. initView then binds the views, builds three RecyclerView adapters
 * that read those fields directly, and calls fillContent to populate, show or hide each section.
 * Content is rendered either as plain text with image grids, or as HTML produced by ExerciseUtils
 * inside WebViews, and the analysis and answer-sheet headers toggle their bodies open and closed.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.AssignHomeworkActivity;
import com.torlanex.android.zuoyejun.activities.homework.model.AnalysisItem;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerItem;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItem;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionGroupSolutionAnswerItem;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionGroupSolutionItem;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkReviewItem;
import com.torlanex.android.zuoyejun.activities.homework.model.ImageItem;
import com.torlanex.android.zuoyejun.activities.homework.model.StatementItem;
import com.torlanex.android.zuoyejun.activities.homework.model.VoiceItem;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.ActionCallback;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.net.model.response.GetExerciseDetailResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.ClickSpan;
import com.torlanex.android.zuoyejun.utils.ExerciseUtils;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.widgets.audiorecorder.AndroidAudioRecorder;
import com.torlanex.android.zuoyejun.widgets.audiorecorder.model.AudioChannel;
import com.torlanex.android.zuoyejun.widgets.audiorecorder.model.AudioSampleRate;
import com.torlanex.android.zuoyejun.widgets.audiorecorder.model.AudioSource;
import com.torlanex.android.zuoyejun.widgets.imageselector.model.ImageItem2;
import com.torlanex.android.zuoyejun.widgets.imageselector.view.ImagePreviewActivity;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionDetailsFragment extends BaseFragment {

    /**
     * The five display modes. The chosen mode is stored under "showType" in the arguments and
     * compared throughout to decide which data is parsed and which sections stay visible. It also
     * decides whether images fill a four-column grid (the three teacher modes) or a vertical list
     * (the two student modes).
     */
    public static final int TYPE_TEACHER_HOMEWORK_PREVIEW = 1;
    public static final int TYPE_TEACHER_HOMEWORK_DETAILS = 2;
    public static final int TYPE_STUDENT_HOMEWORK_WRITE = 3;
    public static final int TYPE_STUDENT_HOMEWORK_VIEW_ANALYSIS = 4;
    public static final int TYPE_TEACHER_HOMEWORK_ORIGIN = 5;
    /**
     * Loaded from a string array in initData; the analysis adapter picks a title by row position
     * modulo the array length.
     */
    private String[] solutionTitles;

    /**
     * Read from the "homeworkReviewItem" argument by every showType branch in initData. Its
     * homeworkGroupItem.createMethod then decides how the statement and the analysis are rendered.
     */
    private HomeworkReviewItem reviewItem;
    /**
     * Parsed from the group's JSON content. Once initData has run, statementImages and
     * statementAudios are lists rather than null, because the adapters call size() and get() on
     * them.
     */
    private String statement;
    private List<ImageItem> statementImages;
    private List<VoiceItem> statementAudios;
    /**
     * Taken from the first solution's general content only. Left unset in write and origin modes,
     * and in preview mode unless createMethod matches entry 1.
     */
    private String analysisContent;
    private List<ImageItem> analysisImages;
    /**
     * Handed to the child answer-sheet fragment. initData fills it only in preview and write
     * modes.
     */
    private List<AnswerSheetItem> answerSheets;
    private int showType;

    private TextView statementText;
    private WebView statementWeb;
    private RecyclerView imagesRecycler;
    private RecyclerView voicesRecycler;
    private LinearLayout analysisLayoutContainer;
    private LinearLayout analysisButton;
    private ImageView analysisArrow;
    private LinearLayout analysisLayout;
    private TextView analysisText;
    private RecyclerView analysisImagesRecycler;
    private LinearLayout answerSheetLayout;
    private LinearLayout answerSheetButton;
    private ImageView answerSheetArrow;
    private FrameLayout answerSheetContainer;
    private View contentDivider;
    private View analysisDivider;

    /**
     * The adapters index straight into the fields above, so after initData sets those fields,
     * fillContent only needs notifyDataSetChanged.
     */
    private BaseRecyclerAdapter imageAdapter;
    private BaseRecyclerAdapter voiceAdapter;
    private BaseRecyclerAdapter analysisAdapter;
    /**
     * Builds the HTML strings loaded into the statement WebView and the solution WebViews.
     */
    private ExerciseUtils exerciseUtils;

    public QuestionDetailsFragment() {
    }

    /**
     * Writes showType into the caller's own bundle and uses that same bundle as the arguments.
     * When intentData is null, no arguments are set and showType is not recorded anywhere.
     */
    public static QuestionDetailsFragment newInstance(Bundle intentData, int showType) {
        QuestionDetailsFragment fragment = new QuestionDetailsFragment();
        if (intentData != null) {
            intentData.putInt("showType", showType);
            fragment.setArguments(intentData);
        }
        return fragment;
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_homework_question_details;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        solutionTitles = getResources().getStringArray(R.array.exercise_detail_solutions);
        // Falls back to TYPE_TEACHER_HOMEWORK_DETAILS when the bundle carries no "showType" key.
        showType = getArguments().getInt("showType", TYPE_TEACHER_HOMEWORK_DETAILS);
        exerciseUtils = new ExerciseUtils(context, appPropertyDao, appAplication);
        // Every branch parses the statement the same way; they differ in what else is read.
        // Preview reads analysis (only for createMethod entry 1) and answer sheets; details and
        // view-analysis read analysis only; write reads answer sheets only; origin reads the
        // statement alone.
        if (showType == TYPE_TEACHER_HOMEWORK_PREVIEW) {
            reviewItem = (HomeworkReviewItem) getArguments().getSerializable("homeworkReviewItem");
            // The group's content is a JSON object deserialized into StatementItem; its statement,
            // images and audios feed the statement section.
            StatementItem item = gson.fromJson(reviewItem.homeworkGroupItem.content, new TypeToken<StatementItem>() {
            }.getType());
            statement = item.statement;
            statementImages = item.images;
            statementAudios = item.audios;
            // In preview mode the flat analysis is read only for createMethod entry 1. For entry
            // 5, the solutions are rendered row by row by the analysis adapter instead.
            if (reviewItem.homeworkGroupItem.createMethod.equalsIgnoreCase(AssignHomeworkActivity.createMethod[1])) {
                if (!ListUtils.isEmpty(reviewItem.homeworkGroupItem.solutions)) {
                    // Only solutions.get(0) is parsed here; any further solutions do not
                    // contribute to analysisContent or analysisImages.
                    AnalysisItem item1 = gson.fromJson(reviewItem.homeworkGroupItem.solutions.get(0).general.content, new TypeToken<AnalysisItem>() {
                    }.getType());
                    // Gson returns null for empty input, and this check keeps both analysis fields
                    // unset in that case.
                    if (item1 != null) {
                        analysisContent = item1.analysis;
                        analysisImages = item1.images;
                    }
                }
            }
            answerSheets = reviewItem.homeworkGroupItem.answers;
        } else if (showType == TYPE_TEACHER_HOMEWORK_DETAILS) {
            reviewItem = (HomeworkReviewItem) getArguments().getSerializable("homeworkReviewItem");
            StatementItem item = gson.fromJson(reviewItem.homeworkGroupItem.content, new TypeToken<StatementItem>() {
            }.getType());
            statement = item.statement;
            statementImages = item.images;
            statementAudios = item.audios;
            // Unlike preview mode, this branch reads the first solution whatever the createMethod
            // is.
            if (!ListUtils.isEmpty(reviewItem.homeworkGroupItem.solutions)) {
                AnalysisItem item1 = gson.fromJson(reviewItem.homeworkGroupItem.solutions.get(0).general.content, new TypeToken<AnalysisItem>() {
                }.getType());
                if (item1 != null) {
                    analysisContent = item1.analysis;
                    analysisImages = item1.images;
                }
            }
        } else if (showType == TYPE_TEACHER_HOMEWORK_ORIGIN) {
            reviewItem = (HomeworkReviewItem) getArguments().getSerializable("homeworkReviewItem");
            StatementItem item = gson.fromJson(reviewItem.homeworkGroupItem.content, new TypeToken<StatementItem>() {
            }.getType());
            statement = item.statement;
            statementImages = item.images;
            statementAudios = item.audios;
        } else if (showType == TYPE_STUDENT_HOMEWORK_WRITE) {
            // Write mode reads no analysis; initView also hides the analysis container for this
            // mode.
            reviewItem = (HomeworkReviewItem) getArguments().getSerializable("homeworkReviewItem");
            StatementItem item = gson.fromJson(reviewItem.homeworkGroupItem.content, new TypeToken<StatementItem>() {
            }.getType());
            statement = item.statement;
            statementImages = item.images;
            statementAudios = item.audios;
            answerSheets = reviewItem.homeworkGroupItem.answers;
        } else if (showType == TYPE_STUDENT_HOMEWORK_VIEW_ANALYSIS) {
            reviewItem = (HomeworkReviewItem) getArguments().getSerializable("homeworkReviewItem");
            StatementItem item = gson.fromJson(reviewItem.homeworkGroupItem.content, new TypeToken<StatementItem>() {
            }.getType());
            statement = item.statement;
            statementImages = item.images;
            statementAudios = item.audios;
            if (!ListUtils.isEmpty(reviewItem.homeworkGroupItem.solutions)) {
                AnalysisItem item1 = gson.fromJson(reviewItem.homeworkGroupItem.solutions.get(0).general.content, new TypeToken<AnalysisItem>() {
                }.getType());
                if (item1 != null) {
                    analysisContent = item1.analysis;
                    analysisImages = item1.images;
                }
            }
        }
        // Each list that ListUtils reports empty is swapped for a fresh ArrayList. The adapters'
        // getItemCount and the image click handlers call size() and iterate these lists without
        // checking them first.
        if (ListUtils.isEmpty(statementImages)) {
            statementImages = new ArrayList<>();
        }
        if (ListUtils.isEmpty(statementAudios)) {
            statementAudios = new ArrayList<>();
        }
        if (ListUtils.isEmpty(analysisImages)) {
            analysisImages = new ArrayList<>();
        }
    }

    @Override
    protected void initView(View rootView) {
        statementText = (TextView) rootView.findViewById(R.id.statement);
        statementWeb = (WebView) rootView.findViewById(R.id.statement_web);
        // Returning true consumes the long press, so the WebView does not go on to its default
        // long-press handling such as text selection.
        statementWeb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Set before fillContent loads the statement HTML into this view.
        statementWeb.getSettings().setJavaScriptEnabled(true);
        imagesRecycler = (RecyclerView) rootView.findViewById(R.id.images);
        voicesRecycler = (RecyclerView) rootView.findViewById(R.id.voices);
        analysisLayoutContainer = (LinearLayout) rootView.findViewById(R.id.layout_analysis_layout);
        analysisButton = (LinearLayout) rootView.findViewById(R.id.btn_analysis);
        analysisArrow = (ImageView) rootView.findViewById(R.id.iv_analysis_arrow);
        analysisLayout = (LinearLayout) rootView.findViewById(R.id.layout_analysis);
        analysisText = (TextView) rootView.findViewById(R.id.homework_preview_analysis);
        analysisImagesRecycler = (RecyclerView) rootView.findViewById(R.id.images_analysis);
        answerSheetLayout = (LinearLayout) rootView.findViewById(R.id.layout_answer_sheet);
        answerSheetButton = (LinearLayout) rootView.findViewById(R.id.btn_answer_sheet);
        answerSheetArrow = (ImageView) rootView.findViewById(R.id.iv_answersheet_arrow);
        answerSheetContainer= (FrameLayout) rootView.findViewById(R.id.answer_sheet);
        contentDivider = rootView.findViewById(R.id.divider_content);
        analysisDivider = rootView.findViewById(R.id.divider_analysis);

        // Both headers are handled by id in onViewClickListener below, each toggling its own body.
        analysisButton.setOnClickListener(clickListener);
        answerSheetButton.setOnClickListener(clickListener);
        // The adapters must exist before the switch below, because fillContent calls
        // notifyDataSetChanged on them.
        setupImageList();
        setupVoiceList();
        setupAnalysisList();
        // The answer-sheet child fragment is attached only in preview mode; every other mode
        // leaves the container empty and hides its layout.
        if (showType == TYPE_TEACHER_HOMEWORK_PREVIEW)
            showAnswerSheet();
        // fillContent already hides answerSheetLayout outside preview mode. The cases add the
        // mode-specific hiding of the analysis container and, for write mode, the analysis
        // divider.
        switch (showType) {
            case TYPE_TEACHER_HOMEWORK_PREVIEW:
                fillContent();
                break;
            case TYPE_TEACHER_HOMEWORK_DETAILS:
                fillContent();
                answerSheetLayout.setVisibility(View.GONE);
                break;
            case TYPE_STUDENT_HOMEWORK_WRITE:
                fillContent();
                analysisLayoutContainer.setVisibility(View.GONE);
                answerSheetLayout.setVisibility(View.GONE);
                analysisDivider.setVisibility(View.GONE);
                break;
            case TYPE_STUDENT_HOMEWORK_VIEW_ANALYSIS:
                fillContent();
                answerSheetLayout.setVisibility(View.GONE);
                break;
            case TYPE_TEACHER_HOMEWORK_ORIGIN:
                fillContent();
                analysisLayoutContainer.setVisibility(View.GONE);
                answerSheetLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds the statement image adapter. Layout, scaling, layout manager and spacing all switch
     * between the three teacher modes and the two student modes.
     */
    private void setupImageList() {
        imageAdapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder viewHolder, int position) {
                // Both item layouts returned by getLayoutResId must contain this image id.
                final ImageView imageView = (ImageView) viewHolder.getView(com.shanbay.mock.api.R.id.image);
                // Teacher modes crop each image to fill its grid cell; student modes load it
                // without centerCrop.
                if (showType == TYPE_TEACHER_HOMEWORK_PREVIEW || showType == TYPE_TEACHER_HOMEWORK_DETAILS || showType == TYPE_TEACHER_HOMEWORK_ORIGIN) {
                    Glide.with(context).load(statementImages.get(position).url).centerCrop().into(imageView);
                } else if (showType == TYPE_STUDENT_HOMEWORK_WRITE || showType == TYPE_STUDENT_HOMEWORK_VIEW_ANALYSIS) {
                    Glide.with(context).load(statementImages.get(position).url).into(imageView);
                }
            }

            @Override
            protected int getLayoutResId(int position) {
                if (showType == TYPE_TEACHER_HOMEWORK_PREVIEW || showType == TYPE_TEACHER_HOMEWORK_DETAILS || showType == TYPE_TEACHER_HOMEWORK_ORIGIN) {
                    return R.layout.listitem_assign_homework_image_item_big_hori;
                } else {
                    return R.layout.listitem_assign_homework_image_item_big;
                }
            }

            @Override
            public int getItemCount() {
                return statementImages.size();
            }
        };
        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The viewer receives every statement image plus the tapped index. For example,
                // tapping the third of five images passes a list of 5, a count of 5 and position
                // 2.
                final List<ImageItem2> list = new ArrayList<>();
                for (ImageItem item : statementImages) {
                    list.add(new ImageItem2(item.url));
                }
                ImagePreviewActivity.startImageBrowser(context, list, list.size(), position, ImagePreviewActivity.MENU_VIEW);
            }
        });
        // Teacher modes lay images four per row; student modes stack them vertically.
        if (showType == TYPE_TEACHER_HOMEWORK_PREVIEW || showType == TYPE_TEACHER_HOMEWORK_DETAILS || showType == TYPE_TEACHER_HOMEWORK_ORIGIN) {
            imagesRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        } else if (showType == TYPE_STUDENT_HOMEWORK_WRITE || showType == TYPE_STUDENT_HOMEWORK_VIEW_ANALYSIS) {
            imagesRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }
        imagesRecycler.setAdapter(imageAdapter);
        if (showType == TYPE_TEACHER_HOMEWORK_PREVIEW || showType == TYPE_TEACHER_HOMEWORK_DETAILS || showType == TYPE_TEACHER_HOMEWORK_ORIGIN) {
            // The grid gets two decorations, with 0 and 1 as the third argument; the vertical list
            // gets only the one with 1 and a different spacing dimension.
            imagesRecycler.addItemDecoration(new DividerItemDecoration(context, getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_divider), 0, 0, R.color.white));
            imagesRecycler.addItemDecoration(new DividerItemDecoration(context, getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_divider), 1, 0, R.color.white));
        } else if (showType == TYPE_STUDENT_HOMEWORK_WRITE || showType == TYPE_STUDENT_HOMEWORK_VIEW_ANALYSIS) {
            imagesRecycler.addItemDecoration(new DividerItemDecoration(context, getResources().getDimensionPixelSize(R.dimen.homework_setup_answersheet_divider), 1, 0, R.color.white));
        }
    }

    /**
     * Builds a horizontal row with one item per statement voice clip.
     */
    private void setupVoiceList() {
        voiceAdapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder viewHolder, int position) {
                final TextView textView = viewHolder.getView(R.id.voice);
                // The label is the clip duration followed by two apostrophes; a duration of 15
                // shows as 15''.
                textView.setText(statementAudios.get(position).duration + "''");
            }

            @Override
            protected int getLayoutResId(int position) {
                return R.layout.listitem_assign_homework_voice_item;
            }

            @Override
            public int getItemCount() {
                return statementAudios.size();
            }
        };
        voiceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Hands the clip's url and duration to the AndroidAudioRecorder builder. It passes
                // the row position as a string, request code 10017 and fixed microphone, stereo
                // and 48 kHz settings.
                AndroidAudioRecorder.with(context)
                        .setFilePath(statementAudios.get(position).url)
                        .setCurrentDuration(statementAudios.get(position).duration)
                        .setRequestCode(10017)
                        .setColor(getResources().getColor(com.lm.android.utils.R.color.colorPrimary))
                        .setPosition(String.valueOf(position))
                        .setSource(AudioSource.MIC)
                        .setChannel(AudioChannel.STEREO)
                        .setSampleRate(AudioSampleRate.HZ_48000)
                        .record();
            }
        });
        voicesRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        voicesRecycler.setAdapter(voiceAdapter);
        voicesRecycler.addItemDecoration(new DividerItemDecoration(context, getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_divider), 0, 0, R.color.white));
    }

    /**
     * Builds the analysis list, which has two different shapes. For createMethod entry 1 it is a
     * list of analysis images. For entry 5 it is one row per solution, each with a title and four
     * WebViews. For any other createMethod the list stays empty.
     */
    private void setupAnalysisList() {
        analysisAdapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder viewHolder, int position) {
                // onBindView, getLayoutResId and getItemCount must all test createMethod in the
                // same order, or a row could be bound against the wrong layout.
                if (reviewItem.homeworkGroupItem.createMethod.equalsIgnoreCase(AssignHomeworkActivity.createMethod[1])) {
                    final ImageView imageView = (ImageView) viewHolder.getView(com.shanbay.mock.api.R.id.image);
                    // Only preview and details modes crop; origin mode matches neither branch and
                    // loads no image, but initView hides the analysis container in that mode.
                    if (showType == TYPE_TEACHER_HOMEWORK_PREVIEW || showType == TYPE_TEACHER_HOMEWORK_DETAILS) {
                        Glide.with(context).load(analysisImages.get(position).url).centerCrop().into(imageView);
                    } else if (showType == TYPE_STUDENT_HOMEWORK_WRITE || showType == TYPE_STUDENT_HOMEWORK_VIEW_ANALYSIS) {
                        Glide.with(context).load(analysisImages.get(position).url).into(imageView);
                    }
                } else if (reviewItem.homeworkGroupItem.createMethod.equalsIgnoreCase(AssignHomeworkActivity.createMethod[5])) {
                    // The row position indexes solutions directly, which matches getItemCount
                    // returning solutions.size() for this branch.
                    final HomeworkQuestionGroupSolutionItem item = reviewItem.homeworkGroupItem.solutions.get(position);
                    TextView tvTitle = (TextView) viewHolder.getView(com.lm.android.utils.R.id.title);
                    // The modulo cycles titles when there are more solutions than titles. With
                    // three titles, row 4 would show title 1 (4 % 3).
                    tvTitle.setText(solutionTitles[position % solutionTitles.length]);
                    // Each of the four WebViews consumes long presses, enables JavaScript, then
                    // loads one ExerciseUtils HTML fragment for this solution (analysis, answer,
                    // comment, qas) with a null base URL.
                    final WebView analysisWebView = viewHolder.getView(R.id.content_analysis);
                    analysisWebView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                    analysisWebView.getSettings().setJavaScriptEnabled(true);
                    analysisWebView.loadDataWithBaseURL(null, exerciseUtils.getExerciseSolutionAnalysisContent(item), "text/html", "utf-8", null);
                    final WebView answerWebView = viewHolder.getView(R.id.content_answer);
                    answerWebView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                    answerWebView.getSettings().setJavaScriptEnabled(true);
                    answerWebView.loadDataWithBaseURL(null, exerciseUtils.getExerciseSolutionAnswerContent(item), "text/html", "utf-8", null);
                    final WebView commentWebView = viewHolder.getView(R.id.content_comment);
                    commentWebView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                    commentWebView.getSettings().setJavaScriptEnabled(true);
                    commentWebView.loadDataWithBaseURL(null, exerciseUtils.getExerciseSolutionCommentContent(item), "text/html", "utf-8", null);
                    final WebView qaWebView = viewHolder.getView(R.id.content_qas);
                    qaWebView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                    qaWebView.getSettings().setJavaScriptEnabled(true);
                    qaWebView.loadDataWithBaseURL(null, exerciseUtils.getExerciseSolutionQasContent(item), "text/html", "utf-8", null);
                }
            }

            @Override
            protected int getLayoutResId(int position) {
                if (reviewItem.homeworkGroupItem.createMethod.equalsIgnoreCase(AssignHomeworkActivity.createMethod[1]))
                    if (showType == TYPE_TEACHER_HOMEWORK_PREVIEW || showType == TYPE_TEACHER_HOMEWORK_DETAILS) {
                        return R.layout.listitem_assign_homework_image_item_big_hori;
                    } else {
                        return R.layout.listitem_assign_homework_image_item_big;
                    }
                else if (reviewItem.homeworkGroupItem.createMethod.equalsIgnoreCase(AssignHomeworkActivity.createMethod[5]))
                    return R.layout.listitem_exercise_solution_layout;
                // Any other createMethod gets layout 0 and a count of 0, so no row is ever created
                // or bound.
                return 0;
            }

            @Override
            public int getItemCount() {
                if (reviewItem.homeworkGroupItem.createMethod.equalsIgnoreCase(AssignHomeworkActivity.createMethod[1]))
                    return analysisImages.size();
                else if (reviewItem.homeworkGroupItem.createMethod.equalsIgnoreCase(AssignHomeworkActivity.createMethod[5]))
                    return reviewItem.homeworkGroupItem.solutions.size();
                return 0;
            }
        };
        // Taps are wired only for image rows; solution rows have no click handler.
        if (reviewItem.homeworkGroupItem.createMethod.equalsIgnoreCase(AssignHomeworkActivity.createMethod[1])) {
            analysisAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Same full-list hand-off as the statement images: every analysis image plus
                    // the tapped index.
                    final List<ImageItem2> list = new ArrayList<>();
                    for (ImageItem item : analysisImages) {
                        list.add(new ImageItem2(item.url));
                    }
                    ImagePreviewActivity.startImageBrowser(context, list, list.size(), position, ImagePreviewActivity.MENU_VIEW);
                }
            });
            if (showType == TYPE_TEACHER_HOMEWORK_PREVIEW || showType == TYPE_TEACHER_HOMEWORK_DETAILS) {
                analysisImagesRecycler.setLayoutManager(new GridLayoutManager(context, 4));
            } else if (showType == TYPE_STUDENT_HOMEWORK_WRITE || showType == TYPE_STUDENT_HOMEWORK_VIEW_ANALYSIS) {
                analysisImagesRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            }
        } else if (reviewItem.homeworkGroupItem.createMethod.equalsIgnoreCase(AssignHomeworkActivity.createMethod[5])) {
            // Solution rows are always stacked vertically, whatever the showType.
            analysisImagesRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }
        analysisImagesRecycler.setAdapter(analysisAdapter);
        if (reviewItem.homeworkGroupItem.createMethod.equalsIgnoreCase(AssignHomeworkActivity.createMethod[1])) {
            if (showType == TYPE_TEACHER_HOMEWORK_PREVIEW || showType == TYPE_TEACHER_HOMEWORK_DETAILS) {
                analysisImagesRecycler.addItemDecoration(new DividerItemDecoration(context, getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_divider), 0, 0, R.color.white));
                analysisImagesRecycler.addItemDecoration(new DividerItemDecoration(context, getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_divider), 1, 0, R.color.white));
            } else if (showType == TYPE_STUDENT_HOMEWORK_WRITE || showType == TYPE_STUDENT_HOMEWORK_VIEW_ANALYSIS) {
                analysisImagesRecycler.addItemDecoration(new DividerItemDecoration(context, getResources().getDimensionPixelSize(R.dimen.homework_setup_answersheet_divider), 1, 0, R.color.white));
            }
        } else if (reviewItem.homeworkGroupItem.createMethod.equalsIgnoreCase(AssignHomeworkActivity.createMethod[5])) {
            // Solution rows are separated by the homework_divider spacing in color_bg.
            analysisImagesRecycler.addItemDecoration(new DividerItemDecoration(context, getResources().getDimensionPixelSize(R.dimen.homework_divider), 1, 0, R.color.color_bg));
        }
    }

    /**
     * Attaches the answer sheet as a child fragment inside the answer_sheet container, passing it
     * the answer sheets and mode 1.
     */
    private void showAnswerSheet(){
        Bundle b=new Bundle();
        // The cast succeeds for a null list or any Serializable implementation; any other list
        // class throws ClassCastException here.
        b.putSerializable("answer_sheets", (Serializable) answerSheets);
        AnswerSheetFragment fragment=AnswerSheetFragment.newInstance(b, 1);
        
        // The child fragment manager ties the sheet's lifecycle to this fragment. replace swaps
        // out any fragment already in the container instead of stacking a second one.
        FragmentTransaction transaction=getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.answer_sheet, fragment, "answer_sheets");
        transaction.commit();
    }

    /**
     * Fills and shows or hides every section from the fields set in initData. It relies on
     * initView having bound the views and created the adapters.
     */
    private void fillContent() {
        // Both statement views are hidden first, so at most one is shown afterwards. A non-empty
        // statement whose createMethod matches neither entry stays hidden.
        if (StringUtils.isEmpty(statement)) {
            statementText.setVisibility(View.GONE);
            statementWeb.setVisibility(View.GONE);
        } else {
            statementText.setVisibility(View.GONE);
            statementWeb.setVisibility(View.GONE);
            if (reviewItem.homeworkGroupItem.createMethod.equalsIgnoreCase(AssignHomeworkActivity.createMethod[1])) {
                statementText.setVisibility(View.VISIBLE);
                statementText.setText(statement);
                // Reads the text back because only the TextView's stored form can carry URLSpans;
                // the block below runs only when that form is Spannable.
                CharSequence text = statementText.getText();
                if (text instanceof Spannable) {
                    // Replace the plain URL spans with clickable spans that open the link in a browser
                    int end = text.length();
                    Spannable sp = (Spannable) statementText.getText();
                    // URL spans and their positions are collected from the original text before
                    // the copy's spans are cleared.
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    // Strips every span from the copy, so only the ClickSpans added below remain.
                    style.clearSpans();
                    for (final URLSpan urlSpan : urls) {
                        // Each callback captures its own final urlSpan and opens that URL with an
                        // ACTION_VIEW intent.
                        ClickSpan clickSpan = new ClickSpan(urlSpan.getURL(), new ActionCallback() {

                            @Override
                            public void onAction() {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                intent.setData(Uri.parse(urlSpan.getURL()));
                                startActivity(intent);
                            }

                        });
                        // Same start and end as the replaced URLSpan; EXCLUSIVE_INCLUSIVE lets
                        // text inserted at the span's end join the span.
                        style.setSpan(clickSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    statementText.setText(style);
                }
            } else if (reviewItem.homeworkGroupItem.createMethod.equalsIgnoreCase(AssignHomeworkActivity.createMethod[5])) {
                statementWeb.setVisibility(View.VISIBLE);
                // Rebuilds an exercise-detail object from the same JSON statement parsed in
                // initData, so ExerciseUtils can render it as HTML.
                GetExerciseDetailResponse item = new GetExerciseDetailResponse();
                item.content = ((StatementItem) gson.fromJson(reviewItem.homeworkGroupItem.content, new TypeToken<StatementItem>() {
                }.getType())).statement;
                // The local list shadows the field and is read from the group in every mode, not
                // only in preview and write.
                List<AnswerSheetItem> answerSheets = reviewItem.homeworkGroupItem.answers;
                if (!ListUtils.isEmpty(answerSheets)) {
                    List<HomeworkQuestionGroupSolutionAnswerItem> options = new ArrayList<>();
                    // Only the first answer sheet is checked. A type of "XZ" sets formType 2 and
                    // turns that sheet's reference answers into numbered options.
                    if (answerSheets.get(0).type.equalsIgnoreCase("XZ")) {
                        item.formType = 2;
                        for (AnswerItem subItem : answerSheets.get(0).answers) {
                            // Each answerRef is a JSON array of strings, and each string becomes
                            // one option numbered from 1. For example, answers ["A","B"] and ["C"]
                            // give options A/1, B/2 and C/1, because numbering restarts for every
                            // answer.
                            List<String> answerRefs = gson.fromJson(subItem.answerRef, new TypeToken<List<String>>() {
                            }.getType());
                            for (int inner= 0; inner < answerRefs.size(); inner++) {
                                HomeworkQuestionGroupSolutionAnswerItem option = new HomeworkQuestionGroupSolutionAnswerItem();
                                option.content = answerRefs.get(inner);
                                option.seq = inner + 1;
                                options.add(option);
                            }
                        }
                    }
                    // Set to the possibly empty list whenever answer sheets exist; when there are
                    // none, answerOptions keeps its default.
                    item.answerOptions = options;
                }
                // Renders the built object to HTML and loads it with a null base URL.
                statementWeb.loadDataWithBaseURL(null, exerciseUtils.getExerciseStatementContent(item), "text/html", "utf-8", null);
            }
        }
        // Image and voice rows are shown only when their lists are non-empty; notifyDataSetChanged
        // makes the adapters re-read the fields.
        if (ListUtils.isEmpty(statementImages)) {
            imagesRecycler.setVisibility(View.GONE);
        } else {
            imagesRecycler.setVisibility(View.VISIBLE);
            imageAdapter.notifyDataSetChanged();
        }
        if (ListUtils.isEmpty(statementAudios)) {
            voicesRecycler.setVisibility(View.GONE);
        } else {
            voicesRecycler.setVisibility(View.VISIBLE);
            voiceAdapter.notifyDataSetChanged();
        }
        // The analysis text follows analysisContent alone, whatever the createMethod.
        if (StringUtils.isEmpty(analysisContent)) {
            analysisText.setVisibility(View.GONE);
        } else {
            analysisText.setVisibility(View.VISIBLE);
            analysisText.setText(analysisContent);
        }
        if (reviewItem.homeworkGroupItem.createMethod.equalsIgnoreCase(AssignHomeworkActivity.createMethod[1])) {
            if (ListUtils.isEmpty(analysisImages)) {
                analysisImagesRecycler.setVisibility(View.GONE);
            } else {
                analysisImagesRecycler.setVisibility(View.VISIBLE);
                analysisAdapter.notifyDataSetChanged();
            }
            // For entry 1 the analysis body starts open when there is text or at least one image.
            // Empty text with two images still opens it.
            if (StringUtils.isEmpty(analysisContent) && ListUtils.isEmpty(analysisImages)) {
                setAnalysisVisible(false);
            } else {
                setAnalysisVisible(true);
            }
        } else if (reviewItem.homeworkGroupItem.createMethod.equalsIgnoreCase(AssignHomeworkActivity.createMethod[5])) {
            // For entry 5 the body starts open when the group has any solution.
            if (ListUtils.isEmpty(reviewItem.homeworkGroupItem.solutions)) {
                setAnalysisVisible(false);
            } else {
                setAnalysisVisible(true);
            }
        }
        // Only preview mode shows the answer-sheet header; its body starts open when answer sheets
        // exist.
        if (showType == TYPE_TEACHER_HOMEWORK_PREVIEW ) {
            answerSheetLayout.setVisibility(View.VISIBLE);
            if (ListUtils.isEmpty(answerSheets)) {
                setAnswerSheetVisible(false);
            }  else {
                setAnswerSheetVisible(true);
            }
        } else {
            answerSheetLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onViewClickListener(View v) {
        // Each header toggles by reading its body's current visibility, so the toggle always flips
        // whatever state fillContent or the last tap left.
        switch (v.getId()) {
            case R.id.btn_analysis:
                if (analysisLayout.getVisibility() == View.VISIBLE) {
                    setAnalysisVisible(false);
                } else {
                    setAnalysisVisible(true);
                }
                break;
            case R.id.btn_answer_sheet:
                if (answerSheetContainer.getVisibility() == View.VISIBLE) {
                    setAnswerSheetVisible(false);
                } else {
                    setAnswerSheetVisible(true);
                }
                break;
        }
    }

    /**
     * Shows or hides the analysis body and sets the header arrow to match: up when open, down when
     * closed, tinted by btn_normal_selector.
     */
    private void setAnalysisVisible(boolean visible) {
        analysisLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        analysisArrow.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(),
                visible ? R.mipmap.ic_arrow_up : R.mipmap.ic_arrow_down,
                R.color.btn_normal_selector));
    }

    /**
     * Same pairing of body visibility and arrow direction for the answer sheet.
     */
    private void setAnswerSheetVisible(boolean visible) {
        answerSheetContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        answerSheetArrow.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(),
                visible ? R.mipmap.ic_arrow_up : R.mipmap.ic_arrow_down,
                R.color.btn_normal_selector));
    }

    /**
     * Left empty; this fragment takes no action when a re-login succeeds or is cancelled.
     */
    @Override
    protected void userReLoginSuccess(int requestCode) {

    }

    @Override
    protected void userReLoginCancel(int requestCode) {

    }
}
