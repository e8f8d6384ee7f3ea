package com.prirator.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the agent's collector server, on localhost: it answers the settings, the CDN
 * table, the time and the probe script, and keeps the data uploads (gunzipped, decrypted when
 * encrypted) and the user info it receives. Paths are the agent's defaults (ConfigOption).
 * Its settings always mark the licence expired: it is a licence answer and always refuses.
 */
public class CollectorServer extends LocalServer {
    // The agent's AES128Encode key and IV, to read encrypted uploads.
    private static final String AES_KEY = "YOUR_KEY_16BYTES";
    private static final String AES_IV = "YOUR_IV_16_BYTES";

    /** Each data upload's rumData, as JSON text. */
    public final List<String> uploads = new CopyOnWriteArrayList<String>();
    /** Each user info body received. */
    public final List<String> userInfos = new CopyOnWriteArrayList<String>();
    /** Each settings request body received. */
    public final List<String> settingRequests = new CopyOnWriteArrayList<String>();
    /** The CDN table it serves: CDN name to comma-separated host keywords. */
    public volatile JSONObject cdnTable = new JSONObject();
    /** The probe script it serves. */
    public volatile String probeScript = "window.ixnodorProbe = 1;";
    /** The send interval it asks for, in seconds. */
    public volatile int postInterval = 60;

    public CollectorServer() throws IOException {
        handle("/api/v2/mobile/setting", this::settings);
        handle("/api/v2/mobile/sdk/cdn_provider", this::cdn);
        handle("/api/v2/mobile/timestamp", this::time);
        handle("/rum/Event4Android.js", exchange -> answer(exchange, 200, probeScript));
        handle("/api/v2/mobile/sdk/user_info", this::userInfo);
        handle("/api/v2/mobile/sdk", this::data);
    }



    private void settings(HttpExchange exchange) throws Exception {
        String body = body(exchange);
        settingRequests.add(body);
        if (!hasAppKey(body)) {
            answer(exchange, 200, "{\"code\":1001,\"msg\":\"app_key missing\"}");
            return;
        }
        JSONObject data = new JSONObject();
        data.put("webview", 1).put("crash", 1).put("anr", 1).put("socket", 1).put("params", 1)
                .put("libcurl", 0).put("interactive", 1).put("license_expired", 1)
                .put("data_period", 60).put("post_interval", postInterval)
                .put("post_idle", 0).put("post_less", 0)
                .put("domain_white_list", new JSONArray().put("127.0.0.1"));
        answer(exchange, 200, new JSONObject().put("code", 1000).put("data", data).toString());
    }

    private void cdn(HttpExchange exchange) throws Exception {
        String body = body(exchange);
        if (!hasAppKey(body)) {
            answer(exchange, 200, "{\"code\":1001,\"msg\":\"app_key missing\"}");
            return;
        }
        JSONArray data = new JSONArray();
        for (java.util.Iterator<String> names = cdnTable.keys(); names.hasNext(); ) {
            String name = names.next();
            data.put(new JSONObject().put("cn_name", name).put("keywords", cdnTable.getString(name)));
        }
        answer(exchange, 200, new JSONObject().put("code", 1000).put("data", data).toString());
    }

    private void time(HttpExchange exchange) throws Exception {
        read(exchange.getRequestBody());
        JSONObject data = new JSONObject().put("timestamp", System.currentTimeMillis());
        answer(exchange, 200, new JSONObject().put("code", 1000).put("data", data).toString());
    }

    private void userInfo(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        try {
            new JSONObject(body);
        } catch (Exception e) {
            answer(exchange, 400, "{\"code\":1002,\"msg\":\"not JSON\"}");
            return;
        }
        userInfos.add(body);
        answer(exchange, 200, "{\"code\":1000}");
    }

    /**
     * The body is gzip of "type=android&version=v2&rumData=JSON", or of that form encrypted
     * (AES/CBC, Base64) when the agent encrypts.
     */
    private void data(HttpExchange exchange) throws IOException {
        byte[] raw = read(exchange.getRequestBody());
        try {
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                raw = read(new GZIPInputStream(new ByteArrayInputStream(raw)));
            }
            String form = new String(raw, StandardCharsets.UTF_8);
            if (!form.startsWith("type=")) {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.US_ASCII), "AES"),
                        new IvParameterSpec(AES_IV.getBytes(StandardCharsets.US_ASCII)));
                form = new String(cipher.doFinal(Base64.getDecoder().decode(form.trim())), StandardCharsets.UTF_8);
            }
            int start = form.indexOf("rumData=");
            if (start < 0) {
                answer(exchange, 400, "{\"code\":1002,\"msg\":\"no rumData\"}");
                return;
            }
            String rumData = form.substring(start + "rumData=".length());
            if (!rumData.startsWith("{")) {
                rumData = URLDecoder.decode(rumData, "UTF-8");
            }
            new JSONObject(rumData);
            uploads.add(rumData);
            answer(exchange, 200, "{\"code\":1000}");
        } catch (Exception e) {
            answer(exchange, 400, "{\"code\":1002,\"msg\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private static boolean hasAppKey(String body) {
        try {
            return !new JSONObject(body).optString("app_key", "").isEmpty();
        } catch (Exception e) {
            return false;
        }
    }


}
