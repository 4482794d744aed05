/*
 * Drives the teacher's grading of handed-in homework end to end under Robolectric, against the
 * served backend. Before each test, a homework is published over HTTP and two students hand it in.
 * The tests then open grading from the home tab's pick dialog, press the grading buttons and
 * answer the MaterialDialog prompts. They check the outcome through each student's homework
 * report. The static helpers build answer-sheet items, publish, read a report as a student, and
 * press a button on the newest showing dialog.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torlanex.android.zuoyejun.activities.homework.AssignHomeworkJobTest.clickRow;
import static com.torlanex.android.zuoyejun.activities.homework.AssignHomeworkJobTest.tap;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.AppRunner;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerItem;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItemToUpload;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.CreateHomeworkRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.CreateQuestionsToUploadRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkReportRequest;
import com.torlanex.android.zuoyejun.net.model.request.PublishHomeworkRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.CreateHomeworkResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkReportResponse;
import com.torlanex.android.zuoyejun.net.model.response.PublishHomeworkResponseModel;
import com.torlanex.android.zuoyejun.shev.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.HomeworkTest;
import server.ServerTest;

/** Grading a published homework that students handed in (set up over HTTP as server.HomeworkTest does). */
@RunWith(RobolectricTestRunner.class)
public class TeacherGradeJobTest extends AppRunner.ServedTest {

    /**
     * Deployment of the setUp homework, compared with the extra that the pick dialog's first row
     * passes on.
     */
    private String deploymentId;
    /**
     * The submission ids returned by doHomework for student1 and for student2, needed later to
     * read each student's report.
     */
    private String mine;
    private String other;

    @Before
    public void setUp() throws Exception {
        // Publishing comes first so that the two hand-ins below have an open homework to answer.
        deploymentId = publish();
        // student1 answers "B" to the choice whose standard is "A", so that question scores 0 in
        // the report; the short answer waits for the teacher.
        mine = HomeworkTest.doHomework("student1", "[\"B\"]", "{\"content\":\"x=3\"}");
        other = HomeworkTest.doHomework("student2", "[\"A\"]", "{\"content\":\"x=4\"}");
    }

    /**
     * Builds one answer-sheet item with the difficulty fixed at 2 and exactly one AnswerItem. Only
     * type "XZ" gets the four-option answerRef; any other type gets an empty ref. standard may be
     * null, as it is for the JD items.
     */
    static AnswerSheetItemToUpload item(String type, int sequence, String standard) {
        AnswerSheetItemToUpload item = new AnswerSheetItemToUpload();
        item.type = type;
        item.sequence = sequence;
        item.hard = 2;
        AnswerItem a = new AnswerItem();
        a.answerRef = type.equals("XZ") ? "[\"A\",\"B\",\"C\",\"D\"]" : "";
        a.standardAnswer = standard;
        item.answers.add(a);
        return item;
    }

    /** A choice and a short answer, published to the class; gives the deployment. */
    static String publish() throws Exception {
        // The order matters: the report's single submissions are read by index, with 0 being the
        // XZ question and 1 the JD question.
        return publish(item("XZ", 1, "[\"A\"]"), item("JD", 2, null));
    }

    /**
     * Signs the teacher in, creates a homework for subject "2", attaches the items as its
     * questions, then publishes it to "cls1". The calls must run in this order, since the last two
     * use the homeworkId that create returns.
     */
    static String publish(AnswerSheetItemToUpload... items) throws Exception {
        String teacher = ServerTest.signIn("teacher", "123456").longTicket;
        CreateHomeworkRequestModel create = new CreateHomeworkRequestModel();
        create.subjectId = "2";
        // A TypeToken subclass keeps the generic payload type for Gson, so payload.homeworkId
        // comes back typed instead of as a map.
        String homeworkId = ServerTest.<BasePostResponseModel<CreateHomeworkResponseModel>>post(Urls.createHomework, create, teacher,
                new TypeToken<BasePostResponseModel<CreateHomeworkResponseModel>>() {}.getType()).payload.homeworkId;
        CreateQuestionsToUploadRequestModel questions = new CreateQuestionsToUploadRequestModel();
        questions.homeworkId = homeworkId;
        questions.createMethod = "WZPZYY";
        questions.statement = new com.torlanex.android.zuoyejun.activities.homework.model.StatementItem();
        questions.statement.statement = "Solve 2x = 8";
        questions.answers = new ArrayList<AnswerSheetItemToUpload>(Arrays.asList(items));
        ServerTest.post(Urls.createQuestions, questions, teacher, BasePostResponseModel.class);
        PublishHomeworkRequestModel publish = new PublishHomeworkRequestModel();
        publish.homeworkId = homeworkId;
        publish.homeworkName = "Equations";
        // With now = T, the window runs from T-1000 to T+3600000 ms. It is therefore already open
        // when the students hand in right after, and it stays open for an hour.
        publish.dateFrom = System.currentTimeMillis() - 1000;
        publish.dateThru = System.currentTimeMillis() + 3600000;
        publish.departmentIds = Arrays.asList("cls1");
        // Only the first deployment id of the returned list is taken; a single department is given
        // here.
        return ServerTest.<BasePostResponseModel<PublishHomeworkResponseModel>>post(Urls.publishHomework, publish, teacher,
                new TypeToken<BasePostResponseModel<PublishHomeworkResponseModel>>() {}.getType()).payload.homeworkDeploymentId.get(0);
    }

    /**
     * Signs in as the given student on every call and reads the report of one submission. An empty
     * values list would make get(0) throw IndexOutOfBoundsException.
     */
    static GetHomeworkReportResponse report(String student, String submissionId) throws Exception {
        GetHomeworkReportRequest request = new GetHomeworkReportRequest();
        request.homeworkSubmissionId = submissionId;
        BaseGetResponseModel<List<GetHomeworkReportResponse>> report = ServerTest.get(Urls.getHomeworkReport, request,
                ServerTest.signIn(student, "123456").longTicket,
                new TypeToken<BaseGetResponseModel<List<GetHomeworkReportResponse>>>() {}.getType());
        return report.payload.values.get(0);
    }

    static void answerDialog(DialogAction action) throws Exception {
        // Waiting for a showing MaterialDialog keeps the click off a dialog that is not up yet.
        // The idle after the click lets the work it starts finish before the next call.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(action).performClick();
        AppRunner.idle(500);
    }

    @Test
    public void gradeFromHomeTab() throws Exception {
        Activity main = AppRunner.startAndSignIn("teacher", "123456");
        tap(main, R.id.top_btn2);
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog pick = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's RecyclerView is never laid out under Robolectric. Without this measure and
        // layout, findViewHolderForAdapterPosition would return null.
        pick.getRecyclerView().measure(0, 0);
        pick.getRecyclerView().layout(0, 0, 1000, 1000);
        pick.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRunner.idle(300);
        // The pick only records the started intent. The test builds the overview from it itself so
        // it keeps the controller for the newIntent at the end.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(deploymentId, opened.getStringExtra("homeworkDeploymentId"));
        org.robolectric.android.controller.ActivityController<TeacherGradeOverviewActivity> overviewController =
                org.robolectric.Robolectric.buildActivity(TeacherGradeOverviewActivity.class, opened).setup();
        TeacherGradeOverviewActivity overview = overviewController.get();
        AppRunner.idle(800);

        // the short answer (the second card) offers a half mark
        clickRow(overview, R.id.answer_sheet_card, 1);
        // Card 1 is the second question, the JD one, which has no standard answer.
        TeacherGradeHomeworkActivity grade = (TeacherGradeHomeworkActivity) AppRunner.next();
        AppRunner.idle(1000);
        assertEquals(View.VISIBLE, grade.findViewById(R.id.btn_ban_correct).getVisibility());
        // the choice page beside it loaded first; its answer, when it comes too late for the cancel, leaves the shown buttons
        for (Fragment group : grade.getSupportFragmentManager().getFragments()) {
            if (group != null && !group.getUserVisibleHint()) {
                for (Fragment single : group.getChildFragmentManager().getFragments()) {
                    if (single != null && single.getUserVisibleHint()) {
                        single.setUserVisibleHint(true);   // its pager's shown student loads again
                    }
                }
            }
        }
        AppRunner.idle(300);
        assertEquals(View.VISIBLE, grade.findViewById(R.id.btn_ban_correct).getVisibility());

        // the first student: recommended, a comment in his thread, half marks and a correction asked
        tap(grade, R.id.btn_zan);
        tap(grade, R.id.btn_pizhu);
        Activity comments = AppRunner.next();
        AppRunner.idle(500);
        ((android.widget.EditText) comments.findViewById(R.id.edit_content)).setText("Check the sign");
        tap(comments, R.id.btn_send);
        AppRunner.idle(800);
        assertTrue(AppRunner.visibleTexts(comments).contains("Check the sign"));
        // A half mark on this JD answer shows up as result 50 for submission index 1 in student1's
        // report.
        tap(grade, R.id.btn_ban_correct);
        answerDialog(DialogAction.POSITIVE);
        // the second student wrong, a correction asked too; the last student of the last question leads to the finish dialog
        tap(grade, R.id.btn_error);
        // Each answerDialog waits for the next showing MaterialDialog and presses its positive
        // button. After the third, the overview is started again with the intent read below.
        answerDialog(DialogAction.POSITIVE);
        answerDialog(DialogAction.POSITIVE);
        answerDialog(DialogAction.POSITIVE);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TeacherGradeOverviewActivity.class.getName(), back.getComponent().getClassName());
        // The returned intent must carry a positive grading start time; 0 is the default when the
        // extra is absent.
        assertTrue(back.getLongExtra("teacherGradeStartTime", 0) > 0);

        GetHomeworkReportResponse r = report("student1", mine);
        // 0 comes from the XZ answer "B" against the standard "A"; 50 comes from the half mark
        // given above.
        assertEquals(Integer.valueOf(0), r.homeworkQuestionSingleSubmissions.get(0).result);
        assertEquals(Integer.valueOf(50), r.homeworkQuestionSingleSubmissions.get(1).result);
        // Both submissions stay in GRADING after every answer is marked. Only the bottom bar later
        // moves them on.
        assertEquals("GRADING", r.status);   // until the homework is completed
        assertEquals("GRADING", report("student2", other).status);

        // every answer graded, each handed-in homework with a correction asked: back in the overview, its done bar completes the homework
        overviewController.pause().newIntent(back).resume();
        AppRunner.waitFor(() -> overview.findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE);
        tap(overview, R.id.bottom_bar);
        AppRunner.waitFor(overview::isFinishing);
        // After the bar is tapped, both students' submissions, and the JD single submission, read
        // CORRECTING.
        assertEquals("CORRECTING", report("student2", other).status);
        r = report("student1", mine);
        assertEquals("CORRECTING", r.status);
        assertEquals("CORRECTING", r.homeworkQuestionSingleSubmissions.get(1).status);
    }

    /** Signs the teacher in and opens the grading of a card of the homework in that row of the home tab's pick. */
    static Activity openGrading(int homework, int card) throws Exception {
        // Unlike gradeFromHomeTab, this takes the overview from AppRunner.next, so it cannot later
        // receive a new intent through a controller.
        Activity main = AppRunner.startAndSignIn("teacher", "123456");
        tap(main, R.id.top_btn2);
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog pick = (MaterialDialog) ShadowDialog.getLatestDialog();
        pick.getRecyclerView().measure(0, 0);
        pick.getRecyclerView().layout(0, 0, 1000, 1000);
        // Rows follow the pick list. The setUp homework is also published, so a test's own later
        // publication is at row 1.
        pick.getRecyclerView().findViewHolderForAdapterPosition(homework).itemView.performClick();
        AppRunner.idle(300);
        Activity overview = AppRunner.next();
        AppRunner.idle(800);
        clickRow(overview, R.id.answer_sheet_card, card);
        Activity grade = AppRunner.next();
        AppRunner.idle(1000);
        return grade;
    }

    /** A true/false question is marked right or wrong only: the half-mark button is not offered. */
    @Test
    public void noHalfMarkForTrueFalse() throws Exception {
        // the short answer keeps the homework in grading; the true/false one is its first card
        String trueFalse = publish(item("PD", 1, "true"), item("JD", 2, null));
        // student1 answers "false" to the PD question and content "x=4" to the JD one; student2
        // does not hand this homework in.
        HomeworkTest.doHomework("student1", "false", "{\"content\":\"x=4\"}");
        Activity grade = openGrading(1, 0);
        // Confirms that row 1 of the pick really opened the homework published by this test.
        assertEquals(trueFalse, grade.getIntent().getStringExtra("homeworkDeploymentId"));
        assertEquals(View.VISIBLE, grade.findViewById(R.id.btn_correct).getVisibility());
        assertEquals(View.GONE, grade.findViewById(R.id.btn_ban_correct).getVisibility());
    }

    /** "Don't ask again" ticked with cancel asks for no correction, and the next wrong answer asks again. */
    @Test
    public void aCancelledCorrectionPromptAsksAgainForTheNextStudent() throws Exception {
        // One JD question with two hand-ins, so a second student is graded right after the first.
        publish(item("JD", 1, null));
        HomeworkTest.doHomework("student1", "{\"content\":\"x=4\"}");
        HomeworkTest.doHomework("student2", "{\"content\":\"x=5\"}");
        Activity grade = openGrading(1, 0);
        tap(grade, R.id.btn_error);
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).setPromptCheckBoxChecked(true);
        answerDialog(DialogAction.NEGATIVE);
        AppRunner.idle(500);
        tap(grade, R.id.btn_error);
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog asked = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(grade.getString(R.string.homework_teacher_ask_to_correct), asked.getContentView().getText().toString());
    }
}
