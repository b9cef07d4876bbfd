package cn.fenvelia.waterwaveprogressdemo.device;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi MAC address from the current connection info.
 */
public class MacInfo {

    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }
}
