/*
 * Shows the recent homework results for the user and department passed in through the launching
 * Intent, grouped under month labels. start packs both ids as extras, initData reads them back and
 * builds the list adapter, and initView wires the pull-to-refresh layout and the list before
 * running the first load. loadRecentCompletions fetches the items, tags each one as a header or
 * normal row by comparing its month with the previous item's month, and then refreshes the
 * adapter. onBindView reads that tag to decide whether the date label is shown. A pull-to-refresh
 * repeats the same load.
 */
package com.torlanex.android.zuoyejun.activities.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.GetRecentCompletionResponceModel;
import com.torlanex.android.zuoyejun.net.model.request.GetRecentComplectionRequestModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.Logger;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.DividerDecoration;
import com.lm.android.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RecentComplectionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both ids come from the Intent extras in initData and are copied into every request model
     * built by loadRecentCompletions.
     */
    private String userId, departmentId;

    /**
     * The whole list is replaced on each successful load. The adapter reads this field directly,
     * so the new list is seen once notifyDataSetChanged runs.
     */
    private ArrayList<GetRecentCompletionResponceModel> recentCompletions = new ArrayList<>();
    private BaseRecyclerAdapter adapter;
    private SwipeRefreshLayout   refreshLayout;
    /**
     * Tag values that the load callback writes into each item's type field, and that onBindView
     * compares against to tell header rows from normal rows.
     */
    private final String headType = "head";
    private final String normalType = "normal";

    /**
     * The extra keys written here must match the keys read in initData, or both ids arrive as
     * null.
     */
    public static void start(Activity from, String userId, String departmentId) {
        Intent intent = new Intent(from, RecentComplectionActivity.class);
        intent.putExtra("departmentId", departmentId);
        intent.putExtra("userId", userId);
        from.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_recent_complection;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.activity_recentcomplection;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // getExtras is dereferenced directly, so the activity has to be launched with extras, as
        // start does.
        userId = getIntent().getExtras().getString("userId");
        departmentId = getIntent().getExtras().getString("departmentId");
        adapter = new BaseRecyclerAdapter() {
            @Override
            public int getItemCount() {
                return recentCompletions.size();
            }

            @Override
            protected int getLayoutResId(int position) {
                return R.layout.item_recent_complection;
            }


            @Override
            protected void onBindView(BaseViewHolder vHolder, int position) {
                TextView tv_time = vHolder.getView(R.id.tv_time);
                TextView tv_num = vHolder.getView(R.id.tv_num);
                TextView tv_name = vHolder.getView(R.id.tv_name);
                TextView tv_homecount = vHolder.getView(R.id.tv_homecount);
                // firstYear is the year of item 0, and each header's year is compared with it. For
                // example, if item 0 falls in 2024 and this header falls in 2023, the label shows
                // year and month; if both fall in 2024, it shows the month alone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                String firstYear = TimeUtils.milliseconds2String(recentCompletions.get(0).createTime, sdf);
                String currentYear = TimeUtils.milliseconds2String(recentCompletions.get(position).createTime, sdf);
                // The fraction is scaled to a percentage and truncated by the int cast, so 0.876
                // is shown as 87%.
                int correctRate = (int) (recentCompletions.get(position).correctRate * 100);
                // Only rows tagged as headers show the month label. This relies on the type field
                // having been set by the load callback before the adapter was notified.
                if (recentCompletions.get(position).type == headType) {
                    tv_time.setText(
                            firstYear.equals(currentYear) ? TimeUtils.milliseconds2String(recentCompletions.get
                                            (position).createTime,
                                    new SimpleDateFormat("MM月")) : TimeUtils
                                    .milliseconds2String
                                            (recentCompletions.get
                                                            (position).createTime,

                                                    new SimpleDateFormat("yyyy年MM月"))
                    );
                    tv_time.setVisibility(View.VISIBLE);
                    tv_name.setText(recentCompletions.get
                            (position).homeworkName);
                    tv_num.setText(correctRate+"%");
                    // Fills the recent_complection string resource with the question amount and
                    // the completed count.
                    tv_homecount.setText(String.format(getResources().getString(R.string.recent_complection), recentCompletions.get
                            (position).questionAmount, String.valueOf(recentCompletions.get
                            (position).homeworkCompleteAmount)));
                } else {
                    // The label must be hidden explicitly because view holders are recycled.
                    // Without this, a row reused from a header would keep its old month label
                    // visible.
                    tv_time.setVisibility(View.GONE);

                    tv_name.setText(recentCompletions.get
                            (position).homeworkName);
                    tv_num.setText(correctRate+"%");
                    tv_homecount.setText(String.format(getResources().getString(R.string.recent_complection), recentCompletions.get
                            (position).questionAmount, String.valueOf(recentCompletions.get
                            (position).homeworkCompleteAmount)));
                }
            }
        };
    }

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        RecyclerView rv_recent = (RecyclerView) findViewById(R.id.recycler_view);
        rv_recent.setLayoutManager(new LinearLayoutManager(activity));
        rv_recent.addItemDecoration(new DividerDecoration(activity, R.drawable.recycle_line_divider_fine));
        rv_recent.setAdapter(adapter);
        // The first fetch runs as soon as the list and adapter are in place, so the callback
        // always has an adapter to notify.
        loadRecentCompletions();
    }

    @Override
    protected void initMenu(Menu menu) {
        enableHomeButton();
        setTitle(getResources().getString(R.string.recent_job_completion));
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onNavigateBack() {
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestCode) {

    }

    @Override
    protected void onRequestCancel(int requestCode) {

    }

    /**
     * @Title: loadRecentCompletions
     * @Description: 获取最近完成作业情况
     */
    private void loadRecentCompletions() {
        GetRecentComplectionRequestModel model = new GetRecentComplectionRequestModel();
        model.departmentId = departmentId;
        model.userId = userId;

        // 根据用户类型选择接口
        int userType = AppPropertyStore.getUserType(appPropertyDao);
        // When the stored user type is 2, the getStudentRecentCompletion endpoint is used; any
        // other value uses getRecentCompletion. Both take the same request model and return the
        // same response shape.
        String RECENT_COMPLETION_URL = userType == 2 ? Urls.getStudentRecentCompletion : Urls
                .getRecentCompletion;

        // The TypeToken tells the callback to parse the body as a BaseGetResponseModel that wraps
        // a list of completion items, and onGetDatas receives the unwrapped payload.
        httpGet(RECENT_COMPLETION_URL, model, new BaseGetResponseCallback<ArrayList<GetRecentCompletionResponceModel>>
                (activity, new TypeToken<BaseGetResponseModel<ArrayList<GetRecentCompletionResponceModel>>>() {}.getType
                        (), gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel<ArrayList<GetRecentCompletionResponceModel>> model) {
                recentCompletions = model.values;
                String startTime = "";
                // Walks the items in server order and tags a row as a header whenever its month
                // text differs from the last header's month. For months March, March, February,
                // the tags are head, normal, head. Only the month text is compared, not the year.
                for (int i = 0; i < recentCompletions.size(); i++) {
                    if (i == 0) {
                        recentCompletions.get(0).type = headType;
                        startTime = TimeUtils.milliseconds2String(recentCompletions.get(0).createTime, new
                                SimpleDateFormat("MM月"));
                        Logger.checkMessage(startTime + "==============~~~");
                    } else {
                        String temp = TimeUtils.milliseconds2String(recentCompletions.get(i).createTime,
                                new SimpleDateFormat("MM月"));
                        if (startTime.equals(temp)) {
                            recentCompletions.get(i).type = normalType;
                        } else {
                            recentCompletions.get(i).type = headType;
                            startTime = temp;
                        }
                    }
                }
                // Rebinds every row so the new list and its header tags show together.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailedOpt() {

            }
        });
    }

    @Override
    public void onRefresh() {
        loadRecentCompletions();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

}
