/*
 * Student-side tests of the news feed. The test builds one homework in each state through direct
 * server calls as the teacher and student1. It then signs student1 in and opens the full news list
 * from the home feed. It checks that each news row starts the expected activity, that some rows
 * carry their state's text, and that the subject filter narrows the list. Each state is set up
 * right after its homework is published, so the calls keep a fixed order.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import static com.torlanex.android.zuoyejun.activities.homework.HomeworkListRoutingTest.lastStarted;
import static com.torlanex.android.zuoyejun.activities.homework.HomeworkListRoutingTest.list;
import static com.torlanex.android.zuoyejun.activities.homework.HomeworkListRoutingTest.texts;
import static com.torlanex.android.zuoyejun.activities.homework.HomeworkListRoutingTest.waitForRows;
import static com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkTest.item;
import static com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkTest.menuTap;
import static com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkTest.open;
import static com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkTest.publish;
import static com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.AppRunner;
import com.torlanex.android.zuoyejun.activities.classes.ClassNotesActivity;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItemToUpload;
import com.torlanex.android.zuoyejun.fragments.homework.NewsListFragment;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.CompleteHomeworkDeploymentRequest;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkQuestionSingleSubmissionsInfoRequest;
import com.torlanex.android.zuoyejun.net.model.request.HurryHomeworkDeploymentRequest;
import com.torlanex.android.zuoyejun.net.model.request.RecommendHomeworkSubmissionRequest;
import com.torlanex.android.zuoyejun.net.model.request.RequireCorrectionRequest;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkQuestionSingleSubmissionsInfoResponse;
import com.torlanex.android.zuoyejun.shev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.HomeworkTest;
import server.ServerTest;

/** The home news feed and the full list with its filter; each kind of news opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest extends AppRunner.ServedTest {

    /**
     * One XZ item over options A and B, so every homework here has a single choice question that
     * the "[\"A\"]" or "[\"B\"]" answers fit.
     */
    static AnswerSheetItemToUpload[] oneChoice() {
        return new AnswerSheetItemToUpload[]{item("XZ", 1, "[\"A\",\"B\"]", "[\"A\"]")};
    }

    /** The position of the row showing that text. */
    static int rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (texts(row(list, i), new ArrayList<String>()).toString().contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void eachNewsOpensItsScreenAndTheFullListFiltersBySubject() throws Exception {
        String teacher = ServerTest.signIn("teacher", "123456").longTicket;
        String student = ServerTest.signIn("student1", "123456").longTicket;
        publish("2", "数学周测", oneChoice());
        HomeworkTest.doHomework("student1", "[\"A\"]");                       // graded
        CompleteHomeworkDeploymentRequest complete = new CompleteHomeworkDeploymentRequest();
        complete.homeworkDeploymentId = publish("5", "化学小测", oneChoice());
        GetHomeworkQuestionSingleSubmissionsInfoRequest infos = new GetHomeworkQuestionSingleSubmissionsInfoRequest();
        // Answers B and keeps the submission id to look up the single submission that the
        // correction targets.
        infos.homeworkSubmissionId = HomeworkTest.doHomework("student1", "[\"B\"]");
        RequireCorrectionRequest correct = new RequireCorrectionRequest();   // to correct
        // The payload is a generic list, so the response type is passed as a Gson TypeToken.
        // values.get(0) is the single submission of the only question.
        correct.homeworkQuestionSingleSubmissionId = ServerTest.<BaseGetResponseModel<List<GetHomeworkQuestionSingleSubmissionsInfoResponse>>>get(
                Urls.getHomeworkQuestionSingleSubmissionsInfo, infos, student,
                new TypeToken<BaseGetResponseModel<List<GetHomeworkQuestionSingleSubmissionsInfoResponse>>>() {}.getType())
                .payload.values.get(0).homeworkQuestionSingleSubmissionId;
        // Correction is required before the deployment is completed.
        ServerTest.post(Urls.requireCorrection, correct, teacher, BasePostResponseModel.class);
        ServerTest.get(Urls.completeHomeworkDeployment, complete, teacher, BaseGetResponseModel.class);
        publish("6", "生物作业", oneChoice());
        RecommendHomeworkSubmissionRequest recommend = new RecommendHomeworkSubmissionRequest();   // recommended
        recommend.homeworkSubmissionId = HomeworkTest.doHomework("student1", "[\"A\"]");
        ServerTest.post(Urls.recommendHomeworkSubmission, recommend, teacher, BasePostResponseModel.class);
        HurryHomeworkDeploymentRequest hurry = new HurryHomeworkDeploymentRequest();   // hurried
        hurry.homeworkDeploymentId = publish("4", "物理练习", oneChoice());
        ServerTest.post(Urls.hurryupHomeworkDeployment, hurry, teacher, BasePostResponseModel.class);
        publish("3", "英语听写", oneChoice());                                  // published
        publish("8", "历史问答", new AnswerSheetItemToUpload[]{item("JD", 1, "", "")});
        HomeworkTest.doHomework("student1", "{\"content\":\"秦朝\"}");          // being graded

        FragmentActivity main = (FragmentActivity) AppRunner.startAndSignIn("student1", "123456");
        NewsListFragment home = StudentAnalysisTest.waitForFragment(main, NewsListFragment.class);
        // Seven news rows: the six homework titles and 家长会, all checked below. The home feed adds
        // a header and a footer, while the full list holds only the news.
        waitForRows(home, 7 + 2);   // a header and a footer around the news
        // Row 0 is the header, which opens TotalNewsListActivity.
        row(list(home), 0).performClick();
        FragmentActivity total = open(TotalNewsListActivity.class);
        NewsListFragment all = HomeworkListRoutingTest.fragments(total, NewsListFragment.class).get(0);
        waitForRows(all, 7);

        // The LinkedHashMap keeps the rows clicked in insertion order. Each key is both the title
        // looked up by rowWith and the failure message.
        Map<String, Class<?>> opens = new LinkedHashMap<String, Class<?>>();
        opens.put("数学周测", HomeworkReportActivity.class);
        opens.put("化学小测", HomeworkReportActivity.class);
        opens.put("生物作业", HomeworkReportActivity.class);
        opens.put("物理练习", StudentDoHomeworkActivity.class);
        opens.put("英语听写", StudentDoHomeworkActivity.class);
        opens.put("历史问答", HomeworkReportActivity.class);
        opens.put("家长会", ClassNotesActivity.class);
        // Called once before the loop with its result dropped, so the loop compares only what each
        // row click starts.
        lastStarted();
        for (Map.Entry<String, Class<?>> news : opens.entrySet()) {
            row(list(all), rowWith(list(all), news.getKey())).performClick();
            // Compared by class name, the form that lastStarted returns.
            assertEquals(news.getKey(), news.getValue().getName(), lastStarted());
        }

        // The correction and the grading news say what they are; the praise names the teacher once.
        assertTrue(texts(row(list(all), rowWith(list(all), "化学小测")), new ArrayList<String>()).contains("你的作业需要订正"));
        // Both calls act as assertions through rowWith's AssertionError.
        rowWith(list(all), "作业《历史问答》正在批改");
        rowWith(list(all), "王志强老师给你点了赞");

        // The filter: English only.
        menuTap(total, R.id.filter);
        // The filter shows in a popup, found as the application's latest PopupWindow.
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView subjects = (RecyclerView) filter.findViewById(R.id.recycler_view);
        row(subjects, rowWith(subjects, "英语")).performClick();
        filter.findViewById(R.id.btn_filter).performClick();
        // Only the English homework, 英语听写, remains, so the list drops to one row.
        waitForRows(all, 1);
        rowWith(list(all), "英语听写");
    }
}
