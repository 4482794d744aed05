/*
 * Robolectric tests that drive the teacher's homework screens against a served backend and check
 * what each screen shows or sends. Every test starts from setUp, which publishes one homework and
 * has student1 hand it in. Tests then add server-side actions through HomeworkTest and ServerTest,
 * before or between UI steps. The helpers lay out lists and popup menus by hand so that their rows
 * have view holders, then click those rows. openFirstOverview and openFirstQuestionsRate chain
 * these helpers. AppRunner.next returns the activity just started, so each UI step depends on the
 * one before it and must keep its order.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torlanex.android.zuoyejun.activities.homework.AssignHomeworkJobTest.tap;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torlanex.android.zuoyejun.AppRunner;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.CompleteHomeworkDeploymentRequest;
import com.torlanex.android.zuoyejun.net.model.request.RequireCorrectionRequest;
import com.torlanex.android.zuoyejun.net.model.request.SubmitGradingResultRequest;
import com.torlanex.android.zuoyejun.shev.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.HomeworkTest;
import server.ServerTest;

/** The homework list and a deployment's overview: counts, hurry up, the students' status, a report, delete. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkOverviewJobTest extends AppRunner.ServedTest {

    /**
     * Id of the deployment published in setUp; the correction test sends it back to the server to
     * complete that deployment.
     */
    private String deploymentId;

    @Before
    public void setUp() throws Exception {
        // Publishing must come first so the hand-in below has a homework to answer. The list test
        // later expects 1/4 handed in, so student1 is the only one of four students who has handed
        // in at the start.
        deploymentId = TeacherGradeJobTest.publish();
        // The first answer is for the choice question and the second is free text; the rate tests
        // count student1's A in the choice's spread.
        HomeworkTest.doHomework("student1", "[\"A\"]", "{\"content\":\"x=4\"}");
    }

    /** Taps the given row of the shown list with that id. */
    static void tapRow(Activity activity, int id, int position) throws Exception {
        // Starts from the activity's decor view so the id is searched across the whole window.
        tapRow(activity.getWindow().getDecorView(), id, position);
    }

    /**
     * Takes any root view, such as a popup's content in the filter test, so the same row tap
     * serves both activities and popups.
     */
    static void tapRow(View root, int id, int position) throws Exception {
        RecyclerView list = (RecyclerView) AppRunner.shown(root, id);
        // measure(0, 0) passes an unspecified spec, and the layout gives a fixed 1000 by 3000 box
        // so the list binds the rows that fit. findViewHolderForAdapterPosition returns null for a
        // position that was not laid out, and the click then fails with a NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Runs the main looper forward 600 ms after layout, so work posted since then has run
        // before the click.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idles after the click so the screen it starts is queued before the caller reads
        // AppRunner.next.
        AppRunner.idle(300);
    }

    /** Signs the teacher in and opens the first homework's overview from his homework list. */
    static Activity openFirstOverview() throws Exception {
        // top_btn3 on the main screen opens the homework list, and row 0 is the homework published
        // in setUp. The idle after each start leaves time for that screen's server load.
        Activity main = AppRunner.startAndSignIn("teacher", "123456");
        tap(main, R.id.top_btn3);
        Activity list = AppRunner.next();
        AppRunner.idle(1000);
        tapRow(list, R.id.recycler_view, 0);
        Activity overview = AppRunner.next();
        AppRunner.idle(1000);
        return overview;
    }

    /** Opens the overview's first question in its correct-rate screen, with the students of its first answer shown. */
    static Activity openFirstQuestionsRate(Activity overview) throws Exception {
        // answer_sheet_card is the overview's per-question list, so row 0 is the first question,
        // and it opens the correct-rate screen.
        tapRow(overview, R.id.answer_sheet_card, 0);
        Activity rate = AppRunner.next();
        assertEquals(HomeworkCorrectRateDetailsActivity.class, rate.getClass());
        AppRunner.idle(1000);
        // Tapping the spread's row 0 opens the dialog of students who chose the first option;
        // callers read it through ShadowDialog.getLatestDialog.
        tapRow(rate, R.id.recycler_view, 0);
        return rate;
    }

    /**
     * Opens an activity's overflow menu and clicks one of its items by position. On the overview,
     * 0 sends to another class and 1 deletes; on the details screen, 2 saves the details to a
     * draft.
     */
    static void tapMoreMenuItem(Activity activity, int position) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.more, 0);
        AppRunner.idle(200);
        // The more action shows a PopupWindow, so the menu is fetched afterwards as the
        // application's latest popup.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup content = (ViewGroup) menu.getContentView();
        // Measures the popup content exactly at the popup's own width and height and lays it out.
        // This gives its item list, the first child, view holders to click.
        content.measure(View.MeasureSpec.makeMeasureSpec(menu.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(menu.getHeight(), View.MeasureSpec.EXACTLY));
        content.layout(0, 0, menu.getWidth(), menu.getHeight());
        ((RecyclerView) content.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView.performClick();
        AppRunner.idle(300);
    }

    /** A choice answered with two options counts for each of them, and its student once in the total. */
    @Test
    public void aTwoOptionAnswerCountsForEachOption() throws Exception {
        // student2 picks A and C, so with student1's A the spread is A 2 and C 1. The percents are
        // of the 2 students, not of the 3 picks, which gives A 100% and C 50%. Only one of the two
        // is right, so the rate is 50%.
        HomeworkTest.doHomework("student2", "[\"A\",\"C\"]", "{\"content\":\"x=3\"}");
        Activity rate = openFirstQuestionsRate(openFirstOverview());

        RecyclerView spread = (RecyclerView) AppRunner.shown(rate.getWindow().getDecorView(), R.id.recycler_view);
        assertEquals("[A, 2人, (100%), B, 0人, (0%), C, 1人, (50%), D, 0人, (0%)]",
                HomeworkListRoutingTest.texts(spread, new java.util.ArrayList<String>()).toString());
        assertTrue(AppRunner.visibleTexts(rate).contains("共2人，正确率50%"));
    }

    /** From the overview: the correct rate of a question with its answer spread and students, the details saved to a new draft, watching corrections. */
    @Test
    public void correctRateDetailsAndWatch() throws Exception {
        // student2 picks B, so A and B each have 1 of the 2 students, 50% each, and the correct
        // rate is again 1 of 2.
        HomeworkTest.doHomework("student2", "[\"B\"]", "{\"content\":\"x=3\"}");
        Activity overview = openFirstOverview();

        Activity rate = openFirstQuestionsRate(overview);
        // the server's spread of the choice: A (right) by 李明, B by 张华, and who chose each
        RecyclerView spread = (RecyclerView) AppRunner.shown(rate.getWindow().getDecorView(), R.id.recycler_view);
        assertEquals("[A, 1人, (50%), B, 1人, (50%), C, 0人, (0%), D, 0人, (0%)]",
                HomeworkListRoutingTest.texts(spread, new java.util.ArrayList<String>()).toString());
        assertTrue(AppRunner.visibleTexts(rate).contains("共2人，正确率50%"));
        // The dialog left open by openFirstQuestionsRate lists who chose A; tapping row 1 opens a
        // new dialog listing who chose B.
        assertEquals("[李明]", ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems().toString());
        tapRow(rate, R.id.recycler_view, 1);
        assertEquals("[张华]", ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems().toString());

        tap(overview, R.id.btn_homework_details);
        Activity details = AppRunner.next();
        assertEquals(HomeworkDetailsActivity.class, details.getClass());
        AppRunner.idle(1000);
        // Details menu item 2 copies the homework into the saved create-question draft, which is
        // read back from the application's AppPropertyDao.
        tapMoreMenuItem(details, 2);
        AppRunner.idle(1000);
        String draft = com.torlanex.android.zuoyejun.utils.AppPropertyStore.getSavedCreateQuestionGroup(
                ((com.torlanex.android.zuoyejun.utils.AppAplication) RuntimeEnvironment.getApplication()).getDaoSession().getAppPropertyDao());
        assertTrue(draft, draft.contains("homeworkGroups"));
        assertTrue(draft, draft.contains("Solve 2x") && draft.contains("\"type\":\"XZ\""));   // the question's statement and answer items

        // a real correction: the teacher asks 张华 to correct his B, he hands in A, the teacher grades it and completes
        String teacher = ServerTest.signIn("teacher", "123456").longTicket;
        // Tickets from direct sign-ins let the test act on the server as both the teacher and the
        // student while the UI stays open.
        String student = ServerTest.signIn("student2", "123456").longTicket;
        RequireCorrectionRequest ask = new RequireCorrectionRequest();
        // Takes the single submission id of student2's first question, the choice answered B. The
        // correction request, the corrected hand-in and the grade all use this id.
        ask.homeworkQuestionSingleSubmissionId = StudentAnalysisTest.firstQuestion(student);
        ServerTest.post(Urls.requireCorrection, ask, teacher, BasePostResponseModel.class);
        HomeworkTest.correct(student, ask.homeworkQuestionSingleSubmissionId, "[\"A\"]");
        // while his correction awaits its mark there is no correction to watch yet
        tap(overview, R.id.btn_watch_correct);
        Activity waiting = AppRunner.next();
        AppRunner.idle(800);
        // With the correction handed in but not yet graded, the watch screen shows its no-data
        // toast and finishes itself.
        assertEquals(waiting.getString(R.string.homework_teacher_view_correcting_no_data), ShadowToast.getTextOfLatestToast());
        assertTrue(waiting.isFinishing());
        // Grading the corrected answer with result 100 and then completing the deployment gives
        // the watch button a correction to open.
        SubmitGradingResultRequest grade = new SubmitGradingResultRequest();
        grade.homeworkQuestionSingleSubmissionId = ask.homeworkQuestionSingleSubmissionId;
        grade.result = 100;
        ServerTest.post(Urls.submitGradingResult, grade, teacher, BasePostResponseModel.class);
        CompleteHomeworkDeploymentRequest complete = new CompleteHomeworkDeploymentRequest();
        complete.homeworkDeploymentId = deploymentId;
        ServerTest.get(Urls.completeHomeworkDeployment, complete, teacher, BaseGetResponseModel.class);

        tap(overview, R.id.btn_watch_correct);
        Activity watch = AppRunner.next();
        assertEquals(TeacherGradeHomeworkActivity.class, watch.getClass());
        AppRunner.idle(800);
        // The grade buttons are hidden because this screen only shows the correction.
        assertEquals(View.GONE, watch.findViewById(R.id.btn_grade_buttons).getVisibility());
        // his page shows his name and his corrected answer A, not his first B
        assertTrue(AppRunner.visibleTexts(watch).toString(), AppRunner.visibleTexts(watch).contains("张华"));
        RecyclerView sheet = (RecyclerView) AppRunner.shown(watch.getWindow().getDecorView(), R.id.answer_sheet);
        // Each sheet row holds its own answer_sheet list of options. In the first question, row 0
        // (A) is selected and row 1 (B) is not, which shows the corrected answer rather than the
        // first one.
        RecyclerView options = (RecyclerView) StudentDoHomeworkTest.row(sheet, 0).findViewById(R.id.answer_sheet);
        assertTrue(StudentDoHomeworkTest.row(options, 0).findViewById(R.id.item).isSelected());
        assertTrue(!StudentDoHomeworkTest.row(options, 1).findViewById(R.id.item).isSelected());
    }

    /**
     * Covers the list row's summary, hurry up, the students' status with a report, and delete, all
     * on the homework published in setUp.
     */
    @Test
    public void overviewFromHomeworkList() throws Exception {
        Activity main = AppRunner.startAndSignIn("teacher", "123456");
        tap(main, R.id.top_btn3);
        Activity list = AppRunner.next();
        AppRunner.idle(1000);
        assertTrue(AppRunner.visibleTexts(list).contains("Equations"));
        // The summary counts the homework's questions and its handed-in students, 1 of 4 after
        // setUp.
        assertTrue(AppRunner.visibleTexts(list).containsAll(Arrays.asList("初一(1)班 | 2题", "1/4人已提交")));   // its questions, its students
        tapRow(list, R.id.recycler_view, 0);
        Activity overview = AppRunner.next();
        assertEquals(HomeworkOverviewActivity.class, overview.getClass());
        AppRunner.idle(1000);
        String texts = AppRunner.visibleTexts(overview).toString();
        assertTrue(texts, texts.contains("Equations"));

        // hurry up: the three students who have not handed in get a message
        int messages = server.store().systemMessages.size();
        // The message count is read before the tap, so messages already in the store don't matter.
        // Four students minus the one who handed in gives the 3 new messages.
        tap(overview, R.id.btn_hurryup);
        AppRunner.idle(500);
        assertEquals(messages + 3, server.store().systemMessages.size());

        // the students' complete status, and the report of the one who handed in
        tap(overview, R.id.btn_complete);
        Activity status = AppRunner.next();
        AppRunner.idle(800);
        // Row 0 of the status list is the student who handed in, and that row opens the report.
        tapRow(status, R.id.recycler_view, 0);
        Activity report = AppRunner.next();
        assertEquals(HomeworkReportActivity.class, report.getClass());

        // delete after the confirm
        tapMoreMenuItem(overview, 1);
        // Confirms the delete with the positive action. The overview finishes only after the
        // delete, so waitFor polls for that instead of idling a fixed time.
        TeacherGradeJobTest.answerDialog(DialogAction.POSITIVE);
        AppRunner.waitFor(() -> overview.isFinishing());
        assertTrue(overview.isFinishing());
    }
    /** The homework list's to-grade tab and its status filter. */
    @Test
    public void homeworkListFilter() throws Exception {
        Activity main = AppRunner.startAndSignIn("teacher", "123456");
        tap(main, R.id.top_btn3);
        Activity list = AppRunner.next();
        AppRunner.idle(1000);
        ((android.support.v4.view.ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page 1 of the view pager is the to-grade tab.
        AppRunner.idle(1000);
        assertTrue(AppRunner.visibleTexts(list).contains("Equations"));

        // the filter: completed homework only, which this one is not; the all tab empties (the
        // to-grade tab takes no status)
        assertTrue(!AppRunner.visibleTexts(list).contains(list.getString(R.string.homework_list_teacher_no_data)));
        // Idles the main looper before reaching the options menu, as tapMoreMenuItem does; the
        // filter action then shows the filter view.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        shadowOf(list).getOptionsMenu().performIdentifierAction(R.id.filter, 0);
        AppRunner.idle(1000);
        // Filter row 4 is the completed status. This homework is not completed, so after btn_ok
        // the list shows its no-data text.
        tapRow(list.findViewById(R.id.filter_view), R.id.recycler_view, 4);
        tap(list, R.id.btn_ok);
        AppRunner.idle(1000);
        assertTrue(AppRunner.visibleTexts(list).contains(list.getString(R.string.homework_list_teacher_no_data)));

    }

    /** A class's homework history: the class tab, the class home, its history row lists the class's homework. */
    @Test
    public void classHomeworkHistory() throws Exception {
        // The class list lives in a child fragment of ClassTabFragment. The loops pick the child
        // whose questionGroupType argument is TYPE_CLASS. If no such fragment is found, classes
        // stays null and the test fails at measure.
        Activity main = AppRunner.startAndSignIn("teacher", "123456");
        AppRunner.click(main, R.id.tab_button_class);
        AppRunner.idle(1000);
        RecyclerView classes = null;
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.torlanex.android.zuoyejun.fragments.classes.ClassTabFragment) {
                for (android.support.v4.app.Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c != null && c.getArguments().getInt("questionGroupType")
                            == com.torlanex.android.zuoyejun.fragments.classes.ClassGroupListFragment.TYPE_CLASS) {
                        classes = (RecyclerView) c.getView().findViewById(R.id.recycler_view);
                    }
                }
            }
        }
        // Laid out by hand as tapRow does, so row 1 has a view holder; row 1 opens that class's
        // home.
        classes.measure(0, 0);
        classes.layout(0, 0, 1000, 3000);
        AppRunner.idle(300);
        classes.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppRunner.idle(300);
        Activity home = nextWhileAnswersWait();
        AppRunner.idle(1000);
        RecyclerView rows = (RecyclerView) home.findViewById(R.id.recycler_view_classinfo);
        // An exact 1080 by 4000 box makes the class home bind its first rows, so row 2, the
        // history row, can be clicked.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        AppRunner.idle(300);
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppRunner.idle(300);
        Activity history = AppRunner.next();
        assertEquals(HomeworkHistoryActivity.class, history.getClass());
        AppRunner.idle(1000);
        assertTrue(AppRunner.visibleTexts(history).toString(), AppRunner.visibleTexts(history).contains("Equations"));
    }

    /** Send to another class from the overview's menu, then the other classes' dialog opens that deployment. */
    @Test
    public void sendToAnotherClassThenOtherClasses() throws Exception {
        Activity overview = openFirstOverview();

        com.torlanex.android.zuoyejun.daos.AppPropertyDao dao = ((com.torlanex.android.zuoyejun.utils.AppAplication)
                RuntimeEnvironment.getApplication()).getDaoSession().getAppPropertyDao();
        // Stores an unrelated draft first, so the assert after sending shows that the send flow
        // left it unchanged.
        com.torlanex.android.zuoyejun.utils.AppPropertyStore.setSavedCreateQuestionGroup(dao, "{\"homeworkGroups\":[]}");
        tapMoreMenuItem(overview, 0);
        Activity publish = AppRunner.next();
        assertEquals(PublishHomeworkActivity.class, publish.getClass());
        AppRunner.idle(800);
        // Row 0 picks the class to send to and bottom_bar sends. waitFor polls until an activity
        // start is queued, and next consumes it.
        AssignHomeworkJobTest.clickRow(publish, R.id.recycler_view, 0);
        tap(publish, R.id.bottom_bar);
        AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        AppRunner.next();
        assertEquals("the teacher's unrelated draft is kept", "{\"homeworkGroups\":[]}",
                com.torlanex.android.zuoyejun.utils.AppPropertyStore.getSavedCreateQuestionGroup(dao));

        tap(overview, R.id.btn_watch_others);
        AppRunner.idle(800);
        com.afollestad.materialdialogs.MaterialDialog others =
                (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Exactly one other deployment is offered, the one just sent.
        assertEquals(1, others.getItems().size());
        // The dialog's list is laid out by hand like the other lists so row 0 can be clicked. Its
        // label must then appear on the overview it opens.
        others.getRecyclerView().measure(0, 0);
        others.getRecyclerView().layout(0, 0, 1000, 1000);
        others.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRunner.idle(300);
        Activity other = AppRunner.next();
        assertEquals(HomeworkOverviewActivity.class, other.getClass());
        AppRunner.idle(1000);
        assertTrue(AppRunner.visibleTexts(other).toString(), AppRunner.visibleTexts(other).toString().contains(others.getItems().get(0)));
    }
}
