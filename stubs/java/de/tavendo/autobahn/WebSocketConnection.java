// Stands in for the autobahn WebSocket client: one connection, handed on to org.java_websocket's
// WebSocketClient, with every callback delivered on the main thread.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

public class WebSocketConnection {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private WebSocketClient mClient;

    /** An attempt disconnected before it opened is closed when it opens. */
    private volatile boolean mDisconnected;

    public void connect(String wsUri, final WebSocket.ConnectionHandler handler) throws WebSocketException {
        try {
            mClient = new WebSocketClient(new URI(wsUri)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    if (mDisconnected) {
                        close();
                        return;
                    }
                    mHandler.post(new Runnable() {
                        public void run() {
                            handler.onOpen();
                        }
                    });
                }

                @Override
                public void onMessage(final String message) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            handler.onTextMessage(message);
                        }
                    });
                }

                @Override
                public void onMessage(ByteBuffer bytes) {
                    final byte[] payload = new byte[bytes.remaining()];
                    bytes.get(payload);
                    mHandler.post(new Runnable() {
                        public void run() {
                            handler.onBinaryMessage(payload);
                        }
                    });
                }

                @Override
                public void onClose(final int code, final String reason, boolean remote) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            handler.onClose(code, reason);
                        }
                    });
                }

                @Override
                public void onError(Exception ex) {
                    // onClose follows every error that ends the connection.
                }
            };
        } catch (Exception e) {
            throw new WebSocketException(e.toString());
        }
        mClient.connect();
    }

    public boolean isConnected() {
        return mClient != null && mClient.isOpen();
    }

    public void sendTextMessage(String payload) {
        mClient.send(payload);
    }

    public void disconnect() {
        mDisconnected = true;
        if (mClient != null) mClient.close();
    }
}
