package client;

/**
 * A user of the chat as the server sends it. toString() is the name that the views show.
 */
public class User {

    private final int id;
    private final String username;
    private STATUS_USER status;
    private final String firstname;
    private final String surname;

    public User(int id, String username, STATUS_USER status, String firstname, String surname) {
        this.id = id;
        this.username = username;
        this.status = status;
        this.firstname = firstname;
        this.surname = surname;
    }

    public int getID() {
        return id;
    }

    public STATUS_USER getStatus() {
        return status;
    }

    public void setStatus(STATUS_USER status) {
        this.status = status;
    }

    public String getFirstname() {
        return firstname;
    }

    public String toString() {
        return username;
    }
}
