// Stand-in for the app's server, which can't be had here; used by the tests and the start command.
// Answers POST .../api.php/Controller/action (form params) from one in-memory store, and serves
// GET /stub/picture/*.png and /stub/article/<id>.html. JDK only; no Android API.
package standin;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * errorCode: 0 ok, 1 missing/invalid param, 2 telephone not registered, 3 wrong password,
 * 4 telephone already registered, 5 bad memberType, 6 wrong verify code, 7 telephone not checked,
 * 8 wrong old password, 9 bad token, 10 empty suggestion, 11 no such expert/student,
 * 12 no such article, 13 only experts may guide, 404 unknown action, 500 server error.
 */
public final class StandInServer {
    public static final int NEWEST_VERSION = 1;
    static final String HOST = "http://www.api-host.example";
    static final String[] JOIN = {"callName", "sex", "degree", "bachelorMajor", "masterMajor",
            "doctorMajor", "jobBegin", "jobDuty", "direction", "motto", "introduce"};
    static final String[] CONSULT = {"callName", "sex", "grade", "intentMajorOne", "intentMajorTwo",
            "intentMajorThree", "intentMajorFour", "intentMajorFive", "introduce"};

    static final Set<String> TOKEN_ACTIONS = Set.of("Login/loginOut", "My/modifyPassword", "My/saveSuggest",
            "My/getMyInfo", "My/saveMyInfo", "My/saveMajorInfo", "Index/applyJoin", "Index/applyConsult",
            "Expert/getExpertDetail", "Expert/consultExpert", "Student/getStudentDetail", "Student/guideStudent");
    static final Set<String> SECRETS = Set.of("token", "telephone", "password", "oldPassword", "newPassword", "verifyCode");

    static final class Member {
        int id, type;
        String telephone, password, token, email = "", qq = "", weixin = "";
        Map<String, String> form;
    }

    private static final Map<String, Member> members = new LinkedHashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Set<String> checked = new HashSet<>();
    private static final List<String> suggestions = new ArrayList<>(), consults = new ArrayList<>(),
            guides = new ArrayList<>(), versions = new ArrayList<>(), inClear = new ArrayList<>();
    private static List<Map<String, Object>> articles;
    private static byte[] picture;
    private static int nextId = 1;
    private static HttpServer http;
    private static HttpsServer https;
    private static final SecureRandom random = new SecureRandom();

    private StandInServer() {}

    // ---- test API ----

    public static synchronized void start() throws Exception {
        if (http != null) return;
        load();
        HttpServer h = setUp(HttpServer.create(address("standin.httpPort", 80), 0));
        HttpsServer s = null;
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (store != null) {
            s = setUp(HttpsServer.create(address("standin.httpsPort", 443), 0));
            s.setHttpsConfigurator(new HttpsConfigurator(sslContext(store)));
        }
        h.start();
        if (s != null) s.start();
        http = h;
        https = s;
    }

    public static synchronized void stop() {
        for (HttpServer s : new HttpServer[] {http, https}) {
            if (s == null) continue;
            s.stop(0);
            ((ExecutorService) s.getExecutor()).shutdown();
        }
        http = null;
        https = null;
    }

    /** Clears everything but the articles. */
    public static synchronized void reset() {
        members.clear(); codes.clear(); checked.clear();
        suggestions.clear(); consults.clear(); guides.clear(); versions.clear(); inClear.clear();
        nextId = 1;
    }

    public static synchronized String verifyCode(String telephone) { return codes.get(telephone); }
    public static synchronized List<String> suggestions() { return new ArrayList<>(suggestions); }
    public static synchronized List<String> consultRequests() { return new ArrayList<>(consults); }
    public static synchronized List<String> guideRequests() { return new ArrayList<>(guides); }
    public static synchronized List<String> userVersions() { return new ArrayList<>(versions); }
    /** Actions that came over plain http with a token, telephone, password or verify code. */
    public static synchronized List<String> secretsInClear() { return new ArrayList<>(inClear); }

    /** Runs one action ("Controller/action") directly, as the HTTP handler does. */
    public static synchronized Map<String, Object> call(String action, Map<String, String> params) {
        try {
            load();
            return dispatch(action, params == null ? Map.of() : params);
        } catch (Exception e) {
            return answer(500, "服务器错误: " + e, new LinkedHashMap<>());
        }
    }

    public static synchronized String callJson(String action, Map<String, String> params) {
        return json(call(action, params));
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on http" + (https != null ? " and https" : "") + "; Ctrl-C to stop");
        Thread.currentThread().join();
    }

    // ---- actions ----

    private static Map<String, Object> dispatch(String action, Map<String, String> p) {
        Member me = byToken(p);
        if (me == null && TOKEN_ACTIONS.contains(action)) return fail(9, "token无效,请重新登录");
        switch (action) {
            case "Login/login": {
                Member m = members.get(arg(p, "telephone"));
                if (m == null) return fail(2, "该手机号未注册");
                if (!m.password.equals(p.get("password"))) return fail(3, "密码错误");
                m.token = UUID.randomUUID().toString().replace("-", "");
                return answer(0, "登录成功", map("token", m.token, "memberType", m.type));
            }
            case "Login/loginOut": {
                me.token = null;
                return ok("退出成功");
            }
            case "Login/register": {
                String tel = arg(p, "telephone").trim(), pw = arg(p, "password");
                if (tel.isEmpty() || pw.isEmpty()) return fail(1, "手机号和密码不能为空");
                if (members.containsKey(tel)) return fail(4, "该手机号已注册");
                String type = arg(p, "memberType");
                if (!type.equals("0") && !type.equals("1")) return fail(5, "memberType必须为0(学生)或1(专家)");
                Member m = new Member();
                m.id = nextId++; m.telephone = tel; m.password = pw; m.type = Integer.parseInt(type);
                members.put(tel, m);
                return answer(0, "注册成功", map("memberId", m.id));
            }
            case "Login/findPassword": {
                String tel = arg(p, "telephone");
                if (!members.containsKey(tel)) return fail(2, "该手机号未注册");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(tel, code);
                checked.remove(tel);
                System.out.println("[stand-in SMS] telephone=" + tel + " verifyCode=" + code);
                return ok("验证码已发送");
            }
            case "Login/checkVerifyCode": {
                String tel = arg(p, "telephone"), code = codes.get(tel);
                if (code == null || !code.equals(p.get("verifyCode"))) return fail(6, "验证码错误");
                codes.remove(tel);
                checked.add(tel);
                return ok("验证成功");
            }
            case "Login/resetPassword": {
                String tel = arg(p, "telephone"), pw = arg(p, "password");
                Member m = members.get(tel);
                if (m == null) return fail(2, "该手机号未注册");
                if (!checked.contains(tel)) return fail(7, "请先验证手机号");
                if (pw.isEmpty()) return fail(1, "新密码不能为空");
                m.password = pw; m.token = null;
                checked.remove(tel);
                return ok("密码重置成功");
            }
            case "My/modifyPassword": {
                if (!me.password.equals(p.get("oldPassword"))) return fail(8, "原密码错误");
                String pw = arg(p, "newPassword");
                if (pw.isEmpty()) return fail(1, "新密码不能为空");
                me.password = pw;
                return ok("修改成功");
            }
            case "My/saveSuggest": {
                String content = arg(p, "content").trim();
                if (content.isEmpty()) return fail(10, "意见内容不能为空");
                suggestions.add(content);
                return ok("提交成功");
            }
            case "My/getMyInfo": {
                return answer(0, "获取成功", map("telephone", me.telephone, "email", me.email, "qq", me.qq, "weixin", me.weixin));
            }
            case "My/saveMyInfo": {
                me.qq = p.getOrDefault("qq", me.qq);
                me.email = p.getOrDefault("email", me.email);
                me.weixin = p.getOrDefault("weixin", me.weixin);
                return ok("保存成功");
            }
            case "My/saveMajorInfo": {
                Map<String, String> form = new LinkedHashMap<>();
                for (String f : me.type == 1 ? JOIN : CONSULT) form.put(snake(f), arg(p, f));
                me.form = form;
                return ok("提交成功");
            }
            case "Index/applyJoin":
            case "Index/applyConsult": {
                boolean join = action.endsWith("Join"), mine = me.form != null && (me.type == 1) == join;
                Map<String, Object> form = new LinkedHashMap<>();
                for (String f : join ? JOIN : CONSULT) form.put(snake(f), mine ? me.form.get(snake(f)) : "");
                return answer(0, "获取成功", form);
            }
            case "Index/getIndexInfo": {
                Map<String, Object> r = answer(0, "获取成功", articles());
                r.put("joinCount", list(1).size());
                r.put("consultCount", list(0).size());
                return r;
            }
            case "Article/getArticleList":
                return answer(0, "获取成功", articles());
            case "Article/getArticleDetail":
                for (Map<String, Object> a : articles)
                    if (String.valueOf(a.get("article_id")).equals(p.get("articleId"))) return answer(0, "获取成功", new LinkedHashMap<>(a));
                return fail(12, "文章不存在");
            case "Expert/getExpertList":
            case "Student/getStudentList": {
                int type = action.startsWith("Expert") ? 1 : 0;
                List<Object> rows = new ArrayList<>();
                for (Member m : list(type)) rows.add(row(m));
                return answer(0, "获取成功", rows);
            }
            case "Expert/getExpertDetail":
            case "Expert/consultExpert":
            case "Student/getStudentDetail":
            case "Student/guideStudent": {
                int type = action.startsWith("Expert") ? 1 : 0;
                Member target = null;
                for (Member m : list(type)) if (String.valueOf(m.id).equals(p.get("memberId"))) target = m;
                if (target == null) return fail(11, type == 1 ? "该专家不存在" : "该学生不存在");
                if (action.endsWith("Detail")) return answer(0, "获取成功", row(target));
                if (type == 0 && me.type != 1) return fail(13, "只有专家可以指导学生");
                (type == 1 ? consults : guides).add("telephone=" + me.telephone + ",memberId=" + target.id);
                return ok("提交成功");
            }
            case "My/getNewVersion": {
                int old;
                try { old = Integer.parseInt(arg(p, "versionOld").trim()); }
                catch (NumberFormatException e) { return fail(1, "versionOld无效"); }
                return answer(0, old >= NEWEST_VERSION ? "已是最新版本" : "发现新版本", map("versionNew", NEWEST_VERSION));
            }
            case "My/getUserVersion":
                versions.add("versionCode=" + arg(p, "versionCode") + ",token=" + arg(p, "token"));
                return ok("已记录");
            default:
                return fail(404, "未知接口: " + action);
        }
    }

    private static String arg(Map<String, String> p, String name) { return p.getOrDefault(name, ""); }

    private static List<Object> articles() {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> a : articles) r.add(new LinkedHashMap<>(a));
        return r;
    }

    private static Member byToken(Map<String, String> p) {
        String t = p.get("token");
        if (t == null || t.isEmpty()) return null;
        for (Member m : members.values()) if (t.equals(m.token)) return m;
        return null;
    }

    /** Members of a type (1 expert, 0 student) who saved their form. */
    private static List<Member> list(int type) {
        List<Member> r = new ArrayList<>();
        for (Member m : members.values()) if (m.type == type && m.form != null) r.add(m);
        return r;
    }

    private static Map<String, Object> row(Member m) {
        Map<String, Object> r = map("id", m.id, "name", m.form.get("call_name"), "type", m.type, "member_id", m.id);
        if (m.type == 1) r.put("photo_url", HOST + "/stub/picture/member" + m.id + ".png");
        r.putAll(m.form);
        return r;
    }

    private static String snake(String camel) {
        return camel.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> answer(int code, String msg, Object records) {
        return map("errorCode", code, "msg", msg, "records", records);
    }

    private static Map<String, Object> ok(String msg) { return answer(0, msg, new LinkedHashMap<>()); }
    private static Map<String, Object> fail(int code, String msg) { return answer(code, msg, new LinkedHashMap<>()); }

    // ---- data files ----

    private static Path dir() { return Paths.get(System.getProperty("standin.dir", "stubs")); }

    private static void load() throws IOException {
        if (articles != null) return;
        List<Map<String, Object>> list = new ArrayList<>();
        for (String line : Files.readAllLines(dir().resolve("articles.tsv"), UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] c = line.split("\t", -1);
            int id = Integer.parseInt(c[0].trim());
            list.add(map("article_id", id, "picture_url", HOST + "/stub/picture/" + id + ".png", "title", c[1],
                    "modify_time", c[2], "brief", c[3], "article_url", HOST + "/stub/article/" + id + ".html"));
        }
        picture = Files.readAllBytes(dir().resolve("picture.png"));
        articles = Collections.unmodifiableList(list);
    }

    // ---- transport ----

    private static void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            int at = path.indexOf("api.php/");
            if (at >= 0) {
                Map<String, String> p = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
                String action = path.substring(at + 8).replaceAll("/+$", "");
                if (!(ex instanceof HttpsExchange) && !Collections.disjoint(p.keySet(), SECRETS)) {
                    synchronized (StandInServer.class) { inClear.add(action); }
                }
                send(ex, 200, "application/json; charset=utf-8", callJson(action, p).getBytes(UTF_8));
                return;
            }
            byte[] page = page(path);
            if (page != null)
                send(ex, 200, path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8", page);
            else
                send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(UTF_8));
        }
    }

    private static synchronized byte[] page(String path) throws IOException {
        load();
        if (path.startsWith("/stub/picture/") && path.endsWith(".png")) return picture;
        for (Map<String, Object> a : articles) {
            if (path.equals("/stub/article/" + a.get("article_id") + ".html")) {
                String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(a.get("title"))
                        + "</title></head>\n<body><h1>" + esc(a.get("title")) + "</h1>\n<p>" + esc(a.get("brief"))
                        + "</p></body></html>\n";
                return html.getBytes(UTF_8);
            }
        }
        return null;
    }

    private static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
    }

    private static InetSocketAddress address(String portProperty, int port) {
        return new InetSocketAddress("127.0.0.1", Integer.getInteger(portProperty, port));
    }

    private static <S extends HttpServer> S setUp(S server) {
        server.createContext("/", StandInServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        return server;
    }

    /** Key store = the trust store the build makes; Conscrypt (unregistered) if present, else the JDK's TLS. */
    private static SSLContext sslContext(String store) throws Exception {
        char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        String type = System.getProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore ks;
        try { ks = KeyStore.getInstance(type, "SUN"); } catch (Exception e) { ks = KeyStore.getInstance(type); }
        try (InputStream in = new FileInputStream(store)) { ks.load(in, pw); }
        KeyManagerFactory kmf;
        String alg = KeyManagerFactory.getDefaultAlgorithm();
        try { kmf = KeyManagerFactory.getInstance(alg, "SunJSSE"); } catch (Exception e) { kmf = KeyManagerFactory.getInstance(alg); }
        kmf.init(ks, pw);
        SSLContext ctx;
        try {
            Provider conscrypt = (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getDeclaredConstructor().newInstance();
            ctx = SSLContext.getInstance("TLS", conscrypt);
        } catch (ClassNotFoundException e) {
            ctx = SSLContext.getInstance("TLS");
        }
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- JSON ----

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            String sep = "";
            for (Object v : (Collection<?>) o) { sb.append(sep); write(sb, v); sep = ","; }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
