/*
 * Calls the server's SiteTag controller. getAllTag and findAll use SuperModel.getJsonArray, which
 * answers synchronously, and they build plain objects from the JSON array, giving null when there
 * is no array. The other methods queue Volley requests and report through a RESTListener callback.
 * getClientSitesTag chains onto getClientSites and converts its result.
 */
package Models;

import Business.RestManager.RESTListener;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The site tags and client sites on the server's Staff routes. getAllTag and findAll block: call
 * them from a background thread.
 */
public class SiteTagModel extends SuperModel {

    public SiteTagModel(Context context) {
        // Default controller name; the protected constructor lets SiteTagUserModel reuse every
        // method against its own controller.
        this(context, "SiteTag");
    }

    protected SiteTagModel(Context context, String controller) {
        super(context, controller);
    }

    /**
     * The tags of the user's sites, or null when they can't be had.
     */
    public ArrayList<SRSiteTag> getAllTag() {
        // A null array means the server call or parsing failed, and that is passed on as null, not
        // as an empty list.
        JSONArray array = getJsonArray("GetAll", null);
        if (array == null) {
            return null;
        }
        ArrayList<SRSiteTag> tags = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // opt getters give defaults for missing keys: 0 for SiteID and an empty string for the
            // text fields.
            SRSiteTag tag = new SRSiteTag(json.optInt("SiteID"), json.optString("ClientSiteName"));
            tag.SiteTagId = json.optString("SiteTagId");
            tag.TagName = json.optString("TagName");
            // optDouble yields NaN when the key is absent or not a number.
            tag.Lat = json.optDouble("Lat");
            tag.Lng = json.optDouble("Lng");
            tags.add(tag);
        }
        return tags;
    }

    /**
     * The tag logs of the staff member with that name, or null when they can't be had.
     */
    public ArrayList<TagLog> findAll(String name) {
        // The staff name goes as the single request parameter named "name".
        JSONArray array = getJsonArray("FindAll", Collections.singletonList(new BasicNameValuePair("name", name)));
        if (array == null) {
            return null;
        }
        ArrayList<TagLog> tagLogs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            tagLogs.add(new TagLog(json.optString("TagDate"), json.optString("TagName"), json.optString("ClientSiteName")));
        }
        return tagLogs;
    }

    public void getClientSites(final RESTListener<ArrayList<ClientSite>> listener) {
        // The request has no body and sends the headers set by setHeaders; a failed request only
        // gets logged by send, so the listener is not called then.
        send(Request.Method.GET, "GetClientSites", null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<ClientSite> sites = new ArrayList<>();
                try {
                    // On a JSONException the sites parsed so far are kept, so the listener can get
                    // a partial or empty list.
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        sites.add(new ClientSite(json.getInt("ClientSiteId"), json.getString("ClientSiteName")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.OnResult(sites);
            }
        });
    }

    /**
     * The client sites as SRSiteTag items (site id and name), for the spinner of UpdateDialog.
     */
    public void getClientSitesTag(final RESTListener<ArrayList<SRSiteTag>> listener) {
        // Each ClientSite becomes an SRSiteTag holding only its id and name, which is enough for
        // SRSiteTag.equals to match it in a spinner.
        getClientSites(new RESTListener<ArrayList<ClientSite>>() {
            @Override
            public void OnResult(ArrayList<ClientSite> sites) {
                ArrayList<SRSiteTag> siteTags = new ArrayList<>();
                for (ClientSite site : sites) {
                    siteTags.add(new SRSiteTag(site.getClientSiteId(), site.getClientSiteName()));
                }
                listener.OnResult(siteTags);
            }
        });
    }

    /**
     * Both update and delete post the caller's JSON as is; the listener gets true only after a
     * successful answer.
     */
    public void updateVolley(String json, RESTListener<Boolean> listener) {
        post("Update", json, listener);
    }

    public void deleteVolley(String json, RESTListener<Boolean> listener) {
        post("Delete", json, listener);
    }
}
