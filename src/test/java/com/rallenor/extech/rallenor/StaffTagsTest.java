/*
 * Robolectric tests of AllTagsActivity for a staff user against RestServer. They cover the list of
 * the user's own tag logs and the drawer's items. They also cover scanning registered, unknown and
 * incomplete tags, and keeping scans in TagLogDAO while offline. Those stored scans are uploaded
 * when the screen starts or is refreshed, and are left alone when an admin signs in. Going offline
 * means clearing the active network info, and a scan arrives through controller.newIntent.
 */
package com.rallenor.extech.rallenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DAL.Implementations.TagLogDAO;
import DAL.Implementations.UserDAO;

import Models.TagLogSQLite;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;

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
public class StaffTagsTest {
    private RestServer server;
    /**
     * The five records follow the layout NewNFCTag writes: site, latitude, longitude, the id
     * matching GATE_A's bytes, and the name.
     */
    private final NfcTagStandIn gateA = new NfcTagStandIn(Host.GATE_A,
            Host.tagMessage("1", "-33.8688", "151.2093", "0x04a1b2c3", "Gate A"));

    @Before
    public void setUp() throws Exception {
        server = RestServer.start();
        Host.signInStaff();
        Host.enableNfc();
    }

    private static String row(ListView list, int position, int id) {
        // Builds the row with no view to reuse, so each call inflates a fresh row from the
        // adapter.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsOwnTagLogsAndTheDrawerItsItems() throws Exception {
        AllTagsActivity activity = Robolectric.buildActivity(AllTagsActivity.class).setup().get();

        ListView list = activity.findViewById(R.id.tagListView);
        // The server returns one tag log for this staff user, and its row shows the tag and site
        // names.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Dock 3", row(list, 0, R.id.tag_name));
        assertEquals("Warehouse", row(list, 0, R.id.tag_site));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        Host.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
        // The drawer header joins first and last names with the user id, 11.
        assertEquals("Sam Guard (11)", ((TextView) activity.findViewById(R.id.FullName)).getText().toString());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_logout).isVisible());
        // A non-admin user gets logout, but not the item for creating tags.
        assertFalse(menu.findItem(R.id.nav_new_tag).isVisible());
    }

    @Test
    public void scanOfAKnownTagIsLoggedAndAnUnknownOrIncompleteOneIsNot() throws Exception {
        ActivityController<AllTagsActivity> controller = Robolectric.buildActivity(AllTagsActivity.class).setup();

        controller.newIntent(gateA.tap());
        // The next scan comes before the replies to this one.
        controller.newIntent(new NfcTagStandIn(new byte[]{9}, Host.tagMessage("1", "0", "0", "0x09", "Stray")).tap());
        // The unknown tag's toast comes at once, while the replies for the first scan are still on
        // their way.
        assertEquals("Tag does not exist !", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("Succes !", ShadowToast.getTextOfLatestToast());
        // The accepted scan adds a third log to the server's two seeded logs.
        assertEquals(3, server.tagLogs.size());
        JSONObject log = server.tagLogs.get(2);
        assertEquals("0x04a1b2c3", log.getString("TagID"));
        // The staff name sent is the full name followed by the payroll number.
        assertEquals("Sam Guard (P-011)", log.getString("StaffName"));
        // The same log is archived as well, with identical JSON.
        assertEquals(log.toString(), server.archive.get(0).toString());

        // An empty latitude counts as missing records even though all five records are there.
        controller.newIntent(new NfcTagStandIn(new byte[]{8}, Host.tagMessage("1", "", "0", "0x04a1b2c3", "Gate A")).tap());
        assertEquals("Tag records missing please check your tag data !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineScansAreKeptAndUploadedOnTheNextStartOrRefresh() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        TagLogDAO offlineLogs = new TagLogDAO(Host.app());

        ActivityController<AllTagsActivity> controller = Robolectric.buildActivity(AllTagsActivity.class).setup();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.newIntent(gateA.tap());
        // With no network, the scan is kept in TagLogDAO and a toast says it will be sent later.
        assertEquals("Check Partol Registred Until Connection is Back !", ShadowToast.getTextOfLatestToast());
        assertEquals("0x04a1b2c3", offlineLogs.GetALL().get(0).getTagID());
        // A stored scan of a tag that the site no longer has stays, after an accepted one.
        offlineLogs.Add(new TagLogSQLite("0x09", "Sam Guard (P-011)", "2026/12/02 08:05:00"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // A new screen starting online uploads the stored scans. The registered tag reaches the
        // server and the archive, and only the unknown 0x09 scan stays stored.
        Robolectric.buildActivity(AllTagsActivity.class).setup();
        Host.waitFor(() -> server.tagLogs.size() == 3 && server.archive.size() == 1
                && offlineLogs.GetALL() != null && offlineLogs.GetALL().size() == 1);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.newIntent(gateA.tap());
        offlineLogs.Add(new TagLogSQLite("0x0a", "Sam Guard (P-011)", "2026/12/02 08:10:00"));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        SwipeRefreshLayout swipe = controller.get().findViewById(R.id.activity_main_swipe_refresh_layout);
        // SwipeRefreshLayout keeps its listener in the private field mListener, so reflection is
        // used to fire a refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        View listLayout = controller.get().findViewById(R.id.mainLayout);
        ListView list = controller.get().findViewById(R.id.tagListView);
        // Waits for the upload, for mainLayout to show again after the progress overlay, and for
        // the reloaded list. It also waits until two stored scans remain, the 0x09 and 0x0a ones.
        Host.waitFor(() -> server.tagLogs.size() == 4 && listLayout.getVisibility() == View.VISIBLE
                && list.getAdapter().getCount() > 1 && offlineLogs.GetALL().size() == 2);
        assertEquals("Gate A", row(list, 1, R.id.tag_name));
        // The scans left behind keep the order in which they were added.
        assertEquals("0x0a", offlineLogs.GetALL().get(1).getTagID());
        assertEquals(4, server.tagLogs.size());
    }

    @Test
    public void storedScanStaysWhenAnAdminStartsTheApp() {
        TagLogDAO offlineLogs = new TagLogDAO(Host.app());
        offlineLogs.Add(new TagLogSQLite("0x04a1b2c3", "Sam Guard (P-011)", "2026/12/02 08:00:00"));
        Host.signInAdmin();
        Robolectric.buildActivity(AllTagsActivity.class).setup();
        // An admin start uploads nothing, so the staff scan stays stored and the server keeps its
        // two logs.
        assertEquals(1, offlineLogs.GetALL().size());
        assertEquals(2, server.tagLogs.size());
    }

    @Test
    public void drawerLogsOutAndOpensContactUs() {
        AllTagsActivity activity = Robolectric.buildActivity(AllTagsActivity.class).setup().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();

        menu.performIdentifierAction(R.id.nav_contactus, 0);
        // Contact us opens a web page through its URL.
        assertEquals("https://portal.example/Intranet/ContactUs.asp", shadowOf(activity).getNextStartedActivity().getDataString());

        menu.performIdentifierAction(R.id.nav_logout, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(new UserDAO(Host.app()).GetCurrentUser());
        // Logging out clears the current user, cancels the reminder alarm and finishes the screen
        // after opening LoginActivity.
        assertNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertTrue(activity.isFinishing());
    }
}
