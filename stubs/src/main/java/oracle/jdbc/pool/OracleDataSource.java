/*
 * Stand-in for Oracle's JDBC data source, which cannot be had here: it holds only the members that
 * server.database.ConnectorDatabase calls and hands the connection on to an H2 database in Oracle
 * mode. The system property "db.url" names the H2 URL; by default it is a file database under the
 * working folder, created from the server's schema and seed scripts.
 */
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class OracleDataSource {

    private static final String DEFAULT_URL = "jdbc:h2:./database/chat;MODE=Oracle;DB_CLOSE_DELAY=-1;"
            + "INIT=RUNSCRIPT FROM 'classpath:server/database/schema.sql'\\;"
            + "RUNSCRIPT FROM 'classpath:server/database/seed.sql'";

    public void setURL(String url) {
        // no Oracle server runs here: getConnection uses the H2 URL instead
    }

    public Connection getConnection(String user, String password) throws SQLException {
        return DriverManager.getConnection(System.getProperty("db.url", DEFAULT_URL), user, password);
    }
}
