/*
 * Tests the SD-card list screen, which groups the camera's recordings by hour. setUp opens it with
 * inline AsyncTasks and checks the file-list request it sends on creation. Each test answers under
 * 2008, either with the three-file FILE_LIST or with "nodata". The first test then checks the hour
 * groups, the delayed thumbnail flow, expanding a group and opening playback. The second checks
 * the empty state.
 */
package com.vallevan.player.liveview;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallevan.player.MCApplication;
import com.vallevan.player.R;
import com.vallevan.player.models.SearchEntity;
import com.vallevan.player.search.SearchPlayViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import object.p2pipcam.nativecaller.NativeCaller;

import static android.os.Looper.getMainLooper;
import static com.vallevan.player.liveview.RecordingsTestSupport.DID;
import static com.vallevan.player.liveview.RecordingsTestSupport.FILE_LIST;
import static com.vallevan.player.liveview.RecordingsTestSupport.lastCommand;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SDCardListActivityTest {

    private SDCardListActivity activity;
    /**
     * The screen's list of rows, read by both tests.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        // Makes AsyncTasks run inline, so the list is built by the time the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NativeCaller.clearSent();
        activity = Robolectric.buildActivity(SDCardListActivity.class, new Intent().putExtra("camera_entity",
                RecordingsTestSupport.camera("7", "Front door", "MNC-H210"))).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        assertEquals("p2p_msg.cgi?filelist=1", lastCommand().text);
        // The file-list command goes under 2008, the code each test answers with.
        assertEquals(2008, lastCommand().arg);
    }

    @Test
    public void listIsGroupedByHourWithThumbnailsAndOpensPlayback() {
        NativeCaller.sendReply(DID, 2008, FILE_LIST);
        shadowOf(getMainLooper()).idle();

        // The title counts recordings, three, not rows.
        assertEquals("SD Card Recordings(3)", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        // Three files fall into two hour groups, newest hour first: 14h holds the D file, and 13h
        // the A and E files.
        assertEquals(2, list.getAdapter().getItemCount());
        View hour14 = list.getChildAt(0);
        assertEquals("1", ((TextView) hour14.findViewById(R.id.tvCount)).getText().toString());
        assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.tvCount)).getText().toString());

        // a second later the visible rows ask for their thumbnails
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("p2p_msg.cgi?thumbnail=20150312_134501_A.avi", lastCommand().text);
        assertEquals(2009, lastCommand().arg);
        NativeCaller.sendReply(DID, 2009, RecordingsTestSupport.thumbnailReply("20150312_140000_D.avi"));
        shadowOf(getMainLooper()).idle();
        // The app-wide entity list keeps file-list order, so index 2 is the D file. The row's
        // image must be that entity's very Bitmap.
        SearchEntity door = MCApplication.getInstance().getSearchEntities().get(2);
        ImageView thumb = list.getChildAt(0).findViewById(R.id.thumb);
        assertSame(door.getBmp(), ((BitmapDrawable) thumb.getDrawable()).getBitmap());

        // the 13h group opens to show its other recording
        list.getChildAt(1).findViewById(R.id.btn_flip).performClick();
        // 400 ms lets the group expand, and the 13h group then adds one row for its other
        // recording.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(3, list.getAdapter().getItemCount());

        // Row 0 is still the 14h group. Clicking it opens playback of its D file under request
        // code 4000.
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult play = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchPlayViewActivity.class.getName(), play.intent.getComponent().getClassName());
        assertEquals(4000, play.requestCode);
        assertEquals("20150312_140000_D.avi",
                ((SearchEntity) play.intent.getParcelableExtra("search_entity")).getFileName());
    }

    @Test
    public void emptyCardSaysSo() {
        // The reply is the single word nodata instead of a list of files.
        NativeCaller.sendReply(DID, 2008, "nodata");
        shadowOf(getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pbLoading).getVisibility());
        // With no files, the adapter has no rows at all, not even a group header.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
