/*
 * Shows a paged list of system messages with pull-to-refresh and load-more on scroll. pageNumber,
 * totalPages, totalCount and loading are shared by the refresh listener, the scroll listener and
 * the request callbacks. Refresh resets to page 0, and scrolling advances one page when more
 * remain and no request is in flight. Each response either replaces the list (page 0) or appends
 * to it. The first page loads when the view is set up, and an empty result swaps the list for a
 * NothingView.
 */
package com.torlanex.android.zuoyejun.activities.me;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.EndlessScrollListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetSystemMessageRequest;
import com.torlanex.android.zuoyejun.net.model.response.SystemMessageModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.TimeUtils;
import com.lm.android.widgets.DividerItemDecoration;
import com.lm.android.widgets.NothingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 系统消息
 */

public class SystemMessageActivity extends BaseActivity
{
    private RecyclerView recyclerView;
    
    private SwipeRefreshLayout refreshLayout;
    
    private NothingView noDataView;
    
    private BaseRecyclerAdapter messageAdapter;
    
    private List<SystemMessageModel> messages;
    
    /**
     * Formats createTime as a two-digit year, month and day separated by slashes, in the device
     * locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd", Locale.getDefault());
    
    /**
     * Zero-based page index sent with each request; 20 items are requested per page.
     */
    private int pageNumber = 0;
    private int pageSize = 20;
    
    /**
     * Starting values before any response; each successful response overwrites both.
     */
    private long totalPages = 1;
    private long totalCount = 0;
    
    /**
     * Set while a load-more request runs, so further scroll events do not start another one.
     */
    private boolean loading = false;
    
    @Override
    protected int getLayoutRes()
    {
        return R.layout.activity_system_message;
    }

    @Override
    protected int getMenuRes()
    {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        messages = new ArrayList<>();
        // initView attaches this adapter, so it is built here, after messages has been created.
        messageAdapter = new BaseRecyclerAdapter()
        {
            @Override
            protected void onBindView(BaseViewHolder vh, int position)
            {
                SystemMessageModel item = messages.get(position);
                TextView contentView = vh.getView(R.id.content);
                TextView dateView = vh.getView(R.id.time);
                contentView.setText(item.content);
                // createTime is treated as milliseconds.
                dateView.setText(TimeUtils.milliseconds2String(item.createTime, dateFormat));
            }

            @Override
            protected int getLayoutResId(int position)
            {
                return R.layout.listitem_system_message;
            }

            @Override
            public int getItemCount()
            {
                return messages.size();
            }
        };
    }

    @Override
    protected void initView()
    {
        enableHomeButton();
        applyTitle(R.string.system_message_title);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(com.lm.android.utils.R.color.colorPrimary, R.color.color_primary_pressed);
        
        noDataView = (NothingView) findViewById(R.id.no_data);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(messageAdapter);
        
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 
                getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_answersheet_divider), 
                LinearLayoutManager.VERTICAL, 0, R.color.color_light_gray));
        
        // Refresh restarts at page 0, and the success callback then clears the old list before
        // adding the new page.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                pageNumber = 0;
                loadMessages();
            }
        });
        
        recyclerView.addOnScrollListener(new EndlessScrollListener(new EndlessScrollListener.LoadMoreCallback()
        {
            @Override
            public void onLoadMore()
            {
                // Stops when the page index has reached totalPages, when all totalCount messages
                // are shown, or while a request is pending. Example: if the server reports 45
                // messages in 3 pages, pages 0, 1 and 2 load, and then messages.size() is 45, so
                // scrolling stops.
                if (pageNumber >= totalPages || messages.size() >= totalCount || loading)
                {
                    return;
                }
                loading = true;
                // pageNumber is moved forward before the request. A failed request moves it
                // back, so that page is requested again on the next scroll.
                ++ pageNumber;
                loadMessages();
            }
        }));
        
        // Only the first load shows the loading overlay; refresh relies on the swipe spinner.
        showLoading();
        loadMessages();
    }

    @Override
    protected void initMenu(Menu menu)
    {

    }

    @Override
    protected void onViewClick(View v)
    {

    }

    @Override
    protected void onNavigateBack()
    {
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestCode)
    {

    }

    @Override
    protected void onRequestCancel(int requestCode)
    {

    }
    
    @SuppressWarnings("unchecked")
    private void loadMessages()
    {
        GetSystemMessageRequest request = new GetSystemMessageRequest();
        // The request reads the current page state, so callers set pageNumber before calling.
        request.pageNumber = pageNumber;
        request.pageSize = pageSize;
        
        httpGet(Urls.getSystemMessage, request, new BaseGetResponseCallback(activity,
                new TypeToken<BaseGetResponseModel<List<SystemMessageModel>>>(){}.getType(), 
                gson, 50001)
        {
            @Override
            public void onGetDatas(BaseGetPayloadModel payload)
            {
                dismissLoading();
                
                // Totals from each response replace the old ones, so the load-more limits follow
                // the server's latest counts.
                totalPages = payload.pageTotal;
                totalCount = payload.totalCount;

                refreshLayout.setRefreshing(false);
                
                // Page 0 means a refresh or the first load, so earlier messages are dropped before
                // the new page is added.
                if (pageNumber == 0)
                {
                    messages.clear();
                }
                
                List<SystemMessageModel> instantMessages = (List<SystemMessageModel>)payload.values;
                messages.addAll(instantMessages);
                messageAdapter.notifyDataSetChanged();
                
                // Visibility depends on the whole list, not just this page, so an empty later page
                // keeps the existing messages shown.
                if (ListUtils.isEmpty(messages))
                {
                    noDataView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                else
                {
                    noDataView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                
                // Cleared only after the list is updated, so the scroll listener cannot request
                // the next page mid-update.
                loading = false;
            }

            @Override
            public void onRequestFailedOpt()
            {
                dismissLoading();
                refreshLayout.setRefreshing(false);
                // Undoes the advance made in onLoadMore; page 0 stays at 0, so a failed refresh or
                // first load never goes negative.
                if (pageNumber > 0)
                {
                    -- pageNumber;
                }
                loading = false;
            }
        });
    }
}
