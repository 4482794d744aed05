// Stand-in for the app's server (the service behind net/Urls): the news feed and the statistics,
// computed from the stored deployments, submissions and notices.
package server;

import static server.Accounts.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Reports {

    /**
     * News types as NewsListFragment shows them: 1 homework published, 2 submissions to grade (T) or
     * homework graded (S), 5 correction asked for, 6 hurried up, 7 recommended, 8 notice, 9 being graded (S).
     */
    static final int NEWS_PUBLISHED = 1;
    static final int NEWS_GRADED = 2;
    static final int NEWS_CORRECTION = 5;
    static final int NEWS_HURRIED = 6;
    static final int NEWS_RECOMMENDED = 7;
    static final int NEWS_NOTICE = 8;
    static final int NEWS_GRADING = 9;
    static final long DAY = 24L * 3600 * 1000;

    private final Server server;
    private final Store store;
    private final Homework.Data data;

    Reports(Server server) {
        this.server = server;
        this.store = server.store;
        this.data = server.store.homework;
    }

    void register() {
        server.on("/homeworkReport/news/getTotalNewsList", c -> new Server.Page(news(c.user, c.str("filters")),
                c.integer("pageNumber"), c.integer("pageSize")));
        server.on("/homeworkReport/news/getStudentTotalNewsList", c -> new Server.Page(news(c.user, c.str("filters")),
                c.integer("pageNumber"), c.integer("pageSize")));
        server.on("/homeworkReport/getStudentList", c -> {
            Store.Department d = store.department(c.need("departmentId"));
            if (d == null) {
                throw Accounts.notFound("department");
            }
            List<Object> out = new ArrayList<Object>();
            for (Store.User s : store.members(d, "S")) {
                List<Homework.Submission> done = submitted(s.id, d.id);
                long latest = 0;
                for (Homework.Submission x : done) {
                    latest = Math.max(latest, x.submitTime);
                }
                out.add(map("userId", s.id, "name", s.name, "type", s.type, "avatar", s.avatar,
                        "newestHomeworkSubmitTime", latest, "homeworkCorrectRate", averageRate(done)));
            }
            return out;
        });
        server.on("/homeworkReport/getStudentDetails/getTeacherStudentBasicDetails", c -> {
            Store.User s = student(c);
            List<Store.Department> classes = store.departmentsOf(s, "T3");
            Map<String, Object> m = map("studentId", s.id, "name", s.name, "gender", s.gender, "avatar", s.avatar,
                    "createTime", s.createTime, "correctRates", recent(s.id, null));
            new Accounts(server).cascade(m, classes.isEmpty() ? null : classes.get(0), c.str("cascadeTypes"));
            return m;
        });
        server.on("/homeworkReport/getStudentDetails/getSurvey", c -> survey(student(c), c.str("departmentId")));
        server.on("/homeworkReport/getStudentDetails/getStudentSurvey", c -> survey(student(c), c.str("departmentId")));
        server.on("/homeworkReport/getStudentDetails/getkonwledgeMastery", c -> {
            Store.User s = student(c);
            Map<String, int[]> byKp = new LinkedHashMap<String, int[]>();
            Map<String, String> names = new LinkedHashMap<String, String>();
            for (Homework.Submission sub : submitted(s.id, c.str("departmentId"))) {
                for (Homework.SingleSubmission ss : sub.singles) {
                    if (ss.result == null) {
                        continue;
                    }
                    for (com.google.gson.JsonElement e : ss.single.knowledgePoints) {
                        com.google.gson.JsonObject kp = e.getAsJsonObject();
                        String id = Homework.text(kp, "id");
                        if (id == null) {
                            continue;
                        }
                        Object[] known = store.knowledgePoint(id); // the app uploads ids only
                        names.put(id, known == null ? Homework.text(kp, "name") : ((Store.KnowledgePoint) known[0]).name);
                        int[] n = byKp.containsKey(id) ? byKp.get(id) : new int[2];
                        n[0] += ss.result;
                        n[1] += 100;
                        byKp.put(id, n);
                    }
                }
            }
            List<Object> out = new ArrayList<Object>();
            for (Map.Entry<String, int[]> e : byKp.entrySet()) {
                out.add(map("kpId", e.getKey(), "kpName", names.get(e.getKey()),
                        "kpCorrectRate", new java.math.BigDecimal(e.getValue()[0]).divide(new java.math.BigDecimal(e.getValue()[1]), 4, java.math.RoundingMode.HALF_UP)));
            }
            return new Server.Page(out, c.integer("pageNumber"), c.integer("pageSize"));
        });
        server.on("/homeworkReport/getStudentDetails/getCorrectRate", c -> correctRates(student(c), c.str("departmentId")));
        server.on("/homeworkReport/getStudentDetails/getStudentCorrectRate", c -> correctRates(student(c), c.str("departmentId")));
        server.on("/homeworkReport/getRecentCompletion", c -> recent(student(c).id, c.str("departmentId")));
        server.on("/homeworkReport/getStudentRecentCompletion", c -> {
            List<Object> all = recent(student(c).id, c.str("departmentId"));
            Integer size = c.integer("pageSize");
            return size == null || size <= 0 || size >= all.size() ? all : all.subList(0, size);
        });
        server.on("/homeworkReport/getHomeworkCount", c -> homeworkCount(c));
        server.on("/homeworkReport/getStudentHomeworkCount", c -> homeworkCount(c));
    }

    // ---------------------------------------------------------------- computations

    List<Object> news(Store.User user, String filters) {
        List<Object[]> items = new ArrayList<Object[]>();
        boolean teacher = user.type.equals("T");
        for (Homework.Deployment dep : data.deployments.values()) {
            Homework.Hw hw = data.homeworks.get(dep.homeworkId);
            Store.Department d = store.department(dep.departmentId);
            if (!filters(filters).isEmpty() && !filters(filters).contains(d.id)
                    && !filters(filters).contains(String.valueOf(hw.subjectId))) {
                continue;
            }
            List<Homework.Submission> subs = submissions(dep.id);
            int submitted = Homework.submittedCount(subs);
            Map<String, Object> base = map("departmentId", d.id, "departmentName", d.name,
                    "teacherName", store.user(hw.teacherId).name, "homeworkName", dep.name, "deadLineTime", dep.dateThru,
                    "memberAmount", subs.size(), "submittedAmount", submitted, "noSubmittedAmount", subs.size() - submitted,
                    "homeworkDeploymentId", dep.id, "subject", hw.subjectId == null ? 0 : hw.subjectId,
                    "homeworkQuestionAmount", Homework.singles(hw).size());
            if (teacher && hw.teacherId.equals(user.id)) {
                Map<String, Object> m = new LinkedHashMap<String, Object>(base);
                boolean toGrade = false;
                for (Homework.Submission x : subs) {
                    toGrade |= x.status.equals("GRADING");
                }
                m.put("type", toGrade ? NEWS_GRADED : NEWS_PUBLISHED);
                m.put("createTime", dep.createTime);
                int checked = 0;
                for (Homework.Submission s : subs) {
                    checked += s.status.equals("COMPLETED") ? 1 : 0;
                }
                m.put("checkAmount", checked);
                items.add(new Object[]{dep.createTime, m});
            } else if (!teacher) {
                for (Homework.Submission s : subs) {
                    if (!s.studentId.equals(user.id) || dep.dateFrom > store.now()) {
                        continue;
                    }
                    Map<String, Object> m = new LinkedHashMap<String, Object>(base);
                    m.put("homeworkSubmissionId", s.id);
                    m.put("studentName", user.name);
                    boolean graded = s.status.equals("COMPLETED") || s.status.equals("CORRECTING");
                    m.put("type", s.status.equals("CORRECTING") ? NEWS_CORRECTION : s.recommended ? NEWS_RECOMMENDED
                            : graded ? NEWS_GRADED : s.status.equals("GRADING") ? NEWS_GRADING
                            : dep.hurried && s.status.equals("PROCESSING") ? NEWS_HURRIED : NEWS_PUBLISHED);
                    m.put("createTime", graded ? s.submitTime : dep.createTime);
                    items.add(new Object[]{m.get("createTime"), m});
                }
            }
        }
        for (Store.Notice n : store.notices) {
            Store.Department d = store.department(n.departmentId);
            if (d == null || !d.members.contains(user.id)
                    || !filters(filters).isEmpty() && !filters(filters).contains(d.id)) {
                continue;
            }
            items.add(new Object[]{n.createTime, map("type", NEWS_NOTICE, "departmentId", d.id, "departmentName", d.name,
                    "departmentMessage", n.title, "createTime", n.createTime,
                    "teacherName", store.user(n.userId) == null ? null : store.user(n.userId).name)});
        }
        Collections.sort(items, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Long.compare((Long) b[0], (Long) a[0]);
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Object[] i : items) {
            out.add(i[1]);
        }
        return out;
    }

    /** The app's filter: department ids (or subjects) joined with "_". */
    static List<String> filters(String filters) {
        List<String> out = new ArrayList<String>();
        if (filters != null) {
            for (String f : filters.split("_")) {
                if (!f.trim().isEmpty()) {
                    out.add(f.trim());
                }
            }
        }
        return out;
    }

    Map<String, Object> survey(Store.User s, String departmentId) {
        List<Homework.Submission> mine = submitted(s.id, departmentId);
        int correct = 0;
        int total = 0;
        for (Homework.Submission x : mine) {
            correct += Homework.correctAmount(x);
            total += x.singles.size();
        }
        float rate = averageRate(mine);
        Store.Department cls = store.departmentsOf(s, "T3").isEmpty() ? null : store.departmentsOf(s, "T3").get(0);
        int classRank = 1;
        int gradeRank = 1;
        for (Store.Department d : store.departments) {
            if (!d.type.equals("T3") || cls == null || store.ancestor(d, "T2") != store.ancestor(cls, "T2")) {
                continue;
            }
            for (Store.User other : store.members(d, "S")) {
                if (!other.id.equals(s.id) && averageRate(submitted(other.id, null)) > rate) {
                    gradeRank++;
                    classRank += d == cls ? 1 : 0;
                }
            }
        }
        return map("abilityValue", new java.math.BigDecimal(rate * 100).setScale(1, java.math.RoundingMode.HALF_UP),
                "studentClassRank", classRank, "studentGradeRank", gradeRank,
                "homeworkCorrectTotalAmount", correct, "homeworkTotalAmount", total);
    }

    Map<String, Object> correctRates(Store.User s, String departmentId) {
        Map<Long, List<Homework.Submission>> mine = new LinkedHashMap<Long, List<Homework.Submission>>();
        Map<Long, List<Homework.Submission>> all = new LinkedHashMap<Long, List<Homework.Submission>>();
        for (Homework.Submission x : data.submissions.values()) {
            Homework.Deployment dep = data.deployments.get(x.deploymentId);
            if (x.status.equals("PROCESSING") || departmentId != null && !departmentId.equals(dep.departmentId)) {
                continue;
            }
            long month = month(x.submitTime);
            add(all, month, x);
            if (x.studentId.equals(s.id)) {
                add(mine, month, x);
            }
        }
        List<Object> student = new ArrayList<Object>();
        List<Object> department = new ArrayList<Object>();
        for (Map.Entry<Long, List<Homework.Submission>> e : all.entrySet()) {
            department.add(map("month", e.getKey(), "correctRate", averageRate(e.getValue())));
            if (mine.containsKey(e.getKey())) {
                student.add(map("month", e.getKey(), "correctRate", averageRate(mine.get(e.getKey()))));
            }
        }
        return map("studentMonthCorrectRate", student, "classMonthCorrectRate", department);
    }

    List<Object> recent(String studentId, String departmentId) {
        List<Homework.Submission> done = submitted(studentId, departmentId);
        Collections.sort(done, new Comparator<Homework.Submission>() {
            @Override
            public int compare(Homework.Submission a, Homework.Submission b) {
                return Long.compare(b.submitTime, a.submitTime);
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Homework.Submission s : done) {
            Homework.Deployment dep = data.deployments.get(s.deploymentId);
            out.add(map("homeworkDeploymentId", dep.id, "homeworkName", dep.name, "questionAmount", s.singles.size(),
                    "homeworkCompleteAmount", Homework.answeredCount(s), "correctRate", Homework.correctRate(s),
                    "createTime", dep.createTime));
        }
        return out;
    }

    /** One entry per day of the last 30, 60 or 90 days with homework of the department. */
    List<Object> homeworkCount(Server.Call c) {
        String departmentId = c.need("departmentId");
        Integer days = c.integer("days");
        long since = store.now() - (days == null ? 90 : days) * DAY;
        List<Object> out = new ArrayList<Object>();
        for (Homework.Deployment dep : data.deployments.values()) {
            if (!dep.departmentId.equals(departmentId) || dep.createTime < since) {
                continue;
            }
            List<Homework.Submission> subs = submissions(dep.id);
            List<Homework.Submission> done = new ArrayList<Homework.Submission>();
            long longest = 0;
            for (Homework.Submission s : subs) {
                if (!s.status.equals("PROCESSING")) {
                    done.add(s);
                    longest = Math.max(longest, s.duration);
                }
            }
            Homework.Submission mine = null;
            for (Homework.Submission s : done) {
                mine = s.studentId.equals(c.user.id) ? s : mine;
            }
            int questions = Homework.singles(data.homeworks.get(dep.homeworkId)).size();
            double submitRate = subs.isEmpty() ? 0 : (double) done.size() / subs.size();
            out.add(map("createTime", dep.createTime, "questionAmount", questions, "questionDayAmount", questions,
                    "homeworkLongestCostTime", longest, "costLongestTime", mine == null ? longest : mine.duration,
                    "homeworkSubmitRate", submitRate, "departmentSubmitRate", submitRate,
                    "homeworkCorrectRate", mine == null ? averageRate(done) : Homework.correctRate(mine),
                    "departmentCorrectRate", averageRate(done)));
        }
        return out;
    }

    // ---------------------------------------------------------------- helpers

    Store.User student(Server.Call c) {
        String id = c.str("userId");
        Store.User s = id == null ? c.user : store.user(id);
        if (s == null) {
            throw Accounts.notFound("user");
        }
        return s;
    }

    List<Homework.Submission> submissions(String deploymentId) {
        List<Homework.Submission> out = new ArrayList<Homework.Submission>();
        for (Homework.Submission s : data.submissions.values()) {
            if (s.deploymentId.equals(deploymentId)) {
                out.add(s);
            }
        }
        return out;
    }

    List<Homework.Submission> submitted(String studentId, String departmentId) {
        List<Homework.Submission> out = new ArrayList<Homework.Submission>();
        for (Homework.Submission s : data.submissions.values()) {
            Homework.Deployment dep = data.deployments.get(s.deploymentId);
            if (s.studentId.equals(studentId) && !s.status.equals("PROCESSING")
                    && (departmentId == null || departmentId.equals(dep.departmentId))) {
                out.add(s);
            }
        }
        return out;
    }

    static float averageRate(List<Homework.Submission> subs) {
        if (subs.isEmpty()) {
            return 0;
        }
        float sum = 0;
        for (Homework.Submission s : subs) {
            sum += Homework.correctRate(s);
        }
        return sum / subs.size();
    }

    static long month(long time) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(java.util.Calendar.DAY_OF_MONTH, 1);
        cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
        cal.set(java.util.Calendar.MINUTE, 0);
        cal.set(java.util.Calendar.SECOND, 0);
        cal.set(java.util.Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    static void add(Map<Long, List<Homework.Submission>> m, long key, Homework.Submission s) {
        if (!m.containsKey(key)) {
            m.put(key, new ArrayList<Homework.Submission>());
        }
        m.get(key).add(s);
    }
}
