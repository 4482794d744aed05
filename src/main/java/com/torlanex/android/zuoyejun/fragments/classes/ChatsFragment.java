/*
 * Hosts the chat conversation list for a department and keeps it current. initView places a
 * ConversationListFragment as a child, passing on the departmentId read in initData. Tapping a
 * conversation opens ChatActivity, with the partner's display name looked up in the cached student
 * list. The list is refreshed right after setup, on every onResume and on each new-message event
 * from a listener whose lifetime is tied to the view. The fragment also logs in to the chat server
 * with the stored user id when the stored flag says no IM login has happened.
 */
package com.torlanex.android.zuoyejun.fragments.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.torlanex.android.zuoyejun.activities.RegisterActivity;
import com.torlanex.android.zuoyejun.activities.classes.ChatActivity;
import com.torlanex.android.zuoyejun.net.model.response.GetStudentListResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.Logger;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe： 聊天会话列表
 */

public class ChatsFragment extends BaseFragment {
    private ConversationListFragment conversationList;
    private String departmentId;
    private EMMessageListener msgListener;

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_chats;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Requires arguments carrying departmentId, because getArguments() is not checked for
        // null.
        departmentId = getArguments().getString("departmentId");
    }

    @Override
    protected void initView(View view) {
        Button btnRegister = (Button) view.findViewById(R.id.btn);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, RegisterActivity.class));
            }
        });

        conversationList = new ConversationListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("departmentId", departmentId);
        conversationList.setArguments(bundle);
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.framlayout_list, conversationList)
                .commit();
        conversationList.setOnConversationClickListener(new ConversationListFragment.ConversationClickListener() {
            @Override
            public void onConversationClick(EMConversation conversation) {
                // Display names come from the student list JSON stored in app properties, not from
                // the chat server.
                String studentListResponse = AppPropertyStore.getImDepartmentNameList(appPropertyDao);//学生列表
                ArrayList<GetStudentListResponseModel> students = gson.fromJson(studentListResponse, new TypeToken<ArrayList<GetStudentListResponseModel>>() {
                }.getType());

                GetStudentListResponseModel matchedStudent = new GetStudentListResponseModel();
                // The loop does not stop at the first hit, so if several students share the user
                // id the last one wins; with no match, the blank model created above is used and
                // its name is passed on as it is.
                for (GetStudentListResponseModel m : students) {
                    if (m.userId.equals(conversation.getUserName()))
                        matchedStudent = m;
                }
                // ChatActivity receives the chat user name as userid and the matched student's
                // name as userName.
                startActivity(new Intent(context, ChatActivity.class)
                        .putExtra("userid", conversation.getUserName())
                        .putExtra("userName", matchedStudent.name));
            }
        });
        // Fills the list once right after setup, before any message arrives.
        conversationList.refreshConversations();

        msgListener = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // Only new incoming messages trigger a refresh; command, ack and change events are
                // ignored.
                conversationList.refreshConversations();
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {

            }

            @Override
            public void onMessageReadAckReceived(List<EMMessage> messages) {
            }

            @Override
            public void onMessageDeliveryAckReceived(List<EMMessage> message) {
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
            }
        };
        // The listener is added every time the view is created and removed in onDestroyView.
        EMClient.getInstance().chatManager().addMessageListener(msgListener);

        loginChatServer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on initView having created conversationList before the fragment resumes; this
        // refresh picks up conversations that changed while another screen, such as ChatActivity,
        // was in front.
        conversationList.refreshConversations();
    }

    @Override
    public void onDestroyView() {
        // The null check and reset make a repeated call harmless and let the next initView
        // register a fresh listener.
        if (msgListener != null) {
            EMClient.getInstance().chatManager().removeMessageListener(msgListener);
            msgListener = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void onViewClickListener(View view) {

    }

    @Override
    protected void userReLoginSuccess(int requestCode) {

    }

    @Override
    protected void userReLoginCancel(int requestCode) {

    }

    private void loginChatServer() {
        // Login is skipped entirely when AppPropertyStore already reports an IM login, so nothing
        // below runs in that case.
        if (!AppPropertyStore.isImLogin(appPropertyDao)) {
            EMClient.getInstance().login(AppPropertyStore.getUserId(appPropertyDao), "IM_PASSWORD_PLACEHOLDER", new EMCallBack() {//回调
                @Override
                public void onSuccess() {
                    // After a successful login, groups and conversations are loaded into the chat
                    // client so the list has data to show.
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    Logger.checkMessage("登录聊天服务器成功！");
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String message) {
                    Logger.checkMessage("登录聊天服务器失败！");
                    // The callback can arrive after the fragment has left its activity; a null
                    // activity ends the handler without a toast.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // The toast is posted to the UI thread because the error callback is not
                    // assumed to run on it.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtils.showToast(context, "登录聊天服务器失败！");
                        }
                    });
                }
            });
        }
    }

}
