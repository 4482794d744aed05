/*
 * Shows the signed-in user's own class-circle posts as a paged, swipe-to-refresh timeline, each
 * row with a day/month label, text, an optional image list and a delete button. loadAlbums fetches
 * pages of 20 for the current pageNumber. loadNextPage advances pageNumber, guarded by the
 * loadingMore flag and by the pageTotal from the last response, and is triggered both by scrolling
 * near the end and by binding the footer row. The albums list, pageNumber, pageTotal and
 * loadingMore are shared by the adapter, the scroll listeners and the network callbacks. onResume,
 * pull-to-refresh and a successful delete each restart from page 0.
 */
package com.torlanex.android.zuoyejun.activities.classes;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.classes.model.ContentAlbumBean;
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
import com.torlanex.android.zuoyejun.net.model.request.GetMyAlbumResquestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetMyAlbumResponceModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.imageselector.model.ImageItem2;
import com.torlanex.android.zuoyejun.widgets.imageselector.view.ImagePreviewActivity;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.TimeUtils;
import com.lm.android.widgets.NothingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyAlbumActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private NothingView nothingView;
    /**
     * Rows gathered across pages; the outer adapter reads this list directly, so each change to it
     * must be followed by notifyDataSetChanged to keep the view in step.
     */
    private ArrayList<GetMyAlbumResponceModel> albums = new ArrayList<>();
    /**
     * Zero-based index of the page last requested; loadNextPage increments it before the request
     * and a failed request rolls it back.
     */
    private int pageNumber = 0;
    /**
     * Starts at 1 so that before any response loadNextPage's check 0 + 1 >= 1 returns early,
     * blocking page 1 until the first response supplies the real total.
     */
    private long pageTotal = 1;
    /**
     * True while a next-page request is outstanding; both the success and the failure callback
     * clear it so that later pages can load.
     */
    private boolean loadingMore = false;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_myalbum;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.activity_class_myalbum;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Each post's content field is a JSON string parsed into ContentAlbumBean on every bind,
        // and the images inside it get their own nested adapter per row.
        adapter = new BaseRecyclerAdapter() {
            // Reassigned on every post-row bind, so after a bind it refers to the image adapter of
            // the row bound last.
            private BaseRecyclerAdapter imageAdapter;

            @Override
            public int getItemCount() {
                // 最后一项为底部加载布局
                return albums.size() == 0 ? 0 : albums.size() + 1;
            }

            @Override
            protected void onBindView(BaseViewHolder holder, final int position) {
                // Positions below albums.size() are posts; the one extra position equal to
                // albums.size() is the footer.
                if (position < albums.size()) {
                    TextView tv_day = holder.getView(R.id.tv_day);
                    final ContentAlbumBean bean = gson.fromJson(albums.get(position).content, ContentAlbumBean.class);
                    final GetMyAlbumResponceModel model = albums.get(position);
                    // The cast needs bean.images to be an ArrayList at runtime, which holds when
                    // Gson builds a List field, since Gson fills List fields with ArrayList.
                    final ArrayList<String> images = (ArrayList<String>) bean.images;
                    ImageView iv_line = holder.getView(R.id.iv_line);
                    // The timeline connector is hidden under the last post so the line ends there.
                    if (position == albums.size() - 1) {
                        iv_line.setVisibility(View.GONE);
                    }
                    long time = model.createTime;
                    // The label puts the day first and the month after a slash, so day "07" and
                    // month "/11" render as "07/11"; both use the device's default time zone.
                    String month = TimeUtils.milliseconds2String(time, new SimpleDateFormat("/MM"));
                    String day = TimeUtils.milliseconds2String(time, new SimpleDateFormat("dd"));
                    TimeUtils.milliseconds2String(time, new SimpleDateFormat("MM-dd"));
                    // Font tags colour the two parts separately: the day in half-transparent black
                    // (#80000000) and the month in grey (#8f8f8f).
                    tv_day.setText(Html.fromHtml(new StringBuilder().append("<font color='#80000000'>")
                            .append(day).append("</font>").append("<font color='#8f8f8f'>")
                            .append(month).append("</font>").toString()));
                    tv_day.setMovementMethod(LinkMovementMethod.getInstance());
                    final ImageView btn_del = holder.getView(R.id.btn_del);
                    btn_del.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_delete, com.lm.android.utils.R.color.colorPrimary));
                    RecyclerView image_recycle = holder.getView(R.id.image_recycle);
                    TextView tv_content = holder.getView(R.id.tv_content);
                    tv_content.setText(bean.text);
                    btn_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion happens only from the positive button; the negative
                            // button's listener is empty, so that button just closes the dialog.
                            new AlertDialog.Builder(activity).setMessage("确认删除这条班级圈？").setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }

                            }).setPositiveButton("删除", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The id is read from albums when the button is clicked, using
                                    // the position captured at bind time, so it belongs to
                                    // whichever post sits at that index then.
                                    deleteMessage(albums.get(position).messageId);
                                }
                            }).show();
                        }
                    });
                    // No images hides the nested list, one image uses a single-column list, and
                    // two or more use a three-column grid.
                    if (ListUtils.isEmpty(images)) {
                        image_recycle.setVisibility(View.GONE);
                    } else if (images.size() == 1) {
                        image_recycle.setVisibility(View.VISIBLE);
                        image_recycle.setLayoutManager(new LinearLayoutManager(activity));
                    } else {
                        image_recycle.setVisibility(View.VISIBLE);
                        image_recycle.setLayoutManager(new GridLayoutManager(activity, 3));
                    }

                    imageAdapter = new BaseRecyclerAdapter() {
                        @Override
                        public int getItemCount() {
                            return images.size();
                        }

                        @Override
                        protected void onBindView(BaseViewHolder holder, final int position) {
                            // The layout and the target view id both depend on the count: a single
                            // image is loaded into image_circle_recycle, while several go into rv,
                            // one per cell.
                            if (getItemCount() > 1) {
                                Glide.with(activity).load(images.get(position)).centerCrop().into((ImageView) holder.getView(R.id.rv));
                            } else {
                                Glide.with(activity).load(images.get(0)).centerCrop().into((ImageView) holder.getView(R.id.image_circle_recycle));
                            }
                        }

                        @Override
                        protected int getLayoutResId(int itemType) {
                            return getItemCount() == 1 ? R.layout.rv_image : R.layout.rv_image_grid;
                        }
                    };
                    // Tapping any thumbnail opens the previewer with every image of this post,
                    // starting at the tapped index.
                    imageAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            ArrayList<ImageItem2> imageItems = new ArrayList<>();
                            for (String path : images) {
                                imageItems.add(new ImageItem2(path));
                            }
                            ImagePreviewActivity.startImageBrowser(activity, imageItems, imageItems.size(), position,ImagePreviewActivity.MENU_VIEW);
                        }
                    });
                    image_recycle.setAdapter(imageAdapter);
                } else {
                    // Binding the footer row requests the next page, unless a page is already
                    // loading or the last page has been reached.
                    loadNextPage();
                }
                imageAdapter.notifyDataSetChanged();
            }

            @Override
            protected int getLayoutResId(int itemType) {
                return itemType == albums.size() ? R.layout.listitem_class_timeline_footer : R.layout.recycle_album;
            }
        };
    }

    @Override
    protected void initView() {
        enableHomeButton();
        setTitle(getResources().getString(com.hyphenate.easeui.R.string.my_album));
        nothingView = (NothingView) findViewById(R.id.no_data);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(com.lm.android.utils.R.color.colorPrimary, R.color.color_primary_pressed);
        nothingView.setupImage(R.drawable.homework_list_no_data_teacher);
        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER) {
            nothingView.setupTextContent(getResources().getString(R.string.class_message_no_data));
        } else {
            nothingView.setupTextContent(getResources().getString(R.string.class_message_no_data));
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is allowed only while the first visible child's top edge is not
                // above the list's top; for example, a top of -12 after scrolling disables it.
                View firstView = recyclerView == null || recyclerView.getChildCount() == 0 ? null : recyclerView.getChildAt(0);
                int top = firstView == null ? 0 : firstView.getTop();
                refreshLayout.setEnabled(top >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();//第一个可见的item position
                int firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();//第一个完全可见的item position
                // Refresh stays enabled only when the first visible row is also fully visible,
                // which holds at the top of the list but also whenever a row boundary lines up
                // with the top edge.
                if (firstVisibleItem == firstCompletelyVisibleItem) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
                // When the last visible row is within 5 of the end, the next page is requested.
                // Only one next-page request is in flight at a time, and none past the last page.
                if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 5) {
                    loadNextPage();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            private ContentBean contentBean;

            @Override
            public void onRefresh() {
                // Page 0 is requested and the list is emptied first, so the first response
                // replaces everything shown.
                pageNumber = 0;
                albums.clear();
                if (albums.isEmpty()) {
                    contentBean = new ContentBean(null, null);
                } else {
                    contentBean = gson.fromJson(albums.get(0).content, ContentBean.class);
                }
                loadAlbums();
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
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestCode) {
    }

    @Override
    protected void onRequestCancel(int requestCode) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, so coming back from the image
        // previewer also refetches from page 0.
        albums.clear();
        pageNumber = 0;
        // The spinner is shown during the reload; the success callback hides it.
        refreshLayout.setRefreshing(true);
        loadAlbums();
    }

    private void loadNextPage() {
        // Example: once a response reports pageTotal 3, pages 1 and 2 can be requested; at
        // pageNumber 2 the check 2 + 1 >= 3 stops further loads.
        if (loadingMore || pageNumber + 1 >= pageTotal) {
            return;
        }
        // The flag is set before the request so that the scroll listener, which fires repeatedly
        // near the end, cannot start a second one.
        loadingMore = true;
        pageNumber++;
        loadAlbums();
    }

    private void loadAlbums() {
        GetMyAlbumResquestModel model = new GetMyAlbumResquestModel();
        model.pageNumber = pageNumber;
        model.pageSize = 20;
        model.userId = AppPropertyStore.getUserId(appPropertyDao);
        httpGet(Urls.getMyAlbum, model, new BaseGetResponseCallback<ArrayList<GetMyAlbumResponceModel>>(activity, new TypeToken<BaseGetResponseModel<List<GetMyAlbumResponceModel>>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel<ArrayList<GetMyAlbumResponceModel>> getPayloadModel) {
                refreshLayout.setRefreshing(false);
                loadingMore = false;
                // Each response overwrites pageTotal, so the limit used by loadNextPage follows
                // the latest server answer.
                pageTotal = getPayloadModel.pageTotal;
                // The list and the views are updated only while pageNumber is at most pageTotal
                // from the response; past that the response is dropped.
                if (pageNumber <= pageTotal) {
                    // model.pageNumber is the page this request asked for, captured when the
                    // request was built, while the field may have changed since; a page-0 response
                    // clears the list so it replaces earlier rows instead of adding to them.
                    if (model.pageNumber == 0) {
                        albums.clear();
                    }
                    albums.addAll((ArrayList<GetMyAlbumResponceModel>) getPayloadModel.values);
                    // When nothing remains after the merge, the placeholder view is shown instead
                    // of the list.
                    if (ListUtils.isEmpty(albums)) {
                        nothingView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        nothingView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRequestFailedOpt() {
                loadingMore = false;
                // Undoes the increment from loadNextPage so the same page is asked for again next
                // time; page 0 stays at 0.
                if (pageNumber > 0) {
                    pageNumber--;
                }
            }
        });
    }


    /**
     * On success the whole list is reloaded from page 0 rather than removing the row locally, so
     * rows and totals come fresh from the server; on failure a toast is shown and the list is left
     * as it is.
     */
    private void deleteMessage(String id) {
        DeleteDepartmentMessageRequestModel model = new DeleteDepartmentMessageRequestModel();
        model.messageId = id;
        httpPost(Urls.deleteDepartmentMessage, model, new BasePostResponseCallback<JsonNull>(activity, new TypeToken<BasePostResponseModel<JsonNull>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(JsonNull payload) {
                albums.clear();
                pageNumber = 0;
                refreshLayout.setRefreshing(true);
                loadAlbums();
            }

            @Override
            public void onRequestFailedOpt() {
                ToastUtils.showToast(activity, getResources().getString(com.hyphenate.easeui.R.string.Delete_failed));
            }

        });
    }
}
