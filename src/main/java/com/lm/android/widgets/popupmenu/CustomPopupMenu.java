/*
 * A full-screen popup window whose content view sits at the top and a tinted shadow view fills the
 * rest, so taps outside the content close it. One constructor builds a one-row grid of menu items
 * backed by CustomPopupMenuAdapter, and the other wraps any caller-supplied view. Both give the
 * content a white background and pass it to setupContentView, which sizes the popup to the screen.
 * Each show method calls the platform method first and then notifies an optional
 * PopupMenuShowListener.
 */
package com.lm.android.widgets.popupmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lm.android.utils.R;
import com.lm.android.utils.ScreenUtils;

import java.util.List;

public class CustomPopupMenu extends PopupWindow {

    /**
     * Optional; stays null until set, and each show call checks it before calling onShow.
     */
    private PopupMenuShowListener showListener;

    public CustomPopupMenu(Context context, List<CustomPopupMenuItem> menuItems, OnCustomPopupMenuClickListener
            clickListener, int heightPx) {
        super(context);
        RecyclerView view = new RecyclerView(context);

        // The span count equals the item count, so every item shares one row; an empty list gives
        // a span count of 0, which GridLayoutManager rejects.
        view.setLayoutManager(new GridLayoutManager(context, menuItems.size()));
        view.setAdapter(new CustomPopupMenuAdapter(menuItems, clickListener));
        view.setBackgroundColor(context.getResources().getColor(R.color.white));

        setupContentView(context, view, heightPx);
    }

    /**
     * The caller's view is used as-is, except that its background is replaced with white.
     */
    public CustomPopupMenu(Context context, View view, int heightPx) {
        super(context);
        view.setBackgroundColor(context.getResources().getColor(R.color.white));

        setupContentView(context, view, heightPx);
    }

    public void setPopupMenuShowListener(PopupMenuShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * heightPx is passed straight to addView as pixels, not converted from dp; 0 means wrap the
     * content height.
     */
    private void setupContentView(Context context, View contentView, int heightPx) {
        // The popup and its wrapper layout both take the full screen size, so the shadow can cover
        // everything below the content.
        int width = ScreenUtils.getScreenWidth(context);
        int height = ScreenUtils.getScreenHeight(context);

        // One drawable serves as both the shadow view's background and the popup's own background.
        Drawable background = context.getResources().getDrawable(R.color.color_popup_background);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // These full-screen params are reused for the shadow view at the end of setupContentView.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
                height);
        layout.setLayoutParams(lp);
        if (heightPx != 0) {
            layout.addView(contentView, width, heightPx);
        } else {
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            layout.addView(contentView, new LinearLayout.LayoutParams(-1, -2));
        }
        // The shadow fills the space under the content, and a tap on it dismisses the popup.
        View shadowView = new View(context);
        shadowView.setBackground(background);
        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(shadowView, lp);

        setContentView(layout);
        // PopupWindow needs a background drawable for outside touches to dismiss it reliably on
        // older platform versions.
        setBackgroundDrawable(background);
        setWidth(width);
        setHeight(height);
        setOutsideTouchable(true);
        // Applies the size and touch settings in case the window is already showing.
        update();
    }

    /**
     * Each show override calls the platform method before notifying the listener, so onShow runs
     * once the popup has been asked to appear.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (showListener != null) {
            showListener.onShow();
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        if (showListener != null) {
            showListener.onShow();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        if (showListener != null) {
            showListener.onShow();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        if (showListener != null) {
            showListener.onShow();
        }
    }
}
