/*
 * Lists the chat conversations held by the Hyphenate client, newest first, with a search box that
 * filters the list. setUpView loads the conversations that have messages, sorted by their last
 * message time, and registers a connection listener. Connection changes and refresh requests are
 * posted as messages to a Handler, which shows or hides the error banner or reloads the list on
 * its own thread. A disconnect for a removed user, a login on another device or a service
 * restriction sets a conflict flag. That flag stops refreshes when the fragment is shown again and
 * survives recreation through the saved state.
 */
package com.torlanex.android.zuoyejun.fragments.classes;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMConversationListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.ui.EaseBaseFragment;
import com.hyphenate.easeui.widget.EaseConversationList;
import com.torlanex.android.zuoyejun.activities.classes.NameListActivity;
import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.torlanex.android.zuoyejun.utils.AppAplication;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.lm.android.utils.DrawableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * conversation list fragment
 */
public class ConversationListFragment extends EaseBaseFragment {

    /**
     * Backing list handed to the list widget in setUpView; reloads clear and refill this same list
     * rather than replacing it.
     */
    protected List<EMConversation> conversations = new ArrayList<EMConversation>();
    protected EaseConversationList conversationList;
    protected EditText searchEditText;
    /**
     * Last value passed to onHiddenChanged; onResume refreshes only while it is false.
     */
    protected boolean hidden;
    protected ImageButton clearButton;
    /**
     * Set by the connection listener for the three conflict errors and restored from "isConflict"
     * after recreation; nothing in this class sets it back to false.
     */
    protected boolean conflict;

    protected FrameLayout errorLayout;

    private String currentUser;
    /**
     * Reacts to a conversation update by requesting a coalesced reload.
     */
    protected EMConversationListener conversationListener = new EMConversationListener() {

        @Override
        public void onCoversationUpdate() {
            refreshConversations();
        }
    };

    protected EMConnectionListener connectionListener = new EMConnectionListener() {

        @Override
        public void onDisconnected(int error) {
            // These three errors only set the conflict flag and do not show the error banner; any
            // other error shows it.
            if (error == EMError.USER_REMOVED || error == EMError.USER_LOGIN_ANOTHER_DEVICE || error == EMError.SERVER_SERVICE_RESTRICTED) {
                conflict = true;
            } else {
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onConnected() {
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment,
     * and listener callbacks reach the views only through it. Message 0 shows the error banner, 1
     * hides it and 2 reloads the list.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    showErrorView();
                    break;
                case 1:
                    hideErrorView();
                    break;
                case 2:
                    // The reload replaces the contents in place and then tells the widget to
                    // refresh.
                    conversations.clear();
                    conversations.addAll(loadConversations());
                    conversationList.refresh();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Must be set before setUpView runs, because the item click listener is attached only if this
     * is non-null at that time.
     */
    private ConversationClickListener clickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the EaseUI layout, so every view looked up in initView must exist in it.
        return inflater.inflate(com.hyphenate.easeui.R.layout.ease_fragment_conversation_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Uses the "isConflict" key written by onSaveInstanceState. When it is set,
        // the conflict flag is restored after super.onActivityCreated.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            conflict = true;
            return;
        }
    }

    @Override
    protected void initView() {
        String departmentId = getArguments().getString("departmentId");
        // The ids here come from the EaseUI R imported above, while list, query and search_clear
        // are taken from the app's R by its full name.
        ImageView iv_name = (ImageView) getView().findViewById(R.id.iv_start_list);
        iv_name.setBackground(DrawableUtils.getDrawableStateListRes(getResources(), R.drawable.ic_class_namelist,R.color.gray_light));

        // inputMethodManager is inherited from EaseBaseFragment, and hideSoftKeyboard depends on
        // it being assigned here.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        conversationList = (EaseConversationList) getView().findViewById(com.torlanex.android.zuoyejun.shev.R.id.list);
        conversationList.setConversationListHelper(new EaseConversationList.EaseConversationListHelper() {
            @Override
            public String onSetItemSecondaryText(EMMessage lastMessage) {
                return null;
            }
        });
        searchEditText = (EditText) getView().findViewById(com.torlanex.android.zuoyejun.shev.R.id.query);
        clearButton = (ImageButton) getView().findViewById(com.torlanex.android.zuoyejun.shev.R.id.search_clear);
        errorLayout = (FrameLayout) getView().findViewById(R.id.fl_error_item);

        iv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the contacts title, 3 and the department id read from this fragment's
                // arguments.
                NameListActivity.startActivity(getActivity(), getResources().getString(com.torlanex.android.zuoyejun.shev.R.string.contacts_list)
                        , 3, departmentId);
            }
        });
    }

    @Override
    protected void setUpView() {
        AppPropertyDao appPropertyDao = AppAplication.getInstance().getDaoSession().getAppPropertyDao();
        // The first load happens here directly, not through the handler.
        conversations.addAll(loadConversations());
        currentUser = AppPropertyStore.getImDepartmentNameList(appPropertyDao);
        conversationList.init(conversations, currentUser);
        if (clickListener != null) {
            conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EMConversation conversation = conversationList.getItem(position);
                    clickListener.onConversationClick(conversation);
                }
            });
        }

        // Paired with removeConnectionListener in onDestroy.
        EMClient.getInstance().addConnectionListener(connectionListener);

        searchEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                conversationList.filter(s);
                // INVISIBLE rather than GONE keeps the button's layout space while it is hidden.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which resets the filter to empty and
                // hides the button.
                searchEditText.getText().clear();
                hideSoftKeyboard();
            }
        });
        conversationList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Returns false so the list still handles the touch for scrolling and clicks.
                return false;
            }
        });

    }


    protected void hideErrorView() {
        errorLayout.setVisibility(View.GONE);
    }

    protected void showErrorView() {
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * refresh ui
     */
    public void refreshConversations() {
        // Coalesces requests: while a reload message is still queued, further calls add nothing,
        // so a burst of calls causes one reload.
        if (!handler.hasMessages(2)) {
            handler.sendEmptyMessage(2);
        }
    }

    protected List<EMConversation> loadConversations() {
        // The map's values are read while holding its monitor, and conversations with no messages
        // are skipped because the sort key comes from the last message.
        Map<String, EMConversation> msgs = EMClient.getInstance().chatManager().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<>();

        synchronized (msgs) {
            for (EMConversation conversation : msgs.values()) {
                if (conversation.getAllMessages().size() != 0) {
                    // The time is read once per conversation, so the sort works on fixed keys.
                    sortList.add(new Pair<>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }
        try {
            // If sorting throws, the stack trace is printed and the list keeps whatever order it
            // has.
            sortConversations(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<EMConversation> list = new ArrayList<>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }

        return list;
    }


    private void sortConversations(List<Pair<Long, EMConversation>> list) {
        // Sorts by time, descending. For keys 5 and 9, compare(5, 9) returns 1, so the
        // conversation at 9 comes first; equal keys return 0.
        Collections.sort(list, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(Pair<Long, EMConversation> con1, Pair<Long, EMConversation> con2) {
                if (con1.first.equals(con2.first)) {
                    return 0;
                } else if (con2.first.longValue() > con1.first.longValue()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    @Override
    protected void hideSoftKeyboard() {
        // Hides the keyboard only when the window's soft input mode is not STATE_HIDDEN and a view
        // has focus, since the window token comes from the focused view.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // A conflict blocks the refresh when the fragment is shown again; onResume checks only the
        // hidden flag.
        if (!hidden && !conflict) {
            refreshConversations();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hidden) {
            refreshConversations();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in setUpView so the client no longer calls into this
        // fragment.
        EMClient.getInstance().removeConnectionListener(connectionListener);
    }

    /**
     * keep the conflict flag across recreation
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is written only when the flag is true; a missing key reads as false in
        // onActivityCreated.
        if (conflict) {
            outState.putBoolean("isConflict", true);
        }
    }

    /**
     * set conversation list item click listener
     *
     * @param listener click listener
     */
    public void setOnConversationClickListener(ConversationClickListener listener) {
        clickListener = listener;
    }

    /**
     * Callback for row taps; it receives the conversation at the tapped position.
     */
    public interface ConversationClickListener {
        void onConversationClick(EMConversation conversation);
    }
}
