/*
 * Shows the comment thread of one homework submission and lets the user add text, image or voice
 * comments to it. newInstance stores the submission id in the arguments. initData reads it back
 * and builds the adapter over the shared comments list, and initView attaches that adapter and
 * loads the thread. Picked images are compressed one at a time, then each file is uploaded one at
 * a time, with the returned URLs gathered in images or voices. The gathered items are then posted
 * as separate comments by submitComments. Within each chain the next step is started from the
 * previous step's callback rather than from a loop, so steps of one chain never overlap.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.model.CommentItem;
import com.torlanex.android.zuoyejun.activities.homework.model.FileItem;
import com.torlanex.android.zuoyejun.activities.homework.model.ImageItem;
import com.torlanex.android.zuoyejun.activities.homework.model.VoiceItem;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.listeners.UploadCallback;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.CommentHomeworkQuestionSingleSubmissionRequest;
import com.torlanex.android.zuoyejun.net.model.request.ReviewHomeworkQuestionSingleSubmissionQARequest;
import com.torlanex.android.zuoyejun.net.model.response.ReviewHomeworkQuestionSingleSubmissionQAResponse;
import com.torlanex.android.zuoyejun.net.model.response.UploadAttachmentResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.StorageUtils;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.utils.glide.CircleCrop;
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
import com.hyphenate.easeui.adapter.bean.ColorUtil;
import com.lm.android.utils.FileUtils;
import com.lm.android.utils.ImageUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.utils.TimeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the state of the send chains (attachments, images, voices, uploadRetryCount) in fields, so
 * a chain's later callbacks see what its earlier steps collected.
 */
public class HomeworkCommentFragment extends BaseFragment{

    private ImageView voiceButton, imageButton;
    private TextInputEditText contentEdit;
    private TextView sendButton;
    private RecyclerView commentsList;

    /**
     * Files for the current image selection, either compressed copies or the originals where
     * compression failed. It is reset at each new selection and then handed to uploadAttachments
     * once compressImages has walked every path.
     */
    private ArrayList<FileItem> attachments;

    private String submissionId;
    /**
     * Backing list for the adapter, indexed by row position. Loading replaces its contents, and
     * each successful send appends one entry.
     */
    private List<ReviewHomeworkQuestionSingleSubmissionQAResponse> comments;
    private BaseRecyclerAdapter adapter;

    /**
     * URLs returned by image uploads. They accumulate across uploadAttachments callbacks and are
     * emptied only when a submitComments chain ends or fails.
     */
    private List<ImageItem> images;
    /**
     * Voice counterpart of images, holding the uploaded URL and duration of each recording.
     */
    private List<VoiceItem> voices;

    /**
     * Both request codes are compile-time constants, which lets onActivityResult use them as
     * switch case labels.
     */
    private final int imageRequestCode = 1001;
    private final int voiceRequestCode = 1002;

    /**
     * Row timestamps show month-day and 24-hour time, with no year or seconds.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    private final int maxSelectNum = 4;

    /**
     * Shared by every upload in a chain. Only an upload that returns a non-empty result resets it
     * to 0.
     */
    private int uploadRetryCount = 0;



    /**
     * 使用此方法创建该fragment实例
     * @return HomeworkCommentFragment
     */
    public static HomeworkCommentFragment newInstance(String submissionId){
        HomeworkCommentFragment fragment = new HomeworkCommentFragment();
        Bundle args = new Bundle();
        // The key must match the one initData reads, or submissionId ends up null.
        args.putString("homeworkQuestionSingleSubmissionId", submissionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_homework_comments;
    }

    @Override
    protected void initData(Bundle savedInstanceState){

        // getArguments returns null for an instance not built through newInstance, so this line
        // depends on that factory.
        submissionId = getArguments().getString("homeworkQuestionSingleSubmissionId");

        // A non-empty list already held by this instance is kept. Only a null or empty list is
        // replaced, so the adapter below always has a list to read.
        if(ListUtils.isEmpty(comments)){
            comments = new ArrayList<>();
        }

        adapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder holder, int position) {

                ReviewHomeworkQuestionSingleSubmissionQAResponse item = comments.get(position);
                // Each comment's content field is a JSON string of a CommentItem, parsed again on
                // every bind.
                CommentItem comment = gson.fromJson(item.content, new TypeToken<CommentItem>(){}.getType());
                TextView itemTime = (TextView) holder.getView(com.lm.android.utils.R.id.time);
                TextView itemText = (TextView) holder.getView(com.shanbay.mock.api.R.id.text);
                ImageView itemImage = (ImageView) holder.getView(com.shanbay.mock.api.R.id.image);
                TextView itemVoice = holder.getView(R.id.voice);
                // A createTime of 0 falls back to the current time. Comments appended locally
                // after a send carry no createTime, so they show the time of each bind.
                itemTime.setText(TimeUtils.milliseconds2String(item.createTime == 0 ? System.currentTimeMillis() : item.createTime, dateFormat));
                // All three content views are hidden first, because recycled holders may still
                // show a previous row's content.
                itemText.setVisibility(View.GONE);
                itemImage.setVisibility(View.GONE);
                itemVoice.setVisibility(View.GONE);
                // Only one kind is shown per row, checked in order text, then image, then voice. A
                // row whose item has none of them shows only time and avatar.
                if(!StringUtils.isEmpty(comment.text)){
                    itemText.setText(comment.text);
                    itemText.setVisibility(View.VISIBLE);
                }else if(!StringUtils.isEmpty(comment.image)){
                    Glide.with(context).load(comment.image)
                            .centerCrop()
                            .into(itemImage);
                    itemImage.setVisibility(View.VISIBLE);
                }else if(comment.voice != null && !StringUtils.isEmpty(comment.voice.url)){
                    // The duration is shown with two apostrophes as the seconds mark; a duration
                    // of 12 displays as 12''.
                    itemVoice.setText(comment.voice.duration + "\'\'");
                    itemVoice.setVisibility(View.VISIBLE);
                }
                ImageView avatarView = holder.getView(R.id.avatar);
                // With no avatar URL, a bitmap is drawn from the user name in a colour derived
                // from that name, encoded as JPEG bytes and circle-cropped. Locally appended
                // comments always take this path, since they set no avatar.
                if(StringUtils.isEmpty(item.avatar)){
                    Bitmap bitmap = StringUtils.StringToBitmap(item.userName, getResources().getDimensionPixelSize(R.dimen.text_to_bitmap_textsize), ColorUtil.getColorFromString(item.userName));
                    Glide.with(context).load(ImageUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG)).transform(new CircleCrop(context)).into(avatarView);
                }else{
                    Glide.with(context).load(item.avatar).transform(new CircleCrop(context)).into(avatarView);
                }
            }

            @Override
            protected int getLayoutResId(int viewType) {
                // The viewType value is used as the index into comments. Rows whose userId equals
                // the logged-in user's id, ignoring case, get the right-hand layout and all others
                // the left-hand one.
                return comments.get(viewType).userId.equalsIgnoreCase(AppPropertyStore.getUserId(appPropertyDao)) ? R.layout.listitem_homework_comment_right : R.layout.listitem_homework_comment_left;
            }

            @Override
            public int getItemCount() {
                return comments.size();
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A click parses the content again. A text comment does nothing, an image opens a
                // one-image preview at index 0, and a voice opens the recorder screen with the
                // voice URL, its duration and the row position as a string.
                ReviewHomeworkQuestionSingleSubmissionQAResponse comment = comments.get(position);
                CommentItem item = gson.fromJson(comment.content, new TypeToken<CommentItem>(){}.getType());

                if(!StringUtils.isEmpty(item.text)){

                }else if(!StringUtils.isEmpty(item.image)){
                    List<ImageItem2> imageItems = new ArrayList<>();
                    imageItems.add(new ImageItem2(item.image));
                    ImagePreviewActivity.startImageBrowser(context, imageItems, imageItems.size(), 0, ImagePreviewActivity.MENU_VIEW);
                }else if(item.voice != null && !StringUtils.isEmpty(item.voice.url)){
                    AndroidAudioRecorder.with(context)
                            .setFilePath(item.voice.url)
                            .setCurrentDuration(item.voice.duration)
                            .setRequestCode(10017)
                            .setColor(getResources().getColor(com.lm.android.utils.R.color.colorPrimary))
                            .setPosition(String.valueOf(position))
                            .setSource(AudioSource.MIC)
                            .setChannel(AudioChannel.STEREO)
                            .setSampleRate(AudioSampleRate.HZ_48000)
                            .record();
                }
            }
        });
    }

    @Override
    protected void initView(View rootView){
        voiceButton = (ImageView) rootView.findViewById(R.id.btn_voice);
        imageButton = (ImageView) rootView.findViewById(R.id.btn_image);
        contentEdit = (TextInputEditText) rootView.findViewById(R.id.edit_content);
        sendButton = (TextView) rootView.findViewById(R.id.btn_send);
        commentsList = (RecyclerView) rootView.findViewById(R.id.comments_list);

        voiceButton.setOnClickListener(clickListener);
        imageButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);

        // The adapter is the one built in initData, so initData must have run before this view
        // setup.
        commentsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        commentsList.setAdapter(adapter);

        // The thread is loaded only after the adapter is attached, so the notify in loadComments
        // reaches the list.
        loadComments();

    }

    @Override
    protected void onViewClickListener(View view) {
        switch (view.getId()){
            case R.id.btn_send:
                // A text comment is sent as a one-item list. The field is cleared only after the
                // whole chain succeeds, so a failed send leaves the typed text in place.
                String content = contentEdit.getEditableText().toString();
                if(StringUtils.isEmpty(content)){
                    ToastUtils.showToast(context, "请输入批注内容");
                    return;
                }
                showLoadingDialog();
                List<CommentItem> list = new ArrayList<>();
                CommentItem item = new CommentItem();
                item.text = content;
                list.add(item);
                submitComments(list, 0);
                break;
            case R.id.btn_voice:
                Intent intent = new Intent(context, AudioRecorderActivity.class);
                // The recording target is a new .wav file in the voice cache directory, named by
                // the current time in milliseconds. The recorder reports the final path back under
                // "record_audio_path".
                intent.putExtra("filePath", StorageUtils.getVoiceCacheDir() + File.separator + System.currentTimeMillis() + ".wav");
                int color = getResources().getColor(com.lm.android.utils.R.color.colorPrimary);
                intent.putExtra("color", color);
                intent.putExtra("source", AudioSource.MIC);
                intent.putExtra("channel", AudioChannel.STEREO);
                intent.putExtra("sampleRate", AudioSampleRate.HZ_48000);
                intent.putExtra("voice_request_code", voiceRequestCode);
                startActivityForResult(intent, voiceRequestCode);
                break;
            case R.id.btn_image:
                openImageSelector();
                break;
        }
    }

    private void openImageSelector(){
        Intent intent = new Intent(context, ImageSelectorActivity.class);
        // At most maxSelectNum images (4) can be picked per selection.
        intent.putExtra("MaxSelectNum", maxSelectNum);
        intent.putExtra("SelectMode", 1);
        intent.putExtra("ShowCamera", true);
        intent.putExtra("EnablePreview", true);
        intent.putExtra("EnableCrop", false);
        startActivityForResult(intent, imageRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. For an OK result, data is read without a null
        // check.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> paths;
            switch (requestCode){
                case imageRequestCode:
                    paths = (ArrayList<String>) data.getSerializableExtra("outputList");
                    // An empty selection does nothing, and no dialog is opened.
                    if(!ListUtils.isEmpty(paths)){
                        if(attachments == null){
                            attachments = new ArrayList<>();
                        }else{
                            attachments.clear();
                        }
                        showLoadingDialog();
                        compressImages(0, requestCode, paths);
                    }
                    break;
                case voiceRequestCode:
                    String filePath = data.getStringExtra("record_audio_path");
                    // The integer duration is carried as a string in the FileItem and parsed back
                    // when the upload succeeds. A 7-second recording travels as "7" and is stored
                    // as 7.
                    String length = String.valueOf(data.getIntExtra("record_audio_duration", 0));
                    showLoadingDialog();
                    ArrayList<FileItem> fileItems = new ArrayList<>();
                    fileItems.add(new FileItem(filePath, length));
                    uploadAttachments(0, requestCode, fileItems);
                    break;
            }
        }
    }

    /**
     * Compresses paths[index] and recurses from the callback, so files are compressed one after
     * another. For paths a, b and c, the calls run at index 0, 1 and 2, and index 3 reaches the
     * size and starts uploading attachments from 0. A failed compression adds the original path
     * instead, so attachments ends up with one entry per selected path.
     */
    private void compressImages(final int index, final int requestCode, final ArrayList<String> paths){
        if(index >= paths.size()){
            uploadAttachments(0, requestCode, attachments);
        }else{
            Luban.get(context, new File(StorageUtils.getImageCompressDir()))
                    .load(new File(paths.get(index)))
                    .setFilename(FileUtils.getFileName(paths.get(index)))
                    .putGear(1)
                    .setCompressListener(new CompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            attachments.add(new FileItem(file.getAbsolutePath()));
                            compressImages(index + 1, requestCode, paths);
                        }

                        @Override
                        public void onError(Throwable e) {
                            attachments.add(new FileItem(paths.get(index)));
                            compressImages(index + 1, requestCode, paths);
                        }
                    }).launch();
        }
    }

    /**
     * Uploads paths[index] and, on success, recurses with index + 1. When index reaches the size,
     * it turns the collected images or voices into CommentItems and submits them. The requestCode
     * decides both which list the results go into and which kind of comment is built.
     */
    private void uploadAttachments(final int index, final int requestCode, final ArrayList<FileItem> paths){
        if(index >= paths.size()){
            if(requestCode == imageRequestCode){
                List<CommentItem> list = new ArrayList<>();
                // Submits every image collected in images, not only this batch; images is cleared
                // once a submit completes or fails, so a batch whose upload failed partway leaves
                // its uploaded items to be sent again with the next batch.
                for(ImageItem image : images){
                    CommentItem item = new CommentItem();
                    item.image = image.url;
                    list.add(item);
                }
                submitComments(list, 0);
            }else if(requestCode == voiceRequestCode){
                List<CommentItem> list = new ArrayList<>();
                for(VoiceItem voice : voices){
                    CommentItem item = new CommentItem();
                    item.voice = new VoiceItem();
                    item.voice.url = voice.url;
                    item.voice.duration = voice.duration;
                    list.add(item);
                }
                submitComments(list, 0);
            }

        }else{
            // The upload is named after the file's own name, which for images is the name given to
            // the compressed copy.
            File item = new File(paths.get(index).path);
            uploadAttachment(index, requestCode, item.getName(), item, new UploadCallback() {
                @Override
                public void onUploadSuccess(int index, int requestCode, List<UploadAttachmentResponseModel> datas) {
                    // Only a non-empty result resets the retry count, records URLs and moves on to
                    // the next file.
                    if(!ListUtils.isEmpty(datas)){
                        uploadRetryCount = 0;
                        if(requestCode == imageRequestCode){
                            if(images == null){
                                images = new ArrayList<>();
                            }
                            for(UploadAttachmentResponseModel model : datas){
                                ImageItem image = new ImageItem();
                                image.url = model.url;
                                images.add(image);
                            }
                        }else if(requestCode == voiceRequestCode){
                            if(voices == null){
                                voices = new ArrayList<>();
                            }
                            for(UploadAttachmentResponseModel model : datas){
                                VoiceItem voice = new VoiceItem();
                                voice.url = model.url;
                                // The same FileItem's ext (the duration string from
                                // onActivityResult) is parsed for every URL this voice upload
                                // returns.
                                voice.duration = Integer.valueOf(paths.get(index).ext);
                                voices.add(voice);
                            }
                        }
                        if(index < paths.size()){
                            uploadAttachments(index + 1, requestCode, paths);
                        }
                    }
                }

                @Override
                public void onUploadFailed(int index, int requestCode) {
                    // 最多重试两次
                    if(uploadRetryCount >= 2){
                        dismissLoadingDialog();
                        ToastUtils.showToast(context, getString(R.string.upload_failed_retry_later));
                    }else{
                        uploadRetryCount ++;
                        uploadAttachments(index, requestCode, paths);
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
     * Comments are posted one at a time in list order; each success appends the comment locally
     * and starts the next, and the first failure stops the chain, closes the dialog and clears
     * the uploaded image and voice lists, leaving the remaining items unsent.
     */
    private void submitComments(final List<CommentItem> list, final int index){
        // After the last item, the dialog closes and the upload lists and the text field are
        // emptied, ready for the next send.
        if(index >= list.size()){
            dismissLoadingDialog();
            if(!ListUtils.isEmpty(images)){
                images.clear();
            }
            if(!ListUtils.isEmpty(voices)){
                voices.clear();
            }
            if(!StringUtils.isEmpty(contentEdit.getEditableText().toString())){
                contentEdit.setText("");
            }
        }else{
            final CommentItem item = list.get(index);
            CommentHomeworkQuestionSingleSubmissionRequest postModel = new CommentHomeworkQuestionSingleSubmissionRequest();
            postModel.homeworkQuestionSingleSubmissionId = submissionId;
            // The comment is sent as the JSON string of the CommentItem, the same form that
            // onBindView parses from content.
            postModel.comment = gson.toJson(item);
            httpPostRequest(Urls.commentHomeworkQuestionSingleSubmission, postModel, new BasePostResponseCallback(context,
                    new TypeToken<BasePostResponseModel<JsonObject>>(){}.getType(), gson, 50001) {
                @Override
                public void onGetDatas(Object obj) {
                    // The server reply is not used. A local entry is built from the sent item and
                    // the stored user id and name, so it appears without reloading the thread.
                    ReviewHomeworkQuestionSingleSubmissionQAResponse comment = new ReviewHomeworkQuestionSingleSubmissionQAResponse();
                    comment.content = gson.toJson(item);
                    comment.userId = AppPropertyStore.getUserId(appPropertyDao);
                    comment.userName = AppPropertyStore.getUserName(appPropertyDao);
                    comments.add(comment);
                    adapter.notifyDataSetChanged();
                    // Scrolls to the newest entry, which is the one just appended.
                    commentsList.smoothScrollToPosition(comments.size() - 1);

                    submitComments(list, index + 1);
                }

                @Override
                public void onRequestFailedOpt() {
                    // On failure the chain stops and the gathered URLs are dropped. The text field
                    // is left as it is, so typed text can be sent again.
                    dismissLoadingDialog();
                    if(!ListUtils.isEmpty(images)){
                        images.clear();
                    }
                    if(!ListUtils.isEmpty(voices)){
                        voices.clear();
                    }
                }
            });
        }
    }

    /**
     * Fetches the whole thread for submissionId and shows a loading dialog until the reply or
     * failure arrives.
     */
    private void loadComments(){
        showLoadingDialog();
        ReviewHomeworkQuestionSingleSubmissionQARequest getModel = new ReviewHomeworkQuestionSingleSubmissionQARequest();
        getModel.homeworkQuestionSingleSubmissionId = submissionId;
        httpGetRequest(Urls.reviewHomeworkQuestionSingleSubmissionQA, getModel, new BaseGetResponseCallback<List<ReviewHomeworkQuestionSingleSubmissionQAResponse>>(context,
                new TypeToken<BaseGetResponseModel<List<ReviewHomeworkQuestionSingleSubmissionQAResponse>>>(){}.getType(), gson, 50002) {
            @Override
            public void onGetDatas(BaseGetPayloadModel<List<ReviewHomeworkQuestionSingleSubmissionQAResponse>> payload) {
                dismissLoadingDialog();
                List<ReviewHomeworkQuestionSingleSubmissionQAResponse> list = payload.values;
                // An empty or missing list from the server leaves the current comments untouched.
                // A non-empty one replaces them and scrolls to the last.
                if(!ListUtils.isEmpty(list)){
                    comments.clear();
                    comments.addAll(list);
                    adapter.notifyDataSetChanged();
                    commentsList.smoothScrollToPosition(comments.size() - 1);
                }
            }

            @Override
            public void onRequestFailedOpt() {
                // A failed load only closes the dialog, keeping whatever comments are already
                // shown.
                dismissLoadingDialog();
            }
        });
    }
}
