// Stand-in for the app's server (the service behind net/Urls): sign-in, accounts, classes and
// groups, notices, the class circle, system messages, feedback, uploads, knowledge points,
// stages and subjects, and the exercise bank.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Accounts {

    static final String FILE_PATH = "/resource/file/";
    static final String KP_FILE_PATH = "/kp/file/";

    private final Server server;
    private final Store store;

    Accounts(Server server) {
        this.server = server;
        this.store = server.store;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Server.ApiError denied(String what) {
        return new Server.ApiError("Permission.Denied", what);
    }

    static Server.ApiError notFound(String what) {
        return new Server.ApiError("Invalid.Parameter", what + " not found");
    }

    void register() {
        // ---- sign-in
        server.on("/application/getApplicationByAccessKey", c -> {
            Store.Application a = store.application;
            return map("accessKey", a.accessKey, "createTime", a.createTime, "dateFrom", a.createTime, "dateThru", null,
                    "enabled", true, "id", a.id, "name", a.name,
                    "rsaModulus", store.rsaModulus().toString(), "rsaPublicExponent", store.rsaExponent().toString(),
                    "tenantId", store.tenant.id, "type", a.type, "updateTime", a.createTime);
        });
        server.on("/user/authenticate", c -> {
            String tenantName = c.str("tenantName");
            if (tenantName != null && !tenantName.equals(store.tenant.name)) {
                throw new Server.ApiError("Invalid.Tenant", "unknown tenant " + tenantName);
            }
            Store.User user = store.userByName(c.need("username"));
            if (user == null) {
                throw new Server.ApiError("Invalid.Username", "unknown user");
            }
            String password = store.decryptPassword(c.str("password"));
            if (password == null) {
                // Encrypted with another key than this server's: the app fetches the key again.
                throw new Server.ApiError("Invalid.Signature", "the password was not encrypted with this server's key");
            }
            if (!password.equals(user.password)) {
                throw new Server.ApiError("Invalid.Password", "user name and password do not match");
            }
            return map("token", store.issueToken(user), "tenantId", store.tenant.id, "serverTime", store.now());
        });
        server.on("/user/authorize", c -> {
            if (!store.tenant.id.equals(c.str("tenantId"))) {
                throw new Server.ApiError("Invalid.Tenant", "unknown tenant");
            }
            Store.User user = store.redeemToken(c.str("token"));
            if (user == null) {
                throw new Server.ApiError("Invalid.Token", "the token is unknown or used");
            }
            return map("longTicket", store.issueTicket(user), "refreshToken", store.issueToken(user),
                    "ticketDateThru", store.now() + 30L * 24 * 3600 * 1000, "userType", user.type);
        });
        // The dev screen's register (RegisterActivity): a user who can then sign in.
        server.on("/user/createUser", c -> {
            if (!store.tenant.id.equals(c.str("tenantId"))) {
                throw new Server.ApiError("Invalid.Tenant", "unknown tenant");
            }
            String username = c.need("userName");
            if (store.userByName(username) != null) {
                throw new Server.ApiError("Invalid.Username", "the user name is taken");
            }
            Store.User u = new Store.User();
            u.id = store.newId("u");
            u.username = username;
            u.password = c.need("password");
            u.name = c.need("name");
            u.type = "TEACHER".equals(c.str("type")) ? "T" : "S";
            u.gender = c.integer("gender") == null ? 0 : c.integer("gender");
            u.avatar = c.str("avatarUrl");
            u.createTime = store.now();
            Store.Department d = store.department(c.str("departmentId"));
            if (d != null) {
                d.members.add(u.id);
            }
            store.users.add(u);
            return map("userId", u.id);
        });
        server.on("/account/user/getUserByLongTicket", c -> {
            Store.User u = c.user;
            Map<String, Object> m = map("id", u.id, "name", u.name, "gender", u.gender, "phoneNumber", u.phoneNumber,
                    "avatar", u.avatar, "subjectId", u.subjects.isEmpty() ? null : String.valueOf(u.subjects.get(0)));
            List<Store.Department> classes = store.departmentsOf(u, "T3");
            cascade(m, classes.isEmpty() ? null : classes.get(0), c.str("cascadeTypes"));
            return m;
        });
        server.on("/system/getSystemTime", c -> String.valueOf(store.now()));
        server.on("/errormsg/getSystemErrorMessageMapping", c -> {
            List<Object> out = new ArrayList<Object>();
            for (Map.Entry<String, String> e : store.errorMessages.entrySet()) {
                out.add(map("errorCode", e.getKey(), "message", e.getValue(), "locale", c.str("locale")));
            }
            return out;
        });

        // ---- accounts and departments
        server.on("/account/getRelateDepartments", c -> {
            Store.User u = userParam(c);
            String type = c.str("type") == null ? "CLASS" : c.str("type");
            List<Object> out = new ArrayList<Object>();
            for (Store.Department d : store.departmentsOf(u, type.equals("GROUP") ? "GROUP" : "T3")) {
                Map<String, Object> m = map("departmentId", d.id, "name", d.name, "avatar", d.avatar,
                        "departmentNumber", number(d), "memberAmount", store.members(d, "S").size());
                cascade(m, d, c.str("cascadeTypes"));
                out.add(m);
            }
            return out;
        });
        server.on("/account/getChatMembers", c -> {
            Store.User u = userParam(c);
            List<Store.Department> departments = new ArrayList<Store.Department>();
            if (c.str("departmentId") != null) {
                departments.add(memberDepartment(c, c.str("departmentId")));
            } else {
                departments.addAll(store.departmentsOf(u, "T3"));
            }
            Set<String> seen = new LinkedHashSet<String>();
            List<Object> out = new ArrayList<Object>();
            for (Store.Department d : departments) {
                for (Store.User m : store.members(d, null)) {
                    if (seen.add(m.id)) {
                        out.add(member(m));
                    }
                }
            }
            return out;
        });
        server.on("/account/getDepartmentAllMember", c -> {
            List<Object> out = new ArrayList<Object>();
            for (Store.User m : store.members(memberDepartment(c, c.need("departmentId")), null)) {
                out.add(map("userId", m.id, "name", m.name, "type", m.type, "avatar", m.avatar));
            }
            return out;
        });
        server.on("/account/department/getDepartmentStudents", c -> {
            List<Object> out = new ArrayList<Object>();
            for (Store.User m : store.members(memberDepartment(c, c.need("departmentId")), "S")) {
                out.add(map("studentId", m.id, "name", m.name));
            }
            return out;
        });
        server.on("/account/department/getDepartmentBasic", c -> {
            Store.Department d = memberDepartment(c, c.need("departmentId"));
            Store.User master = d.master == null ? null : store.user(d.master);
            Map<String, Object> m = map("classId", d.id, "name", d.name, "avatar", d.avatar, "departmentNumber", d.number,
                    "master", master == null ? null : master.name,
                    "memberAmount", String.valueOf(store.members(d, "S").size()));
            cascade(m, d, c.str("cascadeTypes"));
            return m;
        });
        server.on("/account/department/updateDepartment", c -> {
            Store.Department d = memberDepartment(c, c.need("departmentId"));
            if (!c.user.id.equals(d.master)) {
                throw denied("only the head of a department renames it");
            }
            d.name = c.need("departmentName");
            return map("name", d.name);
        });
        server.on("/account/department/createGroup", c -> {
            teacherOnly(c);
            Store.Department g = new Store.Department();
            g.id = store.newId("g");
            g.type = "GROUP";
            g.name = c.need("name");
            g.avatar = c.str("avatar");
            g.master = c.user.id;
            g.createTime = store.now();
            List<Store.Department> classes = store.departmentsOf(c.user, "T3");
            g.parentId = classes.isEmpty() ? null : classes.get(0).id;
            g.number = String.valueOf(1000 + store.departments.size());
            g.members.add(c.user.id);
            for (String id : c.list("studentId")) {
                addStudent(c, g, id);
            }
            store.departments.add(g);
            return map("groupId", g.id);
        });
        server.on("/account/department/deleteGroup", c -> {
            Store.Department g = group(c);
            store.departments.remove(g);
            return null;
        });
        server.on("/account/department/addGroupMember", c -> {
            Store.Department g = group(c);
            for (String id : c.list("studentIdList")) {
                addStudent(c, g, id);
            }
            return null;
        });
        server.on("/account/department/deleteGroupMember", c -> {
            Store.Department g = group(c);
            // The app joins the ids of the members it removes with "_".
            for (String id : c.need("userId").split("_")) {
                if (!g.members.remove(id)) {
                    throw notFound("member");
                }
            }
            return null;
        });
        server.on("/account/department/getExternalStudentList", c -> {
            Store.Department g = memberDepartment(c, c.need("departmentId"));
            List<Object> out = new ArrayList<Object>();
            for (Store.Department d : store.departmentsOf(c.user, "T3")) {
                List<Object> students = new ArrayList<Object>();
                for (Store.User s : store.members(d, "S")) {
                    if (!g.members.contains(s.id)) {
                        students.add(map("studentId", s.id, "studentName", s.name));
                    }
                }
                if (!students.isEmpty()) {
                    Map<String, Object> m = map("departmentName", d.name, "studentList", students);
                    cascade(m, d, c.str("cascadeTypes"));
                    out.add(m);
                }
            }
            return out;
        });
        server.on("/account/user/getTeachersList", c -> {
            List<Object> out = new ArrayList<Object>();
            for (Store.User t : store.members(memberDepartment(c, c.need("departmentId")), "T")) {
                out.add(map("teacherId", t.id, "name", t.name, "gender", t.gender, "avatar", t.avatar,
                        "subject", t.subjects.isEmpty() ? 0 : t.subjects.get(0)));
            }
            return out;
        });
        server.on("/account/user/getTeacherBasic", c -> {
            Store.User t = store.user(c.need("userId"));
            if (t == null || !t.type.equals("T")) {
                throw notFound("teacher");
            }
            // The app reads "subject" as an index into its subject names, as in getTeachersList.
            Map<String, Object> m = map("id", t.id, "name", t.name, "gender", t.gender, "avatar", t.avatar,
                    "subject", String.valueOf(t.subjects.isEmpty() ? 0 : t.subjects.get(0)));
            List<Store.Department> classes = store.departmentsOf(t, "T3");
            cascade(m, classes.isEmpty() ? null : classes.get(0), c.str("cascadeTypes"));
            return m;
        });
        server.on("/account/user/getUserRelation", c -> {
            Store.User s = store.user(c.need("userId"));
            if (s == null) {
                throw notFound("user");
            }
            List<Object> out = new ArrayList<Object>();
            for (Store.Relation r : s.parents) {
                out.add(map("id", r.id, "name", r.name, "phoneNumber", r.phoneNumber, "relation", r.relation));
            }
            return out;
        });
        server.on("/account/user/getMyAlbum", c -> {
            String userId = c.str("userId") == null ? c.user.id : c.str("userId");
            List<Object> out = new ArrayList<Object>();
            for (Store.Message m : newestFirst(store.messages)) {
                if (m.userId.equals(userId)) {
                    out.add(map("messageId", m.id, "content", m.content, "createTime", m.createTime));
                }
            }
            return new Server.Page(out, c.integer("pageNumber"), c.integer("pageSize"));
        });

        // ---- notices
        server.on("/account/department/getDepartmentNotices", c -> {
            Store.Department d = memberDepartment(c, c.need("departmentId"));
            List<Object> out = new ArrayList<Object>();
            for (Store.Notice n : newestFirst(store.notices)) {
                if (n.departmentId.equals(d.id)) {
                    Store.User author = store.user(n.userId);
                    out.add(map("noticeId", n.id, "title", n.title, "noticeMessage", n.content, "createTime", n.createTime,
                            "userId", n.userId, "username", author == null ? null : author.name));
                }
            }
            return out;
        });
        server.on("/account/department/createDepartmentNotice", c -> {
            teacherOnly(c);
            Store.Department d = memberDepartment(c, c.need("departmentId"));
            Store.Notice n = new Store.Notice();
            n.id = store.newId("n");
            n.departmentId = d.id;
            n.userId = c.user.id;
            n.title = c.str("title");
            n.content = c.str("content");
            n.isPublic = !"false".equals(c.str("idPublic"));
            n.createTime = store.now();
            store.notices.add(n);
            return map("noticeId", n.id);
        });
        server.on("/account/department/deleteDepartmentNotice", c -> {
            String id = c.need("departmentNoticeId");
            for (Store.Notice n : store.notices) {
                if (n.id.equals(id)) {
                    if (!n.userId.equals(c.user.id)) {
                        throw denied("only its author deletes a notice");
                    }
                    store.notices.remove(n);
                    return null;
                }
            }
            throw notFound("notice");
        });

        // ---- class circle
        server.on("/account/department/getDepartmentMessage", c -> {
            Store.Department d = memberDepartment(c, c.need("departmentId"));
            List<Object> out = new ArrayList<Object>();
            for (Store.Message m : newestFirst(store.messages)) {
                if (m.departmentId.equals(d.id)) {
                    Store.User author = store.user(m.userId);
                    out.add(map("id", m.id, "userId", m.userId, "userName", author == null ? null : author.name,
                            "avatar", author == null ? null : author.avatar, "content", m.content, "createTime", m.createTime));
                }
            }
            return new Server.Page(out, c.integer("pageNumber"), c.integer("pageSize"));
        });
        server.on("/account/department/createDepartmentMessage", c -> {
            Store.Department d = memberDepartment(c, c.need("departmentId"));
            Store.Message m = new Store.Message();
            m.id = store.newId("m");
            m.departmentId = d.id;
            m.userId = c.user.id;
            m.content = c.need("content");
            m.createTime = store.now();
            store.messages.add(m);
            return map("messageId", m.id);
        });
        server.on("/account/department/deleteDepartmentMessage", c -> {
            String id = c.need("messageId");
            for (Store.Message m : store.messages) {
                if (m.id.equals(id)) {
                    Store.Department d = store.department(m.departmentId);
                    if (!m.userId.equals(c.user.id) && (d == null || !c.user.id.equals(d.master))) {
                        throw denied("only its author deletes a post");
                    }
                    store.messages.remove(m);
                    return null;
                }
            }
            throw notFound("message");
        });

        // ---- me
        server.on("/account/department/getSystemMessage", c -> {
            List<Object> out = new ArrayList<Object>();
            for (Store.SystemMessage m : newestFirst(store.systemMessages)) {
                if (m.userId.equals(c.user.id)) {
                    out.add(map("messageId", m.id, "content", m.content, "createTime", m.createTime,
                            "homeworkDeploymentId", m.homeworkDeploymentId));
                }
            }
            return new Server.Page(out, c.integer("pageNumber"), c.integer("pageSize"));
        });
        server.on("/account/department/createSuggestionFeedback", c -> {
            Store.Feedback f = new Store.Feedback();
            f.id = store.newId("f");
            f.userId = c.user.id;
            f.content = c.need("content");
            f.createTime = store.now();
            store.feedbacks.add(f);
            return map("feedbackId", f.id);
        });

        // ---- files
        server.on("/resource/uploadResource", c -> {
            if (c.files.isEmpty()) {
                throw new Server.ApiError("Invalid.Parameter", "no file");
            }
            List<Object> out = new ArrayList<Object>();
            for (Server.Part p : c.files) {
                Store.Upload u = new Store.Upload();
                u.id = store.newId("r");
                u.name = p.fileName;
                u.contentType = p.contentType;
                u.data = p.data;
                u.userId = c.user.id;
                store.uploads.put(u.id, u);
                out.add(map("id", u.id, "url", server.baseUrl() + FILE_PATH + u.id + "/" + urlName(u.name)));
            }
            return out;
        });

        // ---- knowledge points, stages and subjects
        server.on("/kp/getKnowledgePointResource", c -> {
            Integer stage = c.integer("educationalStageId");
            Integer subject = c.integer("subjectId");
            List<Object> out = new ArrayList<Object>();
            if (store.stageName(stage) != null && store.subjectName(subject) != null) {
                out.add(map("version", store.kpVersion(stage, subject),
                        "url", server.baseUrl() + KP_FILE_PATH + stage + "-" + subject + ".json"));
            }
            return out;
        });
        server.on("/user/getEducationalStageSubjects", c -> stageSubjects(c.user));
        server.on("/user/getDefaultEducationalStageSubject", c -> {
            Store.User u = c.user;
            if (u.stageId != null && u.subjectId != null) {
                return stageSubject(u.stageId, u.subjectId);
            }
            // Until one is saved: the first of the user's that has a knowledge-point tree.
            List<Object> all = stageSubjects(u);
            for (Object o : all) {
                Map<?, ?> m = (Map<?, ?>) o;
                if (store.knowledgePoints.containsKey(m.get("educationalStageId") + "-" + m.get("subjectId"))) {
                    return o;
                }
            }
            return all.isEmpty() ? new ArrayList<Object>() : all.subList(0, 1);
        });
        server.on("/user/saveEducationalStageSubject", c -> {
            Integer stage = c.integer("educationalStageId");
            Integer subject = c.integer("subjectId");
            if (store.stageName(stage) == null || store.subjectName(subject) == null) {
                throw new Server.ApiError("Invalid.Parameter", "unknown stage or subject");
            }
            c.user.stageId = stage;
            c.user.subjectId = subject;
            return null;
        });

        // ---- exercise bank
        server.on("/exercise/search", c -> {
            Set<String> kps = new LinkedHashSet<String>(store.leavesUnder(c.need("knowledgePointId")));
            List<String> formTypes = c.list("formType");
            List<String> levels = c.list("difficulty");
            List<Store.Exercise> found = new ArrayList<Store.Exercise>();
            for (Store.Exercise e : store.exercises) {
                boolean kp = false;
                for (String id : e.knowledgePointIds) {
                    kp |= kps.contains(id);
                }
                if (kp && (formTypes.isEmpty() || containsInt(formTypes, e.formType))
                        && (levels.isEmpty() || containsInt(levels, e.difficulty))) {
                    found.add(e);
                }
            }
            Integer sizeParam = c.integer("pageSize");
            int size = sizeParam == null || sizeParam <= 0 ? 20 : sizeParam;
            Integer startParam = c.integer("start");
            int start = startParam == null || startParam < 0 ? 0 : startParam;
            // The app asks from a random offset after a filter change: it wraps round the results,
            // and a page runs on from the first result past the last.
            if (start >= found.size() && !found.isEmpty()) {
                start = start % found.size();
            }
            List<Object> values = new ArrayList<Object>();
            for (int i = start; values.size() < Math.min(size, found.size()); i++) {
                Store.Exercise e = found.get(i % found.size());
                values.add(map("id", e.id, "content", e.content, "difficulty", e.difficulty, "formType", e.formType,
                        "homeworkGroupId", null, "answerOptions", e.answerOptions));
            }
            return map("startCount", start, "endCount", start + values.size() - 1, "totalCount", found.size(),
                    "maxCount", found.size(), "pageNumber", start / size, "pageCount", (found.size() + size - 1) / size,
                    "values", values);
        });
        server.on("/exercise/getExerciseDetail", c -> {
            Store.Exercise e = store.exercise(c.need("Id"));
            if (e == null) {
                return new ArrayList<Object>();
            }
            Map<String, Object> solution = map("analysis", e.analysis, "answers", e.answers, "comment", null,
                    "general", null, "qas", new ArrayList<Object>());
            return map("id", e.id, "content", e.content, "formType", e.formType, "difficulty", e.difficulty,
                    "answerOptions", e.answerOptions, "answers", e.answers, "solutions", Collections.singletonList(solution));
        });
    }

    // ---------------------------------------------------------------- helpers

    /** Adds the names of the school, grade and class above d under the keys T1, T2, T3 asked for. */
    void cascade(Map<String, Object> m, Store.Department d, String cascadeTypes) {
        String types = cascadeTypes == null ? "T1_T2_T3" : Store.toInfiniteTypes(cascadeTypes);
        for (String t : new String[]{"T1", "T2", "T3"}) {
            if (types.contains(t)) {
                Store.Department a = store.ancestor(d, t);
                m.put(t, a == null ? null : a.name);
            }
        }
    }

    static Object number(Store.Department d) {
        try {
            return Integer.parseInt(d.number);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    Map<String, Object> member(Store.User m) {
        return map("userId", m.id, "name", m.name, "type", m.type, "avatar", m.avatar,
                "newestHomeworkSubmitTime", 0, "homeworkCorrectRate", 0);
    }

    Store.User userParam(Server.Call c) {
        String id = c.str("userId");
        if (id == null || id.isEmpty() || id.equals(c.user.id)) {
            return c.user;
        }
        Store.User u = store.user(id);
        if (u == null) {
            throw notFound("user");
        }
        return u;
    }

    /** A department the caller belongs to (or, for a teacher, a group under one of his classes). */
    Store.Department memberDepartment(Server.Call c, String id) {
        Store.Department d = store.department(id);
        if (d == null) {
            throw notFound("department");
        }
        if (!d.members.contains(c.user.id) && !c.user.id.equals(d.master)) {
            throw denied("not a member of " + d.name);
        }
        return d;
    }

    Store.Department group(Server.Call c) {
        Store.Department g = store.department(c.need("departmentId"));
        if (g == null || !g.type.equals("GROUP")) {
            throw notFound("group");
        }
        if (!c.user.id.equals(g.master)) {
            throw denied("only the creator manages a group");
        }
        return g;
    }

    void addStudent(Server.Call c, Store.Department g, String id) {
        Store.User s = store.user(id);
        if (s == null || !s.type.equals("S")) {
            throw notFound("student " + id);
        }
        boolean taught = false;
        for (Store.Department d : store.departmentsOf(s, "T3")) {
            taught |= d.members.contains(c.user.id);
        }
        if (!taught) {
            throw denied(s.name + " is not in a class of yours");
        }
        if (!g.members.contains(s.id)) {
            g.members.add(s.id);
        }
    }

    static void teacherOnly(Server.Call c) {
        if (!c.user.type.equals("T")) {
            throw denied("teachers only");
        }
    }

    List<Object> stageSubjects(Store.User u) {
        List<Object> out = new ArrayList<Object>();
        for (Store.Named stage : store.stages) {
            for (Store.Named subject : store.subjects) {
                if (u.subjects.isEmpty() || u.subjects.contains(subject.id)) {
                    out.add(stageSubject(stage.id, subject.id));
                }
            }
        }
        return out;
    }

    Map<String, Object> stageSubject(int stage, int subject) {
        return map("educationalStageId", stage, "educationalStageName", store.stageName(stage),
                "subjectId", subject, "subjectName", store.subjectName(subject), "tenantId", store.tenant.id);
    }

    static boolean containsInt(List<String> values, int v) {
        for (String s : values) {
            try {
                if ((int) Double.parseDouble(s) == v) {
                    return true;
                }
            } catch (NumberFormatException e) {
                // not a number: matches nothing
            }
        }
        return false;
    }

    static String urlName(String name) {
        try {
            return java.net.URLEncoder.encode(name == null ? "file" : name, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> List<T> newestFirst(List<T> list) {
        List<T> out = new ArrayList<T>(list);
        Collections.reverse(out);
        return out;
    }
}
