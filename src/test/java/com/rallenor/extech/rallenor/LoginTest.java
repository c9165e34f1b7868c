/*
 * Robolectric tests of the sign-in flow, from the launcher redirect through the role dialog to the
 * screen each account type lands on. The login helper drives AllTagsActivity, LoginActivity and
 * DialogActivity by hand and hands the dialog's result back to the login screen. The submit helper
 * then fills the form and waits for either a started activity or an error message. The tests cover
 * stored user data, admin-only routing, server errors, the forced update to the store, field
 * validation and reopening the role dialog.
 */
package com.rallenor.extech.rallenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import DAL.Implementations.UserDAO;

import Models.User;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.RestServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        // No user is signed in here, which is what makes AllTagsActivity send the tests to
        // LoginActivity.
        server = RestServer.start();
    }

    /** Opens login from the launcher and answers the role dialog through DialogActivity. */
    private LoginActivity login(String role) {
        Robolectric.buildActivity(AllTagsActivity.class).setup();
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Built with the launcher's intent so LoginActivity sees the same extras it would in the
        // app.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        Intent dialogIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, dialogIntent).setup().get();
        dialog.findViewById(role.equals("User") ? R.id.userBtn : R.id.staffBtn).performClick();
        ShadowActivity shadowDialog = shadowOf(dialog);
        assertEquals(Activity.RESULT_OK, shadowDialog.getResultCode());
        // DialogActivity puts the role as both key and value, so the extra is read back under the
        // role's own name.
        assertEquals(role, shadowDialog.getResultIntent().getStringExtra(role));
        // Robolectric does not return results between activities by itself, so the dialog's result
        // is passed to the login screen explicitly.
        shadowOf(login).receiveResult(dialogIntent, shadowDialog.getResultCode(), shadowDialog.getResultIntent());
        return login;
    }

    private Intent submit(LoginActivity login, String userName, String password, String companyCode) throws Exception {
        ((EditText) login.findViewById(R.id.UserName)).setText(userName);
        ((EditText) login.findViewById(R.id.Password)).setText(password);
        ((EditText) login.findViewById(R.id.CompanyCode)).setText(companyCode);
        login.findViewById(R.id.loginBtn).performClick();
        TextView error = login.findViewById(R.id.error_message);
        // Success starts an activity and failure fills error_message, so the wait ends on either
        // one. A failed sign-in then returns null, because no activity was started.
        Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || error.length() > 0);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void staffSignInStoresUserAndOpensTagLogList() throws Exception {
        Intent next = submit(login("Staff"), "sam", "patrol:11", "7");

        assertEquals(AllTagsActivity.class.getName(), next.getComponent().getClassName());
        User stored = new UserDAO(Host.app()).GetCurrentUser();
        // The stored user keeps the role picked in the dialog, along with the payroll number and
        // password the server sent back.
        assertEquals("Staff", stored.getWhosConnected());
        assertEquals("P-011", stored.getPayrollNo());
        assertEquals("patrol:11", stored.getPassword());
    }

    @Test
    public void userSignInOpensNewTagForAdminsOnly() throws Exception {
        Intent next = submit(login("User"), "ada", "admin21", "7");
        // An admin signing in with the User role is sent to NewNFCTag instead of the tag log list.
        assertEquals(NewNFCTag.class.getName(), next.getComponent().getClassName());
        assertEquals("User", new UserDAO(Host.app()).GetCurrentUser().getWhosConnected());

        new UserDAO(Host.app()).setAllInactive();
        LoginActivity login = login("User");
        // The second account signs in with the User role, but the server does not mark it as an
        // admin, so nothing is started and the refusal is shown in error_message.
        assertNull(submit(login, "bob", "user22", "7"));
        assertEquals("User not authorized. Please contact your system administrator ",
                ((TextView) login.findViewById(R.id.error_message)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        LoginActivity login = login("Staff");
        assertNull(submit(login, "sam", "wrong", "7"));
        assertEquals("The user name, password or company code is incorrect",
                ((TextView) login.findViewById(R.id.error_message)).getText().toString());
        // A failed sign-in stores no current user.
        assertNull(new UserDAO(Host.app()).GetCurrentUser());
    }

    @Test
    public void serverRequiringNewerVersionOpensTheStore() throws Exception {
        // Setting a minimum version code that the app does not meet makes the server ask for an
        // update, and the client's goToUpdateApp opens the store page.
        server.minVersionCode = 29;
        Intent next = submit(login("Staff"), "sam", "patrol:11", "7");
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("market://details?id=com.rallenor.extech.rallenor", next.getDataString());
    }

    @Test
    public void requiredUpdateHoldsWhenTheScreenIsRecreated() {
        Intent update = new Intent(Host.app(), LoginActivity.class).putExtra("mustUpdate", true);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, update).setup();
        assertEquals("market://details?id=com.rallenor.extech.rallenor", shadowOf(controller.get()).getNextStartedActivity().getDataString());
        // The mustUpdate extra survives recreation, so the store page is opened again by the new
        // instance.
        controller.recreate();
        assertEquals("market://details?id=com.rallenor.extech.rallenor", shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void invalidFieldsEachShowTheirErrorAndSendNothing() {
        LoginActivity login = login("Staff");
        // An empty form sets an error on all three fields and sends no request.
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("User Name is required", ((EditText) login.findViewById(R.id.UserName)).getError().toString());
        assertEquals("Password can't be empty or white space", ((EditText) login.findViewById(R.id.Password)).getError().toString());
        assertEquals("Company Code is required", ((EditText) login.findViewById(R.id.CompanyCode)).getError().toString());
        // isValidCompanyCode has a separate message for zero and for text that is not a number.
        assertEquals("Company Code must be great than 0", login.isValidCompanyCode("0").getMessage());
        assertEquals("Company Code must be a numeric value less than 2,147,483,647", login.isValidCompanyCode("12a").getMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void cancelledRoleDialogAndSwitchUserReopenIt() {
        LoginActivity login = login("Staff");
        Intent dialogIntent = new Intent(login, DialogActivity.class);
        // A cancelled dialog has no role to use, so the login screen opens the dialog again.
        shadowOf(login).receiveResult(dialogIntent, Activity.RESULT_CANCELED, null);
        assertEquals(DialogActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // SwitchUser does not use its view argument here, and it reopens the same dialog.
        login.SwitchUser(null);
        assertEquals(DialogActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
