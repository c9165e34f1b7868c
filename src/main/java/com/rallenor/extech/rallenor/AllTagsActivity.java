/*
 * Drives a tag-scan screen: it resends stored scan logs, shows the current user's tag logs, and
 * checks each scanned NFC tag against the server's site-tag list. onCreate first replays locally
 * stored scans when the device is online, then sends a "User" role to NewNFCTag and a missing user
 * to LoginActivity; anyone else gets the list, the drawer and an hourly reminder alarm. onResume
 * turns on NFC foreground dispatch, so a scan arrives at onNewIntent, then readFromNFC, then
 * add(). add() uploads the scan or stores it offline. refreshContentHeader and
 * refreshContentHeaderTagLog build the REST models with an Authorization header, and the AsyncTask
 * classes and upload code read those models, so the builders must run first. Each AsyncTask is
 * awaited with get(), and the flags exist and TagExist carry results between steps and callbacks.
 */
package com.rallenor.extech.rallenor;

import Business.NFC.NFCManager;
import Business.RestManager.RESTListener;
import Business.RestManager.RESTManager;

import DAL.Implementations.TagLogDAO;
import DAL.Implementations.UserDAO;

import Models.SRSiteTag;
import Models.SiteTagModel;
import Models.SiteTagUserModel;
import Models.TagLog;
import Models.TagLogModel;
import Models.TagLogSQLite;
import Models.TagLogUserModel;
import Models.User;

import Presentation.Adapters.TagAdapter;
import Presentation.Components.ProgBar;

import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as its own drawer listener in onCreate, so drawer clicks arrive at
 * onNavigationItemSelected.
 */
public class AllTagsActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private ListView listViewTag;
    /**
     * User loaded once in onCreate; the replay loops read its role, so they see the user as it was
     * at start-up.
     */
    User user;
    /**
     * Built for non-Staff users by refreshContentHeaderTagLog.
     */
    TagLogUserModel tagLogUserModel;
    ConnectivityManager connectivityManager;
    NavigationView navigationView;
    TagLogDAO taglogDAO;
    private NFCManager nfcMger;
    Ndef ndef;
    Tag currentTag;
    /**
     * Built for Staff by refreshContentHeaderTagLog; add() and the replay loops call it, so that
     * builder must have run first.
     */
    TagLogModel tagLogModel;
    /**
     * Staff model for site tags and tag logs, built by refreshContentHeader and read by the
     * AsyncTask classes.
     */
    SiteTagUserModel siteTagUserModel;
    /**
     * Non-Staff counterpart of siteTagModel, also built by refreshContentHeader.
     */
    SiteTagModel siteTagModel;
    /**
     * Display string "First Last (PayrollNo)", set in onCreate before the first list request; both
     * tag-log tasks pass it to findAll.
     */
    String name;
    /**
     * siteId through tagName hold the values parsed from the last tag read; add() reads tagRef
     * from here.
     */
    private String siteId;
    private double lat;
    private double lng;
    private String tagRef;
    private String tagName;
    private TextView movingText;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ConstraintLayout pgLayout;
    LinearLayout mainLayout;
    /**
     * When true, add() and the replay loops show "Tag already checked !" instead of uploading;
     * every outcome sets it back to false.
     */
    boolean exist = false;
    /**
     * Result of the last site-tag lookup, shared by onCreate, addOfflineData, add() and the upload
     * callbacks.
     */
    boolean TagExist = false;
    /**
     * Set by readFromNFC when the tag has too few records or a record payload of length 0 or 3.
     */
    boolean empty = false;
    /**
     * Latest connectivity result, recomputed in onCreate, addOfflineData and add() before it is
     * used.
     */
    boolean netWork = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_tags);
        pgLayout = findViewById(R.id.pgBarLayout);
        mainLayout = findViewById(R.id.mainLayout);
        RESTManager m = RESTManager.getInstance(this);
        user = new UserDAO(this).GetCurrentUser();
        connectivityManager = (ConnectivityManager) this.getSystemService(this.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and that case counts
        // as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        netWork = networkInfo != null && networkInfo.isConnected();
        taglogDAO = new TagLogDAO(this);
        List<TagLogSQLite> tagLogSQLite = null;
        ArrayList<SRSiteTag> siteTags = null;
        // Stored scans are replayed only while connected; offline, the rows stay in local storage
        // for a later pass.
        if (netWork) {
            try {
                // If reading local storage fails, the list stays null and the replay is skipped.
                tagLogSQLite = taglogDAO.GetALL();
            } catch (Exception ex) {
                ex.getMessage();
            }
            if (tagLogSQLite != null) {
                // The header builders must run first: HttpRequestSiteTagList reads siteTagModel or
                // siteTagUserModel, and the upload uses tagLogModel.
                refreshContentHeader();
                refreshContentHeaderTagLog();
                try {
                    // get() waits for the background request, so the loop below starts only after
                    // the site-tag list has arrived or the task has failed; on failure siteTags
                    // stays null.
                    siteTags = new HttpRequestSiteTagList().execute().get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                Log.d("data", "hani houni !!");
                // Each stored row is rebuilt as JSON from its own TagID, StaffName and TagDate, so
                // the server receives the original scan time, not the time of the replay.
                for (int i=0; i<tagLogSQLite.size(); i++){
                    Log.d("data", tagLogSQLite.get(i).TagID);
                    try {
                        JSONObject params = new JSONObject();
                        String currentDateTimeString = "";
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        Date d = new Date();
                        currentDateTimeString = dateFormat.format(d);
                        params.put("TagID", tagLogSQLite.get(i).TagID);
                        params.put("StaffName", tagLogSQLite.get(i).getStaffName());
                        params.put("TagDate", tagLogSQLite.get(i).getTagDate());
                        // One serialized string is shared by both uploads for this row.
                        String tag = params.toString();
                        // TagExist is one field shared by all rows. It is cleared for each row and
                        // set here on a matching site tag id.
                        TagExist = false;
                        if (siteTags != null) {
                            // Linear scan that stops at the first site tag whose id equals the
                            // row's TagID; a null siteTags list leaves TagExist false.
                            for (int j = 0; j < siteTags.size(); j++) {
                                if (siteTags.get(j).getSiteTagId().equals(tagLogSQLite.get(i).TagID)) {
                                    TagExist = true;
                                    break;
                                }
                            }
                        }
                        if (TagExist) {
                            if (this.exist == false) {
                                // Only the Staff role uploads, and the local row is deleted once
                                // the server has taken the log.
                                if (user.getWhosConnected().equals("Staff")) {
                                    // The row is captured in a final local because the callback
                                    // runs after the loop has moved on, and it must delete this
                                    // row and no other.
                                    final TagLogSQLite row = tagLogSQLite.get(i);
                                    tagLogModel.addTagLogVolley(tag, new RESTListener<Boolean>() {
                                        @Override
                                        public void OnResult(Boolean res) {
                                            // The delete runs inside the callback, so a row is
                                            // removed only after the first request reports back.
                                            taglogDAO.Delete(row.getTagLogID(),0);
                                            Toast.makeText(AllTagsActivity.this, "Succes !", Toast.LENGTH_LONG).show();
                                            exist = false;
                                            TagExist = false;
                                        }
                                    });
                                    // The archive upload is sent separately, and its callback
                                    // doesn't touch local storage.
                                    tagLogModel.addTagLogArchiveVolley(tag, new RESTListener<Boolean>() {
                                        @Override
                                        public void OnResult(Boolean res) {
                                            Toast.makeText(AllTagsActivity.this, "Succes !", Toast.LENGTH_LONG).show();
                                            exist = false;
                                            TagExist = false;
                                        }
                                    });
                                }
                            }else {
                                Toast.makeText(this, "Tag already checked !", Toast.LENGTH_LONG).show();
                                exist = false;
                                TagExist = false;
                            }
                        } else {
                            // An unmatched row is kept locally, so it is tried again on the next
                            // replay.
                            Toast.makeText(this, "Tag does not exist !", Toast.LENGTH_LONG).show();
                            exist = false;
                            TagExist = false;
                        }
                    }catch (JSONException ex){
                        ex.printStackTrace();
                    }
                }
            }
        }
        // Called again outside the network branch so that tagLogModel exists for later scans in
        // add(), even when the replay was skipped.
        refreshContentHeaderTagLog();
        //*****************************NFC*****************************************
        nfcMger = new NFCManager(this);
        try {
            // When NFC is unsupported the error is only logged and setup continues; when NFC is
            // off, the system NFC settings screen opens on top of this one.
            nfcMger.verifyNFC();
        } catch (NFCManager.NFCNotSupported nfcnsup) {
            nfcnsup.printStackTrace();
        } catch (NFCManager.NFCNotEnabled nfcnEn) {
            nfcnEn.printStackTrace();
            Intent setNfc = new Intent(Settings.ACTION_NFC_SETTINGS);
            startActivity(setNfc);
        }
        // A null user means no one is stored locally, and the else branch sends the app to login.
        if (user != null) {
            // The "User" role leaves for NewNFCTag and finishes here, so the list, drawer and
            // alarm below are set up only for other roles.
            if (user.getWhosConnected().equals("User")) {
                Intent mainIntent = new Intent(AllTagsActivity.this, NewNFCTag.class);
                ActivityOptions options = ActivityOptions.makeCustomAnimation(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                startActivity(mainIntent, options.toBundle());
                finish();
            } else {

                AlphaAnimation mAnimation = new AlphaAnimation(0, 1);
                movingText = findViewById(R.id.textv);
                // A MARQUEE ellipsis scrolls only while the view is focused or selected, which is
                // why it is made focusable in both modes.
                movingText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                movingText.setHorizontallyScrolling(true);
                movingText.setFocusable(true);
                movingText.setFocusableInTouchMode(true);
                movingText.setTextColor(Color.parseColor("#f79b32"));
                movingText.startAnimation(mAnimation);

                mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // refreshContent() reloads the list and calls setRefreshing(false) when it's finished.
                        refreshContent();
                        addOfflineData();
                    }
                });
                ProgressBar pg = new ProgressBar(this, null, android.R.attr.progressBarStyle);
                // name must be set before HttpRequestTagList runs, because its findAll call uses
                // it.
                this.name = user.getFirstName() + " " + user.getLastName() + " (" + user.getPayrollNo() + ")";
                refreshContentHeader();
                ProgBar.show(pgLayout,mainLayout);
                ArrayList<TagLog> tagLogs = null;
                try {
                    // get() waits for the list on this thread; the progress layout is hidden only
                    // when that call returns without an exception.
                    tagLogs = new HttpRequestTagList().execute().get();
                    ProgBar.hide(pgLayout,mainLayout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                listViewTag = findViewById(R.id.tagListView);
                // A null list (failed request) leaves the ListView without an adapter, so it shows
                // nothing.
                if (tagLogs != null) {
                    try {
                        listViewTag.setAdapter(new TagAdapter(tagLogs, getApplicationContext()));
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                Toolbar toolbar = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                // The toggle links the toolbar's drawer icon to the drawer, and syncState sets the
                // icon to the drawer's current open or closed state.
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                        this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.addDrawerListener(toggle);
                toggle.syncState();
                navigationView = findViewById(R.id.nav_view);
                navigationView.setNavigationItemSelectedListener(this);
                // Hourly reminder through NotificationTag. The same request code replaces the alarm.
                ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, reminder());
            }
        } else {
            Intent mainIntent = new Intent(AllTagsActivity.this, LoginActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }

    /**
     * Same replay as the one in onCreate, run from swipe-to-refresh. onRefresh calls
     * refreshContent first, but refreshContent only posts its work to the main looper, so this
     * replay finishes before the list is reloaded.
     */
    private void addOfflineData() {
        connectivityManager = (ConnectivityManager) this.getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        netWork = networkInfo != null && networkInfo.isConnected();
        // A fresh DAO is made on each call, and the field is replaced so the delete callbacks
        // below use it.
        taglogDAO = new TagLogDAO(this);
        List<TagLogSQLite> tagLogSQLite = null;
        ArrayList<SRSiteTag> siteTags = null;
        if (netWork) {
            try {
                tagLogSQLite = taglogDAO.GetALL();
            } catch (Exception ex) {
                ex.getMessage();
            }
            if (tagLogSQLite != null) {
                // The models are rebuilt before the site-tag request and the uploads, which read
                // them.
                refreshContentHeader();
                refreshContentHeaderTagLog();
                try {
                    // Waits for the site-tag list; null on failure, which sends every row to "Tag
                    // does not exist !" and keeps it stored.
                    siteTags = new HttpRequestSiteTagList().execute().get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                Log.d("data", "hani houni !!");
                for (int i=0; i<tagLogSQLite.size(); i++){
                    Log.d("data", tagLogSQLite.get(i).TagID);
                    try {
                        JSONObject params = new JSONObject();
                        String currentDateTimeString = "";
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        Date d = new Date();
                        currentDateTimeString = dateFormat.format(d);
                        params.put("TagID", tagLogSQLite.get(i).TagID);
                        params.put("StaffName", tagLogSQLite.get(i).getStaffName());
                        params.put("TagDate", tagLogSQLite.get(i).getTagDate());
                        String tag = params.toString();
                        // Reset for each row so a match from the previous row doesn't carry over.
                        TagExist = false;
                        if (siteTags != null) {
                            for (int j = 0; j < siteTags.size(); j++) {
                                if (siteTags.get(j).getSiteTagId().equals(tagLogSQLite.get(i).TagID)) {
                                    TagExist = true;
                                    break;
                                }
                            }
                        }
                        if (TagExist) {
                            if (this.exist == false) {
                                if (user.getWhosConnected().equals("Staff")) {
                                    // Final copy of the row so the callback deletes this row after
                                    // the loop has moved on.
                                    final TagLogSQLite row = tagLogSQLite.get(i);
                                    tagLogModel.addTagLogVolley(tag, new RESTListener<Boolean>() {
                                        @Override
                                        public void OnResult(Boolean res) {
                                            // The local row is removed only once the main upload
                                            // reports back; the archive callback below doesn't
                                            // delete it.
                                            taglogDAO.Delete(row.getTagLogID(),0);
                                            Toast.makeText(AllTagsActivity.this, "Succes !", Toast.LENGTH_LONG).show();
                                            exist = false;
                                            TagExist = false;
                                        }
                                    });
                                    tagLogModel.addTagLogArchiveVolley(tag, new RESTListener<Boolean>() {
                                        @Override
                                        public void OnResult(Boolean res) {
                                            Toast.makeText(AllTagsActivity.this, "Succes !", Toast.LENGTH_LONG).show();
                                            exist = false;
                                            TagExist = false;
                                        }
                                    });
                                }
                            }else {
                                Toast.makeText(this, "Tag already checked !", Toast.LENGTH_LONG).show();
                                exist = false;
                                TagExist = false;
                            }
                        } else {
                            // Rows without a matching site tag stay stored and are tried again on
                            // the next refresh.
                            Toast.makeText(this, "Tag does not exist !", Toast.LENGTH_LONG).show();
                            exist = false;
                            TagExist = false;
                        }
                    }catch (JSONException ex){
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and leaves the screen only when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The stored user is read again here instead of using the user field.
        UserDAO userDAO = new UserDAO(this);
        User currentUser = userDAO.GetCurrentUser();
        //initialise les données de l'utilisateur pour la session
        if (currentUser != null) {
            //défini le prénom et le nom pour l'entête coulissante
            TextView firstNameAndLastNameTxtCtrl = findViewById(R.id.FullName);
            if (firstNameAndLastNameTxtCtrl != null) {
                // The header shows the UserID in brackets, while the name field in onCreate uses
                // the payroll number.
                firstNameAndLastNameTxtCtrl.setText(currentUser.getFirstName() + " " + currentUser.getLastName() + " (" + currentUser.getUserID() + ")");
            }
        }
        // The four branches reduce to one rule: testGroup is visible only when getIsAdmin() equals
        // "True" exactly, whatever the role. For example, a Staff user with "True" sees it, and
        // any user with "true" or "False" doesn't.
        if (currentUser.getWhosConnected().equals("User") && currentUser.getIsAdmin().equals("True")) {
            navigationView.getMenu().setGroupVisible(R.id.testGroup, true);
        } else if (currentUser.getWhosConnected().equals("User") && currentUser.getIsAdmin().equals("False")) {
            navigationView.getMenu().setGroupVisible(R.id.testGroup, false);
        } else if (currentUser.getIsAdmin().equals("True")) {
            navigationView.getMenu().setGroupVisible(R.id.testGroup, true);
        } else {
            navigationView.getMenu().setGroupVisible(R.id.testGroup, false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed here and does nothing more.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Logout removes the stored user by id and company code and cancels the hourly alarm.
        // Without the stored user, the next onCreate goes straight to LoginActivity.
        if (id == R.id.nav_logout) {
            UserDAO userDAO = new UserDAO(this);
            User currentUser = userDAO.GetCurrentUser();
            userDAO.Delete(currentUser.getUserID(), currentUser.getCompanyCode());
            ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(reminder());
            Intent mainIntent = new Intent(AllTagsActivity.this, LoginActivity.class);
            ActivityOptions options = ActivityOptions.makeCustomAnimation(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            startActivity(mainIntent, options.toBundle());
            finish();
        } else if (id == R.id.nav_contactus) {
            // Opens a fixed web page through ACTION_VIEW, so the system picks the browser.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/Intranet/ContactUs.asp"));
            ActivityOptions options = ActivityOptions.makeCustomAnimation(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            startActivity(browserIntent, options.toBundle());
        }
        // The drawer is closed after every item, including logout, where finish() has already been
        // requested.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Request code 0 and the same Intent make every call match one PendingIntent, so
     * FLAG_UPDATE_CURRENT updates it instead of adding another; this is what lets cancel at logout
     * work.
     */
    private PendingIntent reminder() {
        return PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationTag.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void refreshContent() {
        ProgBar.show(pgLayout,mainLayout);
        // A delay of 0 queues the Runnable on the main looper, so it runs after the current
        // handler has returned.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<TagLog> tagLogs = null;
                try {
                    // Waits on the main thread for the task, so the list is replaced only when the
                    // request completes.
                    tagLogs = new HttpRequestTagList().execute().get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                // The adapter is replaced only when a list came back; on failure the old rows stay
                // on screen.
                listViewTag = findViewById(R.id.tagListView);
                if (tagLogs != null) {
                    try {
                        listViewTag.setAdapter(new TagAdapter(tagLogs, getApplicationContext()));
                    } catch (Exception exe) {
                        exe.getStackTrace();
                    }
                }
                ProgBar.hide(pgLayout, mainLayout);
                // Stop the refresh animation
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 0);
    }

    /**
     * Handles one scanned tag: it builds the log from tagRef, the current user and the current
     * time, looks the tag up, then uploads it, stores it offline or rejects it.
     */
    public void add() {
        JSONObject params = new JSONObject();
        String currentDateTimeString = "";
        // Pattern yyyy/MM/dd HH:mm:ss; the same string goes into the JSON and the offline row, so
        // a stored scan keeps its scan time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date d = new Date();
        currentDateTimeString = dateFormat.format(d);
        String date = "";
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date rest = new Date();
        date = dateFormat1.format(rest);
        UserDAO userDAO = new UserDAO(this);
        User currentUser = userDAO.GetCurrentUser();
        Log.d(" DATE  **** => ", "Value ****** =>  " + currentDateTimeString);
        try {
            params.put("TagID", tagRef);
            params.put("StaffName", currentUser.getFirstName() + " " + currentUser.getLastName() + " (" + currentUser.getPayrollNo() + ")");
            params.put("TagDate", currentDateTimeString);
            // The offline copy is built in advance and is saved only on the offline branch below.
            TagLogSQLite tagLogSQLite = new TagLogSQLite();
            tagLogSQLite.TagID = tagRef;
            tagLogSQLite.StaffName = currentUser.getFirstName() + " " + currentUser.getLastName() + " (" + currentUser.getPayrollNo() + ")";
            tagLogSQLite.TagDate = currentDateTimeString;
            String tag = params.toString();
            ArrayList<TagLog> tagLogs = null;
            ArrayList<SRSiteTag> siteTags = null;
            try {
                tagLogs = new HttpRequestTagLogList().execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            try {
                // Site tags for the lookup; null when the request failed or the models were not
                // built.
                siteTags = new HttpRequestSiteTagList().execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // Relies on connectivityManager having been set in onCreate.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            netWork = networkInfo != null && networkInfo.isConnected();
            // The tag is accepted without a lookup only when the list is null and the device is
            // offline. When a list is checked, TagExist becomes true only on a matching site tag
            // id; with no list while online it stays false.
            TagExist = false;
            if (siteTags != null || netWork) {
                try {
                    for (int i = 0; i < siteTags.size(); i++) {
                        if (siteTags.get(i).getSiteTagId().equals(tagRef)) {
                            TagExist = true;
                            break;
                        }
                    }
                }catch (Exception ex){
                    ex.getMessage();
                }
            }else {
                TagExist = true;
            }
            if (TagExist) {
                // TagExist with no network can only come from the null-list offline case, which
                // leads to offline storage.
                if (netWork) {
                    if (this.exist == false) {
                        // Non-Staff users get neither an upload nor a toast on this path.
                        if (currentUser.getWhosConnected().equals("Staff")) {
                            // This scan was never stored locally, so unlike the replay loops the
                            // callback has nothing to delete.
                            tagLogModel.addTagLogVolley(tag, new RESTListener<Boolean>() {
                                @Override
                                public void OnResult(Boolean res) {
                                    Toast.makeText(AllTagsActivity.this, "Succes !", Toast.LENGTH_LONG).show();
                                    exist = false;
                                    TagExist = false;
                                }
                            });
                            tagLogModel.addTagLogArchiveVolley(tag, new RESTListener<Boolean>() {
                                @Override
                                public void OnResult(Boolean res) {
                                    Toast.makeText(AllTagsActivity.this, "Succes !", Toast.LENGTH_LONG).show();
                                    exist = false;
                                    TagExist = false;
                                }
                            });
                        }
                    }else {
                        Toast.makeText(this, "Tag already checked !", Toast.LENGTH_LONG).show();
                        exist = false;
                        TagExist = false;
                    }
                }else {
                    // Offline scans are written to local storage with their original time and are
                    // sent later by the replay in onCreate or on swipe refresh.
                    Toast.makeText(this, "Check Partol Registred Until Connection is Back !", Toast.LENGTH_LONG).show();
                    taglogDAO.StoreOffline(tagLogSQLite);
                    exist = false;
                    TagExist = false;
                }
            } else {
                // Reached when the list has no matching id, or when the list is null while online.
                Toast.makeText(this, "Tag does not exist !", Toast.LENGTH_LONG).show();
                exist = false;
                TagExist = false;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // verifyNFC throws before any dispatch is turned on, so a missing or disabled adapter
            // only shows a toast.
            nfcMger.verifyNFC();
            nfcMger.enableDispatch();

            // SINGLE_TOP makes a scan reuse this running instance, which receives it in
            // onNewIntent instead of a new activity being started.
            Intent intent = new Intent(this, AllTagsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent nfcPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            IntentFilter[] intentFiltersArray = new IntentFilter[]{};
            // Matches tags that expose Ndef or NdefFormatable, with no intent filters.
            String[][] techList = new String[][]{new String[]{Ndef.class.getName()}, new String[]{NdefFormatable.class.getName()}};

            NfcAdapter a = NfcAdapter.getDefaultAdapter(this);
            a.enableForegroundDispatch(this, nfcPendingIntent, intentFiltersArray, techList);
        } catch (NFCManager.NFCNotSupported nfcnsup) {

            Toast.makeText(this, "NFC not supported", Toast.LENGTH_LONG).show();
        } catch (NFCManager.NFCNotEnabled nfcnEn) {

            Toast.makeText(this, "NFC Not enabled", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Dispatch is turned off while paused, and any exception while doing so is ignored.
            nfcMger.disableDispatch();
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

        // The scanned tag comes from the NFC dispatch extra.
        currentTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        String tagId = bytesToHexString(currentTag.getId());

        // Ndef.get gives null for a tag without NDEF support; the resulting exception in
        // readFromNFC is caught below and nothing is shown.
        ndef = Ndef.get(currentTag);

        try {
            readFromNFC(ndef);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Expects at least five records (site name, latitude, longitude, identifier and tag name, in
     * that order). Each payload is decoded with the platform charset and loses its first three
     * characters.
     */
    private void readFromNFC(Ndef ndef) {

        try {
            empty = false;
            // The connection stays open through add(), and close follows it only on the success
            // path.
            ndef.connect();
            NdefMessage ndefMessage = ndef.getNdefMessage();
            // One record or none counts as an empty tag and skips parsing.
            if (ndefMessage.getRecords().length <= 1) {
                Toast.makeText(this, "Empty tag !", Toast.LENGTH_LONG).show();
                empty = true;
            } else {
                for (int i = 0; i < ndefMessage.getRecords().length; i++) {
                    // Every record is checked, not just the first five; a payload of exactly three
                    // characters has nothing after the prefix, and one of zero has nothing at all.
                    String check = new String(ndefMessage.getRecords()[i].getPayload());
                    if (check.length() == 3 || check.length() == 0) {
                        Toast.makeText(this, "Tag records missing please check your tag data !", Toast.LENGTH_LONG).show();
                        empty = true;
                    }
                }
            }
            //verify if tag information exist
            if (empty == false) {
                // get tag info
                String SiteName = new String(ndefMessage.getRecords()[0].getPayload());
                // Example: a latitude payload "xyz51.5" becomes 51.5 after substring(3).
                String Latitude = new String(ndefMessage.getRecords()[1].getPayload());
                String Longitude = new String(ndefMessage.getRecords()[2].getPayload());
                String Identifier = new String(ndefMessage.getRecords()[3].getPayload());
                String TagName = new String(ndefMessage.getRecords()[4].getPayload());
                // form Tag Data
                String siteId = SiteName.substring(3);
                // Every payload starts with a three-character prefix that is dropped. If the rest
                // of a coordinate payload is not a number, NumberFormatException is thrown and the
                // tag is reported as missing records, as it is with fewer than five records.
                double lat = Double.valueOf(Latitude.substring(3));
                double lng = Double.valueOf(Longitude.substring(3));
                String tagRef = Identifier.substring(3);
                String tagName = TagName.substring(3);
                // Fields are set before add() because add() reads tagRef from the field.
                this.siteId = siteId;
                this.lat = lat;
                this.lng = lng;
                this.tagRef = tagRef;
                this.tagName = tagName;
                add();
                ndef.close();
            }
        } catch (IOException | FormatException ex) {
            ex.printStackTrace();
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
            // Fewer than five records, or a coordinate that doesn't parse, ends here with a toast,
            // and add() isn't called.
            Toast.makeText(this, "Tag records missing please check your tag data !", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns "0x" followed by two lowercase hex digits per byte, or null for a null or empty
     * array. Example: {0x04, (byte) 0xA1} gives "0x04a1".
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("0x");
        if (src == null || src.length <= 0) {
            return null;
        }
        char[] buffer = new char[2];
        for (int i = 0; i < src.length; i++) {
            // >>> on the int-promoted byte sign-extends, and masking with 0x0F keeps only the high
            // nibble, so (byte) 0xA1 gives 'a' rather than a negative digit.
            buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
            buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
            // Each pair is also printed to standard output as it is appended.
            System.out.println(buffer);
            stringBuilder.append(buffer);
        }
        return stringBuilder.toString();
    }
    /*************************************************************************************/
    /******************              REST METHODES              *************************/
    /***********************************************************************************/
    public void refreshContentHeaderTagLog() {
        // Rebuilds the tag-log model for the current role with a Basic Authorization header made
        // from prepareUserToken. Staff fill tagLogModel and other roles fill tagLogUserModel; each
        // call replaces the instance, and with no stored user neither field changes.
        UserDAO userDAO = new UserDAO(this);
        User currentUser = userDAO.GetCurrentUser();
        if (currentUser != null) {
            if (currentUser.getWhosConnected().equals("Staff")) {
                String token = userDAO.prepareUserToken(currentUser);
                List<NameValuePair> headers = new ArrayList<NameValuePair>() {
                };
                headers.add(new BasicNameValuePair("Authorization", "Basic " + token));
                tagLogModel = new TagLogModel(this);
                tagLogModel.setHeaders(headers);

            } else {
                String token = userDAO.prepareUserToken(currentUser);
                List<NameValuePair> headers = new ArrayList<NameValuePair>() {
                };
                headers.add(new BasicNameValuePair("Authorization", "Basic " + token));
                tagLogUserModel = new TagLogUserModel(this);
                tagLogUserModel.setHeaders(headers);
            }
        }
    }

    public void refreshContentHeader() {
        // Same pattern as refreshContentHeaderTagLog, for the site-tag models the AsyncTask
        // classes read: Staff get siteTagModel and others siteTagUserModel.
        UserDAO userDAO = new UserDAO(this);
        User currentUser = userDAO.GetCurrentUser();
        if (currentUser != null) {
            if (currentUser.getWhosConnected().equals("Staff")) {
                String token = userDAO.prepareUserToken(currentUser);
                List<NameValuePair> headers = new ArrayList<NameValuePair>() {
                };
                headers.add(new BasicNameValuePair("Authorization", "Basic " + token));
                siteTagModel = new SiteTagModel(this);
                siteTagModel.setHeaders(headers);

            } else {
                String token = userDAO.prepareUserToken(currentUser);
                List<NameValuePair> headers = new ArrayList<NameValuePair>() {
                };
                headers.add(new BasicNameValuePair("Authorization", "Basic " + token));
                siteTagUserModel = new SiteTagUserModel(this);
                siteTagUserModel.setHeaders(headers);
            }
        }
    }

    /**
     * Fetches every site tag for the current role off the main thread; callers wait with get(). If
     * the model was never built or the request throws, the exception is swallowed and null is
     * returned.
     */
    private class HttpRequestSiteTagList extends AsyncTask<Void, Void, ArrayList<SRSiteTag>> {

        @Override
        protected ArrayList<SRSiteTag> doInBackground(Void... voids) {
            UserDAO userDAO = new UserDAO(AllTagsActivity.this);
            User currentUser = userDAO.GetCurrentUser();
            if (currentUser.getWhosConnected().equals("Staff")) {
                try {
                    return siteTagModel.getAllTag();
                } catch (Exception e) {
                    e.getMessage();
                }
            } else {
                try {
                    return siteTagUserModel.getAllTag();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<SRSiteTag> result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Same role split as HttpRequestTagList, but the non-Staff call has no try, so its exception
     * reaches the caller's get() as an ExecutionException.
     */
    private class HttpRequestTagLogList extends AsyncTask<Void, Void, ArrayList<TagLog>> {

        @Override
        protected ArrayList<TagLog> doInBackground(Void... voids) {
            UserDAO userDAO = new UserDAO(AllTagsActivity.this);
            User currentUser = userDAO.GetCurrentUser();
            if (currentUser.getWhosConnected().equals("Staff")) {
                try {
                    return siteTagModel.findAll(name);
                } catch (Exception e) {
                    e.getMessage();
                }
            } else {
                return siteTagUserModel.findAll(name);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<TagLog> result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the tag logs for name with the role's site-tag model; any exception yields null, which
     * leaves the list unchanged.
     */
    private class HttpRequestTagList extends AsyncTask<Void, Void, ArrayList<TagLog>> {

        @Override
        protected ArrayList<TagLog> doInBackground(Void... voids) {
            UserDAO userDAO = new UserDAO(AllTagsActivity.this);
            User currentUser = userDAO.GetCurrentUser();
            // The role is read again from storage on the background thread instead of from the
            // user field.
            if (currentUser.getWhosConnected().equals("Staff")) {
                try {
                    return siteTagModel.findAll(name);
                } catch (Exception e) {
                    e.getMessage();
                }
            } else {
                try {
                    return siteTagUserModel.findAll(name);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<TagLog> result) {
            super.onPostExecute(result);
        }
    }

}
