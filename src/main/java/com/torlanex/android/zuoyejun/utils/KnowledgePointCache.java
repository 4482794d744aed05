/*
 * Downloads and reads cached knowledge-point trees, one JSON file per educational stage and
 * subject pair. A sync walks a list of pairs strictly one at a time. For each pair, syncFrom asks
 * the server for the latest resource and compares its version with the one stored in
 * AppPropertyStore under the file name. It downloads only newer files, then calls itself for the
 * next index from inside the network callback. The listener gets onSyncSuccess once after the last
 * pair, or onSyncFailed at the first failed request or download, which ends the chain.
 */
package com.torlanex.android.zuoyejun.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.kp.GradeSubjectItem;
import com.torlanex.android.zuoyejun.listeners.DownloadCallback;
import com.torlanex.android.zuoyejun.listeners.KpSyncCallback;
import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallbackForService;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.HttpUtils;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetKnowledgePointResourceRequest;
import com.torlanex.android.zuoyejun.net.model.response.GetKnowledgePointResourceResponse;
import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;
import com.lm.android.utils.FileUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class KnowledgePointCache {
	private Context context;
	private AppPropertyDao dao;
	private HttpUtils httpUtils;
	private Gson gson;
	/**
	 * Optional listener; both notifications are skipped while it is null.
	 */
	private KpSyncCallback listener;
	
	public KnowledgePointCache(Context cxt, AppPropertyDao appPropertyDao, AppAplication aplication){
		this.context = cxt;
		this.dao = appPropertyDao;
		this.gson = new Gson();
		this.httpUtils = new HttpUtils(this.dao, aplication, gson, context);
	}
	
	public void setListener(KpSyncCallback listener) {
		this.listener = listener;
	}
	
	/**
	 * The file name also serves as the AppPropertyStore key for the downloaded version; for
	 * example, stage 2 and subject 5 give "2-5.kp".
	 */
	public String getKpFileName(GradeSubjectItem gsItem){
		return gsItem.educationalStageId+"-"+gsItem.subjectId+".kp";
	}
	
	public String readKpFile(GradeSubjectItem gsItem){
		String filePath = StorageUtils.getKpFolderPath() + File.separator + getKpFileName(gsItem);
		return FileUtils.readFile2String(filePath, "UTF-8");
	}
	
	/**
	 * Queues stages 1 to 3 crossed with every id in Utils.all_subjects_ids, which gives 3 × 9 = 27
	 * pairs, and starts the chain at index 0.
	 */
	public void syncAllGrades(){
 		List<GradeSubjectItem> gradeSubjectItems = new ArrayList<GradeSubjectItem>();
 		for(int gradeId=1; gradeId<=3; gradeId++){
 			for(int subjectId: Utils.all_subjects_ids){
 				GradeSubjectItem gsItem = new GradeSubjectItem();
 				gsItem.educationalStageId = gradeId;
 				gsItem.subjectId = subjectId;
 				gradeSubjectItems.add(gsItem);
 			}
 		}
 		
		syncFrom(0, gradeSubjectItems);
	}
	
	/**
	 * Returns null, not an empty list, when the file text is empty. The stored JSON names child
	 * lists "subKpList", and the text replace renames every occurrence to "children" so that Gson
	 * fills the children field. Only nodes exactly three levels below the root are collected;
	 * shallower nodes are walked but not returned.
	 */
	public List<KnowledgePointItem> getKnowledgePoints(GradeSubjectItem gsItem){
		List<KnowledgePointItem> knowledgePoints = new ArrayList<KnowledgePointItem>();
		
		String kpString = readKpFile(gsItem);
		if(StringUtils.isEmpty(kpString)){
			return null;
		}
		
		kpString = kpString.replaceAll("subKpList","children");
		KnowledgePointItem knowledgePoint = gson.fromJson(kpString, new TypeToken<KnowledgePointItem>(){}.getType());
		for(KnowledgePointItem parent: knowledgePoint.children){
			for(KnowledgePointItem kp: parent.children){
				for(KnowledgePointItem kpItem: kp.children){
					knowledgePoints.add(kpItem);
				}
			}
		}
		
		return knowledgePoints;
	}
	
	/**
	 * Runs the same sequential chain for a single pair, so the listener still gets exactly one
	 * success or failure notification.
	 */
	public void syncSubject(GradeSubjectItem gsItem){
 		List<GradeSubjectItem> gradeSubjectItems = new ArrayList<GradeSubjectItem>();
 		gradeSubjectItems.add(gsItem);
		syncFrom(0, gradeSubjectItems);
	}
	
	public void syncFrom(final int index, final List<GradeSubjectItem> gradeSubjectItems){
		// The end of the list: reached after the last pair is processed, or at once for an empty
		// list.
		if(index >= gradeSubjectItems.size()){
			if(this.listener != null)
				this.listener.onSyncSuccess();
			return;
		}
		
		final GradeSubjectItem gsItem = gradeSubjectItems.get(index);
		GetKnowledgePointResourceRequest request = new GetKnowledgePointResourceRequest();
		request.educationalStageId = gsItem.educationalStageId;
		request.subjectId = gsItem.subjectId;
		
		Type type = new TypeToken<BaseGetResponseModel<List<GetKnowledgePointResourceResponse>>>(){}.getType();
        httpGet(Urls.getKnowledgePointResource, request, new BaseGetResponseCallbackForService(context, type, gson){
            @Override
            public void onGetDatas(BaseGetPayloadModel model) {
            	final List<GetKnowledgePointResourceResponse> responses = (List<GetKnowledgePointResourceResponse>)(model.values);
            	// An empty response skips the pair and leaves its stored version untouched.
            	if(!ListUtils.isEmpty(responses)){
            		String url = responses.get(0).url;
            		final long version = responses.get(0).version;
            		
            		// A pair that was never downloaded reads as version 0, so any positive server
            		// version triggers a download. For example, server 3 against local 3 skips the
            		// pair, while server 4 against local 3 downloads it.
            		long localVersion = AppPropertyStore.getLongProperty(dao, getKpFileName(gsItem));
            		if(version <= localVersion){
            			syncFrom(index+1, gradeSubjectItems);
            			return;
            		}
            		
            		// The old file is removed before the download starts, so if the download fails
            		// the previous copy is already gone.
            		FileUtils.deleteFile(new File(StorageUtils.getKpFolderPath(), getKpFileName(gsItem)));
	                // Request codes count up from 51000 with the index, so each pair in one chain
	                // gets its own code.
	                downloadFile(url, StorageUtils.getKpFolderPath(), getKpFileName(gsItem), 51000+index, new DownloadCallback(){
						@Override
						public void onSuccess(int requestCode, File file) {
							// The version is recorded only after the download reports success, so
							// a pair that did not finish is fetched again on the next sync.
							AppPropertyStore.saveLongProperty(dao, getKpFileName(gsItem), version);
							syncFrom(index+1, gradeSubjectItems);
						}
	
						@Override
						public void onFailed(int requestCode) {
							// A failure stops the chain; the remaining pairs are not attempted.
							if(listener != null)
								listener.onSyncFailed();
						}
						
					});
            	}else{
            		syncFrom(index+1, gradeSubjectItems);
            	}
            }        
            @Override
            public void onRequestFailedOpt() {
            	if(listener != null)
            		listener.onSyncFailed();
            }
        });
	}
	
	/**
	 * httpGet and downloadFile are protected hooks that delegate to HttpUtils, so a subclass can
	 * replace the network layer.
	 */
	protected void httpGet(String url, Object requestModel, Callback callback){
        this.httpUtils.httpGetRequest(url, requestModel, callback);
    }
    
    protected void downloadFile(String url, String folder, String fileName, int requestCode, DownloadCallback callback){
        this.httpUtils.downloadFileRequest(url, folder, fileName, requestCode, callback);
    }
}
