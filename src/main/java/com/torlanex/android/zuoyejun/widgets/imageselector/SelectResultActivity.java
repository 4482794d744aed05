/*
 * Shows the image paths passed in EXTRA_IMAGES. initData takes the list from the intent into
 * imagePaths. initView then picks a layout: a single path is loaded by Glide into one large image
 * view, and any other count fills a three-column grid whose adapter loads each file
 * center-cropped.
 */
package com.torlanex.android.zuoyejun.widgets.imageselector;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;

import java.io.File;
import java.util.ArrayList;

public class SelectResultActivity extends BaseActivity {

    /**
     * Intent extra key under which callers put a serializable ArrayList of file paths.
     */
    public static final String EXTRA_IMAGES = "extraImages";

    private ArrayList<String> imagePaths = new ArrayList<>();
    private ImageView singleImageView;
    private RecyclerView recyclerView;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_image_selector_result;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Overwrites the empty default list with the list sent by the caller.
        imagePaths = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_IMAGES);
    }

    @Override
    protected void initView() {
        singleImageView = (ImageView) findViewById(R.id.single_image);
        recyclerView = (RecyclerView) findViewById(R.id.result_recycler);

        // The layout manager is set in both branches, but it only matters when the grid stays
        // visible.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Exactly one path shows the single view and hides the grid. Zero or several paths hide
        // the single view and show the grid; for example, five paths give one row of three and one
        // of two.
        if(imagePaths.size() == 1) {
            recyclerView.setVisibility(View.GONE);
            Glide.with(activity)
                    .load(new File(imagePaths.get(0)))
                    .into(singleImageView);
        } else {
            singleImageView.setVisibility(View.GONE);
            recyclerView.setAdapter(new BaseRecyclerAdapter() {
                @Override
                protected void onBindView(BaseViewHolder holder, int position) {
                    Glide.with(activity)
                            .load(new File(imagePaths.get(position)))
                            .centerCrop()
                            .into((ImageView) holder.getView(R.id.image));
                }

                @Override
                protected int getLayoutResId(int viewType) {
                    return R.layout.listitem_imageselector_resultitem;
                }

                @Override
                public int getItemCount() {
                    // The count follows the live list, so each position maps straight to
                    // imagePaths.get(position).
                    return imagePaths.size();
                }
            });
        }
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onNavigateBack() {
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestTag) {

    }

    @Override
    protected void onRequestCancel(int requestTag) {

    }
}
