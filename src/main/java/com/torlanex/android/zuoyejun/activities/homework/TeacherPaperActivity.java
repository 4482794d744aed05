/*
 * Lets a teacher draw marks over a submitted answer image and post the result as comments on that
 * submission. The image at the passed path is downloaded into the PaintView as its background, and
 * the clean, undo and redo menu items act on the strokes. Done saves the drawing to a new JPEG and
 * starts a chain of steps. compressImages fills compressedFiles, uploadImages then gathers the
 * returned URLs in imageItems, and submitComments posts one comment per URL and finishes the
 * activity. Each step moves to the next index from an asynchronous callback, so the steps run
 * strictly in order while a single loading indicator stays up.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.model.CommentItem;
import com.torlanex.android.zuoyejun.activities.homework.model.FileItem;
import com.torlanex.android.zuoyejun.activities.homework.model.ImageItem;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.listeners.UploadCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.CommentHomeworkQuestionSingleSubmissionRequest;
import com.torlanex.android.zuoyejun.net.model.response.ReviewHomeworkQuestionSingleSubmissionQAResponse;
import com.torlanex.android.zuoyejun.net.model.response.UploadAttachmentResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.StorageUtils;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.imageselector.model.ImageItem2;
import com.lm.android.imagecompress.CompressListener;
import com.lm.android.imagecompress.Luban;
import com.lm.android.utils.FileUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.widgets.drawpaint.PaintView;
import com.lm.android.widgets.drawpaint.SaveImageCallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 批阅试卷
 */

public class TeacherPaperActivity extends BaseActivity {
    private MenuItem cleanMenuItem;
    private MenuItem undoMenuItem;
    private MenuItem redoMenuItem;
    private MenuItem doneMenuItem;

    /**
     * Read from the intent in initData and sent with every comment request, so it must be set
     * before Done is pressed.
     */
    private String submissionId;
    private ImageItem2 image;
    private PaintView paintView;//画板

    //上传参数
    private ArrayList<FileItem> compressedFiles;
    /**
     * Fixed at 1, which is the only mode in which uploadImages collects URLs and goes on to
     * submitComments.
     */
    private final int uploadMode = 1;
    /**
     * URLs returned by successful uploads. The list is created on the first success and cleared
     * when the comment chain ends, whether it succeeds or fails.
     */
    private List<ImageItem> imageItems;
    /**
     * Counts consecutive failed uploads and is shared across all files; any successful upload
     * resets it to 0.
     */
    private int retryCount = 0;//上传次数
    //上传结束


    public static void launch(Activity activity, String submissionId, ImageItem2 image) {
        // The extra keys here must match the ones read back in initData, or the activity starts
        // with a null id and image.
        Intent intent = new Intent(activity, TeacherPaperActivity.class);
        intent.putExtra("homeworkQuestionSingleSubmissionId", submissionId);
        intent.putExtra("image", image);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_teacher_paper;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.activity_teacher_paper;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            submissionId = getIntent().getStringExtra("homeworkQuestionSingleSubmissionId");
            image = (ImageItem2) getIntent().getSerializableExtra("image");
        }
    }

    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(R.string.homework_grade_teacher_write_image);
        paintView = (PaintView) findViewById(R.id.paint_view);

        // The loading indicator stays until the download callback fires; on error it is only
        // dismissed, and the canvas has no background.
        showLoading();
        loadImage(image);
    }

    /**
     * 加载图片
     */
    private void loadImage(ImageItem2 item) {
        // Fetches the image asynchronously with OkHttpUtils and decodes it to a Bitmap, which
        // becomes the paint view's background.
        OkHttpUtils.get().url(item.getPath())
                .build()
                .execute(new BitmapCallback() {
                    @Override
                    public void onResponse(Bitmap response, int id) {
                        onBitmapReady(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                    }

                    public void onBitmapReady(Bitmap bitmap, int id) {
                        dismissLoading();
                        paintView.setBackgroundBitmap(bitmap);
                    }
                });
    }

    @Override
    protected void onViewClick(View v) {
    }

    @Override
    protected void initMenu(Menu menu) {
        cleanMenuItem = menu.findItem(R.id.clean);
        undoMenuItem = menu.findItem(R.id.undo);
        redoMenuItem = menu.findItem(R.id.redo);
        doneMenuItem = menu.findItem(R.id.done);

        cleanMenuItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                paintView.clearAll(activity);
            }
        });
        undoMenuItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                paintView.unDo();
            }
        });
        redoMenuItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                paintView.reDo();
            }
        });
        doneMenuItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                // compressedFiles is reused across presses but cleared, so files from an earlier
                // Done are not uploaded again.
                showLoading();
                if (null == compressedFiles) {
                    compressedFiles = new ArrayList<>();
                } else {
                    compressedFiles.clear();
                }

                // The name is the current time in milliseconds, so each save writes a new file in
                // the picture directory instead of overwriting an earlier one.
                final String filePath = StorageUtils.getPictureDir() + File.separator + System.currentTimeMillis() + ".jpg";
                paintView.savePicture(filePath, new SaveImageCallback() {
                    @Override
                    public void saveSuccess() {
                        final ArrayList<String> paths = new ArrayList<>();
                        paths.add(filePath);
                        // Compression starts at index 0 over a list holding only the saved
                        // drawing, so the chain handles one file.
                        compressImages(0, uploadMode, paths);
                    }

                    @Override
                    public void saveFailed() {
                        dismissLoading();
                        ToastUtils.showToast(activity, "图片保存失败");
                    }
                });
            }
        });
    }

    @Override
    protected void onNavigateBack() {
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestCode) {

    }

    @Override
    protected void onRequestCancel(int requestCode) {

    }

    /**
     * 压缩图片
     */
    private void compressImages(final int loopIndex, final int uploadMode, final ArrayList<String> paths) {
        // Once the index passes the last path, every file has been compressed (or has fallen back
        // to its original), and the collected list goes to upload.
        if (loopIndex >= paths.size()) {
            uploadImages(0, uploadMode, compressedFiles);
            return;
        }

        // Luban writes the result into the compress directory under the source file's own name,
        // using gear 1.
        Luban.get(activity, new File(StorageUtils.getCompressDir()))
                .load(new File(paths.get(loopIndex)))
                .setFilename(FileUtils.getFileName(paths.get(loopIndex)))
                .putGear(1)
                .setCompressListener(new CompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        compressedFiles.add(new FileItem(file.getAbsolutePath()));
                        compressImages(loopIndex + 1, uploadMode, paths);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If compression fails, the original uncompressed path is queued instead,
                        // so a compression error never stops the chain.
                        compressedFiles.add(new FileItem(paths.get(loopIndex)));
                        compressImages(loopIndex + 1, uploadMode, paths);
                    }
                }).launch();
    }

    /**
     * 上传图片
     */
    private void uploadImages(final int loopIndex, final int uploadMode, final ArrayList<FileItem> compressedFiles) {
        // After the last file is uploaded, each URL in imageItems becomes one CommentItem with
        // only its image field set, in upload order.
        if (loopIndex >= compressedFiles.size()) {
            if (uploadMode == 1) {//保存后再提交
                List<CommentItem> commentItems = new ArrayList<>();
                for (ImageItem item : imageItems) {
                    CommentItem comment = new CommentItem();
                    comment.image = item.url;
                    commentItems.add(comment);
                }

                submitComments(commentItems, 0);
            }
            return;
        }

        File file = new File(compressedFiles.get(loopIndex).path);
        // uploadFile reports back through UploadCallback, passing loopIndex and uploadMode so that
        // the callbacks can continue from the right position.
        uploadFile(loopIndex, uploadMode, file.getName(), file, new UploadCallback() {
            @Override
            public void onUploadSuccess(int loopIndex, int uploadMode, List<UploadAttachmentResponseModel> values) {
                // The chain moves on only when the response carries at least one attachment; every
                // returned URL is appended to imageItems.
                if (!ListUtils.isEmpty(values)) {
                    retryCount = 0;
                    if (uploadMode == 1) {
                        if (null == imageItems) {
                            imageItems = new ArrayList<>();
                        }

                        for (UploadAttachmentResponseModel responseModel : values) {
                            ImageItem item = new ImageItem();
                            item.url = responseModel.url;
                            imageItems.add(item);
                        }
                    }

                    if (loopIndex < compressedFiles.size()) {
                        uploadImages(loopIndex + 1, uploadMode, compressedFiles);
                    }
                }
            }

            @Override
            public void onUploadFailed(int loopIndex, int uploadMode) {
                // Traced from 0: the first failure makes it 1 and retries, the second makes it 2
                // and retries, and the third stops the chain. Each file is therefore tried at most
                // three times in a row.
                if (retryCount >= 2) {//上传失败2次之后不再重试
                    dismissLoading();
                    ToastUtils.showToast(activity, getString(R.string.upload_failed_retry_later));
                    return;
                }

                retryCount++;
                // Retries the same index, so a retry resends the file that failed rather than
                // skipping it.
                uploadImages(loopIndex, uploadMode, compressedFiles);//重试
            }
        });
    }


    /**
     * 提交评论
     */
    private void submitComments(final List<CommentItem> comments, final int loopIndex) {
        // After the last comment, the indicator is dismissed and the URL list emptied before the
        // screen closes.
        if (loopIndex >= comments.size()) {
            dismissLoading();

            if (!ListUtils.isEmpty(imageItems)) {
                imageItems.clear();
            }
            finish();
            return;
        }

        final CommentItem comment = comments.get(loopIndex);
        CommentHomeworkQuestionSingleSubmissionRequest commentRequest = new CommentHomeworkQuestionSingleSubmissionRequest();
        commentRequest.homeworkQuestionSingleSubmissionId = submissionId;
        // Each CommentItem is sent as its Gson JSON form in the request's comment field.
        commentRequest.comment = gson.toJson(comment);
        // The comment request is posted with request code 50001; its callback either moves to the
        // next comment or ends the chain.
        httpPost(Urls.commentHomeworkQuestionSingleSubmission, commentRequest, new BasePostResponseCallback(activity, new TypeToken<BasePostResponseModel<JsonObject>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(Object obj) {
                dismissLoading();

                ReviewHomeworkQuestionSingleSubmissionQAResponse response = new ReviewHomeworkQuestionSingleSubmissionQAResponse();
                response.content = gson.toJson(comment);
                response.userId = AppPropertyStore.getUserId(appPropertyDao);

                // Moves to the next comment only after the server accepts this one, so comments
                // are posted one at a time in order.
                submitComments(comments, loopIndex + 1);//下一个
            }

            @Override
            public void onRequestFailedOpt() {
                // On failure the chain stops and the activity stays open; the uploaded URLs are
                // dropped so a later save starts from an empty list.
                dismissLoading();
                if (!ListUtils.isEmpty(imageItems)) {
                    imageItems.clear();
                }
            }
        });
    }
}
