/*
 * Feeds ResponseParser literal camera replies and checks the parsed entities. Settings come as
 * key=value parts split on "|", file lists as one name per line, and playback replies as key=value
 * parts split on "&". The tests share no state, so a change to a key name or a value mapping in
 * the parser shows up as one failed assertion.
 */
package com.vallevan.network;

import com.vallevan.player.models.CameraSettingEntity;
import com.vallevan.player.models.SearchEntity;
import com.vallevan.player.models.StreamingEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The camera's settings, file-list and playback replies as ResponseParser reads them. */
@RunWith(RobolectricTestRunner.class)
public class CameraReplyParserTest {

    @Test
    public void settingsReplyFillsEveryValue() {
        // The reply ends with "|" and has a newline inside the uptime value; both are passed over,
        // so uptime still reads 3511281.
        CameraSettingEntity s = ResponseParser.parseCameraSettingResponse(
                "ver=X-1.3.7|daynight=auto|flip=on|mirror=on|osd=on|audio_vol=3|live_pri=on|mic_vol=10|"
                        + "rec_quality=vga|privacy=on|stream0_fps=30|stream1_fps=15|alarm=on|scene=wdr|rec_type=evt|"
                        + "sdcard=1024/512|uptime=3511281\n|led=on|live_conn=on|");
        assertEquals("X-1.3.7", s.getVersion());
        // daynight=auto reads as on, the same as "on".
        assertTrue(s.isDaynight() && s.isFlip() && s.isMirror() && s.isOsd() && s.isConnectionAlarm());
        assertTrue(s.isPrivacy() && s.isAlarm() && s.isStateLed());
        assertEquals(3, s.getAudioVol());
        assertEquals(10, s.getMicVol());
        // rec_quality maps vga to 1, and hd maps to 0 further down.
        assertEquals(1, s.getRecQuality());
        // getFPS takes the stream number plus one: 1 reads stream0_fps (30), 2 reads stream1_fps
        // (15).
        assertEquals(30, s.getFPS(1));
        assertEquals(15, s.getFPS(2));
        // scene maps wdr to 2, outdoor to 1 and indoor to 0; rec_type maps evt to 1 and sch to 0.
        assertEquals(2, s.getScene());
        assertEquals(1, s.getRecType());
        // sdcard=1024/512 is split into the total, 1024, and the used size, 512.
        assertEquals(1024L, s.getSdcardSize());
        assertEquals(512L, s.getSdcardUsedSize());
        assertEquals(3511281L, s.getUpTime());
    }

    @Test
    public void settingsReplyOffAndOtherBranches() {
        CameraSettingEntity s = ResponseParser.parseCameraSettingResponse(
                "daynight=off|flip=off|rec_quality=hd|scene=indoor|rec_type=sch|sdcard=none|privacy=off");
        assertFalse(s.isDaynight() || s.isFlip() || s.isPrivacy());
        assertEquals(0, s.getRecQuality());
        assertEquals(0, s.getScene());
        assertEquals(0, s.getRecType());
        assertEquals(0L, s.getSdcardSize());

        assertEquals(1, ResponseParser.parseCameraSettingResponse("scene=outdoor").getScene());
        // The none check ignores case, so NONE also gives 0; an unknown word such as invalidsd
        // sets both sizes to -1.
        assertEquals(0L, ResponseParser.parseCameraSettingResponse("sdcard=NONE").getSdcardSize());
        CameraSettingEntity invalid = ResponseParser.parseCameraSettingResponse("sdcard=invalidsd");
        assertEquals(-1L, invalid.getSdcardSize());
        assertEquals(-1L, invalid.getSdcardUsedSize());
    }

    @Test
    public void settingsReplyWithBadValues() {
        // An empty or null reply gives null rather than an entity with defaults.
        assertNull(ResponseParser.parseCameraSettingResponse(""));
        assertNull(ResponseParser.parseCameraSettingResponse(null));

        CameraSettingEntity s = ResponseParser.parseCameraSettingResponse(
                "audio_vol=loud|mic_vol=|osd|mirror=on=off|sdcard=2048|unknown=1||led=ON");
        // bad numbers and parts without a value keep the defaults; "a=b=c" reads a=b
        assertEquals(0, s.getAudioVol());
        assertEquals(0, s.getMicVol());
        // A part with no "=" at all, such as osd, sets nothing.
        assertFalse(s.isOsd());
        assertTrue(s.isMirror());
        // sdcard without a "/used" part leaves the size at 0.
        assertEquals(0L, s.getSdcardSize());
        // on is matched with case, so led=ON stays off, unlike the NONE check above.
        assertFalse(s.isStateLed());
    }

    @Test
    public void fileListClassifiesContinuousEventAndDoorByName() throws Exception {
        ArrayList<SearchEntity> list = new ArrayList<>();
        // An empty reply adds nothing and returns false.
        assertFalse(ResponseParser.parseSearchResponse("", list));
        // Only three entries are kept. The blank line, short_A.avi, the X file and the name
        // without .avi are all dropped.
        assertTrue(ResponseParser.parseSearchResponse(
                "20150312_134501_A.avi\n\n20150312_134502_E.avi\nshort_A.avi\n20150312_140000_D.avi\n"
                        + "20150312_140001_X.avi\n20150312_140002_E\n", list));

        assertEquals(3, list.size());
        assertEquals("20150312_134501_A.avi", list.get(0).getFileName());
        // Type comes from the letter before .avi: A is 1, E is 2, D is 3.
        assertEquals(1, list.get(0).getType());
        assertEquals(2, list.get(1).getType());
        assertEquals(3, list.get(2).getType());
        // The name's date and time are read down to the second, matching yyyyMMddHHmmss.
        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20150312134502"), list.get(1).getDate());

        // the list is appended to, not replaced
        ResponseParser.parseSearchResponse("20150313_000000_A.avi", list);
        assertEquals(4, list.size());
    }

    @Test
    public void timelineListKeepsMinutesAndNumbersTheEntries() throws Exception {
        ArrayList<SearchEntity> list = new ArrayList<>();
        assertTrue(ResponseParser.parseSearch24Response(
                "20150312_134559_E.avi\n20150312_134600_X.avi\n20150312_140000_A.avi", list));

        assertEquals(2, list.size());
        // Of the three names the X file is dropped. The time is kept only to the minute, so 134559
        // becomes 1345.
        assertEquals(new SimpleDateFormat("yyyyMMddHHmm").parse("201503121345"), list.get(0).getDate());
        // Index numbers the kept entries from 0, so the A file, third in the reply, gets 1.
        assertEquals(0, list.get(0).getIndex());
        assertEquals(1, list.get(1).getIndex());
        assertEquals(1, list.get(1).getType());
    }

    @Test
    public void playbackReplies() {
        StreamingEntity ok = ResponseParser.parseStreamingResponse(
                "ret=1&filename=rec/20150312_134501_A.avi&codec=h264&width=1280&height=720&duration=5&fps=30&fileread=y");
        assertTrue(ok.isOK());
        assertFalse(ok.isEnd());
        assertEquals(5, ok.getDuration());
        assertEquals(30, ok.getFps());
        assertEquals("rec/20150312_134501_A.avi", ok.getFileName());

        assertFalse(ResponseParser.parseStreamingResponse("ret=0&fileread=y").isOK());
        // fileread=n marks the end even when no other values are sent.
        assertTrue(ResponseParser.parseStreamingResponse("ret=1&fileread=n").isEnd());
        assertNull(ResponseParser.parseStreamingResponse(""));
    }
}
