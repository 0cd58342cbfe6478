package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;

import static stubserver.StubServer.json;

/** Configuration, update, server time, login, session and account calls (endpoints.md §0 to §2, §3.1, §3.2). */
final class Account {
    private Account() {
    }

    static void register(StubServer s, final State st) throws Exception {
        // §3.1 bootstrap
        s.route("conf/global/loadGlobalByName", req -> json("data", fw(st)));
        s.route("conf/userQuery/loadUserByName", req -> {
            String name = data(req).optString("userName");
            State.User u = st.userByName(name);
            JSONObject r = new JSONObject();
            if (u != null) {
                r.put("serverCode", u.serverCode).put("userFrom", u.userFrom);
            } else if (st.licences.containsKey(name)) {
                r.put("serverCode", "00").put("userFrom", "2");
            }
            return json("results", r);
        });
        s.route("conf/signup/loadUserByUnamePwsd", req -> {
            JSONObject d = data(req);
            State.User u = st.userByName(d.optString("userName"));
            if (u == null || !u.password.equals(d.optString("password"))) {
                return json("success", "false", "info", "wrong user name or password", "userFrom", "", "serverCode", "",
                        "serverUrl", "");
            }
            return json("success", "true", "info", "ok", "userFrom", u.userFrom, "serverCode", u.serverCode,
                    "serverUrl", st.base + "main/");
        });
        s.route("files/update.json", req -> new JSONObject(st.seed.getJSONObject("update").toString())
                .put("url", st.base + st.seed.getJSONObject("update").getString("url"))
                .put("size", new java.math.BigDecimal(Media.apk(st).length).divide(java.math.BigDecimal.valueOf(1048576))
                        .toPlainString()));
        s.route("files/service.json", req -> {
            JSONArray a = new JSONArray();
            JSONArray p = st.seed.getJSONArray("servicePhones");
            for (int i = 0; i < p.length(); i++) {
                a.put(json("phone", p.getString(i)));
            }
            return a;
        });
        s.route("sdedu/tokenAuth", req -> {
            JSONArray t = st.seed.getJSONArray("tokens");
            for (int i = 0; i < t.length(); i++) {
                JSONObject o = t.getJSONObject(i);
                State.User u = st.userByName(o.getString("username"));
                if (o.getString("token").equals(req.param("token")) && o.getString("channel").equals(req.param("channel"))
                        && u != null) {
                    return json("retCode", 200, "data", json("user", u.username, "password", u.password));
                }
            }
            return json("retCode", 401, "msg", "invalid token");
        });
        s.route("main/unlogin/getServerTimes", req -> json("serverTimes", (System.currentTimeMillis() + st.clockOffset) / 1000));

        // §3.2 login and account
        s.route("main/login", req -> {
            String name = req.param("j_username", "");
            State.User u = st.userByName(name);
            if (u == null) {
                return json("success", "false", "info", "noexisting");
            }
            if (!u.password.equals(req.param("j_password"))) {
                return json("success", "false");
            }
            req.replyHeaders.add("Set-Cookie", "JSESSIONID=" + st.newSession(u) + "; Path=/");
            return json("success", "true", "info", u.validityDays < 0 ? "1" : "0");
        });
        s.route("main/user/loadUser", req -> json("success", "true", "data", userJson(st, st.user(req))));
        s.route("main/user/editMyPassword", req -> {
            State.User u = st.user(req);
            String pwd = req.param("passwd", "");
            if (!u.password.equals(req.param("oldPassword"))) {
                return json("success", "false", "info", "旧密码错误");
            }
            if (pwd.length() < 6 || pwd.equals(u.password)) {
                return json("success", "false", "info", "新密码无效");
            }
            u.password = pwd;
            return json("success", "true", "info", "密码修改成功");
        });
        s.route("main/user/editProfile", req -> {
            State.User u = st.user(req);
            String name = req.param("realName", "").trim();
            if (name.isEmpty()) {
                return json("success", "false", "info", "姓名不能为空");
            }
            u.realName = name;
            return json("success", "true", "info", "修改成功");
        });
        s.route("main/user/updateUserImage", req -> {
            State.User u = st.user(req);
            String img = req.param("imageUrl", "");
            if (!img.matches("resources/touxiang/[A-Za-z0-9_]+\\.png")) {
                return json("success", "false");
            }
            u.imagepath = "main/" + img;
            return json("success", "true");
        });
        s.route("main/user/editMyPhone", req -> {
            State.User u = st.user(req);
            String phone = req.param("phoneNumber", "");
            if (!u.password.equals(req.param("password"))) {
                return json("success", "false", "message", "密码错误");
            }
            if (!takeCode(st, phone, req.param("code"))) {
                return json("success", "false", "message", "验证码错误");
            }
            u.phone = phone;
            return json("success", "true", "message", "绑定成功");
        });
        s.route("main/user/isFreeUser", req -> {
            State.User u = st.user(req);
            return json("isFreeUser", u.validityDays > 0 ? "0" : "1", "gradeId", String.valueOf(u.gradeId), "roleName", u.role);
        });
        s.route("main/signup/registerPhoneVerification", req -> {
            String phone = req.param("phoneNumber", "");
            State.User owner = userByPhone(st, phone);
            if (!phone.matches("1\\d{10}")) {
                return json("isSuccess", "0", "message", "手机号码格式错误");
            }
            if ("password".equals(req.param("type")) ? owner == null
                    : owner != null && owner != st.userBySession(req.sessionId())) {
                return json("isSuccess", "0", "message", owner == null ? "该手机号未注册" : "该手机号已注册");
            }
            st.smsCodes.put(phone, st.randomDigits(6));
            return json("isSuccess", "1", "message", "验证码已发送");
        });
        s.route("main/signup/validateRegister", req -> {
            String phone = req.param("phone", "");
            if (userByPhone(st, phone) != null || !takeCode(st, phone, req.param("verificationCode"))) {
                return json("success", "false", "info", "验证码错误");
            }
            st.verifiedPhones.add(phone);
            return json("success", "true", "info", "验证成功");
        });
        s.route("main/signup/freeRegister", req -> {
            String phone = req.param("phone", "");
            String name = req.param("username", "");
            if (!st.verifiedPhones.contains(phone) || !name.equals(phone)) {
                return json("success", "false", "info", "手机号未验证");
            }
            if (st.userByName(name) != null) {
                return json("success", "false", "info", "用户已存在");
            }
            State.User u = newUser(st, name, req.param("password", ""), req.param("fullName", name), "client");
            if (u == null) {
                return json("success", "false", "info", "密码无效");
            }
            u.phone = phone;
            u.userFrom = req.param("userFrom", "2");
            st.verifiedPhones.remove(phone);
            return json("success", "true", "info", "注册成功");
        });
        s.route("main/signup/getSchoolByLicensekey", req -> {
            State.Licence l = st.licences.get(req.param("licenseKey", ""));
            if (l == null || l.usedBy != null) {
                return json("success", "false", "schoolPath", "", "schoolName", "",
                        "message", l == null ? "授权码不存在" : "授权码已被使用");
            }
            State.School sc = st.schools.get(l.schoolId);
            return json("success", "true", "schoolPath", sc == null ? "" : sc.path, "schoolName", sc == null ? "" : sc.name,
                    "message", "授权码有效");
        });
        s.route("main/signup/createByKey", req -> {
            State.Licence l = licence(st, req);
            if (l == null) {
                return json("success", "false", "info", "授权码或授权密码错误");
            }
            String name = req.param("username", "");
            if (!name.matches("[A-Za-z0-9_]{3,20}") || st.userByName(name) != null) {
                return json("success", "false", "info", "用户名无效或已存在");
            }
            State.User u = newUser(st, name, req.param("password", ""), req.param("fullName", name), "student");
            if (u == null) {
                return json("success", "false", "info", "密码无效");
            }
            bind(u, l);
            return json("success", "true", "info", "创建成功");
        });
        s.route("main/signup/consolidatedAccountsWithLicenseKey", req -> {
            State.User u = st.userByName(req.param("userName", ""));
            if (u == null || !u.password.equals(req.param("password"))) {
                return json("success", "false", "message", "用户名或密码错误");
            }
            State.Licence l = licence(st, req);
            if (l == null) {
                return json("success", "false", "message", "授权码或授权密码错误");
            }
            bind(u, l);
            return json("success", "true", "message", "绑定成功");
        });
        s.route("main/signup/otherFreeRegister", req -> {
            String openId = req.param("openId", "");
            if (openId.isEmpty()) {
                return json("success", "false", "info", "openId");
            }
            State.User u = st.openIds.get(openId);
            if (u == null) {
                String name = "wx" + st.randomDigits(8);
                u = newUser(st, name, st.randomDigits(6), req.param("nickName", name), "client");
                u.userFrom = req.param("userFrom", "2");
                st.openIds.put(openId, u);
            }
            return json("success", "true", "info", "注册成功", "userName", u.username, "password", u.password);
        });
        s.route("main/signup/otherFreeRegisterOldUser", req -> {
            State.User u = st.userByName(req.param("userName", ""));
            String openId = req.param("openId", "");
            if (u == null || !u.password.equals(req.param("password")) || openId.isEmpty()) {
                return json("success", "false", "info", "用户名或密码错误");
            }
            st.openIds.put(openId, u);
            return json("success", "true", "info", "绑定成功");
        });
        s.route("main/resetPassword/forgetPwByPhone", req -> {
            String phone = req.param("phoneNumber", "");
            State.User u = st.userByName(req.param("username", ""));
            String code = req.param("code", "");
            if (u == null || !phone.equals(u.phone) || code.isEmpty() || !code.equals(st.smsCodes.get(phone))) {
                return json("success", "false", "info", "用户名、手机号或验证码错误");
            }
            String pwd = req.param("password");
            if (pwd == null) {
                return json("success", "true", "info", "验证成功");
            }
            if (pwd.length() < 6) {
                return json("success", "false", "info", "密码至少6位");
            }
            u.password = pwd;
            st.smsCodes.remove(phone);
            return json("success", "true", "info", "密码已重置");
        });

        // For tests: the SMS code last sent to a phone (the app never calls this).
        s.route("debug/sms", req -> json("phone", req.param("phone"), "code", st.smsCodes.get(req.param("phone", ""))));
        // For tests: change fields of the update reply, e.g. ?version=99 or ?server=1.
        s.route("debug/update", req -> {
            JSONObject u = st.seed.getJSONObject("update");
            for (String k : req.params().keySet()) {
                u.put(k, k.equals("version") || k.equals("AndroidUpdateVersion") ? (Object) Integer.valueOf(req.param(k))
                        : req.param(k));
            }
            return u;
        });
    }

    /** The FW configuration list: one entry per server code, then the fixed addresses. */
    static JSONArray fw(State st) throws Exception {
        JSONArray a = new JSONArray();
        JSONArray servers = st.seed.getJSONArray("servers");
        for (int i = 0; i < servers.length(); i++) {
            JSONObject o = servers.getJSONObject(i);
            a.put(json("gkey", o.getString("gkey"), "name", o.getString("name"), "value", st.base + "main/",
                    "engineUrl", st.base + "memo/", "userFrom", "2"));
        }
        String[][] fixed = {{"ZYFB", "res/list"}, {"CHJS", "chjs/"}, {"GXDZ", "files/update.json"}, {"WYPGD", "wypgd/"},
                {"KFFWDH", "files/service.json"}};
        for (String[] f : fixed) {
            a.put(json("gkey", f[0], "name", f[0], "value", st.base + f[1], "engineUrl", ""));
        }
        return a;
    }

    /** The user object of user/loadUser. */
    static JSONObject userJson(State st, State.User u) throws Exception {
        JSONObject d = json("id", String.valueOf(u.id), "userId", u.userId, "classId", String.valueOf(u.classId),
                "birthday", u.birthday, "phone", u.phone, "sex", u.sex, "username", u.username,
                "imagepath", st.base + u.imagepath, "email", u.email, "description", u.description, "role", u.role,
                "realName", u.realName, "licenseKey", u.licenseKey, "validityDays", String.valueOf(u.validityDays),
                "countStudyTime", String.valueOf(u.countStudyTime));
        if (u.schoolId > 0 && !"client".equals(u.role)) {
            // homework service credentials, checked by the zyzs page
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            String nonce = st.randomDigits(8);
            String uid = "hw" + u.id;
            d.put("homeWorkUid", uid).put("access_key", accessKey(u)).put("timestamp", ts).put("nonce", nonce)
                    .put("signature", md5(uid + accessKey(u) + ts + nonce));
        } else {
            d.put("homeWorkUid", "");
        }
        return d;
    }

    static String accessKey(State.User u) throws Exception {
        return md5("key" + u.id).substring(0, 16);
    }

    static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            b.append(String.format("%02x", x & 0xff));
        }
        return b.toString();
    }

    /** The JSON of a "data" parameter; empty when absent or malformed. */
    private static JSONObject data(Request req) {
        try {
            return new JSONObject(req.param("data", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static State.User userByPhone(State st, String phone) {
        for (State.User u : st.users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** Checks and uses up the SMS code sent to phone. */
    private static boolean takeCode(State st, String phone, String code) {
        if (code == null || code.isEmpty() || !code.equals(st.smsCodes.get(phone))) {
            return false;
        }
        st.smsCodes.remove(phone);
        return true;
    }

    /** A new user, or null when the password is too short. */
    private static State.User newUser(State st, String name, String pwd, String realName, String role) {
        if (pwd.length() < 6) {
            return null;
        }
        State.User u = new State.User();
        u.json = new JSONObject();
        u.username = name;
        u.password = pwd;
        u.realName = realName;
        u.role = role;
        u.phone = "";
        u.sex = "1";
        u.birthday = "";
        u.email = "";
        u.description = "";
        u.imagepath = "main/resources/touxiang/tx1.png";
        u.licenseKey = "";
        u.serverCode = "00";
        u.userFrom = "2";
        return st.add(u);
    }

    /** The licence named by licenseKey if licensePassword matches and it is unused; else null. */
    private static State.Licence licence(State st, Request req) {
        State.Licence l = st.licences.get(req.param("licenseKey", ""));
        return l != null && l.usedBy == null && l.password.equals(req.param("licensePassword")) ? l : null;
    }

    private static void bind(State.User u, State.Licence l) {
        l.usedBy = u.username;
        u.licenseKey = l.key;
        u.validityDays = Math.max(u.validityDays, 0) + l.validityDays;
        if ("client".equals(u.role)) {
            u.role = "student";
        }
        if (u.schoolId == 0) {
            u.schoolId = l.schoolId;
        }
        if (u.classId == 0) {
            u.classId = l.classId;
        }
        if (u.gradeId == 0) {
            u.gradeId = l.gradeId;
        }
    }
}
