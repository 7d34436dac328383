package javax.wireless.messaging;

/**
 * Stand-in for the phone's SMS service (WMA): a text message, with the one member the game calls.
 */
public interface TextMessage extends Message {

    void setPayloadText(String text);
}
