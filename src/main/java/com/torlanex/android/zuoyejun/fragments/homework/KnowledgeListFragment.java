/*
 * Displays the knowledge-point tree for one educational stage and subject, read from a local file
 * cache and synced only when that file's content is empty. initData reads the homework id and
 * stage/subject from the arguments, then creates the cache with a sync listener. initView builds
 * the lookup key and either renders the cached JSON at once or starts a sync, whose success
 * handler rereads the file and renders it. The homework id is passed down to both the tree items
 * and the adapter.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.kp.GradeSubjectItem;
import com.torlanex.android.zuoyejun.activities.homework.model.KpItem;
import com.torlanex.android.zuoyejun.listeners.KpSyncCallback;
import com.torlanex.android.zuoyejun.net.model.response.EducationalStageSubjectsResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.KnowledgePointCache;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.widgets.treeview.adpater.TreeRecyclerAdapter;
import com.torlanex.android.zuoyejun.widgets.treeview.factory.ItemFactory;
import com.torlanex.android.zuoyejun.widgets.treeview.treebean.OneTreeItemParent;
import com.torlanex.android.zuoyejun.widgets.treeview.treebean.bean.KnowledgeListModel;
import com.lm.android.utils.StringUtils;

import java.util.List;

/**
 * 知识点Fragment
 */
public class KnowledgeListFragment extends BaseFragment {

	/**
	 * Arguments are always set here, so initData can read them without a null check.
	 */
	public static KnowledgeListFragment newInstance(String homeworkDeployId, EducationalStageSubjectsResponse stageSubject) {
		KnowledgeListFragment fragment = new KnowledgeListFragment();
		Bundle arguments = new Bundle();
		arguments.putString("homeworkId", homeworkDeployId);
		arguments.putSerializable("educationalStageSubject", stageSubject);
		fragment.setArguments(arguments);
		return fragment;
	}
	
	private String homeworkId;
	private RecyclerView contentList;
	
	private EducationalStageSubjectsResponse stageSubject;
	private GradeSubjectItem subjectItem;
	private KnowledgePointCache subjectCache;
	private KpSyncCallback dataListener;
	
	@Override
	protected int returnLayoutRes() {
		return R.layout.fragment_knowledgelist;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		homeworkId = getArguments().getString("homeworkId");
		stageSubject = (EducationalStageSubjectsResponse) getArguments().getSerializable("educationalStageSubject");
		
		subjectCache = new KnowledgePointCache(context, appPropertyDao, appAplication);
		// The listener reads subjectItem, which is still null at this point. This works because
		// syncSubject is called only from initView, after subjectItem has been assigned.
		dataListener = new KpSyncCallback() {
			
			@Override
			public void onSyncFailed() {
				// 更新失败了，就显示错误信息
				showDataError();
			}
			
			@Override
			public void onSyncSuccess() {
				// 更新成功了，就重新获取更新后的文件中的内容，并且显示
				String localJson = subjectCache.readKpFile(subjectItem);
				// Even after a sync reported success, an empty file is shown as a data error
				// rather than an empty tree.
				if (StringUtils.isEmpty(localJson)) {
					showDataError();
				} else {
					showKnowledgeTree(localJson);
				}
			}
		};
		subjectCache.setListener(dataListener);
	}
	
	private void showDataError() {
		ToastUtils.showResToast(context, R.string.data_error_please_contact_admin);
	}

	@Override
	protected void initView(View rootView) {
		contentList = (RecyclerView) rootView.findViewById(R.id.rl_content);
		contentList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
		contentList.setItemAnimator(new DefaultItemAnimator());
		
		// The stage id and subject id together form the key for both reading the cache file and
		// syncing it.
		subjectItem = new GradeSubjectItem();
		subjectItem.educationalStageId = stageSubject.educationalStageId;
		subjectItem.subjectId = stageSubject.subjectId;

		String localJson = subjectCache.readKpFile(subjectItem);
		if (StringUtils.isEmpty(localJson)) {
			// 如果本地不存在这个文件，就重新同步
			subjectCache.syncSubject(subjectItem);
		} else {
			showKnowledgeTree(localJson);
		}
	}
	
	private void showKnowledgeTree(String json) {
		// The root KpItem itself is not shown. Its subKpList is serialized back to JSON and
		// reparsed as KnowledgeListModel objects, which turns one model type into the other
		// through gson.
		KpItem kpItem = gson.fromJson(json, new TypeToken<KpItem>(){}.getType());
		List<KnowledgeListModel> mList = gson.fromJson(gson.toJson(kpItem.subKpList), new TypeToken<List<KnowledgeListModel>>(){}.getType());
		// The factory builds items starting from OneTreeItemParent, and the homework id is carried
		// into each item.
		List items= ItemFactory.createTreeItemList(mList, OneTreeItemParent.class, null, homeworkId);
		TreeRecyclerAdapter adapter=new TreeRecyclerAdapter();
		adapter.setHomeworkId(homeworkId);
		adapter.setDatas(items);
		// A new adapter is created on each render, replacing whatever the list showed before.
		contentList.setAdapter(adapter);
	}

	@Override
	protected void onViewClickListener(View view) {

	}

	@Override
	protected void userReLoginSuccess(int taskCode) {

	}

	@Override
	protected void userReLoginCancel(int taskCode) {

	}
}
