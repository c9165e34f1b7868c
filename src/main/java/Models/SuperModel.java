package Models;

import Business.RestManager.RESTListener;
import Business.RestManager.RESTManager;

import WS.SuperWS;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the REST models: one controller of the server (SuperWS.URI + controller + "/" +
 * action), called with the "Basic" Authorization headers given to setHeaders.
 */
public abstract class SuperModel {
    protected Context context;
    protected List<NameValuePair> headers;
    private String controller;

    protected SuperModel(Context context, String controller) {
        this.context = context;
        this.controller = controller;
    }

    public void setHeaders(List<NameValuePair> headers) {
        this.headers = headers;
    }

    /**
     * Blocking GET for callers on a background thread: the JSON array answered, or null when the
     * server can't be reached or refuses the call.
     */
    protected JSONArray getJsonArray(String action, List<NameValuePair> params) {
        HttpResponse response = SuperWS.getHttpConnection(SuperWS.URI + controller + "/" + action, params, headers);
        try {
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                return new JSONArray(EntityUtils.toString(response.getEntity()));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Queues the request on the shared Volley queue; the listener gets the answered body on the
     * main thread, and a failure is logged.
     */
    protected void send(int method, final String action, final String body, Response.Listener<String> listener) {
        StringRequest request = new StringRequest(method, SuperWS.URI + controller + "/" + action, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("REST", controller + "/" + action + " failed", error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();
                for (NameValuePair header : headers) {
                    map.put(header.getName(), header.getValue());
                }
                return map;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            }
        };
        RESTManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Posts the JSON body; the listener gets true once the server has taken it.
     */
    protected void post(String action, String json, final RESTListener<Boolean> listener) {
        send(Request.Method.POST, action, json, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.OnResult(true);
            }
        });
    }
}
