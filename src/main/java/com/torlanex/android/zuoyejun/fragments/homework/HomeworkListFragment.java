/*
 * Loads paged homework lists from the server for teacher or student views and shows them in a
 * pull-to-refresh list. The arguments choose the list type and an optional teacher or department.
 * loadHomeworks builds a teacher or student request from the type, the stored filters and
 * pageNumber, and requestHomeworks sends it. Its callback replaces the rows when the page is 0 and
 * appends them otherwise. Swipe refresh, refreshDatas and refreshDatasByFilter reset pageNumber to
 * 0, and the endless-scroll callback advances it while pageTotal, totalCount and loading allow. A
 * row tap opens a screen chosen by list type and status; for some teacher rows, openHomework first
 * fetches a submission.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.HomeworkOverviewActivity;
import com.torlanex.android.zuoyejun.activities.homework.HomeworkReportActivity;
import com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkActivity;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.EndlessScrollListener;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkListStudentRequest;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkListTeacherRequest;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkSubmissionRequest;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkListResponse;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkSubmissionResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.utils.TimeUtils;
import com.lm.android.widgets.CircleTextView;
import com.lm.android.widgets.DividerItemDecoration;
import com.lm.android.widgets.NothingView;
import com.lm.android.widgets.TagView;
import com.lm.android.widgets.TextProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @desc
 * 作业列表Fragment
 */
public class HomeworkListFragment extends BaseFragment {
	
    /** 老师的所有作业 */
    public static final int TYPE_TEACHER_ALL = 1;
    /** 老师的待批改作业 */
    public static final int TYPE_TEACHER_TODO = 2;
    /** 学生的所有作业 */
    public static final int TYPE_STUDENT_ALL = 3;
    /** 学生的待考作业列表 */
    public static final int TYPE_STUDENT_TODO = 4;

    /** 作业列表类型 */
    private int questionGroupType;
    /** Start作业按钮的作业列表*/
    private boolean fromStartHomeworkButton;
    /** 学科id */
    private String subjectId;
    /** 是否是从老师作业历史跳转而来 */
    private boolean fromHomeworkHistory;
    /** 班级id */
    private String departmentId;
    /** 从作业历史跳转的老师的userId */
    private String teacherId;
    /** 主动下拉刷新 */
    private SwipeRefreshLayout refreshLayout;
    /** no data layout */
    private NothingView noDataView;
    /** show homeworks */
    private RecyclerView recyclerView;
    /** adapter */
    private BaseRecyclerAdapter adapter;
    /** homeworks */
    private List<GetHomeworkListResponse> homeworks;
    /** 页码 */
    private int pageNumber = 0;
    /** 每页显示条数 */
    private int pageSize = 20;
    /**
     * Starts at 1 and is overwritten by every successful response, so the page check in onLoadMore
     * passes before the first reply (0 < 1).
     */
    private long pageTotal = 1;
    /**
     * Starts at 0, so the size check in onLoadMore (size < 0) fails until the first response sets
     * the real count. This blocks load-more before any data has arrived.
     */
    private long totalCount = 0;
    /** 是否正在加载  */
    private boolean loading = false;

    /** 老师的作业列表筛选的状态 */
    private String statusFilter;
    /** 老师的作业列表筛选的班级，用逗号(,)分隔的单个或多个班级ID列表 */
    private String departmentFilter;

    /**
     * Plain list of the given type, with no teacher or department restriction.
     */
    public static HomeworkListFragment newInstance(int type) {
        HomeworkListFragment homeworkListFragment = new HomeworkListFragment();
        Bundle args = new Bundle();
        args.putInt("questionGroupType", type);
        homeworkListFragment.setArguments(args);
        return homeworkListFragment;
    }
    
    /**
     * loadHomeworks puts teacherId into the teacher request's userId. departmentId replaces the
     * department filter for teachers and sets the student request's departmentId.
     */
    public static HomeworkListFragment newInstance(int type, String teacherId, String departmentId) {
    	HomeworkListFragment homeworkListFragment = new HomeworkListFragment();
        Bundle args = new Bundle();
        args.putInt("questionGroupType", type);
        args.putString("teacherId", teacherId);
        args.putString("departmentId", departmentId);
        homeworkListFragment.setArguments(args);
        return homeworkListFragment;
    }
    
    /**
     * With fromHomeworkHistory true, loadHomeworks always uses departmentId as the department,
     * even when it is empty or null. That also replaces any departmentFilter set through
     * refreshDatasByFilter.
     */
    public static HomeworkListFragment newInstance(int type, boolean fromHomeworkHistory,
			String departmentId) {
    	HomeworkListFragment homeworkListFragment = new HomeworkListFragment();
        Bundle args = new Bundle();
        args.putInt("questionGroupType", type);
        args.putBoolean("fromHomeworkHistory", fromHomeworkHistory);
        args.putString("departmentId", departmentId);
        homeworkListFragment.setArguments(args);
        return homeworkListFragment;
	}
    
    /**
     * Going back to page 0 makes the success callback clear the old rows before adding the new
     * ones.
     */
    public void refreshDatas() {
        pageNumber = 0;
        loadHomeworks();
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_homework_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    	// A missing type falls back to the teacher's full list. fromStartHomeworkButton is read
    	// here with a default of false.
    	questionGroupType = getArguments().getInt("questionGroupType", TYPE_TEACHER_ALL);
    	fromStartHomeworkButton = getArguments().getBoolean("fromStartHomeworkButton",false);
        fromHomeworkHistory = getArguments().getBoolean("fromHomeworkHistory",false);
        teacherId = getArguments().getString("teacherId");
        departmentId = getArguments().getString("departmentId");
        homeworks = new ArrayList<GetHomeworkListResponse>();

        adapter = new BaseRecyclerAdapter() {

            @Override
            protected void onBindView(BaseViewHolder holder, int position) {
            	// Read once per bind and compared with dateThru, which is treated as epoch
            	// milliseconds like the current time.
            	long sysTime = System.currentTimeMillis();
                TextView tvTitle = holder.getView(R.id.tv_title);
                TagView tagviewChecking = holder.getView(R.id.tagview_checking);
                TagView tagviewDelay = holder.getView(R.id.tagview_delay);
                tagviewDelay.setBackgroundColorTint(R.color.homework_list_completed);
                TextView tvTimeStart = holder.getView(R.id.tv_time_start);
                TextView tvContent = holder.getView(R.id.tv_content);
                TextView tvTimeEnd = holder.getView(R.id.tv_time_end);
                TagView tagviewDeadline = holder.getView(R.id.tagview_deadline);
                // Reset on every bind because RecyclerView reuses row views, so a reused row could
                // otherwise keep another row's state.
                tagviewDeadline.setSelected(false);
                CircleTextView ctvStatus = holder.getView(R.id.status);
                TextProgressBar progressBar = holder.getView(R.id.progressbar);

                GetHomeworkListResponse res = homeworks.get(position);
                tvTitle.setText(res.homeworkName);
                // Builds text of the form department name, a bar, then the total amount followed
                // by a resource suffix.
                tvContent.setText(res.departmentName + " | " + res.totalAmount
						+ getResources().getString(R.string.homework_list_ti));
                tvTimeStart.setText(TimeUtils.milliseconds2String(res.dateFrom, dateFormat) + "发布");

                tvTimeEnd.setText(TimeUtils.milliseconds2String(res.dateThru, dateFormat) + getResources().getString(R.string.homework_list_deadling));

                // The deadline tag appears once the current time reaches or passes dateThru. For
                // example, with dateThru = 1000 and now = 1000, it is shown.
                if(sysTime >= res.dateThru) {
                	tagviewDeadline.setVisibility(View.VISIBLE);
                } else {
                	tagviewDeadline.setVisibility(View.GONE);
                }

                // Student types (3, 4, and any value other than 1 or 2) take this branch. Both
                // tags are hidden first and shown again only by the checks below, and progress
                // uses submittedAmount and totalAmount.
                if(questionGroupType != TYPE_TEACHER_ALL
                		&& questionGroupType != TYPE_TEACHER_TODO) {
                	tagviewDelay.setVisibility(View.GONE);
                	tagviewChecking.setText(R.string.homework_newslist_cui);
                	tagviewChecking.setBackgroundColorTint(R.color.homework_list_completed);
                	tagviewChecking.setVisibility(View.GONE);
                	progressBar.setText(res.submittedAmount + "/" + res.totalAmount
							+ getResources().getString(R.string.homework_list_student_has_complete));
                	progressBar.setProgress(res.submittedAmount, res.totalAmount);

                	if(res.isHurriedUp) {
                		tagviewChecking.setVisibility(View.VISIBLE);
                	} else {
                		tagviewChecking.setVisibility(View.GONE);
                	}
                	// status must not be null, because equalsIgnoreCase is called on it. Only
                	// PROCESSING rows can show the delay tag.
                	if(res.status.equalsIgnoreCase("PROCESSING")) {
                		ctvStatus.setText(R.string.homework_list_processing);
                		ctvStatus.setBackgroundColorTintList(R.color.setup_answersheet_jd_type_selected);

                		// The delay tag appears when a PROCESSING homework's deadline has been
                		// reached or passed.
                		if(sysTime >= res.dateThru) {
                			tagviewDelay.setVisibility(View.VISIBLE);
                		}
                	} else if(res.status.equalsIgnoreCase("GRADING")) {
                		ctvStatus.setText(R.string.homework_list_grading);
                		ctvStatus.setBackgroundColorTintList(R.color.homework_list_grading);
                	} else if(res.status.equalsIgnoreCase("CORRECTING")) {
                		ctvStatus.setText(R.string.homework_list_correcting);
                		ctvStatus.setBackgroundColorTintList(R.color.homework_list_correcting);
                	} else if(res.status.equalsIgnoreCase("COMPLETED")) {
                		ctvStatus.setText(R.string.homework_list_completed);
                		ctvStatus.setBackgroundColorTintList(R.color.homework_list_completed);
                	}
                } else {
                	// Teacher branch: progress counts students through studentSubmittedAmount and
                	// studentTotalAmount. The checking tag is shown only for GRADING rows.
                	tagviewDelay.setVisibility(View.GONE);
                	tagviewChecking.setText(R.string.homework_newslist_daipi);
                	tagviewChecking.setBackgroundColorTint(R.color.tag_daipi_bg_color_tint_list);
                	tagviewChecking.setVisibility(View.GONE);
                	progressBar.setText(res.studentSubmittedAmount + "/" + res.studentTotalAmount
							+ getResources().getString(R.string.homework_list_teacher_has_submit));
                	progressBar.setProgress(res.studentSubmittedAmount, res.studentTotalAmount);

                	if(res.status.equalsIgnoreCase("CREATED")) {
                		ctvStatus.setText(R.string.homework_list_not_start);
                		ctvStatus.setBackgroundColorTintList(R.color.homework_list_unstart);
                	} else if(res.status.equalsIgnoreCase("PROCESSING")) {
                		ctvStatus.setText(R.string.homework_list_processing);
                		ctvStatus.setBackgroundColorTintList(R.color.setup_answersheet_jd_type_selected);
                	} else if(res.status.equalsIgnoreCase("GRADING")) {
                		ctvStatus.setText(R.string.homework_list_grading);
                		ctvStatus.setBackgroundColorTintList(R.color.homework_list_grading);
                		tagviewChecking.setVisibility(View.VISIBLE);
                	} else if(res.status.equalsIgnoreCase("COMPLETED")) {
                		ctvStatus.setText(R.string.homework_list_completed);
                		ctvStatus.setBackgroundColorTintList(R.color.homework_list_completed);
                	}
                }
            }

            @Override
            protected int getLayoutResId(int viewType) {
                return R.layout.listitem_homework_list_item;
            }

            @Override
            public int getItemCount() {
                return homeworks.size();
            }
        };

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            	 // 教师
            	if(questionGroupType == TYPE_TEACHER_ALL || questionGroupType == TYPE_TEACHER_TODO) {
            		// A user type of 1 opens the overview screen directly. Any other user type on
            		// a teacher list goes through openHomework, which first fetches the
            		// submission.
            		int userType = AppPropertyStore.getUserType(appPropertyDao);

            		if(userType == 1) {
            			HomeworkOverviewActivity.start(context, homeworks.get(position).homeworkDeploymentId, homeworks.get(position).homeworkName);
            		} else {
            			openHomework(homeworks.get(position).homeworkDeploymentId, homeworks.get(position).homeworkName);
            		}
            	} else { // 学生
					// Students: PROCESSING opens the answering screen, and GRADING, CORRECTING or
					// COMPLETED open the report. Any other status does nothing on tap.
					if(homeworks.get(position).status.equalsIgnoreCase("PROCESSING")) {
						StudentDoHomeworkActivity.start(context, homeworks.get(position).homeworkSubmissionId, homeworks.get(position).homeworkName);
						// When fromStartHomeworkButton is set, the host activity is closed right
						// after the answering screen is started.
						if(fromStartHomeworkButton) {
							getActivity().finish();
						}
					} else if(homeworks.get(position).status.equalsIgnoreCase("GRADING")
							|| homeworks.get(position).status.equalsIgnoreCase("CORRECTING")
							|| homeworks.get(position).status.equalsIgnoreCase("COMPLETED")) {
						HomeworkReportActivity.launch(context, homeworks.get(position).homeworkSubmissionId, "");
					}
				}
            }
        });
    }

    @Override
    protected void initView(View contentView) {
    	// Shown before the first load and dismissed in both the success and the failure callback
    	// of requestHomeworks.
    	showLoadingDialog();

        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(com.lm.android.utils.R.color.colorPrimary, R.color.color_primary_pressed);
        noDataView = (NothingView) contentView.findViewById(R.id.no_data);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(
				context, getResources().getDimensionPixelSize(R.dimen.divider_height),
				1, 0,
				R.color.color_simple_divider));

        // Pull-to-refresh goes back to page 0, so the response replaces the current rows.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        	@Override
        	public void onRefresh() {
        		pageNumber = 0;
        		loadHomeworks();
        	}
        });

        recyclerView.addOnScrollListener(new EndlessScrollListener(new EndlessScrollListener.LoadMoreCallback() {
			@Override
			public void onLoadMore() {
				// All three guards must pass. For example, with pageSize 20, totalCount 45 and
				// pageTotal 3, page 0 gives 20 rows, so page 1 loads. Page 1 gives 40 rows, so
				// page 2 loads. Page 2 gives 45 rows, and 45 < 45 is false, so loading stops.
				if((pageNumber < pageTotal) && (homeworks.size() < totalCount) && !loading) {
					pageNumber += 1;
					loadHomeworks();
				}
			}
		}));

		// The empty-state picture and text depend on the stored user type, where 1 uses the
		// teacher set.
		int userType = AppPropertyStore.getUserType(appPropertyDao);
        if(userType == 1) {
        	noDataView.setupImage(R.drawable.homework_list_no_data_teacher);
        	noDataView.setupTextContent(getResources().getString(R.string.homework_list_teacher_no_data));
        } else {
        	noDataView.setupImage(R.drawable.homework_list_no_data_student);
        	noDataView.setupTextContent(getResources().getString(R.string.homework_list_student_all_done));
        }

        // First load, at the current pageNumber (0 on a fresh fragment).
        loadHomeworks();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads page 0 whenever the stored flag says the list needs refreshing. The flag is only
        // read here.
        if(AppPropertyStore.isHomeworkListNeedRefresh(appPropertyDao)) {
            refreshDatas();
        }
        // The student to-do list reloads page 0 on every resume.
        if(questionGroupType == TYPE_STUDENT_TODO) {
        	refreshDatas();
        }
    }

    @Override
    protected void onViewClickListener(View view) {

    }

    @Override
    protected void userReLoginSuccess(int requestWhat) {

    }

    @Override
    protected void userReLoginCancel(int requestWhat) {

    }

    /**
     * 作业列表筛选之后根据筛选条件加载数据
     * @param departmentFilter 筛选的班级，用逗号(,)分隔的单个或多个班级ID列表
     * @param statusFilter 筛选的状态
     * @param subjectId 筛选的学科id
     */
    public void refreshDatasByFilter(String departmentFilter, String statusFilter, String subjectId) {
        // pageNumber is reset here, so a filter change after scrolling replaces the old rows with
        // the first page of the filtered results.
        pageNumber = 0;
        // Stored in fields so that later pages, pull-to-refresh and refreshDatas keep applying the
        // same filters.
        this.departmentFilter = departmentFilter;
        this.statusFilter = statusFilter;
        this.subjectId = subjectId;
        loadHomeworks();
    }

    /**
     * 加载作业列表
     */
    private void loadHomeworks() {
    	// Types 1 and 2 build a teacher request, and every other type builds a student request.
    	if(questionGroupType == TYPE_TEACHER_ALL
    			|| questionGroupType == TYPE_TEACHER_TODO) { // 老师
    		String url = Urls.getHomeworkDeployments;

    		GetHomeworkListTeacherRequest req = new GetHomeworkListTeacherRequest();
    		req.pageNumber = pageNumber;
    		req.pageSize = pageSize;

    		// The to-do list uses its own endpoint and does not send statusFilter. The full list
    		// sends statusFilter, which may be null.
    		if(questionGroupType == TYPE_TEACHER_TODO) {
    			url = Urls.getHomeworkDeploymentsWithGradingSubmission;
    		} else {
    			req.status = statusFilter;
    		}
    		// Set first from the filter, then possibly replaced by departmentId in the next step.
    		req.departmentIds = departmentFilter;

    		if(fromHomeworkHistory || !StringUtils.isEmpty(departmentId)) { // 从作业历史库跳转到的列表
    			req.departmentIds = departmentId;
    		}
    		// Restricts the list to another teacher's homework only when a teacherId argument was
    		// given.
    		if(!StringUtils.isEmpty(teacherId)) {
    			req.userId = teacherId;
    		}

    		requestHomeworks(url, req);
    	} else { // 学生
    		String url = Urls.getHomeworkSubmissions;

    		GetHomeworkListStudentRequest req = new GetHomeworkListStudentRequest();
    		req.pageNumber = pageNumber;
    		req.pageSize = pageSize;
    		// The student to-do list always asks for PROCESSING, whatever statusFilter holds.
    		if(questionGroupType == TYPE_STUDENT_TODO) {
    			req.status = "PROCESSING";
    		} else {
    			req.status = statusFilter;
    		}
    		if(!StringUtils.isEmpty(subjectId)) {
    			// subjectId must be a decimal integer string, because Integer.valueOf throws
    			// NumberFormatException otherwise.
    			req.subjectId = Integer.valueOf(subjectId);
    		}

    		if(fromHomeworkHistory || !StringUtils.isEmpty(departmentId)) { // 从作业历史库跳转到的列表
    			req.departmentId = departmentId;
    		}
    		requestHomeworks(url, req);
    	}
    }

    /**
     * Month-day hour:minute in the device locale, used by onBindView for both the start and the
     * end time.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    /**
     * 请求作业列表
     * @param url 请求接口
     * @param req 请求参数
     */
	private void requestHomeworks(String url, Object req) {
		// Marks a request in flight so that onLoadMore will not start another one until this one
		// ends.
		loading = true;
		httpGetRequest(url, req,
				new BaseGetResponseCallback(context, new TypeToken<BaseGetResponseModel<List<GetHomeworkListResponse>>>(){}.getType(),
						gson, 50001) {

				@Override
				public void onGetDatas(BaseGetPayloadModel responsePayload) {
					dismissLoadingDialog();
					// Page totals are refreshed from every response and feed the guards in
					// onLoadMore.
					pageTotal = responsePayload.pageTotal;
					totalCount = responsePayload.totalCount;
					refreshLayout.setRefreshing(false);

					// Reads pageNumber when the response arrives, so page 0 replaces the rows and
					// any later page is appended.
					if(pageNumber == 0) {
						homeworks.clear();
					}

					List<GetHomeworkListResponse> templist = (List<GetHomeworkListResponse>) responsePayload.values;
					homeworks.addAll(templist);
					adapter.notifyDataSetChanged();

					// Switches between the empty view and the list based on the total rows held,
					// not on this response alone.
					if(ListUtils.isEmpty(homeworks)) {
						noDataView.setVisibility(View.VISIBLE);
						recyclerView.setVisibility(View.GONE);
					} else {
						noDataView.setVisibility(View.GONE);
						recyclerView.setVisibility(View.VISIBLE);
					}
					loading = false;
				}

				@Override
				public void onRequestFailedOpt() {
					dismissLoadingDialog();
					refreshLayout.setRefreshing(false);
					loading = false;
					// Undoes the increment from onLoadMore, so the next load-more asks for the
					// same page again. Page 0 stays at 0.
					if(pageNumber > 0) {
						pageNumber -= 1;
					}
				}
		});
	}

	/**
	 * 打开作业
	 * @param homeworkDeploymentId
	 * @param homeworkName
	 */
	private void openHomework(final String homeworkDeploymentId,
			final String homeworkName) {
		// Fetches the submissions for one deployment. A PROCESSING first entry opens the answering
		// screen, and any other status opens the report. An empty result only closes the dialog.
		showLoadingDialog();

		GetHomeworkSubmissionRequest req = new GetHomeworkSubmissionRequest();
		req.homeworkDeploymentId = homeworkDeploymentId;
		httpGetRequest(Urls.getHomeworkSubmissions, req, new BaseGetResponseCallback(context, new TypeToken<BaseGetResponseModel<List<GetHomeworkSubmissionResponse>>>(){}.getType(),
	    		gson, 50002) {

			@Override
			public void onGetDatas(BaseGetPayloadModel responsePayload) {
				dismissLoadingDialog();
				List<GetHomeworkSubmissionResponse> datas = (List<GetHomeworkSubmissionResponse>) responsePayload.values;
				if(!ListUtils.isEmpty(datas)) {
					GetHomeworkSubmissionResponse temp = datas.get(0);

					if(temp.status.equalsIgnoreCase("PROCESSING")) {
						StudentDoHomeworkActivity.start(context, temp.homeworkSubmissionId, homeworkName);
					} else {
						HomeworkReportActivity.launch(context, temp.homeworkSubmissionId, "");
					}
				}
			}

			@Override
			public void onRequestFailedOpt() {
				dismissLoadingDialog();
			}
	    });
	}
}
