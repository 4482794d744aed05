/*
 * Shows one teacher's profile. It reads the teacher and department ids from the launching intent,
 * binds the header views and an empty tabbed pager, then fetches the teacher's basic record over
 * HTTP. When the response arrives, the first record fills the avatar, name, school and subject
 * views. Three fragments are then built with the subject name, user id and department id as
 * arguments and handed to the pager. The chat row uses the intent's teacher id and the name stored
 * by that response.
 */
package com.torlanex.android.zuoyejun.activities.classes;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.adapter.FragmentPagerTabAdapter;
import com.torlanex.android.zuoyejun.fragments.classes.teacherinfofragments.SubjectFragment;
import com.torlanex.android.zuoyejun.fragments.classes.teacherinfofragments.TeacherAlbumFragment;
import com.torlanex.android.zuoyejun.fragments.classes.teacherinfofragments.TeacherHomeworkFragment;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetTeacherBasicRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetTeacherBasicResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师详情
 */
public class MyTeacherDetailsActivity extends BaseActivity {
    private ImageView avatarView;
    private TextView nameView;
    private TextView subjectView;
    private TextView schoolView;
    private ImageView callView;
    private String[] tabTitles;
    private String[] subjects;
    /**
     * Stays empty until a response with a teacher sets it; the subject tab receives whatever value
     * it holds when the fragments are built.
     */
    private String subjectName ="";
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Shared with pagerAdapter from initData onward and filled only in the response callback, so
     * the pager starts with no pages.
     */
    private List<BaseFragment> fragments;
    private FragmentPagerTabAdapter pagerAdapter;
    private String teacherId;
    private String departmentId;
    private LinearLayout callParentsLayout;
    private List<GetTeacherBasicResponseModel> teachers;
    private GetTeacherBasicResponseModel teacher;
    /**
     * Empty until the response sets it, so a tap on the chat row before then passes an empty name.
     */
    private String teacherName="";

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_teacher_details;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.activity_teacher_details;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Expects the launching intent to carry extras under the keys teacherId and departmentId;
        // initView and the request both read these fields, so this must run first.
        teacherId = getIntent().getExtras().getString("teacherId");
        departmentId = getIntent().getExtras().getString("departmentId");
        // subjects is indexed by the teacher's numeric subject code in the response callback.
        subjects = getResources().getStringArray(R.array.all_subjects);
        tabTitles = getResources().getStringArray(R.array.teacher_tab_list);
        fragments = new ArrayList<>();
        // The adapter gets the still empty fragments list together with the tab titles.
        pagerAdapter = new FragmentPagerTabAdapter(getSupportFragmentManager(), fragments, tabTitles);
    }

    @Override
    protected void initView() {
        setTitle(R.string.teacher_details);
        enableHomeButton();
        callParentsLayout=(LinearLayout) findViewById(R.id.ll_call_parents);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nameView = (TextView) findViewById(R.id.tv_name);
        schoolView = (TextView) findViewById(R.id.tv_school);
        subjectView = (TextView)findViewById(R.id.tv_subject);
        callView = (ImageView) findViewById(R.id.iv_call);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager.setCanScroll(false);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Builds a state list drawable from the message icon, tinted with the library primary
        // color, for the chat button background.
        Drawable sendMessage = DrawableUtils.getDrawableStateListRes(getResources(),
                R.drawable.ic_sendmessage, com.lm.android.utils.R.color.colorPrimary);
        callView.setBackground(sendMessage);
        // Starts the request only after the views and pager are bound, since the callback writes
        // to both.
        loadTeacherInfo(teacherId);
        callParentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.startChat(activity, teacherId, teacherName);
            }
        });
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onNavigateBack() {
        this.finish();
    }

    @Override
    protected void onRequestSuccess(int requestCode) {
    }

    @Override
    protected void onRequestCancel(int requestCode) {

    }

    /**
     * Requests the basic record for userId and, on success, fills the header and pages; the type
     * token makes the callback parse the payload values as a list of GetTeacherBasicResponseModel.
     */
    public void loadTeacherInfo(final String userId){
        GetTeacherBasicRequestModel requestModel = new GetTeacherBasicRequestModel();
        requestModel.userId = userId;
        httpGet(Urls.getTeacherBasic, requestModel, new BaseGetResponseCallback(activity,
                new TypeToken<BaseGetResponseModel<List<GetTeacherBasicResponseModel>>>() {
                }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel payloadModel) {
                // The loading indicator is shown at the start of this callback and dismissed at
                // its end.
                showLoading();
                teachers = (List<GetTeacherBasicResponseModel>) payloadModel.values;
                // An empty values list or a null first element leaves teacher null, and the
                // block below is skipped.
                teacher = teachers.isEmpty() ? null : teachers.get(0);
                if (teacher != null) {
                    teacher.setSchoolName();
                    teacherName = teacher.name;
                    // Without an avatar URL a bundled icon is chosen by gender: code 2 takes the
                    // man icon, any other value the woman icon.
                    if(StringUtils.isEmpty(teacher.avatar)){
                        if (teacher.gender == 2) {
                            Glide.with(activity).load(R.drawable.icon_teacher_man).into(avatarView);
                        } else {
                            Glide.with(activity).load(R.drawable.icon_teacher_woman).into(avatarView);
                        }
                    }else{
                        Glide.with(activity).load(teacher.avatar).into(avatarView);
                    }
                    nameView.setText(teacher.name);
                    schoolView.setText(teacher.schoolName);
                    // The subject field is a decimal string used as an index into the all_subjects
                    // array, for example "3" selects subjects[3].
                    subjectName = subjects[Integer.parseInt(teacher.subject)];
                    subjectView.setText(subjects[Integer.parseInt(teacher.subject)]);
                    Drawable boy_girl = null;
                    // Gender 2 picks the boy mipmap tinted with the primary color; every other
                    // value picks the girl mipmap tinted with the accent color.
                    if (teacher.gender == 2) {
                        boy_girl = DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_boy, com.lm.android.utils.R.color.colorPrimary);
                    } else {
                        boy_girl = DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_girl, R.color.colorAccent);
                    }
                    // setCompoundDrawables draws nothing unless bounds are set, so the drawable is
                    // sized to its minimum width and height.
                    boy_girl.setBounds(0, 0,
                            boy_girl.getMinimumWidth(),
                            boy_girl.getMinimumHeight());
                    nameView.setCompoundDrawables(
                            boy_girl, null, null, null);
                }
                // The fragments are built even when teacher is null, in which case the subject tab
                // receives an empty subject name.
                SubjectFragment subjectFragment = new SubjectFragment();
                Bundle bundle = new Bundle();
                bundle.putString("subject", subjectName);
                subjectFragment.setArguments(bundle);
                TeacherAlbumFragment albumFragment = new TeacherAlbumFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("userId", userId);
                albumFragment.setArguments(bundle1);
                TeacherHomeworkFragment homeworkFragment = new TeacherHomeworkFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putString("departmentId", departmentId);
                bundle2.putString("userId", userId);
                homeworkFragment.setArguments(bundle2);
                // Added in the order subject, homework, album, giving them positions 0, 1 and 2 in
                // the list.
                fragments.add(subjectFragment);
                fragments.add(homeworkFragment);
                fragments.add(albumFragment);
                // Each successful response appends three more fragments to the same list before it
                // is passed to the adapter.
                pagerAdapter.setFragments(fragments);
                dismissLoading();
            }

            @Override
            public void onRequestFailedOpt() {

            }
        });
    }
}
