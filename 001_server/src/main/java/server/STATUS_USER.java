/*
 * Presence states a user can be shown with to others.
 */
package server;

public enum STATUS_USER {
	ONLINE,
	OFFLINE,
	AWAY,
	INVISIBLE
}
