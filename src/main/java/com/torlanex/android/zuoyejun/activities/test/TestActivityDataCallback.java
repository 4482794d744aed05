/*
 * Handles a GET response for the test screen. convertModel turns each GetNewsListResponseModel
 * into a MyModel, copying departmentId into id along with homeworkName. onGetDatas dismisses
 * loading and logs the payload and its values list as JSON between marker lines. On failure it
 * only dismisses loading.
 */
package com.torlanex.android.zuoyejun.activities.test;

import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel2;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback2;
import com.torlanex.android.zuoyejun.net.model.response.GetNewsListResponseModel;
import com.torlanex.android.zuoyejun.utils.Logger;

import java.util.List;

class TestActivityDataCallback extends BaseGetResponseCallback2 {
    /**
     * The constructor does not set this field, so it must be assigned before any callback runs,
     * because every callback dereferences it.
     */
    TestActivity activity;

    @Override
    public void onGetDatas(BaseGetPayloadModel2 baseGetPayloadModel2) {
        activity.dismissLoading();
        List list = baseGetPayloadModel2.values;
        Logger.checkMessage("**********************");
        Logger.checkJson(activity.gson.toJson(baseGetPayloadModel2));
        Logger.checkJson(activity.gson.toJson(list));
        Logger.checkMessage("**********************");
    }

    @Override
    public Object convertModel(Object model) {
        MyModel myModel = new MyModel();
        GetNewsListResponseModel responseModel = (GetNewsListResponseModel)model;
        myModel.id = responseModel.departmentId;
        myModel.homeworkName = responseModel.homeworkName;
        return myModel;
    }

    @Override
    public void onRequestFailedOpt() {
        activity.dismissLoading();
    }

    protected TestActivityDataCallback() {
        // The base class receives null for all three object arguments and 0 for the int.
        super(null, null, null, 0);
    }
}
