/*
 * Composes a class-circle post made of text and up to nine images for one department, then POSTs
 * it. The grid adapter shows one cell per selected image plus one "add" cell that opens the image
 * selector. Each selector result appends paths to `selectedImages`. The whole selection then runs
 * through a chain: `compressImages` compresses one image at a time into `compressedFiles`, then
 * `uploadFiles` uploads them one at a time and collects URLs in `uploadedUrls`. The send menu item
 * serializes the text and `uploadedUrls` as JSON into the request's `content` field.
 */
package com.torlanex.android.zuoyejun.activities.classes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.classes.model.ContentBean;
import com.torlanex.android.zuoyejun.activities.homework.model.FileItem;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.listeners.UploadCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.CreateDepartmentMessageRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.CreateDepartmentMessageResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.UploadAttachmentResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.StorageUtils;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.imageselector.model.ImageItem2;
import com.torlanex.android.zuoyejun.widgets.imageselector.view.ImagePreviewActivity;
import com.torlanex.android.zuoyejun.widgets.imageselector.view.ImageSelectorActivity;
import com.lm.android.imagecompress.CompressListener;
import com.lm.android.imagecompress.Luban;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.FileUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 创建班级圈消息（文字和图片）的界面
 */
public class CreateDepartmentMessageActivity extends BaseActivity {

    // 传递过来的班级的id
    private String departmentId;
    /**
     * Local file paths in display order. The grid has one more cell than this list.
     */
    private ArrayList<String> selectedImages;//已选中的图片，显示在九宫格中
    private EditText contentEditText;
    private MenuItem sendItem;
    private RecyclerView imageGrid;
    private BaseRecyclerAdapter imageAdapter;
    /**
     * Must equal the literal key that `start` puts into the intent.
     */
    private String extraKey = "departmentId";
    /**
     * Cleared at the start of every `onActivityResult`, then filled by `compressImages` in the
     * same order as `selectedImages`.
     */
    private ArrayList<FileItem> compressedFiles = new ArrayList<>();
    /**
     * URLs returned by the uploads and sent in `submitMessage`. The long-press handler removes
     * from this list by the same index as `selectedImages`, which relies on one URL per image in
     * order.
     */
    private List<String> uploadedUrls = new ArrayList<>();

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_create_message;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.activity_createmessage_send;
    }

    /**
     * 启动创建班级消息界面
     *
     * @param activity
     * @param DepartmentId
     */
    public static void start(Activity activity, String DepartmentId) {
        Intent intent = new Intent(activity, CreateDepartmentMessageActivity.class);
        intent.putExtra("departmentId", DepartmentId);
        // Request code 4 is what the calling activity receives in its own `onActivityResult`.
        activity.startActivityForResult(intent, 4);
    }

    /**
     * 初始化数据
     *
     * @param savedInstanceState
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // The result is set to RESULT_OK before anything is sent, so the caller receives RESULT_OK
        // even when the user leaves without posting.
        setResult(RESULT_OK);
        //获取到传进来的班级id
        departmentId = getIntent().getStringExtra(extraKey);
        selectedImages = new ArrayList<String>();
        //使用适配器适配图片列表
        imageAdapter = new BaseRecyclerAdapter() {
            @Override
            public int getItemCount() {
                // The extra cell is the "add image" entry. For example, 3 images give 4 cells.
                return selectedImages.size() + 1;
            }

            @Override
            protected void onBindView(BaseViewHolder holder, final int position) {
                final ImageView addImage = holder.getView(R.id.rv);
                Drawable addIcon = DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_add_image, R.color.color_light_gray);
                // With 0 images the only cell shows the add icon. With 1 image, position 0 shows
                // it and position 1 is the add cell. Otherwise the cell at `position == size` is
                // the add cell, so 3 images fill positions 0 to 2 and position 3 is the add cell.
                if (selectedImages.size() == 0) {   //当没有选中的图片
                    addImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_add_image));
                } else if (selectedImages.size() == 1) {
                    switch (position) {
                        //第一个item显示已选中的图片
                        //第二个item是添加照片的入口
                        case 0:
                            Glide.with(activity).load(selectedImages.get(0)).centerCrop().into(addImage);
                            break;
                        case 1:
                            addImage.setImageDrawable(addIcon);
                            break;
                    }
                } else if (position == selectedImages.size()) {
                    addImage.setImageDrawable(addIcon);
                } else {
                    Glide.with(activity).load(selectedImages.get(position)).centerCrop().into(addImage);
                }
                //当添加的图片数量=最大值时，隐藏添加图片入口
                if (selectedImages.size() == position && selectedImages.size() == 9) {
                    addImage.setVisibility(View.GONE);
                } else {
                    addImage.setVisibility(View.VISIBLE);
                }

                //长按图片子项，删除该图片
                addImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false on the add cell lets a long press there do nothing.
                        if (position == selectedImages.size()) {
                            return false;
                        }
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(CreateDepartmentMessageActivity.this)
                                .setTitle("是否删除该照片");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removing an image also drops its uploaded URL, so it is not sent.
                                selectedImages.remove(position);
                                // `uploadedUrls` can be shorter than `selectedImages` while
                                // uploads are pending or after one failed, hence the bounds check.
                                if (position < uploadedUrls.size()) {
                                    uploadedUrls.remove(position);
                                }
                                // A full rebind is needed because each cell's click handlers
                                // captured its `position` at bind time, and those positions shift
                                // after a removal.
                                imageAdapter.notifyDataSetChanged();
                            }
                        });

                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });


                        builder.show();
                        return true;
                    }
                });
            }

            @Override
            protected int getLayoutResId(int position) {
                return R.layout.rv_image_grid;
            }


        };


        imageAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // The selector is limited to the free slots. With 3 images selected, position 3
                // opens it with 9 - 3 = 6. Tapping an image cell opens the preview at that
                // position instead.
                if (selectedImages.size() == 0 && position == 0) {
                    // 打开图片选择界面
                    ImageSelectorActivity.start(activity, 9, 1, true, true, true);
                } else if ((selectedImages.size() > 0) && (position == selectedImages.size())) {
                    if (selectedImages.size() < 9) {
                        // 打开图片选择界面
                        ImageSelectorActivity.start(activity, 9 - selectedImages.size(), 1, true, true, true);
                    } else {
                        // Reached only when the add cell is tapped with 9 or more images selected.
                        ToastUtils.showToast(activity, getString(R.string.upload_up_to_9_pictures));
                    }
                } else {
                    ArrayList<ImageItem2> mSelectedImages = new ArrayList<>();
                    for (String path : selectedImages) {
                        mSelectedImages.add(new ImageItem2(path));
                    }
                    ImagePreviewActivity.startImageBrowser(activity, mSelectedImages, mSelectedImages.size(), position, ImagePreviewActivity.MENU_VIEW);
                }
            }
        });
    }

    /**
     * 处理图片选择结果，压缩并上传所选图片
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Resets `compressedFiles` on every result, including results that are not image
        // selections.
        if (compressedFiles == null) {
            compressedFiles = new ArrayList<>();
        } else {
            compressedFiles.clear();
        }
        if (resultCode == RESULT_OK && requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
            // `data` is assumed to be non-null whenever the image request returns RESULT_OK.
            ArrayList<String> ImageUrisList = (ArrayList<String>) data.getSerializableExtra("outputList");
            for (String path : ImageUrisList) {
                selectedImages.add(path);
            }
            imageAdapter.notifyDataSetChanged();
            showLoading();
            // The URLs are cleared and the whole selection is recompressed and reuploaded, not
            // only the new picks. With 2 earlier and 3 new images, 5 files go through both chains.
            uploadedUrls.clear();
            compressImages(0, requestCode, selectedImages);
        }
    }

    /**
     * 初始化界面
     */
    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle("班级圈");
        contentEditText = (EditText) findViewById(R.id.edit_content);
        imageGrid = (RecyclerView) findViewById(R.id.images);
        // The grid shows four cells per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
        imageGrid.setLayoutManager(gridLayoutManager);
        imageGrid.setAdapter(imageAdapter);
    }


    /**
     * 初始化菜单
     *
     * @param menu
     */
    @Override
    protected void initMenu(Menu menu) {
        sendItem = menu.findItem(R.id.send);
        sendItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                // Sending needs non-empty text or at least one uploaded URL. Images that are
                // selected but still uploading do not count, so empty text with only pending
                // uploads shows the toast.
                if (StringUtils.isEmpty(contentEditText.getText().toString()) && ListUtils.isEmpty(uploadedUrls)) {
                    ToastUtils.showToast(activity, getResources().getString(com.hyphenate.easeui.R.string.cannot_send_empty_message));
                } else {
                    //提交图片
                    showLoading();
                    submitMessage();
                }
            }
        });
    }

    /**
     * 当页面有控件显示的时候，点击控件的事件监听
     *
     * @param v
     */
    @Override
    protected void onViewClick(View v) {
    }

    /**
     * 重写Activity退出的方法
     */
    @Override
    protected void onNavigateBack() {
        finish();
    }

    /**
     * 暂无实际作用
     *
     * @param requestCode
     */
    @Override
    protected void onRequestSuccess(int requestCode) {
    }

    /**
     * 同上
     *
     * @param requestCode
     */
    @Override
    protected void onRequestCancel(int requestCode) {
    }

    /**
     * @desc 提交想要提交的信息
     */
    public void submitMessage() {

        // `content` is a JSON string built by gson from the text and the current `uploadedUrls`,
        // sent inside the request model.
        CreateDepartmentMessageRequestModel requestModel = new CreateDepartmentMessageRequestModel();
        requestModel.departmentId = departmentId;
        ContentBean contentBean = new ContentBean(contentEditText.getText().toString(), uploadedUrls);
        requestModel.content = gson.toJson(contentBean);
        httpPost(Urls.createDepartmentMessage, requestModel, new BasePostResponseCallback(activity, new
                TypeToken<BasePostResponseModel<CreateDepartmentMessageResponseModel>>() {
                }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(Object response) {
                // The result is already RESULT_OK from `initData`, so finishing here is enough for
                // the caller to refresh.
                dismissLoading();
                finish();
            }

            @Override
            public void onRequestFailedOpt() {
            }
        });
    }

    /**
     * 压缩已经选中的图片，然后上传压缩后的图片
     *
     * @param mIndex
     * @param requestCode
     * @param result
     */
    private void compressImages(final int mIndex, final int requestCode, final ArrayList<String> result) {

        // After the last image, uploading starts at index 0. Each compression callback starts the
        // next step, so images are compressed one at a time in order.
        if (mIndex >= result.size()) {
            uploadFiles(0, requestCode, compressedFiles);
            return;
        }
        Luban.get(activity, new File(StorageUtils.getImageCacheDir()))
                .load(new File(result.get(mIndex)))
                .setFilename(FileUtils.getFileName(result.get(mIndex)))
                .putGear(1)
                .setCompressListener(new CompressListener() {
                    @Override
                    public void onSuccess(File file) {
                        compressedFiles.add(new FileItem(file.getAbsolutePath()));
                        compressImages(mIndex + 1, requestCode, result);
                    }

                    @Override
                    public void onError(Throwable e) {

                        // If compression fails, the original file is queued instead, so the image
                        // is still uploaded.
                        compressedFiles.add(new FileItem(result.get(mIndex)));
                        compressImages(mIndex + 1, requestCode, result);
                    }

                    @Override
                    public void onStart() {

                    }

                })
                .launch();
    }

    /**
     * 循环的调用BaseActivity中的上传图片的方法，上传图片
     *
     * @param mIndex
     * @param requestCode
     * @param result
     */
    private void uploadFiles(final int mIndex, final int requestCode, final ArrayList<FileItem> result) {
        // Ending the chain here, after the last file, is the only place a complete upload run
        // dismisses the loading indicator.
        if (mIndex >= result.size()) {
            dismissLoading();
            return;
        }
        File file = new File(result.get(mIndex).path);

        uploadFile(mIndex, requestCode, file.getName(), file, new UploadCallback() {

            @Override
            public void onUploadFailed(int requestCode, int progress) {
                // A failure stops the chain; later files are not uploaded and `uploadedUrls` keeps
                // only the earlier URLs.
                dismissLoading();
                ToastUtils.showResToast(activity, R.string.upload_failed_retry_later);
            }

            @Override
            public void onUploadSuccess(int index, int requestCode, List<UploadAttachmentResponseModel> response) {
                // A null response adds no URL but does not stop the chain.
                if (response != null) {
                    for (UploadAttachmentResponseModel model : response) {
                        uploadedUrls.add(model.url);
                    }
                }

                // The next call uses the index handed back to this callback plus one, and the
                // bounds check at the top ends the chain.
                if (index < result.size()) {
                    uploadFiles(index + 1, requestCode, result);
                }
            }
        });
    }
}
