/*
 * Shows one student's profile screen: a header with name, school, class, a generated avatar and a
 * gender icon; a grid of recent homework correct rates; three tabbed fragments that share the
 * student's departmentId and userId; and chat and call-parent actions. initData reads the intent
 * extras and builds the fragments, the pager adapter and the grid adapter. initView binds the
 * views to them and then fires loadBasicDetails and loadRelations. The network callbacks fill
 * basicDetails, relations, primaryRelation and recentCompletions, which the click listeners and
 * the grid adapter read later. The logged-in user type decides where the grid's data comes from
 * and which controls are hidden.
 */
package com.torlanex.android.zuoyejun.activities.classes;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.adapter.FragmentPagerTabAdapter;
import com.torlanex.android.zuoyejun.fragments.classes.studentinfofragments.CorrectRateFragment;
import com.torlanex.android.zuoyejun.fragments.classes.studentinfofragments.KnowledgeFragment;
import com.torlanex.android.zuoyejun.fragments.classes.studentinfofragments.StudentSurveyFragment;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetStudentRecentCompletionRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetTeacherStudentBasicDetailsRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetUserRelationRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetStudentRecentCompletionResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.GetTeacherStudentBasicDetailsResponceModel;
import com.torlanex.android.zuoyejun.net.model.response.GetUserRelationResponceModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.hyphenate.easeui.adapter.bean.ColorUtil;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.CustomViewPager;
import com.lm.android.widgets.NothingView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StudentDetailsActivity extends BaseActivity
{
    private List<BaseFragment>                            fragments;
    private String[]                                      tabTitles;
    private FragmentPagerTabAdapter                       pagerAdapter;
    /**
     * Raw list from the basic-details request; only its first entry is shown.
     */
    private ArrayList<GetTeacherStudentBasicDetailsResponceModel> studentList;
    /**
     * All relations returned for the viewed student, in server order; the call dialog dials index
     * 0.
     */
    private ArrayList<GetUserRelationResponceModel>       relations;
    private RelativeLayout                                recentCompletionLayout;
    private Boolean                                       isTeacher;
    /**
     * Starts as an empty list so the grid adapter can report a count of zero before any response
     * arrives; callbacks may later replace the whole list, not just its contents.
     */
    private ArrayList<GetStudentRecentCompletionResponseModel> recentCompletions =
            new ArrayList<>();
    private TextView                                      tvName, tvSchool, tvClass;
    private ImageView                                     ivAvatar;
    private BaseRecyclerAdapter                           circleAdapter;
    private RecyclerView                                  recyclerView;
    private GetTeacherStudentBasicDetailsResponceModel    basicDetails;
    private TabLayout                                     tabLayout;
    private CustomViewPager                               viewPager;
    private NothingView                                   nothingView;
    private ImageView                                     ivCall;
    private ImageView                                     ivSendMessage;
    private String                                        userId, studentName;
    /**
     * First entry of relations, or null until relations load or when the student has none; the
     * call button checks it before opening the dialog.
     */
    private GetUserRelationResponceModel                  primaryRelation;
    private String                                        departmentId;
    private String                                        currentUserId;
    private LinearLayout                                  llCallParents;

    @Override
    protected int getLayoutRes()
    {
        return R.layout.activity_class_studentinfo;
    }

    @Override
    protected int getMenuRes()
    {
        return R.menu.activity_class_studentinfo;
    }

    @Override
    protected void initView()
    {
        // The loading overlay is shown once here and cleared by the request callbacks, whichever
        // finishes first, and also when a grid item is bound.
        showLoading();
        enableHomeButton();
        applyTitle(R.string.studentinfo_title);
        LinearLayout llChart = (LinearLayout) findViewById(R.id.ll_chat);
        ImageView ivArrow = (ImageView) findViewById(R.id.img_arrow);
        nothingView = (NothingView) findViewById(R.id.nothingview);
        nothingView.setupTextContent(getString(R.string.none_data));
        nothingView.setupImage(R.drawable.nothing_charts);
        recentCompletionLayout = (RelativeLayout) findViewById(R.id.recent_completion);
        llCallParents = (LinearLayout) findViewById(R.id.ll_call_parents);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSchool = (TextView) findViewById(R.id.tv_school);
        tvClass = (TextView) findViewById(R.id.tv_class);
        ivAvatar = (ImageView) findViewById(com.hyphenate.easeui.R.id.iv_avatar);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        ivCall = (ImageView) findViewById(R.id.iv_call);
        ivSendMessage = (ImageView) findViewById(R.id.iv_sendmessage);
        viewPager.setCanScroll(false);
        // pagerAdapter and circleAdapter are built in initData, so both must exist before this
        // point or the views get null adapters.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Four columns, matching the pageSize of 4 in the student's recent-completion request, so
        // those items fit in one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(circleAdapter);
        // Students get no arrow, since for them the recent-completion row opens the list only when
        // it has data.
        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_STUDENT)
        {
            ivArrow.setVisibility(View.GONE);
        }
        recentCompletionLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Non-students always open the recent-completion list; a student opens it only
                // when recentCompletions is non-empty, for example after the student request
                // returns 3 items, but not after it returns none.
                if (AppPropertyStore.getUserType(appPropertyDao) != Utils.USER_TYPE_STUDENT ||
                        !ListUtils.isEmpty(recentCompletions))
                {
                    RecentComplectionActivity.start(activity, userId, departmentId);
                }
            }
        });
        Drawable drawableCall = DrawableUtils
                .getDrawableStateListRes(getResources(), R.drawable.ic_call,
                        com.lm.android.utils.R.color.colorPrimary);
        Drawable drawableSend = DrawableUtils
                .getDrawableStateListRes(getResources(), R.drawable.ic_sendmessage,
                        com.lm.android.utils.R.color.colorPrimary);
        ivCall.setBackground(drawableCall);
        ivSendMessage.setBackground(drawableSend);
        ivCall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A null primaryRelation means the relations request has not returned yet, failed,
                // or returned an empty list; the toast covers all three cases.
                if (primaryRelation == null)
                {
                    ToastUtils.showToast(activity, getString(R.string.no_parent_information));
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog, null);
                    ImageView imageViewCall = (ImageView) dialogView.findViewById(R.id.imageview_call);
                    imageViewCall.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            // Dials the phone of the first relation, the same entry held by
                            // primaryRelation, so the earlier null check ensures the list is
                            // non-empty here.
                            intent.setData(Uri.parse("tel:"+relations.get(0).phoneNumber));
                            // Without CALL_PHONE permission this tap places no call: on API 23 and
                            // up it requests the permission with code 111, and on older versions
                            // nothing happens; the user has to tap again once it is granted.
                            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) !=
                                    PackageManager.PERMISSION_GRANTED)
                            {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                                {
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},111);
                                }

                            }
                            else
                            {
                                startActivity(intent);
                            }
                        }
                    });
                    builder.setView(dialogView);
                    builder.show();
                }
            }
        });
        llChart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Chat opens with the viewed student by userId and name, not with a parent.
                ChatActivity.startChat(activity, userId, studentName);
            }
        });
        // Students cannot see the call-parents row at all.
        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_STUDENT)
        {
            llCallParents.setVisibility(View.GONE);
        }
        // Both requests run at the same time, and each callback dismisses the loading overlay
        // independently.
        loadBasicDetails();
        loadRelations();
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_STUDENT)
        {
            isTeacher = true;
        }
        else
        {
            isTeacher = false;
        }
        // The launching intent must carry extras, or getExtras() returns null and this throws; a
        // missing key yields a null string that is passed on to every request and fragment.
        departmentId = getIntent().getExtras().getString("departmentId");
        studentName = getIntent().getExtras().getString("name");
        userId = getIntent().getExtras().getString("userId");
        currentUserId = AppPropertyStore.getUserId(appPropertyDao);
        tabTitles = getResources().getStringArray(R.array.stduentinfo_tab_titles);
        fragments = new ArrayList<>();
        StudentSurveyFragment studentSurveyFragment = new StudentSurveyFragment();
        KnowledgeFragment knowledgeFragment = new KnowledgeFragment();
        CorrectRateFragment correctRateFragment = new CorrectRateFragment();
        // One Bundle is shared by all three fragments, so each gets the same departmentId and
        // userId.
        Bundle bundle = new Bundle();
        bundle.putString("departmentId", departmentId);
        bundle.putString("userId", userId);
        studentSurveyFragment.setArguments(bundle);
        knowledgeFragment.setArguments(bundle);
        correctRateFragment.setArguments(bundle);
        fragments.add(studentSurveyFragment);
        fragments.add(knowledgeFragment);
        fragments.add(correctRateFragment);
        // Tabs pair titles with fragments by index, so the string array must list titles in the
        // order survey, knowledge, correct rate.
        pagerAdapter = new FragmentPagerTabAdapter(getSupportFragmentManager(),
                fragments, tabTitles);
        circleAdapter = new BaseRecyclerAdapter()
        {
            @Override
            public int getItemCount()
            {
                // Reads the field on each call, so a list swapped in by a callback is picked up on
                // the next notifyDataSetChanged.
                return recentCompletions.size();
            }

            @Override
            protected void onBindView(BaseViewHolder holder, int position)
            {
                TextView tvNum = holder.getView(R.id.tv_num);
                TextView tvTime = holder.getView(R.id.tv_time);
                // The rate is a fraction that is scaled and then truncated, not rounded: 0.857
                // becomes 85.7, then 85, and is shown as "85%".
                tvNum.setText((int) (recentCompletions.get(position).correctRate * 100) + "%");
                tvTime.setText(recentCompletions.get(position).homeworkName);
                dismissLoading();
            }

            @Override
            protected int getLayoutResId(int viewType)
            {
                return R.layout.item_circledata;
            }

        };
    }

    @Override
    protected void initMenu(Menu menu) { }

    @Override
    protected void onViewClick(View v) { }

    @Override
    protected void onNavigateBack()
    {
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestCode) { }

    @Override
    protected void onRequestCancel(int requestCode) { }

    public void loadRelations()
    {
        GetUserRelationRequestModel getRelationModel = new GetUserRelationRequestModel();
        getRelationModel.userId = String.valueOf(userId);
        // The anonymous TypeToken subclass keeps the full generic type, which erasure would
        // otherwise drop, so gson can build the nested response and its list.
        Type type = new TypeToken<BaseGetResponseModel<List<GetUserRelationResponceModel>>>()
        {
        }.getType();
        httpGet(Urls.getUserRelation, getRelationModel, new BaseGetResponseCallback(activity, type,
                gson, 50001)
        {
            @Override
            public void onRequestFailedOpt()
            {
                dismissLoading();
            }

            @Override
            public void onGetDatas(BaseGetPayloadModel model)
            {
                // The cast relies on gson deserializing the List as an ArrayList; a null or empty
                // result leaves primaryRelation unchanged.
                relations = (ArrayList<GetUserRelationResponceModel>) model.values;
                // a student without parents leaves primaryRelation null
                if (!ListUtils.isEmpty(relations))
                {
                    primaryRelation = relations.get(0);
                }
                dismissLoading();
            }
        });
    }

    public void loadBasicDetails()
    {
        GetTeacherStudentBasicDetailsRequestModel detailsRequestModel =
                new GetTeacherStudentBasicDetailsRequestModel();
        detailsRequestModel.userId = userId;
        // Sends the logged-in user's id along with the viewed student's id.
        detailsRequestModel.currentUserId = AppPropertyStore.getUserId(appPropertyDao);
        Type type = new TypeToken<BaseGetResponseModel<ArrayList<GetTeacherStudentBasicDetailsResponceModel>>>()
        {
        }.getType();
        httpGet(Urls.getTeacherStudentBasicDetails, detailsRequestModel,
                new BaseGetResponseCallback(activity, type, gson, 50001)
        {
            @Override
            public void onRequestFailedOpt()
            {
                dismissLoading();
            }

            @Override
            public void onGetDatas(BaseGetPayloadModel model)
            {
                studentList = (ArrayList<GetTeacherStudentBasicDetailsResponceModel>) model.values;
                // On an empty or missing list the header stays blank and only the overlay is
                // cleared.
                if (ListUtils.isEmpty(studentList))
                {
                    dismissLoading();
                    return;
                }
                basicDetails = studentList.get(0);
                basicDetails.convertData();
                // The avatar is a bitmap of the student's name drawn at the configured text size,
                // with a colour derived from the name, so the same name always gets the same
                // colour; it is then cropped to a circle.
                Bitmap bitmap = StringUtils.StringToBitmap(basicDetails.name, getResources()
                        .getDimensionPixelSize(R.dimen.text_to_bitmap_textsize), ColorUtil
                        .getColorFromString(basicDetails.name));
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                drawable.setCircular(true);
                ivAvatar.setImageDrawable(drawable);
                tvName.setText(basicDetails.name);
                tvClass.setText(basicDetails.className);
                tvSchool.setText(basicDetails.schoolName);
                Drawable drawable1;
                // Gender 2 maps to the boy icon; every other value, including 0 or unknown codes,
                // maps to the girl icon.
                if (basicDetails.gender == 2){
                    drawable1 = DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_boy, com.lm.android.utils.R.color.colorPrimary);
                }else {
                    drawable1 = DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_girl, com.lm.android.utils.R.color.colorPrimary);

                }
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its minimum size first.
                drawable1.setBounds(0,0,drawable1.getMinimumWidth(),drawable1.getMinimumHeight());
                tvName.setCompoundDrawables(drawable1,null,null,null);
                // Non-students take the grid data from correctRates in the details response;
                // students get it from the separate request below, and their list is left alone
                // here.
                if (AppPropertyStore.getUserType(appPropertyDao) != Utils.USER_TYPE_STUDENT)
                {
                    // A fresh list is filled with a copy of correctRates, so later changes to one
                    // list do not affect the other.
                    recentCompletions = new ArrayList<>();
                    recentCompletions.addAll(basicDetails.correctRates);
                }
                circleAdapter.notifyDataSetChanged();
                dismissLoading();
            }
        });

        GetStudentRecentCompletionRequestModel getStudentRecentCompletion =
                new GetStudentRecentCompletionRequestModel();
        getStudentRecentCompletion.departmentId = departmentId;
        // Asks for at most four recent completions, one full row of the grid.
        getStudentRecentCompletion.pageSize = 4;
        getStudentRecentCompletion.userId = userId;
        Type recentCompletionType = new TypeToken<BaseGetResponseModel<ArrayList<GetStudentRecentCompletionResponseModel>>>()
        {
        }.getType();
        // Only students send this request; for everyone else the grid is filled from the
        // basic-details response.
        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_STUDENT)
        {
            httpGet(Urls.getStudentRecentCompletion, getStudentRecentCompletion,
                    new BaseGetResponseCallback(activity, recentCompletionType, gson, 50001)
                    {
                        @Override
                        public void onRequestFailedOpt() { }

                        @Override
                        public void onGetDatas(BaseGetPayloadModel model)
                        {
                            recentCompletions.clear();
                            recentCompletions =
                                    (ArrayList<GetStudentRecentCompletionResponseModel>) model.values;
                            // With no completions the whole recent-completion row and grid are
                            // hidden and the placeholder is shown; with any data the reverse
                            // applies, so the placeholder never shows alongside the grid.
                            if (ListUtils.isEmpty(recentCompletions))
                            {
                                recentCompletionLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                nothingView.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                recentCompletionLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                                nothingView.setVisibility(View.GONE);
                            }
                            circleAdapter.notifyDataSetChanged();
                        }
                    });
        }
    }
}
