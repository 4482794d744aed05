/*
 * Shows a department's timeline of posts in a paged, pull-to-refresh list, where each post's JSON
 * content is parsed into text and images and the current user's own posts can be deleted.
 * newInstance stores the department id and origin type as arguments, initData reads them and
 * builds the row adapter, and initView wires up the list, the scroll listener and the first load.
 * loadTimelines fetches the current page and either replaces the shared timelines list (when page
 * is 0) or appends to it, and the adapter reads that list directly. Scrolling near the end
 * advances page, while refreshing and a successful delete reset it to 0.
 */
package com.torlanex.android.zuoyejun.fragments.classes;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.lm.android.utils.StringUtils;
import com.torlanex.android.zuoyejun.activities.classes.model.ContentBean;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.DeleteDepartmentMessageRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetDepartmentMessageRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.TimeLineResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.glide.CircleCrop;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.widgets.imageselector.model.ImageItem2;
import com.torlanex.android.zuoyejun.widgets.imageselector.view.ImagePreviewActivity;
import com.hyphenate.easeui.adapter.bean.ColorUtil;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.TimeUtils;
import com.lm.android.widgets.NothingView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ClassTimelineFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * These argument keys are shared by newInstance and initData, so the values written and read
     * always match.
     */
    private final String departmentIdKey = "departmentId";
    private final String fromTypeKey = "from_type";

    /**
     * fromType is compared with teacherType (1) in initView only to pick the empty-state text.
     */
    private int fromType;
    private int teacherType = 1;

    private ArrayList<TimeLineResponseModel> timelines = new ArrayList<>();
    private String departmentId;//班群id

    /**
     * Starting at 1 means that before the first response, the scroll check 0 + 1 < 1 is false, so
     * no extra page is requested until the server reports its real page count.
     */
    private long pageTotal = 1;//总页数的初始值
    /**
     * This is a zero-based page index sent with each request, and 0 means the response replaces
     * the list instead of extending it.
     */
    private int page = 0;
    /**
     * This flag is set when a request starts and cleared in both callbacks, so the scroll handler
     * cannot start a second load while one is pending.
     */
    private boolean isLoading = false;

    //UI
    private RecyclerView recyclerView;
    private NothingView noDataView;
    private SwipeRefreshLayout refreshLayout;
    private BaseRecyclerAdapter timelineAdapter;//时间轴适配器
    private BaseRecyclerAdapter imageAdapter;//图片适配器
    /**
     * deleteButton and imageListView are reassigned on every bind, so they refer only to the most
     * recently bound row's views.
     */
    private ImageView deleteButton;//点击删除
    private RecyclerView imageListView;


    @Override
    protected void userReLoginSuccess(int type) {

    }

    @Override
    protected void userReLoginCancel(int type) {

    }

    @Override
    protected void onViewClickListener(View v) {

    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_timeline;
    }

    /**
     * The department id and origin type go into the arguments Bundle, which initData reads back.
     */
    public static ClassTimelineFragment newInstance(int fromType, String departmentId) {
        ClassTimelineFragment classMessageFragment = new ClassTimelineFragment();
        Bundle bundle = new Bundle();
        bundle.putString(classMessageFragment.departmentIdKey, departmentId);
        bundle.putInt(classMessageFragment.fromTypeKey, fromType);
        classMessageFragment.setArguments(bundle);
        return classMessageFragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The arguments must have been set through newInstance, because getArguments() is
        // dereferenced here without a null check.
        Bundle bundle = getArguments();
        fromType = bundle.getInt(fromTypeKey);
        departmentId = bundle.getString(departmentIdKey);
        //填充适配器
        timelineAdapter = new BaseRecyclerAdapter() {

            @Override
            protected void onBindView(BaseViewHolder holder, final int position) {
                // The adapter reports one slot past the last post for the footer, and that slot
                // fails this check, so nothing is bound for it.
                if (position < timelines.size()) {
                    final TimeLineResponseModel model = timelines.get(position);
                    TextView nameTv = holder.getView(R.id.tv_name);
                    TextView contentTv = holder.getView(R.id.tv_content);
                    TextView timeTv = holder.getView(R.id.tv_time);
                    deleteButton = (ImageView) holder.getView(R.id.btn_del);
                    //图片布局
                    imageListView = (RecyclerView) holder.getView(R.id.image_list);
                    ContentBean content;
                    // The delete icon is tinted with a state list built from the primary colour.
                    deleteButton.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_delete, com.lm.android.utils.R.color.colorPrimary));

                    // Post content is a JSON string holding text and image URLs. When it is empty,
                    // an empty ContentBean gives null text and null images, so the text view is
                    // hidden.
                    if (!StringUtils.isEmpty(model.content)) {
                        contentTv.setVisibility(View.VISIBLE);
                        //此处把时间轴数据进行解析，主要是解析出图片和文字数据
                        content = gson.fromJson(model.content.toString(), new TypeToken<ContentBean>() {
                        }.getType());
                    } else {
                        contentTv.setVisibility(View.GONE);
                        content = new ContentBean(null, null);
                    }
                    //只有当是自己发送的时候才是显示删除按钮
                    if (model.userId.equals(AppPropertyStore.getUserId(appPropertyDao))) {
                        deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        deleteButton.setVisibility(View.GONE);
                    }
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(context)
                                    .setMessage(getResources().getString(com.hyphenate.easeui.R.string.confirm_the_timeline))
                                    .setNegativeButton(getResources().getString(com.hyphenate.easeui.R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    })

                                    .setPositiveButton(getResources().getString(com.hyphenate.easeui.R.string.delete), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // position is captured when the row is bound, so the
                                            // post id removed is the one at that index of
                                            // timelines when the dialog is confirmed.
                                            deleteTimeline(timelines.get(position).id);
                                        }
                                    })
                                    .show();
                        }
                    });

                    //用户头像
                    if (StringUtils.isEmpty(model.avatar)) {
                        //头像为空   设置默认头像  即文字内容
                        ImageView imageView = holder.getView(R.id.circle_image);
                        // With no avatar URL, the user name is drawn into a bitmap whose colour is
                        // derived from the name, then shown as a circle.
                        Bitmap bitmap = StringUtils.StringToBitmap(model.userName, getResources().getDimensionPixelSize(R.dimen.text_to_bitmap_textsize), ColorUtil.getColorFromString(model.userName));
                        RoundedBitmapDrawable circleBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                        circleBitmapDrawable.setCircular(true);
                        imageView.setImageDrawable(circleBitmapDrawable);
                    } else {
                        Glide.with(context).load(model.avatar)
                                .transform(new CircleCrop(context)).into((ImageView) holder.getView(R.id.circle_image));
                    }

                    //用户名
                    nameTv.setText(model.userName);
                    //文字内容
                    contentTv.setText(content.text);
                    //时间
                    timeTv.setText(TimeUtils.milliseconds2String(model.createTime, new SimpleDateFormat(getResources().getString(com.hyphenate.easeui.R.string.date_format))));

                    //如果该时间轴有图片
                    final List<String> images = content.images;
                    // No images hides the image list. One image uses a single-column list, and
                    // more use a 3-column grid, so 5 images lay out as a row of 3 and a row of 2.
                    if (ListUtils.isEmpty(images)) {
                        imageListView.setVisibility(View.GONE);
                    } else {
                        //如果只有一张图，展示大图
                        if (images.size() == 1) {
                            imageListView.setVisibility(View.VISIBLE);
                            imageListView.setLayoutManager(new LinearLayoutManager(context));
                        } else {
                            //展示图片列表
                            imageListView.setVisibility(View.VISIBLE);
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
                            imageListView.setLayoutManager(gridLayoutManager);
                        }
                    }
                    //图片适配器
                    imageAdapter = new BaseRecyclerAdapter() {

                        @Override
                        public int getItemCount() {
                            return images == null ? 0 : images.size();
                        }

                        @Override
                        protected void onBindView(BaseViewHolder viewHolder, final int position) {
                            // A single image binds into the view from rv_image, and grid items
                            // bind into the view from rv_image_grid. The view ids here must match
                            // the layouts chosen in getLayoutResId below.
                            if (getItemCount() == 1) {
                                Glide.with(context)
                                        .load(images.get(0))
                                        .centerCrop().into((ImageView) viewHolder.getView(R.id.image_circle_recycle));

                            } else {
                                Glide.with(context)
                                        .load(images.get(position))
                                        .centerCrop().into((ImageView) viewHolder.getView(R.id.rv));
                            }
                        }

                        @Override
                        protected int getLayoutResId(int viewType) {
                            // The layout depends only on the item count, so every item of a post
                            // uses the same layout.
                            return (getItemCount() == 1) ? R.layout.rv_image : R.layout.rv_image_grid;
                        }
                    };
                    imageAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int positionImage) {
                            // The post content is parsed again to build the preview list, and
                            // positionImage tells the preview screen which image to open first.
                            Gson gson = new Gson();
                            String gsonString = model.content;
                            Type type = new TypeToken<ContentBean>() {
                            }.getType();
                            ContentBean contentBean = gson.fromJson(gsonString, type);
                            ArrayList<String> images = (ArrayList<String>) contentBean.images;
                            ArrayList<ImageItem2> imags = new ArrayList<>();
                            for (String image : images) {
                                ImageItem2 imageItem = new ImageItem2(image);
                                imags.add(imageItem);
                            }
                            ImagePreviewActivity.startImageBrowser(context, imags, imags.size(), positionImage, ImagePreviewActivity.MENU_VIEW);
                        }
                    });
                    imageListView.setAdapter(imageAdapter);
                    //最后一条不展示底部线条
                    ImageView bottomLine = holder.getView(R.id.iv_line);
                    // The connecting line is hidden on the last post, for example at index 2 when
                    // there are 3 posts.
                    bottomLine.setVisibility(position != timelines.size() - 1 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            protected int getLayoutResId(int viewType) {
                // The footer layout is used when viewType equals the number of posts, and every
                // other value gets the post row layout.
                return (viewType == timelines.size()) ? R.layout.listitem_class_timeline_footer : R.layout.item_circle;
            }

            // With 20 posts this returns 21, the last slot being the footer. With no posts it
            // returns 0, so no footer appears on an empty list.
            @Override
            public int getItemCount() {
                //如果加载完成发现没有时间轴信息，那么不显示展示底部的页面
                return (timelines.size() == 0) ? 0 : timelines.size() + 1;
            }
        };
    }

    @Override
    protected void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        noDataView = (NothingView) view.findViewById(R.id.no_data);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);

        // The refresh spinner cycles between the primary colour and its pressed shade.
        refreshLayout.setColorSchemeResources(com.lm.android.utils.R.color.colorPrimary, R.color.color_primary_pressed);
        noDataView.setupImage(R.drawable.homework_list_no_data_teacher);
        // Teacher-origin screens and group-origin screens show different empty-state messages.
        if (fromType == teacherType) {
            noDataView.setupTextContent(getResources().getString(R.string.class_message_no_data));
        } else {
            noDataView.setupTextContent(getResources().getString(R.string.class_message_no_data_group));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(timelineAdapter);
        //监听recyclerview的滑动事件
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only while the first visible row is also fully
                // visible, so a pull gesture does not fire while the list is mid-scroll.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //设置refreshLayout
                if (layoutManager.findFirstVisibleItemPosition() == layoutManager.findFirstCompletelyVisibleItemPosition()) {
                    //顶部部可见
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
                //获取最后一个可见的item position
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                // itemCount includes the footer slot, so the footer also counts toward the
                // last-five threshold.
                int itemCount = layoutManager.getItemCount();
                // With 20 rows, reaching row 15 or later triggers a load, but only when no
                // request is in flight and more pages remain.
                if (!isLoading && page + 1 < pageTotal && lastItemPosition >= itemCount - 5) {//如果到达倒数第五个item时就load数据
                    // page is advanced before the request, so the callback knows to append, and
                    // onRequestFailedOpt undoes it.
                    page++;
                    loadTimelines();
                }
            }
        });
        //初始化刷新动画
        refreshLayout.setRefreshing(true);
        // The spinner is shown before the first load and hidden in whichever callback runs, and
        // the fragment itself handles later pull gestures.
        refreshLayout.setOnRefreshListener(this);
        //网络请求
        loadTimelines();
    }


    /**
     * 联网请求
     */
    private void loadTimelines() {
        // isLoading is set before the request is sent, so scroll events fired while it is pending
        // skip loading.
        isLoading = true;
        // The request carries the department id and the current page index.
        GetDepartmentMessageRequestModel model = new GetDepartmentMessageRequestModel(departmentId, page);
        httpGetRequest(Urls.getDepartmentMessage, model, new BaseGetResponseCallback<ArrayList<TimeLineResponseModel>>(context, new TypeToken<BaseGetResponseModel<ArrayList<TimeLineResponseModel>>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel<ArrayList<TimeLineResponseModel>> models) {
                isLoading = false;
                //隐藏刷新动画
                refreshLayout.setRefreshing(false);
                //如果请求成功，则更新pageTotal的值
                pageTotal = models.pageTotal.intValue();
                // The page count reported by the server is stored first. For example, with
                // pageTotal 3, pages 0 through 2 pass this check and are merged.
                if (page <= pageTotal) {
                    //如果 page=0 则清除列表
                    if (page == 0) {
                        // Clearing only on page 0 lets refresh and delete replace the whole list,
                        // while later pages append without duplicating earlier rows.
                        timelines.clear();
                    }
                    //网络获取数据，添加数据到list集合里
                    timelines.addAll(models.values);
                    // The empty-state view and the list swap visibility based on the merged list,
                    // not only on this page's values.
                    if (ListUtils.isEmpty(timelines)) {
                        noDataView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    //刷新ui
                    timelineAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRequestFailedOpt() {
                // On failure the spinner stops and loading ends; the page advanced by the scroll
                // handler is rolled back, so the next scroll asks for it again.
                isLoading = false;
                // page never drops below 0, so a failed first load or refresh retries page 0.
                if (page > 0) {
                    page--;
                }
                refreshLayout.setRefreshing(false);
            }
        });
    }


    private void deleteTimeline(String messageId) {
        // Deletion sends only the message id. The list is updated only through a reload after the
        // server confirms.
        final DeleteDepartmentMessageRequestModel requestModel = new DeleteDepartmentMessageRequestModel();
        requestModel.messageId = messageId;
        httpPostRequest(Urls.deleteDepartmentMessage, requestModel, new BasePostResponseCallback(context, new TypeToken<BasePostResponseModel<JsonNull>>() {
        }.getType(), gson, 50002) {
            @Override
            public void onGetDatas(Object object) {
                // Resetting to page 0 reloads from the start, which drops the deleted post and
                // keeps the captured row positions in line with timelines.
                page = 0;
                loadTimelines();
            }

            // On a failed delete, the list and paging state stay unchanged.
            @Override
            public void onRequestFailedOpt() {
            }
        });

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 0, so the response replaces every loaded page.
        page = 0;
        loadTimelines();
    }
}
