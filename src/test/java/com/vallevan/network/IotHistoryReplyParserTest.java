/*
 * Checks how ResponseParser.parseIOTHistoryResponse fills a list from an XML reply of status and
 * item elements, and what it returns. parse turns the test's string into UTF-8 bytes for the
 * parser, and item builds one event element.
 */
package com.vallevan.network;

import com.vallevan.player.models.IOTHistoryEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IotHistoryReplyParserTest {

    /**
     * Passes null through as null, so the parser's case of no body can be tested.
     */
    private static boolean parse(ArrayList<IOTHistoryEntity> events, String xml) {
        return ResponseParser.parseIOTHistoryResponse(RuntimeEnvironment.getApplication(), events,
                xml == null ? null : xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String item(String type, String value, String time) {
        return "<item><type>" + type + "</type><value>" + value + "</value><update_time>" + time + "</update_time></item>";
    }

    @Test
    public void aBadNumberEndsTheListAtTheItemBeforeItAndOnlyStatusOneCounts() {
        ArrayList<IOTHistoryEntity> events = new ArrayList<>();
        // This entry is gone after the parse, which shows the list is cleared before it is filled.
        events.add(new IOTHistoryEntity());
        // The second item's value, open, is not a number, so parsing stops there and the third
        // item is never added.
        assertTrue(parse(events, "<root><status>1</status>" + item("1", "0", "2024-05-01 10:00:00")
                + item("1", "open", "2024-05-01 10:05:00") + item("1", "1", "2024-05-01 10:10:00") + "</root>"));
        assertEquals(1, events.size());
        assertEquals(0, events.get(0).getValue());
        assertEquals(1, events.get(0).getType());

        // Status 0 returns false and still leaves the list empty.
        assertFalse(parse(events, "<root><status>0</status></root>"));
        assertEquals(0, events.size());
        assertFalse(parse(events, null));

        // an event without a readable time keeps its place and shows the time as sent
        assertTrue(parse(events, "<root><status>1</status>" + item("1", "0", "") + item("1", "1", "2024-05-01 10:10:00") + "</root>"));
        assertEquals(2, events.size());
        assertEquals("", events.get(0).getUpdatetime());
        assertEquals(1, events.get(1).getValue());
    }
}
