/*
 * Stands in for the door sensor, a device that can't be had here. It plays the sensor's side of the SoftAP set-up
 * that the app's SoftApConfig speaks, on 127.0.0.1: it reports its MAC and its address, then the networks it sees,
 * to the phone's port (one line each); it takes the profile the phone sends to the sensor's own port; and, as the
 * sensor does once it has joined the chosen network, it registers itself with the portal stand-in under the
 * profile's user, camera, name and udid (its public MAC is that of the chosen network's access point).
 *
 *   sensor -> phone (18543): $MAC-DEV=<mac>;$IP-DEV=<ip>;\n   and   $MAC-DEV=<mac>;$SCAN-LIST=<ssid>\t<auth>\t<ap mac>...;\n
 *   phone -> sensor (18542): $MAC-DEV=<mac>;$PROFILE-DEV=<ssid>\t<password>\t<auth>\t<user_idx>\t<cam_idx>\t<name, URL-encoded>\t<udid>\t;
 */
package com.vallevan.stubs.sensor;

import com.vallevan.stubs.portal.PortalStandIn;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class DoorSensorStandIn {

	private static final String MODEL = "MCNEX_IOT_DOOR";
	private static final String VERSION = "1.0.0";

	private static final String HOST = "127.0.0.1";
	private static final int PHONE_PORT = 18543;
	private static final int SENSOR_PORT = 18542;

	private final PortalStandIn portal;
	private final String mac;
	private final String[] scanList;
	private ServerSocket profilePort;
	private volatile boolean registered;

	/** scanList: the networks the sensor sees, as ssid, auth, access point MAC, ssid, auth, ... */
	public DoorSensorStandIn(PortalStandIn portal, String mac, String... scanList) {
		this.portal = portal;
		this.mac = mac;
		this.scanList = scanList;
	}

	/** Opens the sensor's profile port and reports to the phone, waiting up to 5 s for the phone to listen. */
	public void start() throws IOException, InterruptedException {
		profilePort = new ServerSocket(SENSOR_PORT, 1, InetAddress.getByName(HOST));
		Thread thread = new Thread(this::takeProfile, "door-sensor");
		thread.setDaemon(true);
		thread.start();
		send("$MAC-DEV=" + mac + ";$IP-DEV=" + HOST + ";");
		send("$MAC-DEV=" + mac + ";$SCAN-LIST=" + String.join("\t", scanList) + ";");
	}

	/** True once the sensor has joined the profile's network and the portal took its registration. */
	public boolean isRegistered() {
		return registered;
	}

	public void stop() throws IOException {
		profilePort.close();
	}

	private void send(String line) throws IOException, InterruptedException {
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket(HOST, PHONE_PORT)) {
				OutputStream out = socket.getOutputStream();
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				return;
			} catch (IOException e) {
				if (i == 100) throw e;
				Thread.sleep(50);
			}
		}
	}

	private void takeProfile() {
		try (Socket socket = profilePort.accept()) {
			String text = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			String[] tokens = text.split(";");
			if (tokens.length < 2 || !tokens[0].equals("$MAC-DEV=" + mac) || !tokens[1].startsWith("$PROFILE-DEV=")) {
				return;
			}
			String[] f = tokens[1].substring("$PROFILE-DEV=".length()).split("\t");
			// The sensor can join only a network it sees; its public MAC is that access point's.
			for (int i = 0; i + 2 < scanList.length; i += 3) {
				if (scanList[i].equals(f[0])) {
					registered = portal.registerSensor(f[3], f[4], URLDecoder.decode(f[5], "UTF-8"), f[6], mac,
							scanList[i + 2], MODEL, VERSION);
					return;
				}
			}
		} catch (IOException e) {
			// closed by stop() before a profile came
		} finally {
			try {
				profilePort.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
