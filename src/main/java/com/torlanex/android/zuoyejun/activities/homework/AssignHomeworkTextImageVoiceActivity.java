/*
 * Lets the user build one homework question from text, up to ten statement images, up to five
 * voice recordings, optional analysis text and images, and an answer sheet of up to 100 entries,
 * then creates it on the server. Picked pictures are compressed one at a time by Luban and then
 * uploaded one at a time, while recordings are uploaded directly. Each successful upload appends
 * the returned URL to the list that the matching adapter renders. The working lists and the
 * StatementItem, AnalysisItem and CreateQuestionsRequestModel fields are the shared state:
 * saveCache copies the inputs into them to store a JSON draft, and submit copies them to build and
 * post the upload model. On opening, a stored draft can be reloaded through a dialog, and leaving
 * through the home button stores a new one.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.model.AnalysisItem;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItem;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItemToUpload;
import com.torlanex.android.zuoyejun.activities.homework.model.FileItem;
import com.torlanex.android.zuoyejun.activities.homework.model.ImageItem;
import com.torlanex.android.zuoyejun.activities.homework.model.KnowledgePointToUploadItem;
import com.torlanex.android.zuoyejun.activities.homework.model.StatementItem;
import com.torlanex.android.zuoyejun.activities.homework.model.VoiceItem;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.listeners.SafeClickListener;
import com.torlanex.android.zuoyejun.listeners.UploadCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.CreateQuestionsRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.CreateQuestionsToUploadRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.CreateQuestionsResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;
import com.torlanex.android.zuoyejun.net.model.response.UploadAttachmentResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.StorageUtils;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.audiorecorder.AndroidAudioRecorder;
import com.torlanex.android.zuoyejun.widgets.audiorecorder.model.AudioChannel;
import com.torlanex.android.zuoyejun.widgets.audiorecorder.model.AudioSampleRate;
import com.torlanex.android.zuoyejun.widgets.audiorecorder.model.AudioSource;
import com.torlanex.android.zuoyejun.widgets.imageselector.model.ImageItem2;
import com.torlanex.android.zuoyejun.widgets.imageselector.view.ImagePreviewActivity;
import com.torlanex.android.zuoyejun.widgets.imageselector.view.ImageSelectorActivity;
import com.lm.android.imagecompress.CompressListener;
import com.lm.android.imagecompress.Luban;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.FileUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 照片照题后编辑题目信息的页面
 */
public class AssignHomeworkTextImageVoiceActivity extends BaseActivity{
    /**
     * Request codes passed to the selector, preview, recorder and answer-sheet screens.
     * onActivityResult and uploadFiles switch on them, so every value must stay distinct.
     * Statement and analysis codes share a case branch and are told apart by comparing the code
     * again.
     */
    public static final int IMAGE_STATEMENT = 10011;
    public static final int IMAGE_ANALYSIS = 10012;
    /**
     * Private, but still a compile-time constant (a final int with a literal initializer), which
     * is what lets it serve as a case label in onActivityResult.
     */
    private final int answerSheetRequestCode = 20011;
    public static final int IMAGE_PREVIEW_STATEMENT = 10013;
    public static final int IMAGE_PREVIEW_ANALYSIS = 10014;
    public static final int VOICE_STATEMENT = 10015;
    public static final int VOICE_PREVIEW_STATEMENT = 10016;
    public static final int VOICE_LISTEN_STATEMENT = 10017;
    /**
     * 图片上传失败重试次数
     */
    private int uploadRetryCount = 0;
    /**
     * 最大图片数和录音数
     */
    public static final int MAX_IMAGE_NUM = 10;
    /**
     * Checked before the recorder is launched. The label under the voice list shows MAX_VOICE_NUM
     * minus the current count, e.g. 5 - 2 = 3 remaining.
     */
    public static final int MAX_VOICE_NUM = 5;
    /**
     * addAnswerSheet refuses to open the setup screen once answers holds this many entries,
     * including when the setup screen asks to add the next one.
     */
    public static final int MAX_ANSWER_SHEET = 100;
    /**
     * 最大字符数
     */
    public static final int MAX_CHAR_NUM = 1000;
    /**
     * 需要上传的homework id
     */
    private String homeworkId;
    /**
     * 题目  包括文字、图片和录音
     */
    private StatementItem statement;
    /**
     * 解析  包括文字和图片
     */
    private AnalysisItem analysis;
    /**
     * 要提交的题目全部信息 包括homeworkId、statement、analysis、answers、createMethod
     */
    private CreateQuestionsRequestModel requestModel;
    /**
     * 要上传的照片的地址
     */
    private ArrayList<FileItem> compressedFiles;
    /**
     * Working copies edited by the UI. The adapters read these lists directly, and saveCache and
     * submit copy them into statement and analysis. The String fields are refreshed from the
     * inputs at those points and read by refreshViews after a draft is loaded.
     */
    private String statementText;
    private ArrayList<ImageItem> statementImages;
    private ArrayList<VoiceItem> voices;
    private String analysisText;
    private ArrayList<ImageItem> analysisImages;
    private ArrayList<AnswerSheetItem> answers;
    /**
     * ui
     */
    private TextInputEditText statementInput;
    private RecyclerView statementImagesRecycler;
    private TextView voiceCountView;
    private RecyclerView voicesRecycler;
    private ImageView recordButton;
    private LinearLayout analysisButton;
    private ImageView analysisArrow;
    private LinearLayout analysisLayout;
    private TextInputEditText analysisInput;
    private RecyclerView analysisImagesRecycler;
    private ImageView addChoiceButton;
    private RecyclerView answerSheetRecycler;
    private RelativeLayout bottomBar;
    /**
     * None of the adapters keeps a list of its own. Item counts and bindings read the working
     * lists above, so every change to a list must be followed by notifyDataSetChanged on the
     * matching adapter.
     */
    private BaseRecyclerAdapter statementImageAdapter;
    private BaseRecyclerAdapter voiceAdapter;
    private BaseRecyclerAdapter analysisImageAdapter;
    private BaseRecyclerAdapter answerSheetAdapter;

    /**
     * The id travels under the "homework_id" extra, which initData reads back and submit puts into
     * the request.
     */
    public static void startActivity(Context context, String homeworkId) {
        Intent intent = new Intent(context, AssignHomeworkTextImageVoiceActivity.class);
        intent.putExtra("homework_id", homeworkId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_assign_homework_camera;
    }

    @Override
    protected int getMenuRes() {
        // Returns 0 as the menu resource, and initMenu adds nothing.
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Runs first so that the lists exist before the adapters set up in initView call size() on
        // them.
        ensureDataInitialized();
        homeworkId = getIntent().getStringExtra("homework_id");
    }

    /**
     * Fills in only what is missing. A null or empty list is replaced by a fresh ArrayList, a
     * non-empty one is kept, and the three model objects are created only when null.
     */
    private void ensureDataInitialized() {
        if (ListUtils.isEmpty(statementImages)) {
            statementImages = new ArrayList<>();
        }
        if (ListUtils.isEmpty(voices)) {
            voices = new ArrayList<>();
        }
        if (ListUtils.isEmpty(analysisImages)) {
            analysisImages = new ArrayList<>();
        }
        if (ListUtils.isEmpty(answers)) {
            answers = new ArrayList<>();
        }
        if (statement == null) {
            statement = new StatementItem();
        }
        if (analysis == null) {
            analysis = new AnalysisItem();
        }
        if (requestModel == null) {
            requestModel = new CreateQuestionsRequestModel();
        }
    }

    /**
     * 保存缓存
     */
    private void saveCache() {
        // Trimmed text that ends up empty is stored as null rather than "", so the draft carries
        // no blank text.
        statementText = statementInput.getEditableText().toString().trim();
        if (!StringUtils.isEmpty(statementText)) {
            statement.statement = statementText;
        } else {
            statement.statement = null;
        }
        // Lists are attached only when they hold items. An empty list leaves whatever the model
        // already referenced.
        if (!ListUtils.isEmpty(statementImages)) {
            statement.images = statementImages;
        }
        if (!ListUtils.isEmpty(voices)) {
            statement.audios = voices;
        }

        analysisText = analysisInput.getEditableText().toString().trim();
        if (!StringUtils.isEmpty(analysisText)) {
            analysis.analysis = analysisText;
        } else {
            analysis.analysis = null;
        }
        if (!ListUtils.isEmpty(analysisImages)) {
            analysis.images = analysisImages;
        }
        //空题目时，不保存信息
        if (StringUtils.isEmpty(statementText) && ListUtils.isEmpty(statementImages) && ListUtils.isEmpty(voices)
                && StringUtils.isEmpty(analysisText) && ListUtils.isEmpty(analysisImages) && ListUtils.isEmpty(answers)) {
            // Writing "" instead of JSON means showCacheDialog finds nothing to offer on the next
            // visit.
            AppPropertyStore.setSavedCreateQuestionItemCamera(appPropertyDao, "");
        }
        //有题目信息时，才保存至缓存
        else {
            // The whole request model, answers included, is serialized with gson into a single
            // stored slot, replacing any earlier draft.
            requestModel.statement = statement;
            requestModel.analysis = analysis;
            requestModel.answers = answers;
            AppPropertyStore.setSavedCreateQuestionItemCamera(appPropertyDao, gson.toJson(requestModel));
        }
    }

    @Override
    protected void initView() {
        // The screen stays on for as long as this window is shown.
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        enableHomeButton();
        applyTitle(R.string.homework_btn_camera);
        // The loading dialog can't be closed by back or by an outside touch, so it stays up until
        // the upload chain or the create request calls dismissLoading.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        statementInput = (TextInputEditText) findViewById(R.id.input);
        statementImagesRecycler = (RecyclerView) findViewById(R.id.images);
        voiceCountView = (TextView) findViewById(R.id.tv_voice);
        voicesRecycler = (RecyclerView) findViewById(R.id.voices);
        recordButton = (ImageView) findViewById(R.id.btn_record);
        analysisButton = (LinearLayout) findViewById(R.id.btn_analysis);
        analysisArrow = (ImageView) findViewById(R.id.iv_analysis_arrow);
        analysisLayout = (LinearLayout) findViewById(R.id.layout_analysis);
        analysisInput = (TextInputEditText) findViewById(R.id.input_analysis);
        analysisImagesRecycler = (RecyclerView) findViewById(R.id.images_analysis);
        addChoiceButton = (ImageView) findViewById(R.id.iv_answer_sheet_add_choice);
        answerSheetRecycler = (RecyclerView) findViewById(R.id.answer_sheet);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);

        recordButton.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_voice,
                R.color.home_top_btn_list));
        recordButton.setOnClickListener(clickListener);
        analysisArrow.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_arrow_down,
                R.color.btn_normal_selector));
        analysisButton.setOnClickListener(clickListener);
        addChoiceButton.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap
                        .ic_add_answer_sheet,
                R.color.btn_normal_selector));
        addChoiceButton.setOnClickListener(clickListener);
        bottomBar.setOnClickListener(clickListener);

        // The adapters must exist before showCacheDialog runs, because loading a draft ends in
        // refreshViews, which calls notifyDataSetChanged on all four of them.
        initTextWatcher();
        initImagesList();
        initVoicesList();
        initAnalysisImagesList();
        initAnswerSheetList();

        //如果有缓存，显示并载入数据
        showCacheDialog();
    }

    /**
     * 刷新界面
     */
    private void refreshViews() {
        // Text is set back only when it is non-empty, and the cursor is placed at its end.
        if (!StringUtils.isEmpty(statementText)) {
            statementInput.setText(statementText);
            statementInput.setSelection(statementText.length());
        }
        statementImageAdapter.notifyDataSetChanged();
        voiceAdapter.notifyDataSetChanged();
        // The analysis section is expanded, with the arrow pointing up, when either analysis text
        // or analysis images were restored. Otherwise it keeps its current state.
        if (!StringUtils.isEmpty(analysisText)) {
            analysisInput.setText(analysisText);
            analysisInput.setSelection(analysisText.length());
            analysisArrow.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap
                            .ic_arrow_up,
                    R.color.btn_normal_selector));
            analysisLayout.setVisibility(View.VISIBLE);
        }
        analysisImageAdapter.notifyDataSetChanged();
        if (!ListUtils.isEmpty(analysisImages)) {
            analysisArrow.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap
                            .ic_arrow_up,
                    R.color.btn_normal_selector));
            analysisLayout.setVisibility(View.VISIBLE);
        }

        answerSheetAdapter.notifyDataSetChanged();
    }

    /**
     * 显示缓存对话框
     */
    private void showCacheDialog() {
        // There is one stored JSON draft. An empty string means there is none, and no dialog is
        // shown.
        final String cache = AppPropertyStore.getSavedCreateQuestionItemCamera(appPropertyDao);
        if (!StringUtils.isEmpty(cache)) {
            new MaterialDialog.Builder(activity)
                    .content(R.string.homework_load_cache_datas)
                    .positiveText(R.string.load)
                    .positiveColor(getResources().getColor(R.color.colorAccent))
                    .negativeText(com.hyphenate.easeui.R.string.cancel)
                    .negativeColor(getResources().getColor(R.color.black))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            //清空缓存
                            AppPropertyStore.setSavedCreateQuestionItemCamera(appPropertyDao, "");
                            // The stored copy is cleared before parsing, so a draft is offered
                            // only once. Leaving through the home button later writes a fresh
                            // draft via saveCache.
                            requestModel = gson.fromJson(cache, new TypeToken<CreateQuestionsRequestModel>() {
                            }.getType());
                            // Any part of the parsed model may be missing from the JSON. Null
                            // objects and null or empty lists are replaced with new ones, matching
                            // what ensureDataInitialized provides at start.
                            statement = requestModel.statement;
                            if (statement == null) {
                                statement = new StatementItem();
                            }
                            statementText = statement.statement;

                            // When non-empty, the working list becomes the very list object held
                            // by the model, so later edits to it also change statement and
                            // analysis.
                            statementImages = statement.images;
                            if (ListUtils.isEmpty(statementImages)) {
                                statementImages = new ArrayList<>();
                            }

                            voices = statement.audios;
                            if (ListUtils.isEmpty(voices)) {
                                voices = new ArrayList<>();
                            }

                            analysis = requestModel.analysis;
                            if (analysis == null) {
                                analysis = new AnalysisItem();
                            }
                            analysisText = analysis.analysis;
                            analysisImages = analysis.images;
                            if (ListUtils.isEmpty(analysisImages)) {
                                analysisImages = new ArrayList<>();
                            }

                            answers = requestModel.answers;
                            if (ListUtils.isEmpty(answers)) {
                                answers = new ArrayList<>();
                            }

                            // Pushes the restored text into the inputs and redraws all four lists.
                            refreshViews();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            // Declining discards the draft for good.
                            AppPropertyStore.setSavedCreateQuestionItemCamera(appPropertyDao, "");
                        }
                    })
                    .canceledOnTouchOutside(false)
                    .show();
        }
    }

    /**
     * 输入字数达到上限时提示
     */
    private void initTextWatcher() {
        // A single watcher instance serves both inputs. It only warns and never shortens the text:
        // once an edit leaves 1000 or more characters, a toast appears after every further change,
        // e.g. each keystroke past 1000.
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= MAX_CHAR_NUM) {
                    ToastUtils.showToast(activity, String.format(getResources().getString(R.string
                            .assign_homework_statment_max_input_chars), String.valueOf(MAX_CHAR_NUM)));
                }
            }
        };
        statementInput.addTextChangedListener(watcher);
        analysisInput.addTextChangedListener(watcher);
    }

    /**
     * 照片Adapter和ListView
     */
    private void initImagesList() {
        statementImageAdapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder baseViewHolder, int position) {
                ImageView imageView = (ImageView) baseViewHolder.getView(com.shanbay.mock.api.R.id.image);
                // With fewer than MAX_IMAGE_NUM images, the adapter has one extra cell, and the
                // last position draws the add tile instead of a picture. With 3 images, positions
                // 0 to 2 show images and position 3 is the add tile. At 10 images, every cell is
                // an image.
                if (statementImages.size() < MAX_IMAGE_NUM && position == getItemCount() - 1) {
                    imageView.setImageDrawable(DrawableUtils.getDrawableStateListRes(activity.getResources(), R
                                    .mipmap.ic_add_image,
                            R.color.homework_assign_add_statement_image_selector));
                } else {
                    // Images load by their stored URL, are center-cropped, and show a placeholder
                    // while loading.
                    Glide.with(activity).load(statementImages.get(position).url).centerCrop()
                            .placeholder(R.drawable.image_loading_place_holder)
                            .into(imageView);
                }
            }

            @Override
            protected int getLayoutResId(int i) {
                return R.layout.listitem_assign_homework_image_item;
            }

            @Override
            public int getItemCount() {
                return statementImages.size() < MAX_IMAGE_NUM ? statementImages.size() + 1 : statementImages.size();
            }
        };
        statementImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Uses the same last-cell test as onBindView to choose between adding and
                // previewing. The selector may pick only the remaining room, e.g. 10 - 7 = 3 more
                // images.
                if (statementImages.size() < MAX_IMAGE_NUM && position == statementImageAdapter.getItemCount() - 1) {
                    ImageSelectorActivity.start(activity, IMAGE_STATEMENT,
                            MAX_IMAGE_NUM - statementImages.size(), 1, true, true, false);
                } else {
                    // The preview receives the current URLs wrapped as ImageItem2 and the tapped
                    // position. Its result under IMAGE_PREVIEW_STATEMENT replaces the list with
                    // whatever paths come back.
                    List<ImageItem2> paths = new ArrayList<>();
                    for (ImageItem imageItem : statementImages) {
                        paths.add(new ImageItem2(imageItem.url));
                    }
                    ImagePreviewActivity.startPreview(activity, IMAGE_PREVIEW_STATEMENT, paths, paths,
                            statementImages.size(), position);
                }
            }
        });

        // Lays the statement images out in four columns.
        statementImagesRecycler.setLayoutManager(new GridLayoutManager(activity, 4));
        statementImagesRecycler.setAdapter(statementImageAdapter);
        statementImagesRecycler.addItemDecoration(new DividerItemDecoration(activity,
                getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_divider),
                0, 0, R.color.white));
        statementImagesRecycler.addItemDecoration(new DividerItemDecoration(activity,
                getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_divider),
                1, 0, R.color.white));
    }

    /**
     * 语音Adapter和ListView
     */
    private void initVoicesList() {
        voiceAdapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder baseViewHolder, int position) {
                TextView voiceDurationView = baseViewHolder.getView(R.id.voice);
                // The duration is shown with two apostrophes appended, e.g. 12 becomes 12''.
                voiceDurationView.setText(voices.get(position).duration + "''");
            }

            @Override
            protected int getLayoutResId(int i) {
                return R.layout.listitem_assign_homework_voice_item;
            }

            @Override
            public int getItemCount() {
                return voices.size();
            }
        };
        voiceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping a voice reopens the recorder on that file, passing its duration and its
                // index as a string. The result arrives as VOICE_PREVIEW_STATEMENT and either
                // re-records or deletes that entry.
                AndroidAudioRecorder.with(activity)
                        .setFilePath(voices.get(position).url)
                        .setCurrentDuration(voices.get(position).duration)
                        .setRequestCode(VOICE_PREVIEW_STATEMENT)
                        .setColor(getResources().getColor(com.lm.android.utils.R.color.colorPrimary))
                        .setPosition(String.valueOf(position))
                        .setSource(AudioSource.MIC)
                        .setChannel(AudioChannel.STEREO)
                        .setSampleRate(AudioSampleRate.HZ_48000)
                        .record();
            }
        });

        voicesRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        voicesRecycler.setAdapter(voiceAdapter);
        voicesRecycler.addItemDecoration(new DividerItemDecoration(activity,
                getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_divider),
                0, 0, R.color.white));
    }

    /**
     * 解析Adapter和ListView
     */
    private void initAnalysisImagesList() {
        analysisImageAdapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder baseViewHolder, int position) {
                ImageView imageView = (ImageView) baseViewHolder.getView(com.shanbay.mock.api.R.id.image);
                // Follows the same add-tile rule as the statement grid, with its own icon: with
                // fewer than ten analysis images, the last cell opens the selector.
                if (analysisImages.size() < MAX_IMAGE_NUM && position == getItemCount() - 1) {
                    imageView.setImageDrawable(DrawableUtils.getDrawableStateListRes(activity.getResources(), R
                                    .mipmap.ic_add_analysis_image,
                            R.color.btn_normal_selector));
                } else {
                    Glide.with(activity).load(analysisImages.get(position).url).centerCrop()
                            .placeholder(R.drawable.image_loading_place_holder)
                            .into(imageView);
                }
            }

            @Override
            protected int getLayoutResId(int i) {
                return R.layout.listitem_assign_homework_analysis_image_item;
            }

            @Override
            public int getItemCount() {
                return analysisImages.size() < MAX_IMAGE_NUM ? analysisImages.size() + 1 : analysisImages.size();
            }
        };
        analysisImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Results come back under IMAGE_ANALYSIS or IMAGE_PREVIEW_ANALYSIS, so they update
                // analysisImages rather than the statement list.
                if (analysisImages.size() < MAX_IMAGE_NUM && position == analysisImageAdapter.getItemCount() - 1) {
                    ImageSelectorActivity.start(activity, IMAGE_ANALYSIS,
                            MAX_IMAGE_NUM - analysisImages.size(), 1, true, true, false);
                } else {
                    List<ImageItem2> paths = new ArrayList<>();
                    for (ImageItem imageItem : analysisImages) {
                        paths.add(new ImageItem2(imageItem.url));
                    }
                    ImagePreviewActivity.startPreview(activity, IMAGE_PREVIEW_ANALYSIS, paths, paths,
                            analysisImages.size(), position);
                }
            }
        });

        // Analysis images scroll in a single horizontal row, unlike the four-column statement
        // grid.
        analysisImagesRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,
                false));
        analysisImagesRecycler.setAdapter(analysisImageAdapter);
        analysisImagesRecycler.addItemDecoration(new DividerItemDecoration(activity,
                getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_divider),
                0, 0, R.color.white));
    }

    /**
     * 答案Adapter和ListView
     */
    private void initAnswerSheetList() {
        answerSheetAdapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder baseViewHolder, final int position) {
                TextView numView = baseViewHolder.getView(R.id.num);
                // Numbers are 1-based for display while sequence stays 0-based, e.g. position 0
                // shows as number 1 with sequence 0.
                numView.setText(String.format(getResources().getString(R.string.homework_answer_sheet_num),
                        String.valueOf(position + 1)));

                TextView typeView = baseViewHolder.getView(R.id.type);
                final AnswerSheetItem item = answers.get(position);
                // Type codes XZ, TK, PD and JD are matched regardless of case, and each maps to
                // its own label string.
                if (item.type.equalsIgnoreCase("XZ")) {
                    typeView.setText(R.string.homework_setup_answersheet_xz);
                } else if (item.type.equalsIgnoreCase("TK")) {
                    typeView.setText(R.string.homework_setup_answersheet_tk);
                } else if (item.type.equalsIgnoreCase("PD")) {
                    typeView.setText(R.string.homework_setup_answersheet_pd);
                } else if (item.type.equalsIgnoreCase("JD")) {
                    typeView.setText(R.string.homework_setup_answersheet_jd);
                }
                // Renumbers the item from its current row each time the row is bound. submit
                // renumbers the whole list as well, because rows that were never bound would keep
                // older values.
                item.sequence = position;

                ImageView deleteView = baseViewHolder.getView(R.id.del);
                deleteView.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap
                                .ic_del_answer_sheet,
                        R.color.btn_homework_del_answersheet_selector));
                // The delete confirmation removes the index captured when this row was bound.
                // notifyDataSetChanged then rebinds every row, so the remaining items get new
                // positions and sequences.
                deleteView.setOnClickListener(new SafeClickListener(tag) {
                    @Override
                    public void onSafeClick(View v) {
                        new MaterialDialog.Builder(activity)
                                .content(R.string.homework_del_answer_sheet)
                                .positiveText(R.string.del)
                                .positiveColor(getResources().getColor(R.color.colorAccent))
                                .negativeText(com.hyphenate.easeui.R.string.cancel)
                                .negativeColor(getResources().getColor(R.color.black))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                        answers.remove(position);
                                        answerSheetAdapter.notifyDataSetChanged();
                                    }
                                })
                                .canceledOnTouchOutside(true)
                                .show();
                    }
                });
            }

            @Override
            protected int getLayoutResId(int i) {
                return R.layout.listitem_assign_homework_answer_sheet_item;
            }

            @Override
            public int getItemCount() {
                return answers.size();
            }
        };
        answerSheetAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Editing passes the item and its index. The result comes back under
                // answerSheetRequestCode and replaces the entry at that index.
                SetupAnswerSheetActivity.start(activity, answerSheetRequestCode, answers.get(position), position);
            }
        });

        answerSheetRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        answerSheetRecycler.setAdapter(answerSheetAdapter);
        answerSheetRecycler.addItemDecoration(new DividerItemDecoration(activity,
                getResources().getDimensionPixelSize(R.dimen
                        .homework_assign_camera_recyclerview_answersheet_divider),
                1, 0, R.color.color_light_gray));
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_record:
                // Each new recording gets a timestamp-named .wav file in the voice directory and
                // is recorded from the microphone at 48000 Hz in stereo. The result returns as
                // VOICE_STATEMENT.
                if (voices.size() < MAX_VOICE_NUM) {
                    AndroidAudioRecorder.with(activity)
                            .setFilePath(StorageUtils.getVoiceDirPath() + File.separator + System.currentTimeMillis() + ".wav")
                            .setColor(getResources().getColor(com.lm.android.utils.R.color.colorPrimary))
                            .setRequestCode(VOICE_STATEMENT)
                            .setSource(AudioSource.MIC)
                            .setChannel(AudioChannel.STEREO)
                            .setSampleRate(AudioSampleRate.HZ_48000)
                            .record();
                } else {
                    ToastUtils.showResToast(activity, R.string.assign_homework_voice_max);
                }
                break;
            case R.id.btn_analysis:
                // Toggles the analysis section and flips the arrow to match.
                if (analysisLayout.getVisibility() == View.VISIBLE) {
                    analysisArrow.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap
                                    .ic_arrow_down,
                            R.color.btn_normal_selector));
                    analysisLayout.setVisibility(View.GONE);
                } else {
                    analysisArrow.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap
                                    .ic_arrow_up,
                            R.color.btn_normal_selector));
                    analysisLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_answer_sheet_add_choice:
                addAnswerSheet();
                break;
            // The whole bottom bar acts as the submit button.
            case R.id.bottom_bar:
                submit();
                break;
        }
    }

    /**
     * Also reached through add_next from the setup screen. An index of -1 tells the setup screen,
     * and later onActivityResult, that a new entry is being made.
     */
    private void addAnswerSheet() {
        if (answers.size() >= MAX_ANSWER_SHEET) {
            ToastUtils.showResToast(activity, R.string.assign_homework_answersheet_max);
        } else {
            SetupAnswerSheetActivity.start(activity, answerSheetRequestCode, null, -1);
        }
    }

    @Override
    protected void onNavigateBack() {
        // The draft is saved before finishing so that the next visit can offer it.
        saveCache();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result is ignored, leaving the lists unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        ArrayList<String> path;
        String audioPath = "";
        String audioDuration = "";
        switch (requestCode) {
            case IMAGE_STATEMENT:
            case IMAGE_ANALYSIS:
                // Selected file paths arrive under outputList, and an empty selection does
                // nothing. compressedFiles is shared by the whole compress-and-upload run and is
                // reset here, so two runs must not overlap. The loading dialog shown next can't be
                // cancelled, which holds the page until uploadFiles ends.
                path = (ArrayList<String>) data.getSerializableExtra("outputList");
                if (!ListUtils.isEmpty(path)) {
                    if (compressedFiles == null) {
                        compressedFiles = new ArrayList<>();
                    } else {
                        compressedFiles.clear();
                    }
                    showLoading();
                    compressImages(0, requestCode, path);
                }
                return;
            case IMAGE_PREVIEW_STATEMENT:
            case IMAGE_PREVIEW_ANALYSIS:
                // Preview results hold the full, possibly reduced, list of URLs. The list is
                // rebuilt from them in order, so removed images simply drop out and nothing is
                // uploaded.
                path = (ArrayList<String>) data.getSerializableExtra("outputList");
                if (requestCode == IMAGE_PREVIEW_STATEMENT) {
                    statementImages.clear();
                    for (String string : path) {
                        ImageItem imageItem = new ImageItem();
                        imageItem.url = string;
                        statementImages.add(imageItem);
                    }
                    statementImageAdapter.notifyDataSetChanged();
                } else if (requestCode == IMAGE_PREVIEW_ANALYSIS) {
                    analysisImages.clear();
                    for (String string : path) {
                        ImageItem imageItem = new ImageItem();
                        imageItem.url = string;
                        analysisImages.add(imageItem);
                    }
                    analysisImageAdapter.notifyDataSetChanged();
                }
                return;
            case VOICE_STATEMENT:
            case VOICE_PREVIEW_STATEMENT:
                audioPath = data.getStringExtra("record_audio_path");
                // A missing duration extra becomes "0".
                audioDuration = String.valueOf(data.getIntExtra("record_audio_duration", 0));
                if (requestCode == VOICE_STATEMENT) {
                    showLoading();
                    // A new recording is uploaded on its own, and the upload callback then appends
                    // it to voices with its URL and duration.
                    ArrayList<FileItem> files = new ArrayList<>();
                    files.add(new FileItem(audioPath, audioDuration));
                    uploadFiles(0, requestCode, files);
                } else if (requestCode == VOICE_PREVIEW_STATEMENT) {
                    boolean reRecord = data.getBooleanExtra("record_audio_reRecord", false);
                    String position = data.getStringExtra("record_audio_position");
                    boolean delete = data.getBooleanExtra("record_audio_delete", false);
                    // Re-recording uploads the new file with the index as its position, so the
                    // upload callback overwrites that entry instead of appending. Deleting removes
                    // the entry at that index and updates the remaining-count label.
                    if (reRecord) {
                        showLoading();
                        ArrayList<FileItem> files = new ArrayList<>();
                        files.add(new FileItem(audioPath, audioDuration, position));
                        uploadFiles(0, requestCode, files);
                    } else if (delete) {
                        voices.remove(voices.get(Integer.valueOf(position)));
                        voiceAdapter.notifyDataSetChanged();
                        voiceCountView.setText(String.format(getResources().getString(R.string
                                .homework_camera_voice_count), String.valueOf(MAX_VOICE_NUM - voices.size())));
                    }
                }
                return;
            case answerSheetRequestCode:
                // An index of -1 means a new entry, which is appended. Any other index replaces
                // the entry at that index. A null item changes nothing, but add_next is still
                // honoured.
                int position = data.getIntExtra("answer_sheet_position", -1);
                AnswerSheetItem item = (AnswerSheetItem) data.getSerializableExtra("answer_details");
                if (item != null) {
                    if (position == -1) {
                        answers.add(item);
                    } else {
                        answers.set(position, item);
                    }
                    answerSheetAdapter.notifyDataSetChanged();
                }
                boolean addNext = data.getBooleanExtra("add_next", false);
                // Opens the setup screen again right away, still subject to the MAX_ANSWER_SHEET
                // check.
                if (addNext) {
                    addAnswerSheet();
                }
                return;
        }
    }

    /**
     * 压缩照片
     */
    private void compressImages(final int index, final int requestCode, final ArrayList<String> paths) {
        // Compresses the picked images one at a time: each callback starts the next index, and
        // once index reaches the list size, the collected files go to uploadFiles from index 0.
        // With 3 paths, indexes 0, 1 and 2 are compressed, and index 3 starts the upload. An image
        // that fails to compress is uploaded from its original path, so compressedFiles ends with
        // one entry per picked image, in the same order.
        if (index >= paths.size()) {
            uploadFiles(0, requestCode, compressedFiles);
        } else {
            // Output goes to the compress directory and keeps the source file name.
            Luban.get(activity, new File(StorageUtils.getImageCompressDirPath())).load(new File(paths.get(index)))
                    .setFilename(FileUtils.getFileName(paths.get(index))).putGear(1)
                    .setCompressListener(new CompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            // output 压缩之后的File
                            compressedFiles.add(new FileItem(file.getAbsolutePath()));
                            compressImages(index + 1, requestCode, paths);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            compressedFiles.add(new FileItem(paths.get(index)));
                            compressImages(index + 1, requestCode, paths);
                        }
                    }).launch();
        }
    }

    /**
     * Uploads the files strictly in sequence: each success callback starts index + 1. Reaching the
     * end dismisses loading and refreshes the adapter for the request code, plus the
     * remaining-count label for recordings. Each success appends the returned URL to the list
     * matching the code, so items land in upload order.
     */
    private void uploadFiles(final int index, final int requestCode, final ArrayList<FileItem> files) {
        if (index >= files.size()) {
            dismissLoading();
            switch (requestCode) {
                case IMAGE_STATEMENT:
                case IMAGE_PREVIEW_STATEMENT:
                    statementImageAdapter.notifyDataSetChanged();
                    break;
                case IMAGE_ANALYSIS:
                case IMAGE_PREVIEW_ANALYSIS:
                    analysisImageAdapter.notifyDataSetChanged();
                    break;
                case VOICE_STATEMENT:
                case VOICE_PREVIEW_STATEMENT:
                    voiceAdapter.notifyDataSetChanged();
                    voiceCountView.setText(String.format(getResources().getString(R.string
                            .homework_camera_voice_count), String.valueOf(MAX_VOICE_NUM - voices.size())));
                    break;
            }
        } else {
            // The local file name is sent as the upload's file name.
            File file = new File(files.get(index).path);
            uploadFile(index, requestCode, file.getName(), file, new UploadCallback() {
                @Override
                public void onUploadSuccess(int index, int requestCodeC, List<UploadAttachmentResponseModel> models) {
                    // Only a non-empty response moves on to the next file. It also resets the
                    // retry counter used by onUploadFailed.
                    if (!ListUtils.isEmpty(models)) {
                        uploadRetryCount = 0;
                        switch (requestCodeC) {
                            case IMAGE_STATEMENT:
                            case IMAGE_PREVIEW_STATEMENT:
                                for (UploadAttachmentResponseModel model : models) {
                                    ImageItem imageItem = new ImageItem();
                                    imageItem.url = model.url;
                                    statementImages.add(imageItem);
                                }
                                break;
                            case IMAGE_ANALYSIS:
                            case IMAGE_PREVIEW_ANALYSIS:
                                for (UploadAttachmentResponseModel model : models) {
                                    ImageItem imageItem = new ImageItem();
                                    imageItem.url = model.url;
                                    analysisImages.add(imageItem);
                                }
                                break;
                            case VOICE_STATEMENT:
                            case VOICE_PREVIEW_STATEMENT:
                                for (UploadAttachmentResponseModel model : models) {
                                    // A position means this upload replaces the existing voice at
                                    // that index (a re-record). Without one, a new VoiceItem is
                                    // appended. The duration is the item's ext string parsed as an
                                    // integer.
                                    if (!StringUtils.isEmpty(files.get(index).position)) {
                                        int position = Integer.valueOf(files.get(index).position);
                                        voices.get(position).url = model.url;
                                        voices.get(position).duration = Integer.valueOf(files.get(index).ext);
                                    } else {
                                        VoiceItem voiceItem = new VoiceItem();
                                        voiceItem.url = model.url;
                                        voiceItem.duration = Integer.valueOf(files.get(index).ext);
                                        voices.add(voiceItem);
                                    }
                                }
                                break;
                        }

                        if (index < files.size()) {
                            uploadFiles(index + 1, requestCodeC, files);
                        }
                    }
                }

                @Override
                public void onUploadFailed(int index, int requestCodeC) {
                    // A failed file is retried at the same index. The counter goes from 0 up to 2,
                    // so one file gets at most three tries, the first attempt and then two
                    // retries. After that, loading closes, a toast asks the user to retry later,
                    // and the remaining files are not uploaded.
                    if (uploadRetryCount >= 2) {
                        dismissLoading();
                        ToastUtils.showToast(activity, getString(R.string.upload_failed_retry_later));
                    } else {
                        uploadRetryCount++;
                        uploadFiles(index, requestCodeC, files);
                    }
                }
            });
        }
    }

    @Override
    protected void onRequestSuccess(int requestCode) {
    }

    @Override
    protected void onRequestCancel(int requestCode) {
    }

    /**
     * 提交
     */
    private void submit() {
        // At least one answer entry is required before anything else is checked.
        if (ListUtils.isEmpty(answers)) {
            ToastUtils.showResToast(activity, R.string.homework_setup_answersheet_setup_answertype);
            return;
        }

        // This mirrors saveCache. An empty input clears text that was stored in statement
        // earlier.
        statementText = statementInput.getEditableText().toString().trim();
        if (!StringUtils.isEmpty(statementText)) {
            statement.statement = statementText;
        } else {
            statement.statement = null;
        }
        if (!ListUtils.isEmpty(statementImages)) {
            statement.images = statementImages;
        }
        if (!ListUtils.isEmpty(voices)) {
            statement.audios = voices;
        }

        analysisText = analysisInput.getEditableText().toString().trim();
        if (!StringUtils.isEmpty(analysisText)) {
            analysis.analysis = analysisText;
        } else {
            analysis.analysis = null;
        }
        if (!ListUtils.isEmpty(analysisImages)) {
            analysis.images = analysisImages;
        }
        if (!ListUtils.isEmpty(answers)) {
            // Every answer gets its list index as its sequence, which also covers rows the adapter
            // never bound.
            for (int i = 0; i < answers.size(); i++) {
                answers.get(i).sequence = i;
            }
        }

        // The statement needs at least text, an image or a voice. Analysis is optional.
        if (StringUtils.isEmpty(statementText) && ListUtils.isEmpty(statementImages) && ListUtils.isEmpty(voices)) {
            ToastUtils.showResToast(activity, R.string.assign_homework_done_statement_error);
            return;
        }

        requestModel.homeworkId = homeworkId;
        requestModel.statement = statement;
        // Analysis is attached only when it has text or images. Otherwise requestModel.analysis
        // keeps whatever value it already had, such as one loaded from a draft.
        if (!StringUtils.isEmpty(analysisText) || !ListUtils.isEmpty(analysisImages)) {
            requestModel.analysis = analysis;
        }
        if (ListUtils.isEmpty(answers)) {
            ToastUtils.showResToast(activity, R.string.homework_setup_answersheet_setup_answertype);
            return;
        } else {
            requestModel.answers = answers;
        }
        uploadAndCreate();
    }

    /**
     * 新建题目
     */
    private void uploadAndCreate() {
        showLoading();
        // The creation method is fixed to the second entry of AssignHomeworkActivity.createMethod
        // for this page.
        requestModel.createMethod = AssignHomeworkActivity.createMethod[1];
        // The upload model copies the homework id, statement, analysis and method. It rebuilds the
        // answers in the upload shape, with each knowledge point reduced to its id.
        CreateQuestionsToUploadRequestModel model = new CreateQuestionsToUploadRequestModel();
        model.createMethod = requestModel.createMethod;
        model.analysis = requestModel.analysis;
        model.homeworkId = requestModel.homeworkId;
        model.statement = requestModel.statement;
        model.answers = new ArrayList<>();
        if (requestModel.answers != null) {
            for (AnswerSheetItem answer : requestModel.answers) {
                AnswerSheetItemToUpload item = new AnswerSheetItemToUpload();
                item.answers = answer.answers;
                item.hard = answer.hard;
                item.type = answer.type;
                item.sequence = answer.sequence;

                List<KnowledgePointToUploadItem> toUploadList = new ArrayList<>();
                List<KnowledgePointItem> list = answer.knowledgePoints;
                //按depth正序
                Collections.sort(list, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareDepth((KnowledgePointItem) lhs, (KnowledgePointItem) rhs);
                    }

                    public int compareDepth(KnowledgePointItem lhs, KnowledgePointItem rhs) {
                        return lhs.depth - rhs.depth;
                    }
                });
                //按stageId正序
                Collections.sort(list, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareStage((KnowledgePointItem) lhs, (KnowledgePointItem) rhs);
                    }

                    public int compareStage(KnowledgePointItem lhs, KnowledgePointItem rhs) {
                        return lhs.educationalStageId - rhs.educationalStageId;
                    }
                });

                // Ids are added in that sorted order.
                for (KnowledgePointItem knowledge : list) {
                    KnowledgePointToUploadItem uploadItem = new KnowledgePointToUploadItem(knowledge.id);
                    item.knowledgePoints.add(uploadItem);
                }
                model.answers.add(item);
            }
        }

        // Posts the model to createQuestions, and the callback parses the reply as a
        // BasePostResponseModel of CreateQuestionsResponseModel.
        httpPost(Urls.createQuestions,
                model,
                new BasePostResponseCallback(activity,
                        new TypeToken<BasePostResponseModel<CreateQuestionsResponseModel>>() {
                        }.getType(),
                        gson,
                        50001) {
                    @Override
                    public void onGetDatas(Object o) {
                        // On success, the homework screen is brought to the front with CLEAR_TOP,
                        // which closes the screens above it if it is already in the task. It
                        // receives the new group id plus the full requestModel rather than the
                        // reduced upload model.
                        Intent intent = new Intent(activity, AssignHomeworkActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("homeworkGroupId", ((CreateQuestionsResponseModel) o).homeworkGroupId);
                        intent.putExtra("homeworkGroupItem", requestModel);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onGetDatasFailed(String schema, String message) {
                        // The base handling runs first, then a save-error toast is shown.
                        super.onGetDatasFailed(schema, message);
                        ToastUtils.showResToast(activity, R.string.assign_homework_save_error);
                    }

                    @Override
                    public void onRequestFailedOpt() {
                        // Loading is dismissed in this hook, so a failed request frees the page
                        // for another attempt.
                        dismissLoading();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Luban.release runs after the base teardown, pairing with the Luban.get calls made in
        // compressImages.
        Luban.release();
    }
}
