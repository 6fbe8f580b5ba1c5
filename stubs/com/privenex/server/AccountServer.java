/*
 * Keeps accounts in memory and answers each POST by its path: serve records the path and body in
 * requests, finds the calling device's account by its X-Device-Id header, and replies 200 with a
 * JSON resultCode object, or 404 with an empty body for an unknown path. Userinfo answers 121 when
 * an account holds more devices than its limit (three devices against a limit of two, say), and
 * userinfo and disconnectbyexpiredpay answer 117 when no account holds the device.
 */
package com.privenex.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's account server (a sign-in and account service, not rebuilt): accounts
 * with their level, device limit and devices, kept in memory, answering the app's account client
 * (JSON POSTs to /{category}/{sub-category}, the calling device named by "X-Device-Id") on a
 * local port. A device that no account holds gets 117 (signed out elsewhere). General logs are
 * only recorded, in requests.
 */
public class AccountServer extends LocalServer {

    public static class Account {
        public final String email;
        public int level;
        public int deviceLimit;
        /** signs in only through a social network, with no password of its own */
        public boolean snsOnly;
        /** device id to {name, type} */
        public final LinkedHashMap<String, Object[]> devices = new LinkedHashMap<>();

        Account(String email, int level, int deviceLimit) {
            this.email = email;
            this.level = level;
            this.deviceLimit = deviceLimit;
        }

        public Account addDevice(String deviceId, String deviceName, int deviceType) {
            devices.put(deviceId, new Object[]{deviceName, deviceType});
            return this;
        }
    }

    public final List<Account> accounts = new CopyOnWriteArrayList<>();
    /** Every request received, as "/{category}/{sub-category} {body}". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private AccountServer() throws IOException {
    }

    public static AccountServer start() throws IOException {
        return new AccountServer();
    }

    public Account addAccount(String email, int level, int deviceLimit) {
        Account account = new Account(email, level, deviceLimit);
        accounts.add(account);
        return account;
    }

    private Account accountOf(String deviceId) {
        for (Account account : accounts) {
            if (account.devices.containsKey(deviceId)) {
                return account;
            }
        }
        return null;
    }

    @Override
    protected void serve(HttpExchange exchange, byte[] body) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String text = new String(body, StandardCharsets.UTF_8);
        requests.add(path + " " + text);
        JSONObject answer = answer(path, exchange.getRequestHeaders().getFirst("X-Device-Id"), new JSONObject(text));
        reply(exchange, answer == null ? 404 : 200, answer == null ? "" : answer);
    }

    private JSONObject answer(String path, String deviceId, JSONObject body) throws JSONException {
        Account account = accountOf(deviceId);
        switch (path) {
            case "/account/logout":
                return code(0);
            case "/account/userinfo": {
                if (account == null) {
                    return code(117);
                }
                JSONArray devices = new JSONArray();
                for (String id : account.devices.keySet()) {
                    Object[] device = account.devices.get(id);
                    devices.put(new JSONObject().put("deviceId", id).put("deviceName", device[0]).put("deviceType", device[1]));
                }
                return code(account.devices.size() > account.deviceLimit ? 121 : 0)
                        .put("level", account.level).put("deviceLimit", account.deviceLimit).put("deviceList", devices);
            }
            case "/account/disconnectbyexpiredpay": {
                if (account == null) {
                    return code(117);
                }
                JSONArray ids = body.getJSONArray("deviceIdList");
                for (int i = 0; i < ids.length(); i++) {
                    account.devices.remove(ids.getString(i));
                }
                return code(0);
            }
            case "/account/deviceemaillist": {
                JSONArray emails = new JSONArray();
                for (Account each : accounts) {
                    if (each.devices.containsKey(deviceId)) {
                        emails.put(each.email);
                    }
                }
                return code(0).put("emailList", emails);
            }
            case "/account/emaillogininfo": {
                String email = body.getString("email");
                for (Account each : accounts) {
                    if (each.email.equals(email)) {
                        return code(0).put("email", email).put("exist", true).put("snsOnly", each.snsOnly);
                    }
                }
                return code(0).put("email", email).put("exist", false);
            }
            case "/log/general":
                return code(0);
            default:
                return null;
        }
    }

    private static JSONObject code(int resultCode) throws JSONException {
        return new JSONObject().put("resultCode", resultCode);
    }
}
