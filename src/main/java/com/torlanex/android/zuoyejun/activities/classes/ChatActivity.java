/*
 * Opens a one-to-one chat screen through the Hyphenate EMClient. startChat packs the peer's user
 * id and name into the intent, and initData reads them back and registers a connection listener.
 * initView titles the screen with the name and adds a ChatFragment for that user. While the
 * activity lives, a disconnect other than user removal or login on another device triggers a
 * relogin with the stored user id when a network is present. The listener is removed in onDestroy.
 */
package com.torlanex.android.zuoyejun.activities.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.NetUtils;
import com.torlanex.android.zuoyejun.fragments.classes.ChatFragment;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;

/**
 * 聊天
 */
public class ChatActivity extends BaseActivity {

    private String userId, userName;
    /**
     * These keys must equal the literal keys written in startChat, or initData reads null.
     */
    private String userIdKey = "userid", userNameKey = "userName";
    private ConnectionListener connectionListener;


    public static void startChat(Activity activity, String userId, String userName) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("userid", userId);
        intent.putExtra("userName", userName);
        activity.startActivity(intent);
    }

    /**
     * 布局
     *
     * @return int
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_emchat;
    }

    /**
     * toolbar菜单
     *
     * @return int
     */
    @Override
    protected int getMenuRes() {
        return R.menu.activity_chat;
    }

    /**
     * 初始化数据
     *
     * @param savedInstanceState
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        connectionListener = new ConnectionListener();
        EMClient.getInstance().addConnectionListener(connectionListener);
        // getExtras() expects the activity to have been started with extras, as startChat does.
        userId = getIntent().getExtras().getString(userIdKey);
        userName = getIntent().getExtras().getString(userNameKey);
    }

    /**
     * 初始化View
     */
    @Override
    protected void initView() {
        enableHomeButton();

        setTitle(userName);

        // 添加聊天Fragment
        ChatFragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        // Passes chatType 1 and the peer's userId as the arguments for ChatFragment.
        bundle.putInt("chatType", 1);
        bundle.putString("userId", userId);
        chatFragment.setArguments(bundle);

        // After the activity is recreated, the fragment manager restores the earlier fragment into
        // the container, so this check avoids adding a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy and then set to null, so the client keeps
        // no reference to this activity and a repeated call skips the removal.
        if (connectionListener != null) {
            EMClient.getInstance().removeConnectionListener(connectionListener);
            connectionListener = null;
        }
        super.onDestroy();
    }

    /**
     * toolbar
     *
     * @param menu
     */
    @Override
    protected void initMenu(Menu menu) {
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    protected void onViewClick(View v) {

    }

    /**
     * 返回到上一页
     */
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

    private void reloginChat() {
        EMClient.getInstance().login(AppPropertyStore.getUserId(appPropertyDao),"CHAT_PASSWORD_PLACEHOLDER",new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                // After a successful relogin, groups and conversations are loaded into the client
                // again for the chat to use.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }



    private class ConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected(final int error) {
            // Moves to the UI thread before inspecting the error code and possibly logging in
            // again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (error == EMError.USER_REMOVED) {

                    } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {

                    } else {
                        // A relogin is attempted only when a network is present; otherwise this
                        // disconnect is left as is.
                        if (NetUtils.hasNetwork(activity)) {
                            reloginChat();
                        }
                    }
                }
            });
        }
    }
}
