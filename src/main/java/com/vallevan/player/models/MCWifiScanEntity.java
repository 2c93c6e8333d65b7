package com.vallevan.player.models;

/**
 * The Wi-Fi the phone is connected to: SSID without quotes, frequency in MHz and the scan
 * capabilities such as "[WPA2-PSK-CCMP][ESS]".
 */
public class MCWifiScanEntity {

    private String ssid;
    private int frequency;
    private String capabilities;

    public MCWifiScanEntity(String ssid, int frequency, String capabilities) {
        this.ssid = ssid;
        this.frequency = frequency;
        this.capabilities = capabilities;
    }

    public String getSsid() {
        return ssid;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getCapabilities() {
        return capabilities;
    }
}
