/*
 * Tests the chat screens without the app's own login. It signs in to EMClient directly, sends one
 * text from ChatActivity, then stores a name list and hosts ConversationListFragment in a bare
 * FragmentActivity. The list must show that conversation under the stored display name. Both
 * halves rely on the chat client's local conversation state, so the list step needs the send that
 * comes before it.
 */
package com.torlanex.android.zuoyejun.activities.classes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseConversationList;
import com.torlanex.android.zuoyejun.fragments.classes.ConversationListFragment;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppAplication;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Runs every task queued on the main looper, so posted UI work finishes before the next
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sentTextShowsInConversationAndInConversationList() {
        // the chat login LoginActivity makes once the app's own login gave the user id
        EMClient.getInstance().login("t-chat-1", "IM_PASSWORD_PLACEHOLDER", new EMCallBack() {
            public void onSuccess() { }
            public void onError(int code, String error) { throw new AssertionError(error); }
            public void onProgress(int progress, String status) { }
        });

        // The userid and userName extras name the other side of the conversation; the list step
        // later looks for the same id.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("userid", "stu7").putExtra("userName", "Li Lei")).setup().get();
        idle();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("Homework is due Friday");
        chat.findViewById(R.id.btn_send).performClick();
        ListView messages = (ListView) chat.findViewById(R.id.message_list);
        // Exactly one item: the conversation starts empty, so the sent text is the only message.
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("Homework is due Friday", ((EMMessage) messages.getAdapter().getItem(0)).getBody().getMessage());

        // The row's display name comes from this JSON entry, keyed by the same userId the message
        // was sent to.
        AppPropertyStore.setImDepartmentNameList(AppAplication.getInstance().getDaoSession().getAppPropertyDao(),
                "[{\"userId\":\"stu7\",\"name\":\"Li Lei\"}]");
        ConversationListFragment listFragment = new ConversationListFragment();
        Bundle args = new Bundle();
        args.putString("departmentId", "d1");
        listFragment.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so getView is ready without idling first.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, listFragment).commitNow();
        idle();
        EaseConversationList list = (EaseConversationList) listFragment.getView().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("stu7", list.getItem(0).getUserName());
        // getView builds a row straight from the adapter, with no layout pass needed to read its
        // texts.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Li Lei", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("Homework is due Friday", ((TextView) row.findViewById(R.id.message)).getText().toString());
    }
}
