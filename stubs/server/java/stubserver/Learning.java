package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.json;

/** Textbook choice, the learning modes of a unit, word detail, wrong words (endpoints.md §3.3 to §3.6). */
final class Learning {
    private Learning() {
    }

    static void register(StubServer s, final State st) throws Exception {
        // §3.3 textbook, term, unit, grade
        s.route("main/english/listVersion", req -> {
            st.user(req);
            JSONArray a = new JSONArray();
            for (State.Version v : st.versions.values()) {
                a.put(json("id", String.valueOf(v.id), "name", v.name, "description", v.description, "isFree", v.isFree));
            }
            return json("results", a);
        });
        s.route("main/english/listTerm", req -> {
            st.user(req);
            JSONArray a = new JSONArray();
            State.Version v = st.versions.get(req.intParam("versionId", 0));
            if (v != null) {
                for (State.Term t : v.terms) {
                    a.put(json("id", t.id, "name", t.name, "description", t.description));
                }
            }
            return json("results", a);
        });
        s.route("main/english/listUnit", req -> {
            st.user(req);
            JSONArray a = new JSONArray();
            State.Term t = st.terms.get(req.intParam("termId", 0));
            if (t != null) {
                for (State.Unit u : t.units) {
                    a.put(json("id", u.id, "displayname", u.displayname, "unitno", String.valueOf(u.unitno), "name", u.name,
                            "remarks", u.remarks));
                }
            }
            return json("results", a);
        });
        s.route("main/english/getDetaultVTU", req -> {
            State.User u = st.user(req);
            State.Term t = st.terms.get(u.termId);
            if (t == null) {
                return json("success", "true", "versionId", "", "termId", "", "unitId", "", "versionTerm", "",
                        "termName", "", "termCode", "", "gradeCategory", "1");
            }
            return json("success", "true", "versionId", String.valueOf(t.version.id), "termId", String.valueOf(t.id),
                    "unitId", String.valueOf(u.unitId), "versionTerm", t.version.name, "termName", t.name,
                    "termCode", t.code, "gradeCategory", t.gradeCategory);
        });
        s.route("main/english/updateVersion", req -> {
            State.User u = st.user(req);
            State.Version v = st.versions.get(req.intParam("versionId", 0));
            if (v == null) {
                return json("success", "false");
            }
            if (u.versionId != v.id) {
                u.versionId = v.id;
                u.termId = 0;
                u.unitId = 0;
            }
            return json("success", "true");
        });
        s.route("main/english/updateTerm", req -> setTerm(st, req));
        s.route("main/english/updateGrade", req -> setTerm(st, req));
        s.route("main/english/updateUnit", req -> {
            State.User u = st.user(req);
            State.Unit un = st.units.get(req.intParam("unitId", 0));
            if (un == null) {
                return json("success", "false");
            }
            u.unitId = un.id;
            u.termId = un.term.id;
            u.versionId = un.term.version.id;
            return json("success", "true");
        });
        s.route("main/qclass/listQgrade", req -> {
            st.user(req);
            JSONArray a = new JSONArray();
            for (State.Grade g : st.grades.values()) {
                a.put(json("id", String.valueOf(g.id), "gradeCode", g.gradeCode, "gradeName", g.gradeName, "category", g.category));
            }
            return json("results", a);
        });
        s.route("main/user/loadUserGradeRecommend", req -> {
            State.User u = st.user(req);
            State.Term rec = null;
            for (State.Term t : st.terms.values()) {
                if (rec == null || t.gradeId == u.gradeId && rec.gradeId != u.gradeId) {
                    rec = t;
                }
            }
            return json("ifClassUser", u.classId > 0 ? "1" : "0", "reTermId", rec == null ? "" : String.valueOf(rec.id),
                    "gradeId", String.valueOf(u.gradeId));
        });

        // §3.4 unit learning
        s.route("main/english/listWord", req -> {
            State.User u = st.user(req);
            State.Unit un = unit(st, req);
            JSONArray a = new JSONArray();
            for (int i = 0; i < un.words.size(); i++) {
                a.put(wordJson(st, u, un.words.get(i)).put("seqNo", String.valueOf(i + 1)));
            }
            return json("results", a);
        });
        s.route("main/englishWord/listOneCardWord", req -> {
            State.User u = st.user(req);
            State.Unit un = unit(st, req);
            State.Progress p = u.progress(un.id);
            if (req.body.length > 0) {
                // save: -1 = first page, otherwise the page index (the last page sends index + 1)
                int v = req.intParam("seqNo", -1);
                p.cardPos = Math.min(Math.max(v, 0) + 1, un.words.size());
                return json("success", "true");
            }
            return json("success", "true", "seqNo", Math.max(p.cardPos, 1));
        });
        s.route("main/englishWord/toggleFavorite", req -> {
            State.User u = st.user(req);
            int id = word(st, req.param("wordId")).id;
            if (!u.favorites.remove(id)) {
                u.favorites.add(id);
            }
            return json("success", "true", "favorite", String.valueOf(u.favorites.contains(id)));
        });
        s.route("main/english/submitRecord", req -> {
            State.User u = st.user(req);
            u.addCoins(Math.max(0, Math.min(2, req.intParam("point", 0))));
            return json("success", "true", "coins", u.coins);
        });
        // spelling
        s.route("main/englishWord/listOneWord", req -> {
            State.User u = st.user(req);
            State.Unit un = unit(st, req);
            State.Mode m = u.progress(un.id).mode("spell");
            int seq = fetchSeq(req, m, un.words.size());
            State.Word w = un.words.get(seq - 1);
            Boolean a = m.answers.get(seq);
            return json("success", "true", "totalCount", String.valueOf(un.words.size()), "seqNo", String.valueOf(seq),
                    "isChecked", String.valueOf(a != null), "data", wordJson(st, u, w).put("seqNo", String.valueOf(seq))
                            .put("status", a == null ? "" : a ? "1" : "0"));
        });
        s.route("main/englishWord/submitOne", req -> {
            State.User u = st.user(req);
            State.Unit un = unit(st, req);
            State.Mode m = u.progress(un.id).mode("spell");
            boolean ok = "1".equals(req.param("correct"));
            int seq = submit(u, m, un.words, req.intParam("seqNo", 0), ok, ok ? "false".equals(req.param("showTip")) ? 2 : 1 : 0);
            return json("success", "true", "seqNo", String.valueOf(seq), "coins", String.valueOf(m.coins()),
                    "wrongCount", String.valueOf(m.wrong()), "totalCount", String.valueOf(un.words.size()));
        });
        // look at the picture, choose the word
        s.route("main/english/listOneImgWord", req -> {
            State.User u = st.user(req);
            State.Unit un = unit(st, req);
            State.Mode m = u.progress(un.id).mode("wordImg");
            int seq = fetchSeq(req, m, un.words.size());
            State.Word w = un.words.get(seq - 1);
            List<State.Word> c = choices(un.words, w, un.id * 100 + seq);
            JSONArray names = new JSONArray();
            for (State.Word x : c) {
                names.put(x.name);
            }
            return json("success", "true", "word", json("id", String.valueOf(w.id), "imagepath", media(st, w, "img", ".jpg"),
                    "meaning", w.meaning, "name", w.name), "choices2", names, "totalCount", un.words.size(), "seqNo",
                    String.valueOf(seq), "answer", c.indexOf(w) + 1, "correct", m.right(), "wrongCount", m.wrong());
        });
        s.route("main/english/submitOneImgWord", req -> submitReply(st, req, "wordImg", "correct", "wrongCount"));
        // listening
        s.route("main/english/listOneUnitListening", req -> {
            State.User u = st.user(req);
            State.Unit un = unit(st, req);
            State.Mode m = u.progress(un.id).mode("listen");
            int seq = fetchSeq(req, m, un.words.size());
            State.Word w = un.words.get(seq - 1);
            List<State.Word> c = choices(un.words, w, un.id * 100 + seq + 1);
            JSONArray data = new JSONArray();
            for (State.Word x : c) {
                data.put(json("meaning", x.meaning));
            }
            return json("success", "true", "data", data, "word", json("audio", media(st, w, "mp3", ".mp3"), "id",
                    String.valueOf(w.id), "name", w.name), "totalCount", un.words.size(), "seqNo", String.valueOf(seq),
                    "answer", c.indexOf(w) + 1, "correct", m.right(), "wrongCount", m.wrong());
        });
        s.route("main/english/submitListening", req -> submitReply(st, req, "listen", "isCorrect", "wrong"));
        // flash-card test: the word, choose its meaning
        s.route("main/english/listOneTestWord", req -> {
            State.User u = st.user(req);
            State.Unit un = unit(st, req);
            State.Mode m = u.progress(un.id).mode("cardTest");
            int seq = fetchSeq(req, m, un.words.size());
            State.Word w = un.words.get(seq - 1);
            List<State.Word> c = choices(un.words, w, un.id * 100 + seq + 2);
            JSONArray a = new JSONArray();
            for (State.Word x : c) {
                a.put(x.meaning);
            }
            return json("choices", a, "word", json("id", String.valueOf(w.id)), "totalCount", un.words.size(), "seqNo",
                    String.valueOf(seq), "answer", c.indexOf(w) + 1, "correct", m.right(), "wrongCount", m.wrong(),
                    "question", w.name);
        });
        s.route("main/english/submitOneTestWord", req -> submitReply(st, req, "cardTest", "correct", "wrongCount"));
        // sentence quiz: the example sentence with a blank, choose the word
        s.route("main/llxWordQuestion/listOneUnitQuestion", req -> {
            State.User u = st.user(req);
            State.Unit un = unit(st, req);
            List<State.Word> qs = sentenceWords(un);
            if (qs.isEmpty()) {
                throw new Halt(json("success", "false", "info", "no questions"));
            }
            State.Mode m = u.progress(un.id).mode("test");
            int seq = fetchSeq(req, m, qs.size());
            State.Word w = qs.get(seq - 1);
            List<State.Word> c = choices(un.words, w, un.id * 100 + seq + 3);
            JSONArray items = new JSONArray();
            for (State.Word x : c) {
                items.put(json("content", x.name));
            }
            String content = Pattern.compile("\\b" + Pattern.quote(w.name) + "\\b", Pattern.CASE_INSENSITIVE)
                    .matcher(w.example).replaceFirst("<input>");
            return json("success", "true", "data", json("content", content, "seqNo", String.valueOf(seq), "answers",
                    c.indexOf(w) + 1, "items", items), "totalCount", qs.size(), "totalCorrect", m.right(), "totalWrong",
                    m.wrong());
        });
        s.route("main/llxWordQuestion/submitOneQuestion", req -> submitReply(st, req, "test", "correct", "wrongCount"));
        // matching game
        s.route("main/englishWord/listMatch", req -> {
            State.User u = st.user(req);
            State.Unit un = unit(st, req);
            List<State.Word> ws = new ArrayList<State.Word>(un.words);
            Collections.shuffle(ws);
            JSONArray a = new JSONArray();
            for (State.Word w : ws.subList(0, Math.min(ws.size(), req.intParam("total", 6)))) {
                a.put(wordJson(st, u, w).put("seqNo", String.valueOf(un.words.indexOf(w) + 1)));
            }
            return json("results", a);
        });
        s.route("main/englishWord/submitMatch", req -> {
            State.User u = st.user(req);
            State.Unit un = unit(st, req);
            State.Progress p = u.progress(un.id);
            int time = req.intParam("totalTime", 0);
            int wrong = req.intParam("wrongNo", 0);
            if (time > 0 && (p.bestMatchTime == 0 || time < p.bestMatchTime)) {
                p.bestMatchTime = time;
            }
            int coins = wrong == 0 ? 3 : wrong <= 2 ? 2 : 1;
            u.addCoins(coins);
            return json("success", "true", "coins", String.valueOf(coins), "bestMatchTime", String.valueOf(p.bestMatchTime));
        });
        s.route("main/achievement/unitProcess", req -> {
            State.User u = st.user(req);
            State.Unit un = unit(st, req);
            State.Progress p = u.progress(un.id);
            State.Mode listen = p.mode("listen");
            State.Mode cardTest = p.mode("cardTest");
            State.Mode spell = p.mode("spell");
            State.Mode test = p.mode("test");
            State.Mode img = p.mode("wordImg");
            int errors = 0;
            for (State.Wrong w : u.wrong.values()) {
                errors += !w.master && st.words.get(w.wordId).unit == un ? 1 : 0;
            }
            int max = Math.max(Math.max(listen.pos, cardTest.pos), Math.max(Math.max(spell.pos, test.pos), img.pos));
            // the app shows spelling under cardTest* and the sentence quiz under spell* (endpoints.md §6.7)
            return json("success", "true", "obj", json("id", un.id, "unitId", un.id, "unitName", un.displayname + " :" + un.name,
                    "term", un.term.name, "unitNo", un.unitno, "userId", u.id, "listenPos", listen.pos, "cardPos", p.cardPos,
                    "cardTestPos", cardTest.pos, "testPos", test.pos, "spellPos", spell.pos, "spellTotal", un.words.size(),
                    "totalWord", un.words.size(), "totalTest", sentenceWords(un).size(), "bestMatchTime", p.bestMatchTime,
                    "totalError", errors, "maxPos", max, "wordImgPos", img.pos, "listenNum", listen.num,
                    "cardNum", cardTest.num, "cardTestNum", spell.num, "wordImgNum", img.num, "spellNum", test.num,
                    "listenScore", listen.score, "cardScore", cardTest.score, "cardTestScore", spell.score,
                    "wordImgScore", img.score, "spellScore", test.score));
        });

        // §3.5 word detail and word chain
        s.route("main/englishWord/loadWord", req -> json("success", "true", "data",
                wordJson(st, st.user(req), word(st, req.param("wordId")))));
        s.route("main/llxWord/listLlxWordByType", req -> {
            st.user(req);
            String type = req.param("type", "");
            JSONArray a = new JSONArray();
            for (State.Word w : st.words.values()) {
                JSONObject chain = w.json.optJSONObject("chain");
                if (String.valueOf(w.llxWordId).equals(req.param("wordId")) && chain != null && chain.has(type)) {
                    a = chain.getJSONArray(type);
                }
            }
            return json("success", "true", "results", a);
        });

        // §3.6 wrong words and review
        s.route("main/english/dailyTask", req -> {
            int due = due(st.user(req), false).size();
            return json("success", "true", "total", String.valueOf(due), "finish", due == 0 ? "1" : "0");
        });
        s.route("main/english/listWrongWord", req -> {
            State.User u = st.user(req);
            boolean master = "master".equals(req.param("type"));
            String find = req.param("word", "").trim().toLowerCase();
            JSONArray a = new JSONArray();
            for (State.Wrong x : u.wrong.values()) {
                State.Word w = st.words.get(x.wordId);
                if (x.master == master && (w.name.toLowerCase().startsWith(find) || w.meaning.contains(find))) {
                    a.put(json("id", String.valueOf(w.id), "name", w.name, "meaning", w.meaning, "imageSmall",
                            media(st, w, "img", "_s.jpg"), "termName", w.unit.term.name, "skilled", String.valueOf(x.skilled),
                            "status", x.master ? "1" : "0"));
                }
            }
            return json("success", "true", "totalCount", a.length(), "results", a);
        });
        s.route("main/english/moveWrongWord", req -> {
            State.User u = st.user(req);
            String type = req.param("type", "");
            for (Iterator<State.Wrong> it = u.wrong.values().iterator(); it.hasNext(); ) {
                State.Wrong x = it.next();
                if ("-1".equals(type) ? x.master : String.valueOf(x.wordId).equals(req.param("wordId"))) {
                    if ("del".equals(type)) {
                        it.remove();
                    } else {
                        x.master = false;
                        x.skilled = 1;
                    }
                }
            }
            return json("success", "true");
        });
        s.route("main/english/listWrongWordReview", req -> {
            State.User u = st.user(req);
            State.Mode m = u.reviewMode;
            if (req.intParam("seqNo", -1) <= 0 && (u.review.isEmpty() || m.done || m.pos >= u.review.size())) {
                u.review.clear();
                for (State.Wrong x : due(u, "1".equals(req.param("day")))) {
                    u.review.add(x.wordId);
                }
                m.answers.clear();
                m.coins.clear();
                m.done = false;
                m.pos = 0;
            }
            if (u.review.isEmpty()) {
                return json("success", "false", "info", "no words");
            }
            List<State.Word> ws = reviewWords(st, u);
            int seq = fetchSeq(req, m, ws.size());
            State.Word w = ws.get(seq - 1);
            List<State.Word> c = choices(candidates(st, w), w, w.id * 100 + seq);
            JSONArray names = new JSONArray();
            for (State.Word x : c) {
                names.put(x.name);
            }
            State.Wrong x = u.wrong.get(w.id);
            return json("success", "true", "word", json("id", String.valueOf(w.id), "imagepath", media(st, w, "img", ".jpg"),
                    "meaning", w.meaning, "name", w.name, "unitId", String.valueOf(w.unit.id)), "choices2", names,
                    "skilled", x == null ? 5 : x.skilled, "totalCount", ws.size(), "seqNo", String.valueOf(seq),
                    "answer", c.indexOf(w) + 1, "correct", String.valueOf(m.right()), "wrongCount", String.valueOf(m.wrong()));
        });
        s.route("main/english/submitWordWordReview", req -> {
            State.User u = st.user(req);
            List<State.Word> ws = reviewWords(st, u);
            int seq = req.intParam("seqNo", 0);
            if (seq < 1 || seq > ws.size()) {
                return json("success", "false");
            }
            boolean ok = "1".equals(req.param("correct"));
            boolean first = !u.reviewMode.answers.containsKey(seq);
            submit(u, u.reviewMode, ws, seq, ok, ok ? 1 : 0);
            State.Wrong x = u.wrong.get(ws.get(seq - 1).id);
            if (x != null && first) {
                x.reviewed = State.today();
                x.skilled = Math.max(1, Math.min(5, x.skilled + (ok ? 1 : -1)));
                x.master = x.skilled >= 5;
            }
            return json("success", "true", "totalCount", ws.size(), "wrongCount", u.reviewMode.wrong(),
                    "coins", u.reviewMode.coins());
        });
        s.route("main/wrongWords/list", req -> {
            State.User u = st.user(req);
            JSONArray a = new JSONArray();
            for (State.Wrong x : u.wrong.values()) {
                State.Word w = st.words.get(x.wordId);
                if (!x.master) {
                    a.put(json("id", String.valueOf(w.id), "name", w.name, "meaning", w.meaning, "imageSmall",
                            media(st, w, "img", "_s.jpg"), "unitname", w.unit.displayname));
                }
            }
            return json("success", "true", "data", a);
        });
        // englishWord/correctWord has no "?": the path ends in "wordId=<id>" (endpoints.md §6.9)
        s.route("main/englishWord/correctWord*", req -> {
            State.User u = st.user(req);
            Matcher mt = Pattern.compile("wordId=(\\d+)").matcher(req.path + "?" + req.params());
            State.Wrong x = mt.find() ? u.wrong.get(Integer.valueOf(mt.group(1))) : null;
            if (x == null) {
                return json("success", "false");
            }
            x.master = true;
            x.skilled = 5;
            return json("success", "true");
        });
    }

    private static JSONObject setTerm(State st, Request req) throws Exception {
        State.User u = st.user(req);
        State.Term t = st.terms.get(req.intParam("termId", 0));
        int grade = req.intParam("grade", 0);
        if (grade > 0 && st.grades.containsKey(grade)) {
            u.gradeId = grade;
        }
        if (t == null) {
            return json("success", "false");
        }
        if (u.termId != t.id || st.units.get(u.unitId) == null) {
            u.termId = t.id;
            u.versionId = t.version.id;
            u.unitId = t.units.isEmpty() ? 0 : t.units.get(0).id;
        }
        return json("success", "true");
    }

    /** The unit named by the unitId parameter. */
    static State.Unit unit(State st, Request req) throws Exception {
        State.Unit u = st.units.get(req.intParam("unitId", 0));
        if (u == null || u.words.isEmpty()) {
            throw new Halt(json("success", "false", "info", "no such unit"));
        }
        return u;
    }

    static State.Word word(State st, String id) throws Exception {
        State.Word w = null;
        try {
            w = st.words.get(Integer.valueOf(id.trim()));
        } catch (Exception e) {
            // not a number
        }
        if (w == null) {
            throw new Halt(json("success", "false", "info", "no such word"));
        }
        return w;
    }

    /** Absolute media URL of a word: kind "img", "mp3" or "paragraph", then the file suffix. */
    static String media(State st, State.Word w, String kind, String suffix) {
        return st.base + w.dir() + kind + "/" + w.file() + suffix;
    }

    /** A word with the keys of english/listWord. */
    static JSONObject wordJson(State st, State.User u, State.Word w) throws Exception {
        int[] stat = u.wordStats.get(w.id);
        JSONObject chain = w.json.optJSONObject("chain");
        JSONArray types = new JSONArray();
        for (Iterator<String> it = chain == null ? Collections.<String>emptyIterator() : chain.keys(); it.hasNext(); ) {
            types.put(Integer.parseInt(it.next()));
        }
        boolean para = !"null".equals(w.paragraph);
        return json("id", String.valueOf(w.id), "name", w.name, "meaning", w.meaning, "example", w.example,
                "exampleExplain", w.exampleExplain, "llxWordId", String.valueOf(w.llxWordId),
                "llxWordTypes", types.length() == 0 ? JSONObject.NULL : types, "imagepath", media(st, w, "img", ".jpg"),
                "imageSmall", media(st, w, "img", "_s.jpg"), "audio", media(st, w, "mp3", ".mp3"),
                "total", String.valueOf(stat == null ? 0 : stat[0]), "wrong", String.valueOf(stat == null ? 0 : stat[2]),
                "correct", String.valueOf(stat == null ? 0 : stat[1]), "favorite", String.valueOf(u.favorites.contains(w.id)),
                "paragraph", w.paragraph, "paragraphExplain", w.paragraphExplain,
                "paragraphResource", para ? media(st, w, "paragraph", ".mp3") : "null", "category", w.category);
    }

    /** The question to show: the seqNo asked for, or (none, -1) where the round resumes; starts a new round at 1. */
    static int fetchSeq(Request req, State.Mode m, int total) {
        int seq = req.intParam("seqNo", -1);
        if (seq < 1) {
            seq = m.resume(total);
        }
        seq = Math.min(seq, total);
        if (seq == 1 && (m.done || m.pos >= total)) {
            m.answers.clear();
            m.coins.clear();
            m.done = false;
            m.pos = 0;
        }
        return seq;
    }

    /**
     * Records the answer to question seq of a round over qs: counts, coins, the word's statistics and the wrong-word
     * book; the round is complete when the last question is answered. A repeated answer replaces the earlier one.
     */
    static int submit(State.User u, State.Mode m, List<State.Word> qs, int seq, boolean ok, int coins) {
        if (seq < 1 || seq > qs.size()) {
            return seq;
        }
        State.Word w = qs.get(seq - 1);
        Boolean before = m.answers.put(seq, ok);
        Integer old = m.coins.put(seq, coins);
        u.addCoins(coins - (old == null ? 0 : old));
        if (before == null) {
            int[] stat = u.wordStats.get(w.id);
            if (stat == null) {
                stat = new int[3];
                u.wordStats.put(w.id, stat);
            }
            stat[0]++;
            stat[ok ? 1 : 2]++;
        }
        if (!ok && !Boolean.FALSE.equals(before) && u.reviewMode != m) {
            u.addWrong(w.id);
        }
        m.pos = Math.max(m.pos, seq);
        if (seq == qs.size()) {
            m.num += m.done ? 0 : 1;
            m.done = true;
            m.score = 100.0 * m.right() / qs.size();
        }
        return seq;
    }

    /** A submit of a choice quiz with the answer in param okKey; the reply names the wrong count wrongKey. */
    private static JSONObject submitReply(State st, Request req, String mode, String okKey, String wrongKey) throws Exception {
        State.User u = st.user(req);
        State.Unit un = unit(st, req);
        State.Mode m = u.progress(un.id).mode(mode);
        List<State.Word> qs = "test".equals(mode) ? sentenceWords(un) : un.words;
        int seq = req.intParam("seqNo", 0);
        if (seq < 1 || seq > qs.size()) {
            return json("success", "false", "info", "seqNo");
        }
        boolean ok = "1".equals(req.param(okKey));
        submit(u, m, qs, seq, ok, ok ? 1 : 0);
        return json("success", "true", wrongKey, String.valueOf(m.wrong()), "correct", String.valueOf(m.right()),
                "totalCount", String.valueOf(qs.size()), "coins", String.valueOf(m.coins()), "seqNo", String.valueOf(seq));
    }

    /** The unit's words whose example sentence contains the word: the sentence quiz. */
    static List<State.Word> sentenceWords(State.Unit un) {
        List<State.Word> r = new ArrayList<State.Word>();
        for (State.Word w : un.words) {
            if (Pattern.compile("\\b" + Pattern.quote(w.name) + "\\b", Pattern.CASE_INSENSITIVE).matcher(w.example).find()) {
                r.add(w);
            }
        }
        return r;
    }

    /** Up to 4 choices: the word and up to 3 others from pool, in an order fixed by seed. */
    static List<State.Word> choices(List<State.Word> pool, State.Word w, long seed) {
        Random r = new Random(seed);
        List<State.Word> others = new ArrayList<State.Word>(pool);
        others.remove(w);
        Collections.shuffle(others, r);
        List<State.Word> c = new ArrayList<State.Word>(others.subList(0, Math.min(3, others.size())));
        c.add(r.nextInt(c.size() + 1), w);
        return c;
    }

    /** Words to draw review choices from: the word's unit, or its whole term when the unit is small. */
    private static List<State.Word> candidates(State st, State.Word w) {
        if (w.unit.words.size() >= 4) {
            return w.unit.words;
        }
        List<State.Word> r = new ArrayList<State.Word>();
        for (State.Unit un : w.unit.term.units) {
            r.addAll(un.words);
        }
        return r;
    }

    private static List<State.Word> reviewWords(State st, State.User u) {
        List<State.Word> r = new ArrayList<State.Word>();
        for (int id : u.review) {
            r.add(st.words.get(id));
        }
        return r;
    }

    /** Unmastered wrong words not yet reviewed today (all unmastered ones when all is set). */
    private static List<State.Wrong> due(State.User u, boolean all) {
        List<State.Wrong> r = new ArrayList<State.Wrong>();
        for (State.Wrong x : u.wrong.values()) {
            if (!x.master && (all || !State.today().equals(x.reviewed))) {
                r.add(x);
            }
        }
        return r;
    }
}
