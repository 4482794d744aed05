/*
 * Shows a line chart of one student's monthly correct rates against the class's, loaded from the
 * server. initData reads the department and user ids from the arguments, and initView binds the
 * chart container and placeholder and starts the load. The response callback then either shows the
 * placeholder or builds the chart and adds it to the container. The request endpoint depends on
 * whether the logged-in user is a teacher.
 */
package com.torlanex.android.zuoyejun.fragments.classes.studentinfofragments;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetCorrectRateRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetCorrectRateResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.widgets.LineChart;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.TimeUtils;
import com.lm.android.widgets.NothingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 正确率
 */
public class CorrectRateFragment extends BaseFragment {

    private FrameLayout chartContainer;
    private String departmentId;
    private String userId;
    private String loginUserId;
    /**
     * First element of the response list, replaced on each successful load.
     */
    private GetCorrectRateResponseModel correctRateModel;
    private NothingView emptyView;
    private RelativeLayout chartLayout;

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_accuracy;
    }

    @Override
    protected void initData(Bundle arguments) {
        loginUserId = AppPropertyStore.getUserId(appPropertyDao);
        departmentId = getArguments().getString("departmentId");
        userId = getArguments().getString("userId");

    }

    @Override
    protected void initView(View contentView) {
        chartLayout=contentView.findViewById(R.id.rl_test);
        chartContainer = contentView.findViewById(R.id.framelayout_accuracy);
        emptyView = contentView.findViewById(R.id.nothingview);
        // Placeholder content is set once here; the callback only toggles its visibility.
        emptyView.setupImage(R.drawable.nothing_charts);
        emptyView.setupTextContent(getString(R.string.none_data));

        // The load starts only after the views are bound, and the callback relies on those views.
        loadCorrectRate();
    }

    @Override
    protected void onViewClickListener(View v) {

    }

    @Override
    protected void userReLoginSuccess(int flag) {

    }

    @Override
    protected void userReLoginCancel(int flag) {

    }

    public void loadCorrectRate() {
        String httpInterfaceUrl = Urls.getCorrectRate;

        // Teachers use the class endpoint; any other user type uses the student endpoint.
        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER) {
            httpInterfaceUrl = Urls.getCorrectRate;
        } else {
            httpInterfaceUrl = Urls.getStudentCorrectRate;
        }

        GetCorrectRateRequestModel payload = new GetCorrectRateRequestModel();
        payload.departmentId = departmentId;
        payload.userId = userId;
        // The body is parsed as a list of correct-rate models, and the callback receives that list
        // as its values.
        httpGetRequest(httpInterfaceUrl, payload, new BaseGetResponseCallback(context, new TypeToken
                <BaseGetResponseModel<ArrayList<GetCorrectRateResponseModel>>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel payloadModel) {
                ArrayList<GetCorrectRateResponseModel> models = (ArrayList<GetCorrectRateResponseModel>)
                        payloadModel.values;
                // Only the first model is used; the list must hold at least one element, or get
                // throws.
                correctRateModel = models.get(0);
                // The placeholder shows only when both month lists are empty. If only the class
                // list is empty, the else branch builds a chart with no points.
                if (ListUtils.isEmpty(correctRateModel.getClassMouthCorrectRate()) && ListUtils.isEmpty
                        (correctRateModel.getStudentMouthCorrectRate())) {
                    emptyView.setVisibility(View.VISIBLE);
                    chartContainer.setVisibility(View.GONE);
                    chartLayout.setVisibility(View.GONE);
                } else {
                    ArrayList<Integer> studentPercents = new ArrayList<>();
                    ArrayList<Integer> classPercents = new ArrayList<>();
                    // The class list sets the count. The student value is the student's entry for the
                    // same month, and a missing student month counts as 0.
                    String[] xAxisLabels = new String[correctRateModel.getClassMouthCorrectRate().size()];
                    for (int i = 0; i < correctRateModel.getClassMouthCorrectRate().size(); i++) {
                        GetCorrectRateResponseModel.ClassMouthCorrectRateBean classBean = correctRateModel
                                .getClassMouthCorrectRate().get(i);
                        GetCorrectRateResponseModel.StudentMouthCorrectRateBean studentBean = null;
                        if (!ListUtils.isEmpty(correctRateModel.getStudentMouthCorrectRate())) {
                            // Scans every student entry with no early exit, so the last entry
                            // whose month equals the class month wins.
                            for (GetCorrectRateResponseModel.StudentMouthCorrectRateBean bean : correctRateModel.getStudentMouthCorrectRate()) {
                                if (bean.getMonth() == classBean.getMonth()) {
                                    studentBean = bean;
                                }
                            }
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat("MM\u6708");
                        // The month value is read as milliseconds since the epoch and formatted
                        // with the month pattern above for the x axis.
                        xAxisLabels[i] = TimeUtils.date2String(new Date(classBean.getMonth()), sdf);
                        float classRate = classBean.getCorrectRate();
                        float studentRate = studentBean == null ? 0 : studentBean.getCorrectRate();
                        // Both rates are truncated to whole percents: a class rate of 0.734 with
                        // no student entry for that month gives 73 and 0.
                        int classPercent = (int) (classRate * 100);
                        int studentPercent = (int) (studentRate * 100);
                        classPercents.add(classPercent);
                        studentPercents.add(studentPercent);
                    }
                    // Student percents go in as the first series and class percents as the second,
                    // with 110 and the month count as the fourth and fifth arguments.
                    LineChart correctRateChart = new LineChart(CorrectRateFragment.this.context, studentPercents, classPercents
                            , 110, correctRateModel.getClassMouthCorrectRate().size(),
                            xAxisLabels);
                    chartContainer.addView(correctRateChart);
                    chartContainer.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    chartLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onRequestFailedOpt() {

            }
        });
    }
}
