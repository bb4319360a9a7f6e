/*
 * Static helpers around one private preferences file that every screen opens by the same fixed
 * name. The device helpers return a fixed placeholder instead of null. Each field check trims the
 * text, then either sets the field's error or clears it, and returns the outcome.
 */
package com.pritador.project.ls.validations;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.regex.Pattern;

/**
 * Shared helpers: the app preferences, device identity, toasts and field checks. A failed field
 * check sets the field's error to the given message and returns false.
 */
public class Validations {
    private static final String PREFS_NAME = "ls_app_prefs";
    /** What Android reports when the real MAC address is hidden. */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";
    private static final String UNKNOWN_DEVICE_ID = "0000000000000000";
    /**
     * ABCD0123456 matches; ABCD1123456 fails on the fifth character, and lower-case letters fail
     * because matching is case-sensitive.
     */
    private static final Pattern IFSC = Pattern.compile("^[A-Z]{4}0[A-Z0-9]{6}$");
    /**
     * Digits only, 9 to 18 of them: 123456789 passes, while 12345678 and 1234 5678 9 fail.
     */
    private static final Pattern BANK_AC = Pattern.compile("^[0-9]{9,18}$");

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void networkError(Context context) {
        showToast(context, "Please check your internet connection");
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        // A null context skips the toast silently.
        if (context != null) {
            Toast.makeText(context, message, duration).show();
        }
    }

    /** The Wi-Fi MAC address that Android reports, or 02:00:00:00:00:00 when it is hidden. */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            // On newer Android versions the system itself reports 02:00:00:00:00:00 here, which
            // passes isValidString and is returned as is.
            String mac = info == null ? null : info.getMacAddress();
            if (isValidString(mac)) {
                return mac;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return HIDDEN_MAC;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null, blank or literal "null" id maps to the placeholder.
        return isValidString(id) ? id : UNKNOWN_DEVICE_ID;
    }

    public static boolean isVpnEnabled(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        // True only when the active network's capabilities include the VPN transport; null
        // capabilities count as no VPN.
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /** True when every value is non-null, not blank and not the text "null". */
    public static boolean isValidString(String... values) {
        // A null array fails, but an empty argument list passes because the loop never runs.
        if (values == null) {
            return false;
        }
        for (String value : values) {
            if (!isValidStringNull(value)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidStringNull(String value) {
        // The value is trimmed before both tests, so " NULL " and "   " both fail.
        return value != null && !value.trim().isEmpty() && !value.trim().equalsIgnoreCase("null");
    }

    public static boolean hasTextLayout(EditText field, String errorMsg) {
        if (field.getText().toString().trim().isEmpty()) {
            field.setError(errorMsg);
            return false;
        }
        field.setError(null);
        return true;
    }

    /** Bank account number: 9 to 18 digits. An empty field passes unless required. */
    public static boolean isBankAc(EditText field, boolean required, String errorMsg) {
        return matches(field, BANK_AC, required, errorMsg);
    }

    /** IFSC: four capital letters, a 0, then six capital letters or digits. */
    public static boolean isIFSC(EditText field, boolean required, String errorMsg) {
        return matches(field, IFSC, required, errorMsg);
    }

    private static boolean matches(EditText field, Pattern pattern, boolean required, String errorMsg) {
        String text = field.getText().toString().trim();
        // Empty text fails only when required; non-empty text must match the whole pattern. So
        // with required false, an empty field passes and its error is cleared.
        if ((text.isEmpty() && required) || (!text.isEmpty() && !pattern.matcher(text).matches())) {
            field.setError(errorMsg);
            return false;
        }
        field.setError(null);
        return true;
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Only NameNotFoundException maps to false; any other exception propagates.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setImageBackground(Context context, int resId, ImageView imageView) {
        imageView.setBackground(ContextCompat.getDrawable(context, resId));
    }

    public static int convertDipToPixels(Context context, float dips) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.625 gives 26.25 + 0.5, which casts to 26.
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
