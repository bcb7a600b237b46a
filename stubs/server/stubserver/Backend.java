/*
 * Verification codes from sendMsg are printed to standard output and appended to sms.log in
 * dataDir, and are not delivered anywhere else in this stub. Orders become paid only through
 * devOrderPaid, so chargeResult and phoneCheck fail with "订单未支付" until that hook runs. All
 * accounts, tasks, calls and orders live only in memory and are lost on restart or devReset.
 */
package stubserver;

/*
 * Stand-in for the app's backend: the in-memory state and the API endpoints (see StubServer for the
 * transport, the dev hooks and the rules this stand-in follows). Every entry point (call and the dev
 * hooks) is synchronized: one lock guards the whole state.
 */

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

class Backend {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String BASE = "https://api.example:8412/dxm/";
    static final int DEFAULT_LATEST_VERSION = Integer.getInteger("stub.latestVersion", 43);
    static final long SMS_LIFE_SECONDS = 5 * 60;
    private static final String PHONE_RE = "1[3-9]\\d{9}";

    private final SecureRandom random = new SecureRandom();
    private final File dataDir;

    // ---- state ----
    static class User {
        int id;
        String mobile;
        String password;
        String name;
        int type;
        int state = 1;
        String expireTime = "";
        int bonus;
        int ocrNum;           // today's rewarded-ad count
        String ocrDay = "";   // day ocrNum belongs to
        LocalDateTime lastAd; // last rewarded ad
        String province = "";
        String city = "";
        String inviteCode;
        String beinviteCode = "";
        String token = "";
        // userConfig
        String card = "S";
        int seriesCall;
        int blankTime = 10;
        String ipCode = "";
        String ipCode2 = "";
        int pictureType = 1;
    }

    static class SmsCode {
        String code;
        LocalDateTime expiry;
    }

    static class Task {
        int id;
        int userId;
        String name;
        String phone;
        int number;
        LocalDateTime createTime;
    }

    static class Call {
        int id;
        int userId;
        String phone;
        String name;
        int callLong;
        int connect;
        String session;
        LocalDateTime createTime;
    }

    static class Collect {
        int id;
        int userId;
        String phone;
        String name;
        int grade;
        String remark;
        LocalDateTime createTime;
    }

    static class Note {
        int id;
        int collectId;
        String content;
        LocalDateTime time;
    }

    static class Black {
        int id;
        int userId;
        String phone;
        LocalDateTime time;
    }

    static class BonusEntry {
        int userId;
        String name;
        int direct; // 1 = gained, 0 = spent
        int bonus;
        LocalDateTime createTime;
    }

    static class Order {
        String orderNo;
        int userId;
        String kind; // "member" or "ec"
        String amount;
        int day;     // member orders
        int num;     // ec orders: numbers covered
        boolean paid;
        boolean used;     // ec order consumed by charge/phoneCheck
        boolean credited; // member days granted
    }

    /** Bonus exchange catalog: {id, bonus cost, member days}, names in EXCHANGE_NAMES. */
    private static final int[][] EXCHANGE = {{1, 100, 1}, {2, 600, 7}, {3, 2000, 30}};
    private static final String[] EXCHANGE_NAMES = {"会员1天", "会员7天", "会员30天"};
    /** Charge packages: {id, money, member days}, names in PACKAGE_NAMES. */
    private static final int[][] PACKAGES = {{1, 30, 30}, {2, 80, 90}, {3, 298, 365}};
    private static final String[] PACKAGE_NAMES = {"月卡", "季卡", "年卡"};
    /** City code (every city of src/main/assets/province.json) -> 7-digit mobile segments (stand-in table). */
    private static final Map<String, String[]> AREAS = new LinkedHashMap<>();

    static {
        AREAS.put("110100", new String[]{"1391012", "1381001", "1861012", "1352108", "1501103"});
        AREAS.put("440100", new String[]{"1392256", "1380240", "1352800", "1866510"});
        AREAS.put("440300", new String[]{"1392345", "1380265", "1357090", "1881234", "1502000"});
        AREAS.put("330100", new String[]{"1385710", "1395712", "1375816"});
        AREAS.put("330200", new String[]{"1385741", "1395742", "1358668"});
        AREAS.put("310100", new String[]{"1391601", "1381612", "1381798", "1581616"});
        AREAS.put("320100", new String[]{"1385170", "1395173", "1360510"});
        AREAS.put("320500", new String[]{"1386250", "1391551", "1377620", "1586253"});
        AREAS.put("320200", new String[]{"1381200", "1395150", "1370610"});
        AREAS.put("330300", new String[]{"1385770", "1395777", "1357750"});
        AREAS.put("330600", new String[]{"1385750", "1395755", "1376850"});
        AREAS.put("440400", new String[]{"1392690", "1380756", "1352668"});
        AREAS.put("441900", new String[]{"1392691", "1380769", "1355660", "1867690"});
        AREAS.put("510100", new String[]{"1398000", "1380801", "1358181", "1508200"});
        AREAS.put("510700", new String[]{"1398160", "1380816", "1355810"});
    }

    static final int TASK_DAYS = 7;
    static final int CALLED_DAYS = 3;
    static final int STAT_DAYS = 30;
    static final int LEDGER_DAYS = 30;
    static final int AD_GAP_MINUTES = 30;
    static final int AD_BONUS = 10;
    static final int AD_CAP_EXTRA = 20;

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();   // key phone + "/" + checkType
    private final Map<String, String> lastSms = new HashMap<>();     // phone -> latest code
    private final Map<String, String> sysOverrides = new HashMap<>();
    private int latestVersion = DEFAULT_LATEST_VERSION;
    private int nextUserId = 1;
    private int nextId = 1;
    private final List<Task> tasks = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<Collect> collects = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final List<Black> blacks = new ArrayList<>();
    private final List<BonusEntry> ledger = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();

    Backend(File dataDir) {
        this.dataDir = dataDir;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static JSONObject envelope(int code, String msg, JSONObject data) {
        return obj("code", code, "msg", msg, "data", data == null ? new JSONObject() : data);
    }

    /** Ordered JSON object from key, value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject ok(String msg, JSONObject data) {
        return envelope(0, msg, data);
    }

    private static JSONObject fail(int code, String msg) {
        return envelope(code, msg, new JSONObject());
    }

    /** Failure thrown by an endpoint; turned into an envelope by call(). */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final JSONObject data;

        Fail(int code, String msg, JSONObject data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    private static Fail err(String msg) {
        return new Fail(500, msg, null);
    }

    // ---- dispatch ----
    synchronized JSONObject call(String path, Map<String, String> p, String token) {
        try {
            switch (path) {
                case "login/sysConfig":
                    return sysConfig();
                case "login/sendMsg":
                    return sendMsg(p);
                case "login/login":
                    return login(p, token);
                case "login/checkUpdate":
                    return checkUpdate(p);
                default:
                    break;
            }
            Integer uid = token.isEmpty() ? null : tokens.get(token);
            User u = uid == null ? null : users.get(uid);
            if (u == null) {
                return fail(501, "登录状态已失效,请重新登录");
            }
            refresh(u);
            if (u.type == 1 && u.state == 0 && !path.startsWith("login/") && !path.startsWith("charge/")) {
                return fail(502, "您的账号使用时间已到期,请重新登录后充值");
            }
            switch (path) {
                case "login/updateUserInfo":
                    return ok("获取成功", loginData(u));
                case "login/updatePhone":
                    return updatePhone(u, p);
                case "login/cancelAccount":
                    return cancelAccount(u);
                case "task/archive":
                    return archive(u, p);
                case "task/List":
                    return taskList(u);
                case "task/import":
                    return taskImport(u, p);
                case "task/delete":
                    return taskDelete(u, p);
                case "task/getCalledNum":
                    return calledNum(u, p);
                case "task/upload":
                    return upload(u, p);
                case "task/statistics":
                    return statistics(u, p);
                case "task/OcrAccount":
                    return ocrAccount();
                case "task/areaList":
                    return areaList(p);
                case "task/areaNumber":
                    return areaNumber(p);
                case "task/addBlack":
                    return addBlack(u, p);
                case "task/listBlack":
                    return listBlack(u);
                case "task/deleteBlack":
                    return deleteBlack(u, p);
                case "collect/list":
                    return collectList(u);
                case "collect/add":
                    return collectAdd(u, p);
                case "collect/edit":
                    return collectEdit(u, p);
                case "collect/delete":
                    return collectDelete(u, p);
                case "collect/isCollect":
                    return isCollect(u, p);
                case "collect/detail":
                    return collectDetail(u, p);
                case "collect/addResource":
                    return addResource(u, p);
                case "collect/deleteResource":
                    return deleteResource(u, p);
                case "mine/changePwd":
                    return changePwd(u, p);
                case "mine/changeName":
                    return changeName(u, p);
                case "mine/area":
                    return area(u, p);
                case "mine/series":
                    return series(u, p);
                case "mine/invite":
                    return invite(u, p);
                case "mine/bonusExchangeList":
                    return bonusExchangeList();
                case "mine/bonusExchange":
                    return bonusExchange(u, p);
                case "mine/adEndAddBonus":
                    return adEndAddBonus(u);
                case "mine/bonusDetail":
                    return bonusDetail(u);
                case "charge/chargeList":
                    return chargeList();
                case "charge/chargePrepay":
                    return chargePrepay(u, p);
                case "charge/EcPrepay":
                    return ecPrepay(u, p);
                case "charge/chargeResult":
                    return chargeResult(u, p);
                case "charge/phoneCheck":
                    return phoneCheck(u, p);
                default:
                    return fail(404, "接口不存在: " + path);
            }
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), f.data);
        }
    }

    // ---- login/ ----
    private Map<String, String> sysConfigMap() {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("sys.url.ad", "");
        c.put("sys.url.popup", "{\"type\":0,\"url\":\"\"}");
        c.put("sys.url.policy", BASE + "page/policy");
        c.put("sys.url.agreement", BASE + "page/agreement");
        c.put("sys.url.grxx", BASE + "page/grxx");
        c.put("sys.url.dsfxx", BASE + "page/dsfxx");
        c.put("sys.url.function", BASE + "page/function");
        c.put("sys.url.attention", BASE + "page/attention");
        c.put("sys.url.member", BASE + "page/member");
        c.put("sys.url.download", BASE + "page/download");
        c.put("sys.ec.cost", "0.01");
        c.put("sys.ad.max", "5");
        c.put("sys.ad.bonus", "10");
        c.put("customer.service.appId", "CUSTOMER_SERVICE_CORP_ID_PLACEHOLDER");
        c.put("customer.service.url", "https://work.weixin.qq.com/kfid/PLACEHOLDER");
        c.putAll(sysOverrides);
        c.values().removeIf(Objects::isNull);
        return c;
    }

    private JSONObject sysConfig() {
        JSONObject cfg = new JSONObject(true);
        cfg.putAll(sysConfigMap());
        return ok("获取成功", obj("sysConfig", cfg));
    }

    private JSONObject sendMsg(Map<String, String> p) {
        String phone = str(p, "phone");
        String checkType = str(p, "checkType");
        if (!phone.matches(PHONE_RE)) {
            throw err("手机号格式错误");
        }
        SmsCode s = new SmsCode();
        s.code = String.format("%04d", random.nextInt(10000));
        s.expiry = LocalDateTime.now().plusSeconds(SMS_LIFE_SECONDS);
        smsCodes.put(phone + "/" + checkType, s);
        lastSms.put(phone, s.code);
        String line = phone + " " + checkType + " " + s.code;
        System.out.println("SMS " + line);
        append("sms.log", line);
        return ok("验证码已发送", new JSONObject());
    }

    /** Checks and consumes the code sent to phone with checkType. */
    private boolean takeCode(String phone, String checkType, String code) {
        SmsCode s = smsCodes.get(phone + "/" + checkType);
        if (s == null || s.expiry.isBefore(LocalDateTime.now()) || !s.code.equals(code)) {
            return false;
        }
        smsCodes.remove(phone + "/" + checkType);
        return true;
    }

    private JSONObject login(Map<String, String> p, String headerToken) {
        String type = str(p, "type");
        String phone = str(p, "phone");
        User u;
        if ("t".equals(type)) {
            String token = str(p, "token").isEmpty() ? headerToken : str(p, "token");
            Integer uid = token.isEmpty() ? null : tokens.get(token);
            u = uid == null ? null : users.get(uid);
            if (u == null) {
                throw err("登录已失效");
            }
            return ok("登录成功", loginData(u));
        } else if ("m".equals(type)) {
            u = byMobile(phone);
            if (u == null || u.password == null || !u.password.equals(str(p, "passwd"))) {
                throw err("账号或密码错误");
            }
        } else if ("y".equals(type)) {
            if (!takeCode(phone, "2", str(p, "code"))) {
                throw err("验证码错误");
            }
            u = byMobile(phone);
            if (u == null) {
                u = createUser(phone);
            }
        } else {
            throw err("登录方式错误");
        }
        // one token per user: a new login ends the previous session
        tokens.remove(u.token);
        u.token = newToken();
        tokens.put(u.token, u.id);
        return ok("登录成功", loginData(u));
    }

    private User createUser(String phone) {
        User u = new User();
        u.id = nextUserId++;
        u.mobile = phone;
        u.password = phone.substring(phone.length() - 6);
        u.name = "用户" + phone.substring(phone.length() - 4);
        String code;
        do {
            code = randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8);
        } while (byInviteCode(code) != null);
        u.inviteCode = code;
        users.put(u.id, u);
        return u;
    }

    private JSONObject checkUpdate(Map<String, String> p) {
        int version = intOf(p, "version", 0);
        if (version >= latestVersion) {
            return ok("已经是最新版", new JSONObject());
        }
        JSONObject v = obj("versionCode", latestVersion, "versionName", versionName(latestVersion),
                "forceUpdate", 0, "downloadUrl", BASE + "download/app.apk",
                "updateContent", "1. 优化使用体验\n2. 修复已知问题", "visible", 1);
        return envelope(301, "发现新版本", obj("version", v));
    }

    /** The app's own pair is versionCode 43 = versionName "2.4.3": 2.(code / 10).(code % 10). */
    private static String versionName(int code) {
        return "2." + code / 10 + "." + code % 10;
    }

    private JSONObject updatePhone(User u, Map<String, String> p) {
        String phone = str(p, "phone");
        if (!phone.matches(PHONE_RE)) {
            throw err("手机号格式错误");
        }
        User other = byMobile(phone);
        if (other != null && other != u) {
            throw err("该手机号已被其他账号使用");
        }
        if (!takeCode(phone, "0", str(p, "code"))) {
            throw err("验证码错误");
        }
        u.mobile = phone;
        return ok("绑定成功", userInfoData(u));
    }

    private JSONObject cancelAccount(User u) {
        users.remove(u.id);
        tokens.remove(u.token);
        tasks.removeIf(t -> t.userId == u.id);
        calls.removeIf(c -> c.userId == u.id);
        notes.removeIf(n -> collectOf(u, n.collectId) != null);
        collects.removeIf(c -> c.userId == u.id);
        blacks.removeIf(b -> b.userId == u.id);
        ledger.removeIf(e -> e.userId == u.id);
        orders.values().removeIf(o -> o.userId == u.id);
        return ok("注销成功", new JSONObject());
    }

    // ---- task/ ----
    private void purgeTasks() {
        LocalDateTime limit = LocalDateTime.now().minusDays(TASK_DAYS);
        tasks.removeIf(t -> t.createTime.isBefore(limit));
    }

    private Task taskOf(User u, int id) {
        purgeTasks();
        for (Task t : tasks) {
            if (t.id == id && t.userId == u.id) {
                return t;
            }
        }
        throw err("任务不存在或已过期");
    }

    private JSONObject archive(User u, Map<String, String> p) {
        String name = str(p, "name");
        String phone = str(p, "phone");
        if (name.isEmpty()) {
            throw err("请输入任务名称");
        }
        int number = 0;
        for (String item : phone.split(",")) {
            if (!item.trim().isEmpty()) {
                number++;
            }
        }
        if (number == 0) {
            throw err("号码列表为空");
        }
        Task t = new Task();
        t.id = nextId++;
        t.userId = u.id;
        t.name = name;
        t.phone = phone;
        t.number = number;
        t.createTime = LocalDateTime.now();
        tasks.add(t);
        return ok("任务已保存", new JSONObject());
    }

    private JSONObject taskList(User u) {
        purgeTasks();
        JSONArray list = new JSONArray();
        for (int i = tasks.size() - 1; i >= 0; i--) {
            Task t = tasks.get(i);
            if (t.userId == u.id) {
                list.add(obj("id", t.id, "name", t.name, "number", t.number, "remark", fmt(t.createTime)));
            }
        }
        return ok(list.isEmpty() ? "暂无任务" : "获取成功", obj("taskList", list));
    }

    private JSONObject taskImport(User u, Map<String, String> p) {
        Task t = taskOf(u, intOf(p, "ID", 0));
        return ok("导入成功", obj("phone", t.phone));
    }

    private JSONObject taskDelete(User u, Map<String, String> p) {
        tasks.remove(taskOf(u, intOf(p, "ID", 0)));
        return ok("删除成功", new JSONObject());
    }

    private JSONObject calledNum(User u, Map<String, String> p) {
        LocalDateTime since = LocalDateTime.now().minusDays(CALLED_DAYS);
        Map<String, Integer> dialed = new HashMap<>();
        for (Call c : calls) {
            if (c.createTime.isAfter(since)) {
                dialed.merge(c.phone, 1, Integer::sum);
            }
        }
        Map<String, Integer> col = new HashMap<>();
        for (Collect c : collects) {
            if (c.userId == u.id) {
                col.put(c.phone, c.id);
            }
        }
        Map<String, Boolean> black = new HashMap<>();
        for (Black b : blacks) {
            if (b.userId == u.id) {
                black.put(b.phone, true);
            }
        }
        JSONObject details = new JSONObject();
        for (String phone : str(p, "phone").split(",")) {
            phone = phone.trim();
            if (phone.isEmpty()) {
                continue;
            }
            JSONObject o = obj("num", dialed.getOrDefault(phone, 0), "col", col.getOrDefault(phone, 0),
                    "black", black.containsKey(phone) ? 1 : 0);
            details.put(phone, o);
        }
        return ok("获取成功", obj("details", details));
    }

    private JSONObject upload(User u, Map<String, String> p) {
        String session = str(p, "session");
        String phone = str(p, "phone");
        if (session.isEmpty() || phone.isEmpty()) {
            throw err("通话记录参数错误");
        }
        boolean known = false;
        for (Call c : calls) {
            known |= c.session.equals(session);
        }
        if (!known) {
            Call c = new Call();
            c.id = nextId++;
            c.userId = u.id;
            c.phone = phone;
            c.name = str(p, "name");
            c.callLong = Math.max(0, intOf(p, "callLong", 0));
            c.connect = intOf(p, "connect", 0) == 1 ? 1 : 0;
            c.session = session;
            LocalDateTime time = parseTime(str(p, "time"));
            c.createTime = time == null ? LocalDateTime.now() : time;
            calls.add(c);
        }
        return ok("上传成功", obj("session", session));
    }

    /** This user's calls, newest first. */
    private List<Call> callsOf(User u) {
        List<Call> list = new ArrayList<>();
        for (Call c : calls) {
            if (c.userId == u.id) {
                list.add(c);
            }
        }
        list.sort((a, b) -> b.createTime.compareTo(a.createTime));
        return list;
    }

    private JSONObject statistics(User u, Map<String, String> p) {
        LocalDateTime today = LocalDateTime.now().toLocalDate().atStartOfDay();
        LocalDateTime from = today.minusDays(STAT_DAYS - 1);
        LocalDateTime after = intOf(p, "type", 1) == 0 ? parseTime(str(p, "time")) : null;
        int callSum = 0, answerSum = 0, longSum = 0, callDay = 0, answerDay = 0, longDay = 0;
        int[] dayCall = new int[STAT_DAYS];
        int[] dayAnswer = new int[STAT_DAYS];
        JSONArray callList = new JSONArray();
        for (Call c : callsOf(u)) {
            if (c.createTime.isBefore(from)) {
                continue;
            }
            callSum++;
            answerSum += c.connect;
            longSum += c.callLong;
            int daysAgo = (int) ChronoUnit.DAYS.between(c.createTime.toLocalDate(), today.toLocalDate());
            if (daysAgo >= 0 && daysAgo < STAT_DAYS) {
                dayCall[daysAgo]++;
                dayAnswer[daysAgo] += c.connect;
            }
            if (daysAgo == 0) {
                callDay++;
                answerDay += c.connect;
                longDay += c.callLong;
            }
            if (after == null || c.createTime.isAfter(after)) {
                callList.add(obj("phone", c.phone, "name", c.name, "createTime", fmt(c.createTime),
                        "long", c.callLong, "connect", c.connect));
            }
        }
        JSONArray map = new JSONArray();
        for (int i = 0; i < STAT_DAYS; i++) {
            map.add(obj("time", today.minusDays(i).format(DateTimeFormatter.ofPattern("MM-dd")),
                    "call", dayCall[i], "answer", dayAnswer[i]));
        }
        JSONObject data = obj("callSum", callSum, "answerSum", answerSum, "callLongSum", longSum,
                "callDay", callDay, "answerDay", answerDay, "callLongDay", longDay, "map_statistics", map,
                "callList", callList);
        return ok("统计完成", data);
    }

    private JSONObject ocrAccount() {
        String token = newToken();
        append("ocr-tokens.txt", token);
        return ok("获取成功", obj("baiduOCRToken", token));
    }

    private static String[] segments(String cityCode) {
        String[] seg = AREAS.get(cityCode);
        if (seg == null) {
            throw err("暂无该地区号段");
        }
        return seg;
    }

    private JSONObject areaList(Map<String, String> p) {
        return ok("获取成功", obj("numList", String.join(",", segments(str(p, "cityCode")))));
    }

    private JSONObject areaNumber(Map<String, String> p) {
        String[] seg = segments(str(p, "code"));
        int num = intOf(p, "num", 0);
        if (num <= 0 || num > seg.length * 10000) {
            throw err("号码数量错误");
        }
        Set<String> picked = new LinkedHashSet<>();
        while (picked.size() < num) {
            picked.add(seg[random.nextInt(seg.length)] + String.format("%04d", random.nextInt(10000)));
        }
        return ok("获取成功", obj("num", String.join(",", picked)));
    }

    private JSONObject addBlack(User u, Map<String, String> p) {
        Set<String> have = new HashSet<>();
        for (Black b : blacks) {
            if (b.userId == u.id) {
                have.add(b.phone);
            }
        }
        int sent = 0;
        int added = 0;
        for (String phone : str(p, "phone").split(",")) {
            phone = phone.trim();
            sent += phone.isEmpty() ? 0 : 1;
            if (!phone.isEmpty() && have.add(phone)) {
                Black b = new Black();
                b.id = nextId++;
                b.userId = u.id;
                b.phone = phone;
                b.time = LocalDateTime.now();
                blacks.add(b);
                added++;
            }
        }
        if (sent == 0) {
            throw err("请输入号码");
        }
        return ok(added == 0 ? "号码已在黑名单中" : "已加入黑名单", new JSONObject());
    }

    private JSONObject listBlack(User u) {
        JSONArray list = new JSONArray();
        for (int i = blacks.size() - 1; i >= 0; i--) {
            Black b = blacks.get(i);
            if (b.userId == u.id) {
                list.add(obj("id", b.id, "phone", b.phone, "time", fmt(b.time)));
            }
        }
        if (list.isEmpty()) {
            return fail(301, "暂无黑名单");
        }
        return ok("获取成功", obj("phoneList", list));
    }

    private JSONObject deleteBlack(User u, Map<String, String> p) {
        int id = intOf(p, "id", 0);
        if (!blacks.removeIf(b -> b.id == id && b.userId == u.id)) {
            throw err("记录不存在");
        }
        return ok("已移出黑名单", new JSONObject());
    }

    // ---- collect/ ----
    private Collect collectOf(User u, int id) {
        for (Collect c : collects) {
            if (c.id == id && c.userId == u.id) {
                return c;
            }
        }
        return null;
    }

    private Collect collectByPhone(User u, String phone) {
        for (Collect c : collects) {
            if (c.userId == u.id && c.phone.equals(phone)) {
                return c;
            }
        }
        return null;
    }

    private static JSONObject collectJson(Collect c) {
        return obj("id", c.id, "phone", c.phone, "name", c.name, "grade", c.grade, "remark", c.remark,
                "createTime", fmt(c.createTime));
    }

    private static JSONObject collectData(Collect c) {
        return obj("collect", collectJson(c));
    }

    /** Validates name, phone, grade and remark from the params into c. */
    private void fillCollect(User u, Collect c, Map<String, String> p) {
        String name = str(p, "name");
        String phone = str(p, "phone");
        if (name.isEmpty()) {
            throw err("请输入客户名称");
        }
        if (phone.isEmpty()) {
            throw err("请输入客户号码");
        }
        Collect same = collectByPhone(u, phone);
        if (same != null && same != c) {
            throw err("该号码已收藏");
        }
        c.name = name;
        c.phone = phone;
        c.grade = Math.max(0, Math.min(5, intOf(p, "grade", 0)));
        c.remark = str(p, "remark");
    }

    private JSONObject collectList(User u) {
        JSONArray list = new JSONArray();
        for (int i = collects.size() - 1; i >= 0; i--) {
            if (collects.get(i).userId == u.id) {
                list.add(collectJson(collects.get(i)));
            }
        }
        if (list.isEmpty()) {
            return fail(301, "无客户数据");
        }
        return ok("获取成功", obj("collectList", list));
    }

    private JSONObject collectAdd(User u, Map<String, String> p) {
        Collect c = new Collect();
        fillCollect(u, c, p);
        c.id = nextId++;
        c.userId = u.id;
        c.createTime = LocalDateTime.now();
        collects.add(c);
        return ok("收藏成功", collectData(c));
    }

    private JSONObject collectEdit(User u, Map<String, String> p) {
        Collect c = collectOf(u, intOf(p, "id", 0));
        if (c == null) {
            throw err("客户不存在");
        }
        fillCollect(u, c, p);
        return ok("修改成功", collectData(c));
    }

    private JSONObject collectDelete(User u, Map<String, String> p) {
        Collect c = collectOf(u, intOf(p, "id", 0));
        if (c == null) {
            throw err("客户不存在");
        }
        collects.remove(c);
        notes.removeIf(n -> n.collectId == c.id);
        return ok("删除成功", new JSONObject());
    }

    private JSONObject isCollect(User u, Map<String, String> p) {
        Collect c = collectByPhone(u, str(p, "phone"));
        if (c == null) {
            return fail(301, "未收藏");
        }
        return ok("已收藏", collectData(c));
    }

    private static JSONObject resource(int id, int type, String content, LocalDateTime time, int callLong) {
        return obj("resourceId", id, "type", type, "content", content, "time", fmt(time),
                "callLong", callLong);
    }

    private JSONObject collectDetail(User u, Map<String, String> p) {
        Collect c = collectOf(u, intOf(p, "id", 0));
        if (c == null) {
            return fail(301, "无客户数据");
        }
        List<Object[]> rows = new ArrayList<>(); // {time, json}
        for (Note n : notes) {
            if (n.collectId == c.id) {
                rows.add(new Object[]{n.time, resource(n.id, 1, n.content, n.time, 0)});
            }
        }
        for (Call call : callsOf(u)) {
            if (call.phone.equals(c.phone)) {
                String text = call.connect == 1 ? "通话" : "未接通";
                rows.add(new Object[]{call.createTime, resource(call.id, 2, text, call.createTime, call.callLong)});
            }
        }
        rows.sort((a, b) -> ((LocalDateTime) b[0]).compareTo((LocalDateTime) a[0]));
        JSONArray list = new JSONArray();
        for (Object[] r : rows) {
            list.add(r[1]);
        }
        JSONObject data = collectData(c);
        data.put("detailList", list);
        return ok("获取成功", data);
    }

    private JSONObject addResource(User u, Map<String, String> p) {
        Collect c = collectOf(u, intOf(p, "collectId", 0));
        if (c == null) {
            throw err("客户不存在");
        }
        String content = str(p, "content");
        if (content.isEmpty()) {
            throw err("请输入内容");
        }
        Note n = new Note();
        n.id = nextId++;
        n.collectId = c.id;
        n.content = content;
        n.time = LocalDateTime.now();
        notes.add(n);
        return ok("添加成功", obj("resource", resource(n.id, 1, n.content, n.time, 0)));
    }

    private JSONObject deleteResource(User u, Map<String, String> p) {
        int id = intOf(p, "resourceId", 0);
        if (!notes.removeIf(n -> n.id == id && collectOf(u, n.collectId) != null)) {
            throw err("记录不存在");
        }
        return ok("删除成功", new JSONObject());
    }

    // ---- mine/ ----
    private JSONObject changePwd(User u, Map<String, String> p) {
        String newPasswd = str(p, "newPasswd");
        if (!str(p, "oldPassword").equals(u.password)) {
            throw err("原密码错误");
        }
        if (newPasswd.length() < 6) {
            throw err("新密码至少6位");
        }
        u.password = newPasswd;
        return ok("密码已修改", new JSONObject());
    }

    private JSONObject changeName(User u, Map<String, String> p) {
        String name = str(p, "nickName");
        if (name.isEmpty() || name.length() > 20) {
            throw err("昵称长度为1-20个字");
        }
        u.name = name;
        return ok("修改成功", userInfoData(u));
    }

    private JSONObject area(User u, Map<String, String> p) {
        u.province = str(p, "province");
        u.city = str(p, "city");
        return ok("地区已设置", userInfoData(u));
    }

    private JSONObject series(User u, Map<String, String> p) {
        String card = str(p, "card");
        if (!card.matches("[S12T]")) {
            throw err("卡号设置错误");
        }
        u.card = card;
        u.seriesCall = intOf(p, "series", u.seriesCall) == 1 ? 1 : 0;
        u.blankTime = Math.max(0, intOf(p, "blank", u.blankTime));
        u.ipCode = str(p, "ipCode");
        u.ipCode2 = str(p, "ipCode2");
        u.pictureType = intOf(p, "pictureType", u.pictureType) == 1 ? 1 : 2;
        return ok("设置成功", obj("userConfig", userConfig(u)));
    }

    private JSONObject invite(User u, Map<String, String> p) {
        String code = str(p, "invite");
        if (!u.beinviteCode.isEmpty()) {
            throw err("已填写过邀请码");
        }
        if (code.equalsIgnoreCase(u.inviteCode)) {
            throw err("不能填写自己的邀请码");
        }
        User inviter = byInviteCode(code.toUpperCase());
        if (inviter == null) {
            throw err("邀请码不存在");
        }
        u.beinviteCode = inviter.inviteCode;
        return ok("填写成功", userInfoData(u));
    }

    private JSONObject bonusExchangeList() {
        JSONArray list = new JSONArray();
        for (int i = 0; i < EXCHANGE.length; i++) {
            list.add(obj("id", EXCHANGE[i][0], "name", EXCHANGE_NAMES[i], "bonus", EXCHANGE[i][1],
                    "day", EXCHANGE[i][2]));
        }
        return ok("获取成功", obj("bonusExchangeList", list));
    }

    private void addLedger(User u, String name, int direct, int bonus) {
        BonusEntry e = new BonusEntry();
        e.userId = u.id;
        e.name = name;
        e.direct = direct;
        e.bonus = bonus;
        e.createTime = LocalDateTime.now();
        ledger.add(e);
    }

    /** Membership: type 1, state 1, expiry extended by days from the later of now and the current expiry. */
    private void extendMember(User u, int days) {
        refresh(u);
        LocalDateTime base = LocalDateTime.now();
        LocalDateTime exp = parseTime(u.expireTime);
        if (u.type == 1 && exp != null && exp.isAfter(base)) {
            base = exp;
        }
        u.type = 1;
        u.state = 1;
        u.expireTime = fmt(base.plusDays(days));
    }

    private JSONObject bonusExchange(User u, Map<String, String> p) {
        int id = intOf(p, "detailId", 0);
        for (int i = 0; i < EXCHANGE.length; i++) {
            if (EXCHANGE[i][0] == id) {
                if (u.bonus < EXCHANGE[i][1]) {
                    throw err("积分不足");
                }
                u.bonus -= EXCHANGE[i][1];
                extendMember(u, EXCHANGE[i][2]);
                addLedger(u, "兑换" + EXCHANGE_NAMES[i], 0, EXCHANGE[i][1]);
                return ok("兑换成功", userInfoData(u));
            }
        }
        throw err("兑换项不存在");
    }

    private JSONObject adEndAddBonus(User u) {
        refresh(u);
        int max;
        try {
            max = Integer.parseInt(sysConfigMap().get("sys.ad.max").trim());
        } catch (RuntimeException e) {
            max = 0;
        }
        if (u.ocrNum >= max) {
            throw err("今日次数已用完");
        }
        if (u.lastAd != null && u.lastAd.plusMinutes(AD_GAP_MINUTES).isAfter(LocalDateTime.now())) {
            throw err("请稍后再试");
        }
        u.ocrNum++;
        u.lastAd = LocalDateTime.now();
        int granted = AD_BONUS + (u.ocrNum == max ? AD_CAP_EXTRA : 0);
        u.bonus += granted;
        addLedger(u, "观看广告", 1, granted);
        JSONObject data = userInfoData(u);
        data.put("bonus", granted);
        return ok("获得" + granted + "积分", data);
    }

    private JSONObject bonusDetail(User u) {
        LocalDateTime limit = LocalDateTime.now().minusDays(LEDGER_DAYS);
        ledger.removeIf(e -> e.createTime.isBefore(limit));
        JSONArray list = new JSONArray();
        for (int i = ledger.size() - 1; i >= 0; i--) {
            BonusEntry e = ledger.get(i);
            if (e.userId == u.id) {
                list.add(obj("name", e.name, "createTime", fmt(e.createTime), "direct", e.direct,
                        "bonus", e.bonus));
            }
        }
        if (list.isEmpty()) {
            return fail(301, "暂无积分明细");
        }
        return ok("获取成功", obj("bonusDetailList", list));
    }

    // ---- charge/ ----
    private JSONObject chargeList() {
        JSONArray list = new JSONArray();
        for (int i = 0; i < PACKAGES.length; i++) {
            list.add(obj("id", PACKAGES[i][0], "name", PACKAGE_NAMES[i], "money", PACKAGES[i][1],
                    "day", PACKAGES[i][2]));
        }
        return ok("获取成功", obj("chargeList", list));
    }

    /** Creates the unpaid order and the (placeholder) app-pay payload of payType 0 WeChat / 1 Alipay. */
    private JSONObject prepay(User u, Map<String, String> p, String kind, String amount, int day, int num) {
        Order o = new Order();
        o.orderNo = "DXM" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + randomText("0123456789", 6);
        o.userId = u.id;
        o.kind = kind;
        o.amount = amount;
        o.day = day;
        o.num = num;
        orders.put(o.orderNo, o);
        JSONObject result;
        if (intOf(p, "payType", 1) == 0) {
            result = obj("appid", "WX_APP_ID_PLACEHOLDER", "partnerid", "PARTNER_ID_PLACEHOLDER",
                    "prepayid", "prepay_" + o.orderNo,
                    "noncestr", randomText("abcdefghijklmnopqrstuvwxyz0123456789", 16),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "SIGN_PLACEHOLDER");
        } else {
            result = obj("aliRsp", "orderNo=" + o.orderNo + "&amount=" + amount);
        }
        return ok("下单成功", obj("orderNo", o.orderNo, "result", result));
    }

    private JSONObject chargePrepay(User u, Map<String, String> p) {
        int id = intOf(p, "id", 0);
        for (int[] pkg : PACKAGES) {
            if (pkg[0] == id) {
                return prepay(u, p, "member", String.valueOf(pkg[1]), pkg[2], 0);
            }
        }
        throw err("套餐不存在");
    }

    private JSONObject ecPrepay(User u, Map<String, String> p) {
        int num = intOf(p, "num", 0);
        if (num <= 0) {
            throw err("号码数量错误");
        }
        String amount = new BigDecimal(sysConfigMap().get("sys.ec.cost").trim())
                .multiply(BigDecimal.valueOf(num)).setScale(2, RoundingMode.HALF_UP).toPlainString();
        return prepay(u, p, "ec", amount, 0, num);
    }

    private Order orderOf(User u, String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null || o.userId != u.id) {
            throw new Fail(500, "订单不存在", userInfoData(u));
        }
        return o;
    }

    private JSONObject chargeResult(User u, Map<String, String> p) {
        Order o = orderOf(u, str(p, "orderNo"));
        if (!o.paid) {
            throw new Fail(500, "订单未支付", userInfoData(u));
        }
        if ("member".equals(o.kind) && !o.credited) {
            extendMember(u, o.day);
            o.credited = true;
        }
        JSONObject data = userInfoData(u);
        data.put("orderNo", o.orderNo);
        return ok("支付成功", data);
    }

    private JSONObject phoneCheck(User u, Map<String, String> p) {
        Order o = orderOf(u, str(p, "orderNo"));
        List<String> phones = new ArrayList<>();
        for (String phone : str(p, "phones").split(",")) {
            if (!phone.trim().isEmpty()) {
                phones.add(phone.trim());
            }
        }
        if (!"ec".equals(o.kind)) {
            throw err("订单类型错误");
        }
        if (!o.paid) {
            throw err("订单未支付");
        }
        if (o.used) {
            throw err("订单已使用");
        }
        if (phones.isEmpty()) {
            throw err("没有需要检测的号码");
        }
        if (phones.size() > o.num) {
            throw err("号码数量超出订单数量");
        }
        o.used = true;
        // stand-in rule (no number-status service): ending 0 -> 空号, ending 9 -> 停机, else 实号
        List<String> kh = new ArrayList<>(), tj = new ArrayList<>(), sh = new ArrayList<>();
        for (String phone : phones) {
            char last = phone.charAt(phone.length() - 1);
            (last == '0' ? kh : last == '9' ? tj : sh).add(phone);
        }
        JSONObject result = obj("cm", "", "fx", "", "kh", String.join(",", kh), "kw", "",
                "sh", String.join(",", sh), "tj", String.join(",", tj));
        return ok("检测完成", obj("result", result));
    }

    // ---- payloads ----
    private JSONObject userInfo(User u) {
        refresh(u);
        return obj("id", u.id, "name", u.name, "mobile", u.mobile, "type", u.type, "state", u.state,
                "expireTime", u.expireTime, "bonus", u.bonus, "ocrNum", u.ocrNum, "province", u.province,
                "city", u.city, "inviteCode", u.inviteCode, "beinviteCode", u.beinviteCode, "token", u.token);
    }

    private JSONObject userConfig(User u) {
        return obj("id", u.id, "userId", u.id, "card", u.card, "seriesCall", u.seriesCall,
                "blankTime", u.blankTime, "ipCode", u.ipCode, "ipCode2", u.ipCode2,
                "pictureType", u.pictureType);
    }

    private JSONObject loginData(User u) {
        return obj("token", u.token, "userId", u.id, "userInfo", userInfo(u),
                "userConfig", userConfig(u));
    }

    private JSONObject userInfoData(User u) {
        return obj("userInfo", userInfo(u));
    }

    /** Membership runs out at expireTime; today's ad count starts at 0 each day. */
    private void refresh(User u) {
        LocalDateTime exp = parseTime(u.expireTime);
        if (u.type == 1 && u.state == 1 && exp != null && exp.isBefore(LocalDateTime.now())) {
            u.state = 0;
        }
        String today = now().substring(0, 10);
        if (!today.equals(u.ocrDay)) {
            u.ocrDay = today;
            u.ocrNum = 0;
        }
    }

    // ---- dev hooks (plain text; null = not found) ----
    synchronized String devSms(String phone, String checkType) {
        if (checkType == null || checkType.isEmpty()) {
            return lastSms.get(phone);
        }
        SmsCode s = smsCodes.get(phone + "/" + checkType);
        return s == null ? null : s.code;
    }

    synchronized String devReset() {
        users.clear();
        tokens.clear();
        smsCodes.clear();
        lastSms.clear();
        sysOverrides.clear();
        latestVersion = DEFAULT_LATEST_VERSION;
        nextUserId = 1;
        nextId = 1;
        tasks.clear();
        calls.clear();
        collects.clear();
        notes.clear();
        blacks.clear();
        ledger.clear();
        orders.clear();
        return "reset";
    }

    synchronized String devUser(Map<String, String> p) {
        User u = byMobile(str(p, "phone"));
        if (u == null) {
            return null;
        }
        u.type = intOf(p, "type", u.type);
        u.state = intOf(p, "state", u.state);
        if (p.containsKey("expireTime")) {
            u.expireTime = p.get("expireTime");
        }
        u.bonus = intOf(p, "bonus", u.bonus);
        return userInfo(u).toJSONString();
    }

    synchronized String devOrderPaid(String orderNo) {
        Order o = orderNo == null ? null : orders.get(orderNo);
        if (o == null) {
            return null;
        }
        o.paid = true;
        return "paid " + o.orderNo;
    }

    synchronized String devLatestVersion(String code) {
        try {
            latestVersion = Integer.parseInt(code.trim());
            return String.valueOf(latestVersion);
        } catch (RuntimeException e) {
            return null;
        }
    }

    synchronized String devSysConfig(String key, String value) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        sysOverrides.put(key, value); // no value: the key is left out of sysConfig
        return key + "=" + value;
    }

    // ---- helpers ----
    private User byMobile(String phone) {
        for (User u : users.values()) {
            if (u.mobile.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private User byInviteCode(String code) {
        for (User u : users.values()) {
            if (u.inviteCode.equals(code)) {
                return u;
            }
        }
        return null;
    }

    private String newToken() {
        return randomText("0123456789abcdef", 32);
    }

    private String randomText(String alphabet, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    /** A param as text; missing or the literal "null" (the app's String.valueOf(null)) -> "". */
    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || "null".equals(v) ? "" : v.trim();
    }

    private static int intOf(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(str(p, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String fmt(LocalDateTime t) {
        return t.format(TIME);
    }

    static LocalDateTime parseTime(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            return LocalDateTime.parse(s.trim(), TIME);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private void append(String file, String line) {
        try (FileOutputStream out = new FileOutputStream(new File(dataDir, file), true)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.err.println("cannot write " + file + ": " + e);
        }
    }
}
