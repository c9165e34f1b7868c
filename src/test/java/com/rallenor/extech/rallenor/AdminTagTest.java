package com.rallenor.extech.rallenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        Host.waitFor(() -> sites.getAdapter() != null && activity.locationService != null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void savedDataIsWrittenToABlankTagAndTheNextTapRegistersIt() throws Exception {
        Spinner sites = activity.findViewById(R.id.spinnerSite);
        assertEquals("Warehouse", sites.getAdapter().getItem(1).toString());
        sites.setSelection(1);
        ((EditText) activity.findViewById(R.id.tagName)).setText("Gate B");
        activity.findViewById(R.id.fab).performClick();
        assertEquals("-33.9", text(R.id.lat));
        assertEquals("151.1", text(R.id.lng));

        NfcTagStandIn blank = new NfcTagStandIn(new byte[]{0x04, 0x11, 0x22, 0x33}, null);
        controller.newIntent(blank.tap());
        NdefRecord[] records = blank.message.getRecords();
        assertEquals(5, records.length);
        assertEquals("0x04112233", new String(records[3].getPayload()).substring(3));
        assertEquals("Gate B", new String(records[4].getPayload()).substring(3));

        controller.newIntent(blank.tap());
        Host.waitFor(() -> server.siteTags.size() == 3);
        JSONObject tag = server.siteTags.get(2);
        assertEquals("0x04112233", tag.getString("SiteTagId"));
        assertEquals(2, tag.getInt("SiteID"));
        assertEquals(-33.9, tag.getDouble("Lat"), 1e-9);
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(UpdateTag.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        controller.newIntent(blank.tap());
        assertEquals("Tag already exist !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearFormatsTheTappedTag() {
        NfcTagStandIn tag = new NfcTagStandIn(new byte[]{0x05}, Host.tagMessage("1", "0", "0", "0x05", "Old"));
        activity.findViewById(R.id.clear).performClick();
        controller.newIntent(tag.tap());
        assertTrue(ShadowToast.showedToast("Tag has been formatted !"));
        assertEquals(1, tag.message.getRecords().length);
        assertEquals(NdefRecord.TNF_EMPTY, tag.message.getRecords()[0].getTnf());
        assertEquals("Empty tag, you need to write data !", ShadowToast.getTextOfLatestToast());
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
    }
}
