/* Stand-in server (see StandInServer): sign-in, session, wallet and maintenance calls. */
package standin;

import org.json.JSONObject;

class AccountCalls {
    static void register(StandInServer server) {
        server.on("login", f -> {
            JSONObject user = StandInServer.find(server.data.optJSONArray("users"), "mobile", f.get("mobile"));
            if (user == null || !user.optString("password").equals(f.get("password"))) {
                return new JSONObject().put("Code", 401).put("message", "Invalid mobile number or password");
            }
            user.put("macid", f.get("macid")).put("device_id", f.get("device_id"));
            JSONObject profile = new JSONObject();
            for (String key : new String[]{"id", "name", "last_name", "contact_status", "gender", "address", "city",
                    "state", "postcode", "email"}) {
                profile.put(key, user.optString(key));
            }
            profile.put("contact", user.optString("mobile"));
            return new JSONObject().put("Code", 200).put("macid", f.get("macid")).put("data", profile);
        });
        server.on("logout", f -> {
            JSONObject user = server.user(f.get("user_id"));
            if (user != null) user.put("macid", "");
            return new JSONObject().put("Code", 200).put("message", "Logged out");
        });
        server.on("getWallet", f -> {
            JSONObject user = server.user(f.get("user_id"));
            return new JSONObject().put("macid", server.macid(f.get("user_id"))).put("Code", 200)
                    .put("data", user == null ? "" : user.optString("wallet"));
        });
        server.on("appmaintenancemode", f -> new JSONObject().put("maintancemode", server.data.optInt("maintenance")));
        server.on("checkMacAddress", f -> {
            JSONObject user = server.user(f.get("user_id"));
            boolean same = user != null && user.optString("mobile").equals(f.get("mobile"))
                    && !user.optString("macid").isEmpty() && user.optString("macid").equalsIgnoreCase(f.get("macid"));
            return new JSONObject().put("data", same ? 1 : 0);
        });
    }
}
