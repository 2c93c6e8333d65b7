/*
 * Tests playback of a recording held on the camera. setUp parses RecordingsTestSupport.FILE_LIST
 * into SearchEntity objects, stores them on MCApplication, clears NativeCaller's record and opens
 * SearchPlayViewActivity on entry 1. reply delivers a camera answer for command 2003 through
 * NativeCaller and idles so the activity handles it. One test covers play, pause, seek, stepping
 * to other files and the speaker. The other covers landscape mode, where the bottom bar fades, and
 * closing at the end of the file.
 */
package com.vallevan.player.search;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallevan.network.ResponseParser;
import com.vallevan.player.MCApplication;
import com.vallevan.player.R;
import com.vallevan.player.liveview.RecordingsTestSupport;
import com.vallevan.player.models.SearchEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

import object.p2pipcam.nativecaller.NativeCaller;

import static android.os.Looper.getMainLooper;
import static com.vallevan.player.liveview.RecordingsTestSupport.DID;
import static com.vallevan.player.liveview.RecordingsTestSupport.lastCommand;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchPlayViewActivityTest {

    /**
     * An answer for a file that is playing; %s takes the file name, and duration=5 with fps=30
     * drive the seek bar.
     */
    private static final String PLAYING = "ret=1&filename=rec/%s&codec=h264&width=1280&height=720&duration=5&fps=30&fileread=y";

    /**
     * The controller is kept so the second test can send a configuration change.
     */
    private ActivityController<SearchPlayViewActivity> controller;
    private SearchPlayViewActivity activity;

    @Before
    public void setUp() {
        ArrayList<SearchEntity> files = new ArrayList<>();
        ResponseParser.parseSearchResponse(RecordingsTestSupport.FILE_LIST, files);
        // The list stored on MCApplication is what Next and Previous step through.
        MCApplication.getInstance().setSearchEntities(files);
        NativeCaller.clearSent();
        controller = Robolectric.buildActivity(SearchPlayViewActivity.class, new Intent()
                .putExtra("camera_entity", RecordingsTestSupport.camera("7", "Front door", "MNC-H210"))
                .putExtra("search_entity", files.get(1)));
        activity = controller.setup().get();
    }

    private void reply(String text) {
        NativeCaller.sendReply(DID, 2003, text);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void playPauseSeekStepAndSpeaker() {
        // Opening the file sends streamid=4 with offset 0, using command number 2003.
        assertEquals("livestream.cgi?streamid=4&filename=rec/20150312_134530_E.avi&offset=0", lastCommand().text);
        assertEquals(2003, lastCommand().arg);
        // The title comes from the file name: 20150312_134530 becomes "2015.03.12 13:45".
        assertEquals("2015.03.12 13:45", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        reply(String.format(PLAYING, "20150312_134530_E.avi"));
        SeekBar seekbar = activity.findViewById(R.id.searchSeekbar);
        // The seek bar's maximum is the answer's duration=5, in seconds.
        assertEquals(5, seekbar.getMax());

        // frame 60 at 30 fps is second 2
        NativeCaller.sendVideo(DID, new byte[6], 1, 6, 2, 2, 0, 60, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, seekbar.getProgress());
        // The loading layout is hidden once a frame has arrived.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressLayout).getVisibility());

        activity.findViewById(R.id.btnSearchPlay).performClick();
        // The first click sends streamid=6, and a second click sends streamid=7.
        assertEquals("livestream.cgi?streamid=6", lastCommand().text);
        activity.findViewById(R.id.btnSearchPlay).performClick();
        assertEquals("livestream.cgi?streamid=7", lastCommand().text);

        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekbar).getOnSeekBarChangeListener();
        // A drag seeks only when it ends: the progress set to 4 between start and stop gives
        // offset=4.
        drag.onStartTrackingTouch(seekbar);
        seekbar.setProgress(4);
        drag.onStopTrackingTouch(seekbar);
        assertEquals("livestream.cgi?streamid=4&filename=rec/20150312_134530_E.avi&offset=4", lastCommand().text);

        activity.findViewById(R.id.btnSearchNext).performClick();
        assertEquals("livestream.cgi?streamid=4&filename=rec/20150312_140000_D.avi&offset=0", lastCommand().text);
        // From entry 1, Next reaches 140000_D, the last of the three entries, so Next is disabled
        // there.
        assertFalse(activity.findViewById(R.id.btnSearchNext).isEnabled());
        activity.findViewById(R.id.btnSearchPrevious).performClick();
        activity.findViewById(R.id.btnSearchPrevious).performClick();
        // Two steps back from D pass through E to 134501_A, the first entry, which disables
        // Previous.
        assertEquals("livestream.cgi?streamid=4&filename=rec/20150312_134501_A.avi&offset=0", lastCommand().text);
        assertFalse(activity.findViewById(R.id.btnSearchPrevious).isEnabled());

        activity.findViewById(R.id.btnSearchSpeaker).performClick();
        assertTrue(activity.findViewById(R.id.btnSearchSpeaker).isSelected());
        // The speaker button turns selected and starts audio through NativeCaller.
        assertEquals("PPPPStartAudio", NativeCaller.sent().get(NativeCaller.sent().size() - 1).method);
    }

    @Test
    public void landscapeBarsFadeAndTheEndOfTheFileCloses() {
        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        // The landscape qualifier is set first, and the activity gets a copy of the resulting
        // configuration, so it sees landscape.
        controller.configurationChange(land);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.landscapeBottomLayout).getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After 6 s with no input the landscape bottom bar is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.landscapeBottomLayout).getVisibility());

        // An answer with fileread=n ends playback: the activity finishes and sends streamid=5.
        reply("ret=1&filename=rec/20150312_134530_E.avi&fileread=n");
        assertTrue(activity.isFinishing());
        assertEquals("livestream.cgi?streamid=5", lastCommand().text);
    }
}
