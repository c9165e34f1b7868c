package Models;

import android.content.Context;

/**
 * The tag log controller of the server's User routes.
 */
public class TagLogUserModel extends SuperModel {

    public TagLogUserModel(Context context) {
        super(context, "TagLogUser");
    }
}
