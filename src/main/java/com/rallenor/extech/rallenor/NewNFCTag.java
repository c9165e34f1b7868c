/*
 * Lets an admin register NFC tags for client sites in two taps. Submitting the form (site from the
 * spinner, latitude, longitude, tag name) arms a write. The next tap comes through foreground
 * dispatch to onNewIntent and is checked against the server tag list; a tag that reads as empty
 * gets a five-record text message holding the site id, coordinates, its own hex id and the name. A
 * second tap of that tag reaches readFromNFC, which parses the records into shared fields and
 * calls add to hand them as JSON to siteTagUserModel.addVolley, then opens UpdateTag. The empty
 * and toClearTag flags carry the mode from one tap to the next, users who are not admins get the
 * layout with no listeners, and with no stored user login opens.
 */
package com.rallenor.extech.rallenor;

import Business.GPS.GPSManager;
import Business.GPS.IGPS;
import Business.NFC.NFCManager;
import Business.RestManager.RESTListener;
import Business.RestManager.RESTManager;
import Business.Validation.Validator;

import DAL.Implementations.UserDAO;

import Models.ClientSite;
import Models.SRSiteTag;
import Models.SiteTagModel;
import Models.SiteTagUserModel;
import Models.TagLogModel;
import Models.User;

import WS.IAsyncResponse;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewNFCTag extends AppCompatActivity implements IAsyncResponse<List<ClientSite>>, IGPS
        , NavigationView.OnNavigationItemSelectedListener {

    NavigationView navigationView;
    private LocationManager locationManager;
    /**
     * Coordinates sent by add. They stay 0.0 until readFromNFC parses them from a tag, because
     * onLocationChanged ignores its argument.
     */
    private double lat, lng;

    GPSManager gpsManager;

    private Spinner spinnerSite;
    private ProgressDialog dialog;
    private NFCManager nfcMger;
    /**
     * Non-null once the form has passed validation; onNewIntent takes that as the sign that a
     * write may proceed. It is never set back to null.
     */
    private NdefMessage message = null;
    /**
     * Tag from the latest NFC intent; ndef is its Ndef view, which is null for a tag that only
     * formats.
     */
    Tag currentTag;
    Ndef ndef;
    private EditText editLat;
    private EditText editLng;
    private EditText editTagName;
    /**
     * tagRef, siteId and tagName are filled by readFromNFC from records 3, 0 and 4, and read by
     * add.
     */
    private String tagRef;
    private String siteId;
    private String tagName;

    private BroadcastReceiver batteryReceiverService;
    public LocationService locationService;
    /**
     * Set by add when tagRef is already in the fetched list, and reset at the start of each add.
     */
    boolean exist = false;
    /**
     * Set when a tapped tag has at most one record or a blank record, and cleared only after
     * writeTag returns. While it is set, every tap that passes checkTag takes the write branch
     * rather than readFromNFC.
     */
    boolean empty = false;
    boolean notEmpty = false;
    /**
     * True while the manual-coordinates switch is on; the fab click then keeps the typed values
     * instead of refilling them from LocationService.
     */
    boolean switched = false;
    private NotificationManagerCompat notificationManagerCompat;
    private View v;
    Intent intent;
    SiteTagModel siteTagModel;
    TagLogModel tagLogModel;
    SiteTagUserModel siteTagUserModel;
    /**
     * Set by the clear button; the next tap writes an empty record and resets it, whether or not
     * that write succeeded.
     */
    boolean toClearTag = false;

    /**
     * Holds the bound LocationService: on connect it keeps the service and starts its updates, on
     * disconnect it drops it, so the fab click sees null. Both callbacks act only when the
     * component class name ends with LocationService.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void onServiceConnected(ComponentName className, final IBinder service) {
            if (className.getClassName().endsWith("LocationService")) {
                locationService = ((LocationService.LocationServiceBinder) service).getService();
                locationService.startUpdatingLocation();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (className.getClassName().endsWith("LocationService")) {
                locationService = null;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_nfctag);

        // Only a current user whose admin flag is neither empty nor "False" gets the screen wired
        // up; any other value, such as "True", counts as admin.
        UserDAO userDao = new UserDAO(this);
        User usr = userDao.GetCurrentUser();
        if (usr != null) {
            Log.d("Test ", usr.getIsAdmin());
            if (usr.getIsAdmin().equals("") || usr.getIsAdmin().equals("False")) {

            } else {
                // RESTManager.getInstance is called with this context ahead of any REST call made
                // below.
                RESTManager.getInstance(this);
                nfcMger = new NFCManager(this);

                try {
                    // A missing NFC radio is only logged here, while a disabled one opens the
                    // system NFC settings. onResume checks again and shows a toast.
                    nfcMger.verifyNFC();
                } catch (NFCManager.NFCNotSupported nfcNotSupported) {
                    nfcNotSupported.printStackTrace();
                } catch (NFCManager.NFCNotEnabled nfcNotEnabled) {
                    nfcNotEnabled.printStackTrace();
                    startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                }

                gpsManager = new GPSManager(NewNFCTag.this);
                gpsManager.setDelegate(this);

                android.location.Location location = gpsManager.getLocation();
                try {
                    onLocationChanged(location);
                } catch (Exception e) {
                    Toast.makeText(NewNFCTag.this, "Enable Location !", Toast.LENGTH_LONG);
                }

                editLat = findViewById(R.id.lat);

                // The fields start at 0.0 because nothing has set lat and lng yet.
                editLat.setText(String.valueOf(lat));
                editLng = findViewById(R.id.lng);
                editLng.setText(String.valueOf(lng));
                editTagName = findViewById(R.id.tagName);

                spinnerSite = findViewById(R.id.spinnerSite);

                // refreshContent creates siteTagUserModel and siteTagModel, so it must run before
                // the getClientSites call below uses them.
                refreshContent();

                /** Load the client sites into the spinner **/
                siteTagUserModel.getClientSites(new RESTListener<ArrayList<ClientSite>>() {
                    // Fills the spinner with the returned sites; until this runs the spinner has
                    // no adapter, so getSelectedItem returns null.
                    @Override
                    public void OnResult(ArrayList<ClientSite> data) {
                        ArrayAdapter<ClientSite> adapter = new ArrayAdapter<ClientSite>(
                                NewNFCTag.this,
                                android.R.layout.simple_spinner_dropdown_item,
                                data);

                        spinnerSite.setAdapter(adapter);
                    }
                });
                Switch mySwitch = findViewById(R.id.fab1);
                mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Checked enables manual entry; unchecked disables both fields, and the
                        // fab click then overwrites them from LocationService.
                        if (isChecked) {
                            editLat.setEnabled(true);
                            editLng.setEnabled(true);
                            switched = true;
                        } else {
                            editLat.setEnabled(false);
                            editLng.setEnabled(false);
                            switched = false;
                        }

                    }
                });

                findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Arms clear mode; the dialog stays up until onNewIntent hides it after
                        // the next tap.
                        toClearTag = true;
                        dialog = new ProgressDialog(NewNFCTag.this);
                        dialog.setMessage("Tag NFC Tag please !");

                        dialog.show();
                    }
                });
                // Validates the form and, when every check passes, arms a write by setting message
                // and showing the tap dialog; no tag is touched until the next tap.
                findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    public void onClick(View v) {
                        // Submitting the form leaves clear mode, so the next tap is a register
                        // tap.
                        toClearTag = false;
                        ClientSite client = (ClientSite) spinnerSite.getSelectedItem();
                        if (client != null) {
                            int id = client.getClientSiteId();
                            // These strings are read before the fields are refilled from
                            // LocationService, so with the switch off the four-record message
                            // below carries the earlier text while validation checks the refilled
                            // text.
                            String lat = editLat.getText().toString();
                            String lng = editLng.getText().toString();
                            String tagName = editTagName.getText().toString();
                            // With the switch off, the fields are refilled from the bound
                            // LocationService. That service is available only after
                            // onServiceConnected has run; before that there is no fix to save.
                            if (!switched && locationService == null) {
                                Toast.makeText(NewNFCTag.this, "Enable Location !", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // With the switch off, the service's latest coordinates replace
                            // whatever the fields held.
                            if (!switched) {
                                editLat.setText(String.valueOf(locationService.getLat()));
                                editLng.setText(String.valueOf(locationService.getLng()));
                            }
                            // Each check marks its own field, so every failing field shows its
                            // error at once instead of stopping at the first.
                            Boolean valid = true;

                            Validator isValidTagName = isValidTagName(editTagName.getText().toString());
                            if (!isValidTagName.getValid()) {
                                valid = false;
                                editTagName.setError(isValidTagName.getMessage());
                            }

                            Validator isValidLat = isValidLat(editLat.getText().toString());
                            if (!isValidLat.getValid()) {
                                valid = false;
                                editLat.setError(isValidLat.getMessage());
                            }

                            Validator isValidLng = isValidLongitude(editLng.getText().toString());
                            if (!isValidLng.getValid()) {
                                valid = false;
                                editLng.setError(isValidLng.getMessage());
                            }

                            // id comes from String.valueOf of an int, which is never blank, so
                            // this check always passes here.
                            Validator isValidSite = isValidSite(String.valueOf(id));
                            if (!isValidSite.getValid()) {
                                valid = false;
                                ((TextView) spinnerSite.getSelectedView()).setError(isValidSite.getMessage());
                            }

                            if (valid) {
                                // onNewIntent uses this message only as a non-null sign: at
                                // Lollipop or later the write branch replaces it with a
                                // five-record version that also holds the tag's hex id.
                                message = new NdefMessage(
                                        new NdefRecord[]{
                                                NdefRecord.createTextRecord("en", String.valueOf(id)),
                                                NdefRecord.createTextRecord("en", String.valueOf(lat)),
                                                NdefRecord.createTextRecord("en", String.valueOf(lng)),
                                                NdefRecord.createTextRecord("en", tagName)});

                                if (message != null) {
                                    dialog = new ProgressDialog(NewNFCTag.this);
                                    dialog.setMessage("Tag NFC Tag please !");
                                    dialog.show();
                                }
                            }

                        } else {
                            ((TextView) spinnerSite.getSelectedView()).setError("Site is required !");
                        }

                    }
                });

                // startService keeps the service running after unbindService in onDestroy;
                // bindService with BIND_AUTO_CREATE delivers the binder to serviceConnection,
                // which sets locationService.
                Intent i = new Intent(getApplication(), LocationService.class);

                getApplication().startService(i);
                getApplication().bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);

                Toolbar toolbar = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                        this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.addDrawerListener(toggle);
                toggle.syncState();

                // navigationView is set only on this admin path; onCreateOptionsMenu uses it.
                navigationView = findViewById(R.id.nav_view);
                navigationView.setNavigationItemSelectedListener(this);
            }
        } else {
            // With no stored user the login screen opens and this activity finishes.
            Intent intent = new Intent(NewNFCTag.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Each resume re-creates NFCManager and enables foreground dispatch, so an Ndef or
     * NdefFormatable tag tapped while this screen is in front comes back to this instance through
     * onNewIntent.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            nfcMger = new NFCManager(this);

            nfcMger.verifyNFC();

            // FLAG_ACTIVITY_SINGLE_TOP makes dispatch reuse this running activity, which receives
            // the tag in onNewIntent instead of a new instance being created.
            Intent nfcIntent = new Intent(this, getClass());
            nfcIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingNFC = PendingIntent.getActivity(this, 0, nfcIntent, 0);

            // An empty filter array with a tech list matches by technology alone; a tag must have
            // every technology in one inner array, and matching either inner array is enough.
            IntentFilter[] intentFiltersArray = new IntentFilter[]{};

            String[][] techList = new String[][]{
                    new String[]{Ndef.class.getName()},
                    new String[]{NdefFormatable.class.getName()}
            };

            NfcAdapter.getDefaultAdapter(this)
                    .enableForegroundDispatch(this, pendingNFC, intentFiltersArray, techList);
        } catch (NFCManager.NFCNotSupported nfcNotSupported) {
            // When verifyNFC throws, dispatch is not enabled and only the toast is shown.
            Toast.makeText(this, "NFC not supported", Toast.LENGTH_LONG).show();
        } catch (NFCManager.NFCNotEnabled nfcNotEnabled) {
            Toast.makeText(this, "NFC Not enabled", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dispatch is turned off while paused; any exception from disableDispatch is ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            nfcMger.disableDispatch();
        } catch (Exception e) {
        }
    }

    /**
     * Each tapped tag takes one of four paths: clear mode wipes it; a hex id already on the server
     * list is refused; a tag that reads as empty, or any tag while empty is still set, gets the
     * form data written; otherwise its records are read and registered.
     */
    @Override
    public void onNewIntent(Intent intent) {

        currentTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // In clear mode, failures during connect are only printed. The write is still attempted,
        // and fails for a tag that only formats (it has no Ndef).
        if (toClearTag) {
            ndef = Ndef.get(currentTag);
            try {
                ndef.connect();
            } catch (IOException | NullPointerException ex) {
                ex.printStackTrace();
            }
            try {
                // A single TNF_EMPTY record replaces the content; the register step later counts
                // this one record as an empty tag.
                ndef.writeNdefMessage(new NdefMessage(new NdefRecord(NdefRecord.TNF_EMPTY,null,null,null)));
                toClearTag = false;
                dialog.hide();
                Toast.makeText(this, "Tag has been formatted !", Toast.LENGTH_LONG).show();

            } catch (FormatException | IOException | NullPointerException ex) {
                toClearTag = false;
                Toast.makeText(this, "An error has occured. Please contact your system administrator", Toast.LENGTH_LONG).show();
            }
            try {
                ndef.close();
            } catch (IOException | NullPointerException ex) {
                ex.printStackTrace();
            }
            // Clear mode ends here on both success and failure, so one press of the button affects
            // exactly one tap.
            toClearTag = false;
            dialog.hide();
            return;
        }
        // The id is hex with a 0x prefix; it is both the key checked against the server list and
        // the value written as record 3.
        String tag_id = bytesToHexString(currentTag.getId());

        // A known tag only clears the name field and shows a toast; the loading dialog is shown
        // and dismissed at once.
        if (checkTag(tag_id)) {
            dialog = new ProgressDialog(NewNFCTag.this);
            dialog.setMessage("Loading ... !");
            dialog.show();
            editTagName.setText("");
            Toast.makeText(NewNFCTag.this, "Tag already exist !", Toast.LENGTH_LONG).show();
            dialog.dismiss();
        } else {

            ndef = Ndef.get(currentTag);

            // m stays null when the tag has no Ndef or reading fails, and the count below then
            // stays 0.
            NdefMessage m = null;
            try {
                // A blank tag that only formats has no Ndef: it reads as empty and
                // NFCManager.writeTag formats it with the data.
                if (ndef != null) {
                    ndef.connect();

                    m = ndef.getNdefMessage();
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (FormatException e) {
                e.printStackTrace();
            }

            int count = 0;//nombre d'enregistrement ds le tag

            try {
                // getRecords on a null m throws and is caught, leaving count at 0.
                count = m.getRecords().length;
            } catch (Exception e) {
                e.getStackTrace();
            }

            // At most one record counts as empty, which covers both a blank tag and one wiped by
            // the clear button.
            if (count <= 1) {
                Toast.makeText(this, "Empty tag, you need to write data !", Toast.LENGTH_LONG).show();
                empty = true;
            }

            try {
                if (ndef != null) {
                    ndef.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Writing needs a selected site, a non-blank name and message set by an earlier fab
            // click; with message null nothing is written, no toast appears and empty stays set.
            if (empty) {
                try {
                    ClientSite client = (ClientSite) spinnerSite.getSelectedItem();
                    if (client != null) {
                        Boolean valid = true;

                        Validator isValidTagName = isValidTagName(editTagName.getText().toString());
                        if (!isValidTagName.getValid()) {
                            valid = false;
                            editTagName.setError(isValidTagName.getMessage());
                        }

                        // This checks the siteId field that readFromNFC fills, not the spinner
                        // choice; String.valueOf turns a null field into the four letters "null",
                        // which are not blank.
                        Validator isValidSite = isValidSite(String.valueOf(siteId));
                        if (!isValidSite.getValid()) {
                            valid = false;
                            ((TextView) spinnerSite.getSelectedView()).setError(isValidSite.getMessage());
                        }

                        if (valid) {
                            // Values are read from the fields again at write time, so edits made
                            // after the fab click are what get written.
                            int id = client.getClientSiteId();
                            String lat = editLat.getText().toString();
                            String lng = editLng.getText().toString();
                            String tagName = editTagName.getText().toString();

                            if (message != null) {
                                // createTextRecord needs Lollipop, hence the check; the five
                                // records are site id, lat, lng, the tag's hex id and the name,
                                // the order readFromNFC expects.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    message = new NdefMessage(
                                            new NdefRecord[]{
                                                    NdefRecord.createTextRecord("en", String.valueOf(id)),
                                                    NdefRecord.createTextRecord("en", String.valueOf(lat)),
                                                    NdefRecord.createTextRecord("en", String.valueOf(lng)),
                                                    NdefRecord.createTextRecord("en", tag_id),
                                                    NdefRecord.createTextRecord("en", tagName)});
                                }

                                // Any exception from writeTag or the lines after it is caught
                                // below and shown as a generic error toast, leaving empty set.
                                nfcMger.writeTag(currentTag, message);

                                dialog.dismiss();

                                Toast.makeText(NewNFCTag.this, "Tag written !", Toast.LENGTH_SHORT).show();

                                empty = false;

                                // The user must tap the same tag again; that tap passes checkTag
                                // and, with empty now false, reaches readFromNFC to register it.
                                dialog = new ProgressDialog(NewNFCTag.this);
                                dialog.setMessage("Re-Tag for database records !");
                                dialog.show();
                            }
                        }
                    } else {
                        ((TextView) spinnerSite.getSelectedView()).setError("Site is required !");
                    }
                } catch (Exception e) {
                    Toast.makeText(NewNFCTag.this, "Erreur !", Toast.LENGTH_SHORT).show();
                }
            } else {//Step 2
                ndef = Ndef.get(currentTag);
                readFromNFC(ndef);
            }
        }
    }

    /**
     * execute().get() waits on the calling thread until the background fetch finishes; an
     * interrupt or a failure in doInBackground leaves the list null.
     */
    public boolean checkTag(String tagLog) {

        ArrayList<SRSiteTag> arrListTags = null;
        try {
            arrListTags = new HttpRequestTagList().execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        ;
        // The result is true only when some listed SiteTagId equals the hex tag id exactly. A
        // failed fetch gives no list.
        if (arrListTags == null || arrListTags.size() == 0) return false;
        else {
            // Matching uses case-sensitive String.equals, so a server id matches only in the same
            // lowercase, 0x-prefixed form that bytesToHexString produces.
            for (int j = 0; j < arrListTags.size(); j++) {
                if (arrListTags.get(j).getSiteTagId().equals(tagLog)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Runs after readFromNFC has set tagRef, siteId, lat, lng and tagName; it fetches the tag list
     * again and posts only when tagRef is not in it.
     */
    public void add() {

        // Lat and Lng go in as numbers and the others as strings; SiteID is the text read from
        // record 0.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SiteTagId", tagRef);
            jsonObject.put("SiteID", siteId);
            jsonObject.put("Lat", lat);
            jsonObject.put("Lng", lng);
            jsonObject.put("TagName", tagName);
            String jsonStr = jsonObject.toString();

            /** Check tag's existence **/

            ArrayList<SRSiteTag> arrListTags = null;
            try {
                arrListTags = new HttpRequestTagList().execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            ;

            exist = false;
            // A null list from a failed fetch counts as no match, so the post goes ahead.
            for (int k = 0; arrListTags != null && k < arrListTags.size(); k++) {
                if (arrListTags.get(k).getSiteTagId().equals(tagRef)) {
                    exist = true;
                }
            }
            if (exist == false) {
                dialog = new ProgressDialog(NewNFCTag.this);
                // OnResult shows the success toast whatever Boolean it receives.
                siteTagUserModel.addVolley(jsonStr, new RESTListener<Boolean>() {
                    @Override
                    public void OnResult(Boolean data) {
                        Toast.makeText(NewNFCTag.this, "Success !", Toast.LENGTH_LONG).show();
                        dialog.dismiss();

                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent(NewNFCTag.this, UpdateTag.class);
                                startActivity(i);
                            }
                        };

                        // UpdateTag opens after 3200 ms; this activity is not finished, so it
                        // stays on the back stack.
                        new Handler().postDelayed(r, 3200);
                    }
                });
            } else {
                Toast.makeText(NewNFCTag.this, "Tag already exist !", Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the tag list through the model for the current user's role: a user whose
     * getWhosConnected is exactly "Staff" reads siteTagModel, every other user siteTagUserModel.
     * Callers block on get(), so onPostExecute adds nothing.
     */
    private class HttpRequestTagList extends AsyncTask<Void, Void, ArrayList<SRSiteTag>> {

        @Override
        protected ArrayList<SRSiteTag> doInBackground(Void... params) {
            UserDAO user = new UserDAO(NewNFCTag.this);
            User current = user.GetCurrentUser();
            if (current.getWhosConnected().equals("Staff")) {
                return siteTagModel.getAllTag();
            } else {
                return siteTagUserModel.getAllTag();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<SRSiteTag> tags) {
            super.onPostExecute(tags);
        }
    }

    /**
     * The IAsyncResponse callbacks are not used by this screen; preExecute returns null rather
     * than a Boolean value.
     */
    @Override
    public void done(List<ClientSite> results) {
    }

    @Override
    public void fail(String t) {
    }

    @Override
    public Boolean preExecute() {
        return null;
    }

    @Override
    public void postExecute() {
    }

    /**
     * The IGPS location callbacks do nothing, so lat and lng are never taken from GPSManager; live
     * coordinates at the fab click come from LocationService.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Calls setAllInactive on the user store, then opens login with mustUpdate set to true and
     * finishes this activity.
     */
    @Override
    public void goToUpdateApp() {
        UserDAO userDao = new UserDAO(this);
        userDao.setAllInactive();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("mustUpdate", true);
        startActivity(intent);
        finish();
    }

    /***************
     * Step 2 Read
     *********************************/
    private void readFromNFC(Ndef ndef) {
        // Reads the written tag's records, rejects a tag with at most one record or any blank
        // record, and otherwise fills siteId, lat, lng, tagRef and tagName before calling add.
        NdefMessage ndefMessage;
        try {
            ndef.connect();
            ndefMessage = ndef.getNdefMessage();
            if (ndefMessage.getRecords().length <= 1) {
                Toast.makeText(this, "Empty tag !", Toast.LENGTH_LONG).show();
                empty = true;
            } else {

                for (int i = 0; i < ndefMessage.getRecords().length; i++) {
                    String tmpCheckEmpty = new String(ndefMessage.getRecords()[i].getPayload());
                    // Payload length counts the status byte and "en" as well, so 3 means blank
                    // text and 0 means no payload. For example site id "12" gives 3 + 2 = 5 and
                    // passes, while a blank name gives 3 and flags the tag.
                    if (tmpCheckEmpty.length() != 3 && tmpCheckEmpty.length() != 0) {
                        continue;
                    } else {
                        Toast.makeText(this, "Tag records missing please check your tag data !", Toast.LENGTH_LONG).show();
                        empty = true;
                    }
                }
            }

            if (!empty) {
                // The record order must match the five-record message built in onNewIntent: 0 site
                // id, 1 lat, 2 lng, 3 tag hex id, 4 tag name. Fewer records, or coordinates that are
                // not numbers, are reported as missing records.
                String siteIdTmp = new String(ndefMessage.getRecords()[0].getPayload());
                String latTmp = new String(ndefMessage.getRecords()[1].getPayload());
                String lngTmp = new String(ndefMessage.getRecords()[2].getPayload());
                String tagRefTmp = new String(ndefMessage.getRecords()[3].getPayload());
                String tagNameTmp = new String(ndefMessage.getRecords()[4].getPayload());

                // Skip the 3-byte text record header (status byte + "en")
                siteIdTmp = siteIdTmp.substring(3);
                latTmp = latTmp.substring(3);
                lngTmp = lngTmp.substring(3);
                tagRefTmp = tagRefTmp.substring(3);
                tagNameTmp = tagNameTmp.substring(3);

                // Double.valueOf rejects text that is not a number, such as "abc" typed with the
                // switch on, and the catch below reports it as missing records.
                lat =  Double.valueOf(latTmp);

                lng = Double.valueOf(lngTmp);

                tagName = tagNameTmp;

                siteId = siteIdTmp;
                tagRef = tagRefTmp;

                // add runs before close, so the tag stays connected during the blocking tag-list
                // fetch inside add.
                add();

                ndef.close();

            }
        } catch (IOException | FormatException e) {
            // Read errors are only logged; no toast is shown and nothing is posted.
            e.printStackTrace();
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            Toast.makeText(this, "Tag records missing please check your tag data !", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Utilities - conversion byte array to hexadecimal
     */
    private String bytesToHexString(byte[] src) {
        // Builds "0x" followed by two lowercase hex digits per byte; for bytes 0x04 and 0xA1 the
        // result is "0x04a1".
        StringBuilder stringBuilder = new StringBuilder("0x");
        // Null or empty input gives null, which then matches no server id in checkTag.
        if (src == null || src.length <= 0) {
            return null;
        }

        char[] buffer = new char[2];
        for (int i = 0; i < src.length; i++) {
            // The byte 0xA1 is -95 and widens to 0xFFFFFFA1; >>> 4 then & 0x0F keeps 0xA, so sign
            // extension never leaks into the digit.
            buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
            buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
            // Each digit pair is also printed to standard output.
            System.out.println(buffer);
            stringBuilder.append(buffer);
        }

        return stringBuilder.toString();
    }

    /**
     * Handles the drawer choices, then closes the drawer; every branch returns true.
     */
    @Override
    @SuppressLint("WrongConstant")
    public boolean onNavigationItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_logout) {
            UserDAO dao = new UserDAO(this);
            User usr = dao.GetCurrentUser();
            // Logout removes the stored current user by id and company code before opening login.
            dao.Delete(usr.getUserID(), usr.getCompanyCode());
            try {
                Intent intent = new Intent(NewNFCTag.this, LoginActivity.class);
                startActivity(intent,
                        ActivityOptions
                                .makeCustomAnimation(NewNFCTag.this,
                                        android.R.anim.slide_in_left,
                                        android.R.anim.slide_out_right)
                                .toBundle());
            } finally {
                // finishAffinity runs in finally, so this task's activities close even if starting
                // login throws.
                finishAffinity();
            }
        } else if (id == R.id.nav_contactus) {
            // Contact us
            Intent browse = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://portal.example/Intranet/ContactUs.asp"));
            startActivity(browse);
        } else if (id == R.id.nav_new_tag) {

        } else if (id == R.id.nav_all_tags) {
            Intent alltags = new Intent(NewNFCTag.this, AllTagsActivity.class);
            startActivity(alltags);
            finish();
            // overridePendingTransition(0, 0) after finish suppresses the switch animation.
            overridePendingTransition(0,0);
        } else if (id == R.id.nav_update_tag) {
            try {
                Intent updateIntent = new Intent(NewNFCTag.this, UpdateTag.class);
                // CLEAR_TASK together with NEW_TASK starts UpdateTag as the root of a fresh task.
                updateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(updateIntent);
            } finally {
                finishAffinity();
                overridePendingTransition(0, 0);
            }

        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The drawer group testGroup is shown exactly when getIsAdmin returns "True", whatever
     * getWhosConnected holds; the four branches reduce to that.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        UserDAO userDao = new UserDAO(this);
        final User usr = userDao.GetCurrentUser();
        // findViewById can return null for the name view, so it is checked before the full name is
        // set.
        if (usr != null) {
            TextView txt = findViewById(R.id.FullName);
            if (txt != null) {
                txt.setText(usr.getFirstName() + " " + usr.getLastName());
            }
        }

        if (usr.getWhosConnected().equals("User") && usr.getIsAdmin().equals("True")) {
            navigationView.getMenu().setGroupVisible(R.id.testGroup, true);
        } else if (usr.getWhosConnected().equals("User") && usr.getIsAdmin().equals("False")) {
            navigationView.getMenu().setGroupVisible(R.id.testGroup, false);
        } else if (usr.getIsAdmin().equals("True")) {
            navigationView.getMenu().setGroupVisible(R.id.testGroup, true);
        } else {
            navigationView.getMenu().setGroupVisible(R.id.testGroup, false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void refreshContent() {

        UserDAO userDao = new UserDAO(this);
        User user = userDao.GetCurrentUser();
        if (user != null) {
            String token = UserDAO.prepareUserToken(user);
            // The header list carries one Basic Authorization entry built from the current user's
            // token, for the User routes and the Staff tag list. A null user leaves both unset.
            List<NameValuePair> headParams = new ArrayList<NameValuePair>() {
            };
            headParams.add(new BasicNameValuePair("Authorization", "Basic " + token));
            // The same header list is passed to both models.
            siteTagUserModel = new SiteTagUserModel(this);
            siteTagUserModel.setHeaders(headParams);
            siteTagModel = new SiteTagModel(this);
            siteTagModel.setHeaders(headParams);
        }
    }

    /**
     * Valid when the name is non-null and not blank after trim; otherwise the message reads "Tag
     * Name is required".
     */
    public Validator isValidTagName(String tagName) {
        String ElementName = "Tag Name";
        Validator validator = new Validator(ElementName);
        if (tagName != null) {
            if (tagName.trim().isEmpty()) {
                validator.setValid(false);
                validator.setMessage(ElementName + " is required");
            } else {
                validator.setValid(true);
            }
        } else {
            validator.setValid(false);
            validator.setMessage(ElementName + " is required");
        }
        return validator;
    }

    /**
     * Same null-or-blank rule as the tag name; an id such as "0" passes.
     */
    public Validator isValidSite(String site) {
        String ElementName = "Site";
        Validator validator = new Validator(ElementName);
        if (site != null) {
            if (site.trim().isEmpty()) {
                validator.setValid(false);
                validator.setMessage(ElementName + " is required");
            } else {
                validator.setValid(true);
            }
        } else {
            validator.setValid(false);
            validator.setMessage(ElementName + " is required");
        }
        return validator;
    }

    /**
     * Only presence is checked: "abc" passes here and fails later when readFromNFC parses it, and
     * a value such as "95" is not range-checked.
     */
    public Validator isValidLat(String lat) {
        String ElementName = "Lattitude";
        Validator validator = new Validator(ElementName);
        if (lat != null) {
            if (lat.trim().isEmpty()) {
                validator.setValid(false);
                validator.setMessage(ElementName + " is required");
            } else {
                validator.setValid(true);
            }
        } else {
            validator.setValid(false);
            validator.setMessage(ElementName + " is required");
        }
        return validator;
    }

    /**
     * Same presence-only rule as latitude; the message reads "Longitude is required".
     */
    public Validator isValidLongitude(String lng) {
        String ElementName = "Longitude";
        Validator validator = new Validator(ElementName);
        if (lng != null) {
            if (lng.trim().isEmpty()) {
                validator.setValid(false);
                validator.setMessage(ElementName + " is required");
            } else {
                validator.setValid(true);
            }
        } else {
            validator.setValid(false);
            validator.setMessage(ElementName + " is required");
        }
        return validator;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The binding is released (none is made for a user who is not an admin), and
            // locationService is null until the service connects. The resulting exceptions are
            // caught and ignored.
            getApplication().unbindService(serviceConnection);
            locationService.stopUpdatingLocation();
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }
}
