package com.valdavio.littleant.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** GET requests for the live class login; the callback runs on the request thread. */
public class AliRtcWebUtils {
    public interface HttpCallBack {
        void onError(String e);

        void onSuccess(String result);
    }

    private static final AliRtcWebUtils INSTANCE = new AliRtcWebUtils();

    public static AliRtcWebUtils getInstance() {
        return INSTANCE;
    }

    /** Parameters are appended as given: the caller URL-encodes values that need it. */
    public void doGet(final String url, final Map<String, String> params, final HttpCallBack callBack) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    StringBuilder query = new StringBuilder();
                    for (Map.Entry<String, String> e : params.entrySet())
                        query.append(query.length() == 0 ? "?" : "&").append(e.getKey()).append('=').append(e.getValue());
                    HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        callBack.onError("HTTP " + code);
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    try {
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    } catch (IOException ex) {
                        conn.disconnect();
                        throw ex;
                    } finally {
                        in.close();
                    }
                    callBack.onSuccess(out.toString("UTF-8"));
                } catch (Exception e) {
                    callBack.onError(e.toString());
                }
            }
        }).start();
    }
}
