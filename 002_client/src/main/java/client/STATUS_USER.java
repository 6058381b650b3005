/*
 * User presence states; toString gives a display label, while the constant name is what travels
 * over the wire.
 */
package client;

public enum STATUS_USER {

    ONLINE("Online"), OFFLINE("Offline"), AWAY("Away"), INVISIBLE("Invisible");
    private final String text;

    private STATUS_USER(final String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
