/*
 * Runs a Wi-Fi provisioning exchange with a device over TCP. A listener thread accepts one-line
 * messages on port 18543 and parses either the device's MAC and IP or a Wi-Fi scan list, which it
 * hands to the callback. A watchdog thread counts down the timeout about once a second and
 * restarts the listener when an accepted connection sends no line within 15 ticks.
 * start_softapconfig blocks until both threads end and returns config_result, which becomes true
 * only when send_device_profile delivers the profile from set_user_info to port 18542 of the
 * device learned earlier.
 */
package com.vallevan.player.iot.register;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.HashMap;

public class SoftApConfig {

    //========================================================================
    // scan resp list class
    //========================================================================
    public class ScanResp {
        /**
         * One scan entry, filled from three consecutive tab-separated fields of a scan-list
         * message, in the order the device sends them.
         */
        String ssid, auth, mac;

        public ScanResp(String _ssid, String _auth, String _mac) {
            ssid = _ssid;
            auth = _auth;
            mac = _mac;
        }

        public String get_ssid() {
            return ssid;
        }

        public String get_auth() {
            return auth;
        }

        public String get_mac() {
            return mac;
        }
    }

    //========================================================================
    // Thread #1 : TCP RX THREAD
    //========================================================================
    class tcp_rx_thread implements Runnable {
        SoftApConfig config = null;
        CallbackEvent handler = null;
        /**
         * Kept in the runnable as well as the outer fields so the finally block closes the objects
         * this thread opened.
         */
        BufferedReader br = null;
        ServerSocket svr = null;
        Socket sock = null;

        public tcp_rx_thread(SoftApConfig _c, CallbackEvent _h) {
            config = _c;
            handler = _h;
        }

        @Override
        public void run() {
            Log.d("sjhong", "###### TCP RX THREAD --> START");

            String line;
            String[] tokens;
            String[] list;

            try {
                //-----------------------------------------------------
                // listen for messages from the device
                //-----------------------------------------------------
                tcpSvrSocket = svr = new ServerSocket(TCP_PORT_RX);

                //-----------------------------------------------------
                // stand-by socket
                //-----------------------------------------------------
                while (!Thread.currentThread().isInterrupted()) {
                    // Publishing the accepted socket in tcpSocket lets the watchdog close it if
                    // the peer never sends a line.
                    tcpSocket = sock = svr.accept();
                    // Setting need_check with a zeroed counter starts the watchdog's 15-tick limit
                    // for this connection.
                    need_check = true;
                    tcpRxLoop = 0;

                    Log.d("sjhong", "TCP ACCEPT WITH " + sock.getInetAddress());
                    br = new BufferedReader(new InputStreamReader(sock.getInputStream()));

                    // Only the first line of each connection is read; closing the reader also
                    // closes the socket's stream and so the connection.
                    line = br.readLine();
                    br.close();
                    need_check = false;
                    // A null line means the peer closed without sending anything, so the loop
                    // waits for the next connection.
                    if (line == null) continue;

                    Log.d("sjhong", "TCP RECV >> " + line);

                    //-----------------------------------------------------
                    // parse
                    //    $MAC-DEV=<mac>;$IP-DEV=<ip>;
                    //    $MAC-DEV=<mac>;$SCAN-LIST=<ssid>\t<auth>\t<mac>\t...;
                    //-----------------------------------------------------
                    tokens = line.split(DEL);

                    // Example: "$MAC-DEV=m1;$IP-DEV=ip1;" splits on ";" into "$MAC-DEV=m1" and
                    // "$IP-DEV=ip1", giving dev_mac "m1" and dev_ip "ip1". A line lacking the MAC
                    // code or a second token is logged and dropped.
                    if (tokens.length > 1 && tokens[0].contains(PCODE_MAC_DEV)) {
                        if (tokens[1].contains(PCODE_IP_DEV)) {
                            dev_mac = parse_sub_token(tokens[0]);
                            dev_ip = parse_sub_token(tokens[1]);
                            Log.d("sjhong", "dev_mac : " + dev_mac);
                            Log.d("sjhong", "dev_ip : " + dev_ip);
                        } else if(tokens[1].contains(PCODE_SCAN_LIST)) {
                            String scan_list = parse_sub_token(tokens[1]);
                            list = scan_list.split(DEL2);

                            String _ssid, _auth, _mac;
                            // Each scan message replaces the previous list in the map that
                            // get_ssid_scan_list also returns.
                            ssid_maplist.clear();
                            // Keys are the list index of each triple, so 0, 3, 6 and not 0, 1, 2.
                            // Seven fields give entries 0 and 3, and the seventh field is ignored.
                            for(int i = 0; i + 2 < list.length; i+=3) {
                                _ssid = list[i];
                                _auth = list[i+1];
                                _mac = list[i+2];
                                ssid_maplist.put(i, new ScanResp(_ssid, _auth, _mac));
                            }

                            if (handler != null) {
                                // The callback receives the shared map itself plus the MAC from
                                // the first token.
                                handler.OnScanResult(ssid_maplist, config, parse_sub_token(tokens[0]));
                            }
                        }
                    } else {
                        Log.d("sjhong", "error: invalid packet... ");
                    }
                }
            } catch (Exception ex) {
                Log.e("sjhong", "" + ex.toString());
            } finally {
                try {
                    br.close();
                    sock.close();
                    svr.close();
                } catch (Exception ex) {
                    Log.e("sjhong", "" + ex.toString());
                }
            }
            Log.d("sjhong", "###### TCP RX THREAD --> END");
        }
    }

    //========================================================================
    // Thread #2 : CHECK THREAD
    //========================================================================
    class check_thread implements Runnable {
        SoftApConfig config = null;
        CallbackEvent handler = null;

        public check_thread(SoftApConfig _c, CallbackEvent _h) {
            config = _c;
            handler = _h;
        }

        @Override
        public void run() {
            Log.d("sjhong", "###### CHECK THREAD --> START");

            try {
                while (!Thread.currentThread().isInterrupted()) {
                    //-----------------------------------------------------
                    // check time-out counter...
                    //-----------------------------------------------------
                    checkTimeOut--;
                    if (checkTimeOut <= 0) {
                        Log.d("sjhong", "###### CHECK THREAD >> TIME OUT");

                        config_result = false;

                        tcpSvrSocket.close();

                        // Closes the sockets and interrupts both threads; the break ends this loop
                        // regardless.
                        stop_softapconfig();

                        break;
                    }

                    //-----------------------------------------------------
                    // check TCP RX thread
                    //-----------------------------------------------------
                    if (need_check == true) {
                        // Counts seconds while a connection is accepted but unread. Closing that
                        // socket makes the listener's readLine throw, so its finally block closes
                        // the server socket and the thread ends.
                        tcpRxLoop++;
                        if (tcpRxLoop >= 15) {
                            tcpRxLoop = 0;
                            need_check = false;

                            Log.d("sjhong", "###### CHECK THREAD >> Close Tcp Rx Socket...");
                            tcpSocket.close();

                            // The pause lets the old listener release port 18543 before the new
                            // listener binds it.
                            Thread.sleep(100);

                            Log.d("sjhong", "###### CHECK THREAD >> Restart TCP Rx Thread...");
                            tcp = null;
                            tcp = new Thread(new tcp_rx_thread(config, handler));
                            tcp.start();
                        }
                    }
                    Thread.sleep(1000);
                }
            } catch (Exception ex) {
                Log.e("sjhong", "" + ex.toString());
            }

            Log.d("sjhong", "###### CHECK THREAD --> END");
        }
    }

    CallbackEvent handler;
    /**
     * Message codes that prefix each "code=value" token of the protocol.
     */
    final static String PCODE_MAC_DEV = "$MAC-DEV";
    final static String PCODE_IP_DEV = "$IP-DEV";
    final static String PCODE_PROFILE_DEV = "$PROFILE-DEV";
    final static String PCODE_RESULT_DEV = "$RESULT-DEV";
    final static String PCODE_SCAN_LIST = "$SCAN-LIST";
    final static String DEL = ";";
    final static String DEL2 = "\t";
    final static String EQU = "=";

    /**
     * The device is sent data on TX; this side listens on RX.
     */
    final static int TCP_PORT_TX = 18542;
    final static int TCP_PORT_RX = 18543;

    /**
     * Learned from the device's IP message; send_device_profile needs both to address the device.
     */
    String dev_mac = null;

    String dev_ip = null;
    String ssid = "";
    String password = "";
    String dev_name = "";
    String auth = "";
    /**
     * Defaults sent in the profile unless set_user_info replaces them.
     */
    String user_idx = "0";
    String cam_idx = "0";
    String udid = "0";

    /**
     * Written by the listener and read by the watchdog, hence volatile.
     */
    volatile boolean need_check = false;
    volatile boolean config_result = false;
    Thread check = null;
    volatile Thread tcp = null;
    volatile ServerSocket tcpSvrSocket = null;
    volatile Socket tcpSocket = null;
    volatile int tcpRxLoop = 0;

    /**
     * Replaced by start_softapconfig before the threads start.
     */
    volatile int checkTimeOut = 60;
    /**
     * Created on start and set to null by stop, so a later start builds a fresh map.
     */
    HashMap<Integer, ScanResp> ssid_maplist = null;

    public SoftApConfig(CallbackEvent _h) {
        handler = _h;
    }

    /**
     * Blocks the caller until the threads finish. A timeout of zero or less becomes 30. The
     * do-while(false) body runs exactly once.
     */
    public boolean start_softapconfig(int timeout) {
        config_result = false;
        if (ssid_maplist == null) ssid_maplist = new HashMap<Integer, ScanResp>();

        do {
            if (timeout > 0) {
                checkTimeOut = timeout;
            } else {
                Log.d("sjhong", "invalid timeout --> set default 30 sec");
                checkTimeOut = 30;
            }

            try {
                //-----------------------------------------------------
                // start tcp_rx_thread
                //-----------------------------------------------------
                tcp = new Thread(new tcp_rx_thread(this, handler));
                tcp.start();

                //-----------------------------------------------------
                // start check_thread
                //-----------------------------------------------------
                check = new Thread(new check_thread(this, handler));
                check.start();

                // Joins the first listener and then the watchdog; the watchdog only ends by
                // timeout or stop.
                tcp.join();
                check.join();
            } catch (Exception ex) {
                Log.e("sjhong", "" + ex.toString());
            }
        } while(false);

        return config_result;
   }

    /**
     * Closing the sockets is what unblocks accept and readLine; the interrupts end the loops and
     * the watchdog's sleep. Callers still holding the old map see it emptied.
     */
    public void stop_softapconfig() {
        try {
            //-----------------------------------------------------
            // stop tcp_rx_server
            //-----------------------------------------------------
            if (tcp != null) {
                if (tcpSocket != null) tcpSocket.close();
                tcpSvrSocket.close();
                tcp.interrupt();
            }

            //-----------------------------------------------------
            // stop check_thread
            //-----------------------------------------------------
            if (check != null) check.interrupt();

            //-----------------------------------------------------
            // clear resources
            //-----------------------------------------------------
            if (ssid_maplist != null) {
                ssid_maplist.clear();
                ssid_maplist = null;
            }
        } catch (Exception ex) {
            Log.e("sjhong", "" + ex.toString());
        }
    }

    public boolean send_device_profile() {
        try {
            // Fields are tab-separated with a trailing tab; the name is URL-encoded so it cannot
            // inject separators. Example: name "my cam" is sent as "my+cam".
            String profile = ssid + "\t" + password + "\t" + auth + "\t" + user_idx + "\t" + cam_idx + "\t" +
                    URLEncoder.encode(dev_name, "UTF-8") + "\t" + udid + "\t";

            Thread.sleep(50);
            config_result = send_tcp_stream(TCP_PORT_TX, PCODE_PROFILE_DEV, dev_mac, dev_ip, profile);

            Thread.sleep(50);

            // Stopping after the send ends both threads, so start_softapconfig returns the result
            // just set.
            stop_softapconfig();
        } catch (Exception ex) {
            Log.e("sjhong", "" + ex.toString());
        }

        return config_result;
    }

    public HashMap<Integer, ScanResp> get_ssid_scan_list() {
        return ssid_maplist;
    }

    /**
     * Returns the text between the first and second "=", e.g. "$IP-DEV=ip1" gives "ip1". A token
     * with no "=" throws ArrayIndexOutOfBoundsException.
     */
    public String parse_sub_token(String s) {
        return s.split(EQU)[1];
    }

    public boolean send_tcp_stream(int port, String code, String mac, String ip, String stream) {
        String packet = "";
        Socket socket = null;
        boolean ret = true;
        BufferedOutputStream bos = null;

        // Example: mac "m1", code $PROFILE-DEV, stream "s" gives "$MAC-DEV=m1;$PROFILE-DEV=s;".
        packet = PCODE_MAC_DEV + EQU + mac + DEL + code + EQU + stream + DEL;

        Log.e("sjhong", "stream >> " + PCODE_MAC_DEV + EQU + mac + DEL + code);

        // ip is passed as a single argument so it cannot add options to the command
        String[] s = {"ping", "-c", "1", "-W", "10", ip};
        try {
            Process p = Runtime.getRuntime().exec(s);
            int exit = p.waitFor();

            Log.e("sjhong", "result : " + exit);

        } catch(Exception ex) {
            Log.e("sjhong", "ping catch : " + ex.getMessage());
        }

        try {
            Log.e("sjhong", "test0");
            // Any failure to connect or write returns false; a completed write and flush returns
            // true.
            socket = new Socket(ip, port);
            Log.e("sjhong", "test1");
            bos = new BufferedOutputStream(socket.getOutputStream());
            Log.e("sjhong", "test2");
            // getBytes uses the platform default charset.
            bos.write(packet.getBytes());
            Log.e("sjhong", "test3");
            bos.flush();
            Log.e("sjhong", "test4");

            Log.e("sjhong", "send_tcp_stream /try/ TCP SEND >> " + PCODE_MAC_DEV + EQU + mac + DEL + code);
        } catch (Exception ex) {
            Log.e("sjhong", "send_tcp_stream /catch/ " + ex.toString());
            ret = false;
        } finally {
            try {
                bos.close();
                socket.close();
            } catch (Exception ex) {
                Log.e("sjhong", "send_tcp_stream /finally/ " + ex.toString());
            }
        }

        return ret;
    }

    /**
     * Sets the profile fields that send_device_profile transmits, so it must run before that send.
     */
    public void set_user_info(String _name, String _ssid, String _passwd, String _auth, String _user, String _cam, String _udid) {
        dev_name = _name;
        ssid = _ssid;
        password = _passwd;
        auth = _auth;
        user_idx = _user;
        cam_idx = _cam;
        udid = _udid;
    }

}
