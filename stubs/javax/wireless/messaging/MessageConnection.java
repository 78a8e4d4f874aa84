/*
 * Stand-in for the JSR-120 device API's MessageConnection, which is not served. The game only
 * holds a field of this type, so it is empty.
 */
package javax.wireless.messaging;

/**
 * Empty here, unlike JSR-120, whose MessageConnection extends Connection and declares newMessage,
 * send and receive.
 */
public interface MessageConnection
{
}
