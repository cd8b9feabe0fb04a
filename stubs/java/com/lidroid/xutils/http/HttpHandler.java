// Stands in for xUtils' HttpHandler: runs one request or download and reports to its RequestCallBack on the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpHandler<T> implements Runnable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final File target;
    private final boolean autoResume, autoRename;
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;
    private volatile HttpURLConnection conn;

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, File target,
                       boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = conn;
        if (c != null) c.disconnect();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        post(new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(params == null ? url : params.withQuery(url)).openConnection();
            conn = c;
            c.setRequestMethod(method.name());
            c.setConnectTimeout(15000);
            long have = target != null && autoResume && target.exists() ? target.length() : 0;
            if (have > 0) c.setRequestProperty("Range", "bytes=" + have + "-");
            String boundary = UUID.randomUUID().toString();
            List<Object> body = params == null ? null : params.body(boundary);
            if (body != null) writeBody(c, body, params.contentType(boundary));
            int code = c.getResponseCode();
            if (code >= 300) throw new HttpException(code, c.getResponseMessage());
            final Object result;
            InputStream in = c.getInputStream();
            try {
                if (target == null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(in, out, 0, -1, false);
                    result = out.toString("UTF-8");
                } else {
                    boolean append = code == 206;
                    File parent = target.getAbsoluteFile().getParentFile();
                    if (parent != null) parent.mkdirs();
                    OutputStream out = new FileOutputStream(target, append);
                    try {
                        long done = append ? have : 0;
                        long total = c.getContentLengthLong();
                        copy(in, out, done, total < 0 ? -1 : done + total, false);
                    } finally {
                        out.close();
                    }
                    result = rename(c.getHeaderField("Content-Disposition"));
                }
            } finally {
                in.close();
            }
            post(new Runnable() {
                public void run() {
                    callBack.onSuccess(new ResponseInfo<T>((T) result));
                }
            });
        } catch (Exception e) {
            final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
            post(new Runnable() {
                public void run() {
                    callBack.onFailure(error, error.getMessage());
                }
            });
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private void writeBody(HttpURLConnection c, List<Object> body, String contentType) throws Exception {
        long total = 0;
        for (Object part : body) total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        c.setDoOutput(true);
        c.setFixedLengthStreamingMode(total);
        c.setRequestProperty("Content-Type", contentType);
        OutputStream out = c.getOutputStream();
        long done = 0;
        for (Object part : body) {
            InputStream in = part instanceof File ? new FileInputStream((File) part) : new ByteArrayInputStream((byte[]) part);
            try {
                done = copy(in, out, done, total, true);
            } finally {
                in.close();
            }
        }
        out.close();
    }

    private long copy(InputStream in, OutputStream out, long done, final long total, final boolean uploading) throws Exception {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            if (cancelled) throw new HttpException(0, "cancelled");
            out.write(buf, 0, n);
            done += n;
            if (total > 0) {
                final long current = done;
                post(new Runnable() {
                    public void run() {
                        callBack.onLoading(total, current, uploading);
                    }
                });
            }
        }
        return done;
    }

    private File rename(String disposition) {
        if (!autoRename || disposition == null) return target;
        Matcher m = Pattern.compile("filename=\"?([^\";]+)").matcher(disposition);
        if (!m.find()) return target;
        File named = new File(target.getAbsoluteFile().getParentFile(), new File(m.group(1)).getName());
        return target.renameTo(named) ? named : target;
    }

    private void post(final Runnable r) {
        MAIN.post(new Runnable() {
            public void run() {
                if (!cancelled) r.run();
            }
        });
    }
}
