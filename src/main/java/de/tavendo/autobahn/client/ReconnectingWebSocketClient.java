/*
 * Keeps one WebSocket connection to a fixed URL alive by reconnecting after closes and connect
 * errors and by running a text heartbeat. The constructor calls connect() and schedules
 * mPingRunnable. Each heartbeat tick sends a ping and counts it, and any incoming frame resets
 * that count through reBindIdleEvent. When two pings go unanswered, the tick drops the connection
 * and posts mReconnectRunnable. The flags mIsDisconnected and mIsConnecting, together with
 * isConnected(), gate both connect() and reconnect(). Ping and pong frames are handled here, and
 * all other text goes to WebSocketHandler.onMessage.
 */
package de.tavendo.autobahn.client;

import android.os.Handler;
import android.util.Log;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

public class ReconnectingWebSocketClient
{
    /**
     * 是否断开连接
     */
    private boolean mIsDisconnected = false;

    /**
     * 重连间隔20秒
     */
    private final static int RECONNECT_INTERVAL = 20000;

    /**
     * 是否正在连接
     */
    private boolean mIsConnecting = false;

    /**
     * socket连接
     */
    private WebSocketConnection mConnection;

    /**
     * 连接结果回调处理类
     */
    private WebSocketHandler mWebSocketHandler;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the client, so
     * reconnects run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * 心跳PING
     */
    private static final String PING_COMMAND            = "ping_0123456789_abcdefg";

    /**
     * 心跳PONG
     */
    private static final String PONG_COMMAND            = "pong_0123456789_abcdefg";

    private Handler mPingHandler = new Handler();

    /**
     * ws url
     */
    private String mWsUrl;

    /**
     * 是否重连
     */
    private boolean mIsReconnect = false;

    /**
     * 心跳 10秒ping一次
     */
    private long PINT_INTERVAL = 10000;

    /**
     * 发送ping但是没收到pong回复的次数
     */
    private int sendPingButNoRecievePongCount = 0;

    public ReconnectingWebSocketClient(String wsUrl, WebSocketHandler handler)
    {
        this.mWsUrl = wsUrl;
        this.mWebSocketHandler = handler;

        connect();

        heartBeat();
    }

    public void disconnect()
    {
        mIsDisconnected = true;
        mIsReconnect = false;

        // Both pending tasks are cancelled so no ping or reconnect runs after disconnect().
        mHandler.removeCallbacks(mReconnectRunnable);

        mPingHandler.removeCallbacks(mPingRunnable);

        if (mConnection != null)
        {
            mConnection.disconnect();
            mConnection = null;
        }
    }

    private void connectInit()
    {
        Log.e("wsclient","2222222......");

        // Drops any old connection before connect() creates a new one.
        mHandler.removeCallbacks(mReconnectRunnable);

        if (mConnection != null)
        {
            mConnection.disconnect();
            mConnection = null;
        }
    }

    /**
     * 开启心跳
     */
    private void heartBeat() {
        Log.e("wsclient","开启心跳检测");
        mPingHandler.postDelayed(mPingRunnable,PINT_INTERVAL);
    }

    /**
     * 刷新闲置事件
     */
    private void reBindIdleEvent() {
        // Clear previous idle counter and cancel pending reconnect
        sendPingButNoRecievePongCount = 0;
        // A received frame shows the link is alive, so any pending reconnect is cancelled.
        mHandler.removeCallbacks(mReconnectRunnable);
    }

    /**
     * 心跳检测
     */
    private Runnable mPingRunnable = new Runnable() {
        @Override
        public void run() {
            //连续发送ping没有收到pong就重连
            if (sendPingButNoRecievePongCount >= 2) {
                Log.e("wsclient", "心跳检测连续三次没收到服务器的pong，重连...");
                if (mConnection != null)
                {
                    mConnection.disconnect();
                    mConnection = null;
                }

                mHandler.post(mReconnectRunnable);
            }

            Log.e("wsclient","心跳检测发送ping...");
            sendText(PING_COMMAND);
            sendPingButNoRecievePongCount++;

            // The runnable reposts itself, so the heartbeat keeps going until disconnect() removes
            // it.
            mPingHandler.postDelayed(this,PINT_INTERVAL);
        }
    };


    private void reconnect(long delay)
    {
        mHandler.removeCallbacks(mReconnectRunnable);

        if (!mIsDisconnected && !mIsConnecting && !isConnected())
        {
            mHandler.postDelayed(mReconnectRunnable, delay);
        }
    }

    private Runnable mReconnectRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Resetting the count gives the new connection a full two-ping allowance before the
            // next teardown.
            sendPingButNoRecievePongCount = 0;
            connect();
        }
    };

    private void connect() {
        Log.e("wsclient","ws connect wsurl: " + mWsUrl);
        Log.e("wsclient", "connect.....mIsDisconnected:" + mIsDisconnected + " mIsConnecting:" + mIsConnecting + " isConnnected:" + isConnected());

        if (mIsDisconnected || mIsConnecting || isConnected())
        {
            Log.e("wsclient","11111111......");

            return;
        }

        mIsConnecting = true;

        connectInit();
        mConnection = new WebSocketConnection();

        // The attempt's start time sets the retry delay in onClose and in the catch block.
        final long mStartTime = System.currentTimeMillis();

        try
        {
            mConnection.connect(mWsUrl, new WebSocket.ConnectionHandler() {
                @Override
                public void onTextMessage(String payload) {
                    //收到消息，刷新闲置状态
                    reBindIdleEvent();
                    // Matching by substring means any payload that contains the ping text is
                    // answered with a pong and is never forwarded.
                    if (payload.indexOf(PING_COMMAND) != -1) {
                        //说明是ping，则回复pong
                        sendText(PONG_COMMAND);
                        Log.e("wsclient", "收到ping,回复pong....");
                    } else if (payload.indexOf(PONG_COMMAND) != -1) {
                        Log.e("wsclient", "接收到服务器的pong回复");
                    } else {
                        mWebSocketHandler.onMessage(payload);
                    }
                }

                @Override
                public void onOpen()
                {
                    Log.e("wsclient", "ws onOpen ");

                    reBindIdleEvent();

                    mIsConnecting = false;

                    mWebSocketHandler.onConnected(mIsReconnect);

                    mIsReconnect = true;
                }

                @Override
                public void onClose(int code, String reason)
                {
                    Log.e("wsclient", "ws onClose reaseon:" + reason);

                    mIsConnecting = false;

                    mWebSocketHandler.onClose();

                    long useTime = System.currentTimeMillis() - mStartTime;

                    // Keeps attempts at least 20s apart. A close 5s after start waits 15s, and a
                    // close after 25s retries at once.
                    long delay = (useTime < RECONNECT_INTERVAL) ? (RECONNECT_INTERVAL - useTime) : 0;

                    reconnect(delay);
                }

                @Override
                public void onBinaryMessage(byte[] payload) {
                    //收到消息，刷新闲置状态
                    reBindIdleEvent();
                }

                @Override
                public void onRawTextMessage(byte[] payload) {
                    //收到消息，刷新闲置状态
                    reBindIdleEvent();
                }
            });

        } catch (WebSocketException e)
        {
            // connect threw before a close callback could run, so the flag is cleared here and the
            // same delay rule applies.
            mIsConnecting = false;

            mWebSocketHandler.onError(e);

            long useTime = System.currentTimeMillis() - mStartTime;

            long delay = (useTime < RECONNECT_INTERVAL) ? (RECONNECT_INTERVAL - useTime) : 0;

            reconnect(delay);
        }
    }

    public boolean isConnected()
    {
        return mConnection != null && mConnection.isConnected();
    }

    public void sendText(String payload)
    {
        Log.e("wsclient","ws sendText:" + payload);

        // Text sent while not connected is dropped without an error.
        if (isConnected())
        {
            mConnection.sendTextMessage(payload);
        }
    }
}
