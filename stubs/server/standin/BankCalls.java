/* Stand-in server (see StandInServer): the IFSC lookup and bank account change requests. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

class BankCalls {
    static void register(StandInServer server) {
        server.on("automaticBankName", f -> {
            JSONArray banks = new JSONArray();
            String name = server.data.optJSONObject("ifsc").optString(f.get("ifsc"));
            if (!name.isEmpty()) banks.put(new JSONObject().put("bankname", name));
            return new JSONObject().put("data", banks);
        });
    }
}
