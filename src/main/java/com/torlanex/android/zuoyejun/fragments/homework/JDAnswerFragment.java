/*
 * Shows a short-answer reply as read-only, or lets a user build one from text, images and voice
 * recordings; showType from the fragment arguments picks the mode. initData copies the arguments
 * into fields and points images and voices at the answer model's own lists. initView then builds
 * either the read-only form or the editable form, and sets up both recycler lists. In answer mode,
 * picked images pass one at a time through compressImages into pendingFiles, then one at a time
 * through uploadFiles, whose returned URLs are added to images or voices before the matching
 * adapter refreshes. New or re-recorded voices skip compression and go straight to uploadFiles,
 * and getJDAnswer checks the entries and writes them back into the same model.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torlanex.android.zuoyejun.activities.homework.model.FileItem;
import com.torlanex.android.zuoyejun.activities.homework.model.ImageItem;
import com.torlanex.android.zuoyejun.activities.homework.model.JDAnswerModel;
import com.torlanex.android.zuoyejun.activities.homework.model.VoiceItem;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.listeners.UploadCallback;
import com.torlanex.android.zuoyejun.net.model.response.UploadAttachmentResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.StorageUtils;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.widgets.audiorecorder.AndroidAudioRecorder;
import com.torlanex.android.zuoyejun.widgets.audiorecorder.AudioRecorderActivity;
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
import java.util.List;

/**
 * 描述：学生/家长布置作业简答题答案
 */
public class JDAnswerFragment extends BaseFragment {

    /**
     * 只显示学生做的答案
     */
    public static final int TYPE_VIEW_JD_ANSWER = 1;
    /**
     * 显示答案设置页面
     */
    public static final int TYPE_ADD_JD_ANSWER = 2;

    /**
     * Holds TYPE_VIEW_JD_ANSWER or TYPE_ADD_JD_ANSWER. In initView any value other than view mode
     * gets the editable form, while the image adapter and its click handler test for
     * TYPE_ADD_JD_ANSWER specifically.
     */
    private int showType;
    /**
     * After initData this is the same list object as answerModel.voices, so adding, replacing or
     * removing here changes the model directly. The record button only opens the recorder while
     * the list holds fewer than five items.
     */
    private ArrayList<VoiceItem> voices;
    /**
     * Never null after initData, which falls back to an empty model; getJDAnswer fills it in and
     * returns this same object.
     */
    private JDAnswerModel answerModel;
    /**
     * After initData this is the same list object as answerModel.images. In answer mode the
     * adapter adds an extra add-image tile while it holds fewer than ten items.
     */
    private ArrayList<ImageItem> images;
    /**
     * Reused for each selection: it is created or cleared before a compression chain starts, then
     * receives one path per selected image, either the compressed path or the original.
     */
    private ArrayList<FileItem> pendingFiles;// 待上传的本地文件列表
    /**
     * Shared by every upload in a chain. It is reset to 0 after a non-empty success and goes up by
     * one on each failure until it reaches 2.
     */
    private int uploadRetryCount = 0;// 上传重试次数

    private RecyclerView imagesRecycler;
    private RecyclerView voicesRecycler;
    private BaseRecyclerAdapter imageAdapter;
    private BaseRecyclerAdapter voiceAdapter;

    private TextView voiceCountText;
    private ImageView recordButton;
    private TextInputEditText contentInput;

    // 老师查看学生完成的作业
    private boolean isTeacherGrade;
    // 老师是从等待老师批改页面进来的
    private boolean isWatchCorrecting;
    /**
     * Only used as an extra for the read-only image preview.
     */
    private String submissionId;

    /**
     * 展示简答题
     *
     * @param showType 参照类型index
     * @param content 简答题答案
     * @return JDAnswerFragment
     */
    public static JDAnswerFragment newInstance(int showType, JDAnswerModel content) {
        // The Bundle keys set here are the ones initData reads back.
        JDAnswerFragment fragment = new JDAnswerFragment();
        Bundle arg = new Bundle();
        arg.putInt("showType", showType);
        arg.putSerializable("answer", content);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * 老师查看学生作答时使用
     */
    public static JDAnswerFragment newInstance(int showType, JDAnswerModel content, boolean isTeacherGrade, String submissionId) {
        // isTeacherGrade only changes the menu_type that the read-only image preview receives.
        JDAnswerFragment fragment = new JDAnswerFragment();
        Bundle arg = new Bundle();
        arg.putInt("showType", showType);
        arg.putSerializable("answer", content);
        arg.putBoolean("isTeacherGrade", isTeacherGrade);
        arg.putString("homeworkQuestionSingleSubmissionId", submissionId);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * 老师查看，并指明是否从作业批改页面进来
     */
    public static JDAnswerFragment newInstance(int showType, boolean isWatchCorrecting, JDAnswerModel content, String submissionId) {
        // Always sets isTeacherGrade to true. With isWatchCorrecting true the preview gets
        // menu_type 1; with false it gets 2.
        JDAnswerFragment fragment = new JDAnswerFragment();
        Bundle arg = new Bundle();
        arg.putInt("showType", showType);
        arg.putSerializable("answer", content);
        arg.putBoolean("isTeacherGrade", true);
        arg.putBoolean("isWatchCorrecting", isWatchCorrecting);
        arg.putString("homeworkQuestionSingleSubmissionId", submissionId);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_homework_jd_answer;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing showType falls back to view mode, the two flags fall back to false, and
        // submissionId to null.
        showType = getArguments().getInt("showType", TYPE_VIEW_JD_ANSWER);
        isTeacherGrade = getArguments().getBoolean("isTeacherGrade", false);
        isWatchCorrecting = getArguments().getBoolean("isWatchCorrecting", false);
        answerModel = (JDAnswerModel) getArguments().getSerializable("answer");
        submissionId = getArguments().getString("homeworkQuestionSingleSubmissionId");

        if (answerModel == null) {
            answerModel = new JDAnswerModel();
        }

        // These are reference assignments, so every later change to images or voices also changes
        // the model's lists.
        images = answerModel.images;
        voices = answerModel.voices;
    }

    @Override
    protected void initView(View rootView) {
        contentInput = (TextInputEditText) rootView.findViewById(R.id.input);
        imagesRecycler = (RecyclerView) rootView.findViewById(R.id.images);
        voiceCountText = (TextView) rootView.findViewById(R.id.tv_voice);
        voicesRecycler = (RecyclerView) rootView.findViewById(R.id.voices);
        recordButton = (ImageView) rootView.findViewById(R.id.btn_record);

        // Saved text is filled in for both modes before the mode-specific setup runs.
        if (!StringUtils.isEmpty(answerModel.content)) {
            contentInput.setText(answerModel.content);
        }

        // 查看模式 只读展示简答题
        if (showType == TYPE_VIEW_JD_ANSWER) {
            // With no saved text the hint is cleared as well, so the disabled field shows nothing
            // rather than a prompt.
            if (StringUtils.isEmpty(answerModel.content)) {
                contentInput.setHint("");
                contentInput.setText("");
            }
            contentInput.setEnabled(false);
            contentInput.setTextColor(Color.BLACK);
            recordButton.setVisibility(View.GONE);
            voiceCountText.setVisibility(View.GONE);
        }
        // 作答模式 可编辑、可录音
        else {
            // Any showType other than view mode lands here. The field is fixed at four lines and
            // the record button gets the fragment's click listener.
            contentInput.setHint(R.string.homework_assign_statement_hint_student);
            contentInput.setMaxLines(4);
            contentInput.setMinLines(4);
            contentInput.setEnabled(true);
            voiceCountText.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);

            recordButton.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_voice, R.color.home_top_btn_list));
            recordButton.setOnClickListener(clickListener);

            // Only the editable field gets the length watcher.
            addTextLimitWatcher();
        }

        // Both lists are built after the mode is set up, because each adapter branches on
        // showType.
        setupImageList();
        setupVoiceList();
    }

    // 输入达到1000个字符时提示
    private void addTextLimitWatcher() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The toast appears on every edit while the text is 1000 characters or longer.
                // This watcher does not shorten the text.
                if (s.length() >= 1000) {
                    ToastUtils.showToast(context, String.format(getResources().getString(R.string.assign_homework_statment_max_input_chars), String.valueOf(1000)));
                }
            }
        };
        contentInput.addTextChangedListener(watcher);
    }

    /**
     * 配置图片列表
     */
    private void setupImageList() {
        imageAdapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder holder, int position) {
                ImageView image = (ImageView) holder.getView(com.shanbay.mock.api.R.id.image);
                // In answer mode with 3 images, getItemCount is 4, so position 3 draws the add
                // tile and positions 0 to 2 load their URLs through Glide. At 10 images no tile is
                // added and every position is an image.
                if (images.size() < 10 && position == getItemCount() - 1 && showType == TYPE_ADD_JD_ANSWER) {
                    image.setImageDrawable(DrawableUtils.getDrawableStateListRes(context.getResources(), R.mipmap.ic_add_image, R.color.homework_assign_add_statement_image_selector));
                } else {
                    Glide.with(context).load(images.get(position).url).fitCenter()
                            .placeholder(R.drawable.image_loading_place_holder)
                            .into(image);
                }
            }

            @Override
            protected int getLayoutResId(int viewType) {
                // Answer mode uses the small grid cell layout; view mode uses the large full-row
                // layout.
                return showType == TYPE_ADD_JD_ANSWER ? R.layout.listitem_assign_homework_image_item : R.layout.listitem_assign_homework_image_item_big;
            }

            @Override
            public int getItemCount() {
                // The extra slot only exists in answer mode and only while there are fewer than
                // ten images.
                return images.size() < 10 && showType == TYPE_ADD_JD_ANSWER ? images.size() + 1 : images.size();
            }
        };
        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // This is the same test as in onBindView, so a click on the add tile opens the
                // selector. MaxSelectNum caps the pick at what is left: with 3 images the user may
                // add 7 more.
                if (images.size() < 10 && position == imageAdapter.getItemCount() - 1 && showType == TYPE_ADD_JD_ANSWER) {
                    Intent selectIntent = new Intent(context, ImageSelectorActivity.class);
                    // 选择最大可选的图片数
                    selectIntent.putExtra("MaxSelectNum", 10 - images.size());
                    selectIntent.putExtra("SelectMode", 1);
                    // 显示Camera项
                    selectIntent.putExtra("ShowCamera", true);
                    // 允许预览图片
                    selectIntent.putExtra("EnablePreview", true);
                    // 不允许裁剪
                    selectIntent.putExtra("EnableCrop", false);

                    // The result comes back in onActivityResult as code 10011, carrying an
                    // outputList of local paths.
                    startActivityForResult(selectIntent, 10011);
                }
                // 查看或编辑图片
                else {
                    // 作答模式下进入图片编辑预览
                    if (showType == TYPE_ADD_JD_ANSWER) {
                        // The preview gets every current URL as both the list and the selection.
                        // Its 10013 result rebuilds images from the returned list.
                        List<ImageItem2> previewList = new ArrayList<>();
                        for (ImageItem imageItem : images) {
                            previewList.add(new ImageItem2(imageItem.url));
                        }

                        Intent previewIntent = new Intent(context, ImagePreviewActivity.class);
                        previewIntent.putExtra("previewList", (ArrayList<ImageItem2>) previewList);
                        previewIntent.putExtra("previewSelectList", (ArrayList<ImageItem2>) previewList);
                        previewIntent.putExtra("position", position);
                        previewIntent.putExtra("maxSelectNum", images.size());
                        previewIntent.putExtra("from_student_jd_fragment", true);

                        startActivityForResult(previewIntent, 10013);
                    }
                    // 查看模式下预览图片
                    else {
                        List<ImageItem2> previewList = new ArrayList<>();
                        for (ImageItem imageItem : images) {
                            previewList.add(new ImageItem2(imageItem.url));
                        }

                        Intent previewIntent = new Intent(context, ImagePreviewActivity.class);
                        previewIntent.putExtra("previewList", (ArrayList<ImageItem2>) previewList);
                        previewIntent.putExtra("previewSelectList", (ArrayList<ImageItem2>) previewList);
                        previewIntent.putExtra("position", position);
                        previewIntent.putExtra("maxSelectNum", images.size());

                        // menu_type is 2 only for a teacher grading who did not come from the
                        // correcting page; in every other case it is 1.
                        previewIntent.putExtra("menu_type", isTeacherGrade && !isWatchCorrecting ? 2 : 1);
                        previewIntent.putExtra("homeworkQuestionSingleSubmissionId", submissionId);

                        startActivityForResult(previewIntent, 10013);
                    }
                }
            }
        });

        // 查看答案时，以独占行的方式显示图片
        if (showType == TYPE_ADD_JD_ANSWER) {
            // Answer mode shows a four-column grid. View mode stacks one image per row.
            imagesRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        } else {
            imagesRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }
        imagesRecycler.setAdapter(imageAdapter);
        // 添加答案时的网格边距
        if (showType == TYPE_ADD_JD_ANSWER) {
            // Two decorations, one horizontal and one vertical, give the grid cells spacing on
            // both axes.
            imagesRecycler.addItemDecoration(new DividerItemDecoration(context,
                    getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_divider), LinearLayoutManager.HORIZONTAL, 0, R.color.white));
            imagesRecycler.addItemDecoration(new DividerItemDecoration(context,
                    getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_divider), LinearLayoutManager.VERTICAL, 0, R.color.white));
        }
        // 查看答案时的分隔
        else {
            imagesRecycler.addItemDecoration(new DividerItemDecoration(context,
                    getResources().getDimensionPixelSize(R.dimen.homework_setup_answersheet_divider),
                    LinearLayoutManager.VERTICAL, 0, R.color.white));
        }
    }

    /**
     * 配置录音列表
     */
    private void setupVoiceList() {
        // Voice items have no add tile; the item count is exactly voices.size().
        voiceAdapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder holder, int position) {
                TextView voice = holder.getView(R.id.voice);
                // The duration is shown with a '' suffix appended, so 12 is displayed as 12''.
                voice.setText(voices.get(position).duration + "''");
            }

            @Override
            protected int getLayoutResId(int viewType) {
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
                // 查看录音
                if (showType == JDAnswerFragment.TYPE_VIEW_JD_ANSWER) {
                    // Read-only playback uses the AndroidAudioRecorder builder with request code
                    // 10017. onActivityResult has no branch for 10017, so no state changes
                    // afterwards.
                    AndroidAudioRecorder.with(context)
                            .setFilePath(voices.get(position).url)
                            .setCurrentDuration(voices.get(position).duration)
                            .setRequestCode(10017)
                            .setColor(getResources().getColor(com.lm.android.utils.R.color.colorPrimary))
                            .setPosition(String.valueOf(position))
                            .setSource(AudioSource.MIC)
                            .setChannel(AudioChannel.STEREO)
                            .setSampleRate(AudioSampleRate.HZ_48000)
                            .record();
                }
                // 编辑录音
                else {
                    // The result comes back as code 10016, with re-record and delete flags and the
                    // position string set here.
                    Intent selectIntent = new Intent(context, AudioRecorderActivity.class);
                    selectIntent.putExtra("filePath", voices.get(position).url);
                    selectIntent.putExtra("color", getResources().getColor(com.lm.android.utils.R.color.colorPrimary));
                    selectIntent.putExtra("source", AudioSource.MIC);
                    selectIntent.putExtra("channel", AudioChannel.STEREO);
                    selectIntent.putExtra("sampleRate", AudioSampleRate.HZ_48000);
                    selectIntent.putExtra("position", String.valueOf(position));
                    selectIntent.putExtra("voice_request_code", 10016);
                    selectIntent.putExtra("voice_current_duration", voices.get(position).duration);

                    startActivityForResult(selectIntent, 10016);
                }
            }
        });

        // Recordings are laid out in one horizontal row.
        voicesRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        voicesRecycler.setAdapter(voiceAdapter);
        voicesRecycler.addItemDecoration(new DividerItemDecoration(context,
                getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_divider), LinearLayoutManager.HORIZONTAL, 0, R.color.white));
    }

    @Override
    protected void onViewClickListener(View v) {
        switch (v.getId()) {
            case R.id.btn_record:
                // Five recordings is the limit. A new file is named after the current time in
                // milliseconds with a .wav extension, inside the audio directory.
                if (voices.size() < 5) {
                    Intent recordIntent = new Intent(context, AudioRecorderActivity.class);
                    recordIntent.putExtra("filePath", StorageUtils.getAudioDir() + File.separator + System
                            .currentTimeMillis() + ".wav");
                    recordIntent.putExtra("color", getResources().getColor(com.lm.android.utils.R.color.colorPrimary));
                    recordIntent.putExtra("source", AudioSource.MIC);
                    recordIntent.putExtra("channel", AudioChannel.STEREO);
                    recordIntent.putExtra("sampleRate", AudioSampleRate.HZ_48000);
                    // The recorder is told its request code, and onActivityResult treats 10015 as
                    // a new recording to append.
                    recordIntent.putExtra("voice_request_code", 10015);
                    startActivityForResult(recordIntent, 10015);
                } else {
                    ToastUtils.showResToast(context, R.string.assign_homework_voice_max);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            // 选择图片
            if (requestCode == 10011) {
                ArrayList<String> selectedImageUrl = (ArrayList<String>) data.getSerializableExtra("outputList");
                if (!ListUtils.isEmpty(selectedImageUrl)) {
                    // pendingFiles must exist before compressImages runs, because its callbacks
                    // add to it.
                    if (pendingFiles == null) {
                        pendingFiles = new ArrayList<>();
                    } else {
                        pendingFiles.clear();
                    }
                    // The loading dialog stays up until uploadFiles reaches the end of the list or
                    // stops after its retries.
                    showLoadingDialog();
                    compressImages(0, requestCode, selectedImageUrl);
                }
            }
            // 预览或编辑图片
            else if (requestCode == 10013) {
                ArrayList<String> selectedImageUrl = (ArrayList<String>) data.getSerializableExtra("outputList");
                // The list is cleared and rebuilt from outputList, so images dropped in the
                // preview disappear here. This code path uploads nothing.
                images.clear();
                for (String url : selectedImageUrl) {
                    ImageItem item = new ImageItem();
                    item.url = url;
                    images.add(item);
                }
                imageAdapter.notifyDataSetChanged();
            }
            // 编辑录音或新增录音
            else if (requestCode == 10016 || requestCode == 10015) {
                String audioPath = data.getStringExtra("record_audio_path");
                // The duration is turned into a string so it can travel in a FileItem; uploadFiles
                // parses it back with Integer.valueOf. A missing extra gives "0".
                String duration = String.valueOf(data.getIntExtra("record_audio_duration", 0));
                // 重新录音或删除录音
                if (requestCode == 10016) {
                    boolean isReRecord = data.getBooleanExtra("record_audio_reRecord", false);
                    String position = data.getStringExtra("record_audio_position");
                    boolean isDeleted = data.getBooleanExtra("record_audio_delete", false);
                    // For a re-record, a one-item list carries the position, which tells
                    // uploadFiles to overwrite that voice instead of adding a new one.
                    if (isReRecord) {
                        showLoadingDialog();
                        ArrayList<FileItem> files = new ArrayList<>();
                        files.add(new FileItem(audioPath, duration, position));
                        uploadFiles(0, requestCode, files);
                    } else if (isDeleted) {
                        // The position string set in the edit intent is parsed back into an index.
                        // The count text updates at once: going from 4 voices to 3 shows 2 left.
                        voices.remove(voices.get(Integer.valueOf(position)));
                        voiceAdapter.notifyDataSetChanged();
                        voiceCountText.setText(String.format(getResources().getString(R.string.homework_camera_voice_count), String.valueOf(5 - voices.size())));
                    }
                }
                // 新增录音
                else {
                    // A new recording has no position, so uploadFiles appends it.
                    showLoadingDialog();
                    ArrayList<FileItem> files = new ArrayList<>();
                    files.add(new FileItem(audioPath, duration));
                    uploadFiles(0, requestCode, files);
                }
            }
        }
    }

    /**
     * 压缩图片
     *
     * @param index 需要压缩的图片列表索引
     * @param requestCode 当前时相关操作requestCode
     * @param selectedImageUrl 需要压缩的图片列表
     */
    private void compressImages(final int index, final int requestCode, final ArrayList<String> selectedImageUrl) {
        // Each call handles one image, and the next call only starts from the compression
        // callback, so images are compressed strictly in order. Once index passes the end, the
        // whole pendingFiles list goes to uploadFiles with the same request code.
        if (index >= selectedImageUrl.size()) {
            uploadFiles(0, requestCode, pendingFiles);
        } else {
            Luban.get(context, new File(StorageUtils.getImageCompressDir()))
                    .load(new File(selectedImageUrl.get(index)))
                    .setFilename(FileUtils.getFileName(selectedImageUrl.get(index)))
                    .putGear(1)
                    .setCompressListener(new CompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File compressedFile) {
                            // The compressed copy is written to the image compress directory under
                            // the source file's name.
                            pendingFiles.add(new FileItem(compressedFile.getAbsolutePath()));
                            compressImages(index + 1, requestCode, selectedImageUrl);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // If compression fails, the original path is uploaded instead, so
                            // pendingFiles still gets exactly one entry per selected image.
                            pendingFiles.add(new FileItem(selectedImageUrl.get(index)));
                            compressImages(index + 1, requestCode, selectedImageUrl);
                        }
                    }).launch();
        }
    }

    /**
     * 上传所有拍摄或录制的文件
     *
     * @param index 需要上传的文件列表索引
     * @param requestCode 当前时相关操作requestCode
     * @param files 需要上传的文件列表
     */
    private void uploadFiles(final int index, final int requestCode, final ArrayList<FileItem> files) {
        // Reached when every file in the list has been uploaded. The adapter that matches the
        // request code refreshes. For voices the count text shows five minus the size, so 4 voices
        // shows 1.
        if (index >= files.size()) {
            dismissLoadingDialog();
            if (requestCode == 10011 || requestCode == 10013) {
                imageAdapter.notifyDataSetChanged();
            } else if (requestCode == 10015 || requestCode == 10016) {
                voiceAdapter.notifyDataSetChanged();
                voiceCountText.setText(String.format(getResources().getString(R.string.homework_camera_voice_count), String.valueOf(5 - voices.size())));
            }
        } else {
            // The upload uses the file's own name. uploadAttachment reports back through the
            // callback, passing the same index and request code.
            File uploadFile = new File(files.get(index).path);
            uploadAttachment(index, requestCode, uploadFile.getName(), uploadFile, new UploadCallback() {
                @Override
                public void onUploadSuccess(int index, int requestCode, List<UploadAttachmentResponseModel> result) {
                    // Only a non-empty result moves the chain forward. For images, each returned
                    // URL becomes a new ImageItem added after the existing ones.
                    if (!ListUtils.isEmpty(result)) {
                        uploadRetryCount = 0;
                        if (requestCode == 10011 || requestCode == 10013) {
                            for (UploadAttachmentResponseModel response : result) {
                                ImageItem item = new ImageItem();
                                item.url = response.url;
                                images.add(item);
                            }
                        } else if (requestCode == 10015 || requestCode == 10016) {
                            for (UploadAttachmentResponseModel response : result) {
                                // 有位置说明是替换已有录音
                                if (!StringUtils.isEmpty(files.get(index).position)) {
                                    int position = Integer.valueOf(files.get(index).position);
                                    voices.get(position).url = response.url;
                                    voices.get(position).duration = Integer.valueOf(files.get(index).ext);
                                } else {
                                    VoiceItem voiceItem = new VoiceItem();
                                    voiceItem.url = response.url;
                                    voiceItem.duration = Integer.valueOf(files.get(index).ext);
                                    voices.add(voiceItem);
                                }
                            }
                        }

                        // Moves on to the next file. When index + 1 equals files.size(), the next
                        // call takes the finishing branch.
                        if (index < files.size()) {
                            uploadFiles(index + 1, requestCode, files);
                        }
                    }
                }

                @Override
                public void onUploadFailed(int index, int requestCode) {
                    // Starting from 0, a failing file is retried twice, with the count going 0 to
                    // 1 and then 1 to 2. The third failure hides the dialog, shows a toast and
                    // stops the chain.
                    if (uploadRetryCount >= 2) {
                        dismissLoadingDialog();
                        ToastUtils.showToast(context, getString(R.string.upload_failed_retry_later));
                    } else {
                        uploadRetryCount++;
                        uploadFiles(index, requestCode, files);
                    }
                }
            });
        }
    }

    @Override
    protected void userReLoginSuccess(int requestCode) {

    }

    @Override
    protected void userReLoginCancel(int requestCode) {

    }

    /**
     * 对外暴露的返回答案方法
     *
     * @return 答案对象
     */
    public JDAnswerModel getJDAnswer() {
        // 没填答案
        if (StringUtils.isEmpty(contentInput.getEditableText().toString()) && ListUtils.isEmpty(images) && ListUtils.isEmpty(voices)) {
            // The text is tested untrimmed here, even though it is stored trimmed below.
            ToastUtils.showResToast(context, R.string.homework_do_homework_jd_no_answer);
            return null;
        } else {
            // 必须用字符串指定的答案类型（文字、语音或图片）作答
            if (!StringUtils.isEmpty(answerModel.answerRef)) {
                // answerRef is matched as a case-insensitive substring, so "Text,Image" sets
                // haveText and haveImage. The checks run in the order text, voice, image, and the
                // first one that is missing shows its toast and returns null.
                boolean haveText = answerModel.answerRef.toLowerCase().contains("text");
                boolean haveVoice = answerModel.answerRef.toLowerCase().contains("voice");
                boolean haveImage = answerModel.answerRef.toLowerCase().contains("image");

                if (haveText && StringUtils.isEmpty(contentInput.getEditableText().toString())) {
                    ToastUtils.showResToast(context, R.string.homework_student_do_jd_need_text);
                    return null;
                } else if (haveVoice && ListUtils.isEmpty(voices)) {
                    ToastUtils.showResToast(context, R.string.homework_student_do_jd_need_voice);
                    return null;
                } else if (haveImage && ListUtils.isEmpty(images)) {
                    ToastUtils.showResToast(context, R.string.homework_student_do_jd_need_image);
                    return null;
                }
            }

            // Writes the trimmed text and the current lists into the model taken from the
            // arguments, so the caller gets that same object back.
            answerModel.content = contentInput.getEditableText().toString().trim();
            answerModel.images = images;
            answerModel.voices = voices;
            return answerModel;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs Luban.release when the fragment is destroyed, after any compression chain started
        // here.
        Luban.release();
    }
}
