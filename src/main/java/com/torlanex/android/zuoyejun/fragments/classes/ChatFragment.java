package com.torlanex.android.zuoyejun.fragments.classes;

import com.hyphenate.easeui.ui.EaseChatFragment;

/**
 * 聊天: the one-to-one chat that ChatActivity hosts. The arguments are "chatType" (1) and "userId", the
 * user talked to; the EaseUI chat fragment shows the conversation with its layout
 * (ease_fragment_chat) and sends what is typed.
 */
public class ChatFragment extends EaseChatFragment {
}
