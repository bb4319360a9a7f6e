/* Stand-in server (see StandInServer): the withdrawal tab: KYC, PAN, UPI, Aadhaar, bank details and the withdraw chain. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.Map;
import java.util.Random;

class WithdrawalCalls {
    static void register(StandInServer server) throws Exception {
        JSONObject w = server.data.getJSONObject("withdrawals");
        Random random = new Random();

        server.on("withdrawalLimit", f -> new JSONObject().put("data", w.getJSONObject("limits")));
        server.on("checkState", f -> reply(server, f).put("state", user(server, f).optString("state")));
        server.on("changeDecimal", f -> reply(server, f).put("blockmsg", account(w, f).optString("blockmsg")));
        server.on("checkKyc", f -> reply(server, f).put("kyc", String.valueOf(account(w, f).optInt("kyc"))));
        server.on("checkPan", f -> reply(server, f).put("pan", account(w, f).optString("pan").isEmpty() ? 0 : 1));
        server.onPlain("yaarpaypayoutAccountGet", f -> {
            JSONObject account = account(w, f);
            JSONObject bank = account.optJSONObject("bank");
            if (bank == null) return reply(server, f).put("Code", 404).put("message", "No bank details saved");
            JSONObject data = new JSONObject();
            for (String key : new String[]{"account_holder_name", "account_number", "ifsc_code", "bank_name"}) {
                data.put(key, server.encrypt(bank.optString(key)));
            }
            data.put("upiid", server.encrypt(account.optString("upi")));
            return reply(server, f).put("Code", 200).put("data", data);
        });
        server.on("savePancards", f -> {
            JSONObject user = user(server, f);
            String holder = w.getJSONObject("pan_holders").optString(f.get("pan_number"));
            if (holder.isEmpty() || !holder.equalsIgnoreCase(user.optString("name") + " " + user.optString("last_name"))) {
                return reply(server, f).put("status", 0).put("message", "PAN details do not match your name");
            }
            account(w, f).put("pan", f.get("pan_number"));
            return reply(server, f).put("status", 1).put("message", "PAN verified");
        });
        server.on("adharSendOtp", f -> {
            if (w.getJSONObject("aadhaar_holders").optString(f.get("aadhaar_number")).isEmpty()) {
                return new JSONObject().put("Code", 422).put("message", "Invalid Aadhaar number");
            }
            String clientId = "client_" + (w.getJSONObject("otps").length() + 1);
            // The OTP goes to the Aadhaar holder's phone; the stand-in keeps it in its state.
            String otp = String.format("%06d", random.nextInt(1000000)); // six digits, a leading 0 among them
            w.getJSONObject("otps").put(clientId, new JSONObject().put("aadhaar", f.get("aadhaar_number")).put("otp", otp));
            return new JSONObject().put("Code", 200).put("clientid", clientId).put("message", "OTP sent");
        });
        server.on("blockAccountAdharNumber", f -> {
            JSONObject blocked = w.getJSONObject("blocked");
            boolean isBlocked = StandInServer.contains(blocked.getJSONArray("accounts"), f.get("account_number"))
                    || StandInServer.contains(blocked.getJSONArray("aadhaar"), f.get("aadhaar_number"));
            return new JSONObject().put("status", isBlocked ? 1 : 0);
        });
        server.on("blockUserdevice", f -> {
            w.getJSONObject("blocked").getJSONArray("devices")
                    .put(new JSONObject().put("user_id", f.get("user_id")).put("macid", server.macid(f.get("user_id"))));
            return new JSONObject().put("Code", 200).put("message", "Device blocked");
        });
        server.on("saveKycDocument", f -> {
            if (server.user(f.get("user_id")) == null) {
                return reply(server, f).put("Code", 401).put("message", "Unknown user");
            }
            JSONObject otp = w.getJSONObject("otps").optJSONObject(f.get("client_id"));
            if (otp == null || otp.optBoolean("used") || !otp.optString("otp").equals(f.get("otp"))) {
                return reply(server, f).put("Code", 200).put("status", 2).put("message", "Invalid OTP");
            }
            String aadhaar = otp.optString("aadhaar");
            if (!w.getJSONObject("aadhaar_holders").optString(aadhaar).equalsIgnoreCase(f.get("account_holder_name"))) {
                return reply(server, f).put("Code", 200).put("status", 5)
                        .put("message", "The account holder name does not match the Aadhaar");
            }
            otp.put("used", true);
            account(w, f).put("kyc", 1).put("aadhaar", aadhaar);
            return reply(server, f).put("Code", 200).put("status", 1).put("message", "KYC verified");
        });
        server.on("addBankDetails", f -> {
            account(w, f).put("bank", new JSONObject().put("account_holder_name", f.get("account_holder_name"))
                    .put("account_number", f.get("account_number")).put("ifsc_code", f.get("ifsc"))
                    .put("bank_name", f.get("bank_name")));
            return reply(server, f).put("Code", 200).put("message", "Bank details saved");
        });
        server.on("verifyUpi", f -> {
            String holder = w.getJSONObject("upi_holders").optString(f.get("upi_id"));
            if (holder.isEmpty() || !holder.equalsIgnoreCase(f.get("account_holder_name"))) {
                return reply(server, f).put("status", "201").put("message", "UPI ID is not registered to the account holder");
            }
            account(w, f).put("upi", f.get("upi_id"));
            return reply(server, f).put("status", "200").put("message", "UPI verified");
        });
        server.on("sendWithdrawYar", f -> {
            JSONObject user = server.user(f.get("user_id"));
            if (user == null) return new JSONObject().put("Code", 401).put("message", "Unknown user");
            JSONObject hours = w.getJSONObject("hours");
            int hour = LocalTime.now().getHour();
            if (hour < hours.getInt("from") || hour >= hours.getInt("to")) {
                return new JSONObject().put("Code", 203).put("message",
                        "Withdrawals are accepted from " + hours.getInt("from") + ":00 to " + hours.getInt("to") + ":00 only");
            }
            JSONObject limits = w.getJSONObject("limits");
            BigDecimal wallet = new BigDecimal(user.optString("wallet", "0"));
            BigDecimal amount = new BigDecimal(f.get("amount"));
            if (amount.compareTo(BigDecimal.valueOf(limits.getInt("minamt"))) < 0
                    || amount.compareTo(BigDecimal.valueOf(limits.getInt("maxamt"))) > 0 || amount.compareTo(wallet) > 0) {
                return new JSONObject().put("Code", 400).put("message", "Amount not allowed");
            }
            user.put("wallet", wallet.subtract(amount).stripTrailingZeros().toPlainString());
            JSONArray records = w.getJSONArray("records");
            records.put(new JSONObject().put("id", records.length() + 1).put("user_id", f.get("user_id"))
                    .put("amount", f.get("amount")).put("account_holder_name", f.get("account_holder_name"))
                    .put("account_number", f.get("account_number")).put("ifsc", f.get("ifsc"))
                    .put("state", f.get("state")).put("status", "pending"));
            return new JSONObject().put("Code", 200).put("message", "Withdrawal request received");
        });
    }

    /** A reply carrying the MAC address that the user signed in with. */
    private static JSONObject reply(StandInServer server, Map<String, String> f) throws Exception {
        return new JSONObject().put("macid", server.macid(f.get("user_id")));
    }

    private static JSONObject user(StandInServer server, Map<String, String> f) throws Exception {
        JSONObject user = server.user(f.get("user_id"));
        return user == null ? new JSONObject() : user;
    }

    /** The user's withdrawal account (KYC, PAN, UPI, bank), a new one for a user without any. */
    private static JSONObject account(JSONObject w, Map<String, String> f) throws Exception {
        JSONObject users = w.getJSONObject("users");
        if (!users.has(f.get("user_id"))) users.put(f.get("user_id"), new JSONObject().put("kyc", 0));
        return users.getJSONObject(f.get("user_id"));
    }
}
