/*
 * Shows a paged list of homework messages in a RecyclerView, either as a short home-page block or
 * as the full scrollable list, chosen by the "news_list_type" argument read in initData. initData
 * builds the adapter and click handling over the shared newsList, and initView wires
 * pull-to-refresh and endless scrolling. Every load path (first show, refresh, scroll, resume,
 * filter change, re-login) goes through loadNews, which uses the shared pageNumber and filters.
 * The scroll listener and onResume check the loading flag and skip loading while a request is in
 * flight. Whether the user is a teacher decides the request URL, the empty-view text, each row's
 * wording and where a tap leads.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.classes.ClassNotesActivity;
import com.torlanex.android.zuoyejun.activities.homework.HomeworkOverviewActivity;
import com.torlanex.android.zuoyejun.activities.homework.HomeworkReportActivity;
import com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkActivity;
import com.torlanex.android.zuoyejun.activities.homework.TeacherGradeHomeworkActivity;
import com.torlanex.android.zuoyejun.activities.homework.TotalNewsListActivity;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.EndlessScrollListener;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetNewsListRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetNewsListResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.lm.android.utils.ConstUtils;
import com.lm.android.utils.TimeUtils;
import com.lm.android.widgets.NothingView;
import com.lm.android.widgets.TagView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 消息列表的fragment
 * 这里有两种情况，在首页两种消息列表的形式是不一样的，一种是即时统计
 * 一种是全部消息
 * 因此这里需要在bundle里面之地显示的类型
 */
public class NewsListFragment extends BaseFragment {
	/**
	 * With TYPE_HOME the adapter adds a header row at position 0 and a footer row after the last
	 * message, and the list is cut to at most 10 messages; with TYPE_ALL rows are plain and more
	 * pages load on scroll.
	 */
	public final static int TYPE_HOME = 1;
	public final static int TYPE_ALL  = 2;
	
	/**
	 * Set once in initData from the "news_list_type" argument, defaulting to TYPE_ALL when the key
	 * is absent.
	 */
	private int listType;//要显示的消息列表的类型
	
	/**
	 * Backing data for the adapter; page 0 replaces it, later pages append to it, and adapter
	 * positions map onto it differently for each listType.
	 */
	private ArrayList<GetNewsListResponseModel> newsList;
	
	private RecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;
	private BaseRecyclerAdapter adapter;
	private NothingView emptyView;
	
	/**
	 * Page index sent with each request, where 0 is the first page and makes onGetDatas clear the
	 * list. Refresh, resume and getDatasByFilter reset it to 0, the scroll listener raises it, and
	 * a failed request lowers it again.
	 */
	private int pageNumber = 0;
	private int pageSize = 20;
	/**
	 * Query string sent unchanged with every request until getDatasByFilter replaces it; null
	 * until then.
	 */
	private String filters;//查询条件
	/**
	 * Paging limits copied from the last successful response; the scroll listener only asks for
	 * more while pageNumber is below totalPages and newsList holds fewer than totalCount items.
	 */
	private long totalPages = 1;
	private long totalCount = 0;
	
	//标记当前是不是在进行数据加载
	private boolean loading = false;
	
	/**
	 * Formats the deadline shown for message types 1 and 10 as month-day hour:minute in the device
	 * locale.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
	
	/**
	 * Indexed directly by a message's subject value to fill the student-facing text.
	 */
	private String[] subjectNames;
	
	/**
	 * Arguments are attached only when extras is non-null; initData reads "news_list_type" from
	 * them.
	 */
	public static NewsListFragment newInstance(Bundle extras) {
		NewsListFragment fragment = new NewsListFragment();
		if(extras != null) {
			fragment.setArguments(extras);
		}
		return fragment;
	}
	@Override
	protected int returnLayoutRes() {
		return R.layout.fragment_news_list;
	}

	@Override
	protected void initData(Bundle extras) {
		subjectNames = getResources().getStringArray(R.array.all_subjects);
		
		listType = getArguments().getInt("news_list_type", TYPE_ALL);
		
		newsList = new ArrayList<GetNewsListResponseModel>();
		
		// Rows are laid out per listType. For TYPE_HOME with 3 messages the adapter has 5
		// positions: header 0, messages 1 to 3, footer 4. For TYPE_ALL, position n is message n.
		adapter = new BaseRecyclerAdapter() {

			@Override
			protected void onBindView(BaseViewHolder holder, int position) {
				// The header and footer positions of the home list use static layouts, so there is
				// nothing to bind for them.
				if((listType == TYPE_HOME) && (position == 0 || position == newsList.size() + 1)){
					//首页的头部和底部没有需要绑定的数据
				}else {
					//根据列表的类型和列表的位置取得需要显示的数据的实际位置
					int realPosition = listType == TYPE_ALL ? position + 1 : position;
					
					// realPosition is shifted so that realPosition - 1 is the newsList index in
					// both modes. With TYPE_ALL, position 0 gives realPosition 1 and index 0; with
					// TYPE_HOME, position 1 (just below the header) also gives index 0.
					GetNewsListResponseModel bean = newsList.get(realPosition-1);
					
					TextView tvTime = holder.getView(R.id.tv_time);
					
			        // The three intervals from createTime pick the coarsest unit that fits. For
			        // example, minute 90, hour 1 and day 0 fail the first two tests and show the
			        // hour text with 1, while minute 0 shows the right-now text.
			        long minute = TimeUtils.getIntervalByNow(new Date(bean.createTime), ConstUtils.TimeUnit.MIN);
			        long hour = TimeUtils.getIntervalByNow(new Date(bean.createTime), ConstUtils.TimeUnit.HOUR );
			        long day = TimeUtils.getIntervalByNow(new Date(bean.createTime), ConstUtils.TimeUnit.DAY );
			        String timeStr = null;
			        if (minute < 1){//一分钟内
			        	timeStr = getResources().getString(R.string.time_right_now);
			        }else if (minute >= 1 && hour < 1){ //一小时内
			        	timeStr = String.format(getResources().getString(R.string.time_minute_ago), String.valueOf(minute));
			        }else if (hour >= 1 && day < 1){//一天内
			        	timeStr = String.format(getResources().getString(R.string.time_hour_ago), String.valueOf(hour));
			        }else {
			        	timeStr = String.format(getResources().getString(R.string.time_day_ago), String.valueOf(day));
					}
			        tvTime.setText(timeStr);
			        
					TextView tvTitle = holder.getView(R.id.tv_title);//消息列表显示的标题信息
					TextView tvContent = holder.getView(R.id.tv_content);//消息列表显示的内容信息
					TagView tagview = holder.getView(R.id.tagview);
					// The tag is reset to its default text, tint and hidden state on every bind
					// because view holders are reused; only the teacher branches of types 2, 3, 4
					// and 6 make it visible again.
					tagview.setText(R.string.homework_newslist_daipi);
					tagview.setBackgroundColorTint(R.color.tag_daipi_bg_color_tint_list);
					tagview.setVisibility(View.GONE);
					// The message type chooses the title and body text. Types 1 and 10 vary only
					// the body by user type, types 8 and 9 ignore the user type, and other values
					// set no text.
					switch (newsList.get(realPosition-1).type) {
						case 1:
							tvTitle.setText(String.format(getResources().getString(R.string.teacher_assign_homework), bean.homeworkName));
							tvContent.setText(
									(AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER ? String.format(getResources().getString(R.string.class_and_question_amount), bean.departmentName, String.valueOf(bean.homeworkQuestionAmount)) :
										String.format(getResources().getString(R.string.class_and_question_amount_student), bean.departmentName, subjectNames[bean.subject], String.valueOf(bean.homeworkQuestionAmount)))
										+ "\n" + String.format(getResources().getString(R.string.time_deadline), TimeUtils.milliseconds2String(bean.deadLineTime, dateFormat))
									);
							break;
						case 2:
							// Types 2 to 7 branch on user type. Every student branch uses the
							// class name and subjectNames[bean.subject], while most teacher
							// branches show submission counts.
							if(AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER){
								//老师需要批改作业
								tagview.setVisibility(View.VISIBLE);
								tvTitle.setText(String.format(getResources().getString(R.string.teacher_check_homework),bean.homeworkName));
								tvContent.setText(String.format(getResources().getString(R.string.class_and_question_amount), bean.departmentName, String.valueOf(bean.homeworkQuestionAmount))
										+ "\n" + String.format(getResources().getString(R.string.teacher_homework_commit_checkout), String.valueOf(bean.submittedAmount), String.valueOf(bean.checkAmount)));
							}else {
								//学生的作业正在批改
								tvTitle.setText(String.format(getResources().getString(R.string.teacher_check_homework_student),bean.homeworkName));
								tvContent.setText(String.format(getResources().getString(R.string.teacher_homework_fix_details_student),bean.departmentName,subjectNames[bean.subject], bean.homeworkName));
							}
							break;
						case 3:
							if(AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER){
								//全体完成作业
								tagview.setVisibility(View.VISIBLE);
								tvTitle.setText(String.format(getResources().getString(R.string.teacher_homework_complete),bean.homeworkName));
								tvContent.setText(
										String.format(getResources().getString(R.string.class_and_question_amount), bean.departmentName, String.valueOf(bean.homeworkQuestionAmount)) + 
										"\n" + String.format(getResources().getString(R.string.teacher_homework_department_all_complete), String.valueOf(bean.submittedAmount))
										
										);
							}else {
								//作业全体完成
								tvTitle.setText(String.format(getResources().getString(R.string.teacher_homework_complete_student),bean.homeworkName));
								tvContent.setText(String.format(getResources().getString(R.string.class_and_question_amount_student), bean.departmentName, subjectNames[bean.subject], String.valueOf(bean.homeworkQuestionAmount)));
							}
							break;
						case 4:
							if(AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER){
								//作业到点提醒
								tagview.setVisibility(View.VISIBLE);
								tvTitle.setText(String.format(getResources().getString(R.string.teacher_homework_timeover),bean.homeworkName));
								tvContent.setText(
										String.format(getResources().getString(R.string.class_and_question_amount), bean.departmentName, String.valueOf(bean.homeworkQuestionAmount)) + 
										"\n" + String.format(getResources().getString(R.string.teacher_homework_timeover_details), String.valueOf(bean.submittedAmount), String.valueOf(bean.noSubmittedAmount))
										);
							}else {
								//作业到点提醒
								tvTitle.setText(String.format(getResources().getString(R.string.teacher_homework_timeover_student),bean.homeworkName));
								tvContent.setText(String.format(getResources().getString(R.string.teacher_homework_fix_details_student),bean.departmentName,subjectNames[bean.subject], bean.homeworkName));
							}
							break;
						case 5:
							if(AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER){
								//告诉老师学生名字，作业名称，以及班级名称
								tvTitle.setText(String.format(getResources().getString(R.string.teacher_homework_fix), bean.studentName));
								tvContent.setText(String.format(getResources().getString(R.string.teacher_homework_fix_details), bean.departmentName, bean.homeworkName));
							}else {
								//需要修改报告
								tvTitle.setText(getResources().getString(R.string.teacher_homework_fix_student));
								tvContent.setText(String.format(getResources().getString(R.string.teacher_homework_fix_details_student),bean.departmentName, subjectNames[bean.subject],bean.homeworkName));
							}
							break;
						case 6:
							if(AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER){
								tagview.setVisibility(View.VISIBLE);
								tvTitle.setText(String.format(getResources().getString(R.string.teacher_homework_urge), bean.homeworkName));
								tvContent.setText(
										String.format(getResources().getString(R.string.class_and_question_amount), bean.departmentName, String.valueOf(bean.homeworkQuestionAmount)) + 
										"\n" + String.format(getResources().getString(R.string.teacher_homework_timeover_details), String.valueOf(bean.submittedAmount), String.valueOf(bean.noSubmittedAmount))
										);
							}else {
								//作业需要催交
								tvTitle.setText(getResources().getString(R.string.teacher_homework_urge_student));
								tvContent.setText(String.format(getResources().getString(R.string.teacher_homework_fix_details_student),bean.departmentName, subjectNames[bean.subject],bean.homeworkName));
							}
							break;
						case 7:
							if(AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER){
								//告诉老师学生名字，作业名称，以及班级名称
								tvTitle.setText(String.format(getResources().getString(R.string.teacher_homework_zan), bean.studentName));
								tvContent.setText(String.format(getResources().getString(R.string.teacher_homework_fix_details), bean.departmentName, bean.homeworkName));
							}else {
								//老师同意修改
								tvTitle.setText(String.format(getResources().getString(R.string.teacher_homework_zan_student), bean.teacherName));
								tvContent.setText(String.format(getResources().getString(R.string.teacher_homework_fix_details_student),bean.departmentName, subjectNames[bean.subject],bean.homeworkName));
							}
							break;
						case 9:
							//作业正在批改
							tvTitle.setText(String.format(getResources().getString(R.string.teacher_check_homework_student_correcting),bean.homeworkName));
							tvContent.setText(String.format(getResources().getString(R.string.teacher_homework_fix_details_student),bean.departmentName, subjectNames[bean.subject],bean.homeworkName));
							break;
						case 8:
							// Type 8 is a class notice: the title names the class and the body is
							// the notice text itself, with no homework fields used.
							tvTitle.setText(String.format(getResources().getString(R.string.teacher_homework_notice),bean.departmentName));
							tvContent.setText(bean.departmentMessage);
							break;
						case 10:
							//再次布置作业的消息通知
							tvTitle.setText(String.format(getResources().getString(R.string.teacher_assign_homework_again), bean.homeworkName));
							tvContent.setText(
								(AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER ? String.format(getResources().getString(R.string.class_and_question_amount), bean.departmentName, String.valueOf(bean.homeworkQuestionAmount)) :
									String.format(getResources().getString(R.string.class_and_question_amount_student), bean.departmentName, subjectNames[bean.subject], String.valueOf(bean.homeworkQuestionAmount)))
									+ "\n" + String.format(getResources().getString(R.string.time_deadline), TimeUtils.milliseconds2String(bean.deadLineTime, dateFormat))
								);
							break;
						default:
							break;
					}
				}
			}
			
			@Override
			protected int getLayoutResId(int viewType) {
				// viewType 0 and newsList.size()+1 are compared against the same header and footer
				// values that onBindView and the click listener test as positions.
				if((listType == TYPE_HOME) && (viewType == 0) ){
					return R.layout.listitem_home_newslist_header;
				}else if ((listType == TYPE_HOME) && (viewType == newsList.size()+1)){
					return R.layout.listitem_home_newslist_footer;
				}else {
					return R.layout.listitem_home_newslist_item;
				}
			}
			
			@Override
			public int getItemCount() {
				// An empty list yields zero rows, so the home header and footer are hidden too;
				// otherwise TYPE_HOME adds 2 rows for them.
				if(newsList.size() == 0){
					return 0;
				}else {
					return  listType == TYPE_HOME? newsList.size()+2 : newsList.size();
				}
			}
		};
		
		adapter.setOnItemClickListener(new OnItemClickListener() {	
			@Override
			public void onItemClick(int position) {
				// Tapping the home header or footer opens the full message list screen rather than
				// a single message.
				if((listType == TYPE_HOME) && (position == 0 || position == newsList.size()+1)){
					//全部消息详情
					Intent intent = new Intent(context, TotalNewsListActivity.class);
					startActivity(intent);
				}else {
					//根据列表的类型和列表的位置取得需要显示的数据的实际位置
					int realPosition = listType == TYPE_ALL ? position + 1 : position;
					// Uses the same realPosition mapping as onBindView. Teachers mostly go to the
					// deployment overview by homeworkDeploymentId, and students go to doing the
					// homework or to its report by homeworkSubmissionId.
					switch (newsList.get(realPosition - 1).type) {
					case 1:
						if(AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER){
							HomeworkOverviewActivity.start(context, newsList.get(realPosition - 1).homeworkDeploymentId, newsList.get(realPosition - 1).homeworkName);
						}else {
							StudentDoHomeworkActivity.start(context, newsList.get(realPosition - 1).homeworkSubmissionId, newsList.get(realPosition - 1).homeworkName);
						}
						break;
					case 2:
						if(AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER){
							HomeworkOverviewActivity.start(context, newsList.get(realPosition - 1).homeworkDeploymentId, newsList.get(realPosition - 1).homeworkName);
						}else {
							HomeworkReportActivity.launch(context, newsList.get(realPosition - 1).homeworkSubmissionId, "");
						}
						break;
					case 3:
						if(AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER){
							HomeworkOverviewActivity.start(context, newsList.get(realPosition - 1).homeworkDeploymentId, newsList.get(realPosition - 1).homeworkName);
						}else {
							HomeworkReportActivity.launch(context, newsList.get(realPosition - 1).homeworkSubmissionId, "");
						}
						break;
					case 4:
						if(AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER){
							HomeworkOverviewActivity.start(context, newsList.get(realPosition - 1).homeworkDeploymentId, newsList.get(realPosition - 1).homeworkName);
						}else {
							StudentDoHomeworkActivity.start(context, newsList.get(realPosition - 1).homeworkSubmissionId, newsList.get(realPosition - 1).homeworkName);
						}
						break;
					case 5:
						// For type 5, the teacher opens the grading screen for the deployment and
						// class instead of the overview.
						if(AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER){
							//代表老师，那么需要查看批改详情
							TeacherGradeHomeworkActivity.startWatchingCorrections(context, newsList.get(realPosition - 1).homeworkDeploymentId, newsList.get(realPosition - 1).homeworkName, newsList.get(realPosition - 1).departmentName, 0, true);
						}else {
							HomeworkReportActivity.launch(context, newsList.get(realPosition - 1).homeworkSubmissionId, "");
						}
						break;
					case 6:
						if(AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER){
							HomeworkOverviewActivity.start(context, newsList.get(realPosition - 1).homeworkDeploymentId, newsList.get(realPosition - 1).homeworkName);
						}else {
							StudentDoHomeworkActivity.start(context, newsList.get(realPosition - 1).homeworkSubmissionId, newsList.get(realPosition - 1).homeworkName);
						}
						break;
					case 7:
						//同意修改
						if(AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER){
							HomeworkOverviewActivity.start(context, newsList.get(realPosition - 1).homeworkDeploymentId, newsList.get(realPosition - 1).homeworkName);
						}else {
							HomeworkReportActivity.launch(context, newsList.get(realPosition - 1).homeworkSubmissionId, "");
						}
						break;
					case 9:
						//打开作业报告页面
						HomeworkReportActivity.launch(context, newsList.get(realPosition - 1).homeworkSubmissionId, "");
						break;
					// Type 8 opens the class notes by departmentId for both user types.
					case 8:
						//查看班级笔记
						ClassNotesActivity.start(context, newsList.get(realPosition - 1).departmentId);
						break;
					case 10:
						//作业再次布置的消息,学生老师不同
						if(AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER){
							HomeworkOverviewActivity.start(context, newsList.get(realPosition - 1).homeworkDeploymentId, newsList.get(realPosition - 1).homeworkName);
						}else {
							StudentDoHomeworkActivity.start(context, newsList.get(realPosition - 1).homeworkSubmissionId, newsList.get(realPosition - 1).homeworkName);
						}
						break;
					default:
						break;
					}
				}
			}
		});
	}

	@Override
	protected void initView(View rootView) {
		cancelRequestOnStop = false;
		
		emptyView = (NothingView) rootView.findViewById(R.id.no_data);
		// The empty view is set up here once for the user type; onGetDatas shows it whenever
		// newsList ends up empty.
		if(AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER){
			emptyView.setupImage(R.drawable.news_list_no_data_teacher);
			emptyView.setupTextContent(getResources().getString(R.string.news_list_no_data_teacher));
		}else {
			emptyView.setupImage(R.drawable.news_list_no_data_student);
			emptyView.setupTextContent(getResources().getString(R.string.news_list_no_data_student));
		}
		
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
		refreshLayout.setColorSchemeResources(com.lm.android.utils.R.color.colorPrimary, R.color.color_primary_pressed);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {		
			@Override
			public void onRefresh() {
				// Resetting to page 0 makes onGetDatas clear the list before adding the fresh
				// first page.
				pageNumber = 0;
				loadNews();
			}
		});
		
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setAdapter(adapter);
		
		// The home block has no pull-to-refresh; onResume reloads it instead.
		if(listType == TYPE_HOME){
			refreshLayout.setEnabled(false);
		}else {
			refreshLayout.setEnabled(true);
		}
		
		recyclerView.addOnScrollListener(new EndlessScrollListener(new EndlessScrollListener.LoadMoreCallback() {		
			@Override
			public void onLoadMore() {
				//只有消息列表才有底部也，消息首页没有底部也
				if(listType == TYPE_ALL && pageNumber < totalPages && newsList.size() < totalCount  &&  (!loading) ){
					// Paging applies only to TYPE_ALL, and all four conditions must hold. A
					// request in flight, or newsList.size() reaching totalCount, stops further
					// increments.
					pageNumber++;
					loadNews();
				}
			}
		}));
		
		// The loading dialog is shown in both modes, but only TYPE_ALL loads here; TYPE_HOME loads
		// in onResume, and both request callbacks dismiss the dialog.
		showLoadingDialog();
		if(listType == TYPE_ALL)loadNews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//仅仅在首页消息列表的时候在恢复页面的时候更新页面
		if(listType == TYPE_HOME && (!loading)){
			// The home block reloads its first page each time the fragment resumes, unless a load
			// is already running.
			pageNumber = 0;
			loadNews();
		}
	}

	@Override
	protected void onViewClickListener(View v) {
	
	}

	@Override
	protected void userReLoginSuccess(int requestCode) {
		// After a successful re-login, repeats the request for the current pageNumber and filters.
		loadNews();
	}

	@Override
	protected void userReLoginCancel(int requestCode) {
		
	}
	
	/*
	 * 
	 * 
	 * 以下逻辑为数据的加载
	 */
	
	private void loadNews(){
		GetNewsListRequestModel requestModel = new GetNewsListRequestModel();
		requestModel.pageNumber = pageNumber;
		requestModel.pageSize = pageSize;
		requestModel.filters = filters;
		
		// Set before the request and cleared at the end of both callbacks; the scroll listener and
		// onResume read it to avoid overlapping loads.
		loading = true;
		// The endpoint depends on the user type, and the callback parses the payload values as a
		// list of GetNewsListResponseModel.
		httpGetRequest(AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER ? Urls.getTotalNewsList : Urls.getStudentTotalNewsList, requestModel, 
				new BaseGetResponseCallback(context, new TypeToken<BaseGetResponseModel<ArrayList<GetNewsListResponseModel>>>(){}.getType(), gson, 50001, false) {
					
					@SuppressWarnings("unchecked")
					@Override
					public void onGetDatas(BaseGetPayloadModel payload) {
						dismissLoadingDialog();
						
						// Paging limits are refreshed from every successful page, so the scroll
						// guard uses the latest server counts.
						totalPages = payload.pageTotal;
						totalCount = payload.totalCount;
						refreshLayout.setRefreshing(false);
						// Page 0 replaces the list; any later page appends to what is already
						// shown.
						if(pageNumber == 0){
							//第一页，清空列表
							newsList.clear();
						}
						newsList.addAll((ArrayList<GetNewsListResponseModel>)payload.values);
						
						//首页的排列
						if(listType == TYPE_HOME && newsList.size() > 10){
							//伪分页数据，大于10个显示前10个
							for(int i = newsList.size() - 1; i >= 10; i--){
								// Removes from the end backwards so the indices still to visit
								// stay valid. With 20 messages, indices 19 down to 10 are removed,
								// leaving 10 messages and an adapter count of 12 with header and
								// footer.
								newsList.remove(i);
							}
						}
						// Only the whole list is checked, so the empty view appears only when
						// nothing is loaded at all.
						if(newsList.size() == 0){
							emptyView.setVisibility(View.VISIBLE);
							recyclerView.setVisibility(View.GONE);
						}else {
							emptyView.setVisibility(View.GONE);
							recyclerView.setVisibility(View.VISIBLE);
						}
						
						adapter.notifyDataSetChanged();
						// loading is cleared only after the adapter has been notified of the new
						// data.
						loading = false;
					}
					
					@Override
					public void onRequestFailedOpt() {
						dismissLoadingDialog();
						refreshLayout.setRefreshing(false);
						// The failed page is stepped back so the next scroll asks for it again. If
						// page 2 fails, pageNumber becomes 1 and the next onLoadMore raises it to
						// 2 again; page 0 stays at 0.
						if(pageNumber > 0){
							pageNumber--;
						}
						loading = false;
					}
				});
	}
	
	/**
	 * 对外开放接口，通过调用该方法去加载数据
	 * @param filters 加载数据的查询条件 
	 */
	public void getDatasByFilter(String filters){
		// Starts over at page 0 so the filtered results replace the list; the filters are then
		// kept for later refreshes and pages.
		pageNumber = 0;
		this.filters = filters;
		loadNews();
	}
}
