/*
 * Stand-in for EaseUI (com.hyphenate.easeui), the Easemob chat UI module the app carried as changed
 * source (served by no registry): the rows of the conversation list:
 * the member's name (from the member list, else the user name) with a coloured initial, the last
 * message (or the helper's text) and its time. A filter text keeps the matching rows.
 */
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.adapter.bean.ColorUtil;
import com.hyphenate.easeui.adapter.bean.GetStudentListResponseModel;
import com.hyphenate.easeui.widget.EaseConversationList.EaseConversationListHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EaseConversationAdapter extends BaseAdapter {

    private final Context context;
    private final List<EMConversation> conversations;
    private final List<EMConversation> shown = new ArrayList<>();
    private final Map<String, String> memberNames = new HashMap<>();
    private EaseConversationListHelper helper;
    private String filterText = "";

    public EaseConversationAdapter(Context context, List<EMConversation> conversations, String memberListJson) {
        this.context = context;
        this.conversations = conversations;
        if (memberListJson != null && memberListJson.length() > 0) {
            List<GetStudentListResponseModel> members = new Gson().fromJson(memberListJson,
                    new TypeToken<List<GetStudentListResponseModel>>() {}.getType());
            if (members != null) {
                for (GetStudentListResponseModel member : members) {
                    if (member != null && member.userId != null) {
                        memberNames.put(member.userId, member.name);
                    }
                }
            }
        }
        select();
    }

    public void setConversationListHelper(EaseConversationListHelper helper) {
        this.helper = helper;
    }

    public void filter(CharSequence str) {
        filterText = str == null ? "" : str.toString().trim().toLowerCase();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        select();
        super.notifyDataSetChanged();
    }

    private void select() {
        shown.clear();
        for (EMConversation conversation : conversations) {
            if (filterText.length() == 0
                    || nameOf(conversation).toLowerCase().contains(filterText)
                    || conversation.getUserName().toLowerCase().contains(filterText)) {
                shown.add(conversation);
            }
        }
    }

    private String nameOf(EMConversation conversation) {
        String name = memberNames.get(conversation.getUserName());
        return name == null || name.length() == 0 ? conversation.getUserName() : name;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public EMConversation getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ease_row_chat_history, parent, false);
        }
        EMConversation conversation = getItem(position);
        String name = nameOf(conversation);
        TextView avatar = (TextView) convertView.findViewById(R.id.avatar);
        avatar.setText(name.length() == 0 ? "" : name.substring(0, 1));
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ColorUtil.getColorFromString(name));
        avatar.setBackground(circle);
        ((TextView) convertView.findViewById(R.id.name)).setText(name);

        EMMessage lastMessage = conversation.getLastMessage();
        String secondary = lastMessage == null || helper == null ? null : helper.onSetItemSecondaryText(lastMessage);
        if (secondary == null && lastMessage != null) {
            secondary = lastMessage.getBody().getMessage();
        }
        ((TextView) convertView.findViewById(R.id.message)).setText(secondary);
        ((TextView) convertView.findViewById(R.id.time)).setText(lastMessage == null ? null
                : new SimpleDateFormat(context.getString(R.string.date_format)).format(new Date(lastMessage.getMsgTime())));
        return convertView;
    }
}
