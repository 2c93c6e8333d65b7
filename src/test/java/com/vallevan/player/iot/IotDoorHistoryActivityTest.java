/*
 * Tests the door-sensor history screen. setUp registers two sensors and sets the default time zone
 * to Asia/Seoul (UTC+9), so event times the portal stores in UTC appear shifted on screen. Rows
 * come newest first, and the date header is shown only on the first row of each local day. A
 * sensor without events shows the empty view instead of the list.
 */
package com.vallevan.player.iot;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vallevan.player.R;
import com.vallevan.player.register.RegisterTestSupport;
import com.vallevan.stubs.portal.PortalStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IotDoorHistoryActivityTest {

    private PortalStandIn portal;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        // The previous default zone is saved here and restored in tearDown, so later tests keep
        // their own zone.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        portal = new PortalStandIn(0);
        portal.start();
        String user = portal.addUser("camuser1", "secret1", "Kim", "kim@example.com");
        portal.registerSensor(user, "0", "Front door", "0123456789ABCDEF", "00:11:22:33:44:55", "AA:BB:CC:DD:EE:02", "MCNEX_IOT_DOOR", "1.0.0");
        portal.registerSensor(user, "0", "Window", "0123456789ABCDE0", "00:11:22:33:44:66", "AA:BB:CC:DD:EE:02", "MCNEX_IOT_DOOR", "1.0.0");
    }

    @After
    public void tearDown() {
        portal.stop();
        TimeZone.setDefault(zone);
    }

    /**
     * The screen takes the sensor's display name and its MAC from the intent.
     */
    private static Activity history(String name, String mac) {
        return Robolectric.buildActivity(IotDoorHistoryActivity.class,
                new Intent().putExtra("iot_name", name).putExtra("iot_mac", mac)).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eventsAreListedUnderTheirLocalDates() throws Exception {
        // The sensor reports in UTC; 23:30 UTC is the next day in Seoul.
        portal.addSensorEvent("00:11:22:33:44:55", 1, 0, 4, "2024-05-01 10:00:00");
        // According to the asserts below, events with third argument 1 are shown as close and
        // those with 0 as open.
        portal.addSensorEvent("00:11:22:33:44:55", 1, 1, 4, "2024-05-01 10:05:00");
        portal.addSensorEvent("00:11:22:33:44:55", 1, 0, 4, "2024-05-01 23:30:00");
        Activity history = history("Front door", "00:11:22:33:44:55");
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // The wait ends once all three rows are bound, since the events arrive through an
        // asynchronous request.
        RegisterTestSupport.waitUntil(0, () -> list.getChildCount() == 3);
        assertEquals("Front door", ((TextView) history.findViewById(R.id.txt_title)).getText().toString());

        // Worked example: 23:30 UTC plus nine hours is 08:30 the next day, so that open event is
        // newest. The 10:05 and 10:00 events fall on the same earlier local day at 19:05 and
        // 19:00. Only the first of these two shows the date header.
        View newest = list.getChildAt(0), closed = list.getChildAt(1), opened = list.getChildAt(2);
        assertEquals("2024-05-02", text(newest, R.id.tvDate));
        assertEquals("08:30:00", text(newest, R.id.tvUpdatetime));
        assertEquals(history.getString(R.string.iot_history_state_open), text(newest, R.id.tvUpdateText));
        assertEquals("2024-05-01", text(closed, R.id.tvDate));
        assertEquals(View.VISIBLE, closed.findViewById(R.id.layout_history_date).getVisibility());
        assertEquals(history.getString(R.string.iot_history_state_close), text(closed, R.id.tvUpdateText));
        assertEquals(View.GONE, opened.findViewById(R.id.layout_history_date).getVisibility());
        assertEquals("19:00:00", text(opened, R.id.tvUpdatetime));
    }

    @Test
    public void aSensorWithoutEventsSaysSo() throws Exception {
        Activity history = history("Window", "00:11:22:33:44:66");
        // The list is not filled for this sensor, so the test waits for the indicator instead of a
        // row count.
        RegisterTestSupport.waitUntil(0, () -> history.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, history.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.recyclerView).getVisibility());
    }
}
