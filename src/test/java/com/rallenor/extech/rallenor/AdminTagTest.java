/*
 * Robolectric tests of NewNFCTag for an admin: saving a form, writing it to a blank tag,
 * registering the tag with RestServer, formatting tags, and the drawer. Each test starts from
 * setUp's admin session with NFC on and a location at -33.9, 151.1. A tap is delivered through
 * controller.newIntent. Results are then read from the tag's NDEF records, the server's siteTags
 * list and the latest toast.
 */
package com.rallenor.extech.rallenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import WS.SuperWS;

import android.content.Intent;
import android.nfc.NdefRecord;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.NfcTagStandIn;
import standin.RestServer;

@RunWith(RobolectricTestRunner.class)
public class AdminTagTest {
    private RestServer server;
    private ActivityController<NewNFCTag> controller;
    private NewNFCTag activity;

    @Before
    public void setUp() throws Exception {
        server = RestServer.start();
        Host.signInAdmin();
        Host.enableNfc();
        Host.locate(-33.9, 151.1);
        controller = Robolectric.buildActivity(NewNFCTag.class).setup();
        activity = controller.get();
        Spinner sites = activity.findViewById(R.id.spinnerSite);
        // The site list and the bound LocationService both arrive asynchronously, so the tests
        // wait for both before touching the form.
        Host.waitFor(() -> sites.getAdapter() != null && activity.locationService != null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void savedDataIsWrittenToABlankTagAndTheNextTapRegistersIt() throws Exception {
        Spinner sites = activity.findViewById(R.id.spinnerSite);
        // Item 1 is the second site in the list, and choosing it later makes the registered tag
        // carry SiteID 2.
        assertEquals("Warehouse", sites.getAdapter().getItem(1).toString());
        sites.setSelection(1);
        ((EditText) activity.findViewById(R.id.tagName)).setText("Gate B");
        activity.findViewById(R.id.fab).performClick();
        // Pressing fab copies the bound service's coordinates into the lat and lng fields.
        assertEquals("-33.9", text(R.id.lat));
        assertEquals("151.1", text(R.id.lng));

        NfcTagStandIn blank = new NfcTagStandIn(new byte[]{0x04, 0x11, 0x22, 0x33}, null);
        controller.newIntent(blank.tap());
        NdefRecord[] records = blank.message.getRecords();
        assertEquals(5, records.length);
        // A text record's payload starts with a status byte and the two-byte language code "en",
        // so substring(3) leaves only the text. The id bytes 04 11 22 33 become "0x04112233".
        assertEquals("0x04112233", new String(records[3].getPayload()).substring(3));
        assertEquals("Gate B", new String(records[4].getPayload()).substring(3));

        controller.newIntent(blank.tap());
        // Writing is the first tap; the second tap reads the written data back and registers it,
        // taking the server's list from its two seeded tags to three.
        Host.waitFor(() -> server.siteTags.size() == 3);
        JSONObject tag = server.siteTags.get(2);
        assertEquals("0x04112233", tag.getString("SiteTagId"));
        assertEquals(2, tag.getInt("SiteID"));
        assertEquals(-33.9, tag.getDouble("Lat"), 1e-9);
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(UpdateTag.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        controller.newIntent(blank.tap());
        // A third tap of the same tag now finds its id among the registered tags.
        assertEquals("Tag already exist !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearFormatsTheTappedTagEvenAfterASave() {
        ((EditText) activity.findViewById(R.id.tagName)).setText("Gate B");
        activity.findViewById(R.id.fab).performClick();
        NfcTagStandIn tag = new NfcTagStandIn(new byte[]{0x05}, Host.tagMessage("1", "0", "0", "0x05", "Old"));
        // Clear is pressed after a save, and the next tap formats the tag to a single empty record
        // instead of writing the saved form.
        activity.findViewById(R.id.clear).performClick();
        controller.newIntent(tag.tap());
        assertEquals(1, tag.message.getRecords().length);
        assertEquals(NdefRecord.TNF_EMPTY, tag.message.getRecords()[0].getTnf());
        assertEquals("Tag has been formatted !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tagWithTooFewRecordsOrAWordForLatitudeIsReported() {
        // Three records is fewer than the five the screen reads, so the tap is refused before any
        // lookup.
        controller.newIntent(new NfcTagStandIn(new byte[]{0x06}, Host.tagMessage("1", "-33.9", "151.1")).tap());
        assertEquals("Tag records missing please check your tag data !", ShadowToast.getTextOfLatestToast());
        controller.newIntent(new NfcTagStandIn(new byte[]{0x07}, Host.tagMessage("1", "north", "151.1", "0x07", "Gate C")).tap());
        // The non-numeric latitude is also refused with its own toast, and neither tap registers a
        // tag.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(2, server.siteTags.size());
    }

    @Test
    public void tapWhileTheTagListCannotBeHadIsHandled() {
        String address = SuperWS.URI;
        // Requests go to port 1 on localhost, so fetching the tag list fails; the finally block
        // restores the address so later tests reach RestServer again.
        SuperWS.URI = "http://localhost:1/app/api/";
        try {
            controller.newIntent(new NfcTagStandIn(new byte[]{0x08}, null).tap());
        } finally {
            SuperWS.URI = address;
        }
        assertEquals("Empty tag, you need to write data !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void staffAdminIsToldOfARegisteredTag() {
        // A staff role with the admin flag "True" is enough to open NewNFCTag and check the tapped
        // id against the registered ones.
        Host.signIn("Staff", 11, "sam", "patrol:11", "Sam", "Guard", "P-011", "True");
        ActivityController<NewNFCTag> staff = Robolectric.buildActivity(NewNFCTag.class).setup();
        staff.newIntent(new NfcTagStandIn(Host.GATE_A, Host.tagMessage("1", "0", "0", "0x04a1b2c3", "Gate A")).tap());
        assertEquals("Tag already exist !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerShowsTheAdminItemsAndOpensTheTagList() {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Ada Admin", text(R.id.FullName));
        assertTrue(menu.findItem(R.id.nav_update_tag).isVisible());

        menu.performIdentifierAction(R.id.nav_update_tag, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateTag.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // An empty list shows the activity unbound LocationService when it was destroyed.
        assertTrue(shadowOf(Host.app()).getBoundServiceConnections().isEmpty());
    }
}
