package server.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.STATUS_USER;
import server.User;

/**
 * Communication class with database.
 *
 *
 */
public class Databse {

    /**
     * Default value. If value is ID_UNDEFINED = user doesn't exist.
     */
    private final static int ID_UNDEFINED = -999;

    /**
     * By static class - private constructor.
     */
    private Databse() {
    }

    /**
     * Authencation user and password.
     *
     * @param username user name
     * @param password password
     *
     *
     * @return user | null if exist user with user name and password or doesn't
     * exist
     *
     * @throws NullPointerException username is null | empty or SQLException
     * problem.
     * @see User
     */
    public static User authencation(String username, int password) {
        try {
            Connection con = null;
            if (username != null && username != "") {
                con = ConnectorDatabase.getDBConnection();
            } else {
                throw new NullPointerException("Name is empty or null.");
            }
            String sql = "select * from \"USER\" WHERE USERNAME = ? AND PASSWORD = ?";
            PreparedStatement pstm = con.prepareStatement(sql);
            pstm.setString(1, username);
            pstm.setInt(2, password);
            int id = ID_UNDEFINED;
            String usernameUser = "";
            String status = "";
            String firstname = "";
            String surname = "";
            ResultSet rs = pstm.executeQuery();
            while (rs.next()) {
                id = rs.getInt("ID");
                usernameUser = rs.getString("USERNAME");
                status = rs.getString("STATUS");
                firstname = rs.getString("FIRSTNAME");
                surname = rs.getString("SURNAME");
            }
            if (id == ID_UNDEFINED) {
                rs.close();
                pstm.close();
                con.close();
                return null;
            } else {
                rs.close();
                pstm.close();
                con.close();
                return new User(id, usernameUser, STATUS_USER.valueOf(status), firstname, surname);
            }
        } catch (SQLException ex) {
            throw new NullPointerException("SQL authencation failed.");
        }
    }

    /**
     * Get history from list of users.
     *
     * @param id first client
     * @param idHost second client
     * @param from first row number
     * @param to last row number
     *
     *
     * @return list of messages
     *
     * @throws NullPointerException id or idHost or from or to is less that zero,
     * ids are same or SQLException problem.
     *
     * @see Message
     */
    public static List<Message> getHistory(int id, int idHost, int from, int to) {
        try {
            Connection con = null;

            if (id < 0 || idHost < 0 || from < 0 || to < 0) {
                throw new NullPointerException("Bad range or invalid id");
            }
            if (id == idHost) {
                throw new NullPointerException("Same id");
            }
            con = ConnectorDatabase.getDBConnection();

            String sql = "SELECT ID_FROM,ID_TO,MESSAGE,DATETIME FROM  \n"
                    + "(SELECT HISTORY.*,rownum r FROM (SELECT * FROM HISTORY\n"
                    + "WHERE (ID_FROM = ? OR ID_FROM = ?)  AND (ID_TO = ? OR ID_TO = ?)\n"
                    + "ORDER BY DATETIME DESC) HISTORY)\n"
                    + " WHERE r >= ? and r <= ?\n"
                    + "ORDER BY DATETIME DESC";
            PreparedStatement pstm = con.prepareStatement(sql);
            pstm.setInt(1, id);
            pstm.setInt(2, idHost);
            pstm.setInt(3, id);
            pstm.setInt(4, idHost);
            pstm.setInt(5, from);
            pstm.setInt(6, to);
            ResultSet rs = pstm.executeQuery();

            int idFrom = 0;
            int idTo = 0;
            String message = "";
            Timestamp date = null;
            List<Message> list = new ArrayList<>();
            while (rs.next()) {
                idFrom = rs.getInt("ID_FROM");
                idTo = rs.getInt("ID_TO");
                message = rs.getString("MESSAGE");
                date = rs.getTimestamp("DATETIME");

                list.add(new Message(idFrom, idTo, date, message));
            }
            pstm.close();
            con.close();
            return list;
        } catch (SQLException ex) {
            throw new NullPointerException("GetHistory failed.");
        }
    }

    /**
     * Write message to database.
     *
     * @param id ID from
     * @param idHost ID target
     * @param message message
     * @return string builder message of server
     *
     * @throws NullPointerException if message is null or empty or id from and
     * id target are same
     *
     * @throws NullPointerException if SQL exception
     *
     *
     */
    public static String writeHistory(int id, int idHost, String message) {
        try {
            Connection con = null;
            if (message == null || message.equals("")) {
                throw new NullPointerException("Message is null or empty.");
            }
            if (id == idHost) {
                throw new NullPointerException("Same ID.");
            }
            con = ConnectorDatabase.getDBConnection();

            String sql = "INSERT INTO \"HISTORY\" (ID_FROM, ID_TO, MESSAGE, DATETIME) VALUES (?, ?, ?,?)";
            PreparedStatement pstm = con.prepareStatement(sql);
            pstm.setInt(1, id);
            pstm.setInt(2, idHost);
            pstm.setString(3, message);
            Timestamp date = new Timestamp(new Date().getTime());
            pstm.setTimestamp(4, date);

            pstm.executeUpdate();
            StringBuilder builder = new StringBuilder();
            builder.append(id + System.lineSeparator());
            builder.append(date.toString() + System.lineSeparator());
            builder.append(message + System.lineSeparator());
            pstm.close();
            con.close();
            return builder.toString();
        } catch (SQLException ex) {
            throw new NullPointerException("Write to history failed.");
        }
    }

    /**
     * Change user status.
     *
     * @param id ID.
     * @param status new user status.
     *
     *
     * @see STATUS_USER
     */
    public static void userChangeStatus(int id, STATUS_USER status) {
        try {
            Connection con = null;
            if (id < 0) {
                throw new NullPointerException("Bad id.");
            }
            if (status == null) {
                throw new NullPointerException("Null status");
            }
            con = ConnectorDatabase.getDBConnection();
            String sql = "UPDATE \"USER\" SET STATUS = ? WHERE ID = ?";
            PreparedStatement pstm = con.prepareStatement(sql);
            pstm.setInt(2, id);
            pstm.setString(1, status.toString());
            pstm.executeUpdate();
            pstm.close();
            con.close();
        } catch (SQLException ex) {
            throw new NullPointerException("User change status failed.");
        }
    }

    /**
     * Get all user in database.
     *
     * @return Map with ID and user.
     * @see User
     */
    public static Map<Integer, User> getListHost() {
        try {
            Connection con = ConnectorDatabase.getDBConnection();
            String sql = "select * from \"USER\"";
            Statement stm = con.createStatement();
            int id = ID_UNDEFINED;
            String usernameUser = "";
            String status = "";
            String firstname = "";
            String surname = "";
            Map<Integer, User> map = new HashMap<>();
            ResultSet rs = stm.executeQuery(sql);
            while (rs.next()) {
                id = rs.getInt("ID");
                usernameUser = rs.getString("USERNAME");
                status = rs.getString("STATUS");
                firstname = rs.getString("FIRSTNAME");
                surname = rs.getString("SURNAME");
                User user = new User(id, usernameUser, STATUS_USER.valueOf(status), firstname, surname);
                map.put(id, user);

            }
            rs.close();
            stm.close();
            con.close();
            return map;
        } catch (SQLException ex) {
            throw new NullPointerException("SQL getListHost failed.");
        }
    }
}
