/*
 * Tests the browser for one camera's snapshots and recordings. setUp clears FileProvider's cached
 * roots and writes three files into the external files folder under MCNEXPlayer/snapshot plus the
 * DID. It then opens FileListViewActivity with a camera entity and idles so the grid fills. The
 * tests open a file in an outside viewer through a content URI, delete one by long press and
 * confirmation, and share the two photos together.
 */
package com.vallevan.player.search;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.GridView;

import com.vallevan.player.R;
import com.vallevan.player.liveview.RecordingsTestSupport;
import com.vallevan.player.models.MCFileEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static com.vallevan.player.liveview.RecordingsTestSupport.DID;
import static com.vallevan.player.liveview.RecordingsTestSupport.confirmPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileListViewActivityTest {

    private File folder;
    private FileListViewActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it read in a static map, while each test has its own storage folder
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The bare Activity serves only to get the external files path, which is the folder the
        // list screen reads, as its count of three shows.
        Activity context = Robolectric.setupActivity(Activity.class);
        folder = context.getExternalFilesDir("/MCNEXPlayer/snapshot/" + DID);
        folder.mkdirs();
        // Each file, the .avi included, gets the bytes of a 16×9 JPEG, and the names follow a
        // date_time pattern.
        for (String name : new String[]{"2015-03-12_134501.jpg", "2015-03-12_134502.jpg", "2015-03-12_134600.avi"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        activity = Robolectric.buildActivity(FileListViewActivity.class, new Intent().putExtra("camera_entity",
                RecordingsTestSupport.camera("7", "Front door", "MNC-H210"))).setup().get();
        grid = activity.findViewById(R.id.gridView);
        // Idling lets the grid load its entries before the tests read positions.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Tests go by the entity at a grid position rather than by the names written in setUp.
     */
    private File file(int position) {
        return new File(((MCFileEntity) grid.getAdapter().getItem(position)).getFilePath());
    }

    @Test
    public void fileOpensInAViewerThroughTheFileProvider() throws Exception {
        assertEquals(3, grid.getAdapter().getCount());
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        packages.addIntentFilterForActivity(viewer, filter);

        grid.getChildAt(0).findViewById(R.id.ivSnapshot).performClick();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        // The URI comes from the app's FileProvider authority, names the file at position 0 and
        // grants read access to the viewer.
        assertEquals("com.vallevan.player.fileprovider", view.getData().getAuthority());
        assertEquals(file(0).getName(), view.getData().getLastPathSegment());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void longPressDeletesTheFile() {
        // The file is taken before deletion, because afterwards position 0 names a different
        // entry.
        File first = file(0);
        grid.getChildAt(0).findViewById(R.id.ivSnapshot).performLongClick();
        // confirmPopup presses the confirm button of the delete popup.
        confirmPopup();

        // Both the grid and the folder drop from three entries to two.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(2, folder.list().length);
        assertFalse(first.exists());
    }

    @Test
    public void selectedPhotosAreSharedTogether() {
        // txt_choice turns on selection; idling redraws the grid with its check boxes.
        activity.findViewById(R.id.txt_choice).performClick();
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < 3; i++) {
            // Only the two .jpg files are ticked, so the .avi is left out.
            if (file(i).getName().endsWith(".jpg")) {
                grid.getChildAt(i).findViewById(R.id.check_sel).performClick();
            }
        }
        activity.findViewById(R.id.txt_share).performClick();

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The share goes through a chooser started for result 111, with the real send intent
        // inside it as EXTRA_INTENT.
        assertEquals(111, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // a file:// address would end the app on Android 7 and later
        assertEquals("com.vallevan.player.fileprovider", streams.get(0).getAuthority());
    }
}
