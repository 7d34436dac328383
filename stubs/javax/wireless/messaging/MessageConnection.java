package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the phone's SMS service (WMA): what Connector.open("sms://...") would return on a
 * phone, with the members the game calls. The emulator registers no sms protocol, so the open is
 * refused there and every send counts as unpaid.
 */
public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
