/*
 * Stand-in for the app's web service (POST .../dataSrv/AppApi.asmx/Service, form field "inputStr") and
 * for its image host. It is not the real service: it keeps its records in memory, seeded from
 * stubs/service/data.json, and computes every reply from them. Images it serves are plain placeholders,
 * one solid colour per name. Protocol (README): request {"data":{...},"device":..,"userid":..,"action":m},
 * reply {"action":m,"data":{...}} or {"action":m,"error":"..."}; scalars are strings, lists arrays of objects.
 * Start: see README, "Stand-ins (stubs/)". Tests start it in-process on a free loopback port.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceStandIn {

    /** Rows per page of a list. */
    static final int PAGE = 10;

    /** A refused call: its message goes back as the reply's "error". */
    static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    /** One call: the method, the caller's user id (may be empty), its data and this server's address. */
    static class Call {
        final String action;
        final String userid;
        final JSONObject data;
        final String base;

        Call(String action, String userid, JSONObject data, String base) {
            this.action = action;
            this.userid = userid;
            this.data = data;
            this.base = base;
        }

        String str(String key) {
            return data.optString(key, "");
        }
    }

    interface Method {
        JSONObject call(Call call) throws Refused;
    }

    private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
    private final Map<String, Method> methods = new HashMap<String, Method>();
    private HttpServer server;

    public ServiceStandIn(File dataFile) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
        for (Iterator<String> names = seed.keys(); names.hasNext();) {
            String name = names.next();
            JSONArray rows = seed.getJSONArray(name);
            for (int i = 0; i < rows.length(); i++) {
                rows(name).add(rows.getJSONObject(i));
            }
        }
        // accounts, personal centre, messages (issue 14)
        methods.put("userLogin", this::userLogin);
        methods.put("regist", this::regist);

        // start, home, navigation, search, settings, more apps (issue 15)
        methods.put("getEditionUpdate", this::getEditionUpdate);
        methods.put("getNavigation", this::getNavigation);
        methods.put("getLauncherImg", this::getLauncherImg);
        methods.put("getModelNumPrompt", this::getModelNumPrompt);

        // news, favourites, history, sharing, videos (issue 16)

        // expert advice, questions and answers, expert centre (issue 17)

        // buying and selling, famous enterprises (issue 18)

        // paid programmes, membership, payments (issue 19)
        methods.put("getPaymentProgram", this::getPaymentProgram);
        methods.put("getPaymentProgramDetail", this::getPaymentProgramDetail);
        methods.put("getPackages", this::getPackages);
        methods.put("getPackagesAfter", this::getPackagesAfter);
        methods.put("getMemberClass", this::getMemberClass);
        // MyPaymentFM asks for the exclusive feed (news rows of kind "exclusive"), the same rule as issue 20's
        methods.put("getExclusiveCustom", call -> obj("results", page(search(filter(where("news", "kind", "exclusive"),
                "typeid", call.str("typeid")), call.str("searchcontent"), "title", "introduction", "introduce"), call)));

        // market prices, trend charts, forecasts, exclusive feed (issue 20)

        // pest, disease and weed database (issue 21)
        methods.put("getBcchTypes", this::getBcchTypes);
        methods.put("searchBcch", this::searchBcch);
        methods.put("getBcchDetail", this::getBcchDetail);

        // weather and farming, warnings, customisation, city (issue 22)
        methods.put("getCurrentWeather", this::getCurrentWeather);

        // rural impression, photo wall, photo upload (issue 23)
    }

    /** Usage: ServiceStandIn [port (default 8090)] [data file (default stubs/service/data.json)] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File data = new File(args.length > 1 ? args[1] : "stubs/service/data.json");
        ServiceStandIn standIn = new ServiceStandIn(data).start(port);
        System.out.println("Service stand-in on http://127.0.0.1:" + standIn.port()
                + " (run the app with -Dahnw.host=http://127.0.0.1:" + standIn.port() + ")");
        Thread.currentThread().join();
    }

    /** Listens on the loopback address; port 0 takes a free port. */
    public ServiceStandIn start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/img/", this::image);
        server.createContext("/", this::service);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- HTTP

    private void service(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = new JSONObject(formField(new String(readAll(exchange.getRequestBody()), "UTF-8"),
                    "inputStr"));
            String action = request.optString("action");
            reply.put("action", action);
            JSONObject data = request.optJSONObject("data");
            Call call = new Call(action, request.optString("userid"), data == null ? new JSONObject() : data,
                    "http://" + exchange.getRequestHeaders().getFirst("Host"));
            Method method = methods.get(action);
            if (method == null) {
                throw new Refused("未知的方法: " + action);
            }
            synchronized (this) {
                reply.put("data", method.call(call));
            }
        } catch (Refused e) {
            put(reply, "error", e.getMessage());
        } catch (JSONException e) {
            put(reply, "error", "请求格式错误");
        }
        send(exchange, "application/json; charset=UTF-8", reply.toString().getBytes("UTF-8"));
    }

    /** GET /img/<name>: a PNG of one solid colour taken from the name (query w and h give the size). */
    private void image(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        int w = query == null ? 240 : Math.max(1, num(formField(query, "w")));
        int h = query == null ? 160 : Math.max(1, num(formField(query, "h")));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.getHSBColor((exchange.getRequestURI().getPath().hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String formField(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- records

    List<JSONObject> rows(String table) {
        List<JSONObject> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<JSONObject>();
            tables.put(table, rows);
        }
        return rows;
    }

    List<JSONObject> where(String table, String key, String value) {
        return filter(rows(table), key, value);
    }

    JSONObject find(String table, String key, String value) {
        List<JSONObject> found = where(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The row whose numeric key is highest. */
    JSONObject latest(String table, String key) throws Refused {
        JSONObject latest = null;
        for (JSONObject row : rows(table)) {
            if (latest == null || num(row.optString(key)) > num(latest.optString(key))) {
                latest = row;
            }
        }
        if (latest == null) {
            throw new Refused("暂无数据");
        }
        return latest;
    }

    /** Adds a row with the next number under idKey and, when it has none, the current time. */
    JSONObject insert(String table, String idKey, JSONObject row) {
        int max = 0;
        for (JSONObject r : rows(table)) {
            max = Math.max(max, num(r.optString(idKey)));
        }
        put(row, idKey, String.valueOf(max + 1));
        if (!row.has("time")) {
            put(row, "time", now());
        }
        rows(table).add(row);
        return row;
    }

    /** Rows whose key equals value; an empty value keeps every row. */
    static List<JSONObject> filter(List<JSONObject> rows, String key, String value) {
        List<JSONObject> kept = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            if (value == null || value.isEmpty() || value.equals(row.optString(key))) {
                kept.add(row);
            }
        }
        return kept;
    }

    /** Rows where one of the fields contains text; an empty text keeps every row. */
    static List<JSONObject> search(List<JSONObject> rows, String text, String... fields) {
        List<JSONObject> kept = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            for (String field : fields) {
                if (text == null || text.trim().isEmpty() || row.optString(field).contains(text.trim())) {
                    kept.add(row);
                    break;
                }
            }
        }
        return kept;
    }

    /**
     * One page, newest first: rows after the call's "starttime" (newer) and before its "lasttime"
     * (older), when given, as reply objects.
     */
    static JSONArray page(List<JSONObject> rows, Call call) {
        String start = call.str("starttime");
        String last = call.str("lasttime");
        List<JSONObject> kept = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            String time = time(row.optString("time"));
            if ((start.isEmpty() || time.compareTo(time(start)) > 0) && (last.isEmpty() || time.compareTo(time(last)) < 0)) {
                kept.add(row);
            }
        }
        kept.sort(new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return time(b.optString("time")).compareTo(time(a.optString("time")));
            }
        });
        return out(kept.subList(0, Math.min(PAGE, kept.size())), call);
    }

    /** Rows as reply objects. */
    static JSONArray out(List<JSONObject> rows, Call call) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) {
            array.put(out(row, call));
        }
        return array;
    }

    /** A copy for a reply: paths of this server (/img/, /files/) become full URLs; no password. */
    static JSONObject out(JSONObject row, Call call) {
        JSONObject copy = new JSONObject();
        for (Iterator<String> keys = row.keys(); keys.hasNext();) {
            String key = keys.next();
            if (!key.equals("password")) {
                put(copy, key, outValue(row.opt(key), call));
            }
        }
        return copy;
    }

    private static Object outValue(Object value, Call call) {
        if (value instanceof JSONObject) {
            return out((JSONObject) value, call);
        }
        if (value instanceof JSONArray) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                array.put(outValue(((JSONArray) value).opt(i), call));
            }
            return array;
        }
        String text = String.valueOf(value);
        return text.startsWith("/img/") || text.startsWith("/files/") ? call.base + text : text;
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(object, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static int num(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A time as "yyyy-MM-dd HH:mm:ss", missing parts as zeros, so that times compare as text. */
    static String time(String text) {
        String full = "0000-00-00 00:00:00";
        return text.length() >= full.length() ? text.substring(0, full.length()) : text + full.substring(text.length());
    }

    // ---------------------------------------------------------------- accounts, personal centre, messages (issue 14)

    /** The user (uid, realname, ...) with custominfo, when the password matches. */
    private JSONObject userLogin(Call call) throws Refused {
        JSONObject user = find("users", "username", call.str("username"));
        if (user == null || !user.optString("password").equals(call.str("password"))) {
            throw new Refused("用户名或密码错误");
        }
        JSONObject data = out(user, call);
        put(data, "custominfo", out(where("custominfos", "userid", user.optString("uid")), call));
        return data;
    }

    /** Adds a user who can then log in; realname is the account name (the app stores it as the user name). */
    private JSONObject regist(Call call) throws Refused {
        String name = call.str("username").trim();
        if (name.isEmpty() || call.str("password").isEmpty()) {
            throw new Refused("用户名和密码不能为空");
        }
        if (find("users", "username", name) != null) {
            throw new Refused("用户名已存在");
        }
        JSONObject user = insert("users", "uid", obj("username", name, "password", call.str("password"), "realname",
                name, "name", name, "email", call.str("email"), "mobilephone", call.str("phone"), "telephone", "",
                "qq", "", "address", "", "postalcode", "", "introduction", "", "memberclass", "0", "type", "1",
                "iconimageurl", ""));
        return obj("uid", user.optString("uid"));
    }

    // ---------------------------------------------------------------- start, home, navigation, search, settings, more apps (issue 15)

    /** type "1" when the newest edition is above the caller's currentnumber. */
    private JSONObject getEditionUpdate(Call call) throws Refused {
        JSONObject latest = latest("editions", "newnumber");
        JSONObject data = out(latest, call);
        put(data, "type", num(latest.optString("newnumber")) > num(call.str("currentnumber")) ? "1" : "0");
        put(data, "imei", call.str("imei"));
        return data;
    }

    /**
     * The newest launcher-image set, its version and its images (Result) by position, which
     * DownLauncherImageService reads; and the current splash ad (id, imageurl, time in seconds), which
     * LauncherActivity reads from the same reply.
     */
    private JSONObject getNavigation(Call call) throws Refused {
        String version = latest("launcherimages", "version").optString("version");
        List<JSONObject> set = where("launcherimages", "version", version);
        set.sort(new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return num(a.optString("position")) - num(b.optString("position"));
            }
        });
        JSONObject data = out(latest("ads", "id"), call);
        put(data, "version", version);
        put(data, "Result", out(set, call));
        return data;
    }

    /** The newest welcome image: version and imgurl. */
    private JSONObject getLauncherImg(Call call) throws Refused {
        return out(latest("welcomeimages", "version"), call);
    }

    /** For each asked module {id, lasttime}: num = rows of its table (modules) newer than lasttime. */
    private JSONObject getModelNumPrompt(Call call) {
        JSONArray asked = call.data.optJSONArray("results");
        JSONArray results = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject item = asked.optJSONObject(i);
            String id = item == null ? "" : item.optString("id");
            JSONObject module = find("modules", "id", id);
            int num = 0;
            if (module != null) {
                String last = time(item.optString("lasttime"));
                for (JSONObject row : rows(module.optString("table"))) {
                    num += time(row.optString("time")).compareTo(last) > 0 ? 1 : 0;
                }
            }
            results.put(obj("id", id, "num", String.valueOf(num)));
        }
        return obj("results", results);
    }

    // ---------------------------------------------------------------- news, favourites, history, sharing, videos (issue 16)

    // ---------------------------------------------------------------- expert advice, questions and answers, expert centre (issue 17)

    // ---------------------------------------------------------------- buying and selling, famous enterprises (issue 18)

    // ---------------------------------------------------------------- paid programmes, membership, payments (issue 19)

    /** The programmes (PackageModel: id, name, imageurl) of the column the call's id names (710, 711). */
    private JSONObject getPaymentProgram(Call call) {
        return obj("results", out(where("programmes", "columnid", call.str("id")), call));
    }

    /**
     * The articles (rows of "news" whose typeid is the programme's id) of the call's programme
     * (typeid), newest first, matching searchcontent, paged by starttime/lasttime.
     */
    private JSONObject getPaymentProgramDetail(Call call) throws Refused {
        if (find("programmes", "id", call.str("typeid")) == null) {
            throw new Refused("没有该付费栏目");
        }
        List<JSONObject> rows = search(where("news", "typeid", call.str("typeid")), call.str("searchcontent"),
                "title", "introduction", "content");
        return obj("results", page(rows, call));
    }

    /**
     * The packages on offer for what the pay screen was opened with: a member level (memberlevel),
     * a programme (typeid) or an article (id: the packages of its programme); all when none is given.
     */
    private JSONObject getPackages(Call call) {
        String typeid = call.str("typeid");
        if (typeid.isEmpty() && !call.str("id").isEmpty()) {
            JSONObject article = find("news", "id", call.str("id"));
            if (article == null) {
                return obj("results", new JSONArray());
            }
            typeid = article.optString("typeid");
        }
        List<JSONObject> rows = filter(filter(rows("packages"), "typeid", typeid), "memberlevel",
                call.str("memberlevel"));
        return obj("results", out(rows, call));
    }

    /**
     * After a paid answer of the billing service (only a test's own code gives one): records the caller's
     * payment of the package (payments: userid, packageid, typeid, memberlevel).
     */
    private JSONObject getPackagesAfter(Call call) throws Refused {
        JSONObject pack = find("packages", "id", call.str("packageid"));
        if (call.userid.isEmpty()) {
            throw new Refused("请先登录");
        }
        if (pack == null) {
            throw new Refused("没有该套餐");
        }
        JSONObject payment = insert("payments", "id", obj("userid", call.userid, "packageid", pack.optString("id"),
                "typeid", pack.optString("typeid"), "memberlevel", pack.optString("memberlevel")));
        return obj("id", payment.optString("id"));
    }

    /** The membership classes (PackageModel: id, name, introduce). */
    private JSONObject getMemberClass(Call call) {
        return obj("results", out(rows("memberclasses"), call));
    }

    // ---------------------------------------------------------------- market prices, trend charts, forecasts, exclusive feed (issue 20)

    // ---------------------------------------------------------------- pest, disease and weed database (issue 21)

    /** The types (TypeModel: id, title, parentid "0" for a father) of the crops (crop) and of the weeds (weeds). */
    private JSONObject getBcchTypes(Call call) {
        return obj("crop", out(where("bcchtypes", "status", "crop"), call), "weeds",
                out(where("bcchtypes", "status", "weeds"), call));
    }

    /**
     * Entries (id, name, parentid, parentname, time) of a type (typeid) within crop or weeds (type), whose
     * name or introduction holds searchcontent, newest first, paged by starttime/lasttime.
     */
    private JSONObject searchBcch(Call call) {
        List<JSONObject> rows = filter(where("bcch", "status", call.str("type")), "typeid", call.str("typeid"));
        return obj("results", page(search(rows, call.str("searchcontent"), "name", "introduction"), call));
    }

    /** An entry's introduction, its sections (results: title, content) and its pictures (pics: pic, picname). */
    private JSONObject getBcchDetail(Call call) throws Refused {
        JSONObject entry = find("bcch", "id", call.str("id"));
        if (entry == null) {
            throw new Refused("没有找到该病虫草害");
        }
        return obj("introduction", entry.optString("introduction"), "results",
                out(where("bcchsections", "bcchid", call.str("id")), call), "pics",
                out(where("bcchpics", "bcchid", call.str("id")), call));
    }

    // ---------------------------------------------------------------- weather and farming, warnings, customisation, city (issue 22)

    /** The city's weather with its current warnings (earlywarninginfos). */
    private JSONObject getCurrentWeather(Call call) throws Refused {
        String city = call.str("city");
        JSONObject weather = find("weather", "city", city.endsWith("市") ? city.substring(0, city.length() - 1) : city);
        if (weather == null) {
            throw new Refused("暂无" + city + "的天气信息");
        }
        JSONObject data = out(weather, call);
        put(data, "earlywarninginfos", out(where("warnings", "city", weather.optString("city")), call));
        return data;
    }

    // ---------------------------------------------------------------- rural impression, photo wall, photo upload (issue 23)
}
