/*
 * Builds a browsable tree of KnowledgePointItem data for a list of stage and subject pairs and
 * shows it in a child fragment, or shows a filtered flat list of the tree's leaves. setupKps makes
 * sure a local file exists for each pair, downloading missing files one at a time. readKpsFromFile
 * then parses them and builds a three- or four-level tree depending on type, and showKpTreeView
 * places the tree fragment in the container. Icon clicks act by type: they either toggle a leaf's
 * selection or remove the leaf and prune ancestors that become empty. Every leaf is also collected
 * in nodeKps, which feeds showKpFilterView.
 */
package com.torlanex.android.zuoyejun.activities.homework.kp;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.listeners.DownloadCallback;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetKnowledgePointResourceRequest;
import com.torlanex.android.zuoyejun.net.model.response.GetKnowledgePointResourceResponse;
import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.StorageUtils;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.FileUtils;
import com.lm.android.utils.ListUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KpViewFragment extends BaseFragment {

    /**
     * Type codes passed to newInstance. Types 1 to 3 build a four-level tree with a root per stage
     * and subject, type 4 builds a three-level tree from the file contents alone, and any other
     * value builds no tree.
     */
    public static final int KP_TYPE_ADD_ZSD = 1;
    public static final int KP_TYPE_SHOW_ZSD_EDITABLE = 2;
    public static final int KP_TYPE_SHOW_ZSD_RO = 3;
    public static final int KP_TYPE_ZSDCT = 4;

    private int type;
    /**
     * Top-level nodes handed to the tree view; the setup methods clear and rebuild it.
     */
    private List<AbstractFlexibleItem> mItems;
    /**
     * Every leaf KnowledgePointItem added while building the tree, in build order; the filter view
     * searches this list. Items are only appended to it, never removed.
     */
    private List<KnowledgePointItem> nodeKps;
    /**
     * Top-level KnowledgePointItem list that the tree is built from; readKpsFromFile fills it.
     */
    private List<KnowledgePointItem> kps;

    private List<GradeSubjectItem> gradeSubjectList;
    /**
     * Items to mark as selected when the tree is built for KP_TYPE_ADD_ZSD, matched by id.
     */
    private List<KnowledgePointItem> selectedKps;
    private OnKpItemClickListener onKpItemClickListener;

    public static KpViewFragment newInstance(int type, List<GradeSubjectItem> gradeSubjectList, List<KnowledgePointItem> selectedKps) {
        KpViewFragment fragment = new KpViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // Both lists must be Serializable at runtime for these casts to succeed.
        bundle.putSerializable("gradeSubjectList", (Serializable) gradeSubjectList);
        bundle.putSerializable("selectedKps", (Serializable) selectedKps);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_kp_content_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mItems = new ArrayList<>();
        nodeKps = new ArrayList<>();
        kps = new ArrayList<>();
        type = getArguments().getInt("type", 0);
        gradeSubjectList = (List<GradeSubjectItem>) getArguments().getSerializable("gradeSubjectList");
        // Sorts the list read from the arguments in place, ascending by educationalStageId, so
        // stages 3, 1, 2 become 1, 2, 3. This order decides the order of the root nodes and which
        // file is read last.
        Collections.sort(gradeSubjectList, new Comparator<GradeSubjectItem>() {
            @Override
            public int compare(GradeSubjectItem item0, GradeSubjectItem item1) {
                return item0.educationalStageId - item1.educationalStageId;
            }
        });
        selectedKps = (List<KnowledgePointItem>) getArguments().getSerializable("selectedKps");
        // Every leaf shares this one listener, which branches on type when the click happens.
        onKpItemClickListener = new OnKpItemClickListener() {
            @Override
            public void onKpItemClick(int position, Level3Item subItem, FlexibleAdapter adapter) {
                switch (type) {
                    case KP_TYPE_ADD_ZSD:
                        break;
                    case KP_TYPE_SHOW_ZSD_EDITABLE:
                        break;
                    case KP_TYPE_SHOW_ZSD_RO:
                        break;
                    case KP_TYPE_ZSDCT:
                        String id = subItem.id;
                        break;
                }
            }

            @Override
            public void onIconClick(int position, Level3Item subItem, FlexibleAdapter adapter) {
                switch (type) {
                    case KP_TYPE_ADD_ZSD:
                        // 点击icon，选中状态取反
                        subItem.setIsSelected(!subItem.getIsSelected());
                        // A full redraw, so the changed selection shows on the row.
                        adapter.notifyDataSetChanged();
                        break;
                    case KP_TYPE_SHOW_ZSD_EDITABLE:
                        // These casts rely on the four-level tree from
                        // setupExpandableDataForLevel4, which is the tree built for this type;
                        // each leaf's parent chain runs Level2Item, Level1Item, then Level0Item.
                        Level2Item level2Item = (Level2Item) subItem.getParentItem();
                        // Removes the leaf by its index in its parent; indexOf finds it by id
                        // through AbstractItem.equals.
                        level2Item.removeSubItem(level2Item.getSubItems().indexOf(subItem));
                        // Empty ancestors are pruned upward one level at a time, so removing the
                        // last leaf of a branch removes the branch up to the root node.
                        if (ListUtils.isEmpty(level2Item.getSubItems())) {
                            Level1Item level1Item = (Level1Item) level2Item.getParentItem();
                            level1Item.removeSubItem(level2Item);
                            if (ListUtils.isEmpty(level1Item.getSubItems())) {
                                Level0Item level0Item = (Level0Item) level1Item.getParentItem();
                                level0Item.removeSubItem(level1Item);
                                List<AbstractFlexibleItem> expandedLevelItems = adapter.getExpandedItems();
                                int index = expandedLevelItems.indexOf(level0Item);
                                expandedLevelItems.remove(index);
                            }
                        }

                        // One full redraw covers the removed leaf and any pruned ancestors.
                        adapter.notifyDataSetChanged();
                        break;
                    case KP_TYPE_SHOW_ZSD_RO:
                        break;
                    case KP_TYPE_ZSDCT:
                        break;
                }

            }
        };
    }

    @Override
    protected void initView(View mainViews) {

        switch (type) {
            case KP_TYPE_ZSDCT:
            case KP_TYPE_ADD_ZSD:
                break;
            case KP_TYPE_SHOW_ZSD_EDITABLE:
            case KP_TYPE_SHOW_ZSD_RO:
                break;
        }
        // Loading starts only once the view exists, because showKpTreeView places the tree into
        // R.id.container of this layout.
        setupKps();
    }

    /**
     * Builds Level1Item roots directly from kps, with Level2Item children and Level3Item leaves.
     * It is used for KP_TYPE_ZSDCT, where kps holds a file's top-level items with no added root.
     */
    private void setupExpandableDataForLevel3() {
        mItems.clear();
        for (KnowledgePointItem item : kps) {
            // Top nodes use the plain kp id and each lower node puts its parent's id in front, so
            // ids a, b, c give a, ab, abc. This stops equal kp ids under different parents from
            // comparing equal through AbstractItem.equals.
            Level1Item level1Item = new Level1Item(item.id, 0);
            level1Item.setName(item.name);
            level1Item.setKp(item);
            level1Item.setParentItem(null);
            for (int j = 0; j < item.children.size(); j++) {
                KnowledgePointItem subItem = item.children.get(j);
                Level2Item level2Item = new Level2Item(level1Item.getId() + subItem.id, 1);
                level2Item.setName(subItem.name);
                level2Item.setKp(subItem);
                level2Item.setParentItem(level1Item);
                for (int k = 0; k < subItem.children.size(); k++) {
                    KnowledgePointItem subSubItem = subItem.children.get(k);
                    // Leaves receive the fragment type rather than a depth, along with the shared
                    // click listener.
                    Level3Item level3Item = new Level3Item(level2Item.getId() + subSubItem.id, type);
                    level3Item.setName(subSubItem.name);
                    level3Item.setKp(subSubItem);
                    level3Item.setParentItem(level2Item);
                    level3Item.setOnItemClickListener(onKpItemClickListener);
                    level2Item.addSubItem(level3Item);
                    nodeKps.add(subSubItem);
                }
                level1Item.addSubItem(level2Item);
            }
            mItems.add(level1Item);
        }

        showKpTreeView();
    }

    /**
     * The same build one level deeper. Here the kps entries are the roots made by readKpsFromFile,
     * which become Level0Item nodes above Level1Item, Level2Item and Level3Item.
     */
    private void setupExpandableDataForLevel4() {
        mItems.clear();
        for (KnowledgePointItem item : kps) {
            // Example id chain: root level0id-1-2 with child 7 and grandchild 30 gives
            // level0id-1-2, level0id-1-27 and level0id-1-2730 before the leaf id is appended.
            Level0Item level0Item = new Level0Item(item.id, 0);
            level0Item.setName(item.name);
            level0Item.setKp(item);
            level0Item.setParentItem(null);
            for (int j = 0; j < item.children.size(); j++) {
                KnowledgePointItem subItem = item.children.get(j);
                Level1Item level1Item = new Level1Item(level0Item.getId() + subItem.id, 1);
                level1Item.setName(subItem.name);
                level1Item.setKp(subItem);
                level1Item.setParentItem(level0Item);
                for (int k = 0; k < subItem.children.size(); k++) {
                    KnowledgePointItem subSubItem = subItem.children.get(k);
                    Level2Item level2Item = new Level2Item(level1Item.getId() + subSubItem.id, 2);
                    level2Item.setName(subSubItem.name);
                    level2Item.setKp(subSubItem);
                    level2Item.setParentItem(level1Item);
                    for (int l = 0; l < subSubItem.children.size(); l++) {
                        KnowledgePointItem subSubSubItem = subSubItem.children.get(l);
                        Level3Item level3Item = new Level3Item(level2Item.getId() + subSubSubItem.id, type);
                        level3Item.setName(subSubSubItem.name);
                        level3Item.setKp(subSubSubItem);
                        level3Item.setParentItem(level2Item);
                        level3Item.setOnItemClickListener(onKpItemClickListener);
                        // Only when adding, a leaf starts selected if any selectedKps entry has
                        // the same id, ignoring case; the loop keeps going after a match, which
                        // changes nothing.
                        if (type == KP_TYPE_ADD_ZSD) {
                            for (KnowledgePointItem selectedKp : selectedKps) {
                                if (selectedKp.id.equalsIgnoreCase(subSubSubItem.id)) {
                                    level3Item.setIsSelected(true);
                                }
                            }
                        }
                        level2Item.addSubItem(level3Item);
                        nodeKps.add(subSubSubItem);
                    }
                    level1Item.addSubItem(level2Item);
                }
                level0Item.addSubItem(level1Item);
            }
            mItems.add(level0Item);
        }

        showKpTreeView();
    }

    public void showKpTreeView() {
        // Closes the loading dialog that setupKps opened, now that the tree is built.
        dismissLoadingDialog();
        // A tree fragment already found by tag is reused and keeps the items it already holds;
        // only a newly created one receives mItems.
        KpTreeViewFragment fragment = (KpTreeViewFragment) getChildFragmentManager().findFragmentByTag("fragment_kp_treeview");
        if (fragment == null) {
            fragment = KpTreeViewFragment.newInstance(mItems, type);
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace removes whatever child fragment is in the container, the filter view included,
        // and uses a fixed tag so later lookups find this fragment.
        transaction.replace(R.id.container, fragment, "fragment_kp_treeview");
        // commit is queued, so the fragment appears after this method returns.
        transaction.commit();
    }

    /**
     * Shows the tree fragment, creating one with items if none has the tag, then passes items to
     * its refresh, which resets its adapter data.
     */
    public void refreshKpTreeView(List<AbstractFlexibleItem> items) {
        KpTreeViewFragment fragment = (KpTreeViewFragment) getChildFragmentManager().findFragmentByTag("fragment_kp_treeview");
        if (fragment == null) {
            fragment = KpTreeViewFragment.newInstance(items, type);
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, "fragment_kp_treeview");
        transaction.commit();

        fragment.refresh(items);
    }

    /**
     * Switches the container to the flat leaf list. A null filter creates a fresh fragment over
     * nodeKps with no filtering; a non-null filter reuses the tagged fragment if one exists and
     * narrows it.
     */
    public void showKpFilterView(String filter) {
        KpFilterViewFragment fragment = (KpFilterViewFragment) getChildFragmentManager().findFragmentByTag("fragment_kp_filterview");
        // A new filter fragment is created when filter is null or when none exists yet.
        if (null == filter || null == fragment) {
            fragment = KpFilterViewFragment.newInstance(nodeKps);
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, "fragment_kp_filterview");
        // commitNow runs the transaction before returning, so the fragment is in place before
        // refreshFilter uses it.
        transaction.commitNow();

        if (null != filter) {
            fragment.refreshFilter(filter);
        }
    }

    @Override
    protected void onViewClickListener(View v) {

    }

    @Override
    protected void userReLoginSuccess(int source) {

    }

    @Override
    protected void userReLoginCancel(int source) {

    }

    //region 获取知识点相关逻辑

    private void setupKps() {
        // Opened here; showKpTreeView or a failed download closes it.
        showLoadingDialog();

        // Collects only the pairs whose file is missing from the knowledge point directory; when
        // none are missing, the files are read straight away.
        List<GradeSubjectItem> downloadList = new ArrayList<>();
        for (GradeSubjectItem item : gradeSubjectList) {
            String fileName = getKpFilename(item);
            String filePath = StorageUtils.getKnowledgePointDir() + File.separator + fileName;
            if (!FileUtils.isFileExists(filePath)) {
                downloadList.add(item);
            }
        }

        if (ListUtils.isEmpty(downloadList)) {
            readKpsFromFile();
        } else {
            // Downloads start at index 0 and run one after another; readKpsFromFile runs only
            // after the last one succeeds.
            downloadKpsFiles(0, downloadList);
        }
    }

    /**
     * Name of a pair's local file, also used as the key for its saved version: stage 2, subject 5
     * gives 2-5.kp.
     */
    private String getKpFilename(GradeSubjectItem item) {
        return item.educationalStageId + "-"
                + item.subjectId + ".kp";
    }

    private void readKpsFromFile() {
        // Root names index these arrays by the raw ids, so each id must be a valid index; stage 1,
        // subject 2 gives grades[1] followed by subjects[2].
        String[] grades = getResources().getStringArray(R.array.homework_list_grade);
        String[] subjects = getResources().getStringArray(R.array.all_subjects);
        for (GradeSubjectItem item : gradeSubjectList) {
            String fileName = getKpFilename(item);
            String filePath = StorageUtils.getKnowledgePointDir() + File.separator + fileName;

            String kpsJson = FileUtils.readFile2String(filePath, "UTF-8");
            // The file holds the root item with its tree under subKpList, as KnowledgePointCache reads it.
            List<KnowledgePointItem> items = gson.fromJson(kpsJson.replaceAll("subKpList", "children"), KnowledgePointItem.class).children;
            // For every type except KP_TYPE_ZSDCT, each file gets an added depth-0 root whose
            // children are the file's items and whose id has the form level0id-stage-subject, such
            // as level0id-1-2.
            if (type != KP_TYPE_ZSDCT) {
                KnowledgePointItem zero = new KnowledgePointItem();
                zero.id = "level0id-" + item.educationalStageId + "-" + item.subjectId;
                zero.educationalStageId = item.educationalStageId;
                zero.subjectId = item.subjectId;
                zero.depth = 0;
                zero.name = grades[item.educationalStageId] + subjects[item.subjectId];
                zero.children = items;
                kps.add(zero);
            } else {
                // For KP_TYPE_ZSDCT, kps is replaced on each pass, so after the loop it holds the
                // items of the last pair in sorted order.
                kps = items;
            }
        }

        // Chooses the tree depth by type; any other type builds no tree.
        if (type == KP_TYPE_ZSDCT) {
            setupExpandableDataForLevel3();
        } else if (type == KP_TYPE_ADD_ZSD || type == KP_TYPE_SHOW_ZSD_EDITABLE || type == KP_TYPE_SHOW_ZSD_RO) {
            setupExpandableDataForLevel4();
        }
    }

    /**
     * 批量下载知识点文件
     *
     * @param i 下载位置
     * @param list 待下载知识点文件列表
     */
    private void downloadKpsFiles(final int i, final List<GradeSubjectItem> list) {
        // Once the index passes the end of the list, every file exists, so reading begins.
        if (i >= list.size()) {
            readKpsFromFile();
        } else {
            final GradeSubjectItem currentGradeSubject = list.get(i);
            GetKnowledgePointResourceRequest request = new GetKnowledgePointResourceRequest();
            request.educationalStageId = currentGradeSubject.educationalStageId;
            request.subjectId = currentGradeSubject.subjectId;
            // The request id is 40000 plus the index, and the download below uses 50000 plus the
            // index, so the third file (i = 2) uses 40002 and 50002.
            httpGetRequest(Urls.getKnowledgePointResource, request, new BaseGetResponseCallback(context, new TypeToken<BaseGetResponseModel<List<GetKnowledgePointResourceResponse>>>() {
            }.getType(), gson, 40000 + i) {
                @Override
                public void onGetDatas(BaseGetPayloadModel values) {
                    List<GetKnowledgePointResourceResponse> datas = (List<GetKnowledgePointResourceResponse>) values.values;
                    // An empty response stops the chain without reading files and closes the
                    // loading dialog.
                    if (!ListUtils.isEmpty(datas)) {
                        // Only the first entry of the response is used.
                        String url = datas.get(0).url;
                        final long version = datas.get(0).version;
                        downloadFileRequest(url, StorageUtils.getKnowledgePointDir(), getKpFilename(currentGradeSubject), 50000 + i, new DownloadCallback() {
                            @Override
                            public void onSuccess(int reqId, File file) {
                                // Saves the downloaded version under the file-name key before
                                // moving on to the next pair.
                                AppPropertyStore.saveLongProperty(appPropertyDao, getKpFilename(currentGradeSubject), version);
                                downloadKpsFiles(i + 1, list);
                            }

                            @Override
                            public void onFailed(int reqId) {
                                // A failed download ends the chain: the dialog closes and no files
                                // are read.
                                KpViewFragment.this.dismissLoadingDialog();
                            }
                        });
                    } else {
                        KpViewFragment.this.dismissLoadingDialog();
                    }
                }

                @Override
                public void onRequestFailedOpt() {
                    // A failed request ends the chain in the same way, closing the dialog without
                    // reading any files.
                    KpViewFragment.this.dismissLoadingDialog();
                }
            });
        }
    }

    //endregion
}
