/*
 * Tests the live view's recording timeline. openTimeline opens the live view through LiveViewRig,
 * presses the history button and answers the file-list request. pick scrolls the timeline to a
 * minute, press hits a playback button and reply feeds a playback reply, each followed by looper
 * runs. The tests read the commands sent under 2003 to see which file started and at what offset.
 * Names are built from T0, a whole minute two hours back, so the recordings land on known minutes.
 */
package com.vallevan.player.liveview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallevan.player.R;
import com.vallevan.player.models.IOTEntity;
import com.vallevan.widget.camerahistory.CameraHistoryView;
import com.vallevan.widget.camerahistory2.CameraHistoryView2;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import object.p2pipcam.nativecaller.NativeCaller;

import static android.os.Looper.getMainLooper;
import static com.vallevan.player.liveview.LiveViewRig.DID;
import static com.vallevan.player.liveview.LiveViewRig.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timeline of the camera's recordings: file list, picking a minute, playback and its replies. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTimelineTest {
    // three recordings two hours ago: a continuous one, an event a minute later, a continuous one two minutes after that
    static final DateTime T0 = new DateTime().minusHours(2).withSecondOfMinute(0).withMillisOfSecond(0);
    /**
     * F1 is at T0+5 s (A), F2 at T0+1 min (E) and F3 at T0+3 min (A), leaving minute T0+2 empty.
     */
    static final String F1 = name(T0.plusSeconds(5), "A"), F2 = name(T0.plusMinutes(1), "E"), F3 = name(T0.plusMinutes(3), "A");

    static String name(DateTime t, String type) {
        // The name is the 15-character date-time stamp, an underscore, the type letter and .avi.
        return t.toString("yyyyMMdd_HHmmss") + "_" + type + ".avi";
    }

    /** Lets the list parser, the timeline's scroll settling and the delayed scrolls run. */
    static void settle() throws InterruptedException {
        // Fifteen rounds advance the looper 1.5 s in all. The short real sleep between rounds
        // gives work running off the main thread time to finish.
        for (int i = 0; i < 15; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Live view open, history button pressed, the camera answers with the given file list. */
    static LiveViewActivity openTimeline(String model, String... files) throws Exception {
        LiveViewActivity a = LiveViewRig.open(LiveViewRig.camera(model), new ArrayList<IOTEntity>()).get();
        LiveViewRig.frame(64, 36, 0);
        a.findViewById(R.id.btnHistory).performClick();
        // Pressing history sends exactly one file-list request, filelist=2 under 2005.
        assertEquals(Arrays.asList("p2p_msg.cgi?filelist=2"), sent(2005));
        // The names are joined by newlines, with a trailing newline after the last.
        NativeCaller.sendReply(DID, 2005, String.join("\n", files) + "\n");
        settle();
        return a;
    }

    /** The user drags the timeline shown (15 or, zoomed in, 30 px a minute) to this minute plus some seconds. */
    static void pick(LiveViewActivity a, DateTime minute, int seconds) throws Exception {
        NativeCaller.clearSent();
        CameraHistoryView h = a.findViewById(R.id.cameraHistoryView);
        // The normal view holds the scroll while it is visible. After zooming in it is hidden, and
        // the second view is scrolled instead.
        if (h.getVisibility() == View.VISIBLE) {
            // At 15 px a minute one pixel is 4 s. A pick of 50 s into a minute adds 50/4 = 12 px,
            // which stays short of the next minute's 15.
            h.scrollTo(Minutes.minutesBetween(h.getStartDateTime(), minute).getMinutes() * 15 + seconds / 4, 0);
        } else {
            CameraHistoryView2 h2 = a.findViewById(R.id.cameraHistoryView2);
            // Zoomed in, a pixel is 2 s, so 58 s gives 29 px, the last pixel of the minute.
            h2.scrollTo(Minutes.minutesBetween(h2.getStartDateTime(), minute).getMinutes() * 30 + seconds / 2, 0);
        }
        settle();
        // Delivers a frame for the playback the pick may have started, as press does.
        LiveViewRig.frame(64, 36, 0);
    }

    /** Presses a playback button; the camera starts sending the file's frames. */
    static void press(LiveViewActivity a, int button) throws Exception {
        a.findViewById(button).performClick();
        settle();
        LiveViewRig.frame(64, 36, 0);
    }

    static String play(String file, int offset) {
        // The offset is in seconds into the file; the seek test sends 30 for a 60-second file.
        return "livestream.cgi?streamid=4&filename=rec/" + file + "&offset=" + offset;
    }

    static void reply(String file, int duration, String fileread) {
        // With ret=1 the duration becomes the seek bar's maximum, while fileread=n acts as the
        // file's end and moves playback to the next file.
        NativeCaller.sendReply(DID, 2003, "ret=1&filename=rec/" + file + "&codec=h264&width=64&height=36&duration="
                + duration + "&fps=15&fileread=" + fileread);
        LiveViewRig.idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void timelineListsTheRecordingsAndPlaysThePickedMinute() throws Exception {
        LiveViewActivity a = openTimeline("H210", F1, F2, F3);
        LiveViewRig.frame(64, 36, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_history).getVisibility());
        // in portrait the playback controls lie within the window, whole
        ImageView play = a.findViewById(R.id.btnSearchPlay);
        int[] at = new int[2];
        play.getLocationInWindow(at);
        assertTrue(play.getHeight() >= play.getDrawable().getIntrinsicHeight());
        // The button's bottom edge must not pass the decor view's height.
        assertTrue(at[1] + play.getHeight() <= a.getWindow().getDecorView().getHeight());
        // the timeline settles on the first of the list and plays it, asking for its thumbnails
        assertEquals(Arrays.asList(play(F1, 0)), sent(2003));
        assertEquals(Arrays.asList("p2p_msg.cgi?thumbnail=" + F1), sent(400));
        ByteArrayOutputStream thumb = new ByteArrayOutputStream();
        // The reply is the file name's bytes followed by a 16x9 PNG.
        thumb.write(F1.getBytes(StandardCharsets.UTF_8));
        Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, thumb);
        NativeCaller.sendReply(DID, 400, thumb.toByteArray());
        LiveViewRig.idle();
        ImageView center = a.findViewById(R.id.img_timeline_thumb_center);
        // The 16-pixel width shows that the picture decoded from the reply reached the centre
        // thumbnail.
        assertEquals(16, ((BitmapDrawable) center.getDrawable()).getBitmap().getWidth());

        pick(a, T0.plusMinutes(3), 0);
        assertEquals(Arrays.asList(play(F3, 0)), sent(2003));
        // The file label shows the picked minute in date_format_short.
        assertEquals(T0.plusMinutes(3).toString(a.getString(R.string.date_format_short)),
                ((TextView) a.findViewById(R.id.tvFileName210)).getText().toString());

        // pause, resume, seek
        reply(F3, 60, "y");
        a.findViewById(R.id.btnSearchPlay).performClick();
        // Two presses pause and then resume, sending streamid=6 and then streamid=7.
        a.findViewById(R.id.btnSearchPlay).performClick();
        SeekBar bar = a.findViewById(R.id.searchSeekbar);
        assertEquals(60, bar.getMax());
        bar.setProgress(30);
        // A seek restarts the same file at the bar's position, offset 30.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(Arrays.asList(play(F3, 0), "livestream.cgi?streamid=6", "livestream.cgi?streamid=7", play(F3, 30)), sent(2003));

        // previous twice, next once
        NativeCaller.clearSent();
        press(a, R.id.btnSearchPrevious);
        press(a, R.id.btnSearchPrevious);
        press(a, R.id.btnSearchNext);
        // From F3, previous steps to F2 and then F1, and next returns to F2.
        assertEquals(Arrays.asList(play(F2, 0), play(F1, 0), play(F2, 0)), sent(2003));

        // the recording-list screen
        a.findViewById(R.id.fab32).performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(SDCardListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(DID, ((com.vallevan.player.models.CameraEntity) list.getParcelableExtra("camera_entity")).getDid());
        // A network_error result from the list screen finishes the live view.
        shadowOf(a).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("network_error", true));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aTimelinePositionSelectsTheFileOfItsMinute() throws Exception {
        String f1b = name(T0.plusSeconds(40), "D");
        LiveViewActivity a = openTimeline("H200", F1, f1b, F2, F3);
        // anywhere inside a minute selects that minute's file; of two in one minute, the first
        pick(a, T0.plusMinutes(1), 50);
        assertEquals(Arrays.asList(play(F2, 0)), sent(2003));
        pick(a, T0, 30);
        assertEquals(Arrays.asList(play(F1, 0)), sent(2003));
        NativeCaller.clearSent();
        press(a, R.id.btnSearchNext);
        press(a, R.id.btnSearchPrevious);
        // Next and previous step by file, not by minute: from F1, next reaches f1b in the same
        // minute.
        assertEquals(Arrays.asList(play(f1b, 0), play(F1, 0)), sent(2003));
        // a minute without a recording starts nothing
        pick(a, T0.plusMinutes(2), 0);
        assertEquals(0, sent(2003).size());
        // the same on the zoomed-in timeline
        a.findViewById(R.id.btnSearchNext_plus).performClick();
        settle();
        pick(a, T0.plusMinutes(3), 58);
        assertEquals(Arrays.asList(play(F3, 0)), sent(2003));
    }

    @Test
    public void seekingBeforeAnyRecordingIsChosenStartsNothing() throws Exception {
        LiveViewActivity a = LiveViewRig.open(LiveViewRig.camera("H200"), new ArrayList<IOTEntity>()).get();
        LiveViewRig.frame(64, 36, 0);
        a.findViewById(R.id.btnHistory).performClick();
        NativeCaller.clearSent();
        SeekBar bar = a.findViewById(R.id.searchSeekbar);
        // History is open but no file list was answered, so no file is chosen and the seek end
        // sends nothing.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(0, sent(2003).size());
    }

    @Test
    public void playbackReplies_endGoesToTheNextFile_failureIsToldToTheUser() throws Exception {
        LiveViewActivity a = openTimeline("H200", F1, F2, F3);
        reply(F1, 60, "y");
        assertEquals(60, ((SeekBar) a.findViewById(R.id.searchSeekbar)).getMax());

        NativeCaller.clearSent();
        // fileread=n ends F1 and plays F2 from the start.
        reply(F1, 60, "n");
        assertEquals(Arrays.asList(play(F2, 0)), sent(2003));

        // A ret=0 reply gives a toast quoting the file name before the play-failed message.
        NativeCaller.sendReply(DID, 2003, "ret=0&filename=rec/" + F2 + "&fileread=y");
        LiveViewRig.idle();
        assertEquals("\"" + F2 + "\" " + a.getString(R.string.live_view_playback_message_play_failed),
                ShadowToast.getTextOfLatestToast());

        // the camera's own end notice (260) moves the timeline to the next file, which then plays
        NativeCaller.clearSent();
        // The 260 notice names the file without the rec/ prefix.
        NativeCaller.sendReply(DID, 260, "ret=1&filename=" + F2 + "&duration=60&fps=15&fileread=n");
        settle();
        assertEquals(Arrays.asList(play(F3, 0)), sent(2003));

        // the last file's end plays nothing more
        NativeCaller.clearSent();
        reply(F3, 60, "n");
        // F3 is the last file, so its end starts nothing.
        assertEquals(0, sent(2003).size());
    }
}
