/*
 * Keeps a working list of exercises added to a homework and renders exercise content as HTML. The
 * list of exercise and group id pairs lives in exerciseIdList and is persisted as JSON through
 * AppPropertyStore; the accessors reload it from the store when the in-memory list is empty, and
 * the add and delete methods write it back after each change. The network actions (publish, fetch
 * next group, delete group, load detail) go through HttpUtils and report back only through the
 * optional ExerciseToHomeworkListener, so results are dropped unless setExerciseToHomeworkListener
 * was called first. A separate cached HomeworkReviewModel JSON grows in saveExerciseToLocalCache
 * and shrinks in delExerciseGroupFromHomework. The content builders wrap their text in a div and
 * append JS and CSS read from assets.
 */
package com.torlanex.android.zuoyejun.utils;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.AssignHomeworkActivity;
import com.torlanex.android.zuoyejun.activities.homework.model.ExerciseHomeworkGroupItem;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionGroupSolutionAnswerItem;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionGroupSolutionItem;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionGroupSolutionQaItem;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkReviewItem;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkReviewModel;
import com.torlanex.android.zuoyejun.listeners.ExerciseToHomeworkListener;
import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.torlanex.android.zuoyejun.enums.ExerciseAnswerOptions;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.HttpUtils;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.CreateQuestionsToUploadRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.DeleteQuestionRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetExerciseDetailRequest;
import com.torlanex.android.zuoyejun.net.model.request.NextHomeworkQuestionGroupDetailsRequest;
import com.torlanex.android.zuoyejun.net.model.response.CreateQuestionsResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.GetExerciseDetailResponse;
import com.torlanex.android.zuoyejun.net.model.response.NextHomeworkQuestionGroupDetailsResponse;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExerciseUtils {

    /**
     * formType value for which getExerciseStatementContent appends the labelled answer options
     * after the statement.
     */
    public static final int EXERCISE_TYPE_XZ = 2;

    private Activity activity;
    private Gson gson;
    /**
     * Backs every AppPropertyStore read and write of both the exercise list and the saved review
     * model.
     */
    private AppPropertyDao appPropertyDao;
    private HttpUtils httpUtils;
    private ExerciseToHomeworkListener exerciseListener;

    /**
     * In-memory mirror of the stored list; null until the first load or add.
     */
    private List<ExerciseHomeworkGroupItem> exerciseIdList;

    public ExerciseUtils(Activity activity, AppPropertyDao appPropertyDao
            , AppAplication appAplication) {
        this.activity = activity;
        this.appPropertyDao = appPropertyDao;
        gson = new Gson();
        httpUtils = new HttpUtils(appPropertyDao, appAplication, gson, activity);
    }

    public void setExerciseToHomeworkListener(ExerciseToHomeworkListener exerciseListener) {
        this.exerciseListener = exerciseListener;
    }

    /**
     * Replaces the whole stored value with the JSON of the current list, so changes made in memory
     * last only after this call.
     */
    public void saveExerciseIdList() {
        String exerciseListStr = gson.toJson(exerciseIdList);
        AppPropertyStore.setAddedExerciseInHomeworkList(appPropertyDao, exerciseListStr);
    }

    /**
     * Stores an empty string, so a later lazy load starts from a new empty list.
     */
    public void cleanExerciseIdList() {
        if(!ListUtils.isEmpty(exerciseIdList)) {
            exerciseIdList.clear();
        }
        AppPropertyStore.setAddedExerciseInHomeworkList(appPropertyDao, "");
    }

    /**
     * When the stored string is empty, the current in-memory list is kept as it is and is replaced
     * only if it is itself null or empty.
     */
    public void updateExerciseIdList() {
        String exerciseStr = AppPropertyStore.getAddedExerciseInHomeworkList(appPropertyDao);
        if(!StringUtils.isEmpty(exerciseStr)) {
            exerciseIdList = gson.fromJson(exerciseStr, new TypeToken<List<ExerciseHomeworkGroupItem>>() {}.getType());
        }
        if(ListUtils.isEmpty(exerciseIdList)) {
            exerciseIdList = new ArrayList<>();
        }
    }

    /**
     * Appends without a duplicate check, so adding the same exercise twice gives two entries; the
     * list is saved at once.
     */
    public void addExerciseToHomeworkList(String homeworkGroupId, String exerciseId) {
        if(ListUtils.isEmpty(exerciseIdList)) {
            String exerciseStr = AppPropertyStore.getAddedExerciseInHomeworkList(appPropertyDao);
            // A null or empty parse result is replaced by a new list just below, so the code after
            // this block always has a non-null list.
            exerciseIdList = gson.fromJson(exerciseStr, new TypeToken<List<ExerciseHomeworkGroupItem>>() {}.getType());
            if(ListUtils.isEmpty(exerciseIdList)) {
                exerciseIdList = new ArrayList<>();
            }
        }

        ExerciseHomeworkGroupItem item = new ExerciseHomeworkGroupItem();
        item.exerciseId = exerciseId;
        item.homeworkGroupId = homeworkGroupId;

        exerciseIdList.add(item);

        saveExerciseIdList();
    }

    /**
     * Removes entries that match either id, ignoring case; an empty or null id takes no part in
     * the match, and the result is saved.
     */
    public void delExerciseFromHomeworkList(String exerciseId, String homeworkGroupId) {
        if(ListUtils.isEmpty(exerciseIdList)) {
            String exerciseStr = AppPropertyStore.getAddedExerciseInHomeworkList(appPropertyDao);
            exerciseIdList = gson.fromJson(exerciseStr, new TypeToken<List<ExerciseHomeworkGroupItem>>() {}.getType());
            if(ListUtils.isEmpty(exerciseIdList)) {
                exerciseIdList = new ArrayList<>();
            }
        }
        for (int i = 0; i < exerciseIdList.size(); i++) {
            if((!StringUtils.isEmpty(exerciseId) && exerciseIdList.get(i).exerciseId.equalsIgnoreCase(exerciseId))
                    || (!StringUtils.isEmpty(homeworkGroupId) && exerciseIdList.get(i).homeworkGroupId.equalsIgnoreCase(homeworkGroupId)) ) {
                exerciseIdList.remove(i);
            }
        }
        saveExerciseIdList();
    }

    /**
     * Unlike getExerciseHomeworkGroupId, this lookup is case-sensitive.
     */
    public boolean isExerciseInHomeworkList(String exerciseId) {
        if(ListUtils.isEmpty(exerciseIdList)) {
            String exerciseStr = AppPropertyStore.getAddedExerciseInHomeworkList(appPropertyDao);
            exerciseIdList = gson.fromJson(exerciseStr, new TypeToken<List<ExerciseHomeworkGroupItem>>() {}.getType());
            if(ListUtils.isEmpty(exerciseIdList)) {
                exerciseIdList = new ArrayList<>();
            }
        }
        // Exact match on each stored exerciseId.
        for (ExerciseHomeworkGroupItem item : exerciseIdList) {
            if(exerciseId.equals(item.exerciseId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the group id of the first entry whose exerciseId matches ignoring case, or null when
     * none matches.
     */
    public String getExerciseHomeworkGroupId(String exerciseId) {
        if(ListUtils.isEmpty(exerciseIdList)) {
            String exerciseStr = AppPropertyStore.getAddedExerciseInHomeworkList(appPropertyDao);
            exerciseIdList = gson.fromJson(exerciseStr, new TypeToken<List<ExerciseHomeworkGroupItem>>() {}.getType());
            if(ListUtils.isEmpty(exerciseIdList)) {
                exerciseIdList = new ArrayList<>();
            }
        }
        for (ExerciseHomeworkGroupItem item : exerciseIdList) {
            if(item.exerciseId.equalsIgnoreCase(exerciseId)) {
                return item.homeworkGroupId;
            }
        }
        return null;
    }

    /**
     * Asks the server to create questions from the exercise, using entry 5 of
     * AssignHomeworkActivity.createMethod. On success the listener receives the server's
     * homeworkGroupId together with the exerciseId; this method does not change the local list.
     */
    public void publishExercise(String homeworkId, final String exerciseId) {
        CreateQuestionsToUploadRequestModel model = new CreateQuestionsToUploadRequestModel();
        model.createMethod = AssignHomeworkActivity.createMethod[5];
        model.homeworkId = homeworkId;
        model.exerciseId = exerciseId;
        httpPost(Urls.createQuestions, model, new BasePostResponseCallback(activity, new TypeToken<BasePostResponseModel<CreateQuestionsResponseModel>>(){}.getType()
                , gson, 50001) {
            @Override
            public void onGetDatas(Object model) {
                CreateQuestionsResponseModel createModel = (CreateQuestionsResponseModel) model;
                String homeworkGroupId = createModel.homeworkGroupId;
                if(exerciseListener != null) {
                    exerciseListener.onExerciseAdded(homeworkGroupId, exerciseId);
                }
            }
            @Override
            public void onRequestFailedOpt() {
                if(exerciseListener != null) {
                    exerciseListener.onPublishFailed();
                }
            }
        });
    }

    /**
     * Starts from the saved review model or a new one; the homeworkId argument is used only when
     * nothing is saved yet. The model is written back only after the group request succeeds.
     */
    public void saveExerciseToLocalCache(String homeworkId, final String homeworkQuestionGroupId) {
        String savedStr = AppPropertyStore.getSavedCreateQuestionGroup(appPropertyDao);
        final HomeworkReviewModel homeworkReviewModel;
        if(StringUtils.isEmpty(savedStr)) {
            homeworkReviewModel = new HomeworkReviewModel();
            homeworkReviewModel.homeworkGroups = new ArrayList<>();
            homeworkReviewModel.homeworkId = homeworkId;
        } else {
            // A saved model keeps its own homeworkId, even if it differs from the argument.
            homeworkReviewModel = gson.fromJson(savedStr, new TypeToken<HomeworkReviewModel>(){}.getType());
        }

        requestNextHomeworkGroup(homeworkQuestionGroupId, homeworkReviewModel);
    }

    private void requestNextHomeworkGroup(final String homeworkQuestionGroupId, final HomeworkReviewModel homeworkReviewModel) {
        NextHomeworkQuestionGroupDetailsRequest nextModel = new NextHomeworkQuestionGroupDetailsRequest();

        nextModel.homeworkQuestionGroupId = homeworkQuestionGroupId;

        httpGet(Urls.nextHomeworkQuestionGroupDetail, nextModel, new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<List<NextHomeworkQuestionGroupDetailsResponse>>>(){}.getType(), gson, 50002) {
            @Override
            public void onGetDatas(BaseGetPayloadModel model) {
                List<NextHomeworkQuestionGroupDetailsResponse> homeworkGroupItems = (List<NextHomeworkQuestionGroupDetailsResponse>) model.values;
                // Only the first returned item is used, so the response must hold at least one.
                NextHomeworkQuestionGroupDetailsResponse homeworkGroupItem = homeworkGroupItems.get(0);
                HomeworkReviewItem reviewItem = new HomeworkReviewItem(homeworkQuestionGroupId, homeworkGroupItem);
                homeworkReviewModel.homeworkGroups.add(reviewItem);
                // The whole model, with the appended group, is saved before the listener is told,
                // so the listener can read the new state from the store.
                AppPropertyStore.setSavedCreateQuestionGroup(appPropertyDao, gson.toJson(homeworkReviewModel));
                if(exerciseListener != null) {
                    exerciseListener.onHomeworkGroupSaved();
                }
            }

            @Override
            public void onRequestFailedOpt() {
                if(exerciseListener != null) {
                    exerciseListener.onHomeworkGroupSaveFailed();
                }
            }
        });
    }

    public void delExerciseGroupFromHomework(String homeworkId, final String homeworkQuestionGroupId, final String exerciseId) {
        DeleteQuestionRequestModel model = new DeleteQuestionRequestModel();
        model.homeworkId = homeworkId;
        model.homeworkQuestionGroupId = homeworkQuestionGroupId;

        httpPost(Urls.deleteQuestions, model, new BasePostResponseCallback(activity, new TypeToken<BasePostResponseModel<String>>(){}.getType(), gson, 50004) {
            @Override
            public void onGetDatas(Object model) {
                // Updates the local copy only after the server confirms. A missing saved value
                // is treated as an empty model.
                String savedStr = AppPropertyStore.getSavedCreateQuestionGroup(appPropertyDao);
                HomeworkReviewModel reviewModel = gson.fromJson(savedStr, new TypeToken<HomeworkReviewModel>(){}.getType());
                if(reviewModel == null) {
                    reviewModel = new HomeworkReviewModel();
                    reviewModel.homeworkGroups = new ArrayList<>();
                }
                // Removes groups whose id matches ignoring case.
                for (int i = 0; i < reviewModel.homeworkGroups.size(); i++) {
                    if(reviewModel.homeworkGroups.get(i).homeworkGroupId.equalsIgnoreCase(homeworkQuestionGroupId)) {
                        reviewModel.homeworkGroups.remove(i);
                    }
                }
                // An emptied list is stored as an empty string, so the next
                // saveExerciseToLocalCache starts a new model with the homeworkId it is given.
                if(!ListUtils.isEmpty(reviewModel.homeworkGroups)) {
                    AppPropertyStore.setSavedCreateQuestionGroup(appPropertyDao, gson.toJson(reviewModel));
                } else {
                    AppPropertyStore.setSavedCreateQuestionGroup(appPropertyDao, "");
                }
                if(exerciseListener != null) {
                    exerciseListener.onGroupDeleted(homeworkQuestionGroupId, exerciseId);
                }
            }

            @Override
            public void onRequestFailedOpt() {
                if(exerciseListener != null) {
                    exerciseListener.onGroupDeleteFailed();
                }
            }
        });
    }

    /**
     * On success the listener gets the first returned item, or null when the list is empty; a
     * failed request calls the separate failure callback.
     */
    public void getExerciseDetail(final String exerciseId) {
        GetExerciseDetailRequest requestModel = new GetExerciseDetailRequest();
        requestModel.Id = exerciseId;

        httpGet(Urls.getExerciseDetail, requestModel, new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<List<GetExerciseDetailResponse>>>(){}.getType(), gson, 50003) {
            @Override
            public void onGetDatas(BaseGetPayloadModel model) {
                List<GetExerciseDetailResponse> responseModels = (List<GetExerciseDetailResponse>) model.values;
                if(!ListUtils.isEmpty(responseModels)) {
                    GetExerciseDetailResponse responseModel = responseModels.get(0);
                    if(exerciseListener != null) {
                        exerciseListener.onExerciseDetailLoaded(responseModel);
                    }
                } else {
                    if(exerciseListener != null) {
                        exerciseListener.onExerciseDetailLoaded(null);
                    }
                }
            }

            @Override
            public void onRequestFailedOpt() {
                if(exerciseListener != null) {
                    exerciseListener.onExerciseDetailFailed();
                }
            }
        });
    }

    /**
     * Maps levels in pairs onto 1 to 5; for example level 7 or 8 gives 4. Any level outside 1 to
     * 10 gives 0.
     */
    public int getExerciseDifficulty(int exerciseLevel) {
        int result = 0;
        switch (exerciseLevel) {
            case 1:case 2:
                result = 1;
                break;
            case 3:case 4:
                result = 2;
                break;
            case 5:case 6:
                result = 3;
                break;
            case 7:case 8:
                result = 4;
                break;
            case 9: case 10:
                result = 5;
                break;
            default:
                break;
        }
        return result;
    }

    public String getExerciseStatementContent(GetExerciseDetailResponse exerciseDetailResponse) {
        String qaContent = "";
        if(exerciseDetailResponse.formType == EXERCISE_TYPE_XZ) {
            int i = 0;
            // Options are used in list order, not sorted by seq.
            for (HomeworkQuestionGroupSolutionAnswerItem item : exerciseDetailResponse.answerOptions) {
                String end = "";
                // A <br> is appended unless the content already holds one, so each option ends on
                // its own line without a doubled break.
                if(StringUtils.isEmpty(item.content) || !item.content.contains("<br")) {
                    end += "<br>";
                }
                // seq is 1-based, so seq 3 picks ExerciseAnswerOptions.values()[2]; a seq of 0 or
                // below falls back to index 0.
                int answerOptionIndex = item.seq >= 1 ? item.seq-1 : 0;
                qaContent += ExerciseAnswerOptions.values()[answerOptionIndex].getValue() + ". " + item.content + end;
                ++i;
            }
        }
        String content = exerciseDetailResponse.content + qaContent;
        return convertToHtml(content);
    }

    /**
     * Sorts the response's own answers list in place by ascending seq, then joins the contents,
     * adding a <br> to any item that lacks one.
     */
    public String getExerciseAnswerContent(GetExerciseDetailResponse exerciseDetailResponse) {
        String qaContent = "";
        List<HomeworkQuestionGroupSolutionAnswerItem> data = exerciseDetailResponse.answers;
        Collections.sort(data, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareBySeq((HomeworkQuestionGroupSolutionAnswerItem) lhs, (HomeworkQuestionGroupSolutionAnswerItem) rhs);
            }

            public int compareBySeq(HomeworkQuestionGroupSolutionAnswerItem lhs, HomeworkQuestionGroupSolutionAnswerItem rhs){
                return lhs.seq - rhs.seq;
            }
        });
        for (HomeworkQuestionGroupSolutionAnswerItem item : data) {
            String end = "";
            if(StringUtils.isEmpty(item.content) || !item.content.contains("<br")) {
                end += "<br>";
            }
            qaContent += item.content + end;
        }
        return convertToHtml(qaContent);
    }

    public String getExerciseSolutionAnalysisContent(HomeworkQuestionGroupSolutionItem solutionItem) {
        // Empty analysis gives an empty string with no wrapper, so no JS or CSS is added.
        if(StringUtils.isEmpty(solutionItem.analysis)) {
            return "";
        } else {
            return convertToHtml(solutionItem.analysis);
        }
    }

    /**
     * Same joining as getExerciseAnswerContent, applied to the solution's answers; this list is
     * also sorted in place.
     */
    public String getExerciseSolutionAnswerContent(HomeworkQuestionGroupSolutionItem solutionItem) {
        String qaContent = "";
        List<HomeworkQuestionGroupSolutionAnswerItem> data = solutionItem.answers;
        Collections.sort(data, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareBySeq((HomeworkQuestionGroupSolutionAnswerItem) lhs, (HomeworkQuestionGroupSolutionAnswerItem) rhs);
            }

            public int compareBySeq(HomeworkQuestionGroupSolutionAnswerItem lhs, HomeworkQuestionGroupSolutionAnswerItem rhs){
                return lhs.seq - rhs.seq;
            }
        });
        for (HomeworkQuestionGroupSolutionAnswerItem item : data) {
            String end = "";
            if(StringUtils.isEmpty(item.content) || !item.content.contains("<br")) {
                end += "<br>";
            }
            qaContent += item.content + end;
        }
        return convertToHtml(qaContent);
    }

    public String getExerciseSolutionCommentContent(HomeworkQuestionGroupSolutionItem solutionItem) {
        // Empty comment gives an empty string with no wrapper.
        if(StringUtils.isEmpty(solutionItem.comment)) {
            return "";
        } else {
            return convertToHtml(solutionItem.comment);
        }
    }

    /**
     * Sorts the qas list in place with a createTime comparator, then writes each pair as "Q:" then
     * question and "A:" then answer, with no separator between pairs.
     */
    public String getExerciseSolutionQasContent(HomeworkQuestionGroupSolutionItem solutionItem) {
        String qaContent = "";
        List<HomeworkQuestionGroupSolutionQaItem> data = solutionItem.qas;
        Collections.sort(data, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByCreateTime((HomeworkQuestionGroupSolutionQaItem) lhs, (HomeworkQuestionGroupSolutionQaItem) rhs);
            }

            public int compareByCreateTime(HomeworkQuestionGroupSolutionQaItem lhs, HomeworkQuestionGroupSolutionQaItem rhs){
                return lhs.createTime - rhs.createTime > 0 ? -1 : 0;
            }
        });
        for (HomeworkQuestionGroupSolutionQaItem item : data) {
            qaContent += "Q:" + item.question;
            qaContent += "A:" + item.answer;
        }
        return convertToHtml(qaContent);
    }

    /**
     * The result is the wrapped content followed by the JS text and then the CSS text; both assets
     * are read again on every call.
     */
    public String convertToHtml(String content) {
        String formatContent = "<div class=\"exer_content\">" + content + "</div>";
        String js = getJsContent();
        String css = getCssContent();
        return formatContent + js + css;
    }

    public String getCssContent() {
        return Utils.getFromAssets(activity, "web/comp.css");
    }

    public String getJsContent() {
        return Utils.getFromAssets(activity, "web/picadj5.js");
    }

    /**
     * Protected so a subclass can send requests another way; both helpers simply hand off to
     * HttpUtils.
     */
    protected void httpGet(String url, Object requestModel, Callback getResponseCallback) {
        httpUtils.httpGetRequest(url, requestModel, getResponseCallback);
    }

    protected void httpPost(String url, Object requestModel, Callback postResponseCallback) {
        httpUtils.httpPostRequest(url, requestModel, postResponseCallback);
    }
}
