/*
 * Shows one image for the preview screen, with pinch-zoom and tap handling. getInstance stores the
 * image path in the fragment arguments, and initView reads it back to load a bitmap with Glide.
 * When the bitmap arrives it is set on the ImageView, and PhotoViewAttacher is refreshed so its
 * zoom matrix matches the new drawable. A tap calls switchBarVisibility on the host, which must be
 * an ImagePreviewActivity.
 */
package com.torlanex.android.zuoyejun.widgets.imageselector.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.Logger;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 预览照片的单页Fragment
 */

public class ImagePreviewFragment extends BaseFragment {

    /**
     * Argument key for the image path read in initView.
     */
    public static final String PATH = "path";

    public static ImagePreviewFragment getInstance(String path) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        Logger.checkMessage(path);
        args.putString(PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_image_preview;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(View v) {
        final ImageView imageView = (ImageView) v.findViewById(R.id.preview_image);
        // The attacher is created before the image loads, so onResourceReady has to call update
        // once the drawable changes.
        final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);

        Glide.with(context)
                .load(getArguments().getString(PATH))
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(480, 800) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imageView.setImageBitmap(resource);
                        photoViewAttacher.update();
                    }
                });

        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                ((ImagePreviewActivity) getActivity()).switchBarVisibility();
            }
        });
    }

    @Override
    protected void onViewClickListener(View v) {

    }

    @Override
    protected void userReLoginSuccess(int requestTag) {

    }

    @Override
    protected void userReLoginCancel(int requestTag) {

    }
}
