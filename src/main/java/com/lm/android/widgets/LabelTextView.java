/*
 * Shows one line made of a label, a divider and a text, joined in that order. Each part comes from
 * XML attributes, and any part missing there falls back to a string resource. Each setter replaces
 * one part and rebuilds the whole line from the stored fields.
 */
package com.lm.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lm.android.utils.R;
import com.lm.android.utils.StringUtils;

public class LabelTextView extends TextView {

    private String lable;

    private String text;

    private String divider;

    public LabelTextView(Context context) {
        super(context);
        initView(context,null);
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public LabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    /**
     * Without attrs, all three fields are still null, so each falls back to its string resource.
     */
    private void initView(Context context, AttributeSet attrs){
        if(attrs != null){
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LabelTextView,0,0);
            lable = array.getString(R.styleable.LabelTextView_LabelTextView_label);
            text = array.getString(R.styleable.LabelTextView_LabelTextView_text);
            divider = array.getString(R.styleable.LabelTextView_LabelTextView_divider);
            array.recycle();
        }

        if(StringUtils.isEmpty(lable)){
            lable = getResources().getString(R.string.label);
        }
        if(StringUtils.isEmpty(text)){
            text = getResources().getString(R.string.text);
        }
        if(StringUtils.isEmpty(divider)){
            divider = getResources().getString(R.string.divider);
        }

        // The joined string is the TextView's own text, so a later plain setText call replaces it
        // without updating the fields.
        this.setText(lable+divider+text);
    }

    /**
     * The setters skip the empty check done in initView and use the argument as given.
     */
    public void setLTVLable(String lable){
        this.lable = lable;
        this.setText(this.lable+divider+text);
    }

    public void setLTVDivider(String divider){
        this.divider = divider;
        this.setText(lable+this.divider+text);
    }

    public void setLTVText(String text){
        this.text = text;
        this.setText(lable+divider+this.text);
    }
}
