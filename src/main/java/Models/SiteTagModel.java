package Models;

import Business.RestManager.RESTListener;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The site tags on the server's Staff routes. getAllTag and findAll block: call them from a
 * background thread.
 */
public class SiteTagModel extends SuperModel {

    public SiteTagModel() {
        this(null);
    }

    public SiteTagModel(Context context) {
        this(context, "SiteTag");
    }

    protected SiteTagModel(Context context, String controller) {
        super(context, controller);
    }

    /**
     * The tags of the user's sites, or null when they can't be had.
     */
    public ArrayList<SRSiteTag> getAllTag() {
        JSONArray array = getJsonArray("GetAll", null);
        if (array == null) {
            return null;
        }
        ArrayList<SRSiteTag> tags = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            SRSiteTag tag = new SRSiteTag(json.optInt("SiteID"), json.optString("ClientSiteName"));
            tag.SiteTagId = json.optString("SiteTagId");
            tag.TagName = json.optString("TagName");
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

    public void updateVolley(String json, RESTListener<Boolean> listener) {
        post("Update", json, listener);
    }

    public void deleteVolley(String json, RESTListener<Boolean> listener) {
        post("Delete", json, listener);
    }
}
