/*
 * Checks the student's side of homework: the to-do and full lists, their filter, where a row leads
 * by status, the report with its answer card, and the rank. The test first seeds the server:
 * publish adds homework, and HomeworkTest.doHomework submits answers for named students. It then
 * signs in as student1 and walks the screens. Helpers find fragments by class, wait for a list's
 * row count, drain the started-intent queue to learn the last screen asked for, and collect a
 * row's texts depth-first. lastStarted consumes the queue, so each use sees only starts made since
 * the previous one.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import static com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkTest.item;
import static com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkTest.open;
import static com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkTest.publish;
import static com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkTest.row;
import static com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.AppRunner;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItemToUpload;
import com.torlanex.android.zuoyejun.fragments.homework.AnswerSheetCardFragment;
import com.torlanex.android.zuoyejun.fragments.homework.HomeworkListFilterFragment;
import com.torlanex.android.zuoyejun.fragments.homework.HomeworkListFragment;
import com.torlanex.android.zuoyejun.fragments.homework.HomeworkRankFragment;
import com.torlanex.android.zuoyejun.shev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.HomeworkTest;

/** The student's homework lists, their filter and where a row leads; the report and the rank. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkListRoutingTest extends AppRunner.ServedTest {

    /** The fragments of that class the screen holds, in the order they were added. */
    static <T extends Fragment> List<T> fragments(FragmentActivity activity, Class<T> type) {
        // Keeps only fragments of the requested class, in the manager's order. Tests rely on this
        // order to tell tabs and filter panels apart.
        List<T> found = new ArrayList<T>();
        List<Fragment> all = activity.getSupportFragmentManager().getFragments();
        // A null fragment list is treated as empty, so the result is then an empty list rather
        // than an exception.
        for (Fragment f : all == null ? new ArrayList<Fragment>() : all) {
            if (type.isInstance(f)) {
                found.add(type.cast(f));
            }
        }
        return found;
    }

    static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
    }

    /** Waits until the fragment's list has that many rows. */
    static void waitForRows(final Fragment fragment, final int count) throws Exception {
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the adapter's count; the list is looked up again on each poll.
                return list(fragment).getAdapter().getItemCount() == count;
            }
        });
        // Repeated after the wait so a timed-out wait still fails with the expected and actual
        // counts.
        assertEquals(count, list(fragment).getAdapter().getItemCount());
    }

    /** The class of the activity the app asked for last. */
    static String lastStarted() {
        String last = null;
        // Drains every queued start and keeps the last component name; with nothing queued it
        // returns null.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = intent.getComponent().getClassName();
        }
        return last;
    }

    static List<String> texts(View view, List<String> into) {
        // Collects only non-empty texts, parent before children, into the list passed in.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** In the filter panel, picks the subject and the status choices at the positions given, then OK. */
    static void filter(FragmentActivity homeworkList, int subject, int status) throws Exception {
        // The filter panel holds two filter fragments, subjects first and statuses second.
        // Positions count rows in each.
        StudentDoHomeworkTest.menuTap(homeworkList, R.id.filter);
        List<HomeworkListFilterFragment> filters = fragments(homeworkList, HomeworkListFilterFragment.class);
        row(list(filters.get(0)), subject).performClick();
        row(list(filters.get(1)), status).performClick();
        tap(homeworkList, R.id.btn_ok);
    }

    @Test
    public void theListsFilterAndOpenEachHomeworkByItsStatus() throws Exception {
        // First homework: two choice questions with A and C right.
        publish("2", "整式练习", new AnswerSheetItemToUpload[]{item("XZ", 1, "[\"A\",\"B\",\"C\"]", "[\"A\"]"),
                item("XZ", 2, "[\"A\",\"B\",\"C\"]", "[\"C\"]")});
        // student2 answers one right, one wrong. The pause makes student2 submit first, which the
        // rank by time relies on.
        HomeworkTest.doHomework("student2", "[\"A\"]", "[\"B\"]");
        Thread.sleep(20);
        // student1 answers both right, so this homework is graded and done for student1.
        HomeworkTest.doHomework("student1", "[\"A\"]", "[\"C\"]");
        publish("2", "应用题", new AnswerSheetItemToUpload[]{item("JD", 1, "", "x=4")});
        HomeworkTest.doHomework("student1", "x=4");   // a short answer: GRADING until the teacher grades it
        // The last homework is left undone by student1, so it is the only one to do.
        publish("3", "Unit 3 词汇", new AnswerSheetItemToUpload[]{item("PD", 1, "", "false")});

        Activity main = AppRunner.startAndSignIn("student1", "123456");
        // The to-do list from the home screen: only the open homework; its row starts it.
        tap(main, R.id.top_btn1);
        FragmentActivity start = (FragmentActivity) AppRunner.next();
        HomeworkListFragment todo = fragments(start, HomeworkListFragment.class).get(0);
        // The to-do list holds only the open homework; its row starts the doing screen.
        waitForRows(todo, 1);
        assertTrue(texts(row(list(todo), 0), new ArrayList<String>()).contains("Unit 3 词汇"));
        row(list(todo), 0).performClick();
        assertEquals(StudentDoHomeworkActivity.class.getName(), lastStarted());

        // The homework list: all, and to-do, in its tabs.
        tap(main, R.id.top_btn2);
        FragmentActivity homeworkList = open(HomeworkListActivity.class);
        List<HomeworkListFragment> tabs = fragments(homeworkList, HomeworkListFragment.class);
        // The all tab lists the three published homeworks, and the to-do tab the one open.
        waitForRows(tabs.get(0), 3);
        waitForRows(tabs.get(1), 1);

        // Filtered by subject English: the open homework, which opens for doing.
        filter(homeworkList, 3, 0);
        waitForRows(tabs.get(0), 1);
        row(list(tabs.get(0)), 0).performClick();
        assertEquals(StudentDoHomeworkActivity.class.getName(), lastStarted());

        // Filtered by status to-grade: the short-answer homework, which opens its report.
        filter(homeworkList, 0, 2);
        waitForRows(tabs.get(0), 1);
        assertTrue(texts(row(list(tabs.get(0)), 0), new ArrayList<String>()).contains("应用题"));
        row(list(tabs.get(0)), 0).performClick();
        assertEquals(HomeworkReportActivity.class.getName(), lastStarted());

        // Filtered by status done: the graded homework, which opens its report.
        filter(homeworkList, 0, 4);
        waitForRows(tabs.get(0), 1);
        List<String> done = texts(row(list(tabs.get(0)), 0), new ArrayList<String>());
        assertTrue(done.toString(), done.containsAll(Arrays.asList("整式练习", "初一(1)班 | 2题", "2/2题已完成")));   // its questions, both answered
        // The status badge's text stays white on its status colour.
        assertEquals(Color.WHITE, ((TextView) row(list(tabs.get(0)), 0).findViewById(R.id.status)).getCurrentTextColor());
        row(list(tabs.get(0)), 0).performClick();
        final Activity report = open(HomeworkReportActivity.class);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRunner.visibleTexts(report).contains("整式练习");
            }
        });
        // Both questions counted right on the student's report.
        assertEquals("2题", ((TextView) report.findViewById(R.id.tv_right_count)).getText().toString());
        assertEquals("作业报告", report.getTitle().toString());   // no student name on the student's own report
        assertTrue(AppRunner.visibleTexts(report).containsAll(java.util.Arrays.asList("2/2题正确", "正确率 100%")));   // the ring's texts

        // The answer card: a card opens that question's analysis.
        RecyclerView card = (RecyclerView) StudentAnalysisTest.waitForFragment((FragmentActivity) report, AnswerSheetCardFragment.class)
                .getView().findViewById(R.id.answer_sheet_card);
        assertEquals(2, card.getAdapter().getItemCount());
        // Clears the queue so the next lastStarted reports only the card click.
        lastStarted();
        // The second card opens that question's analysis.
        row(card, 1).performClick();
        assertEquals(StudentViewAnalysisActivity.class.getName(), lastStarted());

        // The rank, by correctness and by time.
        tap(report, R.id.btn_rank);
        final FragmentActivity rank = open(HomeworkRankActivity.class);
        // The rank screen adds its two order fragments, correctness then time, so the test waits
        // for both.
        AppRunner.waitFor(() -> fragments(rank, HomeworkRankFragment.class).size() >= 2);
        List<HomeworkRankFragment> orders = fragments(rank, HomeworkRankFragment.class);
        assertTrue(AppRunner.visibleTexts(rank).containsAll(java.util.Arrays.asList("正确率排行", "提交时间排行")));
        waitForRows(orders.get(0), 2);
        waitForRows(orders.get(1), 2);
        // By correctness, student1 with two right comes first and student2 second.
        assertTrue(texts(row(list(orders.get(0)), 0), new ArrayList<String>()).contains("李明"));
        assertTrue(texts(row(list(orders.get(0)), 1), new ArrayList<String>()).contains("张华"));
        // By time, student2 submitted first; the second row is student1's, showing 100%.
        assertTrue(texts(row(list(orders.get(1)), 0), new ArrayList<String>()).contains("张华"));   // submitted first
        assertTrue(texts(row(list(orders.get(1)), 1), new ArrayList<String>()).contains("100%"));
    }
}
