/*
 * Drives the app under Robolectric against the test server to check what a student sees once his
 * answer has been graded. The teacher's side is set up over HTTP first: publish one question,
 * submit a wrong answer, require a correction, complete the deployment and post a comment. Then
 * the student's screens are walked from the homework list through the report to the analysis, the
 * answer details, the correction, the comment thread and the study notes. After each student
 * action the test reads back from the server what was stored. The helpers search nested fragment
 * managers and poll until a fragment, an adapter count or a toast appears.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import static com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkTest.file;
import static com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkTest.item;
import static com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkTest.menuTap;
import static com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkTest.open;
import static com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkTest.publish;
import static com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkTest.row;
import static com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkTest.tap;
import static com.torlanex.android.zuoyejun.activities.homework.HomeworkListRoutingTest.list;
import static com.torlanex.android.zuoyejun.activities.homework.HomeworkListRoutingTest.texts;
import static com.torlanex.android.zuoyejun.activities.homework.HomeworkListRoutingTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.AppRunner;
import com.torlanex.android.zuoyejun.activities.LoginActivity;
import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.torlanex.android.zuoyejun.utils.AppAplication;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItemToUpload;
import com.torlanex.android.zuoyejun.activities.homework.model.KnowledgePointToUploadItem;
import com.torlanex.android.zuoyejun.fragments.homework.AnswerSheetFragment2;
import com.torlanex.android.zuoyejun.fragments.homework.HomeworkAnalysisFragment;
import com.torlanex.android.zuoyejun.fragments.homework.HomeworkCommentFragment;
import android.support.design.widget.TabLayout;
import com.torlanex.android.zuoyejun.fragments.homework.HomeworkListFragment;
import com.torlanex.android.zuoyejun.fragments.homework.KnowledgePointsFragment;
import com.torlanex.android.zuoyejun.fragments.homework.StudentViewAnswerFragment;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.CommentHomeworkQuestionSingleSubmissionRequest;
import com.torlanex.android.zuoyejun.net.model.request.CompleteHomeworkDeploymentRequest;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkListStudentRequest;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkQuestionSingleSubmissionsInfoRequest;
import com.torlanex.android.zuoyejun.net.model.request.MyHomeworkAnswersRequest;
import com.torlanex.android.zuoyejun.net.model.request.RequireCorrectionRequest;
import com.torlanex.android.zuoyejun.net.model.request.ReviewHomeworkQuestionSingleSubmissionQARequest;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkListResponse;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkQuestionSingleSubmissionsInfoResponse;
import com.torlanex.android.zuoyejun.shev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.HomeworkTest;
import server.ServerTest;

/** After grading: the analysis of each question, my answer and its correction, the notes and the comments. */
@RunWith(RobolectricTestRunner.class)
public class StudentAnalysisTest extends AppRunner.ServedTest {

    /** The first fragment of that class anywhere in the screen, nested ones too. */
    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // A manager with no fragments can give null here, so the search ends with null instead of
        // failing on the loop.
        if (manager.getFragments() == null) {
            return null;
        }
        // The search is depth-first and checks each fragment before its children, so an outer
        // match is returned ahead of one nested inside it.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // A null entry fails isInstance above and is not descended into.
            T inner = f == null ? null : find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    static <T extends Fragment> T waitForFragment(final FragmentActivity activity, final Class<T> type) throws Exception {
        // Polls until find sees the fragment. waitFor's result is not used, so if the fragment
        // never appears, the final lookup returns null and the caller fails where it first uses
        // it.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(activity.getSupportFragmentManager(), type) != null;
            }
        });
        // The 300 ms idle lets queued main-looper work run before the fragment is handed back and
        // read.
        AppRunner.idle(300);
        return find(activity.getSupportFragmentManager(), type);
    }

    static void waitForCount(final RecyclerView list, final int count) throws Exception {
        // Polls until an adapter exists with exactly count items. The assertEquals afterwards
        // turns a timeout into a failure that shows the actual count.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        assertEquals(count, list.getAdapter().getItemCount());
    }

    static void tapIn(View root, int id) throws Exception {
        // Runs the main looper 600 ms ahead first, past the half-second window in which the app's
        // click listener drops taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        root.findViewById(id).performClick();
        AppRunner.idle(300);
    }

    static void waitForToast(final String text) throws Exception {
        // Only the latest toast is compared. A toast with the same text left over from an earlier
        // step would satisfy this at once, which is why the notes loop resets ShadowToast between
        // rounds.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The ids of the student's answers to the questions of his only homework. */
    static String firstQuestion(String ticket) throws Exception {
        // Takes the student's first homework submission from page 0 of 20, lists its question
        // submissions and returns the id of the first. With one homework of one question, that is
        // the only id. An empty list throws instead.
        GetHomeworkListStudentRequest list = new GetHomeworkListStudentRequest();
        list.pageNumber = 0;
        list.pageSize = 20;
        BaseGetResponseModel<List<GetHomeworkListResponse>> all = ServerTest.get(Urls.getHomeworkSubmissions, list, ticket,
                new TypeToken<BaseGetResponseModel<List<GetHomeworkListResponse>>>() {}.getType());
        GetHomeworkQuestionSingleSubmissionsInfoRequest infos = new GetHomeworkQuestionSingleSubmissionsInfoRequest();
        infos.homeworkSubmissionId = all.payload.values.get(0).homeworkSubmissionId;
        BaseGetResponseModel<List<GetHomeworkQuestionSingleSubmissionsInfoResponse>> singles = ServerTest.get(
                Urls.getHomeworkQuestionSingleSubmissionsInfo, infos, ticket,
                new TypeToken<BaseGetResponseModel<List<GetHomeworkQuestionSingleSubmissionsInfoResponse>>>() {}.getType());
        return singles.payload.values.get(0).homeworkQuestionSingleSubmissionId;
    }

    @Test
    public void theStudentReadsTheAnalysisCorrectsHisAnswerTakesNotesAndReplies() throws Exception {
        // One question of type XZ with options A, B and C and the standard answer A.
        AnswerSheetItemToUpload choice = item("XZ", 1, "[\"A\",\"B\",\"C\"]", "[\"A\"]");
        choice.knowledgePoints.add(new KnowledgePointToUploadItem("kp-2-2-111"));   // 正数和负数, as the teacher's screen uploads it
        String deployment = publish("2", "不等式练习", new AnswerSheetItemToUpload[]{choice});
        // student1 answers B, which is wrong, so the teacher has an answer to require a correction
        // on.
        HomeworkTest.doHomework("student1", "[\"B\"]");
        // The id is looked up with the student's own sign-in, since firstQuestion lists the
        // signed-in user's submissions.
        String question = firstQuestion(ServerTest.signIn("student1", "123456").longTicket);
        String teacher = ServerTest.signIn("teacher", "123456").longTicket;
        RequireCorrectionRequest correct = new RequireCorrectionRequest();
        correct.homeworkQuestionSingleSubmissionId = question;
        // The correction is required before the deployment is completed, and by the note below it
        // only reaches the student after completion.
        ServerTest.post(Urls.requireCorrection, correct, teacher, BasePostResponseModel.class);
        CompleteHomeworkDeploymentRequest complete = new CompleteHomeworkDeploymentRequest();   // the correction reaches him once completed
        complete.homeworkDeploymentId = deployment;
        ServerTest.get(Urls.completeHomeworkDeployment, complete, teacher, BaseGetResponseModel.class);
        CommentHomeworkQuestionSingleSubmissionRequest comment = new CommentHomeworkQuestionSingleSubmissionRequest();
        comment.homeworkQuestionSingleSubmissionId = question;
        comment.comment = "{\"text\":\"再看看题目条件\"}";
        // The comment is posted as a JSON object with a text field. The comment thread later shows
        // that text as its first row.
        ServerTest.post(Urls.commentHomeworkQuestionSingleSubmission, comment, teacher, BasePostResponseModel.class);

        // From the homework list to the report, and from it to the analysis of all questions.
        Activity main = AppRunner.startAndSignIn("student1", "123456");
        // top_btn2 on the home screen opens the homework list.
        tap(main, R.id.top_btn2);
        FragmentActivity homeworkList = open(HomeworkListActivity.class);
        HomeworkListFragment all = HomeworkListRoutingTest.fragments(homeworkList, HomeworkListFragment.class).get(0);
        waitForRows(all, 1);
        assertTrue(texts(row(list(all), 0), new ArrayList<String>()).contains("订正中"));   // CORRECTING opens the report
        row(list(all), 0).performClick();
        final Activity report = open(HomeworkReportActivity.class);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRunner.visibleTexts(report).contains("不等式练习");
            }
        });
        // The report's all-analysis button opens the analysis screen. "解析1" is the analysis text
        // that publish writes for the group starting at sequence 1, so seeing it shows the only
        // question's analysis.
        tap(report, R.id.btn_all_jiexi);
        FragmentActivity analysis = open(StudentViewAnalysisActivity.class);
        AppRunner.idle(1000);
        assertTrue(AppRunner.visibleTexts(analysis).toString(), AppRunner.visibleTexts(analysis).contains("解析1"));

        // My answer: B shown; the details give the standard answer.
        StudentViewAnswerFragment mine = waitForFragment(analysis, StudentViewAnswerFragment.class);
        // The answer sheet of the analysis screen.
        AnswerSheetFragment2 sheet = waitForFragment(analysis, AnswerSheetFragment2.class);
        RecyclerView answers = (RecyclerView) sheet.getView().findViewById(R.id.answer_sheet);
        // Each answer-sheet row holds its own options list under the same id. Position 1 is B, and
        // it is selected because the stored answer is ["B"].
        RecyclerView options = (RecyclerView) row(answers, 0).findViewById(R.id.answer_sheet);
        assertTrue(row(options, 1).findViewById(R.id.item).isSelected());
        // tapIn waits out the click debounce before tapping the details link of the first
        // question.
        tapIn(row(answers, 0), R.id.goto_details);
        final FragmentActivity details = open(StudentViewAnswerDetailsActivity.class);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) details.findViewById(R.id.answer_list)).getAdapter().getItemCount() > 0;
            }
        });
        // The details list shows the standard answer A.
        assertTrue(AppRunner.visibleTexts(details).contains("A"));
        // Its knowledge point by name, with its branch, from the cache the main screen's sync filled.
        waitForFragment(details, KnowledgePointsFragment.class);
        // The names come from the knowledge point attached to the item at publish time. A name not
        // attached to this question must be absent.
        List<String> shown = AppRunner.visibleTexts(details);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("数与代数", "有理数", "正数和负数")));
        assertFalse(shown.contains("有理数的加减法"));

        // Correcting: the first tap lets the answer change, the second sends it.
        tapIn(mine.getView(), R.id.btn_correct);
        // The options are rebound after the first correct tap, because row builds a fresh holder
        // from the adapter's current state. A view bound before the tap would not reflect the now
        // editable answer.
        options = (RecyclerView) row(answers, 0).findViewById(R.id.answer_sheet);
        // B is tapped, then A. The stored answer afterwards is ["A"] alone, so the B tap cleared
        // the old choice before A was picked.
        row(options, 1).performClick();
        row(options, 0).performClick();
        tapIn(mine.getView(), R.id.btn_correct);
        waitForToast(analysis.getString(R.string.homework_student_submit_correct_success));
        MyHomeworkAnswersRequest stored = new MyHomeworkAnswersRequest();
        stored.homeworkQuestionSingleSubmissionId = question;
        JsonObject corrected = ServerTest.<BaseGetResponseModel<List<JsonObject>>>get(Urls.myHomeworkAnswers, stored,
                ServerTest.signIn("student1", "123456").longTicket,
                new TypeToken<BaseGetResponseModel<List<JsonObject>>>() {}.getType()).payload.values.get(0);
        // The corrected answer is read back with the student's sign-in. Its status returns to
        // GRADING, which shows the correction went back for grading.
        assertEquals("[\"A\"]", corrected.getAsJsonArray("answers").get(0).getAsJsonObject().get("answer").getAsString());
        assertEquals("GRADING", corrected.get("status").getAsString());
    
        // The comments: the teacher's is shown; the student replies with a text, an image and a voice.
        ((TabLayout) find(analysis.getSupportFragmentManager(), HomeworkAnalysisFragment.class).getView().findViewById(R.id.tabs))
                .getTabAt(2).select();
        // Tab index 2 of the analysis fragment's TabLayout brings up the comment fragment found
        // here.
        HomeworkCommentFragment thread = waitForFragment(analysis, HomeworkCommentFragment.class);
        RecyclerView comments = (RecyclerView) thread.getView().findViewById(R.id.comments_list);
        // One row at first: the teacher's comment posted over HTTP.
        waitForCount(comments, 1);
        assertTrue(texts(row(comments, 0), new ArrayList<String>()).contains("再看看题目条件"));
        ((EditText) thread.getView().findViewById(R.id.edit_content)).setText("改成A了");
        // The text reply is sent and appears as the second row.
        tapIn(thread.getView(), R.id.btn_send);
        waitForCount(comments, 2);
        // The image picker is never run. Its result is fed straight back with an outputList
        // holding the path of a 2048-byte file, and the row count reaches 3 only after that image
        // is sent.
        tapIn(thread.getView(), R.id.btn_image);
        ShadowActivity.IntentForResult pick = shadowOf(analysis).getNextStartedActivityForResult();
        shadowOf(analysis).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("outputList", new ArrayList<String>(Arrays.asList(file("draft.jpg", 2048).getPath()))));
        waitForCount(comments, 3);
        tapIn(thread.getView(), R.id.btn_voice);
        ShadowActivity.IntentForResult record = shadowOf(analysis).getNextStartedActivityForResult();
        // The recorder result carries the path of a 4096-byte file and a duration of 4, which the
        // server's copy must repeat.
        shadowOf(analysis).receiveResult(record.intent, Activity.RESULT_OK, new Intent()
                .putExtra("record_audio_path", file("why.wav", 4096).getPath()).putExtra("record_audio_duration", 4));
        waitForCount(comments, 4);
        // The teacher reads the same thread back, so the four entries are checked as stored: the
        // comment, then the text, the image and the voice, in that order.
        ReviewHomeworkQuestionSingleSubmissionQARequest qa = new ReviewHomeworkQuestionSingleSubmissionQARequest();
        qa.homeworkQuestionSingleSubmissionId = question;
        List<JsonObject> thread2 = ServerTest.<BaseGetResponseModel<List<JsonObject>>>get(Urls.reviewHomeworkQuestionSingleSubmissionQA, qa,
                teacher, new TypeToken<BaseGetResponseModel<List<JsonObject>>>() {}.getType()).payload.values;
        assertEquals(4, thread2.size());
        assertTrue(thread2.get(1).get("content").getAsString().contains("改成A了"));
        // The image entry holds the URL that the test server returned for the upload.
        assertTrue(thread2.get(2).get("content").getAsString().contains("\"image\":\"http://127.0.0.1"));
        assertTrue(thread2.get(3).get("content").getAsString().contains("\"duration\":4"));

        // Study notes: written and saved (created), opened again and changed (updated), then left unsaved.
        String note = "条件是x大于0";
        // Round 0 starts empty and saves the base text plus a suffix. Round 1 must show that text,
        // then appends the suffix again and saves. Round 2 must show the double-suffixed text,
        // types unsaved text and tries to leave. With the base text x, the note is empty, then x
        // plus one suffix, then x plus two suffixes.
        for (int round = 0; round < 3; round++) {
            // The more item opens a popup window. The first child of its content is a list whose
            // row 0 opens the study note screen.
            menuTap(analysis, R.id.more);
            ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            row((RecyclerView) menu.getChildAt(0), 0).performClick();
            final FragmentActivity notes = open(StudyNoteActivity.class);
            AppRunner.idle(500);
            final EditText input = (EditText) notes.findViewById(R.id.input);
            assertEquals(round == 0 ? "" : note, input.getText().toString());
            if (round < 2) {
                note = note + "，注意等号";
                input.setText(note);
                menuTap(notes, R.id.sorts);
                waitForToast(notes.getString(R.string.homework_study_note_saved));
                assertTrue(notes.isFinishing());
                // Clears the saved toast so that round 1's waitForToast needs a new one.
                ShadowToast.reset();
            } else {
                input.setText("没保存的字");
                notes.onBackPressed();
                // Back with unsaved text shows a dialog instead of finishing the screen.
                MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
                assertEquals(notes.getString(R.string.homework_study_note_not_saved), ask.getContentView().getText().toString());
                assertFalse(notes.isFinishing());
                // saved with a ticket the server no longer knows: the app drops it and asks for a new login
                AppPropertyDao properties = ((AppAplication) RuntimeEnvironment.getApplication()).getDaoSession().getAppPropertyDao();
                // Stores a ticket the server does not know. Saving then fails at the server, and
                // the app clears the stored ticket to an empty string and starts LoginActivity.
                AppPropertyStore.setLongTicket(properties, "expired");
                menuTap(notes, R.id.sorts);
                // peek leaves the started intent in place, so the following
                // getNextStartedActivityForResult can consume and check it.
                AppRunner.waitFor(() -> shadowOf(notes).peekNextStartedActivityForResult() != null);
                assertEquals(LoginActivity.class.getName(), shadowOf(notes).getNextStartedActivityForResult().intent.getComponent().getClassName());
                assertEquals("", AppPropertyStore.getLongTicket(properties));
            }
        }
    }
}
