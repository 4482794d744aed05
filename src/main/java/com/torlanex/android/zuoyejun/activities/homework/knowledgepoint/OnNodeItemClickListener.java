/*
 * Receives the tree node whose action icon was tapped in FileNodeBinder.
 */
package com.torlanex.android.zuoyejun.activities.homework.knowledgepoint;

public interface OnNodeItemClickListener {
    void onNodeItemClick(TreeNode treeNode);
}
