/*
 * Drives the ManazerClientHandlers singleton with mock handlers. The tests check that an added
 * handler is active, that switches move it between active and online, that lookups and host lists
 * work on online handlers, and that null arguments throw. Every test gets the same instance from
 * getInstance, so handlers added by one test stay registered for later ones until removeAll or
 * destroyIManazerClientHandlerSingleton runs, and JUnit does not fix the test order.
 */
package server;

import java.io.IOException;
import java.net.Socket;

import org.junit.Assert;
import org.junit.Test;

public class ManazerClientHandlersTest {

    /**
     * Only getUser and setUser work; every other method throws UnsupportedOperationException, so
     * any manager path that reaches one of them fails the calling test.
     */
    class MockIClientHandler implements IClientHandler {

        private User user;

        public MockIClientHandler() {
            // Every mock starts with the same user, ID 1, so any registered mock matches a lookup
            // by ID 1.
            this.user = new User(1, "pdvorak", STATUS_USER.AWAY, "Petr", "Dvorak");
        }

        public void closeClientHandler() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public User getUser() {
            return this.user;
        }

        @Override
        public void setPublicKeyHost(String keyHost) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void sendMessages(int type_cryptography, TYPE_REQUEST type_request, String content) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void startListenToClient() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String getSecretKey() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void generateSecretKey() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void setUser(User user) {
            this.user = user;
        }

    }

    /**
     * Test of addClientHandler method, of class ManazerClientHandlers.
     */
    @Test
    public void testAddClientHandler() throws IOException {
        IManazerClientHandlers manazer = ManazerClientHandlers.getInstance();
        Socket socket = new Socket();
        IClientHandler client = new MockIClientHandler();
        manazer.addClientHandler(client);
        // A newly added handler is expected to count as active before any switch.
        Assert.assertTrue(manazer.isActiveClientHandler(client));

    }

    /**
     * Null handlers are expected to throw from add, from both switch directions and from remove.
     */
    @Test(expected = Exception.class)
    public void testNullAddClientHandler() {
        IManazerClientHandlers manazer = ManazerClientHandlers.getInstance();
        manazer.addClientHandler(null);
    }

    @Test(expected = Exception.class)
    public void testNullSwitchClientHandlerToOnline() {
        IManazerClientHandlers manazer = ManazerClientHandlers.getInstance();
        manazer.switchClientHandlerActiveToOnline(null);
    }

    @Test(expected = Exception.class)
    public void testNullSwitchClientHandlerToActive() {
        IManazerClientHandlers manazer = ManazerClientHandlers.getInstance();
        manazer.switchClientHandlerOnlineToActive(null);
    }

    @Test(expected = Exception.class)
    public void testNullRemoveClientHandlerActive() {
        IManazerClientHandlers manazer = ManazerClientHandlers.getInstance();
        Socket socket = new Socket();
        manazer.removeClientHandlerActive(null);
    }

    /**
     * Test of switchClientHandlerActiveToOnline method, of class
     * ManazerClientHandlers.
     */
    @Test
    public void testSwitchClientHandlerActiveToOnline() {
        IManazerClientHandlers manazer = ManazerClientHandlers.getInstance();

        IClientHandler client = new MockIClientHandler();
        manazer.addClientHandler(client);

        manazer.switchClientHandlerActiveToOnline(client);
        // After the switch the handler counts only as online, not as both active and online.
        Assert.assertFalse(manazer.isActiveClientHandler(client));
        Assert.assertTrue(manazer.isOnlineClientHandler(client));
    }

    @Test
    public void testGetListOffline() {
        try {
            IManazerClientHandlers manazer = ManazerClientHandlers.getInstance();

            IClientHandler client = new MockIClientHandler();
            manazer.addClientHandler(client);
            manazer.switchClientHandlerActiveToOnline(client);
            User user = new User(1, "pdvorak", STATUS_USER.AWAY, "Dvorak", "Petr");
            // The user is replaced after the handler is already online, and the mock returns the
            // new User on any later getUser call.
            client.setUser(user);
            // Only the absence of an exception is checked, and the returned lines are printed.
            String offline = manazer.getListOfflineHost();

            for (String string : offline.split(System.lineSeparator())) {
                System.out.println(string);
            }
        } catch (Exception e) {
            Assert.fail("Get list offline");
        }
    }

    @Test
    public void testGetListOnline() {
        try {
            IManazerClientHandlers manazer = ManazerClientHandlers.getInstance();

            IClientHandler client = new MockIClientHandler();
            manazer.addClientHandler(client);
            manazer.switchClientHandlerActiveToOnline(client);
            User user = new User(1, "pdvorak", STATUS_USER.AWAY, "Dvorak", "Petr");
            client.setUser(user);
            // getListOnlineHost is called with 1, and this test checks only that the call
            // completes without an exception.
            String online = manazer.getListOnlineHost(1);

            for (String string : online.split(System.lineSeparator())) {
                System.out.println(string);
            }
        } catch (Exception e) {
            Assert.fail("Get list offline");
        }
    }

    @Test(expected = Exception.class)
    public void testgetOnlineHostNull() {

        IManazerClientHandlers manazer = ManazerClientHandlers.getInstance();

        IClientHandler client = new MockIClientHandler();
        manazer.addClientHandler(client);
        manazer.switchClientHandlerActiveToOnline(client);
        User user = new User(1, "pdvorak", STATUS_USER.AWAY, "Dvorak", "Petr");
        client.setUser(user);
        // Every mock carries ID 1, and this lookup of ID 0 is expected to throw rather than return
        // null.
        IClientHandler ch = manazer.getOnlineHostHandler(0);

    }

    @Test
    public void testGetOnlineHost() {
        try {
            IManazerClientHandlers manazer = ManazerClientHandlers.getInstance();

            IClientHandler client = new MockIClientHandler();
            manazer.addClientHandler(client);
            manazer.switchClientHandlerActiveToOnline(client);
            User user = new User(1, "pdvorak", STATUS_USER.AWAY, "Dvorak", "Petr");
            client.setUser(user);
            // Because every mock shares ID 1 and the singleton may still hold mocks from earlier
            // tests, the handler returned need not be this one; the assertions hold for any of
            // them.
            IClientHandler ch = manazer.getOnlineHostHandler(1);
            // A failing assertEquals throws AssertionError, an Error and not an Exception, so the
            // catch below does not intercept it and it reports its own message.
            Assert.assertEquals(1L, ch.getUser().getID());
            Assert.assertEquals("pdvorak", ch.getUser().getUsername());

        } catch (Exception e) {
            Assert.fail("Get list offline");
        }
    }

    /**
     * Test of switchClientHandlerOnlineToActive method, of class
     * ManazerClientHandlers.
     */
    @Test
    public void testSwitchClientHandlerOnlineToActive() {
        IManazerClientHandlers manazer = ManazerClientHandlers.getInstance();
        Socket socket = new Socket();
        IClientHandler client = new MockIClientHandler();
        manazer.addClientHandler(client);
        manazer.switchClientHandlerActiveToOnline(client);
        // Switching back restores the state the handler had right after addClientHandler.
        manazer.switchClientHandlerOnlineToActive(client);
        Assert.assertFalse(manazer.isOnlineClientHandler(client));
        Assert.assertTrue(manazer.isActiveClientHandler(client));

    }

    @Test
    public void testRemoveClientHandlerActive() {
        IManazerClientHandlers manazer = ManazerClientHandlers.getInstance();
        Socket socket = new Socket();
        IClientHandler client = new MockIClientHandler();
        manazer.addClientHandler(client);
        // A handler that was never switched to online is removed from the active side.
        manazer.removeClientHandlerActive(client);
        Assert.assertFalse(manazer.isActiveClientHandler(client));
    }

    @Test
    public void testRemoveAll() {

        IManazerClientHandlers manazer = ManazerClientHandlers.getInstance();
        Socket socket = new Socket();
        IClientHandler client = new MockIClientHandler();
        manazer.addClientHandler(client);

        // removeAll clears the active side and the online side.
        manazer.removeAll();
        Assert.assertFalse(manazer.isActiveClientHandler(client));
        Assert.assertFalse(manazer.isOnlineClientHandler(client));

    }

    /**
     * Test of destroyIManazerClientHandlerSingleton method, of class
     * ManazerClientHandlers.
     */
    @Test
    public void testDestroyIManazerClientHandlerSingleton() {
        IManazerClientHandlers manazer = ManazerClientHandlers.getInstance();
        // After destruction getInstance builds a new manager, compared here by reference, and
        // tests that run later start from that new instance.
        manazer.destroyIManazerClientHandlerSingleton();
        Assert.assertFalse(manazer == ManazerClientHandlers.getInstance());
    }

}
