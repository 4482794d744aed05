// Stand-in for the app's server (the service behind net/Urls): homework from creation to
// report, grading and the statistics, computed from the stored data.
package server;

import static server.Accounts.denied;
import static server.Accounts.map;
import static server.Accounts.notFound;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Homework {

    static class Hw {
        String id;
        String teacherId;
        Integer subjectId;
        long createTime;
        List<Group> groups = new ArrayList<Group>();
    }

    static class Group {
        String id;
        String homeworkId;
        String createMethod;
        String exerciseId;
        /** The statement as the app shows it: StatementItem JSON (a bank exercise's text as its statement). */
        String content;
        /** AnalysisItem JSON. */
        String analysis;
        List<Single> singles = new ArrayList<Single>();
        List<String> errorReports = new ArrayList<String>();
    }

    /** One answer-sheet item: XZ choice, TK fill-in, JD short answer, PD true/false. */
    static class Single {
        String id;
        String type;
        int sequence;
        int hard;
        List<String[]> answers = new ArrayList<String[]>(); // {answerRef, standardAnswer}
        JsonArray knowledgePoints = new JsonArray();
    }

    static class Deployment {
        String id;
        String homeworkId;
        String departmentId;
        String name;
        long dateFrom;
        long dateThru;
        long createTime;
        boolean completed;
        boolean hurried;
    }

    static class Submission {
        String id;
        String deploymentId;
        String studentId;
        String status = "PROCESSING";
        long startTime;
        long submitTime;
        long duration;
        boolean recommended;
        List<SingleSubmission> singles = new ArrayList<SingleSubmission>();
    }

    static class SingleSubmission {
        String id;
        Single single;
        Group group;
        String status = "PROCESSING";
        Integer result;
        boolean recommended;
        List<String[]> answers = new ArrayList<String[]>(); // {answerId, answerRef, standardAnswer, answer}
        List<String[]> corrections = new ArrayList<String[]>();
        List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
        Map<String, Object> note;
    }

    static class Data {
        final Map<String, Hw> homeworks = new LinkedHashMap<String, Hw>();
        final Map<String, Group> groups = new LinkedHashMap<String, Group>();
        final Map<String, Deployment> deployments = new LinkedHashMap<String, Deployment>();
        final Map<String, Submission> submissions = new LinkedHashMap<String, Submission>();
        final Map<String, SingleSubmission> singleSubmissions = new LinkedHashMap<String, SingleSubmission>();
    }

    private final Server server;
    private final Store store;
    private final Data data;

    Homework(Server server) {
        this.server = server;
        this.store = server.store;
        this.data = server.store.homework;
    }

    void register() {
        // ---- teacher: write and publish
        server.on("/homework/createHomework", c -> {
            Accounts.teacherOnly(c);
            Hw hw = new Hw();
            hw.id = store.newId("hw");
            hw.teacherId = c.user.id;
            hw.subjectId = c.integer("subjectId");
            hw.createTime = store.now();
            data.homeworks.put(hw.id, hw);
            return map("homeworkId", hw.id);
        });
        server.on("/homework/createQuestions", c -> {
            Hw hw = ownHomework(c, c.need("homeworkId"));
            Group g = new Group();
            g.id = store.newId("qg");
            g.homeworkId = hw.id;
            g.createMethod = c.str("createMethod");
            g.exerciseId = c.str("exerciseId");
            JsonElement statement = c.body.get("statement");
            Store.Exercise exercise = g.exerciseId == null ? null : store.exercise(g.exerciseId);
            g.content = statement != null && !statement.isJsonNull() ? statement.toString()
                    : exercise != null ? server.gson.toJson(map("statement", exercise.content)) : null;
            JsonElement analysis = c.body.get("analysis");
            g.analysis = analysis != null && !analysis.isJsonNull() ? analysis.toString() : null;
            for (JsonElement e : c.array("answers")) {
                JsonObject a = e.getAsJsonObject();
                Single s = new Single();
                s.id = store.newId("qs");
                s.type = a.has("type") && !a.get("type").isJsonNull() ? a.get("type").getAsString() : "JD";
                s.sequence = a.has("sequence") ? a.get("sequence").getAsInt() : g.singles.size() + 1;
                s.hard = a.has("hard") ? a.get("hard").getAsInt() : 0;
                if (a.has("answers") && a.get("answers").isJsonArray()) {
                    for (JsonElement x : a.getAsJsonArray("answers")) {
                        JsonObject o = x.getAsJsonObject();
                        s.answers.add(new String[]{text(o, "answerRef"), text(o, "standardAnswer")});
                    }
                }
                if (a.has("knowledgePoints") && a.get("knowledgePoints").isJsonArray()) {
                    s.knowledgePoints = a.getAsJsonArray("knowledgePoints");
                }
                g.singles.add(s);
            }
            if (exercise != null && g.singles.isEmpty()) {
                g.singles.add(exerciseSingle(exercise));
            }
            // A group copied from a homework (the question details' "加入待发布") takes over its
            // source's statement, analysis and answer items; it replaces nothing.
            Group source = "HOMEWORK".equals(g.createMethod) ? group(c, c.need("homeworkQuestionGroupId")) : null;
            if (source != null) {
                g.createMethod = source.createMethod;
                g.exerciseId = source.exerciseId;
                g.content = source.content;
                g.analysis = source.analysis;
                for (Single q : source.singles) {
                    Single s = new Single();
                    s.id = store.newId("qs");
                    s.type = q.type;
                    s.sequence = q.sequence;
                    s.hard = q.hard;
                    s.answers = new ArrayList<String[]>(q.answers);
                    s.knowledgePoints = q.knowledgePoints;
                    g.singles.add(s);
                }
            }
            String replaced = source != null ? null : c.str("homeworkQuestionGroupId");
            int at = replaced == null ? -1 : hw.groups.indexOf(data.groups.get(replaced));
            if (at >= 0) {
                hw.groups.set(at, g);
                data.groups.remove(replaced);
            } else {
                hw.groups.add(g);
            }
            data.groups.put(g.id, g);
            return map("homeworkGroupId", g.id);
        });
        server.on("/homework/deleteQuestions", c -> {
            Hw hw = ownHomework(c, c.need("homeworkId"));
            Group g = data.groups.get(c.need("homeworkQuestionGroupId"));
            if (g == null || !hw.groups.remove(g)) {
                throw notFound("question group");
            }
            data.groups.remove(g.id);
            return null;
        });
        server.on("/homework/publishHomework", c -> {
            Hw hw;
            if (c.str("homeworkDeploymentId") != null) {
                hw = ownHomework(c, deployment(c, c.str("homeworkDeploymentId")).homeworkId);
            } else {
                hw = ownHomework(c, c.need("homeworkId"));
            }
            if (hw.groups.isEmpty()) {
                throw new Server.ApiError("Invalid.Parameter", "the homework has no questions");
            }
            List<String> ids = new ArrayList<String>();
            for (String departmentId : c.list("departmentIds")) {
                Store.Department d = store.department(departmentId);
                if (d == null || !d.members.contains(c.user.id)) {
                    throw notFound("department " + departmentId);
                }
                Deployment dep = new Deployment();
                dep.id = store.newId("hd");
                dep.homeworkId = hw.id;
                dep.departmentId = d.id;
                dep.name = c.need("homeworkName");
                dep.createTime = store.now();
                dep.dateFrom = c.longValue("dateFrom") == null ? dep.createTime : c.longValue("dateFrom");
                dep.dateThru = c.longValue("dateThru") == null ? dep.createTime + 24L * 3600 * 1000 : c.longValue("dateThru");
                data.deployments.put(dep.id, dep);
                for (Store.User s : store.members(d, "S")) {
                    Submission sub = new Submission();
                    sub.id = store.newId("hs");
                    sub.deploymentId = dep.id;
                    sub.studentId = s.id;
                    for (Group g : hw.groups) {
                        for (Single q : g.singles) {
                            SingleSubmission ss = new SingleSubmission();
                            ss.id = store.newId("hqss");
                            ss.single = q;
                            ss.group = g;
                            for (String[] a : q.answers) {
                                ss.answers.add(new String[]{store.newId("hqssa"), a[0], a[1], null});
                            }
                            sub.singles.add(ss);
                            data.singleSubmissions.put(ss.id, ss);
                        }
                    }
                    data.submissions.put(sub.id, sub);
                }
                ids.add(dep.id);
            }
            if (ids.isEmpty()) {
                throw new Server.ApiError("Invalid.Parameter", "no department chosen");
            }
            return map("homeworkDeploymentId", ids);
        });

        // ---- teacher: deployments
        server.on("/homework/getHomeworkDeployments", c -> deploymentList(c, false));
        server.on("/homework/getHomeworkDeploymentsWithGradingSubmission", c -> deploymentList(c, true));
        server.on("/homework/getHomeworkDeployment", c -> deploymentItem(deployment(c, c.need("homeworkDeploymentId")), null));
        server.on("/homework/getEarliestHomeworkDeployment", c -> gradingDeployment(c, true));
        server.on("/homework/getLatestHomeworkDeployment", c -> gradingDeployment(c, false));
        server.on("/homework/getHomeworkOverview", c -> {
            Deployment dep = deployment(c, c.need("homeworkDeploymentId"));
            List<Submission> subs = submissions(dep);
            int submitted = 0;
            int corrected = 0;
            int correct = 0;
            for (Submission s : subs) {
                if (!s.status.equals("PROCESSING")) {
                    submitted++;
                    corrected += s.status.equals("COMPLETED") || s.status.equals("CORRECTING") ? 1 : 0;
                    correct += s.status.equals("COMPLETED") && correctAmount(s) == s.singles.size() ? 1 : 0;
                }
            }
            List<Object> rates = new ArrayList<Object>();
            for (Single q : singles(data.homeworks.get(dep.homeworkId))) {
                int[] n = questionCounts(subs, q);
                rates.add(map("homeworkQuestionSingleId", q.id, "questionSubmittedAmount", n[0],
                        "questionCorrectedAmount", n[1], "questionCorrectAmount", n[2]));
            }
            return map("questionCorrectRates", rates, "correctedNum", corrected, "correctNum", correct,
                    "studentTotalAmount", subs.size(), "studentSubmitedAmount", submitted);
        });
        server.on("/homework/getCorrectingStatus", c -> {
            Deployment dep = deployment(c, c.need("homeworkDeploymentId"));
            List<Submission> subs = submissions(dep);
            List<Object> reports = new ArrayList<Object>();
            for (Single q : singles(data.homeworks.get(dep.homeworkId))) {
                int[] n = questionCounts(subs, q);
                reports.add(map("homeworkQuestionSingleId", q.id, "questionType", q.type,
                        "studentSubmittedAmount", n[0], "questionCorrectedAmount", n[1]));
            }
            return map("questionTotalAmount", reports.size(), "departmentName", store.department(dep.departmentId).name,
                    "homeworkName", dep.name, "studentAmount", subs.size(), "studentSubmittedAmount", submittedCount(subs),
                    "questionReports", reports);
        });
        server.on("/homework/getRelatedHomeworkDeploymentInfo", c -> {
            Deployment dep = deployment(c, c.need("homeworkDeploymentId"));
            List<Object> out = new ArrayList<Object>();
            for (Deployment d : data.deployments.values()) {
                if (d.homeworkId.equals(dep.homeworkId) && !d.id.equals(dep.id)) {
                    out.add(map("homeworkDeploymentId", d.id, "departmentId", d.departmentId,
                            "departmentName", store.department(d.departmentId).name));
                }
            }
            return out;
        });
        server.on("/homework/reviewHomeworkSubmissionsStatus", c -> {
            List<Object> out = new ArrayList<Object>();
            for (Submission s : submissions(deployment(c, c.need("homeworkDeploymentId")))) {
                out.add(map("homeworkSubmissionId", s.id, "name", store.user(s.studentId).name, "status", s.status));
            }
            return out;
        });
        server.on("/homework/hurryupHomeworkDeployment", c -> {
            Deployment dep = deployment(c, c.need("homeworkDeploymentId"));
            int hurried = 0;
            for (Submission s : submissions(dep)) {
                if (s.status.equals("PROCESSING")) {
                    Store.SystemMessage m = new Store.SystemMessage();
                    m.id = store.newId("sm");
                    m.userId = s.studentId;
                    m.content = "请尽快完成作业：" + dep.name;
                    m.homeworkDeploymentId = dep.id;
                    m.createTime = store.now();
                    store.systemMessages.add(m);
                    hurried++;
                }
            }
            dep.hurried = true;
            return map("hurriedAmount", hurried);
        });
        server.on("/homework/deleteHomeworkDeployment", c -> {
            Deployment dep = deployment(c, c.need("homeworkDeploymentId"));
            for (Submission s : submissions(dep)) {
                for (SingleSubmission ss : s.singles) {
                    data.singleSubmissions.remove(ss.id);
                }
                data.submissions.remove(s.id);
            }
            data.deployments.remove(dep.id);
            return null;
        });
        server.on("/homework/completeHomeworkDeployment", c -> {
            Deployment dep = deployment(c, c.need("homeworkDeploymentId"));
            dep.completed = true;
            for (Submission s : submissions(dep)) {
                for (SingleSubmission ss : s.singles) {
                    ss.status = ss.status.equals("COMPLETED_TEMP") ? "COMPLETED" : ss.status;
                }
                updateStatus(s);
            }
            return null;
        });
        server.on("/homework/reviewHomework", c -> {
            Deployment dep = deployment(c, c.need("homeworkDeploymentId"));
            return map("homeworkQuestionGroupIds", groupIds(data.homeworks.get(dep.homeworkId)));
        });
        server.on("/homework/nextHomeworkQuestionGroupDetail", c -> groupDetail(group(c, c.need("homeworkQuestionGroupId"))));
        server.on("/homework/reviewHomeworkAnalysis", c -> groupDetail(group(c, c.need("homeworkQuestionGroupId"))));
        server.on("/homework/reviewHomeworkQuestion", c -> {
            // The group asked for, or the one holding the question asked for.
            Group g = null;
            if (c.str("homeworkQuestionGroupId") != null) {
                g = group(c, c.str("homeworkQuestionGroupId"));
            } else {
                String singleId = c.need("homeworkQuestionSingleId");
                for (Group x : data.groups.values()) {
                    for (Single q : x.singles) {
                        g = q.id.equals(singleId) ? x : g;
                    }
                }
                if (g == null) {
                    throw notFound("question");
                }
            }
            return map("content", g.content, "createMethod", g.createMethod);
        });
        server.on("/homework/getHomeworkQuestionSingleSubmissionSummary", c -> {
            Deployment dep = deployment(c, c.need("homeworkDeploymentId"));
            String singleId = c.need("homeworkQuestionSingleId");
            Single q = null;
            Map<String, List<String>> byAnswer = new LinkedHashMap<String, List<String>>();
            for (Submission s : submissions(dep)) {
                for (SingleSubmission ss : s.singles) {
                    if (ss.single.id.equals(singleId)) {
                        q = ss.single;
                        // choices by the answer given, the other types by their result (100, 50, 0) once graded
                        if (!ss.status.equals("PROCESSING") && (q.type.equals("XZ") || ss.result != null)) {
                            String key = q.type.equals("XZ") ? answerText(ss) : String.valueOf(ss.result);
                            if (!byAnswer.containsKey(key)) {
                                byAnswer.put(key, new ArrayList<String>());
                            }
                            byAnswer.get(key).add(store.user(s.studentId).name);
                        }
                    }
                }
            }
            if (q == null) {
                throw notFound("question");
            }
            List<Object> standard = new ArrayList<Object>();
            int seq = 1;
            for (String[] a : q.answers) {
                standard.add(map("seq", seq++, "answerRef", a[0], "standardAnswer", a[1]));
            }
            return map("questionType", q.type, "standardAnswerInfoList", standard, "userAnswerInfo", byAnswer);
        });

        // ---- student
        server.on("/homework/getHomeworkSubmissions", c -> {
            List<Object> out = new ArrayList<Object>();
            String status = c.str("status");
            Integer subject = c.integer("subjectId");
            String department = c.str("departmentId");
            String deployment = c.str("homeworkDeploymentId");
            for (Submission s : newest(data.submissions.values())) {
                Deployment dep = data.deployments.get(s.deploymentId);
                Hw hw = data.homeworks.get(dep.homeworkId);
                if (!s.studentId.equals(c.user.id) || dep.dateFrom > store.now()
                        || !statusMatches(status, s.status)
                        || subject != null && subject > 0 && !subject.equals(hw.subjectId)
                        || department != null && !department.isEmpty() && !department.equals(dep.departmentId)
                        || deployment != null && !deployment.equals(dep.id) || !inRange(c, dep)) {
                    continue;
                }
                out.add(deploymentItem(dep, s));
            }
            return new Server.Page(out, c.integer("pageNumber"), c.integer("pageSize"));
        });
        server.on("/homework/startHomework", c -> {
            Submission s = ownSubmission(c, c.need("homeworkSubmissionId"));
            if (s.startTime == 0) {
                s.startTime = store.now();
            }
            Deployment dep = data.deployments.get(s.deploymentId);
            return map("homeworkName", dep.name, "homeworkQuestionGroupIds", groupIds(data.homeworks.get(dep.homeworkId)));
        });
        server.on("/homework/getHomeworkQuestionSingleSubmissionsInfo", c -> {
            Submission s = submission(c, c.need("homeworkSubmissionId"));
            List<Object> out = new ArrayList<Object>();
            for (SingleSubmission ss : s.singles) {
                out.add(map("homeworkQuestionSingleSubmissionId", ss.id, "status", ss.status,
                        "homeworkQuestionGroupId", ss.group.id));
            }
            return out;
        });
        server.on("/homework/nextHomeworkQuestionGroupSubmissionInfo", c -> {
            Submission s = submission(c, c.need("homeworkSubmissionId"));
            Group g = group(c, c.need("homeworkQuestionGroupId"));
            List<Object> singles = new ArrayList<Object>();
            for (SingleSubmission ss : s.singles) {
                if (ss.group == g) {
                    List<Object> answers = new ArrayList<Object>();
                    for (String[] a : ss.answers) {
                        answers.add(map("homeworkQuestionSingleSubmissionAnswerId", a[0], "answerRef", a[1],
                                "standardAnswer", s.status.equals("PROCESSING") ? null : a[2]));
                    }
                    singles.add(map("homeworkQuestionSingleSubmissionId", ss.id, "type", ss.single.type,
                            "answers", answers, "knowledgePoints", ss.single.knowledgePoints, "hard", ss.single.hard,
                            "score", ss.result));
                }
            }
            return map("content", g.content, "createMethod", g.createMethod, "homeworkQuestionSingleSubmissions", singles);
        });
        server.on("/homework/submitHomework", c -> {
            Submission s = ownSubmission(c, c.need("homeworkSubmissionId"));
            if (!s.status.equals("PROCESSING")) {
                throw new Server.ApiError("Invalid.Status", "the homework was submitted already");
            }
            store(c.array("answers"), s);
            s.duration = c.longValue("duration") == null ? 0 : c.longValue("duration");
            s.submitTime = store.now();
            for (SingleSubmission ss : s.singles) {
                ss.status = "GRADING";
                if (!ss.single.type.equals("JD")) {
                    // Choice, true/false and fill-in answers are graded against the standard answers at once.
                    boolean right = !ss.answers.isEmpty();
                    for (String[] a : ss.answers) {
                        right &= a[3] != null && normalize(a[3]).equals(normalize(a[2]));
                    }
                    ss.result = right ? 100 : 0;
                    ss.status = "COMPLETED";
                }
            }
            s.status = "GRADING";
            updateStatus(s);
            return s.id;
        });
        server.on("/homework/reportError", c -> {
            Group g = group(c, c.need("homeworkQuestionGroupId"));
            g.errorReports.add(c.user.id + ": " + c.need("content"));
            return map("homeworkQuestionGroupId", g.id);
        });
        server.on("/homework/getStudyNote", c -> {
            SingleSubmission ss = singleSubmission(c, c.need("homeworkQuestionSingleSubmissionId"));
            return ss.note == null ? new ArrayList<Object>() : ss.note;
        });
        server.on("/homework/createStudyNote", c -> {
            SingleSubmission ss = singleSubmission(c, c.need("homeworkQuestionSingleSubmissionId"));
            long now = store.now();
            ss.note = map("id", store.newId("note"), "homeworkQuestionSingleSubmissionId", ss.id, "comment", c.need("comment"),
                    "createTime", now, "updateTime", now, "homeworkSubmissionId", c.str("homeworkSubmissionId"),
                    "homeworkQuestionGroupId", ss.group.id);
            return map("id", ss.note.get("id"));
        });
        server.on("/homework/updateStudyNote", c -> {
            String id = c.need("studyNoteId");
            for (SingleSubmission ss : data.singleSubmissions.values()) {
                if (ss.note != null && id.equals(ss.note.get("id"))) {
                    singleSubmission(c, ss.id);
                    ss.note.put("comment", c.need("comment"));
                    ss.note.put("updateTime", store.now());
                    return map("id", id);
                }
            }
            throw notFound("study note");
        });
        server.on("/homework/myHomeworkAnswers", c -> {
            SingleSubmission ss = singleSubmission(c, c.need("homeworkQuestionSingleSubmissionId"));
            List<Object> answers = new ArrayList<Object>();
            for (String[] a : ss.answers) {
                answers.add(map("homeworkQuestionSingleSubmissionAnswerId", a[0], "answerRef", a[1],
                        "standardAnswer", a[2], "answer", a[3]));
            }
            return map("result", ss.result == null ? 0 : ss.result, "status", ss.status,
                    "submissionType", ss.corrections.isEmpty() ? "ANSWER" : "CORRECTION", "type", ss.single.type,
                    "answers", answers);
        });
        server.on("/homework/reviewHomeworkAnswerDetail", c -> {
            SingleSubmission ss = singleSubmission(c, c.need("homeworkQuestionSingleSubmissionId"));
            List<Object> answers = new ArrayList<Object>();
            for (String[] a : ss.single.answers) {
                answers.add(map("answerRef", a[0], "standardAnswer", a[1]));
            }
            List<Object> kps = new ArrayList<Object>();   // the app uploads ids only; each is answered with its item
            for (JsonElement e : ss.single.knowledgePoints) {
                Object[] kp = store.knowledgePoint(text(e.getAsJsonObject(), "id"));
                if (kp != null) {
                    kps.add(map("kpId", ((Store.KnowledgePoint) kp[0]).id, "name", ((Store.KnowledgePoint) kp[0]).name,
                            "educationalStageId", kp[1], "subjectId", kp[2]));
                }
            }
            return map("type", ss.single.type, "hard", ss.single.hard, "kps", kps, "answers", answers);
        });
        server.on("/homework/submitQuestionCorrectionResult", c -> {
            SingleSubmission ss = singleSubmission(c, c.need("homeworkQuestionSingleSubmissionId"));
            // asked for, or of a wrong answer in a completed homework, as the app offers it
            if (!ss.status.equals("CORRECTING") && !(owner(ss).status.equals("COMPLETED") && ss.result != null && ss.result != 100)) {
                throw new Server.ApiError("Invalid.Status", "no correction was asked for");
            }
            for (JsonElement e : c.array("answers")) {
                JsonObject o = e.getAsJsonObject();
                ss.corrections.add(new String[]{text(o, "homeworkQuestionSingleSubmissionAnswerId"), text(o, "answer")});
                for (String[] a : ss.answers) {
                    if (a[0].equals(text(o, "homeworkQuestionSingleSubmissionAnswerId"))) {
                        a[3] = text(o, "answer");
                    }
                }
            }
            ss.status = "GRADING";
            updateStatus(owner(ss));
            return map("homeworkQuestionSingleSubmissionId", ss.id);
        });
        server.on("/homework/getHomeworkReport", c -> {
            Submission s = submission(c, c.need("homeworkSubmissionId"));
            Deployment dep = data.deployments.get(s.deploymentId);
            List<Object> singles = new ArrayList<Object>();
            int submitted = 0;
            for (SingleSubmission ss : s.singles) {
                submitted += ss.status.equals("PROCESSING") ? 0 : 1;
                singles.add(map("homeworkQuestionSingleSubmissionId", ss.id, "homeworkQuestionGroupId", ss.group.id,
                        "status", ss.status, "result", ss.result));
            }
            return map("homeworkDeploymentName", dep.name, "questionCorrectAmount", correctAmount(s), "duration", s.duration,
                    "questionSubmittedAmount", submitted, "questionTotalAmount", s.singles.size(),
                    "homeworkSubmitTime", s.submitTime, "status", s.status, "isRecommended", s.recommended,
                    "homeworkQuestionSingleSubmissions", singles);
        });
        server.on("/homeworkReport/getStudentRankList", c -> {
            Submission mine = submission(c, c.need("homeworkSubmissionId"));
            List<Submission> subs = new ArrayList<Submission>();
            for (Submission s : submissions(data.deployments.get(mine.deploymentId))) {
                if (!s.status.equals("PROCESSING")) {
                    subs.add(s);
                }
            }
            Collections.sort(subs, new Comparator<Submission>() {
                @Override
                public int compare(Submission a, Submission b) {
                    int byRate = Float.compare(correctRate(b), correctRate(a));
                    return byRate != 0 ? byRate : Long.compare(a.submitTime, b.submitTime);
                }
            });
            List<Object> out = new ArrayList<Object>();
            for (Submission s : subs) {
                Store.User u = store.user(s.studentId);
                out.add(map("id", s.id, "name", u.name, "avatar", u.avatar, "homeworkCorrectRate", correctRate(s),
                        "submitTime", s.submitTime, "isRecommended", s.recommended));
            }
            return out;
        });

        // ---- grading
        server.on("/homework/startGradingHomework", c -> gradingList(c, false));
        server.on("/homework/startReviewingHomeworkCorrection", c -> gradingList(c, true));
        server.on("/homework/gradingHomework", c -> gradingAnswer(c, singleSubmission(c, c.need("homeworkQuestionSingleSubmissionId"))));
        server.on("/homework/reviewHomeworkCorrection", c -> gradingAnswer(c, singleSubmission(c, c.need("homeworkQuestionSingleSubmissionId"))));
        server.on("/homework/getLatestGradingHomeworkSubmission", c -> {
            Submission latest = null;
            for (Submission s : submissions(deployment(c, c.need("homeworkDeploymentId")))) {
                if (!s.status.equals("PROCESSING") && (latest == null || s.submitTime > latest.submitTime)) {
                    latest = s;
                }
            }
            return latest == null ? new ArrayList<Object>() : map("homeworkSubmissionId", latest.id, "submitTime", latest.submitTime);
        });
        server.on("/homework/submitGradingResult", c -> {
            SingleSubmission ss = singleSubmission(c, c.need("homeworkQuestionSingleSubmissionId"));
            teacherOf(c, owner(ss));
            Integer result = c.integer("result");
            if (result == null || result != 0 && result != 50 && result != 100) {
                throw new Server.ApiError("Invalid.Parameter", "result is 0, 50 or 100");
            }
            if (ss.status.equals("PROCESSING")) {
                throw new Server.ApiError("Invalid.Status", "not submitted");
            }
            ss.result = result;
            // graded answers stay COMPLETED_TEMP until the teacher completes the deployment
            ss.status = data.deployments.get(owner(ss).deploymentId).completed ? "COMPLETED" : "COMPLETED_TEMP";
            updateStatus(owner(ss));
            return map("homeworkQuestionSingleSubmissionId", ss.id, "result", result);
        });
        server.on("/homework/requireCorrection", c -> {
            SingleSubmission ss = singleSubmission(c, c.need("homeworkQuestionSingleSubmissionId"));
            teacherOf(c, owner(ss));
            ss.status = "CORRECTING";
            updateStatus(owner(ss));
            return null;
        });
        server.on("/homework/recommendHomeworkSubmission", c -> {
            String single = c.str("homeworkQuestionSingleSubmissionId");
            Submission s = single != null && c.str("homeworkSubmissionId") == null ? owner(singleSubmission(c, single))
                    : submission(c, c.need("homeworkSubmissionId"));
            teacherOf(c, s);
            if (single != null) {
                SingleSubmission ss = singleSubmission(c, single);
                ss.recommended = !ss.recommended;
                return map("id", ss.id, "isRecommended", ss.recommended);
            }
            s.recommended = !s.recommended;
            return map("id", s.id, "isRecommended", s.recommended);
        });
        server.on("/homework/commentHomeworkQuestionSingleSubmission", c -> {
            SingleSubmission ss = singleSubmission(c, c.need("homeworkQuestionSingleSubmissionId"));
            long now = store.now();
            String id = store.newId("qa");
            ss.comments.add(map("id", id, "homeworkQuestionSingleSubmissionId", ss.id, "content", c.need("comment"),
                    "type", c.user.type, "userId", c.user.id, "userName", c.user.name, "avatar", c.user.avatar,
                    "createTime", now, "updateTime", now));
            return map("id", id);
        });
        server.on("/homework/reviewHomeworkQuestionSingleSubmissionQA", c ->
                new ArrayList<Object>(singleSubmission(c, c.need("homeworkQuestionSingleSubmissionId")).comments));

        new Reports(server).register();
    }

    // ---------------------------------------------------------------- views

    Map<String, Object> deploymentItem(Deployment dep, Submission mine) {
        Hw hw = data.homeworks.get(dep.homeworkId);
        List<Submission> subs = submissions(dep);
        int questions = singles(hw).size();
        return map("homeworkName", dep.name, "homeworkDeploymentId", dep.id, "departmentId", dep.departmentId,
                "departmentName", store.department(dep.departmentId).name,
                "status", mine != null ? mine.status : status(dep), "hard", hard(hw),
                "submittedAmount", mine == null ? submittedCount(subs) : answeredCount(mine), "totalAmount", questions,
                "studentTotalAmount", subs.size(), "studentSubmittedAmount", submittedCount(subs),
                "subjectId", hw.subjectId == null ? 0 : hw.subjectId, "questionGroupTotalAmount", hw.groups.size(),
                "questionTotalAmount", questions, "homeworkSubmissionId", mine == null ? null : mine.id,
                "dateFrom", dep.dateFrom, "dateThru", dep.dateThru, "isHurriedUp", dep.hurried);
    }

    String status(Deployment dep) {
        if (dep.completed) {
            return "COMPLETED";
        }
        if (dep.dateFrom > store.now()) {
            return "CREATED";
        }
        for (Submission s : submissions(dep)) {
            if (s.status.equals("GRADING")) {
                return "GRADING";
            }
        }
        return "PROCESSING";
    }

    Object deploymentList(Server.Call c, boolean toGrade) {
        List<String> departments = c.list("departmentIds");
        String status = c.str("status");
        String teacher = c.str("userId") == null ? c.user.id : c.str("userId");
        List<Object> out = new ArrayList<Object>();
        for (Deployment dep : newest(data.deployments.values())) {
            Hw hw = data.homeworks.get(dep.homeworkId);
            if (!hw.teacherId.equals(teacher) || !departments.isEmpty() && !departments.contains(dep.departmentId)
                    || !statusMatches(status, status(dep)) || !inRange(c, dep)) {
                continue;
            }
            if (toGrade && !status(dep).equals("GRADING")) {
                continue;
            }
            if (!c.user.id.equals(teacher) && !store.department(dep.departmentId).members.contains(c.user.id)) {
                continue;
            }
            out.add(deploymentItem(dep, null));
        }
        return new Server.Page(out, c.integer("pageNumber"), c.integer("pageSize"));
    }

    Object gradingDeployment(Server.Call c, boolean earliest) {
        Deployment found = null;
        for (Deployment dep : data.deployments.values()) {
            if (data.homeworks.get(dep.homeworkId).teacherId.equals(c.user.id) && status(dep).equals("GRADING")
                    && (found == null || (earliest ? dep.createTime < found.createTime : dep.createTime >= found.createTime))) {
                found = dep;
            }
        }
        return found == null ? new ArrayList<Object>() : map("homeworkDeploymentId", found.id, "homeworkName", found.name,
                "departmentName", store.department(found.departmentId).name);
    }

    Object groupDetail(Group g) {
        List<Object> answers = new ArrayList<Object>();
        for (Single q : g.singles) {
            List<Object> a = new ArrayList<Object>();
            for (String[] x : q.answers) {
                a.add(map("answerRef", x[0], "standardAnswer", x[1]));
            }
            answers.add(map("type", q.type, "sequence", q.sequence, "answers", a, "knowledgePoints", q.knowledgePoints,
                    "hard", q.hard));
        }
        Store.Exercise exercise = g.exerciseId == null ? null : store.exercise(g.exerciseId);
        Map<String, Object> general = map("content", g.analysis, "type", g.createMethod);
        List<Object> solutions = new ArrayList<Object>();
        solutions.add(map("general", general, "analysis", exercise == null ? null : exercise.analysis,
                "answers", exercise == null ? new ArrayList<Object>() : exercise.answers, "comment", null,
                "qas", new ArrayList<Object>()));
        return map("content", g.content, "createMethod", g.createMethod, "answers", answers, "solutions", solutions);
    }

    /**
     * A bank exercise's answer item as the app's answer sheet holds it: its form type, a choice's
     * option texts and right letters as JSON lists, a true/false as "true" or "false", one slot per
     * answer otherwise, and its level 1..10 as a difficulty 1..5.
     */
    Single exerciseSingle(Store.Exercise e) {
        Single s = new Single();
        s.id = store.newId("qs");
        s.type = e.formType == 1 ? "TK" : e.formType == 2 ? "XZ" : e.formType == 4 ? "PD" : "JD";
        s.sequence = 1;
        s.hard = (e.difficulty + 1) / 2;
        List<String> options = new ArrayList<String>();
        for (Store.Option o : e.answerOptions) {
            options.add(o.content);
        }
        List<String> right = new ArrayList<String>();
        for (Store.Option o : e.answers) {
            right.add(s.type.equals("PD") ? String.valueOf(o.content.equals("正确")) : o.content);
        }
        if (s.type.equals("XZ")) {
            s.answers.add(new String[]{server.gson.toJson(options), server.gson.toJson(right)});
        } else {
            for (String r : right) {
                s.answers.add(new String[]{"", r});
            }
        }
        return s;
    }

    Object gradingList(Server.Call c, boolean corrections) {
        Deployment dep = deployment(c, c.need("homeworkDeploymentId"));
        // One page per question: of the group asked for, or of the whole homework.
        List<Group> groups = c.str("homeworkQuestionGroupId") == null ? data.homeworks.get(dep.homeworkId).groups
                : Collections.singletonList(group(c, c.str("homeworkQuestionGroupId")));
        List<Single> questions = new ArrayList<Single>();
        for (Group g : groups) {
            questions.addAll(g.singles);
        }
        List<Object> out = new ArrayList<Object>();
        for (Single q : questions) {
            List<Object> users = new ArrayList<Object>();
            for (Submission s : submissions(dep)) {
                if (s.status.equals("PROCESSING")) {
                    continue;
                }
                for (SingleSubmission ss : s.singles) {
                    // watching corrections: the graded ones only, asked for or corrected and marked
                    if (ss.single == q && (!corrections || ss.status.equals("CORRECTING")
                            || !ss.corrections.isEmpty() && ss.status.equals("COMPLETED"))) {
                        users.add(map("userId", s.studentId, "name", store.user(s.studentId).name,
                                "homeworkSubmissionId", s.id, "homeworkQuestionSingleSubmissionId", ss.id,
                                "homeworkSubmissionStatus", s.status, "homeworkQuestionSingleSubmissionStatus", ss.status,
                                "homeworkQuestionSingleSubmissionResult", ss.result,
                                "homeworkQuestionSingleSubmissionQuestionType", q.type, "homeworkQuestionGroupId", ss.group.id,
                                "createTime", s.submitTime));
                    }
                }
            }
            if (!corrections || !users.isEmpty()) {   // watching corrections lists only questions that have some
                out.add(map("homeworkQuestionSingleId", q.id, "userInfos", users));
            }
        }
        return out;
    }

    Object gradingAnswer(Server.Call c, SingleSubmission ss) {
        List<Object> info = new ArrayList<Object>();
        for (String[] a : ss.answers) {
            info.add(map("answerRef", a[1], "standardAnswer", a[2], "answer", a[3]));
        }
        return map("answerInfo", info, "submissionIsRecommended", owner(ss).recommended, "type", ss.single.type);
    }

    // ---------------------------------------------------------------- rules

    /**
     * COMPLETED when every answer is graded for good; CORRECTING while a correction is asked for once
     * the deployment is completed, GRADING before.
     */
    void updateStatus(Submission s) {
        if (s.status.equals("PROCESSING")) {
            return;
        }
        boolean correcting = false;
        boolean grading = false;
        for (SingleSubmission ss : s.singles) {
            correcting |= ss.status.equals("CORRECTING");
            grading |= ss.status.equals("GRADING") || ss.status.equals("COMPLETED_TEMP");
        }
        s.status = correcting && data.deployments.get(s.deploymentId).completed ? "CORRECTING"
                : grading || correcting ? "GRADING" : "COMPLETED";
    }

    void store(JsonArray answers, Submission s) {
        for (JsonElement e : answers) {
            JsonObject o = e.getAsJsonObject();
            SingleSubmission ss = data.singleSubmissions.get(text(o, "homeworkQuestionSingleSubmissionId"));
            if (ss == null || !s.singles.contains(ss)) {
                throw notFound("question submission");
            }
            if (o.has("answers") && o.get("answers").isJsonArray()) {
                for (JsonElement x : o.getAsJsonArray("answers")) {
                    JsonObject a = x.getAsJsonObject();
                    for (String[] mine : ss.answers) {
                        if (mine[0].equals(text(a, "homeworkQuestionSingleSubmissionAnswerId"))) {
                            mine[3] = text(a, "answer");
                        }
                    }
                }
            }
        }
    }

    static int correctAmount(Submission s) {
        int n = 0;
        for (SingleSubmission ss : s.singles) {
            n += ss.result != null && ss.result == 100 ? 1 : 0;
        }
        return n;
    }

    /** The share of the full score: right 100, half 50, wrong 0 per question. */
    static float correctRate(Submission s) {
        if (s.singles.isEmpty()) {
            return 0;
        }
        int sum = 0;
        for (SingleSubmission ss : s.singles) {
            sum += ss.result == null ? 0 : ss.result;
        }
        return sum / (100f * s.singles.size());
    }

    /** Submitted, graded and right answers of one question in a deployment. */
    static int[] questionCounts(List<Submission> subs, Single q) {
        int[] n = new int[3];
        for (Submission s : subs) {
            for (SingleSubmission ss : s.singles) {
                if (ss.single == q && !ss.status.equals("PROCESSING")) {
                    n[0]++;
                    n[1] += ss.result != null ? 1 : 0;
                    n[2] += ss.result != null && ss.result == 100 ? 1 : 0;
                }
            }
        }
        return n;
    }

    /** The questions of a submission that have an answer. */
    static int answeredCount(Submission s) {
        int n = 0;
        for (SingleSubmission ss : s.singles) {
            boolean answered = false;
            for (String[] a : ss.answers) {
                answered |= a[3] != null && !a[3].isEmpty();
            }
            n += answered ? 1 : 0;
        }
        return n;
    }

    static int submittedCount(List<Submission> subs) {
        int n = 0;
        for (Submission s : subs) {
            n += s.status.equals("PROCESSING") ? 0 : 1;
        }
        return n;
    }

    /** The app's status filter: one status or several joined with ",", ALL or nothing for any. */
    static boolean statusMatches(String filter, String status) {
        if (filter == null || filter.trim().isEmpty()) {
            return true;
        }
        for (String f : filter.split(",")) {
            if (f.trim().equalsIgnoreCase("ALL") || f.trim().equalsIgnoreCase(status)) {
                return true;
            }
        }
        return false;
    }

    static String normalize(String s) {
        return s == null ? "" : s.trim().replace(" ", "").toUpperCase();
    }

    static String answerText(SingleSubmission ss) {
        StringBuilder b = new StringBuilder();
        for (String[] a : ss.answers) {
            b.append(b.length() == 0 ? "" : ",").append(a[3] == null ? "" : a[3]);
        }
        return b.toString();
    }

    static float hard(Hw hw) {
        int n = 0;
        int sum = 0;
        for (Group g : hw.groups) {
            for (Single q : g.singles) {
                n++;
                sum += q.hard;
            }
        }
        return n == 0 ? 0 : (float) sum / n;
    }

    static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---------------------------------------------------------------- look-ups with access checks

    List<Submission> submissions(Deployment dep) {
        List<Submission> out = new ArrayList<Submission>();
        for (Submission s : data.submissions.values()) {
            if (s.deploymentId.equals(dep.id)) {
                out.add(s);
            }
        }
        return out;
    }

    static List<Single> singles(Hw hw) {
        List<Single> out = new ArrayList<Single>();
        for (Group g : hw.groups) {
            out.addAll(g.singles);
        }
        return out;
    }

    static List<String> groupIds(Hw hw) {
        List<String> out = new ArrayList<String>();
        for (Group g : hw.groups) {
            out.add(g.id);
        }
        return out;
    }

    static <T> List<T> newest(java.util.Collection<T> all) {
        List<T> out = new ArrayList<T>(all);
        Collections.reverse(out);
        return out;
    }

    boolean inRange(Server.Call c, Deployment dep) {
        Long from = c.longValue("dateFrom");
        Long thru = c.longValue("dateThru");
        return (from == null || from <= 0 || dep.createTime >= from) && (thru == null || thru <= 0 || dep.createTime <= thru);
    }

    Hw ownHomework(Server.Call c, String id) {
        Hw hw = data.homeworks.get(id);
        if (hw == null) {
            throw notFound("homework");
        }
        if (!hw.teacherId.equals(c.user.id)) {
            throw denied("not your homework");
        }
        return hw;
    }

    /** A deployment the caller teaches, or whose department he belongs to. */
    Deployment deployment(Server.Call c, String id) {
        Deployment dep = data.deployments.get(id);
        if (dep == null) {
            throw notFound("homework deployment");
        }
        if (!data.homeworks.get(dep.homeworkId).teacherId.equals(c.user.id)
                && !store.department(dep.departmentId).members.contains(c.user.id)) {
            throw denied("not your class");
        }
        return dep;
    }

    Group group(Server.Call c, String id) {
        Group g = data.groups.get(id);
        if (g == null) {
            throw notFound("question group");
        }
        return g;
    }

    /** A submission of the caller, or of a student of the caller's deployment. */
    Submission submission(Server.Call c, String id) {
        Submission s = data.submissions.get(id);
        if (s == null) {
            throw notFound("homework submission");
        }
        Deployment dep = data.deployments.get(s.deploymentId);
        if (!s.studentId.equals(c.user.id) && !data.homeworks.get(dep.homeworkId).teacherId.equals(c.user.id)
                && !store.department(dep.departmentId).members.contains(c.user.id)) {
            throw denied("not your homework");
        }
        return s;
    }

    Submission ownSubmission(Server.Call c, String id) {
        Submission s = submission(c, id);
        if (!s.studentId.equals(c.user.id)) {
            throw denied("not your homework");
        }
        return s;
    }

    SingleSubmission singleSubmission(Server.Call c, String id) {
        SingleSubmission ss = data.singleSubmissions.get(id);
        if (ss == null) {
            throw notFound("question submission");
        }
        submission(c, owner(ss).id);
        return ss;
    }

    Submission owner(SingleSubmission ss) {
        for (Submission s : data.submissions.values()) {
            if (s.singles.contains(ss)) {
                return s;
            }
        }
        throw notFound("homework submission");
    }

    void teacherOf(Server.Call c, Submission s) {
        Deployment dep = data.deployments.get(s.deploymentId);
        if (!data.homeworks.get(dep.homeworkId).teacherId.equals(c.user.id)) {
            throw denied("only the teacher of the homework grades it");
        }
    }
}
