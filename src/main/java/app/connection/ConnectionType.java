/*
 * Lists the two connection kinds, USB and NFC.
 */
package app.connection;

public enum ConnectionType {
    USB, NFC,
}
