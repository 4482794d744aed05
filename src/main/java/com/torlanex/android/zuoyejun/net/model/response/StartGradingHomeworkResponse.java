/*
 * Holds the id of the single question being graded and the user infos tied to it; Serializable, so
 * it can be serialized whole.
 */
package com.torlanex.android.zuoyejun.net.model.response;

import com.torlanex.android.zuoyejun.activities.homework.model.UserInfosModel;

import java.io.Serializable;
import java.util.List;

public class StartGradingHomeworkResponse implements Serializable {
    public String homeworkQuestionSingleId;
    public List<UserInfosModel> userInfos;

}
