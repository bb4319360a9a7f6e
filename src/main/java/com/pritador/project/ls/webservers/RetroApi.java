/*
 * Declares the app's HTTP endpoints as a Retrofit interface, which SSLPinning.getRetrofit() turns
 * into live calls by resolving each relative path against its base URL. Most methods post a
 * URL-encoded form whose keys are the @Field names, and the parameterless ones are plain GETs.
 * Each method returns a Call<String> that does nothing until it is executed or enqueued. With the
 * Retrofit from SSLPinning, enqueued callbacks run on the main thread, and the scalars converter,
 * registered ahead of Gson, hands back the raw body. The caller decrypts and parses that text, so
 * nothing here checks or shapes the server's data.
 */
package com.pritador.project.ls.webservers;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The app server's calls. Every argument is MCrypt hex text and every reply body is a String
 * (hex cipher text, except yaarpaypayoutAccountGet, whose body is plain JSON).
 */
public interface RetroApi {

    // Sign-in and session
    @FormUrlEncoded
    @POST("login")
    Call<String> login(
            @Field("mobile") String mobile, @Field("password") String password, @Field("macid") String macid,
            @Field("device_id") String deviceId);
    @FormUrlEncoded
    @POST("logout")
    Call<String> logout(@Field("user_id") String userId);
    /**
     * Repeats login's macid and device_id keys alongside the user id and mobile. Every parameter
     * is a String, so Java cannot catch two swapped arguments; the key each value goes under comes
     * only from its position in this signature, and callers must match it.
     */
    @FormUrlEncoded
    @POST("checkMacAddress")
    Call<String> checkMacAddress(
            @Field("user_id") String userId, @Field("macid") String macid, @Field("mobile") String mobile,
            @Field("device_id") String deviceId);
    @FormUrlEncoded
    @POST("appmaintenancemode")
    Call<String> appmaintenancemode(
            @Field("latitude") String latitude, @Field("longitude") String longitude, @Field("city") String city,
            @Field("state") String state, @Field("country") String country, @Field("pincode") String pincode);

    // Wallet and deposit
    @FormUrlEncoded
    @POST("getWallet")
    Call<String> getWallet(@Field("user_id") String userId);
    /**
     * Takes the same six location strings as appmaintenancemode, in the same order, so one
     * geocoded set of values can be passed to both without reordering.
     */
    @FormUrlEncoded
    @POST("paymentShowHide")
    Call<String> paymentShowHide(
            @Field("latitude") String latitude, @Field("longitude") String longitude, @Field("city") String city,
            @Field("state") String state, @Field("country") String country, @Field("pincode") String pincode);
    @GET("instantPayUrls")
    Call<String> instantPayUrls();
    /**
     * Sends the profile's address, city, postcode and state beside the device's geocoded geo_city,
     * geo_state, geo_country and geo_pincode, so both address sources travel in one form. With
     * seventeen String parameters a misplaced argument still compiles, so count positions against
     * this list.
     */
    @FormUrlEncoded
    @POST("paygpayInstantPayment")
    Call<String> paygpayInstantPayment(
            @Field("user_id") String userId, @Field("amount") String amount, @Field("address") String address,
            @Field("firstname") String firstname, @Field("lastname") String lastname, @Field("email") String email,
            @Field("mobile") String mobile, @Field("city") String city, @Field("postcode") String postcode,
            @Field("upi_id") String upiId, @Field("latitude") String latitude, @Field("longitude") String longitude,
            @Field("state") String state, @Field("geo_city") String geoCity, @Field("geo_state") String geoState,
            @Field("geo_country") String geoCountry, @Field("geo_pincode") String geoPincode);
    /**
     * Carries the same payer and location keys as paygpayInstantPayment, with upi_app and
     * payment_mode in place of upi_id. The UPI arguments sit after state here instead of before
     * latitude, so an argument list cannot be reused between the two.
     */
    @FormUrlEncoded
    @POST("payuPayment")
    Call<String> payuPayment(
            @Field("user_id") String userId, @Field("amount") String amount, @Field("address") String address,
            @Field("firstname") String firstname, @Field("lastname") String lastname, @Field("email") String email,
            @Field("mobile") String mobile, @Field("city") String city, @Field("postcode") String postcode,
            @Field("latitude") String latitude, @Field("longitude") String longitude, @Field("state") String state,
            @Field("upi_app") String upiApp, @Field("payment_mode") String paymentMode,
            @Field("geo_city") String geoCity, @Field("geo_state") String geoState,
            @Field("geo_country") String geoCountry, @Field("geo_pincode") String geoPincode);
    /**
     * Adds product and upi_id to payuPayment's keys and moves payment_mode ahead of latitude.
     * These are nineteen positional Strings, so each caller's order has to be checked against this
     * declaration.
     */
    @FormUrlEncoded
    @POST("rkPaygPayment")
    Call<String> rkPaygPayment(
            @Field("user_id") String userId, @Field("amount") String amount, @Field("address") String address,
            @Field("firstname") String firstname, @Field("lastname") String lastname, @Field("email") String email,
            @Field("mobile") String mobile, @Field("city") String city, @Field("postcode") String postcode,
            @Field("payment_mode") String paymentMode, @Field("latitude") String latitude,
            @Field("longitude") String longitude, @Field("product") String product, @Field("state") String state,
            @Field("upi_id") String upiId, @Field("geo_city") String geoCity, @Field("geo_state") String geoState,
            @Field("geo_country") String geoCountry, @Field("geo_pincode") String geoPincode);
    @FormUrlEncoded
    @POST("userAddressDetails")
    Call<String> userAddressDetails(@Field("user_id") String userId);
    @GET("automaticLimitOptions")
    Call<String> automaticLimitOptions();
    @FormUrlEncoded
    @POST("howToDepositVideos")
    Call<String> howToDepositVideos(@Field("type") String type);
    @GET("abUpiList")
    Call<String> abUpiList();
    /**
     * Reports a UPI outcome with the status, amount, reference and transaction ids, currency and
     * response code. The cancel variant below sends the status alone, with no user id or amount.
     */
    @FormUrlEncoded
    @POST("ourUpiCallback")
    Call<String> ourUpiCallback(
            @Field("status") String status, @Field("amount") String amount, @Field("ref_id") String refId,
            @Field("txn_id") String txnId, @Field("currency") String currency,
            @Field("response_code") String responseCode, @Field("user_id") String userId);
    @FormUrlEncoded
    @POST("ourUpiCancelCallback")
    Call<String> ourUpiCancelCallback(@Field("status") String status);
    @GET("manualBankDetails")
    Call<String> manualBankDetails();
    @GET("manualPayOptions")
    Call<String> manualPayOptions();
    /**
     * Shares utr, user_id and amount with manualPayment and manualPayCallback, so a UTR can be
     * checked with the same three values that the later payment calls carry.
     */
    @FormUrlEncoded
    @POST("testUtr")
    Call<String> testUtr(@Field("utr") String utr, @Field("user_id") String userId, @Field("amount") String amount);
    @FormUrlEncoded
    @POST("manualPayment")
    Call<String> manualPayment(
            @Field("user_id") String userId, @Field("amount") String amount, @Field("utr") String utr,
            @Field("firstname") String firstname, @Field("lastname") String lastname, @Field("mobile") String mobile,
            @Field("payment_type") String paymentType, @Field("address") String address, @Field("city") String city,
            @Field("state") String state, @Field("postcode") String postcode, @Field("email") String email);
    @FormUrlEncoded
    @POST("manualPayCallback")
    Call<String> manualPayCallback(
            @Field("utr") String utr, @Field("user_id") String userId, @Field("amount") String amount,
            @Field("firstname") String firstname, @Field("lastname") String lastname, @Field("mobile") String mobile);
    @FormUrlEncoded
    @POST("rushPayManual")
    Call<String> rushPayManual(
            @Field("user_id") String userId, @Field("amount") String amount, @Field("address") String address,
            @Field("city") String city, @Field("postcode") String postcode, @Field("firstname") String firstname,
            @Field("lastname") String lastname, @Field("email") String email, @Field("mobile") String mobile,
            @Field("latitude") String latitude, @Field("longitude") String longitude, @Field("state") String state,
            @Field("geo_city") String geoCity, @Field("geo_state") String geoState,
            @Field("geo_country") String geoCountry, @Field("geo_pincode") String geoPincode);
    @FormUrlEncoded
    @POST("getLaunchURL")
    Call<String> getLaunchURL(
            @Field("id") String id, @Field("parent") String parent, @Field("provider") String provider,
            @Field("user_id") String userId);

    // Withdrawal, KYC and bank account
    @GET("withdrawalLimit")
    Call<String> withdrawalLimit();
    @FormUrlEncoded
    @POST("checkState")
    Call<String> checkState(@Field("user_id") String userId);
    @FormUrlEncoded
    @POST("changeDecimal")
    Call<String> changeDecimal(@Field("user_id") String userId);
    @FormUrlEncoded
    @POST("checkKyc")
    Call<String> checkKyc(@Field("user_id") String userId);
    @FormUrlEncoded
    @POST("yaarpaypayoutAccountGet")
    Call<String> yaarpaypayoutAccountGet(@Field("user_id") String userId);
    /**
     * Needs only the IFSC and no user id, so it can be called while a bank form is still being
     * filled.
     */
    @FormUrlEncoded
    @POST("automaticBankName")
    Call<String> automaticBankName(@Field("ifsc") String ifsc);
    @FormUrlEncoded
    @POST("savePancards")
    Call<String> savePancards(@Field("user_id") String userId, @Field("pan_number") String panNumber);
    @FormUrlEncoded
    @POST("checkPan")
    Call<String> checkPan(@Field("user_id") String userId);
    @FormUrlEncoded
    @POST("adharSendOtp")
    Call<String> adharSendOtp(@Field("aadhaar_number") String aadhaarNumber);
    @FormUrlEncoded
    @POST("blockAccountAdharNumber")
    Call<String> blockAccountAdharNumber(
            @Field("aadhaar_number") String aadhaarNumber, @Field("account_number") String accountNumber);
    @FormUrlEncoded
    @POST("blockUserdevice")
    Call<String> blockUserdevice(@Field("user_id") String userId);
    /**
     * Sends the same keys as addBankDetails plus client_id and otp. account_number, ifsc and
     * account_holder_name keep one spelling across these calls and sendWithdrawYar.
     */
    @FormUrlEncoded
    @POST("saveKycDocument")
    Call<String> saveKycDocument(
            @Field("user_id") String userId, @Field("account_holder_name") String accountHolderName,
            @Field("account_number") String accountNumber, @Field("ifsc") String ifsc,
            @Field("bank_name") String bankName, @Field("client_id") String clientId, @Field("otp") String otp);
    @FormUrlEncoded
    @POST("addBankDetails")
    Call<String> addBankDetails(
            @Field("user_id") String userId, @Field("account_holder_name") String accountHolderName,
            @Field("account_number") String accountNumber, @Field("ifsc") String ifsc,
            @Field("bank_name") String bankName);
    @FormUrlEncoded
    @POST("verifyUpi")
    Call<String> verifyUpi(
            @Field("upi_id") String upiId, @Field("account_holder_name") String accountHolderName,
            @Field("user_id") String userId);
    @FormUrlEncoded
    @POST("sendWithdrawYar")
    Call<String> sendWithdrawYar(
            @Field("account_holder_name") String accountHolderName, @Field("account_number") String accountNumber,
            @Field("ifsc") String ifsc, @Field("bank_type") String bankType, @Field("amount") String amount,
            @Field("user_id") String userId, @Field("state") String state);
    @FormUrlEncoded
    @POST("checkBankUpdateRequest")
    Call<String> checkBankUpdateRequest(@Field("user_id") String userId);
    /**
     * Carries the six values of the bank account change form after the user id: holder name,
     * account number, IFSC, bank name, UPI id and Aadhaar number. Unlike addBankDetails, it also
     * sends upi_id and aadhaar_number.
     */
    @FormUrlEncoded
    @POST("changeBankAccount")
    Call<String> changeBankAccount(
            @Field("user_id") String userId, @Field("account_holder_name") String accountHolderName,
            @Field("account_number") String accountNumber, @Field("ifsc") String ifsc,
            @Field("bank_name") String bankName, @Field("upi_id") String upiId,
            @Field("aadhaar_number") String aadhaarNumber);

    // Histories (type: win/los/bet, or W/L/P for instant warli; dates yyyy-MM-dd)
    @FormUrlEncoded
    @POST("exchangeHistory")
    Call<String> exchangeHistory(
            @Field("user_id") String userId, @Field("type") String type, @Field("offset") String offset,
            @Field("limit") String limit, @Field("from_date") String fromDate, @Field("to_date") String toDate);
    /**
     * All three history calls share one parameter list, so a screen can switch endpoints without
     * changing its arguments. offset and limit travel as strings, so any paging arithmetic is done
     * by the caller before the call.
     */
    @FormUrlEncoded
    @POST("instantWarliHistory")
    Call<String> instantWarliHistory(
            @Field("user_id") String userId, @Field("type") String type, @Field("offset") String offset,
            @Field("limit") String limit, @Field("from_date") String fromDate, @Field("to_date") String toDate);
    @FormUrlEncoded
    @POST("lotteryHistory")
    Call<String> lotteryHistory(
            @Field("user_id") String userId, @Field("type") String type, @Field("offset") String offset,
            @Field("limit") String limit, @Field("from_date") String fromDate, @Field("to_date") String toDate);

    // Games, profile and tutorials
    @FormUrlEncoded
    @POST("lottery")
    Call<String> lottery(@Field("user_id") String userId);
    @GET("exchangeShowHide")
    Call<String> exchangeShowHide();
    @GET("highestWinners")
    Call<String> highestWinners();
    /**
     * The path keeps its capital S. URL paths are case-sensitive, so renaming it to camel case
     * would reach a different endpoint.
     */
    @FormUrlEncoded
    @POST("ShareLink")
    Call<String> ShareLink(@Field("app_name") String appName);
    @GET("showHideTutorials")
    Call<String> showHideTutorials();
    @GET("getTutorialVideos")
    Call<String> getTutorialVideos();
    @GET("tutorialVideosWebview")
    Call<String> tutorialVideosWebview();
}
