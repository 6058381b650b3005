package server.database;

import java.sql.Timestamp;

/**
 * One message of the history between two users.
 *
 * @see Databse#getHistory(int, int, int, int)
 */
public class Message {

    private final int idFrom;
    private final int idTo;
    private final Timestamp date;
    private final String message;

    public Message(int idFrom, int idTo, Timestamp date, String message) {
        this.idFrom = idFrom;
        this.idTo = idTo;
        this.date = date;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
