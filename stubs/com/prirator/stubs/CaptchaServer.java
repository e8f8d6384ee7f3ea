package com.prirator.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the slider captcha's server, on localhost. get issues a fresh token and a
 * 16-character secret key and remembers them; check finds the token (once), decrypts the trail
 * with its key (AES/ECB/PKCS5, Base64) and judges it. Answers are the client's BaseBean shape:
 * repCode "0000" (success), "0011" (a field missing), "6111" (a bad trail), "6112" (an unknown
 * or used token).
 */
public class CaptchaServer extends LocalServer {
    static final long MIN_DURATION_MS = 100;
    static final long MAX_DURATION_MS = 60_000;
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final SecureRandom random = new SecureRandom();
    /** token to secret key, for the tokens issued and not yet checked. */
    public final Map<String, String> issued = new ConcurrentHashMap<String, String>();

    public CaptchaServer() throws IOException {
        handle("/captcha/mobile/get", this::get);
        handle("/captcha/mobile/check", this::check);
    }

    private void get(HttpExchange exchange) throws Exception {
        JSONObject request = new JSONObject(body(exchange));
        String captchaId = exchange.getRequestHeaders().getFirst("captchaId");
        if (empty(captchaId) || empty(request.optString("clientUid", ""))) {
            answer(exchange, 200, reply("0011", "captchaId and clientUid are required", null));
            return;
        }
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        issued.put(token, key.toString());
        answer(exchange, 200, reply("0000", null, new JSONObject().put("secretKey", key.toString()).put("token", token)));
    }

    private void check(HttpExchange exchange) throws Exception {
        JSONObject request = new JSONObject(body(exchange));
        String token = request.optString("token", "");
        String trail = request.optString("encryptedCaptchaTrailInfo", "");
        if (empty(token) || empty(trail)) {
            answer(exchange, 200, reply("0011", "token and encryptedCaptchaTrailInfo are required", null));
            return;
        }
        String key = issued.remove(token);
        if (key == null) {
            answer(exchange, 200, reply("6112", "captcha expired or unknown", null));
            return;
        }
        if (!isHumanTrail(decrypt(trail, key))) {
            answer(exchange, 200, reply("6111", "captcha check failed", null));
            return;
        }
        answer(exchange, 200, reply("0000", null, "validated-" + token));
    }

    /**
     * The trail is [[x, y, time], ...]: at least three points, times not going back, x moving
     * right overall and never back, and a drag that lasts like a hand's.
     */
    static boolean isHumanTrail(String trail) {
        try {
            JSONArray points = new JSONArray(trail);
            if (points.length() < 3) {
                return false;
            }
            for (int i = 1; i < points.length(); i++) {
                JSONArray prev = points.getJSONArray(i - 1);
                JSONArray cur = points.getJSONArray(i);
                if (cur.getLong(2) < prev.getLong(2) || cur.getDouble(0) < prev.getDouble(0)) {
                    return false;
                }
            }
            JSONArray first = points.getJSONArray(0);
            JSONArray last = points.getJSONArray(points.length() - 1);
            long duration = last.getLong(2) - first.getLong(2);
            return last.getDouble(0) > first.getDouble(0)
                    && duration >= MIN_DURATION_MS && duration <= MAX_DURATION_MS;
        } catch (Exception e) {
            return false;
        }
    }

    private static String decrypt(String base64, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static String reply(String repCode, String repMsg, Object repData) throws Exception {
        JSONObject reply = new JSONObject().put("repCode", repCode).put("success", "0000".equals(repCode));
        if (repMsg != null) {
            reply.put("repMsg", repMsg);
        }
        if (repData != null) {
            reply.put("repData", repData);
        }
        return reply.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
