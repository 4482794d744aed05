/*
 * Shows a list of images one per page in a ViewPager, with the page number as title and a menu
 * chosen by the menu_type extra. The start methods pack the lists into the intent, initData reads
 * them back, and initView builds fragment pages from images and tracks the shown page in position.
 * position is shared by the title, the delete action and the mark action, so it has to follow
 * every page change. A delete edits images and selectImages in place, posts the remaining selected
 * paths as the result each time, then rebuilds the pages.
 */
package com.torlanex.android.zuoyejun.widgets.imageselector.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.torlanex.android.zuoyejun.activities.homework.TeacherPaperActivity;
import com.torlanex.android.zuoyejun.activities.homework.model.ImageItem;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.imageselector.model.ImageItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through images. menu_type decides the menu: MENU_DELETE (the default) deletes the shown
 * image and gives the remaining paths back as "outputList"; MENU_VIEW only shows; MENU_MARK opens
 * the shown image in TeacherPaperActivity for the submission "homeworkQuestionSingleSubmissionId".
 */
public class ImagePreviewActivity extends BaseActivity {

    public static final String EXTRA_PREVIEW_LIST = "previewList";
    /**
     * Selected images kept in step with deletes; only their paths go back under OUTPUT_LIST.
     */
    public static final String EXTRA_PREVIEW_SELECT_LIST = "previewSelectList";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_MAX_SELECT_NUM = "maxSelectNum";
    public static final String EXTRA_MENU_TYPE = "menu_type";
    /**
     * Only read from the intent in initData; none of the start methods here put it, so a caller
     * that wants the mark action adds it itself.
     */
    public static final String EXTRA_SUBMISSION_ID = "homeworkQuestionSingleSubmissionId";
    public static final String OUTPUT_LIST = "outputList";

    /**
     * Values of menu_type; MENU_DELETE applies when the extra is missing.
     */
    public static final int MENU_DELETE = 0;
    public static final int MENU_VIEW = 1;
    public static final int MENU_MARK = 2;

    private ArrayList<ImageItem2> images;
    private ArrayList<ImageItem2> selectImages;
    /**
     * Index of the shown page in images; updated by the page listener and clamped after a delete.
     */
    private int position;
    private int menuType;
    private String submissionId;
    /**
     * The toolbar starts shown; each switchBarVisibility call flips this.
     */
    private boolean barVisible = true;

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    /**
     * Preview with delete; the remaining paths come back under requestCode.
     */
    public static void startPreview(Activity activity, int requestCode, List<ImageItem2> previewList,
                                    List<ImageItem2> selectList, int maxSelectNum, int position) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        // Copied into ArrayLists because the extras are put as Serializable, which the List
        // interface is not.
        intent.putExtra(EXTRA_PREVIEW_LIST, new ArrayList<>(previewList));
        intent.putExtra(EXTRA_PREVIEW_SELECT_LIST, new ArrayList<>(selectList));
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_MAX_SELECT_NUM, maxSelectNum);
        // No menu_type is put, so the screen opens in MENU_DELETE mode and its deletions come back
        // to onActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Overload for the homework ImageItem type: each item's url becomes the path of a new
     * ImageItem2, then the call goes to the list version above.
     */
    public static void startPreview(Activity activity, int requestCode, ArrayList<ImageItem> previewList,
                                    ArrayList<ImageItem> selectList, int maxSelectNum, int position) {
        startPreview(activity, requestCode, toImageItem2List(previewList), toImageItem2List(selectList),
                maxSelectNum, position);
    }

    /**
     * Browses the images with the menu of menuType; nothing comes back.
     */
    public static void startImageBrowser(Activity activity, List<ImageItem2> list, int maxSelectNum,
                                         int position, int menuType) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra(EXTRA_PREVIEW_LIST, new ArrayList<>(list));
        // The same list serves as the selected list, so a delete in this mode removes from both.
        intent.putExtra(EXTRA_PREVIEW_SELECT_LIST, new ArrayList<>(list));
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_MAX_SELECT_NUM, maxSelectNum);
        intent.putExtra(EXTRA_MENU_TYPE, menuType);
        // Started without a request code, so any result set by a delete is not delivered to the
        // caller.
        activity.startActivity(intent);
    }

    /**
     * Builds a new list in the same order; an empty input gives an empty list.
     */
    private static List<ImageItem2> toImageItem2List(List<ImageItem> items) {
        List<ImageItem2> result = new ArrayList<>();
        for (ImageItem item : items) {
            result.add(new ImageItem2(item.url));
        }
        return result;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_image_preview;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.activity_image_preview;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Unchecked casts; the start methods here always put ArrayList<ImageItem2> under these
        // keys.
        images = (ArrayList<ImageItem2>) intent.getSerializableExtra(EXTRA_PREVIEW_LIST);
        selectImages = (ArrayList<ImageItem2>) intent.getSerializableExtra(EXTRA_PREVIEW_SELECT_LIST);
        // Opens on the first page when no position was given.
        position = intent.getIntExtra(EXTRA_POSITION, 0);
        menuType = intent.getIntExtra(EXTRA_MENU_TYPE, MENU_DELETE);
        submissionId = intent.getStringExtra(EXTRA_SUBMISSION_ID);
    }

    @Override
    protected void initView() {
        enableHomeButton();
        viewPager = (ViewPager) findViewById(R.id.preview_pager);
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page is a fragment built for the path that is now at that index.
                return ImagePreviewFragment.getInstance(images.get(position).getPath());
            }

            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // Pages are made again after a delete, so each shows the image now at its place.
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stores the new page so the title and the menu actions act on the image being
                // shown.
                ImagePreviewActivity.this.position = position;
                showPageTitle();
            }
        });
        // Calling setCurrentItem on the page already shown, such as 0, reports no page change, so
        // the title is set directly after.
        viewPager.setCurrentItem(position);
        showPageTitle();
    }

    private void showPageTitle() {
        // For example, position 0 of 5 images shows 1/5.
        applyTitle((position + 1) + "/" + images.size());
    }

    /**
     * A tap on the image hides or shows the toolbar.
     */
    public void switchBarVisibility() {
        barVisible = !barVisible;
        toolbar.setVisibility(barVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initMenu(Menu menu) {
        MenuItem deleteItem = menu.findItem(R.id.preview_delete);
        MenuItem markItem = menu.findItem(R.id.preview_mark);
        // Only the item for the current menuType is shown; MENU_VIEW hides both.
        deleteItem.setVisible(menuType == MENU_DELETE);
        markItem.setVisible(menuType == MENU_MARK);
        deleteItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                deleteCurrent();
            }
        });
        markItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                // Opens the image at the current position with the submission id read in initData.
                TeacherPaperActivity.launch(activity, submissionId, images.get(position));
            }
        });
    }

    /**
     * Removes the shown image from both lists and hands the remaining paths back; after the last
     * one the screen closes.
     */
    private void deleteCurrent() {
        // Removes by index, so the image on the shown page is the one that goes.
        ImageItem2 removed = images.remove(position);
        for (int i = 0; i < selectImages.size(); i++) {
            // Matches by path and removes only the first match, so a path listed twice stays in
            // the list once.
            if (selectImages.get(i).getPath().equals(removed.getPath())) {
                selectImages.remove(i);
                break;
            }
        }
        ArrayList<String> paths = new ArrayList<>();
        for (ImageItem2 image : selectImages) {
            paths.add(image.getPath());
        }
        // Set on every delete, so the caller gets the latest list even if the user leaves right
        // after or the last image was removed.
        setResult(RESULT_OK, new Intent().putExtra(OUTPUT_LIST, paths));
        if (images.isEmpty()) {
            finish();
            return;
        }
        // Keeps the index on a real page. Deleting index 2 of 3 leaves 2 images and moves to 1;
        // deleting index 0 stays on 0, which now shows the former second image.
        position = Math.min(position, images.size() - 1);
        // Together with POSITION_NONE this makes the pager drop its old fragments before the jump.
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(position);
        showPageTitle();
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onNavigateBack() {
        // Back only closes the screen; any result already set by a delete is kept.
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestTag) {

    }

    @Override
    protected void onRequestCancel(int requestTag) {

    }
}
