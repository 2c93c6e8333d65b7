/*
 * Runs HttpManager calls against a PortalStandIn server, which setUp starts with one user and
 * tearDown stops. The replies are then read with ResponseParser. The calls return at once and
 * report through AsyncHttpResponseHandler callbacks, so await polls a Reply and idles
 * Robolectric's main looper between checks. The test orders its steps so that each later call uses
 * a value from an earlier reply.
 */
package com.vallevan.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.RegisterCameraEntity;
import com.vallevan.stubs.portal.PortalStandIn;

import java.util.Arrays;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The portal client's calls that no screen makes yet, against the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerPortalTest {

	private PortalStandIn portal;

	/**
	 * Marks the call finished on success or failure. Only success keeps a body, so after a failure
	 * await returns null.
	 */
	private static class Reply extends AsyncHttpResponseHandler {
		boolean done;
		byte[] body;

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			body = responseBody;
			done = true;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			done = true;
		}
	}

	@Before
	public void setUp() throws Exception {
		portal = new PortalStandIn(0);
		portal.start();
		portal.addUser("camuser1", "secret1", "Kim", "kim@example.com");
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	/**
	 * Waits up to 100 rounds of 50 ms, about five seconds, before the assertion fails.
	 */
	private static byte[] await(Reply reply) throws InterruptedException {
		for (int i = 0; i < 100 && !reply.done; i++) {
			Thread.sleep(50);
			// Runs the callbacks waiting on the main looper; without this, done would never be
			// set.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(reply.done);
		return reply.body;
	}

	@Test
	public void registerHistoryAndInfoOfACameraAndTheUrlCommandsReachThePortal() throws Exception {
		Reply reply = new Reply();
		HttpManager.requestRegisterCamera(reply, "camuser1", "secret1", "", "Porch", "UDID0001", "DID-0001", "80", "AA:BB:CC:DD:EE:FF", "MNC-H210", "1");
		RegisterCameraEntity registered = ResponseParser.parseRegisterCameraResponse(await(reply));
		assertEquals("1", registered.getStatus());

		reply = new Reply();
		// The history call needs the idx the portal assigned at registration.
		HttpManager.requestCameraHistory(reply, "camuser1", "secret1", "1", registered.getIdx());
		await(reply);

		reply = new Reply();
		HttpManager.requestCamInfo(reply, "camuser1", "secret1", "UDID0001");
		CameraEntity camera = ResponseParser.parseCameraInfoResponse(await(reply));
		// The info looked up by UDID shows the registered name and the history value "1" set just
		// before.
		assertEquals(registered.getIdx(), camera.getIdx());
		assertEquals("Porch", camera.getName());
		assertEquals("UDID0001", camera.getSerialNumber());
		assertEquals("1", camera.getHistory());

		// These three requests go out together and are awaited in turn, so they may finish in any
		// order.
		Reply password = new Reply(), alarm = new Reply(), record = new Reply();
		HttpManager.requestSetCameraPassword(password, portal.url() + "/set_pw.cgi", "newpass1");
		HttpManager.requestAlarm(alarm, portal.url() + "/alarm.cgi?siren=on");
		HttpManager.requestRecord(record, portal.url() + "/record.cgi?rec=on");
		await(password);
		await(alarm);
		await(record);
		// containsAll ignores order and any other recorded requests; the POST entry includes its
		// form body.
		assertTrue(portal.requests().containsAll(Arrays.asList(
				"POST /set_pw.cgi pw=newpass1", "GET /alarm.cgi?siren=on", "GET /record.cgi?rec=on")));
	}
}
