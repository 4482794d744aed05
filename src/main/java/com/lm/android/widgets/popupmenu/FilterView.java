/*
 * A compound view that inflates a layout holding a vertical list and a filter button, then lets
 * callers supply the list's adapter and style the button and its click handling. Each setter
 * ignores empty or zero arguments, so omitted values keep whatever the inflated layout defined.
 */
package com.lm.android.widgets.popupmenu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lm.android.utils.R;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.DividerItemDecoration;

public class FilterView extends LinearLayout {

    private Context context;

    private RecyclerView recyclerView;
    private TextView button;

    public FilterView(Context context) {
        super(context);
        initView(context, null);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Inflating with attachToRoot true adds the layout's children to this view, so the later
     * lookups must find recycler_view and btn_filter in it.
     */
    private void initView(Context context, AttributeSet attrs) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.filter_view_layout, this, true);
        recyclerView = findViewById(R.id.recycler_view);
        button = findViewById(R.id.btn_filter);
    }

    /**
     * A null adapter is ignored, so the list keeps no layout manager or adapter until a non-null
     * one is given.
     */
    public void setFilterAdapter(RecyclerView.Adapter adapter) {
        if (adapter != null) {

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new DividerItemDecoration(context, 1, 1, 0,
                    R.color.colorDividerLight));
        }
    }

    public void setButtonVisibility(int visibility) {
        button.setVisibility(visibility);
    }

    /**
     * Each argument applies only when set: empty text, color 0, size 0 or less, and drawable 0
     * leave the button's current value. textColorId is passed to setTextColor as a color value,
     * not resolved as a resource, and textSize is read as scaled pixels.
     */
    public void setButtonStyle(String buttonText, int textColorId, int textSize, int backgroundDrawable) {
        if (!StringUtils.isEmpty(buttonText)) {
            button.setText(buttonText);
        }
        if (textColorId != 0) {
            button.setTextColor(textColorId);
        }
        if (textSize > 0) {
            button.setTextSize(textSize);
        }
        if (backgroundDrawable != 0) {
            button.setBackgroundResource(backgroundDrawable);
        }
    }

    /**
     * A null listener is ignored, so any existing click listener stays attached.
     */
    public void setButtonClickListener(View.OnClickListener listener) {
        if (listener != null) {
            button.setOnClickListener(listener);
        }
    }
}
