package com.rallenor.extech.rallenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DAL.Implementations.UserDAO;

import Models.User;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests set up on the host as a phone would have it: the signed-in user, NFC, the
 * location fix, and waiting for the replies of the REST stand-in.
 */
class Host {
    static final byte[] GATE_A = {0x04, (byte) 0xa1, (byte) 0xb2, (byte) 0xc3};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the user as the sign-in tasks do (the seeded accounts of stubs/host/seed.json). */
    static User signIn(String role, int id, String userName, String password, String first, String last, String payrollNo, String isAdmin) {
        User user = new User();
        user.setUserID(id);
        user.setCompanyCode(7);
        user.setUserName(userName);
        user.setPassword(password);
        user.setPayrollNo(payrollNo);
        user.setFirstName(first);
        user.setLastName(last);
        user.setIsAdmin(isAdmin);
        user.setWhosConnected(role);
        new UserDAO(app()).SetCurrentUser(user);
        return user;
    }

    static User signInStaff() {
        return signIn("Staff", 11, "sam", "patrol:11", "Sam", "Guard", "P-011", "False");
    }

    static User signInAdmin() {
        return signIn("User", 21, "ada", "admin21", "Ada", "Admin", "", "True");
    }

    static void enableNfc() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(true);
    }

    /** Location permission, a GPS fix, and LocationService bound as the system would bind it. */
    static void locate(double lat, double lng) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) app().getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), LocationService.class),
                Robolectric.buildService(LocationService.class).create().get().onBind(null));
    }

    /** A tag message as NewNFCTag writes it: site, latitude, longitude, tag id, tag name. */
    static NdefMessage tagMessage(String... fields) {
        NdefRecord[] records = new NdefRecord[fields.length];
        for (int i = 0; i < fields.length; i++) {
            records[i] = NdefRecord.createTextRecord("en", fields[i]);
        }
        return new NdefMessage(records);
    }

    /** Runs the main looper until the condition holds, while replies arrive from other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
