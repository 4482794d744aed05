/*
 * Lets a user write feedback text, attach up to two images and submit both to the server. Picking
 * images opens ImageSelectorActivity. Its result is compressed one file at a time with Luban, and
 * then each compressed file is uploaded in turn. The URLs the server returns are appended to
 * imageItems, which drives the horizontal thumbnail list. Previewing returns the kept paths and
 * replaces imageItems. compressedFiles and retryCount are shared across the recursive callbacks,
 * so each chain runs strictly in sequence. Submitting wraps the text and image URLs in a
 * FeedbackContentItem, serializes it to JSON and posts it.
 */
package com.torlanex.android.zuoyejun.activities.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.model.FileItem;
import com.torlanex.android.zuoyejun.activities.homework.model.ImageItem;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.listeners.UploadCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.CreateSuggestionFeedbackRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.UploadAttachmentResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.StorageUtils;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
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

public class FeedbackActivity extends BaseActivity
{
    /**
     * Submit action taken from the single-item text menu in initMenu.
     */
    private MenuItem submitItem;
    
    private TextInputEditText contentInput;
    
    private RecyclerView imageRecycler;
    
    /**
     * Images already attached. Each url is either the address an upload response returned or a
     * path handed back by the preview screen.
     */
    private ArrayList<ImageItem> imageItems;
    
    private BaseRecyclerAdapter imageAdapter;
    
    //最多可选照片数量
    private final int maxImageCount = 2;
    
    //压缩后的图片列表
    private ArrayList<FileItem> compressedFiles;
    
    //上传图片失败重试次数
    private int retryCount = 0;
    
    @Override
    protected int getLayoutRes()
    {
        return R.layout.activity_feedback;
    }

    @Override
    protected int getMenuRes()
    {
        return R.menu.menu_signle_item_with_text;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        // Created here because the adapter's getItemCount and the click handler read it as soon as
        // the list is attached.
        imageItems = new ArrayList<>();
    }

    @Override
    protected void initView()
    {
        enableHomeButton();
        applyTitle(R.string.me_feedback);
        contentInput = (TextInputEditText) findViewById(R.id.input);
        imageRecycler = (RecyclerView) findViewById(R.id.images);
        
        initImageList();
    }

    private void initImageList()
    {
        imageAdapter = new BaseRecyclerAdapter()
        {
            @Override
            protected void onBindView(BaseViewHolder vh, int position)
            {
                ImageView image = vh.getView(R.id.image);
                // While fewer than maxImageCount images exist, the adapter has one extra trailing
                // cell that shows the add button instead of a photo. Example: with one image,
                // getItemCount is 2 and position 1 is the add cell; with two images there are two
                // photo cells and no add cell.
                if (imageItems.size() < maxImageCount && position == getItemCount() - 1)
                {
                    Drawable drawable = DrawableUtils.getDrawableStateListRes(activity.getResources(),
                            R.mipmap.ic_add_image, R.color.homework_assign_add_statement_image_selector);
                    image.setImageDrawable(drawable);
                }
                else
                {
                    Glide.with(activity)
                            .load(imageItems.get(position).url)
                            .centerCrop()
                            .into(image);
                }
            }

            @Override
            protected int getLayoutResId(int position)
            {
                return R.layout.listitem_assign_homework_image_item;
            }

            @Override
            public int getItemCount()
            {
                // Adds the add-button cell only while more images can still be chosen.
                return imageItems.size() < maxImageCount ? imageItems.size() + 1 : imageItems.size();
            }
        };
        
        imageAdapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(int rvPosition)
            {
                // Same test as onBindView, so a tap on the add cell opens the selector and a tap
                // on any other cell opens the preview.
                if (imageItems.size() < maxImageCount && rvPosition == imageAdapter.getItemCount() - 1)
                {//点击了最后一个
                    // Asks only for the remaining slots, e.g. 2 - 1 = 1 when one image is
                    // attached; the result comes back under request code 10011.
                    ImageSelectorActivity.start(activity, 10011, maxImageCount - imageItems.size(), 
                            1, true, true, false);
                }
                else
                {//点击了图片
                    // Builds a fresh list of ImageItem objects from the current URLs for the
                    // preview screen; its result comes back under request code 10013.
                    ArrayList<com.torlanex.android.zuoyejun.activities.homework.model.ImageItem> paths = new ArrayList<>();
                    for (ImageItem item : imageItems)
                    {
                        paths.add(new com.torlanex.android.zuoyejun.activities.homework.model.ImageItem(item.url));
                    }
                    ImagePreviewActivity.startPreview(activity, 10013, paths, paths, imageItems.size(), rvPosition);
                }
            }
        });

        // Horizontal strip of thumbnails, separated by white dividers of a fixed pixel width.
        imageRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        imageRecycler.setAdapter(imageAdapter);
        
        imageRecycler.addItemDecoration(new DividerItemDecoration(activity, 
                getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_divider), 0, 0, R.color.white));
    }

    @Override
    protected void initMenu(Menu menu)
    {
        // The menu's single item, id sorts, is reused as the submit button with its title
        // replaced.
        submitItem = menu.findItem(R.id.sorts);
        submitItem.setTitle(R.string.submit);
        submitItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag)
        {
            @Override
            public void onMenuItemClicked(MenuItem item)
            {
                submitFeedback();
            }
        });
    }

    @Override
    protected void onViewClick(View v)
    {

    }

    @Override
    protected void onNavigateBack()
    {
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestCode)
    {

    }

    @Override
    protected void onRequestCancel(int requestCode)
    {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or preview leaves imageItems unchanged.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 10011)
            {
                // The selector returns local file paths under outputList; an empty selection
                // returns here before any loading state is shown.
                ArrayList<String> photos = (ArrayList<String>)data.getSerializableExtra("outputList");
                if (ListUtils.isEmpty(photos))
                {
                    return;
                }
                // compressedFiles is reused for each batch, so it is emptied before a new
                // selection is compressed and uploaded.
                if (compressedFiles == null)
                {
                    compressedFiles = new ArrayList<>();
                }
                else
                {
                    compressedFiles.clear();
                }
                //启动异步线程压缩图片
                showLoading();
                // Starts the chain at index 0; the loading state stays up until uploadImages
                // finishes or gives up.
                compressImages(0, requestCode, photos);
            }
            else if (requestCode == 10013)
            {
                // The preview returns the list of images that were kept, and it replaces
                // imageItems entirely, so an image removed in the preview disappears here too.
                ArrayList<String> photos = (ArrayList<String>)data.getSerializableExtra("outputList");
                imageItems.clear();
                for (String path : photos)
                {
                    ImageItem item = new ImageItem();
                    item.url = path;
                    imageItems.add(item);
                }
                imageAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * 异步压缩图片
     */
    private void compressImages(final int index, final int requestCode, final ArrayList<String> photos)
    {
        // Recursion ends once every path is handled. compressedFiles then holds one entry per
        // selected photo, in selection order, and uploading begins.
        if (index >= photos.size())
        {//压缩完毕，开始上传图片至服务器
            uploadImages(0, requestCode, compressedFiles);
            return;
        }
        // Each photo is compressed into the compress output directory under its original file
        // name. The next photo starts only from this photo's callback, so files are processed one
        // at a time.
        Luban.get(activity, new File(StorageUtils.getCompressOutputDir())).load(new File(photos.get(index)))
                .setFilename(FileUtils.getFileName(photos.get(index)))
                .putGear(1).setCompressListener(new CompressListener()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onSuccess(File file)
            {
                compressedFiles.add(new FileItem(file.getAbsolutePath()));
                compressImages(index + 1, requestCode, photos);
            }

            @Override
            public void onError(Throwable t)
            {
                // A failed compression falls back to the original file, so the list still has
                // exactly one entry per photo.
                compressedFiles.add(new FileItem(photos.get(index)));
                compressImages(index + 1, requestCode, photos);
            }
        }).launch();
    }

    /**
     * 递归方式上传图片
     */
    private void uploadImages(final int index, final int requestCode, final ArrayList<FileItem> files)
    {
        // All files are done, so the loading state is hidden and the list is redrawn with the
        // newly added URLs.
        if (index >= files.size())
        {
            dismissLoading();
            if (requestCode == 10011 || requestCode == 10013)
            {
                imageAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            // Uploads the file under its own name; the callback receives back the index and
            // request code passed in here.
            File image = new File(files.get(index).path);
            uploadFile(index, requestCode, image.getName(), image, new UploadCallback()
            {
                @Override
                public void onUploadSuccess(int index, int requestCode, List<UploadAttachmentResponseModel> models)
                {
                    if (!ListUtils.isEmpty(models))
                    {
                        // A successful upload resets the retry budget, so each image gets its own
                        // attempts.
                        retryCount = 0;
                        if (requestCode == 10011 || requestCode == 10013)
                        {
                            // Every returned model is added, so a response with several entries
                            // adds several images.
                            for (UploadAttachmentResponseModel model : models)
                            {
                                ImageItem imageItem = new ImageItem();
                                imageItem.url = model.url;
                                imageItems.add(imageItem);
                            }
                        }

                        if (index < files.size())
                        {
                            uploadImages(index + 1, requestCode, files);
                        }
                    }
                }

                @Override
                public void onUploadFailed(int index, int requestCode)
                {
                    // retryCount is checked before it is incremented, so an image is tried at most
                    // three times. The first and second failures retry the same index, and the
                    // third shows the toast and stops the chain.
                    if (retryCount >= 2)
                    {
                        dismissLoading();
                        ToastUtils.showToast(activity, getString(com.torlanex.android.zuoyejun.shev.R.string.upload_failed_retry_later));
                    }
                    else
                    {
                        retryCount++;
                        uploadImages(index, requestCode, files);
                    }
                }
            });
        }
    }

    private void submitFeedback()
    {
        String content = contentInput.getEditableText().toString();
        // An empty entry and one under five characters show the same hint, and nothing is sent in
        // either case.
        if (StringUtils.isEmpty(content))
        {
            ToastUtils.showResToast(activity, R.string.feedback_input_hint);
        }
        else if (content.length() < 5)
        {
            ToastUtils.showResToast(activity, R.string.feedback_input_hint);
        }
        else
        {
            FeedbackContentItem contentItem = new FeedbackContentItem();
            contentItem.content = content;
            List<String> images = new ArrayList<>();
            // imageItems holds the uploaded URLs, so the request carries addresses rather than
            // local files.
            for (ImageItem item : imageItems)
            {
                images.add(item.url);
            }
            contentItem.images = images;

            CreateSuggestionFeedbackRequestModel requestModel = new CreateSuggestionFeedbackRequestModel();
            // The whole FeedbackContentItem is serialized with the shared gson instance into one
            // JSON string, which is stored in the request's content field.
            requestModel.content = gson.toJson(contentItem);
            // The response is parsed as BasePostResponseModel<JsonObject>; only success or failure
            // matters here, not the returned object.
            httpPost(Urls.createSuggestionFeedback, requestModel, new 
                    BasePostResponseCallback(activity, 
                            new TypeToken<BasePostResponseModel<JsonObject>>()
                            {
                            }.getType(), gson, 
                            50001)
            {
                @Override
                public void onGetDatas(Object data)
                {
                    // On success a thanks toast shows and the screen closes. On failure only the
                    // loading state is cleared, so the text and images stay for another try.
                    dismissLoading();
                    ToastUtils.showResToast(activity, R.string.feedback_thanks);
                    finish();
                }

                @Override
                public void onRequestFailedOpt()
                {
                    dismissLoading();
                }
            });
        }
    }
}
