package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.StubServer.json;

/**
 * The vocabulary competition (endpoints.md §3.10: one dispatcher at MAIN_Vocabulary_URL, businessCode/actionCode in
 * the JSON "parameter", replies under operationCode) and its rankings (§3.11, MAIN_Vocabulary_Match_URL). Players are
 * the app's users (vocabulary user id = user id) plus pupils of other schools from seed2.json. It keeps the weekly
 * test, the class and area leagues, the monthly race (WordsKing) with its checkpoints, and the class contests. Score
 * fields arrive encoded by the app's com.obrora.Des.strEnc (DES/ECB/PKCS5, key "lordetix", upper-case hex).
 */
final class Contests {
    private static final int[] CHECKPOINTS = {1, 2, 3, 10, 4, 5, 6, 11};

    static class School {
        int id;
        String code;
        String name;
        String city;
        String district;
    }

    static class Player {
        int id;
        State.User user;
        String nickname;
        int schoolId;
        int grade;
        int classId;
        String className = "";
        String teacherName = "";
        Map<Integer, Integer> props = new HashMap<Integer, Integer>();
        String heartDay = "";
        int heartsUsed;
        String awardDay = "";
        /** a match attempt started (Practice/24 type 0) and not yet submitted */
        boolean matchOpen;
        /** monthly-race attempts started (tickets spent) and not yet submitted */
        int monthlyOpen;
        int functionUses;
        long lastSeen;
        /** Monday "yyyy-MM-dd" -> weekly test credit */
        Map<String, Integer> week = new HashMap<String, Integer>();
        /** league id -> credit */
        Map<Integer, Integer> leagues = new HashMap<Integer, Integer>();
        /** monthly race id -> checkpoint -> best score */
        Map<Integer, Map<Integer, Integer>> monthly = new HashMap<Integer, Map<Integer, Integer>>();
        /** class race id -> best result; attempts per class race */
        Map<Integer, JSONObject> classRaces = new HashMap<Integer, JSONObject>();
        Map<Integer, Integer> attempts = new HashMap<Integer, Integer>();
    }

    /** A league ("class" within a school, "school" within a city), a monthly race or a class race. */
    static class Race {
        int id;
        String name;
        String kind;
        int schoolId;
        int gradeId;
        int classId;
        String city = "";
        long start;
        long end;
        /** monthly race: end of stage 1, start of stage 2 */
        long firstEnd;
        long secondStart;
        JSONObject json;

        boolean open(long now) {
            return start <= now && now < end;
        }
    }

    private final State st;
    private final int dailyHearts;
    private final JSONObject startProps;
    private final Map<Integer, School> schools = new LinkedHashMap<Integer, School>();
    private final Map<Integer, Player> players = new LinkedHashMap<Integer, Player>();
    private final Map<Integer, Race> leagues = new LinkedHashMap<Integer, Race>();
    private final Map<Integer, Race> months = new LinkedHashMap<Integer, Race>();
    private final Map<Integer, Race> classRaces = new LinkedHashMap<Integer, Race>();
    private final List<JSONObject> errorReports = new ArrayList<JSONObject>();
    private final Random random = new Random();

    private Contests(State st, JSONObject seed) throws Exception {
        this.st = st;
        dailyHearts = seed.getInt("dailyHearts");
        startProps = seed.getJSONObject("props");
        JSONArray a = seed.getJSONArray("schools");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            School s = new School();
            s.id = o.getInt("schoolId");
            s.code = o.getString("code");
            State.School m = st.schools.get(s.id);
            s.name = m != null ? m.name : o.getString("name");
            s.city = m != null ? m.city : o.getString("city");
            s.district = m != null ? m.district : o.getString("district");
            schools.put(s.id, s);
        }
        long day = 86400000L;
        long today = Part2.day(0).getTimeInMillis();
        a = seed.getJSONArray("leagues");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Race r = race(o.getInt("id"), o.getString("name"), o.getString("type"), o);
            r.schoolId = o.optInt("schoolId");
            r.city = o.optString("city");
            r.gradeId = o.getInt("gradeId");
            r.start = today - o.getInt("startDaysAgo") * day;
            r.end = r.start + o.getInt("days") * day;
            leagues.put(r.id, r);
        }
        a = seed.getJSONArray("monthlyRaces");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Race r = race(o.getInt("id"), o.getString("name"), "monthly", o);
            Calendar c = Part2.day(0);
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, o.getInt("monthOffset"));
            r.start = c.getTimeInMillis();
            c.set(Calendar.DAY_OF_MONTH, 16);
            r.secondStart = c.getTimeInMillis();
            r.firstEnd = r.secondStart - 1;
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, 1);
            r.end = c.getTimeInMillis() - 1;
            months.put(r.id, r);
        }
        a = seed.getJSONArray("classRaces");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Race r = race(o.getInt("raceId"), o.getString("name"), "classRace", o);
            r.schoolId = o.getInt("schoolId");
            r.gradeId = o.getInt("grade");
            r.classId = o.getInt("classId");
            r.start = today - o.getInt("startDaysAgo") * day;
            r.end = r.start + o.getInt("days") * day;
            StringBuilder ids = new StringBuilder();
            JSONArray units = o.getJSONArray("units");
            for (int k = 0; k < units.length(); k++) {
                for (State.Word w : st.units.get(units.getInt(k)).words) {
                    ids.append(ids.length() > 0 ? "," : "").append(w.id);
                }
            }
            o.put("wordIds", ids.toString());
            classRaces.put(r.id, r);
        }
        a = seed.getJSONArray("players");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Player p = new Player();
            p.id = o.getInt("id");
            p.nickname = o.getString("nickname");
            p.schoolId = o.getInt("schoolId");
            p.grade = o.getInt("grade");
            p.classId = o.getInt("classId");
            p.className = o.getString("className");
            p.teacherName = o.optString("teacherName");
            p.week.put(weekKey(), o.optInt("week"));
            JSONObject l = o.optJSONObject("leagues");
            for (Iterator<String> it = l == null ? Collections.<String>emptyIterator() : l.keys(); it.hasNext(); ) {
                String k = it.next();
                p.leagues.put(Integer.valueOf(k), l.getInt(k));
            }
            JSONObject m = o.optJSONObject("monthly");
            for (Iterator<String> it = m == null ? Collections.<String>emptyIterator() : m.keys(); it.hasNext(); ) {
                String k = it.next();
                JSONObject cps = m.getJSONObject(k);
                Map<Integer, Integer> best = new HashMap<Integer, Integer>();
                for (Iterator<String> c = cps.keys(); c.hasNext(); ) {
                    String cp = c.next();
                    best.put(Integer.valueOf(cp), cps.getInt(cp));
                }
                p.monthly.put(Integer.valueOf(k), best);
            }
            JSONObject cr = o.optJSONObject("classRaces");
            for (Iterator<String> it = cr == null ? Collections.<String>emptyIterator() : cr.keys(); it.hasNext(); ) {
                String k = it.next();
                p.classRaces.put(Integer.valueOf(k), cr.getJSONObject(k));
                p.attempts.put(Integer.valueOf(k), 1);
            }
            players.put(p.id, p);
        }
    }

    private static Race race(int id, String name, String kind, JSONObject o) {
        Race r = new Race();
        r.id = id;
        r.name = name;
        r.kind = kind;
        r.json = o;
        return r;
    }

    static void register(StubServer s, State st, JSONObject seed) throws Exception {
        final Contests c = new Contests(st, seed);
        s.route("vocab/api", req -> {
            JSONObject p = parse(req.param("parameter", ""));
            JSONObject oc = p.optJSONObject("operationCode");
            synchronized (c) {
                return json("operationCode", c.handle(p.optString("businessCode") + "/" + p.optString("actionCode"),
                        oc == null ? new JSONObject() : oc, req));
            }
        });
        s.route("rank/getRankData/weekRaceRanks", req -> {
            synchronized (c) {
                return c.weekRanks(req.intParam("gradeId", 0), req.intParam("schoolId", 0));
            }
        });
        s.route("rank/getRankData/schoolRaceRanks", req -> {
            synchronized (c) {
                return c.schoolRanks(c.leagues.get(req.intParam("raceId", 0)), req.intParam("schoolId", 0),
                        req.intParam("classId", 0));
            }
        });
        s.route("rank/getRankData/areaRaceRanks", req -> {
            synchronized (c) {
                return c.areaRanks(c.leagues.get(req.intParam("raceId", 0)), req.intParam("schoolId", 0));
            }
        });
        s.route("pcweb/avatar/", req -> {
            String id = req.path.substring("pcweb/avatar/".length()).replaceAll("\\.png$", "");
            Player p;
            synchronized (c) {
                p = id.matches("\\d+") ? c.player(Integer.parseInt(id)) : null;
            }
            if (p == null) {
                return null;
            }
            req.replyHeaders.set("Content-Type", "image/png");
            return Media.image(p.nickname, 96, 96, "png");
        });
    }

    /** One dispatcher call; returns the operationCode object of the reply. */
    private JSONObject handle(String action, JSONObject oc, Request req) throws Exception {
        long now = System.currentTimeMillis();
        Player p = player(Part2.i(oc, "userId", 0));
        switch (action) {
            case "User/1": {
                State.User u = st.userByName(oc.optString("username"));
                if (u == null || !u.password.equals(oc.optString("password"))) {
                    return json("resultCode", 0, "mess", "login");
                }
                return json("resultCode", 1, "data", json("userId", u.id));
            }
            case "User/32":
            case "User/33": {
                State.User u = st.userBySession(req.sessionId());
                if (u == null) {
                    return json("resultCode", 2);
                }
                long d = Part2.i(oc, "duration", 0);
                if (action.equals("User/33") && d >= 4 && d < 86400) {
                    u.countStudyTime += d;
                }
                return json("resultCode", 1);
            }
            case "User/8": {
                School s = schoolByCode(oc.optString("school_code"));
                return json("resultCode", s == null ? 0 : 1, "data", s == null ? "" : s.name);
            }
            case "Practice/22":
                return json("resultCode", 1, "data", now, "date", now);
            case "Practice/19":
                return json("resultCode", 1, "data", classQuestions(Part2.i(oc, "flg", 4), words(oc.optString("wordId"))));
            case "Practice/25": {
                JSONArray a = new JSONArray();
                for (State.Word w : words(oc.optString("wordId"))) {
                    List<State.Word> o = others(w);
                    a.put(json("answerRight", w.meaning, "answer1", o.get(0).meaning, "answer2", o.get(1).meaning,
                            "answer3", o.get(2).meaning, "grade", String.valueOf(w.unit.term.gradeId), "id", w.id,
                            "question", w.name, "term", String.valueOf(w.unit.term.id), "unit",
                            String.valueOf(w.unit.unitno), "version", String.valueOf(w.unit.term.version.id)));
                }
                return json("resultCode", 1, "data", a);
            }
            case "Practice/21": {
                Race r = classRaces.get(Part2.i(oc, "raceId", 0));
                int cls = Part2.i(oc, "classId", 0);
                List<Player> list = new ArrayList<Player>();
                for (Player x : all()) {
                    if (r != null && x.classRaces.containsKey(r.id) && (cls == 0 || x.classId == cls)) {
                        list.add(x);
                    }
                }
                final int rid = r == null ? 0 : r.id;
                list.sort((x, y) -> {
                    JSONObject a = x.classRaces.get(rid);
                    JSONObject b = y.classRaces.get(rid);
                    int d = Part2.i(b, "correctNum", 0) - Part2.i(a, "correctNum", 0);
                    return d != 0 ? d : Double.compare(Part2.d(a, "answerTime"), Part2.d(b, "answerTime"));
                });
                JSONArray a = new JSONArray();
                for (Player x : list) {
                    JSONObject b = x.classRaces.get(rid);
                    a.put(json("answerSpeed", Part2.d(b, "answerTimeAvg"), "avatar", avatar(x), "classId", x.classId,
                            "className", x.className, "correctRate", Part2.d(b, "correctRate"), "gradeId", x.grade,
                            "nickName", x.nickname, "topComboNum", Part2.i(b, "topComboNum", 0), "userId", x.id));
                }
                return json("resultCode", 1, "data", json("list", a));
            }
            case "MonthlyRace/6": {
                Race r = months.get(Part2.i(oc, "raceId", 0));
                final int cp = Part2.i(oc, "checkpointId", 0);
                int grade = Part2.i(oc, "gradeId", 0);
                List<Player> list = new ArrayList<Player>();
                for (Player x : all()) {
                    if (r != null && (grade <= 0 || x.grade == grade)) {
                        list.add(x);
                    }
                }
                JSONArray a = new JSONArray();
                for (Player x : ranked(list, y -> best(y, r, cp))) {
                    a.put(monthJson(x, best(x, r, cp)));
                }
                return json("resultCode", 1, "data", a);
            }
            case "MonthlyRace/9": {
                long from = oc.optLong("startTime");
                long to = oc.optLong("endTime");
                JSONArray a = new JSONArray();
                for (Race r : months.values()) {
                    if (r.start <= now && r.start <= to && r.end >= from) {
                        a.put(json("raceId", r.id, "raceName", r.name, "fristStartTime", r.start, "phase",
                                now < r.secondStart ? 1 : 2, "fristEndTime", r.firstEnd, "secondEndTime", r.end));
                    }
                }
                return json("resultCode", 1, "data", a);
            }
            case "MonthlyRace/11":
                return json("resultCode", monthly(now, true) != null ? 1 : 0);
            case "Heart/4":
                errorReports.add(json("userId", oc.optString("userId"), "flg", oc.optString("flg"), "errorMsg",
                        oc.optString("errorMsg"), "time", now));
                return json("resultCode", 1);
            default:
                break;
        }
        if (p == null) {
            return json("resultCode", 2, "mess", "nouser");
        }
        switch (action) {
            case "User/2":
                return userInfo(p, now);
            case "User/3": {
                School s = schoolByCode(oc.optString("school_code"));
                int grade = Part2.i(oc, "grade", 0);
                int cls = Part2.i(oc, "class_id", 0);
                if (s == null || grade <= 0 || cls <= 0) {
                    return json("resultCode", 0, "mess", s == null ? "school" : "grade");
                }
                p.schoolId = s.id;
                p.grade = grade;
                p.classId = cls;
                p.className = oc.optString("classname", cls + "班");
                p.teacherName = oc.optString("teacherName");
                return json("resultCode", 1);
            }
            case "User/5": {
                JSONArray a = new JSONArray();
                for (int id : new int[] {1, 2, 3, 5}) {
                    a.put(json("propId", id, "propNum", prop(p, id)));
                }
                return json("resultCode", 1, "data", a);
            }
            case "User/19":
                p.functionUses++;
                return json("resultCode", 1);
            case "Practice/24":
                if (Part2.i(oc, "type", 0) == 1) {
                    if (prop(p, 5) <= 0 || monthly(now, true) == null) {
                        return json("resultCode", 5);
                    }
                    p.props.put(5, prop(p, 5) - 1);
                    p.monthlyOpen++;
                } else {
                    if (hearts(p) <= 0) {
                        return json("resultCode", 5);
                    }
                    p.heartsUsed++;
                    p.matchOpen = true;
                }
                return json("resultCode", 1);
            case "Practice/5": {
                boolean spell = Part2.i(oc, "monthlySpell", 0) == 1;
                // the words whose ids lie in the range the app asks for ("4716_5155")
                String[] range = oc.optString("wordId_start_end", "0_0").split("_");
                int first = Integer.parseInt(range[0]), last = Integer.parseInt(range[1]);
                List<State.Word> pool = new ArrayList<State.Word>();
                for (State.Word w : st.words.values()) {
                    if (w.id >= first && w.id <= last) {
                        pool.add(w);
                    }
                }
                Collections.shuffle(pool, random);
                JSONArray a = new JSONArray();
                for (int i = 0; !pool.isEmpty() && i < Math.max(45, Part2.i(oc, "layer", 45)); i++) {
                    State.Word w = pool.get(i % pool.size());
                    a.put(spell ? spellItem(w, "answer", "answer") : item(w, false));
                }
                return json("resultCode", 1, "data", json("questionType", spell ? "4" : "1,2,3",
                        spell ? "spellQuestions" : "questions", a));
            }
            case "Practice/6": {
                if (!p.matchOpen) {
                    return json("resultCode", 3);
                }
                p.matchOpen = false;
                int credit = dec(oc, "credit");
                int count = dec(oc, "answercount");
                int right = dec(oc, "answerright");
                if (credit < 0 || right < 0 || right > count || credit > 20 * right) {
                    return json("resultCode", 4);
                }
                Integer w = p.week.get(weekKey());
                p.week.put(weekKey(), (w == null ? 0 : w) + credit);
                JSONObject ids = oc.optJSONObject("race_id");
                for (String k : new String[] {"classRace_id", "schoolRace_id"}) {
                    Race r = leagues.get(ids == null ? 0 : Part2.i(ids, k, 0));
                    if (r != null && r.open(now) && inLeague(p, r)) {
                        Integer c = p.leagues.get(r.id);
                        p.leagues.put(r.id, (c == null ? 0 : c) + credit);
                    }
                }
                JSONArray used = oc.optJSONArray("props");
                for (int i = 0; used != null && i < used.length(); i++) {
                    int id = Part2.i(used.getJSONObject(i), "prop_id", 0);
                    p.props.put(id, Math.max(0, prop(p, id) - Math.max(0, Part2.i(used.getJSONObject(i), "num", 0))));
                }
                wrongWords(p, oc.optJSONArray("wordInfo"), "right_count");
                return json("resultCode", 1);
            }
            case "Practice/23":
                return json("resultCode", 1);
            case "Practice/16":
            case "Practice/17": {
                int grade = Part2.i(oc, "gradeId", p.grade);
                int cls = Part2.i(oc, "classId", p.classId);
                boolean history = action.equals("Practice/17");
                List<Race> list = new ArrayList<Race>();
                for (Race r : classRaces.values()) {
                    if (r.schoolId == p.schoolId && r.gradeId == grade && r.classId == cls && r.start <= now
                            && (history ? r.end <= now || p.attempts.containsKey(r.id) : r.open(now))) {
                        list.add(r);
                    }
                }
                list.sort((x, y) -> Long.compare(y.start, x.start));
                int rows = Math.max(1, Part2.i(oc, "pagerow", 100));
                int from = Math.min(list.size(), Math.max(0, Part2.i(oc, "page", 0)) * rows);
                JSONArray a = new JSONArray();
                for (Race r : list.subList(from, Math.min(list.size(), from + rows))) {
                    Integer done = p.attempts.get(r.id);
                    a.put(json("raceId", r.id, "raceName", r.name, "raceNum", r.json.getInt("raceNum"), "remainingNum",
                            r.json.getInt("raceNum") - (done == null ? 0 : done), "wordIds", r.json.getString("wordIds"),
                            "raceTyp", r.json.getString("raceTyp"), "startTime", r.start, "endTime", r.end, "type",
                            r.json.getInt("type")));
                }
                return json("resultCode", 1, "data", json("list", a, "totalCount", list.size()));
            }
            case "Practice/15": {
                Race r = classRaces.get(Part2.i(oc, "raceId", 0));
                if (r == null) {
                    return json("resultCode", 0, "mess", "DELETE");
                }
                if (!r.open(now)) {
                    return json("resultCode", 0, "mess", "比赛已结束");
                }
                Integer done = p.attempts.get(r.id);
                if (done != null && done >= r.json.getInt("raceNum")) {
                    return json("resultCode", 5);
                }
                p.attempts.put(r.id, done == null ? 1 : done + 1);
                JSONObject res = json("correctNum", Part2.i(oc, "correctNum", 0), "correctRate",
                        Part2.d(oc, "correctRate"), "topComboNum", Part2.i(oc, "topComboNum", 0), "answerTime",
                        Part2.d(oc, "answer_time"), "answerTimeAvg", Part2.d(oc, "answer_time_avg"));
                JSONObject old = p.classRaces.get(r.id);
                if (old == null || Part2.i(res, "correctNum", 0) > Part2.i(old, "correctNum", 0)
                        || Part2.i(res, "correctNum", 0) == Part2.i(old, "correctNum", 0)
                        && Part2.d(res, "answerTime") < Part2.d(old, "answerTime")) {
                    p.classRaces.put(r.id, res);
                }
                wrongWords(p, oc.optJSONArray("wordInfo"), "isRight");
                return json("resultCode", 1);
            }
            case "MonthlyRace/1": {
                JSONObject award = new JSONObject();
                if (!State.today().equals(p.awardDay)) {
                    p.awardDay = State.today();
                    for (int id : monthly(now, true) == null ? new int[] {1, 2, 3} : new int[] {1, 2, 3, 5}) {
                        p.props.put(id, prop(p, id) + 1);
                        award.put(String.valueOf(id), 1);
                    }
                }
                return json("resultCode", 1, "data", award);
            }
            case "MonthlyRace/4": {
                Race r = monthly(now, false);
                if (r == null) {
                    return json("resultCode", 0);
                }
                JSONObject d = json("monthlyRace", json("id", r.id, "name", r.name, "phase", now < r.secondStart ? 1 : 2,
                        "firstStartTime", r.start, "firstEndTime", r.firstEnd, "fristEndTime", r.firstEnd,
                        "secondStartTime", r.secondStart, "secondEndTime", r.end), "monthlyTicket", prop(p, 5));
                for (final int cp : CHECKPOINTS) {
                    List<Player> list = new ArrayList<Player>();
                    for (Player x : all()) {
                        if (x.grade == p.grade) {
                            list.add(x);
                        }
                    }
                    List<Player> order = ranked(list, y -> best(y, r, cp));
                    d.put("unit_" + cp + "_score", best(p, r, cp)).put("unit_" + cp + "_rank", order.indexOf(p) + 1);
                }
                return json("resultCode", 1, "data", d);
            }
            case "MonthlyRace/5": {
                Race r = months.get(Part2.i(oc, "raceId", 0));
                if (r == null || !r.open(now)) {
                    return json("resultCode", 0, "mess", "raceover");
                }
                if (p.monthlyOpen <= 0) {
                    return json("resultCode", 0, "mess", "noticket");
                }
                p.monthlyOpen--;
                int cp = dec(oc, "checkpoint");
                int score = dec(oc, "score");
                int right = dec(oc, "correctNum");
                if (cp < 1 || cp > 12 || score < 0 || right < 0 || right > dec(oc, "sumAnswerNum") || score > 20 * right) {
                    return json("resultCode", 0, "mess", "cheating");
                }
                Map<Integer, Integer> best = p.monthly.get(r.id);
                if (best == null) {
                    best = new HashMap<Integer, Integer>();
                    p.monthly.put(r.id, best);
                }
                best.put(cp, Math.max(score, best(p, r, cp)));
                wrongWords(p, oc.optJSONArray("wordInfo"), "isRight");
                return json("resultCode", 1);
            }
            case "MonthlyRace/7":
            case "MonthlyRace/8": {
                Race r = months.get(Part2.i(oc, "raceId", 0));
                int flag = action.equals("MonthlyRace/8") ? 3 : Part2.i(oc, "flag", 0);
                String city = school(p.schoolId).city;
                List<Player> list = new ArrayList<Player>();
                for (Player x : all()) {
                    if (x.grade == p.grade && (flag == 0 || flag == 3 && city.equals(school(x.schoolId).city)
                            || flag < 3 && x.schoolId == p.schoolId && (flag == 1 || x.classId == p.classId))) {
                        list.add(x);
                    }
                }
                List<Player> order = ranked(list, y -> total(y, r));
                JSONArray a = new JSONArray();
                for (Player x : order) {
                    a.put(monthJson(x, total(x, r)).put("className", x.className));
                }
                int rank = order.indexOf(p);
                return json("resultCode", 1, "rank", rank < 0 ? -1 : rank + 1, "score", total(p, r), "data", a);
            }
            case "Heart/1":
                p.lastSeen = now;
                return json("resultCode", 1);
            case "Heart/3":
                p.lastSeen = 0;
                return json("resultCode", 1);
            default:
                return json("resultCode", 0, "mess", "unknown " + action);
        }
    }

    /** User/2: profile, hearts, the class and area leagues with the player's standing, the weekly test. */
    private JSONObject userInfo(Player p, long now) throws Exception {
        School s = school(p.schoolId);
        JSONObject d = json("nickname", p.nickname, "avatar", avatar(p), "className", p.className, "class_id", p.classId,
                "grade", p.grade, "schoolName", s.name, "school", json("city", s.city, "district", s.district,
                        "schoolName", s.name, "schoolId", s.id), "raceNum", hearts(p));
        JSONObject code = json("resultCode", 1, "data", d);
        Race cl = league(p, "class", now);
        Object classRace = JSONObject.NULL;
        if (cl != null) {
            List<Player> school = new ArrayList<Player>();
            List<Player> cls = new ArrayList<Player>();
            Map<Integer, Integer> classes = new HashMap<Integer, Integer>();
            for (Player x : all()) {
                if (inLeague(x, cl)) {
                    school.add(x);
                    if (x.classId == p.classId) {
                        cls.add(x);
                    }
                    Integer sum = classes.get(x.classId);
                    classes.put(x.classId, (sum == null ? 0 : sum) + credit(x, cl));
                }
            }
            int mine = classes.containsKey(p.classId) ? classes.get(p.classId) : 0;
            int classOrder = 1;
            for (int sum : classes.values()) {
                classOrder += sum > mine ? 1 : 0;
            }
            classRace = json("classRace", raceJson(cl), "class_order", classOrder, "class_user_order",
                    place(cls, p, x -> credit(x, cl)), "school_user_order", place(school, p, x -> credit(x, cl)),
                    "class_credit", mine, "class_user_credit", credit(p, cl));
        }
        d.put("classRace", classRace);
        Race area = league(p, "school", now);
        Object schoolRace = JSONObject.NULL;
        if (area != null) {
            List<Player> all = new ArrayList<Player>();
            List<Player> school = new ArrayList<Player>();
            Map<Integer, Integer> sums = new HashMap<Integer, Integer>();
            for (Player x : all()) {
                if (inLeague(x, area)) {
                    all.add(x);
                    if (x.schoolId == p.schoolId) {
                        school.add(x);
                    }
                    Integer sum = sums.get(x.schoolId);
                    sums.put(x.schoolId, (sum == null ? 0 : sum) + credit(x, area));
                }
            }
            int mine = sums.containsKey(p.schoolId) ? sums.get(p.schoolId) : 0;
            int order = 1;
            for (int sum : sums.values()) {
                order += sum > mine ? 1 : 0;
            }
            schoolRace = json("schoolRace", raceJson(area), "school_order", order, "school_user_order",
                    place(school, p, x -> credit(x, area)));
            code.put("ranking", place(all, p, x -> credit(x, area))).put("usercredit", credit(p, area));
        }
        d.put("schoolRace", schoolRace);
        List<Player> nation = new ArrayList<Player>();
        List<Player> school = new ArrayList<Player>();
        for (Player x : all()) {
            if (x.grade == p.grade) {
                nation.add(x);
                if (x.schoolId == p.schoolId) {
                    school.add(x);
                }
            }
        }
        d.put("weekRace", json("nationWide_order", place(nation, p, this::weekCredit), "schoolWide_orde",
                place(school, p, this::weekCredit), "user_credit", weekCredit(p)));
        return code;
    }

    private JSONObject weekRanks(int grade, int schoolId) throws Exception {
        JSONArray nation = new JSONArray();
        JSONArray school = new JSONArray();
        List<Player> list = new ArrayList<Player>();
        for (Player x : all()) {
            if (x.grade == grade) {
                list.add(x);
            }
        }
        for (Player x : ranked(list, this::weekCredit)) {
            JSONObject o = json("userId", x.id, "username", x.user == null ? x.nickname : x.user.username, "nickname",
                    x.nickname, "avatar", avatar(x), "credit", weekCredit(x), "gradeId", x.grade, "schoolname",
                    school(x.schoolId).name, "teacherName", x.teacherName, "userCreditId", x.id);
            nation.put(o);
            if (x.schoolId == schoolId) {
                school.put(o);
            }
        }
        return json("schoolRaceRankMap", json("weekRaceNationRank", nation, "weekRaceSchoolRank", school));
    }

    private JSONObject schoolRanks(final Race r, int schoolId, int classId) throws Exception {
        JSONArray classes = new JSONArray();
        JSONArray classUsers = new JSONArray();
        JSONArray users = new JSONArray();
        if (r != null && r.kind.equals("class")) {
            List<Player> list = new ArrayList<Player>();
            Map<Integer, Integer> sums = new LinkedHashMap<Integer, Integer>();
            Map<Integer, String> names = new HashMap<Integer, String>();
            for (Player x : all()) {
                if (inLeague(x, r) && x.schoolId == schoolId) {
                    list.add(x);
                    Integer sum = sums.get(x.classId);
                    sums.put(x.classId, (sum == null ? 0 : sum) + credit(x, r));
                    names.put(x.classId, x.className);
                }
            }
            List<Map.Entry<Integer, Integer>> order = new ArrayList<Map.Entry<Integer, Integer>>(sums.entrySet());
            order.sort((a, b) -> b.getValue() - a.getValue());
            for (Map.Entry<Integer, Integer> e : order) {
                if (e.getValue() > 0) {
                    classes.put(json("nickname", names.get(e.getKey()), "avatar", "", "credit", e.getValue(), "gradeId",
                            r.gradeId, "className", names.get(e.getKey())));
                }
            }
            for (Player x : ranked(list, y -> credit(y, r))) {
                JSONObject o = json("nickname", x.nickname, "avatar", avatar(x), "credit", credit(x, r), "gradeId",
                        x.grade, "className", x.className);
                users.put(o);
                if (x.classId == classId) {
                    classUsers.put(o);
                }
            }
        }
        return json("schoolRaceRankMap", json("schoolRaceClassRank", classes, "schoolRaceClassUserRank", classUsers,
                "schoolRaceUserRank", users));
    }

    private JSONObject areaRanks(final Race r, int schoolId) throws Exception {
        JSONArray schoolsArr = new JSONArray();
        JSONArray schoolUsers = new JSONArray();
        JSONArray users = new JSONArray();
        if (r != null && r.kind.equals("school")) {
            List<Player> list = new ArrayList<Player>();
            Map<Integer, Integer> sums = new LinkedHashMap<Integer, Integer>();
            for (Player x : all()) {
                if (inLeague(x, r)) {
                    list.add(x);
                    Integer sum = sums.get(x.schoolId);
                    sums.put(x.schoolId, (sum == null ? 0 : sum) + credit(x, r));
                }
            }
            List<Map.Entry<Integer, Integer>> order = new ArrayList<Map.Entry<Integer, Integer>>(sums.entrySet());
            order.sort((a, b) -> b.getValue() - a.getValue());
            for (Map.Entry<Integer, Integer> e : order) {
                if (e.getValue() > 0) {
                    String name = school(e.getKey()).name;
                    schoolsArr.put(json("nickname", name, "avatar", "", "credit", e.getValue(), "schoolName", name,
                            "gradeId", r.gradeId));
                }
            }
            for (Player x : ranked(list, y -> credit(y, r))) {
                users.put(json("nickname", x.nickname, "avatar", avatar(x), "userCredit", credit(x, r), "schoolName",
                        school(x.schoolId).name, "gradeId", x.grade));
                if (x.schoolId == schoolId) {
                    schoolUsers.put(json("nickname", x.nickname, "avatar", avatar(x), "credit", credit(x, r), "gradeId",
                            x.grade));
                }
            }
        }
        return json("areaRaceRankMap", json("areaRaceSchoolRank", schoolsArr, "areaRaceSchoolUserRank", schoolUsers,
                "areaRaceUserRank", users));
    }

    /** The player of a vocabulary user id: a seeded pupil, or an app user (created on first use). */
    private Player player(int id) {
        Player p = players.get(id);
        State.User u = st.users.get(id);
        if (p == null && u != null) {
            p = new Player();
            p.id = id;
            p.user = u;
            p.nickname = u.realName;
            p.schoolId = u.schoolId;
            State.Grade g = st.grades.get(u.gradeId);
            p.grade = g == null || !g.gradeCode.matches("\\d+") ? 0 : Integer.parseInt(g.gradeCode);
            State.Clazz c = st.classes.get(u.classId);
            if (c != null) {
                p.classId = c.id;
                p.className = c.name;
                for (State.User t : st.users.values()) {
                    p.teacherName = "teacher".equals(t.role) && t.classId == c.id ? t.realName : p.teacherName;
                }
            }
            players.put(id, p);
        }
        return p;
    }

    /** Every player, the app's pupils included. */
    private Collection<Player> all() {
        for (State.User u : st.users.values()) {
            if (!"teacher".equals(u.role)) {
                player(u.id);
            }
        }
        return players.values();
    }

    private School school(int id) {
        School s = schools.get(id);
        if (s == null) {
            State.School m = st.schools.get(id);
            s = new School();
            s.id = id;
            s.code = "";
            s.name = m == null ? "" : m.name;
            s.city = m == null ? "" : m.city;
            s.district = m == null ? "" : m.district;
        }
        return s;
    }

    private School schoolByCode(String code) {
        for (School s : schools.values()) {
            if (s.code.equals(code.trim())) {
                return s;
            }
        }
        return null;
    }

    private static String avatar(Player p) {
        return "avatar/" + p.id + ".png";
    }

    private int prop(Player p, int id) {
        Integer n = p.props.get(id);
        return n != null ? n : startProps.optInt(String.valueOf(id));
    }

    private int hearts(Player p) {
        if (!State.today().equals(p.heartDay)) {
            p.heartDay = State.today();
            p.heartsUsed = 0;
        }
        return Math.max(0, dailyHearts - p.heartsUsed);
    }

    /** Monday of this week, "yyyy-MM-dd". */
    private static String weekKey() {
        Calendar c = Part2.day(0);
        return Part2.date("yyyy-MM-dd", Part2.day(-((c.get(Calendar.DAY_OF_WEEK) + 5) % 7)));
    }

    private int weekCredit(Player p) {
        Integer n = p.week.get(weekKey());
        return n == null ? 0 : n;
    }

    private static int credit(Player p, Race r) {
        Integer n = p.leagues.get(r.id);
        return n == null ? 0 : n;
    }

    private boolean inLeague(Player p, Race r) {
        return p.grade == r.gradeId && (r.kind.equals("class") ? p.schoolId == r.schoolId
                : r.city.equals(school(p.schoolId).city));
    }

    /** The latest league of a kind the player is in that has started. */
    private Race league(Player p, String kind, long now) {
        Race found = null;
        for (Race r : leagues.values()) {
            if (r.kind.equals(kind) && r.start <= now && inLeague(p, r) && (found == null || r.start > found.start)) {
                found = r;
            }
        }
        return found;
    }

    /** The monthly race running now; unless openOnly, else the latest one that has started. */
    private Race monthly(long now, boolean openOnly) {
        Race found = null;
        for (Race r : months.values()) {
            if (r.open(now)) {
                return r;
            }
            if (!openOnly && r.start <= now && (found == null || r.start > found.start)) {
                found = r;
            }
        }
        return found;
    }

    private static JSONObject raceJson(Race r) throws Exception {
        return json("starttime", r.start / 1000, "endtime", r.end / 1000, "raceName", r.name, "propType",
                r.json.optInt("propType"), "raceId", r.id);
    }

    private static int best(Player p, Race r, int cp) {
        Map<Integer, Integer> m = r == null ? null : p.monthly.get(r.id);
        Integer n = m == null ? null : m.get(cp);
        return n == null ? 0 : n;
    }

    private static int total(Player p, Race r) {
        int n = 0;
        for (int cp = 1; cp <= 12; cp++) {
            n += best(p, r, cp);
        }
        return n;
    }

    private JSONObject monthJson(Player x, int score) throws Exception {
        School s = school(x.schoolId);
        return json("avatar", avatar(x), "city", s.city, "district", s.district, "nickname", x.nickname, "schoolName",
                s.name, "score", score, "userId", x.id);
    }

    /** Players with a score above 0, best first. */
    private static List<Player> ranked(Collection<Player> ps, ToIntFunction<Player> score) {
        List<Player> r = new ArrayList<Player>();
        for (Player p : ps) {
            if (score.applyAsInt(p) > 0) {
                r.add(p);
            }
        }
        r.sort((a, b) -> score.applyAsInt(b) - score.applyAsInt(a));
        return r;
    }

    /** 1 + the number of players in ps scoring more than p; -1 (the app's "not ranked") when p has no score. */
    private static int place(Collection<Player> ps, Player p, ToIntFunction<Player> score) {
        int mine = score.applyAsInt(p);
        int n = 1;
        for (Player x : ps) {
            n += score.applyAsInt(x) > mine ? 1 : 0;
        }
        return mine > 0 ? n : -1;
    }

    /** Words answered wrongly in a race go to the user's wrong-word book. */
    private void wrongWords(Player p, JSONArray info, String key) throws Exception {
        for (int i = 0; p.user != null && info != null && i < info.length(); i++) {
            JSONObject o = info.optJSONObject(i);
            State.Word w = o == null ? null : st.words.get(Part2.i(o, "word_id", 0));
            if (w != null && Part2.i(o, key, 1) == 0) {
                p.user.addWrong(w.id);
            }
        }
    }

    /** The words of a comma-separated id list that exist. */
    private List<State.Word> words(String ids) {
        List<State.Word> r = new ArrayList<State.Word>();
        for (String id : ids.split(",")) {
            State.Word w = id.trim().matches("\\d+") ? st.words.get(Integer.valueOf(id.trim())) : null;
            if (w != null) {
                r.add(w);
            }
        }
        return r;
    }

    /** Three other words to offer beside w. */
    private List<State.Word> others(State.Word w) {
        List<State.Word> c = Learning.choices(new ArrayList<State.Word>(st.words.values()), w, random.nextLong());
        c.remove(w);
        return c;
    }

    /** A question on w: English word and its meaning (reversed when cte, i.e. Chinese to English). */
    private JSONObject item(State.Word w, boolean cte) throws Exception {
        List<State.Word> o = others(w);
        JSONObject q = json("question", cte ? w.meaning : w.name, "answer", cte ? w.name : w.meaning, "shortname",
                st.base + "res/" + w.unit.term.id, "termId", String.valueOf(w.unit.term.id), "unitno",
                String.valueOf(w.unit.unitno), "wordId", w.id, "meaning", w.meaning, "spell", w.name);
        for (int i = 0; i < 3; i++) {
            q.put("answer" + (i + 1), cte ? o.get(i).name : o.get(i).meaning);
        }
        return q;
    }

    /** A spelling question: the word with one letter blanked; the letter and three others to choose from. */
    private JSONObject spellItem(State.Word w, String right, String wrong) throws Exception {
        List<Integer> letters = new ArrayList<Integer>();
        for (int i = 0; i < w.name.length(); i++) {
            if (Character.isLetter(w.name.charAt(i))) {
                letters.add(i);
            }
        }
        int k = letters.get(random.nextInt(letters.size()));
        String letter = w.name.substring(k, k + 1).toLowerCase();
        JSONObject q = json(right, letter, "question", w.name.substring(0, k) + "_" + w.name.substring(k + 1),
                "shortname", st.base + "res/" + w.unit.term.id, "termId", String.valueOf(w.unit.term.id), "unitno",
                String.valueOf(w.unit.unitno), "wordId", w.id, "meaning", w.meaning, "spell", w.name);
        List<String> abc = new ArrayList<String>();
        for (char c = 'a'; c <= 'z'; c++) {
            if (!letter.equals(String.valueOf(c))) {
                abc.add(String.valueOf(c));
            }
        }
        Collections.shuffle(abc, random);
        for (int i = 0; i < 3; i++) {
            q.put(wrong + (i + 1), abc.get(i));
        }
        return q;
    }

    /** Practice/19: cte (1), etc (2), listen (3), all three (4) or spell (5) questions on the race's words. */
    private JSONObject classQuestions(int type, List<State.Word> ws) throws Exception {
        JSONArray cte = new JSONArray();
        JSONArray etc = new JSONArray();
        JSONArray listen = new JSONArray();
        JSONArray spell = new JSONArray();
        for (State.Word w : ws) {
            if (type == 1 || type == 4) {
                cte.put(item(w, true));
            }
            if (type == 2 || type == 4) {
                etc.put(item(w, false));
            }
            if (type == 3 || type == 4) {
                listen.put(item(w, false));
            }
            if (type == 5) {
                spell.put(spellItem(w, "correctAnswer", "errorAnswer"));
            }
        }
        return json("cte", cte, "etc", etc, "listen", listen, "spell", spell);
    }

    /** The parameter JSON, read leniently: raw empty values, then (for error reports) just the codes and user. */
    static JSONObject parse(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            // try the repairs below
        }
        try {
            return new JSONObject(s.replaceAll(":\\s*(?=[,}])", ":null"));
        } catch (Exception e) {
            // keep what can be found
        }
        JSONObject o = new JSONObject();
        JSONObject oc = new JSONObject();
        try {
            for (String k : new String[] {"businessCode", "actionCode", "userId"}) {
                Matcher m = Pattern.compile("\"" + k + "\"\\s*:\\s*\"?(\\w+)").matcher(s);
                if (m.find()) {
                    (k.equals("userId") ? oc : o).put(k, m.group(1));
                }
            }
            o.put("operationCode", oc);
        } catch (Exception e) {
            // not reached: the values are plain strings
        }
        return o;
    }

    /** A number encoded by com.obrora.Des.strEnc; -1 when it is missing or does not decode. */
    static int dec(JSONObject oc, String key) {
        try {
            String hex = oc.getString(key);
            byte[] b = new byte[hex.length() / 2];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("lordetix".getBytes(StandardCharsets.US_ASCII), "DES"));
            return (int) Math.round(Double.parseDouble(new String(c.doFinal(b), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return -1;
        }
    }
}
