package server;

/**
 * This enum contain type for update status.
 *
 *
 */
public enum UPDATE_STATUS {
    /**
     * New active or online user
     */
    NEW,
    /**
     * Leave active or online user
     */
    LEAVE,
    /**
     * Change status online, offline or active
     */
    CHANGE_STATUS
}
