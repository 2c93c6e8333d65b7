package com.vallevan.player.common;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.vallevan.player.MCApplication;
import com.vallevan.player.managers.MCFileManager;
import com.vallevan.player.models.MCWifiScanEntity;
import com.vallevan.utils.Utility;

import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;

public class CommonUtils {

    public static String getVersionName(Context context) {
        return MCApplication.getAppVersionName(context);
    }

    public static void showToastMessage(Context context, String message) {
        Utility.getInstance(context).showToast(context, message);
    }

    public static boolean hasSdcard() {
        return !MCFileManager.getStorageDirectory().equals("unmounted");
    }

    /**
     * Byte count as text with one decimal, e.g. 9.4 GB; si counts in steps of 1000, otherwise of 1024.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        return String.format(Locale.US, "%.1f %cB", bytes / Math.pow(unit, exp), "KMGTPE".charAt(exp - 1));
    }

    /**
     * A new id for one registration attempt: 8 random bytes as 16 upper-case hex digits.
     */
    public static String getUDID8Byte() {
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        StringBuilder udid = new StringBuilder();
        for (byte b : bytes)
            udid.append(String.format("%02X", b));
        return udid.toString();
    }

    /**
     * The Wi-Fi the phone is connected to, looked up by BSSID in the last scan for its frequency
     * and capabilities; null when not connected.
     */
    public static MCWifiScanEntity getWifiScan(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getNetworkId() == -1)
            return null;

        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult scan : results) {
                if (scan.BSSID != null && scan.BSSID.equals(info.getBSSID()))
                    return new MCWifiScanEntity(scan.SSID, scan.frequency, scan.capabilities);
            }
        }
        return new MCWifiScanEntity(info.getSSID().replace("\"", ""), info.getFrequency(), "");
    }
}
