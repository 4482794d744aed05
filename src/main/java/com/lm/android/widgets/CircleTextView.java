/*
 * Makes a centred TextView whose text colour and background both follow the view's state. The
 * colours come from color state lists, and the background is combined with a drawable through
 * DrawableUtils. The three fields hold resource ids. The background is rebuilt from the current
 * backgroundDrawable and backgroundColor whenever either one changes, so each setter relies on the
 * other field already being set.
 */
package com.lm.android.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.R;

public class CircleTextView extends TextView {

    private int textColor;

    private int backgroundColor;

    private int backgroundDrawable;

    public CircleTextView(Context context) {
        super(context);
        initView(context,null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    /**
     * backgroundDrawable is assigned before setBackgroundColorTintList runs, because that call
     * builds the background from it. Without attrs, the defaults come from the library's own color
     * and drawable resources.
     */
    private void initView(Context context, AttributeSet attrs) {
        if(attrs != null){
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView,0,0);
            textColor = array.getResourceId(R.styleable.CircleTextView_CircleTextView_textColorTintList, R.color.text_color_tint_list);
            backgroundColor = array.getResourceId(R.styleable.CircleTextView_CircleTextView_backgroundColorTintList,R.color.background_color_tint_list);
            backgroundDrawable = array.getResourceId(R.styleable.CircleTextView_CircleTextView_backgroundDrawable,R.drawable.circle_textview_background);
            array.recycle();
        }else{
            textColor = R.color.textcolor_progress;
            backgroundColor = R.color.background_color_tint_list;
            backgroundDrawable = R.drawable.circle_textview_background;
        }
        setTextColorTintList(textColor);
        setBackgroundColorTintList(backgroundColor);
        setGravity(Gravity.CENTER);
    }

    /**
     * Takes the resource id of a color state list and turns it into a ColorStateList through
     * DrawableUtils, so the text colour changes with the view's state.
     */
    public void setTextColorTintList(int textColorTintList){
        this.textColor = textColorTintList;
        ColorStateList csl = DrawableUtils.getColorStateListRes(getResources(),textColor);
        this.setTextColor(csl);
    }

    public void setBackgroundColorTintList(int backgroundColor){
        this.backgroundColor = backgroundColor;

        Drawable d = DrawableUtils.getDrawableStateListRes(getResources(),backgroundDrawable,this.backgroundColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(d);
        }else{
            this.setBackgroundDrawable(d);
        }
    }

    /**
     * Overloads View.setBackgroundDrawable with an int id. The inner call passes a Drawable, so it
     * resolves to the framework method and does not recurse.
     */
    public void setBackgroundDrawable(int drawableId){
        this.backgroundDrawable = drawableId;
        Drawable d = DrawableUtils.getDrawableStateListRes(getResources(),this.backgroundDrawable,this.backgroundColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(d);
        }else{
            this.setBackgroundDrawable(d);
        }
    }
}
