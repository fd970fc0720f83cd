/*
 * Replacement (stubs/): a small working notice server, standing in for the real one, which can't be had.
 * It serves config (the skin zip's MD5 and address), validNotice (the notices the client lacks, the ids it
 * keeps, texts, tabs, orientation), the skin zip and the notice images, all from a data folder:
 *   notices.json  {"app_key", "orientation", "text": {...}, "tabs": [...], "notice": [...]}, read anew on
 *                 every request; an image notice's relative imageUrl is served from the folder
 *   skin/         the skin images, zipped under "<app_id>_<game_id>/"
 * HTTPS on 127.0.0.1:443 (root needed) with the key in javax.net.ssl.trustStore; -Djdk.net.hosts.file
 * points the notice hosts here.
 */
package com.elvano.noticeserver;

import com.elvano.android.framework.crypt.Md5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeServer {
    private final File dataDir;
    private HttpsServer server;

    public NoticeServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public void start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        log("listening on https://127.0.0.1:443, data " + dataDir);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        Map<String, String> query = parse(rawQuery);
        try {
            if (path.equals("/Api/notice/config")) {
                send(exchange, "application/json", config(exchange, rawQuery, query).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/Api/notice/validNotice")) {
                send(exchange, "application/json", validNotice(exchange, query).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/skin.zip")) {
                send(exchange, "application/zip", skinZip(query.get("app_id") + "_" + query.get("game_id")));
            } else {
                File file = new File(dataDir, path).getCanonicalFile();
                if (!file.getPath().startsWith(dataDir.getCanonicalPath() + File.separator) || !file.isFile()) {
                    log("404 " + path);
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                send(exchange, "image/png", Files.readAllBytes(file.toPath()));
            }
            log("200 " + path + (rawQuery == null ? "" : "?" + rawQuery));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    /** The signed query "…&sign=X": X is the MD5 of what comes before "&sign" followed by the app key. */
    private String config(HttpExchange exchange, String rawQuery, Map<String, String> query) throws IOException, JSONException {
        JSONObject data = data(host(exchange));
        int signAt = rawQuery == null ? -1 : rawQuery.indexOf("&sign=");
        if (signAt < 0 || !Md5.getMD5(rawQuery.substring(0, signAt) + data.getString("app_key")).equals(query.get("sign"))) {
            return refusal();
        }
        String folder = query.get("app_id") + "_" + query.get("game_id");
        JSONObject res = new JSONObject()
                .put("key", md5Hex(skinZip(folder)))
                .put("url", "https://" + host(exchange) + "/skin.zip?app_id="
                        + query.get("app_id") + "&game_id=" + query.get("game_id"));
        return new JSONObject().put("status", "1").put("msg", "ok").put("data", new JSONObject().put("res", res)).toString();
    }

    /**
     * The sign is the MD5 of the unencoded parameters in order followed by the app key. The client's
     * notice_ids ("id,updatetime|…") tells which notices it holds: those unchanged go back in "ids", new
     * and changed ones in "notice"; one the server no longer has is in neither.
     */
    private String validNotice(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        JSONObject data = data(host(exchange));
        String signed = "app_id=" + query.get("app_id") + "&device_id=" + query.get("device_id") + "&game_id="
                + query.get("game_id") + "&lang=" + query.get("lang") + "&notice_ids=" + query.get("notice_ids")
                + "&op_id=" + query.get("op_id") + data.getString("app_key");
        if (!Md5.getMD5(signed).equals(query.get("sign"))) {
            return refusal();
        }
        Map<String, String> held = new HashMap<>();
        for (String idAndTime : query.get("notice_ids").split("\\|")) {
            String[] parts = idAndTime.split(",");
            if (parts.length == 2) {
                held.put(parts[0], parts[1]);
            }
        }
        StringBuilder ids = new StringBuilder();
        JSONArray notices = new JSONArray();
        JSONArray all = data.getJSONArray("notice");
        for (int i = 0; i < all.length(); i++) {
            JSONObject notice = all.getJSONObject(i);
            if (notice.getString("updatetime").equals(held.get(notice.getString("id")))) {
                ids.append(ids.length() == 0 ? "" : "|").append(notice.getString("id"));
            } else {
                notices.put(notice);
            }
        }
        JSONObject answer = new JSONObject()
                .put("ids", ids.toString())
                .put("orientation", data.getString("orientation"))
                .put("notice", notices)
                .put("text", data.getJSONObject("text"))
                .put("tabs", data.getJSONArray("tabs"));
        return new JSONObject().put("status", "1").put("msg", "ok").put("data", answer).toString();
    }

    private static String host(HttpExchange exchange) {
        return exchange.getRequestHeaders().getFirst("Host");
    }

    private static String refusal() throws JSONException {
        log("refused: wrong sign");
        return new JSONObject().put("status", "0").put("msg", "sign error").toString();
    }

    private JSONObject data(String host) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "notices.json").toPath()),
                StandardCharsets.UTF_8));
        JSONArray notices = data.getJSONArray("notice");
        for (int i = 0; i < notices.length(); i++) {
            JSONObject content = notices.getJSONObject(i).getJSONObject("content");
            String imageUrl = content.optString("imageUrl", "");
            if (!imageUrl.isEmpty() && !imageUrl.startsWith("https://")) {
                content.put("imageUrl", "https://" + host + "/" + imageUrl);
            }
        }
        return data;
    }

    /** The skin images under "folder/", in name order, with their file times, so an unchanged skin keeps its MD5. */
    private byte[] skinZip(String folder) throws IOException {
        File[] files = new File(dataDir, "skin").listFiles();
        Arrays.sort(files);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                ZipEntry entry = new ZipEntry(folder + "/" + file.getName());
                entry.setTime(file.lastModified());
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Lower-case hex MD5 of the bytes (the zip's key). */
    private static String md5Hex(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void log(String line) {
        System.out.println("[notice server] " + line);
    }
}
