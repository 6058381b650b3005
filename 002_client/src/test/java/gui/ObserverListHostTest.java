/*
 * Exercises ObserverListHost, which keeps users in an online and an offline map and moves them
 * between the two when told of a MessageUserStatus; findUser(id, true) looks in the online map and
 * findUser(id, false) in the offline one, as the assertions use them.
 */
package gui;

import client.STATUS_USER;
import client.UPDATE_STATUS;
import client.User;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class ObserverListHostTest {

    /**
     * Instance fields, so each test gets fresh User objects and the setStatus calls of one test do
     * not carry into another.
     */
    private final User alice = new User(1, "alice", STATUS_USER.ONLINE, "Alice", "Novak");
    private final User bob = new User(2, "bob", STATUS_USER.INVISIBLE, "Bob", "Svoboda");
    private final User carol = new User(3, "carol", STATUS_USER.OFFLINE, "Carol", "Dvorak");

    private ObserverListHost lists() {
        Map<Integer, User> online = new HashMap<>();
        online.put(1, alice);
        online.put(2, bob);
        Map<Integer, User> offline = new HashMap<>();
        offline.put(3, carol);
        return new ObserverListHost(online, offline);
    }

    private static void update(ObserverListHost lists, User user, UPDATE_STATUS status) {
        // The message carries only the id and the kind of update; the new status comes from the
        // User object already held in the lists, which is why the tests call setStatus before
        // update.
        lists.update(null, new MessageUserStatus(user.getID(), "", status));
    }

    @Test
    public void testInvisibleOnlineUserIsListedOffline() {
        ObserverListHost lists = lists();
        Assert.assertEquals(alice, lists.findUser(1, true));
        Assert.assertEquals(bob, lists.findUser(2, false));
        Assert.assertNull(lists.findUser(2, true));
    }

    @Test
    public void testNewAndLeaveMoveBetweenLists() {
        ObserverListHost lists = lists();
        update(lists, carol, UPDATE_STATUS.NEW);
        Assert.assertNull("an offline status stays offline", lists.findUser(3, true));
        carol.setStatus(STATUS_USER.ONLINE);
        update(lists, carol, UPDATE_STATUS.NEW);
        Assert.assertEquals(carol, lists.findUser(3, true));
        Assert.assertNull(lists.findUser(3, false));

        update(lists, alice, UPDATE_STATUS.LEAVE);
        Assert.assertEquals(alice, lists.findUser(1, false));
        Assert.assertNull(lists.findUser(1, true));

        // a user added to the database after the lists were loaded is in neither list
        lists.update(null, new MessageUserStatus(4, "", UPDATE_STATUS.NEW));
        Assert.assertNull(lists.findUser(4, true));
    }

    @Test
    public void testChangeStatusMovesByStatus() {
        ObserverListHost lists = lists();
        alice.setStatus(STATUS_USER.INVISIBLE);
        update(lists, alice, UPDATE_STATUS.CHANGE_STATUS);
        Assert.assertEquals(alice, lists.findUser(1, false));
        Assert.assertNull(lists.findUser(1, true));

        bob.setStatus(STATUS_USER.AWAY);
        update(lists, bob, UPDATE_STATUS.CHANGE_STATUS);
        Assert.assertEquals(bob, lists.findUser(2, true));
        Assert.assertNull(lists.findUser(2, false));
    }
}
