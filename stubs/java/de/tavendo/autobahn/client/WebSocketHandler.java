// Stands in for the autobahn WebSocket client's handler type; the work is handed on to org.java_websocket.
package de.tavendo.autobahn.client;

import de.tavendo.autobahn.WebSocketException;

public interface WebSocketHandler {
    void onConnected(boolean isReconnect);

    void onMessage(String payload);

    void onClose();

    void onError(WebSocketException e);
}
