/*
 * Drives the app's class tab end to end under Robolectric, with the server replacement's in-memory
 * store (server.store()) both seeded before a test and inspected after it. Shared helpers imitate
 * a user and the system: open and openClass sign in and reach a ClassInfoActivity, infoRow, menu,
 * confirm and tapRow press rows, menu items and dialog buttons, and forResult with handBack start
 * an activity that was asked for a result and hand its result back. Every tap on a RecyclerView
 * first forces a layout so that view holders exist. Tests check results either in the store or by
 * counting the network answers the app records as TrackingRecord rows. Before each tap that starts
 * an activity, the started-activity queue is cleared so that the next activity read from it is the
 * one this tap opened.
 */
package com.torlanex.android.zuoyejun.activities.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.torlanex.android.zuoyejun.AppRunner;
import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.torlanex.android.zuoyejun.data.entities.TrackingRecord;
import com.torlanex.android.zuoyejun.enums.TrackingType;
import com.torlanex.android.zuoyejun.utils.AppAplication;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;

import com.torlanex.android.zuoyejun.fragments.classes.ClassGroupListFragment;
import com.torlanex.android.zuoyejun.fragments.classes.ClassGroupFragment;
import com.torlanex.android.zuoyejun.fragments.classes.ClassInfoFragment;
import com.torlanex.android.zuoyejun.fragments.classes.ConversationListFragment;
import com.hyphenate.easeui.widget.EaseConversationList;
import android.widget.TextView;
import com.torlanex.android.zuoyejun.fragments.classes.chartfragments.ChartsFragment;
import com.torlanex.android.zuoyejun.widgets.LineChart;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerItem;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItemToUpload;
import com.torlanex.android.zuoyejun.activities.homework.model.KnowledgePointToUploadItem;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.CreateHomeworkRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.CreateQuestionsToUploadRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.PublishHomeworkRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkListStudentRequest;
import com.torlanex.android.zuoyejun.net.model.response.CreateHomeworkResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkListResponse;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.fragments.homework.HomeworkListFragment;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.fragments.classes.ClassTabFragment;
import com.torlanex.android.zuoyejun.fragments.classes.ClassTimelineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import lecho.lib.hellocharts.model.PointValue;
import server.HomeworkTest;
import server.ServerTest;
import server.Store;

/** The class tab's jobs from the start against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest extends AppRunner.ServedTest {

    /** Signs in, opens the class tab and the first class (row 1: row 0 is the header). */
    private ClassInfoActivity openClass(String user) throws Exception {
        // Class lists are the child fragments whose "questionGroupType" argument equals
        // TYPE_CLASS; open does the search and the tap.
        return open(user, ClassGroupListFragment.TYPE_CLASS);
    }

    /** Signs in, opens the class tab's class or group list and its first department. */
    private ClassInfoActivity open(String user, int type) throws Exception {
        // Every seeded user in these tests signs in with the same password.
        Activity main = AppRunner.startAndSignIn(user, "123456");
        AppRunner.click(main, R.id.tab_button_class);
        // Gives the class tab time to attach its child fragments before their manager is searched
        // below.
        AppRunner.idle(300);
        ClassGroupListFragment lists = null;
        // Scans the class tab's child fragments for the list of the asked type; null slots are
        // skipped, and if several match, the last one wins.
        for (Fragment f : fragment((FragmentActivity) main, ClassTabFragment.class).getChildFragmentManager().getFragments()) {
            // Every non-null child is expected to carry arguments; if no child matches, lists
            // stays null and the findViewById below throws.
            if (f != null && f.getArguments().getInt("questionGroupType") == type) {
                lists = (ClassGroupListFragment) f;
            }
        }
        final RecyclerView list = (RecyclerView) lists.getView().findViewById(R.id.recycler_view);
        // Waits for more than one row because row 0 is the header, so a count of 2 means the first
        // department has arrived; the result is not asserted, so a timeout shows up as a failed
        // tap on row 1.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 1;
            }
        });
        // Drops activities queued earlier, for example at sign-in, so the activity read next is
        // the one this tap opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tapRow(list, 1);
        ClassInfoActivity home = (ClassInfoActivity) nextWhileAnswersWait();
        // A long idle lets the class home's tabs send their first requests and receive the answers
        // before the caller inspects them.
        AppRunner.idle(1000);
        return home;
    }

    /**
     * Package-visible and static so other tests can read the same property table, for example the
     * cached chat-member name list.
     */
    static AppPropertyDao dao() {
        return AppAplication.getInstance().getDaoSession().getAppPropertyDao();
    }

    /** Taps a row of the class home's info tab (the teacher's rows: 1 names, 2 history, 3 notes). */
    static Activity infoRow(ClassInfoActivity home, int row) throws Exception {
        // The info fragment is found anywhere in the home's fragment tree, because it lives inside
        // the ViewPager rather than at the top level.
        RecyclerView rows = (RecyclerView) fragment(home, ClassInfoFragment.class).getView()
                .findViewById(R.id.recycler_view_classinfo);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tapRow(rows, row);
        Activity opened = AppRunner.next();
        // Lets the opened activity load its data before the caller looks at it.
        AppRunner.idle(800);
        return opened;
    }

    /** Taps a toolbar menu item as a user would. */
    static void menu(Activity activity, int id) throws Exception {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // performIdentifierAction with no flags runs the same handler as a tap; the idle lets a
        // started activity or a shown dialog settle.
        AppRunner.idle(300);
    }

    /** Taps the positive button of the dialog shown last. */
    static void confirm() throws Exception {
        // The app shows both MaterialDialog and support AlertDialog confirmations; any other
        // dialog type fails here with a ClassCastException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof MaterialDialog) {
            ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Leaves time for the request that the confirmation sends.
        AppRunner.idle(500);
    }

    /** Starts the activity the given one asked a result from, as the system would. */
    static Activity forResult(Activity from) {
        // Pops the last request started for a result; if nothing was started, the result is null
        // and the next line throws.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        // setup() drives a new instance through create, start and resume with the same intent;
        // this instance is separate from the asking activity, so its result reaches that activity
        // only through handBack.
        return Robolectric.buildActivity(activityClass(asked.intent), asked.intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Only explicit intents work here, since the class is resolved from the component's
            // class name by reflection.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class name that doesn't resolve becomes a test failure instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** Hands the finished activity's result back to the one that asked for it. */
    static void handBack(Activity from, Activity finished, int requestCode) throws Exception {
        // Precondition: the activity must already have finished, otherwise its result code and
        // data are not final.
        assertTrue(finished.isFinishing());
        // receiveResult matches the finished activity's own intent against the intents the asking
        // activity started for a result, and then delivers the result to onActivityResult under
        // the request code recorded for that intent.
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // Covers the reload that onActivityResult usually triggers.
        AppRunner.idle(800);
    }

    /**
     * Substring match over every visible text, so a check for "数学" also succeeds on "数学提高组".
     */
    static boolean shows(Activity activity, String text) {
        for (String t : AppRunner.visibleTexts(activity)) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The first fragment of the class given, among the activity's fragments and theirs. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Searches from the activity's top-level fragments down through each child manager.
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    /**
     * Depth-first and pre-order: a fragment is checked before its children, and a whole earlier
     * subtree is checked before a later sibling.
     */
    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (f == null) {
                continue;
            }
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            List<Fragment> children = f.getChildFragmentManager().getFragments();
            // A fragment without children may report null, which simply ends that branch.
            T found = children == null ? null : find(children, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first shown RecyclerView in depth-first order; a view that is not shown is
     * dropped together with all of its children.
     */
    static RecyclerView shownRecycler(View view) {
        if (!view.isShown()) {
            return null;
        }
        // A RecyclerView is returned as is, without looking at any lists nested inside it.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = shownRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void tapRowChild(RecyclerView list, int position, int id) throws Exception {
        // Position -1 only lays the list out, so the row's holder exists before its child view is
        // looked up.
        tapRow(list, -1);
        // Throws if the row was not laid out or has no child view with that id.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        AppRunner.idle(300);
    }

    static void tapRow(RecyclerView list, int position) throws Exception {
        // Robolectric views get no real layout pass, so without this measure and layout
        // findViewHolderForAdapterPosition returns null; the 1080×4000 px box lays out every row
        // that fits in that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Any negative position means layout only, with no click.
        if (position >= 0) {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        AppRunner.idle(300);
    }

    @Test
    public void teacherOpensClassHomeWithItsFourTabsAndCachesChatMembers() throws Exception {
        ClassInfoActivity home = openClass("teacher");
        assertNotNull(home);
        // The first class row in the teacher's list is cls1.
        assertEquals("cls1", home.departmentId);
        ViewPager pager = (ViewPager) home.findViewById(R.id.classinfo_viewpager);
        // The class home pages are the info, statistics, circle and conversation tabs, as the
        // tests below select them by index.
        assertEquals(4, pager.getAdapter().getCount());
        // The member names were cached during sign-in and opening the class; both the teacher and
        // a student must be in the list.
        String cached = AppPropertyStore.getImDepartmentNameList(dao());
        assertTrue(cached, cached.contains("李明") && cached.contains("王志强"));
    }

    @Test
    public void teacherWritesANoticeBothRolesReadItAndHeDeletesIt() throws Exception {
        ClassInfoActivity home = openClass("teacher");
        // Row 3 of the teacher's info list opens the notices; for a student the notices sit on row
        // 4.
        Activity notes = infoRow(home, 3);
        // New notices are appended to the store, so the next one is expected at this index.
        final int seeded = server.store().notices.size();
        menu(notes, R.id.sendnoties);
        Activity edit = forResult(notes);
        ((EditText) edit.findViewById(R.id.edit_title)).setText("家长会");
        menu(edit, R.id.sendnoties);
        // With only a title typed, confirming must send nothing, so the count is checked at once
        // without waiting.
        confirm();
        assertEquals("empty content is refused without a request", seeded, server.store().notices.size());
        ((EditText) edit.findViewById(R.id.edit_content)).setText("周五下午三点开家长会");
        menu(edit, R.id.sendnoties);
        confirm();
        // The editor closes only after the server has accepted the notice.
        AppRunner.waitFor(() -> edit.isFinishing());
        Store.Notice stored = server.store().notices.get(seeded);
        assertEquals("家长会", stored.title);
        assertEquals("周五下午三点开家长会", stored.content);
        // Returning the result makes the notices screen reload, so the new notice becomes visible.
        handBack(notes, edit, 1);
        assertTrue(shows(notes, "周五下午三点开家长会"));
        ViewGroup frame = (ViewGroup) notes.findViewById(R.id.framelayout_classnoties);
        // The notice list is the last child of the frame.
        RecyclerView list = (RecyclerView) frame.getChildAt(frame.getChildCount() - 1);
        // Row 0 holds the notice just written, since deleting it is what removes stored from the
        // store.
        tapRowChild(list, 0, R.id.iv_delete);
        confirm();
        // Once stored is deleted, the count returns to the seeded number, so the untitled notice
        // below lands at the same index.
        AppRunner.waitFor(() -> server.store().notices.size() == seeded);
        assertFalse(server.store().notices.contains(stored));
        menu(notes, R.id.sendnoties);   // the title is optional
        Activity untitled = forResult(notes);
        ((EditText) untitled.findViewById(R.id.edit_content)).setText("明天带好作业本");
        menu(untitled, R.id.sendnoties);
        confirm();
        AppRunner.waitFor(() -> untitled.isFinishing());
        // An empty title is accepted as long as content is given.
        assertEquals("明天带好作业本", server.store().notices.get(seeded).content);
    }

    @Test
    public void teacherPostsTextAndAnImageToTheCircleThenDeletesIt() throws Exception {
        ClassInfoActivity home = openClass("teacher");
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(2).select();
        AppRunner.idle(300);
        // On the circle tab the toolbar item with this id opens the post editor for a result.
        menu(home, R.id.camera);
        Activity create = forResult(home);
        // Tapping the first cell of the image grid opens the image picker.
        tapRow((RecyclerView) create.findViewById(R.id.images), 0);
        ShadowActivity.IntentForResult picker = shadowOf(create).getNextStartedActivityForResult();
        // The editor must ask the picker with request code 66, or its result handler will not take
        // the picked paths.
        assertEquals(66, picker.requestCode);
        // A small 40×30 JPEG in the cache directory stands in for the photo the user picked.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo.getAbsolutePath());
        // The picker returns its paths as a string list under "outputList".
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("outputList", picked));
        // The image is uploaded as soon as it is picked, before the post is sent.
        AppRunner.waitFor(() -> !server.store().uploads.isEmpty());
        AppRunner.idle(500);
        ((EditText) create.findViewById(R.id.edit_content)).setText("春游照片");
        menu(create, R.id.send);
        AppRunner.waitFor(() -> create.isFinishing());
        Store.Message post = server.store().messages.get(server.store().messages.size() - 1);
        // The stored content must carry both the typed text and a slash, which the text alone
        // lacks, so an image path was sent along with it.
        assertTrue(post.content, post.content.contains("春游照片") && post.content.contains("/"));
        handBack(home, create, 4);
        ClassTimelineFragment circle = fragment(home, ClassTimelineFragment.class);
        RecyclerView posts = (RecyclerView) circle.getView().findViewById(R.id.recycler_view);
        // The reload after the handback is asynchronous, so the test polls until the new post
        // appears.
        AppRunner.waitFor(() -> shows(home, "春游照片"));
        // The new post is expected in row 0, the top of the circle.
        tapRowChild(posts, 0, R.id.btn_del);
        confirm();
        AppRunner.waitFor(() -> !server.store().messages.contains(post));
        assertFalse(server.store().messages.contains(post));
    }

    @Test
    public void teacherFindsAStudentByNameCallsHisParentAndMessagesHim() throws Exception {
        ClassInfoActivity home = openClass("teacher");
        Activity names = infoRow(home, 1);
        RecyclerView rows = (RecyclerView) names.findViewById(R.id.recycler_view);
        // Before filtering, the class has four students.
        AppRunner.waitFor(() -> rows.getAdapter().getItemCount() == 4);
        ((EditText) names.findViewById(R.id.edittext)).setText("李");
        AppRunner.idle(200);
        assertEquals(1, rows.getAdapter().getItemCount());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tapRow(rows, 0);
        Activity details = AppRunner.next();
        assertEquals("s1", details.getIntent().getStringExtra("userId"));
        AppRunner.idle(1500);
        assertTrue(shows(details, "李明"));
        // With CALL_PHONE granted the app sends the call intent directly instead of asking for
        // permission first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppRunner.click(details, R.id.iv_call);
        AppRunner.idle(200);
        // The call button on the details screen only opens a dialog; the dialog's icon places the
        // call.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageview_call).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is the parent's phone number seeded for s1.
        assertEquals("tel:13800000001", call.getDataString());
        AppRunner.click(details, R.id.ll_chat);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Chat opens with the student's id among the extras.
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getExtras().toString(), chat.getExtras().toString().contains("s1"));
    }

    @Test
    public void teacherRenamesHisGroupWithAtLeastTwoCharactersThenDeletesIt() throws Exception {
        // The first group row of the teacher's group list is grp1.
        ClassInfoActivity home = open("teacher", ClassGroupListFragment.TYPE_GROUP);
        assertEquals("grp1", home.departmentId);
        // In a group home the same toolbar id opens the group settings for a result.
        menu(home, R.id.camera);
        Activity settings = forResult(home);
        AppRunner.click(settings, R.id.tv_group_name);
        AppRunner.idle(200);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_group_name)).setText(" 数 ");
        // This dialog saves on its negative button.
        rename.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle(500);
        // Refused: the seeded name stays unchanged.
        assertEquals("数学兴趣小组", server.store().department("grp1").name);
        ((EditText) rename.findViewById(R.id.et_group_name)).setText("数学提高组");
        rename.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.waitFor(() -> settings.isFinishing());
        // A valid name is saved and closes the settings screen.
        assertEquals("数学提高组", server.store().department("grp1").name);
        handBack(home, settings, 1);
        // The group home takes the new name from the result it is handed back.
        assertEquals("数学提高组", home.getSupportActionBar().getTitle().toString());
        menu(home, R.id.camera);
        Activity again = forResult(home);
        // Ungrouping deletes the department on the server and closes the settings.
        AppRunner.click(again, R.id.btn_ungroup);
        AppRunner.waitFor(() -> again.isFinishing());
        assertEquals(null, server.store().department("grp1"));
        handBack(home, again, 1);
        // The group home closes itself once it learns its group is gone.
        assertTrue(home.isFinishing());
    }

    @Test
    public void studentOpensHisTeacherWithSubjectsHomeworkAndAlbum() throws Exception {
        ClassInfoActivity home = openClass("student1");
        // For a student, row 1 of the info list lists the class's teachers.
        Activity teachers = infoRow(home, 1);
        RecyclerView rows = (RecyclerView) teachers.findViewById(R.id.recycler_view);
        AppRunner.waitFor(() -> rows.getAdapter().getItemCount() > 0);
        assertTrue(shows(teachers, "王志强"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tapRow(rows, 0);
        Activity details = AppRunner.next();
        assertEquals("t1", details.getIntent().getStringExtra("teacherId"));
        // The teacher's subjects and a seeded line of his profile text must both show.
        assertTrue(AppRunner.waitFor(() -> shows(details, "数学") && shows(details, "作业都做完了")));
        assertTrue("the teacher's school", shows(details, "示范中学"));
        ((TabLayout) details.findViewById(R.id.tabs)).getTabAt(2).select();
        // Tab 2 of the teacher details is his album; the seeded welcome post is his only post.
        assertTrue(AppRunner.waitFor(() -> shows(details, "欢迎来到初一(1)班！")));
        AppRunner.idle(500);
        RecyclerView album = (RecyclerView) fragment((FragmentActivity) details, com.torlanex.android.zuoyejun.fragments
                .classes.teacherinfofragments.TeacherAlbumFragment.class).getView().findViewById(R.id.recycler_view);
        // Two items: the post once, not duplicated by a second load, and the loading row.
        assertEquals("his one post, once, and the loading row", 2, album.getAdapter().getItemCount());
        // Counts the album answers now, so after an idle an unchanged count proves that showing
        // the loading row sent no extra page request.
        int loads = answers("/user/getMyAlbum");
        AppRunner.idle(1000);
        assertEquals("the shown loading row asks for no page past the last", loads, answers("/user/getMyAlbum"));
    }

    /** The answers the app has had from the path so far (the app records every answer). */
    private static int answers(String path) {
        // Counts every recorded answer for the path, successful or not; the "?" after the path
        // marks where its query starts, so a longer path that merely begins with it does not
        // count.
        int n = 0;
        for (TrackingRecord r : AppAplication.getInstance().getDaoSession().getTrackingsDao().loadAll()) {
            n += r.getRecordType() == TrackingType.NETWORK_RESPONSE && r.getDetail().contains(path + "?") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void teacherPagesThroughHisAlbumAndDeletesAPostAfterTheConfirm() throws Exception {
        // 22 posts by t1 in cls1 with texts "第1条" to "第22条", each a second newer than the one
        // before, so "第22条" is the newest.
        addPosts("album", "t1", "第", 1500000000000L);
        Activity main = AppRunner.startAndSignIn("teacher", "123456");
        AppRunner.click(main, R.id.tab_button_me);
        AppRunner.idle(300);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The album button on the Me tab opens the teacher's own album.
        AppRunner.click(main, R.id.btn_album);
        Activity album = AppRunner.next();
        RecyclerView posts = (RecyclerView) album.findViewById(R.id.recycler_view);
        // 21 rows: a first page of 20 posts plus the loading row.
        AppRunner.waitFor(() -> posts.getAdapter().getItemCount() == 21);
        assertEquals("the first page and the loading row", 21, posts.getAdapter().getItemCount());
        // Row 20 is the loading row; bringing it on screen is what requests page 2.
        posts.scrollToPosition(20);
        // Reaching the loading row asks for the next page.
        assertTrue(AppRunner.waitFor(() -> posts.getAdapter().getItemCount() > 21));
        AppRunner.idle(500);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) posts.getAdapter();
        int newest = 0;
        // The last item is the loading row and has no post text, so it is left out.
        for (int i = 0; i < rows.getItemCount() - 1; i++) {
            RecyclerView.ViewHolder row = rows.createViewHolder(posts, rows.getItemViewType(i));
            rows.bindViewHolder(row, i);
            // Counts the rows holding the newest post; if page 1 had been appended twice, this
            // would come to 2.
            newest += ((TextView) row.itemView.findViewById(R.id.tv_content)).getText().toString().equals("第22条") ? 1 : 0;
        }
        assertEquals("the first page is listed once", 1, newest);
        posts.scrollToPosition(0);
        AppRunner.idle(300);
        // After scrolling back, row 0 holds post 22, the newest, which is deleted after the
        // confirmation.
        tapRowChild(posts, 0, R.id.btn_del);
        confirm();
        // The store is back to 22 messages once post album22 is removed.
        AppRunner.waitFor(() -> server.store().messages.size() == 22);
        for (Store.Message m : server.store().messages) {
            assertFalse(m.id.equals("album22"));
        }
        assertTrue(server.store().messages.size() == 22);
    }

    /** Publishes a three-question homework to the class and lets student1 submit it, through the server's API. */
    private void homeworkDoneToday(String departmentId) throws Exception {
        // Runs through the server's API, not the app: each post carries the teacher's long ticket,
        // and the created homework's id ties together the questions and the publish.
        String teacher = ServerTest.signIn("teacher", "123456").longTicket;
        CreateHomeworkRequestModel create = new CreateHomeworkRequestModel();
        create.subjectId = "2";
        // The TypeToken keeps the generic response type so that Gson can fill payload.homeworkId.
        String homeworkId = ServerTest.<BasePostResponseModel<CreateHomeworkResponseModel>>post(Urls.createHomework, create,
                teacher, new TypeToken<BasePostResponseModel<CreateHomeworkResponseModel>>() {}.getType()).payload.homeworkId;
        CreateQuestionsToUploadRequestModel questions = new CreateQuestionsToUploadRequestModel();
        questions.homeworkId = homeworkId;
        questions.createMethod = "WZPZYY";
        questions.answers = new ArrayList<AnswerSheetItemToUpload>();
        // Question i carries the knowledge points of kps[i-1], so two of them appear in two
        // questions; answers A, A, B right on questions 1 and 2 give the four points the rates 1,
        // 1, 0.5 and 0.
        String[][] kps = {{"kp-2-2-111", "kp-2-2-112"}, {"kp-2-2-112", "kp-2-2-121"}, {"kp-2-2-121", "kp-2-2-11"}};
        for (int i = 1; i <= 3; i++) {
            AnswerSheetItemToUpload item = new AnswerSheetItemToUpload();
            for (String kp : kps[i - 1]) {
                item.knowledgePoints.add(new KnowledgePointToUploadItem(kp));
            }
            item.type = "XZ";
            item.sequence = i;
            item.hard = 2;
            AnswerItem answer = new AnswerItem();
            // Every question is a single-answer item with standard answer "A", so an "A" from a
            // student is correct and any other letter is wrong.
            answer.answerRef = "1";
            answer.standardAnswer = "A";
            item.answers.add(answer);
            questions.answers.add(item);
        }
        ServerTest.post(Urls.createQuestions, questions, teacher, BasePostResponseModel.class);
        PublishHomeworkRequestModel publish = new PublishHomeworkRequestModel();
        publish.homeworkId = homeworkId;
        publish.homeworkName = "统计练习";
        // Opens a second in the past so the homework is already open, and closes an hour later.
        publish.dateFrom = System.currentTimeMillis() - 1000;
        publish.dateThru = System.currentTimeMillis() + 3600000;
        publish.departmentIds = Arrays.asList(departmentId);
        ServerTest.post(Urls.publishHomework, publish, teacher, BasePostResponseModel.class);
    }

    private static List<PointValue> firstLine(ChartsFragment charts) {
        // The first line's points of the first chart; if the fragment has no LineChart, this
        // throws.
        return firstLineChart(charts).getLineChartData().getLines().get(0).getValues();
    }

    private static LineChart firstLineChart(ChartsFragment charts) {
        LineChart chart = null;
        for (View v : views(charts.getView())) {
            // Once a chart has been found it is kept, so the first LineChart in pre-order wins.
            chart = chart == null && v instanceof LineChart ? (LineChart) v : chart;
        }
        return chart;
    }

    private static List<View> views(View view) {
        // Collects the view and then its descendants depth-first, in child order.
        List<View> all = new ArrayList<View>();
        all.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }

    /** Adds the teacher's second class, cls2, with none of his students of the first. */
    public static void addSecondClass(Store store) {
        // cls2 is under the same parent as cls1, with t1 as its only member, so it shows up among
        // the teacher's classes but adds no students. MainActivityTest calls this too.
        Store.Department other = new Store.Department();
        other.id = "cls2";
        other.type = "T3";
        other.name = "初一(2)班";
        other.parentId = "gr1";
        other.number = "702";
        other.members.add("t1");
        store.departments.add(other);
    }

    @Test
    public void teacherSeesTheQuestionCountsOverThirtyAndSixtyDaysAndComparesAnotherClass() throws Exception {
        addSecondClass(server.store());
        homeworkDoneToday("cls1");
        ClassInfoActivity home = openClass("teacher");
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        ClassGroupFragment statistics = fragment(home, ClassGroupFragment.class);
        // The charts fragment is created and given a view only after the statistics data has
        // loaded, so both are polled for.
        AppRunner.waitFor(() -> fragment(home, ChartsFragment.class) != null
                && fragment(home, ChartsFragment.class).getView() != null);
        AppRunner.idle(500);
        ChartsFragment charts = fragment(home, ChartsFragment.class);
        List<PointValue> thirty = firstLine(charts);
        // One point per day over thirty days.
        assertEquals(30, thirty.size());
        // Point 0 is today and carries the three questions published today; point 1, yesterday,
        // has none.
        assertEquals("today's three questions, newest first", 3f, thirty.get(0).getY(), 0f);
        assertEquals(0f, thirty.get(1).getY(), 0f);
        ((TabLayout) statistics.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        AppRunner.idle(300);
        assertEquals(60, firstLine(charts).size());
        assertFalse(shows(home, "初一(2)班"));
        // The add-line button opens a popup listing the teacher's other classes.
        AppRunner.click(home, R.id.addline);
        AppRunner.idle(800);
        RecyclerView classes = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.recycler_view);
        // Only cls2 is offered, since cls1 is the class being shown.
        assertEquals("the teacher's other classes", 1, classes.getAdapter().getItemCount());
        tapRow(classes, 0);
        AppRunner.idle(800);
        assertTrue(shows(home, "初一(2)班"));
        // Picking cls2 adds a second line to the same chart.
        assertEquals(2, firstLineChart(charts).getLineChartData().getLines().size());
    }

    @Test
    public void teacherMessagesAStudentFromTheNameListAndReopensTheConversationFromTheList() throws Exception {
        ClassInfoActivity home = openClass("teacher");
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(3).select();
        AppRunner.idle(300);
        ConversationListFragment conversations = fragment(home, ConversationListFragment.class);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Opens the name list to start a new conversation.
        conversations.getView().findViewById(R.id.iv_start_list).performClick();
        Activity names = AppRunner.next();
        RecyclerView rows = (RecyclerView) names.findViewById(R.id.recycler_view);
        AppRunner.waitFor(() -> rows.getAdapter().getItemCount() > 0);
        int row = -1;
        tapRow(rows, -1);
        // Finds the row of 李明; row stays -1 until a match, and the loop stops at the first one, so
        // if no row matches, the tap below only lays the list out.
        for (int i = 0; i < rows.getAdapter().getItemCount() && row < 0; i++) {
            TextView name = (TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_newslist);
            row = name != null && name.getText().toString().equals("李明") ? i : -1;
        }
        tapRow(rows, row);
        // Choosing a name closes the list and opens the chat.
        assertTrue(names.isFinishing());
        Activity chat = AppRunner.next();
        AppRunner.idle(300);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明天交作业");
        chat.findViewById(R.id.btn_send).performClick();
        AppRunner.idle(300);
        assertTrue(shows(chat, "明天交作业"));
        // Refreshing by hand makes the new conversation appear without the fragment resuming.
        conversations.refreshConversations();
        AppRunner.idle(300);
        EaseConversationList list = (EaseConversationList) conversations.getView().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // Builds the row with no convertView, so a fresh view is inflated and its text can be
        // read.
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("李明", ((TextView) item.findViewById(R.id.name)).getText().toString());
        list.performItemClick(item, 0, 0);
        Intent reopened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The reopened chat takes the extras "userid" and "userName", with these exact spellings.
        assertEquals("s1", reopened.getStringExtra("userid"));
        assertEquals("李明", reopened.getStringExtra("userName"));
    }

    /** A small JPEG in the app's cache, as the image picker would hand back its path. */
    private static ArrayList<String> pickedPhoto(String name) throws Exception {
        // Overwrites any earlier file of the same name in the cache directory.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo.getAbsolutePath());
        return picked;
    }

    @Test
    public void teacherCreatesAGroupWithAnAvatarAndTwoChosenStudents() throws Exception {
        Activity main = AppRunner.startAndSignIn("teacher", "123456");
        AppRunner.click(main, R.id.tab_button_class);
        AppRunner.idle(300);
        ClassTabFragment tab = fragment((FragmentActivity) main, ClassTabFragment.class);
        ((TabLayout) tab.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        AppRunner.idle(300);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((Toolbar) tab.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        Activity create = AppRunner.next();
        // The avatar button asks the image picker for a result, answered below with one picked
        // path.
        AppRunner.click(create, R.id.iv_addgroup);
        ShadowActivity.IntentForResult picker = shadowOf(create).getNextStartedActivityForResult();
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("outputList", pickedPhoto("avatar.jpg")));
        AppRunner.waitFor(() -> !server.store().uploads.isEmpty());
        AppRunner.idle(300);
        ((EditText) create.findViewById(R.id.et_classname)).setText("物理小组");
        Menu menu = ((Toolbar) create.findViewById(R.id.toolbar)).getMenu();
        // The first press of the first menu item moves from naming the group to picking its
        // students; the second press, after the picks, creates it.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        RecyclerView classes = (RecyclerView) create.findViewById(R.id.recycler_view);
        AppRunner.waitFor(() -> classes.getAdapter().getItemCount() > 0);
        // Tapping a class row expands a student list nested inside that row.
        tapRow(classes, 0);
        RecyclerView students = (RecyclerView) classes.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.rv_student_list);
        // Checks the first two students of the class, s1 and s2.
        tapRow(students, 0);
        tapRow(students, 1);
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        AppRunner.waitFor(() -> create.isFinishing());
        Store.Department group = server.store().departments.get(server.store().departments.size() - 1);
        assertEquals("物理小组", group.name);
        // Exactly the checked students are members; s3 was left unchecked.
        assertTrue(group.members.toString(), group.members.contains("s1") && group.members.contains("s2")
                && !group.members.contains("s3"));
        assertTrue(group.avatar, group.avatar != null && group.avatar.length() > 0);
    }

    @Test
    public void teacherAddsAStudentFromOutsideTheGroupAndRemovesMembersKeepingOne() throws Exception {
        ClassInfoActivity home = open("teacher", ClassGroupListFragment.TYPE_GROUP);
        Activity names = infoRow(home, 1);
        RecyclerView rows = (RecyclerView) names.findViewById(R.id.recycler_view);
        // The group lists two students; the teacher, though a member, has no row.
        AppRunner.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // In a group's name list this menu item switches to edit mode and adds an add row on top.
        menu(names, R.id.sorts);
        assertEquals("the add row and the two students", 3, rows.getAdapter().getItemCount());
        AppRunner.click(names, R.id.btn_del);
        AppRunner.idle(200);
        confirm();
        assertEquals(names.getString(R.string.select_at_least_one_student), ShadowToast.getTextOfLatestToast());
        // A delete with nothing checked shows a toast and must not leave a loading dialog showing.
        assertFalse("no loading left when nothing is checked", ShadowDialog.getLatestDialog().isShowing());
        // Row 0 in edit mode is the add row, which opens student selection for a result.
        tapRow(rows, 0);
        Activity select = forResult(names);
        RecyclerView classes = (RecyclerView) select.findViewById(R.id.recycler_view);
        AppRunner.waitFor(() -> classes.getAdapter().getItemCount() > 0);
        tapRow(classes, 0);
        RecyclerView outside = (RecyclerView) classes.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.rv_student_list);
        tapRow(outside, -1);
        // Only the class's students who are not yet in the group are offered: two of them.
        assertEquals("the class's students not in the group", 2, outside.getAdapter().getItemCount());
        tapRow(outside, 0);
        Menu menu = ((Toolbar) select.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        AppRunner.waitFor(() -> select.isFinishing());
        // The added student is appended after the existing members.
        assertEquals(Arrays.asList("t1", "s1", "s2", "s3"), server.store().department("grp1").members);
        handBack(names, select, 1);
        // Four rows: the add row and three students.
        AppRunner.waitFor(() -> rows.getAdapter().getItemCount() == 4);
        AppRunner.click(names, R.id.btn_addall);
        AppRunner.click(names, R.id.btn_del);
        AppRunner.idle(200);
        confirm();
        // Checking everyone and deleting is refused, so all four members remain.
        assertEquals("removing every member is refused", 4, server.store().department("grp1").members.size());
        // Closes the dialog left over from the refused delete so the next confirm() acts on a new
        // one.
        ShadowDialog.getLatestDialog().dismiss();
        // Unchecks the first student from the select-all; deleting then removes the other two and
        // keeps the teacher.
        tapRow(rows, 1);
        AppRunner.click(names, R.id.btn_del);
        AppRunner.idle(200);
        confirm();
        AppRunner.waitFor(() -> server.store().department("grp1").members.size() == 2);
        assertEquals("the teacher and the one student left unchecked", 2, server.store().department("grp1").members.size());
        assertTrue(server.store().department("grp1").members.contains("t1"));
    }

    @Test
    public void teacherPostsToTheGroupCircleAndSeesThePostOnce() throws Exception {
        ClassInfoActivity home = open("teacher", ClassGroupListFragment.TYPE_GROUP);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(2).select();
        AppRunner.idle(300);
        menu(home, R.id.camera);
        Activity create = forResult(home);
        ((EditText) create.findViewById(R.id.edit_content)).setText("周末小组活动");
        menu(create, R.id.send);
        AppRunner.waitFor(() -> create.isFinishing());
        // Counted before the handback, so the check below sees only reloads caused by the returned
        // result.
        int loads = firstPageAnswers("grp1");
        handBack(home, create, 2);
        AppRunner.idle(500);
        RecyclerView posts = (RecyclerView) fragment(home, ClassTimelineFragment.class).getView().findViewById(R.id.recycler_view);
        assertTrue(shows(home, "周末小组活动"));
        // Handing back the result reloads the circle's first page exactly once.
        assertEquals("the circle reloads once", loads + 1, firstPageAnswers("grp1"));
        // The post shows once, followed by the footer row.
        assertEquals("the post once and the footer row", 2, posts.getAdapter().getItemCount());
    }

    /** The first-page answers of the department's circle so far (the app records every answer). */
    private static int firstPageAnswers(String departmentId) {
        int n = 0;
        for (TrackingRecord r : AppAplication.getInstance().getDaoSession().getTrackingsDao().loadAll()) {
            // Records that are not network answers contribute an empty detail and therefore never
            // match.
            String detail = r.getRecordType() == TrackingType.NETWORK_RESPONSE ? r.getDetail() : "";
            n += detail.contains("getDepartmentMessage?") && detail.contains("departmentId=" + departmentId)
                    && detail.contains("pageNumber=0") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void studentSeesTheGroupSettingsReadOnly() throws Exception {
        ClassInfoActivity home = open("student1", ClassGroupListFragment.TYPE_GROUP);
        assertEquals("grp1", home.departmentId);
        menu(home, R.id.camera);
        Activity settings = forResult(home);
        // For a student, renaming and ungrouping are hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.tv_group_name).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.btn_ungroup).getVisibility());
    }

    @Test
    public void studentOpensTheHomeworkHeTapsInHisTeachersList() throws Exception {
        homeworkDoneToday("cls1");
        // The 5 ms pause gives the two homework different publish times, so their order is fixed.
        Thread.sleep(5);
        homeworkDoneToday("cls1");
        GetHomeworkListStudentRequest mine = new GetHomeworkListStudentRequest();
        mine.pageNumber = 0;
        mine.pageSize = 20;
        // The student's submissions via the API, page 0 of up to 20; entry 1 is expected to be the
        // older homework, since the app's list below is expected to show it at row 1 too.
        String older = ServerTest.<BaseGetResponseModel<List<GetHomeworkListResponse>>>get(Urls.getHomeworkSubmissions, mine,
                ServerTest.signIn("student1", "123456").longTicket,
                new TypeToken<BaseGetResponseModel<List<GetHomeworkListResponse>>>() {}.getType()).payload.values.get(1).homeworkSubmissionId;
        Activity teachers = infoRow(openClass("student1"), 1);
        RecyclerView rows = (RecyclerView) teachers.findViewById(R.id.recycler_view);
        AppRunner.waitFor(() -> rows.getAdapter().getItemCount() > 0);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tapRow(rows, 0);
        FragmentActivity details = (FragmentActivity) AppRunner.next();
        TabLayout tabs = (TabLayout) details.findViewById(R.id.tabs);
        // The detail tabs are created only after the teacher's details have been answered.
        AppRunner.waitFor(() -> tabs.getTabCount() == 3);   // made when the teacher's details have answered
        tabs.getTabAt(1).select();
        // Waits until the homework tab's list exists and holds both homework.
        AppRunner.waitFor(() -> fragment(details, HomeworkListFragment.class) != null && fragment(details, HomeworkListFragment.class)
                .getView() != null && ((RecyclerView) fragment(details, HomeworkListFragment.class).getView()
                .findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2);
        // Row 1 is the older homework.
        tapRow((RecyclerView) fragment(details, HomeworkListFragment.class).getView().findViewById(R.id.recycler_view), 1);
        // The submission screen starts only after a request has answered, so the test polls the
        // started-activity queue.
        AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("the older one, his own submission of it", older,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("homeworkSubmissionId"));
    }

    @Test
    public void studentReadsTheClassNoticesWithoutWritingOrDeleting() throws Exception {
        ClassInfoActivity home = openClass("student1");
        // A student's info list has the notices on row 4.
        Activity notes = infoRow(home, 4);
        assertTrue(AppRunner.waitFor(() -> shows(notes, "本周五下午三点在本班教室召开家长会。")));
        ViewGroup frame = (ViewGroup) notes.findViewById(R.id.framelayout_classnoties);
        RecyclerView list = (RecyclerView) frame.getChildAt(frame.getChildCount() - 1);
        tapRow(list, -1);
        // The delete icon is hidden on every notice for a student; row 0 is checked.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).getVisibility());
        // The send-notice item is present but not visible for a student.
        assertFalse(((Toolbar) notes.findViewById(R.id.toolbar)).getMenu().findItem(R.id.sendnoties).isVisible());
    }

    /** 22 posts of the given user in the class circle, numbered 1 to 22, a second apart after the given time. */
    private void addPosts(String idPrefix, String userId, String textPrefix, long time) {
        for (int i = 1; i <= 22; i++) {
            Store.Message m = new Store.Message();
            m.id = idPrefix + i;
            m.departmentId = "cls1";
            m.userId = userId;
            // The content is the JSON the circle reads, with text and an empty image list.
            m.content = "{\"text\":\"" + textPrefix + i + "条\",\"images\":[]}";
            // Post i is i seconds after the given time, so post 22 is the newest of the batch.
            m.createTime = time + i * 1000L;
            server.store().messages.add(m);
        }
    }

    private static String rowName(RecyclerView rows, int position) throws Exception {
        // Lays the list out first so the row's holder exists.
        tapRow(rows, -1);
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_newslist))
                .getText().toString();
    }

    @Test
    public void teacherSortsTheNameListByLatestSubmitCorrectRateAndName() throws Exception {
        homeworkDoneToday("cls1");
        // student2 answers all three correctly (3/3) and submits first; 5 ms later student1 gets
        // only question 1 right (1/3).
        HomeworkTest.doHomework("student2", "A", "A", "A");
        Thread.sleep(5);
        HomeworkTest.doHomework("student1", "A", "B", "B");
        ClassInfoActivity home = openClass("teacher");
        Activity names = infoRow(home, 1);
        RecyclerView rows = (RecyclerView) names.findViewById(R.id.recycler_view);
        AppRunner.waitFor(() -> rows.getAdapter().getItemCount() == 4);
        // Taken before sorting so that option 0 can be checked to restore the default order.
        String first = rowName(rows, 0);
        menu(names, R.id.sorts);
        RecyclerView options = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.recycler_view);
        assertEquals(3, options.getAdapter().getItemCount());
        // Option 1 sorts by latest submit: student1 (李明) submitted last, so he comes first.
        tapRow(options, 1);
        assertEquals("latest submit first", "李明", rowName(rows, 0));
        assertEquals("张华", rowName(rows, 1));
        // Option 2 sorts by correct rate: 张华 with 3/3 comes before 李明 with 1/3.
        tapRow(options, 2);
        assertEquals("highest correct rate first", "张华", rowName(rows, 0));
        assertEquals("李明", rowName(rows, 1));
        tapRow(options, 0);
        assertEquals(first, rowName(rows, 0));
    }

    @Test
    public void teacherSeesAStudentsSurveyKnowledgeCorrectRateAndRecentCompletion() throws Exception {
        homeworkDoneToday("cls1");
        // student1 gets 2 of 3 right and student2 gets 3 of 3, which the survey, chart and
        // class-average figures below derive from.
        HomeworkTest.doHomework("student1", "A", "A", "B");
        HomeworkTest.doHomework("student2", "A", "A", "A");
        ClassInfoActivity home = openClass("teacher");
        Activity names = infoRow(home, 1);
        RecyclerView rows = (RecyclerView) names.findViewById(R.id.recycler_view);
        AppRunner.waitFor(() -> rows.getAdapter().getItemCount() == 4);
        ((EditText) names.findViewById(R.id.edittext)).setText("李");
        AppRunner.idle(200);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tapRow(rows, 0);
        Activity details = AppRunner.next();
        AppRunner.idle(1500);
        // 2 of 3 correct shows as 66.7 with one decimal.
        assertTrue("survey: homework count and the correct answers", AppRunner.waitFor(() -> shows(details, "66.7")));
        // The same rate shows as a whole percent, with 66.67 truncated to 66.
        assertTrue(shows(details, "66%"));
        assertTrue(shows(details, "统计练习"));
        TabLayout tabs = (TabLayout) details.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        AppRunner.idle(800);
        assertTrue("knowledge mastery", AppRunner.waitFor(() -> fragment((FragmentActivity) details,
                com.torlanex.android.zuoyejun.fragments.classes.studentinfofragments.KnowledgeFragment.class) != null));
        RecyclerView kps = (RecyclerView) fragment((FragmentActivity) details, com.torlanex.android.zuoyejun.fragments
                .classes.studentinfofragments.KnowledgeFragment.class).getView().findViewById(R.id.recyclerview);
        // The mastery rows load asynchronously after the tab opens.
        assertTrue("the mastery rows", AppRunner.waitFor(() -> kps.isShown()));
        tapRow(kps, -1);
        // the server's rates 1, 1, 0.5, 0 (student1 got questions 1 and 2 right) as whole stars
        String[] kpNames = {"正数和负数", "有理数的加减法", "解一元一次方程", "有理数"};
        // The rate 0.5 is expected as 0 stars, so a half rate is not rounded up to a whole star.
        int[] stars = {1, 1, 0, 0};
        assertEquals(kpNames.length, kps.getAdapter().getItemCount());
        for (int i = 0; i < kpNames.length; i++) {
            View row = kps.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(kpNames[i], ((TextView) row.findViewById(R.id.tv_grade)).getText().toString());
            assertEquals(kpNames[i], stars[i], ((android.widget.RatingBar) row.findViewById(R.id.ratingbar)).getRating(), 0f);
        }
        // the teacher is still signed in to chat: the chat opened from the details sends
        AppRunner.click(details, R.id.ll_chat);
        Activity chat = AppRunner.next();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("方程再练练");
        chat.findViewById(R.id.btn_send).performClick();
        AppRunner.idle(300);
        assertTrue(shows(chat, "方程再练练"));
        tabs.getTabAt(2).select();
        AppRunner.idle(800);
        // The correct-rate chart is the frame's first child once loaded.
        ViewGroup chart = (ViewGroup) details.findViewById(R.id.framelayout_accuracy);
        assertTrue("correct-rate chart", AppRunner.waitFor(() -> chart.isShown()));
        List<lecho.lib.hellocharts.model.Line> lines = ((LineChart) chart.getChildAt(0)).getLineChartData().getLines();
        // 2 of 3 is 66.67 %, shown truncated as 66.
        assertEquals("this month: the student's 2 of 3 in percent", 66f, lines.get(0).getValues().get(0).getY(), 0f);
        // The class average (2/3 + 3/3) / 2 = 5/6 is 83.33 %, shown as 83.
        assertEquals("the class's average of 2/3 and 3/3", 83f, lines.get(1).getValues().get(0).getY(), 0f);
        // Only this month has a point.
        assertEquals(1, lines.get(0).getValues().size());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppRunner.click(details, R.id.recent_completion);
        Activity recent = AppRunner.next();
        assertEquals(RecentComplectionActivity.class, recent.getClass());
        assertTrue(AppRunner.waitFor(() -> shows(recent, "统计练习")));
        // The recent-completion list shows the homework's 3 questions, all 3 done.
        assertTrue(shows(recent, "共3题，完成3题"));
    }

    @Test
    public void teacherSearchesTheNameListBeforeItLoadsAndWhileHeErasesAndSeesTheAvatars() throws Exception {
        // The student's avatar becomes a local JPEG, so the name row has an image to load.
        server.store().userByName("student1").avatar = pickedPhoto("s1.jpg").get(0);
        ClassInfoActivity home = openClass("teacher");
        RecyclerView info = (RecyclerView) fragment(home, ClassInfoFragment.class).getView()
                .findViewById(R.id.recycler_view_classinfo);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tapRow(info, 1);
        Activity names;
        EditText search;
        // Holds the store's monitor while the list opens and the search text is typed, so any
        // server handler that locks the same store cannot answer the name list before the text is
        // in place.
        synchronized (server.store()) {
            names = AppRunner.next();
            search = (EditText) names.findViewById(R.id.edittext);
            search.setText("李");
        }
        RecyclerView rows = (RecyclerView) names.findViewById(R.id.recycler_view);
        // Once the names arrive, the list is expected to show all four students.
        AppRunner.waitFor(() -> rows.getAdapter().getItemCount() == 4);
        search.setText("李明");
        // Erasing the second character leaves "李" again, which must filter the list back down to
        // one row.
        search.getText().delete(1, 2);
        assertEquals("李", search.getText().toString());
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("李明", rowName(rows, 0));
        ImageView avatar = (ImageView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_newslist);
        // Glide keeps its load request in the target view's tag, so a Request there shows that a
        // load was started for the row's avatar.
        assertTrue("his avatar is loaded into the row", avatar.getTag() instanceof com.bumptech.glide.request.Request);
    }

    @Test
    public void theClassCircleLoadsItsSecondPageWhenScrolledToTheEnd() throws Exception {
        // 22 posts by s2 in cls1, at 1 to 22 seconds after time 0.
        addPosts("circle", "s2", "圈子第", 0);
        // Counts every cls1 message in the store, the seeded ones included, as the full length of
        // the circle.
        int all = 0;
        for (Store.Message m : server.store().messages) {
            all += m.departmentId.equals("cls1") ? 1 : 0;
        }
        // An effectively final copy so the lambda below can use it.
        int total = all;
        ClassInfoActivity home = openClass("teacher");
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(2).select();
        AppRunner.idle(300);
        RecyclerView posts = (RecyclerView) fragment(home, ClassTimelineFragment.class).getView()
                .findViewById(R.id.recycler_view);
        AppRunner.waitFor(() -> posts.getAdapter().getItemCount() >= 21);
        // 21 rows: a first page of 20 posts plus the footer row.
        assertEquals("the first page and the footer row", 21, posts.getAdapter().getItemCount());
        // Layout comes first so that scrolling to the footer can bind it and trigger the next
        // page.
        tapRow(posts, -1);
        posts.scrollToPosition(20);
        // Every cls1 post plus the footer means the second page has been appended.
        assertTrue("the second page appended", AppRunner.waitFor(() -> posts.getAdapter().getItemCount() == total + 1));
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) posts.getAdapter();
        // Index total - 1 is the last post, just above the footer; it is bound into a fresh holder
        // because it may be off screen.
        RecyclerView.ViewHolder last = rows.createViewHolder(posts, rows.getItemViewType(total - 1));
        rows.bindViewHolder(last, total - 1);
        String text = ((TextView) last.itemView.findViewById(R.id.tv_content)).getText().toString();
        assertTrue("the seed's welcome post, the oldest, ends the second page: " + text, text.contains("欢迎来到初一(1)班"));
    }
}
