/*
 * Shows a homework's students as a ranked list, ordered either by correct rate or by submission
 * time. newInstance packs the mode and the student list into the fragment arguments. initData
 * reads them back, sorts the list in place, copies it into studentList and builds an adapter whose
 * rows read from that copy. initView attaches that adapter to the RecyclerView, so initData must
 * have run first or a null adapter is set.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter.BaseViewHolder;
import com.torlanex.android.zuoyejun.net.model.response.GetStudentRankListResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.glide.CircleCrop;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.hyphenate.easeui.adapter.bean.ColorUtil;
import com.lm.android.utils.ImageUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.utils.TimeUtils;
import com.lm.android.widgets.DividerItemDecoration;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class HomeworkRankFragment extends BaseFragment {

    /**
     * Selects ranking by correct rate; any showType other than this value falls into the
     * submit-time branch.
     */
    public static final int TYPE_HOMEWORK_CORRECT = 1;
    public static final int TYPE_HOMEWORK_SUBMIT_TIME = 2;

    private int showType;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private List<GetStudentRankListResponse> studentList;

    /**
     * One formatter per fragment, reused for every row's submit time, so times read day first and
     * then hours and minutes.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * The cast requires the given List implementation to be Serializable, such as ArrayList; any
     * other List type throws ClassCastException here rather than later.
     */
    public static HomeworkRankFragment newInstance(int showType, List<GetStudentRankListResponse> studentList) {
        HomeworkRankFragment fragment = new HomeworkRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("showType", showType);
        bundle.putSerializable("studentList", (Serializable) studentList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_homework_rank_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing key falls back to ranking by correct rate.
        showType = getArguments().getInt("showType", TYPE_HOMEWORK_CORRECT);
        studentList = new ArrayList<>();
        // The sorts below act on this deserialized list directly; if the key is missing it is null
        // and sorting throws a NullPointerException.
        List<GetStudentRankListResponse> list = (List<GetStudentRankListResponse>) getArguments().getSerializable("studentList");
        //根据不同排序方式将数据进行排序
        if (showType == TYPE_HOMEWORK_CORRECT) {
            Collections.sort(list, new Comparator<GetStudentRankListResponse>() {
                @Override
                public int compare(GetStudentRankListResponse o1, GetStudentRankListResponse o2) {
                    // Ranks by correct rate, highest first. For example, 0.85 against 0.80 gives
                    // 85 against 80, so 0.85 goes first. Rates that truncate to the same whole
                    // percentage count as ties, and Collections.sort keeps tied students in
                    // their received order.
                    return Integer.compare((int) (o2.homeworkCorrectRate * 100), (int) (o1.homeworkCorrectRate * 100));
                }
            });
        } else {
            // Earliest submission ranks first. For example, submit times 500, 0 and 300 sort to
            // 300, 500, then 0 for the student who never submitted.
            Collections.sort(list, new Comparator<GetStudentRankListResponse>() {
                @Override
                public int compare(GetStudentRankListResponse o1, GetStudentRankListResponse o2) {
                    // students who have not submitted (submitTime == 0) go last
                    return o1.submitTime == 0 ? (o2.submitTime == 0 ? 0 : 1) :
                            o2.submitTime == 0 ? -1 :
                                    Long.compare(o1.submitTime, o2.submitTime);
                }
            });
        }
        // The adapter reads only studentList, so rows appear in the order the sort produced.
        studentList.addAll(list);

        adapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder record, final int position) {

                ImageView avatarView = record.getView(R.id.avatar);
                TextView nameView = record.getView(R.id.name);
                TextView timeView = record.getView(com.lm.android.utils.R.id.time);
                TextView correctView = record.getView(R.id.correct_rate);
                ImageView zanView = record.getView(R.id.zan_status);

                // Row position maps straight to the sorted index, so position 0 is the top-ranked
                // student.
                GetStudentRankListResponse response = studentList.get(position);

                // Without an avatar URL, the student's name is drawn into a bitmap whose color is
                // derived from the name. It is then compressed to JPEG bytes so Glide can load and
                // circle-crop it like a remote image.
                if (StringUtils.isEmpty(response.avatar)) {
                    Bitmap bitmap = StringUtils.StringToBitmap(response.name, getResources().getDimensionPixelSize(R.dimen.text_to_bitmap_textsize), ColorUtil.getColorFromString(response.name));
                    Glide.with(context).load(ImageUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG)).transform(new CircleCrop(context)).into(avatarView);
                } else {
                    Glide.with(context).load(response.avatar).transform(new CircleCrop(context)).into(avatarView);
                }
                nameView.setText(response.name);
                // A submit time of zero means no submission and shows the placeholder string
                // instead of a formatted time.
                timeView.setText(response.submitTime == 0 ? context.getResources().getString(R.string.homework_rank_no_submit_timetext) : TimeUtils.milliseconds2String(response.submitTime, dateFormat));
                // Truncates the same way as the ranking sort, so 0.859 displays as 85% and matches
                // the order shown.
                correctView.setText(String.valueOf((int) (response.homeworkCorrectRate * 100)) + "%");
                // The icon's selected state mirrors whether the student is recommended.
                zanView.setSelected(response.isRecommended);

            }

            @Override
            protected int getLayoutResId(int position) {
                // Every row uses the same layout, whatever its position.
                return R.layout.listitem_homework_report_student_rank;
            }

            @Override
            public int getItemCount() {
                return studentList.size();
            }
        };
    }

    @Override
    protected void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Adds a light gray divider between rows, its size taken from a dimension resource.
        recyclerView.addItemDecoration(new DividerItemDecoration(context, getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_answersheet_divider), 1, 0, R.color.color_light_gray));
    }

    /**
     * The list has no clickable views, so this handler and the re-login callbacks below do
     * nothing.
     */
    @Override
    protected void onViewClickListener(View view) {

    }

    @Override
    protected void userReLoginSuccess(int requestCode) {

    }

    @Override
    protected void userReLoginCancel(int requestCode) {

    }
}
