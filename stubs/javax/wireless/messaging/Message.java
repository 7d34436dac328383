package javax.wireless.messaging;

/**
 * Stand-in for the phone's SMS service (WMA): a message. No members are called on it directly.
 * The emulator has no sms:// connection, so no message is ever sent.
 */
public interface Message {
}
