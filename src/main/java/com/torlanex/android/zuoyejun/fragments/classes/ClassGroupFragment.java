/*
 * Shows a class's homework statistics as a chart with three range tabs, and can overlay series for
 * other classes. initView starts two requests: one finds the class name among related departments,
 * and the other fetches homework counts for the department. Each counts response is reshaped by
 * buildDailyCounts into 90 per-day entries, newest first, and takeLatestCounts turns them into a
 * chart series. The first series becomes the arguments of a child ChartsFragment placed in the
 * frame layout. Series requested later through addLineChart are passed to that same fragment with
 * addLine instead.
 */
package com.torlanex.android.zuoyejun.fragments.classes;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.classes.ClassInfoActivity;
import com.torlanex.android.zuoyejun.fragments.classes.chartfragments.ChartsFragment;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkCountRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetRelateDepartmentsRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetClassesGroupListResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkCountResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.TimeUtils;
import com.lm.android.widgets.NothingView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ClassGroupFragment extends BaseFragment{
    /**
     * Read from the "departmentId" argument in initView; loadRelatedDepartments compares it
     * against each department to find className.
     */
    private String departmentId;

    private FrameLayout chartContainer;
    private NothingView nothingView;

    private TabLayout tabLayout;
    private String[] tabTitles;
    private ChartsFragment chartsFragment;

    /**
     * Series built by the first counts response and handed to the chart under the "key" argument.
     */
    private List<GetHomeworkCountResponseModel> initialCounts;
    /**
     * Series built for an added line; each add-line response replaces it.
     */
    private List<GetHomeworkCountResponseModel> lineCounts;
    private boolean isStudent;
    private Button addLineButton;
    /**
     * Filled only by the related-departments response and null until a department with a matching
     * id arrives; it is read when the chart's arguments are built.
     */
    private String className;
    /**
     * Set by addLineChart before its request is sent, and read as the label when that response
     * arrives.
     */
    private String lineName;
    /**
     * Raw comparator shared by takeLatestCounts and buildDailyCounts; it casts both arguments to
     * GetHomeworkCountResponseModel, so it may only sort lists of that type.
     */
    private Comparator createTimeComparator;
    /**
     * Holds the list from the latest counts response; each response replaces it, and onPause and
     * onSaveInstanceState empty it.
     */
    private ArrayList<GetHomeworkCountResponseModel> records = new ArrayList<GetHomeworkCountResponseModel>();
    private boolean isAddingLine = false;
    private String departmentIdKey = "departmentId";
    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_homework_stat;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        tabTitles = getResources().getStringArray(R.array.homeworkcount_tab_titles);
        chartsFragment = new ChartsFragment();
        // Orders by createTime descending: for times 100 and 200, Long.compare(200, 100) is
        // positive, so the entry at 200 sorts first.
        createTimeComparator = new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByCreateTime((GetHomeworkCountResponseModel)lhs,(GetHomeworkCountResponseModel)rhs);
            }

            // newest first
            public int compareByCreateTime(GetHomeworkCountResponseModel object1,GetHomeworkCountResponseModel object2)
            {
                return Long.compare(object2.createTime, object1.createTime);
            }
        };
    }

    @Override
    protected void initView(View view) {
        chartContainer = (FrameLayout)view.findViewById(R.id.framelayout);
        // Requires the fragment to be created with arguments that hold the "departmentId" key.
        departmentId = getArguments().getString(departmentIdKey);
        nothingView = (NothingView)view.findViewById(R.id.nothing_view);
        tabLayout = (TabLayout)view.findViewById(R.id.tabs);
        // Uses tabTitles and chartsFragment from initData, so initData must have run first, and
        // the title array needs at least three entries.
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[0]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[1]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[2]));
        nothingView.setupImage(R.drawable.nothing_charts);
        nothingView.setupTextContent(getResources().getString(R.string.class_message_no_data));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions 0, 1 and 2 call the chart's thirty-, sixty- and ninety-day views;
                // switching tabs only forwards to chartsFragment, which the first counts response
                // adds to the layout.
                switch (tab.getPosition()){
                    case 0:
                        chartsFragment.showThirtyData();
                        break;
                    case 1:
                        chartsFragment.showSixtyData();
                        break;
                    case 2:
                        chartsFragment.showNinetyData();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        addLineButton = (Button)view.findViewById(R.id.addline);
        // The button casts the host activity to ClassInfoActivity and asks it to show its popup,
        // so the fragment must be hosted by that activity.
        addLineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ClassInfoActivity)getActivity()).showPopWindow();
            }
        });

        // The two requests run independently, and the chart receives className only if the
        // departments response arrived before the first counts response.
        loadRelatedDepartments();
        loadHomeworkCounts(departmentId);
        dismissLoadingDialog();
    }

    @Override
    protected void onViewClickListener(View view) {

    }



    @Override
    protected void userReLoginSuccess(int requestCode) {

    }

    @Override
    protected void userReLoginCancel(int requestCode) {

    }
    @Override
    public void onPause() {
        super.onPause();
        // Drops the loaded records; the next counts response assigns a fresh list.
        records.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        records.clear();
    }

    /**
     * Clears the adding flag and asks the chart for its single-line view.
     */
    public void showSingleLineChart(){
        // isAddingLine is read when a request is sent, so its value at that moment decides
        // which branch that request's response takes.
        isAddingLine = false;
        chartsFragment.showOneLine();
    }

    /**
     * Sets the flag and label before loading, because loadHomeworkCounts reads the flag when it
     * builds the request and the response reads lineName.
     */
    public void addLineChart(String departmentId,String lineName){
        isAddingLine = true;
        this.lineName = lineName;
        loadHomeworkCounts(departmentId);
    }

    private ArrayList<GetHomeworkCountResponseModel> loadHomeworkCounts(String departmentId) {

        // Rechecked on every request: students get the student endpoint and no add-line button,
        // while other users get the general endpoint and see the button.
        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_STUDENT){
            isStudent = true;
            addLineButton.setVisibility(View.GONE);
        }else {
            isStudent = false;
            addLineButton.setVisibility(View.VISIBLE);
        }
        String url = isStudent ? Urls.getStudentHomeworkCount : Urls.getHomeworkCount ;
        showLoadingDialog();

        GetHomeworkCountRequestModel model = new GetHomeworkCountRequestModel();
        model.departmentId = departmentId;
        final boolean addingLine = isAddingLine;

        httpGetRequest(url, model, new BaseGetResponseCallback(context,
                new TypeToken<BaseGetResponseModel<ArrayList<GetHomeworkCountResponseModel>>>() {
                }.getType(), gson, 50001) {

            @Override
            public void onRequestFailedOpt() {

            }

            @Override
            public void onGetDatas(BaseGetPayloadModel values) {
                // Unchecked cast of the payload; the TypeToken above declares it as a list of
                // count models.
                records = (ArrayList<GetHomeworkCountResponseModel>) values.values;
                // buildDailyCounts reads the records field, so the field must be assigned before
                // this call.
                records = buildDailyCounts();
                if (addingLine) {
                    // With 90 daily entries the series covers the whole 90-day window, newest
                    // first.
                    lineCounts = takeLatestCounts(records, 90);
                    chartsFragment.addLine(lineCounts,lineName);
                    dismissLoadingDialog();
                } else {
                    initialCounts = takeLatestCounts(records,90);
                    dismissLoadingDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("size",30);
                    // The chart gets 30 as its initial size, the 90-day series under "key", and
                    // the class name as it is known at this moment.
                    bundle.putSerializable("key", (Serializable) initialCounts);
                    bundle.putString("className",className);
                    chartsFragment.setArguments(bundle);
                    // Only the first-series branch adds the chart fragment; added lines reuse the
                    // instance already in the layout.
                    getChildFragmentManager().beginTransaction().add(R.id.framelayout, chartsFragment).commit();
                }
            }
        });

        // Returns the field as it stands before the asynchronous response arrives; the response's
        // data reaches the chart through the callback.
        return records;
    }

    /**
     * Copies the first size entries and sorts the copy newest first. counts must hold at least
     * size entries, which the 90-entry output of buildDailyCounts meets for size 90.
     */
    private List<GetHomeworkCountResponseModel> takeLatestCounts(List<GetHomeworkCountResponseModel> counts , int size){
        List<GetHomeworkCountResponseModel> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(counts.get(i));
        }
        Collections.sort(list, createTimeComparator);
        return list;
    }

    /**
     * Turns the raw records into one entry per day for the 90 days ending today.
     */
    private ArrayList<GetHomeworkCountResponseModel> buildDailyCounts() {
        showLoadingDialog();
        long today0 = getTodayZeroMillis();
        ArrayList<GetHomeworkCountResponseModel> dailyCounts;
        if (!ListUtils.isEmpty(records)) {
            // Student responses carry their figures in separate fields; copying them into the
            // shared fields lets the chart read one set of fields for both user types.
            if (isStudent){
                for (int i = 0; i < records.size(); i++) {
                    records.get(i).questionAmount = records.get(i).questionDayAmount;
                    records.get(i).homeworkSubmitRate = records.get(i).departmentSubmitRate;
                    records.get(i).costLongestTime = records.get(i).homeworkLongestCostTime;
                    records.get(i).homeworkCorrectRate = records.get(i).departmentCorrectRate;
                }
            }
            dailyCounts = new ArrayList<>();
            // Placeholders for today's midnight and each of the 89 days before it, with only
            // createTime set.
            for (int i = 0; i < 90; i++) {
                GetHomeworkCountResponseModel r = new GetHomeworkCountResponseModel();
                // The long literal makes the product long. For i = 89, 89*24*60*60 is 7,689,600 as
                // an int, and multiplying by 1000 gives 7,689,600,000, which is past the int
                // range.
                r.createTime = today0 - i * 24*60*60*1000l;
                dailyCounts.add(r);
            }
            // A placeholder is replaced by a record whose createTime falls on the same yyyy/MM/dd
            // date. When several records share a day, the last one in the list wins, and records
            // older than the window are dropped. A replaced entry keeps the record's own time, not
            // midnight.
            for (int i = 0; i < dailyCounts.size(); i++) {
                for (int j = 0; j < records.size(); j++) {
                    if (TimeUtils.milliseconds2String(dailyCounts.get(i).createTime,new SimpleDateFormat("yyyy/MM/dd")).equals(TimeUtils.milliseconds2String(records.get(j).createTime, new SimpleDateFormat("yyyy/MM/dd")))) {
                        dailyCounts.set(i, records.get(j));
                    }
                }
            }
            // Sorted again because replaced entries carry their own times, though the day order
            // stays the same.
            Collections.sort(dailyCounts, createTimeComparator);
            dismissLoadingDialog();
        } else {
            // With no records, the list itself is filled with the 90 placeholders and returned, so
            // this branch also yields 90 entries.
            for (int i = 0; i < 90; i++) {
                GetHomeworkCountResponseModel r = new GetHomeworkCountResponseModel();
                r.createTime = today0 - i * 24*60*60*1000l;
                records.add(r);
            }
            dismissLoadingDialog();
            dailyCounts = records;
        }

        return dailyCounts;
    }

    /**
     * Returns midnight at the start of today in the device's default time zone, in epoch
     * milliseconds, and prints the value to standard output.
     */
    public static long getTodayZeroMillis(){
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTime(d);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);//首先要将其他更小粒度的数据铲除
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long _zero = cal.getTimeInMillis();
        System.out.println("today zero:" + _zero);
        return _zero;
    }
    /**
     * Fetches related departments and keeps the name of the one whose id equals departmentId.
     */
    public void loadRelatedDepartments() {
        GetRelateDepartmentsRequestModel model = new GetRelateDepartmentsRequestModel(appPropertyDao, 1);
        httpGetRequest(Urls.getRelateDepartments, model, new BaseGetResponseCallback(context, new TypeToken<BaseGetResponseModel<ArrayList<GetClassesGroupListResponseModel>>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onRequestFailedOpt() {
            }

            @Override
            public void onGetDatas(BaseGetPayloadModel values) {
                ArrayList<GetClassesGroupListResponseModel> models = (ArrayList<GetClassesGroupListResponseModel>) values.values;
                for (GetClassesGroupListResponseModel model : models) {
                    // convertData runs on every model before any departmentId is compared.
                    model.convertData();
                }
                for (int i = 0; i < models.size(); i++) {
                    // If several entries match, the last one's name is kept; if none match,
                    // className keeps its previous value.
                    if (models.get(i).departmentId.equals(departmentId)) {
                        className = models.get(i).name;
                    }
                }
            }
        });
    }
}
