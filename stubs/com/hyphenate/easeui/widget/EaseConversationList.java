/*
 * Stand-in for EaseUI (com.hyphenate.easeui), the Easemob chat UI module the app carried as changed
 * source (served by no registry): the list of conversations. The app's
 * version takes, besides the conversations, its member list (JSON of
 * com.hyphenate.easeui.adapter.bean.GetStudentListResponseModel), so each row shows the member's name.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.adapter.EaseConversationAdapter;

import java.util.List;

public class EaseConversationList extends ListView {

    public interface EaseConversationListHelper {
        /** The second line of a row; null shows the last message's text. */
        String onSetItemSecondaryText(EMMessage lastMessage);
    }

    private EaseConversationAdapter adapter;
    private EaseConversationListHelper conversationListHelper;

    public EaseConversationList(Context context) {
        super(context);
    }

    public EaseConversationList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EaseConversationList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows the given list (the caller refills it and calls refresh); memberListJson names the users. */
    public void init(List<EMConversation> conversationList, String memberListJson) {
        adapter = new EaseConversationAdapter(getContext(), conversationList, memberListJson);
        adapter.setConversationListHelper(conversationListHelper);
        setAdapter(adapter);
    }

    public void setConversationListHelper(EaseConversationListHelper helper) {
        conversationListHelper = helper;
        if (adapter != null) {
            adapter.setConversationListHelper(helper);
        }
    }

    public EMConversation getItem(int position) {
        return adapter.getItem(position);
    }

    /** Shows only the conversations whose member name or user name contains the text. */
    public void filter(CharSequence str) {
        adapter.filter(str);
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
