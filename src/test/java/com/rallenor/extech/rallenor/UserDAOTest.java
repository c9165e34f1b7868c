/*
 * Checks UserDAO's local user store: after staff (ID 11) and then admin (ID 21) sign in, admin is
 * current, and SetCurrentUser on the stored staff makes staff current with its new NoNotif without
 * adding a third row.
 */
package com.rallenor.extech.rallenor;

import static org.junit.Assert.assertEquals;

import DAL.Implementations.UserDAO;

import Models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDAOTest {

    @Test
    public void setCurrentUserKeepsOneActiveUserAndUpdatesAStoredOne() {
        User staff = Host.signInStaff();
        Host.signInAdmin();
        UserDAO dao = new UserDAO(Host.app());
        assertEquals(21, dao.GetCurrentUser().getUserID());

        staff.setNoNotif(5);
        dao.SetCurrentUser(staff);
        assertEquals(11, dao.GetCurrentUser().getUserID());
        assertEquals(5, dao.GetCurrentUser().getNoNotif());
        assertEquals(2, dao.GetALL().size());
    }
}
