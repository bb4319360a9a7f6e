/* Stand-in server (see StandInServer): deposits: methods, manual deposit, instant deposit and its gateways. */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;

/**
 * State: "deposits" in the data file. Every deposit is recorded under requests[user id]; a manual one stays
 * pending (its UTR can't be used again), an instant one is settled by ourUpiCallback (SUCCESS credits the wallet).
 */
class DepositCalls {
    static void register(StandInServer server) {
        server.on("paymentShowHide", f -> new JSONObject().put("data", deposits(server).getJSONArray("methods")));
        server.on("howToDepositVideos", f ->
                new JSONObject().put("link", deposits(server).getJSONObject("videos").optString(f.get("type"))));
        server.on("userAddressDetails", f -> {
            JSONObject address = deposits(server).getJSONObject("addresses").optJSONObject(f.get("user_id"));
            JSONObject reply = new JSONObject().put("macid", server.macid(f.get("user_id")));
            for (String key : new String[]{"firstname", "lastname", "address", "state", "city", "pincode", "mobile"}) {
                reply.put(key, address == null ? "" : address.optString(key));
            }
            return reply;
        });

        // Manual deposit: the accounts (each field encrypted again), the options, then UTR check, request, callback.
        server.on("manualBankDetails", f -> {
            JSONObject accounts = deposits(server).getJSONObject("manual_accounts");
            JSONObject reply = new JSONObject();
            for (Iterator<String> methods = accounts.keys(); methods.hasNext(); ) {
                String method = methods.next();
                JSONObject account = accounts.getJSONObject(method);
                JSONObject encrypted = new JSONObject();
                for (Iterator<String> keys = account.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    encrypted.put(key, server.encrypt(account.getString(key)));
                }
                reply.put(method, encrypted);
            }
            return reply;
        });
        server.on("manualPayOptions", f -> new JSONObject().put("data", deposits(server).getJSONArray("manual_options")));
        server.on("testUtr", f -> new JSONObject().put("status", utrRefused(server, f.get("utr")) ? 1 : 0));
        server.on("manualPayment", f -> {
            JSONObject reply = new JSONObject().put("macid", server.macid(f.get("user_id")));
            if (server.user(f.get("user_id")) == null || utrRefused(server, f.get("utr"))) {
                return reply.put("Code", 401).put("message", "UTR number is invalid");
            }
            deposits(server).getJSONArray("used_utrs").put(f.get("utr"));
            record(server, f.get("user_id"), new JSONObject().put("kind", "manual").put("utr", f.get("utr"))
                    .put("amount", f.get("amount")).put("method", f.get("payment_type")).put("status", "pending"));
            return reply.put("Code", 200).put("message", "Deposit request received");
        });
        server.on("manualPayCallback", f -> {
            JSONObject request = StandInServer.find(requests(server, f.get("user_id")), "utr", f.get("utr"));
            return new JSONObject().put("message", request == null
                    ? "No deposit request found for UTR " + f.get("utr")
                    : "Your deposit of Rs " + request.getString("amount") + " with UTR " + request.getString("utr")
                    + " is received and will be added to your wallet after verification.");
        });
        server.on("rushPayManual", f -> {
            String order = "RP" + nextTxn(server);
            record(server, f.get("user_id"), new JSONObject().put("kind", "rushpay").put("order", order)
                    .put("amount", f.get("amount")).put("status", "pending"));
            return new JSONObject().put("macid", server.macid(f.get("user_id")))
                    .put("url", deposits(server).getString("rushpay_page") + "?order=" + order + "&amount=" + f.get("amount"));
        });

        // Instant deposit: the payee, the limits, the gateway, then the three gateways and the UPI result.
        server.on("abUpiList", f -> new JSONObject().put("Code", 200).put("data", deposits(server).getJSONObject("upi_payee")));
        server.on("automaticLimitOptions", f -> new JSONObject().put("data", deposits(server).getJSONArray("instant_limits")));
        server.on("instantPayUrls", f -> new JSONObject().put("data", deposits(server).getJSONObject("instant_gateway")));
        server.on("paygpayInstantPayment", f -> {
            String txn = instant(server, f, 3).getString("txn_id");
            if (deposits(server).getJSONObject("instant_gateway").optString("type").equals("url")) {
                return deposits(server).getString("paygpay_page") + "?txn=" + txn + "&amount=" + f.get("amount");
            }
            return "<html><body><p>Pay Rs " + f.get("amount") + " from " + f.get("upi_id") + " to "
                    + deposits(server).getJSONObject("upi_payee").getString("upi_id") + " (" + txn + ")</p>"
                    + "<button onclick=\"AndroidFunction.doneClick()\">Done</button></body></html>";
        });
        server.on("payuPayment", f -> {
            JSONObject reply = new JSONObject().put("macid", server.macid(f.get("user_id")));
            if (server.user(f.get("user_id")) == null) return reply.put("Code", 401).put("message", "Invalid user");
            if (!StandInServer.contains(deposits(server).getJSONArray("payu_apps"), f.get("upi_app"))) {
                return reply.put("Code", 401).put("message", "This UPI app is not supported, please choose another one");
            }
            return reply.put("Code", 200).put("transaction_id", instant(server, f, 6).getString("txn_id"));
        });
        server.on("rkPaygPayment", f -> new JSONObject().put("macid", server.macid(f.get("user_id"))).put("Code", 200)
                .put("transaction_id", instant(server, f, 7).getString("txn_id")));
        server.on("ourUpiCallback", f -> {
            JSONObject request = StandInServer.find(requests(server, f.get("user_id")), "txn_id", f.get("txn_id"));
            JSONObject reply = new JSONObject().put("macid", server.macid(f.get("user_id")));
            if (request == null || !request.getString("status").equals("pending")) return reply.put("Code", 404);
            request.put("status", f.get("status"));
            if (f.get("status").equals("SUCCESS")) {
                JSONObject user = server.user(f.get("user_id"));
                user.put("wallet", new BigDecimal(user.optString("wallet", "0"))
                        .add(new BigDecimal(request.getString("amount"))).toPlainString());
            }
            return reply.put("Code", 200).put("status", f.get("status"));
        });
        // The app sends no user or transaction with a cancel: nothing is settled.
        server.on("ourUpiCancelCallback", f -> new JSONObject().put("Code", 200).put("message", "Payment cancelled"));
    }

    private static JSONObject deposits(StandInServer server) throws JSONException {
        return server.data.getJSONObject("deposits");
    }

    private static JSONArray requests(StandInServer server, String userId) throws JSONException {
        JSONObject all = deposits(server).getJSONObject("requests");
        if (!all.has(userId)) all.put(userId, new JSONArray());
        return all.getJSONArray(userId);
    }

    private static JSONObject record(StandInServer server, String userId, JSONObject request) throws JSONException {
        requests(server, userId).put(request);
        return request;
    }

    private static String nextTxn(StandInServer server) throws JSONException {
        int next = deposits(server).getInt("next_txn");
        deposits(server).put("next_txn", next + 1);
        return String.valueOf(next);
    }

    /** A UTR is refused unless it is 12 digits that no deposit has used. */
    private static boolean utrRefused(StandInServer server, String utr) throws JSONException {
        return !utr.matches("\\d{12}") || StandInServer.contains(deposits(server).getJSONArray("used_utrs"), utr);
    }

    private static JSONObject instant(StandInServer server, Map<String, String> f, int gateway) throws JSONException {
        JSONObject request = new JSONObject().put("kind", "instant").put("gateway", gateway)
                .put("txn_id", "TXN" + nextTxn(server)).put("amount", f.get("amount")).put("status", "pending");
        if (f.containsKey("upi_id")) request.put("upi", f.get("upi_id"));
        if (f.containsKey("upi_app")) request.put("upi_app", f.get("upi_app"));
        return record(server, f.get("user_id"), request);
    }
}
