/*
 * One server runs for the whole class, on a port found free beforehand, and is stopped after all
 * tests. Each test logs handlers in through helpers that await every login reply, then attaches an
 * observer whose arguments go into a queue. next() takes them in arrival order and checks their
 * type, so the assertions also fix the order in which notifications arrive. Handlers are logged
 * out and closed at the end of each test.
 */
package client;

import client.exception.AuthenticationException;

import gui.MessageUser;
import gui.MessageUserStatus;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import server.IServer;
import server.Server;

/**
 * Clients talk through the real server on a free local port, against the seed users of the
 * test database (alice 1, bob 2, carol 3; each password is the username).
 */
public class WrapperServerHandlerTest {

    private static IServer server;
    private static int port;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 makes the system pick a free port; the probe socket is closed at once so the
        // server can bind that port itself.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new Server(port);
        server.onServer();
    }

    @AfterClass
    public static void stopServer() {
        server.offServer();
    }

    /** Connects and exchanges the keys; one client at a time, as they share the RSA key pair. */
    private static IWrapperServerHandler connect() throws IOException {
        IWrapperServerHandler handler = new WrapperServerHandler(new Socket("localhost", port));
        handler.waitForChangeCipher();
        return handler;
    }

    private static void login(IWrapperServerHandler handler, String username) throws AuthenticationException {
        // The three waits are done before returning, so the handler's user and both host maps are
        // filled when a test reads them.
        handler.login(username, username);
        handler.waitForAuthentication();
        handler.waitForOnlineHost();
        handler.waitForOfflineHost();
    }

    private static BlockingQueue<Object> observe(IWrapperServerHandler handler) {
        BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        // Every notification argument is queued, so the test thread can wait for it with a timeout
        // instead of depending on when the observer is called.
        handler.addObserver((o, arg) -> received.add(arg));
        return received;
    }

    private static <T> T next(BlockingQueue<Object> received, Class<T> type) throws InterruptedException {
        // poll returns null after 10 seconds without a notification; null is no instance of any
        // type, so the test fails with "got null" instead of hanging.
        Object arg = received.poll(10, TimeUnit.SECONDS);
        Assert.assertTrue("expected a " + type.getSimpleName() + ", got " + arg, type.isInstance(arg));
        return type.cast(arg);
    }

    @Test(timeout = 60000)
    public void testChatBetweenTwoUsers() throws Exception {
        IWrapperServerHandler alice = connect();
        login(alice, "alice");
        Assert.assertEquals(1, alice.getUser().getID());
        Assert.assertTrue(alice.getOnlineHost().isEmpty());
        Assert.assertTrue(alice.getOfflineHost().containsKey(2));
        // The observer is attached only after login, so alice's queue starts with what happens
        // afterwards, beginning with bob's arrival.
        BlockingQueue<Object> aliceReceived = observe(alice);

        IWrapperServerHandler bob = connect();
        login(bob, "bob");
        Assert.assertTrue(bob.getOnlineHost().containsKey(1));
        Assert.assertFalse(bob.getOfflineHost().containsKey(1));
        BlockingQueue<Object> bobReceived = observe(bob);

        // Once the NEW notification for id 2 has been taken, the assertion below expects bob to be
        // in alice's online map already.
        MessageUserStatus joined = next(aliceReceived, MessageUserStatus.class);
        Assert.assertEquals(UPDATE_STATUS.NEW, joined.getStatusUser());
        Assert.assertEquals(2, joined.getIdHost());
        Assert.assertTrue(alice.getOnlineHost().containsKey(2));

        alice.sendMessageHost(2, "Hello Bob");
        MessageUser message = next(bobReceived, MessageUser.class);
        Assert.assertEquals(1, message.getHostId());
        Assert.assertEquals("Hello Bob", message.getMsg());

        alice.updateMyStatus(STATUS_USER.AWAY);
        MessageUserStatus away = next(bobReceived, MessageUserStatus.class);
        // The change reaches bob as CHANGE_STATUS, and the User stored in his online map now holds
        // AWAY.
        Assert.assertEquals(UPDATE_STATUS.CHANGE_STATUS, away.getStatusUser());
        Assert.assertEquals(STATUS_USER.AWAY, bob.getOnlineHost().get(1).getStatus());

        // a user who logs in later sees alice's new status
        IWrapperServerHandler carol = connect();
        login(carol, "carol");
        Assert.assertEquals(STATUS_USER.AWAY, carol.getOnlineHost().get(1).getStatus());
        carol.logout();
        carol.closeConnection();
        carol.waitForCloseConnection();
        // Carol's login and leave reach each of the two queues as NEW followed by LEAVE.
        for (BlockingQueue<Object> received : Arrays.asList(aliceReceived, bobReceived)) {
            Assert.assertEquals(UPDATE_STATUS.NEW, next(received, MessageUserStatus.class).getStatusUser());
            Assert.assertEquals(UPDATE_STATUS.LEAVE, next(received, MessageUserStatus.class).getStatusUser());
        }

        alice.logout();
        MessageUserStatus left = next(bobReceived, MessageUserStatus.class);
        Assert.assertEquals(UPDATE_STATUS.LEAVE, left.getStatusUser());
        Assert.assertTrue(bob.getOfflineHost().containsKey(1));
        // Logging out leaves the connection open, which lets alice log in again on it below.
        Assert.assertFalse(alice.isLogged());

        // logging in again on the same connection brings back the status and the messages
        login(alice, "alice");
        // The status set before logging out is kept by the server and returned at the next login.
        Assert.assertEquals(STATUS_USER.AWAY, alice.getUser().getStatus());
        Assert.assertEquals(UPDATE_STATUS.NEW, next(bobReceived, MessageUserStatus.class).getStatusUser());
        bob.sendMessageHost(1, "Welcome back");
        Assert.assertEquals("Welcome back", next(aliceReceived, MessageUser.class).getMsg());

        alice.logout();
        alice.closeConnection();
        alice.waitForCloseConnection();
        bob.logout();
        bob.closeConnection();
        bob.waitForCloseConnection();
    }

    @Test(timeout = 60000)
    public void testUserAddedAfterLoginThenConnectionDropped() throws Exception {
        IWrapperServerHandler bob = connect();
        login(bob, "bob");
        BlockingQueue<Object> bobReceived = observe(bob);
        // dave is added to the database (as the user the server connects as) after bob has loaded
        // his lists
        try (Connection con = DriverManager.getConnection(System.getProperty("db.url"), "dbuser", "PASSWORD_PLACEHOLDER");
                PreparedStatement pstm = con.prepareStatement("INSERT INTO \"USER\" VALUES (?, ?, ?, 'ONLINE', 'Dave', 'Dvorak')")) {
            pstm.setInt(1, 4);
            pstm.setString(2, "dave");
            // The third column gets "dave".hashCode(), the form under which the login below with
            // password "dave" is expected to be accepted.
            pstm.setInt(3, "dave".hashCode());
            pstm.executeUpdate();
        }
        // The socket is kept in a variable, unlike in connect(), so it can be closed directly
        // below.
        Socket daveSocket = new Socket("localhost", port);
        IWrapperServerHandler dave = new WrapperServerHandler(daveSocket);
        dave.waitForChangeCipher();
        login(dave, "dave");
        // bob still gets NEW for a user his lists were loaded without.
        Assert.assertEquals(UPDATE_STATUS.NEW, next(bobReceived, MessageUserStatus.class).getStatusUser());

        // dave's connection drops without LOGOUT, and the server logs him out
        daveSocket.close();
        MessageUserStatus left = next(bobReceived, MessageUserStatus.class);
        Assert.assertEquals(UPDATE_STATUS.LEAVE, left.getStatusUser());
        // The LEAVE notification carries dave's id, 4.
        Assert.assertEquals(4, left.getIdHost());
        bob.logout();
        bob.closeConnection();
        bob.waitForCloseConnection();
    }

    /**
     * The test passes only if the wrong password ends in AuthenticationException.
     */
    @Test(expected = AuthenticationException.class)
    public void testWrongPassword() throws Exception {
        IWrapperServerHandler carol = connect();
        carol.login("carol", "wrong");
        carol.waitForAuthentication();
    }
}
