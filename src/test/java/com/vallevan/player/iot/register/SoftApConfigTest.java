/*
 * Exercises SoftApConfig's line protocol over loopback sockets. start_softapconfig runs on its own
 * thread and listens on port 18543; each connection brings one newline-ended line of "$KEY=value;"
 * fields. Once a line with the device MAC and a SCAN-LIST arrives, the callback receives the
 * parsed networks and the MAC. send_device_profile then connects to the sensor on port 18542 and
 * writes, as one line, the profile given to set_user_info.
 */
package com.vallevan.player.iot.register;

import com.vallevan.player.register.RegisterTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SoftApConfigTest {

    /**
     * Opens a fresh connection for each message, because the listener reads one line per
     * connection. The trailing newline ends that line.
     */
    private static void sendToPhone(String line) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 18543)) {
            OutputStream out = socket.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void sensorLinesGiveItsAddressAndNetworksAndTheProfileGoesBackInOneLine() throws Exception {
        Map<Integer, SoftApConfig.ScanResp> networks = new HashMap<>();
        String[] sensorMac = new String[1];
        // The map is keyed by each SSID's position among the tab-separated fields: Home is field 0
        // and Cafe is field 3, after Home, WPA2PSK and the MAC.
        SoftApConfig config = new SoftApConfig((map, ap, mac) -> {
            networks.putAll(map);
            sensorMac[0] = mac;
        });
        // start_softapconfig blocks while it listens, so it runs on a separate thread.
        new Thread(() -> config.start_softapconfig(10)).start();
        RegisterTestSupport.waitUntil(0, () -> config.tcpSvrSocket != null);

        // A line the phone does not know, an address alone and a connection closed without a line are skipped,
        // and it goes on listening.
        sendToPhone("$HELLO;");
        sendToPhone("$MAC-DEV=00:11:22:33:44:55;");
        new Socket("127.0.0.1", 18543).close();
        sendToPhone("$MAC-DEV=00:11:22:33:44:55;$IP-DEV=127.0.0.1;");
        sendToPhone("$MAC-DEV=00:11:22:33:44:55;$SCAN-LIST=Home\tWPA2PSK\tAA:BB:CC:DD:EE:02\tCafe\tOPEN\t11:22:33:44:55:66;");
        RegisterTestSupport.waitUntil(0, () -> sensorMac[0] != null);
        assertEquals("00:11:22:33:44:55", sensorMac[0]);
        assertEquals(2, networks.size());
        assertEquals("Home", networks.get(0).get_ssid());
        assertEquals("Cafe", networks.get(3).get_ssid());
        assertEquals("OPEN", networks.get(3).get_auth());
        assertEquals("11:22:33:44:55:66", networks.get(3).get_mac());

        // A loopback server on 18542 plays the sensor. It must be bound before send_device_profile
        // connects.
        try (ServerSocket sensorPort = new ServerSocket(18542, 1, InetAddress.getByName("127.0.0.1"))) {
            config.set_user_info("Front door", "Home", "secret1", "WPA2PSK", "7", "0", "0123456789ABCDEF");
            config.send_device_profile();
            try (Socket socket = sensorPort.accept()) {
                // The sensor MAC comes first. The profile fields follow, each ended by a tab:
                // ssid, password, auth, "7", "0", the name (moved from first argument to sixth
                // field, with its space written as '+') and the last argument.
                assertEquals("$MAC-DEV=00:11:22:33:44:55;$PROFILE-DEV=Home\tsecret1\tWPA2PSK\t7\t0\tFront+door\t0123456789ABCDEF\t;",
                        new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }
}
