package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static stubserver.StubServer.json;

/**
 * Files and pages: word media and resource packages (endpoints.md §4), TermAndMedals, paragraph timings, avatars and
 * logos, pronunciation scoring, the APK, and the pages the app opens (§3.12). Media are plain files made from the
 * seed: a word's picture is a plain box tinted from the word, with no text; silent MP3 frames as long as the text.
 */
public final class Media {
    private Media() {
    }

    static void register(StubServer s, final State st) throws Exception {
        s.route("res/list", req -> {
            JSONArray a = new JSONArray();
            for (State.Unit u : st.units.values()) {
                byte[] zip = zip(st, u);
                CRC32 crc = new CRC32();
                crc.update(zip);
                a.put(json("unitid", String.valueOf(u.id), "unitNo", "unit" + u.unitno, "termId", String.valueOf(u.term.id),
                        "termName", u.term.name, "versionId", String.valueOf(u.term.version.id), "versionName",
                        u.term.version.name, "version", String.valueOf(crc.getValue()), "path",
                        st.base + "lordetix/res/" + u.term.id + "/unit" + u.unitno + ".zip", "size", String.valueOf(zip.length)));
            }
            return a;
        });
        s.route("lordetix/res/", req -> {
            String[] p = req.path.split("/");
            State.Unit u = p.length == 4 ? unit(st, p[2], p[3].replace(".zip", "")) : null;
            if (u == null || !p[3].endsWith(".zip")) {
                return null;
            }
            req.replyHeaders.set("Content-Type", "application/zip");
            return zip(st, u);
        });
        s.route("res/", req -> {
            // res/<termId>/unit<no>/{mp3,paragraph,learnword/mp3,img}/<file>
            String[] p = req.path.split("/", 4);
            State.Unit u = p.length == 4 ? unit(st, p[1], p[2]) : null;
            if (u == null) {
                return null;
            }
            for (State.Word w : u.words) {
                byte[] b = file(w, p[3]);
                if (b != null) {
                    req.replyHeaders.set("Content-Type", p[3].endsWith(".mp3") ? "audio/mpeg" : "image/jpeg");
                    return b;
                }
            }
            return null;
        });
        s.route("files/TermAndMedals.json", req -> {
            JSONArray a = new JSONArray();
            for (State.Term t : st.terms.values()) {
                a.put(json("id", t.id, "shortname", st.base + "res/" + t.id));
            }
            return json("term", json("termInfo", a));
        });
        s.route("wypgd/", req -> {
            // wypgd/<word>.json (primary) or wypgd/chuzhong/<word>.json (junior high)
            String rest = req.path.substring("wypgd/".length());
            boolean junior = rest.startsWith("chuzhong/");
            String name = rest.substring(junior ? 9 : 0).replaceAll("\\.json$", "");
            for (State.Word w : st.words.values()) {
                if (w.name.equals(name) && !"null".equals(w.paragraph) && w.category.equals(junior ? "2" : "1")) {
                    JSONArray a = new JSONArray();
                    int t = 0;
                    for (String sentence : w.paragraph.split("(?<=[.!?])\\s+")) {
                        a.put(json("text", sentence + " ", "starttime", t));
                        t += frames(sentence) * 1152 * 1000 / 44100;
                    }
                    return a;
                }
            }
            return null;
        });
        s.route("main/resources/", req -> {
            // touxiang/<name>.png avatars, school/<id>.png and class/<id>.png logos
            String[] p = req.path.split("/");
            if (p.length != 4 || !p[3].endsWith(".png")) {
                return null;
            }
            String id = p[3].substring(0, p[3].length() - 4);
            String label = null;
            if (p[2].equals("touxiang") && id.matches("tx_zm_[A-Z]|tx[1-8]")) {
                label = id.startsWith("tx_zm_") ? id.substring(6) : id.substring(2);
            } else if (p[2].equals("school") && id.matches("\\d+") && st.schools.containsKey(Integer.valueOf(id))) {
                label = st.schools.get(Integer.valueOf(id)).name;
            } else if (p[2].equals("class") && id.matches("\\d+") && st.classes.containsKey(Integer.valueOf(id))) {
                label = st.classes.get(Integer.valueOf(id)).name;
            }
            if (label == null) {
                return null;
            }
            req.replyHeaders.set("Content-Type", "image/png");
            return image(label, 128, 128, "png");
        });
        s.route("files/ad.png", req -> {
            req.replyHeaders.set("Content-Type", "image/png");
            return image(st.seed.getString("ad"), 640, 200, "png");
        });
        s.route(st.seed.getJSONObject("update").getString("url"), req -> {
            req.replyHeaders.set("Content-Type", "application/vnd.android.package-archive");
            return apk(st);
        });
        s.route("speech/audio/score", req -> {
            String spelling = req.param("spelling", "");
            String sign = Account.md5(Account.md5(spelling + req.param("unitId", "") + req.param("termId", "")
                    + req.param("time", "") + req.param("username", "")));
            Request.Part f = req.part("file");
            if (!sign.equals(req.param("sign")) || st.userByName(req.param("username", "")) == null) {
                return json("retCode", "401", "msg", "bad sign");
            }
            if (f == null) {
                return json("retCode", "400", "msg", "no file");
            }
            return json("retCode", "200", "data", score(f.data, spelling));
        });

        // pages (§3.12)
        s.route("pages/help.html", req -> {
            StringBuilder b = new StringBuilder("<p>Each unit has flash cards, spelling, listening, pictures, a test and a"
                    + " matching game. Wrong answers go to the wrong-word book for review.</p><p>Service:</p><ul>");
            JSONArray p = st.seed.getJSONArray("servicePhones");
            for (int i = 0; i < p.length(); i++) {
                b.append("<li>").append(esc(p.getString(i))).append("</li>");
            }
            return page("Help", b.append("</ul>").toString());
        });
        s.route("main/apph5/teacher/", req -> {
            State.User u = st.userByName(req.param("j_username", ""));
            if (u == null || !u.password.equals(req.param("j_password")) || !"teacher".equals(u.role)) {
                return null;
            }
            StringBuilder b = new StringBuilder("<p>" + esc(u.realName) + "</p><ul>");
            java.util.Set<State.Unit> units = new java.util.LinkedHashSet<State.Unit>();
            for (State.Clazz c : st.classes.values()) {
                if (c.schoolId == u.schoolId) {
                    int n = 0;
                    for (State.User x : st.users.values()) {
                        n += x.classId == c.id && !"teacher".equals(x.role) ? 1 : 0;
                        if (x.classId == c.id && c.id == u.classId && st.units.containsKey(x.unitId)) {
                            units.add(st.units.get(x.unitId));
                        }
                    }
                    b.append("<li>").append(esc(c.name)).append(" (<a href='lordetix://copy=").append(c.code).append("'>")
                            .append(c.code).append("</a>): ").append(n).append(" students</li>");
                }
            }
            // the words of the units the teacher's class is on
            for (State.Unit un : units) {
                b.append("</ul><p>").append(esc(un.term.name + " " + un.displayname)).append("</p><ul>");
                for (State.Word w : un.words) {
                    b.append("<li><a href='lordetix://showWordDetail?wordId=").append(w.id).append("'>").append(esc(w.name))
                            .append("</a></li>");
                }
            }
            b.append("</ul><p><a href='lordetix://zidongpigai=" + st.base + "main/apph5/teacher/correcting?userId=" + u.userId
                    + "'>Automatic correcting</a> | <a href='lordetix://gotoJzLordetix'>Teaching centre</a> | "
                    + "<a href='lordetix://gotowordrunnerteacher'>Word runner</a> | "
                    + "<a href='lordetix://gotoStudentModel'>Student mode</a> | <a href='lordetix://logout'>Log out</a></p>"
                    + "<script>if('" + ("1".equals(req.param("isFirstLogin")) ? "1" : "0")
                    + "'=='1'&&window.myObj)window.myObj.firstLoginCheck();</script>");
            return page("Teacher", b.toString());
        });
        // the teacher's automatic correcting page: each pupil's answers in the learning modes of the current unit
        s.route("main/apph5/teacher/correcting", req -> {
            for (State.User t : st.users.values()) {
                if ("teacher".equals(t.role) && t.userId.equals(req.param("userId"))) {
                    StringBuilder b = new StringBuilder("<ul>");
                    for (State.User x : st.users.values()) {
                        if (x.classId == t.classId && !"teacher".equals(x.role)) {
                            int right = 0;
                            int n = 0;
                            for (State.Mode m : x.progress(x.unitId).modes.values()) {
                                right += m.right();
                                n += m.answers.size();
                            }
                            b.append("<li>").append(esc(x.realName)).append(": ").append(right).append("/").append(n)
                                    .append(" right</li>");
                        }
                    }
                    return page("Automatic correcting", b.append("</ul>").toString());
                }
            }
            return null;
        });
        s.route("main/math/teaching_center", req -> {
            for (State.User u : st.users.values()) {
                if (u.userId.equals(req.param("userId"))) {
                    State.Term t = st.terms.get(u.termId);
                    return page("Teaching centre", "<p>" + esc(u.realName) + "</p><p>"
                            + (t == null ? "No textbook chosen" : esc(t.version.name + " / " + t.name)) + "</p>");
                }
            }
            return null;
        });
        Route runner = req -> {
            StringBuilder b = new StringBuilder("<p id='who'></p><ul>");
            for (State.Term t : st.terms.values()) {
                int n = 0;
                for (State.Unit u : t.units) {
                    n += u.words.size();
                }
                b.append("<li>").append(esc(t.version.name + " / " + t.name)).append(": ").append(n).append(" words</li>");
            }
            // the app blocks its back key on this page: the page's own button goes back to the teacher module
            return page("Word runner", b.append("</ul><button onclick='window.Android&&Android.gotoquiziiteacher()'>Back"
                    + "</button><script>var m=/username=([^&]*)/.exec(location.hash);"
                    + "document.getElementById('who').textContent=m?decodeURIComponent(m[1]):'';</script>").toString());
        };
        s.route("wordrunner", runner);
        s.route("wordrunner/", runner);
        s.route("zyzs", req -> {
            for (State.User u : st.users.values()) {
                if (("hw" + u.id).equals(req.param("user_uid")) && Account.accessKey(u).equals(req.param("access_key"))
                        && Account.md5(req.param("user_uid") + req.param("access_key") + req.param("timestamp")
                        + req.param("nonce")).equals(req.param("signature"))) {
                    State.Term t = st.terms.get(u.termId);
                    StringBuilder b = new StringBuilder("<p>" + esc(u.realName) + "</p><ul>");
                    for (State.Unit un : t == null ? new java.util.ArrayList<State.Unit>() : t.units) {
                        State.Mode m = u.progress(un.id).mode("spell");
                        b.append("<li>").append(esc(un.displayname + " " + un.name)).append(": spelling ")
                                .append(m.pos).append("/").append(un.words.size()).append("</li>");
                    }
                    return page("Homework", b.append("</ul><script>function jsGoBack(){history.back();}</script>").toString());
                }
            }
            return null;
        });
    }

    /** Stands in for the app's APK: a small archive naming the offered version. */
    static byte[] apk(State st) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(out);
        put(z, "version.txt", String.valueOf(st.seed.getJSONObject("update").getInt("version")).getBytes("UTF-8"));
        z.close();
        return out.toByteArray();
    }

    /** The unit of a term id and "unit<no>" name, or null. */
    private static State.Unit unit(State st, String termId, String unitNo) {
        State.Term t = termId.matches("\\d+") ? st.terms.get(Integer.valueOf(termId)) : null;
        if (t != null) {
            for (State.Unit u : t.units) {
                if (("unit" + u.unitno).equals(unitNo)) {
                    return u;
                }
            }
        }
        return null;
    }

    /** A word's media file by its path inside the unit folder, or null. */
    private static byte[] file(State.Word w, String rel) throws Exception {
        String f = w.file();
        if (rel.equals("mp3/" + f + ".mp3") || rel.equals("learnword/mp3/" + f + ".mp3")) {
            return mp3(w.name);
        }
        if (rel.equals("paragraph/" + f + ".mp3") && !"null".equals(w.paragraph)) {
            return mp3(w.paragraph);
        }
        if (rel.equals("img/" + f + ".jpg")) {
            return image(w.name, 320, 240, "jpg", false);
        }
        if (rel.equals("img/" + f + "_s.jpg")) {
            return image(w.name, 120, 90, "jpg", false);
        }
        return null;
    }

    /** The resource package of a unit: a folder unit<no>/ holding every media file of its words. */
    private static synchronized byte[] zip(State st, State.Unit u) throws Exception {
        byte[] b = st.zips.get(u.id);
        if (b == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream z = new ZipOutputStream(out);
            String d = "unit" + u.unitno + "/";
            for (State.Word w : u.words) {
                for (String rel : new String[] {"mp3/" + w.file() + ".mp3", "learnword/mp3/" + w.file() + ".mp3",
                        "paragraph/" + w.file() + ".mp3", "img/" + w.file() + ".jpg", "img/" + w.file() + "_s.jpg"}) {
                    byte[] f = file(w, rel);
                    if (f != null) {
                        put(z, d + rel, f);
                    }
                }
            }
            z.close();
            b = out.toByteArray();
            st.zips.put(u.id, b);
        }
        return b;
    }

    private static void put(ZipOutputStream z, String name, byte[] data) throws Exception {
        ZipEntry e = new ZipEntry(name);
        e.setTime(0L);
        z.putNextEntry(e);
        z.write(data);
        z.closeEntry();
    }

    private static int frames(String text) {
        return 12 + 3 * text.length();
    }

    /** Silent MPEG-1 layer III audio (128 kbit/s, 44.1 kHz, mono), longer for longer text. */
    static byte[] mp3(String text) {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC0;
        int n = frames(text);
        byte[] b = new byte[frame.length * n];
        for (int i = 0; i < n; i++) {
            System.arraycopy(frame, 0, b, i * frame.length, frame.length);
        }
        return b;
    }

    /** A picture tinted from the label's hash, with the label written on it where fonts are available. */
    public static byte[] image(String label, int w, int h, String format) throws Exception {
        return image(label, w, h, format, true);
    }

    /** A picture tinted from the label's hash; the label is written on it only when asked. */
    private static byte[] image(String label, int w, int h, String format, boolean write) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((label.hashCode() & 0xff) / 255f, 0.35f, 0.95f));
        g.fillRect(0, 0, w, h);
        if (write) {
            try {
                g.setColor(Color.DARK_GRAY);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, h / 5)));
                int tw = g.getFontMetrics().stringWidth(label);
                g.drawString(label, Math.max(2, (w - tw) / 2), h / 2 + h / 12);
            } catch (Throwable e) {
                // no fonts on this host: the tint alone
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /**
     * Pronunciation score stand-in (no served package can score speech): the share of the expected speaking time,
     * 0.3 s + 0.08 s per letter, that the recording is voiced (20 ms windows above a fixed loudness). A RIFF/WAVE
     * 16-bit PCM file is read by its header; anything else is taken as 16-bit mono PCM at 16 kHz.
     */
    static int score(byte[] data, String spelling) {
        int rate = 16000;
        int channels = 1;
        int start = 0;
        int end = data.length;
        ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (data.length > 12 && new String(data, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")) {
            int p = 12;
            while (p + 8 <= data.length) {
                String id = new String(data, p, 4, StandardCharsets.ISO_8859_1);
                int len = bb.getInt(p + 4);
                if (id.equals("fmt ")) {
                    channels = Math.max(1, bb.getShort(p + 10));
                    rate = Math.max(1, bb.getInt(p + 12));
                } else if (id.equals("data")) {
                    start = p + 8;
                    end = Math.min(data.length, start + Math.max(0, len));
                    break;
                }
                p += 8 + Math.max(0, len) + (len & 1);
            }
        }
        int window = rate / 50 * channels * 2;
        int voiced = 0;
        for (int w = start; w + window <= end; w += window) {
            double sum = 0;
            for (int i = w; i < w + window; i += 2) {
                double v = bb.getShort(i);
                sum += v * v;
            }
            voiced += Math.sqrt(sum / (window / 2)) > 500 ? 1 : 0;
        }
        double said = voiced * 0.02;
        double expected = 0.3 + 0.08 * spelling.length();
        return said == 0 ? 0 : (int) Math.round(100 * Math.min(said, expected) / Math.max(said, expected));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='UTF-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }
}
