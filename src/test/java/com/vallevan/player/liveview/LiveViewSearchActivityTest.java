/*
 * Drives the SD-card search screen end to end. The activity asks the camera for its file list when
 * it is created. The test plays the camera's reply through NativeCaller, then checks the flat
 * newest-first list, a thumbnail reply being written to disk, and a row click opening playback.
 * AsyncTasks run inline and the sent-call log is cleared first, so lastCommand sees only this
 * screen's calls.
 */
package com.vallevan.player.liveview;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vallevan.player.R;
import com.vallevan.player.managers.MCFileManager;
import com.vallevan.player.models.SearchEntity;
import com.vallevan.player.search.SearchPlayViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import object.p2pipcam.nativecaller.NativeCaller;

import static android.os.Looper.getMainLooper;
import static com.vallevan.player.liveview.RecordingsTestSupport.DID;
import static com.vallevan.player.liveview.RecordingsTestSupport.FILE_LIST;
import static com.vallevan.player.liveview.RecordingsTestSupport.lastCommand;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveViewSearchActivityTest {

    @Test
    public void flatListNewestFirstWithThumbnailsAndPlayback() {
        // Runs every AsyncTask on the calling thread, so parsing the list has finished by the time
        // the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NativeCaller.clearSent();
        LiveViewSearchActivity activity = Robolectric.buildActivity(LiveViewSearchActivity.class, new Intent()
                .putExtra("camera_entity", RecordingsTestSupport.camera("7", "Front door", "MNC-H210"))).setup().get();
        assertEquals("p2p_msg.cgi?filelist=1", lastCommand().text);

        // The reply is sent under 2008, the same code the file-list command carried.
        NativeCaller.sendReply(DID, 2008, FILE_LIST);
        shadowOf(getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("SD Card Recordings(3)", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        // Sorting the three files newest first puts the 14:00 D file at row 0 and the 13:45:30 E
        // file at row 1.
        View newest = list.getChildAt(0);
        assertEquals("2015.03.12 14:00:00", ((TextView) newest.findViewById(R.id.tvSelect)).getText().toString());
        assertEquals("Continuous", ((TextView) newest.findViewById(R.id.tvType)).getText().toString());
        assertEquals("Event", ((TextView) list.getChildAt(1).findViewById(R.id.tvType)).getText().toString());

        // each row asks for its thumbnail; a reply is kept on disk
        assertEquals("p2p_msg.cgi?thumbnail=20150312_134501_A.avi", lastCommand().text);
        // The last request is for the oldest file, the last row to be bound.
        assertEquals(2009, lastCommand().arg);
        // The saved name comes from the reply's leading 21-character file name, not from the
        // pending request. The D reply is stored as its .jpg although the A file was asked for
        // last.
        NativeCaller.sendReply(DID, 2009, RecordingsTestSupport.thumbnailReply("20150312_140000_D.avi"));
        shadowOf(getMainLooper()).idle();
        assertTrue(new File(MCFileManager.getThumbnailPath(activity), "20150312_140000_D.jpg").exists());

        newest.findViewById(R.id.tvSelect).performClick();
        ShadowActivity.IntentForResult play = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchPlayViewActivity.class.getName(), play.intent.getComponent().getClassName());
        // Playback is started for a result with request code 4000, and the clicked row's
        // SearchEntity goes with it.
        assertEquals(4000, play.requestCode);
        assertEquals("20150312_140000_D.avi",
                ((SearchEntity) play.intent.getParcelableExtra("search_entity")).getFileName());
    }
}
