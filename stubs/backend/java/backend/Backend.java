// Replacement of the app's server for this machine (not part of the app): serves every path the
// app posts to, keeping tokens, accounts, SMS codes, thresholds and uploads in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    private static final String[] THRESHOLDS = {"down310100002", "down310100003", "down310100004",
            "down310100005", "down310100009", "up310100002", "up310100003", "up310100004"};
    private static final int[] DEFAULTS = {0, 0, 20, 0, 10, 35, 35, 80};
    private static final int UPLOAD_PERIOD_MS = 5000;
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("(?:^|[; ])name=\"([^\"]*)\"");

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Map.Entry<String, Map<String, String>>> received = new ArrayList<>();
    private double newestVersion = 1.19;
    private int nextId = 301;

    private static class Account {
        int id;
        String phone, password, serial, type, openid;
        final Map<String, String> profile = new LinkedHashMap<>();
        final Map<String, Integer> thresholds = new LinkedHashMap<>();
        final List<JsonElement> readings = new ArrayList<>();
        final List<Map<String, String>> reports = new ArrayList<>();
    }

    private static class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }

    private Backend(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
        server.start();
    }

    public static Backend start(int port) {
        try {
            return new Backend(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        Backend backend = start(Integer.parseInt(args[0]));
        for (int i = 1; i + 1 < args.length; i++) {
            if (args[i].equals("--newest-version")) {
                backend.setNewestVersion(Double.parseDouble(args[i + 1]));
            }
        }
        System.out.println("Backend listening on " + backend.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setNewestVersion(double v) {
        newestVersion = v;
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The account of that phone: profile fields, thresholds, user_id, password, serialnumber, type, openid; null if none. */
    public synchronized Map<String, String> profile(String phone) {
        Account a = accounts.get(phone);
        if (a == null) {
            return null;
        }
        Map<String, String> m = new LinkedHashMap<>(a.profile);
        for (Map.Entry<String, Integer> e : a.thresholds.entrySet()) {
            m.put(e.getKey(), String.valueOf(e.getValue()));
        }
        m.put("user_id", String.valueOf(a.id));
        m.put("password", a.password);
        m.put("serialnumber", a.serial);
        m.put("type", a.type);
        m.put("openid", a.openid);
        return m;
    }

    /** The form fields (query included) of every request received at a path ending so, oldest first. */
    public synchronized List<Map<String, String>> requests(String pathEnd) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> e : received) {
            if (e.getKey().endsWith(pathEnd)) {
                list.add(new LinkedHashMap<>(e.getValue()));
            }
        }
        return list;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> f = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), f);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, f);
        } else {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), f);
        }
        String path = ex.getRequestURI().getPath();
        int status = 200;
        Object answer;
        synchronized (this) {
            received.add(new AbstractMap.SimpleEntry<>(path, f));
            try {
                answer = answer(path, f, ex);
            } catch (Refused r) {
                status = 500;
                answer = lzy(0, r.getMessage(), null);
            }
        }
        if (answer == null) {
            status = 404;
            answer = lzy(0, "接口不存在", null);
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object answer(String path, Map<String, String> f, HttpExchange ex) {
        String[] s = path.split("/");
        String name = s.length < 2 ? path : s[s.length - 2] + "/" + s[s.length - 1];
        switch (name) {
            case "token/token":
                return token(f);
            case "GetIP/getip":
                return lzy(1, "获取成功", ex.getRemoteAddress().getAddress().getHostAddress());
            case "Version/get_version":
                return version(f, ex.getRequestHeaders().getFirst("Host"));
            case "login/login_2":
                return login(f);
            case "Thirdparty/action":
                return thirdParty(f);
            case "register/registeredMsg":
                return sendCode(f);
            case "register/register":
                return register(f);
            case "register/register_two":
                return setProfile(f);
            case "register/resetting":
                return reset(f);
            case "Get_User/getuser":
                return getUser(f);
            case "SensorTimeTnterval/index":
                checkToken(f);
                return lzy(1, "获取成功", map("tnterva_time", UPLOAD_PERIOD_MS));
            case "UserSensor/sensorList":
                return lzy(1, "获取成功", thresholds(user(f)));
            case "UserSensor/update":
                return updateThreshold(f);
            case "about/about":
                checkToken(f);
                return map("token", f.get("token"));
            case "Sensor/postdata_two":
                return postReadings(f);
            case "BluetoothSensor/postdata":
                return postReport(f);
            default:
                return null;
        }
    }

    private Object token(Map<String, String> f) {
        if (isEmpty(f.get("appid")) || isEmpty(f.get("key"))) {
            return lzy(0, "参数错误", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return lzy(1, "获取成功", map("token", token));
    }

    private Object version(Map<String, String> f, String host) {
        Map<String, Object> d = map("id", 1, "number", newestVersion, "content", "版本" + newestVersion,
                "link", "http://" + host + "/download/babyfirst-" + newestVersion + ".apk", "type", 0);
        Double sent = number(f.get("version_number"));
        if (sent == null) {
            return lzy(0, "版本号错误", d);
        }
        return sent < newestVersion ? lzy(1, "发现新版本", d) : lzy(0, "已经是最新版本", d);
    }

    private Object login(Map<String, String> f) {
        Map<String, Object> none = map("user_id", 0);
        Account a = accounts.get(f.get("user_phone"));
        if (!tokenOk(f)) {
            return lzy(0, "token无效", none);
        } else if (a == null) {
            return lzy(0, "该手机号未注册", none);
        } else if (!a.password.equals(f.get("user_pass"))) {
            return lzy(0, "密码错误", none);
        }
        String type = f.get("type");
        String openid = f.get("openid");
        if (!isEmpty(type) && !isEmpty(openid)) {
            for (Account o : accounts.values()) {
                if (openid.equals(o.openid) && type.equals(o.type)) {
                    o.type = o.openid = null;
                }
            }
            a.type = type;
            a.openid = openid;
        }
        return lzy(1, "登录成功", map("user_id", a.id));
    }

    private Object thirdParty(Map<String, String> f) {
        Map<String, Object> none = map("user_id", 0);
        if (!tokenOk(f)) {
            return lzy(0, "token无效", none);
        }
        String openid = f.get("openid");
        for (Account a : accounts.values()) {
            if (!isEmpty(openid) && openid.equals(a.openid) && a.type.equals(f.get("type"))) {
                return lzy(1, "登录成功", map("user_id", a.id));
            }
        }
        return lzy(0, "该账号未绑定手机号，请先用手机号登录", none);
    }

    private Object sendCode(Map<String, String> f) {
        String phone = f.get("phone");
        String type = f.get("type");
        if (!tokenOk(f)) {
            return lzy(0, "token无效", null);
        } else if (!isPhone(phone)) {
            return lzy(0, "请输入正确手机号", null);
        } else if ("register".equals(type) && accounts.containsKey(phone)) {
            return lzy(0, "该手机号已注册", null);
        } else if ("forget".equals(type) && !accounts.containsKey(phone)) {
            return lzy(0, "该手机号未注册", null);
        } else if (!"register".equals(type) && !"forget".equals(type)) {
            return lzy(0, "参数错误", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return lzy(1, "验证码已发送", null);
    }

    private Object register(Map<String, String> f) {
        Map<String, Object> none = map("user_id", "");
        String phone = f.get("phone");
        if (!tokenOk(f)) {
            return lzy(0, "token无效", none);
        } else if (!isPhone(phone)) {
            return lzy(0, "请输入正确手机号", none);
        } else if (accounts.containsKey(phone)) {
            return lzy(0, "该手机号已注册", none);
        } else if (!codeOk(phone, f.get("auth_code"))) {
            return lzy(0, "验证码错误", none);
        } else if (isEmpty(f.get("password"))) {
            return lzy(0, "密码不能为空", none);
        } else if (isEmpty(f.get("serialnumber"))) {
            return lzy(0, "序列号不能为空", none);
        }
        Account a = new Account();
        a.id = nextId++;
        a.phone = phone;
        a.password = f.get("password");
        a.serial = f.get("serialnumber");
        for (int i = 0; i < THRESHOLDS.length; i++) {
            a.thresholds.put(THRESHOLDS[i], DEFAULTS[i]);
        }
        accounts.put(phone, a);
        Map<String, Object> d = new LinkedHashMap<String, Object>(f);
        d.remove("password");
        d.remove("auth_code");
        d.put("user_id", String.valueOf(a.id));
        return lzy(1, "注册成功", d);
    }

    private Object setProfile(Map<String, String> f) {
        Account a = user(f);
        String key = f.get("key");
        if (isEmpty(key)) {
            throw new Refused("参数错误");
        }
        String value = f.get("value") == null ? "" : f.get("value");
        a.profile.put(key, value);
        return map("user_id", String.valueOf(a.id), "token", f.get("token"), "key", key, "value", value);
    }

    private Object reset(Map<String, String> f) {
        String phone = f.get("phone");
        String password = f.get("password");
        Account a = accounts.get(phone);
        if (!tokenOk(f)) {
            return lzy(0, "token无效", null);
        } else if (a == null) {
            return lzy(0, "该手机号未注册", null);
        } else if (!codeOk(phone, f.get("auth_code"))) {
            return lzy(0, "验证码错误", null);
        } else if (isEmpty(password)) {
            return lzy(0, "密码不能为空", null);
        } else if (!password.equals(f.get("repassword"))) {
            return lzy(0, "两次密码不一致", null);
        }
        a.password = password;
        return lzy(1, "密码重置成功", null);
    }

    private Object getUser(Map<String, String> f) {
        Account a = user(f);
        Map<String, Object> d = new LinkedHashMap<String, Object>(a.profile);
        Double sex = number(a.profile.get("sex"));
        d.put("sex", sex == null ? 0 : sex.intValue());
        d.put("id", a.id);
        d.put("phone", a.phone);
        d.put("state", 1);
        d.put("lastSerialnumber", a.serial);
        return lzy(1, "获取成功", d);
    }

    private Object updateThreshold(Map<String, String> f) {
        Account a = user(f);
        String key = thresholdKey(f.get("sensor_name"));
        Double value = number(f.get("value"));
        if (key == null || !a.thresholds.containsKey(key) || value == null) {
            throw new Refused("参数错误");
        }
        a.thresholds.put(key, value.intValue());
        Map<String, Object> d = thresholds(a);
        d.put("token", f.get("token"));
        d.put("sensor_name", f.get("sensor_name"));
        d.put("value", f.get("value"));
        return d;
    }

    private Object postReadings(Map<String, String> f) {
        String why = refusal(f);
        if (why != null) {
            return lzy(0, why, null);
        }
        JsonArray data;
        try {
            data = JsonParser.parseString(f.get("data")).getAsJsonArray();
        } catch (RuntimeException e) {
            return lzy(0, "数据格式错误", null);
        }
        Account a = byId(f.get("user_id"));
        for (JsonElement reading : data) {
            a.readings.add(reading);
        }
        return lzy(1, "上传成功", a.readings.size());
    }

    private Object postReport(Map<String, String> f) {
        String why = refusal(f);
        if (why != null) {
            return lzy(0, why, null);
        } else if (isEmpty(f.get("sensor_code")) || isEmpty(f.get("type"))) {
            return lzy(0, "参数错误", null);
        }
        Account a = byId(f.get("user_id"));
        a.reports.add(f);
        return lzy(1, "上报成功", a.reports.size());
    }

    /** The threshold a settings row's label names: a threshold key itself, or a label such as 夹层温度上限. */
    private static String thresholdKey(String label) {
        if (label == null) {
            return null;
        } else if (label.matches("(up|down)3101000\\d\\d")) {
            return label;
        }
        String s = label.toUpperCase();
        String sensor = s.contains("电量") ? "310100009" : s.contains("ISOFIX") ? "310100005"
                : s.contains("湿度") ? "310100004" : s.contains("环") || s.contains("车") ? "310100003"
                : s.contains("温度") ? "310100002" : null;
        return sensor == null ? null : (s.contains("上") ? "up" : "down") + sensor;
    }

    private Map<String, Object> thresholds(Account a) {
        Map<String, Object> d = map("user_id", String.valueOf(a.id));
        d.putAll(a.thresholds);
        return d;
    }

    private boolean tokenOk(Map<String, String> f) {
        return tokens.contains(f.get("token"));
    }

    private void checkToken(Map<String, String> f) {
        if (!tokenOk(f)) {
            throw new Refused("token无效");
        }
    }

    private String refusal(Map<String, String> f) {
        return !tokenOk(f) ? "token无效" : byId(f.get("user_id")) == null ? "用户不存在" : null;
    }

    private Account user(Map<String, String> f) {
        String why = refusal(f);
        if (why != null) {
            throw new Refused(why);
        }
        return byId(f.get("user_id"));
    }

    private Account byId(String id) {
        for (Account a : accounts.values()) {
            if (String.valueOf(a.id).equals(id)) {
                return a;
            }
        }
        return null;
    }

    private boolean codeOk(String phone, String code) {
        return code != null && code.equals(smsCodes.get(phone));
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Double number(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> lzy(int code, String msg, Object data) {
        return map("code", code, "msg", msg, "data", data);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> f) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (!pair.isEmpty()) {
                f.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseMultipart(byte[] body, String type, Map<String, String> f) {
        Matcher boundary = BOUNDARY.matcher(type);
        if (!boundary.find()) {
            return;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            f.put(utf8(name.group(1)), utf8(value));
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
