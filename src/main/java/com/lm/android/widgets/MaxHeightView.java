/*
 * Limits the height of a FrameLayout by rewriting the height measure spec before the normal
 * measuring runs. The limit comes from the maxHeight attribute in pixels. When that attribute is
 * absent or 0, the limit is half the screen height.
 */
package com.lm.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lm.android.utils.R;
import com.lm.android.utils.ScreenUtils;

public class MaxHeightView extends FrameLayout {

    private int mMaxHeight;

    public MaxHeightView(Context context) {
        super(context);
        initView(context,null);
    }

    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public MaxHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    private void initView(Context context,AttributeSet attrs) {
        if(attrs != null){
            TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.MaxHeightView,0,0);
            mMaxHeight = array.getDimensionPixelSize(R.styleable.MaxHeightView_maxHeight,0);
            array.recycle();
        }else{
            mMaxHeight = 0;
        }

        // Screen height comes from ScreenUtils: a screen 1920 px high gives a limit of 960 px.
        if(mMaxHeight == 0){
            mMaxHeight = ScreenUtils.getScreenHeight(context)/2;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // EXACTLY and AT_MOST clamp the height and keep their mode; UNSPECIFIED becomes AT_MOST mMaxHeight.
        int measureMode = MeasureSpec.getMode(heightMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

        // With mMaxHeight at 960, an EXACTLY spec of 1200 becomes EXACTLY 960, and an AT_MOST spec
        // of 500 stays AT_MOST 500.
        if(measureMode == MeasureSpec.EXACTLY){
            measureHeight = measureHeight > mMaxHeight ? mMaxHeight : measureHeight;
        }else if(measureMode == MeasureSpec.UNSPECIFIED){
            measureHeight = mMaxHeight;
            measureMode = MeasureSpec.AT_MOST;
        }else if(measureMode == MeasureSpec.AT_MOST){
            measureHeight = measureHeight > mMaxHeight ? mMaxHeight : measureHeight;
        }

        // With UNSPECIFIED the size is usually 0, so AT_MOST mMaxHeight is used to limit content
        // height in that mode.
        int maxHeightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeight,measureMode);

        // Only the height spec is changed; the width spec is passed on as received.
        super.onMeasure(widthMeasureSpec, maxHeightMeasureSpec);
    }
}
