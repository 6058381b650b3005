/*
 * Checks that a database connection can be opened, failing the test on any thrown exception.
 */
package server.database;

import org.junit.Assert;
import org.junit.Test;

public class ConnectorDatabaseTest {


    @Test
    public void testGetDBConnection(){
        try {
            ConnectorDatabase.getDBConnection();
        }
        catch (Exception ex) {
            Assert.fail("Fal connect db.");
        }
    }
}
