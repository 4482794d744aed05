/*
 * Draws four line charts of homework statistics over the last 30, 60 or 90 entries: question
 * count, submit rate, longest time spent in hours, and correct rate. Each chart can also carry a
 * second class's line. initData reads the homework list, the range and the class name from the
 * arguments, and initView binds the views and draws the single-line charts. Later, addLine turns
 * the second line on and showOneLine turns it off. Every redraw goes through setCharts, which
 * trims and sorts the lists, fills the series fields, toggles the class rows and placeholders, and
 * hands off to showChartsView to add new chart views; the days field and the hasClassData flag are
 * the shared state each redraw reads.
 */
package com.torlanex.android.zuoyejun.fragments.classes.chartfragments;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkCountResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.widgets.LineChart;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.TimeUtils;
import com.lm.android.widgets.NothingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 班级数据统计
 */
public class ChartsFragment extends BaseFragment {

    /**
     * Name of the compared class, set by addLine and written into the red title labels when class
     * data is shown.
     */
    private String title;
    private LineChart chartView1;
    private LineChart chartView2;
    private LineChart chartView3;
    /**
     * X-axis labels, one month-day string per trimmed homework item, shared by all four charts.
     */
    private String[] dateLabels;
    /**
     * Own-series values are rebuilt on every setCharts call, one entry per trimmed homework item
     * in newest-first order.
     */
    private ArrayList<Integer> questionCounts;
    private LinearLayout lineLayout1;
    private LinearLayout lineLayout2;
    private LinearLayout lineLayout3;
    private LinearLayout lineLayout4;
    private ArrayList<Integer> costHours;
    /**
     * Class-series lists stay empty when no class list is passed, and empty lists hide the class
     * rows.
     */
    private ArrayList<Integer> classQuestionCounts;//班级作业题目数量
    private ArrayList<Integer> submitRates;//作业提交率
    public boolean isChecked;
    private ArrayList<Integer> classCorrectRates;//班级作业正确率
    private ArrayList<Integer> correctRates;//正确率
    private ArrayList<Integer> classSubmitRates;//班级提交率
    private ArrayList<Integer> classCostHours;//班级完成作业的花费时间
    private FrameLayout chartFrame1;
    private FrameLayout chartFrame2;
    private FrameLayout chartFrame3;
    private FrameLayout chartFrame4;
    private NothingView emptyView1;
    private NothingView emptyView2;
    private NothingView emptyView3;
    private NothingView emptyView4;
    private RelativeLayout chartLayout1;
    private RelativeLayout chartLayout2;
    private RelativeLayout chartLayout3;
    private RelativeLayout chartLayout4;
    private TextView redTitleView1;
    private TextView redTitleView2;
    private TextView redTitleView3;
    private TextView redTitleView4;
    /**
     * Number of items to chart: read from the "size" argument and reset by the show methods. It is
     * also passed to LineChart and must not exceed the homework list's size; see topItems.
     */
    private int days;
    private String className;
    private LineChart chartView4;

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_charts;
    }

    private ArrayList<GetHomeworkCountResponseModel> homeworkList;
    /**
     * Newest-first ordering on createTime, built in initData, so setCharts must not run before
     * initData.
     */
    private Comparator byCreateTimeDesc;
    private List<GetHomeworkCountResponseModel> classHomeworkList = new ArrayList<>();
    /**
     * True once addLine has supplied class data; decides whether redraws pass the class list to
     * setCharts and whether setCharts trims it.
     */
    private boolean hasClassData =false ;

    @Override
    protected void initData(Bundle arguments) {
        // Keeps a list the fragment already holds, so the argument is read only when the list is
        // null or empty.
        if (ListUtils.isEmpty(homeworkList)) {
            homeworkList = (ArrayList<GetHomeworkCountResponseModel>) getArguments().getSerializable("key");
        }
        days = getArguments().getInt("size");
        className = getArguments().getString("className");


        byCreateTimeDesc = new Comparator<GetHomeworkCountResponseModel>() {
            @Override
            public int compare(GetHomeworkCountResponseModel item1, GetHomeworkCountResponseModel item2) {
                return compareByTime(item1, item2);
            }

            /**
             * 按时间降序 (时间从最新到最久)
             */
            public int compareByTime(GetHomeworkCountResponseModel item1, GetHomeworkCountResponseModel item2) {
                // Arguments are swapped so larger times sort first: item1 at 200 and item2 at 100
                // give Long.compare(100, 200) = -1, placing item1 first.
                return Long.compare(item2.createTime, item1.createTime);
            }
        };
    }

    /**
     * Turns the class line on by storing the class name and list, then redraws through the show
     * method for the current range. For a days value other than 30, 60 or 90, the old charts are
     * removed and nothing new is drawn.
     */
    public void addLine(List<GetHomeworkCountResponseModel> classHomeworkCounts, String className) {
        hasClassData = true ;
        chartFrame1.removeView(chartView1);
        chartFrame2.removeView(chartView2);
        chartFrame3.removeView(chartView3);
        chartFrame4.removeView(chartView4);
        this.title = className;
        this.classHomeworkList = classHomeworkCounts;

        switch (days) {
            case 30:
                showThirtyData();
                break;
            case 60:
                showSixtyData();
                break;
            case 90:
                showNinetyData();
                break;

        }
    }

    /**
     * Turns the class line off. setCharts draws a single-line set here; for a days value of 30, 60
     * or 90 the matching show method then removes that set and draws it again, while for other
     * values the first set stays.
     */
    public void showOneLine() {
        hasClassData = false ;
        chartFrame1.removeView(chartView1);
        chartFrame2.removeView(chartView2);
        chartFrame3.removeView(chartView3);
        chartFrame4.removeView(chartView4);
        setCharts(homeworkList,null);
        switch (days) {
            case 30:
                showThirtyData();
                break;
            case 60:
                showSixtyData();
                break;
            case 90:
                showNinetyData();
                break;

        }
    }

    /**
     * Sets the range to 30 items and redraws, with or without the class line as hasClassData says.
     * The null check skips removal before any chart has been built; removing a view that is not in
     * a frame leaves the frame unchanged.
     */
    public void showThirtyData() {
        days = 30;
        if (chartView1 != null) {
            chartFrame1.removeView(chartView1);
            chartFrame2.removeView(chartView2);
            chartFrame3.removeView(chartView3);
            chartFrame4.removeView(chartView4);
        }

        if(hasClassData){
             setCharts(homeworkList,classHomeworkList);
        }else {
             setCharts(homeworkList,null);
        }

    }

    /**
     * Same redraw with 60 items; the homework list must hold at least 60 entries, or topItems
     * throws.
     */
    public void showSixtyData() {
        days = 60;
        chartFrame1.removeView(chartView1);
        chartFrame2.removeView(chartView2);
        chartFrame3.removeView(chartView3);
        chartFrame4.removeView(chartView4);

        if(hasClassData){
            setCharts(homeworkList,classHomeworkList);
        }else {
            setCharts(homeworkList,null);
        }

    }

    /**
     * Same redraw with 90 items, with the same size requirement on the homework list.
     */
    public void showNinetyData() {
        days = 90;
        chartFrame1.removeView(chartView1);
        chartFrame2.removeView(chartView2);
        chartFrame3.removeView(chartView3);
        chartFrame4.removeView(chartView4);

        if(hasClassData){
            setCharts(homeworkList,classHomeworkList);
        }else {
            setCharts(homeworkList,null);
        }

    }


    @Override
    protected void initView(View contentView) {
        // Each of the four rows has a line layout shown only with class data, a chart frame, a
        // placeholder, a title with this class's name and a red title for the compared class.
        lineLayout1 = contentView.findViewById(R.id.ll_line1);
        lineLayout2 = contentView.findViewById(R.id.ll_line2);
        lineLayout3 = contentView.findViewById(R.id.ll_line3);
        lineLayout4 = contentView.findViewById(R.id.ll_line4);
        chartFrame1 = contentView.findViewById(R.id.charts_fm1);
        chartFrame2 = contentView.findViewById(R.id.charts_fm2);
        chartFrame3 = contentView.findViewById(R.id.charts_fm3);
        chartFrame4 = contentView.findViewById(R.id.charts_fm4);
        emptyView1 = contentView.findViewById(R.id.nothingview1);
        emptyView2 = contentView.findViewById(R.id.nothingview2);
        emptyView3 = contentView.findViewById(R.id.nothingview3);
        emptyView4 = contentView.findViewById(R.id.nothingview4);
        chartLayout1 = contentView.findViewById(R.id.rl_chart1);
        chartLayout2 = contentView.findViewById(R.id.rl_chart2);
        chartLayout3 = contentView.findViewById(R.id.rl_chart3);
        chartLayout4 = contentView.findViewById(R.id.rl_chart4);
        TextView classTitlelView1 = contentView.findViewById(R.id.tv_class1);
        TextView classTitlelView2 = contentView.findViewById(R.id.tv_class2);
        TextView classTitlelView3 = contentView.findViewById(R.id.tv_class3);
        TextView classTitlelView4 = contentView.findViewById(R.id.tv_class4);
        redTitleView1 = contentView.findViewById(R.id.tv_class1_red);
        redTitleView2 = contentView.findViewById(R.id.tv_class2_red);
        redTitleView3 = contentView.findViewById(R.id.tv_class3_red);
        redTitleView4 = contentView.findViewById(R.id.tv_class4_red);
        // This class's name comes from the arguments and is set once; the compared class name goes
        // into the red titles in setCharts.
        classTitlelView1.setText(className);
        classTitlelView2.setText(className);
        classTitlelView3.setText(className);
        classTitlelView4.setText(className);

        // The first draw is always single-line, since hasClassData starts false.
        setCharts(homeworkList, null);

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

    /**
     * Builds all series and draws the charts. The homework list is always cut to days items and
     * sorted newest first. The class list is trimmed the same way only when hasClassData is set;
     * otherwise a passed class list is used whole.
     */
    public void setCharts(List<GetHomeworkCountResponseModel> homeworkCounts, List<GetHomeworkCountResponseModel> classHomeworkCounts) {
        List<GetHomeworkCountResponseModel> homeworkCountsTemp = topItems(homeworkCounts,days);
        Collections.sort(homeworkCountsTemp, byCreateTimeDesc);
        if(hasClassData){
            List<GetHomeworkCountResponseModel> homeworkCountsTemp2 = topItems(classHomeworkCounts,days);
            Collections.sort(homeworkCountsTemp2, byCreateTimeDesc);
            classHomeworkCounts =  homeworkCountsTemp2;
        }
        // With no class list, the four class rows are hidden; otherwise the red titles get the
        // compared class name and the rows are shown.
        if (ListUtils.isEmpty(classHomeworkCounts)) {
            lineLayout1.setVisibility(View.GONE);
            lineLayout2.setVisibility(View.GONE);
            lineLayout3.setVisibility(View.GONE);
            lineLayout4.setVisibility(View.GONE);

        } else {
            // Sorts the passed list in place, which matters when it was not trimmed above.
            Collections.sort(classHomeworkCounts, byCreateTimeDesc);
            redTitleView1.setText(title);
            redTitleView2.setText(title);
            redTitleView3.setText(title);
            redTitleView4.setText(title);
            lineLayout1.setVisibility(View.VISIBLE);
            lineLayout2.setVisibility(View.VISIBLE);
            lineLayout3.setVisibility(View.VISIBLE);
            lineLayout4.setVisibility(View.VISIBLE);

        }

        // All series lists are recreated on each call, so values from a previous range or class
        // line do not carry over.
        classQuestionCounts = new ArrayList<>();
        classSubmitRates = new ArrayList<>();
        classCostHours = new ArrayList<>();
        //正确率
        classCorrectRates = new ArrayList<>();
        correctRates = new ArrayList<>();

        questionCounts = new ArrayList<>();
        this.submitRates = new ArrayList<>();
        costHours = new ArrayList<>();
        dateLabels = new String[homeworkCountsTemp.size()];
        for (int i = 0; i < homeworkCountsTemp.size(); i++) {
            questionCounts.add(homeworkCountsTemp.get(i).questionAmount);
            // Rates are fractions scaled to whole percents by truncation: 0.857 becomes 85.
            correctRates.add((int) (homeworkCountsTemp.get(i).homeworkCorrectRate * 100));//正确率
            this.submitRates.add((int) (homeworkCountsTemp.get(i).homeworkSubmitRate * 100));//提交率
            //转换为小时
            int lineLayout3Value = (int) (homeworkCountsTemp.get(i).costLongestTime / 1000 / 60 / 60);
            // costLongestTime is in milliseconds and is cut to whole hours: 9,000,000 ms gives
            // 9000 s, then 150 min, and the int result is 2.
            costHours.add(lineLayout3Value);
            // Labels use the month and day of createTime, so dateLabels[i] lines up with entry i
            // of each own series.
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd");
            String date1 = TimeUtils.milliseconds2String(homeworkCountsTemp.get(i).createTime, sdf1);
            dateLabels[i] = date1;

        }

        // Class series use the same scaling as the own series, one entry per class item.
        if (classHomeworkCounts != null) {
            if (classHomeworkCounts != null) {
                for (int i = 0; i < classHomeworkCounts.size(); i++) {
                    classQuestionCounts.add(classHomeworkCounts.get(i).questionAmount);
                    classSubmitRates.add((int) (classHomeworkCounts.get(i).homeworkSubmitRate * 100));
                    //转换为小时
                    int classCostTimJudgeValue = (int) (classHomeworkCounts.get(i).costLongestTime / 1000 / 60 / 60);
                    classCostHours.add(classCostTimJudgeValue);
                    classCorrectRates.add((int) (classHomeworkCounts.get(i).homeworkCorrectRate * 100));
                }
            }
        }
        // Each class row is checked again against its own series list.
        if (ListUtils.isEmpty(classQuestionCounts)) {
            lineLayout1.setVisibility(View.GONE);
        } else {
            lineLayout1.setVisibility(View.VISIBLE);
        }
        if (ListUtils.isEmpty(classSubmitRates)) {
            lineLayout2.setVisibility(View.GONE);
        } else {
            lineLayout2.setVisibility(View.VISIBLE);
        }
        if (ListUtils.isEmpty(classCostHours)) {
            lineLayout3.setVisibility(View.GONE);
        } else {
            lineLayout3.setVisibility(View.VISIBLE);
        }
        if (ListUtils.isEmpty(classCorrectRates)) {
            lineLayout4.setVisibility(View.GONE);
        } else {
            lineLayout4.setVisibility(View.VISIBLE);
        }
        // When the trimmed list is empty, the first chart's frame is hidden and its placeholder
        // shows the no-data image and text. Later branches are reached only if every earlier
        // series has entries.
        if (ListUtils.isEmpty(questionCounts)) {
            chartFrame1.setVisibility(View.GONE);
            emptyView1.setupImage(R.drawable.nothing_charts);
            emptyView1.setupTextContent(getResources().getString(R.string.class_chart_nothing));
            emptyView1.setVisibility(View.VISIBLE);
        } else if (ListUtils.isEmpty(submitRates)) {
            chartFrame2.setVisibility(View.GONE);
            emptyView2.setVisibility(View.VISIBLE);
            emptyView2.setupImage(R.drawable.nothing_charts);
            emptyView2.setupTextContent(getResources().getString(R.string.class_chart_nothing));

        } else if (ListUtils.isEmpty(costHours)) {
            chartFrame3.setVisibility(View.GONE);
            emptyView3.setVisibility(View.VISIBLE);
            emptyView3.setupImage(R.drawable.nothing_charts);
            emptyView3.setupTextContent(getResources().getString(R.string.class_chart_nothing));
        } else if (ListUtils.isEmpty(costHours)) {
            chartFrame4.setVisibility(View.GONE);
            emptyView4.setVisibility(View.VISIBLE);
            emptyView4.setupImage(R.drawable.nothing_charts);
            emptyView4.setupTextContent(getResources().getString(R.string.class_chart_nothing));
        }
        showChartsView();

    }



    /**
     * 自定义的折线图
     */

    public void showChartsView() {
        // Builds a new LineChart per series from the fields setCharts just filled. It passes 110
        // as the fourth argument for counts and percentages and 14 for hours, plus the days count
        // and the shared labels. Callers must remove the old charts first, because the addView
        // calls below only add.
        chartView1 = new LineChart(context, questionCounts
                , classQuestionCounts, 110, days, dateLabels);
        chartView2 = new LineChart(context, submitRates,
                classSubmitRates, 110, days, dateLabels);
        chartView3 = new LineChart(context, costHours, classCostHours, 14, days, dateLabels);
      //正确率
        chartView4 = new LineChart(context, correctRates,
                classCorrectRates,110,days,dateLabels);
        chartFrame1.addView(chartView1);
        chartFrame2.addView(chartView2);
        chartFrame3.addView(chartView3);
        chartFrame4.addView(chartView4);
        // Closes the loading dialog once the charts are in the frames.
        dismissLoadingDialog();

    }
    /**
     * Copies the first top items by list position, not by date, then sorts the copy newest first:
     * with top 30 and 45 items, items 0 to 29 are kept. The list must hold at least top items, or
     * get throws IndexOutOfBoundsException.
     */
    private  List<GetHomeworkCountResponseModel> topItems(List<GetHomeworkCountResponseModel> homeworkCounts,int top){
        List<GetHomeworkCountResponseModel> temp = new ArrayList<>();
        for (int i = 0; i < top; i++) {
            temp.add(homeworkCounts.get(i));
        }
        Collections.sort(temp,byCreateTimeDesc);
        return  temp;
    }
}
