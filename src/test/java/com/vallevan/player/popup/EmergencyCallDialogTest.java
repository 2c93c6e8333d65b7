/*
 * Drives the live view's SOS contact dialog end to end under Robolectric. The test registers a
 * camera with MainFlow's portal, logs in, shows DID-1 online and taps its row to open
 * LiveViewActivity, whose SOS button opens the contact list. It then adds a contact past the add
 * dialog's empty-field checks, calls it and deletes another entry. Last, it reads the list back
 * from MCPreferenceManager. setUp and tearDown bracket each test with MainFlow.start and
 * MainFlow.stop, and setUp also calls NativeCaller.clearSent.
 */
package com.vallevan.player.popup;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevan.player.MainActivity;
import com.vallevan.player.MainFlow;
import com.vallevan.player.R;
import com.vallevan.player.liveview.LiveViewActivity;
import com.vallevan.player.managers.MCPreferenceManager;
import com.vallevan.player.models.EmergencyCallEntity;

import java.time.Duration;
import java.util.ArrayList;

import object.p2pipcam.nativecaller.NativeCaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class EmergencyCallDialogTest {

    @Before
    public void setUp() throws Exception {
        MainFlow.start();
        // Emptying NativeCaller's record here keeps calls from an earlier test out of this one.
        NativeCaller.clearSent();
    }

    @After
    public void tearDown() {
        // Pairs with MainFlow.start in setUp, so each test gets its own start and stop.
        MainFlow.stop();
    }

    /** The live view's SOS: list, add with its empty-field checks, call, delete; the list kept as Gson. */
    @Test
    public void emergencyContactsAddCallDelete() throws Exception {
        // The camera is registered before the login, so the main list has a row for DID-1 once the
        // user is signed in.
        MainFlow.portal.registerCamera(MainFlow.userIdx, "Front", "SN-1", "DID-1", "MNC-H200", "00:11");
        ShadowSettings.setCanDrawOverlays(true);
        // Both grants are in place before any screen opens, so any permission check on the way to
        // the dialog or the phone call finds them already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = MainFlow.online(MainFlow.login(), "DID-1");
        ((ListView) main.findViewById(R.id.listView)).getChildAt(0).performClick();
        // The live view is built from the exact intent the row click started, so whatever extras
        // MainActivity put on it reach the activity.
        LiveViewActivity live = Robolectric.buildActivity(LiveViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        live.findViewById(R.id.fab42).performClick();

        // btnAdd on the list dialog opens a second dialog; idling 100 ms lets it appear before the
        // latest-dialog lookup picks it up.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAdd).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog add = ShadowDialog.getLatestDialog();
        // The first OK has both fields empty, and the second has only a name; the dialog has to
        // survive both.
        add.findViewById(R.id.btnOk).performClick();
        ((EditText) add.findViewById(R.id.etName)).setText("Mom");
        add.findViewById(R.id.btnOk).performClick();
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.etNumber)).setText("0101234567");
        add.findViewById(R.id.btnOk).performClick();
        // Idling lets the list dialog refresh with the new contact before it is read.
        shadowOf(getMainLooper()).idle();

        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Position 1 holds the new contact, shown as name(number); position 0 is an entry already
        // in the list, which the delete below removes.
        assertEquals("Mom(0101234567)", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvName)).getText().toString());
        // A tap on row 1 starts an ACTION_CALL intent whose data is the contact's number in tel:
        // form.
        list.performItemClick(null, 1, 1);
        Intent call = shadowOf(live).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0101234567", call.getDataString());

        // A long press on row 0 asks for confirmation; after btn_confirm the adapter goes from two
        // rows to one.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // The saved list is read back under the "English" key, and only the added contact "Mom"
        // remains.
        ArrayList<EmergencyCallEntity> kept = MCPreferenceManager.getInstance(live).loadEmergencyCallList("English");
        assertEquals(1, kept.size());
        assertEquals("Mom", kept.get(0).getName());
    }
}
