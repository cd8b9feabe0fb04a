// Stands in for the autobahn WebSocket client's exception; the work is handed on to org.java_websocket.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
