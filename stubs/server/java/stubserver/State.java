package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stub server's data: loaded from the class-path resource seed.json, then kept and changed in memory.
 * Every entity keeps its seed object in {@code json} for keys read only by one route.
 */
public class State {
    /** Absolute base of this server, e.g. "http://127.0.0.1:8090/". */
    public final String base;
    public final JSONObject seed;
    public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    public final Map<Integer, School> schools = new LinkedHashMap<Integer, School>();
    public final Map<Integer, Clazz> classes = new LinkedHashMap<Integer, Clazz>();
    public final Map<Integer, Grade> grades = new LinkedHashMap<Integer, Grade>();
    public final Map<Integer, Version> versions = new LinkedHashMap<Integer, Version>();
    public final Map<Integer, Term> terms = new LinkedHashMap<Integer, Term>();
    public final Map<Integer, Unit> units = new LinkedHashMap<Integer, Unit>();
    public final Map<Integer, Word> words = new LinkedHashMap<Integer, Word>();
    public final Map<String, Licence> licences = new LinkedHashMap<String, Licence>();
    /** SMS codes sent, by phone number (read by tests through GET /debug/sms?phone=). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    /** Study-time records taken (tjdate/record), as "user id/module id/start/end". */
    public final Set<String> timeRecords = ConcurrentHashMap.newKeySet();
    /** For tests: milliseconds added to the server's clock (unlogin/getServerTimes). */
    public volatile long clockOffset;
    /** Phones whose SMS code was checked by signup/validateRegister, until they sign up. */
    public final Set<String> verifiedPhones = new HashSet<String>();
    /** Third-party (WeChat) open ids bound to users. */
    public final Map<String, User> openIds = new HashMap<String, User>();
    /** Feedback sent through feedback/submit. */
    public final List<JSONObject> feedback = new ArrayList<JSONObject>();
    /** Resource packages built so far, by unit id. */
    public final Map<Integer, byte[]> zips = new HashMap<Integer, byte[]>();
    /** Every session ever issued; only a user's latest one ({@link User#sid}) is current. */
    public final Map<String, User> sessions = new HashMap<String, User>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId;

    public static class User {
        public JSONObject json;
        public int id;
        public String userId;
        public String username;
        public String password;
        /** student, teacher or client */
        public String role;
        public String realName;
        public String phone;
        public String sex;
        public String birthday;
        public String email;
        public String description;
        /** relative to the server base, e.g. "main/resources/touxiang/tx1.png" */
        public String imagepath;
        public String licenseKey;
        public int validityDays;
        public int schoolId;
        public int classId;
        public int gradeId;
        public String serverCode;
        public String userFrom;
        /** textbook choice; 0 = none */
        public int versionId;
        public int termId;
        public int unitId;
        public long countStudyTime;
        public int coins;
        /** current session id, or null */
        public String sid;
        public final Set<Integer> favorites = new LinkedHashSet<Integer>();
        public final Map<Integer, Progress> progress = new HashMap<Integer, Progress>();
        public final Map<Integer, Wrong> wrong = new LinkedHashMap<Integer, Wrong>();
        /** coins earned per day, "yyyy-MM-dd" */
        public final Map<String, Integer> coinsByDay = new LinkedHashMap<String, Integer>();
        /** per word: {answers, right, wrong} over all modes */
        public final Map<Integer, int[]> wordStats = new HashMap<Integer, int[]>();
        /** word ids of the current wrong-word review round */
        public final List<Integer> review = new ArrayList<Integer>();
        public final Mode reviewMode = new Mode();

        /** Adds (or with n < 0 takes back) coins, also in today's tally. */
        public void addCoins(int n) {
            coins += n;
            String day = today();
            Integer d = coinsByDay.get(day);
            coinsByDay.put(day, (d == null ? 0 : d) + n);
        }

        /** A word answered wrongly goes (again) into the wrong-word book, not mastered. */
        public void addWrong(int wordId) {
            Wrong x = wrong.get(wordId);
            if (x == null) {
                x = new Wrong();
                x.wordId = wordId;
                wrong.put(wordId, x);
            }
            x.count++;
            x.master = false;
        }

        public Progress progress(int unitId) {
            Progress p = progress.get(unitId);
            if (p == null) {
                p = new Progress();
                progress.put(unitId, p);
            }
            return p;
        }
    }

    /** One learning mode of one unit for one user: answers and coins of the current round, rounds done, last score. */
    public static class Mode {
        /** highest question answered in the current round (1-based) */
        public int pos;
        /** rounds completed */
        public int num;
        /** score of the last completed round, 0..100 */
        public double score;
        public boolean done;
        public final Map<Integer, Boolean> answers = new HashMap<Integer, Boolean>();
        public final Map<Integer, Integer> coins = new HashMap<Integer, Integer>();

        public int right() {
            int n = 0;
            for (boolean b : answers.values()) {
                n += b ? 1 : 0;
            }
            return n;
        }

        public int wrong() {
            return answers.size() - right();
        }

        public int coins() {
            int n = 0;
            for (int c : coins.values()) {
                n += c;
            }
            return n;
        }

        /** The question to resume at: after the last answered one, or 1 when the round is over. */
        public int resume(int total) {
            return done || pos >= total ? 1 : pos + 1;
        }
    }

    /** A user's progress in one unit. */
    public static class Progress {
        public final Map<String, Mode> modes = new HashMap<String, Mode>();
        public int bestMatchTime;
        public int cardPos;

        public Mode mode(String name) {
            Mode m = modes.get(name);
            if (m == null) {
                m = new Mode();
                modes.put(name, m);
            }
            return m;
        }
    }

    /** A word answered wrongly: skill 1..5, times wrong, mastered or not, day of the last review ("yyyy-MM-dd"). */
    public static class Wrong {
        public int wordId;
        public int skilled = 1;
        public int count;
        public boolean master;
        public String reviewed = "";
    }

    public static class School {
        public JSONObject json;
        public int id;
        public String name;
        public String code;
        public String path;
        public String city;
        public String district;
    }

    public static class Clazz {
        public JSONObject json;
        public int id;
        public String name;
        public String code;
        public int schoolId;
        public int gradeId;
        public String logoPath;
    }

    public static class Grade {
        public JSONObject json;
        public int id;
        public String gradeCode;
        public String gradeName;
        public String category;
    }

    public static class Version {
        public JSONObject json;
        public int id;
        public String name;
        public String description;
        public String isFree;
        public final List<Term> terms = new ArrayList<Term>();
    }

    public static class Term {
        public JSONObject json;
        public int id;
        public String name;
        /** the memory-training program name */
        public String description;
        public String code;
        public int gradeId;
        public String gradeCategory;
        public Version version;
        public final List<Unit> units = new ArrayList<Unit>();
    }

    public static class Unit {
        public JSONObject json;
        public int id;
        public int unitno;
        public String displayname;
        public String name;
        public String remarks;
        public Term term;
        public final List<Word> words = new ArrayList<Word>();
    }

    public static class Word {
        public JSONObject json;
        public int id;
        public String name;
        public String meaning;
        public String example;
        public String exampleExplain;
        public String paragraph;
        public String paragraphExplain;
        public String category;
        public int llxWordId;
        public Unit unit;

        /** File name of the word's media: the app's TermAndMedals spelling rule. */
        public String file() {
            return name.replace("...", "__").replace(" ", "_").replace(".", "-").replace("'", "_")
                    .replace("?", "-").replace("!", "-");
        }

        /** Media folder, relative to the base: "res/<termId>/unit<no>/". */
        public String dir() {
            return "res/" + unit.term.id + "/unit" + unit.unitno + "/";
        }
    }

    public static class Licence {
        public JSONObject json;
        public String key;
        public String password;
        public int schoolId;
        public int classId;
        public int gradeId;
        public int validityDays;
        /** username the key is bound to, or null */
        public String usedBy;
    }

    public State(String base) throws Exception {
        this(base, "/seed.json");
    }

    public State(String base, String resource) throws Exception {
        this.base = base;
        seed = new JSONObject(resource(resource));
        JSONArray a = seed.getJSONArray("schools");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            School s = new School();
            s.json = o;
            s.id = o.getInt("id");
            s.name = o.getString("name");
            s.code = o.getString("code");
            s.path = o.optString("path");
            s.city = o.optString("city");
            s.district = o.optString("district");
            schools.put(s.id, s);
        }
        a = seed.getJSONArray("classes");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Clazz c = new Clazz();
            c.json = o;
            c.id = o.getInt("id");
            c.name = o.getString("name");
            c.code = o.getString("code");
            c.schoolId = o.getInt("schoolId");
            c.gradeId = o.getInt("gradeId");
            c.logoPath = o.optString("logoPath");
            classes.put(c.id, c);
        }
        a = seed.getJSONArray("grades");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Grade g = new Grade();
            g.json = o;
            g.id = o.getInt("id");
            g.gradeCode = o.getString("gradeCode");
            g.gradeName = o.getString("gradeName");
            g.category = o.getString("category");
            grades.put(g.id, g);
        }
        a = seed.getJSONArray("versions");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Version v = new Version();
            v.json = o;
            v.id = o.getInt("id");
            v.name = o.getString("name");
            v.description = o.optString("description");
            v.isFree = o.optString("isFree", "1");
            versions.put(v.id, v);
            JSONArray ta = o.getJSONArray("terms");
            for (int j = 0; j < ta.length(); j++) {
                JSONObject to = ta.getJSONObject(j);
                Term t = new Term();
                t.json = to;
                t.id = to.getInt("id");
                t.name = to.getString("name");
                t.description = to.getString("description");
                t.code = to.getString("code");
                t.gradeId = to.getInt("gradeId");
                t.gradeCategory = to.optString("gradeCategory", "1");
                t.version = v;
                v.terms.add(t);
                terms.put(t.id, t);
                JSONArray ua = to.getJSONArray("units");
                for (int k = 0; k < ua.length(); k++) {
                    JSONObject uo = ua.getJSONObject(k);
                    Unit u = new Unit();
                    u.json = uo;
                    u.id = uo.getInt("id");
                    u.unitno = uo.getInt("unitno");
                    u.displayname = uo.optString("displayname", "Unit " + u.unitno);
                    u.name = uo.getString("name");
                    u.remarks = uo.optString("remarks");
                    u.term = t;
                    t.units.add(u);
                    units.put(u.id, u);
                    JSONArray wa = uo.getJSONArray("words");
                    for (int m = 0; m < wa.length(); m++) {
                        JSONObject wo = wa.getJSONObject(m);
                        Word w = new Word();
                        w.json = wo;
                        w.id = wo.getInt("id");
                        w.name = wo.getString("name");
                        w.meaning = wo.getString("meaning");
                        w.example = wo.optString("example");
                        w.exampleExplain = wo.optString("exampleExplain");
                        w.paragraph = wo.optString("paragraph", "null");
                        w.paragraphExplain = wo.optString("paragraphExplain", "null");
                        w.category = wo.optString("category", to.optString("category", "1"));
                        w.llxWordId = wo.optInt("llxWordId", w.id);
                        w.unit = u;
                        u.words.add(w);
                        words.put(w.id, w);
                    }
                }
            }
        }
        a = seed.getJSONArray("licences");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Licence l = new Licence();
            l.json = o;
            l.key = o.getString("key");
            l.password = o.getString("password");
            l.schoolId = o.optInt("schoolId");
            l.classId = o.optInt("classId");
            l.gradeId = o.optInt("gradeId");
            l.validityDays = o.optInt("validityDays", 365);
            l.usedBy = o.optString("usedBy", null);
            licences.put(l.key, l);
        }
        a = seed.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = new User();
            u.json = o;
            u.id = o.getInt("id");
            u.username = o.getString("username");
            u.password = o.getString("password");
            u.role = o.getString("role");
            u.realName = o.optString("realName", u.username);
            u.phone = o.optString("phone");
            u.sex = o.optString("sex", "1");
            u.birthday = o.optString("birthday");
            u.email = o.optString("email");
            u.description = o.optString("description");
            u.imagepath = o.optString("imagepath", "main/resources/touxiang/tx1.png");
            u.licenseKey = o.optString("licenseKey");
            u.validityDays = o.optInt("validityDays", 365);
            u.schoolId = o.optInt("schoolId");
            u.classId = o.optInt("classId");
            u.gradeId = o.optInt("gradeId");
            u.serverCode = o.optString("serverCode", "00");
            u.userFrom = o.optString("userFrom", "2");
            u.versionId = o.optInt("versionId");
            u.termId = o.optInt("termId");
            u.unitId = o.optInt("unitId");
            u.coins = o.optInt("coins");
            add(u);
        }
    }

    /** Adds a user, giving it an id and a userId if it has none. */
    public User add(User u) {
        if (u.id == 0) {
            u.id = nextUserId;
        }
        if (u.userId == null) {
            u.userId = "u" + u.id;
        }
        nextUserId = Math.max(nextUserId, u.id + 1);
        users.put(u.id, u);
        return u;
    }

    public User userByName(String name) {
        for (User u : users.values()) {
            if (u.username.equals(name)) {
                return u;
            }
        }
        return null;
    }

    /** Starts a new session for u; any earlier session of u is from then on answered "otherLogin". */
    public String newSession(User u) {
        String sid = Long.toHexString(random.nextLong()).toUpperCase() + Long.toHexString(random.nextLong()).toUpperCase();
        u.sid = sid;
        sessions.put(sid, u);
        return sid;
    }

    /** The user whose current session is sid, or null. */
    public User userBySession(String sid) {
        User u = sid == null ? null : sessions.get(sid);
        return u != null && sid.equals(u.sid) ? u : null;
    }

    /**
     * The caller's user. Halts with {"success":"otherLogin"} when the session was replaced by a later login of the
     * same user, and with {"success":"false"} when there is no valid session.
     */
    public User user(Request req) throws Halt {
        String sid = req.sessionId();
        User u = userBySession(sid);
        if (u != null) {
            return u;
        }
        try {
            throw new Halt(new JSONObject().put("success", sid != null && sessions.containsKey(sid) ? "otherLogin" : "false")
                    .put("info", "session"));
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Today as "yyyy-MM-dd". */
    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public String randomDigits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    /** A class-path resource as UTF-8 text. */
    public static String resource(String name) throws java.io.IOException {
        InputStream in = State.class.getResourceAsStream(name);
        if (in == null) {
            throw new java.io.FileNotFoundException(name);
        }
        try {
            return new String(Request.readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
