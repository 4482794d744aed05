/*
 * Shows a user's album posts as a paged timeline with pull-to-refresh. loadAlbums fetches one page
 * of 20 for the current pageNumber; page 0 replaces the albums list, later pages append to it, and
 * then the outer adapter is refreshed. More pages are requested from two places, a scroll listener
 * near the end of the list and the binding of the footer row. Both go through loadNextPage, which
 * uses loadingMore and pageTotal to allow one request at a time and to stop at the last page. Each
 * album row parses its JSON content and builds a nested adapter for its images, whose clicks open
 * a full-screen preview.
 */
package com.torlanex.android.zuoyejun.fragments.classes.teacherinfofragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.classes.model.ContentAlbumBean;
import com.torlanex.android.zuoyejun.activities.classes.model.ContentBean;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetMyAlbumResquestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetMyAlbumResponceModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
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

public class TeacherAlbumFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private BaseRecyclerAdapter imageAdapter;
    private NothingView nothingView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Albums from every page loaded so far, in response order; the outer adapter reads this list
     * directly for its counts and its binding.
     */
    private ArrayList<GetMyAlbumResponceModel> albums = new ArrayList<>();
    private String userId;
    /**
     * Zero-based index of the page most recently requested; loadNextPage increments it and a
     * failed request steps it back.
     */
    private int pageNumber = 0;
    /**
     * Page count reported by the last response. Starting at 1 keeps loadNextPage from asking for
     * page 1 before the first response arrives, since 0 + 1 >= 1.
     */
    private long pageTotal = 1;
    /**
     * Set by loadNextPage and cleared by both callbacks, so a scroll and a footer bind cannot
     * start two next-page requests together.
     */
    private boolean loadingMore = false;

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_myalbum;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        userId = getArguments().getString("userId");

        // When albums is non-empty, one extra footer row is added after the albums; binding that
        // footer requests the next page.
        adapter = new BaseRecyclerAdapter() {
            @Override
            public int getItemCount() {
                if (albums.size() == 0) {
                    return 0;
                } else {
                    return albums.size() + 1;
                }
            }

            @Override
            protected int getLayoutResId(int viewType) {
                // The footer layout is used only when the view type equals the album count; any
                // other view type gets the album row layout.
                return viewType == albums.size() ? R.layout.listitem_class_timeline_footer : R.layout.recycle_album;
            }

            @Override
            protected void onBindView(BaseViewHolder holder, int position) {
                if (position < albums.size()) {//相册条目
                    ImageView topImage = holder.getView(R.id.iv_line);
                    // Only the last album row hides the iv_line image.
                    if (position == albums.size() - 1) {
                        topImage.setVisibility(View.GONE);
                    }
                    ImageView imageView = holder.getView(R.id.btn_del);
                    imageView.setVisibility(View.GONE);


                    TextView dateView = holder.getView(R.id.tv_day);

                    // Each album's content field is a JSON string, parsed here into text and a
                    // list of image URLs.
                    final ContentAlbumBean contentBean = gson.fromJson(albums.get(position).content, ContentAlbumBean.class);
                    final List<String> images = contentBean.images;
                    // The date is shown as the day in one color followed by "/MM" in another, so a
                    // createTime on 5 March reads "05" then "/03".
                    String month = TimeUtils.milliseconds2String(albums.get(position).createTime, new SimpleDateFormat("/MM"));
                    dateView.setText(Html.fromHtml("<font color='#80000000'>" + TimeUtils.milliseconds2String(albums.get(position).createTime, new SimpleDateFormat("dd")) +
                            "</font><font color='#8f8f8f'>" + month + "</font>"));
                    dateView.setMovementMethod(LinkMovementMethod.getInstance());

                    // The delete button gets its tinted state-list drawable but stays hidden, so
                    // these rows offer no delete action.
                    ImageView delImage = holder.getView(R.id.btn_del);
                    //删除按钮
                    delImage.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(),
                            R.mipmap.ic_delete, com.lm.android.utils.R.color.colorPrimary));
                    delImage.setVisibility(View.GONE);

                    RecyclerView image_recycle = holder.getView(R.id.image_recycle);
                    TextView content = holder.getView(R.id.tv_content);
                    content.setText(contentBean.text);

                    // One image is laid out in a single-column list and two or more in a
                    // three-column grid; for example, five images fill one row of three and a
                    // second row of two.
                    if (ListUtils.isEmpty(images)) {
                        image_recycle.setVisibility(View.GONE);
                    } else if (images.size() == 1) {
                        image_recycle.setVisibility(View.VISIBLE);
                        image_recycle.setLayoutManager(new LinearLayoutManager(context));
                    } else {
                        image_recycle.setVisibility(View.VISIBLE);
                        image_recycle.setLayoutManager(new GridLayoutManager(context, 3));
                    }

                    // A new image adapter is built on every bind and captures this row's images
                    // list; the imageAdapter field ends up holding only the adapter of the row
                    // bound last.
                    imageAdapter = new BaseRecyclerAdapter() {
                        @Override
                        public int getItemCount() {
                            return images.size();
                        }

                        @Override
                        protected int getLayoutResId(int viewType) {
                            // The single-image layout is used only when this row has exactly one
                            // image, which matches the linear layout manager chosen above.
                            return getItemCount() == 1 ? R.layout.rv_image : R.layout.rv_image_grid;
                        }

                        @Override
                        protected void onBindView(BaseViewHolder holder, int position) {
                            if (getItemCount() > 1) {
                                // Glide.with(...) requires context to be an Activity; the cast fails
                                // otherwise.
                                Glide.with(context).load(images.get(position)).centerCrop().into((ImageView) holder.getView(R.id.rv));
                            } else {
                                // With exactly one image, it is loaded into the
                                // image_circle_recycle view of the single-image layout.
                                Glide.with(context).load(images.get(0)).centerCrop().into((ImageView) holder.getView(R.id.image_circle_recycle));
                            }
                        }
                    };
                    imageAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // A click previews all of the row's images, opening at the clicked
                            // index.
                            ArrayList<ImageItem2> array = new ArrayList<>();
                            for (String item : images) {
                                array.add(new ImageItem2(item));
                            }
                            ImagePreviewActivity.startImageBrowser(context, array, array.size(), position, ImagePreviewActivity.MENU_VIEW);
                        }
                    });
                    image_recycle.setAdapter(imageAdapter);
                    imageAdapter.notifyDataSetChanged();
                } else {//底部的加载更多
                    // Binding the footer asks for the next page; loadNextPage ignores the call
                    // while a request is pending or when no page is left.
                    loadNextPage();
                }
            }
        };
    }

    @Override
    protected void initView(View view) {
        nothingView = (NothingView) view.findViewById(R.id.no_data);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(com.lm.android.utils.R.color.colorPrimary, R.color.color_primary_pressed);
        // Both user types get the same chart image and no-data text.
        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER) {
            nothingView.setupImage(R.drawable.nothing_charts);
            nothingView.setupTextContent(getResources().getString(R.string.class_message_no_data));
        } else {
            nothingView.setupImage(R.drawable.nothing_charts);
            nothingView.setupTextContent(getResources().getString(R.string.class_message_no_data));
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Enables pull-to-refresh only while the first child's top is at or below the list's top
        // edge, which holds when the list is scrolled to its start.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstChildTop = 0;
                if (recyclerView != null && recyclerView.getChildCount() != 0) {
                    firstChildTop = recyclerView.getChildAt(0).getTop();
                }
                refreshLayout.setEnabled(firstChildTop >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // RecyclerView calls the listener set with setOnScrollListener before those added with
        // addOnScrollListener, so this listener's setEnabled decision is the one in effect after
        // each scroll. It allows refresh only when the first visible row is also fully visible; if
        // row 0 is cut off, so that row 1 is the first fully visible row, refresh is disabled.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager.findFirstVisibleItemPosition() == layoutManager.findFirstCompletelyVisibleItemPosition()) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
                // Paging starts when the last visible row is within five of the end. Only one
                // next-page request is in flight at a time, and none past the last page.
                if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 5) {
                    // With 41 rows (40 albums and the footer), this fires once row 36 is the last
                    // visible row, since 41 - 5 = 36.
                    loadNextPage();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            private ContentBean contentBean;

            @Override
            public void onRefresh() {
                // Refresh restarts at page 0 with an empty list; the page-0 response refills the
                // list and its callback stops the spinner.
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
        // The first load shows the refresh spinner and asks for page 0; onGetDatas hides the
        // spinner again.
        albums.clear();
        pageNumber = 0;
        refreshLayout.setRefreshing(true);
        loadAlbums();
    }

    @Override
    protected void onViewClickListener(View v) {

    }

    @Override
    protected void userReLoginSuccess(int tag) {

    }

    @Override
    protected void userReLoginCancel(int tag) {

    }

    private void loadNextPage() {
        // For example, with pageTotal 3, pages 0, 1 and 2 can be loaded; at pageNumber 2 the check
        // 3 >= 3 stops any further request.
        if (loadingMore || pageNumber + 1 >= pageTotal) {
            return;
        }
        loadingMore = true;
        pageNumber++;
        loadAlbums();
    }

    private void loadAlbums() {
        GetMyAlbumResquestModel model = new GetMyAlbumResquestModel();
        // The request carries the current pageNumber with a page size of 20; the callback reads
        // model.pageNumber, not the field, to tell a first page from a later one.
        model.pageNumber = pageNumber;
        model.userId = userId;
        model.pageSize = 20;

        httpGetRequest(Urls.getMyAlbum, model, new BaseGetResponseCallback(context, new TypeToken<BaseGetResponseModel<List<GetMyAlbumResponceModel>>>() {
        }.getType(), gson, 50001) {

            @Override
            public void onGetDatas(BaseGetPayloadModel payloadModel) {
                refreshLayout.setRefreshing(false);
                loadingMore = false;
                // pageTotal is updated before the checks below, so the next loadNextPage call uses
                // the latest count.
                pageTotal = payloadModel.pageTotal.intValue();
                // Past the last page the response is dropped, leaving the list and the view as
                // they are.
                if (pageNumber > pageTotal) {
                    return;
                }
                // Page 0 replaces the list, and later pages append.
                if (model.pageNumber == 0) albums.clear();
                albums.addAll((ArrayList<GetMyAlbumResponceModel>) payloadModel.values);
                // An empty result on page 0 leaves albums empty and shows the empty-state view;
                // once later pages have loaded, albums is non-empty and the list stays visible.
                if (ListUtils.isEmpty(albums)) {
                    nothingView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    nothingView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }

            // On failure the spinner keeps running and the list is unchanged; a failed next page
            // is asked for again by the next scroll.
            @Override
            public void onRequestFailedOpt() {
                loadingMore = false;
                // This undoes the increment made by loadNextPage, so the same page is requested
                // again; pageNumber is never stepped below zero.
                if (pageNumber > 0) {
                    pageNumber--;
                }
            }
        });
    }
}
