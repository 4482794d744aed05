/*
 * Robolectric tests that drive the student's homework screens end to end against a served test
 * backend. A helper publishes a homework over HTTP as the teacher. The student then signs in,
 * opens the first row of the homework list, answers through the answer sheet lists and submits,
 * and the answers the server stored are read back over HTTP and compared. Activities started for a
 * result are built by hand from their intents, and their results are fed back with receiveResult,
 * so each step must come after the one that started that activity. Rows are made straight from the
 * adapters, and the main looper is idled by hand between steps.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lm.android.widgets.countuptimer.CountupView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.EditText;
import com.torlanex.android.zuoyejun.activities.handwriting.HandWritingActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlanex.android.zuoyejun.fragments.homework.StudentDoHomeworkFragment;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkListStudentRequest;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkQuestionSingleSubmissionsInfoRequest;
import com.torlanex.android.zuoyejun.net.model.request.MyHomeworkAnswersRequest;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkListResponse;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkQuestionSingleSubmissionsInfoResponse;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.List;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.AppRunner;
import com.torlanex.android.zuoyejun.activities.homework.model.AnalysisItem;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerItem;
import com.torlanex.android.zuoyejun.activities.homework.model.StatementItem;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItemToUpload;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.CreateHomeworkRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.CreateQuestionsToUploadRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.PublishHomeworkRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.CreateHomeworkResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.PublishHomeworkResponseModel;
import com.torlanex.android.zuoyejun.shev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import server.ServerTest;

/** The student's homework from the home screen: the list, doing it, the draft, submitting. */
@RunWith(RobolectricTestRunner.class)
public class StudentDoHomeworkTest extends AppRunner.ServedTest {

    /**
     * Builds one question with difficulty 2 and one AnswerItem per standard answer, all sharing
     * the same answerRef. For example, item("TK", 3, "1", "5", "x^2") makes a fill-in with two
     * blanks whose standards are "5" and "x^2". Passing no standards adds no answers.
     */
    static AnswerSheetItemToUpload item(String type, int sequence, String answerRef, String... standards) {
        AnswerSheetItemToUpload item = new AnswerSheetItemToUpload();
        item.type = type;
        item.sequence = sequence;
        item.hard = 2;
        for (String standard : standards) {
            AnswerItem a = new AnswerItem();
            a.answerRef = answerRef;
            a.standardAnswer = standard;
            item.answers.add(a);
        }
        return item;
    }

    /** The teacher writes and publishes a homework of the given question groups to the class, over HTTP. */
    static String publish(String subjectId, String name, AnswerSheetItemToUpload[]... groups) throws Exception {
        // The teacher's ticket is used for all three kinds of call below: create, questions and
        // publish.
        String teacher = ServerTest.signIn("teacher", "123456").longTicket;
        CreateHomeworkRequestModel create = new CreateHomeworkRequestModel();
        create.subjectId = subjectId;
        // Creates an empty homework of the subject; the id from the payload ties the questions and
        // the publish to it.
        String homeworkId = ServerTest.<BasePostResponseModel<CreateHomeworkResponseModel>>post(Urls.createHomework, create,
                teacher, new TypeToken<BasePostResponseModel<CreateHomeworkResponseModel>>() {}.getType()).payload.homeworkId;
        // Each group is one createQuestions call, so each group shows as one page. Its statement
        // and analysis are labelled from the first item's sequence, so a group starting at 3 gets
        // "第3题起" and "解析3". An empty group would fail at group[0].
        for (AnswerSheetItemToUpload[] group : groups) {
            CreateQuestionsToUploadRequestModel questions = new CreateQuestionsToUploadRequestModel();
            questions.homeworkId = homeworkId;
            questions.createMethod = "WZPZYY";
            questions.statement = new StatementItem();
            questions.statement.statement = "第" + group[0].sequence + "题起";
            questions.analysis = new AnalysisItem();
            questions.analysis.analysis = "解析" + group[0].sequence;
            questions.answers = new ArrayList<AnswerSheetItemToUpload>(Arrays.asList(group));
            ServerTest.post(Urls.createQuestions, questions, teacher, BasePostResponseModel.class);
        }
        PublishHomeworkRequestModel publish = new PublishHomeworkRequestModel();
        publish.homeworkId = homeworkId;
        publish.homeworkName = name;
        // The window opens a second in the past and closes an hour later, so the homework is open
        // as soon as it is published.
        publish.dateFrom = System.currentTimeMillis() - 1000;
        publish.dateThru = System.currentTimeMillis() + 3600000;
        publish.departmentIds = Arrays.asList("cls1");
        // Only the class cls1 is targeted, and the first deployment id in the payload is returned.
        return ServerTest.<BasePostResponseModel<PublishHomeworkResponseModel>>post(Urls.publishHomework, publish, teacher,
                new TypeToken<BasePostResponseModel<PublishHomeworkResponseModel>>() {}.getType()).payload.homeworkDeploymentId.get(0);
    }

    /**
     * Depth-first search for the first shown RecyclerView with that id. A view that is not shown
     * returns null before its children are visited, so lists in hidden pages are skipped.
     */
    static RecyclerView shownList(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id && view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the shown list with that id to have a row at the position, then taps it. */
    static void tapRow(final Activity activity, final int id, final int position) throws Exception {
        // The condition is polled until it holds; if it never does, the assertion fails the test.
        assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = shownList(activity.getWindow().getDecorView(), id);
                if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() <= position) {
                    return false;
                }
                // The list is measured at exactly 1080 wide and at most 1920 high, then laid out,
                // so that it makes view holders; without a layout,
                // findViewHolderForAdapterPosition stays null.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
                list.layout(0, 0, 1080, list.getMeasuredHeight());
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        }));
        // The list is looked up again because the one found inside the callable is not kept; the
        // click is followed by an idle so its effects run.
        shownList(activity.getWindow().getDecorView(), id).findViewHolderForAdapterPosition(position).itemView.performClick();
        AppRunner.idle(300);
    }

    /** Taps the toolbar menu item with that id. */
    static void menuTap(Activity activity, int id) throws Exception {
        // Pending main-thread work runs before the tap and again after it.
        AppRunner.idle(100);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns false when the menu has no item with that id, which
        // fails the assertion.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        AppRunner.idle(200);
    }

    /** The answer sheet list of the question page at the given pager position. */
    static RecyclerView sheet(FragmentActivity doing, int page) {
        // Only StudentDoHomeworkFragment instances are counted, in the fragment manager's order.
        // i++ compares before it increments, so page 0 is the first such fragment.
        int i = 0;
        for (Fragment f : doing.getSupportFragmentManager().getFragments()) {
            if (f instanceof StudentDoHomeworkFragment && i++ == page) {
                return (RecyclerView) f.getView().findViewById(R.id.container_answersheet).findViewById(R.id.answer_sheet);
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** A row of a list as its adapter makes and binds it (the lists here are not laid out). */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        // Each call makes and binds a new holder, so the returned view is detached from the list,
        // but it carries whatever click listeners the adapter's bind sets.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Taps an option (choice or true/false) of a question in an answer sheet. */
    static void tapOption(RecyclerView sheet, int question, int option) throws Exception {
        // Goes two levels deep: the question's row, then its nested answer_sheet list, then the
        // option row. tapOption(sheet, 0, 1) taps the second option (B) of the first question.
        row((RecyclerView) row(sheet, question).findViewById(R.id.answer_sheet), option).performClick();
        AppRunner.idle(100);
    }

    /** Types into a blank of a fill-in question in an answer sheet. */
    static void fillIn(RecyclerView sheet, int question, int blank, String text) throws Exception {
        ((EditText) row((RecyclerView) row(sheet, question).findViewById(R.id.answer_sheet), blank)
                .findViewById(R.id.input)).setText(text);
        AppRunner.idle(100);
    }

    /** Starts the last asked-for activity of that class, as the system would (passing over the others). */
    static <T extends Activity> T open(Class<T> type) {
        // Each poll removes the intent from the application's started-activity queue, so the
        // intents passed over cannot be fetched again. setup() takes the found activity through
        // create, start and resume.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** Taps a shown view after half a second has passed (the app's click listener drops quicker taps). */
    static void tap(Activity activity, int id) throws Exception {
        // Idling 600 ms on the main looper moves the clock past the half second the listener
        // requires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppRunner.click(activity, id);
        AppRunner.idle(200);
    }

    /** Opens the homework list from the home screen and the homework in its first row. */
    static FragmentActivity openFirstHomework(Activity main) throws Exception {
        // top_btn2 on the home screen leads to the homework list.
        tap(main, R.id.top_btn2);
        Activity list = AppRunner.next();
        assertEquals(HomeworkListActivity.class, list.getClass());
        tapRow(list, R.id.recycler_view, 0);
        final FragmentActivity doing = (FragmentActivity) AppRunner.next();
        assertEquals(StudentDoHomeworkActivity.class, doing.getClass());
        // Waits until the doing screen's fragment manager holds at least two fragments, then idles
        // so their content loads.
        assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return doing.getSupportFragmentManager().getFragments() != null
                        && doing.getSupportFragmentManager().getFragments().size() >= 2;
            }
        }));
        AppRunner.idle(500);
        return doing;
    }

    /** What the server stored as the student's answers to his homework, in question order (blanks joined by |). */
    static List<String> storedAnswers(String student) throws Exception {
        // Signs in as the student and takes the first submission from page 0 (size 20), so it
        // expects the one homework each test publishes.
        String ticket = ServerTest.signIn(student, "123456").longTicket;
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
        List<String> answers = new ArrayList<String>();
        // One request per question submission, in the order the server lists them; only the first
        // entry of each reply is read.
        for (GetHomeworkQuestionSingleSubmissionsInfoResponse info : singles.payload.values) {
            MyHomeworkAnswersRequest mine = new MyHomeworkAnswersRequest();
            mine.homeworkQuestionSingleSubmissionId = info.homeworkQuestionSingleSubmissionId;
            BaseGetResponseModel<List<JsonObject>> got = ServerTest.get(Urls.myHomeworkAnswers, mine, ticket,
                    new TypeToken<BaseGetResponseModel<List<JsonObject>>>() {}.getType());
            StringBuilder joined = new StringBuilder();
            for (JsonElement slot : got.payload.values.get(0).getAsJsonArray("answers")) {
                JsonElement answer = slot.getAsJsonObject().get("answer");
                // Each slot's "answer" is joined with "|". A missing or JSON-null answer is
                // appended through a null String, which StringBuilder writes as "null". A fill-in
                // answered "5" and by formula gives "5|" followed by the formula URL.
                joined.append(joined.length() > 0 ? "|" : "").append(answer == null || answer.isJsonNull() ? null : answer.getAsString());
            }
            answers.add(joined.toString());
        }
        return answers;
    }

    /**
     * Writes a zero-filled file of the given size into the cache directory, replacing any file of
     * that name. Only its path and size are used.
     */
    static File file(String name, int size) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    @Test
    public void aStudentDoesAndSubmitsHisHomework() throws Exception {
        // Two groups become two pages: choice plus true/false, then fill-in with two blanks plus a
        // short answer whose refs name text, image and voice.
        publish("2", "有理数练习",
                new AnswerSheetItemToUpload[]{item("XZ", 1, "[\"A\",\"B\",\"C\",\"D\"]", "[\"B\"]"), item("PD", 2, "", "true")},
                new AnswerSheetItemToUpload[]{item("TK", 3, "1", "5", "x^2"), item("JD", 4, "[\"text\",\"image\",\"voice\"]", "")});
        FragmentActivity doing = openFirstHomework(AppRunner.startAndSignIn("student1", "123456"));
        // The title shows the page's question range and the total, here questions 1 to 2 of 4.
        assertTrue(AppRunner.visibleTexts(doing).contains("有理数练习(1~2/4)"));
        // Each question's row is as tall as its content: the second shows below the first, unscrolled.
        assertTrue(sheet(doing, 0).findViewHolderForAdapterPosition(1) != null);

        tapOption(sheet(doing, 0), 0, 1);   // B
        tapOption(sheet(doing, 0), 1, 0);   // true
        // Moves to the second page, which holds questions 3 and 4.
        tap(doing, R.id.btn_next);
        assertTrue(AppRunner.visibleTexts(doing).contains("有理数练习(3~4/4)"));
        // The first blank of the fill-in is typed; the second is given by handwriting below.
        fillIn(sheet(doing, 1), 0, 0, "5");

        // The second blank by handwriting: the page's bridge gives the formula, its image URL is the answer.
        row((RecyclerView) row(sheet(doing, 1), 0).findViewById(R.id.answer_sheet), 1).findViewById(R.id.edit_formula).performClick();
        // The formula button starts the handwriting screen for a result, which is built here from
        // that intent.
        ShadowActivity.IntentForResult toHandwriting = shadowOf(doing).getNextStartedActivityForResult();
        final Activity handwriting = Robolectric.buildActivity(HandWritingActivity.class, toHandwriting.intent).setup().get();
        handwriting.onWindowFocusChanged(true);   // the page loads once the window has focus
        WebView page = (WebView) handwriting.findViewById(R.id.content);
        assertEquals(Urls.handwriting, shadowOf(page).getLastLoadedUrl());
        // The done item asks the page for its formula by loading javascript:insert().
        menuTap(handwriting, R.id.done);
        assertEquals("javascript:insert()", shadowOf(page).getLastLoadedUrl());
        // The bridge is registered on the WebView under the name "demo".
        final Object bridge = shadowOf(page).getJavascriptInterface("demo");
        // WebView calls JavaScript interface methods off the main thread, so the bridge is called
        // from its own thread and joined. The main looper is then idled so that work it posts to
        // the main thread runs.
        Thread js = new Thread() {
            @Override
            public void run() {
                try {
                    // Reflection is used because the bridge is only known here as an Object.
                    Method getString = bridge.getClass().getMethod("getString", int.class, String.class, String.class);
                    getString.setAccessible(true);
                    getString.invoke(bridge, 2, "x^2", "0");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        js.start();
        js.join();
        AppRunner.idle(100);
        // The bridge call finishes the handwriting screen, and its result intent is handed back to
        // the doing screen as an OK result.
        assertTrue(handwriting.isFinishing());
        shadowOf(doing).receiveResult(toHandwriting.intent, Activity.RESULT_OK, shadowOf(handwriting).getResultIntent());
        AppRunner.idle(100);

        // The short answer: text, an image and a voice, uploaded.
        row(sheet(doing, 1), 1).findViewById(R.id.btn_input_answer).performClick();
        AppRunner.idle(100);
        ShadowActivity.IntentForResult toJd = shadowOf(doing).getNextStartedActivityForResult();
        FragmentActivity jd = Robolectric.buildActivity(JDAnswerActivity.class, toJd.intent).setup().get();
        AppRunner.idle(200);
        ((EditText) jd.findViewById(R.id.input)).setText("x=4, 因为 2x=8");
        // The upload count taken before the image and voice lets the wait below look for exactly
        // two new uploads.
        final int uploadsBefore = server.store().uploads.size();
        // Tapping the first image row starts the picker; its result carries the picked paths in
        // "outputList".
        tapRow(jd, R.id.images, 0);
        ShadowActivity.IntentForResult pick = shadowOf(jd).getNextStartedActivityForResult();
        ArrayList<String> picked = new ArrayList<String>(Arrays.asList(file("work.jpg", 2048).getPath()));
        shadowOf(jd).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("outputList", picked));
        AppRunner.click(jd, R.id.btn_record);
        ShadowActivity.IntentForResult record = shadowOf(jd).getNextStartedActivityForResult();
        // The recorder's result gives the audio path and a duration of 3, which is checked later
        // among the stored answers.
        shadowOf(jd).receiveResult(record.intent, Activity.RESULT_OK, new Intent()
                .putExtra("record_audio_path", file("say.wav", 4096).getPath()).putExtra("record_audio_duration", 3));
        // the picture is compressed on its own thread before its upload starts
        assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().uploads.size() == uploadsBefore + 2;
            }
        }));
        AppRunner.idle(200);
        // The sorts item finishes the short-answer screen with its result.
        menuTap(jd, R.id.sorts);
        assertTrue(jd.isFinishing());
        shadowOf(doing).receiveResult(toJd.intent, Activity.RESULT_OK, shadowOf(jd).getResultIntent());
        AppRunner.idle(200);

        // Every question has an answer, so submitting goes straight through without the confirm
        // dialog the second test meets.
        tap(doing, R.id.btn_done);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return doing.isFinishing();
            }
        });
        // open fails unless the done screen was started.
        open(StudentDoHomeworkDoneActivity.class);

        List<String> stored = storedAnswers("student1");
        // The choice is stored as JSON array text, the true/false answer as text, and the formula
        // blank as its image URL. The short answer is a JSON object holding the content, the
        // uploaded image's URL on the local server and the voice's duration.
        assertEquals("[\"B\"]", stored.get(0));
        assertEquals("true", stored.get(1));
        assertEquals("5|" + Urls.FORMULA_BASE_URL + "x^2", stored.get(2));
        JsonObject jdAnswer = new JsonParser().parse(stored.get(3)).getAsJsonObject();
        assertEquals("x=4, 因为 2x=8", jdAnswer.get("content").getAsString());
        assertTrue(jdAnswer.getAsJsonArray("images").get(0).getAsJsonObject().get("url").getAsString().startsWith("http://127.0.0.1"));
        assertEquals(3, jdAnswer.getAsJsonArray("voices").get(0).getAsJsonObject().get("duration").getAsInt());
    }

    @Test
    public void theDraftIsKeptOnBackAndRestoredAndAnIncompleteSubmitAsksFirst() throws Exception {
        // One choice and one fill-in in separate groups, so the homework has two pages of one
        // question each.
        publish("2", "方程练习", new AnswerSheetItemToUpload[]{item("XZ", 1, "[\"A\",\"B\",\"C\"]", "[\"A\"]")},
                new AnswerSheetItemToUpload[]{item("TK", 2, "1", "7")});
        Activity main = AppRunner.startAndSignIn("student2", "123456");
        FragmentActivity doing = openFirstHomework(main);
        tapOption(sheet(doing, 0), 0, 0);   // A
        // Five seconds pass so that the timer has time to count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // The timer pauses while the rest dialog shows, and counts on after it.
        CountupView timer = (CountupView) doing.findViewById(R.id.timer);
        tap(doing, R.id.timer);
        // Tapping the timer pauses it. Its value must not move over three idle seconds, and it
        // must grow once the dialog's positive button is pressed.
        long paused = timer.getRemainTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(paused, timer.getRemainTime());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(timer.getRemainTime() > paused);

        // The scratch paper opens.
        tap(doing, R.id.btn_paper);
        // open fails unless the scratch paper screen was started; its paint view must be shown.
        assertTrue(open(StudentPaperActivity.class).findViewById(R.id.paint_view).isShown());

        // The answer card: a card of the second group goes back to its page.
        tap(doing, R.id.btn_answer_sheet);
        FragmentActivity card = open(AnswerSheetCardActivity.class);
        // Card 1 is question 2, on the second page. Tapping it finishes the card screen and starts
        // the doing screen again, and that intent is delivered to the existing doing screen
        // through onNewIntent.
        row((RecyclerView) card.findViewById(R.id.answer_sheet_card), 1).performClick();
        assertTrue(card.isFinishing());
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        new Instrumentation().callActivityOnNewIntent(doing, back);
        AppRunner.idle(200);
        assertTrue(AppRunner.visibleTexts(doing).contains("方程练习(2~2/2)"));
        // The blank is filled and then cleared, so it ends empty but was edited.
        fillIn(sheet(doing, 1), 0, 0, "9");
        fillIn(sheet(doing, 1), 0, 0, "");  // erased again
        tap(doing, R.id.btn_before);
        assertTrue(AppRunner.visibleTexts(doing).contains("方程练习(1~1/2)"));

        // Back keeps the draft; the homework opened again shows the choice and the time spent.
        long spent = timer.getRemainTime();
        doing.onBackPressed();
        assertTrue(doing.isFinishing());
        // Reopened from the same home screen; option A must be restored as selected and B not.
        FragmentActivity again = openFirstHomework(main);
        RecyclerView options = (RecyclerView) row(sheet(again, 0), 0).findViewById(R.id.answer_sheet);
        assertTrue(row(options, 0).findViewById(R.id.item).isSelected());
        assertFalse(row(options, 1).findViewById(R.id.item).isSelected());
        assertTrue(((CountupView) again.findViewById(R.id.timer)).getRemainTime() >= spent);

        // Reporting an error on the question shown.
        tap(again, R.id.btn_report);
        // The report dialog's text is sent, and the test waits for a toast, which must be the
        // success string.
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.input)).setText("选项C印错了");
        report.findViewById(R.id.submit).performClick();
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(again.getString(R.string.homework_report_error_success), ShadowToast.getTextOfLatestToast());

        // The erased blank makes the submit ask first.
        tap(again, R.id.btn_done);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(again.getString(R.string.homework_student_do_submit_msg), confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.isFinishing();
            }
        });
        open(StudentDoHomeworkDoneActivity.class);
        // The cleared blank is stored as an empty string.
        assertEquals(Arrays.asList("[\"A\"]", ""), storedAnswers("student2"));
    }

    /** A page whose questions come after the screen's state was saved shows them, and the student goes on to it. */
    @Test
    public void aPageAnsweredWhileTheScreenIsAwayShowsItsQuestions() throws Exception {
        // Three groups of one true/false each make three pages.
        publish("2", "分组练习", new AnswerSheetItemToUpload[]{item("PD", 1, "", "true")},
                new AnswerSheetItemToUpload[]{item("PD", 2, "", "true")}, new AnswerSheetItemToUpload[]{item("PD", 3, "", "true")});
        FragmentActivity doing = openFirstHomework(AppRunner.startAndSignIn("student1", "123456"));
        Instrumentation host = new Instrumentation();
        // The tap, the pause and the state save all run while this thread holds the store's
        // monitor. The idle that lets the third page's questions arrive comes only after the
        // block.
        synchronized (server.store()) {
            // 600 ms pass first, because the click listener drops quicker taps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            AppRunner.click(doing, R.id.btn_next);   // the third page is made and asks for its questions
            // Runs the main-thread work posted by the tap before the pause.
            shadowOf(Looper.getMainLooper()).idle();
            host.callActivityOnPause(doing);
            host.callActivityOnSaveInstanceState(doing, new android.os.Bundle());
        }
        AppRunner.idle(500);
        // After the answer arrives, every question page must hold its answerSheetFragment child,
        // even though the state was saved before.
        for (Fragment f : doing.getSupportFragmentManager().getFragments()) {
            if (f instanceof StudentDoHomeworkFragment) {
                assertNotNull(f.getChildFragmentManager().findFragmentByTag("answerSheetFragment"));
            }
        }
        // Resumed, the screen must let the student page on to the third page.
        host.callActivityOnResume(doing);
        tap(doing, R.id.btn_next);
        assertTrue(AppRunner.visibleTexts(doing).contains("分组练习(3~3/3)"));
    }
}
