/*
 * Signs in a staff account against the MobileAuthentification/SignIn endpoint as an AsyncTask, in
 * the same three steps as LoginUserWSTask: the delegate gate and connectivity check in
 * onPreExecute, the GET and parsing in doInBackground, and the delegate callbacks in
 * onPostExecute. Unlike that task, it accepts any IsAdmin value, reads payrollNo from the reply
 * and marks the user as "Staff". An error status or a missing or unreadable reply yields an
 * unauthenticated LoginResult with a message.
 */
package WS;

import Models.LoginResult;
import Models.User;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginWSTask extends SuperWS {
    private Context context;
    LoginResult loginRes;
    /**
     * Has to be set before execute(), since each lifecycle callback calls it directly.
     */
    public IAsyncResponse<LoginResult> delegate = null;


    public LoginWSTask(Context ctx) {
        this.context = ctx;
    }

    public LoginResult getLoginResult() {
        return this.loginRes;
    }

    @Override
    protected String doInBackground(String... ip) {
        if (super.CanDo == true) {
            LoginResult lr = null;
            // The inherited params become query parameters and the headers become request headers.
            // A null response means the request threw inside getHttpConnection.
            HttpResponse response = SuperWS.getHttpConnection(super.URI + "MobileAuthentification/SignIn", params, headers);

            if (response == null) {
                this.message = "No Response from the server";
            } else {
                int statusCode = response.getStatusLine().getStatusCode();
                // Status 505 means the app must be updated. loginRes still gets a fallback result,
                // but onPostExecute routes to goToUpdateApp instead.
                if (statusCode == 505) {
                    mustUpdateApp = true;
                    lr = null;
                } else if (statusCode == 200 || statusCode == 401) {
                    //if OK or unauthorized
                    try {
                        // A 401 body is parsed the same way as a 200 body, so the server's
                        // isAuthenticated flag decides the outcome.
                        String myResponse = EntityUtils.toString(response.getEntity());

                        if (myResponse != null) {
                            LoginResult res = new LoginResult();
                            JSONObject jOb = new JSONObject(myResponse);
                            res.setActiveCompany(jOb.getBoolean("isActiveCompany"));
                            res.setAuthenticated(jOb.getBoolean("isAuthenticated"));
                            try {
                                // The user arrives as a JSON string nested in the reply and is
                                // parsed again.
                                JSONObject u = new JSONObject(jOb.getString("user"));
                                User myUser = new User();
                                myUser.setUserID(u.getInt("UserID"));
                                myUser.setCompanyCode(u.getInt("CompanyCode"));
                                myUser.setUserName(u.getString("UserName"));
                                myUser.setPassword(u.getString("Password"));
                                // The key is spelled "payrollNo". If it is missing, the catch
                                // below runs and the user is dropped.
                                myUser.setPayrollNo(u.getString("payrollNo"));
                                myUser.setFirstName(u.getString("FirstName"));
                                myUser.setLastName(u.getString("LastName"));
                                myUser.setIsAdmin(u.getString("IsAdmin"));
                                myUser.setWhosConnected("Staff");
                                myUser.setNoNotif(0);
                                res.setUser(myUser);
                            } catch (JSONException j) {
                                res.setUser(null);
                                j.printStackTrace();
                            } catch (ParseException e) {
                                res.setUser(null);
                                e.printStackTrace();
                            } catch (Exception ex) {
                                res.setUser(null);
                                ex.printStackTrace();
                            }
                            // The result is kept even when the user could not be read, so
                            // isAuthenticated and isActiveCompany still reach the delegate, with a
                            // null user.
                            lr = res;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    if (statusCode == 406) {
                        HttpEntity entity = response.getEntity();
                        try {
                            this.message = EntityUtils.toString(entity);
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.message = "An error has occured. Please contact your system administrator";
                        }

                    } else if (statusCode == 500) {
                        this.message = "An error has occured. Please contact your system administrator";
                    } else {
                        this.message = "An error has occured (" + statusCode + "). Please contact your system administrator";
                    }
                    // Example: a 406 body "\"Expired\"" becomes " Expired " and then Expired.
                    this.message = this.message.replace('"', ' ');
                    this.message = this.message.trim();
                    lr = null;
                }
                this.loginRes = lr;
            }

            // With no response, this.loginRes is never assigned above and stays null, so the
            // fallback carries "No Response from the server".
            if (this.loginRes == null) {
                this.loginRes = new LoginResult();
                this.loginRes.setAuthenticated(false);
                // A reply that could not be read leaves no message.
                this.loginRes.setMessage(this.message == null ? "An error has occured. Please contact your system administrator" : this.message);
            }
        }
        return "";
    }

    @Override
    protected void onPreExecute() {
        if (delegate.preExecute()) {
            super.SharedVerification(context);
            // CanDo is false only after SharedVerification found no connection. fail gets that
            // message, and doInBackground then skips the request.
            if (super.CanDo != true) {
                delegate.fail(this.message);
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // On this path doInBackground ran with CanDo true, so loginRes is non-null when passed to
        // done.
        if (super.CanDo == true) {
            if (super.mustUpdateApp == true) {
                delegate.goToUpdateApp();
            } else {
                delegate.done(this.getLoginResult());
            }
        }
        // Runs after every outcome, including a failed connectivity check.
        delegate.postExecute();
    }
}
