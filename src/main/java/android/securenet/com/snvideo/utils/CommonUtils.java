package android.securenet.com.snvideo.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import androidx.core.content.ContextCompat;

public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * The phone's current SSID as Android reports it: in double quotes, or "<unknown ssid>" when it
     * can't be read.
     */
    public static String getWiFiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getSSID();
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
