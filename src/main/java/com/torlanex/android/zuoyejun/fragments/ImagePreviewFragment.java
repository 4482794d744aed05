/*
 * Shows one drawable, chosen by resource id, as a page of a splash preview and lets the host
 * activity end the splash. The id travels through the arguments Bundle into resId in initData, and
 * Glide loads it in initView. Only the loadingpage4 page reveals a start button, whose click calls
 * back into the host through SplashFinishListener.
 */
package com.torlanex.android.zuoyejun.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torlanex.android.zuoyejun.listeners.SplashFinishListener;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;

/**
 * Describe： 显示图片
 */
public class ImagePreviewFragment extends BaseFragment {
    /**
     * Stays 0 when the fragment has no arguments; no button is then shown, because Android
     * resource ids are never 0 and so cannot equal R.drawable.loadingpage4.
     */
    private int resId;

    private ImageView previewImage;

    private Button startAppButton;

    private SplashFinishListener startAppListener;

    public static ImagePreviewFragment newInstance(int resId) {
        Bundle args = new Bundle();
        args.putInt("resId", resId);

        ImagePreviewFragment imageViewFragment = new ImagePreviewFragment();
        imageViewFragment.setArguments(args);
        return imageViewFragment;
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_image_preview;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getArguments() != null) {
            resId = getArguments().getInt("resId");
        }

    }

    @Override
    protected void initView(View view) {
        startAppButton = (Button) view.findViewById(R.id.btn_start_app);
        previewImage = (ImageView) view.findViewById(R.id.preview_image);

        Glide.with(getActivity()).load(resId).into(previewImage);
        if (resId == R.drawable.loadingpage4) {
            startAppButton.setVisibility(View.VISIBLE);
            startAppButton.setOnClickListener(clickListener);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SplashFinishListener, or this cast throws
        // ClassCastException as the fragment attaches.
        startAppListener = (SplashFinishListener) context;
    }

    @Override
    protected void onViewClickListener(View view) {
        // Only the start button is handled here, since it is the only view this fragment gives
        // clickListener.
        switch (view.getId()) {
            case R.id.btn_start_app:
                startAppListener.onSplashFinished();
                break;
        }
    }

    @Override
    protected void userReLoginSuccess(int requestCode) {

    }

    @Override
    protected void userReLoginCancel(int requestCode) {

    }

}
