/*
 * Part 2 of the stub server that stands in for the app's backend (endpoints.md §3.7 to §3.11): levels and coins,
 * classes, messages, teacher-pushed listening exams, study time (here), levelled reading (Reading), memory training
 * (Memory), the vocabulary competition and its rankings (Contests). Extra seed data: seed2.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import static stubserver.StubServer.json;

public final class Part2 {
    /** A learning mode of part 1 and the message event the app shows for its coins. */
    private static final String[][] EVENTS = {{"spell", "word_spell_test"}, {"listen", "listen_test"},
            {"cardTest", "card_test"}, {"test", "word_scene_test"}, {"wordImg", "word_scene_test"},
            {"match", "word_match_test"}};

    private Part2() {
    }

    public static void register(StubServer s, State st) throws Exception {
        JSONObject seed = new JSONObject(State.resource("/seed2.json"));
        achievements(s, st, seed);
        Reading.register(s, st, seed);
        Memory.register(s, st);
        Contests.register(s, st, seed.getJSONObject("vocabulary"));
    }

    /** §3.7: levels, coins, classes, messages, feedback, pushed exams, study time. */
    private static void achievements(StubServer s, final State st, JSONObject seed) throws Exception {
        final JSONArray levels = seed.getJSONArray("levels");
        JSONObject hist = seed.getJSONObject("coinHistory");
        for (Iterator<String> it = hist.keys(); it.hasNext(); ) {
            String id = it.next();
            State.User u = st.users.get(Integer.valueOf(id));
            JSONObject days = hist.getJSONObject(id);
            for (Iterator<String> d = days.keys(); u != null && d.hasNext(); ) {
                String ago = d.next();
                u.coinsByDay.put(date("yyyy-MM-dd", day(-Integer.parseInt(ago))), days.getInt(ago));
            }
        }
        final JSONArray exams = seed.getJSONArray("exams");
        final long start = System.currentTimeMillis();
        final Set<String> viewed = new HashSet<String>();

        s.route("main/pointLevel/listLevel", req -> json("totalCount", String.valueOf(levels.length()), "myTotalCoins",
                st.user(req).coins, "success", "true", "results", levels));
        s.route("main/achievement/weekCoins", req -> {
            State.User u = st.user(req);
            JSONArray a = new JSONArray();
            int total = u.coins;
            for (int i = 0; i < 7; i++) {
                Calendar c = day(-i);
                Integer inc = u.coinsByDay.get(date("yyyy-MM-dd", c));
                int n = inc == null ? 0 : inc;
                a.put(json("userId", u.id, "points", total, "recordDate", Integer.parseInt(date("yyyyMMdd", c)),
                        "dateStr", date("MM-dd", c), "increaseCoin", n));
                total -= n;
            }
            JSONArray r = new JSONArray();
            for (int i = a.length() - 1; i >= 0; i--) {
                r.put(a.get(i));
            }
            return json("success", "true", "weekcoins", r);
        });
        s.route("main/qclass/listMyQclass", req -> {
            State.Clazz c = st.classes.get(st.user(req).classId);
            JSONArray a = new JSONArray();
            if (c != null) {
                a.put(json("id", String.valueOf(c.id), "name", c.name, "code", c.code, "classType",
                        c.json.optString("classType", "1"), "schoolId", String.valueOf(c.schoolId), "phone",
                        c.json.optString("phone"), "email", c.json.optString("email"), "url", c.json.optString("url"),
                        "logoPath", c.logoPath));
            }
            return json("success", "true", "results", a);
        });
        s.route("main/qclass/addQclassUserByCode", req -> {
            State.User u = st.user(req);
            // the app percent-encodes the code before its form encoding
            String code = URLDecoder.decode(req.param("code", ""), "UTF-8").trim();
            for (State.Clazz c : st.classes.values()) {
                if (c.code.equalsIgnoreCase(code)) {
                    u.classId = c.id;
                    u.schoolId = c.schoolId;
                    return json("success", "true", "qclassId", String.valueOf(c.id));
                }
            }
            return json("success", "false", "info", "nocode");
        });
        s.route("main/achievement/studentPointsRanking", req -> {
            State.User u = st.user(req);
            int cid = req.intParam("qclassId", u.classId);
            JSONArray a = new JSONArray();
            for (State.User x : st.users.values()) {
                if (cid != 0 && x.classId == cid && !"teacher".equals(x.role)) {
                    int lv = 0;
                    while (lv + 1 < levels.length() && x.coins >= levels.getJSONObject(lv + 1).getInt("points")) {
                        lv++;
                    }
                    int week = 0;
                    for (int i = 0; i < 7; i++) {
                        Integer n = x.coinsByDay.get(date("yyyy-MM-dd", day(-i)));
                        week += n == null ? 0 : n;
                    }
                    a.put(json("count", week, "id", String.valueOf(x.id), "medalId", String.valueOf(Math.min(26, lv + 1)),
                            "name", x.realName, "coinMedal", levels.getJSONObject(lv).getString("name"), "totalPoints",
                            x.coins));
                }
            }
            return json("success", "true", "qclassweekCoin", a);
        });
        s.route("main/notification/listMyMessage", req -> {
            State.User u = st.user(req);
            List<JSONObject> all = new ArrayList<JSONObject>();
            for (State.Unit un : st.units.values()) {
                State.Progress p = u.progress.get(un.id);
                for (int i = 0; p != null && i < EVENTS.length; i++) {
                    State.Mode m = p.modes.get(EVENTS[i][0]);
                    if (m != null && m.coins() > 0) {
                        all.add(json("id", String.valueOf(un.id * 10 + i), "type", "coin", "target",
                                un.displayname + " " + un.name, "imagepath", u.imagepath.replaceFirst("^main/", ""),
                                "senderInfo", "Lordetix", "content", json("point", String.valueOf(m.coins()), "event",
                                        EVENTS[i][1])));
                    }
                }
            }
            int from = Math.min(Math.max(0, req.intParam("start", 0)), all.size());
            int to = Math.min(all.size(), from + Math.max(0, req.intParam("limit", 10)));
            return json("success", "true", "totalCount", all.size(), "results", new JSONArray(all.subList(from, to)));
        });
        s.route("main/feedback/submit", req -> {
            State.User u = st.user(req);
            // the app percent-encodes desc (UTF-8) before its Latin-1 form encoding
            st.feedback.add(json("userId", u.id, "title", req.param("title", ""), "desc",
                    URLDecoder.decode(req.param("desc", ""), "UTF-8"), "time", System.currentTimeMillis()));
            return json("success", "true", "count", st.feedback.size());
        });

        // teacher-pushed listening exams: one record per exam and pupil of the exam's class
        s.route("main/listen/getCountByUnfinished", req -> {
            State.User u = st.user(req);
            int n = 0;
            for (int i = 0; i < exams.length(); i++) {
                n += exams.getJSONObject(i).getInt("classId") == u.classId ? 1 : 0;
            }
            return json("success", "true", "unfinishedAmount", String.valueOf(n));
        });
        s.route("main/listen/queryExamRecordByViewStatus", req -> {
            State.User u = st.user(req);
            JSONArray a = new JSONArray();
            for (int i = 0; i < exams.length(); i++) {
                JSONObject e = exams.getJSONObject(i);
                String rid = String.valueOf(e.getInt("id") * 10000 + u.id);
                if (e.getInt("classId") == u.classId && !viewed.contains(rid)) {
                    State.User t = st.userByName(e.getString("teacher"));
                    a.put(json("lisExamRecordId", rid, "lisExamId", String.valueOf(e.getInt("id")), "examName",
                            e.getString("name"), "pushTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                                    start - e.getInt("hoursAgo") * 3600000L), "teachName", t == null ? "" : t.realName));
                }
            }
            return json("success", "true", "data", json("list", a));
        });
        s.route("main/listen/changeExamRecordByViewStatus", req -> {
            State.User u = st.user(req);
            String rid = req.param("examRecordId", "");
            boolean mine = rid.matches("\\d+") && Long.parseLong(rid) % 10000 == u.id;
            if (mine) {
                viewed.add(rid);
            }
            return json("success", String.valueOf(mine));
        });

        s.route("main/tjdate/record", req -> {
            State.User u = st.user(req);
            long d;
            try {
                d = Long.parseLong(req.param("duration", "").trim());
            } catch (NumberFormatException e) {
                d = 0;
            }
            if (d < 4 || d > 86399) {
                return json("success", "false", "info", "duration");
            }
            if (st.timeRecords.add(u.id + "/" + req.param("moduleId") + "/" + req.param("startTime") + "/"
                    + req.param("endTime"))) {
                u.countStudyTime += d;
            }
            return json("success", "true");
        });
    }

    /** Midnight of today plus the given days. */
    static Calendar day(int plus) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, plus);
        return c;
    }

    static String date(String format, Calendar c) {
        return new SimpleDateFormat(format).format(c.getTime());
    }

    /** An int from a JSON value that may be a number or a numeric string; def otherwise. */
    static int i(JSONObject o, String key, int def) {
        try {
            return (int) Double.parseDouble(o.optString(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double d(JSONObject o, String key) {
        try {
            return Double.parseDouble(o.optString(key, "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
