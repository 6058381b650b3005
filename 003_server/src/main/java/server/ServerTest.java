/*
 * Starts and stops a Server on port 4848 and checks that isAliveServer follows onServer and
 * offServer; any exception, restart included, fails the test through Assert.fail.
 */
package server;

import org.junit.Assert;
import org.junit.Test;

public class ServerTest {

    public ServerTest() {

    }

    @Test
    public void testOnServer() {
        try {
            IServer server = new Server(4848);
            server.onServer();
            Assert.assertTrue(server.isAliveServer());
            server.offServer();
            Assert.assertFalse(server.isAliveServer());
        } catch (Exception e) {
            Assert.fail();
        }
    }

    @Test
    public void testRestartServer() {
        try {
            IServer server = new Server(4848);
            server.onServer();
            Assert.assertTrue(server.isAliveServer());
            // Only the state after offServer is asserted, so restartServer just has to finish
            // without throwing.
            server.restartServer();
            server.offServer();
            Assert.assertFalse(server.isAliveServer());
        } catch (Exception e) {
            Assert.fail();
        }
    }
}
