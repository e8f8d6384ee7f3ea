package com.prirator.stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push server, on localhost: user/manufacturer_register and
 * user/update_click_status. It checks the app's headers (appId, packageName, version) and the
 * fields it needs, keeps what it accepted and answers {resultCode, message, data}: 200 on
 * success, 401 when a header is missing, 400 when a field is missing.
 */
public class PushServer extends LocalServer {
    /** The token registrations accepted. */
    public final List<JSONObject> registrations = new CopyOnWriteArrayList<JSONObject>();
    /** The click statuses accepted. */
    public final List<JSONObject> clicks = new CopyOnWriteArrayList<JSONObject>();
    /** The headers of the requests accepted. */
    public final List<Headers> headers = new CopyOnWriteArrayList<Headers>();

    public PushServer() throws IOException {
        handle("/api/push/user/manufacturer_register", exchange -> keep(exchange, registrations,
                "appId", "packageName", "deviceToken", "deviceType", "manufacturerToken"));
        handle("/api/push/user/update_click_status", exchange -> keep(exchange, clicks,
                "appId", "packageName", "deviceToken"));
    }

    /** The base URL to hand to RetrofitFactory.init. */
    @Override
    public String url() {
        return super.url() + "/api/push/";
    }

    private void keep(HttpExchange exchange, List<JSONObject> store, String... required) throws Exception {
        JSONObject request = new JSONObject(body(exchange));
        for (String header : new String[] {"appId", "packageName", "version"}) {
            if (exchange.getRequestHeaders().getFirst(header) == null) {
                answer(exchange, 200, new JSONObject().put("resultCode", 401)
                        .put("message", header + " header is required").toString());
                return;
            }
        }
        for (String field : required) {
            if (request.optString(field, "").isEmpty()) {
                answer(exchange, 200, new JSONObject().put("resultCode", 400)
                        .put("message", field + " is required").toString());
                return;
            }
        }
        headers.add(exchange.getRequestHeaders());
        store.add(request);
        answer(exchange, 200, new JSONObject().put("resultCode", 200).put("message", "ok")
                .put("data", JSONObject.NULL).toString());
    }
}
