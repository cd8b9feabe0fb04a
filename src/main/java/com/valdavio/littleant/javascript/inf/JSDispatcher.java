package com.valdavio.littleant.javascript.inf;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands every method that a web page calls through JSInterface on to the registered listeners.
 */
public class JSDispatcher {
    private static final JSDispatcher instance = new JSDispatcher();
    private final List<JSDispatcherListener> listeners = new ArrayList<JSDispatcherListener>();

    public interface JSDispatcherListener {
        void onJSDispatch(String method, JSONObject data);
    }

    public static JSDispatcher getInstance() {
        return instance;
    }

    public synchronized void addJSDispatcherListenerr(JSDispatcherListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeJSDispatcherListener(JSDispatcherListener listener) {
        listeners.remove(listener);
    }

    /** A copy, so a listener may remove itself while being called. */
    public synchronized List<JSDispatcherListener> getJSDispatcherListeners() {
        return new ArrayList<JSDispatcherListener>(listeners);
    }
}
