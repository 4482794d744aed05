/*
 * Shows a knowledge-point tree for one subject in a RecyclerView. Depending on the mode, the user
 * either ticks points or removes points from a given selection. initData loads up to three cached
 * JSON trees, one per educational stage 1 to 3. It then turns them into KPSNode trees through
 * buildTree and into TreeNode rows through buildChildNodes, and creates the adapter that initView
 * attaches. In add mode, ticked leaves collect in checkedNodes and go to the host activity when
 * the bottom bar is tapped. In the show modes, tapping a leaf prunes it from the tree and from
 * selectedItems and reports the remaining selection at once.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.knowledgepoint.AddKnowledgePointDoneListener;
import com.torlanex.android.zuoyejun.activities.homework.knowledgepoint.DirItem;
import com.torlanex.android.zuoyejun.activities.homework.knowledgepoint.DirNodeBinder;
import com.torlanex.android.zuoyejun.activities.homework.knowledgepoint.FileItem;
import com.torlanex.android.zuoyejun.activities.homework.knowledgepoint.FileNodeBinder;
import com.torlanex.android.zuoyejun.activities.homework.knowledgepoint.KPSNode;
import com.torlanex.android.zuoyejun.activities.homework.knowledgepoint.OnNodeItemClickListener;
import com.torlanex.android.zuoyejun.activities.homework.knowledgepoint.TreeNode;
import com.torlanex.android.zuoyejun.activities.homework.knowledgepoint.TreeViewAdapter;
import com.torlanex.android.zuoyejun.activities.homework.knowledgepoint.TreeViewBinder;
import com.torlanex.android.zuoyejun.activities.homework.kp.GradeSubjectItem;
import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.KnowledgePointCache;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

public class KnowledgePointsFragment extends BaseFragment {

    /**
     * Mode values passed to newInstance. Add mode builds the full tree with a done bar. Both show
     * modes build only the branches leading to selected points, fully expanded, and clicking a
     * leaf removes it.
     */
    public static final int TYPE_ADD_KNOWLEDGE_POINT = 0x01;
    public static final int TYPE_SHOW_KNOWLEDGE_POINT = 0x02;
    public static final int TYPE_SHOW_READ_ONLY_KNOWLEDGE_POINT = 0x03;

    private int showType;
    private RecyclerView recyclerView;
    private RelativeLayout bottomBar;
    private TreeViewAdapter treeAdapter;
    private KnowledgePointCache loader;
    /**
     * One root item per stage whose cached file was non-empty, so this holds zero to three
     * entries.
     */
    private List<KnowledgePointItem> allKnowledgePoints;
    private List<KnowledgePointItem> selectedItems;
    private List<TreeNode> treeNodes;
    /**
     * The same list instance is handed to FileNodeBinder, so toggling entries here changes what
     * the binder sees without passing a new list.
     */
    private List<TreeNode> checkedNodes;
    private int subjectId;
    private TextView doneText;
    private AddKnowledgePointDoneListener doneListener;

    /**
     * Applied to every directory node in buildTree and buildChildNodes; it is set to true only for
     * the two show modes.
     */
    private boolean expandAll = false;

    public KnowledgePointsFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment KnowledgePointsFragment.
     */
    public static KnowledgePointsFragment newInstance(int showType, List<KnowledgePointItem> kps) {
        // The list is cast to Serializable, so callers must pass a list type that implements it or
        // the cast throws.
        KnowledgePointsFragment fragment = new KnowledgePointsFragment();
        Bundle args = new Bundle();
        args.putInt("showType", showType);
        args.putSerializable("kps", (Serializable) kps);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AddKnowledgePointDoneListener, otherwise this cast
        // throws a ClassCastException on attach.
        doneListener = (AddKnowledgePointDoneListener) getActivity();
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_knowledge_points;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The loading dialog is dismissed at the end of initView, which also reads showType and
        // treeAdapter set here, so this method has to run first.
        showLoadingDialog();
        loader = new KnowledgePointCache(context, appPropertyDao,appAplication);
        allKnowledgePoints = new ArrayList<>();
        selectedItems = (List<KnowledgePointItem>) getArguments().getSerializable("kps");
        // Default subject is the user's own. The first preselected point overrides it, so editing
        // an existing selection loads that selection's subject.
        subjectId = AppPropertyStore.getUserSubject(appPropertyDao);
        if(!ListUtils.isEmpty(selectedItems)) {
            subjectId = selectedItems.get(0).subjectId;
        }
        // Stages 1, 2 and 3 are tried in turn; a stage whose file read returns empty is skipped
        // rather than added as an empty root.
        for (int i = 1; i <= 3; i++) {
            GradeSubjectItem gradeSubjectItem = new GradeSubjectItem();
            gradeSubjectItem.educationalStageId = i;
            gradeSubjectItem.subjectId = subjectId;
            String initString = loader.readKpFile(gradeSubjectItem);
            if (!StringUtils.isEmpty(initString)) {
                //使得响应的json能被GSON识别为对等的类对象
                initString = initString.replaceAll("subKpList", "children");
                KnowledgePointItem kpItem = gson.fromJson(initString, new TypeToken<KnowledgePointItem>() {
                }.getType());
                allKnowledgePoints.add(kpItem);
            }
        }
        // Done after the loop so that later code can iterate and remove from selectedItems without
        // null checks when no points were passed.
        if(ListUtils.isEmpty(selectedItems)) {
            selectedItems = new ArrayList<>();
        }

        checkedNodes = new ArrayList<>();
        showType = getArguments().getInt("showType", TYPE_ADD_KNOWLEDGE_POINT);
        if(showType == TYPE_SHOW_KNOWLEDGE_POINT || showType == TYPE_SHOW_READ_ONLY_KNOWLEDGE_POINT) {
            expandAll = true;
        } else {
            // In add mode, the preselected points are wrapped as leaf nodes so that they start out
            // ticked.
            for(KnowledgePointItem i : selectedItems) {
                checkedNodes.add(new TreeNode(new FileItem(i)));
            }
        }
        buildTree();
        treeAdapter.setOnTreeNodeClickListener(new TreeViewAdapter.OnTreeNodeClickListener() {

            @Override
            public boolean onClick(TreeNode node, RecyclerView.ViewHolder holder) {
                if (!node.isLeaf()) {
                    // ignore repeated clicks on a directory within 500 ms
                    try {
                        // The tag holds the last click time. On the first click it is null, so
                        // unboxing throws, the catch stores the time, and the click goes through.
                        long time = (long) holder.itemView.getTag();
                        // Example: clicks at 1000 ms and 1300 ms differ by 300, which is below
                        // 500, so the second returns true here and the arrow is left as is.
                        if (System.currentTimeMillis() - time < 500) {
                            return true;
                        }
                    } catch (Exception e) {
                        holder.itemView.setTag(System.currentTimeMillis());
                    }
                    holder.itemView.setTag(System.currentTimeMillis());
                    DirNodeBinder.ViewHolder dirNodeBinder = (DirNodeBinder.ViewHolder) holder;
                    // The arrow is chosen from the state before this click: an expanded directory
                    // gets the right arrow, a collapsed one the down arrow.
                    if (node.isExpand()) {
                        dirNodeBinder.getIvArrow().setImageResource(R.mipmap.ic_arrow_right);
                    } else {
                        dirNodeBinder.getIvArrow().setImageResource(R.mipmap.ic_arrow_down);
                    }
                }
                // Reached for leaves and for accepted directory clicks; true is returned only for
                // a repeat directory click.
                return false;
            }
        });

    }

    private void buildTree() {
        List<KPSNode> nodes = new ArrayList<>();
        // With a show mode but an empty selection, this branch is skipped and the else-if builds
        // the full tree instead. In read-only mode that else-if is also skipped, which leaves the
        // tree empty.
        if((showType == TYPE_SHOW_KNOWLEDGE_POINT || showType == TYPE_SHOW_READ_ONLY_KNOWLEDGE_POINT)
                && !ListUtils.isEmpty(selectedItems)) {
            // keep only the branches that lead to a selected knowledge point
            for (int i = 0; i < allKnowledgePoints.size(); i++) {
                KnowledgePointItem level_1 = allKnowledgePoints.get(i);
                KPSNode node_1 = new KPSNode(level_1);
                for (int j = 0; j < level_1.children.size(); j++) {
                    KnowledgePointItem level_2 = level_1.children.get(j);
                    KPSNode node_2 = new KPSNode(level_2);
                    for (int k = 0; k < level_2.children.size(); k++) {
                        KnowledgePointItem level_3 = level_2.children.get(k);
                        KPSNode node_3 = new KPSNode(level_3);
                        for (int m = 0; m < level_3.children.size(); m++) {
                            KnowledgePointItem level_4 = level_3.children.get(m);
                            KPSNode node_4 = new KPSNode(level_4);
                            // A level-4 item is kept when its id matches a selected id ignoring
                            // case. Each ancestor is attached at most once, because the contains
                            // checks stop repeats when a second match falls under the same branch.
                            for(KnowledgePointItem item : selectedItems) {
                                if(level_4.id.equalsIgnoreCase(item.id)) {
                                    node_3.childs.add(node_4);
                                    if (!node_2.childs.contains(node_3)) {
                                        node_2.childs.add(node_3);
                                        if (!node_1.childs.contains(node_2)) {
                                            node_1.childs.add(node_2);
                                            if (!nodes.contains(node_1)) {
                                                nodes.add(node_1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (showType != TYPE_SHOW_READ_ONLY_KNOWLEDGE_POINT) {
            // The full four-level tree; levels with no children still get a node, which
            // buildChildNodes later turns into a leaf.
            for (int i = 0; i < allKnowledgePoints.size(); i++) {
                KnowledgePointItem level_1 = allKnowledgePoints.get(i);
                KPSNode node_1 = new KPSNode(level_1);
                for (int j = 0; j < level_1.children.size(); j++) {
                    KnowledgePointItem level_2 = level_1.children.get(j);
                    KPSNode node_2 = new KPSNode(level_2);
                    for (int k = 0; k < level_2.children.size(); k++) {
                        KnowledgePointItem level_3 = level_2.children.get(k);
                        KPSNode node_3 = new KPSNode(level_3);
                        for (int m = 0; m < level_3.children.size(); m++) {
                            KnowledgePointItem level_4 = level_3.children.get(m);
                            KPSNode node_4 = new KPSNode(level_4);
                            node_3.childs.add(node_4);
                        }
                        node_2.childs.add(node_3);
                    }
                    node_1.childs.add(node_2);
                }
                nodes.add(node_1);
            }
        }

        treeNodes = new ArrayList<>();
        // Each root becomes a directory row; its descendants are added by the recursive
        // buildChildNodes.
        for (KPSNode kn : nodes) {
            TreeNode node_1 = new TreeNode<>(new DirItem(kn.self));
            node_1.setExpand(expandAll);
            treeNodes.add(node_1);
            buildChildNodes(node_1, kn);
        }

        // Leaves are drawn by FileNodeBinder, which receives the mode, the leaf-click handler and
        // the shared checkedNodes list. Directories are drawn by DirNodeBinder.
        treeAdapter = new TreeViewAdapter(
                treeNodes,
                Arrays.<TreeViewBinder>asList(new FileNodeBinder(showType, new OnNodeItemClickListener() {
                    @Override
                    public void onNodeItemClick(TreeNode p) {
                        if(showType == TYPE_SHOW_KNOWLEDGE_POINT || showType == TYPE_SHOW_READ_ONLY_KNOWLEDGE_POINT) {
                            // The walk assumes leaves sit exactly three directory levels under a
                            // root, as in the filtered tree built for selected points.
                            prune:
                            for(TreeNode first_node : treeNodes) {
                                for(TreeNode second_node : (List<TreeNode>)first_node.getChildList()) {
                                    for(TreeNode third_node : (List<TreeNode>)second_node.getChildList()) {
                                        ListIterator<TreeNode> tnListIterator = third_node.getChildList().listIterator();
                                        while (tnListIterator.hasNext()) {
                                            TreeNode kpNode = tnListIterator.next();
                                            String s1 = ((FileItem) p.getContent()).knowledgePoint.id;
                                            String s2 = ((FileItem) kpNode.getContent()).knowledgePoint.id;
                                            if(s1.equalsIgnoreCase(s2)) {
                                                // Every selected entry with the clicked id is
                                                // removed, so duplicates of one point all go with
                                                // one click.
                                                ListIterator<KnowledgePointItem> kpListIterator = selectedItems.listIterator();
                                                while (kpListIterator.hasNext()) {
                                                    KnowledgePointItem kpItem = kpListIterator.next();
                                                    s1 = ((FileItem)p.getContent()).knowledgePoint.id;
                                                    s2 = kpItem.id;
                                                    if(s1.equalsIgnoreCase(s2)) {
                                                        kpListIterator.remove();
                                                    }
                                                }
                                                tnListIterator.remove();
                                                // Example: C holds leaves x and y. Clicking x leaves
                                                // y, so the scan goes on. Clicking y later empties
                                                // C, which is then removed from B, B from A if
                                                // empty, and A from the roots if empty.
                                                if(ListUtils.isEmpty(third_node.getChildList())) {
                                                    second_node.getChildList().remove(third_node);
                                                    if(ListUtils.isEmpty(second_node.getChildList())) {
                                                        first_node.getChildList().remove(second_node);
                                                        if(ListUtils.isEmpty(first_node.getChildList())) {
                                                            treeNodes.remove(first_node);
                                                        }
                                                    }
                                                    // The enclosing for-each loops run over lists that
                                                    // were just changed, so leaving all of them at once
                                                    // keeps their iterators from stepping on.
                                                    break prune;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The host is told of the new selection on every removal. An emptied
                            // tree sends a fresh empty list instead of selectedItems.
                            if(ListUtils.isEmpty(treeNodes)) {
                                doneListener.addKnowledgePointDone(new ArrayList<KnowledgePointItem>());
                                treeAdapter.refresh(new ArrayList<TreeNode>());
                            } else {
                                doneListener.addKnowledgePointDone(selectedItems);
                                treeAdapter.refresh(treeNodes);
                            }

                        } else {
                            // Add mode toggles the clicked leaf: it is added if absent and removed
                            // if present. The empty check leads to the same add.
                            if(ListUtils.isEmpty(checkedNodes)) {
                                checkedNodes.add(p);
                            } else {
                                if(checkedNodes.contains(p)) {
                                    checkedNodes.remove(checkedNodes.indexOf(p));
                                } else {
                                    checkedNodes.add(p);
                                }
                            }
                            treeAdapter.refreshFileNodeBinder(checkedNodes);
                        }
                    }
                }, checkedNodes), new DirNodeBinder())
        );


    }

    /**
     * Recursion ends at KPSNodes without children, which become FileItem leaves. Any other node
     * becomes a DirItem with its parent set and is descended into. In the full tree, a level-2
     * item without level-3 children therefore shows as a leaf.
     */
    private void buildChildNodes(TreeNode<DirItem> node, KPSNode kps) {
        for (KPSNode kn : kps.childs) {
            TreeNode node_child = new TreeNode<>(new DirItem(kn.self));
            node_child.setParent(node);

            if (ListUtils.isEmpty(kn.childs)) {
                // The leaf is a new node rather than node_child; node_child is used only for the
                // directory case.
                node.addChild(new TreeNode<>(new FileItem(kn.self)));
            } else {
                node_child.setExpand(expandAll);
                node.addChild(node_child);
                buildChildNodes(node_child, kn);
            }
        }
    }

    @Override
    protected void userReLoginSuccess(int requestCode) {

    }

    @Override
    protected void userReLoginCancel(int requestCode) {

    }

    @Override
    protected void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        bottomBar = (RelativeLayout) view.findViewById(R.id.bottom_bar);
        doneText = (TextView)bottomBar.findViewById(com.shanbay.mock.api.R.id.text);
        doneText.setText(R.string.done);
        bottomBar.setOnClickListener(clickListener);
        // The done bar is only offered in add mode; the show modes report changes directly from
        // the leaf-click handler.
        if(showType == TYPE_ADD_KNOWLEDGE_POINT) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // treeAdapter was built in initData through buildTree; the adapter is only attached here.
        recyclerView.setAdapter(treeAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_answersheet_divider), LinearLayoutManager.VERTICAL, 0, R.color.color_light_gray));
        dismissLoadingDialog();
    }

    @Override
    protected void onViewClickListener(View v) {
        switch (v.getId()) {
            case R.id.bottom_bar:
                if(doneListener != null) {
                    List<KnowledgePointItem> kpItems = new ArrayList<>();
                    // Results follow the order in which leaves were ticked, preselected ones
                    // first; nothing is sent if no listener is attached.
                    for(TreeNode p : checkedNodes) {
                        kpItems.add(((FileItem)(p.getContent())).knowledgePoint);
                    }
                    doneListener.addKnowledgePointDone(kpItems);
                }
                break;
        }
    }
}
