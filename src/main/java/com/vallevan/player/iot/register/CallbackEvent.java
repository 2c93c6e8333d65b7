/*
 * Callback receiving a scan result map, its SoftApConfig and a device id.
 */
package com.vallevan.player.iot.register;

import java.util.HashMap;

interface CallbackEvent {
    public void OnScanResult(HashMap<Integer, SoftApConfig.ScanResp> map,SoftApConfig softApConfig,String devId);
}
