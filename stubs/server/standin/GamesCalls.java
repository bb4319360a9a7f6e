/* Stand-in server (see StandInServer): sports book selection, lottery page and game launch URLs. */
package standin;

import org.json.JSONObject;

class GamesCalls {
    static void register(StandInServer server) {
        server.on("exchangeShowHide", f -> new JSONObject().put("data", games(server).optJSONArray("exchanges")));
        server.on("lottery", f -> {
            String userId = f.get("user_id");
            JSONObject reply = new JSONObject().put("macid", server.macid(userId));
            if (server.user(userId) == null) return reply.put("Code", 404).put("message", "User not found");
            return reply.put("Code", 200).put("url", games(server).optString("lottery_url") + "?user_id=" + userId);
        });
        server.on("getLaunchURL", f -> {
            String userId = f.get("user_id");
            String base = games(server).optJSONObject("providers").optString(f.get("provider"));
            JSONObject reply = new JSONObject().put("macid", server.macid(userId));
            if (server.user(userId) == null || base.isEmpty()) {
                return reply.put("Code", 404).put("message", "Game not available");
            }
            String url = base + "?game=" + f.get("id") + "&parent=" + f.get("parent") + "&user_id=" + userId;
            return reply.put("Code", 200).put("url", server.encrypt(url));
        });
    }

    private static JSONObject games(StandInServer server) {
        return server.data.optJSONObject("games");
    }
}
