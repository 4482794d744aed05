// Stand-in for the app's server (the service behind net/Urls): the data it keeps in memory,
// seeded at start from stubs/server/seed.json, and the look-ups over it.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

public class Store {

    public static class Application {
        public String id;
        public String name;
        public String accessKey;
        public String tenantId;
        public String type;
        public long createTime;
    }

    public static class Tenant {
        public String id;
        public String name;
    }

    public static class Relation {
        public String id;
        public String name;
        public String phoneNumber;
        public String relation;
    }

    public static class User {
        public String id;
        public String username;
        public String password;
        /** T (teacher) or S (student). */
        public String type;
        public String name;
        public int gender;
        public String phoneNumber;
        public String avatar;
        public List<Integer> subjects = new ArrayList<Integer>();
        public List<Relation> parents = new ArrayList<Relation>();
        public Integer stageId;
        public Integer subjectId;
        public long createTime;
    }

    public static class Department {
        public String id;
        /** T1 school, T2 grade, T3 class, or GROUP. */
        public String type;
        public String name;
        public String parentId;
        public String number;
        public String avatar;
        /** The head teacher of a class, the creator of a group. */
        public String master;
        public List<String> members = new ArrayList<String>();
        public long createTime;
    }

    public static class Notice {
        public String id;
        public String departmentId;
        public String userId;
        public String title;
        public String content;
        public boolean isPublic;
        public long createTime;
    }

    public static class Message {
        public String id;
        public String departmentId;
        public String userId;
        public String content;
        public long createTime;
    }

    public static class SystemMessage {
        public String id;
        public String userId;
        public String content;
        public String homeworkDeploymentId;
        public long createTime;
    }

    public static class Feedback {
        public String id;
        public String userId;
        public String content;
        public long createTime;
    }

    public static class Upload {
        public String id;
        public String name;
        public String contentType;
        public String userId;
        public byte[] data;
    }

    public static class Option {
        public int seq;
        public String content;
    }

    public static class Exercise {
        public String id;
        public int stageId;
        public int subjectId;
        public List<String> knowledgePointIds = new ArrayList<String>();
        /** 1 fill-in, 2 choice, 3 and 5 short answer, 4 true/false. */
        public int formType;
        /** Level 1..10. */
        public int difficulty;
        public String content;
        public List<Option> answerOptions = new ArrayList<Option>();
        public List<Option> answers = new ArrayList<Option>();
        public String analysis;
    }

    public static class KnowledgePoint {
        public String id;
        public String name;
        public List<KnowledgePoint> subKpList = new ArrayList<KnowledgePoint>();
    }

    public static class Named {
        public int id;
        public String name;
    }

    // ---- seeded
    public Application application;
    public Tenant tenant;
    public JsonObject appUpdate;
    public List<Named> stages = new ArrayList<Named>();
    public List<Named> subjects = new ArrayList<Named>();
    public List<User> users = new ArrayList<User>();
    public List<Department> departments = new ArrayList<Department>();
    public List<Notice> notices = new ArrayList<Notice>();
    public List<Message> messages = new ArrayList<Message>();
    public List<SystemMessage> systemMessages = new ArrayList<SystemMessage>();
    /** Trees by "stageId-subjectId": the first level below the root. */
    public Map<String, List<KnowledgePoint>> knowledgePoints = new LinkedHashMap<String, List<KnowledgePoint>>();
    public Map<String, Long> knowledgePointVersions = new HashMap<String, Long>();
    public List<Exercise> exercises = new ArrayList<Exercise>();
    public Map<String, String> errorMessages = new LinkedHashMap<String, String>();

    // ---- kept while running
    public List<Feedback> feedbacks = new ArrayList<Feedback>();
    public transient Map<String, Upload> uploads = new HashMap<String, Upload>();
    transient Map<String, String> tokens = new HashMap<String, String>();
    transient Map<String, String> tickets = new HashMap<String, String>();
    transient KeyPair rsa;
    transient Homework.Data homework = new Homework.Data();
    private transient long counter;

    public static Store load(String seedPath) throws IOException {
        File seed = seedPath != null ? new File(seedPath) : defaultSeed();
        String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
        Store store = new Gson().fromJson(text, Store.class);
        store.uploads = new HashMap<String, Upload>();
        store.tokens = new HashMap<String, String>();
        store.tickets = new HashMap<String, String>();
        store.homework = new Homework.Data();
        store.feedbacks = new ArrayList<Feedback>();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            store.rsa = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return store;
    }

    private static File defaultSeed() {
        String prop = System.getProperty("server.seed");
        if (prop != null) {
            return new File(prop);
        }
        File here = new File("stubs/server/seed.json");
        if (here.exists()) {
            return here;
        }
        try {
            File classes = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return new File(classes, "../../stubs/server/seed.json");
        } catch (Exception e) {
            return here;
        }
    }

    public synchronized String newId(String prefix) {
        counter++;
        return prefix + String.format("%06d", counter);
    }

    public long now() {
        return System.currentTimeMillis();
    }

    // ---- sign-in

    public BigInteger rsaModulus() {
        return ((RSAPublicKey) rsa.getPublic()).getModulus();
    }

    public BigInteger rsaExponent() {
        return ((RSAPublicKey) rsa.getPublic()).getPublicExponent();
    }

    /** The password the app sent as RSA/ECB/PKCS1Padding cipher bytes in lower-case hex; null if it does not decrypt. */
    public String decryptPassword(String hex) {
        try {
            if (hex == null || hex.isEmpty() || hex.length() % 2 != 0) {
                return null;
            }
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            int block = (rsaModulus().bitLength() + 7) / 8;
            StringBuilder out = new StringBuilder();
            java.io.ByteArrayOutputStream plain = new java.io.ByteArrayOutputStream();
            for (int off = 0; off < data.length; off += block) {
                plain.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
            }
            out.append(new String(plain.toByteArray(), StandardCharsets.UTF_8));
            return out.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public String issueToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.id);
        return token;
    }

    public User redeemToken(String token) {
        String userId = token == null ? null : tokens.remove(token);
        return userId == null ? null : user(userId);
    }

    public String issueTicket(User user) {
        String ticket = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, user.id);
        return ticket;
    }

    public User userByTicket(String ticket) {
        String userId = tickets.get(ticket);
        return userId == null ? null : user(userId);
    }

    // ---- look-ups

    public User user(String id) {
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    public User userByName(String username) {
        for (User u : users) {
            if (u.username != null && u.username.equals(username)) {
                return u;
            }
        }
        return null;
    }

    public Department department(String id) {
        for (Department d : departments) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    /** The departments of a type that the user belongs to. */
    public List<Department> departmentsOf(User user, String type) {
        List<Department> out = new ArrayList<Department>();
        for (Department d : departments) {
            if (d.type.equals(type) && d.members.contains(user.id)) {
                out.add(d);
            }
        }
        return out;
    }

    /** The ancestor of a department with the given type (itself included), or null. */
    public Department ancestor(Department d, String type) {
        while (d != null && !d.type.equals(type)) {
            d = d.parentId == null ? null : department(d.parentId);
        }
        return d;
    }

    public List<User> members(Department d, String type) {
        List<User> out = new ArrayList<User>();
        for (String id : d.members) {
            User u = user(id);
            if (u != null && (type == null || u.type.equals(type))) {
                out.add(u);
            }
        }
        return out;
    }

    public String subjectName(Integer id) {
        for (Named s : subjects) {
            if (id != null && s.id == id) {
                return s.name;
            }
        }
        return null;
    }

    public String stageName(Integer id) {
        for (Named s : stages) {
            if (id != null && s.id == id) {
                return s.name;
            }
        }
        return null;
    }

    public Exercise exercise(String id) {
        for (Exercise e : exercises) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }

    /** The knowledge point of that id in any tree, with its stage and subject, or null. */
    public Object[] knowledgePoint(String id) {
        for (Map.Entry<String, List<KnowledgePoint>> tree : knowledgePoints.entrySet()) {
            KnowledgePoint kp = find(tree.getValue(), id);
            if (kp != null) {
                String[] ss = tree.getKey().split("-");
                return new Object[]{kp, Integer.valueOf(ss[0]), Integer.valueOf(ss[1])};
            }
        }
        return null;
    }

    private static KnowledgePoint find(List<KnowledgePoint> list, String id) {
        for (KnowledgePoint kp : list) {
            if (kp.id.equals(id)) {
                return kp;
            }
            KnowledgePoint sub = find(kp.subKpList, id);
            if (sub != null) {
                return sub;
            }
        }
        return null;
    }

    /** The leaf ids under a knowledge point (itself when it is a leaf). */
    public List<String> leavesUnder(String id) {
        List<String> out = new ArrayList<String>();
        Object[] found = knowledgePoint(id);
        if (found != null) {
            collect((KnowledgePoint) found[0], out);
        }
        return out;
    }

    private static void collect(KnowledgePoint kp, List<String> out) {
        out.add(kp.id);
        for (KnowledgePoint sub : kp.subKpList) {
            collect(sub, out);
        }
    }

    /**
     * The knowledge-point file of a stage and subject ("2-3.json"): a root item whose subKpList
     * holds the tree, each item with the fields of the app's KnowledgePointItem.
     */
    public Upload kpFile(String name) {
        String key = name.endsWith(".json") ? name.substring(0, name.length() - 5) : name;
        String[] ss = key.split("-");
        if (ss.length != 2) {
            return null;
        }
        int stage;
        int subject;
        try {
            stage = Integer.parseInt(ss[0]);
            subject = Integer.parseInt(ss[1]);
        } catch (NumberFormatException e) {
            return null;
        }
        if (stageName(stage) == null || subjectName(subject) == null) {
            return null;
        }
        List<KnowledgePoint> tree = knowledgePoints.get(key);
        JsonObject root = kpJson(key, stageName(stage) + subjectName(subject), null, 0, stage, subject,
                tree == null ? new ArrayList<KnowledgePoint>() : tree);
        Upload file = new Upload();
        file.name = name;
        file.contentType = "application/json; charset=utf-8";
        file.data = root.toString().getBytes(StandardCharsets.UTF_8);
        return file;
    }

    private JsonObject kpJson(String id, String name, String parentId, int depth, int stage, int subject, List<KnowledgePoint> subs) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("parentId", parentId);
        o.addProperty("depth", depth);
        o.addProperty("educationalStageId", stage);
        o.addProperty("subjectId", subject);
        o.addProperty("createTime", application.createTime);
        o.addProperty("updateTime", application.createTime);
        com.google.gson.JsonArray children = new com.google.gson.JsonArray();
        for (KnowledgePoint kp : subs) {
            children.add(kpJson(kp.id, kp.name, id, depth + 1, stage, subject, kp.subKpList));
        }
        o.add("subKpList", children);
        return o;
    }

    public long kpVersion(int stage, int subject) {
        Long v = knowledgePointVersions.get(stage + "-" + subject);
        return v == null ? 1L : v;
    }

    /** SCHOOL/GRADE/CLASS as the server names them (T1/T2/T3). */
    public static String toInfiniteTypes(String local) {
        return local.replace("SCHOOL", "T1").replace("GRADE", "T2").replace("CLASS", "T3");
    }

    public static String toLocalTypes(String infinite) {
        return infinite.replace("T1", "SCHOOL").replace("T2", "GRADE").replace("T3", "CLASS");
    }
}
