/*
 * Gives the user a drawing surface with toolbar items to clear, undo and redo strokes. The view is
 * looked up in initView, and each menu listener reads the paintView field only when it is clicked,
 * so the field must be set before any item can fire. Back navigation just finishes the screen.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.lm.android.widgets.drawpaint.PaintView;

public class StudentPaperActivity extends BaseActivity {
    private PaintView paintView;
    private MenuItem cleanItem, undoItem, redoItem;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_student_paper;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.activity_student_paper;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        enableHomeButton();
        paintView = (PaintView) findViewById(R.id.paint_view);
    }

    @Override
    protected void initMenu(Menu menu) {
        // The menu resource must define items with the ids clean, undo and redo, because each
        // result is dereferenced right away to attach a listener.
        cleanItem = menu.findItem(R.id.clean);
        undoItem = menu.findItem(R.id.undo);
        redoItem = menu.findItem(R.id.redo);
        cleanItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                // Clearing is handed the activity, while undo and redo below act on the view
                // alone.
                paintView.clearAll(activity);
            }
        });
        undoItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                paintView.unDo();
            }
        });
        redoItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                paintView.reDo();
            }
        });
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onNavigateBack() {
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestTag) {

    }

    @Override
    protected void onRequestCancel(int requestTag) {

    }
}
