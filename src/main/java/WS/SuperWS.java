/*
 * Base for the web-service tasks. It holds the request inputs (params, headers, jsonData), the
 * outcome flags CanDo and mustUpdateApp, and the user-facing message that subclasses fill in. A
 * caller sets params and headers, then executes the task. Its onPreExecute runs SharedVerification
 * to set CanDo, and its doInBackground uses getHttpConnection or postHttpConnection, which return
 * null instead of throwing when the request fails.
 */
package WS;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public abstract class SuperWS extends AsyncTask<String, Void, String> {
    // The REST base address; the system property "rest.uri" points runs and tests at another server.
    public static String URI = System.getProperty("rest.uri", "https://service.example/app/api/");
    /**
     * Set by SharedVerification and by subclasses, read by callers through getMessage, and used as
     * the fallback login message.
     */
    protected String message;
    /**
     * Both request helpers append these as URL query parameters; null means none.
     */
    protected List<NameValuePair> params;
    protected List<NameValuePair> headers;
    protected JSONObject jsonData;
    /**
     * Starts true and is reassigned only by SharedVerification; subclasses skip the request when
     * it is false.
     */
    protected Boolean CanDo = true;
    /**
     * A subclass sets this on status 505, and onPostExecute reads it.
     */
    protected Boolean mustUpdateApp = false;

    public String getMessage() {
        return message;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public void setHeaders(List<NameValuePair> headers) {
        this.headers = headers;
    }

    //JSON DATA
    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    /**
     * Runs a blocking GET, so it has to be called off the main thread, as doInBackground does.
     * Example: ".../SignIn" with params user=ann and pin=12 becomes ".../SignIn?user=ann&pin=12".
     * Encoding, protocol and I/O failures are printed and give null.
     */
    public static HttpResponse getHttpConnection(String scriptFullPath, List<NameValuePair> params, List<NameValuePair> headers) {
        HttpResponse response = null;
        try {
            // A new client is made for each call, so nothing is shared between requests.
            DefaultHttpClient httpClient = new DefaultHttpClient();

            if (params != null) {
                Uri.Builder builder = Uri.parse(scriptFullPath).buildUpon();
                for (NameValuePair param : params) {
                    // appendQueryParameter encodes names and values, so callers pass them raw.
                    builder.appendQueryParameter(param.getName(), param.getValue());
                }
                scriptFullPath = builder.build().toString();
            }

            HttpGet httpget = new HttpGet(scriptFullPath);

            if (headers != null) {
                for (NameValuePair header : headers) {
                    httpget.addHeader(header.getName(), header.getValue());
                }
            }


            response = httpClient.execute(httpget);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Builds the URL and caller headers the same way as getHttpConnection, then adds a JSON
     * content type after the caller's headers.
     */
    public static HttpResponse postHttpConnection(String scriptFullPath, JSONObject jsonData, List<NameValuePair> params, List<NameValuePair> headers) {
        HttpResponse response = null;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();

            if (params != null) {
                Uri.Builder builder = Uri.parse(scriptFullPath).buildUpon();
                for (NameValuePair param : params) {
                    builder.appendQueryParameter(param.getName(), param.getValue());
                }
                scriptFullPath = builder.build().toString();
            }

            HttpPost httppost = new HttpPost(scriptFullPath);

            if (headers != null) {
                for (NameValuePair header : headers) {
                    httppost.addHeader(header.getName(), header.getValue());
                }
            }

            //******************add headers *************
            httppost.addHeader("Content-type", "application/json");

            //*************** JSON DATA

            if (jsonData != null) {
                // The body is the object's JSON text. With no jsonData, the POST is sent without a
                // body.
                String json = jsonData.toString();
                StringEntity se = new StringEntity(json);
                httppost.setEntity(se);
            }
            response = httpClient.execute(httppost);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Decides CanDo from the active network. No ConnectivityManager, no active network, or a
     * network that is not connected sets it false with "No Internet Connection"; a connected
     * network sets it true.
     */
    protected void SharedVerification(Context ctx) {
        //Verify Internet
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            if (activeNetwork != null) {
                if (activeNetwork.getState() != NetworkInfo.State.CONNECTED) {
                    this.CanDo = false;
                    this.message = "No Internet Connection";
                }


                // This check runs after the state check and settles CanDo, setting it back to true
                // only for a connected network.
                if (!activeNetwork.isConnected()) {
                    this.CanDo = false;
                    this.message = "No Internet Connection";
                } else {
                    this.CanDo = true;
                }
            } else {
                this.CanDo = false;
                this.message = "No Internet Connection";
            }
        } else {
            this.CanDo = false;
            this.message = "No Internet Connection";
        }

    }
}
