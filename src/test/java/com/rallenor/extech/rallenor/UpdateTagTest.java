/*
 * Robolectric tests of the tag list (UpdateTag) and the tag editor (UpdateDialog), run against the
 * RestServer that setUp starts, with a signed-in user. A row tap on the list passes the tag's
 * fields as intent extras, and gateA builds that same intent so the dialog tests can start the
 * editor directly. RestServer.start reloads its seed data on each call, so every test begins with
 * the same site tags. The last test reads the JSONObject instances that the server itself changes,
 * so it can wait on them without asking the server.
 */
package com.rallenor.extech.rallenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import WS.SuperWS;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.RestServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTagTest {
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so each test starts from the seed data again and edits from an
        // earlier test are gone.
        server = RestServer.start();
        Host.signInAdmin();
    }

    @Test
    public void listIsSearchableAndARowOpensItsTag() throws Exception {
        UpdateTag activity = Robolectric.buildActivity(UpdateTag.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list is expected to hold two rows right after setup, one for each seeded tag that
        // GetAll returns.
        assertEquals(2, list.getAdapter().getItemCount());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Host.waitFor(() -> toolbar.getMenu().findItem(R.id.search) != null);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("WAREH", false);
        // Filtering is checked on both the adapter count and the laid-out children, so
        // getChildAt(0) below is the one row that matched.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);

        list.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateDialog.class.getName(), open.getComponent().getClassName());
        // These extras come from the only row left after the "WAREH" filter, not from the first
        // row of the full list.
        assertEquals("0x04d4e5f6", open.getStringExtra("tagID"));
        assertEquals("Dock 3", open.getStringExtra("tagName"));
        assertEquals(2, open.getIntExtra("siteID", 0));
        // A tolerance of 1e-9 compares the double extra without needing exact binary equality.
        assertEquals(-33.87, open.getDoubleExtra("latitude", 0), 1e-9);
    }

    @Test
    public void searchWithoutAListDoesNothing() throws Exception {
        String address = SuperWS.URI;
        // Port 1 on localhost has nothing listening there, so the list request fails and no
        // adapter is ever set.
        SuperWS.URI = "http://localhost:1/app/api/";
        UpdateTag activity;
        try {
            activity = Robolectric.buildActivity(UpdateTag.class).setup().get();
        } finally {
            // The address is restored in finally, even if setup throws, so later tests in the same
            // JVM still reach the server.
            SuperWS.URI = address;
        }
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Host.waitFor(() -> toolbar.getMenu().findItem(R.id.search) != null);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("gate", false);
        // A search on a list that never loaded must leave the adapter null and must not throw.
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter());
    }

    /** UpdateDialog as a tap on the row of Gate A opens it. */
    private static Intent gateA() {
        return new Intent(Host.app(), UpdateDialog.class).putExtra("tagID", "0x04a1b2c3")
                .putExtra("tagName", "Gate A").putExtra("siteID", 1).putExtra("siteName", "North Gate")
                .putExtra("latitude", -33.8688).putExtra("longitude", 151.2093);
    }

    @Test
    public void dialogUsedBeforeItsSitesAndServiceArriveAndLeftByHomeThenBack() {
        Host.locate(-33.9, 151.1);
        // Only create, start and resume are driven here, without setup(), to catch the dialog
        // before its asynchronous work has finished.
        ActivityController<UpdateDialog> controller = Robolectric.buildActivity(UpdateDialog.class, gateA()).create().start().resume();
        UpdateDialog dialog = controller.get();
        assertNull(dialog.locationService);
        dialog.findViewById(R.id.updateBtn).performClick();
        // With no site list loaded yet, the update is refused with this toast instead of sending a
        // request.
        assertEquals("Site is required !", ShadowToast.getTextOfLatestToast());

        // Leaving by Home (pause and stop without finishing) must not open the list screen.
        controller.pause().stop();
        assertNull(shadowOf(dialog).getNextStartedActivity());
        controller.start().resume();
        dialog.finish();
        controller.pause();
        // Only a finish followed by pause sends the user back to UpdateTag.
        Intent list = shadowOf(dialog).getNextStartedActivity();
        assertEquals(UpdateTag.class.getName(), list.getComponent().getClassName());
        // The mask checks that CLEAR_TOP is set while other flags may also be present.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        controller.stop().destroy();
        // After destroy, the dialog must have unbound every service it bound.
        assertTrue(shadowOf(Host.app()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void staffOpensTheDialogWithTheSites() throws Exception {
        Host.signInStaff();
        Host.locate(-33.9, 151.1);
        // Unlike the tests above, the user is staff here, and the dialog must still load its
        // sites.
        UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class, gateA()).setup().get();
        Spinner sites = dialog.findViewById(R.id.siteName);
        Host.waitFor(() -> sites.getAdapter() != null);
        assertEquals("North Gate", sites.getSelectedItem().toString());
    }

    @Test
    public void dialogUpdatesNameSitePositionAndDeletes() throws Exception {
        Host.locate(-33.9, 151.1);
        UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class, gateA()).setup().get();
        Spinner sites = dialog.findViewById(R.id.siteName);
        Host.waitFor(() -> sites.getAdapter() != null && dialog.locationService != null);
        assertEquals("North Gate", sites.getSelectedItem().toString());
        // This is the server's own object in siteTags: SiteTag/Update puts the new fields into it
        // and SiteTag/Delete removes it from the list.
        JSONObject tag = server.siteTags.get(0);

        ((EditText) dialog.findViewById(R.id.tag)).setText("Gate A1");
        // Index 1 is expected to be the site with SiteID 2, as the assertion below checks.
        sites.setSelection(1);
        dialog.findViewById(R.id.updateBtn).performClick();
        Host.waitFor(() -> tag.optString("TagName").equals("Gate A1") && shadowOf(dialog).peekNextStartedActivity() != null);
        assertEquals(2, tag.getInt("SiteID"));
        // The plain update keeps the tag's latitude from the intent (-33.8688), not the located
        // -33.9.
        assertEquals(-33.8688, tag.getDouble("Lat"), 1e-9);
        assertEquals(UpdateTag.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());

        // With the switch off, the position button sends the located position (-33.9, 151.1).
        dialog.findViewById(R.id.updateBtnPosition).performClick();
        Host.waitFor(() -> tag.optDouble("Lat") == -33.9 && tag.optDouble("Lng") == 151.1);

        ((Switch) dialog.findViewById(R.id.fab1)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.latitude)).setText("1,5");
        dialog.findViewById(R.id.updateBtnPosition).performClick();
        // With the switch on, the typed coordinates are used, and a comma as the decimal separator
        // gives this error toast.
        assertEquals("Error !", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.latitude)).setText("1.5");
        ((EditText) dialog.findViewById(R.id.longitude)).setText("2.5");
        dialog.findViewById(R.id.updateBtnPosition).performClick();
        Host.waitFor(() -> tag.optDouble("Lat") == 1.5 && tag.optDouble("Lng") == 2.5);

        dialog.findViewById(R.id.deleteBtn).performClick();
        Host.waitFor(() -> server.siteTags.size() == 1);
        // The seed held two tags, so one is left and it is not the deleted one.
        assertFalse(server.siteTags.contains(tag));
    }
}
