// Stands in for the autobahn WebSocket client; the work is handed on to org.java_websocket (see WebSocketConnection).
package de.tavendo.autobahn;

public interface WebSocket {

    interface ConnectionHandler {
        void onOpen();

        void onClose(int code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }
}
