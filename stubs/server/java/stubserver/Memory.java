package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubserver.StubServer.json;

/**
 * Memory training, the "Mintel" engine under MEMO_URL (endpoints.md §3.9), and its reward chest (#77, #78). A program
 * is a term (its description); each user's record holds the pre-test, the level (0..5) of every word seen, the tests
 * taken and the time spent. The engine has its own sessions, started by alert_pre_test.
 */
final class Memory {
    /** One user's progress in one program. */
    static class Rec {
        State.User user;
        List<State.Word> words = new ArrayList<State.Word>();
        int studyId;
        boolean pretest;
        /** word index (1-based) -> level 0..5, in the order first seen */
        Map<Integer, Integer> level = new LinkedHashMap<Integer, Integer>();
        /** word index -> day first seen */
        Map<Integer, String> seen = new HashMap<Integer, String>();
        /** words known at first sight */
        List<Integer> dropped = new ArrayList<Integer>();
        int syncQuizNum;
        int lastQuizNum;
        List<Integer> finalScores = new ArrayList<Integer>();
        boolean qualified;
        String lastQuiz = "";
        int learnedAtEffect;
        long spent;
        long active;
        boolean chestTaken;

        int learned() {
            return level.size() - dropped.size();
        }

        void reset() {
            pretest = qualified = false;
            level.clear();
            seen.clear();
            dropped.clear();
            finalScores.clear();
            syncQuizNum = lastQuizNum = learnedAtEffect = 0;
            lastQuiz = "";
            spent = 0;
        }

        /** Adds the time since the last engine call of this session, at most 5 minutes. */
        void touch() {
            long now = System.currentTimeMillis();
            if (active > 0) {
                spent += Math.min(now - active, 300000L);
            }
            active = now;
        }
    }

    private Memory() {
    }

    static void register(StubServer s, final State st) throws Exception {
        // "username/program" -> record; Mintel session id -> record
        final Map<String, Rec> recs = new HashMap<String, Rec>();
        final Map<String, Rec> sessions = new HashMap<String, Rec>();
        final int[] nextStudy = {1};

        s.route("memo/Mintel/servlet/getUserRecord", req -> {
            State.User u = null;
            for (State.User x : st.users.values()) {
                if (x.licenseKey.length() > 0 && x.licenseKey.equals(req.param("userId"))) {
                    u = x;
                }
            }
            Rec r = u == null ? null : recs.get(u.username + "/" + req.param("programName"));
            if (r == null || !r.pretest && r.level.isEmpty()) {
                return new JSONObject();
            }
            int newToday = 0;
            for (String d : r.seen.values()) {
                newToday += d.equals(State.today()) ? 1 : 0;
            }
            long minutes = r.spent / 60000;
            return json("totalNum", String.valueOf(r.words.size()), "lastQuiz", r.lastQuiz, "viewedPer",
                    String.valueOf(100 * r.level.size() / r.words.size()), "viewedNum", String.valueOf(r.level.size()),
                    "spent", minutes / 60 + ":" + String.format("%02d", minutes % 60), "speed",
                    String.valueOf(r.spent < 60000 ? 0 : r.level.size() * 3600000L / r.spent), "newNum",
                    String.valueOf(newToday));
        });
        s.route("memo/Mintel/MemoryPhoneCoreServlet", req -> {
            if ("alert_pre_test".equals(req.param("Pid"))) {
                State.User u = st.userByName(req.param("userName", ""));
                State.Term t = program(st, req.param("program", ""));
                if (u == null || t == null) {
                    return json("message", "error", "info", u == null ? "nouser" : "noprogram");
                }
                String key = u.username + "/" + t.description;
                Rec r = recs.get(key);
                if (r == null) {
                    r = new Rec();
                    r.user = u;
                    for (State.Unit un : t.units) {
                        r.words.addAll(un.words);
                    }
                    r.studyId = nextStudy[0]++;
                    recs.put(key, r);
                }
                String sid = "M" + st.randomDigits(18);
                sessions.put(sid, r);
                r.active = 0;
                return json("message", "success", "sessionId", sid, "data", json("page",
                        r.pretest ? "mydevice" : "alert-pre-test1", "type", r.pretest ? "1" : "0", "words",
                        String.valueOf(r.words.size())));
            }
            Rec r = session(sessions, req);
            List<Integer> pool = new ArrayList<Integer>();
            String pid = req.param("Pid", "");
            if (pid.equals("test_xueq")) {
                for (int i = 1; i <= r.words.size(); i++) {
                    pool.add(i);
                }
            } else if (pid.equals("test_tongb")) {
                // the latest words learned (up to 50)
                pool.addAll(r.level.keySet());
                pool = pool.subList(Math.max(0, pool.size() - 50), pool.size());
            } else if (pid.matches("test_(xueh|zongh|xiaog)")) {
                pool.addAll(r.level.keySet());
                if (pool.isEmpty()) {
                    for (int i = 1; i <= r.words.size(); i++) {
                        pool.add(i);
                    }
                }
            } else {
                return null;
            }
            Collections.shuffle(pool);
            JSONArray qs = new JSONArray();
            for (int n = 1; n <= Math.min(pool.size(), pid.equals("test_xueq") ? 10 : 20); n++) {
                qs.put(question(st, r, pool.get(n - 1), n));
            }
            return json("message", "success", "data", qs);
        });
        s.route("memo/Mintel/MemoryPhoneSaveServlet", req -> {
            Rec r = session(sessions, req);
            int score = Math.max(0, Math.min(100, req.intParam("score", 0)));
            int right = Math.max(0, Math.min(r.words.size(), req.intParam("wordCount", 0)));
            String pid = req.param("Pid", "");
            JSONObject reply = json("message", "success");
            if (pid.equals("saveXueQ")) {
                r.pretest = true;
            } else if (pid.equals("saveXueH")) {
                if (r.lastQuizNum == 3) {
                    r.lastQuizNum = 0;
                    r.finalScores.clear();
                }
                r.lastQuizNum++;
                r.finalScores.add(score);
                int sum = 0;
                for (int x : r.finalScores) {
                    sum += x;
                }
                r.qualified = r.lastQuizNum == 1 ? score == 100 : r.lastQuizNum == 2 ? score >= 90
                        : sum >= 90 * r.finalScores.size();
                r.lastQuiz = r.qualified ? String.valueOf(score) : "";
                reply.put("quizNum", r.lastQuizNum).put("qualify", r.qualified);
            } else if (pid.equals("saveTongB")) {
                r.syncQuizNum += "true".equals(req.param("tallyFlag")) ? 1 : 0;
            } else if (pid.equals("saveXiaoG")) {
                // words answered wrongly go back to "not learned"
                for (String i : req.param("vIndex", "").split(",")) {
                    if (i.trim().matches("\\d+")) {
                        forget(r, Integer.parseInt(i.trim()));
                    }
                }
                r.learnedAtEffect = r.learned();
            } else if (!pid.equals("saveZongH")) {
                return null;
            }
            r.user.addCoins(right);
            return reply;
        });
        s.route("memo/Mintel/MemoryPhoneWordBuilderHTTP", req -> {
            Rec r = session(sessions, req);
            r.touch();
            // the first word not seen yet; when all are seen, the weakest one not known at first sight
            int next = 0;
            for (int i = 1; i <= r.words.size() && next == 0; i++) {
                next = r.level.containsKey(i) ? 0 : i;
            }
            int weakest = next == 0 ? 6 : -1;
            for (Map.Entry<Integer, Integer> e : r.level.entrySet()) {
                if (!r.dropped.contains(e.getKey()) && e.getValue() < weakest) {
                    weakest = e.getValue();
                    next = e.getKey();
                }
            }
            State.Word w = r.words.get(Math.max(next, 1) - 1);
            Integer lv = r.level.get(next);
            int learned = r.level.size();
            return json("message", "success", "chineseexample", w.exampleExplain, "difficulty",
                    String.valueOf(lv == null ? 0 : lv), "englishexample", w.example, "soundurl",
                    Learning.media(st, w, "mp3", ".mp3"), "strmeaning", w.meaning, "strspelling", w.name, "study_id",
                    r.studyId, "totalwordsdropped", r.dropped.size(), "totalwordslearned", r.learned(), "word_id", w.id,
                    "strQuizForce", learned - r.learnedAtEffect >= 30, "strQuizLast", !r.qualified, "strQuizSync",
                    learned / 50 > r.syncQuizNum, "syncQuizNum", r.syncQuizNum, "lastQuizNum", r.lastQuizNum);
        });
        s.route("memo/Mintel/servlet/saveWordBuilderHTTP", req -> {
            Rec r = session(sessions, req);
            r.touch();
            int i = 0;
            for (int k = 1; k <= r.words.size(); k++) {
                i = r.words.get(k - 1).id == req.intParam("word_id", 0) ? k : i;
            }
            if (i == 0) {
                return json("message", "error", "info", "noword");
            }
            String init = req.param("initResp", "");
            boolean right = "right".equals(req.param("confirmResp"));
            Integer lv = r.level.get(i);
            if (lv == null) {
                r.seen.put(i, State.today());
            }
            if (lv == null && init.equals("yes") && right) {
                r.dropped.add(i);
                r.level.put(i, 5);
            } else if (right && !init.equals("no")) {
                r.level.put(i, Math.min(5, (lv == null ? 0 : lv) + (init.equals("yes") ? 2 : 1)));
            } else {
                r.level.put(i, 1);
            }
            return json("message", "success");
        });
        s.route("memo/Mintel/MemoryPhoneWordDisplay", req -> {
            Rec r = recs.get(req.param("username") + "/" + req.param("program"));
            if (r == null) {
                return json("message", "error", "info", "norecord");
            }
            JSONArray a = new JSONArray();
            for (int i : r.level.keySet()) {
                State.Word w = r.words.get(i - 1);
                a.put(json("meaning", w.meaning, "spell", w.name, "wordIndex", i));
            }
            return json("message", "success", "study_id", r.studyId, "wordList", a);
        });
        s.route("memo/Mintel/MemoryPhoneWordRecover", req -> {
            Rec r = recs.get(req.param("username") + "/" + req.param("program"));
            if (r == null || r.studyId != req.intParam("study_id", -1)) {
                return json("message", "error", "info", "norecord");
            }
            int n = 0;
            for (String i : req.param("word_index", "").split(",")) {
                n += i.trim().matches("\\d+") && forget(r, Integer.parseInt(i.trim())) ? 1 : 0;
            }
            return json("message", "success", "recovered", n);
        });
        s.route("memo/Mintel/memory/refresh.jsp", req -> {
            Rec r = session(sessions, req);
            r.reset();
            return json("success", "true");
        });

        // the chest of a term's memory training: open once the program is learned and the final test passed
        s.route("main/achievement/isReceive", req -> {
            Rec r = chest(st, recs, req);
            return json("success", "true", "isReceive", r != null && !r.chestTaken && done(r) ? "0" : "1");
        });
        s.route("main/achievement/addCoinsForMintel", req -> {
            Rec r = chest(st, recs, req);
            if (r == null || r.chestTaken || !done(r)) {
                return json("success", "false");
            }
            r.chestTaken = true;
            r.user.addCoins(r.words.size() * 5);
            return json("success", "true", "coins", r.words.size() * 5);
        });
    }

    /** The term whose memory program name is name. */
    private static State.Term program(State st, String name) {
        for (State.Term t : st.terms.values()) {
            if (t.description.equals(name)) {
                return t;
            }
        }
        return null;
    }

    /** The record of the Mintel session of the request; halts with status 401 when there is none. */
    private static Rec session(Map<String, Rec> sessions, Request req) throws Exception {
        Rec r = sessions.get(req.sessionId());
        if (r == null) {
            req.status = 401;
            throw new Halt(json("message", "nosession"));
        }
        return r;
    }

    private static Rec chest(State st, Map<String, Rec> recs, Request req) throws Exception {
        State.User u = st.user(req);
        State.Term t = st.terms.get(req.intParam("termId", 0));
        return t == null ? null : recs.get(u.username + "/" + t.description);
    }

    /** Progress as the app computes it reaches 100. */
    private static boolean done(Rec r) {
        return r.level.size() * 90 / r.words.size() + (r.lastQuiz.isEmpty() ? 0 : 10) >= 100;
    }

    private static boolean forget(Rec r, int i) {
        r.dropped.remove(Integer.valueOf(i));
        r.seen.remove(i);
        return r.level.remove(i) != null;
    }

    /**
     * Question n on word i: type 0 word -> meaning, 1 sound -> meaning, 2 meaning -> word; four choices whose "def"
     * starts with "right_" or "error_".
     */
    private static JSONObject question(State st, Rec r, int i, int n) throws Exception {
        State.Word w = r.words.get(i - 1);
        int type = (n - 1) % 3;
        JSONObject q = json("questionNumber", n, "questionType", type, "index", String.valueOf(i), "content",
                type == 0 ? w.name : type == 1 ? Learning.media(st, w, "mp3", ".mp3") : w.meaning);
        List<State.Word> c = Learning.choices(r.words, w, new Random().nextLong());
        for (int k = 0; k < 4; k++) {
            State.Word x = c.get(Math.min(k, c.size() - 1));
            String text = type == 2 ? x.name : x.meaning;
            q.put("choice" + (k + 1), json("worddef" + n + "_" + k, text, "def" + n + "_" + k,
                    (x == w ? "right_" : "error_") + text));
        }
        return q;
    }
}
