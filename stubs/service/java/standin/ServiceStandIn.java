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
    /** Files the app uploaded (pictures, videos, voice), by their /img/ or /files/ path. */
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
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
        // accounts, personal centre, messages
        methods.put("userLogin", this::userLogin);
        methods.put("regist", this::regist);
        methods.put("changePassword", this::changePassword);
        methods.put("getMessages", this::getMessages);

        // start, home, navigation, search, settings, more apps
        methods.put("getEditionUpdate", this::getEditionUpdate);
        methods.put("getNavigation", this::getNavigation);
        methods.put("getLauncherImg", this::getLauncherImg);
        methods.put("getModelNumPrompt", this::getModelNumPrompt);
        methods.put("getSearchInterest", this::getSearchInterest);
        methods.put("searchAllNews", this::searchAllNews);
        methods.put("getMoreApp", this::getMoreApp);

        // news, favourites, history, sharing, videos
        methods.put("getAllNewsType", call -> obj("results", out(rows("newstypes"), call)));
        methods.put("getAgricultureHomePage", this::getAgricultureHomePage);
        methods.put("getSingleNews", this::getSingleNews);
        methods.put("getExpertVideos", call -> listOf("videos", call, "title", "introduction"));
        methods.put("getVideoTypes", call -> obj("results", out(rows("videotypes"), call)));
        methods.put("getOtherScreen", this::getOtherScreen);

        // expert advice, questions and answers, expert centre
        methods.put("getExpertIndexInfos", this::getExpertIndexInfos);
        methods.put("getExpertTypes", this::getExpertTypes);
        methods.put("getExperts", this::getExperts);
        methods.put("getExpertDetail", this::getExpertDetail);
        methods.put("getHotQuestions", this::getHotQuestions);
        methods.put("getQuestions", this::getQuestions);
        methods.put("getSingleQuestion", this::getSingleQuestion);
        methods.put("addReply", this::addReply);
        methods.put("sendEvaluationStatus", this::sendEvaluationStatus);
        methods.put("setExpertInformation", this::setExpertInformation);
        methods.put("getQuestionStatistic", this::getQuestionStatistic);
        methods.put("upBusinessMessage", this::upBusinessMessage);

        // buying and selling, famous enterprises
        methods.put("getBusinessIndexInfos", this::getBusinessIndexInfos);
        methods.put("getSupplyDemad", this::getSupplyDemad);
        methods.put("getGoodsTypes", this::getGoodsTypes);
        methods.put("getSupplyDemadDetail", this::getSupplyDemadDetail);
        methods.put("getReleaseSupplyDemad", this::getReleaseSupplyDemad);
        methods.put("getEnterpriseFamous", this::getEnterpriseFamous);
        methods.put("getFamousIntroduceList", this::getFamousDetail);
        methods.put("getFamousDetail", this::getFamousDetail);
        methods.put("getFamousShow", this::getFamousShow);
        methods.put("getFamousShowDetail", this::getFamousShowDetail);
        methods.put("getFamousSupplyDemad", this::getFamousSupplyDemad);

        // paid programmes, membership, payments
        methods.put("getPaymentProgram", this::getPaymentProgram);
        methods.put("getPaymentProgramDetail", this::getPaymentProgramDetail);
        methods.put("getPackages", this::getPackages);
        methods.put("getPackagesAfter", this::getPackagesAfter);
        methods.put("getMemberClass", this::getMemberClass);
        // MyPaymentFM lists the exclusive feed: getExclusiveCustom, below

        // market prices, trend charts, forecasts, exclusive feed
        methods.put("searchMarketInfo", this::searchMarketInfo);
        methods.put("getALlMarkets", call -> obj("results", out(rows("markets"), call)));
        methods.put("getChartDataByHistory", this::getChartDataByHistory);
        methods.put("getChartDataByMarket", this::getChartDataByMarket);
        methods.put("getChartDataByYear", this::getChartDataByYear);
        methods.put("getPriceForecastClassifications", call -> obj("results", out(rows("forecasttypes"), call)));
        methods.put("getPredictionAnalysisInfos", call -> articles(call, "analysis"));
        methods.put("getPriceForecastInfos", call -> articles(call, "forecast"));
        methods.put("getExclusiveCustom", call -> articles(call, "exclusive"));

        // pest, disease and weed database
        methods.put("getBcchTypes", this::getBcchTypes);
        methods.put("searchBcch", this::searchBcch);
        methods.put("getBcchDetail", this::getBcchDetail);

        // weather and farming, warnings, customisation, city
        methods.put("getCurrentWeather", this::getCurrentWeather);
        methods.put("getWeatherInfos", this::getWeatherInfos);
        methods.put("getEarlyWarningInfo", this::getEarlyWarningInfo);
        methods.put("getMeteorologicalSciencePic", this::getMeteorologicalSciencePic);
        methods.put("getAgricultureWeatherForecasts", call -> weatherNews(call, "agriforecast"));
        methods.put("getIndustryMeteorologicalForecasts", call -> weatherNews(call, "industryforecast"));
        methods.put("getGuidanceSuggestion", call -> weatherNews(call, "guidance"));
        methods.put("getPreventionForecast", call -> weatherNews(call, "prevention"));
        methods.put("getPracticalTechnology", call -> weatherNews(call, "practical"));
        methods.put("customInfo", this::customInfo);

        // rural impression, photo wall, photo upload
        methods.put("getRuralImpressionIndexPics", this::getRuralImpressionIndexPics);
        methods.put("getRuralImpressionUploadPics", this::getRuralImpressionUploadPics);
        methods.put("getRecreationMakingPics", this::getRecreationMakingPics);
        methods.put("getRuralImpressionSinglePic", this::getRuralImpressionSinglePic);
        methods.put("uploadRuralImpressionPic", this::uploadRuralImpressionPic);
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
        server.createContext("/files/", this::file);
        server.createContext("/dataSrv/addQuestion.aspx", this::addQuestion);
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

    /**
     * GET /img/<name>: an uploaded picture, else a PNG of one solid colour taken from the name (query w
     * and h give the size).
     */
    private void image(HttpExchange exchange) throws IOException {
        byte[] uploaded = uploaded(exchange);
        if (uploaded != null) {
            send(exchange, "image/jpeg", uploaded);
            return;
        }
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

    /**
     * GET /files/<name>: a file the app uploaded, else a placeholder file (plain bytes naming it), for
     * downloads such as the update apk.
     */
    private void file(HttpExchange exchange) throws IOException {
        byte[] uploaded = uploaded(exchange);
        send(exchange, "application/octet-stream", uploaded != null ? uploaded
                : ("placeholder file " + exchange.getRequestURI().getPath()).getBytes("UTF-8"));
    }

    /** The file the app uploaded at the request's path, if any. */
    private synchronized byte[] uploaded(HttpExchange exchange) {
        return uploads.get(exchange.getRequestURI().getPath());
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

    /** The row whose key equals value; a refusal with the message when there is none. */
    JSONObject found(String table, String key, String value, String refusal) throws Refused {
        JSONObject row = find(table, key, value);
        if (row == null) {
            throw new Refused(refusal);
        }
        return row;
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

    /** The parts of a multipart/form-data body by name (a name sent twice keeps the last part). */
    static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        byte[] body = readAll(exchange.getRequestBody());
        String text = "\r\n" + new String(body, "ISO-8859-1");
        String sep = "\r\n--" + type.substring(b + 9).replace("\"", "").trim();
        for (int start = text.indexOf(sep); start >= 0;) {
            int next = text.indexOf(sep, start + sep.length());
            if (next < 0) {
                break;
            }
            String part = text.substring(start + sep.length(), next);
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head > 0 && name >= 0 && name < head) {
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        part.substring(head + 4).getBytes("ISO-8859-1"));
            }
            start = next;
        }
        return parts;
    }

    /**
     * The list path of every area: {results: one page (page()) of the rows whose fields hold the call's
     * searchcontent; without fields, of all the rows}.
     */
    static JSONObject list(List<JSONObject> rows, Call call, String... searchFields) {
        return obj("results", page(searchFields.length == 0 ? rows : search(rows, call.str("searchcontent"), searchFields), call));
    }

    /** The list path for articles (rows of "news"): list(), the rows without their body, which getSingleNews brings. */
    static JSONObject articleList(List<JSONObject> rows, Call call, String... searchFields) {
        JSONObject data = list(rows, call, searchFields);
        bodiless(data.optJSONArray("results"));
        return data;
    }

    /** Articles as a list carries them: without their body (content). */
    static JSONArray bodiless(JSONArray articles) {
        for (int i = 0; i < articles.length(); i++) {
            articles.optJSONObject(i).remove("content");
        }
        return articles;
    }

    // ---------------------------------------------------------------- accounts, personal centre, messages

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

    /** Sets the calling user's (userid) password to newpassword; the old one no longer logs in. */
    private JSONObject changePassword(Call call) throws Refused {
        JSONObject user = loggedIn(call);
        if (call.str("newpassword").isEmpty()) {
            throw new Refused("新密码不能为空");
        }
        put(user, "password", call.str("newpassword"));
        return obj("uid", user.optString("uid"));
    }

    /** The calling user's messages (id, type, Title, time, Content, url), a page by the time cursors. */
    private JSONObject getMessages(Call call) throws Refused {
        return list(where("messages", "userid", loggedIn(call).optString("uid")), call);
    }

    /** The user named by the call's userid. */
    private JSONObject loggedIn(Call call) throws Refused {
        JSONObject user = call.userid.isEmpty() ? null : find("users", "uid", call.userid);
        if (user == null) {
            throw new Refused("请先登录");
        }
        return user;
    }

    // ---------------------------------------------------------------- start, home, navigation, search, settings, more apps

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

    /** For each asked module {id, lasttime}: num = rows of its table (modules; of its kind when given) newer than lasttime. */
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
                for (JSONObject row : filter(rows(module.optString("table")), "kind", module.optString("kind"))) {
                    num += time(row.optString("time")).compareTo(last) > 0 ? 1 : 0;
                }
            }
            results.put(obj("id", id, "num", String.valueOf(num)));
        }
        return obj("results", results);
    }

    /** Suggested news: the news rows of kind "interest", newest first. */
    private JSONObject getSearchInterest(Call call) {
        return articleList(where("news", "kind", "interest"), call);
    }

    /** News whose title or content holds searchcontent (an empty one keeps all), newest first. */
    private JSONObject searchAllNews(Call call) {
        return articleList(rows("news"), call, "title", "content");
    }

    /** The other apps of the maker (apps), in their order. */
    private JSONObject getMoreApp(Call call) {
        return list(rows("apps"), call);
    }

    // ---------------------------------------------------------------- news, favourites, history, sharing, videos

    /** A page of the articles of a channel (typeid, a newstypes id) by the time cursors, and its banners. */
    private JSONObject getAgricultureHomePage(Call call) {
        JSONObject data = listOf("news", call, "title", "introduction");
        bodiless(data.optJSONArray("results"));
        put(data, "banners", out(where("newsbanners", "channel", call.str("typeid")), call));
        return data;
    }

    /**
     * An article of the shared table "news" by id, with the newest others of its kind and typeid under
     * "resluts" (sic). readable is "0" for a VIP article (isvip "1") whose programme (typeid) the caller
     * has not paid for; the article then carries its introduction in place of its body.
     */
    private JSONObject getSingleNews(Call call) throws Refused {
        JSONObject news = found("news", "id", call.str("id"), "该新闻不存在");
        List<JSONObject> related = new ArrayList<JSONObject>();
        for (JSONObject row : rows("news")) {
            if (row != news && row.optString("kind").equals(news.optString("kind"))
                    && row.optString("typeid").equals(news.optString("typeid"))) {
                related.add(row);
            }
        }
        JSONObject data = out(news, call);
        boolean readable = !news.optString("isvip").equals("1") || paidFor(call, news.optString("typeid"));
        put(data, "readable", readable ? "1" : "0");
        if (!readable) {
            put(data, "content", news.optString("introduction"));
        }
        put(data, "resluts", bodiless(page(related, call)));
        return data;
    }

    /** The newest videos other than the given one (id). */
    private JSONObject getOtherScreen(Call call) throws Refused {
        JSONObject video = found("videos", "id", call.str("id"), "该视频不存在");
        List<JSONObject> others = new ArrayList<JSONObject>(rows("videos"));
        others.remove(video);
        return list(others, call);
    }

    /** results: a page of the table's rows of the call's typeid ("" or "-1": all) whose fields hold its searchcontent. */
    private JSONObject listOf(String table, Call call, String... fields) {
        String type = call.str("typeid");
        List<JSONObject> rows = filter(rows(table), "typeid", type.equals("-1") ? "" : type);
        return list(rows, call, fields);
    }

    // ---------------------------------------------------------------- expert advice, questions and answers, expert centre

    /** Expert pictures and question files the app uploaded, by their /img/expert/ or /files/expert/ path. */

    /** The expert home: banners, newest questions, expert videos (videos of kind "expert"), experts. */
    private JSONObject getExpertIndexInfos(Call call) {
        return obj("banners", out(rows("expertbanners"), call), "questions", page(rows("questions"), call), "videos",
                page(where("videos", "kind", "expert"), call), "experts", page(rows("experts"), call));
    }

    /** Expert types, two levels (parentid "0" for the top). */
    private JSONObject getExpertTypes(Call call) {
        return obj("results", out(rows("experttypes"), call));
    }

    /** Experts of a type (typeid -1: all; a top type takes its child types), by name or introduction. */
    private JSONObject getExperts(Call call) {
        String type = call.str("typeid");
        List<JSONObject> kept = new ArrayList<JSONObject>();
        for (JSONObject expert : rows("experts")) {
            JSONObject its = find("experttypes", "id", expert.optString("typeid"));
            if (type.isEmpty() || type.equals("-1") || type.equals(expert.optString("typeid"))
                    || its != null && type.equals(its.optString("parentid"))) {
                kept.add(expert);
            }
        }
        return list(kept, call, "name", "introduction", "area");
    }

    private JSONObject getExpertDetail(Call call) throws Refused {
        JSONObject expert = found("experts", "id", call.str("id"), "专家不存在");
        return out(expert, call);
    }

    private JSONObject getHotQuestions(Call call) {
        return list(where("questions", "hot", "1"), call, "title", "content");
    }

    /**
     * Questions: type "1" the caller's own, type "2" those put to the caller as expert (isreply,
     * isevaluation "0"/"1" narrow them), else all.
     */
    private JSONObject getQuestions(Call call) throws Refused {
        String type = call.str("type");
        if ((type.equals("1") || type.equals("2")) && call.userid.isEmpty()) {
            throw new Refused("请先登录");
        }
        List<JSONObject> rows = type.equals("1") ? where("questions", "userid", call.userid)
                : type.equals("2") ? where("questions", "expertid", call.userid) : rows("questions");
        rows = filter(filter(rows, "isreply", call.str("isreply")), "isEvaluation", call.str("isevaluation"));
        return list(rows, call, "title", "content");
    }

    private JSONObject question(String id) throws Refused {
        return found("questions", "id", id, "问题不存在");
    }

    /** The question with its replies (replys), oldest first. */
    private JSONObject getSingleQuestion(Call call) throws Refused {
        JSONObject question = question(call.str("id"));
        List<JSONObject> replys = where("replys", "tagetid", question.optString("id"));
        replys.sort(new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return time(a.optString("time")).compareTo(time(b.optString("time")));
            }
        });
        JSONObject data = out(question, call);
        put(data, "replys", out(replys, call));
        return data;
    }

    /** A reply of the asker (type 1) or of the expert (type 2; the question is then answered). */
    private JSONObject addReply(Call call) throws Refused {
        JSONObject user = loggedIn(call);
        JSONObject question = question(call.str("questionid"));
        if (call.str("content").trim().isEmpty()) {
            throw new Refused("回复内容不能为空");
        }
        boolean asker = call.userid.equals(question.optString("userid"));
        if (!asker && !call.userid.equals(question.optString("expertid"))) {
            throw new Refused("只有提问者和专家可以回复");
        }
        JSONObject reply = insert("replys", "id", obj("tagetid", question.optString("id"), "uesrid", call.userid,
                "type", asker ? "1" : "2", "name", user.optString("name"), "replysimageurl",
                user.optString("iconimageurl"), "content", call.str("content")));
        put(question, "replynum", String.valueOf(num(question.optString("replynum")) + 1));
        if (!asker) {
            put(question, "isreply", "1");
            put(question, "replytime", reply.optString("time"));
        }
        return obj("id", reply.optString("id"));
    }

    /** The asker rates the answer, 1 to 5. */
    private JSONObject sendEvaluationStatus(Call call) throws Refused {
        JSONObject question = question(call.str("id"));
        if (!call.userid.equals(question.optString("userid"))) {
            throw new Refused("只有提问者可以评价");
        }
        int evaluate = num(call.str("evaluate"));
        if (evaluate < 1 || evaluate > 5) {
            throw new Refused("请选择评价");
        }
        put(question, "isEvaluation", "1");
        put(question, "evaluate", String.valueOf(evaluate));
        return obj("id", question.optString("id"));
    }

    /** The expert's introduction and, when sent (base64), a new photo; replies the photo's address. */
    private JSONObject setExpertInformation(Call call) throws Refused {
        JSONObject expert = find("experts", "id", call.str("expertid"));
        if (expert == null || !call.userid.equals(call.str("expertid"))) {
            throw new Refused("只有专家本人可以修改资料");
        }
        String icon = "";
        if (!call.str("iconimageurl").isEmpty()) {
            try {
                icon = "/img/expert/" + expert.optString("id") + "_" + System.currentTimeMillis() + ".jpg";
                uploads.put(icon, java.util.Base64.getMimeDecoder().decode(call.str("iconimageurl")));
            } catch (IllegalArgumentException e) {
                throw new Refused("头像格式错误");
            }
            put(expert, "imageurl", icon);
            put(expert, "iconimageurl", icon);
        }
        put(expert, "introduction", call.str("introduction"));
        put(expert, "content", call.str("introduction"));
        JSONObject user = find("users", "uid", call.userid);
        if (user != null) {
            put(user, "introduction", call.str("introduction"));
            put(user, "iconimageurl", icon.isEmpty() ? user.optString("iconimageurl") : icon);
        }
        return out(obj("iconimageurl", icon), call);
    }

    /** Counts of the questions put to the caller as expert. */
    private JSONObject getQuestionStatistic(Call call) throws Refused {
        List<JSONObject> mine = where("questions", "expertid", call.userid);
        if (call.userid.isEmpty() || mine.isEmpty() && find("experts", "id", call.userid) == null) {
            throw new Refused("只有专家可以查看统计");
        }
        return obj("replyednumber", String.valueOf(filter(mine, "isreply", "1").size()), "notreplynumber",
                String.valueOf(filter(mine, "isreply", "0").size()), "evaluationnumber",
                String.valueOf(filter(mine, "isEvaluation", "1").size()));
    }

    /** A message to a supply/demand item (its id: tagetid), kept in businessmessages as a reply row. */
    private JSONObject upBusinessMessage(Call call) throws Refused {
        if (call.str("id").isEmpty() || call.str("messagecontent").trim().isEmpty()) {
            throw new Refused("请填写留言内容");
        }
        JSONObject user = find("users", "uid", call.userid);
        JSONObject message = insert("businessmessages", "id", obj("tagetid", call.str("id"), "uesrid", call.userid,
                "type", "1", "name", user == null ? "游客" : user.optString("name"), "content",
                call.str("messagecontent")));
        return obj("id", message.optString("id"));
    }

    /**
     * POST /dataSrv/addQuestion.aspx (multipart/form-data, from the app's xUtils upload): inputStr is the
     * URL-encoded request of action askQuestion; audioFile, videoFile, videoThumbFile and img1File..img5File
     * are kept under /files/expert/ and /img/expert/. Replies {"action":"askQuestion","data":{"id":..}}, or
     * status 400 with "error".
     */
    private void addQuestion(HttpExchange exchange) throws IOException {
        JSONObject reply = obj("action", "askQuestion");
        int status = 200;
        try {
            Map<String, byte[]> parts = multipart(exchange);
            JSONObject request = new JSONObject(URLDecoder.decode(new String(
                    parts.containsKey("inputStr") ? parts.get("inputStr") : new byte[0], "UTF-8"), "UTF-8"));
            JSONObject data = request.optJSONObject("data");
            Call call = new Call("askQuestion", request.optString("userid"), data == null ? new JSONObject() : data,
                    "http://" + exchange.getRequestHeaders().getFirst("Host"));
            synchronized (this) {
                put(reply, "data", askQuestion(call, parts));
            }
        } catch (Refused e) {
            status = 400;
            put(reply, "error", e.getMessage());
        } catch (JSONException e) {
            status = 400;
            put(reply, "error", "请求格式错误");
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Stores the question (to the expert expertid, or to customer service) and its files. */
    private JSONObject askQuestion(Call call, Map<String, byte[]> files) throws Refused {
        JSONObject user = loggedIn(call);
        String text = call.str("textcontent").trim();
        if (text.isEmpty()) {
            throw new Refused("请输入问题内容");
        }
        JSONObject expert = call.str("expertid").isEmpty() ? null : find("experts", "id", call.str("expertid"));
        JSONObject question = insert("questions", "id", obj("type", call.str("type"), "userid", call.userid,
                "username", user.optString("name"), "expertid", expert == null ? "" : expert.optString("id"),
                "expertname", expert == null ? "" : expert.optString("name"), "title",
                call.str("title").isEmpty() ? text : call.str("title"), "content", text, "isreply", "0", "replytime",
                "", "replynum", "0", "hot", "0", "isEvaluation", "0", "evaluate", "0", "questionimageurl",
                user.optString("iconimageurl"), "iconimageurl", "", "icon1url", "", "icon2url", "", "icon3url", "",
                "img1url", "", "img2url", "", "img3url", "", "videoimgurl", "", "videostreamurl", "",
                "voicestreamurl", ""));
        String id = question.optString("id");
        int shown = 0;
        for (int i = 1; i <= 5; i++) {
            byte[] img = files.get("img" + i + "File");
            if (img != null) {
                String path = "/img/expert/question" + id + "_img" + i + ".jpg";
                uploads.put(path, img);
                if (++shown <= 3) {
                    put(question, "icon" + shown + "url", path);
                    put(question, "img" + shown + "url", path);
                }
            }
        }
        String[][] media = { { "videoFile", "videostreamurl", "/files/expert/question" + id + "_video.mp4" },
                { "videoThumbFile", "videoimgurl", "/img/expert/question" + id + "_video.jpg" },
                { "audioFile", "voicestreamurl", "/files/expert/question" + id + "_audio.3gp" } };
        for (String[] m : media) {
            if (files.containsKey(m[0])) {
                uploads.put(m[2], files.get(m[0]));
                put(question, m[1], m[2]);
            }
        }
        return obj("id", id);
    }

    // ---------------------------------------------------------------- buying and selling, famous enterprises

    /**
     * The buy/sell home: its banners (typeid gqxx = a supply/demand id, zmsj = a famous enterprise id,
     * scrx = a link, else a news type and id), the newest supply/demand, famous enterprises and best sellers.
     */
    private JSONObject getBusinessIndexInfos(Call call) {
        return obj("banners", page(rows("businessbanners"), call), "busines", page(rows("supplydemand"), call),
                "famous", page(rows("famous"), call), "bestsellers", page(rows("bestsellers"), call));
    }

    /**
     * Supply/demand of type "1" (buy) or "2" (sell), or "3": the caller's own posts; by typeid, search text
     * and time cursors. userid (the reply key) is the poster's shown name, uid the poster's account.
     */
    private JSONObject getSupplyDemad(Call call) throws Refused {
        List<JSONObject> rows = rows("supplydemand");
        if (call.str("type").equals("3")) {
            if (call.userid.isEmpty()) {
                throw new Refused("请先登录");
            }
            rows = filter(rows, "uid", call.userid);
        } else {
            rows = filter(rows, "type", call.str("type"));
        }
        return list(filter(rows, "typeid", call.str("typeid")), call, "title", "content");
    }

    /** All goods types: parents (parentid "0") and their children, typeid = id. */
    private JSONObject getGoodsTypes(Call call) {
        return obj("results", out(rows("goodstypes"), call));
    }

    /** One supply/demand with the messages left on it (businessmessages, tagetid = its id) as results. */
    private JSONObject getSupplyDemadDetail(Call call) throws Refused {
        JSONObject data = detail("supplydemand", call);
        put(data, "results", page(where("businessmessages", "tagetid", call.str("id")), call));
        return data;
    }

    /** Posts a supply ("2") or demand ("1") of the logged-in user; it shows in the lists and in his posts. */
    private JSONObject getReleaseSupplyDemad(Call call) throws Refused {
        JSONObject user = loggedIn(call);
        if (call.str("title").trim().isEmpty() || call.str("typeid").isEmpty()
                || call.str("content").trim().isEmpty()) {
            throw new Refused("请填写标题、类别和内容");
        }
        JSONObject row = new JSONObject();
        for (String key : new String[] { "type", "typeid", "title", "content", "totime", "price", "contacts", "phone",
                "contactphone", "email", "adress" }) {
            put(row, key, call.str(key));
        }
        put(row, "introduction", call.str("content"));
        put(row, "uid", call.userid);
        put(row, "userid", user.optString("name"));
        put(row, "membertype", "普通会员");
        return obj("id", insert("supplydemand", "id", row).optString("id"));
    }

    /** Famous enterprises by search text (name, address) and time cursors. */
    private JSONObject getEnterpriseFamous(Call call) {
        return list(rows("famous"), call, "enterprisename", "adress");
    }

    /** One famous enterprise: its introduction (name, introduce, imgurl), contact and notice. */
    private JSONObject getFamousDetail(Call call) throws Refused {
        return detail("famous", call);
    }

    /** The products of the enterprise id. */
    private JSONObject getFamousShow(Call call) {
        return list(where("famousproducts", "enterpriseid", call.str("id")), call);
    }

    /** One product with its pictures (images) as results of imageurl. */
    private JSONObject getFamousShowDetail(Call call) throws Refused {
        JSONObject data = detail("famousproducts", call);
        JSONArray images = data.optJSONArray("images");
        JSONArray results = new JSONArray();
        for (int i = 0; images != null && i < images.length(); i++) {
            results.put(obj("imageurl", images.optString(i)));
        }
        put(data, "results", results);
        return data;
    }

    /** The supply/demand of the enterprise id, by time cursors. */
    private JSONObject getFamousSupplyDemad(Call call) {
        return list(where("supplydemand", "enterpriseid", call.str("id")), call);
    }

    /** The row of the call's id, as a reply object. */
    private JSONObject detail(String table, Call call) throws Refused {
        return out(found(table, "id", call.str("id"), "信息不存在或已删除"), call);
    }

    // ---------------------------------------------------------------- paid programmes, membership, payments

    /** The programmes (PackageModel: id, name, imageurl) of the column the call's id names (710, 711). */
    private JSONObject getPaymentProgram(Call call) {
        return obj("results", out(where("programmes", "columnid", call.str("id")), call));
    }

    /**
     * The articles (rows of "news" whose typeid is the programme's id) of the call's programme
     * (typeid), newest first, matching searchcontent, paged by starttime/lasttime. The rows carry no body:
     * the article, with whether the caller may read it, comes with getSingleNews.
     */
    private JSONObject getPaymentProgramDetail(Call call) throws Refused {
        found("programmes", "id", call.str("typeid"), "没有该付费栏目");
        return articleList(where("news", "typeid", call.str("typeid")), call, "title", "introduction", "content");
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

    /** Whether the caller has a recorded payment (getPackagesAfter) for the programme typeid. */
    private boolean paidFor(Call call, String typeid) {
        for (JSONObject payment : rows("payments")) {
            if (payment.optString("userid").equals(call.userid) && payment.optString("typeid").equals(typeid)) {
                return true;
            }
        }
        return false;
    }

    /** The membership classes (PackageModel: id, name, introduce). */
    private JSONObject getMemberClass(Call call) {
        return obj("results", out(rows("memberclasses"), call));
    }

    // ---------------------------------------------------------------- market prices, trend charts, forecasts, exclusive feed

    /** The newest price of each goods at each market, with the market's name; area (province or market) and ariety (goods) filter. */
    private JSONObject searchMarketInfo(Call call) {
        List<JSONObject> newest = new ArrayList<JSONObject>();
        for (JSONObject row : search(rows("prices"), call.str("ariety"), "goodsname")) {
            JSONObject market = find("markets", "id", row.optString("marketid"));
            List<JSONObject> series = prices(row.optString("goodsname"), row.optString("marketid"), null);
            if (market != null && (market.optString("province").contains(call.str("area").trim())
                    || market.optString("name").contains(call.str("area").trim()))
                    && series.get(series.size() - 1).optString("date").equals(time(row.optString("time")).substring(0, 10))) {
                newest.add(obj("id", row.optString("id"), "goodsname", row.optString("goodsname"), "price",
                        row.optString("price"), "marketid", row.optString("marketid"), "marketname",
                        market.optString("name"), "time", row.optString("time")));
            }
        }
        return list(newest, call);
    }

    /** The year up to the goods' newest price at the market (goodsid carries the goods name): results[] {date, price}. */
    private JSONObject getChartDataByHistory(Call call) {
        List<JSONObject> series = prices(call.str("goodsid"), call.str("marketid"), null);
        return bounds(obj("results", out(series, call)), series);
    }

    /** The goods' year at two markets: firstdata[], seconddata[] and the bounds of both. */
    private JSONObject getChartDataByMarket(Call call) {
        List<JSONObject> first = prices(call.str("goodsid"), call.str("firstmarketid"), null);
        List<JSONObject> second = prices(call.str("goodsid"), call.str("secondmarketid"), null);
        List<JSONObject> both = new ArrayList<JSONObject>(first);
        both.addAll(second);
        return bounds(obj("firstdata", out(first, call), "seconddata", out(second, call)), both);
    }

    /** The goods' prices at the market in two calendar years, with the bounds and a fifth of their span. */
    private JSONObject getChartDataByYear(Call call) throws Refused {
        List<JSONObject> first = prices(call.str("goodsid"), call.str("marketid"), call.str("firstyear"));
        List<JSONObject> second = prices(call.str("goodsid"), call.str("marketid"), call.str("secondyear"));
        List<JSONObject> both = new ArrayList<JSONObject>(first);
        both.addAll(second);
        if (both.isEmpty()) {
            throw new Refused("暂无" + call.str("firstyear") + "年和" + call.str("secondyear") + "年的价格");
        }
        JSONObject data = bounds(obj("firstdata", out(first, call), "seconddata", out(second, call)), both);
        put(data, "priceinterval", String.valueOf((Double.parseDouble(data.optString("maxprice"))
                - Double.parseDouble(data.optString("leastprice"))) / 5));
        return data;
    }

    /**
     * A goods' prices at a market, oldest first, as {date, price}: in the given year, or (year null) in the
     * year up to its newest price.
     */
    private List<JSONObject> prices(String goods, String marketid, String year) {
        List<JSONObject> rows = filter(where("prices", "goodsname", goods), "marketid", marketid);
        String from = "";
        for (JSONObject row : rows) {
            String end = time(row.optString("time"));
            String before = (num(end.substring(0, 4)) - 1) + end.substring(4);
            from = year != null || before.compareTo(from) < 0 ? from : before;
        }
        List<JSONObject> series = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            String time = time(row.optString("time"));
            if (year == null ? time.compareTo(from) >= 0 : time.startsWith(year + "-")) {
                series.add(obj("date", time.substring(0, 10), "price", row.optString("price")));
            }
        }
        series.sort(Comparator.comparing((JSONObject row) -> row.optString("date")));
        return series;
    }

    /** Puts maxprice and leastprice, the series' highest and lowest price ("0" for none). */
    private static JSONObject bounds(JSONObject data, List<JSONObject> series) {
        String max = "0", least = "0";
        for (JSONObject row : series) {
            double price = Double.parseDouble(row.optString("price"));
            max = max.equals("0") || price > Double.parseDouble(max) ? row.optString("price") : max;
            least = least.equals("0") || price < Double.parseDouble(least) ? row.optString("price") : least;
        }
        put(data, "maxprice", max);
        put(data, "leastprice", least);
        return data;
    }

    /** Articles (news rows) of one kind: typeid, searchcontent and the time cursors filter; one page. */
    private JSONObject articles(Call call, String kind) {
        List<JSONObject> rows = filter(where("news", "kind", kind), "typeid", call.str("typeid"));
        return articleList(rows, call, "title", "introduction", "introduce");
    }

    // ---------------------------------------------------------------- pest, disease and weed database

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
        return list(rows, call, "name", "introduction");
    }

    /** An entry's introduction, its sections (results: title, content) and its pictures (pics: pic, picname). */
    private JSONObject getBcchDetail(Call call) throws Refused {
        JSONObject entry = found("bcch", "id", call.str("id"), "没有找到该病虫草害");
        return obj("introduction", entry.optString("introduction"), "results",
                out(where("bcchsections", "bcchid", call.str("id")), call), "pics",
                out(where("bcchpics", "bcchid", call.str("id")), call));
    }

    // ---------------------------------------------------------------- weather and farming, warnings, customisation, city

    /** The city's weather with its current warnings (earlywarninginfos). */
    private JSONObject getCurrentWeather(Call call) throws Refused {
        String city = call.str("city");
        JSONObject weather = found("weather", "city", city.endsWith("市") ? city.substring(0, city.length() - 1) : city,
                "暂无" + city + "的天气信息");
        JSONObject data = out(weather, call);
        put(data, "earlywarninginfos", out(where("warnings", "city", weather.optString("city")), call));
        return data;
    }

    /**
     * getCurrentWeather's reply plus the coming days (weathers), the life indices (weatherindexs) and the
     * current-season farming articles (currentseasonfarming, also as news) of the city.
     */
    private JSONObject getWeatherInfos(Call call) throws Refused {
        JSONObject data = getCurrentWeather(call);
        String city = data.optString("city");
        put(data, "weathers", out(where("weatherdays", "city", city), call));
        put(data, "weatherindexs", out(where("weatherindexs", "city", city), call));
        JSONArray farming = bodiless(page(filter(where("news", "kind", "farming"), "city", city), call));
        put(data, "currentseasonfarming", farming);
        put(data, "news", farming);
        return data;
    }

    /** One warning by id. */
    private JSONObject getEarlyWarningInfo(Call call) throws Refused {
        JSONObject warning = found("warnings", "id", call.str("id"), "预警信息不存在");
        return out(warning, call);
    }

    /** The newest science picture (pic). */
    private JSONObject getMeteorologicalSciencePic(Call call) throws Refused {
        return obj("pic", out(latest("sciencepics", "id"), call).optString("pic"));
    }

    /**
     * The weather screens' article lists: rows of "news" of this kind, of the call's city and type when
     * given, whose title or introduction holds searchcontent, one page by the time cursors.
     */
    private JSONObject weatherNews(Call call, String kind) {
        List<JSONObject> rows = filter(filter(where("news", "kind", kind), "city", call.str("city")), "typeid",
                call.str("typeid"));
        return articleList(rows, call, "title", "introduction");
    }

    /** The caller's choices of one type (1 expert, 2 price forecast, 3 goods): results[] ids replace the old ones. */
    private JSONObject customInfo(Call call) throws Refused {
        loggedIn(call);
        JSONArray ids = call.data.optJSONArray("results");
        List<JSONObject> custom = rows("custominfos");
        custom.removeIf(row -> row.optString("userid").equals(call.userid) && row.optString("type").equals(call.str("type")));
        for (int i = 0; ids != null && i < ids.length(); i++) {
            custom.add(obj("userid", call.userid, "id", ids.optString(i), "typeid", ids.optString(i), "isselected", "1",
                    "type", call.str("type")));
        }
        return new JSONObject();
    }

    // ---------------------------------------------------------------- rural impression, photo wall, photo upload

    /** Pictures of a type ("1" 农情上报, "2" 休闲拍客), only the caller's when a user is logged in. */
    private List<JSONObject> ruralPics(Call call, String type) {
        return filter(where("ruralpics", "type", type), "userid", call.userid);
    }

    /** The caller's pictures of the type, a page by starttime/lasttime; the app groups them by time. */
    private JSONObject getRuralImpressionIndexPics(Call call) {
        return list(ruralPics(call, call.str("type")), call);
    }

    /** The photo wall of one group: the caller's pictures of the type taken at date in location. */
    private JSONObject getRuralImpressionUploadPics(Call call) {
        List<JSONObject> wall = new ArrayList<JSONObject>();
        for (JSONObject row : filter(ruralPics(call, call.str("type")), "location", call.str("location"))) {
            if (time(row.optString("time")).equals(time(call.str("date")))) {
                wall.add(row);
            }
        }
        return obj("results", out(wall, call));
    }

    /** Everyone's 休闲拍客 pictures, a page older than the call's lastTime (its spelling). */
    private JSONObject getRecreationMakingPics(Call call) {
        JSONObject cursors = obj("starttime", call.str("starttime"), "lasttime", call.str("lastTime"));
        return obj("results", page(where("ruralpics", "type", "2"), new Call(call.action, call.userid, cursors, call.base)));
    }

    private JSONObject getRuralImpressionSinglePic(Call call) throws Refused {
        JSONObject pic = found("ruralpics", "id", call.str("id"), "图片不存在");
        return out(pic, call);
    }

    /** Stores the Base64 picture (img) of the caller; it then shows in the lists, on its wall and alone. */
    private JSONObject uploadRuralImpressionPic(Call call) throws Refused {
        BufferedImage image = null;
        byte[] bytes = new byte[0];
        try {
            bytes = java.util.Base64.getMimeDecoder().decode(call.str("img"));
            image = ImageIO.read(new java.io.ByteArrayInputStream(bytes));
        } catch (IOException | IllegalArgumentException e) {
            // not a picture: refused below
        }
        if (image == null) {
            throw new Refused("图片上传失败");
        }
        JSONObject pic = insert("ruralpics", "id", obj("type", call.str("type"), "userid", call.userid,
                "time", time(call.str("time")) + ".000", "location", call.str("location"), "description",
                call.str("description"), "iconwidth", String.valueOf(image.getWidth()), "iconheight",
                String.valueOf(image.getHeight())));
        String path = "/img/upload_" + pic.optString("id") + ".jpg";
        uploads.put(path, bytes);
        put(pic, "iconimageurl", path);
        put(pic, "squareiconurl", path);
        put(pic, "imgurl", path);
        return obj("id", pic.optString("id"));
    }
}
