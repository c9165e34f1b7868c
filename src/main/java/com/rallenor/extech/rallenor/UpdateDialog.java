/*
 * Shows an edit screen for one site tag whose starting values come from the launching Intent's
 * extras "tagID", "siteID", "siteName", "tagName", "latitude" and "longitude". onCreate starts and
 * binds LocationService, creates a model for the current user through refreshContent, fills the
 * site spinner from a REST call and wires a switch and three buttons. The delete, update and
 * position buttons each build a JSON body, send it through the model that matches the user's role,
 * and open UpdateTag when the result arrives. The switch decides whether the position button takes
 * coordinates from the bound service or from the two text fields. onPause stops location updates
 * and onDestroy releases the binding.
 */
package com.rallenor.extech.rallenor;

import Business.GPS.GPSManager;
import Business.GPS.IGPS;
import Business.RestManager.RESTListener;
import Business.RestManager.RESTManager;

import DAL.Implementations.UserDAO;

import Models.SRSiteTag;
import Models.SiteTagModel;
import Models.SiteTagUserModel;
import Models.User;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDialog extends AppCompatActivity implements IGPS {

    //region <><><><><><><><><><><><><><><><><><><><> RESSOURCES

    Button updateBtn;
    Button updateBtnPosition;
    Button deleteBtn;
    EditText tagID;
    EditText tagName;
    EditText lati;
    EditText lngi;

    /**
     * Set when the binding connects and cleared when it disconnects, so it can be null at any
     * point before that; the position handlers rely on catching the resulting
     * NullPointerException.
     */
    public LocationService locationService;
    /**
     * Kept in a field because onDestroy must unbind this same connection object.
     */
    private ServiceConnection serviceConnection;

    /**
     * Used only in onCreate, to read one starting location and to register this activity as the
     * delegate.
     */
    GPSManager gpsManager = null;

    Spinner siteName;

    /**
     * Starts false, so the position button uses the service's coordinates until the switch is
     * turned on.
     */
    boolean switched = false;
    /**
     * Written by the position handlers just before they build the JSON body.
     */
    Double lat;
    Double lng;

    /**
     * refreshContent sets only one of these two, chosen by whether the user's getWhosConnected()
     * is "Staff"; the other stays null, and every handler picks the same one by checking the role
     * again.
     */
    SiteTagModel siteTagModel;
    SiteTagUserModel siteTagUserModel;

    //endregion

    //region <><><><><><><><><><><><><><><><><><><><> METHODS


    /**
     * Sets up the location service, the input controls and the button handlers.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update_dialog_box);

        User user = new UserDAO(this).GetCurrentUser();

        // The returned instance is discarded; the call is made before any model sends a request.
        RESTManager.getInstance(this);

        Intent i = new Intent(getApplication(), LocationService.class);
        // The service is started as well as bound, and BIND_AUTO_CREATE creates it if it is not
        // already running.
        getApplication().startService(i);
        getApplication().bindService(i, serviceConnection = new ServiceConnection() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The class-name check limits the cast to LocationService's binder.
                if(name.getClassName().endsWith("LocationService")) {
                    locationService = ((LocationService.LocationServiceBinder)service).getService();
                    // Updates begin as soon as the binding connects; onPause stops them, and
                    // nothing shown here starts them again.
                    locationService.startUpdatingLocation();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if(name.getClassName().endsWith("LocationService")){
                    locationService = null;
                }
            }
        }, Context.BIND_AUTO_CREATE);



        gpsManager = new GPSManager(UpdateDialog.this);
        gpsManager.setDelegate(UpdateDialog.this);
        // The location read here goes to onLocationChanged, which is empty in this class, so it
        // changes no field.
        Location location = gpsManager.getLocation();
        try {
            this.onLocationChanged(location);
        } catch(Exception e){
            Toast.makeText(UpdateDialog.this,"Enable Location !",Toast.LENGTH_LONG);
        }



        // assing dropdown spinner
        siteName = findViewById(R.id.siteName);
        // refreshContent has to run first because it creates the model used on the next line:
        // siteTagModel for Staff, siteTagUserModel otherwise.
        refreshContent();
        (siteTagModel != null ? siteTagModel : siteTagUserModel).getClientSitesTag(new RESTListener<ArrayList<SRSiteTag>>() {
            @Override
            public void OnResult(ArrayList<SRSiteTag> Result)
            {
                ArrayAdapter<SRSiteTag> arrayAdapter = new ArrayAdapter<>(UpdateDialog.this, android.R.layout.simple_spinner_dropdown_item, Result);
                siteName.setAdapter(arrayAdapter);

                // A probe SRSiteTag is built from the "siteID" extra (0 when missing) and
                // "siteName", and its index is found with ArrayAdapter.getPosition, an
                // equals-based lookup that returns -1 when no item matches.
                siteName.setSelection(arrayAdapter.getPosition(new SRSiteTag(getIntent().getIntExtra("siteID",0), getIntent().getStringExtra("siteName"))));

            }
        });

        // assing input controls
        lati = findViewById(R.id.latitude);
        lngi = findViewById(R.id.longitude);
        tagName = findViewById(R.id.tag);

        // The fields show the Intent's coordinates, or 0.0 when an extra is missing; the
        // update-info button ignores these fields and sends the extras directly.
        lati.setText(String.valueOf(getIntent().getDoubleExtra("latitude",0)));
        lngi.setText(String.valueOf(getIntent().getDoubleExtra("longitude",0)));
        tagName.setText(getIntent().getStringExtra("tagName"));

        deleteBtn = findViewById(R.id.deleteBtn);
        updateBtn = findViewById(R.id.updateBtn);
        updateBtnPosition = findViewById(R.id.updateBtnPosition);

        // The text fields are read only by the position button and only while switched is true;
        // turning the switch off disables them again.
        Switch switchL = findViewById(R.id.fab1);
        switchL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lati.setEnabled(true);
                    lngi.setEnabled(true);
                    switched = true;
                } else {
                    lati.setEnabled(false);
                    lngi.setEnabled(false);
                    switched = false;
                }
            }
        });


        // Delete the tag
        deleteBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The role is read again on every click so that the branch uses the model
                // refreshContent created.
                User user = new UserDAO(UpdateDialog.this).GetCurrentUser();

                if(user.getWhosConnected().equals("Staff")) {
                    JSONObject jsonObject = new JSONObject();

                    try {
                        // Delete sends only SiteTagId. When the "tagID" extra is missing the value
                        // is null, and org.json leaves the key out.
                        jsonObject.put("SiteTagId", getIntent().getStringExtra("tagID"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String stringJson = jsonObject.toString();

                    try {
                        // The listener is the only path that navigates away; the catch covers only
                        // exceptions thrown by the call itself.
                        siteTagModel.deleteVolley(stringJson, new RESTListener<Boolean>() {
                            @Override
                            public void OnResult(Boolean Result) {
                                Toast.makeText(UpdateDialog.this, "Tag Deleted !", Toast.LENGTH_LONG).show();
                                // On success the screen returns to the tag list by starting
                                // UpdateTag. onPause also starts UpdateTag when this screen is
                                // closed.
                                Intent intent = new Intent(UpdateDialog.this, UpdateTag.class);
                                startActivity(intent);
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(UpdateDialog.this, "Error !", Toast.LENGTH_LONG).show();
                    }

                } else{
                    // Same body as the Staff branch, sent through siteTagUserModel instead.
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("SiteTagId", getIntent().getStringExtra("tagID"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String stringJson = jsonObject.toString();

                    try {
                        siteTagUserModel.deleteVolley(stringJson, new RESTListener<Boolean>() {
                            @Override
                            public void OnResult(Boolean Result) {
                                Toast.makeText(UpdateDialog.this, "Tag Deleted !", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(UpdateDialog.this, UpdateTag.class);
                                startActivity(intent);
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(UpdateDialog.this, "Error !", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        // Update tags info.
        updateBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                User user = new UserDAO(UpdateDialog.this).GetCurrentUser();
                if(user.getWhosConnected().equals("Staff")) {
                    JSONObject jsonObject = new JSONObject();
                    SRSiteTag siteTag;
                    // The spinner adapter holds SRSiteTag items, which makes this cast valid. Until
                    // the list has loaded nothing is selected.
                    siteTag = (SRSiteTag) siteName.getSelectedItem();
                    if (siteTag == null) {
                        Toast.makeText(UpdateDialog.this, "Site is required !", Toast.LENGTH_LONG).show();
                        return;
                    }
                    int srSiteID = siteTag.getSiteId();

                    try {
                        jsonObject.put("SiteTagId", getIntent().getStringExtra("tagID"));
                        jsonObject.put("SiteID", srSiteID);
                        // Lat and Lng are taken from the Intent, not from the fields or the
                        // service, so this button keeps the tag's original position. For example,
                        // a tag opened at 45.5 and -73.6 is sent back with those values while its
                        // name and site change.
                        jsonObject.put("Lat", getIntent().getDoubleExtra("latitude",0));
                        jsonObject.put("Lng", getIntent().getDoubleExtra("longitude",0));
                        // getText() returns an Editable; when the object is serialized it is
                        // written as its text.
                        jsonObject.put("TagName", tagName.getText());

                    } catch (JSONException e) {
                        e.getStackTrace();
                    }
                    String stringJson = jsonObject.toString();


                    try {
                        // On success, UpdateTag is started in the same way as after a delete.
                        siteTagModel.updateVolley(stringJson, new RESTListener<Boolean>() {
                            @Override
                            public void OnResult(Boolean Result)
                            {
                                Toast.makeText(UpdateDialog.this, "Tag Updated !", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(UpdateDialog.this, UpdateTag.class);
                                startActivity(intent);
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(UpdateDialog.this, "Error !", Toast.LENGTH_LONG).show();
                    }
                } else{
                    // Non-Staff copy of the branch above, sent through siteTagUserModel.
                    JSONObject jsonObject = new JSONObject();
                    SRSiteTag siteTag;
                    siteTag = (SRSiteTag) siteName.getSelectedItem();
                    if (siteTag == null) {
                        Toast.makeText(UpdateDialog.this, "Site is required !", Toast.LENGTH_LONG).show();
                        return;
                    }
                    int srSiteID = siteTag.getSiteId();

                    try {
                        jsonObject.put("SiteTagId", getIntent().getStringExtra("tagID"));
                        jsonObject.put("SiteID", srSiteID);
                        jsonObject.put("Lat", getIntent().getDoubleExtra("latitude",0));
                        jsonObject.put("Lng", getIntent().getDoubleExtra("longitude",0));
                        jsonObject.put("TagName", tagName.getText());

                    } catch (JSONException e) {
                        e.getStackTrace();
                    }
                    String stringJson = jsonObject.toString();


                    try {
                        siteTagUserModel.updateVolley(stringJson, new RESTListener<Boolean>() {
                            @Override
                            public void OnResult(Boolean Result)
                            {
                                Toast.makeText(UpdateDialog.this, "Tag Updated !", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(UpdateDialog.this, UpdateTag.class);
                                startActivity(intent);
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(UpdateDialog.this, "Error !", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        // Update tags position.
        updateBtnPosition.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                User user = new UserDAO(UpdateDialog.this).GetCurrentUser();
                if(user.getWhosConnected().equals("Staff")) {
                    JSONObject jsonObject = new JSONObject();
                    SRSiteTag siteTag;
                    siteTag = (SRSiteTag) siteName.getSelectedItem();
                    if (siteTag == null) {
                        Toast.makeText(UpdateDialog.this, "Site is required !", Toast.LENGTH_LONG).show();
                        return;
                    }
                    int srSiteID = siteTag.getSiteId();
                    // The service branch requires the binding to have connected. The typed branch
                    // goes through Double.parseDouble, which accepts "45.5" but throws
                    // NumberFormatException for "" or "45,5". Either failure shows an error.
                    try {
                        // With the switch off, the service's last values are used. For example, if
                        // the service reports 45.5 and -73.6, those are the values sent, whatever
                        // the text fields show.
                        if (!switched) {
                            lat = locationService.getLat();
                            lng = locationService.getLng();
                        } else {
                            lat = Double.parseDouble(lati.getText().toString());
                            lng = Double.parseDouble(lngi.getText().toString());
                        }
                    } catch (NullPointerException | NumberFormatException e) {
                        Toast.makeText(UpdateDialog.this, "Error !", Toast.LENGTH_LONG).show();
                        return;
                    }

                    try {
                        jsonObject.put("SiteTagId", getIntent().getStringExtra("tagID"));
                        jsonObject.put("SiteID", srSiteID);
                        // Unlike the update-info button, Lat and Lng here are the values just read
                        // from the service or the fields.
                        jsonObject.put("Lat", lat);
                        jsonObject.put("Lng", lng);
                        jsonObject.put("TagName", tagName.getText());

                    } catch (JSONException e) {
                        e.getStackTrace();
                    }
                    String stringJson = jsonObject.toString();


                    try {
                        // The success toast differs from the update-info button, but the same
                        // updateVolley call and body shape are used.
                        siteTagModel.updateVolley(stringJson, new RESTListener<Boolean>() {
                            @Override
                            public void OnResult(Boolean Result) {
                                Toast.makeText(UpdateDialog.this, "Position Updated !", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(UpdateDialog.this, UpdateTag.class);
                                startActivity(intent);
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(UpdateDialog.this, "Error !", Toast.LENGTH_LONG).show();
                    }
                } else{
                    JSONObject jsonObject = new JSONObject();
                    SRSiteTag siteTag;
                    siteTag = (SRSiteTag) siteName.getSelectedItem();
                    if (siteTag == null) {
                        Toast.makeText(UpdateDialog.this, "Site is required !", Toast.LENGTH_LONG).show();
                        return;
                    }
                    int srSiteID = siteTag.getSiteId();
                    try {
                        // Same coordinate choice as the Staff branch, with the same error toast
                        // and early return.
                        if (!switched) {
                            lat = locationService.getLat();
                            lng = locationService.getLng();
                        } else {
                            lat = Double.parseDouble(lati.getText().toString());
                            lng = Double.parseDouble(lngi.getText().toString());
                        }
                    } catch (NullPointerException | NumberFormatException e) {
                        Toast.makeText(UpdateDialog.this, "Error !", Toast.LENGTH_LONG).show();
                        return;
                    }

                    try {
                        jsonObject.put("SiteTagId", getIntent().getStringExtra("tagID"));
                        jsonObject.put("SiteID", srSiteID);
                        jsonObject.put("Lat", lat);
                        jsonObject.put("Lng", lng);
                        jsonObject.put("TagName", tagName.getText());

                    } catch (JSONException e) {
                        e.getStackTrace();
                    }
                    String stringJson = jsonObject.toString();


                    try {
                        // Sent through siteTagUserModel because the user's role is not "Staff".
                        siteTagUserModel.updateVolley(stringJson, new RESTListener<Boolean>() {
                            @Override
                            public void OnResult(Boolean Result) {
                                Toast.makeText(UpdateDialog.this, "Position Updated !", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(UpdateDialog.this, UpdateTag.class);
                                startActivity(intent);
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(UpdateDialog.this, "Error !", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Builds an Authorization header of "Basic " followed by UserDAO.prepareUserToken(user) and
     * attaches it to one new model chosen by role. When there is no current user, neither model is
     * created.
     */
    public void refreshContent()
    {
        User user = new UserDAO(UpdateDialog.this).GetCurrentUser();
        if (user != null)
        {
            if(user.getWhosConnected().equals("Staff")) {
                final String userToken = UserDAO.prepareUserToken(user);

                // The double-brace form creates an anonymous ArrayList subclass that holds a
                // single header.
                List<NameValuePair> headerList = new ArrayList<NameValuePair>()
                {{
                    add(new BasicNameValuePair("Authorization", "Basic " + userToken));
                }};

                this.siteTagModel = new SiteTagModel(UpdateDialog.this);
                this.siteTagModel.setHeaders(headerList);

            } else{
                final String userToken = UserDAO.prepareUserToken(user);

                // Same header as the Staff branch, attached to a SiteTagUserModel instead.
                List<NameValuePair> headerList = new ArrayList<NameValuePair>()
                {{
                    add(new BasicNameValuePair("Authorization", "Basic " + userToken));
                }};

                this.siteTagUserModel = new SiteTagUserModel(UpdateDialog.this);
                this.siteTagUserModel.setHeaders(headerList);
            }
        }
    }

    /**
     * Stop GPS changes when app is in background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // locationService is null until the binding connects. When the screen is closed, the tag
        // list opens in place of the one below it.
        if (locationService != null) {
            locationService.stopUpdatingLocation();
        }
        // isFinishing() is true only when the activity is being closed, not when it is merely sent
        // to the background. FLAG_ACTIVITY_CLEAR_TOP removes any activities above an UpdateTag
        // that is already on the back stack.
        if (isFinishing()) {
            startActivity(new Intent(UpdateDialog.this, UpdateTag.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    /**
     * Releases the binding made in onCreate; the started service keeps running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection object must be the one passed to bindService in onCreate.
        getApplication().unbindService(serviceConnection);
    }

    /**
     * The IGPS callbacks are left empty; the position button reads coordinates from
     * LocationService instead.
     */
    @Override
    public void onLocationChanged(android.location.Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    //endregion

}
