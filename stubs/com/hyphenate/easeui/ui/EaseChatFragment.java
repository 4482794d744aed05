/*
 * Stand-in for EaseUI (com.hyphenate.easeui), the Easemob chat UI module the app carried as changed
 * source (served by no registry): the chat screen with one user (the
 * "userId" argument; "chatType" 1 is a one-to-one chat): the messages of the conversation, oldest
 * first, sent ones on the right, and an input line whose text is sent as a text message.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;

import java.util.ArrayList;
import java.util.List;

public class EaseChatFragment extends EaseBaseFragment {

    protected int chatType;
    protected String toChatUsername;
    protected ListView messageList;
    protected EditText inputText;
    protected Button sendButton;
    private final MessageAdapter adapter = new MessageAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    @Override
    protected void initView() {
        Bundle args = getArguments();
        // chatType is read but never used, so every chat here is one-to-one; EaseUI's chat
        // fragment also handles group and chat-room chats.
        chatType = args.getInt("chatType", 1);
        toChatUsername = args.getString("userId");
        messageList = (ListView) getView().findViewById(R.id.message_list);
        inputText = (EditText) getView().findViewById(R.id.et_sendmessage);
        sendButton = (Button) getView().findViewById(R.id.btn_send);
    }

    @Override
    protected void setUpView() {
        messageList.setAdapter(adapter);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMessage(inputText.getText().toString());
            }
        });
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    protected void sendTextMessage(String content) {
        if (content.trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.cannot_send_empty_message, Toast.LENGTH_SHORT).show();
            return;
        }
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
        inputText.setText("");
        refresh();
    }

    /** Shows the conversation's messages as they are now, scrolled to the newest. */
    public void refresh() {
        // This refresh runs only from setUpView, onResume and after a send, because the fragment
        // registers no message listener; EaseUI's chat fragment listens for incoming messages and
        // refreshes when they arrive.
        if (messageList == null) {
            return;
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        adapter.messages = conversation == null ? new ArrayList<EMMessage>() : conversation.getAllMessages();
        adapter.notifyDataSetChanged();
        messageList.setSelection(adapter.getCount() - 1);
    }

    private class MessageAdapter extends BaseAdapter {

        List<EMMessage> messages = new ArrayList<>();

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_message, parent, false);
            }
            EMMessage message = getItem(position);
            ((LinearLayout) convertView).setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
            ((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(message.getBody().getMessage());
            return convertView;
        }
    }
}
