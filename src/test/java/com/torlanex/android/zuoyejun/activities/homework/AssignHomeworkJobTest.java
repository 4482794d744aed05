/*
 * Drives the teacher's homework assignment flow under Robolectric, against the served test server
 * that AppRunner.ServedTest supplies. The helpers do four jobs: open the assignment screen from
 * the signed-in home tab, tap after a pause, click recycler rows after forcing a layout, and hand
 * results back to screens that started a child for a result. The hand-back is needed because
 * Robolectric records such starts but never runs the child. Each test chains these helpers in the
 * order the screens expect: open, start a child, fill it, return its result, then deliver the next
 * intent to the held controller. Assertions then read the request model, the draft saved through
 * the app's property DAO, or the server store, after idling the main looper.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.torlanex.android.zuoyejun.utils.AppAplication;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;

import com.torlanex.android.zuoyejun.AppRunner;
import com.torlanex.android.zuoyejun.shev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The teacher's assignment from the home tab: the draft, a written question, preview and publish. */
@RunWith(RobolectricTestRunner.class)
public class AssignHomeworkJobTest extends AppRunner.ServedTest {

    /** Opens the assignment screen from the home tab, keeping its controller for new intents. */
    static ActivityController<AssignHomeworkActivity> openAssign() throws Exception {
        // Signs in as the teacher and returns the home activity whose top button starts the
        // assignment.
        Activity main = AppRunner.startAndSignIn("teacher", "123456");
        tap(main, R.id.top_btn1);
        // Robolectric queues started intents instead of launching them. Taking the next one checks
        // which screen the tap asked for and also removes it from the queue, so later
        // AppRunner.next calls do not return it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AssignHomeworkActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume. The controller is returned instead of the activity
        // so tests can later call newIntent and resume, which is how child screens send the
        // teacher back here.
        ActivityController<AssignHomeworkActivity> assign =
                Robolectric.buildActivity(AssignHomeworkActivity.class, intent).setup();
        // Gives the screen's startup requests time to finish before the first tap.
        AppRunner.idle(500);
        return assign;
    }

    /** Hands a finished child's result back to the screen that started it. */
    static void returnResult(Activity parent, Activity child) throws Exception {
        // Delivers the child's recorded result code and result intent to the parent. The child's
        // own starting intent is passed so the result pairs with the request the parent made for
        // it.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        AppRunner.idle(300);
    }

    /** Answers the last activity the screen started for a result, as that activity would. */
    static void handBack(Activity parent, Intent data) throws Exception {
        // Consumes the most recent startActivityForResult request recorded on the parent; the
        // reply is sent against that same intent.
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        // The same start is also queued on the application. If it sits at the head of that queue
        // it is pulled off below, so the next AppRunner.next returns a real screen and not the
        // picker that never ran.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // filterEquals compares action, data, type, component and categories but not extras, which
        // is enough to match the request here.
        if (started != null && started.filterEquals(request)) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Always replies RESULT_OK, as a picker or recorder that finished normally would.
        shadowOf(parent).receiveResult(request, Activity.RESULT_OK, data);
        // The long idle covers work a result can trigger, such as compression and upload.
        AppRunner.idle(1500);
    }

    /** A tap after a pause, so the screen's double-tap guard lets it through. */
    static void tap(Activity activity, int id) throws Exception {
        // Advances the main looper's clock by 600 ms before every click, so taps never land inside
        // the screen's double-tap window.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        AppRunner.click(activity, id);
        AppRunner.idle(100);
    }

    static void clickRow(Activity activity, int recyclerId, int position) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(recyclerId);
        // A RecyclerView binds no rows until it is measured and laid out. The fixed 1000 by 3000
        // bounds make the leading rows bind, so findViewHolderForAdapterPosition finds them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Same pause as in tap, because a row click also passes the double-tap guard.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // If the position has no bound holder, this throws a NullPointerException instead of
        // clicking.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppRunner.idle(200);
    }

    /** Opens the knowledge-point tree down to its first point and ticks it. */
    static void pickLeaf(Activity activity) throws Exception {
        RecyclerView tree = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Each pass either ticks a leaf or expands a branch. Expanding inserts the branch's
        // children right after it, so the next row is its first child. Example: branch at 0
        // expands, branch at 1 expands, and the leaf then at 2 shows iv_add and is ticked.
        for (int row = 0; row < 10; row++) {
            // Laid out again on every pass, because each expansion changes which rows exist.
            tree.measure(0, 0);
            tree.layout(0, 0, 1000, 3000);
            // Only rows that can be picked carry iv_add, so a null here marks a branch to expand.
            android.view.View add = tree.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_add);
            if (add != null) {
                add.performClick();
                AppRunner.idle(200);
                return;
            }
            clickRow(activity, R.id.recycler_view, row);
        }
        // Reached only when ten rows in a row were all branches.
        throw new AssertionError("no knowledge point in the tree");
    }

    /** Picks a knowledge point for the sheet's question in the tree that its add button opens. */
    static void pickKnowledgePoint(Activity sheet) throws Exception {
        // The sheet's add button starts the knowledge tree for a result; AppRunner.next returns
        // that tree screen.
        tap(sheet, R.id.iv_knowledge_add);
        Activity kps = AppRunner.next();
        AppRunner.idle(300);
        pickLeaf(kps);
        // The bottom bar confirms the tick and sets the tree's result, which returnResult then
        // forwards to the sheet.
        tap(kps, R.id.bottom_bar);
        returnResult(sheet, kps);
    }

    /**
     * Writes a 40 by 30 PNG in the cache directory. nanoTime in the name keeps two calls in one
     * test from sharing a file.
     */
    static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "q" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void writeQuestionThenPublish() throws Exception {
        // The whole question round trip: statement, picture, recording, analysis and two answers,
        // then publish and the draft cleared.
        ActivityController<AssignHomeworkActivity> assign = openAssign();
        final AssignHomeworkActivity screen = assign.get();
        // The camera button opens the screen for writing one question.
        tap(screen, R.id.btn_camera);
        AssignHomeworkTextImageVoiceActivity write = (AssignHomeworkTextImageVoiceActivity) AppRunner.next();
        assertNotNull(write);
        ((EditText) write.findViewById(R.id.input)).setText("1 + 1 = ?");

        // a statement picture and a recording, handed back as the selector and the recorder would
        clickRow(write, R.id.images, 0);
        // Row 0 of the image grid starts the picture selector. The selector's answer is a one-path
        // list under outputList.
        handBack(write, new Intent().putExtra("outputList", new ArrayList<String>(Arrays.asList(picture().getPath()))));
        tap(write, R.id.btn_record);
        // The recorder's answer carries a path and a duration of 7, which sent.statement.audios
        // later holds.
        handBack(write, new Intent().putExtra("record_audio_path", picture().getPath()).putExtra("record_audio_duration", 7));
        // the picture is compressed on its own thread before its upload starts
        assertTrue(AppRunner.waitFor(() -> server.store().uploads.size() == 2));
        AppRunner.idle(200);
        // The analysis button shows the analysis input that is filled next.
        tap(write, R.id.btn_analysis);
        ((EditText) write.findViewById(R.id.input_analysis)).setText("two");

        // the answer sheet: a choice with B right, saved and next; then a fill-in with a formula
        // and a knowledge point picked from the tree
        tap(write, R.id.iv_answer_sheet_add_choice);
        // The add-choice button opens the answer-sheet setup for the question's first answer.
        SetupAnswerSheetActivity sheet = (SetupAnswerSheetActivity) AppRunner.next();
        // Choice type; row 1 of its options is the second letter, later sent as ["B"].
        tap(sheet, R.id.btn_xz);
        clickRow(sheet, R.id.recyclerview_answer_xz_pd, 1);
        // Next saves this answer, finishes with a result and starts a fresh sheet, which the next
        // AppRunner.next picks up.
        tap(sheet, R.id.btn_next);
        returnResult(write, sheet);
        sheet = (SetupAnswerSheetActivity) AppRunner.next();
        tap(sheet, R.id.btn_tk);
        // Fill-in type. Its blank rows are laid out by hand so the first row's formula button can
        // be reached.
        RecyclerView blanks = (RecyclerView) sheet.findViewById(R.id.recyclerview_answer_tk);
        blanks.measure(0, 0);
        blanks.layout(0, 0, 1000, 3000);
        // The formula button starts the formula editor for a result. The handBack below answers
        // for blank 0 (pt) with an image URL.
        blanks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_formula).performClick();
        // That URL becomes the second answer's standard answer, as the later assertion checks.
        handBack(sheet, new Intent().putExtra("pt", 0).putExtra("result", "http://127.0.0.1/f.png"));
        pickKnowledgePoint(sheet);
        tap(sheet, R.id.btn_save);
        returnResult(write, sheet);

        // The bottom bar submits the question. The screen then starts the assignment screen with
        // the request model under homeworkGroupItem.
        tap(write, R.id.bottom_bar);
        // The start follows a network reply, so the test waits until an intent is queued before
        // taking it.
        AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        com.torlanex.android.zuoyejun.net.model.request.CreateQuestionsRequestModel sent =
                (com.torlanex.android.zuoyejun.net.model.request.CreateQuestionsRequestModel) back.getSerializableExtra("homeworkGroupItem");
        assertEquals("1 + 1 = ?", sent.statement.statement);
        assertEquals(1, sent.statement.images.size());
        assertTrue(sent.statement.images.get(0).url.startsWith("http://127.0.0.1"));
        assertEquals(7, sent.statement.audios.get(0).duration);
        assertEquals("two", sent.analysis.analysis);
        assertEquals("[\"B\"]", sent.answers.get(0).answers.get(0).standardAnswer);
        assertEquals("http://127.0.0.1/f.png", sent.answers.get(1).answers.get(0).standardAnswer);
        assertEquals(1, sent.answers.get(1).knowledgePoints.size());
        // Delivered through onNewIntent and resume, as the running assignment screen would receive
        // it; its question count then reads 1.
        assign.newIntent(back);
        assign.resume();
        AppRunner.idle(200);
        assertEquals("1", ((android.widget.TextView) screen.findViewById(R.id.tv_count)).getText().toString());

        // publish to the class under a name cut to 20 characters
        tap(screen, R.id.bottom_bar_publish);
        // Publish opens the class and title screen, which loads its classes before the row click.
        PublishHomeworkActivity publish = (PublishHomeworkActivity) AppRunner.next();
        AppRunner.idle(800);
        EditText name = (EditText) publish.findViewById(R.id.input_title);
        name.setText("Fractions and decimals, week 3");
        // The title input keeps 20 characters: "Fractions and decimals, week 3" becomes "Fractions
        // and decima".
        assertEquals("Fractions and decima", name.getText().toString());
        // Row 0 picks the first class to publish to.
        clickRow(publish, R.id.recycler_view, 0);
        tap(publish, R.id.bottom_bar);
        AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity done = AppRunner.next();
        assertEquals(PublishHomeworkDoneActivity.class, done.getClass());
        // The done screen must show the question count 1 somewhere in its visible texts.
        assertTrue(AppRunner.visibleTexts(done).toString(), AppRunner.visibleTexts(done).toString().contains("1"));
        // After publishing, the saved draft in the property store is the empty string.
        assertEquals("", com.torlanex.android.zuoyejun.utils.AppPropertyStore.getSavedCreateQuestionGroup(
                ((com.torlanex.android.zuoyejun.utils.AppAplication) RuntimeEnvironment.getApplication()).getDaoSession().getAppPropertyDao()));
    }
    /** With no subject stored, the assignment fetches the profile's subject first, then creates the homework. */
    @Test
    public void subjectFetchedWhenUnknown() throws Exception {
        // Signs in first so the property DAO exists, then blanks the stored subject before the
        // assignment opens.
        Activity main = AppRunner.startAndSignIn("teacher", "123456");
        AppPropertyDao properties = ((AppAplication) RuntimeEnvironment.getApplication()).getDaoSession().getAppPropertyDao();
        AppPropertyStore.setUserSubject(properties, "");
        tap(main, R.id.top_btn1);
        Activity assign = AppRunner.next();
        // A blank stored subject reads back as 0, so this waits for the profile fetch to store the
        // subject.
        AppRunner.waitFor(() -> AppPropertyStore.getUserSubject(properties) != 0);
        // 2 is the subject the test server holds for this teacher.
        assertEquals(2, AppPropertyStore.getUserSubject(properties));
        AppRunner.idle(500);
        tap(assign, R.id.btn_camera);
        // The write screen's intent is taken straight from the queue. It must exist and carry
        // homework_id, which shows the homework was created after the subject arrived.
        Intent write = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the write screen opens only for a created homework", write);
        assertNotNull(write.getStringExtra("homework_id"));
    }

    /** The statement on the preview's current page. */
    static String shownStatement(Activity preview) {
        // Reads the statement TextView of the fragment the pager's adapter returns for its current
        // item.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) preview.findViewById(R.id.viewpager);
        android.support.v4.app.Fragment page = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return ((TextView) page.getView().findViewById(R.id.statement)).getText().toString();
    }

    /** A knowledge point picked for a question and taken off again: the branch it leaves empty goes too. */
    @Test
    public void aPickedKnowledgePointTakenOffAgain() throws Exception {
        // Picks a point through the tree, then removes it from the sheet's own tree and expects
        // that tree to empty.
        ActivityController<AssignHomeworkActivity> assign = openAssign();
        tap(assign.get(), R.id.btn_camera);
        Activity write = AppRunner.next();
        tap(write, R.id.iv_answer_sheet_add_choice);
        SetupAnswerSheetActivity sheet = (SetupAnswerSheetActivity) AppRunner.next();
        pickKnowledgePoint(sheet);

        // the sheet shows the point under its three open branches; its delete takes it off
        RecyclerView tree = (RecyclerView) sheet.findViewById(R.id.recycler_view);
        tree.measure(0, 0);
        tree.layout(0, 0, 1000, 3000);
        // Rows 0 to 2 are the three branches opened on the way down, so the point is row 3. Its
        // iv_add takes it off, and the branches it leaves empty go with it, leaving no rows.
        tree.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_add).performClick();
        AppRunner.idle(200);
        assertEquals(0, tree.getAdapter().getItemCount());
    }

    /** Two short-answer questions kept in the draft when the screen stops, restored, paged and deleted in the preview. */
    @Test
    public void draftKeptRestoredAndClearedByPreviewDelete() throws Exception {
        ActivityController<AssignHomeworkActivity> assign = openAssign();
        // Each pass writes one short-answer question and returns it to the same controller, so the
        // draft ends with two questions.
        for (String statement : new String[]{"Explain why", "Explain how"}) {
            tap(assign.get(), R.id.btn_camera);
            AssignHomeworkTextImageVoiceActivity write = (AssignHomeworkTextImageVoiceActivity) AppRunner.next();
            ((EditText) write.findViewById(R.id.input)).setText(statement);
            tap(write, R.id.iv_answer_sheet_add_choice);
            SetupAnswerSheetActivity sheet = (SetupAnswerSheetActivity) AppRunner.next();
            // Short-answer type needs no standard answer, so save follows straight away.
            tap(sheet, R.id.btn_jd);
            tap(sheet, R.id.btn_save);
            returnResult(write, sheet);
            tap(write, R.id.bottom_bar);
            AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            // Delivers the write screen's intent without resume; the next pass taps the camera on
            // the same activity.
            assign.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        // Pausing, stopping and destroying the screen leaves the draft, with both statements, in
        // the property store.
        assign.pause().stop().destroy();
        AppPropertyDao properties = ((AppAplication) RuntimeEnvironment.getApplication()).getDaoSession().getAppPropertyDao();
        String draft = AppPropertyStore.getSavedCreateQuestionGroup(properties);
        assertTrue(draft, draft.contains("Explain why") && draft.contains("Explain how"));

        // opened again: the same homework, with its questions, and no new homework made
        AssignHomeworkActivity again = Robolectric.buildActivity(AssignHomeworkActivity.class).setup().get();
        // A fresh activity is built without an intent, so it can only learn of the questions from
        // the stored draft.
        AppRunner.idle(300);
        // Both questions are restored from the draft.
        assertEquals("2", ((TextView) again.findViewById(R.id.tv_count)).getText().toString());

        // the preview pages with next and previous; the delete takes the page shown
        tap(again, R.id.bottom_bar_preview);
        Activity preview = AppRunner.next();
        AppRunner.idle(500);
        // The title ends with (1~1/2), page 1 of 2, and the first page shows the first statement
        // written.
        assertTrue(preview.getTitle() + " " + shownStatement(preview),
                preview.getTitle().toString().endsWith("(1~1/2)") && shownStatement(preview).equals("Explain why"));
        tap(preview, R.id.btn_next);
        assertTrue(preview.getTitle() + " " + shownStatement(preview),
                preview.getTitle().toString().endsWith("(2~2/2)") && shownStatement(preview).equals("Explain how"));
        tap(preview, R.id.btn_before);
        assertEquals("Explain why", shownStatement(preview));
        // Delete asks for confirmation; the positive button is pressed through
        // TeacherGradeJobTest's dialog helper.
        tap(preview, R.id.btn_del);
        TeacherGradeJobTest.answerDialog(com.afollestad.materialdialogs.DialogAction.POSITIVE);
        // The draft loses the deleted statement but keeps the other one.
        AppRunner.waitFor(() -> !AppPropertyStore.getSavedCreateQuestionGroup(properties).contains("Explain why"));
        assertTrue(AppPropertyStore.getSavedCreateQuestionGroup(properties).contains("Explain how"));
        // One page is left, and it now shows the second question.
        assertTrue(preview.getTitle().toString(), preview.getTitle().toString().endsWith("(1~1/1)"));
        assertEquals("Explain how", shownStatement(preview));
        tap(preview, R.id.btn_del);
        TeacherGradeJobTest.answerDialog(com.afollestad.materialdialogs.DialogAction.POSITIVE);
        // Deleting the last question finishes the preview and empties the draft.
        AppRunner.waitFor(() -> preview.isFinishing());
        assertEquals("", AppPropertyStore.getSavedCreateQuestionGroup(properties));
        // On finishing, the preview starts the assignment screen marked
        // from_preview_homework_activity.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("from_preview_homework_activity", false));
    }
    /** Bank questions by knowledge point: the live search, add one, back in the assignment with it. */
    @Test
    public void pickBankQuestionBySearch() throws Exception {
        ActivityController<AssignHomeworkActivity> assign = openAssign();
        // The knowledge button opens the bank's knowledge-point search screen.
        tap(assign.get(), R.id.btn_knowledge);
        Activity zsd = AppRunner.next();
        AppRunner.idle(800);
        ((EditText) zsd.findViewById(R.id.input)).setText("有理数");
        // The search runs as the text changes, so an idle lets the matching list fill.
        AppRunner.idle(500);
        // The first match opens the exercise list for that point.
        clickRow(zsd, R.id.rl_content, 0);
        Activity exercises = AppRunner.next();
        assertEquals(ExerciseListActivity.class, exercises.getClass());
        AppRunner.idle(1000);
        RecyclerView rows = (RecyclerView) exercises.findViewById(R.id.recyclerview);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // btn_add on the first row works as a toggle: one click adds the exercise, the next
        // removes it.
        View toggle = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_add);
        toggle.performClick();
        AppRunner.idle(1000);
        // The count badge shows the one exercise now in the homework.
        assertEquals("1", ((TextView) exercises.findViewById(R.id.tv_count)).getText().toString());
        // the same toggle takes it out of the homework (server, draft and the added list), then puts it back
        AppPropertyDao properties = ((AppAplication) RuntimeEnvironment.getApplication()).getDaoSession().getAppPropertyDao();
        // Snapshot of the added-exercise list taken while the exercise is in, kept to read its
        // exerciseId later.
        String added = AppPropertyStore.getAddedExerciseInHomeworkList(properties);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        toggle.performClick();
        AppRunner.idle(1000);
        // Removing the only exercise hides the count badge, clears the draft and leaves the added
        // list as [].
        assertEquals(View.GONE, exercises.findViewById(R.id.tv_count).getVisibility());
        assertEquals("", AppPropertyStore.getSavedCreateQuestionGroup(properties));
        // The message shows the snapshot; the assertion checks that it held an exerciseId and that
        // the list is empty after removal.
        assertTrue(added, added.contains("exerciseId") && AppPropertyStore.getAddedExerciseInHomeworkList(properties).equals("[]"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // Added back, so the assignment receives one question.
        toggle.performClick();
        AppRunner.idle(1000);
        assertEquals("1", ((TextView) exercises.findViewById(R.id.tv_count)).getText().toString());
        // Home on both bank screens closes them. The search screen then starts the assignment
        // marked from_assign_homework_zsd.
        shadowOf(exercises).clickMenuItem(android.R.id.home);
        shadowOf(zsd).clickMenuItem(android.R.id.home);
        AppRunner.idle(300);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("from_assign_homework_zsd", false));
        assign.newIntent(back);
        assign.resume();
        AppRunner.idle(200);
        // The assignment shows the one bank question after the new intent and resume.
        assertEquals("1", ((TextView) assign.get().findViewById(R.id.tv_count)).getText().toString());

        // the preview shows its statement and its one question to answer
        tap(assign.get(), R.id.bottom_bar_preview);
        Activity preview = AppRunner.next();
        AppRunner.idle(500);
        assertTrue(preview.getTitle().toString(), preview.getTitle().toString().endsWith("(1~1/1)"));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) preview.findViewById(R.id.viewpager);
        View page = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        // the bank's list starts at a random offset: the statement is that of the exercise added
        String exerciseId = new com.google.gson.JsonParser().parse(added).getAsJsonArray().get(0).getAsJsonObject()
                .get("exerciseId").getAsString();
        // The statement is a WebView. Its last loaded data must contain that exercise's content
        // from the server store, looked up by the id in the snapshot.
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.statement_web)).getLastLoadDataWithBaseURL().data
                .contains(server.store().exercise(exerciseId).content));
    }

    /** The bank's stage and subject popup: the choice is saved for the teacher, the tree reloads for it and stays next time. */
    @Test
    public void chooseStageAndSubject() throws Exception {
        // Changes the bank's stage and subject and checks that the tree, the server and the next
        // opening all follow the choice.
        ActivityController<AssignHomeworkActivity> assign = openAssign();
        tap(assign.get(), R.id.btn_knowledge);
        Activity zsd = AppRunner.next();
        AppRunner.idle(800);
        // Before any choice, the label shows the subject the teacher already has.
        assertEquals("初中数学", ((TextView) zsd.findViewById(R.id.btn_subject_name)).getText().toString());
        tap(zsd, R.id.btn_subject);
        // The popup's rows are scanned for the one whose text matches the target choice, and that
        // row is clicked.
        android.view.ViewGroup choices = (android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < choices.getChildCount(); i++) {
            TextView choice = (TextView) choices.getChildAt(i).findViewById(com.shanbay.mock.api.R.id.text);
            if (choice != null && choice.getText().toString().equals("高中数学")) {
                choice.performClick();
            }
        }
        // The tree has reloaded once a node of the new subject shows and a node of the old one is
        // gone.
        assertTrue(AppRunner.visibleTexts(zsd).toString(), AppRunner.waitFor(() -> AppRunner.visibleTexts(zsd).contains("函数") && !AppRunner.visibleTexts(zsd).contains("数与代数")));
        assertEquals("高中数学", ((TextView) zsd.findViewById(R.id.btn_subject_name)).getText().toString());
        AppRunner.idle(0);   // the tree is local; the choice is saved by a request still under way
        // 3 and 2 are the stage and subject the server now holds for the teacher after the choice.
        assertEquals(Integer.valueOf(3), server.store().userByName("teacher").stageId);
        assertEquals(Integer.valueOf(2), server.store().userByName("teacher").subjectId);

        shadowOf(zsd).clickMenuItem(android.R.id.home);
        AppRunner.idle(300);
        // Back in the assignment, opening the bank again must show the saved choice without
        // choosing it again.
        assign.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(assign.get(), R.id.btn_knowledge);
        Activity again = AppRunner.next();
        // The reopened tree shows the chosen subject's nodes at once.
        assertTrue(AppRunner.visibleTexts(again).toString(), AppRunner.waitFor(() -> AppRunner.visibleTexts(again).contains("函数") && !AppRunner.visibleTexts(again).contains("数与代数")));
        assertEquals("高中数学", ((TextView) again.findViewById(R.id.btn_subject_name)).getText().toString());
    }

    /** The exercise list: a question's details, then the type filter narrows the list. */
    @Test
    public void exerciseDetailsAndFilter() throws Exception {
        ActivityController<AssignHomeworkActivity> assign = openAssign();
        tap(assign.get(), R.id.btn_knowledge);
        Activity zsd = AppRunner.next();
        AppRunner.idle(800);
        ((EditText) zsd.findViewById(R.id.input)).setText("有理数");
        AppRunner.idle(500);
        clickRow(zsd, R.id.rl_content, 0);
        Activity exercises = AppRunner.next();
        AppRunner.idle(1000);
        RecyclerView rows = (RecyclerView) exercises.findViewById(R.id.recyclerview);
        // The point's list holds exactly its two exercises, whatever the start offset.
        int all = rows.getAdapter().getItemCount();
        assertEquals("from any offset, both exercises of the point", 2, all);
        // Row 0 opens its details screen; only the screen class is checked.
        clickRow(exercises, R.id.recyclerview, 0);
        Activity details = AppRunner.next();
        assertEquals(ExerciseDetailsActivity.class, details.getClass());
        AppRunner.idle(1000);
        for (int reload = 0; reload < 4; reload++) {   // each confirmed filter asks from a new random offset
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            // The filter menu item opens a popup; OK without changes reloads from a new offset.
            shadowOf(exercises).getOptionsMenu().performIdentifierAction(R.id.filter, 0);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok).performClick();
            AppRunner.idle(1000);
            // Each unchanged reload still holds both exercises, so no random offset loses one.
            assertEquals(2, rows.getAdapter().getItemCount());
        }

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        shadowOf(exercises).getOptionsMenu().performIdentifierAction(R.id.filter, 0);
        AppRunner.idle(300);
        // The popup's content view is kept and reused below for the next filter round.
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Choosing short-answer type narrows the list; one question of the point is of another
        // type.
        filter.findViewById(R.id.btn_jd).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        filter.findViewById(R.id.btn_ok).performClick();
        AppRunner.idle(1000);
        // The message shows both counts if the list did not shrink.
        assertTrue(all + " " + rows.getAdapter().getItemCount(), rows.getAdapter().getItemCount() < all);

        // all types at the second difficulty (levels 3 and 4): only the one exercise of level 3 is left
        shadowOf(exercises).getOptionsMenu().performIdentifierAction(R.id.filter, 0);
        // Each control is clicked after a pause: all types, the second difficulty, then OK.
        for (int tag : new int[]{R.id.btn_tx_all, R.id.btn_hard2, R.id.btn_ok}) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            filter.findViewById(tag).performClick();
        }
        AppRunner.idle(1000);
        // One exercise is left, and its row's WebView content holds that exercise's expression.
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        android.webkit.WebView row = (android.webkit.WebView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.webview);
        assertTrue(shadowOf(row).getLastLoadDataWithBaseURL().data.contains("(-3)+5"));
    }
}
