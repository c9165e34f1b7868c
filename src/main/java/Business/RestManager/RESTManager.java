/*
 * Keeps one process-wide Volley RequestQueue behind a lazily created singleton, so every REST
 * model adds its requests to the same queue.
 */
package Business.RestManager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue that the REST models share.
 */
public class RESTManager {
    private static RESTManager instance;
    private RequestQueue requestQueue;

    private RESTManager(Context context) {
        // The application context is taken so the queue does not keep the activity that first
        // asked for it.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RESTManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later contexts are ignored once the
            // instance exists.
            instance = new RESTManager(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
