/* Stand-in server (see StandInServer): the profile menu: tutorials row, share link, highest winners, tutorials page. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class ProfileCalls {
    static void register(StandInServer server) {
        server.on("showHideTutorials", f -> new JSONObject()
                .put("data", new JSONObject().put("status", profile(server).optInt("tutorials"))));
        server.on("ShareLink", f -> {
            String link = profile(server).optJSONObject("share_links").optString(f.get("app_name"));
            if (link.isEmpty()) {
                return new JSONObject().put("Code", 404).put("message", "No share link for this app");
            }
            return new JSONObject().put("Code", 200).put("message", "Share link")
                    .put("data", new JSONArray().put(new JSONObject().put("link", link)));
        });
        server.on("highestWinners", f -> {
            // Highest amount first.
            JSONArray winners = profile(server).optJSONArray("highest_winners");
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < winners.length(); i++) rows.add(winners.getJSONObject(i));
            rows.sort((a, b) -> Double.compare(b.optDouble("amount"), a.optDouble("amount")));
            return new JSONObject().put("data", new JSONArray(rows));
        });
        server.on("tutorialVideosWebview", f -> {
            JSONObject profile = profile(server);
            if (profile.optInt("tutorials") != 1 || profile.optString("tutorials_page").isEmpty()) {
                return new JSONObject().put("code", 403).put("message", "Tutorials are not available");
            }
            return new JSONObject().put("code", 200).put("url", profile.optString("tutorials_page"));
        });
    }

    private static JSONObject profile(StandInServer server) {
        return server.data.optJSONObject("profile");
    }
}
