/*
 * Shows a fixed five-row summary for one student, built from the survey model's homework totals,
 * ability value, and class and grade ranks. initData reads the department and user ids from the
 * arguments and builds the adapter. initView wires up the empty-state view and the list, then
 * starts loadSurvey. The first element of the response replaces the survey field and the adapter
 * is refreshed, while an empty or failed response shows the empty-state view instead.
 */
package com.torlanex.android.zuoyejun.fragments.classes.studentinfofragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetSurveyRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetSurveyResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.lm.android.utils.ListUtils;
import com.lm.android.widgets.NothingView;

import java.util.ArrayList;

public class StudentSurveyFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private NothingView nothingView;
    /**
     * Starts as a fresh model, not null, so the list binds five rows from it before any response
     * arrives; loadSurvey later swaps in the first returned element.
     */
    private GetSurveyResponseModel survey = new GetSurveyResponseModel();
    private String userId;
    private String departmentId;
    private BaseRecyclerAdapter adapter;

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_recycle_total;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both ids come from the fragment arguments under these keys and are sent unchanged in the
        // request; getArguments() must be non-null here.
        departmentId = getArguments().getString("departmentId");
        userId = getArguments().getString("userId");

        adapter = new BaseRecyclerAdapter() {
            @Override
            public int getItemCount() {
                // The row count is five whenever survey is non-null and zero otherwise. As a side
                // effect it toggles the empty-state view, which initView assigns before attaching
                // this adapter, so nothingView is set by the time the list asks for a count.
                int size = 0;
                if (survey != null) {
                    nothingView.setVisibility(View.GONE);
                    size = 5;
                } else {
                    nothingView.setVisibility(View.VISIBLE);
                }
                return size;
            }

            @Override
            protected int getLayoutResId(int viewType) {
                return R.layout.item_totaldetail_recycleview;
            }

            private String[] itemNames;

            @Override
            protected void onBindView(BaseViewHolder holder, int position) {
                TextView itemName = holder.getView(R.id.tv_item);
                TextView number = holder.getView(R.id.tv_num);
                // The label array is reloaded on every bind and indexed by positions 0 to 4, so
                // R.array.totaldetail_item needs at least five entries.
                itemNames = getResources().getStringArray(R.array.totaldetail_item);

                if (survey != null) {
                    // Each position maps to one survey field, turned into text by string
                    // concatenation; for example, position 3 shows studentClassRank beside the
                    // fourth label.
                    switch (position) {
                        case 0: {
                            itemName.setText(itemNames[position]);
                            number.setText(survey.homeworkTotalAmount + "");
                        }
                        break;

                        case 1: {
                            itemName.setText(itemNames[position]);
                            number.setText(survey.homeworkCorrectTotalAmount + "");
                        }
                        break;

                        case 2: {
                            number.setText(survey.abilityValue + "");
                            itemName.setText(itemNames[position]);
                        }
                        break;

                        case 3: {
                            itemName.setText(itemNames[position]);
                            number.setText(survey.studentClassRank + "");
                        }
                        break;

                        case 4: {
                            itemName.setText(itemNames[position]);
                            number.setText(survey.studentGradeRank + "");
                        }
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void initView(View view) {
        nothingView = (NothingView) view.findViewById(R.id.nothingview);
        nothingView.setupImage(R.drawable.nothing_charts);
        nothingView.setupTextContent(getString(R.string.none_data));

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        loadSurvey();
    }

    @Override
    public void onViewClickListener(View v) {

    }

    @Override
    protected void userReLoginSuccess(int tag) {

    }

    @Override
    protected void userReLoginCancel(int tag) {

    }

    /**
     * Sends the stored department and user ids; initView calls this last, so the callback finds
     * the views already assigned.
     */
    private void loadSurvey() {
        GetSurveyRequestModel model = new GetSurveyRequestModel();
        model.departmentId = departmentId;
        model.userId = userId;

        String url = Urls.getStudentSurvey;
        // Teachers query Urls.getSurvey; every other user type keeps Urls.getStudentSurvey.
        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER) {
            url = Urls.getSurvey;
        }
        // The response is parsed as a list of survey models, though only its first element is
        // displayed.
        httpGetRequest(url, model, new BaseGetResponseCallback(context, new TypeToken<BaseGetResponseModel<ArrayList<GetSurveyResponseModel>>>() {
        }.getType(), gson, 50001) {

            @Override
            public void onGetDatas(BaseGetPayloadModel payloadModel) {
                ArrayList<GetSurveyResponseModel> list = (ArrayList<GetSurveyResponseModel>) payloadModel.values;
                // An empty list leaves survey unchanged and hides the list behind the empty-state
                // view.
                if (ListUtils.isEmpty(list)) {
                    nothingView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    survey = list.get(0);
                    nothingView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailedOpt() {
                nothingView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
