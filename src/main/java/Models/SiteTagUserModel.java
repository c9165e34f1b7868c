package Models;

import Business.RestManager.RESTListener;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The site tags on the server's User routes, with the client sites and the registration of new
 * tags.
 */
public class SiteTagUserModel extends SiteTagModel {

    public SiteTagUserModel(Context context) {
        super(context, "SiteTagUser");
    }

    public void getClientSites(final RESTListener<ArrayList<ClientSite>> listener) {
        send(Request.Method.GET, "GetClientSites", null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<ClientSite> sites = new ArrayList<>();
                try {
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

    public void addVolley(String json, RESTListener<Boolean> listener) {
        post("Add", json, listener);
    }
}
