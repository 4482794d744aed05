/*
 * Takes one homework through the server, from the teacher's creation to the student's report, with
 * every request built from the app's request models and every answer read into its response
 * models. A teacher creates the homework, uploads a three-question answer sheet and publishes it
 * to cls1. doHomework then has two students submit, and the teacher grades the short answer and
 * completes the deployment. The test then checks the teacher's spread and overview, the student's
 * report and rank, and a later correction. All HTTP goes through ServerTest's static get, post and
 * signIn, so ServerTest's server and its rewritten Urls are shared state. The steps must run in
 * this order, because each one reads ids that an earlier response returned.
 */
package server;

import static org.junit.Assert.assertEquals;
import static server.ServerTest.get;
import static server.ServerTest.post;
import static server.ServerTest.signIn;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerItem;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerItemNormal;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItemToUpload;
import com.torlanex.android.zuoyejun.activities.homework.model.SubmitHomeworkQuestionAnswerItem;
import com.torlanex.android.zuoyejun.activities.homework.model.SubmitHomeworkQuestionItem;
import com.torlanex.android.zuoyejun.activities.homework.model.UserInfosModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.CompleteHomeworkDeploymentRequest;
import com.torlanex.android.zuoyejun.net.model.request.CreateHomeworkRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.CreateQuestionsToUploadRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkListStudentRequest;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkOverviewRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkQuestionGroupIdsRequest;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkQuestionSingleSubmissionSummaryRequest;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkReportRequest;
import com.torlanex.android.zuoyejun.net.model.request.GetStudentRankListRequest;
import com.torlanex.android.zuoyejun.net.model.request.MyHomeworkAnswersRequest;
import com.torlanex.android.zuoyejun.net.model.request.NextHomeworkQuestionGroupSubmissionInfoRequest;
import com.torlanex.android.zuoyejun.net.model.request.PublishHomeworkRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.StartGradingHomeworkRequest;
import com.torlanex.android.zuoyejun.net.model.request.SubmitGradingResultRequest;
import com.torlanex.android.zuoyejun.net.model.request.SubmitHomeworkRequest;
import com.torlanex.android.zuoyejun.net.model.request.SubmitQuestionCorrectionResultRequest;
import com.torlanex.android.zuoyejun.net.model.response.CreateHomeworkResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.CreateQuestionsResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkListResponse;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkOverviewResponse;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkQuestionGroupIdsResponse;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkQuestionSingleSubmissionSummaryResponse;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkReportResponse;
import com.torlanex.android.zuoyejun.net.model.response.GetStudentRankListResponse;
import com.torlanex.android.zuoyejun.net.model.response.MyHomeworkAnswersResponse;
import com.torlanex.android.zuoyejun.net.model.response.NextHomeworkQuestionGroupSubmissionInfoResponse;
import com.torlanex.android.zuoyejun.net.model.response.PublishHomeworkResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.StartGradingHomeworkResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A homework from creation to the student's report, through the app's request and response models. */
public class HomeworkTest {

    @BeforeClass
    public static void start() throws Exception {
        // Points Urls at a freshly started server; without it, every get and post in this class
        // would go to the app's own address.
        ServerTest.start();
    }

    @AfterClass
    public static void stop() {
        // Stops the server and puts the app's Urls back, so later classes in the same JVM do not
        // see the rewritten static fields.
        ServerTest.stop();
    }

    /**
     * Builds one answer-sheet row with a single answer slot. doHomework and correct both read slot
     * 0, so they rely on there being exactly one slot per question. It adds to item.answers
     * without creating the list, so it needs a new AnswerSheetItemToUpload to start with a list.
     */
    static AnswerSheetItemToUpload item(String type, int sequence, String standard) {
        AnswerSheetItemToUpload item = new AnswerSheetItemToUpload();
        item.type = type;
        item.sequence = sequence;
        // Every question gets the same difficulty, 2, and nothing here checks it.
        item.hard = 2;
        AnswerItem a = new AnswerItem();
        a.answerRef = "1";
        a.standardAnswer = standard;
        item.answers.add(a);
        return item;
    }

    /** The student opens his homework and submits the given choices, in question order. */
    public static String doHomework(String student, String... choices) throws Exception {
        // Signs in on every call, so the ticket and the submission list belong to this student
        // only.
        String ticket = signIn(student, "123456").longTicket;
        GetHomeworkListStudentRequest list = new GetHomeworkListStudentRequest();
        list.pageNumber = 0;
        list.pageSize = 20;
        // Only PROCESSING homework is listed. The publish window opened a second before, so the
        // new homework is already in this state.
        list.status = "PROCESSING";
        BaseGetResponseModel<List<GetHomeworkListResponse>> todo = get(Urls.getHomeworkSubmissions, list, ticket,
                new TypeToken<BaseGetResponseModel<List<GetHomeworkListResponse>>>() {}.getType());
        // Takes the first item of the first page. This relies on the homework just published being
        // the first open one for this student.
        String submissionId = todo.payload.values.get(0).homeworkSubmissionId;

        GetHomeworkQuestionGroupIdsRequest start = new GetHomeworkQuestionGroupIdsRequest();
        start.homeworkSubmissionId = submissionId;
        BaseGetResponseModel<List<GetHomeworkQuestionGroupIdsResponse>> groups = get(Urls.startHomework, start, ticket,
                new TypeToken<BaseGetResponseModel<List<GetHomeworkQuestionGroupIdsResponse>>>() {}.getType());
        NextHomeworkQuestionGroupSubmissionInfoRequest next = new NextHomeworkQuestionGroupSubmissionInfoRequest();
        next.homeworkSubmissionId = submissionId;
        // Only the first question group is opened. All the questions on the sheet must fall in
        // that group, or some would be neither answered nor submitted.
        next.homeworkQuestionGroupId = groups.payload.values.get(0).homeworkQuestionGroupIds.get(0);
        BaseGetResponseModel<List<NextHomeworkQuestionGroupSubmissionInfoResponse>> group = get(Urls.nextHomeworkQuestionGroupSubmissionInfo,
                next, ticket, new TypeToken<BaseGetResponseModel<List<NextHomeworkQuestionGroupSubmissionInfoResponse>>>() {}.getType());

        SubmitHomeworkRequest submit = new SubmitHomeworkRequest();
        submit.homeworkSubmissionId = submissionId;
        // The duration is fixed and is never checked afterwards.
        submit.duration = 60000;
        submit.answers = new ArrayList<SubmitHomeworkQuestionItem>();
        // choices are used in the order in which the server lists the group's questions. For ("A",
        // "B", "x=4"), questions one, two and three get A, B and x=4. Fewer choices than questions
        // throws ArrayIndexOutOfBoundsException, and extra choices are ignored.
        int i = 0;
        for (com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionSingleSubmissionsItem q
                : group.payload.values.get(0).homeworkQuestionSingleSubmissions) {
            // Each question's answer goes into its first slot, which matches the single AnswerItem
            // that item() created.
            AnswerItemNormal slot = q.answers.get(0);
            SubmitHomeworkQuestionAnswerItem answer = new SubmitHomeworkQuestionAnswerItem();
            answer.homeworkQuestionSingleSubmissionAnswerId = slot.homeworkQuestionSingleSubmissionAnswerId;
            answer.answer = choices[i++];
            SubmitHomeworkQuestionItem item = new SubmitHomeworkQuestionItem();
            item.homeworkQuestionSingleSubmissionId = q.homeworkQuestionSingleSubmissionId;
            item.answers = Arrays.asList(answer);
            submit.answers.add(item);
        }
        // The raw class serves as the Type, so the payload stays untyped. Only the result string
        // is checked.
        BasePostResponseModel<?> submitted = post(Urls.submitHomework, submit, ticket, BasePostResponseModel.class);
        assertEquals("success", submitted.result);
        // The submission id is returned so the caller can later tell this student's graded answer
        // apart from the others and ask for this student's report and rank.
        return submissionId;
    }

    @Test
    public void homeworkFromCreationToReportAndRank() throws Exception {
        String teacher = signIn("teacher", "123456").longTicket;
        CreateHomeworkRequestModel create = new CreateHomeworkRequestModel();
        create.subjectId = "2";
        // The explicit type argument is needed because a Type parameter does not bind T, and
        // .payload has to be read on a concrete response type.
        String homeworkId = ServerTest.<BasePostResponseModel<CreateHomeworkResponseModel>>post(Urls.createHomework, create, teacher,
                new TypeToken<BasePostResponseModel<CreateHomeworkResponseModel>>() {}.getType()).payload.homeworkId;

        CreateQuestionsToUploadRequestModel questions = new CreateQuestionsToUploadRequestModel();
        questions.homeworkId = homeworkId;
        questions.createMethod = "WZPZYY";
        // sequence sets the question order. The later indexes 0, 1 and 2 in the grading list, the
        // report and the overview all follow it: question 0 is XZ with standard answer A, question
        // 1 is XZ with C, and question 2 is JD with x=4.
        questions.answers = new ArrayList<AnswerSheetItemToUpload>(Arrays.asList(item("XZ", 1, "A"), item("XZ", 2, "C"),
                item("JD", 3, "x=4")));
        BasePostResponseModel<CreateQuestionsResponseModel> created = post(Urls.createQuestions, questions, teacher,
                new TypeToken<BasePostResponseModel<CreateQuestionsResponseModel>>() {}.getType());
        assertEquals("success", created.result);

        PublishHomeworkRequestModel publish = new PublishHomeworkRequestModel();
        publish.homeworkId = homeworkId;
        publish.homeworkName = "有理数练习";
        // The window opens one second in the past so that students can list the homework at once.
        // It closes 3600000 ms, one hour, later.
        publish.dateFrom = System.currentTimeMillis() - 1000;
        publish.dateThru = System.currentTimeMillis() + 3600000;
        // Only cls1 receives the homework, which later gives one deployment, four students in
        // total and two submissions in the overview.
        publish.departmentIds = Arrays.asList("cls1");
        BasePostResponseModel<PublishHomeworkResponseModel> published = post(Urls.publishHomework, publish, teacher,
                new TypeToken<BasePostResponseModel<PublishHomeworkResponseModel>>() {}.getType());
        // One department was chosen, so one deployment id is expected and taken.
        String deploymentId = published.payload.homeworkDeploymentId.get(0);

        String mine = doHomework("student1", "A", "B", "x=4");   // one right and one wrong choice
        String other = doHomework("student2", "A", "C", "x=4");  // both choices right

        // The teacher grades the short answers: half for student1, right for student2.
        StartGradingHomeworkRequest grading = new StartGradingHomeworkRequest();
        grading.homeworkDeploymentId = deploymentId;
        BaseGetResponseModel<List<StartGradingHomeworkResponse>> toGrade = get(Urls.startGradingHomework, grading, teacher,
                new TypeToken<BaseGetResponseModel<List<StartGradingHomeworkResponse>>>() {}.getType());
        // Index 2 is the JD question. It is the only one that goes to the teacher here: the two XZ
        // questions get 100 or 0 in the report without being graded by hand.
        List<UserInfosModel> answers = toGrade.payload.values.get(2).userInfos;
        // Both students answered the short question, so both of their answers wait for grading.
        assertEquals(2, answers.size());
        for (UserInfosModel answer : answers) {
            assertEquals("GRADING", answer.homeworkQuestionSingleSubmissionStatus);
            SubmitGradingResultRequest result = new SubmitGradingResultRequest();
            result.homeworkQuestionSingleSubmissionId = answer.homeworkQuestionSingleSubmissionId;
            // The answers are matched by submission id rather than by list position, because the
            // order of userInfos is not relied on.
            result.result = answer.homeworkSubmissionId.equals(mine) ? 50 : 100;
            assertEquals("success", ServerTest.<BasePostResponseModel<?>>post(Urls.submitGradingResult, result, teacher,
                    BasePostResponseModel.class).result);
        }
        // Completing the deployment is what the report's COMPLETED status is checked against
        // below. The response itself is not read.
        CompleteHomeworkDeploymentRequest complete = new CompleteHomeworkDeploymentRequest();
        complete.homeworkDeploymentId = deploymentId;
        get(Urls.completeHomeworkDeployment, complete, teacher, BaseGetResponseModel.class);

        // the short answer's spread is keyed by the marks, as the correct-rate screen reads it
        GetHomeworkQuestionSingleSubmissionSummaryRequest summary = new GetHomeworkQuestionSingleSubmissionSummaryRequest();
        summary.homeworkDeploymentId = deploymentId;
        // The question is identified by the id that the grading list gave for index 2.
        summary.homeworkQuestionSingleId = toGrade.payload.values.get(2).homeworkQuestionSingleId;
        BaseGetResponseModel<List<GetHomeworkQuestionSingleSubmissionSummaryResponse>> spread = get(
                Urls.getHomeworkQuestionSingleSubmissionSummary, summary, teacher,
                new TypeToken<BaseGetResponseModel<List<GetHomeworkQuestionSingleSubmissionSummaryResponse>>>() {}.getType());
        // The map is keyed by the mark written as text. Each key holds the names of the students
        // who got that mark, so the key "50" holds only the name the server gives student1.
        assertEquals(Arrays.asList("李明"), spread.payload.values.get(0).userAnswerInfo.get("50"));
        assertEquals(Arrays.asList("张华"), spread.payload.values.get(0).userAnswerInfo.get("100"));

        // The report and the rank are read with student1's own ticket, not the teacher's.
        String ticket = signIn("student1", "123456").longTicket;
        GetHomeworkReportRequest reportRequest = new GetHomeworkReportRequest();
        reportRequest.homeworkSubmissionId = mine;
        BaseGetResponseModel<List<GetHomeworkReportResponse>> report = get(Urls.getHomeworkReport, reportRequest, ticket,
                new TypeToken<BaseGetResponseModel<List<GetHomeworkReportResponse>>>() {}.getType());
        GetHomeworkReportResponse r = report.payload.values.get(0);
        assertEquals("COMPLETED", r.status);
        // student1's marks are 100, 0 and 50, and only the full mark counts as correct, which
        // gives 1 of 3. The half-marked short answer does not count.
        assertEquals(1, r.questionCorrectAmount);
        assertEquals(3, r.questionTotalAmount);
        assertEquals(Integer.valueOf(100), r.homeworkQuestionSingleSubmissions.get(0).result);
        assertEquals(Integer.valueOf(0), r.homeworkQuestionSingleSubmissions.get(1).result);
        assertEquals(Integer.valueOf(50), r.homeworkQuestionSingleSubmissions.get(2).result);

        GetStudentRankListRequest rankRequest = new GetStudentRankListRequest();
        rankRequest.homeworkSubmissionId = mine;
        BaseGetResponseModel<List<GetStudentRankListResponse>> rank = get(Urls.getStudentRankList, rankRequest, ticket,
                new TypeToken<BaseGetResponseModel<List<GetStudentRankListResponse>>>() {}.getType());
        // The rank list is expected in descending order of result, so student2, with every answer
        // right, comes first. Its id is the submission id and not the user id.
        assertEquals(other, rank.payload.values.get(0).id);
        assertEquals("李明", rank.payload.values.get(1).name);
        // 0.5 equals the mean mark, (100 + 0 + 50) / 300, and not the count of correct questions,
        // which would be 1/3.
        assertEquals(0.5f, rank.payload.values.get(1).homeworkCorrectRate, 0.001f);

        GetHomeworkOverviewRequestModel overviewRequest = new GetHomeworkOverviewRequestModel();
        overviewRequest.homeworkDeploymentId = deploymentId;
        BaseGetResponseModel<List<GetHomeworkOverviewResponse>> overview = get(Urls.getHomeworkOverview, overviewRequest, teacher,
                new TypeToken<BaseGetResponseModel<List<GetHomeworkOverviewResponse>>>() {}.getType());
        GetHomeworkOverviewResponse o = overview.payload.values.get(0);
        // cls1 has four students on the server, and only the two students here submitted.
        assertEquals(4, o.studentTotalAmount);
        assertEquals(2, o.studentSubmitedAmount);
        // Only student2 answered question 1, whose standard answer is C, correctly.
        assertEquals(1, o.questionCorrectRates.get(1).questionCorrectAmount);

        // unasked, a wrong answer of the completed homework is corrected, as the analysis screen offers it
        assertEquals("success", correct(ticket, r.homeworkQuestionSingleSubmissions.get(1).homeworkQuestionSingleSubmissionId, "C"));
    }

    /** The student hands in the given answer as the correction of his question's first slot; gives the server's result. */
    public static String correct(String ticket, String questionSubmissionId, String answer) throws Exception {
        // The student's own answers to the question are fetched first, because the correction has
        // to name the id of the existing slot 0.
        MyHomeworkAnswersRequest mine = new MyHomeworkAnswersRequest();
        mine.homeworkQuestionSingleSubmissionId = questionSubmissionId;
        SubmitHomeworkQuestionAnswerItem fixed = new SubmitHomeworkQuestionAnswerItem();
        fixed.homeworkQuestionSingleSubmissionAnswerId = ServerTest.<BaseGetResponseModel<List<MyHomeworkAnswersResponse>>>get(
                Urls.myHomeworkAnswers, mine, ticket, new TypeToken<BaseGetResponseModel<List<MyHomeworkAnswersResponse>>>() {}.getType())
                .payload.values.get(0).answers.get(0).homeworkQuestionSingleSubmissionAnswerId;
        // The answer goes into slot 0 only, which matches the one slot that each question has
        // here.
        fixed.answer = answer;
        SubmitQuestionCorrectionResultRequest correction = new SubmitQuestionCorrectionResultRequest();
        correction.homeworkQuestionSingleSubmissionId = questionSubmissionId;
        correction.answers = Arrays.asList(fixed);
        // The server's result is returned rather than asserted, so the caller decides what outcome
        // to expect.
        return ServerTest.<BasePostResponseModel<?>>post(Urls.submitQuestionCorrectionResult, correction, ticket,
                BasePostResponseModel.class).result;
    }
}
