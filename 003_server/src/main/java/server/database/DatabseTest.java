/*
 * Exercises the static Databse calls for listing hosts, logging in, changing status and reading
 * and writing message history against a live, pre-filled database. Expected values such as user
 * ids 1 and 2 and fixed message texts depend on rows already stored there. Passwords are passed as
 * the int from String.hashCode, so a wrong string or 0 stands for a bad password. The tests share
 * one store, so a status change or a written message can alter what another test reads.
 */
package server.database;

import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

import server.STATUS_USER;
import server.User;

public class DatabseTest {

    @Test
    public void testGetListHost() {
        // Map keys are user ids, so ids 1 and 2 must already be stored as these two users.
        Map<Integer, User> map = Databse.getListHost();
        Assert.assertEquals("alpha_user", map.get(Integer.valueOf(1)).getUsername());
        Assert.assertEquals("beta_user", map.get(Integer.valueOf(2)).getUsername());
    }

    @Test
    public void testAuthencation() {
        try {
            User user = Databse.authencation("alpha_user", "alpha_user".hashCode());
            Assert.assertEquals("alpha_user", user.getUsername());
        }
        catch (Exception ex) {
            Assert.fail("Test authencation failed");
        }
    }

    @Test
    public void testBadAuthencation() {
        try {
            // A wrong password is not an error: the call returns null instead of throwing.
            User user = Databse.authencation("alpha_user", "lorem".hashCode());
            Assert.assertTrue(user == null);
        }
        catch (Exception ex) {
            Assert.fail("Test authencation failed");
        }
    }

    @Test(expected = Exception.class)
    public void testAuthencationEmptyUsername() {
        Databse.authencation("", "lorem".hashCode());
    }

    @Test(expected = Exception.class)
    public void testAuthencationNullUsername() {
        Databse.authencation(null, "lorem".hashCode());
    }


    @Test
    public void testAuthencationBadHashCode() {
        try {
            User user = Databse.authencation("alpha_user", 0);
            Assert.assertTrue(user == null);
        }
        catch (Exception ex) {
            Assert.fail("Test authencation failed");
        }
    }

    @Test
    public void testUserChangeStatus() {
        try {
            // The status is read back through a fresh login, so the change must be visible to a
            // later lookup. It also leaves user 1 as AWAY for any test that runs after.
            Databse.userChangeStatus(1, STATUS_USER.AWAY);
            User user = Databse.authencation("alpha_user", "alpha_user".hashCode());
            Assert.assertEquals(STATUS_USER.AWAY, user.getStatus());
        }
        catch (Exception ex) {
            Assert.fail("Test authencation failed");
        }
    }

    @Test(expected = Exception.class)
    public void testUserChangeStatusNull() {
        Databse.userChangeStatus(1, null);
    }

    @Test
    public void testGetHistory() {
        // The first two arguments name the pair of user ids and the last two a range, with a
        // negative start rejected; the first row returned must hold this exact text.
        List<Message> list = Databse.getHistory(1, 2, 1, 3);
        Assert.assertEquals("Carem ORRR CCCC", list.get(0).getMessage());
    }

    @Test
    public void testGetHistoryOfOnePairNewestFirst() {
        // only the messages between alpha_user and gamma_user, and the first row is the newest
        Assert.assertEquals(2, Databse.getHistory(1, 3, 1, 10).size());
        Assert.assertEquals("Hi gamma", Databse.getHistory(1, 3, 1, 1).get(0).getMessage());
    }

    @Test(expected = Exception.class)
    public void testGetHistoryBadId() {
        // A negative id must throw rather than return an empty list.
        List<Message> list = Databse.getHistory(1, -5, 1, 3);
    }

    @Test(expected = Exception.class)
    public void testGetHistorySameId() {
        // Asking for history between a user and itself is rejected with an exception.
        List<Message> list = Databse.getHistory(1, 1, 1, 3);
    }

    @Test(expected = Exception.class)
    public void testGetHistoryBadRange() {
        List<Message> list = Databse.getHistory(1, 2, -1, 3);
    }

    @Test
    public void testWriteHistory() {
        {
            try {
                User user = Databse.authencation("alpha_user", "alpha_user".hashCode());
                User user2 = Databse.authencation("beta_user", "beta_user".hashCode());
                // Both ids come from real logins, so both exist. Only the absence of an exception
                // is checked, and the new row stays in the store.
                Databse.writeHistory(user.getID(), user2.getID(), "Ahoj Karle");
            }
            catch (Exception ex) {
                Assert.fail("Test authencation failed");
            }
        }
    }

    @Test(expected = Exception.class)
    public void testWriteHistorySameID() {
        User user = Databse.authencation("alpha_user", "alpha_user".hashCode());
        // Writing to oneself throws, matching the same-id rule in getHistory.
        Databse.writeHistory(user.getID(), user.getID(), "Care coprum dolor");
    }

    @Test(expected = Exception.class)
    public void testWriteHistoryBadID() {
        User user = Databse.authencation("alpha_user", "alpha_user".hashCode());
        Databse.writeHistory(user.getID(), -5, "Care coprum dolor");
    }

    @Test(expected = Exception.class)
    public void testWriteHistoryNullMessage() {
        User user = Databse.authencation("alpha_user", "alpha_user".hashCode());
        // Null and empty message text must both throw.
        Databse.writeHistory(user.getID(), 2, null);
    }

    @Test(expected = Exception.class)
    public void testWriteHistoryEmptyMessage() {
        User user = Databse.authencation("alpha_user", "alpha_user".hashCode());
        Databse.writeHistory(user.getID(), 2, "");
    }


}
