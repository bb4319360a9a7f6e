/* Stand-in server (see StandInServer): the IFSC lookup and bank account change requests. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

class BankCalls {
    static final String[] REQUEST_FIELDS = {"account_holder_name", "account_number", "ifsc_code", "bank_name", "upiid",
            "adharnumber"};
    static final String[] FORM_FIELDS = {"account_holder_name", "account_number", "ifsc", "bank_name", "upi_id",
            "aadhaar_number"};

    static void register(StandInServer server) {
        server.on("automaticBankName", f -> {
            JSONArray banks = new JSONArray();
            String name = server.data.optJSONObject("ifsc").optString(f.get("ifsc"));
            if (!name.isEmpty()) banks.put(new JSONObject().put("bankname", name));
            return new JSONObject().put("data", banks);
        });
        server.on("checkBankUpdateRequest", f -> {
            JSONObject request = server.data.optJSONObject("bank_requests").optJSONObject(f.get("user_id"));
            if (request == null || !request.optString("status").equals("pending")) {
                return new JSONObject().put("Code", 200).put("message", "No pending request");
            }
            JSONObject reply = new JSONObject().put("Code", 203)
                    .put("message", "Your bank account change request is pending approval.");
            for (String key : REQUEST_FIELDS) reply.put(key, request.optString(key));
            return reply;
        });
        server.on("changeBankAccount", f -> {
            String userId = f.get("user_id");
            JSONObject requests = server.data.optJSONObject("bank_requests");
            JSONObject reply = new JSONObject().put("macid", server.macid(userId));
            if (server.user(userId) == null) return reply.put("Code", 404).put("message", "User not found");
            JSONObject pending = requests.optJSONObject(userId);
            if (pending != null && pending.optString("status").equals("pending")) {
                return reply.put("Code", 203).put("message", "A request is already pending");
            }
            JSONObject request = new JSONObject().put("status", "pending");
            for (int i = 0; i < FORM_FIELDS.length; i++) request.put(REQUEST_FIELDS[i], f.get(FORM_FIELDS[i]));
            requests.put(userId, request);
            return reply.put("Code", 200).put("message", "Your bank account change request has been submitted.");
        });
    }
}
