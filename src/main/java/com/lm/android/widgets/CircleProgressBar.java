/*
 * Builds a circular progress display from an inflated layout that holds a ProgressBar and two
 * TextViews. Each constructor runs initView. initView reads XML attributes when they are present,
 * or falls back to a max of 10, a progress of 0 and the library's default drawables. It then
 * inflates the layout and pushes every value through the public setters. Those setters touch the
 * child views, so they work only after inflation, and each one ignores values that fail its guard.
 */
package com.lm.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lm.android.utils.R;

public class CircleProgressBar extends FrameLayout {

    private String text1;

    private String text2;

    private int max;

    private int progress;

    private int progressDrawableId;

    private int backgroundDrawableId;

    private ProgressBar progressBar;

    private TextView textView1;

    private TextView textView2;

    public CircleProgressBar(Context context) {
        super(context);
        initView(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * The fields are read first and applied only after inflation, because the setters need the
     * child views. Without attrs, text1 and text2 stay null, so both text views start hidden.
     */
    private void initView(Context context, AttributeSet attrs) {

        if(attrs != null){
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar,0,0);
            text1 = array.getString(R.styleable.CircleProgressBar_CircleProgressBar_text1);
            text2 = array.getString(R.styleable.CircleProgressBar_CircleProgressBar_text2);
            max = array.getInt(R.styleable.CircleProgressBar_CircleProgressBar_progressMax,10);
            progress = array.getInt(R.styleable.CircleProgressBar_CircleProgressBar_progress,0);
            progressDrawableId = array.getResourceId(R.styleable.CircleProgressBar_CircleProgressBar_progressDrawable,R.drawable.circle_progressbar_drawable);
            backgroundDrawableId = array.getResourceId(R.styleable.CircleProgressBar_CircleProgressBar_backgroundDrawable,R.drawable.circle_progressbar_drawable_background);
            array.recycle();
        }else{
            max = 10;
            progress = 0;
            progressDrawableId = R.drawable.circle_progressbar_drawable;
            backgroundDrawableId = R.drawable.circle_progressbar_drawable_background;
        }

        // Attaches the inflated children to this FrameLayout, so findViewById below searches this
        // view's own tree.
        LayoutInflater.from(context).inflate(R.layout.circle_progressbar_layout,this,true);
        progressBar = findViewById(R.id.cp_progressbar);
        textView1 = findViewById(R.id.text1);
        textView2 = findViewById(R.id.text2);

        // A null text hides its view; a later non-null text sets the text and makes the view
        // visible again.
        setText1Content(text1);
        setText2Content(text2);
        setProgressDrawableId(progressDrawableId);
        setBackgroundDrawableId(backgroundDrawableId);
        setProgress(progress,max);
    }

    public void setText1Content(CharSequence content){
        if(content != null){
            textView1.setText(content);
            textView1.setVisibility(VISIBLE);
        }else{
            textView1.setVisibility(GONE);
        }
    }

    /**
     * Takes a color resource id, not a color value; 0 is ignored and the current color stays.
     */
    public void setText1Color(int color){
        if(color != 0){
            textView1.setTextColor(getResources().getColor(color));
        }
    }

    /**
     * The size goes to TextView.setTextSize(float), which reads it as sp; zero or negative sizes
     * are ignored.
     */
    public void setText1Size(int size){
        if(size > 0){
            textView1.setTextSize(size);
        }
    }

    public void setText2Content(CharSequence content){
        if(content != null){
            textView2.setText(content);
            textView2.setVisibility(VISIBLE);
        }else{
            textView2.setVisibility(GONE);
        }
    }

    public void setText2Color(int color){
        if(color != 0){
            textView2.setTextColor(getResources().getColor(color));
        }
    }

    public void setText2Size(int size){
        if(size > 0){
            textView2.setTextSize(size);
        }
    }

    /**
     * A max of zero or less keeps the previous max: setProgress(3, 0) after the defaults shows 3
     * of 10. Progress is stored as given, while ProgressBar clamps what it draws to the range 0 to
     * max.
     */
    public void setProgress(int progress,int max){
        if(max > 0){
            this.max = max;
            progressBar.setMax(this.max);
        }

        this.progress = progress;
        progressBar.setProgress(this.progress);
    }

    /**
     * An id of 0 is ignored and the current drawable is kept.
     */
    public void setProgressDrawableId(int progressDrawableId){
        if(progressDrawableId != 0){
            this.progressDrawableId = progressDrawableId;
            progressBar.setProgressDrawable(getResources().getDrawable(this.progressDrawableId));
        }
    }

    /**
     * Sets the background of this whole FrameLayout, not of the ProgressBar, and ignores ids of 0
     * or less. setBackground exists only from Jelly Bean, so older systems use
     * setBackgroundDrawable.
     */
    public void setBackgroundDrawableId(int backgroundDrawableId){
        if(backgroundDrawableId > 0){
            this.backgroundDrawableId = backgroundDrawableId;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(getResources().getDrawable(this.backgroundDrawableId));
            }else{
                setBackgroundDrawable(getResources().getDrawable(this.backgroundDrawableId));
            }
        }
    }

}
