package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's REST server, which can't be had here: a small working replacement on
 * this machine, at the address of the "rest.uri" setting, for the tests and the start. It
 * decrypts the BasicAES token of the Authorization header (user:password:company:versionCode),
 * checks it against the seeded accounts of stubs/host/seed.json (staff on the Staff routes, users
 * on the routes ending in "User"), and keeps client sites, site tags, tag logs and their archive in
 * memory. Sign-in answers 406 with a message for wrong credentials and 505 for a version code
 * below minVersionCode; the other routes answer 401 without valid credentials.
 */
public class RestServer {
    private static final byte[] KEY = "Rallenor#Tag-Key".getBytes(StandardCharsets.UTF_8);
    private static RestServer running;

    private final String basePath;
    public int minVersionCode;
    private JSONArray staff;
    private JSONArray users;
    public final List<JSONObject> clientSites = new ArrayList<>();
    public final List<JSONObject> siteTags = new ArrayList<>();
    public final List<JSONObject> tagLogs = new ArrayList<>();
    public final List<JSONObject> archive = new ArrayList<>();

    /**
     * Starts the server once per JVM and gives it back with the seed data loaded afresh.
     */
    public static synchronized RestServer start() throws IOException, JSONException {
        if (running == null) {
            running = new RestServer(URI.create(System.getProperty("rest.uri")));
        }
        running.load();
        return running;
    }

    private RestServer(URI address) throws IOException {
        basePath = address.getPath();
        HttpServer server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext(basePath, this::handle);
        server.start();
    }

    private synchronized void load() throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/host/seed.json")), StandardCharsets.UTF_8));
        minVersionCode = seed.getInt("minVersionCode");
        staff = seed.getJSONArray("staff");
        users = seed.getJSONArray("users");
        for (List<JSONObject> list : Arrays.asList(clientSites, siteTags, tagLogs, archive)) {
            list.clear();
        }
        fill(clientSites, seed.getJSONArray("clientSites"));
        fill(siteTags, seed.getJSONArray("siteTags"));
        fill(tagLogs, seed.getJSONArray("tagLogs"));
    }

    private static void fill(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The path is <controller>/<action>; a controller ending in "User" is a User route.
        String[] route = exchange.getRequestURI().getPath().substring(basePath.length()).split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String reply;
        try {
            synchronized (this) {
                String[] token = decrypt(exchange.getRequestHeaders().getFirst("Authorization"));
                JSONObject account = account(route[0].endsWith("User") ? users : staff, token);
                if (route[0].startsWith("MobileAuth")) {
                    if (token == null || Integer.parseInt(token[3]) < minVersionCode) {
                        status = 505;
                        reply = "\"Please update the app\"";
                    } else if (account == null) {
                        status = 406;
                        reply = "\"The user name, password or company code is incorrect\"";
                    } else {
                        reply = new JSONObject().put("isActiveCompany", true).put("isAuthenticated", true)
                                .put("user", account).toString();
                    }
                } else if (account == null) {
                    status = 401;
                    reply = "\"Unauthorized\"";
                } else {
                    reply = answer(route[0].replaceAll("User$", "") + "/" + route[1], body,
                            exchange.getRequestURI().getQuery());
                    status = reply == null ? 404 : 200;
                }
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            reply = JSONObject.quote(String.valueOf(e.getMessage()));
        }
        byte[] bytes = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String route, String body, String query) throws JSONException {
        JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        JSONObject tag = find(siteTags, "SiteTagId", json.optString("SiteTagId"));
        switch (route) {
            case "SiteTag/GetClientSites":
                return new JSONArray(clientSites).toString();
            case "SiteTag/GetAll":
                JSONArray tags = new JSONArray();
                for (JSONObject siteTag : siteTags) {
                    tags.put(new JSONObject(siteTag.toString()).put("ClientSiteName", siteName(siteTag)));
                }
                return tags.toString();
            case "SiteTag/FindAll":
                // query is "name=<staff name>", the name as the app puts it in StaffName.
                JSONArray logs = new JSONArray();
                for (JSONObject log : tagLogs) {
                    JSONObject logTag = find(siteTags, "SiteTagId", log.getString("TagID"));
                    if (query != null && query.substring("name=".length()).equals(log.getString("StaffName"))) {
                        logs.put(new JSONObject().put("TagDate", log.getString("TagDate"))
                                .put("TagName", logTag == null ? "" : logTag.getString("TagName"))
                                .put("ClientSiteName", logTag == null ? "" : siteName(logTag)));
                    }
                }
                return logs.toString();
            case "SiteTag/Add":
                if (tag != null) {
                    throw new IllegalArgumentException("Tag already exists");
                }
                siteTags.add(json.put("SiteID", json.getInt("SiteID")));
                return "true";
            case "SiteTag/Update":
                tag.put("SiteID", json.getInt("SiteID")).put("TagName", json.getString("TagName"))
                        .put("Lat", json.getDouble("Lat")).put("Lng", json.getDouble("Lng"));
                return "true";
            case "SiteTag/Delete":
                return String.valueOf(siteTags.remove(tag));
            case "TagLog/Add":
                tagLogs.add(json);
                return "true";
            case "TagLog/AddArchive":
                archive.add(json);
                return "true";
            default:
                return null;
        }
    }

    private String siteName(JSONObject siteTag) throws JSONException {
        JSONObject site = find(clientSites, "ClientSiteId", String.valueOf(siteTag.getInt("SiteID")));
        return site == null ? "" : site.getString("ClientSiteName");
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject item : list) {
            if (item.optString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The four fields of the "Basic" token, colons inside them restored, or null when the header
     * holds no token of this key.
     */
    private static String[] decrypt(String authorization) {
        try {
            byte[] token = Base64.getDecoder().decode(authorization.substring("Basic ".length()));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(token, 0, 16));
            String[] fields = new String(cipher.doFinal(token, 16, token.length - 16), StandardCharsets.UTF_8).split(":", -1);
            for (int i = 0; i < fields.length; i++) {
                fields[i] = fields[i].replace("#*#*", ":");
            }
            return fields.length == 4 ? fields : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject account(JSONArray accounts, String[] token) throws JSONException {
        for (int i = 0; token != null && i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("UserName").equals(token[0]) && account.getString("Password").equals(token[1])
                    && String.valueOf(account.getInt("CompanyCode")).equals(token[2])) {
                return account;
            }
        }
        return null;
    }
}
