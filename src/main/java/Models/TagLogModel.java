package Models;

import Business.RestManager.RESTListener;

import android.content.Context;

/**
 * Posts staff scans to the server's Staff routes: the tag log and its archive.
 */
public class TagLogModel extends SuperModel {

    public TagLogModel(Context context) {
        super(context, "TagLog");
    }

    public void addTagLogVolley(String json, RESTListener<Boolean> listener) {
        post("Add", json, listener);
    }

    public void addTagLogArchiveVolley(String json, RESTListener<Boolean> listener) {
        post("AddArchive", json, listener);
    }
}
