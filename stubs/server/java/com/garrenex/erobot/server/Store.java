/*
 * Replacement for the app's real learning server (a stand-in written for running and testing the app).
 * Store holds the seed data (seed.json on the classpath) and the run's changes in memory, and answers
 * every /LearnExam.asmx and /ManageCiva.asmx method with the envelope {"code","desc","data"}.
 */
package com.garrenex.erobot.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

final class Store {
    static final ZoneOffset CN = ZoneOffset.ofHours(8);
    private static final String[] WEEKDAYS = {"一", "二", "三", "四", "五", "六", "日"};
    private static final int PREVIEW = 3;

    /** A business failure: code 1 (business) or 2 (bad token), desc is shown to the user. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    static final class User {
        String uId, name, tel, password, cId, expiresIn, province;
        int power, vipStatus, signInPower, questionPower, firstPower, logins, days, hasCiva;
        boolean civaActive;
        LocalDate lastSign;
        final Map<String, int[]> kpStats = new HashMap<>();       // kId -> {answered, wrong}
        final Map<String, Wrong> wrongs = new LinkedHashMap<>();  // child qId -> last wrong answer
    }

    static final class Clazz {
        String cId, cName, sId, sName, lessonTime;
        int lessonDay;
    }

    static final class Unit {
        String unitId, cId, bookName, unitName;
        int dateInterval;
        List<String> kIds;
        JSONObject course;
    }

    static final class Kp {
        String kId, kName, kContent;
        final List<String[]> videos = new ArrayList<>(); // {videoId, videoName}
    }

    /** A reading (kind 2) or listening (kind 3) item that holds child questions. */
    static final class Group {
        String gid, unitId, title, passage;
        int kind;
        boolean pic;
        final List<Q> kids = new ArrayList<>();
    }

    /** One answerable question: a top-level DXT/TKT item or a child of a Group. */
    static final class Q {
        String qId, unitId, kId, videoId, content, analysis;
        Group g;
        boolean choice, pic, optionPics;
        int order;
        final List<String> texts = new ArrayList<>(); // choice option texts or fill blanks
        int answer;                                    // index of the correct choice option

        String optionId(int i) {
            return choice ? qId + (char) ('a' + i) : qId + "_" + (i + 1);
        }

        int qType() {
            return g != null ? g.kind : choice ? 0 : 1;
        }
    }

    static final class Wrong {
        long time;
        List<String> answer;
        boolean mastered;
    }

    static final class Attempt {
        String uId, key;
        long time, takeTime;
        int score;
    }

    private final JSONObject seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Clazz> classes = new LinkedHashMap<>();
    private final Map<String, Unit> units = new LinkedHashMap<>();
    private final Map<String, Kp> kps = new LinkedHashMap<>();
    private final Map<String, String> videoKp = new HashMap<>();
    private final Map<String, Q> qs = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<Attempt> attempts = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** The SMS stand-in: the last code texted to each mobile, kept until a reset uses it. */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Store() {
        try (InputStream in = LearnServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json not on the classpath");
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        LocalDate today = today();
        for (Object o : seed.getJSONArray("classes")) {
            JSONObject j = (JSONObject) o;
            Clazz c = new Clazz();
            c.cId = j.getString("cId");
            c.cName = j.getString("cName");
            c.sId = j.getString("sId");
            c.sName = j.getString("sName");
            c.lessonTime = j.getString("lessonTime");
            c.lessonDay = j.getIntValue("lessonDay");
            classes.put(c.cId, c);
        }
        for (Object o : seed.getJSONArray("users")) {
            JSONObject j = (JSONObject) o;
            User u = new User();
            u.uId = j.getString("uId");
            u.name = j.getString("uName");
            u.tel = j.getString("tel");
            u.password = j.getString("password");
            u.cId = j.getString("cId");
            u.expiresIn = j.getString("expiresIn");
            u.province = j.getString("shortProvince");
            u.power = j.getIntValue("power");
            u.vipStatus = j.getIntValue("vipStatus");
            u.signInPower = j.getIntValue("signInPower");
            u.questionPower = j.getIntValue("questionPower");
            u.firstPower = j.getIntValue("firstPower");
            u.logins = j.getIntValue("logins");
            u.days = j.getIntValue("days");
            u.hasCiva = j.getIntValue("hasCiva");
            u.civaActive = j.getBooleanValue("civaActive");
            u.lastSign = j.containsKey("lastSign") ? today.plusDays(j.getIntValue("lastSign")) : null;
            users.put(u.uId, u);
            JSONArray hist = j.getJSONArray("history");
            for (int i = 0; hist != null && i < hist.size(); i++) {
                JSONObject h = hist.getJSONObject(i);
                Attempt a = new Attempt();
                a.uId = u.uId;
                a.key = h.getString("key");
                a.score = h.getIntValue("score");
                a.time = today.plusDays(h.getIntValue("day")).atTime(10, 0).toInstant(CN).toEpochMilli();
                attempts.add(a);
            }
        }
        for (Object o : seed.getJSONArray("knowledge")) {
            JSONObject j = (JSONObject) o;
            Kp k = new Kp();
            k.kId = j.getString("kId");
            k.kName = j.getString("kName");
            k.kContent = j.getString("kContent");
            for (Object v : j.getJSONArray("videos")) {
                String[] pair = ((JSONArray) v).toArray(new String[0]);
                k.videos.add(pair);
                videoKp.put(pair[0], k.kId);
            }
            kps.put(k.kId, k);
        }
        for (Object o : seed.getJSONArray("units")) {
            JSONObject j = (JSONObject) o;
            Unit un = new Unit();
            un.unitId = j.getString("unitId");
            un.cId = j.getString("cId");
            un.bookName = j.getString("bookName");
            un.unitName = j.getString("unitName");
            un.dateInterval = j.getIntValue("dateInterval");
            un.kIds = j.getJSONArray("kIds").toJavaList(String.class);
            un.course = j.getJSONObject("course");
            units.put(un.unitId, un);
        }
        for (Object o : seed.getJSONArray("items")) {
            JSONObject j = (JSONObject) o;
            String unitId = j.getString("unit");
            if (!j.containsKey("children")) {
                addQ(j, unitId, null);
                continue;
            }
            Group g = new Group();
            g.gid = j.getString("gid");
            g.unitId = unitId;
            g.kind = "TLT".equals(j.getString("kind")) ? 3 : 2;
            g.title = j.getString("title");
            g.passage = j.getString("passage");
            g.pic = j.getBooleanValue("pic");
            groups.put(g.gid, g);
            for (Object c : j.getJSONArray("children")) g.kids.add(addQ((JSONObject) c, unitId, g));
        }
    }

    private Q addQ(JSONObject j, String unitId, Group g) {
        Q q = new Q();
        q.qId = j.getString("qId");
        q.unitId = unitId;
        q.g = g;
        q.kId = j.getString("k");
        q.videoId = j.getString("v");
        q.content = j.getString("q");
        q.analysis = j.getString("a");
        q.pic = j.getBooleanValue("pic");
        q.optionPics = j.getBooleanValue("optionPics");
        q.choice = j.containsKey("options");
        q.order = qs.size();
        for (Object t : j.getJSONArray(q.choice ? "options" : "blanks")) {
            String s = (String) t;
            if (q.choice && s.startsWith("*")) {
                q.answer = q.texts.size();
                s = s.substring(1);
            }
            q.texts.add(s);
        }
        qs.put(q.qId, q);
        return q;
    }

    static LocalDate today() {
        return LocalDate.now(CN);
    }

    static LocalDate dayOf(long ms) {
        return Instant.ofEpochMilli(ms).atZone(CN).toLocalDate();
    }

    static long monthStart(long ms) {
        return dayOf(ms).withDayOfMonth(1).atStartOfDay().toInstant(CN).toEpochMilli();
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    static JSONObject envelope(int code, String desc, Object data) {
        return o("code", code, "desc", desc, "data", data);
    }

    private static String str(Map<String, String> p, String key) {
        return p.get(key);
    }

    private static String need(Map<String, String> p, String key, String desc) {
        String v = p.get(key);
        if (v == null) throw new Fail(1, desc);
        return v;
    }

    private static int num(Map<String, String> p, String key, int def) {
        try {
            return p.get(key) == null ? def : Integer.parseInt(p.get(key).trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, "参数" + key + "格式不正确");
        }
    }

    private static long lng(Map<String, String> p, String key) {
        try {
            return Long.parseLong(need(p, key, "缺少参数" + key).trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, "参数" + key + "格式不正确");
        }
    }

    /** Runs one method; service is "LearnExam" or "ManageCiva". */
    /** The code last texted to mobile and not yet used, or null. */
    synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    synchronized JSONObject call(String service, String method, Map<String, String> p, String base) {
        try {
            if ("ManageCiva".equals(service)) return civa(method, p, base);
            switch (method) {
                case "UserLogin": return login(p, base);
                case "SendMessageFunction": return sendSms(p);
                case "FindBackPassWord": return resetPassword(p);
                default: break;
            }
            User u = auth(p.get("token"));
            switch (method) {
                case "VersionInfo": return version(base);
                case "LearningProgressList": return progress(u);
                case "LearningProgressListFromOutside": return outside();
                case "CourseContent": return course(u, p);
                case "KpParseWithVideoInfo": return kpList(u, p, base, "KpParseWithVideoLst", "kpParseVideoList");
                case "UnitVideoList": return kpList(u, p, base, "UnitVideoList", "videoList");
                case "KnowledgeVideoList": return kpVideos(p, base);
                case "UserSign": return sign(u);
                case "MonthList": return monthList(u);
                case "StudyStatistics": return statistics(u, p);
                case "ClassList": return classList();
                case "SelectClass": return selectClass(u, p);
                case "WrongKnowledgeList": return wrongKnowledge(u, p);
                case "WrongLibrary": return wrongLibrary(u, base);
                case "MonthWrongLibrary": return monthWrongLibrary(u, p, base);
                case "QuestionList": return questionList(p, base);
                case "KnowledgeWrongQuestionList": return knowledgeWrongList(u, p, base);
                case "ExpandQuestionList": return expandList(p, base);
                case "KnowledgeQuestionList": return knowledgeList(p, base);
                case "MonthWrongQuestionList": return monthWrongList(u, p, base);
                case "MasterWrong": return master(u, p);
                case "SubmitAnswer": return submit(u, p, true);
                case "KSubmitAnswer": return submit(u, p, false);
                default: return null;
            }
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), new JSONObject());
        }
    }

    boolean knows(String service, String method) {
        if ("ManageCiva".equals(service)) return method.matches("AdoptCiva|CivaState|CivaLive");
        return method.matches("UserLogin|SendMessageFunction|FindBackPassWord|VersionInfo|LearningProgressList"
                + "|LearningProgressListFromOutside|CourseContent|KpParseWithVideoInfo|UnitVideoList|KnowledgeVideoList"
                + "|UserSign|MonthList|StudyStatistics|ClassList|SelectClass|WrongKnowledgeList|WrongLibrary"
                + "|MonthWrongLibrary|QuestionList|KnowledgeWrongQuestionList|ExpandQuestionList|KnowledgeQuestionList"
                + "|MonthWrongQuestionList|MasterWrong|SubmitAnswer|KSubmitAnswer");
    }

    private User auth(String token) {
        String uId = token == null ? null : tokens.get(token);
        if (uId == null) throw new Fail(2, "登录已失效，请重新登录");
        return users.get(uId);
    }

    // ---- users -------------------------------------------------------------------------------

    private JSONObject login(Map<String, String> p, String base) {
        String account = need(p, "account", "请输入姓名");
        String password = need(p, "password", "请输入密码");
        String tel = need(p, "tel", "请输入手机号").replace(" ", "");
        User u = users.values().stream().filter(x -> x.name.equals(account) && x.tel.equals(tel))
                .findFirst().orElseThrow(() -> new Fail(1, "姓名或手机号不正确"));
        if (!u.password.equals(password)) throw new Fail(1, "密码错误");
        if (u.expiresIn != null && LocalDate.parse(u.expiresIn).isBefore(today()))
            throw new Fail(1, "账号已于" + u.expiresIn + "到期，请联系老师续费");
        String firstLogin = "";
        if (u.logins == 0 && u.firstPower > 0) {
            u.power += u.firstPower;
            firstLogin = "欢迎加入！首次登录奖励" + u.firstPower + "能量";
        }
        u.logins++;
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder("tk_");
        for (byte x : b) token.append(String.format("%02x", x));
        tokens.put(token.toString(), u.uId);
        Clazz c = classes.get(u.cId);
        LocalDate today = today();
        boolean signed = today.equals(u.lastSign);
        boolean streak = signed || today.minusDays(1).equals(u.lastSign);
        return envelope(0, "登录成功", o("uId", u.uId, "uName", u.name, "uCampus", c.sName, "uClass", c.cName,
                "uAvatar", "", "token", token.toString(), "expiresIn", u.expiresIn, "power", u.power,
                "firstLoginPower", firstLogin, "isSign", signed ? 1 : 0, "signInPower", u.signInPower,
                "days", streak ? u.days : 0, "shortProvince", u.province, "questionPower", u.questionPower,
                "htmlUrl", base + "/webpage/", "firstPowerCount", firstLogin.isEmpty() ? 0 : u.firstPower,
                "vipStatus", u.vipStatus, "hasCiva", u.hasCiva, "sTime", System.currentTimeMillis()));
    }

    private JSONObject sendSms(Map<String, String> p) {
        String mobile = need(p, "mobile", "请输入手机号").replace(" ", "");
        if (!mobile.matches("1\\d{10}")) throw new Fail(1, "手机号格式不正确");
        String type = p.getOrDefault("smsType", "1");
        if ("1".equals(type) && users.values().stream().noneMatch(u -> u.tel.equals(mobile)))
            throw new Fail(1, "该手机号尚未注册");
        String code = String.format("%06d", random.nextInt(1_000_000));
        // The code goes to the phone only (printed here, as there is no SMS gateway); the app
        // learns that it went out, and sends it back with the reset.
        smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": 验证码 " + code);
        return envelope(0, "验证码已发送", "");
    }

    private JSONObject resetPassword(Map<String, String> p) {
        String account = need(p, "account", "请输入姓名");
        String tel = need(p, "tel", "请输入手机号").replace(" ", "");
        String password = need(p, "password", "请输入新密码");
        if (!need(p, "code", "请输入验证码").equals(smsCodes.get(tel))) throw new Fail(1, "验证码不正确");
        if (password.length() < 6 || password.length() > 20) throw new Fail(1, "密码长度应为6-20位");
        User u = users.values().stream().filter(x -> x.name.equals(account) && x.tel.equals(tel))
                .findFirst().orElseThrow(() -> new Fail(1, "姓名与手机号不匹配"));
        u.password = password;
        smsCodes.remove(tel);
        tokens.values().removeIf(u.uId::equals);
        return envelope(0, "密码已重置，请重新登录", new JSONObject());
    }

    private JSONObject sign(User u) {
        LocalDate today = today();
        if (today.equals(u.lastSign)) throw new Fail(1, "今天已经签到过了");
        u.days = today.minusDays(1).equals(u.lastSign) ? u.days + 1 : 1;
        u.lastSign = today;
        u.power += u.signInPower;
        return envelope(0, "签到成功，获得" + u.signInPower + "能量",
                o("power", u.power, "days", u.days, "signInPower", u.signInPower));
    }

    private JSONObject version(String base) {
        JSONObject v = seed.getJSONObject("version");
        return envelope(0, "ok", o("versionCode", v.getIntValue("versionCode"), "forceUpdate", v.getIntValue("forceUpdate"),
                "updateDesc", v.getString("updateDesc"), "downloadUrl", base + "/download/" + v.getString("apk")));
    }

    boolean isApk(String name) {
        return seed.getJSONObject("version").getString("apk").equals(name);
    }

    int versionCode() {
        return seed.getJSONObject("version").getIntValue("versionCode");
    }

    // ---- classes, progress, course --------------------------------------------------------------

    private JSONObject classList() {
        JSONArray list = new JSONArray();
        for (Clazz c : classes.values()) list.add(o("cId", c.cId, "cName", c.cName, "sId", c.sId, "sName", c.sName));
        return envelope(0, "ok", o("ClassList", list));
    }

    private JSONObject selectClass(User u, Map<String, String> p) {
        Clazz c = classes.get(need(p, "cId", "请选择班级"));
        String sId = str(p, "sId");
        if (c == null || (sId != null && !sId.equals(c.sId))) throw new Fail(1, "班级不存在");
        if (c.cId.equals(u.cId)) throw new Fail(1, "已经在" + c.sName + c.cName + "了");
        u.cId = c.cId;
        return envelope(0, "已切换到" + c.sName + c.cName, new JSONObject());
    }

    private static LocalDate weekStart(int dateInterval) {
        return today().with(DayOfWeek.MONDAY).plusWeeks(dateInterval - 2L);
    }

    private List<Unit> classUnits(String cId) {
        List<Unit> r = new ArrayList<>();
        for (Unit un : units.values()) if (cId.equals(un.cId)) r.add(un);
        r.sort(Comparator.comparingInt(x -> x.dateInterval));
        return r;
    }

    private static JSONObject unitJson(Unit un) {
        return o("unitId", un.unitId, "bookName", un.bookName, "unitName", un.unitName);
    }

    private JSONObject progress(User u) {
        DateTimeFormatter dot = DateTimeFormatter.ofPattern("yyyy.MM.dd");
        JSONArray weeks = new JSONArray();
        List<Unit> mine = classUnits(u.cId);
        for (int di = 0; di <= 3; di++) {
            LocalDate start = weekStart(di);
            JSONArray list = new JSONArray();
            for (Unit un : mine) if (un.dateInterval == di) list.add(unitJson(un));
            weeks.add(o("dateInterval", di, "dateDesc", start.format(dot) + "-" + start.plusDays(6).format(dot),
                    "startTime", start.toString(), "unitList", list));
        }
        return envelope(0, "ok", o("LearningProgressList", weeks));
    }

    private JSONObject outside() {
        JSONArray list = new JSONArray();
        for (Unit un : units.values()) if (un.cId == null) list.add(unitJson(un));
        return envelope(0, "ok", o("LearningProgressListFromOutside", list));
    }

    private Unit unit(String unitId) {
        Unit un = unitId == null ? null : units.get(unitId);
        if (un == null) throw new Fail(1, "单元不存在");
        return un;
    }

    private JSONObject course(User u, Map<String, String> p) {
        Unit un = unit(str(p, "unitId"));
        JSONObject c = new JSONObject(true);
        Clazz cl = un.cId == null ? null : classes.get(un.cId);
        if (cl == null) {
            c.put("schoolTime", "课外自学");
            c.put("teachSchedule", "课外");
        } else {
            LocalDate start;
            try {
                start = LocalDate.parse(str(p, "startTime")).with(DayOfWeek.MONDAY);
            } catch (RuntimeException e) {
                start = weekStart(un.dateInterval);
            }
            LocalDate day = start.plusDays(cl.lessonDay - 1L);
            c.put("schoolTime", day.format(DateTimeFormatter.ofPattern("MM月dd日")) + " 周" + WEEKDAYS[cl.lessonDay - 1]
                    + " " + cl.lessonTime);
            List<Unit> all = classUnits(cl.cId);
            c.put("teachSchedule", (all.indexOf(un) + 1) + "/" + all.size());
        }
        for (String k : new String[]{"teachingContent", "returnContent", "writingHomework", "previewHomework", "promptContent"})
            c.put(k, un.course.getString(k) == null ? "" : un.course.getString(k));
        int best = best(u.uId, un.unitId);
        c.put("result", best < 0 ? "尚未练习" : "练习最高" + best + "分");
        c.put("remark", un.course.getString("remark") == null ? "" : un.course.getString("remark"));
        return envelope(0, "ok", o("CourseContent", c));
    }

    // ---- knowledge points and videos ------------------------------------------------------------

    private Kp kp(String kId) {
        Kp k = kId == null ? null : kps.get(kId);
        if (k == null) throw new Fail(1, "知识点不存在");
        return k;
    }

    private JSONArray videos(Kp k, String base) {
        JSONArray list = new JSONArray();
        for (String[] v : k.videos) {
            int n = flat(q -> v[0].equals(q.videoId)).size();
            list.add(o("videoId", v[0], "videoName", v[1], "videoUrl", videoUrl(base, v[0]), "qAmount", n));
        }
        return list;
    }

    static String videoUrl(String base, String videoId) {
        return base + "/media/video/" + videoId + ".mp4";
    }

    boolean hasVideo(String videoId) {
        return videoKp.containsKey(videoId);
    }

    boolean hasAudio(String gid) {
        Group g = groups.get(gid);
        return g != null && g.kind == 3;
    }

    private int wrongPercent(User u, String kId) {
        int[] s = u.kpStats.get(kId);
        return s == null || s[0] == 0 ? 0 : Math.round(100f * s[1] / s[0]);
    }

    private JSONObject kpJson(User u, Kp k) {
        int[] s = u.kpStats.get(k.kId);
        int score = s == null || s[0] == 0 ? 0 : Math.round(100f * (s[0] - s[1]) / s[0]);
        return o("kId", k.kId, "kName", k.kName, "kContent", k.kContent,
                "wrongPercent", String.valueOf(wrongPercent(u, k.kId)), "kScore", score);
    }

    private JSONObject kpList(User u, Map<String, String> p, String base, String listKey, String videoKey) {
        Unit un = unit(str(p, "unitId"));
        JSONArray list = new JSONArray();
        for (String kId : un.kIds) {
            JSONObject j = kpJson(u, kp(kId));
            j.put(videoKey, videos(kps.get(kId), base));
            list.add(j);
        }
        return envelope(0, "ok", o(listKey, list));
    }

    private JSONObject kpVideos(Map<String, String> p, String base) {
        return envelope(0, "ok", o("KnowledgeVideoList", videos(kp(str(p, "kId")), base)));
    }

    private JSONObject wrongKnowledge(User u, Map<String, String> p) {
        int page = Math.max(0, num(p, "pageIndex", 0)), size = Math.max(1, num(p, "pageSize", 10));
        List<Kp> weak = new ArrayList<>();
        for (Kp k : kps.values()) {
            int[] s = u.kpStats.get(k.kId);
            if (s != null && s[1] > 0) weak.add(k);
        }
        weak.sort(Comparator.comparingInt((Kp k) -> -wrongPercent(u, k.kId)).thenComparingInt(k -> -u.kpStats.get(k.kId)[1]));
        JSONArray list = new JSONArray();
        for (int i = page * size; i < weak.size() && i < (page + 1) * size; i++) list.add(kpJson(u, weak.get(i)));
        return envelope(0, "ok", o("WrongKnowledgeList", list));
    }

    // ---- papers ------------------------------------------------------------------------------

    /** The selected questions in paper order: DXT, TKT, each YDLJT child (DXT then TKT), each TLT child. */
    private List<Q> flat(Predicate<Q> pick) {
        List<Q> r = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++)
            for (Q q : qs.values()) if (q.g == null && q.choice == (pass == 0) && pick.test(q)) r.add(q);
        for (int kind = 2; kind <= 3; kind++)
            for (Group g : groups.values()) {
                if (g.kind != kind) continue;
                for (Q q : g.kids) if (q.choice && pick.test(q)) r.add(q);
                for (Q q : g.kids) if (!q.choice && pick.test(q)) r.add(q);
            }
        return r;
    }

    static String picUrl(String base, String id) {
        return base + "/media/pic/" + id + ".png";
    }

    /** Text drawn on a generated picture, or null when the id names no picture. */
    String picLabel(String id) {
        Q q = qs.get(id);
        if (q != null && q.pic) return "Q " + q.qId;
        Group g = groups.get(id);
        if (g != null && g.pic) return g.title;
        for (Q x : qs.values())
            if (x.optionPics && x.choice)
                for (int i = 0; i < x.texts.size(); i++) if (x.optionId(i).equals(id)) return x.texts.get(i);
        if (id.matches("civa_[1-8]")) return "Civa " + id.substring(5);
        return null;
    }

    private JSONObject questionJson(Q q, Wrong review, String base) {
        JSONObject j = o("qId", q.qId, "qContent", q.content, "qContentPicUrl", q.pic ? picUrl(base, q.qId) : "",
                "answerAnalysis", q.analysis == null ? "" : q.analysis,
                "answerVideoAnalysis", q.videoId == null ? "" : videoUrl(base, q.videoId));
        JSONArray options = new JSONArray();
        for (int i = 0; i < q.texts.size(); i++) {
            JSONObject op = o("optionId", q.optionId(i), "optionContent", q.texts.get(i));
            if (q.choice) {
                op.put("optionPicUrl", q.optionPics ? picUrl(base, q.optionId(i)) : "");
                op.put("isAnswer", i == q.answer ? 1 : 0);
            } else {
                op.put("isAnswer", 1);
                if (review != null) op.put("myOption", i < review.answer.size() ? review.answer.get(i) : "");
            }
            options.add(op);
        }
        j.put("options", options);
        if (q.choice && review != null) j.put("myOptionId", review.answer.isEmpty() ? "" : review.answer.get(0));
        return j;
    }

    /** The Paper object for the given questions; review supplies the user's last wrong answers (modes 2 and 5). */
    private JSONObject paper(List<Q> list, Map<String, Wrong> review, String base) {
        JSONArray dxt = new JSONArray(), tkt = new JSONArray(), ydljt = new JSONArray(), tlt = new JSONArray();
        Map<Group, JSONObject> parents = new HashMap<>();
        for (Q q : list) {
            JSONObject qj = questionJson(q, review == null ? null : review.get(q.qId), base);
            if (q.g == null) {
                (q.choice ? dxt : tkt).add(qj);
                continue;
            }
            JSONObject parent = parents.get(q.g);
            if (parent == null) {
                Group g = q.g;
                parent = o("qTitle", g.title, "qTitlePicUrl", g.pic ? picUrl(base, g.gid) : "");
                if (g.kind == 2)
                    parent.put("qTitleContent", URLEncoder.encode(g.passage, StandardCharsets.UTF_8).replace("+", "%20"));
                else
                    parent.put("qTitleMediaUrl", base + "/media/audio/" + g.gid + ".mp3");
                parent.put("childQuestions", o("DXT", new JSONArray(), "TKT", new JSONArray()));
                parents.put(g, parent);
                (g.kind == 2 ? ydljt : tlt).add(parent);
            }
            parent.getJSONObject("childQuestions").getJSONArray(q.choice ? "DXT" : "TKT").add(qj);
        }
        return envelope(0, "ok", o("qAmount", list.size(), "totalTime", list.size() * 60_000L,
                "DXT", dxt, "TKT", tkt, "YDLJT", ydljt, "TLT", tlt));
    }

    private JSONObject questionList(Map<String, String> p, String base) {
        String unitId = str(p, "unitId"), videoId = str(p, "videoId");
        if (videoId != null) {
            if (!hasVideo(videoId)) throw new Fail(1, "视频不存在");
            return paper(flat(q -> videoId.equals(q.videoId)), null, base);
        }
        Unit un = unit(unitId);
        return paper(flat(q -> un.unitId.equals(q.unitId)), null, base);
    }

    private JSONObject knowledgeList(Map<String, String> p, String base) {
        Kp k = kp(str(p, "kId"));
        return paper(flat(q -> k.kId.equals(q.kId)), null, base);
    }

    private JSONObject expandList(Map<String, String> p, String base) {
        Q src = qs.get(need(p, "qId", "缺少题目"));
        if (src == null) throw new Fail(1, "题目不存在");
        List<Q> list = flat(q -> src.kId.equals(q.kId) && q != src);
        return paper(list.isEmpty() ? List.of(src) : list, null, base);
    }

    private boolean openWrong(User u, Q q) {
        Wrong w = u.wrongs.get(q.qId);
        return w != null && !w.mastered;
    }

    private JSONObject knowledgeWrongList(User u, Map<String, String> p, String base) {
        Kp k = kp(str(p, "kId"));
        return paper(flat(q -> k.kId.equals(q.kId) && openWrong(u, q)), u.wrongs, base);
    }

    /** The user's open wrong questions of one month (start ms at +08:00), newest first. */
    private List<Q> monthWrongs(User u, long month) {
        List<Q> r = new ArrayList<>();
        for (Map.Entry<String, Wrong> e : u.wrongs.entrySet())
            if (!e.getValue().mastered && monthStart(e.getValue().time) == month) r.add(qs.get(e.getKey()));
        r.sort(Comparator.comparingLong((Q q) -> -u.wrongs.get(q.qId).time).thenComparingInt(q -> q.order));
        return r;
    }

    private JSONObject monthWrongList(User u, Map<String, String> p, String base) {
        List<Q> mine = monthWrongs(u, monthStart(lng(p, "monthTimeStamp")));
        return paper(flat(mine::contains), u.wrongs, base);
    }

    private static JSONObject wrongQuestionJson(Q q, String base) {
        return o("qId", q.qId, "qContent", q.content, "qType", q.qType(), "qContentPicUrl", q.pic ? picUrl(base, q.qId) : "");
    }

    private JSONObject wrongLibrary(User u, String base) {
        TreeSet<Long> months = new TreeSet<>(Comparator.reverseOrder());
        for (Wrong w : u.wrongs.values()) if (!w.mastered) months.add(monthStart(w.time));
        JSONArray list = new JSONArray();
        for (long m : months) {
            List<Q> mine = monthWrongs(u, m);
            JSONArray preview = new JSONArray();
            for (int i = 0; i < mine.size() && i < PREVIEW; i++) preview.add(wrongQuestionJson(mine.get(i), base));
            list.add(o("monthTimeStamp", m, "wrongAmount", mine.size(), "questionList", preview));
        }
        return envelope(0, "ok", o("DateList", list));
    }

    private JSONObject monthWrongLibrary(User u, Map<String, String> p, String base) {
        List<Q> mine = monthWrongs(u, monthStart(lng(p, "monthTimeStamp")));
        int page = Math.max(0, num(p, "pageIndex", 0)), size = Math.max(1, num(p, "pageSize", 10));
        JSONArray list = new JSONArray();
        for (int i = page * size; i < mine.size() && i < (page + 1) * size; i++) list.add(wrongQuestionJson(mine.get(i), base));
        return envelope(0, "ok", o("questionList", list));
    }

    private JSONObject master(User u, Map<String, String> p) {
        Wrong w = u.wrongs.get(need(p, "qId", "缺少题目"));
        if (w == null || w.mastered) throw new Fail(1, "这道题不在错题本中");
        w.mastered = true;
        return envelope(0, "已掌握", new JSONObject());
    }

    // ---- grading -----------------------------------------------------------------------------

    /** Parses the app's answerResult, {"result":[{"qId":..,"options":[..]},..]}: qId -> answers. */
    static Map<String, List<String>> parseAnswers(String text) {
        Map<String, List<String>> r = new LinkedHashMap<>();
        try {
            for (Object e : JSON.parseObject(text).getJSONArray("result")) {
                JSONObject entry = (JSONObject) e;
                r.put(entry.getString("qId"), entry.getJSONArray("options").toJavaList(String.class));
            }
        } catch (RuntimeException e) {
            throw new Fail(1, "答案格式不正确");
        }
        return r;
    }

    private static boolean right(Q q, List<String> ans) {
        if (ans == null || ans.isEmpty()) return false;
        if (q.choice) return q.optionId(q.answer).equals(ans.get(0).trim());
        if (ans.size() < q.texts.size()) return false;
        // As FillView judges a blank: right when the text equals one of its "|"-separated answers.
        for (int i = 0; i < q.texts.size(); i++) if (!List.of(q.texts.get(i).split("\\|")).contains(ans.get(i))) return false;
        return true;
    }

    private int best(String uId, String key) {
        int best = -1;
        for (Attempt a : attempts) if (a.uId.equals(uId) && a.key.equals(key)) best = Math.max(best, a.score);
        return best;
    }

    private JSONObject submit(User u, Map<String, String> p, boolean byUnit) {
        String key;
        List<Q> paper;
        if (byUnit) {
            Unit un = unit(str(p, "unitId"));
            key = un.unitId;
            paper = flat(q -> un.unitId.equals(q.unitId));
        } else {
            Kp k = kp(str(p, "kId"));
            key = k.kId;
            paper = flat(q -> k.kId.equals(q.kId));
        }
        Map<String, List<String>> answers = parseAnswers(need(p, "answerResult", "没有提交答案"));
        if (answers.isEmpty()) throw new Fail(1, "答案格式不正确");
        long now = System.currentTimeMillis();
        Map<String, JSONArray> wrongByKp = new LinkedHashMap<>();
        Map<String, int[]> countByKp = new HashMap<>();
        JSONArray wrongIds = new JSONArray();
        int rightCount = 0;
        for (Q q : paper) {
            List<String> ans = answers.get(q.qId);
            boolean ok = right(q, ans);
            wrongByKp.computeIfAbsent(q.kId, x -> new JSONArray());
            int[] c = countByKp.computeIfAbsent(q.kId, x -> new int[2]);
            int[] s = u.kpStats.computeIfAbsent(q.kId, x -> new int[2]);
            c[0]++;
            s[0]++;
            if (ok) {
                rightCount++;
                continue;
            }
            c[1]++;
            s[1]++;
            wrongIds.add(q.qId);
            wrongByKp.get(q.kId).add(q.qId);
            Wrong w = new Wrong();
            w.time = now;
            w.answer = ans == null ? new ArrayList<>() : ans;
            u.wrongs.remove(q.qId);
            u.wrongs.put(q.qId, w);
        }
        int score = paper.isEmpty() ? 0 : Math.round(100f * rightCount / paper.size());
        Map<String, Integer> others = new HashMap<>();
        for (Attempt a : attempts)
            if (a.key.equals(key) && !a.uId.equals(u.uId)) others.merge(a.uId, a.score, Math::max);
        long beaten = others.values().stream().filter(s -> s < score).count();
        Attempt a = new Attempt();
        a.uId = u.uId;
        a.key = key;
        a.time = now;
        a.score = score;
        a.takeTime = p.get("takeTime") == null ? 0 : lng(p, "takeTime");
        attempts.add(a);
        if (byUnit) u.power += rightCount * u.questionPower;
        JSONArray well = new JSONArray(), bad = new JSONArray();
        for (Map.Entry<String, JSONArray> e : wrongByKp.entrySet()) {
            int[] c = countByKp.get(e.getKey());
            (c[0] - c[1] >= 0.6 * c[0] ? well : bad).add(o("kId", e.getKey(), "kName", kps.get(e.getKey()).kName,
                    "wrongQIdList", e.getValue()));
        }
        return envelope(0, "提交成功", o("score", score, "highestScore", best(u.uId, key),
                "beatPercent", (others.isEmpty() ? 0 : Math.round(100f * beaten / others.size())) + "%",
                "wellList", well, "badList", bad, "wrongQIdList", wrongIds));
    }

    // ---- statistics --------------------------------------------------------------------------

    private JSONObject monthList(User u) {
        TreeSet<String> months = new TreeSet<>(Comparator.reverseOrder());
        months.add(YearMonth.now(CN).toString());
        for (Attempt a : attempts) if (a.uId.equals(u.uId)) months.add(YearMonth.from(dayOf(a.time)).toString());
        JSONArray list = new JSONArray();
        list.addAll(months);
        return envelope(0, "ok", o("MonthList", list));
    }

    private JSONObject statistics(User u, Map<String, String> p) {
        YearMonth ym;
        try {
            ym = YearMonth.parse(need(p, "yearAndMonth", "请选择月份").trim());
        } catch (RuntimeException e) {
            throw new Fail(1, "月份格式不正确");
        }
        TreeMap<LocalDate, int[]> days = new TreeMap<>();   // {sum, count}
        TreeMap<Integer, int[]> weeks = new TreeMap<>();
        for (Attempt a : attempts) {
            LocalDate d = dayOf(a.time);
            if (!a.uId.equals(u.uId) || !YearMonth.from(d).equals(ym)) continue;
            int[] dv = days.computeIfAbsent(d, x -> new int[2]);
            int[] wv = weeks.computeIfAbsent((d.getDayOfMonth() - 1) / 7 + 1, x -> new int[2]);
            dv[0] += a.score;
            dv[1]++;
            wv[0] += a.score;
            wv[1]++;
        }
        JSONArray day = new JSONArray(), week = new JSONArray();
        days.forEach((d, v) -> day.add(o("date", d.format(DateTimeFormatter.ofPattern("MM-dd")), "avgScore", avg(v))));
        weeks.forEach((w, v) -> week.add(o("date", String.valueOf(w), "avgScore", avg(v))));
        return envelope(0, "ok", o("DayStatistics", day, "WeekStatistics", week));
    }

    private static float avg(int[] v) {
        return Math.round(10f * v[0] / v[1]) / 10f;
    }

    // ---- Civa ---------------------------------------------------------------------------------

    private JSONObject civaState(User u, String base) {
        JSONObject c = seed.getJSONObject("civa");
        int state = u.civaActive ? Math.min(8, 2 + u.power / Math.max(1, c.getIntValue("step"))) : 1;
        return o("state", state, "stateDesc", c.getJSONArray("desc").getString(state - 1),
                "picUrl", picUrl(base, "civa_" + state), "mediaUrl", "", "zipResourceUrl", "", "backgroundPicUrl", "");
    }

    private JSONObject civa(String method, Map<String, String> p, String base) {
        String uId = str(p, "token");
        User u = uId == null ? null : users.get(uId);
        if (u == null) throw new Fail(2, "用户不存在，请重新登录");
        switch (method) {
            case "AdoptCiva":
                if (u.hasCiva == 1) throw new Fail(1, "你已经领养了Civa");
                u.hasCiva = 1;
                return envelope(0, "领养成功", new JSONObject());
            case "CivaState":
                return envelope(0, "ok", civaState(u, base));
            case "CivaLive":
                if (u.hasCiva != 1) return envelope(1, "请先领养Civa", civaState(u, base));
                if (u.civaActive) return envelope(1, "Civa已经激活了", civaState(u, base));
                u.civaActive = true;
                return envelope(0, "激活成功", civaState(u, base));
            default:
                return null;
        }
    }

    // ---- web pages ----------------------------------------------------------------------------

    /** The HTML of /webpage/<name>.html (power, help, civa) or of a share page, or null. */
    String page(String name, boolean share) {
        JSONObject pages = seed.getJSONObject("pages");
        String body = share ? pages.getString("share") + "<p>" + name.replace("&", "&amp;").replace("<", "&lt;") + "</p>"
                : name.matches("power|help|civa") ? pages.getString(name) : null;
        if (body == null) return null;
        // the page's heading is its title, which the app's web screen shows in its title bar
        java.util.regex.Matcher heading = java.util.regex.Pattern.compile("<h3>(.*?)</h3>").matcher(body);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + (heading.find() ? heading.group(1) : name) + "</title></head><body>" + body + "</body></html>";
    }
}
