/*
 * Lets the user pick images from the device's media store in a three-column grid, which can start
 * with a camera cell, plus a folder list for switching albums. Options come from the intent in
 * initData; initView builds both lists, and loadImages fills them from a background thread. In
 * multiple mode taps toggle paths in selectedPaths up to maxSelectNum, and the OK item or a camera
 * shot ends the screen; in single mode one tap, photo or crop result ends it. Previewing the picks
 * goes through ImagePreviewActivity, whose deletions replace selectedPaths.
 */
package com.torlanex.android.zuoyejun.widgets.imageselector.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.StorageUtils;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.imageselector.adapter.AlbumAdapter;
import com.torlanex.android.zuoyejun.widgets.imageselector.model.AlbumFolder;
import com.torlanex.android.zuoyejun.widgets.imageselector.model.ImageItem2;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks images from the device's media store, grouped by folder. The picked file paths go back
 * to the caller as the ArrayList<String> extra "outputList".
 */
public class ImageSelectorActivity extends BaseActivity {

    /**
     * Default request code for start, and the codes of the screens this one starts itself.
     */
    public static final int REQUEST_IMAGE = 66;
    public static final int REQUEST_CAMERA = 67;
    public static final int REQUEST_PREVIEW = 68;

    /**
     * Same key that ImagePreviewActivity uses for its result, so the list the preview returns is
     * read back under this name.
     */
    public static final String EXTRA_RESULT = "outputList";
    public static final String EXTRA_MAX_SELECT_NUM = "MaxSelectNum";
    public static final String EXTRA_SELECT_MODE = "SelectMode";
    public static final String EXTRA_SHOW_CAMERA = "ShowCamera";
    public static final String EXTRA_ENABLE_PREVIEW = "EnablePreview";
    public static final String EXTRA_ENABLE_CROP = "EnableCrop";

    public static final int MODE_MULTIPLE = 1;
    public static final int MODE_SINGLE = 2;

    /**
     * These match the defaults initData uses when an extra is missing.
     */
    private int maxSelectNum = 9;
    private int selectMode = MODE_MULTIPLE;
    private boolean showCamera = true;
    private boolean enablePreview = true;
    private boolean enableCrop = false;

    /**
     * Images of the folder now shown; the grid reads this list, and it is replaced when loading
     * ends or a folder is picked.
     */
    private List<ImageItem2> images = new ArrayList<>();
    /**
     * Paths picked so far, in tap order; this list itself goes back as the result.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * File the camera is asked to write; kept in the instance state so it survives the activity
     * being recreated while the camera app is open.
     */
    private String cameraPath;

    private RecyclerView imageRecycler;
    private RecyclerView folderRecycler;
    private TextView folderNameText;
    private TextView previewText;
    private MenuItem okMenuItem;
    private BaseRecyclerAdapter imageAdapter;
    private AlbumAdapter albumAdapter;

    /**
     * The result comes back to the caller under REQUEST_IMAGE (66).
     */
    public static void start(Activity activity, int maxSelectNum, int mode, boolean isShow,
                             boolean enablePreview, boolean enableCrop) {
        start(activity, REQUEST_IMAGE, maxSelectNum, mode, isShow, enablePreview, enableCrop);
    }

    /**
     * isShow sets whether the grid starts with a camera cell.
     */
    public static void start(Activity activity, int requestCode, int maxSelectNum, int mode,
                             boolean isShow, boolean enablePreview, boolean enableCrop) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_MAX_SELECT_NUM, maxSelectNum);
        intent.putExtra(EXTRA_SELECT_MODE, mode);
        intent.putExtra(EXTRA_SHOW_CAMERA, isShow);
        intent.putExtra(EXTRA_ENABLE_PREVIEW, enablePreview);
        intent.putExtra(EXTRA_ENABLE_CROP, enableCrop);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_image_selector;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.activity_image_selector;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        maxSelectNum = intent.getIntExtra(EXTRA_MAX_SELECT_NUM, 9);
        selectMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTIPLE);
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        enablePreview = intent.getBooleanExtra(EXTRA_ENABLE_PREVIEW, true);
        enableCrop = intent.getBooleanExtra(EXTRA_ENABLE_CROP, false);
        // Only cameraPath is restored; the selection and the images are built again from scratch.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
    }

    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(R.string.image_selector_title);
        imageRecycler = (RecyclerView) findViewById(R.id.image_recycler);
        folderRecycler = (RecyclerView) findViewById(R.id.folder_recycler);
        folderNameText = (TextView) findViewById(R.id.folder_button);
        previewText = (TextView) findViewById(R.id.preview_button);

        imageAdapter = new BaseRecyclerAdapter() {
            @Override
            protected int getLayoutResId(int position) {
                // The camera cell uses its own layout and binds nothing.
                return isCameraCell(position) ? R.layout.listitem_imageselector_camera
                        : R.layout.listitem_imageselector_imageitem;
            }

            @Override
            protected void onBindView(BaseViewHolder holder, int position) {
                if (isCameraCell(position)) {
                    return;
                }
                // Grid positions are shifted by the camera cell, so imageIndex turns them into
                // list indexes.
                String path = images.get(imageIndex(position)).getPath();
                Glide.with(activity)
                        .load(new File(path))
                        .centerCrop()
                        .placeholder(R.drawable.image_loading_place_holder)
                        .into((ImageView) holder.getView(R.id.image));
                ImageView check = holder.getView(R.id.check);
                // Single mode picks with one tap, so it shows no check boxes.
                check.setVisibility(selectMode == MODE_MULTIPLE ? View.VISIBLE : View.GONE);
                // The checked state is read from selectedPaths on every bind, so notifying a cell
                // is enough to redraw it.
                check.setImageResource(selectedPaths.contains(path) ? R.mipmap.ic_check_box_white_24dp
                        : R.mipmap.ic_check_box_outline_blank_white_24dp);
            }

            @Override
            public int getItemCount() {
                // One extra cell for the camera when it is shown.
                return showCamera ? images.size() + 1 : images.size();
            }
        };
        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (isCameraCell(position)) {
                    // A photo counts as one more pick, so in multiple mode the camera is refused
                    // once the limit is reached; single mode has no limit here.
                    if (selectMode == MODE_MULTIPLE && selectedPaths.size() >= maxSelectNum) {
                        showMaxToast();
                    } else {
                        startCamera();
                    }
                } else {
                    onImageClick(images.get(imageIndex(position)).getPath(), position);
                }
            }
        });
        imageRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
        imageRecycler.setAdapter(imageAdapter);

        albumAdapter = new AlbumAdapter(activity);
        albumAdapter.setOnAlbumSelectedListener(new AlbumAdapter.OnAlbumSelectedListener() {
            @Override
            public void onAlbumSelected(String name, List<ImageItem2> folderImages) {
                folderRecycler.setVisibility(View.GONE);
                folderNameText.setText(name);
                images = folderImages;
                imageAdapter.notifyDataSetChanged();
            }
        });
        folderRecycler.setLayoutManager(new LinearLayoutManager(activity));
        folderRecycler.setAdapter(albumAdapter);

        folderNameText.setOnClickListener(clickListener);
        previewText.setOnClickListener(clickListener);
        // Preview is offered only in multiple mode, and updateSelectedState enables it once
        // something is picked.
        previewText.setVisibility(enablePreview && selectMode == MODE_MULTIPLE ? View.VISIBLE : View.GONE);
        updateSelectedState();

        loadImages();
    }

    private boolean isCameraCell(int position) {
        return showCamera && position == 0;
    }

    /**
     * With the camera shown, grid position 0 is the camera and position 3 maps to images index 2;
     * without it, positions equal indexes.
     */
    private int imageIndex(int position) {
        return showCamera ? position - 1 : position;
    }

    /**
     * Queries the media store off the main thread, newest first, and groups the images by their
     * folder; the first folder holds all of them.
     */
    private void loadImages() {
        // The query runs on a plain thread to keep it off the main thread, and the results are
        // handed back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AlbumFolder> folders = new ArrayList<>();
                AlbumFolder allFolder = new AlbumFolder();
                allFolder.setName(getString(R.string.image_selector_all_images));
                // The all-images folder goes first, so index 0 is what the screen shows after
                // loading.
                folders.add(allFolder);
                // Keyed by parent directory path; insertion order keeps the folders in the order
                // of their newest image.
                Map<String, AlbumFolder> folderMap = new LinkedHashMap<>();

                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                        null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // Rows come newest first, so the first image each folder receives is its
                    // newest.
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(dataIndex);
                        ImageItem2 image = new ImageItem2(path);
                        addToFolder(allFolder, image);

                        File dir = new File(path).getParentFile();
                        // A path with no parent directory is filed under an empty key and name.
                        String dirPath = dir == null ? "" : dir.getAbsolutePath();
                        AlbumFolder folder = folderMap.get(dirPath);
                        if (folder == null) {
                            folder = new AlbumFolder();
                            folder.setName(dir == null ? "" : dir.getName());
                            folderMap.put(dirPath, folder);
                        }
                        addToFolder(folder, image);
                    }
                    cursor.close();
                }
                // Directory folders follow the all-images folder in first-seen order.
                folders.addAll(folderMap.values());

                // images is swapped and the adapters are told on the main thread, which is where
                // the grid reads images.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Starts on the all-images folder; with no rows it is still present, just
                        // empty.
                        folderNameText.setText(folders.get(0).getName());
                        images = folders.get(0).getImages();
                        imageAdapter.notifyDataSetChanged();
                        albumAdapter.setFolders(folders);
                    }
                });
            }
        }).start();
    }

    /**
     * The folder's path is its newest image, which the album list shows as its cover.
     */
    private void addToFolder(AlbumFolder folder, ImageItem2 image) {
        // The first image added, which is the newest by query order, becomes both cover and path.
        if (folder.getImages().isEmpty()) {
            folder.setCoverPath(image.getPath());
            folder.setPath(image.getPath());
        }
        folder.getImages().add(image);
        // The count is kept equal to the list size after each add.
        folder.setCount(folder.getImages().size());
    }

    private void onImageClick(String path, int position) {
        if (selectMode == MODE_SINGLE) {
            onSinglePicked(path);
            return;
        }
        // A second tap on a picked image unpicks it, even when the limit has been reached.
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else if (selectedPaths.size() >= maxSelectNum) {
            showMaxToast();
            return;
        } else {
            selectedPaths.add(path);
        }
        // position is the grid position including the camera cell, which is what the adapter
        // expects.
        imageAdapter.notifyItemChanged(position);
        updateSelectedState();
    }

    private void onSinglePicked(String path) {
        // With crop on, the result waits for ImageCropActivity and arrives in onActivityResult.
        if (enableCrop) {
            ImageCropActivity.startCrop(activity, path);
        } else {
            ArrayList<String> result = new ArrayList<>();
            result.add(path);
            finishWithResult(result);
        }
    }

    private void showMaxToast() {
        ToastUtils.showToast(activity, getString(R.string.image_selector_max_num, maxSelectNum));
    }

    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app handles image capture, a toast is shown and cameraPath is left as it was.
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtils.showResToast(activity, R.string.image_selector_no_camera);
            return;
        }
        File dir = new File(StorageUtils.getPictureDir());
        // Creates the picture folder if needed; it may already exist.
        dir.mkdirs();
        // Named by the current time in milliseconds followed by .jpg.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        cameraPath = file.getAbsolutePath();
        // From Android 7 a file:// address may not leave the app: the camera gets the app's
        // FileProvider address with leave to write it.
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus .fileprovider, so it has to match the
            // provider the app declares.
            uri = FileProvider.getUriForFile(activity, getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void updateSelectedState() {
        previewText.setEnabled(!selectedPaths.isEmpty());
        // okMenuItem is null until initMenu runs, so the first call from initView only updates the
        // preview button.
        if (okMenuItem != null) {
            okMenuItem.setVisible(selectMode == MODE_MULTIPLE);
            okMenuItem.setEnabled(!selectedPaths.isEmpty());
            // The title is formatted with the number picked and the limit.
            okMenuItem.setTitle(getString(R.string.image_selector_done_num, selectedPaths.size(), maxSelectNum));
        }
    }

    private void finishWithResult(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, paths));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped. The preview screen gives RESULT_OK only after a delete,
        // so leaving it without deleting keeps the selection as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                // Lets the new photo show up in the media store (and so in this picker) later.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cameraPath))));
                if (selectMode == MODE_SINGLE) {
                    onSinglePicked(cameraPath);
                } else {
                    // In multiple mode the new photo is added to the picks and the screen closes
                    // at once; the limit was checked before the camera opened.
                    selectedPaths.add(cameraPath);
                    finishWithResult(selectedPaths);
                }
                break;
            case ImageCropActivity.REQUEST_CROP:
                ArrayList<String> result = new ArrayList<>();
                // The crop screen's output path is the only item returned.
                result.add(data.getStringExtra(ImageCropActivity.OUTPUT_PATH));
                finishWithResult(result);
                break;
            case REQUEST_PREVIEW:
                // The preview returns the picked images that were not deleted there.
                selectedPaths = (ArrayList<String>) data.getSerializableExtra(EXTRA_RESULT);
                // Redraws every cell, since any of them may have lost its check.
                imageAdapter.notifyDataSetChanged();
                updateSelectedState();
                break;
        }
    }

    @Override
    protected void initMenu(Menu menu) {
        okMenuItem = menu.findItem(R.id.ok);
        // Returns the selected list as it stands; updateSelectedState disables the item while that
        // list is empty.
        okMenuItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                finishWithResult(selectedPaths);
            }
        });
        // Now that okMenuItem exists, this sets its visibility, enabled state and title.
        updateSelectedState();
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.folder_button:
                // Shows or hides the folder list over the grid.
                folderRecycler.setVisibility(folderRecycler.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.preview_button:
                List<ImageItem2> previewImages = new ArrayList<>();
                for (String path : selectedPaths) {
                    previewImages.add(new ImageItem2(path));
                }
                // The same list goes as both preview and selection, opening at page 0 in delete
                // mode; ImagePreviewActivity copies each into its own ArrayList.
                ImagePreviewActivity.startPreview(activity, REQUEST_PREVIEW, previewImages, previewImages,
                        maxSelectNum, 0);
                break;
        }
    }

    @Override
    protected void onNavigateBack() {
        // Back first closes an open folder list, and only then the screen.
        if (folderRecycler.getVisibility() == View.VISIBLE) {
            folderRecycler.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    protected void onRequestSuccess(int requestTag) {

    }

    @Override
    protected void onRequestCancel(int requestTag) {

    }
}
