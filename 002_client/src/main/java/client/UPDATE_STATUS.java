/*
 * Kinds of host-status change carried by UPDATE_HOST_STATUS, received and sent.
 */
package client;

public enum UPDATE_STATUS {

    NEW, LEAVE, CHANGE_STATUS;
}
