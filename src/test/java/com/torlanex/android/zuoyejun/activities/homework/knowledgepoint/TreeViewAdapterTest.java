/*
 * Checks that TreeViewAdapter shows and hides children when directory rows are tapped, using a
 * stage > chapter > two-leaf tree inside a real RecyclerView in a bare activity. After each change
 * the adapter's item count shows which rows are open. Leaves are bound by FileNodeBinder, whose
 * icon reports taps to its listener, and the adapter's click listener can veto a toggle. Helpers
 * run the main looper and force a fixed layout after every change, so that view holders exist for
 * the position lookups.
 */
package com.torlanex.android.zuoyejun.activities.homework.knowledgepoint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;
import com.torlanex.android.zuoyejun.shev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreeViewAdapterTest {

    private RecyclerView recyclerView;

    private static KnowledgePointItem kp(String id) {
        KnowledgePointItem item = new KnowledgePointItem();
        item.id = id;
        item.name = "kp " + id;
        return item;
    }

    /**
     * Idles the main looper first so posted adapter updates are applied, then measures exactly 480
     * by 2000 and lays out. Without this, freshly added rows have no holders and the lookups
     * return null.
     */
    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 2000);
    }

    /**
     * Lays out again after each tap, because a toggle changes the item count and the rows that are
     * bound.
     */
    private void click(int position) {
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        layout();
    }

    /**
     * tv_name carries the node's name, so a chapter row reads "kp 2".
     */
    private String shownName(int position) {
        return ((TextView) recyclerView.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void directoryRowsExpandAndCollapseTheirChildren() {
        // stage > chapter > two leaves, built as KnowledgePointsFragment.buildChildNodes does
        TreeNode<DirItem> stage = new TreeNode<>(new DirItem(kp("1")));
        TreeNode<DirItem> chapter = new TreeNode<>(new DirItem(kp("2")));
        chapter.setParent(stage);
        stage.addChild(chapter);
        chapter.addChild(new TreeNode<>(new FileItem(kp("3"))));
        chapter.addChild(new TreeNode<>(new FileItem(kp("4"))));
        List<TreeNode> roots = new ArrayList<>();
        roots.add(stage);

        final List<TreeNode> tapped = new ArrayList<>();
        // The FileNodeBinder listener records every leaf node whose icon is tapped, so the test
        // can check which node arrived.
        TreeViewAdapter adapter = new TreeViewAdapter(roots, Arrays.<TreeViewBinder>asList(
                new FileNodeBinder(2, new OnNodeItemClickListener() {
                    @Override
                    public void onNodeItemClick(TreeNode treeNode) {
                        tapped.add(treeNode);
                    }
                }, null), new DirNodeBinder()));
        // A one-element array lets the anonymous listener read a value the test changes later.
        // Returning true from onClick blocks the toggle.
        final boolean[] block = {false};
        adapter.setOnTreeNodeClickListener(new TreeViewAdapter.OnTreeNodeClickListener() {
            @Override
            public boolean onClick(TreeNode node, RecyclerView.ViewHolder holder) {
                return block[0];
            }
        });

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        layout();
        // Only the root row is shown at first, so the count is 1.
        assertEquals(1, adapter.getItemCount());

        // Opening the stage adds the chapter: 2 rows.
        click(0);
        assertEquals(2, adapter.getItemCount());
        assertEquals("kp 2", shownName(1));

        // Opening the chapter adds its two leaves at positions 2 and 3: 4 rows.
        click(1);
        assertEquals(4, adapter.getItemCount());
        assertEquals("kp 4", shownName(3));

        // the leaf's icon reaches the binder's listener
        recyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_add).performClick();
        assertEquals("3", ((FileItem) tapped.get(0).getContent()).knowledgePoint.id);

        // a listener returning true stops the toggle
        block[0] = true;
        // With the veto on, tapping the stage leaves all 4 rows in place.
        click(0);
        assertEquals(4, adapter.getItemCount());

        block[0] = false;
        // Collapsing the stage hides the chapter and its leaves together, leaving 1 row.
        click(0);
        assertEquals(1, adapter.getItemCount());

        // opening the stage again shows the chapter as it was left, expanded
        click(0);
        // The count is 4 and not 2, because the chapter kept its expanded state while hidden.
        assertEquals(4, adapter.getItemCount());
    }
}
