/*
 * Shows a label and an optional divider next to a RatingBar, inflated into this FrameLayout.
 * initView reads XML attributes or falls back to five stars, none filled, and no text styling. It
 * then inflates the layout and applies those values. Each setter updates one field and its child
 * view, so the setters work only after construction.
 */
package com.lm.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lm.android.utils.R;
import com.lm.android.utils.StringUtils;

public class HardStarView extends FrameLayout {

    private Context context;

    private String label;

    private int totalStar;

    private int currentStar;

    private String divider;

    private int textColor;

    private int textSize;

    private int textStyle;

    private TextView labelView;

    private RatingBar ratingBar;

    public HardStarView(Context context) {
        super(context);
        initView(context,null);
    }

    public HardStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public HardStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        this.context = context;

        // With attrs, the label colour defaults to the black color resource, so it is always
        // applied. Without attrs, textColor stays 0 and the layout's colour is kept.
        if(attrs != null){

            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HardStarView,0,0);

            label = array.getString(R.styleable.HardStarView_HardStarView_label);
            totalStar = array.getInt(R.styleable.HardStarView_HardStarView_totalStar, 5);
            currentStar = array.getInt(R.styleable.HardStarView_HardStarView_currentStar, 0);
            divider = array.getString(R.styleable.HardStarView_HardStarView_divider);
            textColor = array.getResourceId(R.styleable.HardStarView_HardStarView_labelTextColor, R.color.black);
            // The size is read in pixels here and applied to the label in pixels.
            textSize = array.getDimensionPixelSize(R.styleable.HardStarView_HardStarView_labelTextSize,0);
            textStyle = array.getResourceId(R.styleable.HardStarView_HardStarView_labelTextStyle,0);

            array.recycle();
        }else{
            totalStar = 5;
            currentStar = 0;
            textColor = 0;
            textSize = 0;
            textStyle = 0;
        }

        // Any value that StringUtils.isEmpty accepts is replaced by an empty string before label
        // and divider are joined below.
        if(StringUtils.isEmpty(label)){
            label = "";
        }

        if(StringUtils.isEmpty(divider)){
            divider = "";
        }

        LayoutInflater.from(context).inflate(R.layout.hard_star_view_layout,this,true);

        labelView = findViewById(R.id.label);
        ratingBar = findViewById(R.id.ratingbar);
        labelView.setText(label+divider);
        ratingBar.setNumStars(totalStar);
        ratingBar.setRating(currentStar);

        if(textColor != 0){
            setLableTextColor(textColor);
        }
        if(textSize != 0){
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // The text appearance is applied last, so any colour or size it defines overrides the ones
        // set just above.
        if(textStyle != 0){
            setLabelTextStyle(textStyle);
        }
    }

    public void setLableText(String text){
        label = text;
        labelView.setText(label+divider);
    }

    public void setLableTextColor(int colorId){
        textColor = colorId;
        labelView.setTextColor(getResources().getColor(textColor));
    }

    /**
     * Unlike the attribute path, this goes through setTextSize(float), so the size is taken in sp
     * rather than pixels.
     */
    public void setLableTextSize(int size){
        textSize = size;
        labelView.setTextSize(textSize);
    }

    /**
     * Uses the Context kept in initView, because this form of setTextAppearance requires one.
     */
    public void setLabelTextStyle(int resId){
        textStyle = resId;
        labelView.setTextAppearance(context,textStyle);
    }

    public void setTotalStar(int totalStar){
        this.totalStar = totalStar;
        ratingBar.setNumStars(this.totalStar);
    }

    /**
     * Only whole stars can be set, because the argument is an int.
     */
    public void setCurrentStar(int currentStar){
        this.currentStar = currentStar;
        ratingBar.setRating(this.currentStar);
    }

}
