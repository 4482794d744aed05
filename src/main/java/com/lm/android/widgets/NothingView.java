/*
 * Builds an empty-state view from an inflated layout holding an image and a text. Callers can
 * change the image, text, text size, text colour and background colour. Every setter ignores 0 or
 * an empty string and keeps the current value, so anything not set in XML keeps what the layout
 * defines.
 */
package com.lm.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lm.android.utils.R;
import com.lm.android.utils.StringUtils;

public class NothingView extends FrameLayout {

    private int image;

    private String text;

    private int textSize;

    private int textColor;

    private int backgroundColor;

    private ImageView imageView;

    private TextView textView;

    public NothingView(Context context) {
        super(context);
        initView(context,null);
    }

    public NothingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public NothingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    /**
     * Without attrs, every field keeps its Java default of 0 or null, so the setters below leave
     * the layout untouched.
     */
    private void initView(Context context, AttributeSet attrs) {
        if(attrs != null){
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NothingView,0,0);
            image = array.getResourceId(R.styleable.NothingView_NothingView_image,0);
            text = array.getString(R.styleable.NothingView_NothingView_text);
            textSize = array.getDimensionPixelSize(R.styleable.NothingView_NothingView_textSize,0);
            textColor = array.getResourceId(R.styleable.NothingView_NothingView_textColor,0);
            backgroundColor = array.getResourceId(R.styleable.NothingView_NothingView_backgroundColor,0);
            array.recycle();
        }

        LayoutInflater.from(context).inflate(R.layout.notingview_layout,this,true);

        imageView = findViewById(R.id.image);
        textView = findViewById(R.id.text);

        setupImage(image);
        setupTextContent(text);
        // The attribute size is already in pixels, so it is applied with COMPLEX_UNIT_PX rather
        // than through setupTextSize.
        if(textSize != 0){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        setupTextColor(textColor);
        setupBackgroundColor(backgroundColor);
    }

    public void setupImage(int resId){
        if(resId != 0){
            image = resId;
            imageView.setImageResource(image);
        }
    }

    public void setupTextContent(String text){
        if(!StringUtils.isEmpty(text)){
            this.text = text;
            textView.setText(this.text);
        }
    }

    /**
     * The size is read as sp.
     */
    public void setupTextSize(int size){
        if(size != 0){
            textSize = size;
            textView.setTextSize(textSize);
        }
    }

    /**
     * The argument is a color resource id, which is resolved to a colour before use.
     */
    public void setupTextColor(int colorId){
        if(colorId != 0){
            textColor = colorId;
            textView.setTextColor(getResources().getColor(textColor));
        }
    }

    /**
     * Colours this FrameLayout itself, behind both the image and the text.
     */
    public void setupBackgroundColor(int colorId){
        if(colorId != 0){
            backgroundColor = colorId;
            setBackgroundColor(getResources().getColor(backgroundColor));
        }
    }
}
