/* Stand-in server (see StandInServer): the bid histories: exchange, instant warli and lottery. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class HistoryCalls {
    static void register(StandInServer server) {
        // Exchange rows carry their type in "type"; a win is dated by its result, a loss or bet by the bet.
        server.on("exchangeHistory", f -> reply(server, f,
                page(server, "exchange", f, "type", "win".equals(f.get("type")) ? "result_date" : "bet_date", "created")));
        server.on("instantWarliHistory", f -> reply(server, f,
                page(server, "instant_warli", f, "status", "date", "time")).put("Code", "200"));
        server.on("lotteryHistory", f -> reply(server, f, page(server, "lottery", f, "type", "date", "created")));
    }

    private static JSONObject reply(StandInServer server, Map<String, String> f, JSONArray rows) throws Exception {
        return new JSONObject().put("macid", server.macid(f.get("user_id"))).put("data", rows);
    }

    /** The user's rows of the asked type dated from..to (inclusive), newest first, `limit` rows from `offset`. */
    private static JSONArray page(StandInServer server, String history, Map<String, String> f, String typeKey,
                                  String dateKey, String timeKey) throws Exception {
        JSONArray all = server.data.getJSONObject("histories").getJSONObject(history).optJSONArray(f.get("user_id"));
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            String date = row.optString(dateKey);
            if (row.optString(typeKey).equals(f.get("type"))
                    && date.compareTo(f.get("from_date")) >= 0 && date.compareTo(f.get("to_date")) <= 0) {
                found.add(row);
            }
        }
        found.sort(Comparator.comparing((JSONObject row) -> row.optString(dateKey) + " " + row.optString(timeKey)).reversed());
        int offset = Integer.parseInt(f.get("offset"));
        int end = Math.min(found.size(), offset + Integer.parseInt(f.get("limit")));
        return new JSONArray(found.subList(Math.min(offset, end), end));
    }
}
