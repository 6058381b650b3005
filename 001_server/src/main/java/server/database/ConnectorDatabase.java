package server.database;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleDataSource;

/**
 * Getter connect to database.
 *
 *
 */
class ConnectorDatabase {

    /**
     * URL to database.
     */
    private static final String jdbcUrl = "jdbc:oracle:thin:@db.example:1521:ee11";
    /**
     * Username.
     */
    private static final String userid = "dbuser";
    /**
     * Password.
     */
    private static final String password = "PASSWORD_PLACEHOLDER";

    /**
     * By static - private constructor.
     */
    private ConnectorDatabase() {
    }

    /**
     * Get connection for database.
     *
     * @return connecions
     * @throws NullPointerException if connection failed
     */
    public static Connection getDBConnection() {
        try {
            OracleDataSource ds = new OracleDataSource();
            ds.setURL(jdbcUrl);
            return ds.getConnection(userid, password);
        } catch (SQLException ex) {
            throw new NullPointerException("DB connection failed.");
        }
    }
}
