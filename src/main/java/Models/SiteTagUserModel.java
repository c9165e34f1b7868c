package Models;

import Business.RestManager.RESTListener;

import android.content.Context;

/**
 * The site tags on the server's User routes, with the registration of new tags.
 */
public class SiteTagUserModel extends SiteTagModel {

    public SiteTagUserModel(Context context) {
        super(context, "SiteTagUser");
    }

    public void addVolley(String json, RESTListener<Boolean> listener) {
        post("Add", json, listener);
    }
}
