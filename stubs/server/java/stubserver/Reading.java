package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static stubserver.StubServer.json;

/**
 * Levelled reading (endpoints.md §3.8): levels, books, the book pages as plain pictures and sounds under LAZ
 * (position 0 the cover "00", 1 the title page "0", then the pages "1".."n"), the reading test and its results.
 */
final class Reading {
    private Reading() {
    }

    static void register(StubServer s, final State st, JSONObject seed) throws Exception {
        final JSONArray levels = seed.getJSONArray("readingLevels");
        final Map<Integer, JSONObject> books = new LinkedHashMap<Integer, JSONObject>();
        JSONArray a = seed.getJSONArray("books");
        for (int i = 0; i < a.length(); i++) {
            books.put(a.getJSONObject(i).getInt("bookId"), a.getJSONObject(i));
        }
        // user id -> book id -> last test result
        final Map<Integer, Map<Integer, JSONObject>> results = new HashMap<Integer, Map<Integer, JSONObject>>();

        s.route("main/laz/listLevel", req -> {
            st.user(req);
            return json("success", "true", "levelList", levels);
        });
        s.route("main/laz/listBook", req -> {
            State.User u = st.user(req);
            int level = req.intParam("levelId", 0);
            int topic = req.intParam("topicId", 0);
            JSONArray list = new JSONArray();
            for (JSONObject b : books.values()) {
                if (b.getInt("levelId") == level && (topic == 0 || b.getInt("topicId") == topic)) {
                    Map<Integer, JSONObject> mine = results.get(u.id);
                    list.put(json("answer", mine != null && mine.containsKey(b.getInt("bookId")), "bookId",
                            String.valueOf(b.getInt("bookId")), "bookName", b.getString("name"), "conttent",
                            b.getString("content"), "imgNumber", String.valueOf(pages(b) + 2), "isFree", b.getInt("isFree"),
                            "roleName", b.getString("roleName"), "style", b.getString("style"), "topic",
                            b.getString("topic"), "wordCount", words(b)));
                }
            }
            return json("success", "true", "data", json("list", list, "totalCount", list.length()));
        });
        s.route("main/laz/loadBook", req -> {
            st.user(req);
            JSONObject b = books.get(req.intParam("bookId", 0));
            if (b == null) {
                return json("success", "false", "info", "nobook");
            }
            String level = "";
            for (int i = 0; i < levels.length(); i++) {
                if (levels.getJSONObject(i).getInt("id") == b.getInt("levelId")) {
                    level = levels.getJSONObject(i).getString("level");
                }
            }
            return json("success", "true", "bookObj", json("id", b.getInt("bookId"), "bookName", b.getString("name"),
                    "bookId", b.getInt("bookId"), "imgNumber", pages(b) + 2, "lazLevel", level, "levelId",
                    b.getInt("levelId"), "topicId", b.getInt("topicId"), "conttent", b.getString("content"), "isfree",
                    b.getInt("isFree"), "wordCount", words(b), "style", b.getString("style"), "skill",
                    b.getString("skill"), "downName", b.getInt("bookId") + ".zip"));
        });
        s.route("main/laz/findExamById", req -> {
            st.user(req);
            JSONObject b = books.get(req.intParam("bookId", 0));
            JSONArray list = new JSONArray();
            JSONArray quiz = b == null ? new JSONArray() : b.getJSONArray("quiz");
            for (int i = 0; i < quiz.length(); i++) {
                JSONObject q = quiz.getJSONObject(i);
                boolean judge = q.getString("options").split("\\|").length == 2;
                list.put(json("id", b.getInt("bookId") * 100 + i + 1, "bookId", b.getInt("bookId"), "quizId", i + 1,
                        "quizType", judge ? "judge" : "choice", "problemId", i + 1, "problem", q.getString("problem"),
                        "studyAbility", b.getString("skill"), "questionFrom", b.getString("name"), "options",
                        q.getString("options"), "correctAnswer", q.getString("answer")));
            }
            return json("success", "true", "examObj", list);
        });
        s.route("main/laz/insertDetails", req -> {
            State.User u = st.user(req);
            JSONObject b = books.get(req.intParam("bookId", 0));
            if (b == null) {
                return json("success", "false", "info", "nobook");
            }
            // marked here from the letters chosen, not from the client's isCorrect
            JSONArray quiz = b.getJSONArray("quiz");
            JSONArray answers = new JSONArray(req.param("lisRecInfoDetailsObjs", "[]"));
            int right = 0;
            for (int i = 0; i < answers.length(); i++) {
                JSONObject x = answers.getJSONObject(i);
                int q = Part2.i(x, "questionNumber", 0) - 1;
                String letter = x.optString("userAnswer", " ");
                if (q >= 0 && q < quiz.length() && letter.length() == 1) {
                    String[] opts = quiz.getJSONObject(q).getString("options").split("\\|");
                    int k = letter.charAt(0) - 'A';
                    right += k >= 0 && k < opts.length && opts[k].equals(quiz.getJSONObject(q).getString("answer")) ? 1 : 0;
                }
            }
            JSONObject r = json("success", "true", "bookId", b.getInt("bookId"), "rightNum", right, "totalNum",
                    quiz.length(), "score", Math.round(100f * right / Math.max(1, quiz.length())), "endTime",
                    req.param("endTime", ""));
            Map<Integer, JSONObject> mine = results.get(u.id);
            if (mine == null) {
                mine = new HashMap<Integer, JSONObject>();
                results.put(u.id, mine);
            }
            mine.put(b.getInt("bookId"), r);
            return r;
        });

        // LAZ media: logo/<bookId>/00.png, <bookId>/00.png, <bookId>/<i>.png, <bookId>/00-1.mp3, <bookId>/<i>-1.mp3
        s.route("laz/", req -> {
            String[] p = req.path.split("/");
            boolean logo = p.length == 4 && p[1].equals("logo");
            if (!(logo || p.length == 3) || !p[logo ? 2 : 1].matches("\\d+")) {
                return null;
            }
            JSONObject b = books.get(Integer.valueOf(p[logo ? 2 : 1]));
            String f = p[p.length - 1];
            String page = f.replaceAll("(-1)?\\.(png|mp3)$", "");
            if (b == null || logo && !f.equals("00.png") || !page.matches("00|\\d+") || page.length() == f.length()) {
                return null;
            }
            int n = page.equals("00") ? -1 : Integer.parseInt(page);
            if (n > pages(b)) {
                return null;
            }
            String text = n < 1 ? b.getString("name") : b.getJSONArray("pages").getString(n - 1);
            if (f.endsWith("-1.mp3")) {
                req.replyHeaders.set("Content-Type", "audio/mpeg");
                return Media.mp3(text);
            }
            if (f.endsWith(".png") && !f.contains("-")) {
                req.replyHeaders.set("Content-Type", "image/png");
                return Media.image(text, 480, 320, "png");
            }
            return null;
        });
    }

    private static int pages(JSONObject b) throws Exception {
        return b.getJSONArray("pages").length();
    }

    private static int words(JSONObject b) throws Exception {
        int n = 0;
        JSONArray p = b.getJSONArray("pages");
        for (int i = 0; i < p.length(); i++) {
            n += p.getString(i).trim().split("\\s+").length;
        }
        return n;
    }
}
