/*
 * Runs the sign-in screen: it first asks DialogActivity for a role, then on the login button
 * checks the three fields and sends an encrypted credential header through LoginUserWSTask or
 * LoginWSTask, depending on that role. The task reports back through the IAsyncResponse callbacks:
 * preExecute and postExecute show and hide the progress overlay, and done saves the returned user
 * and opens the next screen. The role string logginAs is shared state, set in onActivityResult and
 * read both when the button is pressed and when the result arrives. A mustUpdate flag from the
 * launching intent or saved state skips all of this and opens the store listing instead.
 */
package com.rallenor.extech.rallenor;

import Business.AppInfo.MobileVersionCode;
import Business.Cypher.BasicAES;
import Business.Validation.Validator;

import DAL.Implementations.UserDAO;

import Models.LoginResult;
import Models.User;

import Presentation.AlertMessage.CustomToast;
import Presentation.Components.ProgBar;

import WS.IAsyncResponse;
import WS.LoginUserWSTask;
import WS.LoginWSTask;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends AppCompatActivity implements IAsyncResponse<LoginResult> {
    //region: Fields
    Button loginBtn;
    ConstraintLayout pgLayout;
    LinearLayout mainLayout;
    EditText UserNameTxt, PasswordTxt, CompanyCodeTxt;
    LoginWSTask task;
    LoginUserWSTask taskUser;
    User user;
    /**
     * Holds the string that DialogActivity returned under its User or Staff key; the click handler
     * and done compare it with the literals "User" and "Staff", and it stays null until
     * onActivityResult sets it.
     */
    String logginAs;
    Intent intent;


    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        user = new User();

        // On first creation the flag comes from the launching intent, where a missing extra reads
        // as false. After recreation it comes from the state saved by onSaveInstanceState.
        Boolean mustUpdate = false;
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                mustUpdate = false;
            } else {
                mustUpdate = extras.getBoolean("mustUpdate");
            }
        } else {
            // getSerializable can give null here, which the check below treats the same as false.
            mustUpdate = (Boolean) savedInstanceState.getSerializable("mustUpdate");
        }
        if (mustUpdate != null && mustUpdate) {
            // When an update is required, none of the views or listeners below are set up, so this
            // screen offers no login.
            goToUpdateApp();
        } else {
            pgLayout = findViewById(R.id.pgBarLayout);
            mainLayout = findViewById(R.id.mainLayout);
            // The overlay starts hidden and is shown only while input is checked or a task runs.
            ProgBar.hide(pgLayout, mainLayout);

            loginBtn = findViewById(R.id.loginBtn);
            UserNameTxt = findViewById(R.id.UserName);
            PasswordTxt = findViewById(R.id.Password);
            CompanyCodeTxt = findViewById(R.id.CompanyCode);

            // Each field background is wrapped so it can take a tint, then unwrapped and set back
            // on the field; the same three steps repeat for the other two fields.
            Drawable wrappedDrawable = DrawableCompat.wrap(CompanyCodeTxt.getBackground());
            DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#2a8495"));
            CompanyCodeTxt.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable));

            Drawable wrapped = DrawableCompat.wrap(UserNameTxt.getBackground());
            DrawableCompat.setTint(wrapped, Color.parseColor("#2a8495"));
            UserNameTxt.setBackgroundDrawable(DrawableCompat.unwrap(wrapped));

            Drawable PasswordDrawable = DrawableCompat.wrap(PasswordTxt.getBackground());
            DrawableCompat.setTint(PasswordDrawable, Color.parseColor("#2a8495"));
            PasswordTxt.setBackgroundDrawable(DrawableCompat.unwrap(PasswordDrawable));

            ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#f79b32"), PorterDuff.Mode.SRC_IN);

            Intent intentDialog = new Intent(this, DialogActivity.class);
            // Opens the role picker with request code 1; its answer arrives in onActivityResult,
            // which must set logginAs before a press of the button can start a login.
            startActivityForResult(intentDialog, 1);

            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The overlay is shown before validation, so every path that starts no task
                    // must hide it again, as the final else does.
                    ProgBar.show(pgLayout, mainLayout);
                    // All three checks run even after one fails, so each invalid field shows its
                    // own error at once.
                    Boolean valid = true;
                    Validator passwordValidator = isValidPassword(PasswordTxt.getText().toString());
                    if (!passwordValidator.getValid()) {
                        valid = false;
                        PasswordTxt.setError(passwordValidator.getMessage());
                    }
                    Validator userNameValidator = isValidUserName(UserNameTxt.getText().toString());
                    if (!userNameValidator.getValid()) {
                        valid = false;
                        UserNameTxt.setError(userNameValidator.getMessage());
                    }
                    Validator companyCodeValidator = isValidCompanyCode(CompanyCodeTxt.getText().toString());
                    if (!companyCodeValidator.getValid()) {
                        valid = false;
                        CompanyCodeTxt.setError(companyCodeValidator.getMessage());
                    }
                    if (valid && logginAs.equals("User")) {
                        Log.d("Test", " " + logginAs);
                        taskUser = new LoginUserWSTask(LoginActivity.this);
                        taskUser.delegate = LoginActivity.this;
                        List<NameValuePair> headers = new ArrayList<NameValuePair>() {
                        };
                        BasicAES basicAES = BasicAES.GetInstance();
                        // Colons inside each field are replaced so that the joined string keeps
                        // exactly four colon-separated parts; for example user "ann", password
                        // "p:w" and company "12" give "ann:p#*#*w:12:" followed by the version
                        // code, which BasicAES then encrypts and encodes.
                        String encryptedToken = basicAES.encryptAndEncode(UserNameTxt.getText().toString().replace(":","#*#*") + ":"
                                + PasswordTxt.getText().toString().replace(":","#*#*") + ":"
                                + CompanyCodeTxt.getText().toString().replace(":","#*#*") + ":"
                                + MobileVersionCode.getMobileVersionCode());

                        headers.add(new BasicNameValuePair("Authorization", "Basic " +(encryptedToken )));

                        taskUser.setHeaders(headers);
                        // Starting the task leads to preExecute, then done or fail, then
                        // postExecute on this activity, since it was set as the delegate.
                        taskUser.execute();
                    } else if (valid && logginAs.equals("Staff")) {
                        Log.d("Test", " " + logginAs);
                        task = new LoginWSTask(LoginActivity.this);
                        task.delegate = LoginActivity.this;
                        List<NameValuePair> headers = new ArrayList<NameValuePair>() {
                        };
                        BasicAES basicAES = BasicAES.GetInstance();
                        String encryptedToken = basicAES.encryptAndEncode(UserNameTxt.getText().toString().replace(":","#*#*") + ":"
                                + PasswordTxt.getText().toString().replace(":","#*#*") + ":"
                                + CompanyCodeTxt.getText().toString().replace(":","#*#*") + ":"
                                + MobileVersionCode.getMobileVersionCode());
                        headers.add(new BasicNameValuePair("Authorization", "Basic " +(encryptedToken )));
                        task.setHeaders(headers);
                        task.execute();
                    } else {
                        ProgBar.hide(pgLayout, mainLayout);
                    }
                }
            });

        }
    }

    /**
     * Keeps the required-update flag of the launching intent for a recreated screen.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the flag from the launching intent, defaulting to false, so a recreated screen
        // restores the original extra rather than any later state.
        outState.putSerializable("mustUpdate", getIntent().getBooleanExtra("mustUpdate", false));
    }

    /**
     * A result is accepted only when it is RESULT_OK and carries a User or Staff extra, with User
     * checked first; any other result, such as a dismissed picker, reopens the picker, so the
     * screen keeps asking until a role is chosen. The request code is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data.getExtras().containsKey("User")) {
            logginAs = data.getExtras().getString("User");
        } else if (resultCode == Activity.RESULT_OK && data.getExtras().containsKey("Staff")) {
            logginAs = data.getExtras().getString("Staff");
        } else {
            Intent intentDialog = new Intent(this, DialogActivity.class);
            startActivityForResult(intentDialog, 1);
        }
    }

    /**
     * Leaves this screen only when the result is present, authenticated, has an active company and
     * carries a user; a missing result shows "Error", the unauthenticated and inactive-company
     * cases show the server message, and a missing user shows a toast.
     */
    @Override
    public void done(LoginResult objResult) {
        if (objResult != null) {
            if (objResult.getAuthenticated()) {
                if (objResult.getActiveCompany()) {
                    User user = objResult.getUser();
                    if (user != null) {
                        // The user is marked active before SetCurrentUser stores it as the current
                        // user.
                        user.setActive(true);
                        UserDAO userDAO = new UserDAO(LoginActivity.this);
                        userDAO.SetCurrentUser(user);

                        // Any role other than Staff, including User, goes to NewNFCTag.
                        if (logginAs.equals("Staff")) {

                            Intent intent = new Intent(this, AllTagsActivity.class);
                            Bundle bndlanimation =
                                    ActivityOptions.makeCustomAnimation(this, android.R.anim.slide_in_left,
                                            android.R.anim.slide_out_right).toBundle();
                            startActivity(intent, bndlanimation);
                            // finish removes the login screen, so Back from the next screen does
                            // not return here.
                            finish();

                        } else {

                            Intent intent = new Intent(this, NewNFCTag.class);
                            Bundle bndlanimation =
                                    ActivityOptions.makeCustomAnimation(this, android.R.anim.slide_in_left,
                                            android.R.anim.slide_out_right).toBundle();
                            startActivity(intent, bndlanimation);
                            finish();

                        }
                    } else {
                        CustomToast toast = new CustomToast(this, "error", "Error", Toast.LENGTH_SHORT, true);
                        toast.show();
                    }
                } else {
                    TextView textError = findViewById(R.id.error_message);
                    textError.setVisibility(View.VISIBLE);
                    textError.setText(objResult.getMessage());
                }
            } else {
                TextView textError = findViewById(R.id.error_message);
                textError.setVisibility(View.VISIBLE);
                textError.setText(objResult.getMessage());
            }
        } else {
            TextView textError = findViewById(R.id.error_message);
            textError.setVisibility(View.VISIBLE);
            textError.setText("Error");
        }
    }

    @Override
    public void fail(String message) {
        // The failure text from the task is shown as the toast message.
        CustomToast toast = new CustomToast(this, message, "Info", Toast.LENGTH_SHORT, true);
        toast.show();
    }

    @Override
    public Boolean preExecute() {
        // Shows the overlay as the task starts and returns true; postExecute hides it again once
        // the task ends.
        ProgBar.show(pgLayout, mainLayout);
        return true;
    }

    @Override
    public void postExecute() {
        ProgBar.hide(pgLayout, mainLayout);
    }

    public Validator isValidUserName(String value) {
        Validator validator = new Validator("User Name");
        // Null and whitespace-only input both fail with the same "is required" message.
        if (value != null) {
            if (value.trim().isEmpty()) {
                validator.setValid(false);
                validator.setMessage("User Name" + " is required");
            } else {
                validator.setValid(true);
            }
        } else {
            validator.setValid(false);
            validator.setMessage("User Name" + " is required");
        }
        return validator;
    }

    public Validator isValidPassword(String value) {
        Validator validator = new Validator("Password");
        // Unlike the other fields, blank input gets a different message from null input.
        if (value != null) {
            if (value.trim().isEmpty()) {
                validator.setValid(false);
                validator.setMessage("Password" + " can't be empty or white space");
            } else {
                validator.setValid(true);
            }
        } else {
            validator.setValid(false);
            validator.setMessage("Password" + " is required");
        }
        return validator;
    }

    public Validator isValidCompanyCode(String value) {
        Validator validator = new Validator("Company Code");
        if (value != null) {
            if (value.trim().isEmpty()) {
                validator.setValid(false);
                validator.setMessage("Company Code" + " is required");
            } else {
                // Parsing uses the untrimmed text, so " 12" fails as non-numeric even though it
                // passed the blank check; "0" or "-5" parse but fail the positive check, and
                // "2147483648" overflows int and lands in the catch.
                try {
                    int number = Integer.parseInt(value);
                    if(number <= 0) {
                        validator.setValid(false);
                        validator.setMessage("Company Code" + " must be great than 0");
                    } else {
                        validator.setValid(true);
                    }
                } catch (Exception e) {
                    validator.setValid(false);
                    validator.setMessage("Company Code" + " must be a numeric value less than 2,147,483,647");
                }
            }
        } else {
            validator.setValid(false);
            validator.setMessage("Company Code" + " is required");
        }
        return validator;
    }

    /**
     * Takes a View, which is the signature a handler bound through a layout's onClick attribute
     * needs; it reopens the role picker so onActivityResult can replace logginAs.
     */
    public void SwitchUser(View view) {
        Intent intentDialog = new Intent(this, DialogActivity.class);
        startActivityForResult(intentDialog, 1);
    }

    @Override
    public void goToUpdateApp() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        // The market scheme is tried first; if no installed app handles it, startActivity throws
        // ActivityNotFoundException and the web listing opens instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
